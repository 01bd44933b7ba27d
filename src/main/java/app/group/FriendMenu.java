/*
 * Runs the friend list screen: it loads the friend entries and their screen layout, draws the list
 * and the per-friend action buttons, and turns taps into chat, mail, party, guild, group, profile
 * and delete actions. loadResources must run first; it reads part positions, rebuilds the list
 * with loadFriends and applies the stored sort mode. After that the owner calls update, drawMenu
 * and handleTouch each frame. The static friendNames list sets the display order, and
 * friendsByName maps each name to its entry. When friend sorting is off, rows come straight from
 * PlayerState's nearby list. A chat panel or confirm dialog, while open, takes every touch before
 * the list does.
 */
package app.group;

import app.config.ConfigManager;
import app.core.AssetPaths;
import app.core.FrameTimer;
import app.core.GameConfig;
import app.input.ChatInput;
import app.item.ui.SceneManager;
import app.skill.CharacterList;
import app.skill.OnlineStatusManager;
import app.skill.PartyGroup;
import app.skill.PartyMember;
import app.skill.PlayerState;
import app.account.AccountManager;
import app.actor.ActorRegistry;
import app.ui.party.Painter;
import app.ui.party.ChatLog;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import game.battle.PlayerActor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Holds selection, tab and pending-action state for the screen. The name list, the name map and
 * the sort mode are static, so they outlive any one instance and are shared by all instances.
 */
