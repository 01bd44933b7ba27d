package app.group;
import app.actor.ActorRegistry;

import app.core.GameConfig;
import app.config.ConfigManager;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import app.skill.Item;
import app.skill.PartyGroup;
import app.skill.PlayerState;
import app.ui.party.ChatLog;
import app.ui.party.Painter;
import app.ui.party.UiDrawer;
import app.input.ChatInput;
import java.util.ArrayList;
import java.util.List;
import app.item.ui.SceneManager;
import app.monster.MonsterManager;
import app.account.AccountManager;

public class GroupMenu extends BaseScreen
{
  /**
   * Set only when the member list opens on an agency trade with a non-zero agencyIndex. Cleared
   * each time the member list opens with group trade on.
   */
  public static boolean agencyPending = false;

  public static boolean backFlag = false;

  private MenuState state;
  private MenuState nextState;
  private int mode2;
  private String inputText;
  private int cursorIndex;
  private int inviteIndex;
  private int inviteScroll;
  private GroupOption.Kind optionKind;
  private int selectIndex;
  private String tradeMessage;
  private int cursorSide;
  private int tradeCursor;
  private int actionCode;
  private boolean busy;
  private int mode;
  private List desiredItems;
  private MessageDialog dialog;
  private GroupDraft setting;
  private GroupDraft currentTrade;
  private ListScroller listView;
  private ListScroller memberCounter;
  private ListScroller inviteMenu;
  private UiDrawer uiDrawer;
  private GroupView groupView;

  private enum MenuState
  {
    S_INIT, S_NON_GROUP,
    S_CREATE_SETTING, S_CREATE_PASS, S_CREATE_MEMBER,
    S_DECISION, S_SETTING_CHECK, S_CREATE_SUCCESS, S_CREATE_FAIL,
    S_SEARCH, S_SEARCH_LIST, S_TRADE_NORMAL, S_TRADE_SELECT, S_TRADE_AGENCY,
    S_TRADE_ORDER, S_ENTER_ROOM, S_ENTER_INPUT_PASS, S_ENTER_CHECK,
    S_MEMBERLIST, S_SETTING_CHANGE, S_SETTING_PASS, S_SETTING_CHANGE_MEMBER,
    S_MEMBER_TARGET, S_INVITE_GROUP, S_TRADE_CONFIRM;
  }
  
  /**
   * Choices for a group or trade being built. updateState keeps two of these: setting, which the
   * trade screens write their mode into, and currentTrade, which is reset on entering group
   * creation.
   */
  public class GroupDraft extends ComponentBase implements Cloneable {
    public final int slotCount = 4;
    public short agencyIndex = 0;
    public short orderIndex = 0;
    public int mode = 0;
    public List offerList = new ArrayList();
    public List itemList = new ArrayList();
    public int cursor = 0;
    public int confirmCount = 0;
    public int colorA = 1;
    public int selectedIndex = -1;
    public int flags = 0;
    public List agencyItems = new ArrayList();
    public List agencyCounts = new ArrayList();
    public String message = "";
    public Item[] equipSlots = new Item[3];
    public Item[] orderSlots = new Item[3];

    /**
     * Also clears the message text, so a reused draft never shows the previous message.
     */
    @Override
    public void reset() { super.reset();this.message = "";
    }

    /**
     * Returns null when clone throws CloneNotSupportedException, so callers must check for null.
     */
    public GroupDraft copy() {
      try {
        return (GroupDraft)clone();
      }
      catch (CloneNotSupportedException e) {
      }
      return null;
    }
  }

