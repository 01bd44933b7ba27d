/*
 * Shows the online-status picker: a scrolling list of status rows whose order and enabled flags
 * live in OnlineStatusManager's storage. On the closed screen a tap picks the current status; on
 * the open edit screen a tap toggles a row's enabled flag and a long hold starts reordering. init
 * loads two layouts and builds the controls; each frame, update checks for a long hold,
 * handleInput applies list touches and then button events, and draw renders the menu and the list.
 * currentStatus is a row position, so each reorder or reload maps it through a slot id.
 */
package app.group;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import app.core.AssetPaths;
import app.math.TouchPoint;
import app.item.ui.SceneManager;
import app.skill.OnlineStatusManager;
import app.ui.party.ButtonGroup;
import app.ui.party.Painter;
import app.ui.party.ChatLog;
import app.ui.party.ColorRect;

public class OnlineStatusScreen extends BaseScreen {
    /**
     * screenFiles[0] is the main layout with the buttons and scroll area; screenFiles[1] is a
     * one-row layout moved to each visible row while drawing.
     */
    private static final String screenFiles[] = {
        "/ui/online_status.dat",
        "/ui/online_status_scroll.dat",
    };

    /**
     * Bitmap files attached to both layouts in loadResources and deleted again in unloadResources.
     */
    private static final String partsFiles[] = {
        "/ui/parts02.dat",
        "/ui/parts_icon01.dat",
        "/ui/parts01.dat",
    };

    private static final String statusIconFiles[] = {
        "ui/icon/online_status_none.dat",
        "ui/icon/online_status_party.dat",
        "ui/icon/online_status_busy.dat",
        "ui/icon/online_status_away.dat",
        "ui/icon/online_status_guild.dat",
        "ui/icon/online_status_group.dat",
        "ui/icon/online_status_coop.dat",
        "ui/icon/online_status_friend.dat",
    };

    /**
     * Font size saved at load so draw can restore it after shrinking the text for the edit hint.
     */
    private int fontSize;
    /**
     * True while the edit screen (layout frame 2) is shown, where row taps toggle enabled flags
     * instead of choosing the status.
     */
    private boolean isStatusOpen;
    /**
     * Row position held during reorder mode, or -1 when no row is held.
     */
    private int selectedIndex;
    private int statusNone;
    private int statusParty;
    private int statusBusy;
    private int statusAway;
    private int statusGuild;
    private int statusGroup;
    private int statusCoop;
    private int statusFriend;
    /**
     * Status numbers 0 to 7 in order, passed as the fallback order whenever the lineup is rebuilt.
     */
    private int statusOrder[];
    /**
     * Row under the touch as reported by scrollList, -1 for none; the UP handler uses it to choose
     * which slot to toggle.
     */
    private int hitIndex;
    /**
     * Where the last DOWN on the list landed; MOVE events compare against it to tell a tap from a
     * drag.
     */
    private TouchPoint dragOrigin;
    /**
     * Set by a DOWN on the list while the edit screen is open and read in the next handleInput
     * call; cleared before each event pass.
     */
    private boolean touchPressed;
    /**
     * Reorder mode, entered by a long hold in update while the edit screen is open.
     */
    private boolean editMode;
    /**
     * True from a DOWN on the list until the finger moves more than 3 units, so an UP toggles a
     * row only after a tap.
     */
    private boolean dragging;
    /**
     * Row position of the chosen status, not its slot id; getStatusIndex turns it into the id.
     */
    private int currentStatus;
    private ListScroller scrollList;
    private ButtonGroup scrollButton;
    private ButtonGroup statusIcons[];
    private ButtonGroup checkIcons[];
    /**
     * Label anchor read while the row layout sits at 0,0, so it is relative to one row and each
     * row's offset is added when drawn.
     */
    private int scrollCenter[];
    /**
     * menuTick counts frames drawn on the edit screen and menuBlink is the hint text's current
     * fade step; both are reset while the closed screen is drawn.
     */
    private int menuTick;
    private int menuBlink;

