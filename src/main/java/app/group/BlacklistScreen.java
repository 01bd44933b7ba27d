/*
 * Shows the player's blacklist as a scrollable six-row list with a delete confirmation and, when
 * enabled, a flow to add a name. The entries live in static lists filled from NativeConnection,
 * and GameConfig.useCustomerBlacklist chooses whether the plain or the customer list is consulted.
 * The host calls load() to read layout rectangles from the UI file, then update() and
 * handleTouch() each frame and drawList() to render, and release() to free the UI files. A single
 * tap selects a row and targets that actor, a double tap switches to frame 3 with a delete button,
 * and update() acts on the confirm dialog's result.
 */
package app.group;

import app.item.ui.SceneManager;
import app.skill.AvatarNameCache;
import app.skill.CharaDataManager;
import app.ui.party.ChatLog;
import app.ui.party.Painter;
import app.core.AssetPaths;
import app.core.FrameTimer;
import app.core.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import game.battle.Monster;
import game.battle.PlayerActor;
import app.actor.ActorRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class BlacklistScreen extends BaseScreen {
  /**
   * Index 0 is the main layout; indexes 1 and 2 are the up and down arrow animations drawn when
   * the list can scroll further.
   */
  private static final String[] uiFiles = new String[] { "/ui/target_command.dat", "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat" };
  private static final String[] partsFiles = new String[] { "/ui/parts01.dat", "/ui/parts_icon01.dat" };
  /**
   * Index 0 is the part used to centre the "back" label; index 1 is the hit part that leaves this
   * screen.
   */
  static final String[] buttonNames = new String[] { "left_button_center0", "left_button_hit0" };
  /**
   * Static so containsEntry and canAddEntry work without a screen instance; reload and
   * syncBlacklists replace the list object rather than refilling it.
   */
  private static List blacklistEntries;
  private static List customerEntries;
  /**
   * Set after the first request in syncBlacklists so that calls made while no data has arrived do
   * not keep re-requesting.
   */
  private static boolean blacklistLoaded = false;
  /**
   * -1 means no selection; a single tap sets it from the scroller's selected index.
   */
  private int selectedIndex;

  /**
   * A linear scan by id over the customer list in customer mode, otherwise over the plain list.
   */
  public static boolean containsEntry(int characterId) {
    if (GameConfig.useCustomerBlacklist == 1) {
      for (BlacklistEntry e : (List<BlacklistEntry>) customerEntries) {
        if (e.getId() == characterId) return true;
      }
    } else {
      for (BlacklistEntry e : (List<BlacklistEntry>) blacklistEntries) {
        if (e.getId() == characterId) return true;
      }
    }  return false;
  }
  /**
   * currentFrame is the frame on screen; pendingFrame is what touch and dialog handling ask for,
   * applied by update() so the frame changes at one point per frame.
   */
  private int currentFrame;
  private int pendingFrame;
  private ListScroller scroller;
  private int[][] headerRects;

  /**
   * Capacity is measured on the plain list only: 99 entries still allow an add, 100 do not.
   */
  public static boolean canAddEntry() {
    return (blacklistEntries.size() < 100);
  } private int[][] itemRects; private int[][] buttonRects; private MessageDialog dialog; private int pendingOp; private BlacklistAddFlow addFlow;
  /**
   * Each construction resets the static plain list to empty and requests fresh data; the customer
   * list is only created in customer mode.
   */
  public BlacklistScreen() {
    this.scroller = new ListScroller();
    this.headerRects = new int[6][4];
    this.itemRects = new int[6][4];
    this.buttonRects = new int[3][4];
    this.dialog = new MessageDialog();
    blacklistEntries = new ArrayList();
    if (GameConfig.useCustomerBlacklist == 1) {
      customerEntries = new ArrayList();
    }
    requestBlacklists();
    this.addFlow = new BlacklistAddFlow();
  }
  /**
   * State machine with 0 idle, 1 name input, 2 waiting for the name lookup, 3 confirm and 4 error;
   * dismissing an error returns to input, so the user can retry until cancelling the input dialog.
   */
  private class BlacklistAddFlow {
    final int stateIdle = 0;
    final int stateInput = 1;
    final int stateSignaling = 2;
    final int stateConfirm = 3;
    final int stateError = 4;
    final int timeoutMs = 5000;
    private MessageDialog dialog;
    private int targetId;
    private int state;

    public BlacklistAddFlow() {
      this.dialog = new MessageDialog();
      this.dialog.init();
      this.state = 0;
      this.targetId = -1;
    }
    /**
     * Milliseconds left in state 2, reduced by the frame delta in tick().
     */
    int timeLeft;

    private boolean isIdle() {
      return (this.state == 0);
    }

    /**
     * Scans the player's own characters so one of them cannot be blacklisted.
     */
    private boolean isOwnCharacter(int charaId) {
      Vector<Monster> vec = NativeConnection.getOwnCharacters();

      for (Monster m : vec) {
        if (m.getId() == charaId) return true;
      }
      return false;
    }

    /**
     * reset() runs first so the previous target and dialog are cleared; the input box takes up to
     * 10 characters.
     */
    public void startInput() {
      reset();
      this.dialog.showInput(ISFramework.getString("blacklist_add_text"), "", 10, ISFramework.getString(
            "determine"), ISFramework.getString("cancel"));
      this.state = 1;
    }

    /**
     * Result 0 is the "determine" button and any other result ends the flow. After that, the
     * checks run in order: the id was found (above 0), it is not already listed, it is not one of
     * the player's own characters, and its name is already cached.
     */
    private void checkAddTarget() {
      if (this.dialog.getResult() == 0) {
        this
          .targetId = CharaDataManager.getInstance().findCharacterId(this.dialog.getInputText(), false);
        if (this.targetId > 0) {
          if (BlacklistScreen.containsEntry(this.targetId)) {
            this.dialog.showMessage(ISFramework.getString(
                  "blacklist_fail"), ISFramework.getString("close"));
            this.state = 4;
            return;
          }
          if (isOwnCharacter(this.targetId)) {
            this.dialog.showMessage(ISFramework.getString(
                  "blacklist_my_chara_failed"), ISFramework.getString("close"));
            this.state = 4;
            return;
          }
          if (AvatarNameCache.getInstance().hasName(this.targetId)) {
            String name = AvatarNameCache.getInstance().getDisplayName(this.targetId);
            this.dialog.showConfirm(ISFramework.splitLines(
                  String.format(ISFramework.getString(
                      "blacklist_add_confirm"), new Object[] { name })), ISFramework.getString(
                  "determine"), ISFramework.getString("cancel"));

            this.state = 3;
            return;
          }
          // Name not known yet: request it and wait in the signaling state
          AvatarNameCache.getInstance().requestNameIgnoreDeleteAvatar(this.targetId);
          this.dialog.showMessage(ISFramework.getString(
                "signaling"));
          this.state = 2;
          // Example: at 16 ms per frame, timeLeft goes from 5000 to -8 after 313 ticks, and tick()
          // then shows the connection error.
          this.timeLeft = 5000;
        }
        else {
          this.dialog.showMessage(ISFramework.getString(
                "blacklist_add_non"), ISFramework.getString("close"));
          this.state = 4;
        }
      } else {
        reset();
      }
    }

    /**
     * On confirm, sends the add to whichever list is active and logs it to chat; the local entry
     * lists are not changed here. On cancel, it returns to name input.
     */
    private void confirmAdd() {
      if (this.dialog.getResult() == 0) {
        if (GameConfig.useCustomerBlacklist == 1) {
          NativeConnection.customerBlackListAdd(this.targetId, "");
        } else {
          NativeConnection.blacklistAdd(this.targetId, "");
        }   ChatLog.getInstance().addMessage(7, 0,
            String.format(ISFramework.getString("format_blacklist_add"), new Object[] { AvatarNameCache.getInstance().getDisplayName(this.targetId) }));
        reset();
      }
      else {
        startInput();
      }
    }

    public void draw() {
      if (isIdle())
        return;  this.dialog.draw();
    }

    public void reset() {
      this.state = 0;
      this.dialog.close();
      this.targetId = -1;
    }

    /**
     * Returns true whenever the flow is active, which makes handleTouch skip list and button
     * handling. A finished dialog in state 2 falls to the default branch and resets the flow.
     */
    boolean processState() {
      if (isIdle()) return false;
      this.dialog.handleTouch();
      if (this.dialog.isFinished()) {
        switch (this.state) {
          case 1:
            checkAddTarget();
            break;
          case 3:
            confirmAdd();
            break;
          case 4:
            startInput();
            break;
          default:
            reset();
            break;
        }
      }
      return true;
    }

    /**
     * Called every frame from update(). If the dialog closes by any route, the flow resets. In
     * state 2 it polls the name cache until the name arrives or the timer runs out.
     */
    public void tick() {
      if (isIdle()) return;

      this.dialog.update();
      if (!this.dialog.isOpen()) {
        reset();
        return;
      }
      if (this.state == 2) {
        if (AvatarNameCache.getInstance().hasName(this.targetId)) {
          String name = AvatarNameCache.getInstance().getDisplayName(this.targetId);
          // An empty display name is treated as no such avatar; the cached entry is removed before
          // the error is shown.
          if (name.length() == 0) {
            this.dialog.showMessage(ISFramework.getString(
                  "blacklist_add_non"), ISFramework.getString("close"));
            this.state = 4;
            AvatarNameCache.getInstance().removeName(this.targetId);
          } else {
            this.dialog.showConfirm(ISFramework.splitLines(
                  String.format(ISFramework.getString(
                      "blacklist_add_confirm"), new Object[] { name })), ISFramework.getString(
                  "determine"), ISFramework.getString("cancel"));

            this.state = 3;
          }
        } else {
          this.timeLeft = (int)(this.timeLeft - FrameTimer.getDeltaTime());
          if (this.timeLeft < 0) {
            this.dialog.showMessage(ISFramework.getString(
                  "connection_error"), ISFramework.getString("close"));
            this.state = 4;
            // Clears the outstanding lookup for this id before the flow returns to the error
            // state.
            AvatarNameCache.getInstance().removePending(this.targetId);
          }
        }
      }
    }
  }

  /**
   * Refreshes the actor registry, then clears the old plain list and replaces both lists with the
   * connection's current data.
   */
  public static void reload() {
    ActorRegistry.getInstance().refresh();
    blacklistEntries.clear();

    blacklistEntries = NativeConnection.getBlacklist();
    if (GameConfig.useCustomerBlacklist == 1)
      customerEntries = NativeConnection.getCustomerBlacklist();
  }

  /**
   * Only frames 0 and 3 are remapped, and only under the extended layout. Frame 0 becomes 13 when
   * adding is enabled, else 14. Frame 3 becomes 23 when adding is enabled, 16 in customer mode,
   * else 15. Every other frame passes through unchanged.
   */
  private void setFrame(int frame) {
    if (frame != 0) {
      if (frame == 3 && GameConfig.extendedLayout == 1)
      {
        if (GameConfig.blacklistAddEnabled == 1) {
          frame = 23;
        } else if (GameConfig.useCustomerBlacklist == 1) {
          frame = 16;
        } else {
          frame = 15;
        }  }
    } else {
      if (GameConfig.extendedLayout == 1) {
        if (GameConfig.blacklistAddEnabled == 1) {
          frame = 13;
        } else {
          frame = 14;
        }
      }
    }  NativeUImanager.gotoFrame(uiFiles[0], frame);
  }

  /**
   * Only sends the requests; the data is read later through getBlacklist and getCustomerBlacklist.
   */
  public static void requestBlacklists() {
    NativeConnection.blacklistList();
    if (GameConfig.useCustomerBlacklist == 1) {
      NativeConnection.blacklistFull();
    }
  }

  /**
   * Reads the change flags without resetting them. Returns false only while no list exists and the
   * change bit is clear; otherwise it loads the lists or reloads them on change and returns true.
   */
  public static boolean syncBlacklists() {
    long changeFlags = NativeConnection.getChangeFlagNotFlagReset();
    // Bit 0x20000 marks that the blacklist data has changed on the server side
    if (blacklistEntries == null) {
      if ((changeFlags & 0x20000L) == 0L) {
        if (!blacklistLoaded) {
          requestBlacklists();
          blacklistLoaded = true;
        }
        return false;
      }
      // The chat notice about the server update is shown only when the player's flag is enabled.
      if (PlayerActor.getInstance().isFlagEnabled()) {
        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString(
              "server_up_black_list"));
      }
      blacklistEntries = NativeConnection.getBlacklist();

      if (GameConfig.useCustomerBlacklist == 1)
        customerEntries = NativeConnection.getCustomerBlacklist();
    }
    // If the null branch above has just loaded the lists and the bit is set, the lists are fetched
    // a second time in the same call.
    if ((changeFlags & 0x20000L) != 0L) {
      blacklistEntries.clear();
      blacklistEntries = NativeConnection.getBlacklist();

      if (GameConfig.useCustomerBlacklist == 1)
        customerEntries = NativeConnection.getCustomerBlacklist();
    }
    return true;
  }

  @Override
  protected void unloadResources() {
    release();
  }

  @Override
  public void release() {
    NativeUImanager.deleteSsaFile(uiFiles[0]);
    NativeUImanager.deleteSsaFile(uiFiles[1]);
    NativeUImanager.deleteSsaFile(uiFiles[2]);
    this.dialog.release();
  }

  /**
   * Draws the labels first, then the list clipped to the scroller viewport, and both dialogs last
   * so they cover the list.
   */
  public void drawList() {
    int[] header = this.headerRects[0];
    Painter.setFontSize(header[3] - header[1]);
    Painter.setColor(-1);
    Painter.drawStringCenter(ISFramework.getString(
          "black_list"), this.buttonRects[0][0], this.buttonRects[0][1]);

    int[] backPos = NativeUImanager.getPartsPosition(uiFiles[0], buttonNames[0]);
    Painter.drawStringCenter(ISFramework.getString(
          "back"), backPos[0], backPos[1]);

    if (GameConfig.blacklistAddEnabled == 1) {

      // The add label is greyed out once canAddEntry reports the list at 100 entries.
      Painter.setColor(canAddEntry() ? -1 : -6515564);

      Painter.drawStringCenter(ISFramework.getString(
            "blacklist_add_button"), this.buttonRects[2][0], this.buttonRects[2][1]);
    }

    if (this.currentFrame == 3) {
      Painter.setColor(-1);

      // The name and account id title appear only in customer mode and only when selectedIndex is
      // within the list.
      if (GameConfig.useCustomerBlacklist == 1 && this.selectedIndex >= 0 && this.selectedIndex < blacklistEntries.size()) {
        BlacklistEntry me = (BlacklistEntry)blacklistEntries.get(this.selectedIndex);
        if (me != null) {
          Painter.drawPartTextCentered(me.getName(), uiFiles[0], "title_center0");

          Painter.drawPartTextCentered(String.format(ISFramework.getString(
                  "acid_format"), new Object[] { ActorRegistry.getInstance().getAccountId(me.getId()) }), uiFiles[0], "acid_center0");
        }
      }

      Painter.drawStringCenter(ISFramework.getString(
            "delete"), this.buttonRects[1][0], this.buttonRects[1][1]);
    }

    int[] origin = this.scroller.getOrigin();
    int[] viewport = this.scroller.getClipRect();
    int scrollOffset = this.scroller.getScrollOffset();
    int itemHeight = this.scroller.getRowHeight();
    int entryCount = blacklistEntries.size();
    int topIndex = this.scroller.getFirstVisibleIndex();
    // Row numbers always cover at least six rows, plus one extra row for a partly visible line.
    // Example: topIndex 4 with 20 entries gives max(6, min(11, 20)) = 11, so rows 4 to 10. With 2
    // entries the result is 6, so numbers 1 to 6 are drawn but only rows 0 and 1 get names.
    int endIndex = Math.max(6, Math.min(topIndex + 7, entryCount));

    // The up arrow shows once scrolled past the top. The down arrow at the next check shows while
    // more than six entries lie at or below the top row.
    if (scrollOffset > 0) {
      NativeUImanager.drawSsaOne(uiFiles[1]);
    }

    if (this.scroller.getFirstVisibleIndex() < entryCount - 6) {
      NativeUImanager.drawSsaOne(uiFiles[2]);
    }

    Painter.setClip(viewport);
    Painter.setColor(-1);
    int row = topIndex;
    while (row < endIndex) {
      int x = this.itemRects[0][2] - origin[0];
      // Only row 0's rectangle is used; each later row is shifted by row times the row height and
      // moved up by the scroll offset, and the clip hides rows outside the viewport.
      int y = this.itemRects[0][1] - origin[1] + itemHeight * row - scrollOffset;
      Painter.drawStringRight(String.valueOf(row + 1), x, y);
      ++row;
    }

    if (entryCount != 0) {
      for (row = topIndex; row < endIndex && row < entryCount; ++row) {
        BlacklistEntry be = (BlacklistEntry)blacklistEntries.get(row);
        if (be == null)
          break;
        // The selected row is drawn in its own colour and every other row in the grey used for
        // disabled text.
        Painter.setColor((this.selectedIndex == row) ? -16711681 : -6515564);

        int x = this.headerRects[0][0] - origin[0];
        int y = this.headerRects[0][1] - origin[1] + itemHeight * row - scrollOffset;
        Painter.drawString(be.getName(), x, y);
      }

    } else if (GameConfig.emptyListMessageEnabled == 1) {
      Painter.setColor(-6515564);
      int x = this.headerRects[0][0] - origin[0];
      int y = this.headerRects[0][1] - origin[1];
      Painter.drawString(ISFramework.getString(
            "no_blacklist"), x, y);
    }

    Painter.clearClip();

    this.dialog.draw();
    this.addFlow.draw();
  }

  /**
   * Must run before drawList, since the rectangle arrays hold zeros until it fills them. The frame
   * order matters: frame 0 is set to read the row parts, frame 3 for the delete button, then back
   * to frame 0.
   */
  public void load() {
    String apath = AssetPaths.basePath;

    NativeUImanager.loadSsaFile(apath, uiFiles[0], partsFiles[0], 2.0F);

    NativeUImanager.AddBmpFile(apath, uiFiles[0], partsFiles[1]);

    setFrame(0);

    // Reads six rows of parts: "PCn_str" for the name column and "no_strn" for the number column.
    for (int row = 0; row < 6; ) { int[] pos = NativeUImanager.getPartsPosition(uiFiles[0], "PC" + (row + 1) + "_str");
      this.headerRects[row][0] = pos[0];
      this.headerRects[row][1] = pos[1];
      this.headerRects[row][2] = pos[2];
      this.headerRects[row][3] = pos[3];

      pos = NativeUImanager.getPartsPosition(uiFiles[0], "no_str" + (row + 1));
      this.itemRects[row][0] = pos[0];
      this.itemRects[row][1] = pos[1];
      this.itemRects[row][2] = pos[2];
      this.itemRects[row][3] = pos[3];
      ++row; }

    this.buttonRects[0] = NativeUImanager.getPartsPosition(uiFiles[0], "target_center");

    // The delete button only exists in the selected-entry frame
    setFrame(3);
    this.buttonRects[1] = NativeUImanager.getPartsPosition(uiFiles[0], "button_center0");

    if (GameConfig.blacklistAddEnabled == 1) {
      this
        .buttonRects[2] = NativeUImanager.getPartsPosition(uiFiles[0], "sort_button_center");
    }
    this.scroller.setup(uiFiles[0], "scroll_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");

    // Six rows are visible at once, matching the row count used by drawList and the page buttons.
    this.scroller.setVisibleRows(6, ListScroller.ScrollEvent.TOUCH_UP);
    this.pendingFrame = this.currentFrame = 0;
    this.selectedIndex = -1;
    setFrame(0);

    this.dialog.close();
    this.dialog.init();

    this.pendingOp = 0;

    NativeUImanager.loadSsaFileB(apath, uiFiles[1], partsFiles[1], 2.0F);

    NativeUImanager.loadSsaFileB(apath, uiFiles[2], partsFiles[1], 2.0F);

    int[] animePos = NativeUImanager.getPartsPosition(uiFiles[0], "anime_pos0");
    // Layout coordinates are multiplied by the screen scale so the arrow animations land in screen
    // pixels.
    NativeUImanager.setPosition(uiFiles[1], (int)(Painter.getScreenScale().getScaleX() * animePos[0]), (int)(Painter.getScreenScale().getScaleY() * animePos[1]));

    animePos = NativeUImanager.getPartsPosition(uiFiles[0], "anime_pos1");
    NativeUImanager.setPosition(uiFiles[2], (int)(Painter.getScreenScale().getScaleX() * animePos[0]), (int)(Painter.getScreenScale().getScaleY() * animePos[1]));

    this.addFlow.reset();
  }

  public void update() {
    NativeUImanager.addAnimTime(uiFiles[1], (int)FrameTimer.getDeltaTime());
    NativeUImanager.addAnimTime(uiFiles[2], (int)FrameTimer.getDeltaTime());

    if (this.pendingFrame != this.currentFrame) {
      setFrame(this.currentFrame = this.pendingFrame);
    }

    this.scroller.update(blacklistEntries.size());

    this.dialog.update();
    if (this.dialog.isFinished()) {
      if (this.pendingOp == 2 && this.dialog.getResult() == 0) {
        // Uses the index from the last single tap; the double tap that opened frame 3 leaves it
        // unchanged.
        BlacklistEntry entry = (BlacklistEntry)blacklistEntries.get(this.selectedIndex);
        if (entry != null) {
          int id = entry.getId();
          if (GameConfig.useCustomerBlacklist == 1) {
            NativeConnection.customerBlackListErase(id);
          } else {
            NativeConnection.blacklistErase(id);
          }
          // Locks the actor map while updating the removed character's status, if that character
          // is registered. When the view is not at the top, it scrolls back one row so the shorter
          // list stays filled.
          ConcurrentHashMap charaMap = ActorRegistry.getInstance().getActors();
          synchronized (charaMap) {
            if (charaMap.get(id) != null) {
              Monster mo = (Monster)charaMap.get(id);

              mo.setStatus('\b');
            }
            if (this.scroller.getFirstVisibleIndex() > 0) {
              this.scroller.setScrollOffset(this.scroller.getScrollOffset() -
                  this.scroller.getRowHeight());
            }
          }
          this.pendingFrame = 0;
          // The list is back to single taps: the row may now hold the next entry.
          this.scroller.clearSelection();
        }
      }

      // Every finished dialog is closed and pendingOp cleared, whether or not a deletion ran.
      this.dialog.close();
      this.pendingOp = 0;
    }

    this.addFlow.tick();
  }

  /**
   * Touches go to the open dialog first, then to the add flow, and only then to the list and the
   * layout buttons.
   */
  public void handleTouch() {
    if (this.dialog.isOpen()) {
      this.dialog.handleTouch(); return;
    }  if (this.addFlow.processState())
      return;
    this.scroller.handleTouch(blacklistEntries.size());
    if (this.scroller.isTapped()) {
      // A double tap only switches to frame 3 for the entry that the first tap already selected.
      if (this.scroller.getTapCount() >= 2) {
        this.pendingFrame = 3;
      } else {
        this.selectedIndex = this.scroller.getSelectedIndex();
        this.pendingFrame = 0;
        BlacklistEntry entry = (BlacklistEntry)blacklistEntries.get(this.selectedIndex);
        if (entry != null) {
          ActorRegistry.getInstance().selectActor(entry.getId());
        }
      }
    }

    // Touch events come in pairs: part name followed by its state
    int btnCount = NativeUImanager.collectTouchEvents(uiFiles[0]);
    // Steps by two over the name and state pairs and acts only on "DOWN" events.
    for (int btn = 0; btn < btnCount; btn += 2) {
      String btnName = NativeUImanager.touchEventNames[btn];
      if (NativeUImanager.touchEventNames[btn + 1].equals("DOWN")) {

        // Leaving sets menu 5 and scene 8, and the break skips the remaining events.
        if (btnName.equals(buttonNames[1])) {
          ISFramework.consumeTouch(btn);
          SceneManager.setMenu(5);

          SceneManager.changeScene(8);
          break;
        }
        if (btnName.equals("button_hit0")) {
          ISFramework.consumeTouch(btn);
          BlacklistEntry entry = (BlacklistEntry)blacklistEntries.get(this.selectedIndex);

          if (entry != null) {
            this.dialog.showConfirm(new String[] { "",
                  String.format(ISFramework.getString(
                      "format_blacklist_delete"), new Object[] { entry.getName() }),
                  ISFramework.getString(
                    "are_you_ok_normal") }, ISFramework.getString("yes"),
                ISFramework.getString("no"));
            // pendingOp 2 tells update() that a result of 0 from this dialog means deleting the
            // selected entry.
            this.pendingOp = 2;
          }  continue;
        }  if (btnName.equals("anime_hit0")) {
          // The page buttons move six rows at a time. With six or fewer entries the loop stops
          // without consuming the touch.
          if (blacklistEntries != null &&
            blacklistEntries.size() != 0) {
            if (blacklistEntries.size() <= 6)
              break;  ISFramework.consumeTouch(btn);
            this.scroller.setScrollOffset(this.scroller.getScrollOffset() -
                this.scroller.getRowHeight() * 6);
          }
          continue;
        }
        if (btnName.equals("anime_hit1")) {
          if (blacklistEntries != null &&
            blacklistEntries.size() != 0) {
            if (blacklistEntries.size() <= 6)
              break;  ISFramework.consumeTouch(btn);
            this.scroller
              .setScrollOffset(this.scroller.getScrollOffset() + this.scroller
                .getRowHeight() * 6);
          }
          continue;
        }
        // Starts the add flow only below the 100-entry limit, and returns to frame 0 so the delete
        // button is hidden.
        if (btnName.equals("sort_button_hit") && GameConfig.blacklistAddEnabled == 1)
        {
          if (canAddEntry()) {
            ISFramework.consumeTouch(btn);
            this.addFlow.startInput();
            this.pendingFrame = 0;
          }
        }
      }
    }
  }
}
