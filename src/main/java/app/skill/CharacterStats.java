/*
 * Holds one skill's attributes as plain int and String fields behind getters and setters, and
 * copies a whole record through clone. It also sorts the numeric type code into two fixed groups.
 * A static helper caps a number at 99 and turns it into text for display.
 */
package app.skill;

public class CharacterStats implements Cloneable {

	/**
	 * Only the upper bound is applied: 150 gives 99, while 42 and -5 pass through unchanged.
	 */
	public static int capAt99(int i) {
		return Math.min(99, i);
	}
	
	/**
	 * Caps first, then converts to decimal text, so 250 becomes "99" and 7 becomes "7".
	 */
	public static String formatCapped(int i) {
		i = capAt99(i);
		return String.valueOf(i);
	}
	
	
    private int rating;

    private int state;

    private int phase;

    private int count;

    private int width;

    private int height;

    private int color;

    /**
     * Code tested by the group checks below. The two groups share no value, so codes such as 0, 1,
     * 3 or 6 fall in neither group.
     */
    private int type;

    private int index;

    private int step;

    private int speed;

    private String title;

    private int level;

    private int slot;

    private String name;

    // The skill's cooldown in 1/10 s (PlayerActor scales it by 100).
    private int cooldown;

    /** Reach of the skill in map units: the record's speed, which isInSkillRange reads as reach. */
    public int getRange() {
        return this.speed;
    }

    public int getCooldown() {
        return this.cooldown;
    }

    public void setCooldown(int cooldown) {
        this.cooldown = cooldown;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Object.clone copies the record field by field. The ints are duplicated, and title and name
     * point to the same immutable String objects. The class implements Cloneable, so clone does
     * not throw for this class.
     */
    public CharacterStats copy() {
        try {
            return (CharacterStats) clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public int getSlot() {
        return this.slot;
    }

    public int getType() {
        return this.type;
    }

    public int getIndex() {
        return this.index;
    }

    public int getStep() {
        return this.step;
    }

    public int getCount() {
        return this.count;
    }

    public int getHeight() {
        return this.height;
    }

    public int getSpeed() {
        return this.speed;
    }

    public int getLevel() {
        return this.level;
    }

    public int getWidth() {
        return this.width;
    }

    public String getName() {
        return this.name;
    }

    public int getRating() {
        return this.rating;
    }

    public int getState() {
        return this.state;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * True for every code outside 2, 4, 8 and 10, which includes the whole second group and codes
     * that belong to no group.
     */
    public boolean isNotFirstGroupType() {
        return !isFirstGroupType();
    }

    // Types 2, 4, 8 and 10 form the first group.
    public boolean isFirstGroupType() {
        int type = this.type;
        return type == 2 || type == 4 || type == 8 || type == 10;
    }

    // Types 5, 7, 9, 11 and 13 form the second group.
    public boolean isSecondGroupType() {
        int type = this.type;
        return type == 5 || type == 7 || type == 9 || type == 11 || type == 13;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
