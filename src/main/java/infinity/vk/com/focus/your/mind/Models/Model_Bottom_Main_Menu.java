/*
 * Holds a title and an int icon value, set once by the constructor and read back through getters;
 * it declares no setters.
 */
package infinity.vk.com.focus.your.mind.Models;

public class Model_Bottom_Main_Menu
{
    String title;
    int ivIcon;

    public Model_Bottom_Main_Menu(String title, int ivIcon)
    {
        this.title = title;
        this.ivIcon = ivIcon;
    }

    public int getIvIcon()
    {
        return ivIcon;
    }

    public String getTitle()
    {
        return title;
    }
}
