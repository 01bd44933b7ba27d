/*
 * Builds and draws a scrollable list of active battle effects, each with a name, a time text and,
 * for some effect types, a gauge bar. `loadResources` must run first: it reads part positions from
 * the "/ui/menusub.dat" layout into the geometry fields and creates the two `ColorRect`s that
 * every draw reuses. `rebuildList` refills the static `items` vector from `BattleEffectHandler`
 * and draws it in the same pass. With `initialize` true it draws a scrolled window of at most 10
 * rows, including the course header. With it false it draws a filtered list that can be split into
 * columns of three. `handleInput` moves `scrollIndex` by drag, `updateFrame` picks the layout
 * frame from the entry count, and the static setters tune filtering shared by all instances.
 */
package app.group;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.account.AccountManager;
import app.core.AssetPaths;
import app.core.GameConfig;
import app.math.TouchPoint;
import app.input.TouchInput;
import app.relic.GameHolder;
import app.skill.ActiveEffect;
import app.skill.BattleEffectHandler;
import app.skill.ItemInfo;
import app.ui.party.ColorRect;
import app.ui.party.Painter;
import game.battle.PlayerActor;

import java.util.Iterator;
import java.util.Vector;

/**
 * The static fields, including `items` and `drawnCount`, are shared by every instance, so
 * `handleInput` compares against the counts left by the most recent `rebuildList` call of any
 * instance.
 */