    /**
     * The status fields hold 0 to 7 and statusOrder lists them in that order.
     */
    public OnlineStatusScreen() {
        touchPressed = false;
        statusNone = 0;
        statusParty = 1;
        statusBusy = 2;
        statusAway = 3;
        statusGuild = 4;
        statusGroup = 5;
        statusCoop = 6;
        statusFriend = 7;
        statusOrder = (new int[] {
            0, 1, 2, 3, 4, 5, 6, 7
        });
        menuTick = 0;
        menuBlink = 0;
    }

    /**
     * Draws five rows from the first visible one, one more than the four visible rows, so a
     * part-shown row is covered. Example: with row height 60 and scroll offset 90, row 2 lands at
     * 120 - 90 = 30.
     */
    private void drawStatusList() {
        int itemSpacing = scrollList.getRowHeight();
        int scrollOffset = scrollList.getScrollOffset();
        int firstVisibleIndex = scrollList.getFirstVisibleIndex();
        // Rows past index 7 are dropped below, so only rows 0 to 7 are ever drawn.
        int count = firstVisibleIndex + 5;
        Painter.setClip(scrollList.getClipRect());
        int scrollButtonPos[] = scrollCenter;
        for (int i = firstVisibleIndex; i < count; i++) {
            int itemY = itemSpacing * i;
            int transformedY = itemY - scrollOffset;
            // The row layout is moved first, so the getPartsPosition calls below return rectangles
            // for this row; the offset is divided by the screen scale factors before it is passed.
            NativeUImanager.setPosition(screenFiles[1], (int)((float)0 / Painter.getScreenScale().getScaleX()), (int)((float)transformedY / Painter.getScreenScale().getScaleY()));
            int scrollButtonHitSlot[] = NativeUImanager.getPartsPosition(screenFiles[1], "scroll_button_hit");
            int iconScrollHitSlot[] = NativeUImanager.getPartsPosition(screenFiles[1], "icon_scroll_hit");
            int decideScrollHitSlot[] = NativeUImanager.getPartsPosition(screenFiles[1], "decide_scroll_hit");
            // Parts rectangles are used as left, top, right, bottom, so widths and heights below
            // are [2]-[0] and [3]-[1].
            int scrollButtonHitRect[] = NativeUImanager.getPartsPosition(screenFiles[1], "scroll_button_hit");
            int scrollButtonX;
            int scrollButtonY;
            int iconX;
            int iconY;
            int decideX;
            int decideY;
            int labelX;
            int labelY;
            int bgRectX;
            int bgRectY;
            if (editMode) {
                scrollButtonX = scrollButtonHitSlot[0];
                iconX = iconScrollHitSlot[0];
                decideX = decideScrollHitSlot[0];
                labelX = scrollButtonPos[0];
                bgRectX = scrollButtonHitRect[0];
                // The held row follows the finger: each of its parts is placed at the row's
                // scrolled y plus the top of scrollList's selected bounds, instead of at its
                // layout position.
                if (selectedIndex == i) {
                    int rect[] = scrollList.getSelectedBounds();
                    scrollButtonY = transformedY + rect[1];
                    iconY = transformedY + rect[1];
                    decideY = transformedY + rect[1];
                    labelY = transformedY + rect[1];
                    bgRectY = transformedY + rect[1];
                } else {
                    scrollButtonY = scrollButtonHitSlot[1];
                    iconY = iconScrollHitSlot[1];
                    decideY = decideScrollHitSlot[1];
                    labelY = (scrollButtonPos[1] + itemY) - scrollOffset;
                    bgRectY = scrollButtonHitRect[1];
                }
            } else {
                labelX = scrollButtonPos[0];
                labelY = (scrollButtonPos[1] + itemY) - scrollOffset;
                scrollButtonX = scrollButtonHitSlot[0];
                scrollButtonY = scrollButtonHitSlot[1];
                iconX = iconScrollHitSlot[0];
                iconY = iconScrollHitSlot[1];
                decideX = decideScrollHitSlot[0];
                decideY = decideScrollHitSlot[1];
                bgRectX = scrollButtonHitRect[0];
                bgRectY = scrollButtonHitRect[1];
            }
            if (i >= 8) {
                continue;
            }
            // The slot stored at this row decides which status icon is drawn, so after swaps the
            // icons move with their slots.
            OnlineStatusManager.LineupSlot lineupSlot = (OnlineStatusManager.LineupSlot)OnlineStatusManager.getInstance().storage.get(i);
            ButtonGroup statusIcon = statusIcons[lineupSlot.getTypeIndex()];
            scrollButton.setPosition(scrollButtonX, scrollButtonY);
            scrollButton.setSize(scrollButtonHitSlot[2] - scrollButtonHitSlot[0], scrollButtonHitSlot[3] - scrollButtonHitSlot[1]);
            scrollButton.draw();
            statusIcon.setPosition(iconX, iconY);
            statusIcon.setSize(iconScrollHitSlot[2] - iconScrollHitSlot[0], iconScrollHitSlot[3] - iconScrollHitSlot[1]);
            statusIcon.draw();
            // On the closed screen the filled check marks the current status row; on the edit
            // screen it marks each enabled slot.
            if (!isStatusOpen) {
                if (i == currentStatus) {
                    checkIcons[0].setPosition(decideX, decideY);
                    checkIcons[0].setSize(decideScrollHitSlot[2] - decideScrollHitSlot[0], decideScrollHitSlot[3] - decideScrollHitSlot[1]);
                    checkIcons[0].draw();
                } else {
                    checkIcons[1].setPosition(decideX, decideY);
                    checkIcons[1].setSize(decideScrollHitSlot[2] - decideScrollHitSlot[0], decideScrollHitSlot[3] - decideScrollHitSlot[1]);
                    checkIcons[1].draw();
                }
            } else if (lineupSlot.isEnabled()) {
                checkIcons[0].setPosition(decideX, decideY);
                checkIcons[0].setSize(decideScrollHitSlot[2] - decideScrollHitSlot[0], decideScrollHitSlot[3] - decideScrollHitSlot[1]);
                checkIcons[0].draw();
            } else {
                checkIcons[1].setPosition(decideX, decideY);
                checkIcons[1].setSize(decideScrollHitSlot[2] - decideScrollHitSlot[0], decideScrollHitSlot[3] - decideScrollHitSlot[1]);
                checkIcons[1].draw();
            }
            // A translucent tint (alpha 0x33) over each row shows that reorder mode is on.
            if (editMode) {
                ColorRect drawer = new ColorRect(bgRectX, bgRectY, scrollButtonHitRect[2] - scrollButtonHitRect[0], scrollButtonHitRect[3] - scrollButtonHitRect[1]);
                drawer.setColors(0x33ffff64, 0x33ffff64, 0x33ffff64, 0x33ffff64);
                drawer.draw();
            }
            // Outside reorder mode the chosen status label is cyan and the others are opaque
            // white; in reorder mode all labels are white.
            if (i == currentStatus && !editMode) {
                Painter.setColor(0xff00ffff);
            } else {
                Painter.setColor(-1);
            }
            drawStatusIcon(i, labelX, labelY);
        }

        Painter.clearClip();
    }

