package app.group;

import android.content.SharedPreferences;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import app.config.ConfigManager;
import app.core.ErrorLogger;
import app.core.FrameTimer;
import app.core.GameConfig;
import app.account.AccountManager;
import app.actor.ActorRegistry;
import app.input.ChatInput;
import app.item.ui.SceneManager;
import app.skill.Item;
import app.skill.ItemManager;
import app.skill.PartyGroup;
import app.skill.PartyMember;
import app.skill.PlayerState;
import app.ui.party.ChatLog;
import app.ui.party.Painter;
import app.ui.party.SsaView;
import app.ui.party.SubMenu;
import game.battle.Monster;
import game.battle.PlayerActor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

// Group menu screen: trade checks and summaries, member actions, invites and text input handling.
public class GroupMenu extends BaseScreen {
    private SsaView ssaView;
    private MenuState state;
    private MenuState nextState;
    private int menuCursor;
    private String inputText;
    private int cursorIndex;
    private int inviteIndex;
    private String memoText;
    private int ownerId;
    private ChatPanel chatPanel;
    private int selectIndex;
    private int tabIndex;
    private String groupTitle;
    private int pageIndex;
    private boolean initialized;
    private int waitCount;
    private boolean tradeOpened;
    private List searchList;
    private List memberList;
    private MessageDialog dialog;
    private GroupDraft setting;
    private GroupDraft currentTrade;
    private ListScroller listView;
    private ListScroller memberCounter;
    private ListScroller inviteMenu;
    private SubMenu subMenu;
    private final List roomList;
    private final ConcurrentHashMap cacheMap;
    private int dialogAction;

    public class GroupDraft extends ComponentBase implements Cloneable {
        /**
         * This is the required length of the code read by updateCodeInput.
         */
        public final int slotCount = 4;
        public short agencyIndex;
        public short orderIndex;
        public int mode;
        public List offerList;
        public List itemList;
        public int cursor;
        public int confirmCount;
        public int colorA;
        public int selectedIndex;
        public int flags;
        public List agencyItems;
        public List agencyCounts;
        public String message;
        public Item[] equipSlots;
        public Item[] orderSlots;

        public GroupDraft() {
            this.agencyIndex = (short) 0;
            this.orderIndex = (short) 0;
            this.mode = 0;
            this.offerList = new ArrayList();
            this.itemList = new ArrayList();
            this.cursor = 0;
            this.confirmCount = 0;
            this.colorA = 1;
            this.selectedIndex = -1;
            this.flags = 0;
            this.agencyItems = new ArrayList();
            this.agencyCounts = new ArrayList();
            this.message = "";
            this.equipSlots = new Item[3];
            this.orderSlots = new Item[3];
        }

        /**
         * Also clears message, which the base reset leaves untouched.
         */
        @Override
        public void reset() {
            super.reset();
            this.message = "";
        }

        /**
         * Object.clone is shallow: the copy shares offerList, itemList, the agency lists and both
         * slot arrays with this draft. Because the class implements Cloneable, the catch branch is
         * not reached.
         */
        public GroupDraft copy() {
            try {
                return (GroupDraft) super.clone();
            } catch (CloneNotSupportedException e1) {
                return null;
            }
        }
    }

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

    public abstract class ComponentBase {
        /**
         * These are the bounds applied to lineHeight by applyGroupLimit.
         */
        public final short minCount = (short) 1;
        public final short maxCount = (short) 24;
        private final int paddingX = 16;
        private final int paddingY = 16;
        public final int rowHeight = 20;
        private final int cellHeight = 32;

        public String text;
        public short count4;
        public short lineHeight;

        public ComponentBase() {
            this.text = "";
            this.count4 = (short) 1;
            this.lineHeight = (short) 24;
        }

        public void reset() {
            this.text = "";
            this.count4 = (short) 1;
            this.lineHeight = (short) 24;
        }

        /**
         * Serves as the title length limit: 32 characters in new server mode, 16 otherwise.
         */
        public int computeHeight() {
            if (GameConfig.newGroupMode == 1) {
                return 32;
            }
            int mode = GameConfig.layoutMode;
            return 16;
        }
    }

