/*
 * Pairs an integer id with a name, read back only through the two getters.
 */
package app.skill;

public class IdName
{
   private int id;
   private String name;

   public IdName(int id, String name) {
      this.id = id;
      this.name = name;
   }

   public String getName() {
      return this.name;
   }

   public int getId() {
      return this.id;
   }
}