    /**
     * Draws the manager's name for the slot at row i at x, y, in whatever colour the caller set.
     */
    private void drawStatusIcon(int i, int x, int y) {
        OnlineStatusManager mgr = OnlineStatusManager.getInstance();
        String name = mgr.getSlotName(i);
        Painter.drawString(name, x, y);
    }

    @Override
    public void dispose() {
        unloadResources();
        scrollList = null;
        // -1 means no row is chosen until createControls sets it again.
        currentStatus = -1;
        scrollButton.release();
        scrollButton = null;
        for (int i = 0; i < checkIcons.length; i++) {
            checkIcons[i].release();
        }
        checkIcons = null;
        menuTick = 0;
        menuBlink = 0;
    }

    /**
     * Leaves reorder mode and saves the current row order through the manager under
     * "OnlineStatus".
     */
    public void closeMenu() {
        editMode = false;
        OnlineStatusManager.getInstance().saveLineupOrder(1, "OnlineStatus");
    }

    /**
     * Maps a row position to its slot id; swaps change this mapping, so the handlers keep an id
     * across lineup reloads and look its row up again.
     */
    public int getStatusIndex(int i) {
        return OnlineStatusManager.getInstance().getSlotId(i);
    }

    public void draw() {
        NativeUImanager.drawSsaOne(screenFiles[0]);
        Painter.setColor(-1);
        // Closed screen: frame 1 with the edit, info and end labels, and blink counters reset so
        // the hint starts afresh the next time the edit screen opens.
        if (!isStatusOpen) {
            int buttonText[] = null;
            NativeUImanager.gotoFrame(screenFiles[0], 1);
            buttonText = NativeUImanager.getPartsPosition(screenFiles[0], "right_button_center0");
            Painter.drawString(ISFramework.getString("online_status_menu_edit"), buttonText[0], buttonText[1]);
            buttonText = NativeUImanager.getPartsPosition(screenFiles[0], "select_center");
            Painter.drawString(ISFramework.getString("online_status_menu_info"), buttonText[0], buttonText[1]);
            buttonText = NativeUImanager.getPartsPosition(screenFiles[0], "left_button_center0");
            Painter.drawString(ISFramework.getString("online_status_menu_end"), buttonText[0], buttonText[1]);
            menuTick = 0;
            menuBlink = 0;
        } else {
            NativeUImanager.gotoFrame(screenFiles[0], 2);
            int editMenuCenter[] = null;
            editMenuCenter = NativeUImanager.getPartsPosition(screenFiles[0], "right_button_center0");
            if (editMode) {
                Painter.drawString(ISFramework.getString("online_status_menu_edit_decide"), editMenuCenter[0], editMenuCenter[1]);
            } else {
                Painter.drawString(ISFramework.getString("online_status_menu_finish"), editMenuCenter[0], editMenuCenter[1]);
            }
            editMenuCenter = NativeUImanager.getPartsPosition(screenFiles[0], "center_button_center0");
            Painter.drawString(ISFramework.getString("online_status_menu_reset"), editMenuCenter[0], editMenuCenter[1]);
            editMenuCenter = NativeUImanager.getPartsPosition(screenFiles[0], "select_center");
            String editMenuText[] = ISFramework.getStringArray("online_status_editmenu");
            Painter.drawString(editMenuText[0], editMenuCenter[0], editMenuCenter[1] - 20);
            menuTick++;
            // The hint text uses one thirty-second of the screen height as font size, e.g. 20 for
            // a height of 640, and fontSize is restored afterwards.
            int scale = Painter.getScreenHeight() / 32;
            Painter.setFontSize(scale);
            // Blink cycle: ticks 1 to 80 show editMenuText[1] opaque; 81 to 100 fade it one step
            // per frame up to step 20 (alpha 255 - 240 = 15); 101 to 119 show editMenuText[2]
            // fading back in to step 1; 120 to 180 hold it opaque; 181 to 199 fade it to step 20;
            // 200 to 219 show editMenuText[1] fading back to step 0; tick 220 resets the counter.
            int menuTextAlpha = menuTick;
            // Each blink step lowers the alpha byte of the text colour by 12
            if (menuTextAlpha > 100 && menuTextAlpha < 200) {
                if (menuTextAlpha > 180) {
                    Painter.setColor(-1 - ++menuBlink * 201326592);
                } else if (menuTextAlpha < 120) {
                    Painter.setColor(-1 - --menuBlink * 201326592);
                } else {
                    Painter.setColor(-1);
                }
                Painter.drawString(editMenuText[2], editMenuCenter[0], editMenuCenter[1] + 30);
            } else {
                if (menuTextAlpha >= 220) {
                    Painter.setColor(-1);
                    menuTick = 0;
                } else if (menuTextAlpha >= 200) {
                    Painter.setColor(-1 - --menuBlink * 201326592);
                } else if (menuTextAlpha > 80) {
                    Painter.setColor(-1 - ++menuBlink * 201326592);
                } else {
                    Painter.setColor(-1);
                }
                Painter.drawString(editMenuText[1], editMenuCenter[0], editMenuCenter[1] + 30);
            }
            Painter.setFontSize(fontSize);
            Painter.setColor(-1);
            editMenuCenter = NativeUImanager.getPartsPosition(screenFiles[0], "left_button_center0");
            Painter.drawString(ISFramework.getString("online_status_menu_back"), editMenuCenter[0], editMenuCenter[1]);
        }
        drawStatusList();
    }