    private void refreshTradeMenu() {
        Painter.setColor(-1);
        PartyGroup playerGroup = PlayerState.getInstance().getPartyGroup();
        // One index i serves whichever branch runs; each branch starts it at 0 and walks it once.
        int i = 0;
        // The first member is compared with ownerId to pick the side. When they differ, offerList
        // and cursor are given and itemList is received; the other branch swaps them.
        if (playerGroup.getMembers().size() > 0 && ((PartyGroup.GroupMember) playerGroup.getMembers().get(0)).memberId != ownerId) {
            for (int i2 = 0; i2 < setting.offerList.size(); i2++) {
                // This reads agencyItems at the same index as offerList, so agencyItems must hold
                // at least as many entries as offerList.
                if (((Item) setting.offerList.get(i2)).getItemId() != 0 && ((List) setting.agencyItems.get(i2)).size() == 0) {
                    Painter.setColor(-7829368);
                    break;
                }
            }
            if (PlayerActor.getInstance().getCooldown() < setting.cursor) {
                Painter.setColor(-7829368);
            }
            // Summed as doubles so a total past the int range cannot wrap. For example,
            // 2,000,000,000 + 500,000,000 - 100,000,000 = 2.4e9, which exceeds 2,147,483,647 and
            // switches the label color.
            if (((double) setting.confirmCount) + PlayerActor.getInstance().getCooldown() - ((double) setting.cursor) > 2.147483647E9d) {
                Painter.setColor(-7829368);
            }
            int newItemCount = 0;
            // newItemCount carries the slots already claimed by earlier items, so each
            // getSlotsNeeded call sees only the space still free. A -1 result stops the scan.
            for (; i < setting.itemList.size(); i++) {
                if (((Item) setting.itemList.get(i)).getItemId() != 0) {
                    int index;
                    if (((Item) setting.itemList.get(i)).isConsumable()) {
                        // Consumables ask for their stacked slot count; everything else asks for a
                        // single slot.
                        index = ItemManager.getInstance().getSlotsNeeded(((Item) setting.itemList.get(i)).getItemId(), ((Item) setting.itemList.get(i)).getSlotCount(), newItemCount);
                        if (index == -1) {
                            Painter.setColor(-7829368);
                            break;
                        }
                    } else {
                        index = ItemManager.getInstance().getSlotsNeeded(((Item) setting.itemList.get(i)).getItemId(), 1, newItemCount);
                        if (index == -1) {
                            Painter.setColor(-7829368);
                            break;
                        }
                    }
                    newItemCount += index;
                }
            }
        } else if (playerGroup.getMembers().size() > 0 && ((PartyGroup.GroupMember) playerGroup.getMembers().get(0)).memberId == ownerId && nextState == MenuState.S_TRADE_CONFIRM) {
            for (int i22 = 0; i22 < setting.itemList.size(); i22++) {
                if (((Item) setting.itemList.get(i22)).getUid() != 0) {
                    // An item being given must still be in the inventory, must not be flagged
                    // dirty and must not be equipped. Any failure switches the label color.
                    if (ItemManager.getInstance().findItemAny(((Item) setting.itemList.get(i22)).getUid()) != null && (ItemManager.getInstance().findItemAny(((Item) setting.itemList.get(i22)).getUid()).isDirty() || PlayerActor.getInstance().hasItemEquipped(((Item) setting.itemList.get(i22)).getUid()))) {
                        Painter.setColor(-7829368);
                        break;
                    } else if (ItemManager.getInstance().findItemAny(((Item) setting.itemList.get(i22)).getUid()) == null) {
                        Painter.setColor(-7829368);
                        break;
                    }
                }
            }
            if (PlayerActor.getInstance().getCooldown() < setting.confirmCount) {
                Painter.setColor(-7829368);
            }
            // This is the same int-range guard as the other branch with the two amounts swapped,
            // since on this side confirmCount is given and cursor is received.
            if (((double) setting.cursor) + PlayerActor.getInstance().getCooldown() - ((double) setting.confirmCount) > 2.147483647E9d) {
                Painter.setColor(-7829368);
            }
            int newItemCount2 = 0;
            for (; i < setting.offerList.size(); i++) {
                if (((Item) setting.offerList.get(i)).getItemId() != 0) {
                    int index;
                    if (((Item) setting.offerList.get(i)).isConsumable()) {
                        index = ItemManager.getInstance().getSlotsNeeded(((Item) setting.offerList.get(i)).getItemId(), ((Item) setting.offerList.get(i)).getSlotCount(), newItemCount2);
                        if (index == -1) {
                            Painter.setColor(-7829368);
                            break;
                        }
                    } else {
                        index = ItemManager.getInstance().getSlotsNeeded(((Item) setting.offerList.get(i)).getItemId(), 1, newItemCount2);
                        if (index == -1) {
                            Painter.setColor(-7829368);
                            break;
                        }
                    }
                    newItemCount2 += index;
                }
            }
        }
        // Every failed check above only changes the color of this determine label. The color is
        // reset to -1 right after, so the other labels are unaffected.
        Painter.drawPartTextCentered(ISFramework.getString("determine"), "/ui/group_trade_menu.dat", "button_center0");
        Painter.setColor(-1);
        Painter.drawPartTextCentered(ISFramework.getString("back"), "/ui/group_trade_menu.dat", "button_center1");
        Painter.drawPartTextCentered(ISFramework.getString("group_menu_trade_create_type_select"), "/ui/group_trade_menu.dat", "menu_type_center");
        Painter.drawPartTextCentered(ISFramework.getString("group_menu_trade_create_title"), "/ui/group_trade_menu.dat", "menu_title_center");
        Painter.drawPartTextCentered(ISFramework.getString("group_menu_trade_create_desired_item"), "/ui/group_trade_menu.dat", "menu_item_center0");
        Painter.drawPartTextCentered(ISFramework.getString("group_menu_trade_create_release"), "/ui/group_trade_menu.dat", "menu_item_center1");
        drawItemList("r");
        drawTradeItems("l");
    }

