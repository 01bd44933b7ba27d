/*
 * Uses a chosen item automatically when the player's current HP or MP falls inside configured
 * bounds. A single shared instance holds the target item, the X and Y bounds and a pause flag.
 * update runs checkTrigger, which resolves the bounds and compares them with HP or MP. On a match,
 * tryTrigger checks several blocking states before asking ItemManager to use the item. Setters
 * other than setPaused and setTarget mark ShortcutManager as having something to send, and the
 * bound setters clamp their values.
 */
package app.skill;

import com.galnenia.iruna_alpha.ISFramework;

import java.util.Vector;

import app.group.PlayerData;
import app.group.ShortcutManager;
import app.relic.GameHolder;
import app.ui.party.ChatLog;
import app.ui.party.StateManager;
import game.battle.PlayerActor;

public class TriggerController
{
   /**
    * Created eagerly at class load; getInstance always returns this object.
    */
   private static TriggerController instance = new TriggerController();
   private Item target;
   private int minX;
   private int maxX;
   private int minY;
   private int maxY;
   private int level;
   private int count;
   /**
    * Set after the stan_cannot_use message is posted, so the message appears once per blocked
    * period; cleared when tryTrigger gets past that check.
    */
   private boolean warned = false;
   private boolean disabled = false;

   public void reset()
   {

   }

   public void update()
   {
      this.checkTrigger();
   }

   public static TriggerController getInstance()
   {
      return instance;
   }

   /**
    * Returns without using anything when paused, when an overlay is shown, while casting or
    * moving, or when neither isAutoItemLoaded nor isReady holds on ShortcutManager.
    */
   private void tryTrigger()
   {
      if(!this.disabled && !StateManager.getInstance().isOverlayShown()) {
         if(GameHolder.getInstance().isCasting() || GameHolder.getInstance().isMoving()) {
            return;
         }

         if(!ShortcutManager.getInstance().isAutoItemLoaded() && !ShortcutManager.getInstance().isReady()) {
            return;
         }
      } else {
         return;
      }

      int potionId;
      Vector items;
      if(BattleEffectHandler.getInstance().isStatusA()) {
         // the warning is shown only once until an item can be used again
         if(!this.warned) {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("stan_cannot_use"));
            this.warned = true;
         }

         return;
      }