    public void handleInput() {
        if (editMode) {
            // The list processes the touch first, with the same argument 8 that update passes,
            // before the layout's button events are read.
            scrollList.handleTouch(8);
            hitIndex = scrollList.getHitIndex();
            if (hitIndex != -1) {
                // touchPressed still holds the value set by the previous call's event pass, so a
                // DOWN on a row makes it the held row one call later.
                if (touchPressed) {
                    selectedIndex = hitIndex;
                }
                if (hitIndex != selectedIndex && selectedIndex != -1) {
                    OnlineStatusManager.getInstance().swapSlots(selectedIndex, hitIndex);
                    // The chosen status row moves with its slot.
                    if (currentStatus == selectedIndex || currentStatus == hitIndex) {
                        // Example: selectedIndex 2 and hitIndex 5 turn a currentStatus of 2 into 5
                        // and a currentStatus of 5 into 2; any other value is left as it is.
                        currentStatus = selectedIndex + hitIndex - currentStatus;
                    }
                    selectedIndex = hitIndex;
                    // The held row is drawn from its new place on.
                    scrollList.beginDrag();
                }
            } else if (hitIndex == -1) {
                // Releasing over no row drops the held row.
                selectedIndex = -1;
            }
        } else {
            scrollList.handleTouch(8);
            // On the closed screen a tap on a row picks it as the status; on the edit screen the
            // UP event below handles taps instead.
            if (scrollList.isTapped() && !isStatusOpen) {
                currentStatus = scrollList.getSelectedIndex();
            }
        }
        int hitCount = NativeUImanager.collectTouchEvents(screenFiles[0]);
        // Cleared before the pass, so only a DOWN in this pass can arm the held row for the next
        // call.
        touchPressed = false;
        boolean dragMoved = false;
        // Hit entries come in pairs: part name, then event type
        for (int k = 0; k < hitCount; k += 2) {
            String hitName = NativeUImanager.touchEventNames[k];
            if (NativeUImanager.touchEventNames[k + 1].equals("DOWN")) {
                if (hitName.equals("left_button_hit0")) {
                    ISFramework.consumeTouch(k);
                    // Left cancels reorder: the chosen status is kept by id, the lineup is rebuilt
                    // from the default order and then from the saved shortcut lineup, and the id
                    // is looked up to find its new row.
                    if (editMode) {
                        editMode = false;
                        int chosen = getStatusIndex(currentStatus);
                        OnlineStatusManager.getInstance().initDefaultLineup(1, statusOrder);
                        OnlineStatusManager.getInstance().loadShortcutLineup(1, "ShortCutLineUPOnlineStatus", statusOrder);
                        currentStatus = OnlineStatusManager.getInstance().findSlotIndex(chosen);
                    } else if (isStatusOpen) {
                        // On the edit screen outside reorder mode, left closes it without saving
                        // the lineup.
                        isStatusOpen = false;
                        touchPressed = false;
                    } else {
                        // On the closed screen, left leaves this screen, saves the shortcut lineup
                        // and applies the chosen status; only when isStatusSynced is false is the
                        // status also saved and its info text posted to the chat log.
                        SceneManager.setMenu(4);
                        SceneManager.changeScene(7);
                        OnlineStatusManager.getInstance().saveShortcutLineup(1, "ShortCutLineUPOnlineStatus");
                        OnlineStatusManager.getInstance().setCurrentStatus(OnlineStatusManager.getInstance().indexToStatus(getStatusIndex(currentStatus)));
                        if (!OnlineStatusManager.getInstance().isStatusSynced()) {
                            OnlineStatusManager.getInstance().saveCurrentStatus();
                            String msg = OnlineStatusManager.getInstance().getSlotInfo(currentStatus);
                            ChatLog.getInstance().addMessage(7, 0, msg);
                        }
                    }
                } else if (hitName.equals("center_button_hit0")) {
                    ISFramework.consumeTouch(k);
                    // Reset on the edit screen rebuilds the lineup from the default and saved
                    // orders, like cancelling reorder, and keeps the chosen status by id.
                    if (isStatusOpen) {
                        touchPressed = false;
                        int chosen = getStatusIndex(currentStatus);
                        OnlineStatusManager.getInstance().initDefaultLineup(1, statusOrder);
                        OnlineStatusManager.getInstance().loadShortcutLineup(1, "ShortCutLineUPOnlineStatus", statusOrder);
                        currentStatus = OnlineStatusManager.getInstance().findSlotIndex(chosen);
                    }
                } else if (hitName.equals("right_button_hit0")) {
                    ISFramework.consumeTouch(k);
                    // Right steps through three states: it opens the edit screen with the saved
                    // lineup loaded, or leaves reorder mode keeping the swaps, or closes the edit
                    // screen saving both the shortcut lineup and the order.
                    if (!isStatusOpen) {
                        isStatusOpen = true;
                        OnlineStatusManager.getInstance().loadShortcutLineup(1, "ShortCutLineUPOnlineStatus", statusOrder);
                    } else if (editMode) {
                        editMode = false;
                    } else if (isStatusOpen) {
                        isStatusOpen = false;
                        OnlineStatusManager.getInstance().saveShortcutLineup(1, "ShortCutLineUPOnlineStatus");
                        closeMenu();
                    }
                } else if (hitName.equals("status_scroll_hit")) {
                    ISFramework.consumeTouch(k);
                    hitIndex = scrollList.getHitIndex();
                    // Coordinates are stored as pairs at k and k+1, like the name entries.
                    dragOrigin = new TouchPoint(NativeUImanager.touchEventCoords[k], NativeUImanager.touchEventCoords[k + 1]);
                    // Only the edit screen arms the held row and the tap toggle; on the closed
                    // screen a DOWN just records where it landed.
                    if (isStatusOpen) {
                        touchPressed = true;
                        dragging = true;
                    }
                }
                continue;
            }
            if (NativeUImanager.touchEventNames[k + 1].equals("MOVE")) {
                TouchPoint currentPoint = null;
                currentPoint = new TouchPoint(NativeUImanager.touchEventCoords[k], NativeUImanager.touchEventCoords[k + 1]);
                // Movement farther than 3 from the DOWN point counts as a drag, which cancels the
                // pending toggle.
                if (new TouchPoint(dragOrigin.x - currentPoint.x, dragOrigin.y - currentPoint.y).length() > 3D) {
                    dragMoved = true;
                }
                if (hitName.equals("status_scroll_hit") && dragMoved) {
                    dragging = false;
                }
                // Touching the top or bottom arrow part scrolls the list by 10 for each MOVE
                // event.
                if (hitName.equals("status_scroll_top_hit")) {
                    scrollList.scrollBy(-10);
                }
                if (hitName.equals("status_scroll_bottom__hit")) {
                    scrollList.scrollBy(10);
                }
                continue;
            }
            // A tap on a row on the edit screen, outside reorder mode and without a drag, flips
            // that slot's enabled flag.
            if (NativeUImanager.touchEventNames[k + 1].equals("UP") && hitName.equals("status_scroll_hit") && isStatusOpen && !editMode && dragging && hitIndex > -1) {
                ((OnlineStatusManager.LineupSlot)OnlineStatusManager.getInstance().storage.get(hitIndex)).toggleEnabled();
                dragging = false;
            }
        }
    }

