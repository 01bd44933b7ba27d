package app.skill;

import java.util.Vector;

/**
 * The result of one skill use as SkillEffectApplier reads it: the caster's actor id, the skill id
 * and the result entries (kind, target actor id, value). Entries keep insertion order. count is
 * stored as given and never checked against the number of entries.
 */
public class EventList {
    int casterId;
    int skillId;
    byte kind;
    int count;
    Vector<EventEntry> entries;

    public EventList(int casterId, byte kind, int count) {
        this.casterId = casterId;
        this.kind = kind;
        this.count = count;
        this.entries = new Vector<>();
    }

    public void addEvent(byte kind, int targetId, int value) {
        EventEntry event = new EventEntry();
        event.setKind(kind);
        event.setTargetId(targetId);
        event.setValue(value);
        this.entries.add(event);
    }

    /**
     * Inner, non-static class, so each entry holds a reference to its EventList.
     */
    class EventEntry {
        byte kind;
        int targetId;
        int value;

        public EventEntry() {
        }

        public int getTargetId() {
            return this.targetId;
        }

        public int getValue() {
            return this.value;
        }

        public void setKind(byte kind) {
            this.kind = kind;
        }

        public void setTargetId(int targetId) {
            this.targetId = targetId;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