      this.warned = false;
      potionId = this.target.getItemId();
      // If no held item matches the target's code, useItem gets the code itself; otherwise it gets
      // the uid of the first match.
      items = ItemManager.getInstance().getItemsByCode(potionId);
      if(items.size() == 0) {
         ItemManager.getInstance().useItem(potionId);
      } else {
         Item potion = (Item)items.get(0);
         ItemManager.getInstance().useItem(potion.getUid());
      }
   }

   private void checkTrigger()
   {
      int actualMinX;
      int actualMaxX;
      int actualMinY;
      int actualMaxY;
      PlayerActor player;
      int iconType;
      // Nothing is checked unless setting 45 is 0.
      if(PlayerData.getInstance().getSetting(45) == 0)
      {
         if(this.target == null || this.target.getNameWithRefine() == null) {
            return;
         }

         // with setting 44 at 0 the bounds are percentages and are scaled to absolute values
         if(PlayerData.getInstance().getSetting(44) == 0) {
            // For example, minX 25 with getJobLevelValue 800 gives portionOf(25, 800) = ceil(0.25
            // * 800) = 200.
            actualMinX = portionOf(this.getMinX(), PlayerActor.getInstance().getJobLevelValue());
            actualMaxX = portionOf(this.getMaxX(), PlayerActor.getInstance().getJobLevelValue());
            actualMinY = portionOf(this.getMinY(), PlayerActor.getInstance().getBaseLevelValue());
            actualMaxY = portionOf(this.getMaxY(), PlayerActor.getInstance().getBaseLevelValue());
         } else {
            actualMinX = this.getMinX();
            actualMaxX = this.getMaxX();
            actualMinY = this.getMinY();
            actualMaxY = this.getMaxY();
         }

         player = PlayerActor.getInstance();
         iconType = IconCache.getInstance().getItemIconId(this.target.getItemId());
         // Icon 118 checks X against HP, 119 checks Y against MP, and 120 checks both. Any other
         // icon never triggers.
         if(iconType == 118) {
            if(actualMinX <= player.getCurrentHp() && player.getCurrentHp() <= actualMaxX) {
               this.tryTrigger();
            }
         } else if(iconType == 119) {
            if(actualMinY <= player.getCurrentMp() && player.getCurrentMp() <= actualMaxY) {
               this.tryTrigger();
            }
         } else if(iconType == 120) {
            // Both tests run independently, so when HP and MP are both in range tryTrigger is
            // called twice in one check.
            if(actualMinX <= player.getCurrentHp() && player.getCurrentHp() <= actualMaxX) {
               this.tryTrigger();
            }

            if(actualMinY <= player.getCurrentMp() && player.getCurrentMp() <= actualMaxY) {
               this.tryTrigger();
            }
         }
      }
   }

   /**
    * Floors the ratio to a whole percent, for example percentOf(37, 120) = floor(30.83) = 30; a b
    * of 0 makes the division infinite or NaN before the cast.
    */
   public static int percentOf(float a, float b)
   {
      return (int)Math.floor(a / b * 100.0F);
   }

   /**
    * Rounds up, for example portionOf(1, 50) = ceil(0.5) = 1, so a small positive percent of a
    * positive total still yields at least 1.
    */
   public static int portionOf(float percent, float total)
   {
      return (int)Math.ceil(percent / 100.0F * total);
   }

   public int getLevel()
   {
      return this.level;
   }

   public int getMinX()
   {
      return this.minX;
   }

   public int getMaxX()
   {
      return this.maxX;
   }

   public int getMinY()
   {
      return this.minY;
   }

   public int getMaxY()
   {
      return this.maxY;
   }

   public int getCount()
   {
      return this.count;
   }

   public Item getTarget()
   {
      return this.target;
   }

   public void setLevel(int level)
   {
      ShortcutManager.getInstance().setSendPending(1);
      this.level = level;
   }

   public void setMinX(int minX)
   {
      ShortcutManager.getInstance().setSendPending(1);
      this.minX = minX;
      // The value is clamped to 0 and then to maxX, so with maxX 50 a call with 70 stores 50.
      if(minX < 0) {
         this.minX = 0;
      }

      if(this.minX > this.maxX) {
         this.minX = this.maxX;
      }
   }

   public void setMaxX(int maxX)
   {
      ShortcutManager.getInstance().setSendPending(1);
      this.maxX = maxX;
      // The value is raised to minX first, then capped at 100 when setting 44 is 0 or at
      // getJobLevelValue otherwise. Because the cap comes last, minX 120 with setting 44 at 0
      // leaves maxX at 100.
      if(maxX < this.minX) {
         this.maxX = this.minX;
      }

      if(PlayerData.getInstance().getSetting(44) == 0) {
         if(this.maxX > 100) {
            this.maxX = 100;
         }

         return;
      }

      if(this.maxX > PlayerActor.getInstance().getJobLevelValue()) {
         this.maxX = PlayerActor.getInstance().getJobLevelValue();
      }
   }

   public void setMinY(int minY)
   {
      ShortcutManager.getInstance().setSendPending(1);
      this.minY = minY;
      if(minY < 0) {
         this.minY = 0;
      }

      if(this.minY > this.maxY) {
         this.minY = this.maxY;
      }
   }

   public void setMaxY(int maxY)
   {
      ShortcutManager.getInstance().setSendPending(1);
      this.maxY = maxY;
      // Same clamping as setMaxX, with getBaseLevelValue as the cap when setting 44 is not 0.
      if(maxY < this.minY) {
         this.maxY = this.minY;
      }

      if(PlayerData.getInstance().getSetting(44) == 0) {
         if(this.maxY > 100) {
            this.maxY = 100;
         }

         return;
      }

      if(this.maxY > PlayerActor.getInstance().getBaseLevelValue()) {
         this.maxY = PlayerActor.getInstance().getBaseLevelValue();
      }
   }

   public void setCount(int count)
   {
      ShortcutManager.getInstance().setSendPending(1);
      this.count = count;
   }

   public void setPaused(boolean disabled)
   {
      // While true, checkTrigger still runs but tryTrigger returns before using anything.
      this.disabled = disabled;
   }

   public void setTarget(Item target)
   {
      this.target = target;
   }
}