    public void init() {
        // Resources must be loaded first, because createControls reads parts from the main layout.
        loadResources();
        createControls();
    }

    /**
     * Loads each layout with partsFiles[0], then adds the other two bitmaps. It reads scrollCenter
     * with the row layout at 0,0, resets the mode flags and saves the current font size.
     */
    private void loadResources() {
        String basePath = AssetPaths.basePath;
        NativeUImanager.loadSsaFileB(basePath, screenFiles[0], partsFiles[0], 1.0F);
        NativeUImanager.AddBmpFile(basePath, screenFiles[0], partsFiles[1]);
        NativeUImanager.AddBmpFile(basePath, screenFiles[0], partsFiles[2]);
        NativeUImanager.gotoFrame(screenFiles[0], 1);
        NativeUImanager.loadSsaFileB(basePath, screenFiles[1], partsFiles[0], 1.0F);
        NativeUImanager.AddBmpFile(basePath, screenFiles[1], partsFiles[1]);
        NativeUImanager.AddBmpFile(basePath, screenFiles[1], partsFiles[2]);
        NativeUImanager.gotoFrame(screenFiles[1], 1);
        NativeUImanager.setPosition(screenFiles[1], 0, 0);
        scrollCenter = NativeUImanager.getPartsPosition(screenFiles[1], "scroll_button_center");
        isStatusOpen = false;
        editMode = false;
        dragging = false;
        fontSize = Painter.getFontSize();
        dragOrigin = new TouchPoint();
    }

