package ui;

import android.os.SystemClock;

import app.math.Vector3;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import game.battle.Monster;

/**
 * The script effect player: up to 200 slots, each playing one effect model (.d4d from an
 * archive) at a point, on the player or on a monster, with the script's option, start offset
 * and duration.
 */
public class AudioHelper {

    private static final int SLOTS = 200;
    private static final AudioHelper instance = new AudioHelper();

    /** One playing effect. follow: 0 = fixed point, 1 = on the player, 2 = on a monster. */
    public static class Slot {
        public String archive;
        public String model;
        public float x;
        public float y;
        public float z;
        public int follow;
        public Monster monster;
        public int monsterId;
        public int option;
        public int offset;
        public int duration;
        /** The model's length as the loader reports it. */
        public float length;
        /** When the effect was asked for (uptime ms). */
        public long started;
    }

    private final Slot[] slots = new Slot[SLOTS];
    private boolean loaded;

    public static AudioHelper getInstance() {
        return instance;
    }

    /**
     * The first slot not in use, or -1 when all are. An effect holds its slot for its model's
     * length times 100 ms (the skill effects' measure), so a slot whose model did not load is free.
     */
    public int nextSlot() {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < SLOTS; i++) {
            Slot s = this.slots[i];
            if (s == null || now - s.started >= (long) (s.length * 100.0F)) {
                return i;
            }
        }
        return -1;
    }

    private Slot load(String archive, String model, int option, int slot) {
        Slot s = new Slot();
        s.archive = archive;
        s.model = model;
        s.option = option;
        s.length = NativeGraphics.loadD4DMBACZip(archive, model, 0, 2.0F);
        s.started = SystemClock.uptimeMillis();
        this.loaded = s.length > 0.0F;
        this.slots[slot] = s;
        return s;
    }

    public void playOnPlayer(String archive, String model, Vector3 position, int option, int slot) {
        Slot s = this.load(archive, model, option, slot);
        s.x = position.x;
        s.y = position.y;
        s.z = position.z;
        s.follow = 1;
    }

    public void playAt(String archive, String model, Vector3 point, int option, int slot) {
        Slot s = this.load(archive, model, option, slot);
        s.x = point.x;
        s.y = point.y;
        s.z = point.z;
        s.follow = 0;
    }

    public void playOnMonster(String archive, String model, Monster monster, int monsterId, int slot) {
        Slot s = this.load(archive, model, 0, slot);
        s.monster = monster;
        s.monsterId = monsterId;
        s.follow = 2;
    }

    /** Whether the last effect asked for was loaded. */
    public boolean isLoaded() {
        return this.loaded;
    }

    public void configure(int slot, int offset, int duration) {
        Slot s = this.slots[slot];
        if (s != null) {
            s.offset = offset;
            s.duration = duration;
        }
    }
}
