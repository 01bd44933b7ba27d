/*
 * Drives the production screen as a small state machine: screenState 0 picks one of eight skills,
 * 1 lists recipes, 2 fills material slots and starts production, and 3 combines equipment through
 * target, material and support slots. Touch handlers never write screenState; they write
 * nextScreenState and pendingTab, and update applies both through applyScreenChange. Production
 * requests go to NativeConnection, and updateProductState polls the native state on each update,
 * runs the progress animation and then reports results to the chat log. Recipe loading, filter
 * paging and favourite toggling run on AsyncWorker threads; under productionLayout3, update
 * installs a finished worker's results with applyResult before any pending screen change.
 */
package app.group;
import app.item.ui.SceneManager;

import android.opengl.GLU;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.account.AccountManager;
import app.core.AssetPaths;
import app.core.FrameTimer;
import app.core.GameConfig;
import app.math.Vector3;
import app.monster.MonsterManager;
import app.relic.GameHolder;
import app.skill.BattleEffectHandler;
import app.skill.IdName;
import app.skill.Item;
import app.skill.ItemCount;
import app.skill.ItemInfo;
import app.skill.ItemManager;
import app.skill.ProductResult;
import app.skill.ShopSubDialog;
import app.ui.party.ChatLog;
import app.ui.party.ColorRect;
import app.ui.party.Painter;
import game.battle.CharacterState;
import game.battle.PlayerActor;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/**
 * One scene object whose draw, update and handleTouch are called from outside; initialize must run
 * first because it loads the layout files, reads the skill levels and sets up both list scrollers.
 * Several static fields (listFrame, materialSlotCount and the first and third entries of ssaFiles)
 * are rewritten from GameConfig by the constructor, so they hold the values chosen by the most
 * recently constructed instance.
 */
public class ProductionScene extends BaseScreen {
   /**
    * Frame that the recipe layout ssaFiles[2] is moved to in loadResources and applyScreenChange.
    * The constructor sets 2 when productionLayout4 is 0 and productionLayout3 is 1, and 1
    * otherwise.
    */
   private static int listFrame;
   /**
    * Material slots on the production screen: 5 under productionLayout4, else 4. The constructor
    * sizes materialCounts, materialSlots and materialNames from it, and the slot loops in this
    * class are bounded by it, so it has to stay fixed once the arrays exist.
    */
   private static int materialSlotCount;
   /**
    * Layout files by role: 0 the main screen and 2 the recipe list, both chosen by the
    * constructor; 1 the item picker list, whose file depends on largeItemList when the class
    * loads; 3 the per-slot button; 4 and 5 the two arrow animations; 6 the goods preview panel.
    */
   private static String[] ssaFiles = new String[]{null, GameConfig.largeItemList == 1 ? "/ui/production_item2.dat" : "/ui/production_item.dat", null, "/ui/production_button.dat", "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat", "/ui/production_info.dat"};
   private static final String[] bmpFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/item_icon.dat"};
   /**
    * Indexed by selectedProduct. Entries 0 to 5 are production skills and line up with
    * skillLevels, skillExp and favoriteFileNames; 6 and 7 are the strengthen and append combine
    * modes. Recipe skill ids are one-based, so the code reads skillNames[id - 1].
    */
   private static final String[] skillNames = new String[]{ISFramework.getString("product_smith"), ISFramework.getString("product_woodworking"), ISFramework.getString("product_sewing"), ISFramework.getString("product_chasing"), ISFramework.getString("product_hermetic"), ISFramework.getString("product_cook"), ISFramework.getString("equip_combined_strength"), ISFramework.getString("equip_combined_addition")};
   /**
    * Rows the item picker shows at once. initialize passes it to setVisibleRows for
    * scrollAreas[0], the draw methods use it to bound the rows drawn, and the touch handlers
    * derive scrollIndex from it.
    */
   private static final int visibleRows = GameConfig.largeItemList == 1 ? 6 : 5;
   /**
    * Picker button labels by index: the draw methods use 0 for select, 2 for organize, 3 for lock
    * and 4 for unlock.
    */
   private static final String[] actionLabels = new String[]{ISFramework.getString("product_select"), ISFramework.getString("discard"), ISFramework.getString("organize"), ISFramework.getString("lock"), ISFramework.getString("unlock")};
   /**
    * Support item codes accepted in strengthen mode. Positions line up with strengthLabels here
    * and with the strengthBonus table in calcEquipRate; index 0 holds 0 paired with a null label,
    * so real codes start at index 1.
    */
   private static final int[] strengthItemIds = new int[]{0, 8201, 8202, 8203, 8204, 8205, 8206, 8207, 8208, 8010, 8013, 8209};
   private static final String[] strengthLabels = new String[]{null, ISFramework.getString("equip_combined_success_up"), ISFramework.getString("equip_combined_success_up"), ISFramework.getString("equip_combined_success_up"), ISFramework.getString("equip_combined_success_up"), ISFramework.getString("equip_combined_lv_down_rate_mitigation"), ISFramework.getString("equip_combined_lv_down_rate_mitigation"), ISFramework.getString("equip_combined_lv_down_rate_mitigation"), ISFramework.getString("equip_combined_lv_down_rate_prevention"), ISFramework.getString("equip_combined_quality_down_mitigation"), ISFramework.getString("equip_combined_quality_down_prevention"), ISFramework.getString("equip_combined_success_up")};
   /**
    * Support item codes accepted in append mode, lined up with appendLabels and with appendBonus
    * in calcEquipRate, again with 0 at index 0.
    */
   private static final int[] appendItemIds = new int[]{0, 8201, 8202, 8203, 8204, 8010, 8013, 8209};
   private static final String[] appendLabels = new String[]{null, ISFramework.getString("equip_combined_success_up"), ISFramework.getString("equip_combined_success_up"), ISFramework.getString("equip_combined_success_up"), ISFramework.getString("equip_combined_success_up"), ISFramework.getString("equip_combined_missrate_ignit"), ISFramework.getString("equip_combined_miss_ignit"), ISFramework.getString("equip_combined_success_up")};
   /**
    * Names of the six recipe filters. filterIndex selects one, and filterByCategory treats the
    * same indexes as 0 all, 1 production recipes, 2 upgrade recipes, 3 producible now, 4
    * upgradable now and 5 favourites.
    */
   private static final String[] filterNames = new String[]{ISFramework.getString("product_filter_all"), ISFramework.getString("product_filter_product"), ISFramework.getString("product_filter_strength"), ISFramework.getString("product_filter_can_product"), ISFramework.getString("product_filter_can_strength"), ISFramework.getString("product_filter_favorite")};
   /**
    * One favourites file per production skill, indexed by selectedProduct 0 to 5; the combine
    * modes 6 and 7 have no entry.
    */
   private static final String[] favoriteFileNames = new String[]{"favorite_productrecipe_data_smithing.bin", "favorite_productrecipe_data_woodworking.bin", "favorite_productrecipe_data_clothcraft.bin", "favorite_productrecipe_data_goldsmithing.bin", "favorite_productrecipe_data_alchemy.bin", "favorite_productrecipe_data_cooking.bin"};
   /**
    * Folder that holds the favourites files; loadFavorites creates it when it does not exist.
    */
   private static String favoriteDir = AssetPaths.basePath + File.separator + "favoriteRecipe";
   /** When set, game masters request the recipe's materials by chat command before setting them. */
   public static boolean autoFetchItems = true;
   /**
    * Production progress. It is 0 when idle, set to 1 by startProduction, and grown by the frame
    * delta while the native state is 3 until it passes calcProgressTarget, when it drops back to
    * 0. Any positive value makes isBusy true, which blocks touch input and leaving the scene.
    */
   private double progress;
   /**
    * Countdown for swapping the support-slot label in combine mode; update resets it to 2000 each
    * time it goes below zero, and useSelectedItem resets it when a support item is placed.
    */
   private short blinkTimer;
   /**
    * Chooses what drawEquipCombine shows in the support slot: false shows the item name, true its
    * effect label from the support tables. update flips it while a support item is set.
    */
   private boolean blinkState;
   /**
    * Recipe id that the current material slots match, as returned by estimateProductCost. Values
    * of 0 or below mean no match: the goods-check label is drawn inactive, touching it does
    * nothing, and no goods name is drawn.
    */
   private int selectedGoodsId;
   /**
    * Full recipe list of the selected skill as loaded by RecipeLoadWorker. Filtered copies of it
    * become itemList, and PageFlipWorker filters it again for each page step.
    */
   Vector recipes;
   private int filterIndex;
   /**
    * Favourite records of the selected skill. addFavorite and removeFavorite build a changed clone
    * and applyResult swaps it in, so this Vector is replaced rather than edited in place.
    */
   private Vector favoriteList;
   /**
    * One ProductEntry per recipe in recipes, built by RecipeLoadWorker; findProductEntry searches
    * it linearly.
    */
   Vector productEntries;
   /**
    * True while the goods preview panel is open; draw shows it and handleTouch routes to it only
    * when productionLayout3 is 1.
    */
   boolean shopInfoShown;
   /**
    * Goods item built by setupShopPreview, with stats copied from the base item when an upgrade
    * recipe has one.
    */
   Item shopItem;
   /**
    * Text line height taken from the title part in loadResources. drawShopPreview shrinks it for
    * the panel text and restores it before the 3D model is drawn.
    */
   private int lineHeight;
   /**
    * Set by setupShopPreview when an upgrade recipe found a base item, so buildShopInfoLines fills
    * in stars, slot count and slot contents.
    */
   boolean hasMaterialSlots;
   /**
    * Twice the gap between the left edge and the centre of the first preview info row;
    * drawShopPreview steps columns by half of it.
    */
   int infoSpacing;
   /**
    * Camera height of the 3D preview. Vertical drags change it, and drawShopPreview clamps it to
    * 0.5 to 3.0 before using it.
    */
   float viewZoom;
   /**
    * Spin speed of the preview. Horizontal drags add to it, drawing caps it at 0.25 and then
    * shrinks it by 2 percent per drawn frame.
    */
   float viewRotation;
   /**
    * Turntable angle passed to render, advanced in proportion to frame time on each preview draw.
    */
   float modelAngle;
   /**
    * Last touch position inside the viewport, so each MOVE event applies only the distance since
    * the previous event.
    */
   float touchY;
   float touchX;
   /**
    * Active screen: 0 skill choice, 1 recipe list, 2 production, 3 equipment combine. Besides
    * initialize, only applyScreenChange assigns it.
    */
   private int screenState;
   /**
    * Requested screen. applyScreenChange compares it with screenState and, when they differ,
    * switches layout frames and resets the selections for the new screen.
    */
   private int nextScreenState;
   /**
    * Copy of the player's character model dressed with the previewed goods; set by
    * setupShopPreview for equipment goods and cleared by closeShopInfo.
    */
   CharacterState shopModel;
   /**
    * Selected skill or mode: -1 after initialize, 0 to 5 the production skills, 6 strengthen, 7
    * append. Many branches test 'below 6' to tell production from combining.
    */
   private int selectedProduct;
   /**
    * Background task for recipe loading, paging or favourites. Under productionLayout3,
    * handleTouch ignores input and update holds back screen and tab changes while it is non-null.
    */
   AsyncWorker worker;
   /**
    * Highest production level that counts, read from the environment value in initialize.
    * Difficulty, recipe lookup, recipe listing and the bulk check clamp skill levels to it.
    */
   private int productionLevelCap;
   /**
    * Levels above the capped skill level that getRecipeList may still return when listing recipes;
    * 3 by default, 10 when productionDetail is 2.
    */
   private int levelMargin = 3;
   /**
    * Levels above the capped skill level still accepted by findRecipe, and levels above the
    * current skill level accepted by the recipe filters and the recipe list colouring; 5 by
    * default, 10 when productionDetail is 2.
    */
   private int levelMarginMax = 5;
   private final int sceneMain;
   private final int sceneItems;
   private final int sceneRecipe;
   /**
    * Index 0 scrolls the item picker in ssaFiles[1], index 1 the recipe list in ssaFiles[2];
    * initialize configures both.
    */
   private ListScroller[] scrollAreas;
   private boolean showDetail;
   /**
    * Part positions cached by loadResources, each read while the main layout shows the frame that
    * contains that part.
    */
   private int[] titlePos;
   private int[][] buttonPos;
   private int[][] productPos;
   private int[][] skillPos;
   private int[][] levelPos;
   /**
    * Production level per skill: the native value divided by 100. Only indexes 0 to 5 are filled,
    * from getProductionLevels in initialize and after skill gains.
    */
   private int[] skillLevels;
   /**
    * Raw native value per skill. Its remainder modulo 100 is the progress toward the next level:
    * 1234 means level 12 with the bar 34 percent full.
    */
   private int[] skillExp;
   /**
    * Count of items one production run takes from the slot at the same index in materialSlots;
    * setMaterialSlot keeps the two arrays in step.
    */
   private int[] materialCounts;
   /**
    * Items chosen as materials, null meaning an empty slot. removeMaterialByUid runs before each
    * placement, so one item occupies at most one slot.
    */
   private Item[] materialSlots;
   /**
    * Scroll hint for the picker, derived from the selected item index by the touch handlers and
    * reset to 0 when a picker opens or closes.
    */
   private int scrollIndex;
   /**
    * Recipes shown in the recipe list as IdName pairs; selectedIndex points into it and
    * refreshMaterialNames reads the selected entry.
    */
   Vector itemList;
   private int selectedIndex;
   /**
    * Skill requirements of the selected recipe as ItemCount pairs, the id being a one-based skill
    * number and the count the level needed; refreshMaterialNames replaces the whole Vector.
    */
   Vector requiredSkills;
   /**
    * Material requirements of the selected recipe as item code and count pairs;
    * refreshMaterialNames replaces it and prepareMaterials and setupShopPreview read it.
    */
   Vector materialRequirements;
   /**
    * Display names per material requirement row, blank where the recipe has fewer materials than
    * slots.
    */
   String[] materialNames;
   /**
    * Open picker tab: 0 closed, 1 to 5 the item categories. Handlers set pendingTab and
    * applyScreenChange copies it here while moving the picker layout to the same frame.
    */
   private int activeInfoTab;
   private int pendingTab;
   /**
    * Items offered by the open picker tab. update rebuilds it each frame while a tab is open, and
    * applyScreenChange clears it when the tab closes.
    */
   private Vector filteredItems;
   /**
    * Index into filteredItems of the highlighted picker item, or -1 for none.
    */
   private int selectedItemIndex;
   /**
    * Highlight drawn over the slot whose picker is open, located by the white_hit part numbered
    * hitIndex.
    */
   private ColorRect flashColor;
   /**
    * Reusable rectangles for the level bars, the bar frame and the production progress bar; each
    * draw sets their size and position before drawing.
    */
   private ColorRect gaugeFill;
   private ColorRect gaugeBack;
   private ColorRect borderColor;
   private ColorRect progressFill;
   /**
    * Slot that the open picker fills: a material slot on the production screen, or 0 target, 1
    * material, 2 support in combine mode. filterEquipCandidates also branches on it.
    */
   private int hitIndex;
   /**
    * Shared dialog for number input, confirmations and messages. The screen that opens it reads
    * its result in update.
    */
   private MessageDialog dialog;
   /**
    * Which text the picker detail area shows: 0 the item comments, 1 the info lines plus the
    * ability name. Touching the detail area toggles it.
    */
   private int infoMode;
   /**
    * Frame time spent while the native state is 1; above 10000 the request is abandoned with a
    * timeout message.
    */
   private double serverTimeout;
   /**
    * Last native production state seen by updateProductState; a nonzero value makes isBusy true.
    */
   private int productState;
   /**
    * Result fetched when the native state is 2 or 4, reported by showProductResult once the
    * progress animation ends.
    */
   ProductResult productResult;
   /**
    * Input delay: handleTouch reaches the screen handlers only while it is exactly 0; update
    * counts it down and clamps it at 0.
    */
   private double delayTimer;
   /**
    * Combine slots: 0 target item, 1 material item, 2 optional support item.
    */
   private Item[] equipSlots;
   /**
    * Camera position of the 3D preview; its y drifts by viewRotation times frame delta on each
    * draw.
    */
   Vector3 viewCamera;
   /**
    * Last selected recipe index per filter, saved when paging away from a filter and restored when
    * paging back to it.
    */
   private int[] savedSelections;
   /**
    * Preview viewport as x, y measured from the bottom of the screen, width and height; set in
    * initialize.
    */
   int[] viewportBounds;
   /**
    * Left, top, right and bottom of the twelve info rows of the preview panel.
    */
   int[][] infoPositions;

   /**
    * Chooses layout files and slot counts from GameConfig, allocates the per-screen state and
    * resets the native production state. initialize still has to run before the scene is drawn or
    * updated.
    */
   public ProductionScene() {
      this.sceneMain = 0;
      this.sceneItems = 1;
      this.sceneRecipe = 2;
      this.scrollAreas = new ListScroller[2];
      this.showDetail = false;
      // productionLayout4 takes priority over productionLayout3, and 3 over 2, when choosing the
      // main layout.
      if (GameConfig.productionLayout4 == 1) {
         ssaFiles[0] = "/ui/production4.dat";
      } else if (GameConfig.productionLayout3 == 1) {
         ssaFiles[0] = "/ui/production3.dat";
      } else if (GameConfig.productionLayout2 == 1) {
         ssaFiles[0] = "/ui/production2.dat";
      } else {
         ssaFiles[0] = "/ui/production.dat";
      }

      if (GameConfig.productionLayout3 == 1) {
         ssaFiles[2] = "/ui/production_recipe2.dat";
      } else {
         ssaFiles[2] = "/ui/production_recipe.dat";
      }

      if (GameConfig.productionLayout4 == 0 && GameConfig.productionLayout3 == 1) {
         listFrame = 2;
      } else {
         listFrame = 1;
      }

      if (GameConfig.productionLayout4 == 1) {
         materialSlotCount = 5;
      } else {
         materialSlotCount = 4;
      }

      for (int i = 0; i < 2; ++i) {
         this.scrollAreas[i] = new ListScroller();
      }

      this.titlePos = new int[2];
      this.buttonPos = new int[3][2];
      this.productPos = new int[8][2];
      this.skillPos = new int[8][2];
      this.levelPos = new int[8][2];
      this.skillLevels = new int[8];
      this.skillExp = new int[8];
      // These arrays take their length from the slot count chosen just above, so the slot loops
      // bounded by materialSlotCount stay in range.
      int slotCount = materialSlotCount;
      this.materialCounts = new int[slotCount];
      this.materialSlots = new Item[slotCount];
      this.scrollIndex = 0;
      this.itemList = new Vector();
      this.selectedIndex = 0;
      this.requiredSkills = new Vector();
      this.materialRequirements = new Vector();
      this.materialNames = new String[materialSlotCount];
      this.activeInfoTab = 0;
      this.pendingTab = 0;
      this.filteredItems = new Vector();
      this.selectedItemIndex = -1;
      // Each ColorRect gets four corner colours. flashColor uses different values for its top and
      // bottom corners, giving a vertical blend; the other rectangles use one value on all
      // corners.
      this.flashColor = new ColorRect(0, 0, 0, 0);
      this.flashColor.setTopLeftColor(100, 200, 200, 200);
      this.flashColor.setBottomLeftColor(30, 200, 200, 200);
      this.flashColor.setTopRightColor(100, 200, 200, 200);
      this.flashColor.setBottomRightColor(30, 200, 200, 200);
      this.gaugeFill = new ColorRect(0, 0, 0, 0);
      this.gaugeFill.setTopLeftColor(255, 255, 255, 0);
      this.gaugeFill.setBottomLeftColor(255, 255, 255, 0);
      this.gaugeFill.setTopRightColor(255, 255, 255, 0);
      this.gaugeFill.setBottomRightColor(255, 255, 255, 0);
      this.gaugeBack = new ColorRect(0, 0, 0, 0);
      this.gaugeBack.setTopLeftColor(255, 0, 0, 0);
      this.gaugeBack.setBottomLeftColor(255, 0, 0, 0);
      this.gaugeBack.setTopRightColor(255, 0, 0, 0);
      this.gaugeBack.setBottomRightColor(255, 0, 0, 0);
      this.borderColor = new ColorRect(0, 0, 0, 0);
      this.borderColor.setTopLeftColor(255, 255, 255, 255);
      this.borderColor.setBottomLeftColor(255, 255, 255, 255);
      this.borderColor.setTopRightColor(255, 255, 255, 255);
      this.borderColor.setBottomRightColor(255, 255, 255, 255);
      this.progressFill = new ColorRect(0, 0, 0, 0);
      this.progressFill.setTopLeftColor(255, 153, 255, 102);
      this.progressFill.setBottomLeftColor(255, 153, 255, 102);
      this.progressFill.setTopRightColor(255, 153, 255, 102);
      this.progressFill.setBottomRightColor(255, 153, 255, 102);
      this.hitIndex = 0;
      this.dialog = new MessageDialog();
      this.infoMode = 0;
      this.serverTimeout = 0.0D;
      this.productState = 0;
      this.productResult = new ProductResult();
      // Clears any request state left on the native side before the scene is used.
      NativeConnection.ProductInitialize();
      this.delayTimer = 0.0D;
      this.showDetail = false;
      this.equipSlots = new Item[3];
      this.viewCamera = new Vector3();
      this.savedSelections = new int[6];
      this.viewportBounds = new int[4];
      this.infoPositions = new int[12][4];
   }

