package app.skill;

import java.util.Vector;

/**
 * Events keep insertion order and are not sorted by time. count is stored as given and never
 * checked against the number of events.
 */
public class EventList {
    int id;
    byte kind;
    int count;
    Vector events;

    public EventList(int id, byte kind, int count) {
        this.id = id;
        this.kind = kind;
        this.count = count;
        this.events = new Vector();
    }

    public void addEvent(byte kind, int time, int value) {
        EventEntry event = new EventEntry();
        event.setKind(kind);
        event.setTime(time);
        event.setValue(value);
        this.events.add(event);
    }

    /**
     * Inner, non-static class, so each entry holds a reference to its EventList.
     */
    class EventEntry {
        byte kind;
        int time;
        int value;

        public EventEntry() {
        }

        public int getTime() {
            return this.time;
        }

        public int getValue() {
            return this.value;
        }

        public void setKind(byte kind) {
            this.kind = kind;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
