/*
 * Holds one chara id's display name, starting empty; getName turns a null name into an empty
 * string.
 */
package app.skill;

public class AvatarName
{
    private int charaId;
    private String name;

    public AvatarName(final int charaId)
    {
        this.charaId = charaId;
        this.name = "";
    }

    public String getName()
    {
        if (name == null)
            return "";

        return name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }
}
