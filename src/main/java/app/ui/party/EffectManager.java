package app.ui.party;

import app.math.Vector3;
import app.skill.CharacterStats;
import game.battle.CharacterState;
import game.battle.PlayerActor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The visual effects the battle code asks for: skill effects between two positions (the skill
 * record gives the effect file, "effect_" + step + ".d4d"), numbered effects such as weapon hits,
 * auras and the level-up effect, and effects held under a handle by their caller (stop, isPlaying,
 * attach). Each request is kept as a running effect until it is stopped or cleared.
 */
public class EffectManager {

    /** One running effect. skill is null for numbered effects; handle is -1 when none was given. */
    public static class Effect {
        public CharacterStats skill;
        public int effectId;
        public int count;
        public int layer;
        public int handle = -1;
        public int targetId = -1;
        public Vector3 from;
        public Vector3 to;
        public Vector3 offset;
        public Vector3 scale;
        public Vector3 rotation;
        public String file;
        public float delay;
        public float size;
    }

    private static EffectManager instance = new EffectManager();

    private final List<Effect> effects = new ArrayList<Effect>();
    private final Map<Integer, Float> targetDelays = new HashMap<Integer, Float>();

    private EffectManager() {
    }

    public static EffectManager getInstance() {
        return instance;
    }

    private static Vector3 copy(Vector3 v) {
        return v == null ? null : v.clone();
    }

    private synchronized Effect add(Effect e) {
        this.effects.add(e);
        return e;
    }

    private Effect skillEffect(CharacterStats skill, Vector3 from, Vector3 to, int targetId, float delay) {
        Effect e = new Effect();
        e.skill = skill;
        e.effectId = skill == null ? 0 : skill.getStep();
        e.from = copy(from);
        e.to = copy(to);
        e.targetId = targetId;
        e.delay = delay;
        return e;
    }

    private Effect numberedEffect(int effectId, int count, int layer, Vector3 from, Vector3 to) {
        Effect e = new Effect();
        e.effectId = effectId;
        e.count = count;
        e.layer = layer;
        e.from = copy(from);
        e.to = copy(to);
        return e;
    }

    /** The skill's effect from one position to another on targetId, delay ms from now. */
    public void playSkillEffect(CharacterStats skill, Vector3 from, Vector3 to, int targetId, float delay) {
        add(skillEffect(skill, from, to, targetId, delay));
    }

    /** The skill's effect drawn from the given effect file instead of its own. */
    public void playSkillEffect(CharacterStats skill, String file, Vector3 from, Vector3 to, float delay) {
        Effect e = skillEffect(skill, from, to, -1, delay);
        e.file = file;
        add(e);
    }

    public void playSkillEffect(CharacterStats skill, Vector3 from, Vector3 to, float delay) {
        add(skillEffect(skill, from, to, -1, delay));
    }

    /** Skill effect with two extra anchor positions (null when unused) and a size. */
    public void playTimedEffect(CharacterStats skill, Vector3 from, Vector3 to, Vector3 offset, Vector3 scale,
            int targetId, int delay, float size, int toTargetId) {
        Effect e = skillEffect(skill, from, to, targetId, delay);
        e.offset = copy(offset);
        e.scale = copy(scale);
        e.size = size;
        add(e);
    }

    public void playScaledEffect(CharacterStats skill, Vector3 from, Vector3 to, Vector3 offset, Vector3 scale,
            int targetId, float delay) {
        Effect e = skillEffect(skill, from, to, targetId, delay);
        e.offset = copy(offset);
        e.scale = copy(scale);
        add(e);
    }

    /** Skill effect turned by rotation (degrees per axis). */
    public void playRotatedEffect(CharacterStats skill, Vector3 from, Vector3 to, Vector3 rotation, int targetId, int delay) {
        Effect e = skillEffect(skill, from, to, targetId, delay);
        e.rotation = copy(rotation);
        add(e);
    }

    /** Numbered effect (effect id, repeat count, layer) between two positions. */
    public void playEffect(int effectId, int count, int layer, Vector3 from, Vector3 to, float delay) {
        Effect e = numberedEffect(effectId, count, layer, from, to);
        e.delay = delay;
        add(e);
    }