    private void refreshGroupState() {
        List entries = ChatLog.getInstance().getEntries();
        List filtered = ChatLog.getInstance().filterByType(entries, 18);
        boolean needScroll = listView.hasOverflow();
        int visibleCount = listView.getVisibleRows();
        listView.update(filtered.size());
        // Paging is widened to the full list only when there are more entries than visible rows
        // and the view reports overflow.
        if (filtered.size() > visibleCount && needScroll) {
            listView.setVisibleRows(filtered.size());
            listView.setContentSize(filtered.size() * listView.getRowHeight());
        }
        memberCounter.update(PlayerState.getInstance().getPartyGroup().getMembers().size());
        if (ChatInput.hasText()) {
            String text = ChatInput.getText();
            if (!PlayerActor.getInstance().isFlagEnabled()) {
                // Without the flag, the input is measured and trimmed before sending.
                text = ChatInput.filterText(ChatInput.filterText(text, 1), 0);
            }
            if (text != null && text.length() > 0) {
                NativeConnection.sendChat(18, text);
                // After sending, log entries of type 18 are cleared and the chat view is
                // refreshed.
                ChatLog.getInstance().clearChannel(18);
                ChatText.refreshChat(18);
            }
        }
        dialog.update();
        if (dialog.isFinished()) {
            // Result 0 confirms removal from the group; any result hides the dialog.
            if (dialog.getResult() == 0) {
                if (GameConfig.newGroupMode == 1) {
                    NativeConnection.requestGroupRemoveNew();
                } else {
                    NativeConnection.requestGroupRemove();
                }
            }
            dialog.close();
        }
    }

    private void drawMemberList() {
        int[] rightRect = inviteMenu.getClipRect();
        int scroll = inviteMenu.getScrollOffset();
        int rowHeight = inviteMenu.getRowHeight();
        int visibleRows = inviteMenu.getFirstVisibleIndex();
        Painter.setClip(rightRect);
        NativeUImanager.gotoFrame("/ui/group_menu_scroll.dat", 4);
        NativeUImanager.setPosition("/ui/group_menu_scroll.dat", 0, 0);
        int[] itemPos = NativeUImanager.getPartsPosition("/ui/group_menu_scroll.dat", "name_str");
        // Holds the map's monitor for the whole pass, so code that locks the same object cannot
        // change the map mid-draw. endFrame runs after the lock is released.
        synchronized (cacheMap) {
            int i = 0;
            for (Monster monster : (Collection<Monster>) cacheMap.values()) {
                // visibleRows is used as the first row to draw; earlier entries are only counted.
                if (i >= visibleRows) {
                    // At most seven rows are drawn
                    if (i >= visibleRows + 7) {
                        break;
                    }
                    if (inviteIndex == i) {
                        Painter.setColor(-1);
                    } else {
                        Painter.setColor(-6515564);
                    }
                    int x = itemPos[0];
                    // Row y is the base y plus rowHeight per index, minus scroll. For example,
                    // base 100, rowHeight 20, i 3 and scroll 40 give 120.
                    int x2 = itemPos[1] + (rowHeight * i) - scroll;
                    Painter.drawString(monster.getDisplayName(), x, x2);
                }
                i++;
            }
        }
        Painter.clearClip();
    }

