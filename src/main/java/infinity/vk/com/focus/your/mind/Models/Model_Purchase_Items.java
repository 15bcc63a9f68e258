/*
 * Mutable record of an item's title, category, description and int thumbnail value, each with a
 * getter and a matching setter. Callers can fill it in one step with the four-argument
 * constructor, or start empty and set fields one at a time.
 */
package infinity.vk.com.focus.your.mind.Models;

public class Model_Purchase_Items
{
    private String Title;
    private String Category;
    private String Description;
    private int ImageThumb;

    /**
     * An instance built this way keeps Title, Category and Description null and ImageThumb 0 until
     * the matching setters are called.
     */
    public Model_Purchase_Items(){}

    public Model_Purchase_Items(String title, String category, String description, int imageThumb)
    {
        Title = title;
        Category = category;
        Description = description;
        ImageThumb = imageThumb;
    }

    public String getTitle()
    {
        return Title;
    }

    public String getCategory()
    {
        return Category;
    }

    public String getDescription()
    {
        return Description;
    }

    public int getImageThumb()
    {
        return ImageThumb;
    }

    public void setTitle(String title)
    {
        Title = title;
    }

    public void setCategory(String category)
    {
        Category = category;
    }

    public void setDescription(String description)
    {
        Description = description;
    }

    public void setImageThumb(int imageThumb)
    {
        ImageThumb = imageThumb;
    }
}
