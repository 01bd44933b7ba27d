/*
 * Plain field holder whose values TransformUnit.applyParams copies into chara id, slot, current,
 * bonus and flag.
 */
package app.skill;

public class TransformParams
{
    public int baseValue;
    public int limit;
    public int current;
    public int bonus;
    public int extra;

    public TransformParams()
    {
        baseValue = 0;
        limit = -1;
        current = 0;
        bonus = 0;
        extra = 0;
    }
}
