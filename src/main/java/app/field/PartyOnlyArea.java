package app.field;

/**
 * The party's party-only area as the server reports it (NativeConnection.readPartyOnlyAreaInfo):
 * area id (0 for none), name, remaining time, the two bonus values, whether a new area may be
 * created, and the wait before the next creation. Both times count down by the frame time passed
 * to tick (ms) from the moment the info was received; resetElapsed drops only the part of a second
 * not yet counted, as the bonus job timer's does.
 */
public class PartyOnlyArea {
    private final int areaId;
    private final String name;
    private final int remainingSeconds;
    private final int primaryBonus;
    private final int secondaryBonus;
    private final boolean creatable;
    private final int createWaitSeconds;
    private double elapsedMillis;

    public PartyOnlyArea(int areaId, String name, int remainingSeconds, int primaryBonus, int secondaryBonus,
            boolean creatable, int createWaitSeconds) {
        this.areaId = areaId;
        this.name = name;
        this.remainingSeconds = remainingSeconds;
        this.primaryBonus = primaryBonus;
        this.secondaryBonus = secondaryBonus;
        this.creatable = creatable;
        this.createWaitSeconds = createWaitSeconds;
        resetElapsed();
    }

    public void resetElapsed() {
        this.elapsedMillis -= this.elapsedMillis % 1000.0D;
    }

    public void tick(double deltaMillis) {
        this.elapsedMillis += deltaMillis;
    }

    private int countDown(int seconds) {
        int left = seconds - (int) (this.elapsedMillis / 1000.0D);
        return left < 0 ? 0 : left;
    }

    public int getAreaId() {
        return this.areaId;
    }

    public String getName() {
        return this.name;
    }

    public int getRemainingHours() {
        return countDown(this.remainingSeconds) / 3600;
    }

    public int getRemainingMinutes() {
        return countDown(this.remainingSeconds) / 60 % 60;
    }

    public int getPrimaryBonus() {
        return this.primaryBonus;
    }

    public int getSecondaryBonus() {
        return this.secondaryBonus;
    }

    public boolean isCreatable() {
        return this.creatable;
    }

    public int getCreateWaitHours() {
        return countDown(this.createWaitSeconds) / 3600;
    }

    public int getCreateWaitMinutes() {
        return countDown(this.createWaitSeconds) / 60 % 60;
    }

    public int getCreateWaitSeconds() {
        return countDown(this.createWaitSeconds) % 60;
    }
}
