/*
 * Immutable-by-convention bundle of a title, a description and an int image value for one screen,
 * with a getter and setter for each. All three are set by the constructor; setters can replace any
 * of them later.
 */
package infinity.vk.com.focus.your.mind.Models;

public class ScreenItem
{
    private String Title;
    private String Description;
    private int ScreenImg;

    public ScreenItem(String title, String description, int screenImg)
    {
        Title = title;
        Description = description;
        ScreenImg = screenImg;
    }

    public String getTitle()
    {
        return Title;
    }

    public void setTitle(String title)
    {
        Title = title;
    }

    public String getDescription()
    {
        return Description;
    }

    public void setDescription(String description)
    {
        Description = description;
    }

    public int getScreenImg()
    {
        return ScreenImg;
    }

    public void setScreenImg(int screenImg)
    {
        ScreenImg = screenImg;
    }
}
