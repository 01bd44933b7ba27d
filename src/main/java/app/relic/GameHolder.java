package app.relic;

import android.util.SparseIntArray;

import app.core.GameConfig;
import app.ui.party.Painter;
import com.galnenia.iruna_alpha.Native.NativeConnection;

/**
 * Game-wide state holder (singleton): the player's status parameters by id, the star-ability
 * names, the clone counters that skill results write, the screen flash, the scene flags
 * that movement, skills and menus test, and a requested warp. The callers once reached these
 * through several sub-object getters (getStatus(), getHud(), getPlayer() ...); each is one member
 * here.
 */
public class GameHolder {

    private static GameHolder instance = null;

    /** Status parameters by id (e.g. 11 range bonus, 48-53 production stats, 173 attack). */
    private final SparseIntArray statValues = new SparseIntArray();

    private int cloneCount = 0;
    private int cloneId = 0;
    private int counterCount = 0;
    private int poisonBladeCount = 0;
    private int countA = 0;
    private int countC = 0;
    private int counter = 0;

    /** Screen flash: kind, duration in ms and alpha, as passed by the skill results. */
    private byte flashKind = 0;
    private int flashDuration = 0;
    private byte flashAlpha = 0;

    private boolean paused = false;
    private boolean busy = false;
    private boolean locked = false;
    private boolean inField = false;
    private boolean inQuest = false;
    private boolean eventPlaying = false;
    private boolean specialArea = false;
    private boolean mapChanging = false;
    private boolean freeMoveEnabled = false;
    private boolean menuOpen = false;
    private boolean swapOpen = false;
    private boolean casting = false;
    private boolean moving = false;
    private boolean actionLocked = false;
    private int moveRestriction = 0;
    private int remainingCount = 0;

    /** Requested warp; coordinates are stored x256 as in ScriptCommandRunner.warpTo. */
    private boolean warpPending = false;
    private int warpMapId = 0;
    private int warpX = 0;
    private int warpZ = 0;

    /** Production performance: mode 2 with a 10 s timer is set after a strengthen result. */
    public int performanceMode = 0;
    public float performanceTimer = 0.0F;

    private GameHolder() {
    }

    public static GameHolder getInstance() {
        if (instance == null) {
            instance = new GameHolder();
        }
        return instance;
    }

    /** A parameter that was never set reads 0. */
    public int getStatValue(int id) {
        return this.statValues.get(id, 0);
    }

    /**
     * Name of a star ability / option id, from the server's option table (the same table
     * PlayerActor reads for an item's option names). Id 0 has no ability and gives "".
     */
    public String getAbilityName(int id) {
        if (id <= 0) {
            return "";
        }
        var info = NativeConnection.getSlotOptionInfo(id);
        return info == null ? "" : info.name;
    }

    /** Draws the ability's name at (x, y); id 0 draws nothing. */
    public void drawAbilityName(int id, int x, int y) {
        String name = getAbilityName(id);
        if (name.length() > 0) {
            Painter.drawString(name, x, y);
        }
    }

    public int getCloneCount() {
        return this.cloneCount;
    }

    public void setCloneCount(int count) {
        this.cloneCount = count;
    }

    public void setCloneId(int cloneId) {
        this.cloneId = cloneId;
    }

    public void addCount(int value) {
        this.counterCount += value;
    }

    public int getPoisonBladeCount() {
        return this.poisonBladeCount;
    }

    public int getCountA() {
        return this.countA;
    }

    public int getCountC() {
        return this.countC;
    }

    public void resetCounter(int value) {
        this.counter = value;
    }

    public void playFlash(byte kind, int duration, byte alpha) {
        this.flashKind = kind;
        this.flashDuration = duration;
        this.flashAlpha = alpha;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public boolean isBusy() {
        return this.busy;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public boolean isInField() {
        return this.inField;
    }

    public boolean isInQuest() {
        return this.inQuest;
    }

    public boolean isEventPlaying() {
        return this.eventPlaying;
    }

    public boolean isSpecialArea() {
        return this.specialArea;
    }

    public boolean isMapChanging() {
        return this.mapChanging;
    }

    public boolean isFreeMoveEnabled() {
        return this.freeMoveEnabled;
    }

    public int getMoveRestriction() {
        return this.moveRestriction;
    }

    public int getRemainingCount() {
        return this.remainingCount;
    }

    public boolean isMenuOpen() {
        return this.menuOpen;
    }

    /** SwapItemView sets this on load and clears it on unload. */
    public void setSwapOpen(boolean open) {
        this.swapOpen = open;
    }

    public boolean isCasting() {
        return this.casting;
    }

    public boolean isMoving() {
        return this.moving;
    }

    public boolean isActionLocked() {
        return this.actionLocked;
    }

    /** In local mode nothing is sent over the connection (GameConfig.localMode 1). */
    public boolean isLocalMode() {
        return GameConfig.localMode == 1;
    }

    /**
     * Requests a warp to mapId at (x, z); the coordinates are kept x256 like the script warp.
     */
    public void warpTo(int mapId, int x, int z) {
        this.warpPending = true;
        this.warpMapId = mapId;
        this.warpX = x << 8;
        this.warpZ = z << 8;
    }
}
