/*
 * Carries one transform unit's state, with helpers to copy it, reset it, fill it from params or
 * texts, and test it against the player's current transform.
 */
package app.skill;

import game.battle.PlayerActor;

public class TransformUnit
{
    public int charaId;
    public int slot;
    public int current;
    public int bonus;
    public int flag;
    public int stage;
    public int grade;
    public int rank;
    public String[] texts;
    public int kind;
    public int uid;

    public TransformUnit()
    {
        reset();
    }

    public TransformUnit copy()
    {
        final TransformUnit copy = new TransformUnit();
        copy.charaId = charaId;
        copy.slot = slot;
        copy.current = current;
        copy.bonus = bonus;
        copy.flag = flag;
        copy.stage = stage;
        copy.grade = grade;
        copy.rank = rank;
        // Shares the texts array instead of copying it, so setTexts on either unit changes both
        // until one is reset.
        copy.texts = texts;
        copy.kind = kind;
        copy.uid = uid;
        return copy;
    }

    public void reset()
    {
        charaId = 0;
        slot = -1;
        current = 0;
        bonus = 0;
        flag = 0;
        stage = 0;
        grade = 0;
        rank = 0;
        texts = new String[] { "", "", "", "" };
        kind = 0;
        uid = -1;
    }

    public boolean isMaxed()
    {
        // For example stage 3, bonus 2 and current 5 count as maxed.
        return current == stage + bonus;
    }

    public boolean isOwnedByPlayer()
    {
        return PlayerActor.getInstance().getTransformCharaId() == charaId && PlayerActor.getInstance().getTransformStage() == stage;
    }

    public void setTexts(final String[] newTexts)
    {
        if (newTexts == null)
            return;

        // Copies element by element into the existing array, up to the shorter length; extra new
        // texts are dropped and unmatched slots keep their old text.
        for (int i = 0; i < texts.length && i < newTexts.length; ++i)
            texts[i] = newTexts[i];
    }

    public void applyParams(final TransformParams params)
    {
        if (params == null)
            return;

        // Maps baseValue to chara id, limit to slot and extra to flag; a null params changes
        // nothing.
        charaId = params.baseValue;
        slot = params.limit;
        current = params.current;
        bonus = params.bonus;
        flag = params.extra;
    }

    public void setKind(final int kind)
    {
        this.kind = kind;
    }
}
