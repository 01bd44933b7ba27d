package game.battle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a shortcut, a tap or a skill can be aimed at: skill targets (a skill id with the target
 * parameter and level it is used with, looked up by skill and target type), and the entries of
 * the target table (characters by id, emotions by name), each with its list of parameters.
 */
public class TargetRegistry {
    private static TargetRegistry instance;

    /** A skill aimed at a target: what PlayerActor sends with sendSkillTarget. */
    public static class TargetInfo {
        public int skillId;
        public int targetParam;
        public int skillLevel;
    }

    /** An entry of the target table: a character (by id) or an emotion (by name). */
    public static class TargetEntry {
        public String name;
        public final List<Param> params = new ArrayList<Param>();

        /** One parameter set of an entry (its name and icon). */
        public static class Param {
            public String name;
            public int iconId;
        }

        /** The i-th parameter set, or null. */
        public Param getParam(int i) {
            return (i >= 0 && i < this.params.size()) ? this.params.get(i) : null;
        }
    }

    /** An emotion animation made from a parameter set, starting from an actor's motion state. */
    public static class Animation {
        public final TargetEntry.Param param;
        public final int startState;

        public Animation(TargetEntry.Param param, int startState) {
            this.param = param;
            this.startState = startState;
        }
    }

    private final Map<Integer, TargetEntry> entries = new HashMap<Integer, TargetEntry>();
    /** Skill targets by "skillId,targetType". */
    private final Map<String, TargetInfo> targets = new HashMap<String, TargetInfo>();

    public static TargetRegistry getInstance() {
        if (instance == null) {
            instance = new TargetRegistry();
        }
        return instance;
    }

    /** The target a skill is used on with this target type, or null. */
    public TargetInfo findTarget(int skillId, int targetType) {
        return this.targets.get(skillId + "," + targetType);
    }

    /** A skill can be used from a target shortcut when the table has a target for it. */
    public boolean isUsable(int skillId) {
        for (TargetInfo t : this.targets.values()) {
            if (t.skillId == skillId) {
                return true;
            }
        }
        return false;
    }

    /** The entry with this id, or null. */
    public TargetEntry find(int id) {
        return this.entries.get(id);
    }

    /** The emotion entry with this name, or null. */
    public TargetEntry findEmotion(String name) {
        for (TargetEntry e : this.entries.values()) {
            if (name != null && name.equals(e.name)) {
                return e;
            }
        }
        return null;
    }

    public Animation createAnimation(TargetEntry.Param param, int startState) {
        return new Animation(param, startState);
    }
}