public class FriendMenu extends BaseScreen {
   /**
    * Display order of the friends as names. Every sort rewrites this list in place, and getFriend
    * resolves a row index through it into friendsByName.
    */
   private static final List friendNames = new ArrayList();
   /**
    * Maps a friend's name to its entry. loadFriends fills it, and removing a friend drops only the
    * name from friendNames, so an entry can stay here after its row is gone.
    */
   private static final HashMap friendsByName = new HashMap();
   // 0: default order, 1: online first, 2: by name, 3: by online status
   private static int sortMode = 0;
   /**
    * Index 0 holds the main layout with every button and list part; indexes 1 and 2 are the up and
    * down page arrows, which drawMenu shows only when scrolling is possible.
    */
   private static final String[] ssaFiles = new String[]{"/ui/target_command.dat", "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat"};
   private static final String[] bmpFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};
   /**
    * Part names in the main layout: index 0 is where the back label is centered, and index 1 is
    * the back button's hit area checked in handleTouch.
    */
   static final String[] buttonParts = new String[]{"left_button_center0", "left_button_hit0"};
   /**
    * Row index of the chosen friend, or -1 until a row is tapped. Every lookup goes through
    * getFriend or getEntryAt, which may return null for an out-of-range index.
    */
   private int selectedIndex;
   /**
    * 0 shows the plain list and 2 shows the detail buttons for the selected friend. update copies
    * pendingTab into this field and moves the layout to the matching frame.
    */
   private int currentTab;
   /**
    * Tab requested by touch or by a finished dialog. It is applied on the next update, so the
    * frame switch happens in one place.
    */
   private int pendingTab;
   private ChatPanel subMenu;
   /**
    * Ids of the friends taken at the last loadFriends, in list order. It is sent as a batch status
    * request, and update checks its length before refreshing statuses.
    */
   private int[] friendIds;
   /**
    * True only in sort mode 3. update then regroups the list each time fresh online statuses
    * arrive.
    */
   private boolean onlineSort;
   /**
    * Which action the open confirm dialog is for: 1 is party invite, 2 is guild invite, 3 is
    * friend removal and 0 is none. update reads it when the dialog finishes.
    */
   private int confirmAction;
   /**
    * Set when the chat input is opened for a tell. update sends the text once ChatInput reports it
    * is finished, then clears the flag whether or not anything was sent.
    */
   private boolean sendPending = false;
   /**
    * Draws the status text when it is wider than the row height passed to isOverflowing. update
    * ticks it every frame with the same height.
    */
   private DragHandler onlineStatusLabel = new DragHandler();
   private ListScroller scrollList = new ListScroller();
   /**
    * Rectangles of the six name slots, stored as left, top, right, bottom. Rows are drawn only
    * from slot 0 shifted by row index times row height; the other slots are read but not used for
    * drawing.
    */
   private int[][] nameRects = new int[6][4];
   /**
    * Rectangles of the six row number slots; drawMenu right-aligns each number on the right edge
    * of slot 0.
    */
   private int[][] numberRects = new int[6][4];
   /**
    * Rectangles of the status icon slots, filled only when online status is enabled; drawMenu uses
    * slot 0's size for every icon.
    */
   private int[][] iconRects = new int[6][4];
   /**
    * Slot 0 is the title position, slots 1 to 5 are button_center0 to button_center4, and slot 6
    * is the sort button label position.
    */
   private int[][] buttonRects = new int[7][4];
   /**
    * Shared yes/no dialog for party invite, guild invite and removal; a result of 0 means the
    * first button, "yes", was chosen.
    */
   private MessageDialog confirmDialog = new MessageDialog();

   /**
    * Advances to the next sort mode, reorders the list, saves the mode under FRIEND_SORT_STATUS
    * and logs the change. The cycle runs 0 to 1 to 2 to 3 and back to 0. Mode 3 is skipped when
    * online status is off, so mode 2 then returns to 0.
    */
   private void cycleSortMode() {
      switch(sortMode) {
      case 0:
         this.sortByOnline();
         sortMode = 1;
         PlayerData.getInstance().putInt("FRIEND_SORT_STATUS", sortMode);
         ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("friend_sort_change_online"));
         break;
      case 1:
         sortList(friendNames);
         sortMode = 2;
         PlayerData.getInstance().putInt("FRIEND_SORT_STATUS", sortMode);
         ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("friend_sort_change_name"));
         break;
      case 2:
         // Grouping by status needs status values, so without the online status feature the cycle
         // wraps straight back to the default order.
         if (GameConfig.onlineStatusEnabled == 1) {
            this.groupByStatus();
            sortMode = 3;
            ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("friend_sort_change_online_status"));
         } else {
            // The default order comes from rebuilding the list from the nearby entries, which also
            // refreshes friendIds and friendsByName.
            this.loadFriends();
            sortMode = 0;
            ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("friend_sort_change_default"));
         }

         PlayerData.getInstance().putInt("FRIEND_SORT_STATUS", sortMode);
         break;
      case 3:
         this.loadFriends();
         sortMode = 0;
         PlayerData.getInstance().putInt("FRIEND_SORT_STATUS", sortMode);
         ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("friend_sort_change_default"));
      }

      // Keeps the regroup-on-status-refresh flag in step with the new mode; only mode 3 sets it.
      this.onlineSort = sortMode == 3;
   }

   /**
    * Returns the entry for a row of the sorted list, or null when idx is negative, past the end or
    * holds a null name. For example, with three names, getFriend(-1) and getFriend(3) both return
    * null.
    */
   private PartyMember getFriend(int idx) {
      return idx >= 0 && idx < friendNames.size() && friendNames.get(idx) != null ? (PartyMember)friendsByName.get(friendNames.get(idx)) : null;
   }

   /**
    * Sorts the list in natural order, which for these names is alphabetical, and then removes null
    * elements. Stepping l back after a remove makes the element that shifted into slot l get
    * checked too.
    */
   private void sortList(List list) {
      Collections.sort(list);

      for(int l = 0; l < list.size(); ++l) {
         if (list.get(l) == null) {
            list.remove(l);
            --l;
         }
      }

   }

   /**
    * Puts friends with online state 1 or 2 first and state 0 after them, each part sorted by name.
    * For example, Cid (state 0), Bob (state 1) and Ann (state 2) end up as Ann, Bob, Cid. A state
    * that is not 0, 1 or 2 falls through the switch, and that name is dropped from the list.
    */
   private void sortByOnline() {
      if (friendsByName != null) {
         List orderedList = new ArrayList();
         List backList = new ArrayList();

         int idx;
         for(idx = 0; idx < friendNames.size(); ++idx) {
            switch(this.getFriend(idx).getOnlineState()) {
            case 0:
               backList.add(this.getFriend(idx).getName());
               break;
            case 1:
            case 2:
               orderedList.add(this.getFriend(idx).getName());
            }
         }

         this.sortList(orderedList);
         this.sortList(backList);
         // The list is cleared only after both parts are built, because getFriend reads
         // friendNames while the loop above runs.
         friendNames.clear();

         for(idx = 0; idx < orderedList.size(); ++idx) {
            friendNames.add((String)orderedList.get(idx));
         }

         for(idx = 0; idx < backList.size(); ++idx) {
            friendNames.add((String)backList.get(idx));
         }
      }

   }

   /**
    * Groups the list into one bucket for each entry of OnlineStatusManager.statusNames. Each
    * friend goes into the bucket for its status value from the nearby list. Buckets are then
    * joined in index order, each one sorted by name.
    */
   private void groupByStatus() {
      if (friendsByName != null) {
         int j;
         short i;
         HashMap statusOrder = new HashMap();

         // The bucket keys are boxed as Short because i is a short, so the status value used in
         // the lookup below must also box to Short to find its bucket.
         for(i = 0; i < OnlineStatusManager.statusNames.length; ++i) {
            ArrayList list = new ArrayList();
            statusOrder.put(i, list);
         }

         for(int idx = 0; idx < friendNames.size(); ++idx) {
            ((List)statusOrder.get(PlayerState.getInstance().getNearby().getValue(this.getFriend(idx).getId()))).add(this.getFriend(idx).getName());
         }

         // As in sortByOnline, the list is cleared only after every friend is placed, since the
         // loop above reads it through getFriend.
         friendNames.clear();

         for(i = 0; i < OnlineStatusManager.statusNames.length; ++i) {
            List list = (List)statusOrder.get(i);
            this.sortList(list);
            if (list != null) {
               for(j = 0; j < list.size(); ++j) {
                  friendNames.add((String)list.get(j));
               }
            }
         }
      }

   }

   @Override
   protected void onPause() {
      // Frees the screen's animations and dialogs. With online status on, it also marks the status
      // manager as initialized, so the next update that finds fresh statuses copies them into the
      // nearby list.
      this.release();
      if (GameConfig.onlineStatusEnabled == 1) {
         OnlineStatusManager.getInstance().setInitialized(true);
      }

   }

   @Override
   public void release() {
      // Frees all three animation files loaded by loadResources; loadResources must run again
      // before the screen is drawn.
      NativeUImanager.deleteSsaFile(ssaFiles[0]);
      NativeUImanager.deleteSsaFile(ssaFiles[1]);
      NativeUImanager.deleteSsaFile(ssaFiles[2]);
      this.confirmDialog.release();
      // The chat panel is released and dropped so a later update or handleTouch does not reach a
      // released panel.
      if (this.subMenu != null) {
         this.subMenu.release();
         this.subMenu = null;
      }

   }

   /**
    * Draws the title, the back and sort labels, the detail buttons when tab 2 is active, the
    * scrolling rows, the selected friend's online status, and then the dialog and chat panel on
    * top. Button labels use color -1 when the action can be taken and -6515564 when it cannot,
    * matching the checks handleTouch makes.
    */
   public void drawMenu() {
      // The height of the first name slot sets the font size, so text fits the row layout of the
      // loaded frame.
      Painter.setFontSize(this.nameRects[0][3] - this.nameRects[0][1]);
      Painter.setColor(-1);
      Painter.drawString(ISFramework.getString("friend"), this.buttonRects[0][0], this.buttonRects[0][1]);
      int[] backPos = NativeUImanager.getPartsPosition(ssaFiles[0], buttonParts[0]);
      Painter.drawStringCenter(ISFramework.getString("back"), backPos[0], backPos[1]);
      // Filled only when friend sorting is off. Every later use of it is in a branch for that
      // case, where rows come straight from the nearby list.
      Vector targetMenuFriendsEntries = null;
      if (GameConfig.friendSortEnabled == 1) {
         // The sort label shows on tab 0 and tab 2 only.
         if (this.currentTab == 2 || this.currentTab == 0) {
            Painter.drawStringCenter(ISFramework.getString("friend_sort"), this.buttonRects[6][0], this.buttonRects[6][1]);
         }
      } else {
         targetMenuFriendsEntries = PlayerState.getInstance().getNearby().getEntries();
      }

      if (this.currentTab == 2) {
         // With account ids enabled, the detail tab shows the friend's display name and account id
         // in the title area.
         if (GameConfig.accountIdEnabled == 1 && this.selectedIndex >= 0) {
            PartyMember member = this.getFriend(this.selectedIndex);
            if (member != null) {
               Painter.drawPartTextCentered(member.getDisplayName(), ssaFiles[0], "title_center0");
               Painter.drawPartTextCentered(String.format(ISFramework.getString("acid_format"), ActorRegistry.getInstance().getAccountId(member.getId())), ssaFiles[0], "acid_center0");
            }
         }

         // With party invites enabled, the buttons are laid out as letter, party, guild and
         // delete; otherwise as letter and delete. This matches how handleTouch reads button_hit2.
         if (GameConfig.partyInviteEnabled == 1) {
            Painter.drawStringCenter(ISFramework.getString("targetmenu_write_letter"), this.buttonRects[2][0], this.buttonRects[2][1]);
            if (ConfigManager.getInstance().isPartyAvailable()) {
               Painter.setColor(-1);
            } else {
               Painter.setColor(-6515564);
            }

            Painter.drawStringCenter(ISFramework.getString("targetmenu_party"), this.buttonRects[3][0], this.buttonRects[3][1]);
            Painter.setColor(-1);
            Painter.drawStringCenter(ISFramework.getString("delete"), this.buttonRects[5][0], this.buttonRects[5][1]);
            // The player's own roster entry is found through the player's target id. The guild
            // label uses the full color when that entry's rank is at least 2 or the selected
            // friend is already in the roster; otherwise it stays dim.
            PartyMember guildMember = PlayerState.getInstance().getRoster().findEntry(PlayerActor.getInstance().getTargetId());
            PartyMember selectedFriend = GameConfig.friendSortEnabled == 1 ? this.getFriend(this.selectedIndex) : PlayerState.getInstance().getNearby().getEntryAt(this.selectedIndex);
            PartyMember selectedGuildMember = selectedFriend == null ? null : PlayerState.getInstance().getRoster().findEntry(selectedFriend.getId());
            if (guildMember != null) {
               if (2 <= guildMember.getRank() || selectedGuildMember != null) {
                  Painter.setColor(-1);
               } else {
                  Painter.setColor(-6515564);
               }
            } else {
               Painter.setColor(-6515564);
            }

            Painter.drawStringCenter(ISFramework.getString("targetmenu_guild"), this.buttonRects[4][0], this.buttonRects[4][1]);
         } else {
            Painter.drawStringCenter(ISFramework.getString("targetmenu_write_letter"), this.buttonRects[2][0], this.buttonRects[2][1]);
            Painter.drawStringCenter(ISFramework.getString("delete"), this.buttonRects[3][0], this.buttonRects[3][1]);
         }

         Painter.setColor(-6515564);
         PartyMember groupTarget = null;
         // The group label is bright only when the player belongs to a group and the selected
         // friend is online; the button_hit5 handler checks the same two conditions.
         if (PlayerState.getInstance().getGroupId() > 0) {
            if (GameConfig.friendSortEnabled == 1) {
               groupTarget = this.getFriend(this.selectedIndex);
            } else {
               groupTarget = PlayerState.getInstance().getNearby().getEntryAt(this.selectedIndex);
            }

            if (groupTarget != null && groupTarget.isOnline()) {
               Painter.setColor(-1);
            }
         }

         Painter.drawPartTextCentered(ISFramework.getString("group_target_group"), ssaFiles[0], "button_center5");
         // The chat label is bright only for an online selection. An index past the end of the
         // list, including -1 when the list is empty, keeps it dim.
         if (GameConfig.friendSortEnabled == 1) {
            if (friendNames.size() <= this.selectedIndex) {
               Painter.setColor(-6515564);
            } else if (this.getFriend(this.selectedIndex).isOnline()) {
               Painter.setColor(-1);
            } else {
               Painter.setColor(-6515564);
            }
         } else if (targetMenuFriendsEntries.size() <= this.selectedIndex) {
            Painter.setColor(-6515564);
         } else if (((PartyMember)targetMenuFriendsEntries.get(this.selectedIndex)).isOnline()) {
            Painter.setColor(-1);
         } else {
            Painter.setColor(-6515564);
         }

         Painter.drawStringCenter(ISFramework.getString("chat"), this.buttonRects[1][0], this.buttonRects[1][1]);
         // With profiles on, the profile button is shown in the full color. With only online
         // status on, that slot shows a dimmed question mark instead, and handleTouch answers a
         // tap on it with a button error.
         if (GameConfig.profileEnabled == 1) {
            Painter.setColor(-1);
            Painter.drawPartTextCentered(ISFramework.getString("chara_profile"), ssaFiles[0], "button_center6");
         } else if (GameConfig.onlineStatusEnabled == 1) {
            Painter.setColor(-6515564);
            Painter.drawPartTextCentered(ISFramework.getString("question_mark"), ssaFiles[0], "button_center6");
         }
      }

      int[] pos = this.scrollList.getOrigin();
      int[] clipRect = this.scrollList.getClipRect();
      int scrollPos = this.scrollList.getScrollOffset();
      int itemHeight = this.scrollList.getRowHeight();
      int itemCount = 0;
      if (GameConfig.friendSortEnabled == 1) {
         itemCount = friendNames.size();
      } else {
         itemCount = targetMenuFriendsEntries.size();
      }

      int startIdx = this.scrollList.getFirstVisibleIndex();
      // Draws at least six number slots and at most seven rows from the first visible one. For
      // example, three friends at start 0 give min(7, 3) = 3, raised to 6, so numbers 1 to 6 show
      // with three names. Twenty friends at start 5 give min(12, 20) = 12, so rows 5 to 11 are
      // drawn, and the seventh covers a partly scrolled row.
      int endIdx = Math.max(6, Math.min(startIdx + 7, itemCount));
      // The up arrow shows once the list is scrolled at all.
      if (scrollPos > 0) {
         NativeUImanager.drawSsaOne(ssaFiles[1]);
      }

      // The down arrow shows while the first visible row is less than the count minus six, meaning
      // rows remain below the six-row viewport.
      if (this.scrollList.getFirstVisibleIndex() < itemCount - 6) {
         NativeUImanager.drawSsaOne(ssaFiles[2]);
      }

      // Clipping to the viewport hides the parts of the rows drawn above and below it while
      // scrolling.
      Painter.setClip(clipRect);
      Painter.setColor(-1);

      int j;
      for(j = startIdx; j < endIdx; ++j) {
         // Each row's y is slot 0's top, made relative to the scroller origin, plus the row index
         // times the row height, minus the scroll offset.
         Painter.drawStringRight(String.valueOf(j + 1), this.numberRects[0][2] - pos[0], this.numberRects[0][1] - pos[1] + j * itemHeight - scrollPos);
      }

      j = 0;

      for(int i = startIdx; i < endIdx; ++i) {
         // Past the last friend the row loop stops. With an empty list and the message option on,
         // a "not registered" line is drawn in the first row instead.
         if (i >= itemCount) {
            if (GameConfig.emptyListMessageEnabled == 1 && itemCount == 0) {
               Painter.setColor(-7829368);
               Painter.drawString(ISFramework.getString("friend_not_registered"), this.nameRects[0][0] - pos[0], this.nameRects[0][1] - pos[1] + i * itemHeight - scrollPos);
            }
            break;
         }

         PartyMember rowMember = null;
         if (GameConfig.friendSortEnabled == 1) {
            rowMember = this.getFriend(i);
         } else {
            rowMember = (PartyMember)targetMenuFriendsEntries.get(i);
         }

         // A null row, for example a name with no entry in friendsByName, ends the drawing of the
         // rest of the rows.
         if (rowMember == null) {
            break;
         }

         // The selected row takes the highlight color, online friends the full color and offline
         // friends the dim color.
         if (this.selectedIndex == i) {
            Painter.setColor(-16711681);
         } else if (rowMember.isOnline()) {
            Painter.setColor(-1);
         } else {
            Painter.setColor(-6515564);
         }

         Painter.drawString(rowMember.getDisplayName(), this.nameRects[0][0] - pos[0], this.nameRects[0][1] - pos[1] + i * itemHeight - scrollPos);
         // j counts the rows drawn in this pass, so at most six status icons are drawn; the icon's
         // size comes from icon slot 0.
         if (GameConfig.onlineStatusEnabled == 1 && OnlineStatusManager.getInstance().isShownOnMap() && j < 6) {
            OnlineStatusManager.getInstance().drawStatusIcon(this.iconRects[0][0] - pos[0], this.iconRects[0][1] - pos[1] + i * itemHeight - scrollPos, this.iconRects[0][2] - this.iconRects[0][0], this.iconRects[0][3] - this.iconRects[0][1], PlayerState.getInstance().getNearby().getValue(rowMember.getId()), true);
         }

         ++j;
      }

      Painter.clearClip();
      // On the detail tab, shows a status label and the selected friend's status name, or a
      // no-display message when the status manager's isShownOnMap check is false.
      if (GameConfig.onlineStatusEnabled == 1 && this.currentTab == 2) {
         PartyMember statusTarget = null;
         Vector targetMenuEntries = PlayerState.getInstance().getNearby().getEntries();
         if (GameConfig.friendSortEnabled == 1) {
            statusTarget = this.getFriend(this.selectedIndex);
         } else {
            statusTarget = this.selectedIndex >= 0 && this.selectedIndex < targetMenuEntries.size() ? (PartyMember)targetMenuEntries.get(this.selectedIndex) : null;
         }

         if (statusTarget != null) {
            Painter.setColor(-1);
            // For language 1, the status text starts right after the centered label: its x is the
            // label's center plus half the label's width. For example, a center at 200 and a width
            // of 80 place the status at x 240.
            if (AssetPaths.getLanguage() == 1) {
               String msg_prn = ISFramework.getString("online_status_target_menu") + ":";
               Painter.drawPartTextCentered(msg_prn, ssaFiles[0], "acid_center1");
               int len = (int)Painter.getStringWidth(msg_prn);
               int[] centerPos = NativeUImanager.getPartsPosition(ssaFiles[0], "acid_center1");
               int[] posBack = NativeUImanager.getPartsPosition(ssaFiles[0], "acid_str2");
               posBack[0] = centerPos[0] + len / 2;
               if (OnlineStatusManager.getInstance().isShownOnMap()) {
                  String msg = OnlineStatusManager.statusNames[PlayerState.getInstance().getNearby().getValue(statusTarget.getId())];
                  this.onlineStatusLabel.setBounds(posBack);
                  this.onlineStatusLabel.setText(msg);
                  // Text wider than the first name slot's height is drawn through the label, which
                  // update ticks each frame; shorter text is drawn directly.
                  if (this.onlineStatusLabel.isOverflowing(this.nameRects[0][3] - this.nameRects[0][1])) {
                     this.onlineStatusLabel.draw();
                  } else {
                     Painter.drawString(msg, posBack[0], posBack[1]);
                  }
               } else {
                  Painter.drawString(ISFramework.getString("online_status_NoDisplay"), posBack[0], posBack[1]);
               }
            } else {
               String msg_prn = ISFramework.getString("online_status_target_menu") + ":";
               Painter.drawPartTextCentered(msg_prn, ssaFiles[0], "acid_center1");
               if (OnlineStatusManager.getInstance().isShownOnMap()) {
                  Painter.drawPartTextCentered(OnlineStatusManager.statusNames[PlayerState.getInstance().getNearby().getValue(statusTarget.getId())], ssaFiles[0], "acid_center2");
               } else {
                  Painter.drawPartTextCentered(ISFramework.getString("online_status_NoDisplay"), ssaFiles[0], "acid_center2");
               }
            }
         }
      }

      // The dialog and the chat panel are drawn last so they cover the list.
      this.confirmDialog.draw();
      if (this.subMenu != null) {
         this.subMenu.draw();
      }

   }

   /**
    * Rebuilds the name list, the name map and friendIds from the nearby list, keeping its order.
    * If two entries share a name, both names stay in the list but the map keeps only the later
    * entry, so both rows resolve to it.
    */
   public void loadFriends() {
      friendNames.clear();
      friendsByName.clear();
      Vector nearby = PlayerState.getInstance().getNearby().getEntries();
      this.friendIds = new int[nearby.size()];

      for(int f = 0; f < nearby.size(); ++f) {
         friendNames.add(((PartyMember)nearby.get(f)).getName());
         friendsByName.put(((PartyMember)nearby.get(f)).getName(), (PartyMember)nearby.get(f));
         this.friendIds[f] = ((PartyMember)nearby.get(f)).getId();
      }

   }

   /**
    * Loads the main layout and reads part positions, which depend on the layout's current frame.
    * It then resets screen state, loads and places the arrow animations, loads friends, asks the
    * server for their statuses and applies the saved sort mode.
    */
   public void loadResources() {
      NativeUImanager.loadSsaFile(AssetPaths.basePath, ssaFiles[0], bmpFiles[0], 2.0F);
      NativeUImanager.AddBmpFile(AssetPaths.basePath, ssaFiles[0], bmpFiles[1]);
      if (GameConfig.onlineStatusEnabled == 1) {
         // Frames 21 and 13 hold the row, number and icon parts read in the loop below; the frame
         // is chosen by the same flags update uses for tab 0.
         NativeUImanager.gotoFrame(ssaFiles[0], 21);
      } else if (GameConfig.extendedMenuEnabled == 1) {
         NativeUImanager.gotoFrame(ssaFiles[0], 13);
      }

      int di;
      for(di = 0; di < 6; ++di) {
         String nam_prn = "PC" + (di + 1) + "_str";
         int[] pos = NativeUImanager.getPartsPosition(ssaFiles[0], nam_prn);
         this.nameRects[di][0] = pos[0];
         this.nameRects[di][1] = pos[1];
         this.nameRects[di][2] = pos[2];
         this.nameRects[di][3] = pos[3];
         nam_prn = "no_str" + (di + 1);
         pos = NativeUImanager.getPartsPosition(ssaFiles[0], nam_prn);
         this.numberRects[di][0] = pos[0];
         this.numberRects[di][1] = pos[1];
         this.numberRects[di][2] = pos[2];
         this.numberRects[di][3] = pos[3];
         if (GameConfig.onlineStatusEnabled == 1) {
            nam_prn = "PC" + (di + 1) + "_icon";
            pos = NativeUImanager.getPartsPosition(ssaFiles[0], nam_prn);
            this.iconRects[di][0] = pos[0];
            this.iconRects[di][1] = pos[1];
            this.iconRects[di][2] = pos[2];
            this.iconRects[di][3] = pos[3];
         }
      }

      // Frame 0 holds the friend title part.
      NativeUImanager.gotoFrame(ssaFiles[0], 0);
      this.buttonRects[0] = NativeUImanager.getPartsPosition(ssaFiles[0], "friend_str");
      if (GameConfig.partyInviteEnabled == 1) {
         NativeUImanager.gotoFrame(ssaFiles[0], 4);
      } else {
         NativeUImanager.gotoFrame(ssaFiles[0], 2);
      }

      // Frame 6 is the base detail layout; the checks below may move to a frame for the enabled
      // features before the button parts are read, the same choice update makes for tab 2.
      NativeUImanager.gotoFrame(ssaFiles[0], 6);
      if (GameConfig.extendedMenuEnabled == 1) {
         if (GameConfig.accountIdEnabled == 1) {
            if (GameConfig.profileEnabled != 1 && GameConfig.onlineStatusEnabled != 1) {
               NativeUImanager.gotoFrame(ssaFiles[0], 17);
            } else {
               NativeUImanager.gotoFrame(ssaFiles[0], 20);
            }
         } else {
            NativeUImanager.gotoFrame(ssaFiles[0], 12);
         }
      } else if (GameConfig.friendSortEnabled == 1) {
         NativeUImanager.gotoFrame(ssaFiles[0], 9);
      }

      this.buttonRects[1] = NativeUImanager.getPartsPosition(ssaFiles[0], "button_center0");
      this.buttonRects[2] = NativeUImanager.getPartsPosition(ssaFiles[0], "button_center1");
      this.buttonRects[3] = NativeUImanager.getPartsPosition(ssaFiles[0], "button_center2");
      this.buttonRects[4] = NativeUImanager.getPartsPosition(ssaFiles[0], "button_center3");
      this.buttonRects[5] = NativeUImanager.getPartsPosition(ssaFiles[0], "button_center4");
      this.buttonRects[6] = NativeUImanager.getPartsPosition(ssaFiles[0], "sort_button_center");
      // The scroller reads its hit area, viewport, row size, bar and holder parts from the frame
      // chosen above.
      this.scrollList.setup(ssaFiles[0], "scroll_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
      this.scrollList.setVisibleRows(6, ListScroller.ScrollEvent.TOUCH_UP);
      // Starting on tab 0 with no selection and no pending tell keeps the first update from
      // switching frames or sending anything.
      this.pendingTab = 0;
      this.currentTab = 0;
      this.sendPending = false;
      this.selectedIndex = -1;
      // Leaves the layout on the list frame that update uses for tab 0.
      if (GameConfig.onlineStatusEnabled == 1) {
         NativeUImanager.gotoFrame(ssaFiles[0], 21);
      } else if (GameConfig.extendedMenuEnabled == 1) {
         NativeUImanager.gotoFrame(ssaFiles[0], 13);
      } else if (GameConfig.friendSortEnabled == 1) {
         NativeUImanager.gotoFrame(ssaFiles[0], 8);
      } else {
         NativeUImanager.gotoFrame(ssaFiles[0], 0);
      }

      this.confirmDialog.close();
      this.confirmDialog.init();
      this.confirmAction = 0;
      NativeUImanager.loadSsaFileB(AssetPaths.basePath, ssaFiles[1], bmpFiles[0], 2.0F);
      NativeUImanager.AddBmpFile(AssetPaths.basePath, ssaFiles[1], bmpFiles[1]);
      NativeUImanager.loadSsaFileB(AssetPaths.basePath, ssaFiles[2], bmpFiles[0], 2.0F);
      NativeUImanager.AddBmpFile(AssetPaths.basePath, ssaFiles[2], bmpFiles[1]);
      int[] animPos = NativeUImanager.getPartsPosition(ssaFiles[0], "anime_pos0");
      // Part positions are in layout units, so they are multiplied by the screen scale before the
      // arrow animations are placed.
      NativeUImanager.setPosition(ssaFiles[1], (int)(animPos[0] * Painter.getScreenScale().getScaleX()), (int)(animPos[1] * Painter.getScreenScale().getScaleY()));
      animPos = NativeUImanager.getPartsPosition(ssaFiles[0], "anime_pos1");
      NativeUImanager.setPosition(ssaFiles[2], (int)(animPos[0] * Painter.getScreenScale().getScaleX()), (int)(animPos[1] * Painter.getScreenScale().getScaleY()));
      // The friend list must be rebuilt before the status request, because the request uses the
      // friendIds it fills.
      this.loadFriends();
      if (GameConfig.onlineStatusEnabled == 1 && this.friendIds.length > 0) {
         NativeConnection.RequestMultiPlayerOnlineStatus(this.friendIds, this.friendIds.length);
      }

      if (GameConfig.friendSortEnabled == 1) {
         // Restores the last chosen sort mode and reorders the fresh list to match, without moving
         // to the next mode.
         sortMode = PlayerData.getInstance().getInt("FRIEND_SORT_STATUS");
         this.refreshSortLabel();
      }

      this.subMenu = null;
   }

   /**
    * Runs once per frame: ticks animations, applies a pending tab change, updates the scroller,
    * sends a finished tell, carries out a confirmed dialog action, updates the chat panel and
    * copies fresh online statuses into the list.
    */
   public void update() {
      this.onlineStatusLabel.update(this.nameRects[0][3] - this.nameRects[0][1]);
      NativeUImanager.addAnimTime(ssaFiles[1], (int)FrameTimer.getDeltaTime());
      NativeUImanager.addAnimTime(ssaFiles[2], (int)FrameTimer.getDeltaTime());
      CharacterList list = PlayerState.getInstance().getNearby();
      if (this.pendingTab != this.currentTab) {
         this.currentTab = this.pendingTab;
         // Tab 2 moves to the detail frame for the enabled features, using the same choice as
         // loadResources. Tab 0 returns to the list frame. Any other tab uses frame 0.
         if (this.pendingTab != 0) {
            if (this.pendingTab != 2) {
               NativeUImanager.gotoFrame(ssaFiles[0], 0);
            } else {
               if (GameConfig.partyInviteEnabled == 1) {
                  NativeUImanager.gotoFrame(ssaFiles[0], 4);
               } else {
                  NativeUImanager.gotoFrame(ssaFiles[0], 2);
               }

               if (GameConfig.extendedMenuEnabled == 1) {
                  if (GameConfig.accountIdEnabled == 1) {
                     if (GameConfig.profileEnabled != 1 && GameConfig.onlineStatusEnabled != 1) {
                        NativeUImanager.gotoFrame(ssaFiles[0], 17);
                     } else {
                        NativeUImanager.gotoFrame(ssaFiles[0], 20);
                     }
                  } else {
                     NativeUImanager.gotoFrame(ssaFiles[0], 12);
                  }
               } else if (GameConfig.friendSortEnabled == 1) {
                  NativeUImanager.gotoFrame(ssaFiles[0], 9);
               } else {
                  NativeUImanager.gotoFrame(ssaFiles[0], 6);
               }
            }
         } else if (GameConfig.onlineStatusEnabled == 1) {
            NativeUImanager.gotoFrame(ssaFiles[0], 21);
         } else if (GameConfig.extendedMenuEnabled == 1) {
            NativeUImanager.gotoFrame(ssaFiles[0], 13);
         } else if (GameConfig.friendSortEnabled == 1) {
            NativeUImanager.gotoFrame(ssaFiles[0], 8);
         } else {
            NativeUImanager.gotoFrame(ssaFiles[0], 0);
         }
      }

      // The scroller needs the row count of whichever list is being shown.
      if (GameConfig.friendSortEnabled != 1) {
         this.scrollList.update(list.getEntries().size());
      } else {
         this.scrollList.update(friendNames.size());
      }

      String chat;
      if (this.sendPending && ChatInput.isFinished()) {
         chat = ChatInput.getText();
         // The text runs through both filter passes unless the player's flag is enabled; an empty
         // result sends nothing.
         if (!PlayerActor.getInstance().isFlagEnabled()) {
            chat = ChatInput.filterText(ChatInput.filterText(chat, 1), 0);
         }

         if (chat != null && chat.length() > 0) {
            int targetId;
            if (GameConfig.friendSortEnabled == 1) {
               // The selection is checked against the list size before it is used. After sending
               // on channel 3 to the friend, the tell target and current channel are set to 3 and
               // the menu closes.
               if (friendsByName != null && friendNames.size() > this.selectedIndex) {
                  targetId = this.getFriend(this.selectedIndex).getId();
                  NativeConnection.sendChat(3, chat, targetId);
                  ChatChannels.setTellTarget(targetId);
                  ChatLog.getInstance().setChannel(3);
                  ChatChannels.setCurrent(3);
                  SceneManager.setMenu(0);
                  SceneManager.reset();
                  this.release();
               }
            } else {
               Vector targetMenuFriendsEntries = list.getEntries();
               if (targetMenuFriendsEntries != null && targetMenuFriendsEntries.size() > this.selectedIndex) {
                  targetId = ((PartyMember)targetMenuFriendsEntries.get(this.selectedIndex)).getId();
                  NativeConnection.sendChat(3, chat, targetId);
                  ChatChannels.setTellTarget(targetId);
                  ChatLog.getInstance().setChannel(3);
                  ChatChannels.setCurrent(3);
                  SceneManager.setMenu(0);
                  SceneManager.reset();
                  this.release();
               }
            }
         }

         this.sendPending = false;
      }

      this.confirmDialog.update();
      // A finished dialog acts on the friend selected at that moment, then always closes and
      // clears confirmAction.
      if (this.confirmDialog.isFinished()) {
         PartyMember target = null;
         if (GameConfig.friendSortEnabled == 1) {
            target = this.getFriend(this.selectedIndex);
         } else {
            target = list.getEntryAt(this.selectedIndex);
         }

         if (this.confirmAction == 3) {
            if (this.confirmDialog.getResult() == 0) {
               if (target != null) {
                  if (GameConfig.onlineStatusEnabled == 1) {
                     // Removing a friend clears their stored status value, sends the removal,
                     // drops every row with their name from the sorted list and reapplies the
                     // sort. The scroller then moves up one row unless it is already at the top.
                     PlayerState.getInstance().getNearby().removeValue(target.getId());
                  }

                  NativeConnection.friendRemove(target.getId());
                  if (GameConfig.friendSortEnabled == 1) {
                     String key = target.getName();

                     int i;
                     for(i = 0; i < friendNames.size(); ++i) {
                        if (((String)friendNames.get(i)).equals(key)) {
                           friendNames.remove(i);
                           --i;
                        }
                     }

                     this.refreshSortLabel();
                  }

                  if (this.scrollList.getFirstVisibleIndex() > 0) {
                     this.scrollList.setScrollOffset(this.scrollList.getScrollOffset() - this.scrollList.getRowHeight());
                  }
               }

               this.pendingTab = 0;
            }
         } else if (this.confirmAction == 1) {
            if (this.confirmDialog.getResult() == 0) {
               // Party invites are blocked for blacklisted characters; otherwise the invite is
               // sent and the menu closes to scene 1.
               if (this.confirmDialog.getResult() == 0 && target != null) {
                  if (BlacklistScreen.containsEntry(target.getId())) {
                     ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("blacklist_character"));
                  } else {
                     NativeConnection.requestPartyInvite(target.getId());
                     SceneManager.setMenu(0);
                     SceneManager.changeScene(1);
                  }
               }

               this.pendingTab = 0;
            }
         } else if (this.confirmAction == 2 && this.confirmDialog.getResult() == 0) {
            if (target != null) {
               PartyMember guildMember = PlayerState.getInstance().getRoster().findEntry(PlayerActor.getInstance().getTargetId());
               // The guild invite is sent only when the player's roster entry ranks above 1, the
               // same check handleTouch used before opening the dialog. The flag picks the new or
               // old invite call.
               if (guildMember != null && 1 < guildMember.getRank()) {
                  if (BlacklistScreen.containsEntry(target.getId())) {
                     ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("blacklist_character"));
                  } else {
                     if (GameConfig.newGuildInviteEnabled == 1) {
                        NativeConnection.guildInviteNew(target.getId());
                     } else {
                        NativeConnection.guildInvite(target.getId());
                     }

                     ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("targetmenu_guild_invite"));
                     SceneManager.setMenu(0);
                     SceneManager.changeScene(1);
                  }
               }
            }

            this.pendingTab = 0;
         }

         this.confirmDialog.close();
         this.confirmAction = 0;
      }

      if (this.subMenu != null) {
         this.subMenu.update();
         if (this.subMenu.isClosed()) {
            this.subMenu = null;
         }
      }

      // Runs once per status reply: the initialized flag is set outside this screen, used here and
      // cleared at the end. Offline friends get status 0, and online friends get the status from
      // the reply, with negative values turned into 0. For example, an online friend whose reply
      // is -1 is stored as 0.
      if (OnlineStatusManager.getInstance().isShownOnMap() && OnlineStatusManager.getInstance().isInitialized() && this.friendIds.length > 0) {
         Vector nearby = list.getEntries();

         for(int i = 0; i < nearby.size(); ++i) {
            int id = ((PartyMember)nearby.get(i)).getId();
            short key = 0;
            if (((PartyMember)nearby.get(i)).getOnlineState() != 0 && (key = OnlineStatusManager.getInstance().getMultiStatus(id)) < 0) {
               key = 0;
            }

            PlayerState.getInstance().getNearby().putValue(id, key);
         }

         // Only sort mode 3 depends on status values, so only it is regrouped when they change.
         if (this.onlineSort) {
            this.groupByStatus();
         }

         OnlineStatusManager.getInstance().setInitialized(false);
      }

   }

   /**
    * Reorders the list for the current sort mode without advancing it and logs the active mode,
    * using the "state" strings rather than the "change" strings cycleSortMode logs.
    */
   public void refreshSortLabel() {
      switch(sortMode) {
      case 0:
         this.onlineSort = false;
         ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("friend_sort_state_default"));
         break;
      case 1:
         this.onlineSort = false;
         this.sortByOnline();
         ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("friend_sort_state_online"));
         break;
      case 2:
         this.onlineSort = false;
         this.sortList(friendNames);
         ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("friend_sort_state_name"));
         break;
      case 3:
         this.onlineSort = true;
         this.groupByStatus();
         ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("friend_sort_state_online_status"));
      }

   }

   /**
    * Sends touches to the chat panel if open, else to the confirm dialog if open, else to the
    * scroller and the layout buttons. Each button that acts consumes its touch so it is not
    * handled again.
    */
   public void handleTouch() {
      if (this.subMenu != null) {
         this.subMenu.handleTouch();
      } else if (this.confirmDialog.isOpen()) {
         this.confirmDialog.handleTouch();
      } else {
         Vector targetMenuEntries = PlayerState.getInstance().getNearby().getEntries();
         if (GameConfig.friendSortEnabled == 1) {
            this.scrollList.handleTouch(friendNames.size());
         } else {
            this.scrollList.handleTouch(targetMenuEntries.size());
         }

         // Tapping a row selects it, requests the detail tab for the next update and selects that
         // friend's actor.
         if (this.scrollList.isTapped()) {
            this.pendingTab = 2;
            this.selectedIndex = this.scrollList.getSelectedIndex();
            PartyMember selected = this.getFriend(this.selectedIndex);
            if (selected != null) {
               ActorRegistry.getInstance().selectActor(selected.getId());
            }
         }

         // Touch events come as pairs: the part name at an even index and the touch behavior right
         // after it, so the loop steps by two and acts only on DOWN.
         int num_hit = NativeUImanager.collectTouchEvents(ssaFiles[0]);

         for(int i = 0; i < num_hit; i += 2) {
            String hitFrame = NativeUImanager.touchEventNames[i];
            String behavior = NativeUImanager.touchEventNames[i + 1];
            if (behavior.equals("DOWN")) {
               // The back button moves to menu 4, scene 7 and stops handling further events.
               if (hitFrame.equals(buttonParts[1])) {
                  ISFramework.consumeTouch(i);
                  SceneManager.setMenu(4);
                  SceneManager.changeScene(7);
                  break;
               }

               if (hitFrame.equals("button_hit0")) {
                  PartyMember target = null;
                  if (GameConfig.friendSortEnabled == 1) {
                     target = this.getFriend(this.selectedIndex);
                  } else {
                     target = PlayerState.getInstance().getNearby().getEntryAt(this.selectedIndex);
                  }

                  // Chat opens only for an online friend, and only when the current chat channel
                  // is not blocked for tells; update sends the text once input is finished.
                  if (target != null && target.isOnline()) {
                     ISFramework.consumeTouch(i);
                     if (ChatChannels.isBlocked(ChatChannels.getCurrent(), 2)) {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("tell_chat_error"));
                     } else {
                        ChatInput.open("", 0, 1, 26, ChatLog.LogEntry.labels[3]);
                        this.sendPending = true;
                     }
                  }
               } else if (hitFrame.equals("button_hit1")) {
                  PartyMember target = null;
                  if (GameConfig.friendSortEnabled == 1) {
                     target = this.getFriend(this.selectedIndex);
                  } else {
                     target = PlayerState.getInstance().getNearby().getEntryAt(this.selectedIndex);
                  }

                  // Writing a letter needs a paid course and no ban. The recipient is stored on
                  // LetterMenu before switching; with a live connection only the menu changes,
                  // otherwise the scene changes.
                  if (AccountManager.getInstance().isPaidCourse()) {
                     if (!AccountManager.getInstance().isBanned()) {
                        if (target != null) {
                           ISFramework.consumeTouch(i);
                           LetterMenu.recipientId = target.getId();
                           if (NativeConnection.isConnected()) {
                              SceneManager.setMenu(48);
                           } else {
                              SceneManager.changeScene(48);
                           }
                        }
                     } else {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("ban_mes"));
                     }
                  } else {
                     ISFramework.consumeTouch(i);
                     ChatLog.getInstance().addMessage(8, 0, "無料コースでは利用できない項目です");
                  }
               } else if (hitFrame.equals("button_hit2")) {
                  // With party invites on, this slot is the party button and does nothing while a
                  // party is unavailable. With them off, the same slot is the delete button and
                  // opens the removal dialog.
                  if (GameConfig.partyInviteEnabled != 1 || ConfigManager.getInstance().isPartyAvailable()) {
                     if (GameConfig.partyInviteEnabled == 1) {
                        PartyMember target;
                        if (GameConfig.friendSortEnabled == 1) {
                           target = this.getFriend(this.selectedIndex);
                        } else {
                           target = PlayerState.getInstance().getNearby().getEntryAt(this.selectedIndex);
                        }

                        if (target != null) {
                           ISFramework.consumeTouch(i);
                           this.confirmDialog.showConfirm(new String[]{String.format(ISFramework.getString("format_report_common1"), target.getDisplayName()), ISFramework.getString("resmail_res_party_invite"), ISFramework.getString("are_you_ok")}, ISFramework.getString("yes"), ISFramework.getString("no"));
                           this.confirmAction = 1;
                        }
                     } else {
                        PartyMember target = GameConfig.friendSortEnabled == 1 ? this.getFriend(this.selectedIndex) : PlayerState.getInstance().getNearby().getEntryAt(this.selectedIndex);
                        if (target != null) {
                           ISFramework.consumeTouch(i);
                           this.confirmDialog.showConfirm(new String[]{String.format(ISFramework.getString("format_blacklist_delete"), target.getDisplayName()), ISFramework.getString("are_you_ok")}, ISFramework.getString("yes"), ISFramework.getString("no"));
                           this.confirmAction = 3;
                        }
                     }
                  }
               } else if (hitFrame.equals("button_hit3")) {
                  PartyMember target = null;
                  if (GameConfig.friendSortEnabled == 1) {
                     target = this.getFriend(this.selectedIndex);
                  } else {
                     target = PlayerState.getInstance().getNearby().getEntryAt(this.selectedIndex);
                  }

                  // Guild invites need the player's own roster entry. A target already in the
                  // roster gets a message instead, and the dialog opens only when the player's
                  // rank is above 1.
                  PartyMember guildMember = PlayerState.getInstance().getRoster().findEntry(PlayerActor.getInstance().getTargetId());
                  if (target != null && guildMember != null) {
                     ISFramework.consumeTouch(i);
                     PartyMember existingMember = PlayerState.getInstance().getRoster().findEntry(target.getId());
                     if (existingMember == null) {
                        if (1 < guildMember.getRank()) {
                           String inviteMsg = String.format(ISFramework.getString("format_report_common1"), target.getDisplayName());
                           this.confirmDialog.showConfirm(new String[]{inviteMsg, ISFramework.getString("resmail_res_guild_invite"), ISFramework.getString("are_you_ok")}, ISFramework.getString("yes"), ISFramework.getString("no"));
                           this.confirmAction = 2;
                        }
                     } else {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("you_guild_member"));
                     }
                  }
               } else if (hitFrame.equals("button_hit4")) {
                  PartyMember target = null;
                  if (GameConfig.friendSortEnabled == 1) {
                     target = this.getFriend(this.selectedIndex);
                  } else {
                     target = PlayerState.getInstance().getNearby().getEntryAt(this.selectedIndex);
                  }

                  if (target != null) {
                     ISFramework.consumeTouch(i);
                     this.confirmDialog.showConfirm(new String[]{String.format(ISFramework.getString("format_blacklist_delete"), target.getDisplayName()), ISFramework.getString("are_you_ok")}, ISFramework.getString("yes"), ISFramework.getString("no"));
                     this.confirmAction = 3;
                  }
               } else if (hitFrame.equals("button_hit5")) {
                  if (PlayerState.getInstance().getGroupId() > 0) {
                     PartyMember target = null;
                     if (GameConfig.friendSortEnabled == 1) {
                        target = this.getFriend(this.selectedIndex);
                     } else {
                        target = PlayerState.getInstance().getNearby().getEntryAt(this.selectedIndex);
                     }

                     // Group invites need a group and an online target. They are refused when the
                     // member count has reached the group's rank value or the target is already a
                     // member.
                     if (target != null && target.isOnline()) {
                        ISFramework.consumeTouch(i);
                        PartyGroup group = PlayerState.getInstance().getPartyGroup();
                        if (group.getMembers().size() >= group.rank) {
                           ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("group_err_full"));
                        } else if (group.hasMember(target.getId())) {
                           ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("group_already_join"));
                        } else {
                           if (GameConfig.newGroupInviteEnabled == 1) {
                              NativeConnection.requestGroupInviteNew(target.getId());
                           } else {
                              NativeConnection.requestGroupInvite(target.getId());
                           }

                           String group_target_msg = String.format(ISFramework.getString("group_invite_target"), target.getDisplayName());
                           ChatLog.getInstance().addMessage(7, 0, group_target_msg);
                           SceneManager.setMenu(0);
                           SceneManager.changeScene(1);
                        }
                     }
                  }
               } else if (hitFrame.equals("anime_hit0")) {
                  // The arrows page by six rows. With six or fewer entries the method returns at
                  // once, so any later touch events in this batch go unhandled.
                  if (GameConfig.friendSortEnabled == 1) {
                     if (friendsByName != null && friendNames.size() != 0) {
                        if (friendNames.size() <= 6) {
                           return;
                        }

                        ISFramework.consumeTouch(i);
                        this.scrollList.setScrollOffset(this.scrollList.getScrollOffset() - this.scrollList.getRowHeight() * 6);
                     }
                  } else if (targetMenuEntries != null && targetMenuEntries.size() != 0) {
                     if (targetMenuEntries.size() <= 6) {
                        return;
                     }

                     ISFramework.consumeTouch(i);
                     this.scrollList.setScrollOffset(this.scrollList.getScrollOffset() - this.scrollList.getRowHeight() * 6);
                  }
               } else if (hitFrame.equals("anime_hit1")) {
                  if (GameConfig.friendSortEnabled == 1) {
                     if (friendsByName != null && friendNames.size() != 0) {
                        if (friendNames.size() <= 6) {
                           return;
                        }

                        ISFramework.consumeTouch(i);
                        this.scrollList.setScrollOffset(this.scrollList.getScrollOffset() + this.scrollList.getRowHeight() * 6);
                     }
                  } else if (targetMenuEntries != null && targetMenuEntries.size() != 0) {
                     if (targetMenuEntries.size() <= 6) {
                        return;
                     }

                     ISFramework.consumeTouch(i);
                     this.scrollList.setScrollOffset(this.scrollList.getScrollOffset() + this.scrollList.getRowHeight() * 6);
                  }
               } else if (hitFrame.equals("button_hit6")) {
                  if (GameConfig.profileEnabled == 1) {
                     PartyMember target = this.getFriend(this.selectedIndex);
                     if (target != null) {
                        ISFramework.consumeTouch(i);
                        // The profile button opens a chat panel for the friend from the sorted
                        // list. While it is open, it takes every touch and is drawn over the list.
                        this.subMenu = new ChatPanel(target.getId());
                        this.subMenu.open();
                     }
                  } else {
                     ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("button_error"));
                  }
               } else if (hitFrame.equals("sort_button_hit")) {
                  // The sort button responds only when friend sorting is on; it moves to the next
                  // mode and saves it.
                  if (GameConfig.friendSortEnabled == 1) {
                     ISFramework.consumeTouch(i);
                     this.cycleSortMode();
                  }
               }
            }
         }

      }
   }
}
