/*
 * Runs a smithing screen with three modes held in productionType: 0 upgrades an owned item, 1
 * creates an item and 2 smelts one, each from recipe lists loaded from the native layer. open()
 * loads the layouts and posts refreshTask, which fills the recipe caches, sets waitingForResult
 * and closes the waiting dialog. After that, update() polls timers and server results,
 * processInput() routes touches to whichever layer is on top, and draw() paints the layers in a
 * fixed order. displayedItems is kept index-aligned with displayedStrengthItems or
 * displayedCreateItems and is rebuilt from cached full lists by category tab and search text. The
 * selected row determines materialItems, and a confirmed request goes to NativeConnection, whose
 * reply update() turns into dialogs or a timed success sequence.
 */
package app.skill;

import android.opengl.GLU;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.AssetPaths;
import app.core.ErrorLogger;
import app.core.FeatureFlags;
import app.core.FrameTimer;
import app.core.GameConfig;
import app.group.ChoiceList;
import app.group.MessageDialog;
import app.group.DragHandler;
import app.group.ItemSearchWindow;
import app.group.ListScroller;
import app.input.ChatInput;
import app.input.InputLock;
import app.input.TouchInput;
import app.math.Vector3;
import app.relic.GameHolder;
import app.ui.party.ButtonGroup;
import app.ui.party.ChatLog;
import app.ui.party.ColorRect;
import app.ui.party.Painter;
import game.battle.CharacterState;
import game.battle.PlayerActor;

public class StrengthProductionScreen {
  /**
   * Category dropdown for the current mode, rebuilt by initStrengthTab, initCreateTab or
   * initSmeltTab. While it is expanded, handleInput skips list taps and button events, and the
   * button labels are drawn dimmed.
   */
  ChoiceList tabMenu;
  
  /**
   * True while the preview popup is shown. startUpgrade and startSmeltOrCreate set it and
   * clearProductionState clears it. While it is true, handleInput only feeds touches to
   * updateProductionInfo.
   */
  boolean productInfoOpen;
  
  /**
   * Item shown in the preview's main panel: a clone of the chosen row for create and smelt, or an
   * item built by startUpgrade with the recipe's attack and defense bonuses added.
   */
  Item selectedItem;
  
  /**
   * Used in upgrade mode only. It is a clone of materialItems[0], drawn in the preview's second
   * panel at the info2Positions anchors.
   */
  Item productItem;
  
  /**
   * Width of one info column, set in open() to twice the horizontal gap between the
   * information_center0 and information_str0 parts. Columns in the preview are placed at
   * half-width steps of it.
   */
  int columnWidth;
  
  /**
   * Height of both the eye and the look-at target passed to gluLookAt in drawProductionInfo, which
   * clamps it to 0.5..3.0 each frame. Vertical drags on the viewport change it.
   */
  float cameraZoom;
  
  /**
   * Spin speed of the preview model. Horizontal drags add to it. drawProductionInfo caps it at
   * 0.25, subtracts it times the frame delta from cameraPos.y and then multiplies it by 0.98, so a
   * spin slows down once the finger lifts.
   */
  float cameraTilt;
  
  /**
   * Base font size, taken in open() from the height of the page_center part. drawProductionInfo
   * lowers it to 91% while it draws and then restores it, and update() passes it to the drag
   * cells.
   */
  private int textSize;
  
  /**
   * Animation time passed to the model's render call. It grows by 0.45 per unit of frame delta,
   * but only while the 3D preview is being drawn.
   */
  float animAngle;
  
  /**
   * Loader posted by open() to the framework handler. unload() removes it, so a post that has not
   * run yet is dropped when the screen closes.
   */
  Runnable refreshTask;
  
  /**
   * Last touch point inside the preview viewport, together with viewportX. A DOWN sets both, and
   * each MOVE measures its delta from them and then stores the new point.
   */
  float viewportY;
  
  float viewportX;
  
  /**
   * Newest recipe date in the upgrade list, found by refreshStrengthData. While hasNewerItems is
   * set, rows carrying this exact date are drawn with the NEW label.
   */
  Date strengthDate;
  
  /**
   * Newest recipe date for create and smelt. It is written by both refreshCreateList and
   * refreshSmeltList, so it reflects whichever of the two loaded last.
   */
  Date createDate;
  
  /**
   * Copy of the player's character used only for the 3D preview, with the previewed item put on.
   * clearProductionState sets it to null so the next preview builds a new copy.
   */
  CharacterState productionModel;
  
  /**
   * Button built in open() only when FeatureFlags is enabled. draw() and processInput() touch it
   * only under the same check, so it may be null otherwise.
   */
  private ColorRect materialGetButton;
  
  /**
   * Row selected in the visible list. It indexes displayedItems and the aligned recipe list at
   * once, and the material refresh methods pull it back into range before use.
   */
  private int selectedIndex;
  
  String[] materialNames;
  
  /**
   * Value reported by update(). It is -2 after open(). Every close request sets it to 0, which
   * update() reports as -1.
   */
  int resultCode = -2;
  
  /**
   * True when at least one recipe in the current list is dated later than the default date. The
   * refresh methods copy it into hasNewStrength or hasNewCreate on first load and back out of them
   * on later loads.
   */
  boolean hasNewerItems = false;
  
  /**
   * Full upgrade list built on the first refreshStrengthData call. While it is empty, the next
   * call fetches from the native layer again; otherwise the displayed lists are restored from this
   * list.
   */
  List allStrengthItems = new CopyOnWriteArrayList();
  
  /**
   * Full create list after the first refreshCreateList call, with category-5 rows removed.
   * Category and search filters start from this list.
   */
  List allCreateItems = new CopyOnWriteArrayList();
  
  /**
   * Full smelt list after the first refreshSmeltList call, holding only category-5 rows.
   */
  List allSmeltItems = new CopyOnWriteArrayList();
  
  /**
   * Upgrade recipes aligned index for index with allStrengthItems. createItemData and
   * smeltItemData below are aligned the same way with their item lists.
   */
  List strengthItemData = new CopyOnWriteArrayList();
  
  List createItemData = new CopyOnWriteArrayList();
  
  List smeltItemData = new CopyOnWriteArrayList();
  
  /**
   * Cached NEW flag for the upgrade list, restored into hasNewerItems whenever the upgrade mode is
   * reloaded from cache.
   */
  boolean hasNewStrength = false;
  
  /**
   * Cached NEW flag for create and smelt. Both refreshCreateList and refreshSmeltList write it on
   * their first load.
   */
  boolean hasNewCreate = false;
  
  /**
   * Set true by refreshTask after the first lists are loaded. Until then, processInput handles
   * only escape and the dialog. update() shows the loading message while it is false and some
   * upgrade recipes are already present.
   */
  boolean waitingForResult = false;
  
  /**
   * Rows shown in the list after category and search filtering. Index i matches index i of
   * displayedStrengthItems in upgrade mode, or of displayedCreateItems in create and smelt mode.
   */
  List displayedItems = new CopyOnWriteArrayList();
  
  /**
   * Rows of the materials panel for the selected recipe. The needed count of each row is stored in
   * its slot-count field. In upgrade mode, index 0 is the item being upgraded, and exactly one
   * copy of it is needed.
   */
  List materialItems = new CopyOnWriteArrayList();
  
  /**
   * Upgrade recipes aligned with displayedItems; displayedCreateItems below plays the same role
   * for create and smelt.
   */
  List displayedStrengthItems = new CopyOnWriteArrayList();
  
  List displayedCreateItems = new CopyOnWriteArrayList();
  
  /**
   * Owned copies of the item to upgrade, filled when the action button is pressed in upgrade mode.
   * selectedEquipIndex picks the copy whose uid is sent.
   */
  private List equipCandidates = new CopyOnWriteArrayList();
  
  /**
   * True while the description popup of the selected candidate covers the equip chooser. The
   * iw_desc_hit event toggles it, and the popup's close hit clears it.
   */
  private boolean equipMenuMode = false;
  
  /**
   * True when more than one owned copy can be upgraded. processInput and draw() then show the
   * equip chooser instead of the confirmation until a copy is picked.
   */
  boolean multiEquipMode = false;
  
  int selectedEquipIndex = 0;
  
  /**
   * Active mode: 0 for upgrade, 1 for create, 2 for smelt. Every per-mode branch in this class
   * tests these three values.
   */
  int productionType = 0;
  
  /**
   * Mode chosen by the select buttons. handleInput copies it into productionType at the start of
   * its next call, so the reload never runs inside the touch-event loop.
   */
  int pendingType = 0;
  
  /**
   * Set once a request is sent. It blocks further confirmation taps and new action-button presses
   * until update() sees the dialog finish. open() resets it.
   */
  boolean confirmSent = false;
  
  /**
   * Color of the NEW label, recomputed every update() from animTime.
   */
  private int glowColor = 0;
  
  /**
   * Advanced by 0.2 per update() call. It drives the NEW glow and the sideways bob of the preview
   * arrow.
   */
  private double animTime = 0.0D;
  
  /**
   * Category tab whose filter is applied. lastCategory holds the index just read from tabMenu, and
   * a difference between the two triggers a list rebuild.
   */
  int categoryIndex = 0;
  
  int lastCategory = 0;
  
  /**
   * 1 while the confirmation or the equip chooser is up, 0 otherwise. Wherever it changes, the
   * confirmation layout is also moved to frame 1 or frame 0 to match.
   */
  int confirmState = 0;
  
  /**
   * One text cell per info entry of the preview's first panel; materialCells does the same for the
   * second panel. An entry too wide for its cell is drawn through its cell instead of as plain
   * text.
   */
  private List productionInfoCells = new ArrayList();
  
  private List materialCells = new ArrayList();
  
  /**
   * Set when a material row with a nonzero item id is tapped. processInput then only checks the
   * detail popup's close hit, and draw() shows that popup for materialItems[pressedMaterialIndex].
   */
  private boolean hasMaterialPressed = false;
  
  private int pressedMaterialIndex = 0;
  
  /**
   * Step counter for the success sequence. update() sets it to 0 on a success reply, raises it
   * once per call and sets it to 100 when done, so any value of 100 or more means no sequence is
   * running.
   */
  private int resultStep = 100;
  
  /**
   * Current search keyword. An empty string means no filtering, and drawSearchBar shows a hint
   * instead.
   */
  private String searchText = "";
  
  /**
   * 0 when idle. 1 while the text entry opened by handleSearchInput is pending, until
   * handleSearchResult sees it finish.
   */
  private int searchState = 0;
  
  /**
   * The single dialog used for the waiting, loading, result and failure messages. While it is
   * open, processInput handles nothing else.
   */
  private MessageDialog dialog = new MessageDialog();
  
  /**
   * Scroller for the main recipe list, set up in open() with five visible rows. The paging arrows
   * jump by the same five rows.
   */
  private ListScroller listScroll = new ListScroller();
  
  /**
   * Passed as the second vector to the model's render call. Only its y changes, reduced each frame
   * by cameraTilt times the frame delta, which gives the spin.
   */
  Vector3 cameraPos = new Vector3();
  
  /**
   * Preview viewport as x, y, width and height. y is measured from the bottom of the screen, as GL
   * viewports expect. Drag deltas are divided by the width and the height.
   */
  int[] viewportRect = new int[4];
  
  /**
   * Collapsed size of the tab menu: the weapon_type part plus 10 px on each axis. The height is
   * doubled while the menu is expanded.
   */
  int[] tabMenuSize = new int[2];
  
  /**
   * Text anchors of information_str0..11 for the first preview panel, and in info2Positions of
   * information2_str0..11 for the second. Both are read in open() and again on each preview frame,
   * because the layout frame chosen there changes.
   */
  int[][] infoPositions = new int[12][4];
  
  int[][] info2Positions = new int[12][4];
  
  /**
   * Two paging-arrow animations, loaded in open() and placed at anime_pos0 and anime_pos1 by
   * drawAnimation.
   */
  private static final String[] arrowAnimeFiles = new String[] { "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat" };
  
  /**
   * Part names whose index order confirmPositions follows: 0 title, 1 yes label, 2 no label, 3
   * item column, 4 count column, 5 message.
   */
  private static final String[] confirmPartNames = new String[] { "confirm_center", "confirm_yes_center", "confirm_no_center", "confirm_scroll_item_str", "confirm_scroll_num_str", "confirm_comment_center" };
  
  /**
   * Each entry is replaced by the rect returned in loadConfirmAssets, so drawConfirmDialog can
   * read indexes up to [3] only after that call.
   */
  private int[][] confirmPositions = new int[6][2];
  
  /**
   * Scroller for the confirmation's material rows, set to six visible rows. Its row count is the
   * number of materials plus one.
   */
  private ListScroller createScroll = new ListScroller();
  
  /**
   * Smith whose recipes loadStrengthItems and loadCreateItems fetch and whose id goes with every
   * request. It is static and public, so its current value at load time is what counts.
   */
  public static int smithId = 100;
  
  /**
   * Scroller for the equip chooser, set up in open() with five visible rows.
   */
  private ListScroller equipScroll = new ListScroller();
  
  /**
   * Full-screen rectangle drawn behind the confirmation and the dialog, but only when no success
   * sequence is running.
   */
  private ColorRect noticeBox = new ColorRect(0, 0, Painter.getScreenWidth(), Painter.getScreenHeight());
  
  /**
   * Item search window used as a name index. The refresh methods look up items by name and take
   * the refined display name of the first hit with the same id.
   */
  ItemSearchWindow materialLookup;
  
  /**
   * Title drawn at the smith_title part by drawHeader. It is static and public, so it keeps
   * whatever value was assigned last.
   */
  public static String smithTitle = "";
  
  /**
   * Arrow icon in the preview popup, loaded in open(). draw() moves it sideways with animTime.
   */
  ButtonGroup typeArrowIcon;
  
  /**
   * Texture sheets for the layouts. Index 0 is loaded together with a layout, and the others are
   * added to it afterwards.
   */
  private static final String[] uiPartFiles = new String[] {
                      "/ui/parts01.dat",
                      "/ui/parts_icon01.dat",
                      "/ui/parts02.dat" };
  
  /**
   * Number of material rows the layout provides (material_str0..4 and material_hit0..4). Drawing
   * and hit tests loop over exactly this many.
   */
  private static int materialSlots = 5;
  
  /**
   * True between open() and unload().
   */
  public static boolean isOpen = false;
  
  /**
   * Creates 12 text cells for each preview panel, one per text row, each limited to five lines,
   * plus the search window and the arrow icon. Layouts and textures are loaded later by open().
   */
  public StrengthProductionScreen() {
    this.noticeBox.setColors(-1610612736, -1610612736, -1610612736, -1610612736);
    this.materialLookup = new ItemSearchWindow();
    for (int i = 0; i < 12; i++) {
      this.productionInfoCells.add(new DragHandler());
      ((DragHandler)this.productionInfoCells.get(i)).setLines(5);
      this.materialCells.add(new DragHandler());
      ((DragHandler)this.materialCells.get(i)).setLines(5);
    } 
    this.typeArrowIcon = new ButtonGroup();
  }
  
  /**
   * Builds the 11 entries of an equipment panel, which drawProductionInfo lays out three per row:
   * name, blank, price; category, slot count, first slot; attack, defense, second slot; the
   * ability name for the star value, and a not-tradable note or blank.
   */
  private String[] buildItemInfo(Item p) {
    String[] comments = new String[2];
    comments[0] = "";
    comments[1] = "";
    short star = p.getStars();
    short slotCount = p.getSlotCount();
    // Each slot the item has gets the socketed item's name, or the empty-slot text for id 0.
    // Unused slot cells keep the blank set above, so an item without slots shows two blank cells.
    for (int i = 0; i < slotCount; i++) {
      int slotItem = p.getSlots()[i];
      comments[i] = (slotItem == 0) ? 
        ISFramework.getString("shop_information_empty_slot") : 
        NativeConnection.getItemInfo(slotItem).name;
    } 
    // Language code 1 selects the _english price format key; every other language uses the default
    // key.
    String label0 = (AssetPaths.getLanguage() == 1) ? ISFramework.getString("shop_information_price_english") : ISFramework.getString("shop_information_price");
    String label1 = String.format(ISFramework.getString("shop_information_atk"), new Object[] { Short.valueOf(p.getAtk()) });
    String label2 = String.format(ISFramework.getString("shop_information_def"), new Object[] { Short.valueOf(p.getDef()) });
    // The chosen price format is filled with the sell price, and an "s" is appended to the result.
    String label3 = String.format(label0, new Object[] { Integer.valueOf(p.getSellPrice()) }) + "s";
    String category = "[" + p.getCategoryName() + "]";
    String slotLabel = String.format(ISFramework.getString("shop_information_slot"), new Object[] { Integer.valueOf(slotCount) });
    String[] result = { p.getNameWithRefine(), 
        "", label3, category, slotLabel, comments[0], label1, label2, comments[1], 
        GameHolder.getInstance().getAbilityName(star), 
        p.isSellable() ? "" : ISFramework.getString("cant_trade") };
    return result;
  }
  
  /**
   * Same 11-entry layout as buildItemInfo, but only name, price, category and the trade note are
   * filled; the rest stay blank. It is used for items that are not equipment.
   */
  private String[] buildSimpleInfo(Item p) {
    String label0 = (AssetPaths.getLanguage() == 1) 
      ? ISFramework.getString("shop_information_price_english") : ISFramework.getString("shop_information_price");
    String category = "[" + p.getCategoryName() + "]";
    String[] result = { p.getNameWithRefine(), 
      "", String.format(label0, new Object[] { Integer.valueOf(p.getSellPrice()) }) + "s", 
      category, "", "", "", "", "", "", 
      p.isSellable() ? "" : ISFramework.getString("cant_trade") };
    return result;
  }
  
  /**
   * Returns the plain name twice. The refresh methods store the pair as a recipe's infoLeft and
   * infoRight, which matchesSearch tests with the normalized keyword.
   */
  private String[] buildNameInfo(Item p) {
    String name = p.getName();
    String nameCopy = p.getName();
    String[] result = { name, nameCopy };
    return result;
  }
  
