/*
 * Plain data holder for a short array, a count and two untyped lists, all set through setters;
 * only values and count have getters. The two nested value types carry a pair of shorts and an id
 * with a level, and they have setters only.
 */
package app.skill;

import java.util.List;

public class RecordData {
    public static class ShortPair {
        private short first; 
        private short second;

        public void setSecond(short second) { 
            this.second = second;
        }

        public void setFirst(short first) {
            this.first = first;
        }
    }

    public static class IdLevel {
        private int id;
        private short level;

        public void setId(int id) {
            this.id = id;
        }

        public void setLevel(short level) {
            this.level = level;
        }
    }

    private short[] values;
    private int count;
    private List items;
    private List extras;

    public short[] getValues() {
        return values;
    }

    public int getCount() {
        return count;
    }

    public void setExtras(List extras) {
        this.extras = extras;
    }

    public void setValues(short[] values) {
        this.values = values;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setItems(List items) {
        this.items = items;
    }
}
