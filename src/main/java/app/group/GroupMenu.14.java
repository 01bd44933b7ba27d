package app.group;

import app.core.GameConfig;
import app.skill.Item;
import app.skill.PartyGroup;
import app.skill.PlayerState;
import app.skill.ShopSubDialog;
import app.ui.party.ColorRect;
import app.ui.party.MessageBox;
import app.ui.party.Painter;
import app.ui.party.ButtonGroup;
import app.ui.party.SsaView;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class GroupMenu extends BaseScreen {

    private static final String[] menuFiles = new String[]{
            "/ui/group_menu.dat", "/ui/group_menu_sub.dat", "/ui/group_menu_scroll.dat",
            "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat",  "/ui/group_trade_menu.dat"
    };
    private static final String[] partsFiles = new String[]{
            "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"
    };
    private static final int[] frameColors = new int[]{
            -15638511, -15638511, -10420384, -10420384
    };
    /**
     * Static, so the value is shared by every GroupMenu instance; release clears it.
     */
    public static boolean agencyPending = false;
    public static boolean backFlag = false;
    private SsaView chatIcon;
    private MenuState state;
    private MenuState nextState;
    private ColorRect confirmDialog;
    private String inputText;
    private int dialogCode;
    private short categoryIndex;
    private short passIndex;
    private String messageText;
    private int ownerId;
    private double chatTimeout;
    private ColorMenu.ColorOption colorButton;
    private ColorMenu.SlotOption callback;
    private ChatPanel chatPanel;
    public final String[] createMenuNames = {ISFramework.getString("group_menu_trade_create_slot"),
            ISFramework.getString("group_menu_trade_create_extraction"), ISFramework.getString("group_menu_trade_create_color")};
    public final String[] passMenuNames = {ISFramework.getString("group_pass_none"), ISFramework.getString("group_pass_either"),
            ISFramework.getString("group_pass_only")};
    private DragHandler cursorMenu = new DragHandler();
    private List memberList = new ArrayList<>();
    private int lastIndex;
    private int cursorIndex2;
    private int selectedIndex;
    private int hitColor;
    private double pulsePhase;
    private int cursorSide;
    private int itemStep;
    private List equipItems;
    private int equipIndex;
    int cursorIndex3;
    private int actionCode;
    private int agencyStep;
    private boolean agencyToggled;
    private boolean confirmFlag;
    private boolean active;
    private boolean cancelled;
    private boolean extraPending;
    private boolean tradeActive;
    private int selectedIndex2;
    private int cursorMenuIndex;
    private boolean dirty;
    private int centerPartIndex;
    private MessageDialog dialog;
    private GroupDraft setting;
    private GroupDraft currentTrade;
    private ListScroller listView;
    private ColorRect ssaDrawer;
    private final List roomList;
    private final ConcurrentHashMap cacheMap;
    private final List groupMembers;
    private int dialogAction;
    private Popup popup;
    private GroupPanel itemMenu;
    private AgencyMenu agencyMenu;
    private ButtonGroup[] itemSlots;
    private ListScroller dialogView;

    /**
     * Merges the item into the trade list, stacking up to 99 per entry.
     */
    public void addTradeItem( Item sourceItem ) {
        // remaining starts as the amount being added and carries across stacks. The list is
        // scanned from the end, so the last matching entry fills first. Example: two entries with
        // the same uid hold 40 and 95, and 10 is added. The 95 entry becomes 99 with 6 left, then
        // the 40 entry becomes 46 and the method returns.
        int remaining = sourceItem.getLevel();
        for( int index = setting.itemList.size() - 1; index >= 0 ; index-- ) {
            if( sourceItem.getUid() == ((Item)setting.itemList.get(index)).getUid() ) {
                Item mergedItem = (Item)setting.itemList.get(index);
                int sum = mergedItem.getLevel() + remaining;
                int capped;
                // Anything past 99 stays in remaining and moves on to the next earlier entry with
                // the same uid.
                if( sum > 99 ) {
                    capped = 99;
                    remaining = sum - 99;
                } else {
                    capped = sum;
                    remaining = 0;
                    // A negative amount can push the sum below zero. The entry is then emptied and
                    // the negative rest moves on to the next match. Example: an entry holds 5 and
                    // -8 is added, giving capped 0 and remaining -3.
                    if( sum < 0 ) {
                        capped = 0;
                        remaining = sum;
                    }
                }
                // A stack that reaches 0 is replaced by a blank Item rather than kept at level 0.
                if( capped > 0 ) {
                    mergedItem.setLevel(capped);
                } else {
                    setting.itemList.set(index, new Item());
                }
                if( remaining == 0 ) {
                    return;
                }
            }
        }
        // The caller's item is changed here. Its level becomes whatever no stack absorbed, which
        // can be 0 or negative. Only a positive rest is stored, as a copy at cursorIndex2, and it
        // overwrites that slot. cursorIndex2 must be a valid index into itemList.
        sourceItem.setLevel(remaining);
        if( sourceItem.getLevel() > 0 ) {
            setting.itemList.set(cursorIndex2, sourceItem.clone());
        }
    }

    public boolean isGroupChatActive() {
        // Returns true when argument 0 reports state 1 or 2. Argument 3 is queried only when
        // argument 0 reports neither, and it gives true on the same two values.
        int chatState = NativeConnection.getGroupChatState(0);
        if( chatState != 1 ) {
            if( chatState != 2 ) {
                chatState = NativeConnection.getGroupChatState(3);
                if( chatState != 1 ) {
                    if( chatState == 2 ) {
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public void release() {
        dialog.close();
        cacheMap.clear();
        groupMembers.clear();
        roomList.clear();
        if( popup != null ) {
            popup.release();
            popup = null;
        }
        // colorButton is released but the field keeps its reference. popup and chatPanel, by
        // contrast, are set to null.
        if( colorButton != null ) {
            colorButton.release();
        }
        // agencyMenu, itemMenu and chatIcon are touched only when groupEnabled is 1, so they must
        // exist whenever it is. This block also clears the static agencyPending and resets the
        // trade cancel for the player's current group id.
        if (GameConfig.newGroupMode == 1) {
            agencyMenu.dispose();
            itemMenu.release();
            chatIcon.release();
            NativeUImanager.deleteSsaFile( "/ui/equip3.dat" );
            NativeUImanager.deleteSsaFile( "/ui/equip_menu_button.dat" );
            agencyPending = false;
            dirty = false;
            NativeConnection.resetGroupTradeCancel(PlayerState.getInstance().getPartyGroup().groupId);
        }
        if( chatPanel != null ) {
            chatPanel.release();
            chatPanel = null;
        }
    }

    public void initChatIcon() {
        chatIcon = new SsaView();
        chatIcon.load( "ui.zip", "ui/icon/chat2.dat");
        // Size 64x32 and an inset of 48 from the right edge are both scaled to the screen.
        // Example: with scale 1.5 the icon is 96x48 at x = screen width - 72.
        chatIcon.setSize( (int)(64.0F * Painter.getScreenScale().getScaleX()), (int)(32.0F * Painter.getScreenScale().getScaleY()) );
        chatIcon.setPosition(Painter.getScreenWidth() - (int)(48.0F * Painter.getScreenScale().getScaleX()), 0);
    }

    /**
     * Draws the screen for the current state.
     */
    public void updateState2() {
        Painter.setFontSize(centerPartIndex);
        // Dispatches on nextState, as handleBack and tick do.
        switch (nextState) {
            case S_NON_GROUP:
                drawEntryMenu();
                break;
            case S_SEARCH:
                drawMainMenu();
                break;
            case S_SEARCH_LIST:
                drawSearchList();
                break;
            case S_ENTER_CHECK:
                if (GameConfig.newGroupMode == 1) {
                    // The trade layouts are used only when groupEnabled is 1, currentTrade.count4
                    // is 3 and a mode is set. Modes 1, 2 and 3 pick the panel; any other nonzero
                    // mode falls back to the regular screen.
                    if (currentTrade.count4 == 3 && setting.mode != 0) {
                        if (dialog.isOpen()) {
                            ssaDrawer.draw();
                            // Acts only once the dialog is already open. Frame 1 of the sub menu
                            // is drawn first, and the frame set afterwards (10 or 4) applies from
                            // the next draw.
                            NativeUImanager.gotoFrame( menuFiles[1], 1);
                            NativeUImanager.drawSsaOne( menuFiles[1] );
                            dialog.draw();
                            if( GameConfig.groupSubEnabled == 1) {
                                NativeUImanager.gotoFrame( menuFiles[1], 10);
                            } else {
                                NativeUImanager.gotoFrame( menuFiles[1], 4);
                            }
                        }
                    } else {
                        showAgencyDialog();
                    }
                } else {
                    showAgencyDialog();
                }
                break;
            case S_CREATE_SETTING:
            case S_CREATE_MEMBER:
                drawSettingMenu();
                break;
            case S_CREATE_PASS:
                drawInputDialog();
                break;
            case S_CREATE_SUCCESS:
                drawSubMenuOverlay();
                break;
            case S_CREATE_FAIL:
                drawSubMenu();
                break;
            case S_ENTER_INPUT_PASS:
                showPasswordInput();
                break;
            case S_ENTER_ROOM:
                if (GameConfig.newGroupMode == 1) {
                    if (currentTrade.count4 == 3 && setting.mode != 0) {
                        if (setting.mode == 1) {
                            drawMenu();
                            refreshTradeMenu();
                            drawTitles();
                            releaseResources();
                        } else if (setting.mode == 2) {
                            drawMenu();
                            drawTradeCreateMenu();
                            drawTitles();
                            releaseResources();
                        } else if (setting.mode == 3) {
                            drawMenu();
                            drawOrderPanel();
                            drawTitles();
                            releaseResources();
                        } else {
                            drawCreateMenu();
                        }

                        applySelectedItems();
                    } else {
                        drawCreateMenu();
                    }
                } else {
                    drawCreateMenu();
                }
                break;
            case S_DECISION:
            case S_SETTING_CHECK:
                if (GameConfig.newGroupMode == 1) {
                    if (currentTrade.count4 == 3 && setting.mode != 0) {
                        if (setting.mode == 1) {
                            drawMenu();
                            refreshTradeMenu();
                            // S_SETTING_CHECK shares this layout but leaves out the titles.
                            if( nextState != MenuState.S_SETTING_CHECK ) {
                                drawTitles();
                            }
                            releaseResources();
                        } else if (setting.mode == 2) {
                            drawMenu();
                            drawTradeCreateMenu();
                            if( nextState != MenuState.S_SETTING_CHECK ) {
                                drawTitles();
                            }
                            releaseResources();

                        } else if (setting.mode == 3) {
                            drawMenu();
                            drawOrderPanel();
                            if( nextState != MenuState.S_SETTING_CHECK ) {
                                drawTitles();
                            }
                            releaseResources();

                        } else {
                            drawExCrystaInfo();
                        }
                    } else {
                        drawExCrystaInfo();
                    }
                    applySelectedItems();
                } else {
                    drawExCrystaInfo();
                }
                break;
            case S_MEMBERLIST:
                drawGroupMenu();
                break;
            case S_SETTING_CHANGE:
            case S_SETTING_CHANGE_MEMBER:
                drawSettingMenu3();
                break;
            case S_SETTING_PASS:
                drawPasswordMenu();
                break;
            case S_MEMBER_TARGET:
                drawTargetMenu();
                break;
            case S_INVITE_GROUP:
                drawInviteMenu();
                break;

            case S_TRADE_NORMAL:
                drawMenu();
                releaseResources();
                break;
            case S_TRADE_SELECT:
                drawMenu();
                refreshTradeMenu();
                releaseResources();
                break;
            case S_TRADE_AGENCY:
                drawMenu();
                drawTradeCreateMenu();
                releaseResources();
                break;
            case S_TRADE_ORDER:
                drawMenu();
                drawOrderPanel();
                releaseResources();
                if( dirty ) {
                    ssaDrawer.draw();
                    drawEquipList();
                    dialog.draw();
                    MessageBox.getInstance().close();
                    chatIcon.hide();
                    Painter.setColor(-1);
                    MessageBox.getInstance().show( ISFramework.getString( "back" ));
                }
                break;
            case S_TRADE_CONFIRM:
                if (setting.mode == 1) {
                    drawMenu();
                    refreshTradeMenu();
                    checkTradeConfirm();
                    releaseResources();
                    // The extra overlay appears only when the first listed member is not ownerId
                    // and cursorSide is 1. It shows the pulsing hit area for slot itemStep, the
                    // equipment list and a back prompt.
                    if( ((PartyGroup.GroupMember)PlayerState.getInstance().getPartyGroup().getMembers().get(0)).memberId != ownerId
                            && cursorSide == 1 ) {
                        Painter.fillPart("/ui/group_trade_menu.dat", "r_item" + Integer.valueOf(itemStep).toString() + "_hit", hitColor);
                        drawEquipList();
                        dialog.draw();
                        MessageBox.getInstance().close();
                        chatIcon.hide();
                        Painter.setColor(-1);
                        MessageBox.getInstance().show( ISFramework.getString( "back" ));
                    }
                    applySelectedItems();
                } else if (setting.mode == 2) {
                    drawMenu();
                    drawTradeCreateMenu();
                    checkTradeConfirm();
                    releaseResources();
                    applySelectedItems();
                    // agencyStep 1 shows the equipment list, but only for a nonzero agencyIndex.
                    // Step 2 shows the agency result. Both hide the chat icon and cursor and show
                    // the back prompt.
                    if( ((PartyGroup.GroupMember)PlayerState.getInstance().getPartyGroup().getMembers().get(0)).memberId != ownerId) {
                        if( agencyStep == 1 ) {
                            ssaDrawer.draw();
                            if( setting.agencyIndex != 0 ) {
                                drawEquipList();
                            }
                            dialog.draw();
                            MessageBox.getInstance().close();
                            chatIcon.hide();
                            Painter.setColor(-1);
                            MessageBox.getInstance().show( ISFramework.getString( "back" ));
                        } else if( agencyStep == 2 ) {
                            ssaDrawer.draw();
                            drawAgencyResult();
                            MessageBox.getInstance().close();
                            chatIcon.hide();
                            Painter.setColor(-1);
                            MessageBox.getInstance().show( ISFramework.getString( "back" ));
                        }
                    }
                } else if (setting.mode == 3) {
                    drawMenu();
                    drawOrderPanel();
                    checkTradeConfirm();
                    releaseResources();
                    applySelectedItems();
                }
                break;
            default:
                break;
        }

        // Runs after the drawing of every case.
        if( popup != null ) {
            popup.update();
        }
    }

    /**
     * Handles touch input for the current state.
     */
    public void handleBack() {
        // An open popup swallows all input. Once it is done it is released, and the state's
        // handler runs only on a later call.
        if (this.popup != null) {
            if( this.popup.isFinished() ) {
                popup.release();
                popup = null;
            }
        } else {
            switch( nextState ) {
                case S_NON_GROUP:
                    handleMenuInput();
                    return;
                case S_SEARCH:
                    handleCreateInput();
                    return;
                case S_SEARCH_LIST:
                    handleSearchInput2();
                    return;
                case S_ENTER_CHECK:
                    dismissDialog();
                    return;
                case S_CREATE_SETTING:
                    handleMenuHits();
                    return;
                case S_CREATE_PASS:
                    handleDialogHits();
                    return;
                case S_CREATE_SUCCESS:
                    closeMessageBox();
                    return;
                case S_CREATE_FAIL:
                    closeMessage();
                    return;
                case S_ENTER_INPUT_PASS:
                    handleSearchInput();
                    return;
                case S_ENTER_ROOM:
                    handleJoinClick();
                    updateItemFlags();
                    return;
                case S_DECISION:
                    handleInput();
                    return;
                case S_SETTING_CHECK:
                    handleMemberListClick();
                    updateItemFlags();
                    return;
                case S_MEMBERLIST:
                    handleMenu();
                    return;
                case S_SETTING_CHANGE:
                    handleDialogInput();
                    return;
                case S_SETTING_PASS:
                    handleDialogInput2();
                    return;
                case S_MEMBER_TARGET:
                    handleTargetMenu();
                    return;
                case S_INVITE_GROUP:
                    handleInviteMenu();
                    return;
                case S_TRADE_NORMAL:
                    handleTradeButtons();
                    return;
                case S_TRADE_SELECT:
                    // A tap while any overlay is open goes to the agency menu and closes the
                    // dialog and item menu. It never reaches the trade buttons or item slots.
                    if (!agencyMenu.isOpen() && !dialog.isOpen() && !itemMenu.isOpen() ) {
                        handleTradeButtons();
                        handleItemClick("r");
                        drawTradeItems("l");
                        return;
                    }
                    if( agencyMenu.isOpen() ) {
                        agencyMenu.handleInput();
                    }
                    if( dialog.isOpen() ) {
                        dialog.close();
                    }
                    if( itemMenu.isOpen() ) {
                        itemMenu.close();
                    }
                    break;
                case S_TRADE_AGENCY:
                    if (!agencyMenu.isOpen() && !dialog.isOpen() && !itemMenu.isOpen() ) {
                        handleTradeButtons();
                        handleTradeInput();
                        handleItemClick("r");
                        return;
                    }
                    // Unlike S_TRADE_SELECT, these three calls are made without checking which
                    // overlay is open.
                    agencyMenu.handleInput();
                    dialog.close();
                    itemMenu.close();
                    return;
                case S_TRADE_ORDER:
                    if (!agencyMenu.isOpen() && !dialog.isOpen() ) {
                        // While the equipment list is up (dirty), touches go only to it.
                        if( dirty ) {
                            handleTouchInput();
                            return;
                        }
                        handleTradeButtons();
                        handleTradeInput3();
                        drawTradeItems("r");
                        return;
                    }
                    agencyMenu.handleInput();
                    dialog.close();
                    return;
                case S_TRADE_CONFIRM:
                    // An open dialog consumes the tap, and closing it is all that happens.
                    if( dialog.isOpen() ) {
                        dialog.close();
                        return;
                    }
                    if( ((PartyGroup.GroupMember)PlayerState.getInstance().getPartyGroup().getMembers().get(0)).memberId != ownerId ) {
                        GroupDraft draft = setting;
                        int tradeMode = draft.mode;
                        if (tradeMode == 1) {
                            if( cursorSide == 0 ) {
                                handleTradeInput2();
                                updateItemFlags();
                                return;
                            }
                            if( active ) {
                                // While active, only a hit on the shop sub-dialog's close area
                                // does anything: it clears active.
                                if( ShopSubDialog.getInstance().checkCloseHit() ) {
                                    active = false;
                                    return;
                                }
                                break;
                            }
                            handleTradeInput2();
                            handleTouchInput();
                            checkItemToggle("r");
                            return;
                        }
                        if (tradeMode == 2) {
                            if( agencyStep == 0 ) {
                                handleTradeInput2();
                                updateItemFlags();
                                return;
                            }
                            short agencyIndex = draft.agencyIndex;
                            // Any agencyIndex outside 0 to 2 ignores the tap.
                            if (agencyIndex != 0 && agencyIndex != 1 && agencyIndex != 2) {
                                break;
                            }
                            handleTouchInput();
                            return;
                        }
                        break;
                    }
                    // Reached when the first listed member is ownerId.
                    handleTradeInput2();
                    updateItemFlags();
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Advances the screen for the current state each frame.
     */
    public void tick() {
        // While a popup exists, the whole state machine is paused, including the group chat
        // polling. A finished popup is released and the frame ends with no state update.
        if (popup != null) {
            if (popup.isFinished()) {
                popup.release();
                popup = null;
                return;
            }
        } else {
            handleGroupChatState();
            updateState();
            switch( nextState ) {
                case S_NON_GROUP:
                    clearSelection();
                    break;
                case S_SEARCH:
                    animateArrows2();
                    break;
                case S_SEARCH_LIST:
                    for (int i = 0; i < memberList.size(); i++) {
                        ((DragHandler) memberList.get(i)).update(centerPartIndex);
                    }
                    updateListCount();
                    break;
                case S_ENTER_CHECK:
                    handleJoinResult();
                    break;
                case S_CREATE_SETTING:
                    if (GameConfig.newGroupMode == 1) {
                        cursorMenu.update(centerPartIndex);
                    }
                    animateArrows();
                    break;
                case S_CREATE_PASS:
                    updateAnimAndInput();
                    break;
                case S_CREATE_MEMBER:
                    applyInputCount();
                    break;
                case S_CREATE_SUCCESS:
                    onMemberListReady();
                    break;
                case S_CREATE_FAIL:
                    handleCreateReady();
                    break;
                case S_ENTER_INPUT_PASS:
                    checkCodeInput();
                    break;
                case S_ENTER_ROOM:
                case S_DECISION:
                case S_SETTING_CHECK:
                    if (GameConfig.newGroupMode == 1) {
                        update();
                    }
                    break;
                case S_MEMBERLIST:
                    refreshGroupState();
                    break;
                case S_SETTING_CHANGE:
                    updateSettingChange();
                    break;
                case S_SETTING_PASS:
                    updateSettingPass();
                    break;
                case S_SETTING_CHANGE_MEMBER:
                    updateSettingChangeMember();
                    break;
                case S_MEMBER_TARGET:
                    applyMemberAction();
                    break;
                case S_INVITE_GROUP:
                    updateListCounts();
                    break;
                case S_TRADE_NORMAL:
                    update();
                    break;
                case S_TRADE_SELECT:
                    update();
                    break;
                case S_TRADE_AGENCY:
                    update();
                    break;
                case S_TRADE_ORDER:
                    update();
                    // colorButton and callback are used here without a null check, so both must
                    // exist before S_TRADE_ORDER is reached.
                    colorButton.update();
                    callback.update();
                    if( dirty ) {
                        dialogView.update(equipItems.size());
                    }
                    break;
                case S_TRADE_CONFIRM:
                    {
                        PartyGroup group = PlayerState.getInstance().getPartyGroup();
                        if( ((PartyGroup.GroupMember)group.getMembers().get(0)).memberId != ownerId ) {
                            int code = group.pendingId;
                            if (code == 1) {
                                // The pulse runs only while the first listed member is not
                                // ownerId, pendingId is 1 and cursorSide is 1. updateState2 draws
                                // it as the hit area of slot itemStep.
                                if (cursorSide == 1) {
                                    dialogView.update(equipItems.size());
                                    this.pulsePhase = this.pulsePhase + 0.07d;
                                    // The alpha term is |sin| scaled to 0..63 and shifted into the
                                    // top byte, then added to the fixed color. With a step of 0.07
                                    // per tick, |sin| repeats every pi/0.07, about 45 ticks.
                                    hitColor = (((int) (Math.abs(Math.sin(pulsePhase)) * 64.0d)) << 24) + 872349696;
                                }
                            } else if (code == 2) {
                                short code2 = group.lootRule;
                                if (code2 == 1 || code2 == 2) {
                                    dialogView.update(equipItems.size());
                                }
                            }
                        }
                        update();
                        break;
                    }
                default:
                    break;
            }
            if( GameConfig.newGroupMode == 1) {
                cursorMenu.update(centerPartIndex);
            }

            // Drops back to the no-group screen once the player has left the group.
            if( nextState.ordinal() >= MenuState.S_MEMBERLIST.ordinal()
                    && PlayerState.getInstance().getGroupId() == 0 && !dialog.isOpen() ) {
                state = MenuState.S_NON_GROUP;
            }
        }
    }

    /**
     * A non-static inner class: every instance needs an enclosing GroupMenu.
     */
    public class GroupDraft extends ComponentBase implements Cloneable {
        public final int slotCount;
        public short agencyIndex;
        public short orderIndex;
        public int mode;
        public List offerList;
        public List itemList;
        public int cursor;
        public int confirmCount;
        public int colorA;
        public int selectedSlot;
        public int flags;
        public List offers2;
        public List offers3;
        public String password;
        public Item[] tradeSlots;
        public Item[] orderSlots;

        public GroupDraft() {
            super();
            slotCount = 4;
            agencyIndex = 0;
            orderIndex = 0;
            mode = 0;
            offerList = new ArrayList<>();
            itemList = new ArrayList<>();
            cursor = 0;
            confirmCount = 0;
            colorA = 1;
            // Starts at -1, outside any slot index.
            selectedSlot = -1;
            flags = 0;
            offers2 = new ArrayList<>();
            offers3 = new ArrayList<>();
            password = "";
            tradeSlots = new Item[3];
            orderSlots = new Item[3];
        }

        @Override
        public void reset() {
            super.reset();
            password = "";
        }

        /**
         * Object.clone is shallow, so the copy shares offerList, itemList, offers2, offers3,
         * tradeSlots and orderSlots with this draft. Cloneable is implemented, so the catch branch
         * is not reached in practice.
         */
        public GroupDraft copy() {
            try {
                return (GroupDraft) clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }
    }

    /**
     * The declaration order is part of the logic. tick compares ordinals against S_MEMBERLIST, so
     * inserting or moving a constant changes which states fall back to S_NON_GROUP when the player
     * leaves the group.
     */
    private enum MenuState {
        S_INIT,
        S_NON_GROUP,
        S_CREATE_SETTING,
        S_CREATE_PASS,
        S_CREATE_MEMBER,
        S_DECISION,
        S_SETTING_CHECK,
        S_CREATE_SUCCESS,
        S_CREATE_FAIL,
        S_SEARCH,
        S_SEARCH_LIST,
        S_TRADE_NORMAL,
        S_TRADE_SELECT,
        S_TRADE_AGENCY,
        S_TRADE_ORDER,
        S_ENTER_ROOM,
        S_ENTER_INPUT_PASS,
        S_ENTER_CHECK,
        S_MEMBERLIST,
        S_SETTING_CHANGE,
        S_SETTING_PASS,
        S_SETTING_CHANGE_MEMBER,
        S_MEMBER_TARGET,
        S_INVITE_GROUP,
        S_TRADE_CONFIRM
    }

    public class GroupSearchEntry extends ComponentBase {
        public Item agencyItem;
        public Item buyItem;
        public short minLevel = 0;
        public short maxLevel = 0;
        public int memberCount = 0;
        public int countW = 0;
        public int count = 0;
        public int capacity = 1;
        public int groupId = -1;
        public int capacity2 = 0;
        public List members = new ArrayList<>();
        public List blockList = new ArrayList<>();
        public List offers2 = new ArrayList<>();
        public List blockList2 = new ArrayList<>();
        public int confirmed = 0;
        public int itemCount = 0;
        public String name = "";
        public short flags = 0;
        public short entryState = 0;

        public GroupSearchEntry() {
            super();
        }
    }

    public abstract class ComponentBase {
        public final short minMembers;
        public final short maxMembers;
        private final int paddingX;
        private final int paddingY;
        public final int rowHeight;
        private final int cellHeight;
        public String text;
        public short count4;
        public short lineHeight;

        public ComponentBase() {
            minMembers = 1;
            maxMembers = 24;
            paddingX = 16;
            paddingY = 16;
            rowHeight = 20;
            cellHeight = 32;
            text = "";
            count4 = 1;
            lineHeight = 24;
        }

        /**
         * count4 returns to 1 here, while the trade screens in updateState2 need
         * currentTrade.count4 to be 3.
         */
        public void reset() {
            this.text = "";
            this.count4 = 1;
            this.lineHeight = 24;
        }

        /**
         * Returns cellHeight (32) when groupEnabled is 1, otherwise 16.
         */
        public int computeHeight() {
            if (GameConfig.newGroupMode == 1) {
                return this.cellHeight;
            }
            int screenWidth = GameConfig.layoutMode;
            return 16;
        }
    }
}