  // Sets up the UI frames once when the menu enters a new state
  private void updateState()
  {
    if (this.state != this.nextState) {
      // With group trade on, every state change clears backFlag. Only S_TRADE_CONFIRM sets it
      // again, so it stays true only while that screen is current.
      if (GameConfig.newGroupMode == 1) backFlag = false;

      switch (this.state) {
      case S_NON_GROUP:
        NativeUImanager.gotoFrame("/ui/group_menu.dat", 1);
        this.mode2 = 1;
        break;
      case S_SEARCH:
        NativeUImanager.gotoFrame("/ui/group_menu.dat", 2);
        this.mode2 = 2;
        this.uiDrawer.setTint("/ui/group_menu.dat", 255, 255, 255, 255);
        this.cursorIndex = 0;
        break;
      case S_SEARCH_LIST:
        if (NativeConnection.getGroupChatState(1) != 3)
        {
          // Until group chat state 1 reports 3, nextState is left as it was, so this setup is
          // retried on each later call rather than showing a list that is not ready.
          return;
        }
        if (GameConfig.wideLayout == 1) {
          NativeUImanager.gotoFrame("/ui/group_menu.dat", 7);
          NativeUImanager.gotoFrame("/ui/group_menu_scroll.dat", 5);
          this.mode2 = 7;
        }
        else {
          NativeUImanager.gotoFrame("/ui/group_menu.dat", 5);
          NativeUImanager.gotoFrame("/ui/group_menu_scroll.dat", 1);
          this.mode2 = 5;
        }
        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 1);
        this.listView.setup("/ui/group_menu.dat", "scroll_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");

        this.listView.setVisibleRows(4, ListScroller.ScrollEvent.TOUCH_UP);
        break;
      case S_ENTER_CHECK:
        this.dialog.close();
        break;
      case S_CREATE_SETTING:
        if (GameConfig.wideLayout == 1) {
          NativeUImanager.gotoFrame("/ui/group_menu.dat", 6);
          this.mode2 = 6;
        }
        else {
          NativeUImanager.gotoFrame("/ui/group_menu.dat", 3);
          this.mode2 = 3;
        }
        this.uiDrawer.setTint("/ui/group_menu.dat", 255, 255, 255, 255);
        // Parts positions are in layout units. Scaling by the painter's X and Y places the arrow
        // animations on screen; at scale 1.5, x 100 becomes 150.
        int[] coord = NativeUImanager.getPartsPosition("/ui/group_menu.dat", "anime_pos0");

        NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int)(coord[0] * Painter.getScreenScale().getScaleX()), (int)(coord[1] * Painter.getScreenScale().getScaleY()));

        coord = NativeUImanager.getPartsPosition("/ui/group_menu.dat", "anime_pos1");

        NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int)(coord[0] * Painter.getScreenScale().getScaleX()), (int)(coord[1] * Painter.getScreenScale().getScaleY()));

        if (GameConfig.newGroupMode == 1) {
          // nextState here still holds the state set up before this one. The draft survives a
          // return from any of the four trade screens and is cleared when this screen is entered
          // from anywhere else.
          if ((this.nextState != MenuState.S_TRADE_NORMAL) && (this.nextState != MenuState.S_TRADE_SELECT) && (this.nextState != MenuState.S_TRADE_AGENCY) && (this.nextState != MenuState.S_TRADE_ORDER))
          {
            this.currentTrade.reset();
          }
        } else {
          this.currentTrade.reset();
        }
        this.cursorIndex = 0;
        this.mode = 0;
        break;
      case S_CREATE_PASS:
        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 2);
        break;
      case S_CREATE_MEMBER:
        ChatInput.open("", 0, 2, 2);
        break;
      case S_CREATE_SUCCESS:
        // With group trade on, the settings frame and arrows are set up again first, so the
        // success dialog opens over the settings layout.
        if (GameConfig.newGroupMode == 1) {
          if (GameConfig.wideLayout == 1) {
            NativeUImanager.gotoFrame("/ui/group_menu.dat", 6);
            this.mode2 = 6;
          }
          else {
            NativeUImanager.gotoFrame("/ui/group_menu.dat", 3);
            this.mode2 = 3;
          }
          this.uiDrawer.setTint("/ui/group_menu.dat", 255, 255, 255, 255);
          // Reuses the coord declared in the S_CREATE_SETTING case, since all cases of this switch
          // share one scope.
          coord = NativeUImanager.getPartsPosition("/ui/group_menu.dat", "anime_pos0");

          NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int)(coord[0] * Painter.getScreenScale().getScaleX()), (int)(coord[1] * Painter.getScreenScale().getScaleY()));

          coord = NativeUImanager.getPartsPosition("/ui/group_menu.dat", "anime_pos1");

          NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int)(coord[0] * Painter.getScreenScale().getScaleX()), (int)(coord[1] * Painter.getScreenScale().getScaleY()));
        }

        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 1);
        this.dialog.close();
        this.dialog.showMessage(new String[] { "", ISFramework.getString("group_create_success") }, "OK");
        break;
      case S_CREATE_FAIL:
        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 1);
        this.dialog.close();
        this.dialog.showMessage(new String[] { "", ISFramework.getString("group_create_fail") }, "OK");
        break;
      case S_ENTER_INPUT_PASS:
        // Password entry always starts empty.
        this.inputText = "";
        this.dialog.close();
        break;
    case S_ENTER_ROOM:
        showTradeFrame();
        break;
      case S_DECISION:
        if (GameConfig.wideLayout == 1) {
          if (GameConfig.newGroupMode == 1) {
            // The frame depends on the state just left (nextState), so the decision screen looks
            // different after each trade screen.
            if (this.nextState == MenuState.S_TRADE_NORMAL) {
              NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 9);
            }
            else if (this.nextState == MenuState.S_TRADE_SELECT) {
              NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 7);
            }
            else if (this.nextState == MenuState.S_TRADE_AGENCY) {
              NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 8);
            }
            else if (this.nextState == MenuState.S_TRADE_ORDER) {
              switch (this.setting.orderIndex) {
              case 0:
                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 9);
                openSlotPicker();
                break;
              case 1:
                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 10);
                break;
              case 2:
                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 11);
                openColorPicker();
              }
            }
            else
              NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 9);
          }
          else {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 9);
          }

        }
        else NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 3);
        break;
      case S_SETTING_CHECK:
        showTradeMenu();
        break;
      case S_MEMBERLIST:
        if (GameConfig.newGroupMode == 1) {
          // Each entry to the member list starts with no pending agency and no desired items.
          // agencyItems becomes a new list holding the party group's items, so adding to or
          // removing from it leaves pg.items unchanged.
          agencyPending = false;
          this.desiredItems.clear();
          PartyGroup pg = PlayerState.getInstance().getPartyGroup();
          this.setting.agencyItems = new ArrayList(pg.items);
          resetFlags();
        }
        boolean is_exist = false;
        // A current trade with status 3 and a non-normal mode opens frame 9. Mode 1 moves the
        // cursor to side 1. Otherwise a non-zero agencyIndex marks an agency action as pending,
        // and zero selects action 0.
        if ((GameConfig.newGroupMode == 1) && (this.currentTrade.status == 3) && (this.setting.mode != 0)) {
          if (this.setting.mode == 1) {
            this.cursorSide = 1;
          }
          else if (this.setting.agencyIndex != 0) {
            this.actionCode = 1;
            agencyPending = true;
          }
          else {
            this.actionCode = 0;
          }
          NativeUImanager.gotoFrame("/ui/group_menu.dat", 9);
          this.mode2 = 9;
          is_exist = true;
        }
        if (!is_exist)
        {
          if (GameConfig.wideLayout == 1) {
            NativeUImanager.gotoFrame("/ui/group_menu.dat", 8);
            this.mode2 = 8;
          }
          else {
            NativeUImanager.gotoFrame("/ui/group_menu.dat", 4);
            this.mode2 = 4;
          }
        }
        this.dialog.close();
        this.listView.setup("/ui/group_menu.dat", "scroll_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");

        this.listView.setVisibleRows(12, ListScroller.ScrollEvent.TOUCH_UP);
        List memberList = ChatLog.getInstance().getEntries();
        memberList = ChatLog.getInstance().filterByType(memberList, 18);
        this.listView.update(memberList.size());
        // Content size follows the wrapped line count, so the scroll range matches what is drawn.
        // For example, 30 wrapped lines with an item size of 20 give 600.
        this.listView.setContentSize(memberList.size() * this.listView.getRowHeight());

        this.memberCounter.setup("/ui/group_menu.dat", "sub_scroll_hit", "sub_viewport", "sub_singlesize", "sub_scroll_ber", "sub_scroll_holder", "sub_bar_hit");

        this.memberCounter.setVisibleRows(5, ListScroller.ScrollEvent.TOUCH_UP);
        break;
      case S_SETTING_CHANGE:
        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 5);
        this.uiDrawer.setTint("/ui/group_menu_sub.dat", 255, 255, 255, 255);
        coord = NativeUImanager.getPartsPosition("/ui/group_menu_sub.dat", "anime_pos2");

        NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int)(coord[0] * Painter.getScreenScale().getScaleX()), (int)(coord[1] * Painter.getScreenScale().getScaleY()));

        coord = NativeUImanager.getPartsPosition("/ui/group_menu_sub.dat", "anime_pos3");

        NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int)(coord[0] * Painter.getScreenScale().getScaleX()), (int)(coord[1] * Painter.getScreenScale().getScaleY()));

        this.mode = 1;
        loadRoomInfo();
        break;
      case S_MEMBER_TARGET:
        this.dialog.close();
        if (GameConfig.targetMenuExt == 1) {
          if (GameConfig.targetMenuFull == 1) {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 12);
          }
          else
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 11);
        }
        else {
          NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 8);
        }break;
      case S_INVITE_GROUP:
        this.inviteScroll = 0;
        // -1 means no invite entry is chosen. The scroll restarts at the top each time this screen
        // opens.
        this.inviteIndex = -1;
        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 7);
        this.inviteMenu.setup("/ui/group_menu_sub.dat", "scroll_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");

        this.inviteMenu.setVisibleRows(6, ListScroller.ScrollEvent.TOUCH_UP);

        coord = NativeUImanager.getPartsPosition("/ui/group_menu_sub.dat", "invite_anime_pos0");

        NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int)(coord[0] * Painter.getScreenScale().getScaleX()), (int)(coord[1] * Painter.getScreenScale().getScaleY()));

        coord = NativeUImanager.getPartsPosition("/ui/group_menu_sub.dat", "invite_anime_pos1");

        NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int)(coord[0] * Painter.getScreenScale().getScaleX()), (int)(coord[1] * Painter.getScreenScale().getScaleY()));

        refreshList();
        break;
    case S_TRADE_NORMAL:
        this.setting.mode = 0;
        NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 1);

        coord = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "anime_pos0");

        NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int)(coord[0] * Painter.getScreenScale().getScaleX()), (int)(coord[1] * Painter.getScreenScale().getScaleY()));

        coord = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "anime_pos1");

        NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int)(coord[0] * Painter.getScreenScale().getScaleX()), (int)(coord[1] * Painter.getScreenScale().getScaleY()));

        this.uiDrawer.setTint("/ui/group_trade_menu.dat", 255, 255, 255, 255);
        break;
      case S_TRADE_SELECT:
        this.setting.mode = 1;
        NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 2);

        coord = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "anime_pos0");

        NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int)(coord[0] * Painter.getScreenScale().getScaleX()), (int)(coord[1] * Painter.getScreenScale().getScaleY()));

        coord = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "anime_pos1");

        NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int)(coord[0] * Painter.getScreenScale().getScaleX()), (int)(coord[1] * Painter.getScreenScale().getScaleY()));

        this.uiDrawer.setTint("/ui/group_trade_menu.dat", 255, 255, 255, 255);
        break;
      case S_TRADE_AGENCY:
        this.setting.mode = 2;
        NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 3);

        coord = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "anime_pos0");

        NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int)(coord[0] * Painter.getScreenScale().getScaleX()), (int)(coord[1] * Painter.getScreenScale().getScaleY()));

        coord = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "anime_pos1");

        NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int)(coord[0] * Painter.getScreenScale().getScaleX()), (int)(coord[1] * Painter.getScreenScale().getScaleY()));

        this.uiDrawer.setTint("/ui/group_trade_menu.dat", 255, 255, 255, 255);
        break;
      case S_TRADE_ORDER:
        this.setting.mode = 3;

        showTradeState();

        coord = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "anime_pos0");

        NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int)(coord[0] * Painter.getScreenScale().getScaleX()), (int)(coord[1] * Painter.getScreenScale().getScaleY()));

        coord = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "anime_pos1");

        NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int)(coord[0] * Painter.getScreenScale().getScaleX()), (int)(coord[1] * Painter.getScreenScale().getScaleY()));

        this.uiDrawer.setTint("/ui/group_trade_menu.dat", 255, 255, 255, 255);
        break;
      case S_TRADE_CONFIRM:
        backFlag = true;

        loadRoomInfo();
        // setting.mode was set by the trade screen last entered: 0 normal, 1 select, 2 agency, 3
        // order. Mode 0, and any agencyIndex or orderIndex outside 0 to 2, changes no frame here.
        switch (this.setting.mode) {
        case 1:
          NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 12);
          this.tradeCursor = 0;

          assignDesiredItems();
          this.tradeMessage = "";
          break;
        case 2:
          switch (this.setting.agencyIndex) {
          case 0:
            NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 13);
            refreshTradeItems();
            break;
          case 1:
            NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 13);
            showAgencyEquips();
            break;
          case 2:
            NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 13);
            showEquipMenu();
          }break;
        case 3:
          switch (this.setting.orderIndex)
          {
          case 0:
            NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 14);
            openSlotPicker();
            break;
          case 1:
            NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 15);
            break;
          case 2:
            NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 16);
            openColorPicker();
          }break;
        }

      }

      // Records that this state's frames are set up, so the switch runs once per state change. A
      // case that returns before this line is tried again on the next call.
      this.nextState = this.state;
    }
  }

  private void requestTrade(int usn) {
    // The checks run in this order, and the first one that fails posts a chat message and stops.
    // The invite is sent and sound 72 played only when all of them pass.
    if (!AccountManager.getInstance().isPaidCourse())
    {
      ChatLog.getInstance().addMessage(8, 0, "無料コースでは利用できない項目です");
      return;
    }

    if (!AccountManager.getInstance().isActive() || AccountManager.getInstance().isBanned()) {
      ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("ban_mes"));
      return;
    }

    if (ActorRegistry.getInstance().isBlocked(usn)) {
      ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("blacklist_character"));
      return;
    }

    if (ConfigManager.getInstance().isInPartyOnlyArea()) {
      ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("targetmenu_partyfield"));
      return;
    }

    if (MonsterManager.getInstance().isInBattle()) {
      ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("targetmenu_battle_trade"));
      return;
    }

    NativeConnection.tradeInvite(usn);
    SceneManager.setMenu(72);
    SceneManager.changeScene(72);
  }
}