public class CourseListMenu extends BaseScreen {
   private static final String[] partPaths = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};
   /**
    * Counts the entries and course blocks drawn by the last `rebuildList`; it is reset to 0 before
    * each draw pass.
    */
   private static int drawnCount = 0;
   /**
    * Entries that are not pinned are skipped in the non-initialize pass when their remaining value
    * is at or above this. While it stays 0, every such entry with a remaining value of 0 or more
    * is skipped.
    */
   private static int hideThreshold = 0;
   private static int hideFlag = 0;
   private static int scrollMode = 0;
   private static Vector items = new Vector();
   /**
    * Last frame number passed to `gotoFrame` by `updateFrame`, kept so the frame is only changed
    * when the count differs.
    */
   private int frameIndex;
   private int[] origin;
   private int[] originEn;
   private int bgHeight;
   private int bgWidth;
   /**
    * Set negative in `loadResources`, so in column mode each further group of three rows is placed
    * to the left of the first column.
    */
   private int columnStep;
   private int rowSpacing;
   private int textOffsetY;
   private int textOffsetX;
   private ColorRect highlight = null;
   /**
    * Index into `items` of the first entry drawn in the initialize pass. `handleInput` changes it
    * by drag, and `rebuildList` clamps it and pulls it back.
    */
   private int scrollIndex;
   private int[] dragPos;
   /**
    * Pointer index (0 to 14) that owns the current drag, or -1 when no drag is active.
    */
   private int dragItem;
   private ColorRect gauge = null;
   /**
    * Width left for a name on one line: the background width minus twice the time text width, as
    * computed in `loadResources`.
    */
   private float textMaxWidth;
   private final int columns = 3;

   /**
    * Touch area is the list column, `bgWidth` wide and six times (`bgHeight` + `rowSpacing`) tall
    * from the origin. The comparisons are strict, so a point exactly on an edge misses. For
    * example, with origin (100, 50), width 200, height 20 and spacing 25, it covers x 101..299 and
    * y 51..319.
    */
   private boolean hitTest(TouchPoint pos) {
      int posX = (int)pos.x;
      int posY = (int)pos.y;
      // Uses the English layout's x when that layout is on, matching the x used for drawing in
      // `rebuildList`.
      int startX = GameConfig.useEnglishLayout == 1 ? this.originEn[0] : this.origin[0];
      int endX = startX + this.bgWidth;
      int startY = this.origin[1];
      int endY = startY + (this.bgHeight + this.rowSpacing) * 6;
      return startX < posX && posX < endX && startY < posY && posY < endY;
   }

   /**
    * The value is ignored unless the config flag is 1, so with the flag off the threshold keeps
    * its earlier value.
    */
   public static void setThreshold(int num) {
      if (GameConfig.buffThresholdEnabled == 1) {
         hideThreshold = num;
      }

   }

   public static void setScrollMode(int num) {
      scrollMode = num;
   }

   public static void setHideFlag(int num) {
      hideFlag = num;
   }

   @Override
   public void release() {
      NativeUImanager.deleteSsaFile("/ui/menusub.dat");
   }

   /**
    * Runs only when `initialize` is true or the menu is closed; otherwise the list is neither
    * rebuilt nor drawn. After `items` is filled, the same call draws it, so it must be called from
    * the draw step, after `loadResources`.
    */
   public void rebuildList(boolean initialize) {
      if (initialize || !GameHolder.getInstance().isMenuOpen()) {
         items.clear();
         Vector vec = BattleEffectHandler.getInstance().getEntries();
         if (vec != null) {
            Iterator iter = vec.iterator();

            while(iter.hasNext()) {
               ActiveEffect effect = (ActiveEffect)iter.next();
               items.add(effect);
            }

            // Synthetic course-info entry placed first. During drawing it becomes the two-row
            // course block from `drawCourseInfo`, which is drawn only in the initialize pass.
            ActiveEffect header = new ActiveEffect();
            header.setCourseEntry();
            items.add(0, header);

            // Pinned entries are moved to the top of the list
            for(int pointer = 0; pointer < items.size(); ++pointer) {
               // Moving the found entry to index 0 shifts the earlier entries up by one, so the
               // entry after it stays at `pointer + 1` and nothing is skipped. Pinned entries end
               // up above the header in reverse order: [A, B*, C*] becomes [C, B, A].
               if (((ActiveEffect)items.get(pointer)).isPinned()) {
                  ActiveEffect target = (ActiveEffect)items.get(pointer);
                  items.remove(pointer);
                  items.add(0, target);
               }
            }

            ActiveEffect temp;
            // Each counter below that is positive adds a synthetic entry at index 0. Because each
            // insert goes on top, the last one added (the `getLevel2` entry) ends up first in the
            // list.
            int count = BattleEffectHandler.getInstance().getCounterL();
            if (count > 0) {
               temp = new ActiveEffect();
               temp.setCounterL(count);
               items.add(0, temp);
            }

            count = BattleEffectHandler.getInstance().getLevel3();
            if (count > 0) {
               temp = new ActiveEffect();
               temp.setLevel3(count);
               items.add(0, temp);
            }

            count = BattleEffectHandler.getInstance().getCount2();
            if (count > 0) {
               temp = new ActiveEffect();
               temp.setCount2(count);
               items.add(0, temp);
            }

            count = BattleEffectHandler.getInstance().getCounterO();
            if (count > 0) {
               temp = new ActiveEffect();
               temp.setCounterO(count);
               items.add(0, temp);
            }

            // The turn-count entry depends on skill 7321 having power, not on the turn count
            // itself.
            if (BattleEffectHandler.getInstance().getSkillPower(7321) > 0) {
               temp = new ActiveEffect();
               temp.setTurnCount(BattleEffectHandler.getInstance().getTurnCount());
               items.add(0, temp);
            }

            if (BattleEffectHandler.getInstance().getCount() > 0) {
               temp = new ActiveEffect();
               temp.setCount(BattleEffectHandler.getInstance().getCount());
               items.add(0, temp);
            }

            if (BattleEffectHandler.getInstance().getTotal() > 0) {
               temp = new ActiveEffect();
               temp.setTotal(BattleEffectHandler.getInstance().getTotal());
               items.add(0, temp);
            }

            if (BattleEffectHandler.getInstance().getLimit() > 0) {
               temp = new ActiveEffect();
               temp.setLimit(BattleEffectHandler.getInstance().getLimit());
               items.add(0, temp);
            }

            if (BattleEffectHandler.getInstance().getTimer() > 0) {
               temp = new ActiveEffect();
               temp.setTimer(BattleEffectHandler.getInstance().getTimer());
               items.add(0, temp);
            }

            if (BattleEffectHandler.getInstance().getHitCount() > 0) {
               temp = new ActiveEffect();
               temp.setHitCount(BattleEffectHandler.getInstance().getHitCount());
               items.add(0, temp);
            }

            // Tested with `!= 0`, so a negative `getLevel2` also adds an entry; the gauge for type
            // 165 later uses its absolute value.
            if (BattleEffectHandler.getInstance().getLevel2() != 0) {
               temp = new ActiveEffect();
               temp.setLevel2(BattleEffectHandler.getInstance().getLevel2());
               items.add(0, temp);
            }

            drawnCount = 0;
            int start;
            if (initialize) {
               // Rows each entry takes: 2 for the header, for two-line entries and for names too
               // wide when wrapping is on, otherwise 1. These are used to fit entries into the
               // 10-row window.
               int[] heights = new int[items.size()];
               int used = 0;

               for(int j = 0; j < items.size(); ++j) {
                  ActiveEffect entry = (ActiveEffect)items.get(j);
                  if (entry.isCourseEntry()) {
                     heights[j] = 2;
                  } else if (entry.isTwoLine()) {
                     heights[j] = 2;
                  } else if (Painter.getStringWidth(entry.getName()) > this.textMaxWidth && GameConfig.wrapLongNames == 1) {
                     heights[j] = 2;
                  } else {
                     heights[j] = 1;
                  }

                  // Sums the rows of entries from `scrollIndex` onward that still fit in 10. A
                  // taller entry that does not fit is passed over, and later one-row entries can
                  // still be counted.
                  if (j >= this.scrollIndex) {
                     int height = heights[j];
                     if (10 >= used + height) {
                        used += height;
                     }
                  }
               }

               // Keeps the start index within `items`. `items` always holds at least the header,
               // so the result is at least 0.
               if (this.scrollIndex >= items.size()) {
                  this.scrollIndex = items.size() - 1;
               }

               // Move the first shown entry back while earlier rows still fit in the 10-row window
               for(int j = this.scrollIndex; j > 0; --j) {
                  int index = this.scrollIndex;
                  if (10 < heights[index - 1] + used) {
                     break;
                  }

                  used += heights[index - 1];
                  --index;
                  this.scrollIndex = index;
               }

               start = this.scrollIndex;
            } else {
               start = 0;
            }

            int row = 0;
            // Stops after 10 rows or at the end of `items`. `row` counts rows taken, so two-row
            // entries advance it by 2.
            for(; start < items.size() && 10 > row; ++start) {
               // The non-initialize pass ends the whole method once the player's display limit is
               // reached, so no overflow footer is drawn in that mode.
               if (!initialize && drawnCount >= PlayerActor.getInstance().getBuffDisplayLimit()) {
                  return;
               }

               ActiveEffect effect = (ActiveEffect)items.get(start);
               int x;
               int baseY;
               int offsetY;
               if (!initialize && scrollMode != 0) {
                  // Column mode puts three rows per column. For example, row 4 is column 1 (x
                  // moved by one `columnStep`), second slot (one `rowSpacing` down).
                  x = this.origin[0] + row / 3 * this.columnStep;
                  baseY = this.origin[1];
                  offsetY = row % 3 * this.rowSpacing;
               } else {
                  x = this.origin[0];
                  baseY = this.origin[1];
                  offsetY = this.rowSpacing * row;
               }

               int y = baseY + offsetY;
               if (GameConfig.useEnglishLayout == 1) {
                  if (!initialize && scrollMode != 0) {
                     x = this.originEn[0] + row / 3 * this.columnStep;
                  } else {
                     x = this.originEn[0];
                  }
               } else {
                  // The 100-pixel left shift applies only outside the English layout, in the
                  // non-initialize pass, and only when the shortcut bar is in layout mode 3.
                  if (!initialize && GameConfig.shiftForShortcutBar == 1 && ShortcutManager.getInstance().getLayoutMode() == 3) {
                     x -= 100;
                  }

                  // Compact mode uses the English origin x even for the non-English layout, and
                  // this replaces the shortcut shift above.
                  if (!initialize && GameConfig.compactBuffList == 1) {
                     x = this.originEn[0];
                  }
               }

               // `pos` is the name's top-left, inset by the text offsets. `pos2` is filled below
               // as the right-aligned anchor for the time text.
               int[] pos = new int[]{this.textOffsetX + x, this.textOffsetY + y};
               int[] pos2 = new int[2];
               if (effect.isCourseEntry()) {
                  if (initialize) {
                     // `drawCourseInfo` returns the rows it used (2 or 0), so a missing or empty
                     // course takes no space, but it still counts toward `drawnCount`.
                     row += this.drawCourseInfo(row);
                     ++drawnCount;
                  }
               } else {
                  if (!effect.isPinned()) {
                     int remaining = effect.getRemaining();
                     // Only unpinned entries are filtered by the threshold, and only in the
                     // non-initialize pass.
                     if (!initialize && remaining >= hideThreshold) {
                        continue;
                     }
                  }

                  // In the non-initialize pass, pinned entries are hidden when `hideFlag` is
                  // non-zero. A hidden entry takes no row.
                  if (!effect.isPinned() || hideFlag == 0 || initialize) {
                     float width = Painter.getStringWidth(effect.getName());
                     String timeText = effect.getTimeText();
                     int boxWidth;
                     int boxHeight;
                     if (effect.isTwoLine()) {
                        // Two-line entries appear only in the initialize pass.
                        if (!initialize) {
                           continue;
                        }

                        row += 2;
                        // The box fits the wider of the name and the time text, plus `textOffsetX`
                        // of padding on each side. It is one `rowSpacing` taller, and the time
                        // text drops to the second line.
                        boxWidth = (int)((float)this.textOffsetX * 2.0F + Painter.getStringWidth(timeText));
                        int nameWidth = (int)((float)this.textOffsetX * 2.0F + Painter.getStringWidth(effect.getName()));
                        if (boxWidth <= nameWidth) {
                           boxWidth = nameWidth;
                        }

                        boxHeight = this.bgHeight + this.rowSpacing;
                        pos2[1] = this.rowSpacing + y + this.textOffsetY;
                     } else if (width > this.textMaxWidth && GameConfig.wrapLongNames == 1) {
                        row += 2;
                        boxWidth = (int)((float)this.textOffsetX * 2.0F + Painter.getStringWidth(timeText));
                        int nameWidth = (int)((float)this.textOffsetX * 2.0F + Painter.getStringWidth(effect.getName()));
                        if (boxWidth <= nameWidth) {
                           boxWidth = nameWidth;
                        }

                        boxHeight = this.bgHeight + this.rowSpacing;
                        pos2[1] = this.rowSpacing + y + this.textOffsetY;
                     } else {
                        ++row;
                        if (GameConfig.compactBuffList == 0) {
                           boxWidth = this.bgWidth;
                        } else {
                           // Compact width fits the name and time on one line with padding on both
                           // sides. For example, text 120 wide with `textOffsetX` 6 gives 132.
                           boxWidth = (int)((float)this.textOffsetX * 2.0F + Painter.getStringWidth(effect.getName() + " " + effect.getTimeText()));
                        }

                        boxHeight = this.bgHeight;
                        pos2[1] = this.textOffsetY + y;
                     }

                     // The time text's right edge sits `textOffsetX` inside the box's right edge,
                     // mirroring the name's left inset.
                     pos2[0] = x + boxWidth - this.textOffsetX;
                     this.highlight.setPosition(x, y);
                     this.highlight.setSize(boxWidth, boxHeight);
                     this.highlight.draw();
                     ++drawnCount;
                     // Name colour: a colour kind, when present, takes priority over the type. The
                     // types below are tested in order, and the rank test is reached only for
                     // types not listed before it.
                     if (effect.hasColorKind()) {
                        switch(effect.getColorKind()) {
                        case 1:
                           Painter.setColor(-65536);
                           break;
                        case 2:
                           Painter.setColor(-12549889);
                           break;
                        default:
                           Painter.setColor(-1);
                        }
                     } else if (effect.getType() == 150) {
                        Painter.setColor(-14136);
                     } else if (effect.getType() == 151) {
                        Painter.setColor(-4596481);
                     } else if (effect.getType() == 153) {
                        Painter.setColor(-4596481);
                     } else if (effect.getType() == 154) {
                        Painter.setColor(-4596481);
                     } else if (effect.getType() == 155) {
                        Painter.setColor(-4596481);
                     } else if (effect.getType() == 156) {
                        if (effect.getRemaining() > 100) {
                           Painter.setColor(-65536);
                        } else {
                           Painter.setColor(-4596481);
                        }
                     } else if (effect.getType() == 157) {
                        Painter.setColor(-4596481);
                     } else if (effect.getType() == 158) {
                        Painter.setColor(-4596481);
                     } else if (effect.getType() == 51) {
                        Painter.setColor(-16776961);
                     } else if (effect.getType() == 102) {
                        Painter.setColor(-65536);
                     } else if (effect.getType() == 159) {
                        Painter.setColor(-4596481);
                     } else if (effect.getType() == 160) {
                        // Type 160 uses four colour tiers by `getLimit`: above 90, above 60, 30
                        // and up, and below 30. For example, 75 falls in the second tier.
                        int level = BattleEffectHandler.getInstance().getLimit();
                        if (level > 90) {
                           Painter.setColor(-65536);
                        } else if (level > 60) {
                           Painter.setColor(-3966);
                        } else if (level >= 30) {
                           Painter.setColor(-16711936);
                        } else {
                           Painter.setColor(-4596481);
                        }
                     } else if (effect.getType() == 101 && GameConfig.warnType101 == 1) {
                        Painter.setColor(-65536);
                     } else if (effect.getType() == 161) {
                        Painter.setColor(-4596481);
                     } else if (effect.getType() == 117) {
                        Painter.setColor(-52736);
                     } else if (effect.getType() == 118) {
                        Painter.setColor(-16725766);
                     } else if (effect.getType() == 119) {
                        Painter.setColor(-8193536);
                     } else if (effect.getType() == 120) {
                        Painter.setColor(-331776);
                     } else if (effect.getType() == 164) {
                        Painter.setColor(-4596481);
                     } else if (effect.getType() == 133) {
                        Painter.setColor(-65536);
                     } else if (effect.getType() == 165) {
                        if (BattleEffectHandler.getInstance().getLevel2() > 0) {
                           Painter.setColor(-4596481);
                        } else {
                           Painter.setColor(-65536);
                        }
                     } else if (effect.getType() == 139) {
                        Painter.setColor(-10246974);
                     } else if (effect.getRank() < 200) {
                        Painter.setColor(-65536);
                     } else if (effect.getType() == 3010) {
                        Painter.setColor(-65536);
                     } else {
                        Painter.setColor(-1);
                     }

                     Painter.drawString(effect.getName(), pos[0], pos[1]);
                     // Time-text colour follows the name rules for the listed types. Any other
                     // type gets the default colour when its remaining value is 9 or more or it is
                     // two-line; type 150 and short remainders get the alternate colour.
                     if (effect.hasColorKind() && effect.getColorKind() == 1) {
                        Painter.setColor(-65536);
                     } else if (effect.hasColorKind() && effect.getColorKind() == 2) {
                        Painter.setColor(-12549889);
                     } else if (effect.getType() == 151) {
                        Painter.setColor(-4596481);
                     } else if (effect.getType() == 153) {
                        Painter.setColor(-4596481);
                     } else if (effect.getType() == 154) {
                        Painter.setColor(-4596481);
                     } else if (effect.getType() == 155) {
                        Painter.setColor(-4596481);
                     } else if (effect.getType() == 156) {
                        if (effect.getRemaining() > 100) {
                           Painter.setColor(-65536);
                        } else {
                           Painter.setColor(-4596481);
                        }
                     } else if (effect.getType() == 157) {
                        Painter.setColor(-4596481);
                     } else if (effect.getType() == 158) {
                        Painter.setColor(-4596481);
                     } else if (effect.getType() == 159) {
                        Painter.setColor(-4596481);
                     } else if (effect.getType() == 165) {
                        if (BattleEffectHandler.getInstance().getLevel2() > 0) {
                           Painter.setColor(-4596481);
                        } else {
                           Painter.setColor(-65536);
                        }
                     } else if (effect.getType() == 160) {
                        int level = BattleEffectHandler.getInstance().getLimit();
                        if (level > 90) {
                           Painter.setColor(-65536);
                        } else if (level > 60) {
                           Painter.setColor(-3966);
                        } else if (level >= 30) {
                           Painter.setColor(-16711936);
                        } else {
                           Painter.setColor(-4596481);
                        }
                     } else if (effect.getType() != 150 && (effect.getRemaining() >= 9 || effect.isTwoLine())) {
                        if (effect.getType() == 161) {
                           Painter.setColor(-4596481);
                        } else if (effect.getType() == 164) {
                           Painter.setColor(-4596481);
                        } else {
                           Painter.setColor(-1);
                        }
                     } else {
                        Painter.setColor(-14136);
                     }

                     Painter.drawStringRight(timeText, pos2[0], pos2[1]);
                     // Resets the colour so later text starts from the default.
                     Painter.setColor(-1);
                     short type = effect.getType();
                     // `limit` is the divisor for type 158, and `ratio` is the fill fraction for
                     // types 150 and 156. Each gauge is drawn 2 pixels above the box bottom,
                     // `boxHeight / 15` tall and `boxWidth` times the fraction wide.
                     float limit = 150.0F;
                     float ratio = 1.0F;
                     // Gauge bar under the entry
                     switch(type) {
                     case 150: {
                        int capacity = BattleEffectHandler.getInstance().getCapacity();
                        // The remaining value is divided by 12 in integer arithmetic before the
                        // float divide by capacity. For example, 600 with capacity 100 gives 50 /
                        // 100 = 0.5. A rate of 1 or more leaves the bar full.
                        float rate = (float)(effect.getRemaining() / 12) / capacity;
                        if (!(rate >= 1.0F)) {
                           ratio = rate;
                        }

                        this.gauge.setPosition(x, y + boxHeight - 2);
                        this.gauge.setSize((int)(boxWidth * ratio), boxHeight / 15);
                        this.gauge.setColors(-65536, -65536, -65536, -65536);
                        this.gauge.draw();
                        break;
                     }
                     case 151: {
                        float remaining = effect.getRemaining();
                        // Capped at 150, so for example 75 fills half the box and anything above
                        // 150 fills all of it.
                        if (remaining > 150.0F) {
                           remaining = 150.0F;
                        }

                        float rate = remaining / 150.0F;
                        this.gauge.setPosition(x, y + boxHeight - 2);
                        this.gauge.setSize((int)(boxWidth * rate), boxHeight / 15);
                        this.gauge.setColors(-4596481, -4596481, -4596481, -4596481);
                        this.gauge.draw();
                        break;
                     }
                     case 153: {
                        float rate = BattleEffectHandler.getInstance().getCounterL() / 100.0F;
                        this.gauge.setPosition(x, y + boxHeight - 2);
                        this.gauge.setSize((int)(boxWidth * rate), boxHeight / 15);
                        this.gauge.setColors(-4596481, -4596481, -4596481, -4596481);
                        this.gauge.draw();
                        break;
                     }
                     case 154: {
                        float rate = BattleEffectHandler.getInstance().getLevel3() / 100.0F;
                        this.gauge.setPosition(x, y + boxHeight - 2);
                        this.gauge.setSize((int)(boxWidth * rate), boxHeight / 15);
                        this.gauge.setColors(-4596481, -4596481, -4596481, -4596481);
                        this.gauge.draw();
                        break;
                     }
                     case 155: {
                        float rate = BattleEffectHandler.getInstance().getCount2() / 100.0F;
                        this.gauge.setPosition(x, y + boxHeight - 2);
                        this.gauge.setSize((int)(boxWidth * rate), boxHeight / 15);
                        this.gauge.setColors(-4596481, -4596481, -4596481, -4596481);
                        this.gauge.draw();
                        break;
                     }
                     case 156: {
                        float rate = BattleEffectHandler.getInstance().getCounterO() / 100.0F;
                        // Past 100 the bar stays full width in the alternate colour; otherwise it
                        // fills by the counter over 100.
                        if (rate > 1.0F) {
                           this.gauge.setColors(-65536, -65536, -65536, -65536);
                        } else {
                           this.gauge.setColors(-4596481, -4596481, -4596481, -4596481);
                           ratio = rate;
                        }

                        this.gauge.setPosition(x, y + boxHeight - 2);
                        this.gauge.setSize((int)(boxWidth * ratio), boxHeight / 15);
                        this.gauge.draw();
                        break;
                     }
                     case 157: {
                        // The full-bar value grows with the skill's power plus level: (1 + 2) * 50
                        // + 50 = 200, so a turn count of 100 fills half. `Math.min` caps the bar
                        // at full.
                        float needed = (BattleEffectHandler.getInstance().getSkillPower(7321) + PlayerActor.getInstance().getSkillLevel(7321)) * 50 + 50;
                        float rate = Math.min(1.0F, BattleEffectHandler.getInstance().getTurnCount() / needed);
                        this.gauge.setPosition(x, y + boxHeight - 2);
                        this.gauge.setSize((int)(boxWidth * rate), boxHeight / 15);
                        this.gauge.setColors(-4596481, -4596481, -4596481, -4596481);
                        this.gauge.draw();
                        break;
                     }
                     case 158: {
                        // The divisor is 150 only while skill 7485 has power; otherwise it is 100.
                        if (BattleEffectHandler.getInstance().getSkillPower(7485) <= 0) {
                           limit = 100.0F;
                        }

                        float rate = BattleEffectHandler.getInstance().getCount() / limit;
                        this.gauge.setPosition(x, y + boxHeight - 2);
                        this.gauge.setSize((int)(boxWidth * rate), boxHeight / 15);
                        this.gauge.setColors(-4596481, -4596481, -4596481, -4596481);
                        this.gauge.draw();
                        break;
                     }
                     case 159: {
                        float rate = BattleEffectHandler.getInstance().getTotal() / 150.0F;
                        this.gauge.setPosition(x, y + boxHeight - 2);
                        this.gauge.setSize((int)(boxWidth * rate), boxHeight / 15);
                        this.gauge.setColors(-4596481, -4596481, -4596481, -4596481);
                        this.gauge.draw();
                        break;
                     }
                     case 160: {
                        float rate = BattleEffectHandler.getInstance().getLimit() / 100.0F;
                        this.gauge.setPosition(x, y + boxHeight - 2);
                        this.gauge.setSize((int)(boxWidth * rate), boxHeight / 15);
                        this.gauge.setColors(-4596481, -4596481, -4596481, -4596481);
                        this.gauge.draw();
                        break;
                     }
                     case 161: {
                        float rate = BattleEffectHandler.getInstance().getTimer() / 100.0F;
                        this.gauge.setPosition(x, y + boxHeight - 2);
                        this.gauge.setSize((int)(boxWidth * rate), boxHeight / 15);
                        this.gauge.setColors(-4596481, -4596481, -4596481, -4596481);
                        this.gauge.draw();
                        break;
                     }
                     case 164: {
                        float rate = BattleEffectHandler.getInstance().getHitCount() / 100.0F;
                        this.gauge.setPosition(x, y + boxHeight - 2);
                        this.gauge.setSize((int)(boxWidth * rate), boxHeight / 15);
                        this.gauge.setColors(-4596481, -4596481, -4596481, -4596481);
                        this.gauge.draw();
                        break;
                     }
                     case 165: {
                        // The bar length uses the magnitude, and the sign chooses the colour. For
                        // example, -40 draws 40% of the width in the second colour.
                        float rate = Math.abs(BattleEffectHandler.getInstance().getLevel2()) / 100.0F;
                        this.gauge.setPosition(x, y + boxHeight - 2);
                        this.gauge.setSize((int)(boxWidth * rate), boxHeight / 15);
                        if (BattleEffectHandler.getInstance().getLevel2() > 0) {
                           this.gauge.setColors(-4596481, -4596481, -4596481, -4596481);
                        } else {
                           this.gauge.setColors(-65536, -65536, -65536, -65536);
                        }

                        this.gauge.draw();
                        break;
                     }
                     default:
                        break;
                     }
                  }
               }
            }

            // When entries did not fit in the initialize pass, one more row is drawn after the
            // last used row, showing how many entries were not drawn.
            if (initialize && items.size() > drawnCount) {
               int x = this.origin[0];
               int y = this.origin[1] + row * this.rowSpacing;
               int width = this.bgWidth;
               int height = this.bgHeight;
               if (GameConfig.useEnglishLayout == 1) {
                  x = this.originEn[0];
               }

               this.highlight.setPosition(x, y);
               this.highlight.setSize(width, height);
               this.highlight.draw();
               int[] pos = new int[]{x + this.textOffsetX, y + this.textOffsetY};
               int rest = items.size() - drawnCount;
               Painter.drawString(ISFramework.getString("buff_view_another") + rest + ISFramework.getString("sendmes_quantity"), pos[0], pos[1]);
            }
         }
      }

   }

   /**
    * `height` is the row index at which to draw, and the return value is the number of rows used:
    * 2 when drawn, otherwise 0. It returns 0 when the config flag is off, the course info is null
    * or the title is empty.
    */
   public int drawCourseInfo(int height) {
      if (GameConfig.showCourseInfo == 1) {
         int courseID = AccountManager.getInstance().getCourseId();
         boolean isDemoCourse = AccountManager.getInstance().isDemoCourse();
         ItemInfo courseInfo = NativeConnection.getCourseInfo(courseID);
         if (courseInfo != null) {
            String title;
            String content;
            // Course 0 gets a fixed "no course" title and "---" content, even though its info was
            // looked up. Demo courses get a prefix, and course 110000 gets a fixed content text.
            if (courseID == 0) {
               title = ISFramework.getString("no_course");
               content = "---";
            } else if (isDemoCourse) {
               title = ISFramework.getString("demo_course") + courseInfo.name;
               content = courseID == 110000 ? "EXP + 0%" : courseInfo.effectText;
            } else {
               title = courseInfo.name;
               content = courseInfo.effectText;
            }

            if (title.length() > 0) {
               // The box fits the wider of title and content, plus padding on both sides, and
               // spans two rows: `bgHeight` plus one `rowSpacing`.
               int width = (int)((float)this.textOffsetX * 2.0F + Painter.getStringWidth(title));
               int contentWidth = (int)((float)this.textOffsetX * 2.0F + Painter.getStringWidth(content));
               if (width <= contentWidth) {
                  width = contentWidth;
               }

               int highlightHeight = this.bgHeight + this.rowSpacing;
               int x = GameConfig.useEnglishLayout == 1 ? this.originEn[0] : this.origin[0];
               this.highlight.setPosition(x, this.origin[1] + this.rowSpacing * height);
               this.highlight.setSize(width, highlightHeight);
               this.highlight.draw();
               Painter.setColor(-1);
               Painter.drawString(title, x + this.textOffsetX, this.origin[1] + this.textOffsetY + this.rowSpacing * height);
               Painter.drawString(content, x + this.textOffsetX, this.origin[1] + this.textOffsetY + this.rowSpacing * (height + 1));
               return 2;
            }
         }
      }

      return 0;
   }

   /**
    * Loads the layout and icon files, switches to frame 5 to measure parts, then returns to frame
    * 0. From its use here, each position array is read as left, top, right, bottom.
    */
   public void loadResources() {
      NativeUImanager.loadSsaFileB(AssetPaths.basePath, "/ui/menusub.dat", partPaths[0], 2.0F);
      NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/menusub.dat", partPaths[1]);
      NativeUImanager.gotoFrame("/ui/menusub.dat", 5);
      int[] positions = NativeUImanager.getPartsPosition("/ui/menusub.dat", "ew_bg0");
      this.origin = new int[2];
      this.origin[0] = positions[0];
      this.origin[1] = positions[1];
      this.textMaxWidth = (float)(this.bgWidth = positions[2] - positions[0]);
      this.bgHeight = positions[3] - positions[1];
      this.originEn = new int[2];
      positions = NativeUImanager.getPartsPosition("/ui/menusub.dat", "ew_bg0_en");
      this.originEn[0] = positions[0];
      this.originEn[1] = positions[1];
      positions = NativeUImanager.getPartsPosition("/ui/menusub.dat", "ew_bg1");
      // Negated width of the second background part, which makes column mode grow to the left.
      this.columnStep = -(positions[2] - positions[0]);
      // `rowSpacing` is the vertical distance between the first and second background parts.
      this.rowSpacing = positions[1] - this.origin[1];
      positions = NativeUImanager.getPartsPosition("/ui/menusub.dat", "effect_str0");
      this.textOffsetX = positions[0] - this.origin[0];
      this.textOffsetY = positions[1] - this.origin[1];
      positions = NativeUImanager.getPartsPosition("/ui/menusub.dat", "time_str0");
      this.textMaxWidth -= (float)(positions[2] - positions[0]) * 2.0F;
      NativeUImanager.gotoFrame("/ui/menusub.dat", 0);
      this.highlight = new ColorRect(0, 0, 0, 0);
      // All four corners get the same colour, so the highlight is a flat colour.
      this.highlight.setTopLeftColor(230, 40, 27, 27);
      this.highlight.setTopRightColor(230, 40, 27, 27);
      this.highlight.setBottomLeftColor(230, 40, 27, 27);
      this.highlight.setBottomRightColor(230, 40, 27, 27);
      this.scrollIndex = 0;
      // Only index 1 of `dragPos` is read; it holds the y where the last scroll step or press
      // happened.
      this.dragPos = new int[]{0, 0};
      this.dragItem = -1;
      this.gauge = new ColorRect(0, 0, 0, 0);
   }

   /**
    * Picks layout frame entries + 1, capped at 10. For example, 3 entries give frame 4 and 12 give
    * frame 10. It calls `gotoFrame` only when this differs from the last frame set.
    */
   public void updateFrame() {
      Vector vec = BattleEffectHandler.getInstance().getEntries();
      if (vec != null) {
         int textNum = vec.size() + 1 > 10 ? 10 : vec.size() + 1;
         if (this.frameIndex != textNum) {
            this.frameIndex = textNum;
            NativeUImanager.gotoFrame("/ui/menusub.dat", textNum);
         }
      }

   }

   /**
    * Scrolling is enabled only when the last draw left entries undrawn. Up to 15 pointers are
    * checked each call.
    */
   public void handleInput() {
      if (items.size() > drawnCount) {
         for(int index = 0; index < 15; ++index) {
            TouchPoint pos = TouchInput.getPoint(index);
            TouchInput.PointerAction event = TouchInput.getAction(index);
            if (event == TouchInput.PointerAction.DOWN) {
               // A press starts a drag only when none is active and it lands inside `hitTest`. The
               // call stops after the first such press.
               if (this.dragItem == -1 && this.hitTest(pos)) {
                  ISFramework.touchEffect((int)pos.x, (int)pos.y);
                  this.dragPos[1] = (int)pos.y;
                  this.dragItem = index;
                  return;
               }
            } else if (event == TouchInput.PointerAction.MOVE) {
               if (index == this.dragItem) {
                  int newY = (int)pos.y;
                  // Each step scrolls by one entry once the finger has moved more than `bgHeight`
                  // from the last anchor. For example, with `bgHeight` 30, dragging up 35 pixels
                  // moves `scrollIndex` forward by one and resets the anchor. The forward limit is
                  // `items.size()` - `drawnCount`.
                  int delta = this.dragPos[1] - newY;
                  if (delta > this.bgHeight) {
                     ++this.scrollIndex;
                     this.dragPos[1] = newY;
                     if (this.scrollIndex > items.size() - drawnCount) {
                        this.scrollIndex = items.size() - drawnCount;
                     }
                  } else if (delta < this.bgHeight * -1) {
                     --this.scrollIndex;
                     this.dragPos[1] = newY;
                     if (this.scrollIndex < 0) {
                        this.scrollIndex = 0;
                     }
                  }
               }

               // Any pointer reporting a move ends the scan, whether or not it owns the drag. The
               // drag is therefore cleared only when no checked pointer is pressing or moving.
               return;
            }
         }

         // With no press or move found, the drag ends and the anchor is reset to the framework's
         // last touch y.
         this.dragItem = -1;
         this.dragPos[1] = NativeUImanager.touchEventCoords[1];
      }

   }
}
