package app.net;

import app.skill.CharacterStats;

import java.util.ArrayList;
import java.util.List;

/**
 * Sound-effect requests (the first commit imported it once as app.sound.PacketSender): a skill's
 * sound after a skill result, the weapon sound of a normal attack, the level-up sound, script
 * PLAYSOUND commands. Requests wait in a queue until the frame's flush() hands them over (they
 * then count as played until the next flush) or clear() drops them.
 */
public class PacketSender {

    /** One sound request. skill is null for sounds given by id. */
    public static class SoundRequest {
        public final CharacterStats skill;
        public final int soundId;
        public final int param;
        public final int delay;

        SoundRequest(CharacterStats skill, int soundId, int param, int delay) {
            this.skill = skill;
            this.soundId = soundId;
            this.param = param;
            this.delay = delay;
        }
    }

    private static PacketSender instance = new PacketSender();

    private final List<SoundRequest> queued = new ArrayList<SoundRequest>();
    private final List<SoundRequest> played = new ArrayList<SoundRequest>();

    private PacketSender() {
    }

    public static PacketSender getInstance() {
        return instance;
    }

    /** The sound of the given skill, delay ms from now. */
    public synchronized void playSkillSound(CharacterStats skill, int delay) {
        this.queued.add(new SoundRequest(skill, 0, 0, delay));
    }

    /** Sound soundId, delay ms from now. */
    public synchronized void playSound(int soundId, int delay) {
        this.queued.add(new SoundRequest(null, soundId, 0, delay));
    }

    public synchronized void playSound(int soundId, int param, int delay) {
        this.queued.add(new SoundRequest(null, soundId, param, delay));
    }

    public synchronized void flush() {
        this.played.clear();
        this.played.addAll(this.queued);
        this.queued.clear();
    }

    public synchronized void clear() {
        this.queued.clear();
    }
}