    /**
     * Binds scrollList to the main layout's scroll parts with four visible rows and loads the row
     * images. There is one status icon per entry of statusNames, taken from statusIconPaths at the
     * same index. It then turns the manager's current status index into its row position.
     */
    private void createControls() {
        NativeUImanager.gotoFrame(screenFiles[0], 1);
        scrollList = new ListScroller();
        scrollList.setup(screenFiles[0], "status_scroll_hit", "status_scroll_viewport", "status_scroll_singlesize", "item_scroll_bar", "item_scroll_bar_holder", "item_scroll_bar_holder_hit");
        scrollList.setVisibleRows(4, app.group.ListScroller.ScrollEvent.TOUCH_UP);
        scrollButton = new ButtonGroup();
        scrollButton.load("relic.zip", "image/scroll_button.dat");
        statusIcons = new ButtonGroup[OnlineStatusManager.statusNames.length];
        for (int i = 0; i < OnlineStatusManager.statusNames.length; i++) {
            statusIcons[i] = new ButtonGroup();
            statusIcons[i].load("ui.zip", OnlineStatusManager.statusIconPaths[i]);
        }

        checkIcons = new ButtonGroup[2];
        checkIcons[0] = new ButtonGroup();
        checkIcons[0].load("ui.zip", "ui/icon/icon_check0.dat");
        checkIcons[1] = new ButtonGroup();
        checkIcons[1].load("ui.zip", "ui/icon/icon_check1.dat");
        currentStatus = OnlineStatusManager.getInstance().findSlotIndex(OnlineStatusManager.getInstance().getCurrentIndex());
    }

    /**
     * Deletes both layouts and the three bitmap files by name.
     */
    @Override
    public void unloadResources() {
        NativeUImanager.deleteSsaFile(screenFiles[0]);
        NativeUImanager.deleteSsaFile(screenFiles[1]);
        NativeUImanager.deleteSsaFile(partsFiles[0]);
        NativeUImanager.deleteSsaFile(partsFiles[1]);
        NativeUImanager.deleteSsaFile(partsFiles[2]);
    }

    /**
     * After scrollList updates, a hold that getHoldTime reports above 1500 on the edit screen
     * enters reorder mode with the row under the finger held; the check runs every frame, so it
     * repeats while the hold lasts.
     */
    public void update() {
        scrollList.update(8);
        if (scrollList.getHoldTime() > 1500L && isStatusOpen) {
            editMode = true;
            selectedIndex = scrollList.getHitIndex();
            scrollList.beginDrag();
        }
    }
}
