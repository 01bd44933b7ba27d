/*
 * Holds an entry's id, position, type, count, weight, rate and cost plus a growable list of item
 * ids. It is filled either field by field after the no-argument constructor or all at once by the
 * full constructor.
 */
package app.skill;

import java.util.Vector;

public class EntryData
{
   public int id;
   public int x;
   public int y;
   public byte type;
   public int count;
   public double weight;
   public double rate;
   public int cost;
   public Vector items;

   public EntryData() {
      this.items = new Vector();
   }

   public void addItem(int itemId) {
      this.items.add(itemId);
   }

   @Override
   public EntryData clone() {
      EntryData data = new EntryData();
      data.id = this.id;
      data.x = this.x;
      data.y = this.y;
      data.type = this.type;
      data.count = this.count;
      data.weight = this.weight;
      data.rate = this.rate;
      data.cost = this.cost;
      // The copy shares this items Vector, so addItem on either object shows in both.
      data.items = this.items;
      return data;
   }

   public EntryData(int id, int x, int y, byte type, int count, double weight, double rate, int cost) {
      this.id = id;
      this.x = x;
      this.y = y;
      this.type = type;
      this.count = count;
      this.weight = weight;
      this.rate = rate;
      this.cost = cost;
      this.items = new Vector();
   }
}