  /**
   * Shows the success message for the current mode and posts the received item to the chat log. It
   * runs when the success sequence in update() reaches step 17, or at once when escape cuts the
   * sequence short. Without result bytes only the dialog appears, and a read error is logged with
   * no chat lines.
   */
  private void onProductionResult() {
    if (this.productionType == 0) {
      this.dialog.showMessage(new String[] { "", 
            ISFramework.getString("strength_success") },  "OK");
      byte[] result = NativeConnection.getStrengthAndCreateItemResultItem();
      if (result != null) {
        try {
          ByteArrayInputStream bais = new ByteArrayInputStream(result);
          DataInputStream dis = new DataInputStream(bais);
          Item sItem = NativeConnection.readItem(dis);
          // In upgrade mode a category-specific success line comes before the line naming the
          // item. Items outside the weapon, body and additional categories get only the item line.
          if (sItem.isWeaponCategory()) {
            ChatLog.getInstance().addMessage(11, 0, ISFramework.getString("format_native_upgrade_weapon_success"));
          } else if (sItem.isBodyCategory()) {
            ChatLog.getInstance().addMessage(11, 0, ISFramework.getString("format_native_upgrade_armor_success"));
          } else if (sItem.isAdditionalCategory()) {
            ChatLog.getInstance().addMessage(11, 0, ISFramework.getString("format_native_upgrade_additional_gear_success"));
          } 
          String message = String.format(ISFramework.getString("format_native_get"), new Object[] { "<" + sItem.getLabel() + ">" });
          ChatLog.getInstance().addMessage(11, 0, message);
        } catch (IOException e) {
          ErrorLogger.log(e);
          e.printStackTrace();
        } 
      } 
    } else if (this.productionType == 1) {
      this.dialog.showMessage(new String[] { "", ISFramework.getString("create_success") }, "OK");
      byte[] result = NativeConnection.getStrengthAndCreateItemResultItem();
      if (result != null) {
        try {
          ByteArrayInputStream bais = new ByteArrayInputStream(result);
          DataInputStream dis = new DataInputStream(bais);
          Item sItem = NativeConnection.readItem(dis);
          String str = "<" + sItem.getLabel() + ">";
          String message = String.format(ISFramework.getString("format_native_get"), new Object[] { str });
          ChatLog.getInstance().addMessage(11, 0, message);
        } catch (IOException e) {
          ErrorLogger.log(e);
          e.printStackTrace();
        } 
      } 
    } else if (this.productionType == 2) {
      this.dialog.showMessage(new String[] { "", 
            ISFramework.getString("smelting_success") }, "OK");
      byte[] result = NativeConnection.getStrengthAndCreateItemResultItem();
      if (result != null) {
        try {
          ByteArrayInputStream bais = new ByteArrayInputStream(result);
          DataInputStream dis = new DataInputStream(bais);
          Item sItem = NativeConnection.readItem(dis);
          String str = "<" + sItem.getLabel() + ">";
          String message = String.format(ISFramework.getString("format_native_get"), new Object[] { str });
          ChatLog.getInstance().addMessage(11, 0, message);
        } catch (IOException e) {
          ErrorLogger.log(e);
          e.printStackTrace();
        } 
      } 
    } 
  }
  
  private static String[] storageIconFiles = new String[] { "icon/storage_icon_close.dat", "icon/storage_icon_search.dat" };
  
  private static ButtonGroup[] searchIcons = null;
  
  /**
   * Resets the search text and state, then recreates both static icons, index 0 for delete and 1
   * for search. Each is sized to 1/16 of its image times the screen scale. drawSearchBar later
   * resizes them to their hit parts every frame. Returns 0.
   */
  private int initSearchIcons() {
    this.searchText = "";
    this.searchState = 0;
    searchIcons = new ButtonGroup[2];
    for (int i = 0; i < searchIcons.length; i++)
      searchIcons[i] = new ButtonGroup(); 
    for (int i = 0; i < searchIcons.length; i++) {
      searchIcons[i].load("icon.zip", storageIconFiles[i]);
      float rect_0 = searchIcons[i].getImageWidth() * 0.0625F;
      float rect_1 = searchIcons[i].getImageHeight() * 0.0625F;
      searchIcons[i].setSize((int)(rect_0 * Painter.getScreenScale().getScale()), (int)(rect_1 * Painter.getScreenScale().getScale()));
      searchIcons[i].setVisible(false);
    } 
    return 0;
  }
  
  /**
   * An empty keyword matches everything. Otherwise a row matches when c0 contains the raw keyword,
   * or else when c1 or c2 contains the normalized one. For example, "Sword" matches a c0 of "Iron
   * Sword" directly; when c0 lacks it, the normalized text is tried on c1 and c2. contains is
   * case-sensitive.
   */
  private boolean matchesSearch(String strKeyword, String numKeyword, String c0, String c1, String c2) {
    boolean result = true;
    if (!strKeyword.equals(""))
      if (!c0.contains(strKeyword))
        result = (c1.contains(numKeyword) || c2.contains(numKeyword)); 
    return result;
  }
  