    private void applyMemberAction() {
        // A member that left resets the cursor and returns to the member list, but the dialog
        // result below is still processed in this same call.
        if (PlayerState.getInstance().getPartyGroup().findMember(cursorIndex) == null) {
            cursorIndex = 0;
            nextState = state = MenuState.S_MEMBERLIST;
            dialog.close();
        }
        if (chatPanel != null) {
            chatPanel.update();
            if (chatPanel.isClosed()) {
                chatPanel = null;
            }
        }
        dialog.update();
        if (dialog.isFinished()) {
            if (dialog.getResult() == 0) {
                switch (dialogAction) {
                    case 0:
                        requestMemberJoin(cursorIndex);
                        break;
                    case 1:
                        inviteFriend(cursorIndex);
                        break;
                    case 2:
                        inviteGuild(cursorIndex);
                        break;
                    case 3:
                        if (ActorRegistry.getInstance().findActor(cursorIndex) != null) {
                            requestPartyInvite(cursorIndex);
                            break;
                        }
                        break;
                    case 4:
                        setting.message = "";
                        // Case 4 clears both the draft message and the saved chat pass before the
                        // assignment request.
                        SharedPreferences.Editor editor = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).edit();
                        editor.putString("GROUP_CHAT_PASS", "");
                        editor.commit();
                        if (GameConfig.newGroupMode == 1) {
                            NativeConnection.requestGroupAssignmentNew(cursorIndex);
                            break;
                        } else {
                            NativeConnection.requestGroupAssignment(cursorIndex);
                            break;
                        }
                    case 5:
                        if (GameConfig.newGroupMode == 1) {
                            NativeConnection.requestGroupKickNew(cursorIndex);
                            break;
                        } else {
                            NativeConnection.requestGroupKick(cursorIndex);
                            break;
                        }
                    case 6:
                        if (GameConfig.useCustomerBlacklist == 1) {
                            NativeConnection.customerBlackListAdd(cursorIndex, memoText);
                        } else {
                            NativeConnection.blacklistAdd(cursorIndex, memoText);
                        }
                        // Blacklisting also kicks the target from the group when group is enabled
                        // and the leader id matches the player's target id.
                        if (PlayerData.getSettings().isGroupEnabled() && PlayerState.getInstance().getLeaderId() == PlayerActor.getInstance().getTargetId()) {
                            if (GameConfig.newGroupMode == 1) {
                                NativeConnection.requestGroupKickNew(cursorIndex);
                            } else {
                                NativeConnection.requestGroupKick(cursorIndex);
                            }
                        }
                        if (PlayerData.getSettings().isPartyEnabled()) {
                            PartyMember kickTarget = PlayerState.getInstance().getParty().findEntry(cursorIndex);
                            PartyMember myInfo = PlayerState.getInstance().getParty().findEntry(PlayerActor.getInstance().getTargetId());
                            // The party kick runs only when the target is in the party, the
                            // player's own entry is online and the config is enabled.
                            if (kickTarget != null && myInfo.isOnline() && ConfigManager.getInstance().isEnabled()) {
                                NativeConnection.partyKick(cursorIndex);
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                // The screen returns to the member list only on result 0; the dialog is hidden for
                // any result.
                nextState = state = MenuState.S_MEMBERLIST;
            }
            dialog.close();
        }
    }

    /**
     * Returns an empty string when nothing is saved; applyMemberAction clears the same key.
     */
    private String getSavedChatPass() {
        return ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).getString("GROUP_CHAT_PASS", "");
    }

    private void showTradeSummary() {
        PartyGroup playerGroup = PlayerState.getInstance().getPartyGroup();
        if (playerGroup.getMembers().size() <= 0) {
            return;
        }
        // This mirrors refreshTradeMenu. When the first member is ownerId, itemList and
        // confirmCount are what is given and offerList and cursor are what is received; the other
        // branch swaps them.
        if (((PartyGroup.GroupMember) playerGroup.getMembers().get(0)).memberId == ownerId) {
            for (int i2 = 0; i2 < setting.itemList.size(); i2++) {
                Item item = (Item) setting.itemList.get(i2);
                if (item.getItemId() != 0) {
                    ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("format_trade_item_num"), new Object[]{item.getNameWithRefine(), Integer.valueOf(item.getLevel())}));
                }
            }
            if (setting.confirmCount > 0) {
                ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("trade_spinatrade"), new Object[]{Integer.valueOf(setting.confirmCount)}));
            }
            for (int i3 = 0; i3 < setting.offerList.size(); i3++) {
                Item item2 = (Item) setting.offerList.get(i3);
                if (item2.getItemId() != 0) {
                    ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("format_trade_item_get_num"), new Object[]{item2.getNameWithRefine(), Integer.valueOf(item2.getLevel())}));
                }
            }
            if (setting.cursor > 0) {
                ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("trade_getspina"), new Object[]{Integer.valueOf(setting.cursor)}));
            }
            // The partner is read at index 1 here and at index 0 in the other branch.
            Monster target = ActorRegistry.getInstance().findActor(((PartyGroup.GroupMember) playerGroup.getMembers().get(1)).memberId);
            if (target != null) {
                ChatLog.getInstance().addMessage(12, 0, String.format(ISFramework.getString("group_trade_success_name"), new Object[]{target.getMonsterName()}));
                // The check line is added only when tradeCheckMode is 0.
                if (GameConfig.tradeCheckMode == 0) {
                    ChatLog.getInstance().addMessage(12, 0, ISFramework.getString("group_trade_success_check"));
                    return;
                }
                return;
            }
            return;
        }
        for (int i4 = 0; i4 < setting.offerList.size(); i4++) {
            Item item3 = (Item) setting.offerList.get(i4);
            if (item3.getItemId() != 0) {
                ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("format_trade_item_num"), new Object[]{item3.getNameWithRefine(), Integer.valueOf(item3.getLevel())}));
            }
        }
        if (setting.cursor > 0) {
            ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("trade_spinatrade"), new Object[]{Integer.valueOf(setting.cursor)}));
        }
        for (int i5 = 0; i5 < setting.itemList.size(); i5++) {
            Item item4 = (Item) setting.itemList.get(i5);
            if (item4.getItemId() != 0) {
                ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("format_trade_item_get_num"), new Object[]{item4.getNameWithRefine(), Integer.valueOf(item4.getLevel())}));
            }
        }
        if (setting.confirmCount > 0) {
            ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("trade_getspina"), new Object[]{Integer.valueOf(setting.confirmCount)}));
        }
        Monster target2 = ActorRegistry.getInstance().findActor(((PartyGroup.GroupMember) playerGroup.getMembers().get(0)).memberId);
        if (target2 != null) {
            ChatLog.getInstance().addMessage(12, 0, String.format(ISFramework.getString("group_trade_success_name"), new Object[]{target2.getMonsterName()}));
            if (GameConfig.tradeCheckMode == 0) {
                ChatLog.getInstance().addMessage(12, 0, ISFramework.getString("group_trade_success_check"));
            }
        }
    }

    private void drawTracks() {
    }

    private void animateArrows2() {
        // Both arrow animations advance by the frame delta, truncated to int.
        NativeUImanager.addAnimTime("/ui/arrow_anime1.dat", (int) FrameTimer.getDeltaTime());
        NativeUImanager.addAnimTime("/ui/arrow_anime2.dat", (int) FrameTimer.getDeltaTime());
    }

    private void updateListCount() {
        listView.update(roomList.size());
        dialog.update();
        if (dialog.isFinished()) {
            dialog.close();
        }
    }

    private void inviteFriend(int targetId) {
        // Checks run in order: already listed, list full at 100 entries, then blacklist. Only when
        // all pass is the invite sent.
        if (PlayerState.getInstance().getNearby().findEntry(targetId) != null) {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("resmail_friend_no_invite"));
        } else if (PlayerState.getInstance().getNearby().getEntries().size() >= 100) {
            dialog.showMessage(new String[]{"", ISFramework.getString("targetmenu_frined_max"), ""}, ISFramework.getString("ok"));
        } else if (BlacklistScreen.containsEntry(targetId)) {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("blacklist_character"));
        } else {
            NativeConnection.friendInvite(targetId);
        }
    }

    private void updateTitleFromInput() {
        NativeUImanager.addAnimTime("/ui/arrow_anime1.dat", (int) FrameTimer.getDeltaTime());
        NativeUImanager.addAnimTime("/ui/arrow_anime2.dat", (int) FrameTimer.getDeltaTime());
        if (ChatInput.hasText()) {
            currentTrade.text = ChatInput.getText();
            // Empty input becomes the default title built from the player name.
            if (currentTrade.text.length() == 0) {
                currentTrade.text = String.format(ISFramework.getString("group_title_default"), new Object[]{PlayerActor.getInstance().getPlayerName()});
            } else if (currentTrade.text.length() > setting.computeHeight()) {
                currentTrade.text = currentTrade.text.substring(0, setting.computeHeight());
            }
        }
    }

    private void inviteGuild(int targetId) {
        if (BlacklistScreen.containsEntry(targetId)) {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("blacklist_character"));
            return;
        }
        if (GameConfig.newGuildInviteEnabled == 1) {
            NativeConnection.guildInviteNew(targetId);
        } else {
            NativeConnection.guildInvite(targetId);
        }
        // The notice is logged for both request variants.
        ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("targetmenu_guild_invite"));
    }

    private void applyGroupLimit() {
        if (ChatInput.hasText()) {
            if (ChatInput.getText().length() > 0) {
                try {
                    // Short.valueOf throws NumberFormatException for text that is not a number or
                    // lies outside -32768..32767. The value then stays as it was and the error is
                    // logged.
                    currentTrade.lineHeight = Short.valueOf(ChatInput.getText()).shortValue();
                    // Clamped to minCount..maxCount, so 30 becomes 24 and 0 becomes 1.
                    if (currentTrade.lineHeight < currentTrade.minCount) {
                        currentTrade.lineHeight = currentTrade.minCount;
                    }
                    if (currentTrade.lineHeight > currentTrade.maxCount) {
                        currentTrade.lineHeight = currentTrade.maxCount;
                    }
                } catch (NumberFormatException e1) {
                    ErrorLogger.log(e1, ChatInput.getText());
                }
            }
            // Once input is present, the state returns to S_SETTING_CHANGE whether or not it
            // parsed.
            nextState = state = MenuState.S_SETTING_CHANGE;
        }
    }

    private void requestMemberAdd(int targetId) {
        // Login and trial status are checked before the item permission and the blacklist. Only
        // then is the target stored for MemberAddScreen.
        if (!AccountManager.getInstance().isActive() || AccountManager.getInstance().isBanned()) {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("ban_mes"));
        } else if (!AccountManager.getInstance().isPaidCourse()) {
            ChatLog.getInstance().addMessage(8, 0, "無料コースでは利用できない項目です");
        } else if (BlacklistScreen.containsEntry(targetId)) {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("blacklist_character"));
        } else {
            LetterMenu.recipientId = targetId;
            if (NativeConnection.isSubScreenMode()) {
                SceneManager.setMenu(48);
            } else {
                SceneManager.changeScene(48);
            }
        }
    }

    private void updateCodeInput() {
        // Only input of exactly slotCount (4) characters is taken; any other length keeps the
        // previous inputText.
        if (ChatInput.hasText() && ChatInput.getText().length() == setting.slotCount) {
            inputText = ChatInput.getText();
        }
    }

    private void requestMemberJoin(int targetId) {
        if (BlacklistScreen.containsEntry(targetId)) {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("blacklist_character"));
        } else {
            NativeConnection.sendJoinRequest(targetId);
        }
    }

}
