package app.skill;

public class ItemInfo
{
   public int id;
   public String name;
   public int category;
   public int level;
   public int price;
   public int defense;
   public int weight;
   public int power;
   public int duration;
   public int durability;
   public int range;
   public int cooldown;
   public int flags;
   public String description;
   // Base defense of equipment (Item takes it as def).
   public int rarity;
   // Seed and fertilizer attribute values, four bits each.
   public int attributeBits;
   public int subAttributeBits;
   // Effect text of a course entry.
   public String effectText;

   public boolean isHidden() {
      // Tests the sign bit, so any negative flags value counts as hidden.
      return (this.flags & 0x80000000) != 0;
   }

   public boolean isUsable() {
      int cat = this.category;
      // The listed categories are always usable; any other category needs flag 0x40.
      if(cat != 0 && cat != 1 && cat != 2 && cat != 5 && cat != 6 && cat != 7 && cat != 118 && cat != 128) {
         return (this.flags & 0x40) != 0;
      }
      return true;
   }

   public boolean isWeapon() {
      int cat = this.category;
      return cat == 19 || cat == 83 || cat == 99 || cat == 115 || cat == 131;
   }

   public boolean isConsumable() {
      // Category 6 alone already passes isUsable; this also needs bit 0x4000000.
      return this.category == 6 && (this.flags & 0x4000000) == 0x4000000;
   }

   // Same split as Item.isConsumable: everything up to category 10, 118 and 128 stacks up to 99.
   public boolean isStackable() {
      return this.category <= 10 || this.category == 118 || this.category == 128;
   }

   public boolean isEquipment() {
      return this.category == 128;
   }
}