    /** Numbered effect at a position with a scale, held under the caller's handle. */
    public void playEffect(int effectId, int count, int layer, Vector3 position, Vector3 scale, int size, int handle) {
        Effect e = numberedEffect(effectId, count, layer, position, position);
        e.scale = copy(scale);
        e.size = size;
        e.handle = handle;
        synchronized (this) {
            removeHandle(handle);
            this.effects.add(e);
        }
    }

    public void playEffect(int effectId, int count, int layer, Vector3 from, Vector3 to, Vector3 rotation, float delay, float size) {
        Effect e = numberedEffect(effectId, count, layer, from, to);
        e.rotation = copy(rotation);
        e.delay = delay;
        e.size = size;
        add(e);
    }

    public void playEffect(int effectId, int count, int layer, Vector3 from, Vector3 to, float delay, float size, int mode, Vector3 scale) {
        Effect e = numberedEffect(effectId, count, layer, from, to);
        e.delay = delay;
        e.size = size;
        e.scale = copy(scale);
        add(e);
    }

    /** Numbered effect between two actors, given by id. */
    public void playEffect(int effectId, int count, int layer, int fromActorId, int toActorId, float delay, float size, int mode, Vector3 offset) {
        Effect e = numberedEffect(effectId, count, layer, null, null);
        e.targetId = toActorId;
        e.delay = delay;
        e.size = size;
        e.offset = copy(offset);
        add(e);
    }

    /** Numbered effect on targetId drawn at the given scale (per axis). */
    public void playEffect(int effectId, int count, int layer, Vector3 from, Vector3 to, float size, int delay, int mode, Vector3 scale, int targetId) {
        Effect e = numberedEffect(effectId, count, layer, from, to);
        e.size = size;
        e.delay = delay;
        e.scale = copy(scale);
        e.targetId = targetId;
        add(e);
    }

    public void playEffect(int effectId, Vector3 position, Vector3 scale) {
        Effect e = numberedEffect(effectId, 1, 0, position, position);
        e.scale = copy(scale);
        add(e);
    }

    /**
     * End position of the index-th running effect of skill skillId on targetId, or null when there
     * is none.
     */
    public synchronized Vector3 findTargetPosition(int targetId, int skillId, int index) {
        int n = 0;
        for (int i = 0; i < this.effects.size(); i++) {
            Effect e = this.effects.get(i);
            int id = e.skill != null ? e.skill.getLevel() : e.effectId;
            if (e.targetId == targetId && id == skillId) {
                if (n == index) {
                    return copy(e.to);
                }
                n++;
            }
        }
        return null;
    }

    /** Delay given to the effects that follow on targetId. */
    public synchronized void setTargetDelay(int targetId, float delay) {
        this.targetDelays.put(targetId, delay);
    }

    public synchronized void clearEffects() {
        this.effects.clear();
        this.targetDelays.clear();
    }

    /** Drops the effects on actorId whose layer is one of layers. */
    public synchronized void clearEffects(int[] layers, int actorId) {
        for (int i = this.effects.size() - 1; i >= 0; i--) {
            Effect e = this.effects.get(i);
            if (e.targetId != actorId) {
                continue;
            }
            for (int layer : layers) {
                if (e.layer == layer) {
                    this.effects.remove(i);
                    break;
                }
            }
        }
    }

    private void removeHandle(int handle) {
        for (int i = this.effects.size() - 1; i >= 0; i--) {
            if (this.effects.get(i).handle == handle) {
                this.effects.remove(i);
            }
        }
    }

    public synchronized void stop(int handle) {
        removeHandle(handle);
    }

    public synchronized boolean isPlaying(int handle) {
        for (int i = 0; i < this.effects.size(); i++) {
            if (this.effects.get(i).handle == handle) {
                return true;
            }
        }
        return false;
    }

    /** Moves the held effect to the character's current position and facing. */
    public synchronized void attach(int handle, CharacterState character, Vector3 position, Vector3 rotation) {
        for (int i = 0; i < this.effects.size(); i++) {
            Effect e = this.effects.get(i);
            if (e.handle == handle) {
                e.from = copy(position);
                e.to = copy(position);
                e.rotation = copy(rotation);
            }
        }
    }

    /** Shakes the camera for duration ms with the given strength. */
    public void shake(int duration, float strength) {
        CameraShake cam = PlayerActor.getInstance().getCameraShake();
        if (cam != null) {
            cam.reset();
            cam.setAmplitude(strength);
            cam.setDuration(duration);
            cam.setActive(true);
        }
    }
}
