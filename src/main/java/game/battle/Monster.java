package game.battle;

import app.math.Vector3;

/**
 * Another actor in ActorRegistry: a character, a summoned unit (familiar) or a monster. Besides
 * the Combatant state it keeps its owner (for summons), its gauges, status and the emotion or
 * skill it is playing.
 */
public class Monster extends Combatant {
    protected int ownerId = -1;
    protected int monsterId;
    protected boolean summon;
    protected int summonKind;
    protected int skillId;
    protected String displayName = "";
    /** HP and MP as 0..255 of the maximum. */
    protected int hpRate = 255;
    protected int mpRate = 255;
    protected char status;
    protected boolean moving;
    protected TargetRegistry.Animation emotionAnimation;
    protected String accountId = "";
    protected boolean invisible;

    public int getOwnerId() {
        return this.ownerId;
    }

    public String getAccountId() {
        return this.accountId;
    }

    public boolean isInvisible() {
        return this.invisible;
    }

    public boolean isSummon() {
        return this.summon;
    }

    public int getMonsterId() {
        return this.monsterId;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public int getHpRate() {
        return this.hpRate;
    }

    public int getMpRate() {
        return this.mpRate;
    }

    public void setStatus(char status) {
        this.status = status;
    }

    public void setSkillId(int skillId) {
        this.skillId = skillId;
    }

    public void applySummonKind(int kind) {
        this.summonKind = kind;
    }

    public int getAnimationState() {
        return this.motionIndex;
    }

    public void setEmotionAnimation(TargetRegistry.Animation animation) {
        this.emotionAnimation = animation;
    }

    public void resetMotion() {
        this.motionIndex = 0;
        this.emotionAnimation = null;
    }

    /** Stops a walk; the actor stays where it is. */
    public void stopMovement() {
        this.moving = false;
    }

    public void setPosition(Vector3 pos) {
        this.previousPosition = new Vector3(this.position.x, this.position.y, this.position.z);
        this.position = new Vector3(pos.x, pos.y, pos.z);
    }

    public void setPositionXZ(float x, float z) {
        this.previousPosition = new Vector3(this.position.x, this.position.y, this.position.z);
        this.position.x = x;
        this.position.z = z;
    }

    /** Puts the actor back where it stood before a skill moved it. */
    public void restorePosition(Vector3 pos) {
        setPosition(pos);
        this.moving = false;
    }
}