   /**
    * Validates a recipe id from estimateProductCost before a run count is asked for: -1 means no
    * recipe matches the slots and -2 a skill level too low, and every refusal posts its own chat
    * message. A free inventory slot is required. For upgrade recipes, a slotted weapon whose
    * attack exceeds its info price field by 15, or other gear whose defence exceeds its rarity
    * field by 6, is refused; a weapon with price 40 and attack 55 is one such case.
    */
   private boolean canStartProduct(int recipeId) {
      if (recipeId == -1) {
         ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("product_no_item"));
         return false;
      } else if (recipeId == -2) {
         ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("product_no_skill_level"));
         return false;
      } else if (ItemManager.getInstance().getFreeSlots() == 0) {
         ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("product_space"));
         return false;
      } else {
         if (NativeConnection.getProductType(recipeId)) {
            for (int slot = 0; slot < materialSlotCount; ++slot) {
               Item item = this.materialSlots[slot];
               if (item != null) {
                  if (item.isWeaponCategory()) {
                     ItemInfo info = NativeConnection.getItemInfo(this.materialSlots[slot].getItemId());
                     if (this.materialSlots[slot].getAtk() - info.price == 15) {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("product_no_upgrade"));
                        return false;
                     }
                  } else {
                     ItemInfo info = NativeConnection.getItemInfo(this.materialSlots[slot].getItemId());
                     if (this.materialSlots[slot].getDef() - info.rarity == 6) {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("product_no_upgrade"));
                        return false;
                     }
                  }
               }
            }
         }

         return true;
      }
   }

   /**
    * Fills the material slots from the selected recipe and switches to the production screen. For
    * each requirement it counts held stock, skipping locked items and equipment sitting in the
    * player's equipment slots; stacks count their size and other items count one. The first usable
    * item is taken. If any requirement is short, a message is posted and the method returns with
    * the slots partly filled and the screen unchanged.
    */
   private void prepareMaterials() {
      // For players with the flag set and autoFetchItems on, a chat command asks for the selected
      // recipe's materials before the stock check runs.
      if (PlayerActor.getInstance().isFlagEnabled() && autoFetchItems && this.itemList.size() > 0) {
         NativeConnection.sendChat(1, "#getproductitem " + ((IdName) this.itemList.get(this.selectedIndex)).getId());
      }

      // countMaterials posts its own message when no kit for this skill is held, so a zero only
      // needs to abort here.
      if (this.countMaterials(this.selectedProduct) == 0) {
         return;
      }

      // Old picks are cleared first so the fill loop below places the requirements in recipe order
      // starting from slot 0.
      for (int slot = 0; slot < materialSlotCount; ++slot) {
         this.materialSlots[slot] = null;
         this.materialCounts[slot] = 0;
      }

      for (ItemCount req : (Vector<ItemCount>) this.materialRequirements) {
         Vector matList = ItemManager.getInstance().getItemsByCode(req.getId());
         // Equipment candidates are sorted ascending with ProductEntryComparator, so the first
         // usable item is the one lowest on slot count, active slots, refine, grade and then
         // attack or defence.
         if (GameConfig.showAbilityName == 1 && matList.size() > 0 && ((Item) matList.get(0)).isEquipment()) {
            Collections.sort(matList, new ProductEntryComparator());
         }

         int total = 0;
         Item select = null;
         for (Item mat : (Vector<Item>) matList) {
            if (mat.hasLockFlag() || mat.isEquipment() && this.isShortcutItem(mat.getUid())) {
               continue;
            }

            if (mat.isConsumable()) {
               total += mat.getSlotCount();
            } else {
               ++total;
            }

            if (select == null) {
               select = mat;
            }
         }

         // A requirement of 3 met by one stack of 2 and one unstacked item totals 3 and passes;
         // with only the stack it totals 2 and fails.
         if (total < req.getCount()) {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("product_no_material"));
            return;
         }

         // The chosen item goes into the first empty slot together with the required count, not
         // the stack size.
         for (int fill = 0; fill < materialSlotCount; ++fill) {
            if (this.materialSlots[fill] == null) {
               this.materialSlots[fill] = select;
               this.materialCounts[fill] = req.getCount();
               break;
            }
         }
      }

      this.nextScreenState = 2;
   }

   /**
    * Closes the preview panel and drops the model copy made for it.
    */
   private void closeShopInfo() {
      this.shopModel = null;
      this.shopInfoShown = false;
   }

   /**
    * Draws combine mode: the three slots, the expected result and success rate, then the picker
    * overlay when a tab is open and the progress bar while a request runs. Slot contents and the
    * result preview are drawn only while progress is 0.
    */
   private void drawEquipCombine() {
      NativeUImanager.drawSsaOne(ssaFiles[0]);
      // Frame 2 of the button layout is used for the delete buttons on this screen;
      // applyScreenChange moves it back to frame 1 for production.
      NativeUImanager.gotoFrame(ssaFiles[3], 2);
      Painter.setFontSize(this.lineHeight);
      Painter.setColor(-1);
      int[] titlePos = NativeUImanager.getPartsPosition(ssaFiles[0], "title_center");
      Painter.drawStringCenter(skillNames[this.selectedProduct], titlePos[0], titlePos[1]);
      Painter.drawStringCenter(ISFramework.getString("back"), this.buttonPos[0][0], this.buttonPos[0][1]);
      // The start label uses the normal colour only when target and material are set and an item
      // of code 9195 is held, the same conditions checkEquipMaterials enforces.
      if (this.equipSlots[0] != null && this.equipSlots[1] != null) {
         if (ItemManager.getInstance().getItemsByCode(9195).size() == 0) {
            Painter.setColor(-6515564);
         } else {
            Painter.setColor(-1);
         }
      } else {
         Painter.setColor(-6515564);
      }

      int[] pos = NativeUImanager.getPartsPosition(ssaFiles[0], "start_combined_center");
      Painter.drawStringCenter(ISFramework.getString("equip_combined_start"), pos[0], pos[1]);
      pos = NativeUImanager.getPartsPosition(ssaFiles[0], "result_str_center0");
      Painter.drawStringCenter(ISFramework.getString("equip_combined_result_expected"), pos[0], pos[1]);
      pos = NativeUImanager.getPartsPosition(ssaFiles[0], "result_str_center1");
      Painter.drawStringCenter(ISFramework.getString("product_difficulty"), pos[0], pos[1]);
      String waitText = "";
      if (this.progress == 0.0D) {
         for (int slot = 0; slot < 3; ++slot) {
            if (this.equipSlots[slot] != null) {
               Painter.setColor(-1);
               ItemInfo info = NativeConnection.getItemInfo(this.equipSlots[slot].getItemId());
               if (slot == 0) {
                  int[] itemPos = NativeUImanager.getPartsPosition(ssaFiles[0], "target_item_center");
                  // With showAbilityName, names carry marks plus the ability name, split over two
                  // parts when splitAbilityName is 1 and joined on one line otherwise; without it
                  // the plain info name is drawn.
                  if (GameConfig.showAbilityName == 1) {
                     if (GameConfig.splitAbilityName == 1) {
                        pos = NativeUImanager.getPartsPosition(ssaFiles[0], "target_item_center1");
                        Painter.drawStringCenter(this.equipSlots[slot].getNameWithMarks(), pos[0], pos[1]);
                        pos = NativeUImanager.getPartsPosition(ssaFiles[0], "target_item_center2");
                        Painter.drawStringCenter(GameHolder.getInstance().getAbilityName(this.equipSlots[slot].getStars()), pos[0], pos[1]);
                     } else {
                        String ability = GameHolder.getInstance().getAbilityName(this.equipSlots[slot].getStars());
                        Painter.drawStringCenter(this.equipSlots[slot].getNameWithMarks() + ability, itemPos[0], itemPos[1]);
                     }
                  } else {
                     Painter.drawStringCenter(info.name, itemPos[0], itemPos[1]);
                  }
               } else if (slot == 1) {
                  int[] itemPos = NativeUImanager.getPartsPosition(ssaFiles[0], "material_item_center");
                  if (GameConfig.showAbilityName == 1) {
                     if (GameConfig.splitAbilityName == 1) {
                        pos = NativeUImanager.getPartsPosition(ssaFiles[0], "material_item_center1");
                        Painter.drawStringCenter(this.equipSlots[slot].getNameWithMarks(), pos[0], pos[1]);
                        pos = NativeUImanager.getPartsPosition(ssaFiles[0], "material_item_center2");
                        Painter.drawStringCenter(GameHolder.getInstance().getAbilityName(this.equipSlots[slot].getStars()), pos[0], pos[1]);
                     } else {
                        String ability = GameHolder.getInstance().getAbilityName(this.equipSlots[slot].getStars());
                        Painter.drawStringCenter(this.equipSlots[slot].getNameWithMarks() + ability, itemPos[0], itemPos[1]);
                     }
                  } else {
                     Painter.drawStringCenter(info.name, itemPos[0], itemPos[1]);
                  }
               } else if (slot == 2) {
                  int[] itemPos = NativeUImanager.getPartsPosition(ssaFiles[0], "support_item_center");
                  // The support slot alternates with blinkState between the item name and the
                  // effect label found by matching its code in strengthItemIds or appendItemIds.
                  if (!this.blinkState) {
                     Painter.drawStringCenter(info.name, itemPos[0], itemPos[1]);
                  } else {
                     Painter.setColor(-65536);
                     if (this.selectedProduct == 6) {
                        for (int i = 0; i < strengthItemIds.length; ++i) {
                           if (info.id == strengthItemIds[i]) {
                              Painter.drawStringCenter(strengthLabels[i], itemPos[0], itemPos[1]);
                              break;
                           }
                        }
                     } else if (this.selectedProduct == 7) {
                        for (int i = 0; i < appendItemIds.length; ++i) {
                           if (info.id == appendItemIds[i]) {
                              Painter.drawStringCenter(appendLabels[i], itemPos[0], itemPos[1]);
                              break;
                           }
                        }
                     }
                  }

                  Painter.setColor(-1);
               }

               // Each filled slot gets a delete button; the layout position is multiplied by the
               // screen scale before setPosition.
               pos = NativeUImanager.getPartsPosition(ssaFiles[0], "button_set" + slot);
               NativeUImanager.setPosition(ssaFiles[3], (int) (pos[0] * Painter.getScreenScale().getScaleX()), (int) (pos[1] * Painter.getScreenScale().getScaleY()));
               NativeUImanager.drawSsaOne(ssaFiles[3]);
               pos = NativeUImanager.getPartsPosition(ssaFiles[0], "material_button_center" + slot);
               Painter.drawStringCenter(ISFramework.getString("delete"), pos[0], pos[1]);
               Painter.setColor(-1);
            } else {
               Painter.setColor(-6515564);
               if (slot == 0) {
                  int[] itemPos = NativeUImanager.getPartsPosition(ssaFiles[0], "target_item_center");
                  int product = this.selectedProduct;
                  // Empty target text depends on the mode; modes other than 6 and 7 draw an empty
                  // string.
                  Painter.drawStringCenter(product == 6 ? ISFramework.getString("equip_combined_no\uff54_item_strength")
                        : product == 7 ? ISFramework.getString("equip_combined_no\uff54_item_addition") : "", itemPos[0], itemPos[1]);
               } else if (slot == 1) {
                  int[] itemPos = NativeUImanager.getPartsPosition(ssaFiles[0], "material_item_center");
                  Painter.drawStringCenter(ISFramework.getString("equip_combined_synthetic_material_not_select"), itemPos[0], itemPos[1]);
               } else if (slot == 2) {
                  int[] itemPos = NativeUImanager.getPartsPosition(ssaFiles[0], "support_item_center");
                  Painter.drawStringCenter(ISFramework.getString("equip_combined_support_item_select"), itemPos[0], itemPos[1]);
               }

               Painter.setColor(-1);
            }
         }

         if (this.equipSlots[0] != null && this.equipSlots[1] != null) {
            if (this.selectedProduct == 6) {
               int[] resultPos = NativeUImanager.getPartsPosition(ssaFiles[0], "result_item_center0");
               if (GameConfig.showAbilityName == 1) {
                  Item target = this.equipSlots[0];
                  if (GameConfig.splitAbilityName == 1) {
                     pos = NativeUImanager.getPartsPosition(ssaFiles[0], "result_item_center2");
                     Painter.drawStringCenter(target.getNameWithMarks(), pos[0], pos[1]);
                     pos = NativeUImanager.getPartsPosition(ssaFiles[0], "result_item_center3");
                     // selectedProduct is 6 here, so stars + 7 - 6 previews the ability one step
                     // above the target's current stars: 3 stars preview ability 4.
                     Painter.drawStringCenter(GameHolder.getInstance().getAbilityName((short) (target.getStars() + 7 - this.selectedProduct)), pos[0], pos[1]);
                  } else {
                     String ability = GameHolder.getInstance().getAbilityName((short) (target.getStars() + 7 - this.selectedProduct));
                     Painter.drawStringCenter(target.getNameWithMarks() + ability, resultPos[0], resultPos[1]);
                  }
               } else {
                  GameHolder.getInstance().drawAbilityName((short) (this.equipSlots[0].getStars() + 7 - this.selectedProduct), resultPos[0], resultPos[1]);
               }
            } else if (this.selectedProduct == 7) {
               int[] resultPos = NativeUImanager.getPartsPosition(ssaFiles[0], "result_item_center0");
               if (GameConfig.showAbilityName == 1) {
                  Item target = this.equipSlots[0];
                  Item material = this.equipSlots[1];
                  if (GameConfig.splitAbilityName == 1) {
                     pos = NativeUImanager.getPartsPosition(ssaFiles[0], "result_item_center2");
                     Painter.drawStringCenter(target.getNameWithMarks(), pos[0], pos[1]);
                     pos = NativeUImanager.getPartsPosition(ssaFiles[0], "result_item_center3");
                     Painter.drawStringCenter(GameHolder.getInstance().getAbilityName(material.getStars()), pos[0], pos[1]);
                  } else {
                     String ability = GameHolder.getInstance().getAbilityName(material.getStars());
                     Painter.drawStringCenter(target.getNameWithMarks() + ability, resultPos[0], resultPos[1]);
                  }
               } else {
                  GameHolder.getInstance().drawAbilityName(this.equipSlots[1].getStars(), resultPos[0], resultPos[1]);
               }
            }

            int[] ratePos = NativeUImanager.getPartsPosition(ssaFiles[0], "result_item_center1");
            // calcEquipRate can go above 100 once a support bonus is added, so the shown rate is
            // capped at 100 percent.
            if (this.calcEquipRate() <= 100) {
               Painter.drawStringCenter(this.calcEquipRate() + "%", ratePos[0], ratePos[1]);
            } else {
               Painter.drawStringCenter("100%", ratePos[0], ratePos[1]);
            }
         } else {
            Painter.setColor(-6515564);
            int[] resultPos = NativeUImanager.getPartsPosition(ssaFiles[0], "result_item_center0");
            Painter.drawStringCenter(ISFramework.getString("equip_combined_unknown"), resultPos[0], resultPos[1]);
            int[] ratePos = NativeUImanager.getPartsPosition(ssaFiles[0], "result_item_center1");
            Painter.drawStringCenter(ISFramework.getString("equip_combined_unknown"), ratePos[0], ratePos[1]);
            Painter.setColor(-1);
         }
      }

      // A nonzero tab means the picker overlay is open over the slot given by hitIndex.
      if (this.activeInfoTab != 0) {
         int[] hitPos = NativeUImanager.getPartsPosition(ssaFiles[0], "white_hit" + this.hitIndex);
         this.flashColor.setPosition(hitPos[0], hitPos[1]);
         this.flashColor.setSize(hitPos[2] - hitPos[0], hitPos[3] - hitPos[1]);
         this.flashColor.draw();
         String[] tabNames = new String[]{ISFramework.getString("item_heal"), ISFramework.getString("item_use"), ISFramework.getString("item_collection"), ISFramework.getString("item_equip"), ISFramework.getString("item_crystal")};
         String[] tabPartNames = new String[]{"sw_recovery_str", "sw_consume_str", "sw_collect_str", "sw_equip_str", "sw_ore_str"};
         NativeUImanager.drawSsaOne(ssaFiles[1]);
         // Tabs are one-based while the name arrays are zero-based.
         int[] tabPos = NativeUImanager.getPartsPosition(ssaFiles[1], tabPartNames[this.activeInfoTab - 1]);
         Painter.drawStringCenter(tabNames[this.activeInfoTab - 1], (tabPos[0] + tabPos[2]) / 2, tabPos[1]);
         ListScroller activeScroller = this.scrollAreas[0];
         int[] origin = activeScroller.getOrigin();
         int[] clip = activeScroller.getClipRect();
         int scrollOffset = activeScroller.getScrollOffset();
         int rowHeight = activeScroller.getRowHeight();
         int itemCount = this.filteredItems.size();
         int rowStart = activeScroller.getFirstVisibleIndex();
         // One row more than visibleRows is drawn so a partly scrolled row at the bottom still
         // shows; the clip rect cuts off the overflow.
         int rowEnd = Math.min(visibleRows + rowStart + 1, itemCount);
         Painter.setClip(clip);

         for (; rowStart < rowEnd; ++rowStart) {
            Item currentItem = (Item) this.filteredItems.get(rowStart);
            // Row colour: the selected row and other rows each have their own colour, and each has
            // a separate variant for locked items.
            int color = -8947849;
            if (rowStart != this.selectedItemIndex) {
               if (currentItem.hasLockFlag()) {
                  color = -3644316;
               }
            } else {
               color = currentItem.hasLockFlag() ? -39786 : -1;
            }

            Painter.setColor(color);
            int[] namePos = NativeUImanager.getPartsPosition(ssaFiles[1], "item1_name_str");
            int labelX = namePos[0] - origin[0];
            int labelY = namePos[1] - origin[1];
            int rowOffset = rowHeight * rowStart;
            // Rows sit rowHeight apart from the list origin and are shifted up by scrollOffset.
            currentItem.drawLabelWithMarks(labelX, labelY + rowOffset - scrollOffset);
            int[] qtyPos = NativeUImanager.getPartsPosition(ssaFiles[1], "item1_qty_str");
            int qtyX = qtyPos[2] - origin[0];
            int qtyY = qtyPos[1] - origin[1] + rowOffset - scrollOffset;
            Painter.drawStringRight("" + currentItem.getSlotCount(), qtyX, qtyY);
         }

         Painter.clearClip();
         Painter.setColor(-1);
         if (this.selectedItemIndex >= 0 && this.selectedItemIndex < this.filteredItems.size()) {
            String[] descLines;
            if (this.infoMode == 0) {
               descLines = ((Item) this.filteredItems.get(this.selectedItemIndex)).getComments();
            } else {
               descLines = ((Item) this.filteredItems.get(this.selectedItemIndex)).getInfoLines();
            }

            int[] descPos = NativeUImanager.getPartsPosition(ssaFiles[1], "iw_desc_str");
            for (int lineIdx = 0; lineIdx < descLines.length; ++lineIdx) {
               // Detail lines come in pairs: even entries left-aligned and odd entries
               // right-aligned on the same row, so lineIdx / 2 picks the row. Drawing stops after
               // entry 5, giving three rows.
               if (lineIdx % 2 == 0) {
                  Painter.drawString(descLines[lineIdx], descPos[0], descPos[1] + lineIdx / 2 * this.lineHeight);
               } else {
                  Painter.drawStringRight(descLines[lineIdx], descPos[2], descPos[1] + lineIdx / 2 * this.lineHeight);
               }

               if (lineIdx >= 5) {
                  break;
               }
            }

            // With detailPopupEnabled the label only marks the popup; otherwise it shows which of
            // the two detail pages is visible, such as 1/2.
            String switchLabel = GameConfig.detailPopupEnabled == 1 ? ISFramework.getString("three_dot")
                  : ISFramework.getString("switching") + String.valueOf(this.infoMode + 1) + "/2";
            Painter.drawString(switchLabel,
                  descPos[2] - (int) Painter.getStringWidth(switchLabel),
                  descPos[3] - this.lineHeight);
            if (this.infoMode == 1) {
               GameHolder.getInstance().drawAbilityName(((Item) this.filteredItems.get(this.selectedItemIndex)).getStars(), descPos[0], descPos[1] + this.lineHeight * 2);
            }

            Painter.setColor(-1);
         }

         int heldCount = ItemManager.getInstance().getItemCount();
         int[] maxPos = NativeUImanager.getPartsPosition(ssaFiles[1], "iw_item_max");
         Painter.drawStringRight(heldCount + "/" + ItemManager.getInstance().getCapacity(), maxPos[2], maxPos[1]);
         // The select label uses the normal colour only when an item is highlighted; the organize
         // label is drawn in the inactive colour regardless.
         Painter.setColor(this.selectedItemIndex != -1 ? -1 : -8947849);
         int[] usePos = NativeUImanager.getPartsPosition(ssaFiles[1], "iw_use_center");
         Painter.drawStringCenter(actionLabels[0], usePos[0], usePos[1]);
         int[] lockPos = NativeUImanager.getPartsPosition(ssaFiles[1], "iw_lock_center");
         if (this.selectedItemIndex != -1) {
            if (!((Item) this.filteredItems.get(this.selectedItemIndex)).hasLockFlag()) {
               Painter.drawStringCenter(actionLabels[3], lockPos[0], lockPos[1]);
            } else {
               Painter.drawStringCenter(actionLabels[4], lockPos[0], lockPos[1]);
            }
         } else {
            Painter.drawStringCenter(actionLabels[3], lockPos[0], lockPos[1]);
         }

         int[] orderPos = NativeUImanager.getPartsPosition(ssaFiles[1], "iw_oder_center");
         Painter.setColor(-8947849);
         Painter.drawStringCenter(actionLabels[2], orderPos[0], orderPos[1]);
         Painter.setColor(-1);
      }

      // progress becomes 1 when a request is sent, so values above 1 mean the animation runs. The
      // wait text grows with it: with a target of 3000, progress 900 is under 0.33 of the target
      // and gets one marker on each side, 1500 gets two and 2500 three.
      if (this.progress > 1.0D) {
         double target = this.calcProgressTarget();
         double current = this.progress;
         if (current < 0.33000001311302185D * target) {
            waitText = "\u30fb" + ISFramework.getString("product_product_wait") + "\u30fb";
         } else if (current < 0.6600000262260437D * target) {
            waitText = "\u30fb\u30fb" + ISFramework.getString("product_product_wait") + "\u30fb\u30fb";
         } else if (current < target) {
            waitText = "\u30fb\u30fb\u30fb" + ISFramework.getString("product_product_wait") + "\u30fb\u30fb\u30fb";
         }

         Painter.setColor(-1);
         int[] textPos = NativeUImanager.getPartsPosition(ssaFiles[0], "dialogtext_center0");
         Painter.drawStringCenter(waitText, textPos[0], textPos[1]);
         int[] gaugePos = NativeUImanager.getPartsPosition(ssaFiles[0], "dialogtext_str1");
         this.gaugeBack.setSize(gaugePos[2] - gaugePos[0], gaugePos[3] - gaugePos[1]);
         this.gaugeBack.setPosition(gaugePos[0], gaugePos[1]);
         this.gaugeBack.draw();
         this.progressFill.setPosition(gaugePos[0], gaugePos[1]);
         // Bar width is progress over the target times the gauge width: 1500 of 3000 fills half
         // the gauge.
         float fillWidth = (float) (gaugePos[2] - gaugePos[0]) * (float) (this.progress / this.calcProgressTarget());
         this.progressFill.setSize((int) fillWidth, gaugePos[3] - gaugePos[1]);
         this.progressFill.draw();
      }

   }

   /**
    * Draws the skill choice screen from positions cached by loadResources: eight buttons, and for
    * the six production skills a level and a bar of progress to the next level.
    */
   private void drawSkillSelect() {
      NativeUImanager.drawSsaOne(ssaFiles[0]);
      Painter.setFontSize(this.lineHeight);
      Painter.setColor(-1);
      Painter.drawStringCenter(ISFramework.getString("product_skill"), this.titlePos[0], this.titlePos[1]);
      Painter.drawStringCenter(ISFramework.getString("back"), this.buttonPos[0][0], this.buttonPos[0][1]);

      for (int i = 0; i < 8; ++i) {
         Painter.setColor(-1);
         Painter.drawStringCenter(skillNames[i], this.productPos[i][0], this.productPos[i][1]);
         // Only skills 0 to 5 have levels; entries 6 and 7 are the combine modes.
         if (i < 6) {
            // A level at or above productionLevelCap switches the Lv text and the number to a
            // separate colour.
            if (this.skillLevels[i] >= this.productionLevelCap) {
               Painter.setColor(-3966);
            }

            Painter.drawStringCenter("Lv", this.skillPos[i][0], this.skillPos[i][1]);
            Painter.drawStringRight(String.valueOf(this.skillLevels[i]), this.levelPos[i][0], this.levelPos[i][1]);
            Painter.setColor(-1);
            int[] gaugePos = NativeUImanager.getPartsPosition(ssaFiles[0], "gauge_str" + i);
            this.gaugeBack.setPosition(gaugePos[0], gaugePos[1]);
            this.gaugeBack.setSize(gaugePos[2] - gaugePos[0], gaugePos[3] - gaugePos[1]);
            this.gaugeBack.draw();
            this.gaugeFill.setPosition(gaugePos[0], gaugePos[1]);
            // Bar fill is the raw value modulo 100: raw 1234 fills 34 percent.
            float gaugeWidth = (float) (gaugePos[2] - gaugePos[0]) * (this.skillExp[i] % 100) / 100.0F;
            this.gaugeFill.setSize((int) gaugeWidth, gaugePos[3] - gaugePos[1]);
            this.gaugeFill.draw();
         }
      }

      Painter.setColor(-1);
      int[] infoPos = NativeUImanager.getPartsPosition(ssaFiles[0], "info_center");
      Painter.drawStringCenter(ISFramework.getString("product_select_skill"), infoPos[0], infoPos[1]);
   }

   /**
    * Draws the goods preview over the current screen: a full-screen shade, the info panel laid out
    * in a three-column, twelve-row grid, the item description below it and, for equipment, a
    * turning 3D model of the player wearing the goods.
    */
   private void drawShopPreview() {
      int savedHeight = this.lineHeight;
      // Panel text is drawn at 91 percent of the line height; lineHeight and the font size are
      // restored after the text, before the model is drawn.
      Painter.setFontSize(this.lineHeight = (int) (savedHeight * 0.91F));
      int sw = Painter.getScreenWidth();
      int sh = Painter.getScreenHeight();
      Painter.beginDraw();
      NativeGraphics.DrawColorPolygon(0, 0, sw, sh, 0, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, sw, sh, false);
      Painter.endDraw();
      // The panel uses frame 2 for equipment and frame 1 for other goods.
      int frame = this.shopItem.isEquipment() ? 2 : 1;
      NativeUImanager.gotoFrame(ssaFiles[6], frame);
      NativeUImanager.drawSsaOne(ssaFiles[6]);
      Painter.setColor(-1);
      Painter.drawPartTextCentered(ISFramework.getString("close"), ssaFiles[6], "close_center");
      String[] infoLines;
      if (this.shopItem.isEquipment()) {
         infoLines = this.buildShopInfoLines(this.shopItem, this.hasMaterialSlots);
      } else {
         infoLines = this.buildItemInfoLines(this.shopItem);
      }

      for (int i = 0; i < infoLines.length; ++i) {
         // Entry i goes to row i / 3 and column i % 3. Column 0 is left-aligned, column 1
         // right-aligned half a step in plus one line height, column 2 right-aligned a full step
         // in. Entry 7 lands in row 2, column 1.
         int row = i / 3;
         if (row < 12) {
            int column = i % 3;
            int[] rowPos = this.infoPositions[row];
            if (column == 1) {
               Painter.drawStringRight(infoLines[i], rowPos[0] + column * (this.infoSpacing / 2) + this.lineHeight, rowPos[1]);
            } else if (column != 0) {
               Painter.drawStringRight(infoLines[i], rowPos[0] + column * (this.infoSpacing / 2), rowPos[1]);
            } else {
               Painter.drawString(infoLines[i], rowPos[0] + column * (this.infoSpacing / 2), rowPos[1]);
            }
         }
      }

      // The description starts on row 4, below the four info rows, and draws every second comment
      // entry, index 0, 2, 4 and so on.
      String[] description = this.shopItem.getComments();
      int row = 4;
      int index = 0;
      while (index < description.length) {
         if (row < 12) {
            new ArrayList<>();
            int[] strPos = NativeUImanager.getPartsPosition(ssaFiles[6], "information_str0");
            float textWidth = Painter.getStringWidth(description[index]);
            int right = strPos[2];
            int left = strPos[0];
            // Wrapping applies only from row 7 onward and only to lines wider than the info row;
            // each wrapped piece takes a row, and the last usable row is 11.
            if (textWidth > right - left && 7 <= row) {
               List wrapped = Painter.wrapText(description[index], right - left);
               int line = 0;
               while (line < wrapped.size()) {
                  String text = (String) wrapped.get(line);
                  int[] rowPos = this.infoPositions[row];
                  Painter.drawString(text, rowPos[0], rowPos[1]);
                  ++line;
                  // stop at the last info row
                  if (line >= wrapped.size() || row + 1 >= 12) {
                     break;
                  }

                  ++row;
               }
            } else {
               int[] rowPos = this.infoPositions[row];
               Painter.drawString(description[index], rowPos[0], rowPos[1]);
            }

            ++row;
            index += 2;
            continue;
         }

         // Running out of rows ends the loop; in debug mode a log line is written.
         if (AssetPaths.getDebugMode() == 1) {
            ISFramework.log("Error: \u30b3\u30e1\u30f3\u30c8\u6587\u304c\u8868\u793a\u3067\u304d\u308b\u884c\u3092\u8d85\u3048\u3066\u3044\u307e\u3059\u3002");
         }
         break;
      }

      this.lineHeight = savedHeight;
      Painter.setFontSize(savedHeight);
      if (this.shopItem.isEquipment()) {
         // The model is confined to the viewport either by a GL viewport or, where that is
         // unsupported, by a clip rect plus begin3D.
         if (ISFramework.isViewportSupported()) {
            Painter.setViewport(this.viewportBounds);
         } else {
            Painter.setClip(this.viewportBounds);
            Painter.begin3D();
         }

         // 5888 selects the OpenGL model-view matrix, which is reset; the camera then sits at
         // height viewZoom and z 3.1 and looks at the point of the same height at z 0.
         Painter.getGL().glMatrixMode(5888);
         Painter.getGL().glLoadIdentity();
         // Zoom is clamped when drawn, so drags may push viewZoom outside the range between
         // frames.
         this.viewZoom = Math.min(Math.max(this.viewZoom, 0.5F), 3.0F);
         GLU.gluLookAt(Painter.getGL(), 0.0F, this.viewZoom, 3.1F, 0.0F, this.viewZoom, 0.0F, 0.0F, 1.0F, 0.0F);
         // The spin speed is capped from above only; it moves the camera y by speed times frame
         // delta.
         float rotation = this.viewRotation = Math.min(this.viewRotation, 0.25F);
         Vector3 camera = this.viewCamera;
         camera.y = (float) (camera.y - rotation * FrameTimer.getDeltaTime());
         // The turntable angle grows by 0.45 per unit of frame delta.
         this.modelAngle += (float) (FrameTimer.getDeltaTime() * 45.0D / 100.0D);
         this.shopModel.update();
         // 256 is the depth-buffer bit, so only depth is cleared and the panel drawn before stays
         // visible behind the model.
         Painter.getGL().glClear(256);
         this.shopModel.render(Vector3.ZERO, this.viewCamera, Vector3.ONE, -1, this.modelAngle);
         // Multiplying by 0.98 on each drawn frame makes a flick slow down gradually after the
         // finger lifts.
         this.viewRotation *= 0.98F;
         Painter.clearClip();
         Painter.end3D();
      }

   }

   /**
    * Draws the production screen: title with the skill level bar, the buttons, the material slots
    * with needed and held counts, the goods and difficulty when productionDetail is 2, the picker
    * overlay and the progress bar.
    */
   private void drawProduction() {
      NativeUImanager.drawSsaOne(ssaFiles[0]);
      Painter.setFontSize(this.lineHeight);
      Painter.setColor(-1);
      // With showSkillGauge the title is right-aligned and followed by the skill level, coloured
      // separately at the cap, and a framed level bar; without it the title is centred.
      if (GameConfig.showSkillGauge == 1) {
         int[] titlePos = NativeUImanager.getPartsPosition(ssaFiles[0], "title_str2");
         Painter.drawStringRight(ISFramework.getString("product_production") + " [" + skillNames[this.selectedProduct] + "]", titlePos[2], titlePos[1]);
         if (this.skillLevels[this.selectedProduct] >= this.productionLevelCap) {
            Painter.setColor(-3966);
         }

         int[] skillTitlePos = NativeUImanager.getPartsPosition(ssaFiles[0], "title_skill_center");
         Painter.drawStringCenter("Lv", skillTitlePos[0], skillTitlePos[1]);
         int[] levelTitlePos = NativeUImanager.getPartsPosition(ssaFiles[0], "title_lv_str");
         Painter.drawStringRight(String.valueOf(this.skillLevels[this.selectedProduct]), levelTitlePos[0], levelTitlePos[1]);
         Painter.setColor(-1);
         int[] gaugePos = NativeUImanager.getPartsPosition(ssaFiles[0], "title_lv_gauge");
         // The frame rectangle is one pixel larger than the gauge on each side.
         this.borderColor.setPosition(gaugePos[0] - 1, gaugePos[1] - 1);
         this.borderColor.setSize(gaugePos[2] - gaugePos[0] + 2, gaugePos[3] - gaugePos[1] + 2);
         this.borderColor.draw();
         this.gaugeBack.setPosition(gaugePos[0], gaugePos[1]);
         this.gaugeBack.setSize(gaugePos[2] - gaugePos[0], gaugePos[3] - gaugePos[1]);
         this.gaugeBack.draw();
         this.gaugeFill.setPosition(gaugePos[0], gaugePos[1]);
         float gaugeWidth = (float) (gaugePos[2] - gaugePos[0]) * (this.skillExp[this.selectedProduct] % 100) / 100.0F;
         this.gaugeFill.setSize((int) gaugeWidth, gaugePos[3] - gaugePos[1]);
         this.gaugeFill.draw();
      } else {
         int[] titlePos = NativeUImanager.getPartsPosition(ssaFiles[0], "title_center");
         Painter.drawStringCenter(ISFramework.getString("product_production") + " [" + skillNames[this.selectedProduct] + "]", titlePos[0], titlePos[1]);
      }

      // While a request runs, the button labels are drawn in the inactive colour.
      if (this.progress > 1.0D) {
         Painter.setColor(-6515564);
      }

      int[] buttonPos = NativeUImanager.getPartsPosition(ssaFiles[0], "button_center0");
      Painter.drawStringCenter(ISFramework.getString("back"), buttonPos[0], buttonPos[1]);
      buttonPos = NativeUImanager.getPartsPosition(ssaFiles[0], "button_center1");
      Painter.drawStringCenter(ISFramework.getString("product_product"), buttonPos[0], buttonPos[1]);
      buttonPos = NativeUImanager.getPartsPosition(ssaFiles[0], "button_center2");
      Painter.drawStringCenter(ISFramework.getString("product_recipe"), buttonPos[0], buttonPos[1]);
      if (GameConfig.productionLayout3 == 1) {
         // The goods-check label stays inactive until the slots match a recipe.
         if (this.selectedGoodsId <= 0) {
            Painter.setColor(-6515564);
         }

         int[] checkPos = NativeUImanager.getPartsPosition(ssaFiles[0], "start_combined_center");
         Painter.drawStringCenter(ISFramework.getString("product_goods_check"), checkPos[0], checkPos[1]);
      }

      Painter.setColor(-1);
      String waitText = "";
      if (this.progress == 0.0D) {
         for (int slot = 0; slot < materialSlotCount; ++slot) {
            if (this.materialSlots[slot] != null) {
               int[] namePos = NativeUImanager.getPartsPosition(ssaFiles[0], "material_str" + slot);
               // With showAbilityName, only special-category items get the full drawing; others
               // show just their name.
               if (GameConfig.showAbilityName == 1) {
                  if (this.materialSlots[slot].isSpecialCategory()) {
                     this.materialSlots[slot].drawFull(namePos[0], namePos[1]);
                  } else {
                     Painter.drawString(this.materialSlots[slot].getName(), namePos[0], namePos[1]);
                  }
               } else {
                  this.materialSlots[slot].drawFull(namePos[0], namePos[1]);
               }

               int[] numPos = NativeUImanager.getPartsPosition(ssaFiles[0], "material_num_str" + slot);
               // The left number is the count one run takes, the right number the held stock from
               // countStock.
               Painter.drawStringRight("" + this.materialCounts[slot], numPos[0], numPos[1]);
               Painter.drawStringRight("" + this.countStock(this.materialSlots[slot]), numPos[2], numPos[1]);
               int[] slashPos = NativeUImanager.getPartsPosition(ssaFiles[0], "material_num_center" + slot);
               Painter.drawStringCenter("/", slashPos[0], slashPos[1]);
               int[] setPos = NativeUImanager.getPartsPosition(ssaFiles[0], "button_set" + slot);
               NativeUImanager.setPosition(ssaFiles[3], (int) (setPos[0] * Painter.getScreenScale().getScaleX()), (int) (setPos[1] * Painter.getScreenScale().getScaleY()));
               NativeUImanager.drawSsaOne(ssaFiles[3]);
               int[] deletePos = NativeUImanager.getPartsPosition(ssaFiles[0], "material_button_center" + slot);
               Painter.drawStringCenter(ISFramework.getString("delete"), deletePos[0], deletePos[1]);
            } else {
               Painter.setColor(-6515564);
               int[] emptyPos = NativeUImanager.getPartsPosition(ssaFiles[0], "material_center" + slot);
               Painter.drawStringCenter(ISFramework.getString("product_not_select"), emptyPos[0], emptyPos[1]);
               Painter.setColor(-1);
            }
         }

         if (GameConfig.productionDetail == 2) {
            int[] goodsPos = NativeUImanager.getPartsPosition(ssaFiles[0], "create_center0");
            Painter.drawStringCenter(ISFramework.getString("product_goods"), goodsPos[0], goodsPos[1]);
            int goodsRecipe = this.selectedGoodsId;
            // A goods name appears only when the slots match a recipe.
            if (goodsRecipe > 0) {
               ItemInfo info = NativeConnection.getItemInfo(NativeConnection.getProductGoodsID(goodsRecipe));
               int[] namePos = NativeUImanager.getPartsPosition(ssaFiles[0], "create_center1");
               Painter.drawStringCenter(info.name, namePos[0], namePos[1]);
            }

            int[] labelPos = NativeUImanager.getPartsPosition(ssaFiles[0], "create_center2");
            Painter.drawStringCenter(ISFramework.getString("product_difficulty"), labelPos[0], labelPos[1]);
            // computeDifficulty returns -1 when no recipe matches or the base item is at its
            // upgrade limit; negative values and values above 100 show no label.
            int difficulty = this.computeDifficulty(this.selectedGoodsId);
            int[] difficultyPos = NativeUImanager.getPartsPosition(ssaFiles[0], "create_center3");
            if (this.selectedGoodsId > 0 && difficulty >= 0) {
               // Buckets of 20: a difficulty of 45 is under 60 and shows the third label, and
               // exactly 100 still shows the fifth.
               if (difficulty < 20) {
                  Painter.drawStringCenter(ISFramework.getString("product_difficulty1"), difficultyPos[0], difficultyPos[1]);
               } else if (difficulty < 40) {
                  Painter.drawStringCenter(ISFramework.getString("product_difficulty2"), difficultyPos[0], difficultyPos[1]);
               } else if (difficulty < 60) {
                  Painter.drawStringCenter(ISFramework.getString("product_difficulty3"), difficultyPos[0], difficultyPos[1]);
               } else if (difficulty < 80) {
                  Painter.drawStringCenter(ISFramework.getString("product_difficulty4"), difficultyPos[0], difficultyPos[1]);
               } else if (difficulty <= 100) {
                  Painter.drawStringCenter(ISFramework.getString("product_difficulty5"), difficultyPos[0], difficultyPos[1]);
               }
            }
         }
      }

      if (this.activeInfoTab != 0) {
         int[] hitPos = NativeUImanager.getPartsPosition(ssaFiles[0], "white_hit" + this.hitIndex);
         this.flashColor.setPosition(hitPos[0], hitPos[1]);
         this.flashColor.setSize(hitPos[2] - hitPos[0], hitPos[3] - hitPos[1]);
         this.flashColor.draw();
         String[] tabNames = new String[]{ISFramework.getString("item_heal"), ISFramework.getString("item_use"), ISFramework.getString("item_collection"), ISFramework.getString("item_equip"), ISFramework.getString("item_crystal")};
         String[] tabPartNames = new String[]{"sw_recovery_str", "sw_consume_str", "sw_collect_str", "sw_equip_str", "sw_ore_str"};
         NativeUImanager.drawSsaOne(ssaFiles[1]);
         int[] tabPos = NativeUImanager.getPartsPosition(ssaFiles[1], tabPartNames[this.activeInfoTab - 1]);
         Painter.drawStringCenter(tabNames[this.activeInfoTab - 1], (tabPos[0] + tabPos[2]) / 2, tabPos[1]);
         ListScroller activeScroller = this.scrollAreas[0];
         int[] origin = activeScroller.getOrigin();
         int[] clip = activeScroller.getClipRect();
         int rowHeight = activeScroller.getRowHeight();
         int scrollOffset = activeScroller.getScrollOffset();
         int itemCount = this.filteredItems.size();
         int rowStart = activeScroller.getFirstVisibleIndex();
         int rowEnd = Math.min(visibleRows + rowStart + 1, itemCount);
         Painter.setClip(clip);

         for (; rowStart < rowEnd; ++rowStart) {
            Item currentItem = (Item) this.filteredItems.get(rowStart);
            // Same colour choice as combine mode: selection first, then the locked flag.
            Painter.setColor(rowStart != this.selectedItemIndex ? currentItem.hasLockFlag() ? -3644316 : -8947849 : currentItem.hasLockFlag() ? -39786 : -1);
            int[] namePos = NativeUImanager.getPartsPosition(ssaFiles[1], "item1_name_str");
            int labelX = namePos[0] - origin[0];
            int baseY = namePos[1] - origin[1];
            int rowOffset = rowHeight * rowStart;
            int labelY = baseY + rowOffset - scrollOffset;
            // Under productionLayout3 only special-category items get the full drawing in the
            // list.
            if (GameConfig.productionLayout3 == 1) {
               if (currentItem.isSpecialCategory()) {
                  currentItem.drawFull(labelX, labelY);
               } else {
                  Painter.drawString(currentItem.getName(), labelX, labelY);
               }
            } else {
               currentItem.drawFull(labelX, labelY);
            }

            int[] qtyPos = NativeUImanager.getPartsPosition(ssaFiles[1], "item1_qty_str");
            int qtyX = qtyPos[2] - origin[0];
            int qtyY = qtyPos[1] - origin[1] + rowOffset - scrollOffset;
            Painter.drawStringRight("" + currentItem.getSlotCount(), qtyX, qtyY);
         }

         Painter.clearClip();
         Painter.setColor(-1);
         if (this.selectedItemIndex >= 0 && this.selectedItemIndex < this.filteredItems.size()) {
            String[] descLines;
            if (this.infoMode == 0) {
               descLines = ((Item) this.filteredItems.get(this.selectedItemIndex)).getComments();
            } else {
               descLines = ((Item) this.filteredItems.get(this.selectedItemIndex)).getInfoLines();
            }

            int[] descPos = NativeUImanager.getPartsPosition(ssaFiles[1], "iw_desc_str");
            for (int lineIdx = 0; lineIdx < descLines.length; ++lineIdx) {
               if (lineIdx % 2 == 0) {
                  Painter.drawString(descLines[lineIdx], descPos[0], descPos[1] + lineIdx / 2 * this.lineHeight);
               } else {
                  Painter.drawStringRight(descLines[lineIdx], descPos[2], descPos[1] + lineIdx / 2 * this.lineHeight);
               }

               if (lineIdx >= 5) {
                  break;
               }
            }

            // Unlike combine mode, the switching prefix is also drawn when detailPopupEnabled is
            // 1.
            String switchText;
            if (GameConfig.detailPopupEnabled == 1) {
               switchText = ISFramework.getString("three_dot");
            } else {
               switchText = String.valueOf(this.infoMode + 1) + "/2";
            }

            Painter.drawString(ISFramework.getString("switching") + switchText,
                  descPos[2] - (int) Painter.getStringWidth(ISFramework.getString("switching") + switchText), descPos[3] - this.lineHeight);
            if (this.infoMode == 1) {
               GameHolder.getInstance().drawAbilityName(((Item) this.filteredItems.get(this.selectedItemIndex)).getStars(), descPos[0], descPos[1] + this.lineHeight * 2);
            }
         }

         int heldCount = ItemManager.getInstance().getItemCount();
         int[] maxPos = NativeUImanager.getPartsPosition(ssaFiles[1], "iw_item_max");
         Painter.drawStringRight(heldCount + "/" + ItemManager.getInstance().getCapacity(), maxPos[2], maxPos[1]);
         Painter.setColor(this.selectedItemIndex != -1 ? -1 : -8947849);
         int[] usePos = NativeUImanager.getPartsPosition(ssaFiles[1], "iw_use_center");
         Painter.drawStringCenter(actionLabels[0], usePos[0], usePos[1]);
         int[] lockPos = NativeUImanager.getPartsPosition(ssaFiles[1], "iw_lock_center");
         // The lock button reads unlock for a locked highlighted item and lock otherwise,
         // including when nothing is highlighted.
         if (this.selectedItemIndex >= 0 && this.selectedItemIndex < this.filteredItems.size()) {
            if (((Item) this.filteredItems.get(this.selectedItemIndex)).hasLockFlag()) {
               Painter.drawStringCenter(actionLabels[4], lockPos[0], lockPos[1]);
            } else {
               Painter.drawStringCenter(actionLabels[3], lockPos[0], lockPos[1]);
            }
         } else {
            Painter.drawStringCenter(actionLabels[3], lockPos[0], lockPos[1]);
         }

         int[] orderPos = NativeUImanager.getPartsPosition(ssaFiles[1], "iw_oder_center");
         Painter.setColor(-8947849);
         Painter.drawStringCenter(actionLabels[2], orderPos[0], orderPos[1]);
         Painter.setColor(-1);
      }

      if (this.progress > 1.0D) {
         double target = this.calcProgressTarget();
         double current = this.progress;
         if (current < 0.33000001311302185D * target) {
            waitText = "\u30fb" + ISFramework.getString("product_product_wait") + "\u30fb";
         } else if (current < 0.6600000262260437D * target) {
            waitText = "\u30fb\u30fb" + ISFramework.getString("product_product_wait") + "\u30fb\u30fb";
         } else if (current < target) {
            waitText = "\u30fb\u30fb\u30fb" + ISFramework.getString("product_product_wait") + "\u30fb\u30fb\u30fb";
         }

         Painter.setColor(-1);
         int[] textPos = NativeUImanager.getPartsPosition(ssaFiles[0], "dialogtext_center0");
         Painter.drawStringCenter(waitText, textPos[0], textPos[1]);
         int[] gaugePos = NativeUImanager.getPartsPosition(ssaFiles[0], "dialogtext_str1");
         this.gaugeBack.setSize(gaugePos[2] - gaugePos[0], gaugePos[3] - gaugePos[1]);
         this.gaugeBack.setPosition(gaugePos[0], gaugePos[1]);
         this.gaugeBack.draw();
         this.progressFill.setPosition(gaugePos[0], gaugePos[1]);
         float fillWidth = (float) (gaugePos[2] - gaugePos[0]) * (float) (this.progress / this.calcProgressTarget());
         this.progressFill.setSize((int) fillWidth, gaugePos[3] - gaugePos[1]);
         this.progressFill.draw();
      }

   }

   /**
    * Draws the recipe list with page number, filter name, the visible recipe rows, the selected
    * recipe's skill and material requirements and the page arrows.
    */
   private void drawRecipeList() {
      NativeUImanager.drawSsaOne(ssaFiles[2]);
      Painter.setFontSize(this.lineHeight);
      Painter.setColor(-1);
      ListScroller activeScroller = this.scrollAreas[1];
      int[] origin = activeScroller.getOrigin();
      int[] clip = activeScroller.getClipRect();
      int rowHeight = activeScroller.getRowHeight();
      int scrollOffset = activeScroller.getScrollOffset();
      int itemCount = this.itemList.size();
      int[] setPos = NativeUImanager.getPartsPosition(ssaFiles[2], "button_center0");
      Painter.drawStringCenter(ISFramework.getString("product_set"), setPos[0], setPos[1]);
      int[] backPos = NativeUImanager.getPartsPosition(ssaFiles[2], "button_center1");
      Painter.drawStringCenter(ISFramework.getString("back"), backPos[0], backPos[1]);
      if (GameConfig.productionLayout3 == 1) {
         int[] favoritePos = NativeUImanager.getPartsPosition(ssaFiles[2], "button_center2");
         // Under productionLayout3 the third button offers to remove or add the selected recipe as
         // a favourite, depending on isFavorite.
         if (itemCount > 0) {
            if (this.isFavorite((IdName) this.itemList.get(this.selectedIndex))) {
               Painter.drawStringCenter(ISFramework.getString("product_favorite_remove"), favoritePos[0], favoritePos[1]);
            } else {
               Painter.drawStringCenter(ISFramework.getString("product_favorite_regist"), favoritePos[0], favoritePos[1]);
            }
         }
      }

      // Pages hold five rows: 12 recipes make 3 pages.
      int pageCount = itemCount / 5;
      if (itemCount % 5 > 0) {
         ++pageCount;
      }

      // The page is the scroll offset over five rows plus 1, forced to the last page when the list
      // sits at its end. With 12 recipes and 40-pixel rows, offsets 0 and 200 give pages 1 and 2,
      // and the end offset 280 gives 280 / 200 + 1 = 2, corrected to 3.
      int page = scrollOffset / (rowHeight * 5) + 1;
      if (scrollOffset == (itemCount - 5) * rowHeight) {
         page = pageCount;
      }

      int[] pagePos = NativeUImanager.getPartsPosition(ssaFiles[2], "page_center");
      if (GameConfig.productionLayout3 == 1) {
         // An empty list shows 1/1 instead of 1/0 under productionLayout3.
         Painter.drawStringCenter(page + "/" + (pageCount == 0 ? 1 : pageCount), pagePos[0], pagePos[1]);
      } else {
         Painter.drawStringCenter(page + "/" + pageCount, pagePos[0], pagePos[1]);
      }

      int[] productPos = NativeUImanager.getPartsPosition(ssaFiles[2], "product_center");
      if (GameConfig.productionLayout3 == 0) {
         Painter.drawStringCenter(skillNames[this.selectedProduct], productPos[0], productPos[1]);
      } else {
         Painter.drawStringCenter(skillNames[this.selectedProduct] + filterNames[this.filterIndex], productPos[0], productPos[1]);
      }

      int rowStart = activeScroller.getFirstVisibleIndex();
      // Six rows are drawn from the first visible one: the five rows of the recipe scroller plus a
      // partly visible one.
      int rowEnd = Math.min(rowStart + 6, itemCount);
      int[] namePos = NativeUImanager.getPartsPosition(ssaFiles[2], "item1_name_str");
      Painter.setClip(clip);

      for (; rowStart < rowEnd; ++rowStart) {
         IdName recipe = (IdName) this.itemList.get(rowStart);
         // The selected recipe uses the normal colour and the others the inactive colour.
         Painter.setColor(this.selectedIndex == rowStart ? -1 : -6515564);
         int entryX = namePos[0] - origin[0];
         int entryY = namePos[1] - origin[1] + rowHeight * rowStart - scrollOffset;
         Painter.drawString(recipe.getName(), entryX, entryY);
      }

      Painter.clearClip();
      Painter.setColor(-1);

      for (int slot = 0; slot < 3; ++slot) {
         int[] skillPartPos = NativeUImanager.getPartsPosition(ssaFiles[2], "skill_str" + slot);
         // Up to three skill rows; unused rows show dashes.
         if (slot < this.requiredSkills.size()) {
            ItemCount skillReq = (ItemCount) this.requiredSkills.get(slot);
            int skillIndex = skillReq.getId() - 1;
            // With productionDetail 2, the second and third skill requirements use the warning
            // colour when they exceed the player's level plus levelMarginMax; the first row is not
            // checked.
            if (GameConfig.productionDetail == 2 && slot > 0 && skillReq.getCount() > this.skillLevels[skillIndex] + this.levelMarginMax) {
               Painter.setColor(-65536);
            }

            Painter.drawString(skillNames[skillIndex], skillPartPos[0], skillPartPos[1]);
            int[] lvPos = NativeUImanager.getPartsPosition(ssaFiles[2], "level_str" + slot);
            Painter.drawStringRight("LV " + skillReq.getCount(), lvPos[2], lvPos[1]);
            Painter.setColor(-1);
         } else {
            Painter.drawString("------", skillPartPos[0], skillPartPos[1]);
         }
      }

      for (int slot = 0; slot < materialSlotCount; ++slot) {
         int[] matPartPos = NativeUImanager.getPartsPosition(ssaFiles[2], "material_str" + slot);
         if (slot < this.materialRequirements.size()) {
            ItemCount matReq = (ItemCount) this.materialRequirements.get(slot);
            Painter.drawString(this.materialNames[slot], matPartPos[0], matPartPos[1]);
            // With productionDetail 2, usable stock is counted the same way as in
            // prepareMaterials, and a requirement the stock cannot cover switches to the warning
            // colour.
            if (GameConfig.productionDetail == 2) {
               int count = 0;
               for (Item item : (Vector<Item>) ItemManager.getInstance().getItemsByCode(matReq.getId())) {
                  if (item.hasLockFlag() || item.isEquipment() && this.isShortcutItem(item.getUid())) {
                     continue;
                  }

                  if (item.isConsumable()) {
                     count += item.getSlotCount();
                     continue;
                  }

                  ++count;
               }

               if (matReq.getCount() > count) {
                  Painter.setColor(-65536);
               }
            }

            Painter.drawString(this.materialNames[slot], matPartPos[0], matPartPos[1]);
            int[] numPartPos = NativeUImanager.getPartsPosition(ssaFiles[2], "num_str" + slot);
            Painter.drawStringRight("" + matReq.getCount(), numPartPos[2], numPartPos[1]);
            Painter.setColor(-1);
         } else {
            Painter.drawString("------------", matPartPos[0], matPartPos[1]);
         }
      }

      // The arrow animations are placed at layout points multiplied by the screen scale.
      int[] animePos0 = NativeUImanager.getPartsPosition(ssaFiles[2], "anime_pos0");
      NativeUImanager.setPosition(ssaFiles[4], (int) (animePos0[0] * Painter.getScreenScale().getScaleX()), (int) (animePos0[1] * Painter.getScreenScale().getScaleY()));
      int[] animePos1 = NativeUImanager.getPartsPosition(ssaFiles[2], "anime_pos1");
      NativeUImanager.setPosition(ssaFiles[5], (int) (animePos1[0] * Painter.getScreenScale().getScaleX()), (int) (animePos1[1] * Painter.getScreenScale().getScaleY()));
      NativeUImanager.gotoFrame(ssaFiles[1], 0);
      NativeUImanager.drawSsaOne(ssaFiles[4]);
      NativeUImanager.drawSsaOne(ssaFiles[5]);
      // Under productionLayout3 the same two animations are moved to the page arrow points and
      // drawn a second time there.
      if (GameConfig.productionLayout3 == 1) {
         int[] pageLeftPos = NativeUImanager.getPartsPosition(ssaFiles[2], "page_left_pos");
         NativeUImanager.setPosition(ssaFiles[4], (int) (pageLeftPos[0] * Painter.getScreenScale().getScaleX()), (int) (pageLeftPos[1] * Painter.getScreenScale().getScaleY()));
         int[] pageRightPos = NativeUImanager.getPartsPosition(ssaFiles[2], "page_right_pos");
         NativeUImanager.setPosition(ssaFiles[5], (int) (pageRightPos[0] * Painter.getScreenScale().getScaleX()), (int) (pageRightPos[1] * Painter.getScreenScale().getScaleY()));
         NativeUImanager.gotoFrame(ssaFiles[1], 0);
         NativeUImanager.drawSsaOne(ssaFiles[4]);
         NativeUImanager.drawSsaOne(ssaFiles[5]);
      }

   }

   /**
    * Reloads requiredSkills and materialRequirements for the selected recipe and fills
    * materialNames. Under productionLayout3, upgrade recipes show the name of the held item
    * prepareMaterials would pick, falling back to the item info name when none is usable.
    */
   private void refreshMaterialNames() {
      // Everything is cleared first, so an empty itemList leaves blank requirement rows.
      this.requiredSkills.clear();
      this.materialRequirements.clear();

      for (int i = 0; i < this.materialNames.length; ++i) {
         this.materialNames[i] = "";
      }

      if (this.itemList.size() > 0) {
         int recipeId = ((IdName) this.itemList.get(this.selectedIndex)).getId();
         this.requiredSkills = NativeConnection.getRecipeSkills(recipeId);
         this.materialRequirements = NativeConnection.getRecipeMaterials(recipeId);

         for (int count = 0; count < this.materialRequirements.size(); ++count) {
            if (GameConfig.productionLayout3 == 1) {
               // Needs productEntries to contain the recipe; RecipeLoadWorker provides it under
               // productionLayout3.
               if (this.findProductEntry(recipeId).productType == 1) {
                  Vector matList = ItemManager.getInstance().getItemsByCode(((ItemCount) this.materialRequirements.get(count)).getId());
                  if (GameConfig.showAbilityName == 1 && matList.size() > 0 && ((Item) matList.get(0)).isEquipment()) {
                     Collections.sort(matList, new ProductEntryComparator());
                  }

                  Item select = null;
                  for (Item item : (Vector<Item>) matList) {
                     // Keeps the first usable item after sorting, the same choice prepareMaterials
                     // makes.
                     if (item.hasLockFlag() || item.isEquipment() && this.isShortcutItem(item.getUid()) || select != null) {
                        continue;
                     }

                     select = item;
                  }

                  if (select != null) {
                     this.materialNames[count] = select.getName();
                  }
               }

               if (this.materialNames[count].equals("")) {
                  ItemInfo info = NativeConnection.getItemInfo(((ItemCount) this.materialRequirements.get(count)).getId());
                  this.materialNames[count] = info.name;
               }
            } else {
               ItemInfo info = NativeConnection.getItemInfo(((ItemCount) this.materialRequirements.get(count)).getId());
               this.materialNames[count] = info.name;
            }
         }
      }
   }

   /**
    * Turns productResult.resultCode into chat lines and a player motion: 1 to 8 are refusals, 9 a
    * failure, 10 and 15 a batch summary (10 also reports that inventory ran out), 11 and 12 single
    * successes, 13 and 14 attack or defence upgrades, 16 a batch of upgrades. Lost items and skill
    * experience are reported after the switch whatever the code.
    */
   private void showProductResult() {
      int code = this.productResult.resultCode;
      switch (code) {
         case 1:
         case 2:
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("product_no_item"));
            break;
         case 3:
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("product_need_item"));
            break;
         case 4:
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("product_space"));
            break;
         case 5:
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("product_no_skill_level"));
            break;
         case 6:
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("product_not_product"));
            break;
         case 7:
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("product_no_upgrade"));
            break;
         case 8:
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("product_item_lock"));
            break;
         case 9:
            // Motion 8 follows failures and motion 5 successes, each only when the player can play
            // a motion at the moment.
            if (PlayerActor.getInstance().canPlayMotion()) {
               PlayerActor.getInstance().playMotion(8);
            }

            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("product_product_fail"));
            break;
         case 10:
         case 15: {
            if (code == 10) {
               ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("product_no_item_space"));
            }

            if (PlayerActor.getInstance().canPlayMotion()) {
               // A batch with no successes plays motion 8 instead of 5.
               if (this.productResult.successCount > 0) {
                  PlayerActor.getInstance().playMotion(5);
               } else {
                  PlayerActor.getInstance().playMotion(8);
               }
            }

            ProductResult result = this.productResult;
            ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_product_result"), Integer.valueOf(result.totalCount), Integer.valueOf(result.successCount), Integer.valueOf(result.totalCount - result.successCount)));
            for (ProductResult.ResultItem gained : (Vector<ProductResult.ResultItem>) this.productResult.items) {
               ItemInfo info = NativeConnection.getItemInfo(gained.itemId);
               ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_get_item"), info.name, Integer.valueOf(gained.count)));
            }
            break;
         }
         case 11:
         case 12:
            if (PlayerActor.getInstance().canPlayMotion()) {
               PlayerActor.getInstance().playMotion(5);
            }

            if (this.productResult.resultCode == 12 && PlayerActor.getInstance().isFlagEnabled()) {
               ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("product_bigsuccess"));
            }

            for (ProductResult.ResultItem gained : (Vector<ProductResult.ResultItem>) this.productResult.items) {
               String itemName = NativeConnection.getItemInfo(gained.itemId).name;
               for (int i = 0; i < gained.slotCount; ++i) {
                  // One marker character is appended per slot on the gained item, and one more
                  // when it has stars.
                  itemName = itemName + "\u25c7";
               }

               if (gained.starCount > 0) {
                  itemName = itemName + "\u2606";
               }

               ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_get_item"), itemName, Integer.valueOf(gained.count)));
            }
            break;
         case 13:
            if (PlayerActor.getInstance().canPlayMotion()) {
               PlayerActor.getInstance().playMotion(5);
            }

            for (Item slotItem : this.materialSlots) {
               if (slotItem != null) {
                  // Upgrade lines report each slot item after the change, so it is looked up again
                  // by uid in the inventory.
                  Item after = ItemManager.getInstance().findItemAny(slotItem.getUid());
                  String name = GameConfig.shortItemName == 1 ? after.getName() : after.getNameWithRefine();
                  ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_success_upgrade"), name));
                  ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_atk_up"), Short.valueOf(after.getAtk())));
               }
            }
            break;
         case 14:
            if (PlayerActor.getInstance().canPlayMotion()) {
               PlayerActor.getInstance().playMotion(5);
            }

            for (Item slotItem : this.materialSlots) {
               if (slotItem != null) {
                  Item after = ItemManager.getInstance().findItemAny(slotItem.getUid());
                  String name = GameConfig.shortItemName == 1 ? after.getName() : after.getNameWithRefine();
                  ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_success_upgrade"), name));
                  ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_def_up"), Short.valueOf(after.getDef())));
               }
            }
            break;
         case 16: {
            ProductResult result = this.productResult;
            ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_product_result"), Integer.valueOf(result.totalCount), Integer.valueOf(result.successCount), Integer.valueOf(result.totalCount - result.successCount)));
            // A batch that lost items plays motion 8 and skips the per-item upgrade lines; the
            // lost items are listed after the switch.
            if (this.productResult.lostItems.size() > 0) {
               if (PlayerActor.getInstance().canPlayMotion()) {
                  PlayerActor.getInstance().playMotion(8);
               }
               break;
            }

            if (PlayerActor.getInstance().canPlayMotion()) {
               PlayerActor.getInstance().playMotion(5);
            }

            for (Item slotItem : this.materialSlots) {
               if (slotItem != null) {
                  Item after = ItemManager.getInstance().findItemAny(slotItem.getUid());
                  String name = GameConfig.shortItemName == 1 ? after.getName() : after.getNameWithRefine();
                  ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_success_upgrade"), name));
                  if (after.isWeaponCategory()) {
                     ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_atk_up"), Short.valueOf(after.getAtk())));
                  } else {
                     ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_def_up"), Short.valueOf(after.getDef())));
                  }
               }
            }
            break;
         }
         default:
            break;
      }

      for (ItemCount lost : (Vector<ItemCount>) this.productResult.lostItems) {
         ItemInfo info = NativeConnection.getItemInfo(lost.getId());
         ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_lost_item"), info.name, Integer.valueOf(lost.getCount())));
      }

      for (ProductResult.SkillGain gain : (Vector<ProductResult.SkillGain>) this.productResult.skillGains) {
         ChatLog.getInstance().addMessage(11, 0, String.format(ISFramework.getString("product_skill_exp_up"), skillNames[gain.skillType - 1], Integer.valueOf(gain.exp)));
         // The level-up line compares the new level with the cached one, which is why skillLevels
         // is refreshed only after this check.
         if (gain.level > this.skillLevels[gain.skillType - 1]) {
            ChatLog.getInstance().addMessage(11, 0, String.format(ISFramework.getString("product_skill_level_up"), Integer.valueOf(gain.level)));
         }

         // Levels are reread from native for each gain, so the next gain in the loop compares
         // against current values.
         Vector values = NativeConnection.getProductionLevels();
         for (int i = 0; i < 6; ++i) {
            this.skillLevels[i] = ((Integer) values.get(i)).intValue() / 100;
            this.skillExp[i] = (Integer) values.get(i);
         }
      }

   }

   /**
    * Reports the native combine result to chat, plays a motion and empties the three combine
    * slots. The messages read the slot items, which is why clearing them comes last.
    */
   private void showEquipResult() {
      byte result;
      if (this.selectedProduct == 6) {
         result = NativeConnection.getEquipStrengthResult();
      } else if (this.selectedProduct == 7) {
         result = NativeConnection.getEquipAppendResult();
      } else {
         result = 0;
      }

      // Code 0 is success; 1 to 4 are strengthen failures, 2 to 4 with extra lines about quality
      // or the star ability; 5 to 7 are append outcomes.
      switch (result) {
         case -1:
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("product_product_fail"));
            break;
         case 0:
            if (this.selectedProduct == 6) {
               ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("equip_combined_strength_success"), this.equipSlots[0].getNameWithRefine()));
            } else if (this.selectedProduct == 7) {
               ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("equip_combined_append_success"), this.equipSlots[0].getNameWithRefine(), GameHolder.getInstance().getAbilityName(this.equipSlots[1].getStars())));
            }
            break;
         case 1:
            if (this.selectedProduct == 6) {
               ChatLog.getInstance().addMessage(8, 0, String.format(ISFramework.getString("equip_combined_strength_failure"), GameHolder.getInstance().getAbilityName(this.equipSlots[1].getStars())));
            } else if (this.selectedProduct == 7) {
               ChatLog.getInstance().addMessage(8, 0, String.format(ISFramework.getString("equip_combined_append_failure")));
            }
            break;
         case 2:
            ChatLog.getInstance().addMessage(8, 0, String.format(ISFramework.getString("equip_combined_strength_failure"), GameHolder.getInstance().getAbilityName(this.equipSlots[1].getStars())));
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("equip_combined_strength_quality"));
            break;
         case 3:
            ChatLog.getInstance().addMessage(8, 0, String.format(ISFramework.getString("equip_combined_strength_failure"), GameHolder.getInstance().getAbilityName(this.equipSlots[1].getStars())));
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("equip_combined_strength_star_ability"));
            break;
         case 4:
            ChatLog.getInstance().addMessage(8, 0, String.format(ISFramework.getString("equip_combined_strength_failure"), GameHolder.getInstance().getAbilityName(this.equipSlots[1].getStars())));
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("equip_combined_strength_quality"));
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("equip_combined_strength_star_ability"));
            break;
         case 5:
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("equip_combined_append_quality"));
            break;
         case 6:
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("equip_combined_append_star_ability"));
            // Code 6 reports the append as done with the ability one star below the material's.
            ChatLog.getInstance().addMessage(8, 0, String.format(ISFramework.getString("equip_combined_append_success"), this.equipSlots[0].getNameWithRefine(), GameHolder.getInstance().getAbilityName((short) (this.equipSlots[1].getStars() - 1))));
            break;
         case 7:
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("equip_combined_append_failure"));
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("equip_combined_append_degradation"));
            break;
         default:
            break;
      }

      // Codes 0 and 6 play motion 5; every other code plays motion 8.
      if (result != 0 && result != 6) {
         if (PlayerActor.getInstance().canPlayMotion()) {
            PlayerActor.getInstance().playMotion(8);
         }
      } else if (PlayerActor.getInstance().canPlayMotion()) {
         PlayerActor.getInstance().playMotion(5);
      }

      for (int slot = 0; slot < 3; ++slot) {
         this.equipSlots[slot] = null;
      }

   }

   /**
    * Removes recipes in place that do not fit the filter category; category 0 or a null list
    * leaves it untouched. Categories 1 and 3 keep production recipes (type 0), 2 and 4 keep
    * upgrade recipes (type 1), 3 and 4 also drop recipes the player cannot make now, and 5 keeps
    * favourites. Recipes without a ProductEntry are kept.
    */
   private void filterByCategory(Vector recipes, int category) {
      if (category != 0 && recipes != null) {
         if (category != 1 && category != 2 && category != 3 && category != 4) {
            if (category == 5) {
               Iterator iterator = recipes.iterator();
               while (iterator.hasNext()) {
                  if (!this.isFavorite((IdName) iterator.next())) {
                     iterator.remove();
                  }
               }
            }
         } else {
            // Category 2 or 4 wants type 1; categories 1 and 3 want type 0.
            int wantedType = category != 2 && category != 4 ? 0 : 1;
            Iterator iterator = recipes.iterator();
            while (iterator.hasNext()) {
               ProductEntry entry = this.findProductEntry(((IdName) iterator.next()).getId());
               if (entry == null) {
                  continue;
               }

               if (wantedType != entry.productType) {
                  iterator.remove();
                  continue;
               }

               if (category != 3 && category != 4) {
                  continue;
               }

               Vector skills = entry.skills;
               if (skills == null) {
                  continue;
               }

               boolean lacking = false;
               for (int i = 0; i < 3; ++i) {
                  if (i < skills.size()) {
                     ItemCount skillReq = (ItemCount) skills.get(i);
                     int skillIndex = skillReq.getId() - 1;
                     // A skill requirement above the current skill level plus levelMarginMax marks
                     // the recipe lacking; skill numbers outside 1 to 8 are ignored.
                     if (skillIndex >= 0 && skillIndex < 8 && skillReq.getCount() > this.skillLevels[skillIndex] + this.levelMarginMax) {
                        lacking = true;
                     }
                  }
               }

               Vector materials = entry.materials;
               if (materials == null) {
                  continue;
               }

               // Up to five materials are checked, counting stock as prepareMaterials does.
               for (int i = 0; i < 5; ++i) {
                  if (i < materials.size()) {
                     ItemCount matReq = (ItemCount) materials.get(i);
                     int owned = 0;
                     for (Item item : (Vector<Item>) ItemManager.getInstance().getItemsByCode(matReq.getId())) {
                        // For category 4, items already at the upgrade limit do not count: weapons
                        // whose attack is baseStat + 15, other items whose defence is baseStat +
                        // 6.
                        if (item.hasLockFlag() || item.isEquipment() && this.isShortcutItem(item.getUid())
                              || category == 4 && (item.isWeaponCategory() ? item.getAtk() - entry.baseStat == 15 : item.getDef() - entry.baseStat == 6)) {
                           continue;
                        }

                        if (item.isConsumable()) {
                           owned += item.getSlotCount();
                           continue;
                        }

                        ++owned;
                     }

                     if (matReq.getCount() > owned) {
                        lacking = true;
                     }
                  }
               }

               if (lacking) {
                  iterator.remove();
               }
            }
         }
      }
   }

   /**
    * Writes one text line per record with 18 comma-separated fields: three skill id and count
    * pairs, the goods type, the name, then five material id and count pairs, the last count ending
    * the line. loadFavorites skips lines with any other field count.
    */
   private byte[] serializeFavorites(Vector favorites) {
      StringBuffer buffer = new StringBuffer();
      for (FavoriteRecord record : (Vector<FavoriteRecord>) favorites) {
         for (int i = 0; i < 3; ++i) {
            String id = String.valueOf(record.skills[i].getId());
            String count = String.valueOf(record.skills[i].getCount());
            buffer.append(id + ",");
            buffer.append(count + ",");
         }

         buffer.append(String.valueOf(record.goodsType) + ",");
         buffer.append(record.name + ",");

         for (int i = 0; i < 5; ++i) {
            String id = String.valueOf(record.materialsList[i].getId());
            String count = String.valueOf(record.materialsList[i].getCount());
            buffer.append(id + ",");
            if (i == 4) {
               buffer.append(count + "\n");
            } else {
               buffer.append(count + ",");
            }
         }
      }

      // getBytes uses the platform default charset.
      return new String(buffer).getBytes();
   }

   /**
    * Filters a shallow clone, so the list passed in is not shortened.
    */
   private Vector copyFiltered(Vector recipes, int category) {
      Vector copy = (Vector) recipes.clone();
      this.filterByCategory(copy, category);
      return copy;
   }

   /**
    * Linear search over productEntries; returns null when the recipe has no entry.
    */
   private ProductEntry findProductEntry(int recipeId) {
      for (ProductEntry entry : (Vector<ProductEntry>) this.productEntries) {
         if (entry.recipeId == recipeId) {
            return entry;
         }
      }

      return null;
   }

   /**
    * Builds one ProductEntry per recipe with its type and its skill and material requirements from
    * native. For upgrade recipes baseStat comes from material item info, the price field for
    * weapons and the rarity field otherwise; when several materials have info, the last one wins.
    */
   private Vector buildProductEntries(Vector recipes) {
      Vector entries = new Vector();
      if (recipes != null) {
         for (IdName recipe : (Vector<IdName>) recipes) {
            int productType = NativeConnection.getProductType(recipe.getId()) ? 1 : 0;
            Vector skills = NativeConnection.getRecipeSkills(recipe.getId());
            Vector materials = NativeConnection.getRecipeMaterials(recipe.getId());
            int baseStat = 0;
            if (productType == 1 && materials != null) {
               for (int i = 0; i < materials.size(); ++i) {
                  ItemInfo info = NativeConnection.getItemInfo(((ItemCount) materials.get(i)).getId());
                  if (info != null) {
                     baseStat = info.isWeapon() ? info.price : info.rarity;
                  }
               }
            }

            entries.add(new ProductEntry(recipe.getId(), productType, skills, materials, baseStat));
         }
      }

      return entries;
   }

   /**
    * Estimates the success percentage for a recipe with the current slots, or -1 when the id is
    * negative or an upgrade cannot proceed. Per skill requirement it adds the capped level minus
    * the required level and several stat bonuses; upgrades add 60 minus a refine penalty, other
    * recipes 30. A negative level total counts double, 40 is added, and the recipe difficulty
    * squared plus the skill count squared is subtracted. The result is clamped between 1 and the
    * recipe's maximum.
    */
   private int computeDifficulty(int recipeId) {
      if (recipeId < 0) {
         return -1;
      }

      Vector skills = NativeConnection.getRecipeSkills(recipeId);
      int bonus = 0;
      int levelDiff = 0;
      for (ItemCount skillReq : (Vector<ItemCount>) skills) {
         int skillIndex = skillReq.getId() - 1;
         int level;
         short playerStat;
         int statBonus;
         int equipBonus;
         // Each production skill has its own player stat and two GameHolder stat ids; other skill
         // numbers contribute nothing.
         switch (skillIndex) {
            case 0:
               level = this.skillLevels[0];
               playerStat = PlayerActor.getInstance().getSmithingStat();
               statBonus = GameHolder.getInstance().getStatValue(48);
               equipBonus = GameHolder.getInstance().getStatValue(186);
               break;
            case 1:
               level = this.skillLevels[1];
               playerStat = PlayerActor.getInstance().getWoodworkingStat();
               statBonus = GameHolder.getInstance().getStatValue(51);
               equipBonus = GameHolder.getInstance().getStatValue(187);
               break;
            case 2:
               level = this.skillLevels[2];
               playerStat = PlayerActor.getInstance().getSewingStat();
               statBonus = GameHolder.getInstance().getStatValue(50);
               equipBonus = GameHolder.getInstance().getStatValue(188);
               break;
            case 3:
               level = this.skillLevels[3];
               playerStat = PlayerActor.getInstance().getChasingStat();
               statBonus = GameHolder.getInstance().getStatValue(52);
               equipBonus = GameHolder.getInstance().getStatValue(189);
               break;
            case 4:
               level = this.skillLevels[4];
               playerStat = PlayerActor.getInstance().getAlchemyStat();
               statBonus = GameHolder.getInstance().getStatValue(53);
               equipBonus = GameHolder.getInstance().getStatValue(190);
               break;
            case 5:
               level = this.skillLevels[5];
               playerStat = PlayerActor.getInstance().getCookingStat();
               statBonus = GameHolder.getInstance().getStatValue(49);
               equipBonus = GameHolder.getInstance().getStatValue(191);
               break;
            default:
               level = 0;
               playerStat = 0;
               statBonus = 0;
               equipBonus = 0;
               break;
         }

         if (this.productionLevelCap < level) {
            level = this.productionLevelCap;
         }

         levelDiff += level - skillReq.getCount();
         // bonus becomes the previous bonus plus stat / 25, statBonus / 5, equipBonus and
         // GameHolder stat 195, so stat 195 is added once per skill requirement. Stat 50 with
         // statBonus 10 and nothing else adds 4.
         int value = bonus + (playerStat / 25 + statBonus / 5) + equipBonus;
         bonus = GameHolder.getInstance().getStatValue(195) + value;
         // Fortune bytes default to four -1 values and are read again for each requirement; an
         // exception keeps the defaults, which skip the fortune bonus.
         byte[] fortune = new byte[]{-1, -1, -1, -1};
         try {
            fortune = this.readFortuneBytes();
         } catch (Exception e) {
            e.printStackTrace();
         }

         byte first = fortune[0];
         if (first != -1) {
            // With fortune present, luck is the average of bytes 0 and 1 plus 1, so bytes 4 and 6
            // give 6. Byte 3 holds a skill type: a match with this requirement's mapped type adds
            // luck, a value of 6 without a match adds 1, and any other value adds 0.
            int fortuneBonus = 1;
            int luck = (first + fortune[1]) / 2 + 1;
            int skillType = this.mapSkillType(skillReq.getId() - 1);
            byte fortuneSkill = fortune[3];
            if (skillType == fortuneSkill) {
               fortuneBonus = luck;
            } else if (fortuneSkill != 6) {
               fortuneBonus = 0;
            }

            bonus += fortuneBonus;
         }
      }

      // Recipes that are not upgrades get a flat 30.
      if (!NativeConnection.getProductType(recipeId)) {
         bonus += 30;
      } else {
         Item base = null;
         // The last filled slot supplies the base item; with every slot empty the result is -1.
         for (int slot = 0; slot < materialSlotCount; ++slot) {
            Item item = this.materialSlots[slot];
            if (item != null) {
               base = item.clone();
            }
         }

         if (base == null) {
            return -1;
         }

         ItemInfo info = NativeConnection.getItemInfo(base.getItemId());
         int penalty;
         // Each refine step costs 6 for weapons and 20 for other items, and reaching the limits of
         // 15 and 6 returns -1. A weapon refined 4 times adds 60 - 24 = 36.
         if (base.isWeaponCategory()) {
            int refine = base.getAtk() - info.price;
            if (refine >= 15) {
               return -1;
            }

            penalty = refine * 6;
         } else {
            int refine = base.getDef() - info.rarity;
            if (refine >= 6) {
               return -1;
            }

            penalty = refine * 20;
         }

         bonus += 60 - penalty;
      }

      // Doubling makes shortfalls count more: a total 3 levels under requirements becomes -6.
      if (levelDiff < 0) {
         levelDiff *= 2;
      }

      int skillCount = skills.size();
      levelDiff += 40;
      int[] probability = NativeConnection.getProductProbability(recipeId);
      int difficulty = probability[0];
      int maxRate = probability[1];
      // Example: one skill at capped level 30 against 25 gives 5, plus 40 is 45; stat bonus 4 plus
      // 30 is 34; difficulty 5 and one skill subtract 25 + 1 = 26; the rate is 53 and is returned
      // as is when the maximum is at least 53. A rate below 1 returns 1.
      int rate = levelDiff + bonus - (difficulty * difficulty + skillCount * skillCount);
      int result = 1;
      if (rate >= 1) {
         if (rate > maxRate) {
            result = maxRate;
         } else {
            result = rate;
         }
      }

      return result;
   }

   /**
    * Loads the layouts with the shared bitmaps and caches part positions. Part positions depend on
    * the frame a layout shows, so each gotoFrame comes before the reads that need it: title, skill
    * and level positions from frame 4, the second and third button positions from the production
    * frame, and then frame 4 again for the skill screen.
    */
   private void loadResources() {
      NativeUImanager.loadSsaFileB(AssetPaths.basePath, ssaFiles[0], bmpFiles[0], 2.0F);
      NativeUImanager.AddBmpFile(AssetPaths.basePath, ssaFiles[0], bmpFiles[1]);
      NativeUImanager.gotoFrame(ssaFiles[0], 4);
      NativeUImanager.loadSsaFileB(AssetPaths.basePath, ssaFiles[1], bmpFiles[0], 2.0F);
      NativeUImanager.AddBmpFile(AssetPaths.basePath, ssaFiles[1], bmpFiles[1]);
      NativeUImanager.AddBmpFile(AssetPaths.basePath, ssaFiles[1], bmpFiles[2]);
      NativeUImanager.gotoFrame(ssaFiles[1], 0);
      NativeUImanager.loadSsaFileB(AssetPaths.basePath, ssaFiles[2], bmpFiles[0], 2.0F);
      NativeUImanager.AddBmpFile(AssetPaths.basePath, ssaFiles[2], bmpFiles[1]);
      NativeUImanager.gotoFrame(ssaFiles[2], listFrame);
      NativeUImanager.loadSsaFileB(AssetPaths.basePath, ssaFiles[3], bmpFiles[0], 2.0F);
      NativeUImanager.AddBmpFile(AssetPaths.basePath, ssaFiles[3], bmpFiles[1]);
      NativeUImanager.gotoFrame(ssaFiles[3], 1);
      // The preview panel layout is loaded only under productionLayout3.
      if (GameConfig.productionLayout3 == 1) {
         NativeUImanager.loadSsaFileB(AssetPaths.basePath, ssaFiles[6], bmpFiles[0], 2.0F);
         NativeUImanager.AddBmpFile(AssetPaths.basePath, ssaFiles[6], bmpFiles[1]);
         NativeUImanager.gotoFrame(ssaFiles[6], 1);
      }

      int[] pos = NativeUImanager.getPartsPosition(ssaFiles[0], "title_center0");
      this.titlePos[0] = pos[0];
      this.titlePos[1] = pos[1];
      // lineHeight is the title part's height; the draw methods use it as the font size.
      this.lineHeight = pos[3] - pos[1];
      pos = NativeUImanager.getPartsPosition(ssaFiles[0], "button_center0");
      this.buttonPos[0][0] = pos[0];
      this.buttonPos[0][1] = pos[1];

      for (int i = 0; i < 8; ++i) {
         pos = NativeUImanager.getPartsPosition(ssaFiles[0], "product_center" + i);
         this.productPos[i][0] = pos[0];
         this.productPos[i][1] = pos[1];
      }

      for (int i = 0; i < 8; ++i) {
         pos = NativeUImanager.getPartsPosition(ssaFiles[0], "skill_center" + i);
         this.skillPos[i][0] = pos[0];
         this.skillPos[i][1] = pos[1];
      }

      for (int i = 0; i < 8; ++i) {
         pos = NativeUImanager.getPartsPosition(ssaFiles[0], "lv_center" + i);
         this.levelPos[i][0] = pos[0];
         this.levelPos[i][1] = pos[1];
      }

      // Production frame: 9 or 7 with productionDetail 2, depending on productionFrameAlt,
      // otherwise 2. applyScreenChange and updateProductState choose the same frames.
      if (GameConfig.productionDetail == 2) {
         if (GameConfig.productionFrameAlt == 1) {
            NativeUImanager.gotoFrame(ssaFiles[0], 9);
         } else {
            NativeUImanager.gotoFrame(ssaFiles[0], 7);
         }
      } else {
         NativeUImanager.gotoFrame(ssaFiles[0], 2);
      }

      pos = NativeUImanager.getPartsPosition(ssaFiles[0], "button_center1");
      this.buttonPos[1][0] = pos[0];
      this.buttonPos[1][1] = pos[1];
      pos = NativeUImanager.getPartsPosition(ssaFiles[0], "button_center2");
      this.buttonPos[2][0] = pos[0];
      this.buttonPos[2][1] = pos[1];
      NativeUImanager.gotoFrame(ssaFiles[0], 4);
      NativeUImanager.loadSsaFileB(AssetPaths.basePath, ssaFiles[4], bmpFiles[0], 2.0F);
      NativeUImanager.AddBmpFile(AssetPaths.basePath, ssaFiles[4], bmpFiles[1]);
      NativeUImanager.loadSsaFileB(AssetPaths.basePath, ssaFiles[5], bmpFiles[0], 2.0F);
      NativeUImanager.AddBmpFile(AssetPaths.basePath, ssaFiles[5], bmpFiles[1]);
   }

   /**
    * Builds the fixed-shape record stored for a recipe, padding skills to three and materials to
    * five with (-1, -1) pairs so every serialized line has 18 fields and matches can compare by
    * index. Needs the recipe to have a ProductEntry.
    */
   private FavoriteRecord toFavoriteRecord(IdName recipe) {
      ProductEntry entry = this.findProductEntry(recipe.getId());
      Vector skills = entry.skills;
      Vector materials = entry.materials;
      ItemCount[] skillRecords = new ItemCount[3];
      ItemCount[] materialRecords = new ItemCount[5];

      for (int i = 0; i < 3; ++i) {
         if (i < skills.size()) {
            skillRecords[i] = (ItemCount) skills.get(i);
         } else {
            skillRecords[i] = new ItemCount(-1, -1);
         }
      }

      for (int i = 0; i < 5; ++i) {
         if (i < materials.size()) {
            materialRecords[i] = (ItemCount) materials.get(i);
         } else {
            materialRecords[i] = new ItemCount(-1, -1);
         }
      }

      int productType = entry.productType;
      String name = recipe.getName();
      return new FavoriteRecord(skillRecords, productType, name, materialRecords);
   }

   /**
    * Reads the selected skill's favourites file and parses it into FavoriteRecord entries. A
    * missing file gives an empty list; I/O errors are printed and the records parsed so far are
    * returned.
    */
   private Vector loadFavorites() {
      Vector favorites = new Vector();

      try {
         File dir = new File(favoriteDir);
         if (!dir.exists()) {
            dir.mkdir();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      byte[] data = null;
      FileInputStream fileIn = null;
      try {
         File file = new File(favoriteDir + File.separator + favoriteFileNames[this.selectedProduct]);
         if (file.exists()) {
            fileIn = new FileInputStream(file);
            // The whole file is read in one call, sized by available().
            data = new byte[fileIn.available()];
            fileIn.read(data);
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (fileIn != null) {
            try {
               fileIn.close();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

      if (data != null) {
         ByteArrayInputStream byteIn = null;
         DataInputStream dataIn = null;
         try {
            // The file bytes pass through readBinFixLen, then a record count is read and that many
            // strings follow.
            byteIn = new ByteArrayInputStream(NativeConnection.readBinFixLen(data));
            dataIn = new DataInputStream(byteIn);
            int count = NativeConnection.readInt(dataIn);
            for (int i = 0; i < count; ++i) {
               String line = NativeConnection.readString(dataIn);
               try {
                  String[] parts = line.split(",");
                  // Lines without exactly 18 fields are skipped, and a number that fails to parse
                  // skips only its own line through the inner catch.
                  if (parts.length != 18) {
                     continue;
                  }

                  ItemCount[] skills = new ItemCount[3];
                  int index = 0;
                  for (int s = 0; s < 3; ++s) {
                     int id = Integer.parseInt(parts[index]);
                     int value = Integer.parseInt(parts[index + 1]);
                     index += 2;
                     skills[s] = new ItemCount(id, value);
                  }

                  int productType = Integer.parseInt(parts[index]);
                  String name = parts[index + 1];
                  index += 2;
                  ItemCount[] materials = new ItemCount[5];
                  for (int m = 0; m < 5; ++m) {
                     int id = Integer.parseInt(parts[index]);
                     int value = Integer.parseInt(parts[index + 1]);
                     index += 2;
                     materials[m] = new ItemCount(id, value);
                  }

                  favorites.add(new FavoriteRecord(skills, productType, name, materials));
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         } catch (IOException e) {
            e.printStackTrace();
         } finally {
            if (dataIn != null) {
               try {
                  dataIn.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }

            if (byteIn != null) {
               try {
                  byteIn.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }
         }
      }

      return favorites;
   }

   /**
    * Appends the recipe's record to a clone of favoriteList, rewrites the whole file through
    * XORConversion and returns the clone for the worker to install. Returns null when favoriteList
    * is null; a failed write is printed and the clone is still returned.
    */
   private Vector addFavorite(IdName recipe) {
      Vector saved = this.favoriteList;
      if (saved == null) {
         return null;
      }

      Vector favorites = (Vector) saved.clone();
      favorites.add(this.toFavoriteRecord(recipe));
      byte[] bytes = this.serializeFavorites(favorites);
      FileOutputStream fileOut = null;
      try {
         File file = new File(favoriteDir + File.separator + favoriteFileNames[this.selectedProduct]);
         if (!file.exists()) {
            file.createNewFile();
         }

         fileOut = new FileOutputStream(file);
         fileOut.write(NativeConnection.XORConversion(bytes));
         ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_favorite_regist_log"), recipe.getName()));
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (fileOut != null) {
            try {
               fileOut.flush();
               fileOut.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }

      return favorites;
   }

   /**
    * Removes the first record matching the recipe from a clone, rewrites the whole file the same
    * way and returns the clone; null when favoriteList is null.
    */
   private Vector removeFavorite(IdName recipe) {
      Vector saved = this.favoriteList;
      if (saved == null) {
         return null;
      }

      Vector favorites = (Vector) saved.clone();
      FavoriteRecord record = this.toFavoriteRecord(recipe);
      Iterator iterator = favorites.iterator();
      while (iterator.hasNext()) {
         if (record.matches((FavoriteRecord) iterator.next())) {
            iterator.remove();
            break;
         }
      }

      byte[] bytes = NativeConnection.XORConversion(this.serializeFavorites(favorites));
      FileOutputStream fileOut = null;
      try {
         File file = new File(favoriteDir + File.separator + favoriteFileNames[this.selectedProduct]);
         if (!file.exists()) {
            file.createNewFile();
         }

         fileOut = new FileOutputStream(file);
         fileOut.write(bytes);
         ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_favorite_remove_log"), recipe.getName()));
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (fileOut != null) {
            try {
               fileOut.flush();
               fileOut.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }

      return favorites;
   }

   /**
    * Sends a production request for count runs with one uid per distinct item code, taken from the
    * first slot holding that code. progress is set to 1 before the request, making the scene busy
    * and starting the progress display.
    */
   private void startProduction(int recipeId, int count) {
      TreeMap materials = new TreeMap();

      for (int slot = 0; slot < materialSlotCount; ++slot) {
         Item item = this.materialSlots[slot];
         if (item != null) {
            int itemId = item.getItemId();
            int uid = this.materialSlots[slot].getUid();
            if (!materials.containsKey(itemId)) {
               materials.put(itemId, uid);
            }
         }
      }

      this.progress = 1.0D;
      NativeConnection.requestProduct(recipeId, count, materials);
   }

   /**
    * Counts kits for a skill: summed stack sizes of items whose code is 9187 plus the skill index.
    * With none held it posts a message naming the skill and returns 0, which callers treat as an
    * abort.
    */
   private int countMaterials(int product) {
      Vector kits = new Vector();
      kits = ItemManager.getInstance().getItemsByCode(product + 9187);
      int kitCount = kits.size();
      int total = 0;
      if (kitCount == 0) {
         String message = String.format(ISFramework.getString("product_no_setitem"), skillNames[product]);
         ChatLog.getInstance().addMessage(8, 0, message);
         return 0;
      }

      for (Item kit : (Vector<Item>) kits) {
         total += kit.getSlotCount();
      }

      return total;
   }

   /**
    * Opens the preview panel for a recipe's goods. For upgrade recipes it finds a base item, the
    * first filled slot on the production screen or the item prepareMaterials would pick on the
    * recipe list, and copies its stars, slots and refine. Attack and defence become the info
    * values plus the refine gained, with the gain dropped to 0 at the limits of 15 and 6.
    * Equipment goods also get a copy of the player model wearing them.
    */
   private void setupShopPreview(int recipeId) {
      this.shopInfoShown = true;
      int attackBonus = 0;
      this.hasMaterialSlots = false;
      ItemInfo info = NativeConnection.getItemInfo(NativeConnection.getProductGoodsID(recipeId));
      this.shopItem = new Item(info);
      int defenseBonus;
      if (NativeConnection.getProductType(recipeId)) {
         Item base = null;
         if (this.screenState == 2) {
            for (int slot = 0; slot < materialSlotCount; ++slot) {
               Item item = this.materialSlots[slot];
               if (item != null) {
                  base = item;
                  break;
               }
            }
         } else if (this.screenState == 1) {
            // Simulates prepareMaterials in a local array so the real slots are not changed.
            Item[] candidates = new Item[materialSlotCount];
            for (int slot = 0; slot < materialSlotCount; ++slot) {
               candidates[slot] = null;
            }

            base = null;
            for (ItemCount req : (Vector<ItemCount>) this.materialRequirements) {
               Vector matList = ItemManager.getInstance().getItemsByCode(req.getId());
               if (GameConfig.showAbilityName == 1 && matList.size() > 0 && ((Item) matList.get(0)).isEquipment()) {
                  Collections.sort(matList, new ProductEntryComparator());
               }

               int owned = 0;
               Item first = null;
               for (Item item : (Vector<Item>) matList) {
                  if (item.hasLockFlag() || item.isEquipment() && this.isShortcutItem(item.getUid())) {
                     continue;
                  }

                  if (item.isConsumable()) {
                     owned += item.getSlotCount();
                  } else {
                     ++owned;
                  }

                  if (first == null) {
                     first = item;
                  }
               }

               // Requirements the stock cannot cover get no candidate, so the base comes from the
               // first covered requirement.
               if (owned >= req.getCount()) {
                  for (int slot = 0; slot < materialSlotCount; ++slot) {
                     if (candidates[slot] == null) {
                        candidates[slot] = first;
                        break;
                     }
                  }
               }

               for (int slot = 0; slot < materialSlotCount; ++slot) {
                  Item candidate = candidates[slot];
                  if (candidate != null) {
                     base = candidate;
                     break;
                  }
               }
            }
         }

         if (base != null) {
            if (base.isWeaponCategory()) {
               int refine = base.getAtk() - info.price;
               // A weapon 15 or more above its price field gets no attack gain in the preview.
               attackBonus = refine >= 15 ? 0 : refine;
               defenseBonus = 0;
            } else {
               defenseBonus = base.getDef() - info.rarity;
               if (defenseBonus >= 6) {
                  defenseBonus = 0;
               }
            }

            this.hasMaterialSlots = true;
            this.shopItem.setStars(base.getStars());
            this.shopItem.setSlotCount(base.getSlotCount());
            this.shopItem.setSlots(base.getSlots());
            this.shopItem.setRefine(base.getRefine());
         } else {
            defenseBonus = 0;
         }
      } else {
         defenseBonus = 0;
      }

      this.shopItem.setAtk((short) (info.price + attackBonus));
      this.shopItem.setDef((short) (info.rarity + defenseBonus));
      if (this.shopItem.isEquipment()) {
         (this.shopModel = PlayerActor.getInstance().character.createModelView()).copyFrom(PlayerActor.getInstance().character);
         // Camera and drag state are reset for each preview opened.
         this.modelAngle = 0.0F;
         this.viewZoom = 1.1F;
         this.viewCamera.y = 0.0F;
         this.viewRotation = 0.0F;
         this.touchY = 0.0F;
         this.touchX = 0.0F;
         // The goods go onto the model in the first matching category: body, then accessory, then
         // weapon.
         if (this.shopItem.isBodyCategory()) {
            this.shopModel.setBodyItemId(this.shopItem.getItemId());
            return;
         }

         if (this.shopItem.isAccessoryCategory()) {
            this.shopModel.setAccessoryItemId(this.shopItem.getItemId());
            return;
         }

         if (this.shopItem.isWeaponCategory()) {
            this.shopModel.setWeaponItemId(this.shopItem.getItemId());
         }
      }

   }

   /**
    * Handles touches in combine mode. Touch events come as name and state pairs, so the loops step
    * by 2. Without an open picker, main-layout buttons leave, confirm a combine, open the picker
    * for a slot or clear a slot; with the picker open, only its back button is read from the main
    * layout, and the picker's own buttons are read afterwards.
    */
   private void handleEquipTouch() {
      ListScroller activeScroller = this.scrollAreas[0];
      activeScroller.handleTouch(this.filteredItems.size());
      if (activeScroller.isTapped()) {
         // scrollIndex becomes the selected index minus visibleRows, floored at 0.
         if ((this.scrollIndex = (this.selectedItemIndex = activeScroller.getSelectedIndex()) - visibleRows) < 0) {
            this.scrollIndex = 0;
         }

         // An even tap count uses the tapped item; clearSelection, called when a picker opens or
         // an item is used, resets that count.
         if (activeScroller.getTapCount() % 2 == 0) {
            this.useSelectedItem();
         }
      }

      int hitCount = NativeUImanager.collectTouchEvents(ssaFiles[0]);

      for (int i = 0; i < hitCount; i += 2) {
         String[] hitNames = NativeUImanager.touchEventNames;
         String tag = hitNames[i];
         // Only DOWN events are handled, and none while SceneManager reports scene 1.
         if (hitNames[i + 1].equals("DOWN") && SceneManager.getSceneId() != 1) {
            if (this.activeInfoTab == 0) {
               if (tag.equals("button_hit0")) {
                  ISFramework.consumeTouch(i);
                  this.nextScreenState = 0;
                  break;
               }

               if (tag.equals("start_combined_hit")) {
                  ISFramework.consumeTouch(i);
                  // The confirmation shown here is answered in update, which sends the combine
                  // request on yes.
                  if (this.checkEquipMaterials()) {
                     int product = this.selectedProduct;
                     if (product == 6) {
                        this.dialog.showConfirm(new String[]{ISFramework.getString("equip_combined_strength_start_check"),
                              String.format(ISFramework.getString("equip_combined_strength_start_check2"), this.equipSlots[1].getNameWithRefine()),
                              ISFramework.getString("equip_combined_strength_start_check3")}, ISFramework.getString("yes"),
                              ISFramework.getString("no"), new int[]{-65536, -65536, -1});
                        break;
                     }

                     if (product == 7) {
                        if (GameConfig.showAbilityName == 1) {
                           // With showAbilityName, a target that already has stars gets a
                           // confirmation naming both its ability and the material's.
                           if (this.equipSlots[0].getStars() > 0) {
                              this.dialog.showConfirm(ISFramework.splitLines(String.format(ISFramework.getString("star_combine_check_dialog"),
                                    GameHolder.getInstance().getAbilityName(this.equipSlots[0].getStars()), GameHolder.getInstance().getAbilityName(this.equipSlots[1].getStars()))),
                                    ISFramework.getString("yes"), ISFramework.getString("no"),
                                    new int[]{-65536, -65536, -1});
                              break;
                           }

                           String[] lines = ISFramework.splitLines(String.format(ISFramework.getString("equip_combined_append_start_check_no_over"),
                                 GameHolder.getInstance().getAbilityName(this.equipSlots[1].getStars())));
                           this.dialog.showConfirm(lines, ISFramework.getString("yes"), ISFramework.getString("no"), new int[]{-65536, -65536, -1});
                           break;
                        }

                        this.dialog.showConfirm(new String[]{ISFramework.getString("equip_combined_append_start_check"),
                              String.format(ISFramework.getString("equip_combined_append_start_check2"), this.equipSlots[0].getNameWithRefine(),
                              GameHolder.getInstance().getAbilityName(this.equipSlots[0].getStars())),
                              ISFramework.getString("equip_combined_append_start_check3")}, ISFramework.getString("yes"),
                              ISFramework.getString("no"), new int[]{-65536, -65536, -1});
                     }
                  }
                  break;
               }

               // Target and material slots open tab 4 and the support slot tab 5; selection and
               // scroll are reset so the list starts at the top.
               if (tag.equals("target_item_hit")) {
                  ISFramework.consumeTouch(i);
                  this.pendingTab = 4;
                  this.hitIndex = 0;
                  this.selectedItemIndex = -1;
                  this.scrollIndex = 0;
                  activeScroller.clearSelection();
                  activeScroller.resetScroll();
                  break;
               }

               if (tag.equals("material_item_hit")) {
                  ISFramework.consumeTouch(i);
                  this.pendingTab = 4;
                  this.hitIndex = 1;
                  this.selectedItemIndex = -1;
                  this.scrollIndex = 0;
                  activeScroller.clearSelection();
                  activeScroller.resetScroll();
                  break;
               }

               if (tag.equals("support_item_hit")) {
                  ISFramework.consumeTouch(i);
                  this.pendingTab = 5;
                  this.hitIndex = 2;
                  this.selectedItemIndex = -1;
                  this.scrollIndex = 0;
                  activeScroller.clearSelection();
                  activeScroller.resetScroll();
                  break;
               }

               // A delete button counts only for a filled slot.
               for (int slot = 0; slot < 3; ++slot) {
                  if (this.equipSlots[slot] != null && tag.equals("material_button_hit" + slot)) {
                     ISFramework.consumeTouch(i);
                     this.equipSlots[slot] = null;
                     return;
                  }
               }
            } else if (tag.equals("back_hit")) {
               ISFramework.consumeTouch(i);
               this.pendingTab = 0;
               return;
            }
         }
      }

      if (this.activeInfoTab != 0) {
         int listHitCount = NativeUImanager.collectTouchEvents(ssaFiles[1]);

         for (int i = 0; i < listHitCount; i += 2) {
            String[] hitNames = NativeUImanager.touchEventNames;
            String hitTag = hitNames[i];
            int stateIndex = i + 1;
            if (hitNames[stateIndex].equals("DOWN")) {
               if (hitTag.equals("iw_desc_hit")) {
                  ISFramework.consumeTouch(i);
                  if (GameConfig.detailPopupEnabled == 1) {
                     this.showDetail = !this.showDetail;
                     return;
                  }

                  // Adds 1 and masks with 1, toggling infoMode between 0 and 1.
                  this.infoMode = 1 & this.infoMode + 1;
                  return;
               }
            } else if (NativeUImanager.touchEventNames[stateIndex].equals("UP")) {
               if (hitTag.equals("iw_use_hit")) {
                  if (this.selectedItemIndex != -1) {
                     ISFramework.consumeTouch(i);
                     this.useSelectedItem();
                  }
               } else if (hitTag.equals("iw_lock_hit") && this.selectedItemIndex < this.filteredItems.size() && this.selectedItemIndex != -1) {
                  ISFramework.consumeTouch(i);
                  Item selectedItem = (Item) this.filteredItems.get(this.selectedItemIndex);
                  // Locks an unlocked item and unlocks a locked one, sends the new state to native
                  // and clears the selection. A freshly locked item is also taken out of any
                  // combine slot.
                  byte lockState = (byte) (!selectedItem.hasLockFlag() ? 1 : 0);
                  NativeConnection.ItemLock(selectedItem.getUid(), lockState);
                  this.selectedItemIndex = -1;
                  activeScroller.clearSelection();
                  if (lockState == 1) {
                     for (int slot = 0; slot < 3; ++slot) {
                        if (this.equipSlots[slot] != null && selectedItem.getUid() == this.equipSlots[slot].getUid()) {
                           this.equipSlots[slot] = null;
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Skill choice touches: back leaves to scene 3, a production skill opens the production screen
    * with empty slots, and a combine mode opens the combine screen with empty slots and the info
    * page of the detail text.
    */
   private void handleSelectTouch() {
      int hitCount = NativeUImanager.collectTouchEvents(ssaFiles[0]);

      for (int i = 0; i < hitCount; i += 2) {
         String[] hitNames = NativeUImanager.touchEventNames;
         String tag = hitNames[i];
         if (hitNames[i + 1].equals("DOWN")) {
            if (tag.equals("button_hit0")) {
               ISFramework.consumeTouch(i);
               SceneManager.changeScene(3);
               return;
            }

            for (int product = 0; product < 8; ++product) {
               if (tag.equals("product_hit" + product)) {
                  ISFramework.consumeTouch(i);
                  if (product >= 6) {
                     this.selectedProduct = product;
                     this.nextScreenState = 3;
                     for (int slot = 0; slot < 3; ++slot) {
                        this.equipSlots[slot] = null;
                     }

                     this.infoMode = 1;
                     return;
                  }

                  this.selectedProduct = product;
                  this.nextScreenState = 2;
                  for (int slot = 0; slot < materialSlotCount; ++slot) {
                     this.materialSlots[slot] = null;
                     this.materialCounts[slot] = 0;
                  }

                  return;
               }
            }
         }
      }

   }

   /**
    * Preview panel touches: close hides it, a press in the viewport records the point and stops
    * the spin, and drags there zoom and spin the model.
    */
   private void handleViewportTouch() {
      int hitCount = NativeUImanager.collectTouchEvents(ssaFiles[6]);

      for (int i = 0; i < hitCount; i += 2) {
         String[] hitNames = NativeUImanager.touchEventNames;
         String tag = hitNames[i];
         int stateIndex = i + 1;
         if (hitNames[stateIndex].equals("DOWN")) {
            if (tag.equals("close_hit")) {
               ISFramework.consumeTouch(i);
               this.closeShopInfo();
               return;
            }

            if (tag.equals("viewport")) {
               int[] positions = NativeUImanager.touchEventCoords;
               this.touchX = positions[i];
               this.touchY = positions[stateIndex];
               this.viewRotation = 0.0F;
            }
         } else if (NativeUImanager.touchEventNames[stateIndex].equals("MOVE") && tag.equals("viewport")) {
            float zoom = this.viewZoom;
            float lastY = this.touchY;
            int[] positions = NativeUImanager.touchEventCoords;
            int y = positions[stateIndex];
            int[] bounds = this.viewportBounds;
            // Dragging up lowers viewZoom by 0.8 per full viewport height: a 50-pixel upward drag
            // in a 250-pixel tall viewport lowers it by 0.16.
            this.viewZoom = zoom - (lastY - y) / bounds[3] * 0.8F;
            float rotation = this.viewRotation;
            float lastX = this.touchX;
            int x = positions[i];
            // The horizontal drag adds its fraction of the viewport width to the spin speed, so
            // dragging left gives a positive speed.
            this.viewRotation = rotation + (lastX - x) / bounds[2];
            this.touchX = x;
            this.touchY = y;
         }
      }
   }

   /**
    * Production screen touches. The product button validates and asks for a run count; back
    * returns to skill choice; the recipe button opens the recipe list; goods check opens the
    * preview; slot areas open the picker and delete buttons clear slots. With the picker open,
    * list taps, tab switches, detail toggling, select and lock come from the picker layout.
    */
   private void handleProductionTouch() {
      ListScroller activeScroller = this.scrollAreas[0];
      int hitCount = NativeUImanager.collectTouchEvents(ssaFiles[0]);

      for (int i = 0; i < hitCount; i += 2) {
         String[] hitNames = NativeUImanager.touchEventNames;
         String tag = hitNames[i];
         if (hitNames[i + 1].equals("DOWN") && SceneManager.getSceneId() != 1) {
            if (this.activeInfoTab == 0) {
               if (tag.equals("button_hit1")) {
                  ISFramework.consumeTouch(i);
                  // A request is accepted only while no animation runs; otherwise a refusal
                  // message is posted.
                  if (this.progress == 0.0D) {
                     int filled = 0;
                     for (Item slotItem : this.materialSlots) {
                        if (slotItem != null) {
                           ++filled;
                        }
                     }

                     if (filled > 0) {
                        // Steps: find the recipe the slots match, count kits, run canStartProduct,
                        // then get the bulk limit. A limit of 0 starts one run at once; otherwise
                        // the dialog's maximum is the kit count capped by the limit, so 7 kits
                        // with a limit of 4 allow 1 to 4 runs.
                        int recipeId = this.estimateProductCost(this.selectedProduct + 1);
                        int kitCount = this.countMaterials(this.selectedProduct);
                        if (kitCount != 0 && this.canStartProduct(recipeId)) {
                           int maxCount = this.maxProductCount(recipeId);
                           if (maxCount == 0) {
                              this.startProduction(recipeId, 1);
                              return;
                           }

                           if (kitCount >= maxCount) {
                              kitCount = maxCount;
                           }

                           // strengtheningPrompt only changes the dialog title, and only for
                           // upgrade recipes.
                           if (GameConfig.strengtheningPrompt == 1 && NativeConnection.getProductType(recipeId)) {
                              this.dialog.showNumberInput(ISFramework.getString("product_strengthening_num"), ISFramework.getString("determined"),
                                    ISFramework.getString("cancel"), 1, kitCount);
                              return;
                           }

                           this.dialog.showNumberInput(ISFramework.getString("product_product_num"), ISFramework.getString("determined"),
                                 ISFramework.getString("cancel"), 1, kitCount);
                           return;
                        }

                        return;
                     }

                     ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("product_not_set"));
                     return;
                  }

                  ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("product_not_product"));
                  return;
               }

               if (tag.equals("button_hit0")) {
                  ISFramework.consumeTouch(i);
                  this.nextScreenState = 0;
                  return;
               }

               if (tag.equals("button_hit2")) {
                  ISFramework.consumeTouch(i);
                  this.nextScreenState = 1;
                  // Under productionLayout3 a worker loads the recipe list; update applies the
                  // screen change once it has finished.
                  if (GameConfig.productionLayout3 == 1) {
                     (this.worker = new RecipeLoadWorker()).start();
                     return;
                  }

                  return;
               }

               // There is no return here: after opening the preview the loop goes on through the
               // slot checks and then the next event pair.
               if (tag.equals("start_combined_hit") && GameConfig.productionLayout3 == 1 && this.selectedGoodsId > 0) {
                  ISFramework.consumeTouch(i);
                  this.setupShopPreview(this.selectedGoodsId);
               }

               for (int slot = 0; slot < materialSlotCount; ++slot) {
                  if (tag.equals("white_hit" + slot)) {
                     ISFramework.consumeTouch(i);
                     this.hitIndex = slot;
                     this.scrollIndex = 0;
                     // With productionDetail 2 and a filled slot, the picker opens directly on
                     // that item's category tab with the item highlighted; other cases open tab 1
                     // with nothing selected.
                     if (GameConfig.productionDetail == 2) {
                        Item current = this.materialSlots[slot];
                        if (current != null) {
                           int tab = ItemManager.getInstance().getItemType(current.getCategory()) + 1;
                           this.pendingTab = tab;
                           this.activeInfoTab = tab;
                           NativeUImanager.gotoFrame(ssaFiles[1], tab);
                           // The list is loaded here rather than waiting for update, so the search
                           // below can find the slotted item.
                           this.filteredItems = ItemManager.getInstance().getFilteredItems(this.activeInfoTab - 1, 130);
                           activeScroller.update(this.filteredItems.size());
                           // The picker's other openers clear the tap count too.
                           activeScroller.clearSelection();
                           for (int index = 0; index < this.filteredItems.size(); ++index) {
                              if (((Item) this.filteredItems.get(index)).getUid() == current.getUid()) {
                                 this.selectedItemIndex = index;
                                 // Keeps the found item in view: an index below 5 scrolls to 0, a
                                 // later one to two rows above it, and the last two to five rows
                                 // from the end. With 20 items, index 10 gives 8 and index 19
                                 // gives 15.
                                 this.scrollIndex = index < 5 ? 0 : index < this.filteredItems.size() - 2 ? index - 2 : this.filteredItems.size() - 5;
                                 int rowHeight = activeScroller.getRowHeight();
                                 activeScroller.setScrollOffset(this.scrollIndex * rowHeight);
                              }
                           }

                           return;
                        }

                        this.pendingTab = 1;
                        this.selectedItemIndex = -1;
                        activeScroller.clearSelection();
                        activeScroller.resetScroll();
                        return;
                     }

                     this.pendingTab = 1;
                     this.selectedItemIndex = -1;
                     activeScroller.clearSelection();
                     activeScroller.resetScroll();
                     return;
                  }

                  if (this.materialSlots[slot] != null && tag.equals("material_button_hit" + slot)) {
                     ISFramework.consumeTouch(i);
                     // setMaterialSlot also recomputes selectedGoodsId.
                     this.setMaterialSlot(slot, null, 0);
                     return;
                  }
               }

               // Unmatched main-layout events move on to the next pair.
               continue;
            }

            if (tag.equals("back_hit")) {
               ISFramework.consumeTouch(i);
               this.pendingTab = 0;
               return;
            }
         }
      }

      if (this.activeInfoTab != 0) {
         activeScroller.handleTouch(this.filteredItems.size());
         if (activeScroller.isTapped()) {
            if ((this.scrollIndex = (this.selectedItemIndex = activeScroller.getSelectedIndex()) - visibleRows) < 0) {
               this.scrollIndex = 0;
            }

            if (activeScroller.getTapCount() % 2 == 0) {
               this.useSelectedItem();
            }
         }

         String[] tabHits = new String[]{"sw_recovery_hit", "sw_consume_hit", "sw_collect_hit", "sw_equip_hit", "sw_ore_hit"};
         int listHitCount = NativeUImanager.collectTouchEvents(ssaFiles[1]);

         for (int i = 0; i < listHitCount; i += 2) {
            String[] hitNames = NativeUImanager.touchEventNames;
            String hitTag = hitNames[i];
            int stateIndex = i + 1;
            // Tab buttons switch category with a fresh selection and scroll position.
            if (hitNames[stateIndex].equals("DOWN")) {
               if (hitTag.equals("iw_desc_hit")) {
                  ISFramework.consumeTouch(i);
                  if (GameConfig.detailPopupEnabled == 1) {
                     this.showDetail ^= true;
                     return;
                  }

                  this.infoMode = this.infoMode + 1 & 1;
                  return;
               }

               for (int tab = 0; tab < 5; ++tab) {
                  if (hitTag.equals(tabHits[tab])) {
                     ISFramework.consumeTouch(i);
                     this.pendingTab = tab + 1;
                     this.selectedItemIndex = -1;
                     this.scrollIndex = 0;
                     activeScroller.clearSelection();
                     activeScroller.resetScroll();
                     return;
                  }
               }
            } else if (NativeUImanager.touchEventNames[stateIndex].equals("UP")) {
               // useSelectedItem checks for a selection itself, so a touch with nothing
               // highlighted has no effect.
               if (hitTag.equals("iw_use_hit")) {
                  if (this.selectedItemIndex != -1) {
                     ISFramework.consumeTouch(i);
                  }

                  this.useSelectedItem();
               } else if (hitTag.equals("iw_lock_hit") && this.selectedItemIndex < this.filteredItems.size() && this.selectedItemIndex != -1) {
                  ISFramework.consumeTouch(i);
                  Item selectedItem = (Item) this.filteredItems.get(this.selectedItemIndex);
                  byte lockState = (byte) (!selectedItem.hasLockFlag() ? 1 : 0);
                  NativeConnection.ItemLock(selectedItem.getUid(), lockState);
                  this.selectedItemIndex = -1;
                  activeScroller.clearSelection();
                  // Locking a slotted item empties its slot through setMaterialSlot, so the
                  // matched recipe is recomputed.
                  if (lockState == 1) {
                     for (int slot = 0; slot < materialSlotCount; ++slot) {
                        if (this.materialSlots[slot] != null && selectedItem.getUid() == this.materialSlots[slot].getUid()) {
                           this.setMaterialSlot(slot, null, 0);
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Recipe list touches. Only the first DOWN event of the layout is acted on: the loop ends after
    * it whether or not its name matched.
    */
   private void handleRecipeTouch() {
      ListScroller activeScroller = this.scrollAreas[1];
      int itemCount = this.itemList.size();
      int rowHeight = activeScroller.getRowHeight();
      activeScroller.handleTouch(itemCount);
      if (activeScroller.isTapped()) {
         // Without productionLayout3 a tap selects; with it, a tap on the already selected row
         // opens the preview and a tap on another row selects it.
         if (GameConfig.productionLayout3 == 0) {
            this.selectedIndex = activeScroller.getSelectedIndex();
            this.refreshMaterialNames();
         } else if (this.selectedIndex == activeScroller.getSelectedIndex()) {
            this.setupShopPreview(((IdName) this.itemList.get(this.selectedIndex)).getId());
         } else {
            this.selectedIndex = activeScroller.getSelectedIndex();
            this.refreshMaterialNames();
         }
      }

      int hitCount = NativeUImanager.collectTouchEvents(ssaFiles[2]);
      int i = 0;
      while (i < hitCount) {
         String[] hitNames = NativeUImanager.touchEventNames;
         String tag = hitNames[i];
         if (!hitNames[i + 1].equals("DOWN")) {
            i += 2;
            continue;
         }

         if (tag.equals("button_hit1")) {
            ISFramework.consumeTouch(i);
            this.nextScreenState = 2;
            return;
         }

         // Set fills the slots through prepareMaterials, which also switches to the production
         // screen when stock suffices.
         if (tag.equals("button_hit0")) {
            if (itemCount > 0) {
               ISFramework.consumeTouch(i);
               this.prepareMaterials();
               return;
            }
         } else {
            // The left arrow moves back five rows or wraps from the top to the last page; the
            // right arrow moves forward five rows or wraps from the end to the top. The top
            // visible row becomes the selection.
            if (tag.equals("anime_hit0")) {
               int scrollY = activeScroller.getScrollOffset();
               int target;
               // With 12 recipes and 40-pixel rows, the left arrow at offset 0 jumps to (12 - 5) *
               // 40 = 280.
               if (scrollY == 0) {
                  target = (itemCount - 5) * rowHeight;
               } else {
                  target = scrollY - rowHeight * 5;
               }

               activeScroller.setScrollOffset(target);
               activeScroller.setSelectedIndex(this.selectedIndex = activeScroller.getScrollOffset() / rowHeight);
               this.refreshMaterialNames();
               ISFramework.consumeTouch(i);
               return;
            }

            if (tag.equals("anime_hit1")) {
               int scrollY = activeScroller.getScrollOffset();
               activeScroller.setScrollOffset(scrollY != (itemCount - 5) * rowHeight ? scrollY + rowHeight * 5 : 0);
               activeScroller.setSelectedIndex(this.selectedIndex = activeScroller.getScrollOffset() / rowHeight);
               this.refreshMaterialNames();
               ISFramework.consumeTouch(i);
               return;
            }

            // Page buttons step the filter through a worker, backward for the left button.
            if (tag.equals("page_left_hit") || tag.equals("page_right_hit")) {
               int direction = tag.equals("page_left_hit") ? -1 : 1;
               (this.worker = new PageFlipWorker(direction)).start();
               ISFramework.consumeTouch(i);
               return;
            }

            if (tag.equals("button_hit2") && itemCount > 0) {
               (this.worker = new FavoriteToggleWorker((IdName) this.itemList.get(this.selectedIndex))).start();
               ISFramework.consumeTouch(i);
               return;
            }
         }

         break;
      }

   }

   /**
    * Polls the native production state. 1 waits for the server with a timeout; 2 and 4 fetch the
    * result, move native to 3 and show the working frame; 3 runs the progress animation and, when
    * it completes, refreshes the slots and reports; 5 resets with a timeout message.
    */
   private void updateProductState() {
      int state = NativeConnection.getProductState();
      this.productState = state;
      switch (state) {
         case 1:
            // After 10000 units of accumulated frame delta the request is dropped and native is
            // reset.
            if ((this.serverTimeout += FrameTimer.getDeltaTime()) > 10000.0D) {
               this.progress = 0.0D;
               this.serverTimeout = 0.0D;
               NativeConnection.ProductInitialize();
               ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("channel_scene_server_timeout"));
            }
            break;
         case 2:
            this.productResult = NativeConnection.getProductResult();
            // Moving native to 3 sends the next updates into the animation branch.
            NativeConnection.setProductState(3);
            if (this.screenState == 2) {
               if (GameConfig.productionDetail == 2) {
                  if (GameConfig.productionFrameAlt == 1) {
                     NativeUImanager.gotoFrame(ssaFiles[0], 10);
                  } else {
                     NativeUImanager.gotoFrame(ssaFiles[0], 8);
                  }
               } else {
                  NativeUImanager.gotoFrame(ssaFiles[0], 3);
               }
            } else if (this.screenState == 3) {
               NativeUImanager.gotoFrame(ssaFiles[0], 6);
            }
            break;
         case 3:
            // The animation ends once progress passes calcProgressTarget; progress goes back to 0
            // and the result is applied.
            if ((this.progress += FrameTimer.getDeltaTime()) > this.calcProgressTarget()) {
               this.progress = 0.0D;
               this.serverTimeout = 0.0D;

               // Slots are refreshed from the inventory: a slot whose item is gone or has fewer
               // items left than one run takes is cleared; otherwise it takes the fresh copy.
               for (int slot = 0; slot < materialSlotCount; ++slot) {
                  if (this.materialSlots[slot] != null) {
                     Item latest = ItemManager.getInstance().findItemAny(this.materialSlots[slot].getUid());
                     if (latest == null) {
                        this.setMaterialSlot(slot, null, 0);
                     } else if (this.materialCounts[slot] > latest.getDisplayCount()) {
                        this.setMaterialSlot(slot, null, 0);
                     } else {
                        this.materialSlots[slot] = latest;
                     }
                  }
               }

               // Native is reset before reporting; showProductResult reads productResult, which
               // was fetched earlier.
               NativeConnection.ProductInitialize();
               if (this.screenState == 2) {
                  this.showProductResult();
                  if (GameConfig.productionDetail == 2) {
                     if (GameConfig.productionFrameAlt == 1) {
                        NativeUImanager.gotoFrame(ssaFiles[0], 9);
                     } else {
                        NativeUImanager.gotoFrame(ssaFiles[0], 7);
                     }
                  } else {
                     NativeUImanager.gotoFrame(ssaFiles[0], 2);
                  }
               } else if (this.screenState == 3) {
                  this.showEquipResult();
                  NativeUImanager.gotoFrame(ssaFiles[0], 5);
               }
            }
            break;
         case 4:
            this.productResult = NativeConnection.getUpgradeResult();
            NativeConnection.setProductState(3);
            if (this.screenState == 2) {
               if (GameConfig.productionDetail == 2) {
                  if (GameConfig.productionFrameAlt == 1) {
                     NativeUImanager.gotoFrame(ssaFiles[0], 10);
                  } else {
                     NativeUImanager.gotoFrame(ssaFiles[0], 8);
                  }
               } else {
                  NativeUImanager.gotoFrame(ssaFiles[0], 3);
               }
            } else if (this.screenState == 3) {
               NativeUImanager.gotoFrame(ssaFiles[0], 6);
            }
            break;
         case 5:
            ISFramework.log("\u30a8\u30e9\u30fc");
            this.progress = 0.0D;
            this.serverTimeout = 0.0D;
            NativeConnection.ProductInitialize();
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("channel_scene_server_timeout"));
            break;
         default:
            break;
      }

   }

   /**
    * Applies nextScreenState and pendingTab. Entering a screen moves the layouts to its frame and
    * resets selections, and entering the production screen also recomputes the matched recipe. A
    * tab change moves the picker layout to that frame and empties the list when the tab closes.
    */
   private void applyScreenChange() {
      if (this.screenState != this.nextScreenState) {
         this.screenState = this.nextScreenState;
         switch (this.screenState) {
            case 0:
               NativeUImanager.gotoFrame(ssaFiles[0], 4);
               this.scrollIndex = 0;
               this.selectedIndex = 0;
               break;
            case 1: {
               NativeUImanager.gotoFrame(ssaFiles[2], listFrame);
               int product = this.selectedProduct;
               int skillType = product + 1;
               // Without productionLayout3 the recipe list is fetched here, up to the capped level
               // plus levelMargin; with it, itemList comes from the workers.
               if (GameConfig.productionLayout3 == 0) {
                  this.itemList = NativeConnection.getRecipeList(skillType, Math.min(this.skillLevels[product], this.productionLevelCap) + this.levelMargin);
               }

               ListScroller recipeScroller = this.scrollAreas[1];
               int rowHeight = recipeScroller.getRowHeight();
               recipeScroller.update(this.itemList.size());
               // Scrolls so the selected recipe is the third visible row.
               recipeScroller.setScrollOffset((this.selectedIndex - 2) * rowHeight);
               recipeScroller.setSelectedIndex(this.selectedIndex);
               this.refreshMaterialNames();
               break;
            }
            case 2:
               if (GameConfig.productionDetail == 2) {
                  if (GameConfig.productionFrameAlt == 1) {
                     NativeUImanager.gotoFrame(ssaFiles[0], 9);
                  } else {
                     NativeUImanager.gotoFrame(ssaFiles[0], 7);
                  }
               } else {
                  NativeUImanager.gotoFrame(ssaFiles[0], 2);
               }

               this.pendingTab = 0;
               this.selectedItemIndex = -1;
               this.scrollAreas[0].setScrollOffset(0);
               NativeUImanager.gotoFrame(ssaFiles[3], 1);
               this.selectedGoodsId = this.estimateProductCost(this.selectedProduct + 1);
               break;
            case 3:
               NativeUImanager.gotoFrame(ssaFiles[0], 5);
               this.pendingTab = 0;
               this.selectedItemIndex = -1;
               this.scrollAreas[0].setScrollOffset(0);
               break;
            default:
               break;
         }
      }

      if (this.activeInfoTab != this.pendingTab) {
         this.activeInfoTab = this.pendingTab;
         NativeUImanager.gotoFrame(ssaFiles[1], this.pendingTab);
         if (this.activeInfoTab == 0) {
            this.filteredItems.clear();
         }
      }

   }

   /**
    * Expected combine success in percent, before the display cap. Strengthen: grade is (target
    * stars - 1) % 5 + 1; a weapon by category (low four bits equal to 3) scores capped refine + 5
    * + 50 - 10 * grade, other gear refine capped at 6 times 250 / 100 + 5 + 50 - 10 * grade.
    * Append: 100 minus 2 per weapon refine or 5 per other refine, minus 5 per material grade step.
    * A support item adds its table bonus.
    */
   private int calcEquipRate() {
      int rate = 0;
      int[] strengthBonus = new int[]{0, 5, 10, 20, 40, 0, 0, 0, 0, 0, 0, 20};
      int[] appendBonus = new int[]{0, 10, 20, 30, 40, 0, 0, 50};
      int itemBonus;
      if (this.selectedProduct == 6) {
         // Target stars 7 give grade 2; a weapon refined 4 scores 4 + 5 + 30 = 39, and other gear
         // refined 3 scores 750 / 100 = 7, then 7 + 5 + 30 = 42.
         int grade = (this.equipSlots[0].getStars() - 1) % 5 + 1;
         int base;
         if ((this.equipSlots[0].getCategory() & 0xf) == 3) {
            int refine = this.equipSlots[0].getAtk() - NativeConnection.getItemInfo(this.equipSlots[0].getItemId()).price;
            int capped = refine <= 15 ? refine : 15;
            base = capped + 5 + (50 - grade * 10);
         } else {
            int refine = this.equipSlots[0].getDef() - NativeConnection.getItemInfo(this.equipSlots[0].getItemId()).rarity;
            base = (refine <= 6 ? refine : 6) * 250 / 100 + 5 + (50 - grade * 10);
         }

         itemBonus = 0;
         if (this.equipSlots[2] != null) {
            // strengthBonus lines up with strengthItemIds by index.
            for (int i = 0; i < 12; ++i) {
               if (this.equipSlots[2].getItemId() == strengthItemIds[i]) {
                  itemBonus = strengthBonus[i];
               }
            }
         }

         rate = base;
      } else if (this.selectedProduct == 7) {
         // Here the grade starts at 0: material stars 3 give 2, so a weapon refined 5 scores 100 -
         // 10 - 10 = 80, and a support at index 2 of appendItemIds adds 20 for 100.
         int grade = (this.equipSlots[1].getStars() - 1) % 5;
         int base;
         if ((this.equipSlots[0].getCategory() & 0xf) == 3) {
            int refine = this.equipSlots[0].getAtk() - NativeConnection.getItemInfo(this.equipSlots[0].getItemId()).price;
            base = 100 - (refine <= 15 ? refine : 15) * 2;
         } else {
            int refine = this.equipSlots[0].getDef() - NativeConnection.getItemInfo(this.equipSlots[0].getItemId()).rarity;
            base = 100 - (refine <= 6 ? refine : 6) * 5;
         }

         int adjusted = base - grade * 5;
         itemBonus = 0;
         if (this.equipSlots[2] != null) {
            for (int i = 0; i < 8; ++i) {
               if (this.equipSlots[2].getItemId() == appendItemIds[i]) {
                  itemBonus = appendBonus[i];
               }
            }
         }

         rate = adjusted;
      } else {
         itemBonus = 0;
      }

      return rate + itemBonus;
   }

   /**
    * True when the uid is in one of the player's nine equipment slots; such equipment is skipped
    * when counting or picking materials.
    */
   private Boolean isShortcutItem(int uid) {
      for (int i = 0; i < 9; ++i) {
         if (uid == PlayerActor.getInstance().getEquipSlot(i)) {
            return Boolean.TRUE;
         }
      }

      return Boolean.FALSE;
   }

   /**
    * Builds the eleven entries of the preview grid, three per row: name, blank, price; category,
    * slot count, first slot; attack, defence, second slot; ability, trade note. Without a base
    * item the slot fields stay blank and the ability is looked up for 0.
    */
   private String[] buildShopInfoLines(Item item, boolean withBase) {
      String[] slotNames = new String[2];
      String empty = "";
      slotNames[0] = "";
      slotNames[1] = "";
      short ability;
      short slotCount;
      if (withBase) {
         ability = item.getStars();
         slotCount = item.getSlotCount();
         // Slot contents come from the item's slot ids, an id of 0 being shown as an empty slot;
         // slotNames has room for two.
         for (int i = 0; i < slotCount; ++i) {
            int slotItemId = item.getSlots()[i];
            slotNames[i] = slotItemId == 0 ? ISFramework.getString("shop_information_empty_slot") : NativeConnection.getItemInfo(slotItemId).name;
         }
      } else {
         ability = 0;
         slotCount = 0;
      }

      String priceFormat = AssetPaths.getLanguage() == 1 ? ISFramework.getString("shop_information_price_english")
            : ISFramework.getString("shop_information_price");
      return new String[]{item.getNameWithRefine(), "", String.format(priceFormat, Integer.valueOf(item.getSellPrice())) + "s", "[" + item.getCategoryName() + "]",
            withBase ? String.format(ISFramework.getString("shop_information_slot"), Integer.valueOf(slotCount)) : "", slotNames[0],
            String.format(ISFramework.getString("shop_information_atk"), Short.valueOf(item.getAtk())),
            String.format(ISFramework.getString("shop_information_def"), Short.valueOf(item.getDef())), slotNames[1],
            GameHolder.getInstance().getAbilityName(ability), !item.isTradeable() ? ISFramework.getString("cant_trade") : empty};
   }

   /**
    * Counts held stock of a material: stack sizes summed over consumables with the same code,
    * restricted to equal attack for special-category items. A non-consumable returns 1 as soon as
    * one is met.
    */
   private int countStock(Item item) {
      int total = 0;
      for (Item owned : (Vector<Item>) ItemManager.getInstance().getItemsByCode(item.getItemId())) {
         if (owned.isConsumable()) {
            int count;
            if (item.isSpecialCategory()) {
               if (item.getAtk() != owned.getAtk()) {
                  continue;
               }

               count = owned.getSlotCount();
            } else {
               count = owned.getSlotCount();
            }

            total += count;
            continue;
         }

         return 1;
      }

      return total;
   }

   /**
    * Same grid shape as buildShopInfoLines with the equipment fields left blank.
    */
   private String[] buildItemInfoLines(Item item) {
      String priceFormat = AssetPaths.getLanguage() == 1 ? ISFramework.getString("shop_information_price_english")
            : ISFramework.getString("shop_information_price");
      return new String[]{item.getNameWithRefine(), "", String.format(priceFormat, Integer.valueOf(item.getSellPrice())) + "s", "[" + item.getCategoryName() + "]", "", "",
            "", "", "", "", item.isTradeable() ? "" : ISFramework.getString("cant_trade")};
   }

   /**
    * Returns the recipe id that findRecipe matches to the slotted materials and counts for a
    * one-based skill, with each skill level capped and raised by levelMarginMax. Two slots with
    * the same item code return -1 at once.
    */
   private int estimateProductCost(int skillType) {
      TreeMap materials = new TreeMap();
      for (int slot = 0; slot < materialSlotCount; ++slot) {
         Item item = this.materialSlots[slot];
         if (item != null) {
            int itemId = item.getItemId();
            int count = this.materialCounts[slot];
            if (materials.containsKey(itemId)) {
               return -1;
            }

            materials.put(itemId, count);
         }
      }

      int[] levels = new int[6];
      for (int i = 0; i < 6; ++i) {
         levels[i] = Math.min(this.skillLevels[i], this.productionLevelCap) + this.levelMarginMax;
      }

      return NativeConnection.findRecipe(skillType, levels, materials);
   }

   /**
    * Goods codes 8532 to 8534 are kept off the bulk path in maxProductCount.
    */
   private boolean isSpecialGoods(int recipeId) {
      ItemInfo info = NativeConnection.getItemInfo(NativeConnection.getProductGoodsID(recipeId));
      if (info != null) {
         switch (info.id) {
            case 8532:
            case 8533:
            case 8534:
               return true;
            default:
               break;
         }
      }

      return false;
   }

   /**
    * Requires target and material slots filled and at least one item of code 9195 held, posting a
    * message for whichever is missing.
    */
   private boolean checkEquipMaterials() {
      if (this.equipSlots[0] != null && this.equipSlots[1] != null) {
         Vector kits = new Vector();
         kits = ItemManager.getInstance().getItemsByCode(9195);
         if (kits.size() == 0) {
            String message = ISFramework.getString("equip_combined_not_kit");
            ChatLog.getInstance().addMessage(8, 0, message);
            return false;
         }

         return true;
      }

      String message = ISFramework.getString("equip_combined_item_not_select");
      ChatLog.getInstance().addMessage(8, 0, message);
      return false;
   }

   /**
    * Narrows the picker list for combine mode, editing the given Vector in place except for the
    * support slot, which gets a new Vector. Support candidates are items from the mode's support
    * table. Target and material candidates exclude certain categories and dirty items, and
    * equipped items cannot be the material. Strengthen pairs must share category and stars and
    * start from grades 1 to 4; append pairs share category but differ in stars, and the material
    * needs a star.
    */
   private Vector filterEquipCandidates(Vector items) {
      if (this.hitIndex == 2) {
         Iterator iterator = items.iterator();
         Vector supports = new Vector();
         while (iterator.hasNext()) {
            Item item = (Item) iterator.next();
            if (item.isDirty()) {
               iterator.remove();
               continue;
            }

            if (this.selectedProduct == 6) {
               for (int i = 0; i < strengthItemIds.length; ++i) {
                  if (item.getItemId() == strengthItemIds[i]) {
                     supports.add(item);
                     break;
                  }
               }
            } else if (this.selectedProduct == 7) {
               for (int i = 0; i < appendItemIds.length; ++i) {
                  if (item.getItemId() == appendItemIds[i]) {
                     supports.add(item);
                     break;
                  }
               }
            }
         }

         return supports;
      }

      Iterator iterator = items.iterator();
      while (iterator.hasNext()) {
         Item item = (Item) iterator.next();
         int grade = (item.getStars() - 1) % 5 + 1;
         // Items with these category codes are removed from both slots.
         if (item.getCategory() == 132 || item.getCategory() == 148 || item.getCategory() == 24 || item.getCategory() == 88 || item.getCategory() == 104 || item.getCategory() == 120
               || item.getCategory() == 136) {
            iterator.remove();
            continue;
         }

         if (item.isDirty()) {
            iterator.remove();
            continue;
         }

         if (this.hitIndex == 1 && PlayerActor.getInstance().hasItemEquipped(item.getUid())) {
            iterator.remove();
            continue;
         }

         // Strengthen refuses rare-flagged items and bound items as the material.
         if (this.selectedProduct == 6 && this.hitIndex == 1 && item.hasRareFlag()) {
            iterator.remove();
            continue;
         }

         int product = this.selectedProduct;
         if (product == 6) {
            if (this.hitIndex == 1 && !item.isNotBound()) {
               iterator.remove();
               continue;
            }

            Item target = this.equipSlots[0];
            // With both slots filled, a candidate must differ from the other slot's item and match
            // its category and stars.
            if (target != null && this.equipSlots[1] != null) {
               for (int slot = 0; slot < 2; ++slot) {
                  Item selected = this.equipSlots[slot];
                  if (selected != null && slot != this.hitIndex) {
                     if (selected.getUid() == item.getUid()) {
                        iterator.remove();
                     } else if (item.getCategory() != this.equipSlots[slot].getCategory() || item.getStars() != this.equipSlots[slot].getStars()) {
                        iterator.remove();
                     }
                  }
               }
               continue;
            }

            // With no pair partner yet, only grades 1 to 4 qualify; since grade is (stars - 1) % 5
            // + 1, stars 5 and 10 give grade 5 and are removed.
            if (target == null && this.equipSlots[1] == null) {
               if (grade >= 1 && grade <= 4) {
                  continue;
               }

               iterator.remove();
               continue;
            }

            if (target != null && this.equipSlots[1] == null && this.hitIndex == 0) {
               if (grade >= 1 && grade <= 4) {
                  continue;
               }

               iterator.remove();
               continue;
            }

            Item material = this.equipSlots[1];
            if (material != null && target == null && this.hitIndex == 1) {
               if (grade >= 1 && grade <= 4) {
                  continue;
               }

               iterator.remove();
               continue;
            }

            if (target != null && this.hitIndex != 0 || material != null && this.hitIndex != 1) {
               for (int slot = 0; slot < 2; ++slot) {
                  Item selected = this.equipSlots[slot];
                  if (selected != null && slot != this.hitIndex) {
                     if (selected.getUid() == item.getUid()) {
                        iterator.remove();
                     } else if (item.getCategory() != this.equipSlots[slot].getCategory() || item.getStars() != this.equipSlots[slot].getStars()) {
                        iterator.remove();
                     }
                  }
               }
            }
            continue;
         }

         if (product == 7) {
            Item target = this.equipSlots[0];
            if (target != null && this.equipSlots[1] != null) {
               for (int slot = 0; slot < 2; ++slot) {
                  Item selected = this.equipSlots[slot];
                  if (selected != null && slot != this.hitIndex) {
                     if (selected.getUid() == item.getUid()) {
                        iterator.remove();
                     } else if (item.getCategory() != this.equipSlots[slot].getCategory() || item.getStars() == this.equipSlots[slot].getStars() || this.hitIndex == 1 && item.getStars() < 1) {
                        iterator.remove();
                     }
                  }
               }
               continue;
            }

            if (target == null && this.equipSlots[1] == null) {
               if (this.hitIndex == 1 && item.getStars() < 1) {
                  iterator.remove();
               }
               continue;
            }

            if (target != null && this.equipSlots[1] == null) {
               int slotIndex = this.hitIndex;
               if (slotIndex == 0) {
                  if (slotIndex == 1 && item.getStars() < 1) {
                     iterator.remove();
                  }
                  continue;
               }
            }

            Item material = this.equipSlots[1];
            if (material != null && target == null) {
               int slotIndex = this.hitIndex;
               if (slotIndex == 1) {
                  if (slotIndex == 1 && item.getStars() < 1) {
                     iterator.remove();
                  }
                  continue;
               }
            }

            if (target != null && this.hitIndex != 0 || material != null && this.hitIndex != 1) {
               for (int slot = 0; slot < 2; ++slot) {
                  Item selected = this.equipSlots[slot];
                  if (selected != null && slot != this.hitIndex) {
                     if (selected.getUid() == item.getUid()) {
                        iterator.remove();
                     } else if (item.getCategory() != this.equipSlots[slot].getCategory() || item.getStars() == this.equipSlots[slot].getStars() || this.hitIndex == 1 && item.getStars() < 1) {
                        iterator.remove();
                     }
                  }
               }
            }
         }
      }

      return items;
   }

   /**
    * Clears any combine slot holding this uid, so one item is never placed in two slots.
    */
   private void removeEquipByUid(int uid) {
      for (int slot = 0; slot < 3; ++slot) {
         Item item = this.equipSlots[slot];
         if (item != null && uid == item.getUid()) {
            this.equipSlots[slot] = null;
         }
      }
   }

   private void setEquipSlot(int slot, Item item) {
      this.equipSlots[slot] = item;
   }

   /**
    * Synchronized; FavoriteToggleWorker calls it from its own thread while drawRecipeList calls it
    * on the drawing side. Needs favoriteList to be non-null.
    */
   private synchronized boolean isFavorite(IdName recipe) {
      FavoriteRecord record = this.toFavoriteRecord(recipe);
      for (FavoriteRecord saved : (Vector<FavoriteRecord>) this.favoriteList) {
         if (record.matches(saved)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Changes one material slot and its count together and recomputes selectedGoodsId, so the goods
    * name, difficulty and goods-check button follow the slots.
    */
   private void setMaterialSlot(int slot, Item item, int count) {
      this.materialSlots[slot] = item;
      this.materialCounts[slot] = count;
      this.selectedGoodsId = this.estimateProductCost(this.selectedProduct + 1);
   }

   private void removeMaterialByUid(int uid) {
      for (int slot = 0; slot < materialSlotCount; ++slot) {
         Item item = this.materialSlots[slot];
         if (item != null && uid == item.getUid()) {
            this.setMaterialSlot(slot, null, 0);
         }
      }
   }

   /**
    * Largest run count allowed, or 0 meaning a single run without asking. Bulk applies when effect
    * 7427 is active, the goods are not special and the recipe level is at least 10 below the
    * capped skill level. Without bulk the recipe must allow plural runs and sit below the capped
    * level. The count is the smallest stock divided by per-run count over filled slots, capped at
    * 99.
    */
   private int maxProductCount(int recipeId) {
      boolean bulk = BattleEffectHandler.getInstance().findEffect(7427) != null && !this.isSpecialGoods(recipeId)
            && NativeConnection.getRecipeLevel(recipeId) + 10 <= Math.min(this.skillLevels[this.selectedProduct], this.productionLevelCap);
      if (!bulk) {
         if (!NativeConnection.getProductPlural(recipeId)) {
            return 0;
         }

         if (NativeConnection.getRecipeLevel(recipeId) >= Math.min(this.skillLevels[this.selectedProduct], this.productionLevelCap)) {
            return 0;
         }
      }

      int maxCount = -1;
      for (int slot = 0; slot < materialSlotCount; ++slot) {
         Item item = this.materialSlots[slot];
         if (item != null) {
            int uid = item.getUid();
            int needed = this.materialCounts[slot];
            Item owned = ItemManager.getInstance().findItemAny(uid);
            if (owned == null) {
               return 0;
            }

            // Slots needing 2 from a stock of 10 and 3 from 9 give 5 and 3 runs, so the limit is
            // 3.
            int times = this.countStock(owned) / needed;
            if (maxCount == -1 || maxCount > times) {
               maxCount = times;
            }
         }
      }

      int result = 99;
      // In bulk, equipment goods are also limited by free inventory slots, while upgrade recipes
      // take 99.
      if (bulk) {
         if (!NativeConnection.getProductType(recipeId)) {
            ItemInfo info = NativeConnection.getItemInfo(NativeConnection.getProductGoodsID(recipeId));
            if (info != null && new Item(info).isEquipment()) {
               maxCount = Math.min(maxCount, ItemManager.getInstance().getFreeSlots());
            }
         } else {
            maxCount = 99;
         }
      }

      if (maxCount <= 99) {
         result = maxCount;
      }

      // -1 means no slot was filled.
      if (result == -1) {
         return 0;
      }

      return result;
   }

   /**
    * Draws the active screen, then the preview panel, the detail popup and the dialog on top, in
    * that order.
    */
   public void draw() {
      int state = this.screenState;
      if (state == 0) {
         this.drawSkillSelect();
      } else if (state == 1) {
         this.drawRecipeList();
      } else if (state == 2) {
         this.drawProduction();
      } else if (state == 3) {
         this.drawEquipCombine();
      }

      if (GameConfig.productionLayout3 == 1 && this.shopInfoShown) {
         this.drawShopPreview();
      }

      // The detail popup closes itself when the selection no longer points into the current list.
      if (this.showDetail) {
         int index = this.selectedItemIndex;
         if (index >= 0 && index < this.filteredItems.size()) {
            Item item = (Item) this.filteredItems.get(this.selectedItemIndex);
            ShopSubDialog.getInstance().drawDialog(item);
         } else {
            this.showDetail = false;
         }
      }

      this.dialog.draw();
   }

   /**
    * Resets the scene for a new visit: loads layouts, rereads skill levels, clears slots and
    * selections, resets native production state, sets the level margins and cap, and configures
    * both scrollers and the preview geometry.
    */
   public void initialize() {
      this.nextScreenState = 0;
      this.screenState = 0;
      this.selectedProduct = -1;
      this.shopInfoShown = false;
      this.loadResources();
      Vector values = NativeConnection.getProductionLevels();
      for (int i = 0; i < 6; ++i) {
         this.skillLevels[i] = ((Integer) values.get(i)).intValue() / 100;
         this.skillExp[i] = (Integer) values.get(i);
      }

      for (int i = 0; i < materialSlotCount; ++i) {
         this.materialSlots[i] = null;
         this.materialCounts[i] = 0;
      }

      for (int i = 0; i < 3; ++i) {
         this.equipSlots[i] = null;
      }

      this.blinkTimer = 2000;
      this.blinkState = false;
      this.scrollIndex = 0;
      this.itemList.clear();
      this.selectedIndex = 0;
      this.activeInfoTab = 0;
      this.pendingTab = 0;
      this.filteredItems.clear();
      this.selectedItemIndex = -1;
      this.hitIndex = 0;
      this.selectedGoodsId = 0;
      this.filterIndex = 0;
      for (int i = 0; i < 6; ++i) {
         this.savedSelections[i] = 0;
      }

      this.dialog.close();
      this.dialog.close();
      this.infoMode = 0;
      this.serverTimeout = 0.0D;
      this.productState = 0;
      NativeConnection.ProductInitialize();
      this.progress = 0.0D;
      // With productionDetail 2 both margins become 10; otherwise the values set on the fields at
      // construction stay.
      if (GameConfig.productionDetail == 2) {
         this.levelMargin = 10;
         this.levelMarginMax = 10;
      }

      this.productionLevelCap = NativeConnection.getEnviromentValue(AccountManager.EnvironmentValue.ENV_PRODUCTIONLEVELCAP.ordinal());
      NativeUImanager.gotoFrame(ssaFiles[1], 1);
      // Scroller 0 uses the picker layout with visibleRows rows, scroller 1 the recipe layout with
      // 5 rows.
      int[] ssaIndex = new int[]{1, 2};
      int[] rows = new int[]{visibleRows, 5};
      for (int i = 0; i < 2; ++i) {
         this.scrollAreas[i].setup(ssaFiles[ssaIndex[i]], "scrollarea_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
         this.scrollAreas[i].setVisibleRows(rows[i], ListScroller.ScrollEvent.TOUCH_UP);
      }

      if (GameConfig.productionLayout3 == 1) {
         NativeUImanager.gotoFrame(ssaFiles[6], 2);
         int[] viewport = NativeUImanager.getPartsPosition(ssaFiles[6], "viewport");
         this.viewportBounds[0] = viewport[0];
         int viewHeight = Painter.getScreenHeight();
         int bottom = viewport[3];
         // A GL viewport measures y from the bottom of the screen, so y is screen height minus the
         // part's bottom edge.
         this.viewportBounds[1] = viewHeight - bottom;
         this.viewportBounds[2] = viewport[2] - viewport[0];
         this.viewportBounds[3] = bottom - viewport[1];
         // Spacing is twice the gap between the first info row's left edge and its centre.
         this.infoSpacing = (NativeUImanager.getPartsPosition(ssaFiles[6], "information_center0")[0]
               - NativeUImanager.getPartsPosition(ssaFiles[6], "information_str0")[0]) * 2;
         for (int i = 0; i < 12; ++i) {
            this.infoPositions[i] = NativeUImanager.getPartsPosition(ssaFiles[6], "information_str" + i);
         }
      }

      this.worker = null;
      this.showDetail = false;
      NativeUImanager.gotoFrame(ssaFiles[1], 0);
   }

   /**
    * Unloads the layouts and hides a loading indicator a worker may have left showing.
    */
   @Override
   protected void dispose() {
      this.unloadResources();
      if (ISFramework.isLoading()) {
         ISFramework.hideLoading();
      }
   }

   /**
    * Deletes each layout file listed in ssaFiles from the UI manager.
    */
   @Override
   public void unloadResources() {
      for (String file : ssaFiles) {
         NativeUImanager.deleteSsaFile(file);
      }
   }

   /**
    * Per-update logic: dialog, input delay, worker completion and screen changes, picker list
    * refresh, dialog results for the active screen, the combine blink, scrollers, native
    * production state, and leaving the scene when the player enters battle or holds cram items.
    */
   public void update() {
      // Under productionLayout3 the chat log is kept on tab 9 unless tab 3 is showing.
      if (GameConfig.productionLayout3 == 1 && ChatLog.getInstance().getTab() != 3) {
         ChatLog.getInstance().setTab(9);
      }

      this.dialog.update();
      double delay = this.delayTimer;
      if (delay > 0.0D && (this.delayTimer = delay - FrameTimer.getDeltaTime()) < 0.0D) {
         this.delayTimer = 0.0D;
      }

      if (GameConfig.productionLayout3 == 0) {
         this.applyScreenChange();
      } else {
         // A finished worker's results are applied here; while a worker is still running, screen
         // and tab changes wait.
         Thread running = this.worker;
         if (running != null && !running.isAlive()) {
            this.worker.applyResult();
            this.worker = null;
         }

         if (this.worker == null) {
            this.applyScreenChange();
         }
      }

      // The picker list is rebuilt on each update, so selectedItemIndex indexes a current list;
      // combine mode filters it with filterEquipCandidates.
      if (this.activeInfoTab != 0) {
         if (this.selectedProduct < 6) {
            this.filteredItems = ItemManager.getInstance().getFilteredItems(this.activeInfoTab - 1, 130);
         } else {
            this.filteredItems = this.filterEquipCandidates(ItemManager.getInstance().getFilteredItems(this.activeInfoTab - 1));
         }
      }

      int state = this.screenState;
      stateUpdate:
      {
         if (state == 1) {
            NativeUImanager.addAnimTime(ssaFiles[4], (int) FrameTimer.getDeltaTime());
            NativeUImanager.addAnimTime(ssaFiles[5], (int) FrameTimer.getDeltaTime());
            this.scrollAreas[1].update(this.itemList.size());
         } else if (state == 2) {
            if (this.activeInfoTab != 0) {
               // Picker open on the production screen: a confirmed number input places the
               // highlighted consumable in the open slot with the chosen count and closes the
               // picker.
               if (this.dialog.isFinished()) {
                  if (this.dialog.getResult() == 0) {
                     this.removeMaterialByUid(((Item) this.filteredItems.get(this.selectedItemIndex)).getUid());
                     this.setMaterialSlot(this.hitIndex, (Item) this.filteredItems.get(this.selectedItemIndex), this.dialog.getValue());
                     this.scrollIndex = 0;
                     this.pendingTab = 0;
                     this.selectedItemIndex = -1;
                  }

                  this.dialog.close();
               }
            } else if (this.dialog.isFinished()) {
               if (this.dialog.getResult() == 0) {
                  this.startProduction(this.estimateProductCost(this.selectedProduct + 1), this.dialog.getValue());
               }

               this.dialog.close();
            }
         } else if (state == 3) {
            if (this.activeInfoTab != 0) {
               // Picker open in combine mode: confirming the empty-list message closes the picker.
               if (this.dialog.isFinished() && this.dialog.getResult() == 0) {
                  this.scrollIndex = 0;
                  this.pendingTab = 0;
                  this.selectedItemIndex = -1;
                  this.dialog.close();
                  break stateUpdate;
               }

               if (this.filteredItems.size() == 0 && !this.dialog.isOpen()) {
                  int slot = this.hitIndex;
                  if (slot == 0) {
                     this.dialog.showMessage(new String[]{"", ISFramework.getString("equip_combined_item_not_target")}, ISFramework.getString("ok"));
                  } else if (slot == 1) {
                     this.dialog.showMessage(new String[]{"", ISFramework.getString("equip_combined_item_not_material")}, ISFramework.getString("ok"));
                  } else {
                     this.dialog.showMessage(new String[]{"", ISFramework.getString("equip_combined_item_not_support")}, ISFramework.getString("ok"));
                  }
               }
            } else {
               // Picker closed: yes on the combine confirmation sends the target, material and
               // support uids, with 0 for no support.
               if (this.dialog.isFinished() && this.dialog.getResult() == 0) {
                  Item support = this.equipSlots[2];
                  int supportUid;
                  if (support != null) {
                     supportUid = support.getUid();
                  } else {
                     supportUid = 0;
                  }

                  int product = this.selectedProduct;
                  if (product == 6) {
                     NativeConnection.sendEquipStrengthMaterialData(this.equipSlots[0].getUid(), this.equipSlots[1].getUid(), supportUid);
                  } else if (product == 7) {
                     NativeConnection.sendEquipAppendMaterialData(this.equipSlots[0].getUid(), this.equipSlots[1].getUid(), supportUid);
                  }

                  this.dialog.close();
                  break stateUpdate;
               }

               if (this.dialog.isFinished() && this.dialog.getResult() == 1) {
                  this.dialog.close();
                  break stateUpdate;
               }
            }

            // The blink timer runs only while a support item is set; each time it falls below zero
            // the label swaps and the timer restarts at 2000.
            if (this.equipSlots[2] != null && (this.blinkTimer = (short) (int) (this.blinkTimer - FrameTimer.getDeltaTime())) < 0) {
               this.blinkState ^= true;
               this.blinkTimer = 2000;
            }
         }
      }

      this.scrollAreas[0].update(this.filteredItems.size());
      this.updateProductState();
      // Outside battle and with no target, the scene returns to scene 3 once idle if cram items
      // exist; in battle or with a target it returns as soon as it is idle, with a message.
      if (!MonsterManager.getInstance().isInBattle() && PlayerActor.getInstance().getTargetId2() == -1) {
         if (!this.isBusy() && ItemManager.getInstance().getCramItems().size() > 0) {
            SceneManager.changeScene(3);
            return;
         }
      } else if (!this.isBusy()) {
         SceneManager.changeScene(3);
         ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("product_battle_error"));
      }
   }

   public boolean canLeave() {
      return !this.isBusy();
   }

   /**
    * Busy while progress runs or the native production state is nonzero; handleTouch and canLeave
    * depend on it.
    */
   public Boolean isBusy() {
      if (this.progress > 0.0D) {
         return Boolean.TRUE;
      }

      if (this.productState != 0) {
         return Boolean.TRUE;
      }

      return Boolean.FALSE;
   }

   /**
    * Reads four bytes after a leading short from native fortune info, or returns four -1 bytes
    * when there is none. computeDifficulty uses bytes 0, 1 and 3.
    */
   public byte[] readFortuneBytes() throws IOException {
      byte[] fortune = new byte[]{-1, -1, -1, -1};
      byte[] fortuneInfo = NativeConnection.getFortuneInfo();
      if (fortuneInfo == null) {
         return fortune;
      }

      ByteArrayInputStream byteIn = new ByteArrayInputStream(fortuneInfo);
      DataInputStream dataIn = new DataInputStream(byteIn);
      NativeConnection.readShort(dataIn);
      byte first = NativeConnection.readByte(dataIn);
      byte second = NativeConnection.readByte(dataIn);
      byte third = NativeConnection.readByte(dataIn);
      byte fourth = NativeConnection.readByte(dataIn);
      fortune[0] = first;
      fortune[1] = second;
      fortune[2] = third;
      fortune[3] = fourth;
      return fortune;
   }

   /**
    * Length of the progress animation: GameHolder stat 244 times 100 plus 3000, at least 500. Stat
    * 5 gives 3500; stat -30 gives 0 and so 500.
    */
   public double calcProgressTarget() {
      double target = GameHolder.getInstance().getStatValue(244) * 100 + 3000.0D;
      if (target < 500.0D) {
         return 500.0D;
      }

      return target;
   }

   /**
    * Maps a zero-based production skill index to the numbering used by fortune byte 3; other
    * indexes give -1.
    */
   public int mapSkillType(int skillIndex) {
      switch (skillIndex) {
         case 0:
            return 0;
         case 1:
            return 3;
         case 2:
            return 2;
         case 3:
            return 4;
         case 4:
            return 5;
         case 5:
            return 1;
         default:
            return -1;
      }
   }

   /**
    * Routes touches by priority: nothing while a worker runs under productionLayout3, then the
    * detail popup's close button, then nothing while busy, then an open dialog, then the preview
    * panel, and finally the handler for the active screen when the input delay is 0.
    */
   public void handleTouch() {
      if (GameConfig.productionLayout3 != 1 || this.worker == null) {
         if (this.showDetail) {
            if (ShopSubDialog.getInstance().checkCloseHit()) {
               this.showDetail = false;
               return;
            }
         } else if (!this.isBusy()) {
            if (this.dialog.isOpen()) {
               this.dialog.handleTouch();
               return;
            }

            if (GameConfig.productionLayout3 == 1 && this.shopInfoShown) {
               this.handleViewportTouch();
               return;
            }

            if (!this.dialog.isOpen() && this.delayTimer == 0.0D) {
               int state = this.screenState;
               if (state != 0) {
                  if (state == 1) {
                     this.handleRecipeTouch();
                     return;
                  }

                  if (state == 2) {
                     this.handleProductionTouch();
                     return;
                  }

                  if (state == 3) {
                     this.handleEquipTouch();
                     return;
                  }
               } else {
                  this.handleSelectTouch();
               }
            }
         }
      }
   }

   /**
    * Uses the highlighted picker item. Locked items, and bound items on the production screen, are
    * refused. Production consumables ask for a count in the number dialog, handled in update;
    * other production items go into the open slot with count 1, and combine items into the open
    * combine slot. A slot already holding the same uid is emptied first.
    */
   public void useSelectedItem() {
      ListScroller activeScroller = this.scrollAreas[0];
      int index = this.selectedItemIndex;
      if (index != -1) {
         Item item = (Item) this.filteredItems.get(index);
         if (item != null) {
            if (item.hasLockFlag()) {
               ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("product_lock"));
               return;
            }

            if (this.screenState == 2 && !item.isNotBound()) {
               ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("product_cant_set"));
               return;
            }

            if (item.isConsumable() && this.selectedProduct < 6) {
               int count = item.getSlotCount();
               this.dialog.showNumberInput(ISFramework.getString("product_use"), ISFramework.getString("determined"), ISFramework.getString("cancel"), 1, count);
               return;
            }

            if (this.selectedProduct < 6) {
               this.removeMaterialByUid(item.getUid());
               this.setMaterialSlot(this.hitIndex, item, 1);
            } else {
               this.removeEquipByUid(item.getUid());
               this.setEquipSlot(this.hitIndex, item);
               if (this.hitIndex == 2) {
                  this.blinkTimer = 2000;
                  this.blinkState = false;
               }
            }

            this.selectedItemIndex = -1;
            this.scrollIndex = 0;
            this.pendingTab = 0;
            activeScroller.clearSelection();
            activeScroller.resetScroll();
            return;
         }

         // A null entry clears the selection but leaves the picker open.
         this.selectedItemIndex = -1;
         this.scrollIndex = 0;
         activeScroller.clearSelection();
         activeScroller.resetScroll();
      }
   }

   /**
    * Thread whose run does the slow part; update calls applyResult after the thread has finished,
    * so applyResult may write scene fields.
    */
   private abstract class AsyncWorker extends Thread {
      public abstract void applyResult();
   }

   /**
    * Loads the skill's recipe list and entries in its constructor on the calling thread, then
    * favourites and the unfiltered list in run; applyResult installs what was produced and sets
    * the filter to 0.
    */
   private class RecipeLoadWorker extends AsyncWorker {
      private Vector recipes = null;
      private Vector entries = null;
      private Vector favorites = null;
      private Vector filtered = null;
      private int filter = -1;

      public RecipeLoadWorker() {
         super();
         // The loading indicator shown here is hidden by applyResult.
         ISFramework.showLoading();
         this.entries = ProductionScene.this.buildProductEntries(this.recipes = NativeConnection.getRecipeList(ProductionScene.this.selectedProduct + 1,
               Math.min(ProductionScene.this.skillLevels[ProductionScene.this.selectedProduct], ProductionScene.this.productionLevelCap) + ProductionScene.this.levelMargin));
      }

      @Override
      public void applyResult() {
         Vector loadedRecipes = this.recipes;
         if (loadedRecipes != null) {
            ProductionScene.this.recipes = loadedRecipes;
         }

         Vector loadedEntries = this.entries;
         if (loadedEntries != null) {
            ProductionScene.this.productEntries = loadedEntries;
         }

         Vector loadedFavorites = this.favorites;
         if (loadedFavorites != null) {
            ProductionScene.this.favoriteList = loadedFavorites;
         }

         Vector loadedList = this.filtered;
         if (loadedList != null) {
            ProductionScene.this.itemList = loadedList;
         }

         int loadedFilter = this.filter;
         if (loadedFilter >= 0) {
            ProductionScene.this.filterIndex = loadedFilter;
         }

         ISFramework.hideLoading();
      }

      @Override
      public void run() {
         this.favorites = ProductionScene.this.loadFavorites();
         this.filter = 0;
         this.filtered = ProductionScene.this.copyFiltered(this.recipes, 0);
      }
   }

   /**
    * Moves the recipe filter one step left or right, filtering recipes on the worker thread.
    */
   private class PageFlipWorker extends AsyncWorker {
      private int direction;
      private int itemIndex;
      private int category;
      private Vector list;

      public PageFlipWorker(int direction) {
         super();
         this.direction = direction;
         this.itemIndex = -1;
         this.category = -1;
         this.list = null;
      }

      @Override
      public void applyResult() {
         // Installs the new list only when run completed; the old filter's selection is saved
         // first and the new filter's saved selection restored.
         if (this.list != null && this.itemIndex >= 0 && this.category >= 0) {
            ProductionScene.this.savedSelections[ProductionScene.this.filterIndex] = ProductionScene.this.selectedIndex;
            ProductionScene.this.selectedIndex = this.itemIndex;
            ProductionScene.this.filterIndex = this.category;
            ProductionScene.this.itemList = this.list;
            ListScroller recipeScroller = ProductionScene.this.scrollAreas[1];
            recipeScroller.update(ProductionScene.this.itemList.size());
            recipeScroller.setScrollOffset((ProductionScene.this.selectedIndex - 2) * recipeScroller.getRowHeight());
            recipeScroller.setSelectedIndex(ProductionScene.this.selectedIndex);
            ProductionScene.this.refreshMaterialNames();
            ISFramework.hideLoading();
         }
      }

      @Override
      public void run() {
         ISFramework.showLoading();
         // Wraps through six filters: filter 0 with direction -1 becomes (0 + 6 - 1) % 6 = 5.
         int next = this.category = (ProductionScene.this.filterIndex + 6 + this.direction) % 6;
         this.list = ProductionScene.this.copyFiltered(ProductionScene.this.recipes, next);
         // A saved selection past the end of the new list falls back to its last row, or 0 when
         // the list is empty.
         if ((this.itemIndex = ProductionScene.this.savedSelections[this.category]) >= this.list.size()) {
            this.itemIndex = Math.max(this.list.size() - 1, 0);
         }
      }
   }

   /**
    * Adds or removes the recipe from favourites on its own thread; mode records 0 for a removal
    * and 1 for an addition.
    */
   private class FavoriteToggleWorker extends AsyncWorker {
      private int mode;
      private IdName record;
      private Vector result;

      public FavoriteToggleWorker(IdName record) {
         super();
         this.record = record;
         this.result = null;
      }

      @Override
      public void applyResult() {
         ProductionScene.this.favoriteList = this.result;
         // Removing a favourite while the favourites filter is shown also drops the row and moves
         // the selection up one, floored at 0.
         if (this.mode == 0 && ProductionScene.this.filterIndex == 5) {
            ProductionScene.this.itemList.remove(ProductionScene.this.selectedIndex);
            ProductionScene.this.selectedIndex = ProductionScene.this.selectedIndex - 1;
            if (ProductionScene.this.selectedIndex < 0) {
               ProductionScene.this.selectedIndex = 0;
            }

            ProductionScene.this.refreshMaterialNames();
         }

         ISFramework.hideLoading();
      }

      @Override
      public void run() {
         ISFramework.showLoading();
         if (ProductionScene.this.isFavorite(this.record)) {
            this.result = ProductionScene.this.removeFavorite(this.record);
            this.mode = 0;
            return;
         }

         this.result = ProductionScene.this.addFavorite(this.record);
         this.mode = 1;
      }
   }

   /**
    * Cached per-recipe data for filters and favourites: productType 1 marks upgrade recipes, and
    * baseStat is the material info value that refine is measured from.
    */
   private class ProductEntry {
      public int recipeId;
      public int productType;
      public Vector skills;
      public Vector materials;
      public int baseStat;

      public ProductEntry(int recipeId, int productType, Vector skills, Vector materials, int baseStat) {
         this.recipeId = recipeId;
         this.productType = productType;
         this.skills = skills;
         this.materials = materials;
         this.baseStat = baseStat;
      }
   }

   /**
    * Orders items ascending by slot count, then active slot count, refine, grade ((stars - 1) % 5
    * + 1), and finally attack for weapons or defence for others, so a sorted list starts with the
    * item lowest on these keys.
    */
   class ProductEntryComparator implements Comparator {
      public int compareProducts(Item first, Item second) {
         int diff = first.getSlotCount() - second.getSlotCount();
         if (diff == 0) {
            diff = first.getActiveSlotCount() - second.getActiveSlotCount();
            if (diff == 0) {
               diff = first.getRefine() - second.getRefine();
               if (diff == 0) {
                  diff = (first.getStars() - 1) % 5 + 1 - ((second.getStars() - 1) % 5 + 1);
                  if (diff == 0) {
                     short firstValue;
                     short secondValue;
                     if (first.isWeaponCategory()) {
                        firstValue = first.getAtk();
                        secondValue = second.getAtk();
                     } else {
                        firstValue = first.getDef();
                        secondValue = second.getDef();
                     }

                     return firstValue - secondValue;
                  }
               }
            }
         }

         return diff;
      }

      @Override
      public int compare(Object first, Object second) {
         return this.compareProducts((Item) first, (Item) second);
      }
   }

   /**
    * Stored favourite: three skill pairs, the goods type, the recipe name and five material pairs,
    * padded with (-1, -1) by toFavoriteRecord.
    */
   class FavoriteRecord {
      ItemCount[] skills;
      int goodsType;
      String name;
      ItemCount[] materialsList;

      public FavoriteRecord(ItemCount[] skills, int goodsType, String name, ItemCount[] materialsList) {
         this.skills = skills;
         this.goodsType = goodsType;
         this.name = name;
         this.materialsList = materialsList;
      }

      /**
       * Equal when type, name and every skill and material pair match by position.
       */
      public boolean matches(FavoriteRecord other) {
         if (other == null) {
            return false;
         }

         if (this.goodsType == other.goodsType && this.name.equals(other.name)) {
            for (int i = 0; i < 3; ++i) {
               if (this.skills[i].getId() != other.skills[i].getId() || this.skills[i].getCount() != other.skills[i].getCount()) {
                  return false;
               }
            }

            for (int i = 0; i < 5; ++i) {
               if (this.materialsList[i].getId() != other.materialsList[i].getId() || this.materialsList[i].getCount() != other.materialsList[i].getCount()) {
                  return false;
               }
            }

            return true;
         }

         return false;
      }
   }
}