  /**
   * Runs the equip chooser. While the description popup is open, only its close hit is checked.
   * Otherwise a tap on the row that is already selected moves on to the confirmation and leaves
   * the chooser, while a tap on another row only selects it. For example, tapping row 2 selects
   * it, and tapping row 2 again confirms it.
   */
  private void updateEquipMenu() {
    if (this.equipMenuMode) {
      ShopSubDialog preview = ShopSubDialog.getInstance();
      boolean closed = preview.checkCloseHit();
      if (closed)
        this.equipMenuMode = false; 
    } else {
      this.equipScroll.handleTouch(this.equipCandidates.size());
      if (this.equipScroll.isTapped()) {
        if (this.selectedEquipIndex == this.equipScroll.getSelectedIndex()) {
          NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 1);
          this.confirmState = 1;
          this.multiEquipMode = false;
        } 
        this.selectedEquipIndex = this.equipScroll.getSelectedIndex();
      } 
      // Touch events arrive as name/action pairs, hence the step of 2. A DOWN on the description
      // hit opens or closes the popup.
      int eventCount = NativeUImanager.collectTouchEvents("/ui/equip3.dat");
      for (int i = 0; i < eventCount; i += 2) {
        String[] events = NativeUImanager.touchEventNames;
        String event = events[i];
        if (events[i + 1].equals("DOWN")) {
          if (event.equals("iw_desc_hit")) {
            ISFramework.consumeTouch(i);
            this.equipMenuMode ^= true;
          } 
        } 
      } 
    } 
  }
  
  /**
   * Runs the confirmation. Yes sends the request for the current mode, sets confirmSent and hides
   * the dialog; no only hides it. Once confirmSent is set, any later DOWN returns at once, so at
   * most one request goes out until update() clears the flag after the result dialog finishes.
   */
  private void handleConfirmInput() {
    // The row count matches what drawConfirmDialog lays out, so scrolling reaches the cost row.
    this.createScroll.handleTouch(this.materialItems.size() + 1);
    int eventCount = NativeUImanager.collectTouchEvents("/ui/multi_items_confirm.dat");
    for (int i = 0; i < eventCount; i += 2) {
      String[] events = NativeUImanager.touchEventNames;
      String event = events[i];
      if (events[i + 1].equals("DOWN")) {
        if (this.confirmSent)
          return; 
        if (event.equals("confirm_yes_hit")) {
          ISFramework.consumeTouch(i);
          this.listScroll.clearSelection();
          // Upgrade sends the uid of the chosen owned copy together with the recipe id. Create and
          // smelt send the item id of the selected row with its recipe id. All three use smithId
          // as it is now.
          switch (this.productionType) {
            case 0:
              NativeConnection.sendStrengthItem(((Item)this.equipCandidates
                  .get(this.selectedEquipIndex)).getUid(), smithId, (
                  (StrengthItem)this.displayedStrengthItems
                  .get(this.selectedIndex)).recipeId); 
              break;
            case 1:
              NativeConnection.sendCreateItem(((Item)this.displayedItems
                  .get(this.selectedIndex)).getItemId(), smithId, (
                  (CreateItem)this.displayedCreateItems
                  .get(this.selectedIndex)).recipeId); 
              break;
            case 2:
              NativeConnection.sendCreateItem(((Item)this.displayedItems
                  .get(this.selectedIndex)).getItemId(), smithId, (
                  (CreateItem)this.displayedCreateItems
                  .get(this.selectedIndex)).recipeId); 
              break;
          } 
          this.confirmSent = true;
          NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 0);
          this.confirmState = 0;
          // Frame 0 hides the confirmation.
          continue;
        } 
        if (event.equals("confirm_no_hit")) {
          ISFramework.consumeTouch(i);
          NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 0);
          this.confirmState = 0;
          break;
        } 
      } 
    } 
  }
  
  /**
   * Acts only while no text entry is pending. search_hit opens text entry with the current keyword
   * and sets searchState to 1. search_delete_hit, when a keyword exists, clears it, resets the
   * selection and rebuilds the list. Returns true when it acted, so handleInput stops for this
   * call.
   */
  private boolean handleSearchInput() {
    if (this.searchState == 0)
      for (int i = 0, eventCount = NativeUImanager.collectTouchEvents("/ui/strength_and_production.dat"); i < eventCount; i += 2) {
        String[] events = NativeUImanager.touchEventNames;
        String event = events[i];
        if (events[i + 1].equals("DOWN")) {
          if (event.equals("search_hit")) {
            ISFramework.consumeTouch(i);
            ChatInput.open(this.searchText, 0, 1, 9, -1);
            this.searchState = 1;
            return true;
          } 
          if (event.equals("search_delete_hit"))
            if (!this.searchText.equals("")) {
              ISFramework.consumeTouch(i);
              this.searchText = "";
              this.selectedIndex = 0;
              // Upgrade and create rebuild through their category filters. Smelt has no
              // categories, so it restores its full cached list and then filters and reloads
              // materials itself.
              if (this.productionType == 0) {
                refreshStrengthList();
              } else if (this.productionType == 1) {
                refreshListByCategory();
              } else if (this.productionType == 2) {
                refreshSmeltList();
                filterCurrentList();
                refreshMaterialList();
              } 
              return true;
            }  
        } 
      }  
    return false;
  }
  
  /**
   * Polls the text entry opened by handleSearchInput. When it finishes, a changed keyword is
   * stored and the list is rebuilt for the mode, while the same keyword leaves the list alone. Any
   * exception still returns searchState to 0, so the search can be opened again. Always returns 0.
   */
  private int handleSearchResult() {
    if (this.searchState == 1 && 
      ChatInput.isFinished()) {
      try {
        String str = ChatInput.getText();
        if (!str.equals(this.searchText)) {
          this.searchText = str;
          this.selectedIndex = 0;
          if (this.productionType == 0) {
            refreshStrengthList();
          } else if (this.productionType == 1) {
            refreshListByCategory();
          } else if (this.productionType == 2) {
            refreshSmeltList();
            filterCurrentList();
            refreshMaterialList();
          } 
        } 
        this.searchState = 0;
      } catch (Exception e) {
        this.searchState = 0;
      } 
    } 
    return 0;
  }
  
  /**
   * Gives the anonymous refreshTask in open() access to the private dialog, so it can close the
   * waiting message.
   */
  static MessageDialog getDialog(StrengthProductionScreen screen) {
    return screen.dialog;
  }
  
  /**
   * Closes the preview and drops the model copy, so the next preview starts from the player's
   * current look.
   */
  private void clearProductionState() {
    this.productionModel = null;
    this.productInfoOpen = false;
  }
  
  /**
   * Opens the preview for the selected create or smelt row when isCraftable accepts the row's
   * item; otherwise nothing changes. selectedItem becomes a clone of the row. For equipment, the
   * player's character is copied and the item put on in the slot that matches its category.
   */
  private void startSmeltOrCreate(int idx) {
    Item mat = ((Item)this.displayedItems.get(this.selectedIndex)).clone();
    if (isCraftable(mat)) {
      this.selectedItem = mat;
      this.productInfoOpen = true;
      if (NativeConnection.getProductType(idx)) {
        Item[] slots = new Item[materialSlots];
        int slotIdx;
        for (slotIdx = 0; slotIdx < materialSlots; slotIdx++)
          slots[slotIdx] = null; 
        for (slotIdx = 0; slotIdx < this.materialItems.size(); slotIdx++) {
          int free = 0;
          Item first = null;
          Item cur = (Item)this.materialItems.get(slotIdx);
          Vector items = ItemManager.getInstance().getItemsByCode(cur.getItemId());
          if (GameConfig.sortMode == 1 && items.size() > 0)
            if (((Item)items.get(0)).isEquipment())
              Collections.sort(items, new ItemComparator());  
          for (Iterator it = items.iterator(); it.hasNext(); ) {
            Item item = (Item)it.next();
            if (!item.isDirty() && !item.isSpecialItem() && item
              .getUid() != PlayerActor.getInstance().getSlot8() && (
              !item.isEquipment() || !isExcludedType(item.getUid()).booleanValue())) {
              if (item.isConsumable()) {
                free += item.getDisplayCount();
              } else {
                free++;
              } 
              if (first == null)
                first = item; 
            } 
          } 
          if (free >= cur.getSlotCount()) {
            for (int si = 0; si < materialSlots; si++) {
              if (slots[si] == null) {
                slots[si] = first;
                break;
              } 
            } 
          } 
        } 
      } 
      // Equipment previews reset the camera to zoom 1.1 with no spin, angle or drag point, so each
      // preview starts from the same view.
      if (this.selectedItem.isEquipment()) {
        this.productionModel = PlayerActor.getInstance().character.createModelView();
        this.productionModel.copyFrom(PlayerActor.getInstance().character);
        this.animAngle = 0.0F;
        this.cameraZoom = 1.1F;
        this.cameraPos.y = 0.0F;
        this.cameraTilt = 0.0F;
        this.viewportY = 0.0F;
        this.viewportX = 0.0F;
        if (this.selectedItem.isBodyCategory()) {
          this.productionModel.setBodyItemId(this.selectedItem.getItemId());
        } else if (this.selectedItem.isAdditionalCategory()) {
          this.productionModel.setAdditionalModel(this.selectedItem.getItemId());
        } else if (this.selectedItem.isWeaponCategory()) {
          this.productionModel.setWeaponItemId(this.selectedItem.getItemId());
        } 
      } 
    } 
  }
  
  /**
   * Opens the upgrade preview. selectedItem is built from the recipe's source item, with the
   * recipe's slot count and the row's refined name. Its attack and defense are those of
   * materialItems[0] plus the recipe bonuses; for example, attack 120 with a bonus of 15 gives
   * 135. The sums are cast to short.
   */
  private void startUpgrade(int idx) {
    this.productInfoOpen = true;
    Item production = new Item(NativeConnection.getItemInfo(((StrengthItem)this.displayedStrengthItems
          .get(this.selectedIndex)).sourceItemId));
    production.setSlotCount((short)((StrengthItem)this.displayedStrengthItems
        .get(this.selectedIndex)).slotCount);
    production.setName(((Item)this.displayedItems.get(this.selectedIndex)).getNameWithRefine());
    // The item being upgraded, drawn in the second panel for comparison.
    this.productItem = ((Item)this.materialItems.get(0)).clone();
    int baseAtk = ((Item)this.materialItems.get(0)).getAtk();
    int atkBonus = ((StrengthItem)this.displayedStrengthItems.get(this.selectedIndex)).atkBonus;
    int baseDef = ((Item)this.materialItems.get(0)).getDef();
    int defBonus = ((StrengthItem)this.displayedStrengthItems.get(this.selectedIndex)).defBonus;
    int atk = baseAtk + atkBonus;
    int def = baseDef + defBonus;
    production.setAtk((short)atk);
    production.setDef((short)def);
    this.selectedItem = production;
    if (production.isEquipment()) {
      this.productionModel = PlayerActor.getInstance().character.createModelView();
      this.productionModel.copyFrom(PlayerActor.getInstance().character);
      this.animAngle = 0.0F;
      this.cameraZoom = 1.1F;
      this.cameraPos.y = 0.0F;
      this.cameraTilt = 0.0F;
      this.viewportY = 0.0F;
      this.viewportX = 0.0F;
      if (this.selectedItem.isBodyCategory()) {
        this.productionModel.setBodyItemId(this.selectedItem.getItemId());
      } else if (this.selectedItem.isAdditionalCategory()) {
        this.productionModel.setAdditionalModel(this.selectedItem.getItemId());
      } else if (this.selectedItem.isWeaponCategory()) {
        this.productionModel.setWeaponItemId(this.selectedItem.getItemId());
      } 
    } 
  }
  
  /**
   * Reads touches on the preview. close_hit closes it and stops reading. A DOWN on the viewport
   * records the start point and stops any spin. A MOVE on the viewport zooms and turns from the
   * last point. Other parts are ignored.
   */
  private void updateProductionInfo() {
    int[] pos;
    int eventCount = NativeUImanager.collectTouchEvents("/ui/production_info.dat");
    for (int i = 0; i < eventCount; i += 2) {
      String[] events = NativeUImanager.touchEventNames;
      String event = events[i];
      if (events[i + 1].equals("DOWN")) {
        if (event.equals("close_hit")) {
          ISFramework.consumeTouch(i);
          clearProductionState();
          break;
        } 
        if (event.equals("viewport")) {
          pos = NativeUImanager.touchEventCoords;
          this.viewportX = pos[i];
          this.viewportY = pos[i + 1];
          this.cameraTilt = 0.0F;
        } 
        continue;
      } 
      if (NativeUImanager.touchEventNames[i + 1].equals("MOVE") && 
        event.equals("viewport")) {
        pos = NativeUImanager.touchEventCoords;
        int y = pos[i + 1];
        int y2 = this.viewportRect[3];
        int y1 = this.viewportRect[1];
        // A vertical drag changes cameraZoom by 0.8 times the drag distance divided by the viewport
        // height. A horizontal drag adds to cameraTilt, which drawProductionInfo
        // turns into spin and then decays. The last touch point is stored so each MOVE uses only
        // its own delta.
        this.cameraZoom -= (this.viewportY - y) / y2 * 0.8F;
        // For example, dragging 50 px down in a 400 px tall viewport gives (viewportY - y) = -50,
        // so cameraZoom rises by 50 / 400 * 0.8 = 0.1.
        int x = pos[i];
        int x2 = this.viewportRect[2];
        int x1 = this.viewportRect[0];
        // For example, a 60 px drag to the left in a 300 px wide viewport adds 60 / 300 = 0.2 to
        // cameraTilt.
        this.cameraTilt += (this.viewportX - x) / x2;
        this.viewportX = x;
        this.viewportY = y;
      } 
    } 
  }
  
  /**
   * Narrows the displayed lists in place by searchText. Both aligned lists are copied, cleared,
   * and only matching rows re-added together, so each kept item stays paired with its recipe.
   * Since it only removes rows, running it again with the same keyword leaves the same rows.
   */
  private void filterCurrentList() {
    String numericSearchText = normalizeSearch(this.searchText);
    if (this.productionType == 0) {
      List prevBase = new CopyOnWriteArrayList(this.displayedItems);
      List prevStr = new CopyOnWriteArrayList(this.displayedStrengthItems);
      this.displayedItems.clear();
      this.displayedStrengthItems.clear();
      for (int i = 0; i < prevBase.size(); i++) {
        String c0 = ((Item)prevBase.get(i)).getNameWithMarks();
        String c1 = ((StrengthItem)prevStr.get(i)).infoLeft;
        String c2 = ((StrengthItem)prevStr.get(i)).infoRight;
        if (matchesSearch(this.searchText, numericSearchText, c0, c1, c2)) {
          this.displayedItems.add(prevBase.get(i));
          this.displayedStrengthItems.add(prevStr.get(i));
        } 
      } 
    } else if (this.productionType == 1 || this.productionType == 2) {
      List prevBase = new CopyOnWriteArrayList(this.displayedItems);
      List prevCreate = new CopyOnWriteArrayList(this.displayedCreateItems);
      this.displayedItems.clear();
      this.displayedCreateItems.clear();
      for (int i = 0; i < prevBase.size(); i++) {
        String c0 = ((Item)prevBase.get(i)).getNameWithMarks();
        String c1 = ((CreateItem)prevCreate.get(i)).infoLeft;
        String c2 = ((CreateItem)prevCreate.get(i)).infoRight;
        if (matchesSearch(this.searchText, numericSearchText, c0, c1, c2)) {
          this.displayedItems.add(prevBase.get(i));
          this.displayedCreateItems.add(prevCreate.get(i));
        } 
      } 
    } 
  }
  
  /**
   * Returns TRUE when the uid equals any of the nine equipment slots, meaning the copy is worn,
   * and FALSE otherwise. Callers use it to leave worn copies out of owned counts.
   */
  private Boolean isExcludedType(int itemId) {
    Boolean result = Boolean.FALSE;
    for (int i = 0; i < 9; i++) {
      if (itemId == 
        PlayerActor.getInstance().getEquipSlot(i))
        return Boolean.TRUE; 
    } 
    return result;
  }
  
  /**
   * Draws the confirmation: the title for the mode, the yes and no labels, a message of up to two
   * lines naming the item, a warning on a third line for create recipes with warningFlag 1, and a
   * clipped list of material rows with owned/needed counts plus a cost row. confirmPositions must
   * already be filled by loadConfirmAssets. Always returns true.
   */
  private boolean drawConfirmDialog() {
    NativeUImanager.drawSsaOne("/ui/multi_items_confirm.dat");
    Painter.setColor(-1);
    String str = "";
    if (this.productionType == 0) {
      str = ISFramework.getString("strength_and_production_confirm_title_strength");
    } else if (this.productionType == 1) {
      str = ISFramework.getString("strength_and_production_confirm_title_create");
    } else if (this.productionType == 2) {
      str = ISFramework.getString("strength_and_production_confirm_title_smelting");
    } 
    Painter.drawStringCenter(str, this.confirmPositions[0][0], 
        this.confirmPositions[0][1]);
    str = ISFramework.getString("storage_integration_determined");
    Painter.drawStringCenter(str, this.confirmPositions[1][0], this.confirmPositions[1][1]);
    str = ISFramework.getString("storage_integration_cancel");
    Painter.drawStringCenter(str, this.confirmPositions[2][0], this.confirmPositions[2][1]);
    String[] report = new String[2];
    if (this.productionType == 0) {
      report = ISFramework.getTextLines(String.format("strength_and_production_confirm_strength"), ((Item)this.equipCandidates.get(this.selectedEquipIndex)).getNameWithMarks());
    } else if (this.productionType == 1) {
      report = ISFramework.getTextLines(String.format("strength_and_production_confirm_create"), ((Item)this.displayedItems.get(this.selectedIndex)).getNameWithRefine());
    } else if (this.productionType == 2) {
      report = ISFramework.getTextLines(String.format("strength_and_production_confirm_smelting"), ((Item)this.displayedItems.get(this.selectedIndex)).getNameWithRefine());
    } 
    str = report[0];
    // The message part's height is the line step. The second message line goes one step down, and
    // the warning two steps down.
    int lineHeight = this.confirmPositions[5][3] - this.confirmPositions[5][1];
    Painter.drawStringCenter(str, this.confirmPositions[5][0], this.confirmPositions[5][1]);
    if (report.length > 1)
      Painter.drawStringCenter(report[1], this.confirmPositions[5][0], this.confirmPositions[5][1] + lineHeight); 
    Painter.setColor(-65536);
    if (this.productionType == 1) {
      if (((CreateItem)this.displayedCreateItems.get(this.selectedIndex)).warningFlag == 1) {
        str = ISFramework.getString("strength_and_production_confirm_create_carefull");
      } else {
        str = "";
      } 
    } else {
      str = "";
    } 
    // Language code 1 draws the warning at 90% size; the font is restored right after.
    if (AssetPaths.getLanguage() == 1)
      Painter.setFontSize((int)(this.textSize * 0.9F)); 
    Painter.drawStringCenter(str, this.confirmPositions[5][0], this.confirmPositions[5][1] + lineHeight * 2);
    Painter.setFontSize(this.textSize);
    Painter.setColor(-1);
    int[] viewportPos = this.createScroll.getOrigin();
    int[] viewportRect = this.createScroll.getClipRect();
    int scy = this.createScroll.getScrollOffset();
    int itemHeight = this.createScroll.getRowHeight();
    // one extra row for the spina cost
    int itemCount = this.materialItems.size() + 1;
    int visibleStart = this.createScroll.getFirstVisibleIndex();
    // One row more than the six visible rows, so a row partly scrolled into view is also drawn.
    int visibleEnd = Math.min(visibleStart + 7, itemCount);
    int dumpColor = Painter.getColor();
    Painter.setClip(viewportRect);
    for (int j = visibleStart; j < visibleEnd; j++) {
      int ux = 0;
      Item mat = null;
      // Indexes past the materials belong to the cost row. That row gets a blank, unnamed item so
      // the shared label and count code below has an item to use.
      if (this.materialItems.size() > j) {
        mat = (Item)this.materialItems.get(j);
      } else {
        mat = new Item();
        mat.setName("");
      } 
      Vector items = ItemManager.getInstance().getItemsByCode(mat
          .getItemId());
      // Counts usable owned copies: not dirty, not special, not the player's slot-8 item.
      // Consumables add their display count and other items add one each. In upgrade mode, rows
      // after 0 also skip worn equipment, while row 0, the item being upgraded, and the other
      // modes count worn copies too.
      for (Iterator it = items.iterator(); it.hasNext(); ) {
        Item item = (Item)it.next();
        if (!item.isDirty() && !item.isSpecialItem() && item
          .getUid() != PlayerActor.getInstance().getSlot8() && (this.productionType != 0 || j == 0 || 
          !item.isEquipment() || !isExcludedType(item.getUid()).booleanValue())) {
          if (item.isConsumable()) {
            ux += item.getDisplayCount();
            continue;
          } 
          ux++;
        } 
      } 
      Painter.setColor(-1);
      // Row 0 in upgrade mode needs one copy. Other rows need their slot-count value, which holds
      // the recipe's material count. For example, needing 5 while owning 3 draws "3/5" in the
      // shortfall color -65536.
      if (this.productionType == 0 && j == 0) {
        if (1 > ux)
          Painter.setColor(-65536); 
      } else if (mat.getSlotCount() > ux) {
        Painter.setColor(-65536);
      } 
      // Coordinates are relative to the scroller's origin, shifted down by j rows and up by the
      // scroll offset.
      int cx = this.confirmPositions[3][0] - viewportPos[0];
      int cy = this.confirmPositions[3][1] - viewportPos[1] + itemHeight * j - scy;
      // Once an owned copy has been chosen, row 0 in upgrade mode shows that copy's label, with
      // its own marks, instead of the recipe's generic item.
      if (this.productionType == 0 && j == 0 && this.equipCandidates
        .size() > 0 && ((Item)this
        .equipCandidates.get(this.selectedEquipIndex)).getItemId() != 0) {
        ((Item)this.equipCandidates.get(this.selectedEquipIndex))
          .drawLabelWithMarks(cx, cy);
      } else {
        mat.drawLabelWithMarks(cx, cy);
      } 
      int vx1 = this.confirmPositions[4][0] - viewportPos[0];
      int vy1 = this.confirmPositions[4][1] - viewportPos[1] + itemHeight * j - scy;
      if (this.materialItems.size() > j) {
        if (this.productionType == 0 && j == 0) {
          Painter.drawStringRight(ux + "/1", vx1, vy1);
        } else {
          Painter
            .drawStringRight(ux + "/" + (int)mat
              .getSlotCount(), vx1, vy1);
        } 
      } else if (this.productionType == 0) {
        // The cost row turns to the shortfall color when the player's money is below the recipe
        // cost.
        if (PlayerActor.getInstance().money < ((StrengthItem)this.displayedStrengthItems.get(this.selectedIndex)).cost)
          Painter.setColor(-65536); 
        Painter.drawStringRight(String.format(
            ISFramework.getString("draw_spina"), new Object[] { Integer.valueOf(((StrengthItem)this.displayedStrengthItems
                .get(this.selectedIndex)).cost) }), vx1, vy1);
        Painter.setColor(-1);
      } else if (this.productionType == 1 || this.productionType == 2) {
        if (PlayerActor.getInstance().money < ((CreateItem)this.displayedCreateItems.get(this.selectedIndex)).cost)
          Painter.setColor(-65536); 
        Painter.drawStringRight(String.format(
            ISFramework.getString("draw_spina"), new Object[] { Integer.valueOf(((CreateItem)this.displayedCreateItems
                .get(this.selectedIndex)).cost) }), vx1, vy1);
        Painter.setColor(-1);
      } 
      // Each row gets the shared scroll-row background, positioned in screen-scaled coordinates.
      int[] runPos = { 0, itemHeight * j - scy };
      String idxPathForButtons = "ui/strage_scroll_parts.dat";
      NativeUImanager.setPosition(idxPathForButtons, 
          (int)(runPos[0] * Painter.getScreenScale().getScaleX()), 
          (int)(runPos[1] * Painter.getScreenScale().getScaleY()));
      NativeUImanager.drawSsaOne(idxPathForButtons);
    } 
    // Restores the color saved before the loop and removes the clip, so later drawing is
    // unaffected.
    Painter.setColor(dumpColor);
    Painter.clearClip();
    return true;
  }
  
  /**
   * Loads the confirmation layout and the shared scroll-row part, and sets up createScroll with
   * six rows. It reads the six part rects in confirmPartNames order while frame 1, the frame the
   * dialog is shown in, is active, and only then moves to frame 0 to hide the dialog.
   */
  private void loadConfirmAssets() {
    NativeUImanager.loadSsaFile(AssetPaths.basePath, "/ui/multi_items_confirm.dat", uiPartFiles[0], 2.0F);
    for (int i = 1; i < uiPartFiles.length; i++)
      NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/multi_items_confirm.dat", uiPartFiles[i]); 
    String path = AssetPaths.basePath;
    String scrollPath = "ui/strage_scroll_parts.dat";
    NativeUImanager.loadSsaFileB(path, scrollPath, uiPartFiles[0], 2.0F);
    NativeUImanager.AddBmpFile(path, scrollPath, uiPartFiles[1]);
    NativeUImanager.gotoFrame(scrollPath, 1);
    NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 1);
    this.createScroll.setup("/ui/multi_items_confirm.dat", "confirm_scroll_hit", "confirm_scroll_viewport", "confirm_scroll_singlesize", "confirm_scroll_scroll_bar", "confirm_scroll_bar_holder", "confirm_scroll_bar_hit");
    this.createScroll.setVisibleRows(6, ListScroller.ScrollEvent.TOUCH_UP);
    for (int i = 0; i < 6; i++)
      this.confirmPositions[i] = NativeUImanager.getPartsPosition("/ui/multi_items_confirm.dat", confirmPartNames[i]); 
    this.confirmState = 0;
    NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 0);
  }
  
  /**
   * Prepares the keyword for the c1/c2 test in matchesSearch. It runs ChatInput's trim, symbol
   * removal, lower-casing, a character-range conversion and half-width kana conversion, in that
   * order.
   */
  private String normalizeSearch(String input) {
    String out = ChatInput.trim(input);
    out = ChatInput.removeSymbols(out);
    out = ChatInput.toLowerCase(out);
    out = ChatInput.convertCharRange(out, '1', '\uff11', '\uff19');
    out = ChatInput.toHalfWidthKana(out);
    return out;
  }
  
  /**
   * Draws the equip chooser: a centred title, up to six clipped candidate rows over button
   * backgrounds, and below them either the description popup or the selected copy's first six
   * comment entries.
   */
  private void drawEquipMenu() {
    NativeUImanager.drawSsaOne("/ui/equip3.dat");
    int[] pos = NativeUImanager.getPartsPosition("/ui/equip3.dat", "str0");
    String str = ISFramework.getString("group_menu_trade_select_equip");
    // Centres the title inside the str0 part. For example, a part from 0 to 300 with 100 px of
    // text starts the text at x 100.
    pos[0] = (int)(pos[0] + (pos[2] - pos[0] - Painter.getStringWidth(str)) / 2.0F);
    Painter.setColor(-1);
    Painter.drawString(str, pos[0], pos[1]);
    int[] viewportRect = this.equipScroll.getClipRect();
    int itemHeight = this.equipScroll.getRowHeight();
    int itemCount = this.equipCandidates.size();
    int scy = this.equipScroll.getScrollOffset();
    int visibleStart = this.equipScroll.getFirstVisibleIndex();
    int visibleEnd = Math.min(visibleStart + 6, itemCount);
    Painter.setClip(viewportRect);
    NativeUImanager.gotoFrame("/ui/equip3.dat", 12);
    // at least five button rows are drawn even when there are fewer items
    int drawEnd = Math.max(visibleEnd, 5);
    float rowHeight = itemHeight * Painter.getScreenScale().getScaleY();
    float scrollY = scy * Painter.getScreenScale().getScaleY();
    for (int j = visibleStart; j < drawEnd; j++) {
      if (this.equipCandidates.size() != 0) {
        NativeUImanager.setPosition("/ui/equip_menu_button.dat", 
            (int)(0 * Painter.getScreenScale().getScaleX()), 
            (int)(j * rowHeight - scrollY));
        NativeUImanager.drawSsaOne("/ui/equip_menu_button.dat");
        // Rows between visibleEnd and drawEnd get the button background only, with no text.
        if (j < visibleEnd) {
          int[] itemPos = NativeUImanager.getPartsPosition("/ui/equip_menu_button.dat", "item_str");
          // The selected copy is drawn in the normal text color and the other copies in a second
          // color.
          if (this.selectedEquipIndex == j) {
            Painter.setColor(-1);
          } else {
            Painter.setColor(-6386827);
          } 
          // Copies whose uid matches equipment slot 0, 1, 2 or 5, or whose uid is 0, are drawn as
          // a label with an "E" mark. Special-category copies also get a mark colored by getAtk()
          // values 1 to 3; other values keep the current color. All remaining copies use drawFull.
          if (((Item)this.equipCandidates.get(j)).getUid() == 
            PlayerActor.getInstance().getEquipSlot(0) || ((Item)this.equipCandidates
            .get(j)).getUid() == 
            PlayerActor.getInstance().getEquipSlot(1) || ((Item)this.equipCandidates
            .get(j)).getUid() == 
            PlayerActor.getInstance().getEquipSlot(2) || ((Item)this.equipCandidates
            .get(j)).getUid() == 
            PlayerActor.getInstance().getEquipSlot(5) || ((Item)this.equipCandidates
            .get(j)).getUid() == 0) {
            Painter.drawString("  " + ((Item)this.equipCandidates.get(j))
                .getLabel(), itemPos[0], itemPos[1]);
            if (((Item)this.equipCandidates.get(j)).isSpecialCategory()) {
              short craftRarity = ((Item)this.equipCandidates.get(j)).getAtk();
              switch (craftRarity) {
                case 1:
                  Painter.setColor(-65536);
                  break;
                case 2:
                  Painter.setColor(-16711936);
                  break;
                case 3:
                  Painter.setColor(-16776961);
                  break;
              } 
              Painter.drawString("  \u25b2", itemPos[0], itemPos[1]);
            } 
            Painter.setColor(-16711936);
            Painter.drawString("E", itemPos[0], itemPos[1]);
          } else {
            ((Item)this.equipCandidates.get(j)).drawFull(itemPos[0], itemPos[1]);
          } 
        } 
      } 
    } 
    NativeUImanager.setPosition("/ui/equip_menu_button.dat", 0, 0);
    Painter.clearClip();
    // While the popup is on, it replaces the inline description. A selection outside the list
    // turns the popup off instead.
    if (this.equipMenuMode) {
      if (this.selectedEquipIndex >= 0 && this.selectedEquipIndex < this.equipCandidates.size()) {
        ShopSubDialog.getInstance().drawDialog((Item)this.equipCandidates.get(this.selectedEquipIndex));
      } else {
        this.equipMenuMode = false;
      } 
      return;
    } 
    Painter.setColor(-1);
    if (this.selectedEquipIndex >= 0 && this.selectedEquipIndex < this.equipCandidates.size()) {
      Painter.setColor(-1);
      // Comment entries alternate left-aligned (even index) and right-aligned (odd index), two per
      // row at the str0 part's height. For example, index 3 is right-aligned on row 1. Drawing
      // stops after index 5.
      String[] comments = ((Item)this.equipCandidates.get(this.selectedEquipIndex)).getComments();
      int[] descPos = NativeUImanager.getPartsPosition("/ui/equip3.dat", "iw_desc_str");
      // With detailPopupEnabled set to 1, the sixth entry shows the three_dot string in place of
      // its text.
      if (GameConfig.detailPopupEnabled == 1)
        comments[5] = ISFramework.getString("three_dot"); 
      for (int i = 0; i < comments.length; i++) {
        if (i % 2 == 0) {
          Painter.drawString(comments[i], descPos[0], 
              descPos[1] + (pos[3] - pos[1]) * (i / 2));
        } else {
          Painter.drawStringRight(comments[i], descPos[2], 
              descPos[1] + (pos[3] - pos[1]) * (i / 2));
        } 
        if (i >= 5)
          break; 
      } 
    } 
  }
  
  /**
   * Draws the keyword, or a dimmed hint when it is empty, and sizes both icons to their hit parts.
   * With no keyword, the delete icon is covered by a fill, matching handleSearchInput ignoring
   * delete taps in that case. Returns 0.
   */
  private int drawSearchBar() {
    String pat = this.searchText;
    if (pat.equals("")) {
      Painter.setColor(-6515564);
      pat = ISFramework.getString("storage_integration_search");
    } 
    int[] searchArea = NativeUImanager.getPartsPosition("/ui/strength_and_production.dat", "search_str");
    Painter.drawString(pat, searchArea[0], searchArea[1]);
    searchArea = NativeUImanager.getPartsPosition("/ui/strength_and_production.dat", "search_icon_hit");
    searchIcons[1].setSize(searchArea[2] - searchArea[0], searchArea[3] - searchArea[1]);
    searchIcons[1].setPosition(searchArea[0], searchArea[1]);
    searchIcons[1].draw();
    searchArea = NativeUImanager.getPartsPosition("/ui/strength_and_production.dat", "search_delete_hit");
    searchIcons[0].setSize(searchArea[2] - searchArea[0], searchArea[3] - searchArea[1]);
    searchIcons[0].setPosition(searchArea[0], searchArea[1]);
    searchIcons[0].draw();
    if (this.searchText.equals(""))
      Painter.fillRect(searchArea, Integer.MIN_VALUE); 
    return 0;
  }
  
  /**
   * Draws the preview popup over a darkened screen. The first panel lists selectedItem's entries
   * and comments. In upgrade mode a second panel does the same for productItem. In create mode a
   * flagged recipe adds a warning line. Equipment previews outside upgrade mode end with the 3D
   * model.
   */
  private void drawProductionInfo() {
    int prevFont = this.textSize;
    this.textSize = (int)(prevFont * 0.91F);
    Painter.setFontSize(this.textSize);
    int sw = Painter.getScreenWidth();
    int sh = Painter.getScreenHeight();
    NativeGraphics.DrawColorPolygon(0, 0, sw, sh, 0, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, sw, sh, false);
    // Frame 3 has the two-panel upgrade layout, frame 2 the equipment layout with a viewport, and
    // frame 1 the plain layout. Anchors are re-read right after, since parts move between frames.
    if (this.productionType == 0) {
      NativeUImanager.gotoFrame("/ui/production_info.dat", 3);
    } else if (this.selectedItem.isEquipment()) {
      NativeUImanager.gotoFrame("/ui/production_info.dat", 2);
    } else {
      NativeUImanager.gotoFrame("/ui/production_info.dat", 1);
    } 
    for (int i = 0; i < 12; i++)
      this.infoPositions[i] = NativeUImanager.getPartsPosition("/ui/production_info.dat", "information_str" + i); 
    for (int i = 0; i < 12; i++)
      this.info2Positions[i] = NativeUImanager.getPartsPosition("/ui/production_info.dat", "information2_str" + i); 
    NativeUImanager.drawSsaOne("/ui/production_info.dat");
    Painter.setColor(-1);
    Painter.drawPartTextCentered(ISFramework.getString("close"), "/ui/production_info.dat", "close_center");
    String label = "";
    String[] lines;
    if (this.selectedItem.isEquipment()) {
      lines = buildItemInfo(this.selectedItem);
    } else {
      lines = buildSimpleInfo(this.selectedItem);
    } 
    // Entry i goes to row i / 3 and column i % 3. Column 0 goes through a text cell when the text
    // overflows; columns 1 and 2 are right-aligned at half and full column width. For example,
    // entry 5 lands on row 1, right-aligned at x + columnWidth.
    int row = 0, col = 3;
    for (int i = 0; i < lines.length; i++) {
      row = i / 3;
      if (row >= 12)
        break; 
      col = i % 3;
      // The middle column's right edge sits one text size further right in the first panel.
      if (col == 1) {
        Painter.drawStringRight(lines[i], this.infoPositions[row][0] + col * (this.columnWidth / 2) + this.textSize, this.infoPositions[row][1]);
        continue;
      } 
      if (col != 0) {
        Painter.drawStringRight(lines[i], this.infoPositions[row][0] + col * (this.columnWidth / 2), this.infoPositions[row][1]);
        continue;
      } 
      // A column-0 cell is half a column wide and one text line tall.
      int[] rect = { this.infoPositions[row][0] + this.columnWidth / 2 * col, this.infoPositions[row][1], this.infoPositions[row][0] + this.columnWidth / 2 * col + this.columnWidth / 2, this.infoPositions[row][1] + this.textSize };
      ((DragHandler)this.productionInfoCells.get(i)).setBounds(rect);
      ((DragHandler)this.productionInfoCells.get(i)).setText(lines[i]);
      if (((DragHandler)this.productionInfoCells.get(i)).isOverflowing(this.textSize)) {
        ((DragHandler)this.productionInfoCells.get(i)).draw();
        continue;
      } 
      Painter.drawString(lines[i], this.infoPositions[row][0] + col * (this.columnWidth / 2), this.infoPositions[row][1]);
    } 
    String[] comments = this.selectedItem.getComments();
    // Comments start at row 4, below the four rows the 11 entries fill, and stop at row 12.
    row = 4;
    // only every other comment entry is shown
    for (int j = 0; j < comments.length; j += 2) {
      if (row >= 12) {
        if (AssetPaths.getDebugMode() == 1)
          ISFramework.log("Error: \u30b3\u30e1\u30f3\u30c8\u6587\u304c\u8868\u793a\u3067\u304d\u308b\u884c\u3092\u8d85\u3048\u3066\u3044\u307e\u3059\u3002"); 
        break;
      } 
      List lines2 = new ArrayList();
      int[] rect = NativeUImanager.getPartsPosition("/ui/production_info.dat", "information_str0");
      float textWidth = Painter.getStringWidth(comments[j]);
      // A comment too wide for the part is wrapped only when it starts at row 7 or later, and each
      // wrapped line then takes a row up to row 11. From an earlier row it is drawn on one line.
      // For example, an overlong comment at row 5 stays on one line, while one at row 8 wraps.
      if (textWidth > (rect[2] - rect[0])) {
        int numRows = 7;
        if (numRows <= row) {
          lines2 = Painter.wrapText(comments[j], rect[2] - rect[0]);
          for (int k = 0; k < lines2.size() && row < 12; k++) {
            Painter.drawString((String)lines2.get(k), this.infoPositions[row][0], this.infoPositions[row][1]);
            if (k + 1 < lines2.size())
              row++; 
          } 
        } else {
          Painter.drawString(comments[j], this.infoPositions[row][0], this.infoPositions[row][1]);
        } 
      } else {
        Painter.drawString(comments[j], this.infoPositions[row][0], this.infoPositions[row][1]);
      } 
      row++;
    } 
    // The second panel repeats the layout at the info2 anchors for the item being upgraded. Here
    // the middle column gets the extra shift only for language codes 1 and 5.
    if (this.productionType == 0) {
      if (this.productItem.isEquipment()) {
        lines = buildItemInfo(this.productItem);
      } else {
        lines = buildSimpleInfo(this.productItem);
      } 
      for (int k = 0; k < lines.length; k++) {
        row = k / 3;
        if (row >= 12)
          break; 
        col = k % 3;
        if (col == 1 && (AssetPaths.getLanguage() == 1 || AssetPaths
          .getLanguage() == 5)) {
          Painter.drawStringRight(lines[k], this.info2Positions[row][0] + col * (this.columnWidth / 2) + this.textSize, this.info2Positions[row][1]);
          continue;
        } 
        if (col != 0) {
          Painter.drawStringRight(lines[k], this.info2Positions[row][0] + col * (this.columnWidth / 2), this.info2Positions[row][1]);
          continue;
        } 
        int[] rect = { this.info2Positions[row][0] + this.columnWidth / 2 * col, this.info2Positions[row][1], this.info2Positions[row][0] + this.columnWidth / 2 * col + this.columnWidth / 2, this.info2Positions[row][1] + this.textSize };
        ((DragHandler)this.materialCells.get(k)).setBounds(rect);
        ((DragHandler)this.materialCells.get(k)).setText(lines[k]);
        if (((DragHandler)this.materialCells.get(k)).isOverflowing(this.textSize)) {
          ((DragHandler)this.materialCells.get(k)).draw();
          continue;
        } 
        Painter.drawString(lines[k], this.info2Positions[row][0] + col * (this.columnWidth / 2), this.info2Positions[row][1]);
      } 
      // The comments are read from a clone of the returned array.
      comments = (String[])this.productItem.getComments().clone();
      row = 4;
      for (int k = 0; k < comments.length; k += 2) {
        if (row >= 12) {
          if (AssetPaths.getDebugMode() == 1)
            ISFramework.log("Error: \u30b3\u30e1\u30f3\u30c8\u6587\u304c\u8868\u793a\u3067\u304d\u308b\u884c\u3092\u8d85\u3048\u3066\u3044\u307e\u3059\u3002"); 
          break;
        } 
        List lines2 = new ArrayList();
        int[] rect = NativeUImanager.getPartsPosition("/ui/production_info.dat", "information_str0");
        float textWidth = Painter.getStringWidth(comments[k]);
        if (textWidth > (rect[2] - rect[0])) {
          int numRows = 7;
          if (numRows <= row) {
            lines2 = Painter.wrapText(comments[k], rect[2] - rect[0]);
            for (int m = 0; m < lines2.size() && row < 12; m++) {
              Painter.drawString((String)lines2.get(m), this.info2Positions[row][0], this.info2Positions[row][1]);
              if (m + 1 < lines2.size())
                row++; 
            } 
          } else {
            Painter.drawString(comments[k], this.info2Positions[row][0], this.info2Positions[row][1]);
          } 
        } else {
          Painter.drawString(comments[k], this.info2Positions[row][0], this.info2Positions[row][1]);
        } 
        row++;
      } 
    } else if (this.productionType == 1 && (
        (CreateItem)this.displayedCreateItems.get(this.selectedIndex)).warningFlag == 1) {
      Painter.setColor(-65536);
      label = ISFramework.getString("strength_and_production_confirm_create_carefull");
      Painter.drawString(label, this.infoPositions[11][0], this.infoPositions[11][1]);
      Painter.setColor(-1);
    } 
    // Restores the base font before the 3D pass and before the next frame's drag-cell updates use
    // textSize.
    this.textSize = prevFont;
    Painter.setFontSize(prevFont);
    // The model is drawn only for equipment outside upgrade mode. It uses a real viewport where
    // supported, and otherwise a clip plus begin3D.
    if (this.selectedItem.isEquipment() && this.productionType != 0) {
      if (ISFramework.isViewportSupported()) {
        Painter.setViewport(this.viewportRect);
      } else {
        Painter.setClip(this.viewportRect);
        Painter.begin3D();
      } 
      // Loads identity into the model-view matrix (5888 is GL_MODELVIEW) before placing the
      // camera.
      Painter.getGL().glMatrixMode(5888);
      Painter.getGL().glLoadIdentity();
      // The eye at (0, zoom, 3.1) looks at (0, zoom, 0), so the clamped zoom moves the view
      // straight up or down. For example, 3.4 is clamped to 3.0.
      this.cameraZoom = Math.max(this.cameraZoom, 0.5F);
      this.cameraZoom = Math.min(this.cameraZoom, 3.0F);
      GLU.gluLookAt(Painter.getGL(), 0.0F, this.cameraZoom, 3.1F, 0.0F, this.cameraZoom, 0.0F, 0.0F, 1.0F, 0.0F);
      // cameraTilt is capped from above at 0.25. After the render it is multiplied by 0.98, so a
      // spin of 0.25 becomes 0.245 on the next frame.
      this.cameraTilt = Math.min(this.cameraTilt, 0.25F);
      this.cameraPos.y = (float)(this.cameraPos.y - this.cameraTilt * FrameTimer.getDeltaTime());
      this.animAngle += (float)(FrameTimer.getDeltaTime() * 45.0D / 100.0D);
      this.productionModel.update();
      // Clears only the depth buffer (256 is GL_DEPTH_BUFFER_BIT), so the 2D screen behind the
      // model stays visible.
      Painter.getGL().glClear(256);
      this.productionModel.render(Vector3.ZERO, this.cameraPos, Vector3.ONE, -1, this.animAngle);
      this.cameraTilt *= 0.98F;
      Painter.clearClip();
      Painter.end3D();
    } 
  }
  
  /**
   * On the first call, fetches the smith's recipes and builds one item per result id, with the
   * recipe's slot count and search fields. It finds the newest date, moves recipes with that date
   * to the top, drops category-5 rows and caches both lists. Later calls restore copies of the
   * cache and its NEW flag.
   */
  void refreshCreateList() {
    if (this.allCreateItems.size() == 0) {
      this.displayedItems.clear();
      this.displayedCreateItems.clear();
      Item si = null;
      this.displayedCreateItems = loadCreateItems(smithId);
      // Starting from the default date means hasNewerItems becomes true only if some recipe is
      // dated later.
      this.createDate = Date.valueOf("2000-01-01");
      this.hasNewerItems = false;
      int i;
      for (i = 0; i < this.displayedCreateItems.size(); i++) {
        si = new Item(NativeConnection.getItemInfo(((CreateItem)this.displayedCreateItems
              .get(i)).resultItemId));
        String[] infos = buildNameInfo(si);
        ((CreateItem)this.displayedCreateItems.get(i)).infoLeft = infos[0];
        ((CreateItem)this.displayedCreateItems.get(i)).infoRight = infos[1];
        si.setSlotCount((short)((CreateItem)this.displayedCreateItems
            .get(i)).slotCount);
        // An empty date becomes the default date string, so Date.valueOf below does not throw
        // IllegalArgumentException on it.
        if (((CreateItem)this.displayedCreateItems.get(i)).date.equals(""))
          ((CreateItem)this.displayedCreateItems.get(i)).date = "2000-01-01"; 
        if (this.createDate.before(
            Date.valueOf(((CreateItem)this.displayedCreateItems.get(i)).date))) {
          this.createDate = Date.valueOf(((CreateItem)this.displayedCreateItems
              .get(i)).date);
          this.hasNewerItems = true;
        } 
        this.displayedItems.add(si);
      } 
      // move the newest recipes to the top
      int nins = 0;
      // For example, A, B, C with A and C sharing the newest date: A stays at 0 and nins becomes
      // 1; B is skipped; C is removed and inserted at 1, giving A, C, B. Both lists move together.
      for (i = 0; i < this.displayedCreateItems.size(); i++) {
        if (this.createDate != null) {
          if (this.createDate.equals(
              Date.valueOf(((CreateItem)this.displayedCreateItems
                .get(i)).date)) && this.hasNewerItems) {
            Item item = ((Item)this.displayedItems.get(i)).clone();
            this.displayedItems.remove(i);
            this.displayedItems.add(nins, item);
            CreateItem dat = (CreateItem)this.displayedCreateItems.get(i);
            this.displayedCreateItems.remove(i);
            this.displayedCreateItems.add(nins, dat);
            nins++;
          } 
        }
      } 
      // Drops category-5 rows, which refreshSmeltList keeps, from both lists at once. The i--
      // makes the row that shifted into i get checked too.
      for (i = 0; i < this.displayedItems.size(); i++) {
        Item item = (Item)this.displayedItems.get(i);
        if (item.getCategory() == 5) {
          this.displayedItems.remove(i);
          this.displayedCreateItems.remove(i);
          i--;
        } 
      } 
      this.allCreateItems = new CopyOnWriteArrayList(this.displayedItems);
      this.createItemData = new CopyOnWriteArrayList(this.displayedCreateItems);
      this.hasNewCreate = this.hasNewerItems;
    } else {
      this.displayedItems = new CopyOnWriteArrayList(this.allCreateItems);
      this.displayedCreateItems = new CopyOnWriteArrayList(this.createItemData);
      this.hasNewerItems = this.hasNewCreate;
    } 
  }
  
  /**
   * Rebuilds materialItems for the selected create or smelt recipe. Each material becomes an item
   * whose slot count holds the needed amount; for example, codes [A, B] with counts [3, 1] give
   * rows A needing 3 and B needing 1. An empty recipe list leaves no material rows.
   */
  void refreshMaterialList() {
    this.materialItems.clear();
    if (this.displayedCreateItems.size() == 0)
      return; 
    // Indexes above the list size are pulled to the last row and negative ones to 0 before the
    // recipe is read.
    if (this.selectedIndex > this.displayedItems.size())
      this.selectedIndex = this.displayedItems.size() - 1; 
    if (this.selectedIndex < 0)
      this.selectedIndex = 0; 
    CreateItem si = null;
    si = (CreateItem)this.displayedCreateItems.get(this.selectedIndex);
    for (int i = 0; i < si.materialCodes.size(); i++) {
      Item item = new Item(NativeConnection.getItemInfo(((Integer)si.materialCodes.get(i)).intValue()));
      item.setSlotCount(((Integer)si.materialCounts.get(i)).shortValue());
      this.materialItems.add(item);
    } 
  }
  
  /**
   * Builds nine tabs, "all" followed by eight item categories, in the order that
   * refreshListByCategory's cases 0 to 8 filter on. The closing refresh applies categoryIndex and
   * sets the tab back to it.
   */
  void initCreateTab() {
    List categories = new ArrayList();
    categories.add(ISFramework.getString("strength_and_production_category_all"));
    categories.add(ISFramework.getString("item_category_sword"));
    categories.add(ISFramework.getString("item_category_bow"));
    categories.add(ISFramework.getString("item_category_nail"));
    categories.add(ISFramework.getString("item_category_rod"));
    categories.add(ISFramework.getString("item_category_throw"));
    categories.add(ISFramework.getString("item_category_body"));
    categories.add(ISFramework.getString("item_category_head"));
    categories.add(ISFramework.getString("item_category_special"));
    // Copies the labels into a String[] in insertion order for the ChoiceList.
    String[] tabNames = Arrays.asList(categories.toArray())
      .<String>toArray(new String[categories.toArray().length]);
    this.tabMenu = new ChoiceList(tabNames);
    int[] pos = NativeUImanager.getPartsPosition("/ui/strength_and_production.dat", "weapon_type");
    this.tabMenu.setPosition(pos[0], pos[1]);
    // The collapsed menu is the weapon_type part grown by 10 px in each direction.
    // updateStrengthTab and updateCreateTab double the height when it expands.
    this.tabMenuSize[0] = pos[2] - pos[0] + 10;
    this.tabMenuSize[1] = pos[3] - pos[1] + 10;
    this.tabMenu.setSize(this.tabMenuSize[0], this.tabMenuSize[1]);
    this.tabMenu.setScale(2.0F);
    int[] rect_0 = NativeUImanager.getPartsPosition("/ui/strength_and_production.dat", "weapon_type_center");
    // Each dropdown row is as tall as the weapon_type_center part.
    this.tabMenu.setItemHeight(rect_0[3] - rect_0[1]);
    this.tabMenu.setSelectedIndex(0);
    refreshListByCategory();
  }
  
  /**
   * Smelt has a single tab and no category filter, so nothing is refreshed here; handleInput has
   * already loaded the smelt list before this runs.
   */
  void initSmeltTab() {
    List categories = new ArrayList();
    categories.add(ISFramework.getString("item_category_mineral"));
    String[] tabNames = Arrays.asList(categories.toArray())
      .<String>toArray(new String[categories.toArray().length]);
    this.tabMenu = new ChoiceList(tabNames);
    int[] pos = NativeUImanager.getPartsPosition("/ui/strength_and_production.dat", "weapon_type");
    this.tabMenu.setPosition(pos[0], pos[1]);
    this.tabMenuSize[0] = pos[2] - pos[0] + 10;
    this.tabMenuSize[1] = pos[3] - pos[1] + 10;
    this.tabMenu.setSize(this.tabMenuSize[0], this.tabMenuSize[1]);
    this.tabMenu.setScale(2.0F);
    int[] rect_0 = NativeUImanager.getPartsPosition("/ui/strength_and_production.dat", "weapon_type_center");
    this.tabMenu.setItemHeight(rect_0[3] - rect_0[1]);
    this.tabMenu.setSelectedIndex(0);
  }
  
  /**
   * Same nine tabs as the create mode, ending with the upgrade list's category refresh.
   */
  void initStrengthTab() {
    List categories = new ArrayList();
    categories.add(ISFramework.getString("strength_and_production_category_all"));
    categories.add(ISFramework.getString("item_category_sword"));
    categories.add(ISFramework.getString("item_category_bow"));
    categories.add(ISFramework.getString("item_category_nail"));
    categories.add(ISFramework.getString("item_category_rod"));
    categories.add(ISFramework.getString("item_category_throw"));
    categories.add(ISFramework.getString("item_category_body"));
    categories.add(ISFramework.getString("item_category_head"));
    categories.add(ISFramework.getString("item_category_special"));
    String[] tabNames = Arrays.asList(categories.toArray())
      .<String>toArray(new String[categories.toArray().length]);
    this.tabMenu = new ChoiceList(tabNames);
    int[] pos = NativeUImanager.getPartsPosition("/ui/strength_and_production.dat", "weapon_type");
    this.tabMenu.setPosition(pos[0], pos[1]);
    this.tabMenuSize[0] = pos[2] - pos[0] + 10;
    this.tabMenuSize[1] = pos[3] - pos[1] + 10;
    this.tabMenu.setSize(this.tabMenuSize[0], this.tabMenuSize[1]);
    this.tabMenu.setScale(2.0F);
    int[] rect_0 = NativeUImanager.getPartsPosition("/ui/strength_and_production.dat", "weapon_type_center");
    this.tabMenu.setItemHeight(rect_0[3] - rect_0[1]);
    this.tabMenu.setSelectedIndex(0);
    refreshStrengthList();
  }
  
  /**
   * Builds the smelt list like refreshCreateList, from the same native data, but keeps only
   * category-5 rows and leaves the recipe slot count off the items. It shares createDate and
   * hasNewCreate with the create mode and caches into allSmeltItems and smeltItemData.
   */
  void refreshSmeltList() {
    if (this.allSmeltItems.size() == 0) {
      this.displayedItems.clear();
      this.displayedCreateItems.clear();
      this.displayedCreateItems = loadCreateItems(smithId);
      this.createDate = Date.valueOf("2000-01-01");
      this.hasNewerItems = false;
      int i;
      for (i = 0; i < this.displayedCreateItems.size(); i++) {
        Item si = new Item(NativeConnection.getItemInfo(((CreateItem)this.displayedCreateItems
              .get(i)).resultItemId));
        String[] infos = buildNameInfo(si);
        ((CreateItem)this.displayedCreateItems.get(i)).infoLeft = infos[0];
        ((CreateItem)this.displayedCreateItems.get(i)).infoRight = infos[1];
        if (((CreateItem)this.displayedCreateItems.get(i)).date.equals(""))
          ((CreateItem)this.displayedCreateItems.get(i)).date = "2000-01-01"; 
        if (this.createDate.before(
            Date.valueOf(((CreateItem)this.displayedCreateItems.get(i)).date))) {
          this.createDate = Date.valueOf(((CreateItem)this.displayedCreateItems
              .get(i)).date);
          this.hasNewerItems = true;
        } 
        this.displayedItems.add(si);
      } 
      // move the newest recipes to the top
      int nins = 0;
      for (i = 0; i < this.displayedCreateItems.size(); i++) {
        if (this.createDate != null) {
          if (this.createDate.equals(
              Date.valueOf(((CreateItem)this.displayedCreateItems
                .get(i)).date)) && this.hasNewerItems) {
            Item item = ((Item)this.displayedItems.get(i)).clone();
            this.displayedItems.remove(i);
            this.displayedItems.add(nins, item);
            CreateItem dat = (CreateItem)this.displayedCreateItems.get(i);
            this.displayedCreateItems.remove(i);
            this.displayedCreateItems.add(nins, dat);
            nins++;
          } 
        }
      } 
      // Keeps only category 5, the reverse of refreshCreateList's filter; i-- re-checks the row
      // that shifted into place.
      for (i = 0; i < this.displayedItems.size(); i++) {
        Item item = (Item)this.displayedItems.get(i);
        if (item.getCategory() != 5) {
          this.displayedItems.remove(i);
          this.displayedCreateItems.remove(i);
          i--;
        } 
      } 
      this.allSmeltItems = new CopyOnWriteArrayList(this.displayedItems);
      this.smeltItemData = new CopyOnWriteArrayList(this.displayedCreateItems);
      this.hasNewCreate = this.hasNewerItems;
    } else {
      this.displayedItems = new CopyOnWriteArrayList(this.allSmeltItems);
      this.displayedCreateItems = new CopyOnWriteArrayList(this.smeltItemData);
      this.hasNewerItems = this.hasNewCreate;
    } 
  }
  
  /**
   * On the first call, fetches upgrade recipes and builds one item per source item id. Each name
   * is replaced with the refined name of the first search hit with the same id. Recipes with the
   * newest date move to the top and both lists are cached. Later calls restore copies of the cache
   * and its NEW flag.
   */
  void refreshStrengthData() {
    if (this.allStrengthItems.size() == 0) {
      this.displayedItems.clear();
      this.displayedStrengthItems.clear();
      Item si = null;
      this.displayedStrengthItems = loadStrengthItems(smithId);
      this.strengthDate = Date.valueOf("2000-01-01");
      this.hasNewerItems = false;
      for (int i = 0; i < this.displayedStrengthItems.size(); i++) {
        si = new Item(NativeConnection.getItemInfo(((StrengthItem)this.displayedStrengthItems
              .get(i)).sourceItemId));
        String[] infos = buildNameInfo(si);
        ((StrengthItem)this.displayedStrengthItems.get(i)).infoLeft = infos[0];
        ((StrengthItem)this.displayedStrengthItems.get(i)).infoRight = infos[1];
        // Looks up the item by its own refined name; only a hit with the same item id supplies the
        // display name, and without one the name is kept.
        List result = this.materialLookup.searchResults(si.getNameWithRefine());
        for (int j = 0; j < result.size(); j++) {
          if (((Item)result.get(j)).getItemId() == si.getItemId()) {
            si.setName(((Item)result.get(j)).getNameWithRefine());
            break;
          } 
        } 
        if (((StrengthItem)this.displayedStrengthItems.get(i)).date.equals(""))
          ((StrengthItem)this.displayedStrengthItems.get(i)).date = "2000-01-01"; 
        if (this.strengthDate.before(
            Date.valueOf(((StrengthItem)this.displayedStrengthItems.get(i)).date))) {
          this.strengthDate = Date.valueOf(((StrengthItem)this.displayedStrengthItems
              .get(i)).date);
          this.hasNewerItems = true;
        } 
        this.displayedItems.add(si);
      } 
      // move the newest recipes to the top
      int nins = 0;
      // Moves the newest recipes to the top as in refreshCreateList. Upgrade mode removes no
      // categories.
      for (int j = 0; j < this.displayedStrengthItems.size(); j++) {
        if (this.strengthDate != null) {
          if (this.strengthDate.equals(
              Date.valueOf(((StrengthItem)this.displayedStrengthItems
                .get(j)).date)) && this.hasNewerItems) {
            Item item = ((Item)this.displayedItems.get(j)).clone();
            this.displayedItems.remove(j);
            this.displayedItems.add(nins, item);
            StrengthItem dat = (StrengthItem)this.displayedStrengthItems.get(j);
            this.displayedStrengthItems.remove(j);
            this.displayedStrengthItems.add(nins, dat);
            nins++;
          } 
        }
      } 
      this.allStrengthItems = new CopyOnWriteArrayList(this.displayedItems);
      this.strengthItemData = new CopyOnWriteArrayList(this.displayedStrengthItems);
      this.hasNewStrength = this.hasNewerItems;
    } else {
      this.displayedItems = new CopyOnWriteArrayList(this.allStrengthItems);
      this.displayedStrengthItems = new CopyOnWriteArrayList(this.strengthItemData);
      this.hasNewerItems = this.hasNewStrength;
    } 
  }
  
  /**
   * Rebuilds materialItems for the selected upgrade recipe. Row 0 is the item to be upgraded,
   * built from resultItemId with its name taken from the search index. The recipe's materials
   * follow, each with its needed count in the slot-count field. An empty list leaves the panel
   * empty.
   */
  void refreshSelectedMaterials() {
    this.materialItems.clear();
    if (this.displayedStrengthItems.size() == 0)
      return; 
    if (this.selectedIndex > this.displayedItems.size())
      this.selectedIndex = this.displayedItems.size() - 1; 
    if (this.selectedIndex < 0)
      this.selectedIndex = 0; 
    StrengthItem si = null;
    si = (StrengthItem)this.displayedStrengthItems.get(this.selectedIndex);
    if (this.productionType == 0) {
      Item firstEntry = new Item(NativeConnection.getItemInfo(((StrengthItem)this.displayedStrengthItems
            .get(this.selectedIndex)).resultItemId));
      List matchEntries = this.materialLookup.searchResults(firstEntry.getNameWithRefine());
      for (int j = 0; j < matchEntries.size(); j++) {
        if (((Item)matchEntries.get(j)).getItemId() == firstEntry.getItemId()) {
          firstEntry.setName(((Item)matchEntries.get(j)).getNameWithRefine());
          break;
        } 
      } 
      this.materialItems.add(firstEntry);
    } 
    for (int i = 0; i < si.materialCodes.size(); i++) {
      Item item = new Item(NativeConnection.getItemInfo(((Integer)si.materialCodes.get(i)).intValue()));
      item.setSlotCount(((Integer)si.materialCounts.get(i)).shortValue());
      this.materialItems.add(item);
    } 
  }
  
  /**
   * Main input for the list screen. The preview takes all input while open. A mode change is
   * applied first. Search, tab and list-tap handling follow, then the button events. Returns true
   * when the search acted or close_hit was pressed, and false otherwise, including after the other
   * close button, which only sets resultCode.
   */
  boolean handleInput() {
    if (this.productInfoOpen) {
      updateProductionInfo();
      return false;
    } 
    // A mode switch resets the row and the scroll, loads the mode's data and then builds its tabs.
    // For upgrade and create, building the tabs also applies the category and search filters.
    if (this.productionType != this.pendingType) {
      this.productionType = this.pendingType;
      this.selectedIndex = 0;
      this.listScroll.setScrollOffset(0);
      if (this.productionType == 0) {
        refreshStrengthData();
        refreshSelectedMaterials();
        initStrengthTab();
      } else if (this.productionType == 1) {
        refreshCreateList();
        refreshMaterialList();
        initCreateTab();
      } else if (this.productionType == 2) {
        refreshSmeltList();
        refreshMaterialList();
        initSmeltTab();
      } 
    } 
    // The search bar reacts only while no success sequence is running and the tab menu is
    // collapsed.
    if ((this.resultStep >= 100 && !this.tabMenu.isExpanded()) && 
      handleSearchInput())
      return true; 
    // Tab touches are read each call. Smelt, having no tabs, re-applies the search filter and
    // reloads its materials on every call instead.
    if (this.resultStep >= 100)
      if (this.productionType == 0) {
        updateStrengthTab();
      } else if (this.productionType == 1) {
        updateCreateTab();
      } else if (this.productionType == 2) {
        filterCurrentList();
        refreshMaterialList();
      }  
    if (this.tabMenu.isExpanded())
      return false; 
    // A tap on a row selects it and reloads the material panel for the mode.
    if (this.displayedItems.size() != 0) {
      this.listScroll.handleTouch(this.displayedItems.size());
      if (this.listScroll.isTapped()) {
        this.selectedIndex = this.listScroll.getSelectedIndex();
        if (this.productionType == 0) {
          refreshSelectedMaterials();
        } else if (this.productionType == 1) {
          refreshMaterialList();
        } else if (this.productionType == 2) {
          refreshMaterialList();
        } 
      } 
    } 
    int itemCount = this.displayedItems.size();
    int itemHeight = this.listScroll.getRowHeight();
    int eventCount = NativeUImanager.collectTouchEvents("/ui/strength_and_production.dat");
    for (int i = 0; i < eventCount; i += 2) {
      String[] events = NativeUImanager.touchEventNames;
      String event = events[i];
      if (!events[i + 1].equals("DOWN"))
        continue; 
      if (event.equals("close_hit")) {
        ISFramework.consumeTouch(i);
        this.resultCode = 0;
        return true;
      } 
      // Pages back by five rows, and from the top wraps to the last full page. For example, with
      // 12 rows 40 px tall, offset 0 becomes (12 - 5) * 40 = 280, selecting row 7. The selection
      // follows the new top row.
      if (event.equals("anime_hit0")) {
        int scrollPos = this.listScroll.getScrollOffset();
        if (scrollPos == 0) {
          itemCount -= 5;
          scrollPos = itemCount * itemHeight;
        } else {
          scrollPos -= itemHeight * 5;
        } 
        this.listScroll.setScrollOffset(scrollPos);
        this.selectedIndex = this.listScroll.getScrollOffset() / itemHeight;
        this.listScroll.setSelectedIndex(this.selectedIndex);
        ISFramework.consumeTouch(i);
        if (this.productionType == 0) {
          refreshSelectedMaterials();
        } else if (this.productionType == 1) {
          refreshMaterialList();
        } else if (this.productionType == 2) {
          refreshMaterialList();
        } 
        return false;
      } 
      // Pages forward by five rows, and from the last full page wraps to the top. With 12 rows 40
      // px tall, offset 0 becomes 200 (row 5), and offset 280 becomes 0.
      if (event.equals("anime_hit1")) {
        int scrollPos = this.listScroll.getScrollOffset();
        itemCount -= 5;
        if (scrollPos == itemCount * itemHeight) {
          scrollPos = 0;
        } else {
          scrollPos += itemHeight * 5;
        } 
        this.listScroll.setScrollOffset(scrollPos);
        this.selectedIndex = this.listScroll.getScrollOffset() / itemHeight;
        this.listScroll.setSelectedIndex(this.selectedIndex);
        ISFramework.consumeTouch(i);
        if (this.productionType == 0) {
          refreshSelectedMaterials();
        } else if (this.productionType == 1) {
          refreshMaterialList();
        } else if (this.productionType == 2) {
          refreshMaterialList();
        } 
        return false;
      } 
      // The preview button resets every text cell so scrolled text starts over, then opens the
      // preview for the mode. With no rows it does nothing.
      if (event.equals("button_hit0")) {
        ISFramework.consumeTouch(i);
        if (this.displayedItems.size() == 0)
          return false; 
        for (DragHandler h : (List<DragHandler>)this.productionInfoCells)
          h.reset(); 
        for (DragHandler h : (List<DragHandler>)this.materialCells)
          h.reset(); 
        if (this.productionType == 0) {
          startUpgrade(this.selectedIndex);
        } else if (this.productionType == 1) {
          startSmeltOrCreate(this.selectedIndex);
        } else if (this.productionType == 2) {
          startSmeltOrCreate(this.selectedIndex); 
        } 
      } else if (event.equals("button_hit1")) {
        ISFramework.consumeTouch(i);
        this.resultCode = 0;
      } else if (event.equals("button_hit2")) {
        ISFramework.consumeTouch(i);
        if (this.displayedItems.size() == 0)
          return false; 
        if (this.confirmSent)
          return false; 
        // In upgrade mode the candidates are the owned copies of the item to upgrade, minus
        // special items and the player's slot-8 item. One copy goes straight to the confirmation,
        // several open the chooser, and none shows a message. Create and smelt go straight to the
        // confirmation.
        if (this.productionType == 0) {
          Vector items = ItemManager.getInstance()
            .getItemsByCode(((StrengthItem)this.displayedStrengthItems
              .get(this.selectedIndex)).resultItemId);
          for (Iterator it = items.iterator(); it.hasNext();) {
            Item item = (Item)it.next();
            if (item.isSpecialItem())
              it.remove(); 
          } 
          for (Iterator it = items.iterator(); it.hasNext();) {
            Item item = (Item)it.next();
            if (item
              .getUid() == PlayerActor.getInstance().getSlot8())
              it.remove(); 
          } 
          if (items.size() == 1) {
            NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 1);
            this.confirmState = 1;
            this.equipCandidates = items;
            this.selectedEquipIndex = 0;
          } else if (items.size() > 1) {
            NativeUImanager.gotoFrame("/ui/equip3.dat", 12);
            this.equipCandidates = items;
            this.confirmState = 1;
            this.multiEquipMode = true;
            // Opens on the first row, as the single-candidate branch and a first opening do.
            this.selectedEquipIndex = 0;
          } else {
            this.dialog.showMessage(new String[] { "", ISFramework.getString("strength_and_production_strengthen_not") },  "OK");
          } 
        } else if (this.productionType == 1 || this.productionType == 2) {
          NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 1);
          this.confirmState = 1;
        } 
      } else if (event.equals("select_button_hit0")) {
        // The select buttons only record the mode; handleInput applies it at the start of its next
        // call.
        this.pendingType = 0;
      } else if (event.equals("select_button_hit1")) {
        this.pendingType = 1;
      } else if (event.equals("select_button_hit2")) {
        this.pendingType = 2; 
      } 
      // A tap on a material row whose item id is nonzero opens that material's detail popup.
      for (int slot = 0; slot < materialSlots; slot++) {
        if (event.equals("material_hit" + slot) && this.materialItems
          .size() > slot)
          if (((Item)this.materialItems.get(slot)).getItemId() != 0) {
            this.pressedMaterialIndex = slot;
            this.hasMaterialPressed = true;
          }  
      } 
    } 
    return false;
  }
  
  /**
   * Passes touches to the tab menu. When it reports a change, the menu is resized for its expanded
   * or collapsed state, and a new category resets the selection and rebuilds the upgrade list.
   */
  private void updateStrengthTab() {
    if (this.tabMenu.handleTouch(0)) {
      if (this.tabMenu.isExpanded()) {
        this.tabMenu.setSize(this.tabMenuSize[0], this.tabMenuSize[1] * 2);
      } else {
        this.tabMenu.setSize(this.tabMenuSize[0], this.tabMenuSize[1]);
      } 
      this.lastCategory = this.tabMenu.getSelectedIndex();
      if (this.categoryIndex != this.lastCategory) {
        this.selectedIndex = 0;
        this.categoryIndex = this.lastCategory;
        refreshStrengthList();
      } 
    } 
  }
  
  /**
   * Same as updateStrengthTab but rebuilds the create list.
   */
  private void updateCreateTab() {
    if (this.tabMenu.handleTouch(0)) {
      if (this.tabMenu.isExpanded()) {
        this.tabMenu.setSize(this.tabMenuSize[0], this.tabMenuSize[1] * 2);
      } else {
        this.tabMenu.setSize(this.tabMenuSize[0], this.tabMenuSize[1]);
      } 
      this.lastCategory = this.tabMenu.getSelectedIndex();
      if (this.categoryIndex != this.lastCategory) {
        this.selectedIndex = 0;
        this.categoryIndex = this.lastCategory;
        refreshListByCategory();
      } 
    } 
  }
  
  /**
   * Rebuilds the create list from its cache for categoryIndex. Tab 0 and unknown indexes take the
   * whole cache, while tabs 1 to 8 each keep rows whose getCategory() equals one fixed code,
   * adding to both lists together. It then resets the scroll, re-applies the search and reloads
   * materials.
   */
  private void refreshListByCategory() {
    this.listScroll.setScrollOffset(0);
    this.displayedItems.clear();
    List prevBase = new ArrayList(this.allCreateItems);
    List prevCreate = new ArrayList(this.createItemData);
    this.displayedCreateItems.clear();
    switch (this.categoryIndex) {
      case 0:
        this.displayedItems = prevBase;
        this.displayedCreateItems = prevCreate;
        break;
      case 1:
        for (int i = 0; i < prevBase.size(); i++) {
          if (((Item)prevBase.get(i)).getCategory() == 19) {
            this.displayedItems.add(prevBase.get(i));
            this.displayedCreateItems.add(prevCreate.get(i));
          } 
        } 
        break;
      case 2:
        for (int i = 0; i < prevBase.size(); i++) {
          if (((Item)prevBase.get(i)).getCategory() == 99) {
            this.displayedItems.add(prevBase.get(i));
            this.displayedCreateItems.add(prevCreate.get(i));
          } 
        } 
        break;
      case 3:
        for (int i = 0; i < prevBase.size(); i++) {
          if (((Item)prevBase.get(i)).getCategory() == 115) {
            this.displayedItems.add(prevBase.get(i));
            this.displayedCreateItems.add(prevCreate.get(i));
          } 
        } 
        break;
      case 4:
        for (int i = 0; i < prevBase.size(); i++) {
          if (((Item)prevBase.get(i)).getCategory() == 83) {
            this.displayedItems.add(prevBase.get(i));
            this.displayedCreateItems.add(prevCreate.get(i));
          } 
        } 
        break;
      case 5:
        for (int i = 0; i < prevBase.size(); i++) {
          if (((Item)prevBase.get(i)).getCategory() == 131) {
            this.displayedItems.add(prevBase.get(i));
            this.displayedCreateItems.add(prevCreate.get(i));
          } 
        } 
        break;
      case 6:
        for (int i = 0; i < prevBase.size(); i++) {
          if (((Item)prevBase.get(i)).getCategory() == 20) {
            this.displayedItems.add(prevBase.get(i));
            this.displayedCreateItems.add(prevCreate.get(i));
          } 
        } 
        break;
      case 7:
        for (int i = 0; i < prevBase.size(); i++) {
          if (((Item)prevBase.get(i)).getCategory() == 36) {
            this.displayedItems.add(prevBase.get(i));
            this.displayedCreateItems.add(prevCreate.get(i));
          } 
        } 
        break;
      case 8:
        for (int i = 0; i < prevBase.size(); i++) {
          if (((Item)prevBase.get(i)).getCategory() == 52) {
            this.displayedItems.add(prevBase.get(i));
            this.displayedCreateItems.add(prevCreate.get(i));
          } 
        } 
        break;
      default:
        this.displayedItems = prevBase;
        this.displayedCreateItems = prevCreate;
        break;
    } 
    this.tabMenu.setSelectedIndex(this.categoryIndex);
    filterCurrentList();
    refreshMaterialList();
  }
  
  /**
   * Same rebuild as refreshListByCategory but for the upgrade cache and recipe list, ending with
   * the upgrade material panel.
   */
  private void refreshStrengthList() {
    this.listScroll.setScrollOffset(0);
    this.displayedItems.clear();
    this.displayedItems.clear();
    List prevBase = new CopyOnWriteArrayList(this.allStrengthItems);
    List prevStr = new CopyOnWriteArrayList(this.strengthItemData);
    this.displayedStrengthItems.clear();
    switch (this.categoryIndex) {
      case 0:
        this.displayedItems = prevBase;
        this.displayedStrengthItems = prevStr;
        break;
      case 1:
        for (int i = 0; i < prevBase.size(); i++) {
          if (((Item)prevBase.get(i)).getCategory() == 19) {
            this.displayedItems.add(prevBase.get(i));
            this.displayedStrengthItems.add(prevStr.get(i));
          } 
        } 
        break;
      case 2:
        for (int i = 0; i < prevBase.size(); i++) {
          if (((Item)prevBase.get(i)).getCategory() == 99) {
            this.displayedItems.add(prevBase.get(i));
            this.displayedStrengthItems.add(prevStr.get(i));
          } 
        } 
        break;
      case 3:
        for (int i = 0; i < prevBase.size(); i++) {
          if (((Item)prevBase.get(i)).getCategory() == 115) {
            this.displayedItems.add(prevBase.get(i));
            this.displayedStrengthItems.add(prevStr.get(i));
          } 
        } 
        break;
      case 4:
        for (int i = 0; i < prevBase.size(); i++) {
          if (((Item)prevBase.get(i)).getCategory() == 83) {
            this.displayedItems.add(prevBase.get(i));
            this.displayedStrengthItems.add(prevStr.get(i));
          } 
        } 
        break;
      case 5:
        for (int i = 0; i < prevBase.size(); i++) {
          if (((Item)prevBase.get(i)).getCategory() == 131) {
            this.displayedItems.add(prevBase.get(i));
            this.displayedStrengthItems.add(prevStr.get(i));
          } 
        } 
        break;
      case 6:
        for (int i = 0; i < prevBase.size(); i++) {
          if (((Item)prevBase.get(i)).getCategory() == 20) {
            this.displayedItems.add(prevBase.get(i));
            this.displayedStrengthItems.add(prevStr.get(i));
          } 
        } 
        break;
      case 7:
        for (int i = 0; i < prevBase.size(); i++) {
          if (((Item)prevBase.get(i)).getCategory() == 36) {
            this.displayedItems.add(prevBase.get(i));
            this.displayedStrengthItems.add(prevStr.get(i));
          } 
        } 
        break;
      case 8:
        for (int i = 0; i < prevBase.size(); i++) {
          if (((Item)prevBase.get(i)).getCategory() == 52) {
            this.displayedItems.add(prevBase.get(i));
            this.displayedStrengthItems.add(prevStr.get(i));
          } 
        } 
        break;
      default:
        this.displayedItems = prevBase;
        this.displayedStrengthItems = prevStr;
        break;
    } 
    this.tabMenu.setSelectedIndex(this.categoryIndex);
    filterCurrentList();
    refreshSelectedMaterials();
  }
  
  /**
   * Reads the create records: an int count, then for each record the ints recipe id, result id,
   * cost, slot count and warning flag, a date string, an int n and n pairs of material code and
   * count. An IOException stops reading and returns the records completed so far, logging only
   * when the player's flag is enabled.
   */
  public List loadCreateItems(int smithId) {
    List itemList = new ArrayList();
    byte[] serverData = NativeConnection.getDBCreateItemAll(smithId, GameConfig.charId);
    // Empty server data gives an empty list.
    if (serverData.length == 0)
      return itemList; 
    ByteArrayInputStream bais = new ByteArrayInputStream(serverData);
    DataInputStream dis = new DataInputStream(bais);
    try {
      int count = NativeConnection.readInt(dis);
      for (int i = 0; i < count; i++) {
        CreateItem temp = new CreateItem();
        temp.recipeId = NativeConnection.readInt(dis);
        temp.resultItemId = NativeConnection.readInt(dis);
        temp.cost = NativeConnection.readInt(dis);
        temp.slotCount = NativeConnection.readInt(dis);
        temp.warningFlag = NativeConnection.readInt(dis);
        temp.date = NativeConnection.readString(dis);
        int j = NativeConnection.readInt(dis);
        for (int k = 0; k < j; k++) {
          temp.materialCodes.add(Integer.valueOf(
                NativeConnection.readInt(dis)));
          temp.materialCounts.add(Integer.valueOf(
                NativeConnection.readInt(dis)));
        } 
        itemList.add(temp);
      } 
    } catch (IOException e) {
      if (PlayerActor.getInstance().isFlagEnabled())
        ISFramework.log("Exception getDBRelicCrystalAllFromNative " + e); 
    } finally {
      try {
        dis.close();
      } catch (IOException e) {}
      try {
        bais.close();
      } catch (IOException e) {}
    } 
    return itemList;
  }
  
  /**
   * Reads the upgrade records: an int count, then for each record the ints recipe id, result id,
   * source id, cost, attack bonus, defense bonus and slot count, a date string, an int n and n
   * pairs of material code and count. Empty data gives an empty list; an IOException keeps the
   * records completed so far.
   */
  public List loadStrengthItems(int smithId) {
    List itemList = new ArrayList();
    byte[] serverData = NativeConnection.getDBStrengthItemAll(smithId, GameConfig.charId);
    if (serverData.length == 0)
      return itemList; 
    ByteArrayInputStream bais = new ByteArrayInputStream(serverData);
    DataInputStream dis = new DataInputStream(bais);
    try {
      int count = NativeConnection.readInt(dis);
      for (int i = 0; i < count; i++) {
        StrengthItem temp = new StrengthItem();
        temp.recipeId = NativeConnection.readInt(dis);
        temp.resultItemId = NativeConnection.readInt(dis);
        temp.sourceItemId = NativeConnection.readInt(dis);
        temp.cost = NativeConnection.readInt(dis);
        temp.atkBonus = NativeConnection.readInt(dis);
        temp.defBonus = NativeConnection.readInt(dis);
        temp.slotCount = NativeConnection.readInt(dis);
        temp.date = NativeConnection.readString(dis);
        int j = NativeConnection.readInt(dis);
        for (int k = 0; k < j; k++) {
          temp.materialCodes.add(Integer.valueOf(
                NativeConnection.readInt(dis)));
          temp.materialCounts.add(Integer.valueOf(
                NativeConnection.readInt(dis)));
        } 
        itemList.add(temp);
      } 
    } catch (IOException e) {
      if (PlayerActor.getInstance().isFlagEnabled())
        ISFramework.log("Exception getDBRelicCrystalAllFromNative " + e); 
    } finally {
      try {
        dis.close();
      } catch (IOException e) {}
      try {
        bais.close();
      } catch (IOException e) {}
    } 
    return itemList;
  }
  
  /**
   * Routes one round of input to the topmost layer: escape, then the dialog, then the loading
   * guard, the material popup, the confirmation or chooser, and finally handleInput. Returns true
   * when one of those layers took the input. Before loading finishes it returns false with nothing
   * handled.
   */
  public boolean processInput() {
    int eventCount = NativeUImanager.collectTouchEvents("/ui/strength_and_production.dat");
    for (int i = 0; i < eventCount; i += 2) {
      String[] events = NativeUImanager.touchEventNames;
      String event = events[i];
      if (events[i + 1].equals("DOWN") && 
        event.equals("escape_hit")) {
        // Escape closes the confirmation first. With nothing to close it requests that the screen
        // close, and if a success sequence is running it shows the result now.
        if (this.confirmState == 1) {
          ISFramework.consumeTouch(i);
          NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 0);
          this.confirmState = 0;
          this.multiEquipMode = false;
        } else {
          ISFramework.consumeTouch(i);
          this.resultCode = 0;
          if (this.confirmSent && this.resultStep < 100) {
            onProductionResult(); 
            this.resultStep = 100;
          } 
        } 
        return true;
      } 
    } 
    // A finished dialog with result 0 while loading has not completed, as when the waiting message
    // is cancelled, requests that the screen close.
    if (this.dialog.isOpen()) {
      if (this.dialog.isFinished() && this.dialog.getResult() == 0 && !this.waitingForResult)
        this.resultCode = 0; 
      return true;
    } 
    if (!this.waitingForResult)
      return false; 
    // The hit test is a strict inside test of pointer 0's DOWN point against the button's
    // rectangle.
    if (FeatureFlags.getInstance().isEnabled() && TouchInput.getAction(0) == TouchInput.PointerAction.DOWN
        && this.materialGetButton.getX() < TouchInput.getPoint(0).x
        && this.materialGetButton.getX() + this.materialGetButton.getWidth() > TouchInput.getPoint(0).x
        && this.materialGetButton.getY() < TouchInput.getPoint(0).y
        && this.materialGetButton.getY() + this.materialGetButton.getHeight() > TouchInput.getPoint(0).y) {
      // debug: requests the recipe's items through chat commands
      if (this.productionType == 0) {
        // Upgrade mode also requests one copy of the item to upgrade, then every material with its
        // count, each as "#getitem code count ".
        NativeConnection.sendChat(1, "#getitem " + 
            Integer.valueOf(((StrengthItem)this.displayedStrengthItems
              .get(this.selectedIndex)).resultItemId)
            .toString() + " 1 ");
        for (int j = 0; j < ((StrengthItem)this.displayedStrengthItems.get(this.selectedIndex)).materialCodes.size(); j++) {
          Integer materialCode = (Integer)((StrengthItem)this.displayedStrengthItems
              .get(this.selectedIndex)).materialCodes.get(j);
          String command = "#getitem " + materialCode.toString() + " ";
          Integer materialCount = (Integer)((StrengthItem)this.displayedStrengthItems
              .get(this.selectedIndex)).materialCounts.get(j);
          NativeConnection.sendChat(1, command + materialCount.toString() + " ");
        } 
      } else {
        for (int j = 0; j < ((CreateItem)this.displayedCreateItems.get(this.selectedIndex)).materialCodes.size(); j++) {
          Integer materialCode = (Integer)((CreateItem)this.displayedCreateItems
              .get(this.selectedIndex)).materialCodes.get(j);
          String command = "#getitem " + materialCode.toString() + " ";
          Integer materialCount = (Integer)((CreateItem)this.displayedCreateItems
              .get(this.selectedIndex)).materialCounts.get(j);
          NativeConnection.sendChat(1, command + materialCount.toString() + " ");
        } 
      }  
    } 
    // While a material's detail popup is open, only its close hit is checked.
    if (this.hasMaterialPressed) {
      ShopSubDialog preview = ShopSubDialog.getInstance();
      boolean closed = preview.checkCloseHit();
      if (closed)
        this.hasMaterialPressed = false; 
      return true;
    } 
    // Upgrade mode with several candidates uses the chooser; every other confirmation goes to
    // handleConfirmInput.
    if (this.confirmState == 1) {
      if (this.productionType == 0) {
        if (this.multiEquipMode) {
          updateEquipMenu();
        } else {
          handleConfirmInput();
        } 
      } else if (this.productionType == 1 || this.productionType == 2) {
        handleConfirmInput();
      } 
      return true;
    } 
    return handleInput();
  }
  
  /**
   * Used only by startSmeltOrCreate, to decide whether the preview opens.
   */
  boolean isCraftable(Item item) {
    // non-stackable items always pass; stackable ones only for the listed category bits
    return !item.isConsumable()
        || (item.getCategory() & 0x14) != 0
        || (item.getCategory() & 0x24) != 0
        || (item.getCategory() & 0x34) != 0
        || (item.getCategory() & 0x13) != 0
        || (item.getCategory() & 0x63) != 0
        || (item.getCategory() & 0x73) != 0
        || (item.getCategory() & 0x53) != 0
        || (item.getCategory() & 0x83) != 0;
  }
  
  /**
   * Deletes the layouts loaded by open() and loadConfirmAssets, drops the refresh task if it is
   * still queued and clears isOpen.
   */
  public void unload() {
    NativeUImanager.deleteSsaFile("/ui/strength_and_production.dat");
    NativeUImanager.deleteSsaFile("/ui/multi_items_confirm.dat");
    NativeUImanager.deleteSsaFile("ui/strage_scroll_parts.dat");
    NativeUImanager.deleteSsaFile(arrowAnimeFiles[0]);
    NativeUImanager.deleteSsaFile(arrowAnimeFiles[1]);
    NativeUImanager.deleteSsaFile("/ui/production_info.dat");
    NativeUImanager.deleteSsaFile("/ui/equip3.dat");
    NativeUImanager.deleteSsaFile("/ui/equip_menu_button.dat");
    ISFramework.getHandler().removeCallbacks(this.refreshTask);
    isOpen = false;
  }
  
  /**
   * Draws the layers from bottom to top: the base screen, header, mode buttons, list, materials,
   * search bar, arrows and tab menu, then the preview, the material popup, the confirmation or
   * chooser, the flag-gated button, the dialog and the menu overlay. It also handles the hardware
   * back key.
   */
  public void draw() {
    NativeUImanager.drawSsaOne("/ui/strength_and_production.dat");
    Painter.setColor(-1);
    Painter.setFontSize(this.textSize);
    drawHeader();
    drawButtons();
    drawItemList();
    drawMaterials();
    drawSearchBar();
    drawAnimation();
    Painter.setColor(-1);
    if (this.productInfoOpen) {
      drawProductionInfo();
      int[] arrowPos = NativeUImanager.getPartsPosition("/ui/production_info.dat", "anime_pos0");
      // The arrow bobs sideways by sin(animTime * 5) times a tenth of its part's width. For
      // example, a part 50 px wide moves it up to 5 px either way.
      this.typeArrowIcon.setPosition(arrowPos[0] + (int)(Math.sin(this.animTime * 5.0D) * ((arrowPos[2] - arrowPos[0]) / 10)), arrowPos[1]);
      this.typeArrowIcon.draw();
    } 
    if (this.hasMaterialPressed)
      ShopSubDialog.getInstance().drawDialog((Item)this.materialItems
          .get(this.pressedMaterialIndex)); 
    // The darkening box is drawn only when no success sequence is running.
    if (this.confirmState == 1) {
      if (this.resultStep >= 100)
        this.noticeBox.draw(); 
      if (this.multiEquipMode) {
        drawEquipMenu();
      } else {
        drawConfirmDialog();
      } 
      Painter.setColor(-1);
    } 
    if (FeatureFlags.getInstance().isEnabled()) {
      this.materialGetButton.draw();
      Painter.drawStringCenter("\u7d20\u6750\u53d6\u5f97", this.materialGetButton
          .getX() + this.materialGetButton.getWidth() / 2, this.materialGetButton
          .getY() + 25);
    } 
    if (this.dialog.isOpen()) {
      if (this.resultStep >= 100)
        this.noticeBox.draw(); 
      this.dialog.draw();
    } 
    NativeUImanager.drawSsaOne("/ui/menu_ver2.dat");
    // The escape label reads "back" while a confirmation is up, since escape then closes only
    // that.
    if (this.confirmState == 1) {
      Painter.drawPartTextCentered(ISFramework.getString("back"), 
          "/ui/strength_and_production.dat", "escape_str");
    } else {
      Painter.drawPartTextCentered(ISFramework.getString("menu_button_close"), 
          "/ui/strength_and_production.dat", "escape_str");
    } 
    InputLock.update();
    // The back key closes the confirmation or chooser first, and otherwise requests that the
    // screen close. Unlike escape, it does not shorten a running success sequence.
    if (InputLock.isBackPressed()) {
      InputLock.consume();
      if (this.confirmState == 1) {
        NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 0);
        this.confirmState = 0;
        this.multiEquipMode = false;
      } else {
        this.resultCode = 0;
      } 
    } 
  }
  
  /**
   * Loads every layout the screen uses, sets up the scrollers, reads the font size, viewport and
   * preview anchors, prepares the search icons and confirmation, and shows the waiting dialog. The
   * lists are filled later by refreshTask, posted to the framework handler at the end.
   */
  public void open() {
    this.resultCode = -2;
    this.confirmSent = false;
    String rescTexPath = AssetPaths.basePath;
    String partsTexFile = uiPartFiles[0];
    String partsTex1File = uiPartFiles[2];
    String partsTex2File = uiPartFiles[1];
    // The equip chooser and its row button take texture 0 with the layout, then textures 2 and 1.
    NativeUImanager.loadSsaFileB(rescTexPath, "/ui/equip3.dat", partsTexFile, 1.0F);
    NativeUImanager.AddBmpFile(rescTexPath, "/ui/equip3.dat", partsTex1File);
    NativeUImanager.AddBmpFile(rescTexPath, "/ui/equip3.dat", partsTex2File);
    NativeUImanager.loadSsaFileB(rescTexPath, "/ui/equip_menu_button.dat", partsTexFile, 1.0F);
    NativeUImanager.AddBmpFile(rescTexPath, "/ui/equip_menu_button.dat", partsTex1File);
    NativeUImanager.AddBmpFile(rescTexPath, "/ui/equip_menu_button.dat", partsTex2File);
    NativeUImanager.gotoFrame("/ui/equip3.dat", 12);
    NativeUImanager.gotoFrame("/ui/equip_menu_button.dat", 1);
    this.equipScroll.setup("/ui/equip3.dat", "scroll_hit", "scroll_viewport", "scroll_singlesize", "scroll_icon", "scroll_holder", "scroll_bar_hit");
    this.equipScroll.setVisibleRows(5, ListScroller.ScrollEvent.TOUCH_UP);
    NativeUImanager.loadSsaFileB(rescTexPath, "/ui/strength_and_production.dat", uiPartFiles[0], 1.0F);
    for (int i = 1; i < uiPartFiles.length; i++)
      NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/strength_and_production.dat", uiPartFiles[i]); 
    rescTexPath = AssetPaths.basePath;
    partsTexFile = uiPartFiles[0];
    NativeUImanager.loadSsaFileB(rescTexPath, arrowAnimeFiles[0], partsTexFile, 2.0F);
    NativeUImanager.AddBmpFile(rescTexPath, arrowAnimeFiles[0], uiPartFiles[1]);
    NativeUImanager.loadSsaFileB(rescTexPath, arrowAnimeFiles[1], partsTexFile, 2.0F);
    NativeUImanager.AddBmpFile(rescTexPath, arrowAnimeFiles[1], uiPartFiles[1]);
    NativeUImanager.loadSsaFileB(rescTexPath, "/ui/production_info.dat", partsTexFile, 2.0F);
    NativeUImanager.AddBmpFile(rescTexPath, "/ui/production_info.dat", uiPartFiles[1]);
    NativeUImanager.gotoFrame("/ui/production_info.dat", 1);
    // layoutVariant 0 uses frame 1 of the main layout; any other value uses frame 2.
    if (GameConfig.layoutVariant == 0) {
      NativeUImanager.gotoFrame("/ui/strength_and_production.dat", 1);
    } else {
      NativeUImanager.gotoFrame("/ui/strength_and_production.dat", 2);
    } 
    this.listScroll.setup("/ui/strength_and_production.dat", "scrollarea_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
    this.listScroll.setVisibleRows(5, ListScroller.ScrollEvent.TOUCH_UP);
    initStrengthTab();
    List buttons = new ArrayList();
    buttons.add(ISFramework.getString("upgrade"));
    buttons.add(ISFramework.getString("group_create"));
    String[] buttonNames = Arrays.asList(buttons.toArray())
      .<String>toArray(new String[buttons.toArray().length]);
    this.materialLookup.loadResources();
    this.productionType = 0;
    int[] pos = NativeUImanager.getPartsPosition("/ui/strength_and_production.dat", "page_center");
    // The base font size is the height of the page_center part.
    this.textSize = pos[3] - pos[1];
    this.materialNames = new String[materialSlots];
    this.dialog.close();
    this.dialog.close();
    // The viewport and first-panel anchors are read from frame 2, the equipment layout.
    NativeUImanager.gotoFrame("/ui/production_info.dat", 2);
    pos = NativeUImanager.getPartsPosition("/ui/production_info.dat", "viewport");
    this.viewportRect[0] = pos[0];
    // Flips y to a bottom-left origin. For example, on a 720 px tall screen a part whose bottom is
    // at 600 gives y 120.
    this.viewportRect[1] = Painter.getScreenHeight() - pos[3];
    this.viewportRect[2] = pos[2] - pos[0];
    this.viewportRect[3] = pos[3] - pos[1];
    // For example, information_center0 at x 260 and information_str0 at x 200 give a column width
    // of 2 * 60 = 120.
    this.columnWidth = NativeUImanager.getPartsPosition("/ui/production_info.dat", "information_center0")[0] - 
      NativeUImanager.getPartsPosition("/ui/production_info.dat", "information_str0")[0];
    this.columnWidth *= 2;
    int i1;
    for (i1 = 0; i1 < 12; i1++)
      this.infoPositions[i1] = NativeUImanager.getPartsPosition("/ui/production_info.dat", "information_str" + i1); 
    // The second-panel anchors exist in frame 3, the upgrade layout, so they are read there before
    // the layout returns to frame 2.
    NativeUImanager.gotoFrame("/ui/production_info.dat", 3);
    for (i1 = 0; i1 < 12; i1++)
      this.info2Positions[i1] = NativeUImanager.getPartsPosition("/ui/production_info.dat", "information2_str" + i1); 
    this.typeArrowIcon.load("ui.zip", "ui/icon/type_right.dat");
    int[] arrowPos = NativeUImanager.getPartsPosition("/ui/production_info.dat", "anime_pos0");
    this.typeArrowIcon.setPosition(arrowPos[0], arrowPos[1]);
    this.typeArrowIcon.setSize(arrowPos[2] - arrowPos[0], arrowPos[3] - arrowPos[1]);
    // The button sits 200 px below the smelt select button and has the same size.
    if (FeatureFlags.getInstance().isEnabled()) {
      pos = NativeUImanager.getPartsPosition("/ui/strength_and_production.dat", "select_button_hit2");
      this.materialGetButton = new ColorRect(pos[0], pos[1] + 200, pos[2] - pos[0], pos[3] - pos[1]);
      this.materialGetButton.setColors(-16777216, -16777216, -16777216, -16777216);
    } 
    NativeUImanager.gotoFrame("/ui/production_info.dat", 2);
    initSearchIcons();
    loadConfirmAssets();
    this.waitingForResult = false;
    // The waiting message stays until refreshTask closes it. Cancelling it first makes
    // processInput request a close.
    this.dialog.showMessage(new String[] { "", 
          ISFramework.getString("strength_and_production_waiting") }, ISFramework.getString("cancel"));
    // Loads the data for the mode active when it runs, marks loading as done and closes the
    // waiting dialog.
    this.refreshTask = new Runnable() {
        @Override
        public void run() {
          if (StrengthProductionScreen.this
            .productionType == 0) {
            StrengthProductionScreen.this.refreshStrengthData();
            StrengthProductionScreen.this.refreshSelectedMaterials();
          } else if (StrengthProductionScreen.this
            .productionType == 1) {
            StrengthProductionScreen.this.refreshCreateList();
            StrengthProductionScreen.this.refreshMaterialList();
          } else if (StrengthProductionScreen.this
            .productionType == 2) {
            StrengthProductionScreen.this.refreshSmeltList();
            StrengthProductionScreen.this.refreshMaterialList();
          } 
          StrengthProductionScreen.this.waitingForResult = true;
          StrengthProductionScreen.getDialog(StrengthProductionScreen.this)
            .close();
        }
      };
    ISFramework.getHandler().post(this.refreshTask);
    isOpen = true;
  }
  
  /**
   * Per-call logic: it finishes a pending search, advances the text cells, clears finished
   * dialogs, handles a server reply when one is ready, updates the scrollers, the glow and the
   * success sequence, and returns -1 once a close is requested or resultCode otherwise.
   */
  public int update() {
    handleSearchResult();
    for (int i = 0; i < 12; i++) {
      ((DragHandler)this.productionInfoCells.get(i)).update(this.textSize);
      ((DragHandler)this.materialCells.get(i)).update(this.textSize);
    } 
    this.dialog.update();
    // Shows the number of displayed rows and upgrade recipes while loading has not finished.
    if (!this.waitingForResult && this.displayedStrengthItems.size() > 0)
      this.dialog.showMessage(new String[] {
            "", 
            String.format(ISFramework.getString("strength_and_production_loading"), new Object[] { Integer.valueOf(this.displayedItems.size()), Integer.valueOf(this.displayedStrengthItems.size()) })
          }, 
          ISFramework.getString("cancel")); 
    // A finished dialog ends any success sequence and allows a new request to be sent.
    if (this.dialog.isFinished()) {
      this.dialog.close();
      this.resultStep = 100;
      this.confirmSent = false;
    } 
    // Connection state 2 means a reply is waiting. Code 0 starts the success sequence, 1 shows the
    // failure message for the mode, and 2 to 5 show specific failure messages. Each handled code
    // resets the state to 0, and the confirmation is hidden after any reply.
    if (NativeConnection.getStrengthAndCreateItemConnectState() == 2) {
      int itemCounter = NativeConnection.getStrengthAndCreateItemResult();
      switch (itemCounter) {
        case 0:
          this.dialog.close();
          this.resultStep = 0;
          this.dialog.showMessage(new String[] { "", ISFramework.getString("strength_and_production_performance1") });
          GameHolder.getInstance().performanceMode = 2;
          GameHolder.getInstance().performanceTimer = 10.0F;
          NativeConnection.setStrengthAndCreateItemConnectState(0);
          break;
        case 1:
          this.dialog.close();
          if (this.productionType == 0) {
            this.dialog.showMessage(new String[] { "", 
                  ISFramework.getString("strength_failure") }, "OK");
          } else if (this.productionType == 1) {
            this.dialog.showMessage(new String[] { "", 
                  ISFramework.getString("create_failure") }, "OK");
          } else if (this.productionType == 2) {
            this.dialog.showMessage(new String[] { "", 
                  ISFramework.getString("smelting_failure") }, "OK");
          } 
          NativeConnection.setStrengthAndCreateItemConnectState(0);
          break;
        case 2:
          this.dialog.close();
          this.dialog.showMessage(new String[] { "", 
                ISFramework.getString("strength_failure_lock") }, "OK");
          NativeConnection.setStrengthAndCreateItemConnectState(0);
          break;
        case 3:
          this.dialog.close();
          this.dialog.showMessage(new String[] { "", 
                ISFramework.getString("strength_failure_not_enough_money") }, "OK");
          NativeConnection.setStrengthAndCreateItemConnectState(0);
          break;
        case 4:
          this.dialog.close();
          this.dialog.showMessage(new String[] { "", 
                ISFramework.getString("strength_failure_not_enough_material") }, "OK");
          NativeConnection.setStrengthAndCreateItemConnectState(0);
          break;
        case 5:
          this.dialog.close();
          this.dialog.showMessage(new String[] { "", 
                ISFramework.getString("strength_failure_exess_item") }, "OK");
          NativeConnection.setStrengthAndCreateItemConnectState(0);
          break;
      } 
      NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 0);
      this.confirmState = 0;
    } 
    this.listScroll.update(this.displayedItems.size());
    if (this.confirmState == 1)
      this.equipScroll.update(this.equipCandidates.size()); 
    this.animTime += 0.2D;
    // When |sin| is 1, both channels are 255 and glowColor becomes 0xFFFFFFFF; when it is 0,
    // glowColor is 0xFFFF0000.
    int aG = (int)(Math.abs(Math.sin(this.animTime)) * 255.0D);
    int aR = (int)(Math.abs(Math.sin(this.animTime)) * 255.0D);
    // pulsing color for the "NEW " label
    this.glowColor = aG << 8 | aR & 0xFF | 0xFFFF0000;
    // The sequence shows its first message at step 0, the second at step 6 and the third at step
    // 11, closes the dialog at 16 and shows the result at 17, when resultStep jumps to 100.
    if (this.resultStep < 100) {
      if (this.resultStep == 6) {
        this.dialog.showMessage(new String[] { "", ISFramework.getString("strength_and_production_performance2") });
        GameHolder.getInstance().performanceMode = 2;
        GameHolder.getInstance().performanceTimer = 10.0F;
      } 
      if (this.resultStep == 11) {
        this.dialog.showMessage(new String[] { "", ISFramework.getString("strength_and_production_performance3") });
        GameHolder.getInstance().performanceMode = 2;
        GameHolder.getInstance().performanceTimer = 10.0F;
      } 
      if (this.resultStep == 16)
        this.dialog.close(); 
      if (this.resultStep == 17) {
        onProductionResult();
        this.resultStep = 100;
      } 
      this.resultStep++;
    } 
    // A close request (resultCode 0) is reported as -1; any other value is passed on unchanged.
    int code;
    if (this.resultCode == 0) {
      code = -1;
    } else {
      code = this.resultCode;
    } 
    return code;
  }
  
  /**
   * Advances both arrow animations by the frame delta truncated to an int, places them at
   * anime_pos0 and anime_pos1 in scaled coordinates, and draws the tab menu last so its expanded
   * list covers the screen below it.
   */
  void drawAnimation() {
    Painter.setColor(-1);
    NativeUImanager.addAnimTime(arrowAnimeFiles[0], (int)FrameTimer.getDeltaTime());
    NativeUImanager.addAnimTime(arrowAnimeFiles[1], (int)FrameTimer.getDeltaTime());
    int[] arrowPos = NativeUImanager.getPartsPosition(
        "/ui/strength_and_production.dat",
        "anime_pos0");
    NativeUImanager.setPosition(arrowAnimeFiles[0], 
        (int)(arrowPos[0] * Painter.getScreenScale().getScaleX()), 
        (int)(arrowPos[1] * Painter.getScreenScale().getScaleY()));
    arrowPos = NativeUImanager.getPartsPosition(
        "/ui/strength_and_production.dat",
        "anime_pos1");
    NativeUImanager.setPosition(arrowAnimeFiles[1], 
        (int)(arrowPos[0] * Painter.getScreenScale().getScaleX()), 
        (int)(arrowPos[1] * Painter.getScreenScale().getScaleY()));
    NativeUImanager.drawSsaOne(arrowAnimeFiles[0]);
    NativeUImanager.drawSsaOne(arrowAnimeFiles[1]);
    if (this.tabMenu.isExpanded()) {
      Painter.setColor(-6515564);
    } else {
      Painter.setColor(-1);
    } 
    this.tabMenu.draw();
  }
  
  /**
   * Draws the three mode labels with the active mode in the highlight color, then the close,
   * preview and action labels. Everything is dimmed while the tab menu is expanded, and the
   * preview label is also dimmed when the list is empty.
   */
  void drawButtons() {
    if (this.productionType == 0) {
      Painter.setColor(-16711681);
    } else {
      Painter.setColor(-1);
    } 
    if (this.tabMenu.isExpanded())
      Painter.setColor(-7829368); 
    int[] pos = NativeUImanager.getPartsPosition(
        "/ui/strength_and_production.dat",
        "select_button_center0");
    String label = ISFramework.getString("upgrade");
    Painter.drawStringCenter(label, pos[0], pos[1]);
    if (this.productionType == 1) {
      Painter.setColor(-16711681);
    } else {
      Painter.setColor(-1);
    } 
    if (this.tabMenu.isExpanded())
      Painter.setColor(-7829368); 
    pos = NativeUImanager.getPartsPosition(
        "/ui/strength_and_production.dat", 
        "select_button_center1");
    label = ISFramework.getString("group_create");
    Painter.drawStringCenter(label, pos[0], pos[1]);
    if (this.productionType == 2) {
      Painter.setColor(-16711681);
    } else {
      Painter.setColor(-1);
    } 
    if (this.tabMenu.isExpanded())
      Painter.setColor(-7829368); 
    pos = NativeUImanager.getPartsPosition(
        "/ui/strength_and_production.dat", 
        "select_button_center2");
    label = ISFramework.getString("smelting");
    Painter.drawStringCenter(label, pos[0], pos[1]);
    Painter.setColor(-1);
    if (this.tabMenu.isExpanded())
      Painter.setColor(-7829368); 
    pos = NativeUImanager.getPartsPosition(
        "/ui/strength_and_production.dat", 
        "button_center1");
    label = ISFramework.getString("close");
    Painter.drawStringCenter(label, pos[0], pos[1]);
    if (this.displayedItems.size() == 0)
      Painter.setColor(-7829368); 
    pos = NativeUImanager.getPartsPosition(
        "/ui/strength_and_production.dat", 
        "button_center0");
    label = ISFramework.getString("strength_and_production_preview");
    Painter.drawStringCenter(label, pos[0], pos[1]);
    pos = NativeUImanager.getPartsPosition(
        "/ui/strength_and_production.dat", 
        "button_center2");
    if (this.productionType == 0) {
      label = ISFramework.getString("strength_and_production_strengthen");
      Painter.drawStringCenter(label, pos[0], pos[1]);
    } else if (this.productionType == 1) {
      label = ISFramework.getString("strength_and_production_create");
      Painter.drawStringCenter(label, pos[0], pos[1]);
    } else if (this.productionType == 2) {
      label = ISFramework.getString("strength_and_production_smelting");
      Painter.drawStringCenter(label, pos[0], pos[1]);
    } 
  }
  
  /**
   * Draws the page counter and the visible rows of the list. The selected row is bright and the
   * others dimmed, and rows with the newest date get a glowing NEW label. An empty list shows the
   * mode's not-found message instead.
   */
  void drawItemList() {
    int[] viewportPos = this.listScroll.getOrigin();
    int[] viewportRect = this.listScroll.getClipRect();
    int itemHeight = this.listScroll.getRowHeight();
    int scy = this.listScroll.getScrollOffset();
    int itemCount = this.displayedItems.size();
    Painter.setColor(-1);
    // Pages hold five rows. For example, 12 rows 40 px tall give 3 pages, and offset 200 shows
    // page 200 / 200 + 1 = 2. Offset 280 equals (12 - 5) * 40, so it shows page 3. With
    // showMinPage set, an empty list shows 1/1 instead of 1/0.
    int pageCount = itemCount / 5;
    if (itemCount % 5 > 0)
      pageCount++; 
    int currentPage = scy / (itemHeight * 5) + 1;
    if (scy == (itemCount - 5) * itemHeight)
      currentPage = pageCount; 
    String labelNum = "";
    int[] pos = NativeUImanager.getPartsPosition(
        "/ui/strength_and_production.dat", 
        "page_center");
    if (GameConfig.showMinPage == 1) {
      if (pageCount == 0)
        pageCount = 1; 
      labelNum = currentPage + "/" + pageCount;
    } else {
      labelNum = currentPage + "/" + pageCount;
    } 
    Painter.drawStringCenter(labelNum, pos[0], pos[1]);
    pos = NativeUImanager.getPartsPosition(
        "/ui/strength_and_production.dat", 
        "product_center");
    int visibleStart = this.listScroll.getFirstVisibleIndex();
    int visibleEnd = Math.min(visibleStart + 6, itemCount);
    int[] itemPos = NativeUImanager.getPartsPosition(
        "/ui/strength_and_production.dat",
        "item1_name_str");
    Painter.setClip(viewportRect);
    for (int i = visibleStart; i < visibleEnd; i++) {
      int color = -6515564;
      if (this.selectedIndex == i)
        color = -1; 
      Painter.setColor(color);
      int cx = itemPos[0] - viewportPos[0];
      int cy = itemPos[1] - viewportPos[1] + itemHeight * i - scy;
      // The font shrinks one step at a time until "NEW " plus the name fits the part's width. The
      // name is drawn after the width of "NEW ", the label in glowColor, and then the base size is
      // restored.
      if (this.displayedItems.size() != 0)
        if (this.productionType == 0) {
          if (this.strengthDate != null && this.strengthDate.equals(
                Date.valueOf((
                  (StrengthItem)this.displayedStrengthItems
                  .get(i)).date)) && this.hasNewerItems) {
            String labelS = ((Item)this.displayedItems
              .get(i)).getNameWithMarks();
            int fontSize = this.textSize;
            while (Painter.getStringWidth("NEW " + labelS) > (itemPos[2] - itemPos[0])) {
              fontSize--;
              Painter.setFontSize(fontSize);
            } 
            Painter.drawString(labelS, (int)(cx + Painter.getStringWidth("NEW ")), cy);
            Painter.setColor(this.glowColor);
            Painter.drawString("NEW ", cx, cy);
            Painter.setFontSize(this.textSize);
          } else {
            Painter.drawFittedText(((Item)this.displayedItems
                .get(i)).getNameWithMarks(), itemPos, this.textSize, cx, cy);
          }  
        } else if (this.productionType == 1) {
          if (this.createDate != null && this.createDate.equals(
                Date.valueOf((
                  (CreateItem)this.displayedCreateItems
                  .get(i)).date)) && this.hasNewerItems) {
            String labelS = ((Item)this.displayedItems
              .get(i)).getNameWithMarks();
            int fontSize = this.textSize;
            while (Painter.getStringWidth("NEW " + labelS) > (itemPos[2] - itemPos[0])) {
              fontSize--;
              Painter.setFontSize(fontSize);
            } 
            Painter.drawString(labelS, (int)(cx + Painter.getStringWidth("NEW ")), cy);
            Painter.setColor(this.glowColor);
            Painter.drawString("NEW ", cx, cy);
            Painter.setFontSize(this.textSize);
          } else {
            Painter.drawFittedText(((Item)this.displayedItems
                .get(i)).getNameWithMarks(), itemPos, this.textSize, cx, cy);
          }  
        } else if (this.productionType == 2) {
          if (this.createDate != null && this.createDate.equals(
              Date.valueOf((
                (CreateItem)this.displayedCreateItems
                .get(i)).date)) && this.hasNewerItems) {
            String labelS = ((Item)this.displayedItems
              .get(i)).getNameWithMarks();
            int fontSize = this.textSize;
            while (Painter.getStringWidth("NEW " + labelS) > (itemPos[2] - itemPos[0])) {
              fontSize--;
              Painter.setFontSize(fontSize);
            } 
            Painter.drawString(labelS, (int)(cx + Painter.getStringWidth("NEW ")), cy);
            Painter.setColor(this.glowColor);
            Painter.drawString("NEW ", cx, cy);
            Painter.setFontSize(this.textSize);
          } else {
            Painter.drawFittedText(((Item)this.displayedItems
                .get(i)).getNameWithMarks(), itemPos, this.textSize, cx, cy);
          } 
        }  
    } 
    if (visibleEnd == 0) {
      Painter.setColor(-6515564);
      int cx = itemPos[0] - viewportPos[0];
      int cy = itemPos[1] - viewportPos[1] - scy;
      if (AssetPaths.getLanguage() == 1)
        Painter.setFontSize((int)(this.textSize * 0.83F)); 
      if (this.productionType == 0) {
        Painter.drawString(
            ISFramework.getString("strength_and_production_strengthen_not_found"), cx, cy);
      } else if (this.productionType == 1) {
        Painter.drawString(
            ISFramework.getString("strength_and_production_create_not_found"), cx, cy);
      } else if (this.productionType == 2) {
        Painter.drawString(
            ISFramework.getString("strength_and_production_smelting_not_found"), cx, cy);
      } 
      Painter.setColor(-1);
      Painter.setFontSize(this.textSize);
    } 
    Painter.clearClip();
  }
  
  /**
   * Fills the five material rows with name and owned/needed counts, showing dashes where there is
   * no material. It then draws the recipe cost, in the shortfall color when money is below it, and
   * the player's money.
   */
  void drawMaterials() {
    Painter.setColor(-1);
    for (int i = 0; i < materialSlots; i++) {
      int[] pos = NativeUImanager.getPartsPosition(
          "/ui/strength_and_production.dat",
          "material_str" + i);
      String label = "";
      int ux = 0;
      if (i < this.materialItems.size()) {
        label = ((Item)this.materialItems.get(i)).getNameWithMarks();
        // Owned copies are counted and shortfalls colored only in materialDisplayMode 2; in other
        // modes the count stays 0, so a row reads "0/n".
        if (GameConfig.materialDisplayMode == 2) {
          Vector items = ItemManager.getInstance()
            .getItemsByCode(((Item)this.materialItems
              .get(i)).getItemId());
          for (Iterator it = items.iterator(); it.hasNext(); ) {
            Item item = (Item)it.next();
            if (!item.isDirty() && !item.isSpecialItem() && item
              .getUid() != PlayerActor.getInstance().getSlot8() && (this.productionType != 0 || i == 0 || 
              !item.isEquipment() || !isExcludedType(item.getUid()).booleanValue())) {
              if (item.isConsumable()) {
                ux += item.getDisplayCount();
                continue;
              } 
              ux++;
            } 
          } 
          // Row 0 in upgrade mode needs one copy; the other rows need their slot-count value.
          if (this.productionType == 0 && i == 0) {
            if (1 > ux)
              Painter.setColor(-65536); 
          } else if (((Item)this.materialItems
            .get(i)).getSlotCount() > ux) {
            Painter.setColor(-65536);
          } 
        } 
        Painter.drawString(label, pos, this.textSize);
        pos = NativeUImanager.getPartsPosition(
            "/ui/strength_and_production.dat",
            "num_str" + i);
        if (this.productionType == 0 && i == 0) {
          label = ux + "/1";
        } else {
          label = ux + "/" + (int)((Item)this.materialItems
            .get(i)).getSlotCount();
        } 
        Painter.drawStringRight(label, pos[2], pos[1]);
        Painter.setColor(-1);
      } else {
        label = "------------";
        Painter.drawString(label, pos[0], pos[1]);
      } 
    } 
    int[] pos = NativeUImanager.getPartsPosition(
        "/ui/strength_and_production.dat",
        "material_spina");
    String label = "";
    // The cost uses the selected recipe of the mode's list and is skipped when that list is empty.
    if (this.productionType == 0 && this.displayedStrengthItems.size() != 0) {
      if (PlayerActor.getInstance().money < ((StrengthItem)this.displayedStrengthItems
        .get(this.selectedIndex)).cost)
        Painter.setColor(-65536); 
      label = String.format(ISFramework.getString("draw_spina"), new Object[] { Integer.valueOf(((StrengthItem)this.displayedStrengthItems
              .get(this.selectedIndex)).cost) });
      Painter.drawStringRight(label, pos[2], pos[1]);
    } else if ((this.productionType == 1 || this.productionType == 2) && this.displayedCreateItems
      .size() != 0) {
      if (PlayerActor.getInstance().money < ((CreateItem)this.displayedCreateItems
        .get(this.selectedIndex)).cost)
        Painter.setColor(-65536); 
      label = String.format(ISFramework.getString("draw_spina"), new Object[] { Integer.valueOf(((CreateItem)this.displayedCreateItems
              .get(this.selectedIndex)).cost) });
      Painter.drawStringRight(label, pos[2], pos[1]);
    } 
    pos = NativeUImanager.getPartsPosition(
        "/ui/strength_and_production.dat", 
        "have_spina_str");
    label = ISFramework.getString("shop_money");
    Painter.drawString(label, pos, this.textSize);
    pos = NativeUImanager.getPartsPosition(
        "/ui/strength_and_production.dat", 
        "have_spina");
    label = String.format(ISFramework.getString("draw_spina"), new Object[] { Integer.valueOf(PlayerActor.getInstance().money) });
    Painter.drawStringRight(label, pos, this.textSize);
  }
  
  /**
   * Draws the smith title and the needs-materials caption above the list.
   */
  void drawHeader() {
    int[] pos = NativeUImanager.getPartsPosition(
        "/ui/strength_and_production.dat",
        "smith_title");
    String label = smithTitle;
    Painter.drawString(label, pos, this.textSize);
    pos = NativeUImanager.getPartsPosition(
        "/ui/strength_and_production.dat",
        "product_center");
    label = ISFramework.getString("strength_and_production_needs_mat");
    Painter.drawString(label, pos[0], pos[1]);
  }

  /**
   * Orders items ascending by slot count, then active slot count, refine level, star value within
   * a 1..5 cycle, and finally attack for weapons or defense for everything else.
   * startSmeltOrCreate uses it when sortMode is 1 and the first found copy is equipment.
   */
  class ItemComparator implements Comparator {
    @Override
    public int compare(Object obj1, Object obj2) {
      return compareItems((Item)obj1, (Item)obj2);
    }

    public int compareItems(Item item1, Item item2) {
      int result = item1.getSlotCount() - item2.getSlotCount();
      if (result == 0) {
        result = item1.getActiveSlotCount() - item2.getActiveSlotCount();
        if (result == 0) {
          result = item1.getRefine() - item2.getRefine();
          if (result == 0) {
            // Stars are folded into 1..5 by (s - 1) % 5 + 1. For example, 7 becomes 2 and 5 stays
            // 5, while 0 gives -1 % 5 + 1 = 0 under Java's remainder.
            result = (item1.getStars() - 1) % 5 + 1 - (
                        (item2.getStars() - 1) % 5 + 1);
            if (result == 0) {
              short atk1 = 0;
              short atk2 = 0;
              if (item1.isWeaponCategory()) {
                atk1 = item1.getAtk();
                atk2 = item2.getAtk();
              } else {
                atk1 = item1.getDef();
                atk2 = item2.getDef();
              } 
              result = atk1 - atk2;
              return result;
            } 
          } 
        } 
      } 
      return result;
    }
  }
  
  /**
   * One upgrade recipe, with fields filled in the order loadStrengthItems reads them. resultItemId
   * is the item the player must own and that gets upgraded, sourceItemId is the item shown in the
   * preview, and the bonuses are added to its attack and defense.
   */
  public class StrengthItem {
    public int recipeId;
    
    public int resultItemId;
    
    public int sourceItemId;
    
    public int cost;
    
    public int atkBonus;
    
    public int defBonus;
    
    public int slotCount;
    
    /**
     * Recipe date string. An empty value is replaced with the default date before it is compared,
     * and the newest date marks rows as NEW.
     */
    public String date;
    
    /**
     * Search fields set from buildNameInfo by refreshStrengthData; matchesSearch tests them,
     * together with infoRight, with the normalized keyword.
     */
    public String infoLeft;
    
    public String infoRight;
    
    /**
     * Material item codes, aligned by index with materialCounts; the refresh methods turn each
     * pair into one material row.
     */
    public List materialCodes = new ArrayList();
    
    public List materialCounts = new ArrayList();
  }
  
  /**
   * One create or smelt recipe as read by loadCreateItems. resultItemId is the item produced, and
   * the category of its item decides whether the recipe lands in the create or the smelt list.
   */
  public class CreateItem {
    public int recipeId;
    
    public int resultItemId;
    
    public int cost;
    
    public int slotCount;
    
    /**
     * A value of 1 adds the careful-warning line to the create confirmation and to the create
     * preview.
     */
    public int warningFlag;
    
    public String date;
    
    public String infoLeft;
    
    public String infoRight;
    
    public List materialCodes = new ArrayList();
    
    public List materialCounts = new ArrayList();
  }
}
