package app.group;

import android.content.Context;
import android.content.SharedPreferences;
import app.account.AccountManager;
import app.actor.ActorRegistry;
import app.config.ConfigManager;
import app.core.AssetPaths;
import app.core.ErrorLogger;
import app.core.FrameTimer;
import app.core.GameConfig;
import app.input.ChatInput;
import app.input.TouchInput;
import app.item.ui.SceneManager;
import app.math.TouchPoint;
import app.monster.MonsterManager;
import app.skill.CharaDataManager;
import app.skill.GuildProfile;
import app.skill.Item;
import app.skill.ItemInfo;
import app.skill.ItemManager;
import app.skill.PartyGroup;
import app.skill.PartyMember;
import app.skill.PlayerState;
import app.skill.ShopSubDialog;
import app.ui.party.ButtonGroup;
import app.ui.party.ChatLog;
import app.ui.party.ColorRect;
import app.ui.party.GraphicsFlush;
import app.ui.party.MessageBox;
import app.ui.party.Painter;
import app.ui.party.PartyWindow;
import app.ui.party.SsaImage;
import app.ui.party.SsaView;
import app.ui.party.SubMenu;
import app.ui.party.UiDrawer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import game.battle.Monster;
import game.battle.PlayerActor;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class GroupMenu extends BaseScreen {

   /**
    * drawMainMenu reads arrow positions from menuFiles[0], so group_menu.dat (MENU_FILE) has to stay first in this
    * array.
    */
   private static final String[] menuFiles = new String[]{"/ui/group_menu.dat", "/ui/group_menu_sub.dat", "/ui/group_menu_scroll.dat", "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat", "/ui/group_trade_menu.dat"};
   private static final String[] partsFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};

   /**
    * Index 0 and 1 are the two states of the check icon.
    */
   static final String[] checkIconPaths = new String[]{"ui/icon/icon_check0.dat", "ui/icon/icon_check1.dat"};
   private static final int[] frameColors = new int[]{-15638511, -15638511, -10420384, -10420384};

   /**
    * Static, so it is shared by every GroupMenu instance.
    */
   public static boolean helpShown = false;

   /**
    * Set only when the member list opens on an agency trade with a non-zero agencyIndex. Cleared
    * each time the member list opens with group trade on.
    */
   public static boolean agencyPending = false;
   public static boolean backFlag = false;
   private SsaView chatIcon;
   private MenuState state;
   private MenuState nextState;
   private int mode2;
   private ColorRect confirmDialog;
   private String inputText;
   private int selectedIndex;
   private short categoryIndex;
   private int cursorIndex;
   private short passIndex;

   /**
    * Selected row in the invite list; -1 means none.
    */
   private int inviteIndex;

   /**
    * List tab index, always kept between 0 and 3 by the wraparound in handleInviteMenu.
    */
   private int inviteScroll;
   private String memoText;
   private int ownerId;

   /**
    * Accumulated frame delta, compared against 10000 in checkChatTimeout.
    */
   private double chatTimeout;
   private ColorMenu.ColorOption colorButton;
   private ColorMenu.SlotOption callback;
   private ChatPanel chatPanel;
   public final String[] categoryNames = new String[]{ISFramework.getString("group_category_all"), ISFramework.getString("group_category_idle"), ISFramework.getString("group_category_party"), ISFramework.getString("group_category_trade"), ISFramework.getString("group_category_guild")};

   /**
    * The order of these names matches the orderIndex branches for order_hit1: slot, extraction,
    * color.
    */
   public final String[] createMenuNames = new String[]{ISFramework.getString("group_menu_trade_create_slot"), ISFramework.getString("group_menu_trade_create_extraction"), ISFramework.getString("group_menu_trade_create_color")};
   public final String[] passLabels = new String[]{ISFramework.getString("group_pass_none"), ISFramework.getString("group_pass_either"), ISFramework.getString("group_pass_only")};
   public final String[] targetNames = new String[]{ISFramework.getString("party"), ISFramework.getString("friend"), ISFramework.getString("guild"), ISFramework.getString("targetmenu_target")};
   private DragHandler cursorMenu;
   private List memberList;
   private int selectedIndex2;
   private int cursorIndex2;
   private int editIndex;
   private int actionCode;
   private String lastHitName;
   private int hitColor;
   private double pulsePhase;
   private int cursorSide;

   /**
    * Agency slot being assigned: 0 to 4, and 5 means send.
    */
   private int itemStep;
   private List equipItems;
   private int equipIndex;

   /**
    * Cursor index for the equip picker, reset to 0 at the start of each assignment pass.
    */
   int cursorIndex3;
   private int lastIndex;
   private int agencyStep;
   private boolean cancelled;
   private boolean confirmFlag;
   private boolean active;
   private boolean extraPending;
   private boolean agencyToggled;
   private boolean extractionPendingB;
   private int dialogCode;
   private int mode;
   private boolean dirty;
   private List desiredItems;
   private List leftItems;
   private List inviteRows;
   private int centerPartIndex;
   private MessageDialog dialog;
   private GroupDraft setting;
   private GroupDraft currentTrade;
   private ListScroller listView;
   private ListScroller memberCounter;
   private ListScroller inviteMenu;
   private UiDrawer uiDrawer;
   private ColorRect ssaDrawer;
   private final List roomList;
   private final ConcurrentHashMap cacheMap;
   private final List groupMembers;

   /**
    * Values from 0 to 7 are set in handleTargetMenu, one per confirmation.
    */
   private int dialogAction;
   private Popup popup;
   private List memberList2;
   private ItemSearchWindow itemMenu;
   private AgencyMenu agencyMenu;
   private ButtonGroup[] itemSlots;
   private ListScroller dialogView;
   private SsaView ssaView;
   private int menuCursor;
   private int selectIndex;
   private int tabIndex;
   private String groupTitle;
   private int pageIndex;
   private boolean initialized;
   private int waitCount;
   private boolean tradeOpened;
   private List searchList;
   private SubMenu subMenu;
   private boolean busy;
   private PartyWindow searchWindow;
   private PartyWindow memberWindow;
   private List tradeItems;
   private int subMode;
   private boolean haveRequest;
   private int createState;
   private int listIndex;
   private int scrollIndex;
   private int listCount;
   private boolean pending;
   private int changeMode;
   private int tradeStep;
   private int itemCount;
   private SsaImage[] checkIcons;
   private int subIndex;
   private int inputValue;
   private double timer;
   private int pendingIndex;
   private int pendingValue;
   private static final String MENU_FILE = "/ui/group_menu.dat";
   private static final String MENU_SUB = "/ui/group_menu_sub.dat";
   private static final String MENU_SCROLL = "/ui/group_menu_scroll.dat";
   private int listOffset;
   private int lastOffset;
   private String messageText;
   private boolean tradeActive;
   private int cursorMenuIndex;

   public GroupMenu() {
      this.cursorMenu = new DragHandler();
      this.memberList = new ArrayList();
      this.selectedIndex2 = 0;
      this.cursorIndex2 = 0;
      this.editIndex = 0;
      this.actionCode = 0;
      this.lastHitName = "";
      this.hitColor = 0;
      this.pulsePhase = (double)0.0F;
      this.cursorSide = 0;
      this.itemStep = 0;
      this.equipItems = new ArrayList();
      this.equipIndex = 0;
      this.cursorIndex3 = 0;
      this.lastIndex = 0;
      this.agencyStep = 0;
      this.cancelled = false;
      this.confirmFlag = false;
      this.active = false;
      this.extraPending = false;
      this.agencyToggled = false;
      this.extractionPendingB = false;
      this.dialogCode = 0;
      this.mode = 0;
      this.dirty = false;
      this.desiredItems = new ArrayList();
      this.leftItems = new ArrayList();
      this.inviteRows = new ArrayList();
      this.centerPartIndex = 0;
      this.dialog = new MessageDialog();
      this.setting = new GroupDraft();
      this.currentTrade = new GroupDraft();
      this.listView = new ListScroller();
      this.memberCounter = new ListScroller();
      this.inviteMenu = new ListScroller();
      this.uiDrawer = new UiDrawer();
      // A full-screen rectangle sized from the screen at construction time.
      this.ssaDrawer = new ColorRect(0, 0, Painter.getScreenWidth(), Painter.getScreenHeight());
      this.ssaDrawer.setColors(-1610612736, -1610612736, -1610612736, -1610612736);
      // These are synchronized wrappers. Single calls are atomic, but iterating still needs a lock
      // on the list itself.
      this.roomList = Collections.synchronizedList(new ArrayList());
      this.cacheMap = new ConcurrentHashMap();
      this.groupMembers = Collections.synchronizedList(new ArrayList());
      this.dialogAction = 0;
      this.popup = null;
      this.memberList2 = new ArrayList();
      NativeConnection.registerList(this.memberList2);
      // itemMenu, agencyMenu, itemSlots and dialogView are only created for uiType 1 and stay null
      // otherwise. Code using them must run under the same condition.
      if (GameConfig.newGroupMode == 1) {
         this.itemMenu = new ItemSearchWindow();
         this.agencyMenu = new AgencyMenu();
         this.itemSlots = new ButtonGroup[2];
         this.setting.equipSlots = new Item[3];
         this.setting.orderSlots = new Item[3];
         this.dialogView = new ListScroller();
         this.dialogCode = 0;
         this.mode = 0;

         // Five drag handlers each for the left item rows and the invite rows.
         for(int i = 0; i < 5; ++i) {
            this.leftItems.add(new DragHandler());
            this.inviteRows.add(new DragHandler());
         }

      }
   }


   private void drawExCrystaInfo() {
      NativeUImanager.drawSsaOne("/ui/equip3.dat");
      String str = ISFramework.getString("group_menu_trade_agency_ex_crysta");
      int[] pos = NativeUImanager.getPartsPosition("/ui/equip3.dat", "str0");
      // centre the title between the part's left and right edges
      pos[0] = (int)(pos[0] + (pos[2] - pos[0] - Painter.getStringWidth(str)) / 2.0F);
      Painter.setColor(-1);
      Painter.drawString(str, pos[0], pos[1]);
      // cursorIndex3 must be within equipItems here. Only the confirm branch below checks the
      // range.
      short num = ((Item)this.equipItems.get(this.cursorIndex3)).getSlotCount();
      // A count above 2 draws no crysta rows at all rather than two. The loop reads crystas[i] and
      // the parts name_str0 and name_str1, so num bounds both.
      if (num > 2) {
         num = 0;
      }

      int[] crystas = ((Item)this.equipItems.get(this.cursorIndex3)).getSlots();

      for(int i = 0; i < num; ++i) {
         if (i == this.lastIndex) {
            Painter.setColor(-1);
         } else {
            Painter.setColor(-6386827);
         }

         int[] pos2 = NativeUImanager.getPartsPosition("/ui/equip3.dat", "name_str" + i);
         ItemInfo info = NativeConnection.getItemInfo(crystas[i]);
         Painter.drawString(info == null ? "" : info.name, pos2[0], pos2[1]);
         if (i == this.lastIndex) {
            Painter.setColor(-1);
            if (info != null) {
               String[] msg = (new Item(info)).getComments();
               int[] descPos = NativeUImanager.getPartsPosition("/ui/equip3.dat", "iw_desc_str");
               // Needs a description of at least six entries. When masking is on and kind is not
               // 0, this replaces the value of the third row.
               if (GameConfig.detailPopupEnabled == 1 && info.category != 0) {
                  msg[5] = ISFramework.getString("three_dot");
               }

               // label/value pairs, one row per pair, at most three rows
               for(int j = 0; j < msg.length; ++j) {
                  if (j % 2 == 0) {
                     // Row j/2 is spaced by the height of the name part. A part 24 px tall puts
                     // j=4 at descPos[1]+48. Even entries are labels on the left edge; odd entries
                     // are values right-aligned to descPos[2].
                     Painter.drawString(msg[j], descPos[0], descPos[1] + (pos2[3] - pos2[1]) * (j / 2));
                  } else {
                     Painter.drawStringRight(msg[j], descPos[2], descPos[1] + (pos2[3] - pos2[1]) * (j / 2));
                  }

                  if (j >= 5) {
                     break;
                  }
               }
            }
         }
      }

      // The flag is cleared whenever the index is out of range, so a list that shrank stops the
      // sub-dialog instead of drawing it.
      if (this.confirmFlag && this.cursorIndex3 >= 0 && this.cursorIndex3 < this.equipItems.size()) {
         ItemInfo info = NativeConnection.getItemInfo(((Item)this.equipItems.get(this.cursorIndex3)).getSlots()[this.lastIndex]);
         ShopSubDialog.getInstance().drawDialog(new Item(info));
      } else {
         this.confirmFlag = false;
      }

   }


   /**
    * Applies confirmed text input to currentTrade.lineHeight, clamped to minCount..maxCount
    * (1..24). "30" becomes 24 and "-5" becomes 1. Text that is not a number, or is outside short
    * range such as "40000", is logged and leaves the value unchanged. Empty text skips parsing.
    * Any confirmation returns to S_CREATE_SETTING.
    */
   private void applyInputCount() {
      if (ChatInput.hasText()) {
         if (ChatInput.getText().length() > 0) {
            try {
               this.currentTrade.lineHeight = Short.valueOf(ChatInput.getText()).shortValue();
               if (this.currentTrade.lineHeight < (short)this.currentTrade.minCount) {
                  this.currentTrade.lineHeight = (short)this.currentTrade.minCount;
               }

               if (this.currentTrade.lineHeight > (short)this.currentTrade.maxCount) {
                  this.currentTrade.lineHeight = (short)this.currentTrade.maxCount;
               }
            } catch (NumberFormatException e) {
               ErrorLogger.log(e, ChatInput.getText());
            }
         }

         // Both fields are set so no pending transition replaces this one.
         this.nextState = this.state = MenuState.S_CREATE_SETTING;
      }

   }


   /**
    * Draws the trade confirmation text for setting.mode 1 (items and spina), 2 (agency) or 3
    * (order), then the check prompt. Each failed rule draws its own red message and stops later
    * rules through check. The first party member's id is compared with ownerId to pick which
    * side's rules apply.
    */
   private void checkTradeConfirm() {
      if (this.setting.mode == 1) {
         PartyGroup g = PlayerState.getInstance().getPartyGroup();
         boolean check = true;
         // Runs only when the party is non-empty and its first member is not ownerId. This side
         // pays setting.cursor spina and receives itemList plus confirmCount. With an empty party
         // neither branch runs and only the check prompt is drawn.
         if (g.getMembers().size() > 0 && ((PartyGroup.GroupMember)g.getMembers().get(0)).memberId != this.ownerId) {
            int i;
            for(i = 0; i < this.setting.offerList.size(); ++i) {
               // agencyItems is read by the same index as offerList, so it must hold at least
               // offerList.size() lists. Every offered item with a non-zero id needs at least one
               // chosen item.
               if (((Item)this.setting.offerList.get(i)).getItemId() != 0 && ((List)this.setting.agencyItems.get(i)).size() == 0) {
                  Painter.setColor(-65536);
                  Painter.drawPartTextCentered(ISFramework.getString("group_trade_confirm_not_check"), "/ui/group_trade_menu.dat", "check_use_item_center");
                  Painter.setColor(-1);
                  check = false;
                  break;
               }
            }

            if (check && (double)PlayerActor.getInstance().money < (double)this.setting.cursor) {
               Painter.setColor(-65536);
               Painter.drawPartTextCentered(ISFramework.getString("group_trade_confirm_not_check_spina"), "/ui/group_trade_menu.dat", "check_use_item_center");
               Painter.setColor(-1);
               check = false;
            }

            // the resulting spina must still fit in an int
            if (check && (double)this.setting.confirmCount + (double)PlayerActor.getInstance().money - (double)this.setting.cursor > 2.147483647E9) {
               Painter.setColor(-65536);
               Painter.drawPartTextCentered(ISFramework.getString("group_trade_confirm_not_check_spina_over"), "/ui/group_trade_menu.dat", "check_use_item_center");
               Painter.setColor(-1);
               check = false;
            }

            if (check) {
               // i now carries the running slot total, passed as the third argument so each item
               // is sized against slots already claimed by earlier ones. A non-stackable item is
               // sized as count 1. Any -1 means the bag cannot hold the whole reward and ends the
               // loop.
               i = 0;

               for(int j = 0; j < this.setting.itemList.size(); ++j) {
                  if (((Item)this.setting.itemList.get(j)).getItemId() != 0) {
                     int tmpIndex = -1;
                     if (!((Item)this.setting.itemList.get(j)).isConsumable()) {
                        tmpIndex = ItemManager.getInstance().getSlotsNeeded(((Item)this.setting.itemList.get(j)).getItemId(), 1, i);
                        if (tmpIndex == -1) {
                           i = tmpIndex;
                           break;
                        }
                     } else {
                        tmpIndex = ItemManager.getInstance().getSlotsNeeded(((Item)this.setting.itemList.get(j)).getItemId(), ((Item)this.setting.itemList.get(j)).getSlotCount(), i);
                        if (tmpIndex == -1) {
                           i = tmpIndex;
                           break;
                        }
                     }

                     i += tmpIndex;
                  }
               }

               if (i == -1) {
                  Painter.setColor(-65536);
                  Painter.drawPartTextCentered(ISFramework.getString("group_trade_confirm_not_check_bag_over_reward"), "/ui/group_trade_menu.dat", "check_use_item_center");
                  Painter.setColor(-1);
               }
            }
         } else if (g.getMembers().size() > 0 && ((PartyGroup.GroupMember)g.getMembers().get(0)).memberId == this.ownerId) {
            int i;
            for(i = 0; i < this.setting.itemList.size(); ++i) {
               if (((Item)this.setting.itemList.get(i)).getUid() != 0) {
                  // Locked or equipped is tested before the missing case, so an item found in the
                  // inventory reports the lock message. One missing from the inventory reports the
                  // null message.
                  if (ItemManager.getInstance().findItemAny(((Item)this.setting.itemList.get(i)).getUid()) != null && (ItemManager.getInstance().findItemAny(((Item)this.setting.itemList.get(i)).getUid()).hasLockFlag() || PlayerActor.getInstance().hasItemEquipped(((Item)this.setting.itemList.get(i)).getUid()))) {
                     Painter.setColor(-65536);
                     Painter.drawPartTextCentered(ISFramework.getString("group_trade_confirm_not_check_lock_or_equip"), "/ui/group_trade_menu.dat", "check_use_item_center");
                     Painter.setColor(-1);
                     check = false;
                     break;
                  }

                  if (ItemManager.getInstance().findItemAny(((Item)this.setting.itemList.get(i)).getUid()) == null) {
                     Painter.setColor(-65536);
                     Painter.drawPartTextCentered(ISFramework.getString("group_trade_confirm_not_check_null"), "/ui/group_trade_menu.dat", "check_use_item_center");
                     Painter.setColor(-1);
                     check = false;
                     break;
                  }
               }
            }

            if (check && (double)PlayerActor.getInstance().money < (double)this.setting.confirmCount) {
               Painter.setColor(-65536);
               Painter.drawPartTextCentered(ISFramework.getString("group_trade_confirm_not_check_spina_reward"), "/ui/group_trade_menu.dat", "check_use_item_center");
               Painter.setColor(-1);
               check = false;
            }

            // the resulting spina must still fit in an int
            if (check && (double)this.setting.cursor + (double)PlayerActor.getInstance().money - (double)this.setting.confirmCount > 2.147483647E9) {
               Painter.setColor(-65536);
               Painter.drawPartTextCentered(ISFramework.getString("group_trade_confirm_not_check_spina_over"), "/ui/group_trade_menu.dat", "check_use_item_center");
               Painter.setColor(-1);
               check = false;
            }

            if (check) {
               i = 0;

               for(int j = 0; j < this.setting.offerList.size(); ++j) {
                  if (((Item)this.setting.offerList.get(j)).getItemId() != 0) {
                     int tmpIndex = -1;
                     if (!((Item)this.setting.offerList.get(j)).isConsumable()) {
                        tmpIndex = ItemManager.getInstance().getSlotsNeeded(((Item)this.setting.offerList.get(j)).getItemId(), 1, i);
                        if (tmpIndex == -1) {
                           i = tmpIndex;
                           break;
                        }
                     } else {
                        tmpIndex = ItemManager.getInstance().getSlotsNeeded(((Item)this.setting.offerList.get(j)).getItemId(), ((Item)this.setting.offerList.get(j)).getSlotCount(), i);
                        if (tmpIndex == -1) {
                           i = tmpIndex;
                           break;
                        }
                     }

                     i += tmpIndex;
                  }
               }

               if (i == -1) {
                  Painter.setColor(-65536);
                  Painter.drawPartTextCentered(ISFramework.getString("group_trade_confirm_not_check_bag_over_desired"), "/ui/group_trade_menu.dat", "check_use_item_center");
                  Painter.setColor(-1);
               }
            }
         }
      } else if (this.setting.mode == 2) {
         // Modes 2 and 3 read member 0 without a size check, so the party must be non-empty here.
         if (((PartyGroup.GroupMember)PlayerState.getInstance().getPartyGroup().getMembers().get(0)).memberId == this.ownerId) {
            Painter.drawPartTextCentered(ISFramework.getTextLines("group_trade_confirm_agency", new String[]{this.setting.equipSlots[this.setting.agencyIndex].getName()})[0], "/ui/group_trade_menu.dat", "check_use_item_center");
         } else if (this.setting.agencyIndex == 0) {
            Painter.drawPartTextCentered(ISFramework.getString("group_trade_confirm_agency_equip"), "/ui/group_trade_menu.dat", "check_use_item_center");
         } else if (this.setting.agencyIndex == 1) {
            if (this.equipItems.size() != 0) {
               Item eq;
               if (((Item)this.equipItems.get(this.cursorIndex3)).getUid() == 0) {
                  eq = (Item)this.equipItems.get(this.cursorIndex3);
               } else {
                  int[] crystas = ((Item)this.equipItems.get(this.cursorIndex3)).getSlots();
                  // An entry with unique id 0 names itself. Otherwise the name comes from the
                  // crysta in slot lastIndex, so lastIndex must be a valid slot.
                  eq = new Item(NativeConnection.getItemInfo(crystas[this.lastIndex]));
               }

               Painter.drawPartTextCentered(String.format(ISFramework.getString("group_trade_confirm_agency_ex"), eq.getName()), "/ui/group_trade_menu.dat", "check_use_item_center");
            }
         } else if (this.setting.agencyIndex == 2 && this.equipItems.size() != 0) {
            Item eq = (Item)this.equipItems.get(this.cursorIndex3);
            Painter.drawPartTextCentered(String.format(ISFramework.getString("group_trade_confirm_agency_color"), eq.getName()), "/ui/group_trade_menu.dat", "check_use_item_center");
         }
      } else if (this.setting.mode == 3) {
         if (((PartyGroup.GroupMember)PlayerState.getInstance().getPartyGroup().getMembers().get(0)).memberId == this.ownerId) {
            if (this.setting.orderIndex == 0) {
               Painter.drawPartTextCentered(ISFramework.getString("group_trade_confirm_order_slot"), "/ui/group_trade_menu.dat", "check_use_item_center");
            } else if (this.setting.orderIndex == 1) {
               int[] crystas = this.setting.orderSlots[this.setting.orderIndex].getSlots();
               Painter.drawPartTextCentered(ISFramework.getTextLines("group_trade_confirm_order_ex", new String[]{(new Item(NativeConnection.getItemInfo(crystas[this.setting.colorA]))).getName()})[0], "/ui/group_trade_menu.dat", "check_use_item_center");
            } else if (this.setting.orderIndex == 2) {
               String color = "";
               // Only flags 0, 1 and 2 have colour names. Any other value leaves color empty in
               // the message.
               switch (this.setting.flags) {
                  case 0:
                     color = ISFramework.getString("group_menu_trade_create_color_red");
                     break;
                  case 1:
                     color = ISFramework.getString("group_menu_trade_create_color_green");
                     break;
                  case 2:
                     color = ISFramework.getString("group_menu_trade_create_color_blue");
               }

               String[] msg = ISFramework.getTextLines("group_trade_confirm_order_color", new String[]{this.setting.orderSlots[this.setting.orderIndex].getName(), color});
               Painter.drawPartTextCentered(msg[0] + msg[1], "/ui/group_trade_menu.dat", "check_use_item_center");
            }
         } else {
            ItemInfo info = NativeConnection.getItemInfo(this.getOrderCode());
            Item eq = new Item(info);
            Painter.drawPartTextCentered(ISFramework.getTextLines("group_trade_confirm_order_client", new String[]{eq.getName()})[0], "/ui/group_trade_menu.dat", "check_use_item_center");
         }
      }

      // The check prompt is drawn in every mode, and the flush comes after all text for the frame.
      Painter.drawPartTextCentered(ISFramework.getString("group_trade_confirm_check"), "/ui/group_trade_menu.dat", "check_center");
      GraphicsFlush.getInstance().flush();
   }


   private void updateAnimAndInput() {
      // Both arrow animations advance by the same frame time so they stay in step.
      NativeUImanager.addAnimTime("/ui/arrow_anime1.dat", (int)FrameTimer.getDeltaTime());
      NativeUImanager.addAnimTime("/ui/arrow_anime2.dat", (int)FrameTimer.getDeltaTime());
      // Only confirmed text of exactly four characters replaces inputText. Any other length keeps
      // the previous value.
      if (ChatInput.hasText() && ChatInput.getText().length() == 4) {
         this.inputText = ChatInput.getText();
      }

   }


    private void drawTitles() {
        Painter.setColor(-1);
        Painter.drawPartTextCentered(ISFramework.getString("group_room_name"), "/ui/group_trade_menu.dat", "room_title_center");
        // An empty room name falls back to a default title built from the player name.
        if (this.currentTrade.text.length() == 0) {
            Painter.drawPartTextCentered(String.format(ISFramework.getString("group_title_default"),
                    PlayerActor.getInstance().getPlayerName()), "/ui/group_trade_menu.dat", "room_center");
        } else if (GameConfig.roomNameScroll == 1) {
            int bounds[] = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "room_str");
            this.cursorMenu.setBounds(bounds);
            this.cursorMenu.setText(this.currentTrade.text);
            // The name scrolls only when it does not fit; otherwise it is drawn centred like the
            // non-scrolling case.
            if (this.cursorMenu.isOverflowing(this.centerPartIndex)) {
                this.cursorMenu.draw();
            } else {
                Painter.drawPartTextCentered(this.currentTrade.text, "/ui/group_trade_menu.dat", "room_center");
            }
        } else {
            Painter.drawPartTextCentered(this.currentTrade.text, "/ui/group_trade_menu.dat", "room_center");
        }
        Painter.drawPartTextCentered(ISFramework.getString("group_password"), "/ui/group_trade_menu.dat", "pass_title_center");

        if (this.nextState == GroupMenu.MenuState.S_ENTER_ROOM) {
            Painter.drawPartTextCentered(ISFramework.getString("group_enter_room"), "/ui/group_trade_menu.dat", "ready_center");
            // roomList is read under its own lock, and the size check keeps a stale selectedIndex
            // from reading past the end.
            synchronized (this.roomList) {
                if (this.roomList.size() > this.selectedIndex) {
                    GroupSearchEntry entry = (GroupSearchEntry) this.roomList.get(this.selectedIndex);
                    // entryState 0 shows the no-password label; any other value shows the
                    // password-only label.
                    if (entry.entryState == 0) {
                        Painter.drawPartTextCentered(ISFramework.getString("group_pass_none"), "/ui/group_trade_menu.dat", "pass_center");
                    } else {
                        Painter.drawPartTextCentered(ISFramework.getString("group_pass_only"), "/ui/group_trade_menu.dat", "pass_center");
                    }
                }
            }
        } else if (this.mode == 1) {
            if (this.currentTrade.message.length() == 0) {
                Painter.drawPartTextCentered(ISFramework.getString("group_pass_none"), "/ui/group_trade_menu.dat", "pass_center");
            } else {
                Painter.drawPartTextCentered(this.currentTrade.message, "/ui/group_trade_menu.dat", "pass_center");
            }
            Painter.drawPartTextCentered(ISFramework.getString("group_setting_change"), "/ui/group_trade_menu.dat", "ready_center");
        } else {
            if (this.currentTrade.message.length() == 0) {
                Painter.drawPartTextCentered(ISFramework.getString("group_pass_none"), "/ui/group_trade_menu.dat", "pass_center");
            } else {
                Painter.drawPartTextCentered(this.currentTrade.message, "/ui/group_trade_menu.dat", "pass_center");
            }
            Painter.drawPartTextCentered(ISFramework.getString("group_create_info"), "/ui/group_trade_menu.dat", "ready_center");
        }
    }


    private void animateArrows() {
        NativeUImanager.addAnimTime("/ui/arrow_anime1.dat", (int) FrameTimer.getDeltaTime());
        NativeUImanager.addAnimTime("/ui/arrow_anime2.dat", (int) FrameTimer.getDeltaTime());
        // A finished chat input becomes the room name on the next frame this runs (taken once, so
        // that a later password entry is not read as the name).
        if (ChatInput.hasText()) {
            this.currentTrade.text = ChatInput.getText();
        }
    }


    private void drawMenu() {
        NativeUImanager.drawSsaOne("/ui/group_menu.dat");
        this.ssaDrawer.draw();
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        NativeUImanager.drawSsaOne("/ui/group_trade_menu.dat");
        this.uiDrawer.setTint("/ui/group_trade_menu.dat", 255, 255, 255, 255);
        this.uiDrawer.draw();
        Painter.setColor(-1);
        Painter.drawPartTextCentered(ISFramework.getString("determine"), "/ui/group_trade_menu.dat", "button_center0");
        Painter.drawPartTextCentered(ISFramework.getString("back"), "/ui/group_trade_menu.dat", "button_center1");
        Painter.drawPartTextCentered(ISFramework.getString("group_menu_trade_create_title"), "/ui/group_trade_menu.dat", "menu_title_center");
        switch (this.setting.mode) {
            case 0:
                Painter.drawPartTextCentered(ISFramework.getString("group_menu_trade_create_type_normal"), "/ui/group_trade_menu.dat", "menu_type_center");
                break;
            case 1:
                Painter.drawPartTextCentered(ISFramework.getString("group_menu_trade_create_type_select"), "/ui/group_trade_menu.dat", "menu_type_center");
                break;
            case 2:
                Painter.drawPartTextCentered(ISFramework.getString("group_menu_trade_create_type_agency"), "/ui/group_trade_menu.dat", "menu_type_center");
                break;
            case 3:
                Painter.drawPartTextCentered(ISFramework.getString("group_menu_trade_create_type_order"), "/ui/group_trade_menu.dat", "menu_type_center");
                break;
        }

        // The arrows are hidden in the decision, enter, check and confirm states.
        if (this.nextState != GroupMenu.MenuState.S_DECISION && this.nextState != GroupMenu.MenuState.S_ENTER_ROOM &&
                this.nextState != GroupMenu.MenuState.S_SETTING_CHECK &&
                this.nextState != GroupMenu.MenuState.S_TRADE_CONFIRM) {
            NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
            NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");
        }
    }


    private void onMemberListReady() {
        this.dialog.update();
        if (this.dialog.isFinished()) {
            this.state = GroupMenu.MenuState.S_MEMBERLIST;
        }
    }


    private void drawTradeOverlays() {
        int bounds[] = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", this.lastHitName);
        // Highlights the part last hit before drawing overlays on top of it.
        Painter.fillRect(bounds, -2130706433);
        if (this.agencyMenu.isOpen()) {
            this.agencyMenu.draw();
        }

        this.itemMenu.draw();
        // The dialog draws last, with its backdrop first, so it covers the menus; the flush ends
        // the frame's batch.
        if (this.dialog.isOpen()) {
            this.ssaDrawer.draw();
            this.dialog.draw();
        }
        GraphicsFlush.getInstance().flush();
    }


    private void handleJoinResult() {
        this.dialog.update();
        if (this.dialog.isFinished()) {
            int result = NativeConnection.getGroupJoinResult();
            // Result 0 opens the member list; any other result returns both states to the search
            // list.
            if (result == 0) {
                this.state = GroupMenu.MenuState.S_MEMBERLIST;
            } else {
                this.nextState = this.state = GroupMenu.MenuState.S_SEARCH_LIST;
            }
        }
    }


    private void applySelectedItems() {
        if (this.active) {
            // Each pending flag below shows a detail dialog for its item only while its index is
            // valid, and is cleared otherwise so later frames stop asking.
            if (this.selectedIndex2 >= 0 && this.selectedIndex2 < this.setting.offerList.size()) {
                PartyGroup party = PlayerState.getInstance().getPartyGroup();


                // During trade confirmation, when the first party member is not the owner, the
                // desired item is shown if it has a nonzero id, else the offered item.
                if (this.nextState == GroupMenu.MenuState.S_TRADE_CONFIRM && this.desiredItems.size() > 0 &&
                        this.desiredItems.size() > this.selectedIndex2 && party.getMembers().size() > 0 &&
                        ((PartyGroup.GroupMember) party.getMembers().get(0)).memberId != this.ownerId) {
                    if (((Item) this.desiredItems.get(this.selectedIndex2)).getItemId() != 0) {
                        ShopSubDialog.getInstance().drawDialog((Item) this.desiredItems.get(this.selectedIndex2));
                    } else {
                        ShopSubDialog.getInstance().drawDialog((Item) this.setting.offerList.get(this.selectedIndex2));
                    }
                } else {
                    ShopSubDialog.getInstance().drawDialog((Item) this.setting.offerList.get(this.selectedIndex2));
                }
            } else {
                this.active = false;
            }
        }

        if (this.extraPending) {
            if (this.cursorIndex2 >= 0 && this.cursorIndex2 < this.setting.itemList.size()) {
                ShopSubDialog.getInstance().drawDialog((Item) this.setting.itemList.get(this.cursorIndex2));
            } else {
                this.extraPending = false;
            }
        }

        if (this.agencyToggled) {
            // agencyIndex and orderIndex index three-element arrays, so they must stay in 0..2.
            if (this.setting.equipSlots[this.setting.agencyIndex] != null && this.setting.equipSlots[this.setting.agencyIndex].getItemId() != 0) {
                ShopSubDialog.getInstance().drawDialog(this.setting.equipSlots[this.setting.agencyIndex]);
            } else {
                this.agencyToggled = false;
            }
        }


        if (this.extractionPendingB) {
            if (this.setting.orderSlots[this.setting.orderIndex] != null && this.setting.orderSlots[this.setting.orderIndex].getItemId() != 0) {
                ShopSubDialog.getInstance().drawDialog(this.setting.orderSlots[this.setting.orderIndex]);
            } else {
                this.extractionPendingB = false;
            }
        }
    }



    // Takes the typed text only when it has exactly the required length.
    private void checkCodeInput() {
        if (ChatInput.hasText() && ChatInput.getText().length() == this.setting.slotCount) {
            this.inputText = ChatInput.getText();
        }
    }


    private void drawEquipList() {
        NativeUImanager.drawSsaOne("/ui/equip3.dat");
        String str = "";
        if (this.setting.mode == 1) {
            str = ISFramework.getString("group_menu_trade_select_equip");
        } else if (this.setting.mode == 2) {
            if (this.setting.agencyIndex == 1) {
                str = ISFramework.getString("group_menu_trade_agency_ex_equip");
            } else if (this.setting.agencyIndex == 2) {
                str = ISFramework.getString("group_menu_trade_agency_color_equip");
            }
        } else if (this.setting.mode == 3) {
            str = ISFramework.getString("group_menu_trade_order_equip");
        }

        int[] titlePos = NativeUImanager.getPartsPosition("/ui/equip3.dat", "str0");
        // Centres the title in the part: left + (width of part - text width) / 2, e.g. left 100,
        // right 300, text 80 gives 100 + (200 - 80) / 2 = 160.
        titlePos[0] = (int) (titlePos[0] + ((titlePos[2] - titlePos[0]) - Painter.getStringWidth(str)) / 2.0F);
        Painter.setColor(-1);
        Painter.drawString(str, titlePos[0], titlePos[1]);

        int[] clipRect = this.dialogView.getClipRect();
        int rowHeight = this.dialogView.getRowHeight();
        int itemCount = this.equipItems.size();
        int scrollOffset = this.dialogView.getScrollOffset();
        int topIndex = this.dialogView.getFirstVisibleIndex();
        // At most six rows from the top index get text.
        int endIndex = Math.min(topIndex + 6, itemCount);
        Painter.setClip(clipRect);
        NativeUImanager.gotoFrame("/ui/equip3.dat", 12);


        // Button frames are drawn for at least rows up to index 4 so the list looks full: top 0
        // with 2 items gives endIndex 2 and rowLimit 5, so five frames, two with text.
        int rowLimit = Math.max(endIndex, 5);
        float rowStep = (rowHeight * Painter.getScreenScale().getScaleY());
        float offsetY = (scrollOffset * Painter.getScreenScale().getScaleY());
        for (int row = topIndex; row < rowLimit; row++) {
            if (this.equipItems.size() != 0) {
                // Row y is row * scaled row height minus the scaled scroll offset, so rows above
                // the top index are drawn off the clip and hidden.
                NativeUImanager.setPosition("/ui/equip_menu_button.dat", (int) (0 * Painter.getScreenScale().getScaleX()), (int) (row * rowStep - offsetY));
                NativeUImanager.drawSsaOne("/ui/equip_menu_button.dat");
                if (row < endIndex) {
                    int[] textPos = NativeUImanager.getPartsPosition("/ui/equip_menu_button.dat", "item_str");
                    if (this.cursorIndex3 == row) {
                        Painter.setColor(-1);
                    } else {
                        Painter.setColor(-6386827);
                    }
                    // Items whose uid matches equip slot 0, 1, 2 or 5, or whose uid is 0, are
                    // drawn with an "E" mark instead of through drawFull.
                    if (((Item) this.equipItems.get(row)).getUid() == PlayerActor.getInstance().getEquipSlot(0) ||
                            ((Item) this.equipItems.get(row)).getUid() == PlayerActor.getInstance().getEquipSlot(1) ||
                            ((Item) this.equipItems.get(row)).getUid() == PlayerActor.getInstance().getEquipSlot(2) ||
                            ((Item) this.equipItems.get(row)).getUid() == PlayerActor.getInstance().getEquipSlot(5) || ((Item) this.equipItems
                            .get(row)).getUid() == 0) {
                        Painter.drawString("  " + ((Item) this.equipItems.get(row)).getLabel(), textPos[0], textPos[1]);
                        if (((Item) this.equipItems.get(row)).isSpecialCategory()) {
                            switch (((Item) this.equipItems.get(row)).getAtk()) {
                                case 2:
                                    Painter.setColor(-16711936);
                                    break;
                                case 1:
                                    Painter.setColor(-65536);
                                    break;
                                case 3:
                                    Painter.setColor(-16776961);
                                    break;
                            }
                            Painter.drawString("  ▲", textPos[0], textPos[1]);
                        }
                        Painter.setColor(-16711936);
                        Painter.drawString("E", textPos[0], textPos[1]);
                    } else {
                        ((Item) this.equipItems.get(row)).drawFull(textPos[0], textPos[1]);
                    }
                }
            }
        }
        NativeUImanager.setPosition("/ui/equip_menu_button.dat", 0, 0);
        Painter.clearClip();
        // The detail dialog stays up only while the cursor is on an item; an out-of-range cursor
        // clears the flag so nothing is drawn for a missing entry.
        if (this.cancelled) {
            if (this.cursorIndex3 >= 0 && this.cursorIndex3 < this.equipItems.size()) {
                ShopSubDialog.getInstance().drawDialog((Item) this.equipItems.get(this.cursorIndex3));
            } else {
                this.cancelled = false;
            }
        } else {
            Painter.setColor(-1);

            if (this.cursorIndex3 >= 0 && this.cursorIndex3 < this.equipItems.size()) {
                Painter.setColor(-1);


                String[] lines = ((Item) this.equipItems.get(this.cursorIndex3)).getComments();
                int[] descPos = NativeUImanager.getPartsPosition("/ui/equip3.dat", "iw_desc_str");
                // The lines array must have at least six entries when this setting is 1.
                if (GameConfig.detailPopupEnabled == 1) {
                    lines[5] = ISFramework.getString("three_dot");
                }
                // Even lines are left-aligned and odd lines right-aligned, two per row; row height
                // comes from the title part. Output stops after index 5, so at most three rows
                // show.
                for (int line = 0; line < lines.length; line++) {
                    if (line % 2 == 0) {
                        Painter.drawString(lines[line], descPos[0], descPos[1] + (titlePos[3] - titlePos[1]) * (line / 2));
                    } else {
                        Painter.drawStringRight(lines[line], descPos[2], descPos[1] + (titlePos[3] - titlePos[1]) * (line / 2));
                    }
                    if (line >= 5) {
                        break;
                    }
                }
            }
        }
    }



    private void updateListCounts() {
        // Mode 3 counts the cached actors; modes 0 to 2 share groupMembers, so the count matches
        // whichever list refreshList last filled. Other values leave the count unchanged.
        switch (this.inviteScroll) {
            case 3:
                this.inviteMenu.update(this.cacheMap.size());
                break;
            case 2:
                this.inviteMenu.update(this.groupMembers.size());
                break;
            case 1:
                this.inviteMenu.update(this.groupMembers.size());
                break;
            case 0:
                this.inviteMenu.update(this.groupMembers.size());
                break;
        }
        NativeUImanager.addAnimTime("/ui/arrow_anime1.dat", (int) FrameTimer.getDeltaTime());
        NativeUImanager.addAnimTime("/ui/arrow_anime2.dat", (int) FrameTimer.getDeltaTime());
    }


    private void drawOrderPanel() {
        Painter.drawPartTextCentered(ISFramework.getString("group_menu_trade_create_order_reward"), "/ui/group_trade_menu.dat", "menu_item_center0");
        Painter.drawPartTextCentered(ISFramework.getString("group_menu_trade_create_order_title"), "/ui/group_trade_menu.dat", "menu_item_center1");
        // orderIndex also indexes createMenuNames, which has three entries.
        Painter.drawPartTextCentered(this.createMenuNames[this.setting.orderIndex], "/ui/group_trade_menu.dat", "l_type_center");
        Painter.drawPartTextCentered(ISFramework.getString("group_menu_trade_create_order_contents"), "/ui/group_trade_menu.dat",
                "order_item_title_center");


        drawTradeItems("r");
        if (this.setting.orderIndex == 2) {
            this.colorButton.draw();
            this.colorButton.drawRedBar(-65536);
            this.colorButton.drawGreenBar(-16711936);
            this.colorButton.drawBlueBar(-7829249);
            Painter.setColor(-1);
        } else if (this.setting.orderIndex == 0) {
            this.callback.draw();
            Painter.drawPartTextCentered(ISFramework.getString("group_menu_trade_create_slot_title"), "/ui/group_trade_menu.dat", "slot_title_center");
            Painter.drawPartTextCentered(Integer.valueOf(this.callback.getValue()).toString(), "/ui/group_trade_menu.dat", "slot_s_button_center0");
        } else if (this.setting.orderIndex == 1) {
            // orderSlots[1] must be non-null here; the slot list may be null, which draws nothing.
            int[] slots = this.setting.orderSlots[this.setting.orderIndex].getSlots();
            if (slots != null) {
                for (int slot = 0; slot < slots.length; slot++) {
                    // Name parts are numbered from 1, icon parts from 0.
                    int[] itemPos = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat",
                            "extraction_item_center" + Integer.valueOf(slot + 1).toString());
                    Painter.drawStringCenter((new Item(NativeConnection.getItemInfo(slots[slot]))).getNameWithMarks(), itemPos[2], itemPos[1]);

                    int[] iconPos = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "icon_hit" + Integer.valueOf(slot).toString());
                    this.itemSlots[1].setPosition(iconPos[0], iconPos[1]);
                    this.itemSlots[1].draw();

                    // A slot is highlighted only if it is the selected one and the first or second
                    // slot is nonzero.
                    if ((slots[0] != 0 || slots[1] != 0) &&
                            this.setting.selectedIndex == slot) {
                        Painter.fillPart("/ui/group_trade_menu.dat", "extraction_hit" + Integer.valueOf(slot + 1).toString(), this.hitColor);
                        this.itemSlots[0].setPosition(iconPos[0], iconPos[1]);
                        this.itemSlots[0].draw();
                    }
                }
            }
        }

        // orderSlots[orderIndex] must be non-null for every order type.
        if (this.setting.orderSlots[this.setting.orderIndex].getItemId() != 0) {
            int itemPos[] = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "order_item_center");
            int width = (int) Painter.getStringWidth(this.setting.orderSlots[this.setting.orderIndex].getNameWithMarks());
            // Element 2 of the part is used as the centre x; the name starts half its width to the
            // left, e.g. width 120 starts 60 left.
            this.setting.orderSlots[this.setting.orderIndex].drawFull(itemPos[2] - width / 2, itemPos[1]);
        } else {
            Painter.setColor(-7829368);
            Painter.drawPartTextCentered(ISFramework.getString("group_menu_trade_create_item_tap"), "/ui/group_trade_menu.dat", "order_item_center");
        }
    }


    private void refreshList() {
        switch (this.inviteScroll) {
            default:
                break;
            case 3:
                // Locks cacheMap, then the actor map; other code taking both should keep this
                // order.
                synchronized (this.cacheMap) {
                    this.cacheMap.clear();
                    ConcurrentHashMap actors = ActorRegistry.getInstance().getActors();
                    synchronized (actors) {
                        for (Iterator iterator = actors.keySet().iterator(); iterator.hasNext(); ) {
                            Integer key = (Integer) iterator.next();
                            // Every actor in the registry is cast to Monster, so any other type
                            // throws here.
                            Monster entry = (Monster) actors.get(key);
                            // With showAllActors at 0, blocked and invisible actors are left out;
                            // otherwise all are listed.
                            if (GameConfig.showAllActors == 0 && (ActorRegistry.getInstance().isBlocked(entry.getId()) ||
                                    entry.isInvisible())) {
                                continue;
                            }
                            this.cacheMap.put(key, entry);
                        }
                    }
                }
                break;


            case 2:
                // Modes 0 to 2 copy a player-state list into groupMembers under its lock.
                synchronized (this.groupMembers) {
                    PlayerState.getInstance().getRoster().fillEntryList(this.groupMembers);
                }
                break;


            case 1:
                synchronized (this.groupMembers) {
                    PlayerState.getInstance().getNearby().fillEntryList(this.groupMembers);
                }
                break;


            case 0:
                synchronized (this.groupMembers) {
                    PlayerState.getInstance().getParty().fillEntryList(this.groupMembers);
                }
                break;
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
            if (PlayerActor.getInstance().money < setting.cursor) {
                Painter.setColor(-7829368);
            }
            // Summed as doubles so a total past the int range cannot wrap. For example,
            // 2,000,000,000 + 500,000,000 - 100,000,000 = 2.4e9, which exceeds 2,147,483,647 and
            // switches the label color.
            if (((double) setting.confirmCount) + PlayerActor.getInstance().money - ((double) setting.cursor) > 2.147483647E9d) {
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
            if (PlayerActor.getInstance().money < setting.confirmCount) {
                Painter.setColor(-7829368);
            }
            // This is the same int-range guard as the other branch with the two amounts swapped,
            // since on this side confirmCount is given and cursor is received.
            if (((double) setting.cursor) + PlayerActor.getInstance().money - ((double) setting.confirmCount) > 2.147483647E9d) {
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
            // Its tell panel goes too, as on the member list's entry (its entry was sent as group chat).
            releaseChatPanel();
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
                            requestTrade(cursorIndex);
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
                        if (PlayerData.getInstance().isGroupEnabled() && PlayerState.getInstance().getLeaderId() == PlayerActor.getInstance().getTargetId()) {
                            if (GameConfig.newGroupMode == 1) {
                                NativeConnection.requestGroupKickNew(cursorIndex);
                            } else {
                                NativeConnection.requestGroupKick(cursorIndex);
                            }
                        }
                        if (PlayerData.getInstance().isPartyEnabled()) {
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
                ChatLog.getInstance().addMessage(12, 0, String.format(ISFramework.getString("group_trade_success_name"), new Object[]{target.getName()}));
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
            ChatLog.getInstance().addMessage(12, 0, String.format(ISFramework.getString("group_trade_success_name"), new Object[]{target2.getName()}));
            if (GameConfig.tradeCheckMode == 0) {
                ChatLog.getInstance().addMessage(12, 0, ISFramework.getString("group_trade_success_check"));
            }
        }
    }


    /**
     * Per-frame work of S_NON_GROUP. The entry screen holds no selection and only waits for its
     * buttons, so there is nothing to advance.
     */
    private void clearSelection() {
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
        // then is the target stored as the letter screen's recipient.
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
      case S_SETTING_CHANGE_MEMBER:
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
          // removing from it leaves pg.pendingSlots unchanged.
          agencyPending = false;
          this.desiredItems.clear();
          PartyGroup pg = PlayerState.getInstance().getPartyGroup();
          this.setting.agencyItems = new ArrayList(pg.pendingSlots);
          resetFlags();
        }
        boolean is_exist = false;
        // A current trade with status 3 and a non-normal mode opens frame 9. Mode 1 moves the
        // cursor to side 1. Otherwise a non-zero agencyIndex starts the agency equipment step
        // (agencyStep 1, as updateNetwork sets it) and marks it pending, and zero sets step 0.
        if ((GameConfig.newGroupMode == 1) && (this.currentTrade.count4 == 3) && (this.setting.mode != 0)) {
          if (this.setting.mode == 1) {
            this.cursorSide = 1;
          }
          else if (this.setting.agencyIndex != 0) {
            this.agencyStep = 1;
            agencyPending = true;
          }
          else {
            this.agencyStep = 0;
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
        // A tell panel open when the server moves the screen here closes too (its entry was sent as group chat).
        releaseChatPanel();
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
          this.itemStep = 0;
          // the steps are listed anew: drop those of a pick left before its send
          NativeConnection.resetDesiredClientItem();

          assignDesiredItems();
          this.lastHitName = "";
          break;
        case 2:
          switch (this.setting.agencyIndex) {
          case 0:
            NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 13);
            showAgencyEquips();
            break;
          case 1:
            NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 13);
            refreshTradeItems();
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


    private void updateTradeScreen() {
        Iterator i = leftItems.iterator();
        while (i.hasNext()) {
            DragHandler item = (DragHandler) i.next();
            item.update(centerPartIndex);
        }
        i = inviteRows.iterator();
        while (i.hasNext()) {
            DragHandler item = (DragHandler) i.next();
            item.update(centerPartIndex);
        }
        // The list counters get the center index on every update. While the agency menu or the
        // item frame is open, only that window updates; the rest of this method, dialog updates
        // included, is skipped.
        if (agencyMenu.isOpen()) {
            agencyMenu.update();
            return;
        }

        if (itemMenu.isItemFrameOpen()) {
            itemMenu.update();
            return;
        }

        NativeUImanager.addAnimTime("/ui/arrow_anime1.dat", (int) FrameTimer.getDeltaTime());
        NativeUImanager.addAnimTime("/ui/arrow_anime2.dat", (int) FrameTimer.getDeltaTime());

        if (ChatInput.hasText() && ChatInput.getText().length() > 0) {
            lastHitName = "";
            try {
                if (editIndex == 0) {
                    // The input is compared as a double first, so a value beyond int range is
                    // clamped to Integer.MAX_VALUE instead of making Integer.valueOf throw. Input
                    // with a fraction passes this check but then throws in Integer.valueOf, so it
                    // is only logged and cursor keeps its old value.
                    if (Double.valueOf(ChatInput.getText()) <= Integer.MAX_VALUE) {
                        setting.cursor = Integer.valueOf(ChatInput.getText());
                    } else {
                        dialog.showMessage(ISFramework.getString("group_trade_money_desired_limit"), ISFramework.getString("yes"));
                        setting.cursor = Integer.MAX_VALUE;
                        dialogCode = 5;
                    }
                } else if (editIndex == 1) {
                    // Same pattern as above: the amount is capped at the player's money,
                    // and a notice is raised under dialogCode 5.
                    if (Double.valueOf(ChatInput.getText()) <= PlayerActor.getInstance().money) {
                        setting.confirmCount = Integer.valueOf(ChatInput.getText());
                    } else {
                        dialog.showMessage(ISFramework.getString("group_trade_money_reward_limit"), ISFramework.getString("yes"));
                        setting.confirmCount = PlayerActor.getInstance().money;
                        dialogCode = 5;
                    }
                }
            } catch (NumberFormatException e) {
                ErrorLogger.log(e, ChatInput.getText());
            }
        }

        // actionCode decides where the item picked in the agency menu goes: 2 to an order slot, 1
        // to an equipment slot, 0 to the trade item list.
        if (AgencyMenu.isClosing()) {
            Item item = agencyMenu.takeSelected();

            if (item != null) {

                Vector invItems = ItemManager.getInstance().getItemsByCode(item.getItemId());

                switch (actionCode) {
                    case 2:

                        setting.orderSlots[setting.orderIndex] = item;

                        // For the second order slot, selectedIndex points at the first of the
                        // item's first two slots that is non-zero, or is -1 when both are zero.
                        if (setting.orderIndex == 1) {
                            if (setting.orderSlots[1].getSlots()[0] != 0) {
                                setting.selectedIndex = 0;
                            } else if (setting.orderSlots[1].getSlots()[1] != 0) {
                                setting.selectedIndex = 1;
                            } else {
                                setting.selectedIndex = -1;
                            }
                        }
                        break;
                    case 1:
                        setting.equipSlots[setting.agencyIndex] = item;
                        break;
                    case 0 :
                        // A non-stackable item is placed at cursorIndex2 only when no listed entry
                        // has the same uid. The inventory entry's level is set to 1 either way.
                        if (!item.isConsumable()) {
                            Item t = ItemManager.getInstance().findItemAny(item.getUid());
                            t.setLevel(1);

                            boolean flg = false;
                            Iterator iterator = setting.itemList.iterator();
                            while (iterator.hasNext()) {
                                Item tmp = (Item) iterator.next();
                                if (tmp.getUid() == t.getUid()) {
                                    flg = true;
                                }
                            }
                            if (flg != true) {
                                setting.itemList.set(cursorIndex2, item.clone());
                            }
                        } else if (item.isSpecialCategory()) {
                            invItems.clear();

                            Vector vector = ItemManager.getInstance().getItems();
                            List itemInvList = new ArrayList();

                            Iterator iterator = vector.iterator();
                            while (iterator.hasNext()) {
                                Item bag = (Item) iterator.next();
                                if (item.getItemId() == bag.getItemId() && item.getAtk() == bag.getAtk()) {
                                    itemInvList.add(bag);
                                }
                            }
                            // getSameCount indexes the inventory stacks that share both item id
                            // and color, in getAllItems order.
                            Item t = (Item) itemInvList.get(agencyMenu.getSameCount());

                            int setNum = agencyMenu.getResult();
                            List uidList = new ArrayList();
                            // isTradable receives a one-element list that holds the item id.
                            uidList.add(Integer.valueOf(t.getItemId()));

                            if (!NativeConnection.isTradable(uidList)) {
                                dialog.showMessage(ISFramework.getString("vendor_search_not_trade_item"), ISFramework.getString("ok"));
                                dialogCode = 2;
                            } else {

                                // The requested count is capped at 1 for unique items and at the
                                // stack quantity otherwise.
                                if(t.isEquipment()) {
                                    if (setNum > 1) {
                                        setNum = 1;
                                    }
                                } else {
                                    if (setNum > t.getDisplayCount()) {
                                        setNum = t.getDisplayCount();
                                    }
                                }
                                t.setLevel(setNum - t.getLevel());
                                addOrderItem(t.clone());
                            }

                        } else {
                            // Without color variants, the stack is chosen among the getItemsByCode
                            // results. The tradability check and count cap work as in the branch
                            // above.
                            Item t = (Item) invItems.get(agencyMenu.getSameCount());
                            int setNum = agencyMenu.getResult();
                            List uidList = new ArrayList();
                            uidList.add(Integer.valueOf(t.getItemId()));

                            if (!NativeConnection.isTradable(uidList)) {
                                dialog.showMessage(ISFramework.getString("vendor_search_not_trade_item"), ISFramework.getString("ok"));
                                dialogCode = 2;
                            } else {

                                if(t.isEquipment()) {
                                    if (setNum > 1) {
                                        setNum = 1;
                                    }
                                } else {
                                    if (setNum > t.getDisplayCount()) {
                                        setNum = t.getDisplayCount();
                                    }
                                }
                                t.setLevel(setNum - t.getLevel());
                                addTradeItem(t.clone());
                            }

                        }
                        break;
                    default:
                        break;
                }
            }

            agencyMenu.setDetailMode(false);
            lastHitName = "";

            ItemManager.getInstance().refreshCramState();

        }

        // The do-while(false) runs exactly once. The result is cleared afterwards, whatever the
        // button or dialogCode.
        if (dialog.isFinished()) {
            do {
                if (dialog.getResult() == 0) {
                    switch (dialogCode) {
                        case 4:
                            NativeConnection.groupAgencyClientItem(0, 0);
                            break;
                        case 3:
                            NativeConnection.resetGroupTradeCancel(PlayerState.getInstance().getPartyGroup().groupId);
                            state = MenuState.S_MEMBERLIST;

                            break;
                        case 0:
                            itemMenu.setCurrentItem((Item) setting.offerList.get(selectedIndex2));
                            break;
                        case 7:
                            // Each listed item gives its level back to the matching inventory
                            // entry. costList holds the already handled entries with a positive
                            // uid, so a repeat of the same id and color, or the same uid, moves on
                            // to the next inventory stack.
                            List costList = new ArrayList();
                            Iterator iterator = setting.itemList.iterator();
                            // the match counter is only reset after an inventory entry has been restored
                            int setNum = 0;
                            while (iterator.hasNext()) {
                                Item item = (Item) iterator.next();
                                if (!item.isConsumable()) {
                                    Item t = ItemManager.getInstance().findItemAny(item.getUid());

                                    if (t != null) {
                                        t.setLevel(item.getLevel());
                                    }
                                } else {
                                    if (item.isSpecialCategory()) {
                                        Vector vector = ItemManager.getInstance().getItems();
                                        List itemInvList = new ArrayList();

                                        Iterator iterator2 = vector.iterator();
                                        while (iterator2.hasNext()) {
                                            Item bag = (Item) iterator2.next();
                                            if (item.getItemId() == bag.getItemId() && item.getAtk() == bag.getAtk()) {
                                                itemInvList.add(bag);
                                            }
                                        }
                                        Iterator iterator3 = costList.iterator();
                                        while (iterator3.hasNext()) {
                                            Item t = (Item) iterator3.next();
                                            if (item.getItemId() == t.getItemId() && item.getAtk() == t.getAtk()) {
                                                setNum++;
                                            }
                                        }
                                        if(item.getUid() > 0) {
                                            costList.add(item);
                                        }

                                        if (itemInvList.size() != 0) {
                                            Item t = (Item) itemInvList.get(setNum);
                                            if (t.getItemId() != 0) {
                                                t.setLevel(item.getLevel());
                                                setNum = 0;
                                            }
                                        }
                                    } else {
                                        Iterator iterator2 = costList.iterator();
                                        while (iterator2.hasNext()) {
                                            Item t = (Item) iterator2.next();
                                            if (item.getUid() == t.getUid()) {
                                                setNum++;
                                            }

                                        }
                                        if(item.getUid() > 0) {
                                            costList.add(item);
                                        }

                                        Vector vector = ItemManager.getInstance().getItemsByCode(item.getItemId());
                                        if (vector != null && vector.size() != 0) {
                                            Item t = (Item) vector.get(setNum);
                                            if (t.getItemId() != 0) {
                                                t.setLevel(item.getLevel());
                                                setNum = 0;
                                            }
                                        }
                                    }
                                }
                            }
                            // The agency menu is reopened with actionCode 0, so the next pick
                            // lands in the trade item branch above.
                            agencyMenu.init();
                            agencyMenu.openWith(false);
                            agencyMenu.setDetailMode(true);
                            agencyMenu.setSortMode(7);

                            actionCode = 0;
                            break;
                        default:
                            break;
                    }
                } else if (dialog.getResult() == 1) {
                    switch (dialogCode) {
                        case 0:
                            setting.offerList.set(selectedIndex2, new Item());
                            break;
                        case 4:
                            state = MenuState.S_MEMBERLIST;

                            break;
                        case 7:
                            setting.itemList.set(cursorIndex2, new Item());
                            break;
                        default:
                            break;
                    }
                }
            } while (false);
            dialog.close();
        }

        if (ItemSearchWindow.isConfirmed()) {
            Item item = itemMenu.confirmSelection();
            // The checkbox state is stored even when no item was chosen.
            if (itemMenu.isUnsetStarSelected()) {
                setting.agencyCounts.set(selectedIndex2, 1);
            } else {
                setting.agencyCounts.set(selectedIndex2, 0);
            }
            if (item != null) {

                int num = itemMenu.getDesiredCount();

                item.setSlotCount(item.getSlotCount());
                if (item.isEquipment()) {
                    if (num > 1) {
                        num = 1;
                    }
                }

                // The chosen count is kept in the item's level, capped at 1 for unique items.
                item.setLevel(num);

                setting.offerList.set(selectedIndex2, item.clone());
            }

            lastHitName = "";
        }

        // pulsing alpha on the hit highlight
        if (setting.mode == 2) {
            // Math.abs of sin repeats every pi, so at 0.07 per update one pulse takes about 45
            // updates.
            pulsePhase += 0.07;
            double r = Math.abs(Math.sin(pulsePhase));
            // The top byte runs from 0x34 (r = 0) to 0x74 (r = 1, since 64 << 24 is 0x40000000).
            // The low 24 bits stay zero.
            hitColor = ((int) (r * 64.0) << 24) + 0x34000000;
        }

        // These two user settings are re-read on every update, so values written to colorA or
        // flags elsewhere hold only until the next update.
        setting.colorA = PlayerData.getInstance().getSetting(46);
        setting.flags = PlayerData.getInstance().getSetting(47);

        dialog.update();

        agencyMenu.update();
        itemMenu.update();
    }


    private void savePassword(final String password) {
        final SharedPreferences pref = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("GROUP_CHAT_PASS", password);
        // commit writes synchronously, and its success result is ignored here.
        editor.commit();
    }


    private void closeDialog() {
        // A tap answers the message, so that updateCreateFail sees it finished.
        if (dialog.isOpen()) {
            dialog.cancel();
        }
    }


    private void handleDialogHits() {
        int name = NativeUImanager.collectTouchEvents("/ui/group_menu_sub.dat");
        // hitList holds names and states in pairs, hence the step of 2. Only DOWN events act, and
        // the loop stops after the first handled hit, so one touch triggers at most one action.
        for (int i = 0; i < name; i += 2) {
            String hitName = NativeUImanager.touchEventNames[i];
            String hitState = NativeUImanager.touchEventNames[i + 1];
            if (!hitState.equals("DOWN")) {
                continue;
            }

            if (hitName.equals("dialog_input_hit")) {
                ISFramework.consumeTouch(i);

                ChatInput.open(this.inputText, 0, 2, currentTrade.slotCount);
                break;
            }

            if (hitName.equals("dialog_button_hit0")) {
                ISFramework.consumeTouch(i);
                currentTrade.message = this.inputText;

                nextState = state = MenuState.S_CREATE_SETTING;
                break;
            }

            // The touch is consumed only when there is text to clear.
            if (hitName.equals("dialog_button_hit1")) {
                if (inputText.length() != 0) {
                    ISFramework.consumeTouch(i);
                    inputText = "";
                }
                break;
            }
        }
    }


    private void validateSettings() {
        boolean itemFlag = false;

        // On success every mode moves to S_DECISION. A failure shows an error under dialogCode 1
        // and leaves the state unchanged.
        switch (setting.mode) {
            case 0:

                itemFlag = true;

                break;
            case 1:
                itemFlag = false;
                // offerList and itemList must hold at least five entries. Mode 1 passes when any
                // of them has an item or when cursor or confirmCount is positive.
                for (int i = 0; i < 5; i++) {
                    if (((Item) setting.offerList.get(i)).getItemId() != 0
                            || ((Item) setting.itemList.get(i)).getItemId() != 0) {
                        itemFlag = true;
                        break;
                    }
                }

                if (itemFlag == false && setting.cursor <= 0 && setting.confirmCount <= 0) {
                    dialog.showMessage(ISFramework.getString("group_create_dont_select"), ISFramework.getString("ok"));
                    dialogCode = 1;
                } else {
                    itemFlag = true;
                }

                break;
            case 2:
                if (setting.equipSlots[setting.agencyIndex] == null
                        || setting.equipSlots[setting.agencyIndex].getItemId() == 0) {
                    dialog.showMessage(ISFramework.getString("group_create_dont_agency"), ISFramework.getString("ok"));
                    dialogCode = 1;
                } else {
                    itemFlag = true;
                }

                break;
            case 3:
                if (setting.orderSlots[setting.orderIndex] == null
                        || setting.orderSlots[setting.orderIndex].getItemId() == 0) {
                    dialog.showMessage(ISFramework.getString("group_create_dont_order"), ISFramework.getString("ok"));
                    dialogCode = 1;
                } else {

                    switch (setting.orderIndex) {
                        case 0:
                            if (setting.orderSlots[setting.orderIndex].getSlotCount() == 0) {
                                setting.colorA = 1;
                            }
                            if (setting.orderSlots[setting.orderIndex].getSlotCount() == 1) {
                                setting.colorA = 2;
                            }
                            itemFlag = true;
                            break;
                        case 1:
                            // A flags value of -1 blocks the second order type.
                            if (setting.flags == -1) {
                                dialog.showMessage(ISFramework.getString("group_create_dont_order_ex"), ISFramework.getString("ok"));
                                dialogCode = 1;
                            } else {
                                itemFlag = true;
                            }
                            break;
                        case 2:
                            // A color equal to user setting 47 plus one is rejected.
                            if (setting.orderIndex == 2
                                    && setting.orderSlots[setting.orderIndex].getAtk() == PlayerData.getInstance()
                                            .getSetting(47) + 1) {
                                dialog.showMessage(ISFramework.getString("apostoria_change_same_color"), ISFramework.getString("ok"));
                                dialogCode = 1;
                            } else {
                                itemFlag = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }

        if (itemFlag) {
            if (setting.mode != 0) {
                switch (setting.mode) {
                    case 2:
                        dialog.showMessage(ISFramework.getString("group_trade_create_agency_limit_num"), ISFramework.getString("yes"));
                        break;
                    case 1:
                        dialog.showMessage(ISFramework.getString("group_trade_create_select_limit_num"), ISFramework.getString("yes"));
                        break;
                    case 3:
                        dialog.showMessage(ISFramework.getString("group_trade_create_order_limit_num"), ISFramework.getString("yes"));
                        break;
                    default:
                        break;
                }
                // dialogCode 6 marks the limit notice shown for modes 1 to 3. Mode 0 moves on
                // without a notice.
                dialogCode = 6;
            }
            state = MenuState.S_DECISION;
            lastHitName = "";
        }
    }


    private boolean isValidName(String name) {
        String layFilter = ChatInput.filterText(name, 0);
        // A name passes only when filtering leaves it unchanged and it contains no NG word.
        if (layFilter.equals(name) && !ChatInput.hasNgWord(layFilter)) {
            return true;
        } else {
            return false;
        }
    }


    private void handleMenuHits() {
        int num = NativeUImanager.collectTouchEvents("/ui/group_menu.dat");
        for (int i = 0; i < num; i += 2) {
            String hitName = NativeUImanager.touchEventNames[i];
            String hitState = NativeUImanager.touchEventNames[i + 1];
            if (hitState.equals("DOWN")) {
                if (hitName.equals("button_hit0")) {
                    ISFramework.consumeTouch(i);
                    openGroupMenu();
                    break;
                }
                if (hitName.equals("button_hit1")) {
                    ISFramework.consumeTouch(i);
                    if (isValidName(currentTrade.text)) {
                        if (GameConfig.newGroupMode == 1) {
                            if (currentTrade.count4 == 3) {
                                // Mode 2 lands on S_TRADE_AGENCY. A mode outside 0 to 3 would pick
                                // an unrelated state or, past the end of the enum, throw
                                // ArrayIndexOutOfBoundsException.
                                state = MenuState.values()[MenuState.S_TRADE_NORMAL.ordinal() + setting.mode];
                                resetTradeLists();
                                break;
                            }
                        }

                        state = MenuState.S_DECISION;
                    } else {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("group_err_title"));
                    }
                    break;
                }
                if (hitName.equals("menu_button_hit0")) {
                    ISFramework.consumeTouch(i);
                    state = MenuState.S_SEARCH;
                    break;
                }
                if (hitName.equals("setting_button_hit0")) {
                    ISFramework.consumeTouch(i);
                    state = MenuState.S_CREATE_PASS;
                    break;
                }
                if (hitName.equals("anime_hit0")) {
                    ISFramework.consumeTouch(i);
                    // The category cycles through indices 1 to categoryNames.length - 1 in both
                    // directions, so index 0 is never chosen here.
                    currentTrade.count4--;
                    if (currentTrade.count4 < 1) {
                        currentTrade.count4 = (short) (categoryNames.length - 1);
                    }
                    break;
                }
                if (hitName.equals("anime_hit1")) {
                    ISFramework.consumeTouch(i);
                    currentTrade.count4++;
                    if (currentTrade.count4 >= categoryNames.length) {
                        currentTrade.count4 = 1;
                    }
                    break;
                }
                if (hitName.equals("minus_hit")) {
                    ISFramework.consumeTouch(i);
                    // The count wraps between minCount (1) and maxCount (24).
                    currentTrade.lineHeight--;
                    if (currentTrade.lineHeight < currentTrade.minCount) {
                        currentTrade.lineHeight = currentTrade.maxCount;
                    }
                    break;
                }
                if (hitName.equals("plus_hit")) {
                    ISFramework.consumeTouch(i);
                    currentTrade.lineHeight++;
                    if (currentTrade.lineHeight > currentTrade.maxCount) {
                        currentTrade.lineHeight = currentTrade.minCount;
                    }
                    break;
                }
                if (hitName.equals("name_hit")) {
                    ISFramework.consumeTouch(i);
                    ChatInput.open(currentTrade.text, 0, 1, setting.computeHeight());
                    break;
                }
                if (hitName.equals("people_hit")) {
                    ISFramework.consumeTouch(i);
                    state = MenuState.S_CREATE_MEMBER;
                    break;
                }
            }
        }
    }



    private String formatMoney(int money) {

        String[] jap = { ISFramework.getString("japan_unit_man"), ISFramework.getString("japan_unit_oku") };
        // Digits are reversed so a unit word can be inserted after every fourth digit counted from
        // the right. An int has at most ten digits, so the two units in jap are enough.
        String moneyStr = (new StringBuffer(((Integer) money).toString()).reverse()).toString();
        String[] numberList = moneyStr.split("");
        int j = 0;
        int unit = 0;
        String setNum = "";
        for (int i = 0; i < numberList.length; i++) {
            if (!numberList[i].equals("")) {
                if (j % 4 == 0 && j != 0) {
                    setNum += jap[unit];
                    unit++;
                }
                setNum += numberList[i];
                j++;
            }
        }
        // The second pass puts the digits back in normal order and drops zeros that directly
        // follow a unit. For 12340000 the first pass gives "1234", the first unit, "0000". This
        // pass then yields "1234" plus that unit.
        numberList = (new StringBuffer(setNum).reverse()).toString().split("");
        setNum = "";
        boolean flag = false;
        int count = 0;
        for (int i = 0; i < numberList.length; i++) {
            if (flag == true) {
                if (numberList[i].equals("0")) {
                    numberList[i] = "";
                    count++;
                } else {
                    flag = false;
                }
            }

            for (int k = 0; k < 2; k++) {
                if (jap[k].equals(numberList[i])) {
                    // Four dropped zeros mean the group after a larger unit was all zeros, so
                    // every occurrence of the first unit word is removed as well. For 100000000
                    // the result is "1" followed by the second unit alone.
                    if (count == 4) {
                        for (int l = 0; l < numberList.length; l++) {
                            if (jap[0].equals(numberList[l])) {
                                numberList[l] = "";
                            }

                        }
                    }
                    flag = true;
                    count = 0;
                }
            }

            setNum += numberList[i];
        }

        return setNum;
    }


    private void closeMessageBox() {
        // A tap answers the message, so that onMemberListReady sees it finished.
        if (dialog.isOpen()) {
            dialog.cancel();
        }
    }


    private int getOrderCode() {
        // Only mode 3 has an order code. Every other mode returns 0.
        if (setting.mode != 3) {
            return 0;
        }
        switch (setting.orderIndex) {
            case 0:
                if (setting.orderSlots[setting.orderIndex].getSlotCount() == 0) {
                    switch (setting.orderSlots[setting.orderIndex].getCategory()) {
                        case 19:
                        case 83:
                        case 99:
                        case 115:
                        case 131:
                            return 8014;

                        case 20:
                            return 8016;

                        case 36:
                            return 8017;

                        case 52:
                            return 8022;

                        default:
                            return 0;
                    }
                } else if (setting.orderSlots[setting.orderIndex].getSlotCount() == 1) {
                    switch (setting.orderSlots[setting.orderIndex].getCategory()) {
                        case 19:
                            return 8023;
                        case 20:
                            return 8033;
                        case 36:
                            return 8034;
                        case 52:
                            return 8035;
                        case 83:
                            return 8025;
                        case 99:
                            return 8024;
                        case 115:
                            return 8026;
                        case 131:
                            return 8027;
                        default:
                            return 0;
                    }
                }
            // Also reached by fall-through when the orderIndex 0 slot has a slot count other than 0
            // or 1, which then yields 8012.
            case 1:
                return 8012;

            case 2:
                switch (setting.flags) {
                    case 0 :
                        return 8019;
                    case 1 :
                        return 8021;
                    case 2 :
                        return 8020;
                }
            // A flags value other than 0 to 2 falls through here and yields 0.
            default:
                return 0;
        }
    }


   private void handleInput() {
      // No menu input is handled while group chat is active.
      if (this.isGroupChatActive()) {
         return;
      }

      // The screen used depends on trade mode and count4. With trade mode 1 and count4 of 3, a
      // nonzero setting mode uses the trade menu buttons. Every other case uses the sub menu
      // dialog buttons.
      if (GameConfig.newGroupMode == 1) {
         if (this.currentTrade.count4 == 3) {
            if (this.setting.mode != 0) {
               // While the dialog is visible it receives the update and no menu touches are
               // processed this frame.
               if (this.dialog.isOpen()) {
                  this.dialog.update();
                  return;
               }

               int n = NativeUImanager.collectTouchEvents("/ui/group_trade_menu.dat");

               // touchEvents holds name/action pairs, so the loop steps by two and reads the
               // action at i + 1. Only DOWN presses are acted on.
               for(int i = 0; i < n; i += 2) {
                  String name = NativeUImanager.touchEventNames[i];
                  if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
                     if (name.equals("button_hit0")) {
                        // The touch is consumed so no other layer handles the same press.
                        ISFramework.consumeTouch(i);
                        this.setting.colorA = PlayerData.getInstance().getSetting(46);
                        this.setting.flags = PlayerData.getInstance().getSetting(47);
                        // An empty title is replaced with the default title built from the player
                        // name and sent without validation. A non-empty title must pass
                        // isValidName, or nothing is sent and the menu returns to the member list.
                        if (this.currentTrade.text.length() == 0) {
                           this.currentTrade.text = String.format(ISFramework.getString("group_title_default"), PlayerActor.getInstance().getPlayerName());
                           // A copy is sent, so later reassignment of currentTrade fields does not
                           // change what was sent. The lists inside are still shared.
                           this.sendTradeSettings(this.currentTrade.copy());
                        } else if (this.isValidName(this.currentTrade.text)) {
                           this.sendTradeSettings(this.currentTrade.copy());
                        } else {
                           ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("group_err_title"));
                           this.state = MenuState.S_MEMBERLIST;
                        }

                        return;
                     }

                     if (name.equals("button_hit1")) {
                        ISFramework.consumeTouch(i);
                        if (GameConfig.newGroupMode == 1) {
                           if (this.currentTrade.count4 == 3) {
                              // The setting mode picks the trade screen: 1 select, 2 agency, 3
                              // order. Any other value leaves the state unchanged.
                              if (this.setting.mode == 1) {
                                 this.state = MenuState.S_TRADE_SELECT;
                              } else if (this.setting.mode == 2) {
                                 this.state = MenuState.S_TRADE_AGENCY;
                              } else if (this.setting.mode == 3) {
                                 this.state = MenuState.S_TRADE_ORDER;
                              }
                           } else {
                              ISFramework.consumeTouch(i);
                              this.state = MenuState.S_CREATE_SETTING;
                              this.nextState = MenuState.S_CREATE_SETTING;
                           }
                        } else {
                           ISFramework.consumeTouch(i);
                           this.state = MenuState.S_CREATE_SETTING;
                           this.nextState = MenuState.S_CREATE_SETTING;
                        }

                        return;
                     }
                  }
               }
            } else {
               int n = NativeUImanager.collectTouchEvents("/ui/group_menu_sub.dat");

               for(int i = 0; i < n; i += 2) {
                  String name = NativeUImanager.touchEventNames[i];
                  if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
                     if (name.equals("dialog_button_hit0")) {
                        ISFramework.consumeTouch(i);
                        this.setting.colorA = PlayerData.getInstance().getSetting(46);
                        this.setting.flags = PlayerData.getInstance().getSetting(47);
                        if (this.currentTrade.text.length() == 0) {
                           this.currentTrade.text = String.format(ISFramework.getString("group_title_default"), PlayerActor.getInstance().getPlayerName());
                           this.sendTradeSettings(this.currentTrade.copy());
                        } else if (this.isValidName(this.currentTrade.text)) {
                           this.sendTradeSettings(this.currentTrade.copy());
                        } else {
                           ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("group_err_title"));
                           this.state = MenuState.S_MEMBERLIST;
                        }

                        return;
                     }

                     if (name.equals("dialog_button_hit1")) {
                        ISFramework.consumeTouch(i);
                        this.state = MenuState.S_TRADE_NORMAL;
                        return;
                     }
                  }
               }
            }
         } else {
            int n = NativeUImanager.collectTouchEvents("/ui/group_menu_sub.dat");

            for(int i = 0; i < n; i += 2) {
               String name = NativeUImanager.touchEventNames[i];
               if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
                  if (name.equals("dialog_button_hit0")) {
                     ISFramework.consumeTouch(i);
                     this.setting.colorA = PlayerData.getInstance().getSetting(46);
                     this.setting.flags = PlayerData.getInstance().getSetting(47);
                     if (this.currentTrade.text.length() == 0) {
                        this.currentTrade.text = String.format(ISFramework.getString("group_title_default"), PlayerActor.getInstance().getPlayerName());
                        this.sendTradeSettings(this.currentTrade.copy());
                     } else if (this.isValidName(this.currentTrade.text)) {
                        this.sendTradeSettings(this.currentTrade.copy());
                     } else {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("group_err_title"));
                        this.state = MenuState.S_MEMBERLIST;
                     }

                     return;
                  }

                  if (name.equals("dialog_button_hit1")) {
                     ISFramework.consumeTouch(i);
                     this.state = MenuState.S_CREATE_SETTING;
                     this.nextState = MenuState.S_CREATE_SETTING;
                     return;
                  }
               }
            }
         }
      } else {
         int n = NativeUImanager.collectTouchEvents("/ui/group_menu_sub.dat");

         for(int i = 0; i < n; i += 2) {
            String name = NativeUImanager.touchEventNames[i];
            if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
               if (name.equals("dialog_button_hit0")) {
                  ISFramework.consumeTouch(i);
                  if (GameConfig.newGroupMode == 1) {
                     this.setting.colorA = PlayerData.getInstance().getSetting(46);
                     this.setting.flags = PlayerData.getInstance().getSetting(47);
                     if (this.currentTrade.text.length() == 0) {
                        this.currentTrade.text = String.format(ISFramework.getString("group_title_default"), PlayerActor.getInstance().getPlayerName());
                        this.sendTradeSettings(this.currentTrade.copy());
                     } else if (this.isValidName(this.currentTrade.text)) {
                        this.sendTradeSettings(this.currentTrade.copy());
                     } else {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("group_err_title"));
                        this.state = MenuState.S_MEMBERLIST;
                     }
                  } else {
                     // Outside trade mode 1 the title is never validated; only an empty one is
                     // replaced by the default.
                     if (this.currentTrade.text.length() == 0) {
                        this.currentTrade.text = String.format(ISFramework.getString("group_title_default"), PlayerActor.getInstance().getPlayerName());
                     }

                     this.sendTradeSettings(this.currentTrade.copy());
                  }

                  return;
               }

               if (name.equals("dialog_button_hit1")) {
                  ISFramework.consumeTouch(i);
                  this.state = MenuState.S_CREATE_SETTING;
                  this.nextState = MenuState.S_CREATE_SETTING;
                  return;
               }
            }
         }
      }

   }


   private void loadGroupList(final List list) {
      // Cleared before loading, so the caller's previous contents are gone even if the load then
      // fails.
      list.clear();

      try {
         byte[] data;
         if (GameConfig.newGroupMode == 1) {
            data = NativeConnection.getGroupListDataNew();
         } else {
            data = NativeConnection.getGroupListData();
         }

         final ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
         final DataInputStream in = new DataInputStream(byteStream);
         // Layout is read strictly in order: a group count, then per group the common fields, then
         // (trade mode 1 only) the extended block. Any change to field order or width here must
         // match the data from the connection, or every later group is misread.
         final int groupCount = NativeConnection.readInt(in);

         for(int g = 0; g < groupCount; ++g) {
            GroupSearchEntry entry = new GroupSearchEntry();
            entry.count = NativeConnection.readInt(in);
            entry.text = NativeConnection.readString(in);
            entry.capacity = NativeConnection.readInt(in);
            entry.name = NativeConnection.readString(in);
            entry.count4 = NativeConnection.readShort(in);
            entry.flagA = NativeConnection.readShort(in);
            entry.lineHeight = NativeConnection.readShort(in);
            entry.entryState = NativeConnection.readShort(in);
            if (GameConfig.newGroupMode == 1) {
               entry.minLevel = NativeConnection.readShort(in);
               entry.maxLevel = NativeConnection.readShort(in);
               entry.memberCount = NativeConnection.readShort(in);
               entry.capacity2 = NativeConnection.readInt(in);
               entry.confirmed = NativeConnection.readInt(in);
               entry.itemCount = NativeConnection.readShort(in);
               entry.groupId = NativeConnection.readShort(in);
               entry.countW = NativeConnection.readShort(in);
               entry.buyItem = NativeConnection.readItem(in);
               entry.agencyItem = NativeConnection.readItem(in);
               int memberItemCount = NativeConnection.readInt(in);

               for(int m = 0; m < memberItemCount; ++m) {
                  int id = NativeConnection.readInt(in);
                  int uid = NativeConnection.readInt(in);
                  byte count = NativeConnection.readByte(in);
                  short level = NativeConnection.readShort(in);
                  int[] slots = new int[2];

                  for(int s = 0; s < 2; ++s) {
                     slots[s] = NativeConnection.readInt(in);
                  }

                  short atk = NativeConnection.readShort(in);
                  short def = NativeConnection.readShort(in);
                  byte refine = NativeConnection.readByte(in);
                  short stars = NativeConnection.readShort(in);
                  // This trailing int is read only to keep the stream aligned and is discarded;
                  // removing the read shifts every following field.
                  NativeConnection.readInt(in);
                  Item item = new Item(id, uid, count, level);
                  ItemInfo info = NativeConnection.getItemInfo(id);
                  item.setName(info.name);
                  item.setComments(info.description);
                  item.setCategory(info.category);
                  item.setOptions(info.flags);
                  item.setSellPrice(info.defense);
                  // Non-consumables take the stats read above with level forced to 1. Consumables
                  // keep the level read from the stream and ignore the slots and stats.
                  if (!item.isConsumable()) {
                     item.setSlots(slots);
                     item.setAtk(atk);
                     item.setDef(def);
                     item.setRefine(refine);
                     item.setLevel(1);
                     item.setStars(stars);
                  } else {
                     item.setLevel(level);
                  }

                  // Special-category items get atk set whether or not they are consumable.
                  if (item.isSpecialCategory()) {
                     item.setAtk(atk);
                  }

                  entry.members.add(item);
               }

               int entryCount = NativeConnection.readInt(in);

               // Always five entries; slots beyond the received count are filled with empty items
               for(int e = 0; e < 5; ++e) {
                  if (entryCount != 0 && entryCount > e) {
                     Item entryItem = NativeConnection.readItem(in);
                     entry.entries.add(entryItem);
                  } else {
                     entry.entries.add(new Item());
                  }
               }

               // Each blacklist record is itself a counted list of ints, so the result is a list
               // of lists.
               int blacklistCount = NativeConnection.readInt(in);

               for(int b = 0; b < blacklistCount; ++b) {
                  List idList = new ArrayList();
                  int idCount = NativeConnection.readInt(in);

                  for(int k = 0; k < idCount; ++k) {
                     idList.add(NativeConnection.readInt(in));
                  }

                  entry.blacklist.add(idList);
               }

               int idTotal = NativeConnection.readInt(in);

               for(int k = 0; k < idTotal; ++k) {
                  entry.ids.add(NativeConnection.readInt(in));
               }
            }

            list.add(entry);
         }
      } catch (Exception e) {
         // A read failure is only logged. Groups parsed before the failure stay in the list and
         // the rest are dropped, so the list may be partial rather than empty.
         ErrorLogger.log(e);
      }

   }


   private void dismissDialog() {
      // The dialog is updated only while visible; otherwise this does nothing.
      if (this.dialog.isOpen()) {
         this.dialog.update();
      }

   }


   private void showEquipMenu() {
      PartyGroup party = PlayerState.getInstance().getPartyGroup();
      this.equipItems.clear();
      // get(0) requires a non-empty party member list. Nothing below runs when that first member's
      // id equals ownerId, but equipItems has already been cleared.
      if (((PartyGroup.GroupMember)party.getMembers().get(0)).memberId != this.ownerId) {
         this.cursorIndex3 = 0;
         this.lastIndex = 0;
         if (this.agencyStep == 1) {
            NativeUImanager.gotoFrame("/ui/equip3.dat", 12);
            this.dialogView.setup("/ui/equip3.dat", "scroll_hit", "scroll_viewport", "scroll_singlesize", "scroll_icon", "scroll_holder", "scroll_bar_hit");
            this.dialogView.setVisibleRows(5, ListScroller.ScrollEvent.TOUCH_UP);
            this.equipItems.clear();
            List equipped = new ArrayList();
            equipped.add(new Item(NativeConnection.getItemInfo(GameState.getInstance().getEquipSlots().getSlot(GameState.NodePosition.POS_UP.ordinal()).itemId)));
            equipped.add(new Item(NativeConnection.getItemInfo(GameState.getInstance().getEquipSlots().getSlot(GameState.NodePosition.POS_LEFT.ordinal()).itemId)));
            equipped.add(new Item(NativeConnection.getItemInfo(GameState.getInstance().getEquipSlots().getSlot(GameState.NodePosition.POS_CENTER.ordinal()).itemId)));
            equipped.add(new Item(NativeConnection.getItemInfo(GameState.getInstance().getEquipSlots().getSlot(GameState.NodePosition.POS_RIGHT.ordinal()).itemId)));
            equipped.add(new Item(NativeConnection.getItemInfo(GameState.getInstance().getEquipSlots().getSlot(GameState.NodePosition.POS_DOWN.ordinal()).itemId)));
            int size = equipped.size();
            int slot = 0;
            int index = 0;

            // An item with id 0 is skipped without advancing the slot index
            while(index < size) {
               Item item = (Item)equipped.get(index);
               ++index;
               // A null item still advances the slot index; only an id of 0 does not.
               if (item != null) {
                  if (item.getItemId() == 0) {
                     continue;
                  }

                  item.setUid(0);
                  // The slot count stores the running slot index, and that index also selects the
                  // equip slot whose atk is copied.
                  item.setSlotCount((short)slot);
                  item.setAtk((short)GameState.getInstance().getEquipSlots().getSlot(slot).atk);
                  this.equipItems.add(item);
               }

               ++slot;
            }

            // Special-category items from the filtered inventory are appended after the equipped
            // items.
            for(Item item : (Vector<Item>)ItemManager.getInstance().getFilteredItems(4, 2)) {
               if (item.isSpecialCategory()) {
                  this.equipItems.add(item);
               }
            }
         }
      }

   }


   private void handleSearchInput() {
      if (!this.isGroupChatActive()) {
         // Frame 2 is shown before touches are collected. Afterwards the frame is switched to 10
         // or 4 by inputDialogMode.
         NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 2);

         int n = NativeUImanager.collectTouchEvents("/ui/group_menu_sub.dat");

         for(int i = 0; i < n; i += 2) {
            String name = NativeUImanager.touchEventNames[i];
            if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
               if (name.equals("dialog_input_hit")) {
                  ISFramework.consumeTouch(i);
                  ChatInput.open(this.inputText, 0, 2, this.currentTrade.slotCount);
                  break;
               }

               if (name.equals("dialog_button_hit0")) {
                  // Join is sent only with a non-empty password; otherwise the press is neither
                  // consumed nor acted on.
                  if (this.inputText.length() > 0) {
                     ISFramework.consumeTouch(i);
                     // The size check and get happen under the roomList lock, so the selected
                     // index is checked against the same list contents it reads.
                     synchronized(this.roomList) {
                        if (this.roomList.size() > this.selectedIndex) {
                           this.requestJoin(((GroupSearchEntry)this.roomList.get(this.selectedIndex)).count, this.inputText);
                           this.state = MenuState.S_ENTER_CHECK;
                        }
                     }
                  }
                  break;
               }

               if (name.equals("dialog_button_hit1")) {
                  ISFramework.consumeTouch(i);
                  this.state = MenuState.S_SEARCH_LIST;
                  this.nextState = MenuState.S_SEARCH_LIST;
                  break;
               }
            }
         }

         if (GameConfig.inputDialogMode == 1) {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
         } else {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 4);
         }

      }
   }


   private void refreshTradeItems() {
      Vector members = PlayerState.getInstance().getPartyGroup().getMembers();
      int frame = 0;
      if (((PartyGroup.GroupMember)members.get(0)).memberId != this.ownerId) {
         int mode = this.agencyStep;
         if (mode == 1) {
            this.cursorIndex3 = 0;
            this.lastIndex = 0;
            this.equipItems.clear();
            NativeUImanager.gotoFrame("/ui/equip3.dat", 12);
            this.dialogView.setup("/ui/equip3.dat", "scroll_hit", "scroll_viewport", "scroll_singlesize", "scroll_icon", "scroll_holder", "scroll_bar_hit");
            this.dialogView.setVisibleRows(5, ListScroller.ScrollEvent.TOUCH_UP);
            List withSlots = new ArrayList();
            // equipItems is replaced here and again at the end. The final list holds the equipped
            // items first, then the inventory items that passed the slot filter.
            this.equipItems = ItemManager.getInstance().getFilteredItems(3, 0);
            ArrayList equipped = new ArrayList();
            equipped.add(new Item(NativeConnection.getItemInfo(GameState.getInstance().getEquipSlots().getSlot(GameState.NodePosition.POS_UP.ordinal()).itemId)));
            equipped.add(new Item(NativeConnection.getItemInfo(GameState.getInstance().getEquipSlots().getSlot(GameState.NodePosition.POS_LEFT.ordinal()).itemId)));
            equipped.add(new Item(NativeConnection.getItemInfo(GameState.getInstance().getEquipSlots().getSlot(GameState.NodePosition.POS_CENTER.ordinal()).itemId)));
            equipped.add(new Item(NativeConnection.getItemInfo(GameState.getInstance().getEquipSlots().getSlot(GameState.NodePosition.POS_RIGHT.ordinal()).itemId)));
            equipped.add(new Item(NativeConnection.getItemInfo(GameState.getInstance().getEquipSlots().getSlot(GameState.NodePosition.POS_DOWN.ordinal()).itemId)));
            int size = equipped.size();
            int slot = 0;
            int index = 0;

            // An item with id 0 is skipped without advancing the slot index
            while(index < size) {
               Item item = (Item)equipped.get(index);
               ++index;
               if (item != null) {
                  if (item.getItemId() == 0) {
                     continue;
                  }

                  item.setUid(0);
                  item.setSlotCount((short)slot);
                  item.setAtk((short)GameState.getInstance().getEquipSlots().getSlot(slot).atk);
                  withSlots.add(item);
               }

               ++slot;
            }

            for(Item item : (List<Item>)this.equipItems) {
               int[] slots = item.getSlots();
               // Inventory items are kept only when at least one of the first two slot values is
               // positive and the slot count is positive. getSlots() must return at least two
               // elements.
               if (slots[0] <= 0 && slots[1] <= 0 || item.getSlotCount() <= 0) {
                  continue;
               }

               withSlots.add(item);
            }

            this.equipItems = withSlots;
            return;
         }

         if (mode == 2) {
            short slotCount = ((Item)this.equipItems.get(this.cursorIndex3)).getSlotCount();
            // Maps slot count to a frame: 0, 1 and 2 give frames 4, 5 and 6; any count above 2
            // falls back to frame 4. Requires cursorIndex3 to be a valid index into equipItems.
            if (slotCount <= 2) {
               frame = slotCount;
            }

            frame += 4;
            NativeUImanager.gotoFrame("/ui/equip3.dat", frame);
         }
      }

   }


   private void handleJoinClick() {
      int n = NativeUImanager.collectTouchEvents("/ui/group_menu_sub.dat");

      int i;
      for(i = 0; i < n; i += 2) {
         String name = NativeUImanager.touchEventNames[i];
         if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
            if (name.equals("dialog_button_hit0")) {
               ISFramework.consumeTouch(i);
               synchronized(this.roomList) {
                  if (this.roomList.size() > this.selectedIndex) {
                     GroupSearchEntry entry = (GroupSearchEntry)this.roomList.get(this.selectedIndex);
                     // An entryState of 0 joins right away with an empty password. Any other value
                     // moves to password entry instead.
                     if (entry.entryState == 0) {
                        this.chatTimeout = 0.0;
                        if (GameConfig.newGroupMode == 1) {
                           NativeConnection.requestGroupJoinNew(entry.count, "");
                        } else {
                           NativeConnection.requestGroupJoin(entry.count, "");
                        }

                        this.state = MenuState.S_ENTER_CHECK;
                     } else {
                        this.state = MenuState.S_ENTER_INPUT_PASS;
                     }
                  }
                  break;
               }
            }

            if (name.equals("dialog_button_hit1")) {
               ISFramework.consumeTouch(i);
               this.state = MenuState.S_SEARCH_LIST;
               this.nextState = MenuState.S_SEARCH_LIST;
               // In trade mode 1, backing out also clears active and haveRequest.
               if (GameConfig.newGroupMode == 1) {
                  this.active = false;
                  this.haveRequest = false;
               }
               break;
            }
         }
      }

      // In trade mode 1 the trade menu buttons are checked as well, after the sub menu buttons.
      if (GameConfig.newGroupMode == 1) {
         n = NativeUImanager.collectTouchEvents("/ui/group_trade_menu.dat");

         for(i = 0; i < n; i += 2) {
            String name = NativeUImanager.touchEventNames[i];
            if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
               if (name.equals("button_hit0")) {
                  ISFramework.consumeTouch(i);
                  synchronized(this.roomList) {
                     if (this.roomList.size() > this.selectedIndex) {
                        GroupSearchEntry entry = (GroupSearchEntry)this.roomList.get(this.selectedIndex);
                        if (entry.entryState == 0) {
                           this.chatTimeout = 0.0;
                           if (GameConfig.newGroupMode == 1) {
                              NativeConnection.requestGroupJoinNew(entry.count, "");
                           } else {
                              NativeConnection.requestGroupJoin(entry.count, "");
                           }

                           this.state = MenuState.S_ENTER_CHECK;
                        } else {
                           this.state = MenuState.S_ENTER_INPUT_PASS;
                        }
                     }

                     return;
                  }
               }

               if (name.equals("button_hit1")) {
                  ISFramework.consumeTouch(i);
                  this.state = MenuState.S_SEARCH_LIST;
                  this.nextState = MenuState.S_SEARCH_LIST;
                  return;
               }
            }
         }
      }

   }


   private void showAgencyEquips() {
      PartyGroup party = PlayerState.getInstance().getPartyGroup();
      this.equipItems.clear();
      if (((PartyGroup.GroupMember)party.getMembers().get(0)).memberId != this.ownerId) {
         this.cursorIndex3 = 0;
         this.lastIndex = 0;
         List equips = new ArrayList();
         // Equip ids are looked up in the order 2, 0, 1, 5, and that order fills the four
         // placeholders of the confirmation text.
         equips.add(ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getEquipSlot(2)));
         equips.add(ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getEquipSlot(0)));
         equips.add(ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getEquipSlot(1)));
         equips.add(ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getEquipSlot(5)));
         String[] names = new String[4];

         for(int i = 0; i < 4; ++i) {
            // Each slot with no matching inventory item shows the none label, so the message
            // always has four names.
            if (equips.get(i) == null) {
               names[i] = ISFramework.getString("group_menu_trade_agency_equips_none");
            } else {
               names[i] = ((Item)equips.get(i)).getNameWithMarks();
            }
         }

         // Records 4 as the code of the dialog opened here.
         this.dialogCode = 4;
         this.dialog.showConfirm(ISFramework.getString("group_menu_trade_agency_equips_check", names[0], names[1], names[2], names[3]), ISFramework.getString("next"), ISFramework.getString("back"));
      }

   }


    private void openGroupMenu() {
        // The sound plays and the scene switches before the state update.
        SceneManager.setMenu(4);

        SceneManager.changeScene(7);

        updateState();
    }


    private void handleInviteMenu() {
        // inviteScroll picks the list tab, 0 to 3. Tab 3 lists cacheMap, the others groupMembers,
        // and any other value leaves the count unchanged.
        switch (this.inviteScroll) {
            case 0:
            case 1:
                this.inviteMenu.handleTouch(this.groupMembers.size());
                break;
            case 2:
                this.inviteMenu.handleTouch(this.groupMembers.size());
                break;
            case 3:
                this.inviteMenu.handleTouch(this.cacheMap.size());
                break;
        }
        if (this.inviteMenu.isTapped()) {
            this.inviteIndex = this.inviteMenu.getSelectedIndex();
        }

        // Touch results come as pairs of object name and touch event
        int length = NativeUImanager.collectTouchEvents("/ui/group_menu_sub.dat");
        // Each touch takes two slots, so i always points at the object name, and that index is
        // what consumeTouch receives.
        for (int i = 0; i < length; i += 2) {
            String objName = NativeUImanager.touchEventNames[i];
            String touch = NativeUImanager.touchEventNames[i + 1];
            if (touch.equals("DOWN")) {
                if (objName.equals("invite_anime_hit0")) {
                    // Tabs wrap both ways, 0 back to 3 and 3 on to 0. Scroll and selection reset
                    // because the list content changes.
                    if (--this.inviteScroll < 0) {
                        this.inviteScroll = 3;
                    }
                    refreshList();
                    this.inviteMenu.setScrollOffset(0);
                    this.inviteIndex = -1;
                    ISFramework.consumeTouch(i);
                    return;
                }
                if (objName.equals("invite_anime_hit1")) {
                    if (++this.inviteScroll > 3) {
                        this.inviteScroll = 0;
                    }
                    refreshList();
                    this.inviteMenu.setScrollOffset(0);
                    this.inviteIndex = -1;
                    ISFramework.consumeTouch(i);
                    return;
                }
                if (objName.equals("button_hit0")) {
                    // With nothing selected the touch is left unconsumed, and the return below
                    // still ends this poll.
                    if (this.inviteIndex != -1) {
                        ISFramework.consumeTouch(i);
                        PartyGroup pg = PlayerState.getInstance().getPartyGroup();

                        // A full group, where member count has reached rank, sends nothing and
                        // returns to the member list.
                        if (pg.getMembers().size() >= pg.rank) {
                            ChatLog.getInstance().addMessage(8, 0,
                                    ISFramework.getString("group_err_full"));
                            this.state = MenuState.S_MEMBERLIST;
                            return;
                        }

                        // sid 0 means no target was resolved. Only a positive sid is invited.
                        int sid = 0;
                        String name = "";

                        if (this.inviteScroll != 3) {
                            synchronized (this.groupMembers) {
                                // The selection can outlive a shrinking list, so the index is
                                // bounds-checked under the list's lock.
                                if (this.groupMembers.size() > this.inviteIndex) {
                                    sid = ((PartyMember) this.groupMembers
                                            .get(this.inviteIndex)).getId();
                                    name = ((PartyMember) this.groupMembers
                                            .get(this.inviteIndex)).getName();
                                }
                            }
                        } else {
                            synchronized (this.cacheMap) {
                                // Walks inviteIndex keys forward. If the map holds fewer keys, sid
                                // stays 0 and the lost-target message is shown.
                                Iterator it = this.cacheMap.keySet().iterator();
                                int d = 0;
                                while (d < this.inviteIndex && it.hasNext()) {
                                    it.next();
                                    d++;
                                }

                                if (it.hasNext()) {
                                    Integer next = (Integer) it.next();
                                    sid = ((Monster) this.cacheMap.get(next))
                                            .getId();
                                    name = ((Monster) this.cacheMap.get(next))
                                            .getName();

                                    // The target is gone: reload the nearby list from the registry
                                    if (ActorRegistry.getInstance().findActor(sid) == null) {

                                        // Rebuilds the nearby list from the registry and zeroes
                                        // sid, so an actor that has left is reported as lost
                                        // instead of being invited.
                                        this.cacheMap.clear();

                                        ConcurrentHashMap monsters = ActorRegistry
                                                .getInstance().getActors();
                                        // Locks the registry map while copying its entries.
                                        synchronized (monsters) {
                                            Iterator<Integer> monsterIt = monsters
                                                    .keySet().iterator();
                                            Integer key;
                                            while (monsterIt.hasNext()) {
                                                key = monsterIt.next();
                                                this.cacheMap.put(key, (Monster) monsters
                                                        .get(key));
                                            }
                                        }
                                        sid = 0; 
                                    }
                                }
                            }
                        }

                        if (sid > 0) {
                            if (!PlayerState.getInstance().getPartyGroup()
                                    .hasMember(sid)) {

                                // newGroupInvite == 1 selects the newer invite request; any other
                                // value uses the older one.
                                if (GameConfig.newGroupInviteEnabled == 1) {
                                    NativeConnection.requestGroupInviteNew(sid);
                                } else {
                                    NativeConnection.requestGroupInvite(sid);
                                }
                                ChatLog.getInstance().addMessage(7, 0, String.format(
                                        ISFramework.getString("group_invite_target"),
                                        new Object[] { name }));
                            } else {
                                ChatLog.getInstance().addMessage(8, 0,
                                        ISFramework.getString("group_already_join"));
                            }
                        } else {
                            ChatLog.getInstance().addMessage(8, 0,
                                    ISFramework.getString("group_lost_target"));
                        }
                        this.state = MenuState.S_MEMBERLIST;
                    }
                    return;
                }
                if (objName.equals("button_hit1")) {
                    ISFramework.consumeTouch(i);
                    this.state = MenuState.S_MEMBERLIST;
                    return;
                }
            }
        }
    }


    /**
     * Adds each frame delta and fires once the total passes 10000, then starts again from 0 with
     * no carry-over. For example, deltas of 16 cross it on the 626th call, at 10016.
     */
    private void checkChatTimeout(int groupId) {
        this.chatTimeout += FrameTimer.getDeltaTime();

        if (this.chatTimeout > 10000.0D) {
            this.chatTimeout = 0.0D;

            NativeConnection.setGroupChatState(groupId, 0);

            ChatLog.getInstance()
                    .addMessage(8, 0,
                            ISFramework.getString("channel_scene_server_timeout"));
        }
    }


    private void handleMenu() {
        List entries;

        // An open dialog takes all input until it closes.
        if (this.dialog.isOpen()) {
            this.dialog.update();
            return;
        }

        ChatLog chatlog = ChatLog.getInstance();
        entries = chatlog.getEntries();

        // Uses the same type index, 18, as the label passed to ChatInput below, so the list and
        // the input refer to the same entry type.
        entries = chatlog.filterByType(entries, 18);
        this.listView.handleTouch(entries.size());

        PartyGroup group = PlayerState.getInstance().getPartyGroup();
        Vector members = PlayerState.getInstance().getPartyGroup()
                .getMembers();
        this.memberCounter.handleTouch(members.size());

        if (this.listView.isTapped()) {
            PartyGroup.GroupMember mem = group
                    .findMember(((ChatLog.LogEntry) entries.get(this.listView.getSelectedIndex())).getId());
            if (mem != null) {
                this.cursorIndex = mem.memberId;
                this.memoText = mem.memberName;
                // Scrolls the member list so the matched member's row sits at the top, at its
                // index times the row size.
                this.memberCounter
                        .setScrollOffset(group.indexOfMember(this.cursorIndex) *
                                this.memberCounter.getRowHeight());

                // Both autoTarget and targetMarker must be 1 before selection moves the field
                // target.
                if (GameConfig.autoTarget == 1 && GameConfig.targetMarker == 1) {
                    ActorRegistry.getInstance().selectActor(this.cursorIndex);
                }
            }
        }

        if (this.memberCounter.isTapped()) {
            int idx = this.memberCounter.getSelectedIndex();
            // The member at ownerId is excluded, so the target menu never opens on that entry. The
            // index is bounds-checked because the list can change between frames.
            if (members.size() > idx &&
                    ((PartyGroup.GroupMember) members.get(idx)).memberId != this.ownerId) {

                this.state = MenuState.S_MEMBER_TARGET;
                this.cursorIndex = ((PartyGroup.GroupMember) members.get(idx)).memberId;
                this.memoText = ((PartyGroup.GroupMember) members.get(idx)).memberName;

                if (GameConfig.autoTarget == 1 && GameConfig.targetMarker == 1) {
                    ActorRegistry.getInstance().selectActor(this.cursorIndex);
                }
            }
        }

        int length = NativeUImanager.collectTouchEvents("/ui/group_menu.dat");
        for (int i = 0; i < length; i += 2) {
            String objName = NativeUImanager.touchEventNames[i];
            String touch = NativeUImanager.touchEventNames[i + 1];
            if (touch.equals("DOWN")) {
                if (objName.equals("menu_button_hit0")) {
                    ISFramework.consumeTouch(i);
                    this.state = MenuState.S_INVITE_GROUP;
                    return;
                }
                if (objName.equals("menu_button_hit1")) {
                    ISFramework.consumeTouch(i);
                    this.state = MenuState.S_SETTING_CHANGE;
                    return;
                }
                if (objName.equals("menu_button_hit2")) {
                    ISFramework.consumeTouch(i);
                    this.dialog.showConfirm(new String[] { "",
                                    ISFramework.getString("group_dialog_remove"), "" },
                            ISFramework.getString("yes"), ISFramework.getString("no"));
                    return;
                }
                if (objName.equals("menu_button_hit3")) {
                    ISFramework.consumeTouch(i);
                    this.state = MenuState.S_SETTING_CHECK;
                    return;
                }
                if (objName.equals("menu_button_hit4")) {
                    // Trade needs at least two members. Otherwise the touch stays unconsumed.
                    if (PlayerState.getInstance().getPartyGroup().getMembers()
                            .size() > 1) {
                        ISFramework.consumeTouch(i);
                        this.state = MenuState.S_TRADE_CONFIRM;
                    }
                    return;
                }
                if (objName.equals("button_hit0")) {
                    ISFramework.consumeTouch(i);
                    openGroupMenu();
                    return;
                }
                if (objName.equals("button_hit1")) {
                    ISFramework.consumeTouch(i);
                    ChatInput.open("", 0, 1, 26, ChatLog.LogEntry.labels[18]);
                    return;
                }
            }
        }
    }


    /**
     * Builds the desired-item list one agency slot per call: itemStep runs 0 to 4, and at 5 the
     * list is sent and reset. agencyItems must hold at least five lists, and offerList at least
     * itemStep + 1 entries. It runs only when the first member entry is not ownerId, and it sets
     * agencyPending even when it does nothing else.
     */
    private void assignDesiredItems() {
        PartyGroup group = PlayerState.getInstance().getPartyGroup();

        this.equipItems.clear();

        agencyPending = true;
        Vector members = group.getMembers();
        if (((PartyGroup.GroupMember) members.get(0)).memberId != this.ownerId) {
            this.cursorIndex3 = 0;
            this.lastIndex = 0;
            if (this.setting.agencyItems.size() > 0) {
                if (this.itemStep == 5) {
                    this.cursorSide = 0;
                    NativeConnection.sendDesiredClientItem();
                    NativeConnection.resetDesiredClientItem();
                    return;
                }

                List itemList = (List) this.setting.agencyItems.get(this.itemStep);
                // Several candidates for a non-consumable: let the player pick one from the equip list
                if (itemList.size() > 1 &&
                        ItemManager.getInstance().getItemById(((Integer) itemList.get(0)).intValue()) != null &&
                        !ItemManager.getInstance().getItemById(((Integer) itemList.get(0)).intValue()).isConsumable()) {
                    NativeUImanager.loadSsaFileB(AssetPaths.basePath,
                            "/ui/equip3.dat", partsFiles[0], 1.0F);
                    NativeUImanager.AddBmpFile(AssetPaths.basePath,
                            "/ui/equip3.dat",
                            partsFiles[2]);
                    NativeUImanager.AddBmpFile(AssetPaths.basePath,
                            "/ui/equip3.dat",
                            partsFiles[1]);

                    NativeUImanager.gotoFrame("/ui/equip3.dat", 12);
                    // Shifts the picker left by scale * equipIndex * 0.9, truncated to int. With
                    // scale 2 and equipIndex 3 that is 5.4, so the x offset is -5.
                    NativeUImanager.setPosition("/ui/equip3.dat",
                            -(int) (Painter.getScreenScale().getScale() * this.equipIndex * 0.9F), 0);

                    this.dialogView.setup("/ui/equip3.dat",
                            "scroll_hit", "scroll_viewport",
                            "scroll_singlesize", "scroll_icon",
                            "scroll_holder", "scroll_bar_hit");

                    this.dialogView.setVisibleRows(5, ListScroller.ScrollEvent.TOUCH_UP);

                    this.equipItems.clear();
                    for (Iterator<Integer> iterator = itemList.iterator(); iterator.hasNext();) {
                        int item = ((Integer) iterator.next()).intValue();

                        boolean isExist = false;
                        // Candidates whose uid is already in desiredItems are left out of the
                        // picker.
                        for (Iterator iter = this.desiredItems.iterator(); iter.hasNext();) {
                            Item i = (Item) iter.next();
                            if (i.getUid() == item) {
                                isExist = true;
                                break;
                            }
                        }

                        if (!isExist) {
                            this.equipItems.add(
                                    ItemManager.getInstance().getItemById(item));
                        }
                    }

                    // If no candidate is left, the placeholder keeps desiredItems aligned with
                    // itemStep.
                    if (this.equipItems.size() == 0) {
                        NativeConnection.addDesiredClientItem(0);
                        this.desiredItems.add(new Item());
                    }
                    this.itemStep++;
                    return;
                }

                // Each pass through this block adds exactly one server entry and one desiredItems
                // entry, with id 0 and a blank Item as the placeholder, so desiredItems stays
                // aligned with itemStep. It then advances and recurses until itemStep reaches 5.
                if (this.itemStep < 5) {
                    if (itemList.size() == 0) {
                        NativeConnection.addDesiredClientItem(0);
                        this.desiredItems.add(new Item());
                    } else if (ItemManager.getInstance().getItemById(((Integer) itemList.get(0)).intValue()) != null &&
                            ItemManager.getInstance().getItemById(((Integer) itemList.get(0)).intValue()).isConsumable() &&
                            !ItemManager.getInstance().getItemById(((Integer) itemList.get(0)).intValue()).isSpecialCategory()) {
                        // Stock left after covering this offer and every earlier offer with the
                        // same item id. For example, 10 in the bag with offers of 6 at steps 0 and
                        // 2 gives 10 - 6 - 6 = -2 at step 2, so a placeholder is sent. Exactly 0
                        // still counts as enough.
                        int itemCount = ItemManager
                                .getInstance()
                                .countItemCode(ItemManager
                                        .getInstance()
                                        .getItemById(((Integer) itemList.get(0)).intValue()).getItemId());
                        for (int i = 0; i < this.itemStep + 1; i++) {
                            if (((Item) this.setting.offerList.get(i)).getItemId() == ((Item) this.setting.offerList
                                    .get(this.itemStep)).getItemId()) {
                                itemCount -= ((Item) this.setting.offerList
                                        .get(i)).getSlotCount();
                            }
                        }
                        if (itemCount < 0) {
                            NativeConnection.addDesiredClientItem(0);
                            this.desiredItems.add(new Item());
                            // Emptying this step's candidate list records that nothing was chosen
                            // for it.
                            this.setting.agencyItems.set(this.itemStep,
                                    new ArrayList());
                        } else {
                            NativeConnection.addDesiredClientItem(((Integer) itemList
                                    .get(0)).intValue());
                            this.desiredItems.add(ItemManager.getInstance()
                                    .findItemAny(((Integer) itemList.get(0)).intValue()));
                        }
                    } else if (ItemManager.getInstance().getItemById(((Integer) itemList.get(0)).intValue()) != null &&
                            ItemManager.getInstance().getItemById(((Integer) itemList.get(0)).intValue()).isSpecialCategory()) {
                        // Special-category items are matched by item code plus atk. Earlier offers
                        // are subtracted whenever their atk matches h, whatever their item id.
                        short h = ((Item) this.setting.offerList
                                .get(this.itemStep)).getAtk();
                        int itemCount = ItemManager
                                .getInstance()
                                .countItemsByCodeAndVariant(ItemManager
                                        .getInstance()
                                        .getItemById(((Integer) itemList.get(0))
                                                .intValue()).getItemId(), h);
                        for (int i = 0; i < this.itemStep + 1; i++) {
                            if (((Item) this.setting.offerList.get(i))
                                    .getAtk() == h) {
                                itemCount -= ((Item) this.setting.offerList
                                        .get(i)).getSlotCount();
                            }
                        }

                        if (itemCount < 0) {
                            NativeConnection.addDesiredClientItem(0);
                            this.desiredItems.add(new Item());
                            this.setting.agencyItems.set(this.itemStep,
                                    new ArrayList());
                        } else {
                            // Picks the first item from getLockedByFlag with the same item id and
                            // atk. If none matches, uid stays 0 and 0 is sent.
                            int uid = 0;
                            for (Iterator<Item> iterator1 = ItemManager
                                    .getInstance()
                                    .getLockedByFlag().iterator(); iterator1
                                    .hasNext();) {
                                Item item = (Item) iterator1.next();
                                if (item.getItemId() == ItemManager
                                        .getInstance()
                                        .getItemById(((Integer) itemList
                                                .get(0)).intValue())
                                        .getItemId() &&
                                        item.getAtk() == h) {
                                    uid = item.getUid();
                                    break;
                                }
                            }

                            NativeConnection.addDesiredClientItem(uid);
                            this.desiredItems.add(ItemManager.getInstance()
                                    .findItemAny(uid));
                        }
                    } else {
                        // A uid already chosen at an earlier step is not chosen again, so the same
                        // item is never desired twice.
                        boolean alreadyExist = false;
                        for (Iterator<Item> iterator1 = this.desiredItems
                                .iterator(); iterator1.hasNext();) {
                            Item item = (Item) iterator1.next();
                            if (item.getUid() == ((Integer) itemList
                                    .get(0)).intValue()) {
                                alreadyExist = true;
                                break;
                            }
                        }

                        if (ItemManager.getInstance().getItemById(
                                ((Integer) itemList.get(0))
                                        .intValue()) == null ||
                                alreadyExist) {
                            NativeConnection.addDesiredClientItem(0);
                            this.desiredItems.add(new Item());
                            this.setting.agencyItems.set(this.itemStep,
                                    new ArrayList());
                        } else {
                            NativeConnection.addDesiredClientItem(((Integer) itemList
                                    .get(0)).intValue());
                            this.desiredItems.add(ItemManager
                                    .getInstance().findItemAny(((Integer) itemList
                                            .get(0)).intValue()));
                        }
                    }
                    this.itemStep++;
                    assignDesiredItems();
                }
            }
        }
    }


    private void handleTargetMenu() {
        // An open private chat panel takes input first, then an open dialog.
        if (this.chatPanel != null) {
            this.chatPanel.update();
            return;
        }
        if (this.dialog.isOpen()) {
            this.dialog.update();
            return;
        }
        int length = NativeUImanager.collectTouchEvents("/ui/group_menu_sub.dat");
        for (int i = 0; i < length; i += 2) {
            String objName = NativeUImanager.touchEventNames[i];
            String touch = NativeUImanager.touchEventNames[i + 1];
            if (touch.equals("DOWN")) {

                // dialogAction records which confirmation is open: 0 party, 1 friend, 2 guild, 3
                // trade, 4 master, 5 kick, 6 blacklist, 7 report.
                int tvid;
                PartyGroup group = PlayerState.getInstance().getPartyGroup();

                if (objName.equals("target_button_hit0")) {
                    // interactionMode 0 allows everyone, and 1 allows anyone not blacklisted; any
                    // other value blocks the action. Trade also requires the member to be present
                    // in the registry.
                    if ((GameConfig.interactionMode == 0 || (GameConfig.interactionMode == 1 && !ActorRegistry.getInstance().isBlocked(
                            this.cursorIndex))) &&
                            ActorRegistry.getInstance().findActor(this.cursorIndex) != null) {
                        PartyGroup.GroupMember mem = group
                                .findMember(this.cursorIndex);
                        if (mem != null) {
                            ISFramework.consumeTouch(i);
                            String playerName = CharaDataManager.getInstance()
                                    .getDisplayName(mem.memberName, mem.memberId);
                            String[] labels = ISFramework
                                    .splitLines(String.format(
                                            ISFramework.getString("invite_group_trade_dialog"),
                                            new Object[] { playerName }));
                            this.dialog.showConfirm(labels, ISFramework.getString("yes"), ISFramework.getString("no"));
                            this.dialogAction = 3;
                        }
                    }
                    return;
                }

                if (objName.equals("target_button_hit1")) {
                    // A disabled party invite returns without consuming the touch.
                    if (!ConfigManager.getInstance().isPartyAvailable())
                        return;
                    if (GameConfig.interactionMode == 0 || (GameConfig.interactionMode == 1 && !ActorRegistry.getInstance().isBlocked(this.cursorIndex))) {
                        PartyGroup.GroupMember mem = group
                                .findMember(this.cursorIndex);
                        if (mem != null) {
                            ISFramework.consumeTouch(i);
                            String playerName = CharaDataManager.getInstance()
                                    .getDisplayName(mem.memberName, mem.memberId);
                            String[] labels = ISFramework
                                    .splitLines(
                                            String.format(
                                                    ISFramework.getString("invite_group_party_dialog"),
                                                    new Object[] { playerName }));
                            this.dialog.showConfirm(labels, ISFramework.getString("yes"), ISFramework.getString("no"));
                            this.dialogAction = 0;
                        }
                    }
                    return;
                }

                if (objName.equals("target_button_hit2")) {
                    if (GameConfig.interactionMode == 0 || (GameConfig.interactionMode == 1 && !ActorRegistry.getInstance().isBlocked(this.cursorIndex))) {
                        PartyGroup.GroupMember mem = group
                                .findMember(this.cursorIndex);
                        if (mem != null) {
                            ISFramework.consumeTouch(i);
                            String playerName = CharaDataManager.getInstance()
                                    .getDisplayName(mem.memberName, mem.memberId);
                            String[] labels = ISFramework
                                    .splitLines(
                                            String.format(
                                                    ISFramework.getString("invite_group_friend_dialog"),
                                                    new Object[] { playerName }));
                            this.dialog.showConfirm(labels, ISFramework.getString("yes"), ISFramework.getString("no"));
                            this.dialogAction = 1;
                        }
                    }
                    return;
                }

                if (objName.equals("target_button_hit3")) {
                    if (GameConfig.interactionMode == 0 || (GameConfig.interactionMode == 1 && !ActorRegistry.getInstance().isBlocked(this.cursorIndex))) {
                        // The rank check uses the roster entry of PlayerActor's current target,
                        // not cursorIndex, and requires a rank above 1.
                        PartyMember pmem = PlayerState.getInstance()
                                .getRoster()
                                .findEntry(PlayerActor.getInstance().getTargetId());
                        if (pmem != null && 1 < pmem.getRank()) {
                            PartyGroup.GroupMember mem = group
                                    .findMember(this.cursorIndex);
                            if (mem != null) {
                                ISFramework.consumeTouch(i);
                                String playerName = CharaDataManager.getInstance()
                                        .getDisplayName(mem.memberName, mem.memberId);
                                String[] labels = ISFramework
                                        .splitLines(
                                                String.format(
                                                        ISFramework.getString("invite_group_guild_dialog"),
                                                        new Object[] { playerName }));
                                this.dialog.showConfirm(labels, ISFramework.getString("yes"), ISFramework.getString("no"));
                                this.dialogAction = 2;
                            }
                        }
                    }
                    return;
                }

                if (objName.equals("target_button_hit4")) {
                    // Negated form of the same interactionMode gate used by the other buttons.
                    if (GameConfig.interactionMode != 0 &&
                            (GameConfig.interactionMode != 1 || ActorRegistry.getInstance().isBlocked(this.cursorIndex))) {
                        return;
                    }
                    requestMemberAdd(this.cursorIndex);
                    ISFramework.consumeTouch(i);
                    return;
                }
                if (objName.equals("target_button_hit5")) {
                    // Only when ownerId is the group leader. The same gate applies to the kick
                    // button.
                    if (this.ownerId == group.getLeaderId()) {
                        PartyGroup.GroupMember mem = group
                                .findMember(this.cursorIndex);
                        if (mem != null) {
                            ISFramework.consumeTouch(i);
                            String playerName = CharaDataManager.getInstance()
                                    .getDisplayName(mem.memberName, mem.memberId);
                            String[] labels = ISFramework
                                    .splitLines(
                                            String.format(
                                                    ISFramework.getString("invite_group_master_dialog"),
                                                    new Object[] { playerName }));
                            this.dialog.showConfirm(labels, ISFramework.getString("yes"), ISFramework.getString("no"));
                            this.dialogAction = 4;
                        }
                    }
                    return;
                }

                if (objName.equals("target_button_hit6")) {
                    if (this.ownerId == group.getLeaderId()) {
                        PartyGroup.GroupMember mem = group
                                .findMember(this.cursorIndex);
                        if (mem != null) {
                            ISFramework.consumeTouch(i);
                            String playerName = CharaDataManager.getInstance()
                                    .getDisplayName(mem.memberName, mem.memberId);
                            String[] labels = ISFramework
                                    .splitLines(
                                            String.format(
                                                    ISFramework.getString("invite_group_kick_dialog"),
                                                    new Object[] { playerName }));
                            this.dialog.showConfirm(labels, ISFramework.getString("yes"), ISFramework.getString("no"));
                            this.dialogAction = 5;
                        }
                    }
                    return;
                }

                if (objName.equals("target_button_hit7")) {
                    // A character already blacklisted, or one of the player's own, is refused with
                    // a message before any dialog opens.
                    if (ActorRegistry.getInstance().isBlocked(this.cursorIndex)) {
                        ISFramework.consumeTouch(i);
                        ChatLog.getInstance().addMessage(8, 0,
                                ISFramework.getString("blacklist_fail"));
                        return;
                    }
                    if (hasMember(this.cursorIndex)) {
                        ISFramework.consumeTouch(i);
                        ChatLog.getInstance().addMessage(8, 0,
                                ISFramework.getString("blacklist_my_chara_failed"));
                        return;
                    }
                    PartyGroup.GroupMember mem = group.findMember(this.cursorIndex);
                    if (mem != null) {
                        ISFramework.consumeTouch(i);
                        String playerName = CharaDataManager.getInstance()
                                .getDisplayName(mem.memberName, mem.memberId);
                        String[] labels = ISFramework
                                .splitLines(String.format(
                                        ISFramework.getString("acid_format_blacklist"),
                                        new Object[] { playerName,
                                                ActorRegistry.getInstance().getAccountId(mem.memberId) }));
                        this.dialog.showConfirm(labels, ISFramework.getString("yes"), ISFramework.getString("no"));
                        this.dialogAction = 6;
                    }
                    return;
                }

                if (objName.equals("target_button_hit8")) {
                    if (hasMember(this.cursorIndex)) {
                        ISFramework.consumeTouch(i);
                        ChatLog.getInstance().addMessage(8, 0,
                                ISFramework.getString("report_my_chara_failed"));
                        return;
                    }
                    PartyGroup.GroupMember mem = group
                            .findMember(this.cursorIndex);
                    if (mem != null) {
                        ISFramework.consumeTouch(i);
                        // A fresh Popup is created for every report.
                        this.popup = new Popup();
                        this.popup.init();
                        tvid = mem.memberId;
                        String tvname = CharaDataManager.getInstance()
                                .getDisplayName(mem.memberName, mem.memberId);
                        this.popup.open(tvid, tvname, 5);
                        this.dialogAction = 7;
                    }
                    return;
                }

                if (objName.equals("target_button_hit9")) {
                    ISFramework.consumeTouch(i);
                    this.state = MenuState.S_MEMBERLIST;
                    // Both state and nextState are set, so a pending transition cannot override
                    // the return to the list.
                    this.nextState = MenuState.S_MEMBERLIST;
                    return;
                }

                // Only when privateChat is 1. This does not return, so later touches in the same
                // poll are still handled. From the next frame the panel takes all input.
                if (objName.equals("target_button_hit10") &&
                        GameConfig.privateChat == 1) {
                    ISFramework.consumeTouch(i);
                    this.chatPanel = new ChatPanel(this.cursorIndex);
                    this.chatPanel.open();
                }
            }
        }
    }


    /**
     * Clears the per-screen flags. dirty and agencyPending are not touched here.
     */
    private void resetFlags() {
        this.cancelled = false;
        this.confirmFlag = false;
        this.active = false;
        this.extraPending = false;
        this.agencyToggled = false;
        this.extractionPendingB = false;
    }


    private void drawSubMenu() {
        this.drawSettingMenu();
        this.ssaDrawer.draw();
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        // The result message is drawn over the sub menu (as drawTargetMenu draws its dialog).
        if (this.dialog.isOpen()) {
            this.dialog.draw();
        }
    }


    private void handleMenuInput() {
        final int size = NativeUImanager.collectTouchEvents("/ui/group_menu.dat");
        // The UI reports pairs: c[i] is a part id and c[i + 1] its event. So the loop steps by 2
        // and acts only on "DOWN".
        for (int i = 0; i < size; i += 2) {
            final String id = NativeUImanager.touchEventNames[i];
            if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
                if (id.equals("menu_button_hit0")) {
                    // ISFramework.consumeTouch(i) is called before acting on every handled press.
                    ISFramework.consumeTouch(i);
                    this.state = MenuState.S_SEARCH;
                    return;
                }
                if (id.equals("menu_button_hit1")) {
                    ISFramework.consumeTouch(i);
                    this.state = MenuState.S_CREATE_SETTING;
                    return;
                }
                if (id.equals("button_hit0")) {
                    ISFramework.consumeTouch(i);
                    this.openGroupMenu();
                    return;
                }
            }
        }
    }


    private void openEquipList() {
        this.equipItems.clear();
        // agencyPending is static, so this flag is seen by every GroupMenu.
        agencyPending = true;
        this.dirty = true;
        NativeUImanager.gotoFrame("/ui/equip3.dat", 12);
        this.dialogView.setup("/ui/equip3.dat", "scroll_hit", "scroll_viewport", "scroll_singlesize", "scroll_icon", "scroll_holder",
            "scroll_bar_hit");
        this.dialogView.setVisibleRows(5, ListScroller.ScrollEvent.TOUCH_UP);
        this.equipItems.clear();
        final List<Item> list = new ArrayList<>();
        // Only equip slots 0, 1, 2 and 5 are offered. Empty slots (null) and items with more than
        // one slot are left out.
        list.add(ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getEquipSlot(0)));
        list.add(ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getEquipSlot(1)));
        list.add(ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getEquipSlot(2)));
        list.add(ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getEquipSlot(5)));
        for (final Item item : list) {
            if (item != null&&item.getSlotCount()<=1) {
                this.equipItems.add(item);
            }
        }
    }


    private void drawInputDialog() {
        this.drawSettingMenu();
        this.ssaDrawer.draw();
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        // An empty entry shows the input prompt instead of blank text.
        if (this.inputText.length() == 0) {
            Painter.drawPartTextCentered(ISFramework.getString("group_input"), "/ui/group_menu_sub.dat",
                "dialog_input_center");
        }
        else {
            Painter.drawPartTextCentered(this.inputText, "/ui/group_menu_sub.dat", "dialog_input_center");
        }
        Painter.drawPartTextCentered(ISFramework.getString("group_input_pass"), "/ui/group_menu_sub.dat",
            "dialog_title_center0");
        Painter.drawPartTextCentered(ISFramework.getString("group_dialog_pass"), "/ui/group_menu_sub.dat",
            "dialog_title_center1");
        Painter.drawPartTextCentered(ISFramework.getString("group_decision"), "/ui/group_menu_sub.dat", "dialog_button_center0");
        // The delete button is drawn dimmed when there is nothing to delete. The color is reset
        // after it so later text is not dimmed.
        if (this.inputText.length() == 0) {
            Painter.setColor(-6515564);
        }
        Painter.drawPartTextCentered(ISFramework.getString("group_delete"), "/ui/group_menu_sub.dat", "dialog_button_center1");
        Painter.setColor(-1);
    }


    private void handleCreateInput() {
        final int size = NativeUImanager.collectTouchEvents("/ui/group_menu.dat");
        for (int i = 0; i < size; i += 2) {
            final String id = NativeUImanager.touchEventNames[i];
            if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
                if (id.equals("menu_button_hit1")) {
                    ISFramework.consumeTouch(i);
                    this.state = MenuState.S_CREATE_SETTING;
                    return;
                }
                if (id.equals("button_hit1")) {
                    ISFramework.consumeTouch(i);
                    int act;
                    // Maps passIndex to the request value: 0 gives 1, 1 gives 0, 2 gives 2.
                    if (this.passIndex == 0) {
                        act = 1;
                    }
                    else if (this.passIndex == 1) {
                        act = 0;
                    }
                    else {
                        act = 2;
                    }
                    if (GameConfig.newGroupMode == 1) {
                        NativeConnection.requestGroupListNew((short)this.categoryIndex,
                            (short)act);
                    }
                    else {
                        NativeConnection.requestGroupList((short)this.categoryIndex,
                            (short)act);
                    }
                    // The search itself started above. The list screen shows rooms as they arrive
                    // in roomList.
                    this.state = MenuState.S_SEARCH_LIST;
                    return;
                }
                if (id.equals("button_hit0")) {
                    ISFramework.consumeTouch(i);
                    this.openGroupMenu();
                    return;
                }
                if (id.equals("anime_hit0")) {
                    ISFramework.consumeTouch(i);
                    // Search categories cycle through all names, including index 0: 0 minus one
                    // gives 4 with 5 names.
                    if (--this.categoryIndex < 0) {
                        this.categoryIndex = (short)(this.categoryNames.length - 1);
                    }
                    return;
                }
                if (id.equals("anime_hit1")) {
                    ISFramework.consumeTouch(i);
                    if (++this.categoryIndex >= this.categoryNames.length) {
                        this.categoryIndex = 0;
                    }
                    return;
                }
                if (id.equals("anime_hit2")) {
                    ISFramework.consumeTouch(i);
                    if (--this.passIndex < 0) {
                        this.passIndex = (short)(this.passLabels.length - 1);
                    }
                    return;
                }
                if (id.equals("anime_hit3")) {
                    ISFramework.consumeTouch(i);
                    if (++this.passIndex >= this.passLabels.length) {
                        this.passIndex = 0;
                    }
                    return;
                }
            }
        }
    }


    private void showTradeFrame() {
        // The trade frames are used only when the trade mode, the new group mode and category 3
        // all hold. Otherwise one fixed sub-menu frame is used.
        if (GameConfig.groupMenuMode == 1) {
            if (GameConfig.newGroupMode == 1 && this.setting.count4 == 3) {
                switch (this.setting.mode) {
                    case 0: {
                        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
                        break;
                    }
                    case 1: {
                        NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 7);
                        break;
                    }
                    case 2: {
                        NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 8);
                        break;
                    }
                    case 3: {
                        // Order view 0 and 2 also open their picker after choosing the frame.
                        switch (this.setting.orderIndex) {
                            case 0: {
                                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 9);
                                this.openSlotPicker();
                                break;
                            }
                            case 1: {
                                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 10);
                                break;
                            }
                            case 2: {
                                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 11);
                                this.openColorPicker();
                                break;
                            }
                        }
                        break;
                    }
                    default: {
                        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
                        break;
                    }
                }
            }
            else {
                NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
            }
        }
        else {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 4);
        }
        // The tint is reset to 255 on all channels on every call, so the sub menu never keeps an
        // earlier tint.
        this.uiDrawer.setTint("/ui/group_menu_sub.dat", 255, 255, 255, 255);
    }


    private void drawSettingMenu() {
        this.drawEntryMenu();
        NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
        NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");
        this.uiDrawer.draw();
        Painter.drawPartText(ISFramework.getString("group_room_name"), "/ui/group_menu.dat", "setting_str0");
        Painter.drawPartText(ISFramework.getString("group_category"), "/ui/group_menu.dat", "setting_str1");
        Painter.drawPartText(ISFramework.getString("group_password"), "/ui/group_menu.dat", "setting_str2");
        if (this.currentTrade.message.length() == 0) {
            Painter.drawPartTextCentered(ISFramework.getString("group_setting"), "/ui/group_menu.dat",
                "setting_button_center0");
        }
        else {
            Painter.drawPartTextCentered(this.currentTrade.message, "/ui/group_menu.dat",
                "setting_button_center0");
        }
        Painter.drawPartText(ISFramework.getString("group_setting_people"), "/ui/group_menu.dat", "setting_str3");
        // An empty name shows the input prompt in place of the name.
        if (this.currentTrade.text.length() == 0) {
            Painter.drawPartTextCentered(ISFramework.getString("group_input"), "/ui/group_menu.dat", "name_center");
        }
        else if (GameConfig.newGroupMode == 1) {
            final int[] partsPosition = NativeUImanager.getPartsPosition("/ui/group_menu.dat",
                "name_str");
            this.cursorMenu.setBounds(partsPosition);
            this.cursorMenu.setText(this.currentTrade.text);
            if (this.cursorMenu.isOverflowing(this.centerPartIndex)) {
                this.cursorMenu.draw();
            }
            else {
                Painter.drawPartTextCentered(this.currentTrade.text, "/ui/group_menu.dat", "name_center");
            }
        }
        else {
            Painter.drawPartTextCentered(this.currentTrade.text, "/ui/group_menu.dat", "name_center");
        }
        // category indexes categoryNames, so it must stay 0 to 4.
        Painter.drawPartTextCentered(this.categoryNames[this.currentTrade.count4], "/ui/group_menu.dat",
            "category_center");
        // Shows the member limit against the maximum, e.g. limit 8 gives " 8 / 24".
        Painter.drawPartTextCentered(String.format("%1$2d / %2$2d", this.currentTrade.lineHeight, (short)24),
            "/ui/group_menu.dat", "people_center");
        Painter.drawPartTextCentered(ISFramework.getString("group_create"), "/ui/group_menu.dat", "button_center1");
    }


    private void handleSearchListInput() {
        // While the dialog is open only the dialog gets input, and the list and buttons are
        // ignored this frame.
        if (this.dialog.isOpen()) {
            this.dialog.update();
            return;
        }
        // Refreshes the item count every frame so the scroller tracks the current size of
        // roomList.
        this.listView.handleTouch(this.roomList.size());
        if (this.listView.isTapped()) {
            final int selectedPosition = this.listView.getSelectedIndex();
            // The size check and the read happen under the roomList lock. The selected position
            // can be past the end, and that selection is then ignored.
            synchronized (this.roomList) {
                if (this.roomList.size() > selectedPosition) {
                    final GroupSearchEntry entry = (GroupSearchEntry) this.roomList.get(selectedPosition);
                    // lineHeight holds the room's capacity. A full room gives a chat error and
                    // leaves the state unchanged.
                    if (entry.flagA < entry.lineHeight) {
                        this.state = MenuState.S_ENTER_ROOM;
                        this.selectedIndex = selectedPosition;
                        if (GameConfig.newGroupMode == 1) {
                            this.currentTrade.text = entry.text;
                            this.currentTrade.count4 = entry.count4;
                            this.setting.count4 = entry.count4;
                            this.setting.agencyIndex = entry.minLevel;
                            this.setting.orderIndex = entry.maxLevel;
                            this.setting.mode = entry.memberCount;
                            this.setting.cursor = entry.capacity2;
                            this.setting.confirmCount = entry.confirmed;
                            this.setting.colorA = entry.itemCount;
                            this.setting.selectedIndex = entry.groupId;
                            this.setting.flags = entry.countW;
                            this.setting.offerList = entry.members;
                            this.setting.itemList = entry.entries;
                            // minLevel and maxLevel are used as slot indexes, so they must be 0 to
                            // 2 for these 3-element arrays. The lists below are shared by
                            // reference with the entry.
                            this.setting.equipSlots[this.setting.agencyIndex] = entry.buyItem;
                            this.setting.orderSlots[this.setting.orderIndex] = entry.agencyItem;
                            this.setting.agencyItems = entry.blacklist;
                            // Stores colorA and flags under keys 46 and 47 for handleDialogInput
                            // to read back.
                            PlayerData.getInstance().setSetting(46, this.setting.colorA);
                            PlayerData.getInstance().setSetting(47, this.setting.flags);
                        }
                    }
                    else {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("group_err_full"));
                    }
                }
            }
        }
        final int size = NativeUImanager.collectTouchEvents("/ui/group_menu.dat");
        for (int i = 0; i < size; i += 2) {
            final String id = NativeUImanager.touchEventNames[i];
            if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
                if (id.equals("menu_button_hit0")) {
                    ISFramework.consumeTouch(i);
                    this.state = MenuState.S_SEARCH;
                    return;
                }
                if (id.equals("button_hit0")) {
                    ISFramework.consumeTouch(i);
                    this.state = MenuState.S_SEARCH;
                    return;
                }
                // Refreshes the list with the current filters and stays in S_SEARCH_LIST.
                if (id.equals("button_hit1")) {
                    ISFramework.consumeTouch(i);
                    int act;
                    if (this.passIndex == 0) {
                        act = 1;
                    }
                    else if (this.passIndex == 1) {
                        act = 0;
                    }
                    else {
                        act = 2;
                    }
                    if (GameConfig.newGroupMode == 1) {
                        NativeConnection.requestGroupListNew((short)this.categoryIndex,
                            (short)act);
                    }
                    else {
                        NativeConnection.requestGroupList((short)this.categoryIndex,
                            (short)act);
                    }
                    return;
                }
                if (id.equals("menu_button_hit1")) {
                    ISFramework.consumeTouch(i);
                    this.state = MenuState.S_CREATE_SETTING;
                    return;
                }
            }
        }
    }


    private void loadRoomInfo() {
        final PartyGroup pg = PlayerState.getInstance().getPartyGroup();
        this.setting.text = pg.groupName;
        this.setting.lineHeight = pg.rank;
        this.setting.count4 = pg.flags;
        // Only the leader gets the saved chat password, and only if no message is set yet.
        // Everyone else has it cleared.
        if (PlayerActor.getInstance().getTargetId() == pg.getLeaderId()) {
            if (this.setting.message.length() == 0) {
                this.setting.message = this.getSavedChatPass();
            }
        }
        else {
            this.setting.message = "";
        }
        if (GameConfig.newGroupMode == 1 && pg.groupId != 0) {
            this.setting.agencyIndex = pg.lootRule;
            this.setting.orderIndex = pg.expRule;
            this.setting.count4 = pg.flags;
            this.setting.mode = pg.pendingId;
            this.setting.cursor = pg.joinTime;
            this.setting.confirmCount = pg.inviteTime;
            this.setting.colorA = pg.phase;
            this.setting.selectedIndex = pg.lastLeaderId;
            this.setting.flags = pg.count;
            this.setting.offerList = pg.slots;
            this.setting.itemList = pg.reserveSlots;
            this.setting.agencyCounts = pg.counters;
            // lootRule and expRule index the 3-element slot arrays, so they must be 0 to 2. With
            // no item, each array is replaced by three empty Items, so no slot is null.
            if (pg.leader != null&&pg.leader.getItemId()!=0) {
                this.setting.equipSlots[pg.lootRule] = pg.leader;
            }
            else {
                this.setting.equipSlots = new Item[3];
                for (int i = 0; i < 3; ++i) {
                    this.setting.equipSlots[i] = new Item();
                }
            }
            if (pg.subLeader != null&&pg.subLeader.getItemId()!=0) {
                this.setting.orderSlots[pg.expRule] = pg.subLeader;
            }
            else {
                this.setting.orderSlots = new Item[3];
                for (int i = 0; i < 3; ++i) {
                    this.setting.orderSlots[i] = new Item();
                }
            }
            // A new list, so edits to agencyItems do not change pg.pendingSlots. The other lists
            // are shared with pg.
            this.setting.agencyItems = new ArrayList(pg.pendingSlots);
        }
        // currentTrade is the editable copy and setting keeps the loaded values, which cancel
        // restores. The copy is shallow, so lists and arrays are shared.
        this.currentTrade = this.setting.copy();
        // inputText starts as its own String holding the current password.
        this.inputText = new String(this.currentTrade.message);
    }


    private void drawSubMenuOverlay() {
        this.drawSettingMenu();
        this.ssaDrawer.draw();
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        // Same rule as drawSubMenu: an open dialog is drawn over the sub menu.
        if (this.dialog.isOpen()) {
            this.dialog.draw();
        }
    }


    private void handleDialogInput() {
        if (!this.isGroupChatActive()) {
            final int size = NativeUImanager.collectTouchEvents("/ui/group_menu_sub.dat");
            for (int i = 0; i < size; i += 2) {
                final String id = NativeUImanager.touchEventNames[i];
                if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
                    final int leaderId = PlayerState.getInstance().getLeaderId();
                    if (id.equals("dialog_button_hit0")) {
                        // Only the leader may apply changes. A non-leader's press returns without
                        // ISFramework.consumeTouch, so it is not consumed.
                        if (this.ownerId != leaderId) {
                            return;
                        }
                        ISFramework.consumeTouch(i);
                        // In the new group mode a trade room (category 3) sends no settings here;
                        // it goes straight to its trade screen below.
                        if (GameConfig.newGroupMode == 1) {
                            if (this.currentTrade.count4 != 3) {
                                // Values 46 and 47 were stored when a room was picked from the
                                // search list, and are read back here before sending.
                                this.setting.colorA = PlayerData.getInstance().getSetting(46);
                                this.setting.flags = PlayerData.getInstance().getSetting(47);
                                // An empty name is replaced by the default title built from the
                                // player's name, so an empty title is never sent.
                                if (this.currentTrade.text.length() == 0) {
                                    this.currentTrade.text = String.format(ISFramework.getString("group_title_default"),
                                        PlayerActor.getInstance().getPlayerName());
                                    // Sends a copy so later edits to currentTrade do not change
                                    // what was sent. The clone is shallow, so lists and slot
                                    // arrays stay shared.
                                    this.sendTradeSettings(this.currentTrade.copy());
                                }
                                else if (this.isValidName(this.currentTrade.text)) {
                                    this.sendTradeSettings(this.currentTrade.copy());
                                }
                                else {
                                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("group_err_title"));
                                    this.state = MenuState.S_MEMBERLIST;
                                }
                            }
                        }
                        else if (this.isValidName(this.currentTrade.text)) {
                            this.sendTradeSettings(this.currentTrade.copy());
                        }
                        else {
                            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("group_err_title"));
                        }
                        if (GameConfig.newGroupMode == 1) {
                            if (this.currentTrade.count4 == 3) {
                                // Turns the trade mode into a state by offset from S_TRADE_NORMAL,
                                // so mode 0 to 3 gives S_TRADE_NORMAL, S_TRADE_SELECT,
                                // S_TRADE_AGENCY and S_TRADE_ORDER. Keep those four constants
                                // together and in this order. A mode above 3 lands on an unrelated
                                // state, and above 13 runs past the 25 constants and throws.
                                this.state = MenuState.values()[MenuState.S_TRADE_NORMAL
                                    .ordinal() + this.setting.mode];
                            }
                            else {
                                this.state = MenuState.S_MEMBERLIST;
                            }
                        }
                        else {
                            this.state = MenuState.S_MEMBERLIST;
                        }
                        return;
                    }
                    // Cancel: returns to the member list and, in the new group mode, puts
                    // currentTrade's category back to the saved one, choosing the frame that
                    // matches it.
                    if (id.equals("dialog_button_hit1")) {
                        ISFramework.consumeTouch(i);
                        this.state = MenuState.S_MEMBERLIST;
                        if ((GameConfig.newGroupMode == 1)&&this.currentTrade.count4 != this.setting.count4) {
                            if (GameConfig.newGroupMode == 1) {
                                if (this.setting.count4 == 3) {
                                    NativeUImanager.gotoFrame("/ui/group_menu.dat", 9);
                                    this.mode2 = 4;
                                }
                                else if (GameConfig.groupMenuMode == 1) {
                                    NativeUImanager.gotoFrame("/ui/group_menu.dat", 8);
                                    this.mode2 = 8;
                                }
                                else {
                                    NativeUImanager.gotoFrame("/ui/group_menu.dat", 4);
                                    this.mode2 = 4;
                                }
                            }
                            this.currentTrade.count4 = this.setting.count4;
                        }
                        return;
                    }
                    else if (id.equals("anime_hit2")) {
                        if (this.ownerId != leaderId) {
                            return;
                        }
                        ISFramework.consumeTouch(i);
                        // Category steps through 1 to categoryNames.length - 1 and never reaches
                        // index 0 here. With 5 names, 1 minus one wraps to 4.
                        --this.currentTrade.count4;
                        if (this.currentTrade.count4 < 1) {
                            this.currentTrade.count4 = (short)(this.categoryNames.length - 1);
                        }
                        if (GameConfig.newGroupMode == 1) {
                            if (this.currentTrade.count4 == 3 && this.setting.mode != 0) {
                                NativeUImanager.gotoFrame("/ui/group_menu.dat", 9);
                                this.mode2 = 4;
                            }
                            else if (GameConfig.groupMenuMode == 1) {
                                NativeUImanager.gotoFrame("/ui/group_menu.dat", 8);
                                this.mode2 = 8;
                            }
                            else {
                                NativeUImanager.gotoFrame("/ui/group_menu.dat", 4);
                                this.mode2 = 4;
                            }
                        }
                        return;
                    }
                    else if (id.equals("anime_hit3")) {
                        if (this.ownerId != leaderId) {
                            return;
                        }
                        ISFramework.consumeTouch(i);
                        ++this.currentTrade.count4;
                        // With 5 names, 4 plus one wraps back to 1, skipping index 0.
                        if (this.currentTrade.count4 >= this.categoryNames.length) {
                            this.currentTrade.count4 = 1;
                        }
                        if (GameConfig.newGroupMode == 1) {
                            if (this.currentTrade.count4 == 3 && this.setting.mode != 0) {
                                NativeUImanager.gotoFrame("/ui/group_menu.dat", 9);
                                this.mode2 = 9;
                            }
                            else if (GameConfig.groupMenuMode == 1) {
                                NativeUImanager.gotoFrame("/ui/group_menu.dat", 8);
                                this.mode2 = 8;
                            }
                            else {
                                NativeUImanager.gotoFrame("/ui/group_menu.dat", 4);
                                this.mode2 = 4;
                            }
                        }
                        return;
                    }
                    else if (id.equals("minus_hit")) {
                        if (this.ownerId != leaderId) {
                            return;
                        }
                        ISFramework.consumeTouch(i);
                        // lineHeight is the room's member limit and cycles through 1 to 24. 1
                        // minus one gives 0, which wraps to 24.
                        final short lineHeight = this.currentTrade.lineHeight;
                        this.currentTrade.lineHeight = (short)(lineHeight - 1);
                        if (this.currentTrade.lineHeight < 1) {
                            this.currentTrade.lineHeight = 24;
                            return;
                        }
                        return;
                    }
                    else if (id.equals("plus_hit")) {
                        if (this.ownerId != leaderId) {
                            return;
                        }
                        ISFramework.consumeTouch(i);
                        final short lineHeight2 = this.currentTrade.lineHeight;
                        this.currentTrade.lineHeight = (short)(lineHeight2 + 1);
                        // 24 plus one gives 25, which wraps to 1.
                        if (this.currentTrade.lineHeight > 24) {
                            this.currentTrade.lineHeight = 1;
                            return;
                        }
                        return;
                    }
                    else {
                        if (id.equals("name_hit")) {
                            if (this.ownerId != leaderId) {
                                return;
                            }
                            ISFramework.consumeTouch(i);
                            // Opens text entry on the current name, with the height taken from
                            // computeHeight.
                            ChatInput.open(this.currentTrade.text, 0, 1, this.setting.computeHeight());
                            return;
                        }
                        if (id.equals("people_hit")) {
                            if (this.ownerId != leaderId) {
                                return;
                            }
                            ISFramework.consumeTouch(i);
                            this.state = MenuState.S_SETTING_CHANGE_MEMBER;
                            return;
                        }
                        else if (id.equals("setting_button_hit0")) {
                            if (this.ownerId != leaderId) {
                                return;
                            }
                            ISFramework.consumeTouch(i);
                            this.state = MenuState.S_SETTING_PASS;
                            return;
                        }
                    }
                }
            }
        }
    }


    /**
     * Not joined always selects frame 4. Joined selects frame 10, except on the large layout with
     * category 3, where the trade mode picks the frame. Mode 3 then branches again on orderIndex.
     */
    private void showTradeMenu() {
        if (GameConfig.groupSubEnabled != 1) {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 4);
        } else if (GameConfig.newGroupMode == 1 && setting.count4 == 3) {
            switch (setting.mode) {
            case 0:
                NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
                break;
            case 1:
                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 17);
                break;
            case 2:
                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 18);
                break;
            case 3:

                // Order types 0 and 2 also build their pickers. Any other orderIndex changes no
                // frame.
                switch (setting.orderIndex) {
                case 0:
                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 19);
                    openSlotPicker();
                    break;

                case 1:
                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 20);
                    break;

                case 2:
                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 21);
                    openColorPicker();
                    break;
                }
                break;
            default:
                NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
                break;
            }
        } else {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
        }
        // The sub menu sprite is drawn whatever frame was chosen above.
        uiDrawer.setTint("/ui/group_menu_sub.dat", 255, 255, 255, 255);
    }


    private void drawSettingConfirm() {
        drawSettingMenu();
        ssaDrawer.draw();
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        uiDrawer.setTint("/ui/group_menu_sub.dat", 255, 255, 255, 255);
        uiDrawer.draw();
        uiDrawer.setTint("/ui/group_menu.dat", 255, 255, 255, 255);
        Painter.drawPartText(ISFramework.getString("group_room_name"), "/ui/group_menu_sub.dat", "setting_str0");
        Painter.drawPartText(ISFramework.getString("group_category"), "/ui/group_menu_sub.dat", "setting_str1");
        Painter.drawPartText(ISFramework.getString("group_password"), "/ui/group_menu_sub.dat", "setting_str2");
        if (currentTrade.message.length() == 0) {
            Painter.drawPartTextCentered(ISFramework.getString("group_pass_none"), "/ui/group_menu_sub.dat", "password_center");
        } else {
            Painter.drawPartTextCentered(currentTrade.message, "/ui/group_menu_sub.dat", "password_center");
        }
        Painter.drawPartText(ISFramework.getString("group_setting_people"), "/ui/group_menu_sub.dat", "setting_str3");
        // An empty room name shows the default title filled with the player's name.
        if (currentTrade.text.length() == 0) {
            Painter.drawPartTextCentered(String.format(ISFramework.getString("group_title_default"), PlayerActor.getInstance().getPlayerName()), "/ui/group_menu_sub.dat", "name_center");
        } else if (GameConfig.newGroupMode == 1) {
            int[] position = NativeUImanager.getPartsPosition("/ui/group_menu_sub.dat", "name_str");
            cursorMenu.setBounds(position);
            cursorMenu.setText(currentTrade.text);
            if (cursorMenu.isOverflowing(centerPartIndex)) {
                cursorMenu.draw();
            } else {
                Painter.drawPartTextCentered(currentTrade.text, "/ui/group_menu_sub.dat", "name_center");
            }
        } else {
            Painter.drawPartTextCentered(currentTrade.text, "/ui/group_menu_sub.dat", "name_center");
        }
        // category indexes categoryNames, which has five entries, so it must stay within 0 to 4.
        // reset returns it to 1.
        Painter.drawPartTextCentered(categoryNames[currentTrade.count4], "/ui/group_menu_sub.dat", "category_center");
        Painter.drawPartTextCentered(currentTrade.lineHeight + ISFramework.getString("system_player"), "/ui/group_menu_sub.dat", "people_center");
        // Only the large layout with mode 1 (the settings change, as drawTitles reads it) labels the
        // buttons for changing settings. Every other case shows the create labels.
        if (GameConfig.newGroupMode == 1 && mode == 1) {
            Painter.drawPartTextCentered(ISFramework.getString("group_change"), "/ui/group_menu_sub.dat", "dialog_button_center0");
            Painter.drawPartTextCentered(ISFramework.getString("group_setting_change"), "/ui/group_menu_sub.dat", "create_center");
        } else {
            Painter.drawPartTextCentered(ISFramework.getString("group_create"), "/ui/group_menu_sub.dat", "dialog_button_center0");
            Painter.drawPartTextCentered(ISFramework.getString("group_create_info"), "/ui/group_menu_sub.dat", "create_center");
        }
        Painter.drawPartTextCentered(ISFramework.getString("back"), "/ui/group_menu_sub.dat", "dialog_button_center1");
    }


    private void handlePasswordInput() {
        // Hits are read with the password dialog frame (2) selected. Frame 5 is set again
        // afterwards, on every path out of the loop.
        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 2);
        int hitCount = NativeUImanager.collectTouchEvents("/ui/group_menu_sub.dat");
        int idx = 0;
        // hitCount is compared against the array index, so it counts entries, not pairs. Each step
        // reads one name and its event.
        while (idx < hitCount) {
            String name = NativeUImanager.touchEventNames[idx];
            String event = NativeUImanager.touchEventNames[idx + 1];
            if (event.equals("DOWN")) {
                if (name.equals("dialog_input_hit")) {
                    ISFramework.consumeTouch(idx);
                    // currentTrade.slotCount is final and always 4, and is passed as the last
                    // argument.
                    ChatInput.open(inputText, 0, 2, currentTrade.slotCount);
                    break;
                } else if (name.equals("dialog_button_hit0")) {
                    ISFramework.consumeTouch(idx);
                    // Confirming copies the typed text as is. An empty text stays empty, which
                    // drawSettingConfirm shows as "no password".
                    currentTrade.message = inputText;
                    // Setting state and nextState together leaves no transition pending.
                    state = nextState = MenuState.S_SETTING_CHANGE;
                    break;
                } else if (name.equals("dialog_button_hit1")) {
                    // The clear button consumes its hit only when there is text to clear. With
                    // empty input the hit is left in place, but the loop still stops.
                    if (inputText.length() != 0) {
                        ISFramework.consumeTouch(idx);
                        inputText = "";
                    }
                    break;
                }
            }
            idx += 2;
        }
        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 5);
    }


    /**
     * Each list is refilled with exactly five entries, so drawItemList always walks rows item1 to
     * item5. The shown amount (cursor) and confirmCount also return to 0.
     */
    private void resetTradeLists() {
        setting.offerList.clear();
        setting.itemList.clear();
        setting.agencyCounts.clear();
        int idx = 0;
        while (idx < 5) {
            setting.offerList.add(new Item());
            setting.itemList.add(new Item());
            setting.agencyCounts.add(Integer.valueOf(0));
            idx++;
        }
        setting.cursor = 0;
        setting.confirmCount = 0;
    }


    private void drawItemList(String prefix) {
        int pos = 0;
        while (pos < setting.offerList.size()) {
            int[] rect;
            // Row keys are 1-based. With prefix "p", pos 0 reads "p_item1_name_str", and its
            // quantity part is "new_p_item1_qty_str".
            String key = prefix + "_item"
                    + Integer.valueOf(pos + 1).toString() + "_name_str";
            rect = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", key);
            // Item id 0 marks an empty slot. The read-only states (decision, enter room, setting
            // check, trade confirm) show a "no item" text, and every other state shows a tap
            // prompt.
            if (((Item) setting.offerList.get(pos)).getItemId() == 0) {
                Painter.setColor(-7829368);
                if (state == MenuState.S_DECISION
                        || state == MenuState.S_ENTER_ROOM
                        || state == MenuState.S_SETTING_CHECK
                        || state == MenuState.S_TRADE_CONFIRM) {
                    Painter.drawPartText(ISFramework.getString("group_menu_trade_create_non_item"),
                            "/ui/group_trade_menu.dat", (prefix + "_item")
                                    + Integer.valueOf(pos + 1).toString()
                                    + "_name_str");
                } else if (state != MenuState.S_ENTER_ROOM) {
                    Painter.drawPartText(ISFramework.getString("group_menu_trade_create_item_tap"),
                            "/ui/group_trade_menu.dat", (prefix + "_item")
                                    + Integer.valueOf(pos + 1).toString()
                                    + "_name_str");
                }
                Painter.setColor(-1);
            } else {
                PartyGroup party = PlayerState.getInstance().getPartyGroup();

                // mode2 6 skips this coloring. Otherwise, when the party is empty or its first
                // member's id differs from ownerId, the row gets the other color unless
                // agencyItems has a non-empty list at this row. Once agencyItems is non-empty it
                // must hold at least one entry per offerList row, or get(pos) throws.
                if (mode2 != 6) {
                    if (party.getMembers().size() <= 0) {
                        Painter.setColor(-65536);
                        if (setting.agencyItems.size() > 0
                                && ((List) setting.agencyItems.get(pos)).size() > 0) {
                            Painter.setColor(-1);
                        }
                    } else if (((PartyGroup.GroupMember) party.getMembers().get(0)).memberId != ownerId) {
                        Painter.setColor(-65536);
                        if (setting.agencyItems.size() > 0
                                && ((List) setting.agencyItems.get(pos)).size() > 0) {
                            Painter.setColor(-1);
                        }
                    }
                }

                // Only in the trade-confirm state, with a non-empty desiredItems and a first party
                // member other than ownerId, does a row show desiredItems's item at the same index.
                // That happens when the entry exists and its id is non-zero. Every other case
                // shows offerList's item.
                if (state == MenuState.S_TRADE_CONFIRM
                        && desiredItems.size() > 0
                        && party.getMembers().size() > 0
                        && ((PartyGroup.GroupMember) party.getMembers().get(0)).memberId != ownerId) {
                    if (desiredItems.size() > 0
                            && desiredItems.size() > pos
                            && ((Item) desiredItems.get(pos)).getItemId() != 0) {
                        ((DragHandler) leftItems.get(pos)).setBounds(rect);
                        ((DragHandler) leftItems.get(pos)).setText(((Item) desiredItems.get(pos)).getNameWithMarks());
                        // When the handler reports overflow it is reset, and drawLabelWithMarks is
                        // skipped for this row. rect[0] and rect[1] are used as the label
                        // position.
                        if (((DragHandler) leftItems.get(pos)).isOverflowing(centerPartIndex)) {
                            ((DragHandler) leftItems.get(pos)).draw();
                        } else {
                            ((Item) desiredItems.get(pos)).drawLabelWithMarks(rect[0], rect[1]);
                        }
                        // Non-stackable items always show a quantity of 1.
                        if (((Item) desiredItems.get(pos)).isConsumable()) {
                            Painter.drawPartText(Integer.valueOf(((Item) setting.offerList.get(pos)).getLevel()).toString(),
                                    "/ui/group_trade_menu.dat", ("new_" + prefix)
                                            + "_item"
                                            + Integer.valueOf(pos + 1).toString()
                                            + "_qty_str");
                        } else {
                            Painter.drawPartText("1", "/ui/group_trade_menu.dat",
                                    ("new_" + prefix) + "_item"
                                            + Integer.valueOf(pos + 1).toString()
                                            + "_qty_str");
                        }
                    } else {
                        ((DragHandler) leftItems.get(pos)).setBounds(rect);
                        ((DragHandler) leftItems.get(pos)).setText(((Item) setting.offerList.get(pos)).getNameWithMarks());
                        if (((DragHandler) leftItems.get(pos)).isOverflowing(centerPartIndex)) {
                            ((DragHandler) leftItems.get(pos)).draw();
                        } else {
                            ((Item) setting.offerList.get(pos)).drawLabelWithMarks(rect[0], rect[1]);
                        }
                        if (((Item) setting.offerList.get(pos)).isConsumable()) {
                            Painter.drawPartText(Integer.valueOf(((Item) setting.offerList.get(pos)).getLevel()).toString(),
                                    "/ui/group_trade_menu.dat", ("new_" + prefix)
                                            + "_item"
                                            + Integer.valueOf(pos + 1).toString()
                                            + "_qty_str");
                        } else {
                            Painter.drawPartText("1", "/ui/group_trade_menu.dat",
                                    ("new_" + prefix) + "_item"
                                            + Integer.valueOf(pos + 1).toString()
                                            + "_qty_str");
                        }
                    }
                } else {
                    ((DragHandler) leftItems.get(pos)).setBounds(rect);
                    ((DragHandler) leftItems.get(pos)).setText(((Item) setting.offerList.get(pos)).getNameWithMarks());
                    if (((DragHandler) leftItems.get(pos)).isOverflowing(centerPartIndex)) {
                        ((DragHandler) leftItems.get(pos)).draw();
                    } else {
                        ((Item) setting.offerList.get(pos)).drawLabelWithMarks(rect[0], rect[1]);
                    }
                    if (((Item) setting.offerList.get(pos)).isConsumable()) {
                        Painter.drawPartText(Integer.valueOf(((Item) setting.offerList.get(pos)).getLevel()).toString(),
                                "/ui/group_trade_menu.dat", ("new_" + prefix)
                                        + "_item"
                                        + Integer.valueOf(pos + 1).toString()
                                        + "_qty_str");
                    } else {
                        Painter.drawPartText("1", "/ui/group_trade_menu.dat",
                                ("new_" + prefix) + "_item"
                                        + Integer.valueOf(pos + 1).toString()
                                        + "_qty_str");
                    }
                }
                Painter.setColor(-1);
            }
            pos++;
        }

        int objCursor = setting.cursor;

        int[] labelRect = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", prefix + "_spina_str1");

        Painter.drawString(ISFramework.getString("spina"), labelRect[0], labelRect[1]);

        int[] valueRect = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", prefix + "_spina_value1");

        // An amount of zero or less shows a placeholder instead of a number. The tap prompt
        // appears only outside the four read-only states.
        if (setting.cursor <= 0) {
            Painter.setColor(-7829368);
            if (state != MenuState.S_DECISION
                    && state != MenuState.S_ENTER_ROOM
                    && state != MenuState.S_SETTING_CHECK
                    && state != MenuState.S_TRADE_CONFIRM) {
                // The value texts end at the part's right edge (valueRect[2]).
                Painter.drawStringRight(ISFramework.getString("group_menu_trade_create_spina_tap"), valueRect[0x2], valueRect[0x1]);
            } else {
                Painter.drawStringRight(ISFramework.getString("group_menu_trade_create_non_spina"), valueRect[0x2], valueRect[0x1]);
            }
            Painter.setColor(-1);
        } else {
            if (mode2 != 6) {
                PartyGroup party = PlayerState.getInstance().getPartyGroup();

                if (party.getMembers().size() <= 0) {
                    Painter.setColor(-1);
                    // With no party, the player's spina is compared with the entered amount. When
                    // the first member is not ownerId, it is compared with party.joinTime
                    // instead.
                    if (PlayerActor.getInstance().money < setting.cursor) {
                        Painter.setColor(-65536);
                    }
                } else if (((PartyGroup.GroupMember) party.getMembers().get(0)).memberId != ownerId) {
                    Painter.setColor(-1);
                    if (PlayerActor.getInstance().money < party.joinTime) {
                        Painter.setColor(-65536);
                    }
                }
            }

            // "%1$,d" groups digits with the default locale's separator, so 1234567 is drawn as
            // "1,234,567". objCursor was read before any drawing, so this shows the amount as it
            // stood when the method began.
            Painter.drawStringRight(String.format("%1$,d", objCursor), valueRect[0x2], valueRect[0x1]);
            // Only region 0 draws the second, formatMoney line under the amount.
            if (AssetPaths.getLanguage() == 0x0) {
                String moneyStr = formatMoney(objCursor);
                int[] moneyRect = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", prefix + "_spina_value2");
                Painter.drawStringRight(moneyStr, moneyRect[0x2], moneyRect[0x1]);
            }
        }
    }


    private void handleTradeInput() {
        int count = NativeUImanager.collectTouchEvents("/ui/group_trade_menu.dat");
        int index = 0x0;
        // hitNames holds name/event pairs, so index steps by 2 and index + 1 is the event. A
        // handled arrow press returns at once, so only one arrow per call takes effect.
        // agency_hit1 does not return, and later pairs are still scanned.
        do {
            if (index >= count)
                return;
            String name = NativeUImanager.touchEventNames[index];
            String status = NativeUImanager.touchEventNames[index + 1];
            if (status.equals("DOWN")) {
                if (name.equals("arrow_hit1")) {
                    ISFramework.consumeTouch(index);
                    // agencyIndex cycles through the indexes of createMenuNames. With three
                    // types, pressing arrow_hit1 at 2 wraps to 0.
                    if (setting.agencyIndex < createMenuNames.length - 1) {
                        setting.agencyIndex += 1;
                        return;
                    }

                    setting.agencyIndex = 0;
                    return;
                }
                if (name.equals("arrow_hit2")) {
                    ISFramework.consumeTouch(index);
                    if (setting.agencyIndex > 0) {
                        setting.agencyIndex -= 1;
                        return;
                    }
                    // The cast is needed because agencyIndex is a short. Pressing arrow_hit2 at 0
                    // wraps to the last index, 2.
                    setting.agencyIndex = (short) (createMenuNames.length - 1);
                    return;
                }
                if (name.equals("agency_hit1")) {
                    ISFramework.consumeTouch(index);
                    List agencyList = new ArrayList();
                    // agencyIndex chooses the category list and sort mode for the picker. Cases 1
                    // and 2 both list CRYSTA items and differ only in sort mode. Any other value
                    // opens nothing but still sets lastHitName and actionCode.
                    switch (setting.agencyIndex) {
                    case 0:
                        agencyList.add(AgencyMenu.Category.USE);
                        agencyMenu.openWithCategories(true, agencyList);
                        agencyMenu.setSortMode(0x1);
                        break;

                    case 1:
                        agencyList.add(AgencyMenu.Category.CRYSTA);
                        agencyMenu.openWithCategories(true, agencyList);
                        agencyMenu.setSortMode(0x2);
                        break;

                    case 2:
                        agencyList.add(AgencyMenu.Category.CRYSTA);
                        agencyMenu.openWithCategories(true, agencyList);
                        agencyMenu.setSortMode(0x3);
                        break;
                    }
                    lastHitName = "agency_hit1";
                    actionCode = 0x1;
                }
            }
            index += 0x2;
        } while (true);
    }


    private void openColorPicker() {
        ColorMenu colorMenu = new ColorMenu();
        int[] position = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_option_center");
        int[] labelPos = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_option_str");
        int[][] hitRegions = new int[3][4];
        hitRegions[0] = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_s_button_str0");
        hitRegions[1] = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_s_button_str1");
        hitRegions[2] = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_s_button_str2");
        int[][] cursorPos = new int[3][4];
        cursorPos[0] = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_s_button_center0");
        cursorPos[1] = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_s_button_center1");
        cursorPos[2] = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_s_button_center2");
        colorButton = colorMenu.new ColorOption("/ui/group_trade_menu.dat", "color_s_button_hit0", "color_s_button_hit1", "color_s_button_hit2", 0x2f, ISFramework.getString("group_menu_trade_create_color_title"), ISFramework.getString("group_menu_trade_create_color_red"), ISFramework.getString("group_menu_trade_create_color_green"), ISFramework.getString("group_menu_trade_create_color_blue"), position, labelPos, cursorPos, hitRegions);
        colorButton.init();
        colorButton.setHeight(position[3] - position[1]);
        colorButton.setValue(PlayerData.getInstance().getSetting(0x2f));
    }


    private void showAgencyDialog() {
        drawCreateMenu();
        // The dialog overlay is drawn only while it is open. The frame is then set back to 4 or 10
        // by groupJoined, the same choice showTradeMenu makes when it is not on the large trade
        // layout.
        if (dialog.isOpen()) {
            ssaDrawer.draw();
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 1);
            NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
            dialog.draw();
            if (GameConfig.groupSubEnabled != 0x1) {
                NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 4);
            } else {
                NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
            }
        }
    }


    private void toggleAgency() {
        int hitCount = NativeUImanager.collectTouchEvents("/ui/group_trade_menu.dat");
        int i = 0;
        while (i < hitCount) {
            String name = NativeUImanager.touchEventNames[i];
            String event = NativeUImanager.touchEventNames[i + 1];
            if (event.equals("DOWN") && name.equals("agency_hit1")) {
                ISFramework.consumeTouch(i);
                // Each DOWN on agency_hit1 flips the flag and the loop does not stop, so two such
                // hits in one call cancel out.
                agencyToggled = agencyToggled ^ true;
                lastHitName = "agency_hit1";
            }
            i += 2;
        }
    }


    private void openSlotPicker() {
        ColorMenu menu = new ColorMenu();
        int[] labelPos = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "slot_s_button_hit1");
        callback = menu.new SlotOption(0x2e, 0x1, 0x2, labelPos, setting.colorA, frameColors);
    }


    private void showPasswordInput() {
        drawCreateMenu();
        ssaDrawer.draw();
        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 2);
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        Painter.setColor(-1);
        // Empty input shows a prompt in the field and draws the decide button in a different
        // color. The color is set back before the back button.
        if (inputText.length() == 0) {
            Painter.drawPartTextCentered(ISFramework.getString("group_input"), "/ui/group_menu_sub.dat", "dialog_input_center");
        } else {
            Painter.drawPartTextCentered(inputText, "/ui/group_menu_sub.dat", "dialog_input_center");
        }
        Painter.drawPartTextCentered(ISFramework.getString("group_input_pass"), "/ui/group_menu_sub.dat", "dialog_title_center0");
        Painter.drawPartTextCentered(ISFramework.getString("group_dialog_pass_enter"), "/ui/group_menu_sub.dat", "dialog_title_center1");
        if (inputText.length() == 0) {
            Painter.setColor(-6515564);
        }
        Painter.drawPartTextCentered(ISFramework.getString("group_decision"), "/ui/group_menu_sub.dat", "dialog_button_center0");
        Painter.setColor(-1);
        Painter.drawPartTextCentered(ISFramework.getString("back"), "/ui/group_menu_sub.dat", "dialog_button_center1");
        if (GameConfig.groupSubEnabled != 0x1) {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 4);
        } else {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
        }
    }


    private void handleMemberListClick() {
        int length = NativeUImanager.collectTouchEvents("/ui/group_trade_menu.dat");
        for (int i = 0; i < length; i += 2) {
            String[] events = NativeUImanager.touchEventNames;
            String key = events[i];
            // Touch events come in pairs of part name and action, hence the step of 2. Only a DOWN
            // on button_hit1 returns to the member list.
            if (events[i + 1].equals("DOWN") && key.equals("button_hit1")) {
                ISFramework.consumeTouch(i);
                this.state = MenuState.S_MEMBERLIST;
                return;
            }
        }
    }


    /**
     * Linear scan by character id; an empty memberList2 gives false.
     */
    private boolean hasMember(int characterId) {
        for (NativeConnection.MemberEntry entry : (List<NativeConnection.MemberEntry>) this.memberList2) {
            if (entry.player.getId() == characterId) {
                return true;
            }
        }
        return false;
    }


    private void drawCreateMenu() {
        // The search list is drawn first so the sub menu and its labels cover it.
        this.drawSearchList();
        this.ssaDrawer.draw();
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        this.uiDrawer.draw();
        Painter.setColor(-1);
        Painter.drawPartText(ISFramework.getString("group_room_name"), "/ui/group_menu_sub.dat", "setting_str0");
        Painter.drawPartText(ISFramework.getString("group_category"), "/ui/group_menu_sub.dat", "setting_str1");
        Painter.drawPartText(ISFramework.getString("group_password"), "/ui/group_menu_sub.dat", "setting_str2");
        Painter.drawPartTextCentered(ISFramework.getString("group_enter_room"), "/ui/group_menu_sub.dat", "create_center");
        Painter.drawPartTextCentered(ISFramework.getString("group_enter"), "/ui/group_menu_sub.dat", "dialog_button_center0");
        Painter.drawPartTextCentered(ISFramework.getString("back"), "/ui/group_menu_sub.dat", "dialog_button_center1");
        // selectedIndex is read under the roomList lock and is only used when it is below the list
        // size, so an empty list draws no room details.
        synchronized (this.roomList) {
            if (this.roomList.size() > this.selectedIndex) {
                GroupSearchEntry entry = (GroupSearchEntry) this.roomList.get(this.selectedIndex);

                if (GameConfig.newGroupMode == 1) {
                    int[] rect = NativeUImanager.getPartsPosition("/ui/group_menu_sub.dat", "name_str");
                    this.cursorMenu.setBounds(rect);
                    this.cursorMenu.setText(entry.text);
                    // Names too wide for the field scroll instead of being centered
                    if (!this.cursorMenu.isOverflowing(this.centerPartIndex)) {
                        Painter.drawPartTextCentered(entry.text, "/ui/group_menu_sub.dat", "name_center");
                    } else {
                        this.cursorMenu.draw();
                    }
                } else {
                    Painter.drawPartTextCentered(entry.text, "/ui/group_menu_sub.dat", "name_center");
                }
                // categoryIndex must index categoryNames, which has five entries (0 to 4).
                Painter.drawPartTextCentered(this.categoryNames[entry.count4], "/ui/group_menu_sub.dat", "category_center");
                // entryState 0 is shown as having no password; any other value is shown as
                // password only.
                if (entry.entryState == 0) {
                    Painter.drawPartTextCentered(ISFramework.getString("group_pass_none"), "/ui/group_menu_sub.dat", "password_center");
                } else {
                    Painter.drawPartTextCentered(ISFramework.getString("group_pass_only"), "/ui/group_menu_sub.dat", "password_center");
                }
            }
        }
    }


    private void handleTradeInput2() {
        int length = NativeUImanager.collectTouchEvents("/ui/group_trade_menu.dat");
        // slot is shared by both branches, but only one branch runs before the method returns, so
        // whichever loop uses it starts from 0.
        int slot = 0;
        for (int i = 0; i < length; i += 2) {
            String[] events = NativeUImanager.touchEventNames;
            String key = events[i];
            if (!events[i + 1].equals("DOWN")) continue;
            if (key.equals("button_hit0")) {
                PartyGroup group = PlayerState.getInstance().getPartyGroup();
                // The branch depends on whether the first party member is ownerId. Each side
                // checks that it can pay its own spina and has room for the items it will receive.
                if (group.getMembers().size() > 0 && ((PartyGroup.GroupMember) group.getMembers().get(0)).memberId != this.ownerId) {
                    if (this.setting.mode == 1 && this.cursorSide != 0) {
                        return;
                    }

                    for (int index = 0; index < this.setting.offerList.size(); ++index) {
                        // agencyItems is read by the same index as offerList, so it needs at
                        // least as many entries. A desired item whose list is still empty blocks
                        // the trade.
                        if (((Item) this.setting.offerList.get(index)).getItemId() != 0 && ((List) this.setting.agencyItems.get(index)).size() == 0) {
                            return;
                        }
                    }

                    // Not enough spina, or the resulting amount would overflow an int
                    if (PlayerActor.getInstance().money < this.setting.cursor || (double) this.setting.confirmCount + PlayerActor.getInstance().money - this.setting.cursor > 2.147483647E9D) {
                        return;
                    }

                    int usedSlots = 0;
                    // usedSlots carries the slots already claimed by earlier items into each
                    // getSlotsNeeded call. A result of -1 ends the attempt with nothing sent.
                    for (; slot < this.setting.itemList.size(); ++slot) {
                        if (((Item) this.setting.itemList.get(slot)).getItemId() != 0) {
                            int needed;
                            // Consumables are checked with their stack count; every other item
                            // counts as a single unit.
                            if (((Item) this.setting.itemList.get(slot)).isConsumable()) {
                                needed = ItemManager.getInstance().getSlotsNeeded(((Item) this.setting.itemList.get(slot)).getItemId(), ((Item) this.setting.itemList.get(slot)).getSlotCount(), usedSlots);
                                if (needed == -1) {
                                    return;
                                }
                            } else {
                                needed = ItemManager.getInstance().getSlotsNeeded(((Item) this.setting.itemList.get(slot)).getItemId(), 1, usedSlots);
                                if (needed == -1) {
                                    return;
                                }
                            }
                            usedSlots += needed;
                        }
                    }
                } else if (group.getMembers().size() > 0 && ((PartyGroup.GroupMember) group.getMembers().get(0)).memberId == this.ownerId) {
                    for (int index = 0; index < this.setting.itemList.size(); ++index) {
                        // An offered item blocks the trade when its uid is no longer found in the
                        // inventory, or when it is dirty or currently equipped. A uid of 0 is
                        // never checked.
                        if (((Item) this.setting.itemList.get(index)).getUid() != 0 && (ItemManager.getInstance().findItemAny(((Item) this.setting.itemList.get(index)).getUid()) != null && ItemManager.getInstance().findItemAny(((Item) this.setting.itemList.get(index)).getUid()).isDirty() || PlayerActor.getInstance().hasItemEquipped(((Item) this.setting.itemList.get(index)).getUid()) || ItemManager.getInstance().findItemAny(((Item) this.setting.itemList.get(index)).getUid()) == null)) {
                            return;
                        }
                    }

                    // Same spina check with the roles swapped: on this side confirmCount is the
                    // amount paid and cursor the amount received, the reverse of the check for the
                    // other member.
                    if (PlayerActor.getInstance().money < this.setting.confirmCount || (double) this.setting.cursor + PlayerActor.getInstance().money - this.setting.confirmCount > 2.147483647E9D) {
                        return;
                    }

                    int usedSlots = 0;
                    for (; slot < this.setting.offerList.size(); ++slot) {
                        if (((Item) this.setting.offerList.get(slot)).getItemId() != 0) {
                            int needed;
                            if (((Item) this.setting.offerList.get(slot)).isConsumable()) {
                                needed = ItemManager.getInstance().getSlotsNeeded(((Item) this.setting.offerList.get(slot)).getItemId(), ((Item) this.setting.offerList.get(slot)).getSlotCount(), usedSlots);
                                if (needed == -1) {
                                    return;
                                }
                            } else {
                                needed = ItemManager.getInstance().getSlotsNeeded(((Item) this.setting.offerList.get(slot)).getItemId(), 1, usedSlots);
                                if (needed == -1) {
                                    return;
                                }
                            }
                            usedSlots += needed;
                        }
                    }
                }

                // Flags are reset and the touch consumed before the trade request, so the same tap
                // is not handled twice.
                this.resetFlags();
                ISFramework.consumeTouch(i);
                NativeConnection.resetGroupTrade(PlayerState.getInstance().getPartyGroup().groupId);
                this.dialog.showMessage(ISFramework.getString("tradeing"), ISFramework.getString("cancel"));
                // Code 3 goes with the trading dialog; the item option dialog in handleItemClick
                // uses 0.
                this.dialogCode = 3;
                return;
            }

            if (key.equals("button_hit1")) {
                ISFramework.consumeTouch(i);
                if (((PartyGroup.GroupMember) PlayerState.getInstance().getPartyGroup().getMembers().get(0)).memberId != this.ownerId) {
                    if (this.setting.mode == 1) {
                        this.cursorSide = 1;
                        this.assignDesiredItems();
                    }

                    if (this.setting.mode == 2) {
                        // Only agencyIndex 0 to 2 open frame 13; 0 asks about the equipped items
                        // with step 0, 1 and 2 open equipment lists with step 1. Any other value
                        // does nothing.
                        switch (this.setting.agencyIndex) {
                            case 0:
                                this.agencyStep = 0;
                                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 13);
                                this.showAgencyEquips();
                                return;
                            case 1:
                                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 13);
                                this.agencyStep = 1;
                                this.refreshTradeItems();
                                return;
                            case 2:
                                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 13);
                                this.agencyStep = 1;
                                this.showEquipMenu();
                                return;
                            default:
                                return;
                        }
                    }

                    // Mode 1 assigns the desired items and then goes back to the member list.
                    this.state = MenuState.S_MEMBERLIST;
                    return;
                }
                // The owner always goes straight back to the member list.
                this.state = MenuState.S_MEMBERLIST;
                return;
            }
        }
    }


    private void drawMemberList2() {
        int[] bounds = this.inviteMenu.getClipRect();
        int scroll = this.inviteMenu.getScrollOffset();
        int itemSize = this.inviteMenu.getRowHeight();
        Painter.setClip(bounds);
        NativeUImanager.gotoFrame("/ui/group_menu_scroll.dat", 4);
        NativeUImanager.setPosition("/ui/group_menu_scroll.dat", 0, 0);
        int[] frame = NativeUImanager.getPartsPosition("/ui/group_menu_scroll.dat", "name_str");
        // The size and get calls run under the list's lock, so they see the same list.
        synchronized (this.groupMembers) {
            int count = this.groupMembers.size();
            int firstIndex = this.inviteMenu.getFirstVisibleIndex();
            // firstIndex + count + 1 is never below count when firstIndex is 0 or more, so this
            // bound is just count. At most 7 rows are drawn from firstIndex. For example,
            // firstIndex 10 and count 12 draw rows 10 and 11.
            int lastIndex = Math.min(firstIndex + count + 1, count);
            for (int index = firstIndex; index < lastIndex && index < firstIndex + 7; ++index) {
                if (this.inviteIndex == index) {
                    Painter.setColor(-1);
                } else {
                    Painter.setColor(-6515564);
                }
                int x = frame[0];
                // Rows are placed at their full list position minus the scroll offset. For
                // example, row height 40, index 3, scroll 100 and frame y 20 give y = 40.
                int y = itemSize * index - scroll + frame[1];
                Painter.drawString(((PartyMember) this.groupMembers.get(index)).getName(), x, y);
            }
        }
        Painter.clearClip();
    }


    private void handleItemClick(String side) {
        int length = NativeUImanager.collectTouchEvents("/ui/group_trade_menu.dat");

        for (int i = 0; i < length; i += 2) {
            String[] events = NativeUImanager.touchEventNames;
            String key = events[i];
            if (events[i + 1].equals("DOWN")) {
                // Hit part names run from side + "_item1_hit" to "_item5_hit" and map to indices 0
                // to 4. offerList must have an entry at the chosen index.
                for (int row = 1; row < 6; ++row) {
                    if (key.equals(side + "_item" + Integer.valueOf(row).toString() + "_hit")) {
                        ISFramework.consumeTouch(i);
                        this.selectedIndex2 = row - 1;
                        this.lastHitName = side + "_item" + Integer.valueOf(row).toString() + "_hit";

                        // A filled row opens the edit / take-off / back dialog; an empty row opens
                        // the item picker instead.
                        if (((Item) this.setting.offerList.get(this.selectedIndex2)).getItemId() != 0) {
                            this.dialogCode = 0;
                            this.dialog.showChoice(((Item) this.setting.offerList.get(this.selectedIndex2)).getNameWithRefine(), ISFramework.getString("edit"), ISFramework.getString("sc_take_off"), ISFramework.getString("back"));
                        } else {
                            this.itemMenu.clear();
                            this.itemMenu.showItemWindow();
                        }
                        // Only the first matching row is handled for this event; the loop then
                        // goes on to the next event.
                        break;
                    }
                }

                if (key.equals(side + "_spina_hit")) {
                    ISFramework.consumeTouch(i);
                    // editIndex 0 ties the text input to the spina field.
                    this.editIndex = 0;
                    int spina = this.setting.cursor;
                    // The current amount is prefilled, and the field starts empty when it is zero.
                    ChatInput.open(spina > 0 ? Integer.valueOf(spina).toString() : "", 0, 2, 10);
                    this.lastHitName = side + "_spina_hit";
                    return;
                }
            }
        }

    }


    private void showTradeState() {
        // orderIndex 0, 1 and 2 select frames 4, 5 and 6; any other value leaves the frame as it
        // is.
        switch (this.setting.orderIndex) {
            case 0:
                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 4);
                this.openSlotPicker();
                break;
            case 1:
                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 5);
                break;
            case 2:
                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 6);
                this.openColorPicker();
        }
    }


    private void drawLogList() {
        List entries = ChatLog.getInstance().getEntries();
        List filtered = ChatLog.getInstance().filterByType(entries, 18);
        int[] bounds = this.listView.getClipRect();
        int scroll = this.listView.getScrollOffset();
        int rowHeight = this.listView.getRowHeight();
        int count = filtered.size();
        int firstIndex = this.listView.getFirstVisibleIndex();
        int lastIndex = Math.min(firstIndex + count + 1, count);
        Painter.setClip(bounds);
        NativeUImanager.gotoFrame("/ui/group_menu_scroll.dat", 3);
        NativeUImanager.setPosition("/ui/group_menu_scroll.dat", 0, 0);
        int[] frame = NativeUImanager.getPartsPosition("/ui/group_menu_scroll.dat", "log_str");

        // The log shows at most 13 rows, taken only from entries of type 18.
        for (int index = firstIndex; index < lastIndex && index < firstIndex + 13; ++index) {
            int x = frame[0];
            int y = rowHeight * index - scroll + frame[1];
            int color = ((ChatLog.LogEntry) filtered.get(index)).getColor();
            String text = ((ChatLog.LogEntry) filtered.get(index)).getText();
            Painter.setColor(color);
            Painter.drawString(text, x, y);
        }

        Painter.clearClip();
    }


    private void checkItemToggle(String side) {
        int length = NativeUImanager.collectTouchEvents("/ui/group_trade_menu.dat");

        for (int i = 0; i < length; i += 2) {
            String[] events = NativeUImanager.touchEventNames;
            String key = events[i];
            if (events[i + 1].equals("DOWN")) {
                for (int row = 1; row < 6; ++row) {
                    if (key.equals(side + "_item" + Integer.valueOf(row).toString() + "_hit")) {
                        ISFramework.consumeTouch(i);
                        int previous = this.selectedIndex2;
                        this.selectedIndex2 = row - 1;
                        this.lastHitName = side + "_item" + Integer.valueOf(row).toString() + "_hit";
                        int current = this.selectedIndex2;
                        // The new row is kept only when it is in range, holds an item, input is
                        // not locked and no desired-item picker is open yet. Otherwise the earlier
                        // selection is restored.
                        if (current != -1 && current < this.setting.offerList.size() && ((Item) this.setting.offerList.get(this.selectedIndex2)).getItemId() != 0 && !this.confirmFlag) {
                            boolean picking = this.active;
                            if (!picking) {
                                // picking is false here, so this opens the picker by setting
                                // active to true.
                                this.active = !picking;
                                continue;
                            }
                        }
                        this.selectedIndex2 = previous;
                    }
                }
            }
        }

    }


    private void sendTradeSettings(GroupDraft draft) {
        this.chatTimeout = 0.0;
        if (GameConfig.newGroupMode == 1) {
            // Staging runs in this order: reset, desired items, reward items, item flags,
            // settings, and the create request last. Keep the request after everything it goes
            // with.
            NativeConnection.resetGroupDataNew();

            int flagIndex = 0;
            for (int index = 0; index < this.setting.offerList.size(); ++index) {
                NativeConnection.groupDesiredSetItem(((Item) this.setting.offerList.get(index)).getItemId(), ((Item) this.setting.offerList.get(index)).getSlots()[0], ((Item) this.setting.offerList.get(index)).getSlots()[1], ((Item) this.setting.offerList.get(index)).getSlotCount(), ((Item) this.setting.offerList.get(index)).getAtk(), ((Item) this.setting.offerList.get(index)).getDef(), ((Item) this.setting.offerList.get(index)).getRefine(), ((Item) this.setting.offerList.get(index)).getStars(), ((Item) this.setting.offerList.get(index)).getFlags(), ((Item) this.setting.offerList.get(index)).getCategory(), ((Item) this.setting.offerList.get(index)).getLevel());
            }

            for (int index = 0; index < this.setting.itemList.size(); ++index) {
                NativeConnection.groupRewardSetItem(((Item) this.setting.itemList.get(index)).getUid(), ((Item) this.setting.itemList.get(index)).getLevel());
            }

            for (; flagIndex < this.setting.agencyCounts.size(); ++flagIndex) {
                NativeConnection.groupSetItemFlagList((Integer) this.setting.agencyCounts.get(flagIndex));
            }

            GroupDraft current = this.setting;
            short agency = current.agencyIndex;
            short order = current.orderIndex;
            // equipSlots and orderSlots hold three entries each, so agencyIndex and orderIndex
            // must be 0 to 2 here. The chosen slot must hold an Item, because the arrays start out
            // filled with null.
            NativeConnection.setGroupTradeSettings(agency, order, (short) current.mode, (short) current.selectedIndex, (short) current.colorA, (short) current.flags, current.cursor, current.confirmCount, current.equipSlots[agency].getUid(), this.setting.orderSlots[this.setting.orderIndex].getUid());
            // An order slot with an item id but no uid is also sent by item id, slot count and
            // atk.
            if (this.setting.orderSlots[this.setting.orderIndex].getUid() == 0 && this.setting.orderSlots[this.setting.orderIndex].getItemId() != 0) {
                NativeConnection.setOrderEquipCrystaItem(this.setting.orderSlots[this.setting.orderIndex].getItemId(), this.setting.orderSlots[this.setting.orderIndex].getSlotCount(), this.setting.orderSlots[this.setting.orderIndex].getAtk());
            }

            // Arguments: category, title, password (message) and member limit (lineHeight).
            NativeConnection.requestGroupCreateNew(draft.count4, draft.text, draft.message, draft.lineHeight);
        } else {
            // Any other server mode sends only the basic create request, with no trade items or
            // settings.
            NativeConnection.requestGroupCreate(draft.count4, draft.text, draft.message, draft.lineHeight);
        }

    }


    private void drawInviteMenu() {
        this.drawGroupMenu();
        this.ssaDrawer.draw();
        Painter.setColor(-1);
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
        NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");
        // The invite button is dimmed while no member is selected (inviteIndex -1).
        if (this.inviteIndex != -1) {
            Painter.setColor(-1);
        } else {
            Painter.setColor(-6515564);
        }

        Painter.drawPartTextCentered(ISFramework.getString("group_invite_group"), "/ui/group_menu_sub.dat", "button_center0");
        Painter.setColor(-1);
        Painter.drawPartTextCentered(ISFramework.getString("back"), "/ui/group_menu_sub.dat", "button_center1");
        // inviteScroll indexes targetNames and must be 0 to 3. Index 3 uses drawMemberList instead
        // of the groupMembers list.
        Painter.drawPartTextCentered(this.targetNames[this.inviteScroll], "/ui/group_menu_sub.dat", "info_center0");
        if (this.inviteScroll != 3) {
            this.drawMemberList2();
        } else {
            this.drawMemberList();
        }

    }


    private void updateItemFlags() {
        // Item flags are handled only when serverMode is 1; the mode picks which side toggles
        // which list.
        if (GameConfig.newGroupMode == 1) {
            if (this.setting.mode == 1) {
                this.checkItemToggle("r");
                this.toggleSelectedItem("l");
            } else if (this.setting.mode == 2) {
                this.checkItemToggle("r");
                this.toggleAgency();
            } else if (this.setting.mode == 3) {
                this.toggleSelectedItem("r");
                this.handleOrderToggle();
            }

            // Each open picker is closed by its own close-button hit, checked separately.
            if (this.active && ShopSubDialog.getInstance().checkCloseHit()) {
                this.active = false;
            }

            if (this.extraPending && ShopSubDialog.getInstance().checkCloseHit()) {
                this.extraPending = false;
            }

            if (this.agencyToggled && ShopSubDialog.getInstance().checkCloseHit()) {
                this.agencyToggled = false;
            }

            if (this.extractionPendingB && ShopSubDialog.getInstance().checkCloseHit()) {
                this.extractionPendingB = false;
            }

        }

    }


    private void requestJoin(int groupId, String password) {
        // chatTimeout is zeroed before each request, as in sendTradeSettings.
        this.chatTimeout = 0.0;

        if (GameConfig.newGroupMode == 1) {
            NativeConnection.requestGroupJoinNew(groupId, password);
        } else {
            NativeConnection.requestGroupJoin(groupId, password);
        }

    }


    private void drawGroupMenu() {
        NativeUImanager.drawSsaOne("/ui/group_menu.dat");
        Painter.setColor(-1);
        Painter.drawPartTextCentered(ISFramework.getString("group_title"), "/ui/group_menu.dat", "menu_center0");
        Painter.drawPartTextCentered(ISFramework.getString("group_target_group"), "/ui/group_menu.dat", "menu_button_center0");
        PartyGroup group = PlayerState.getInstance().getPartyGroup();
        Painter.drawPartTextCentered(ISFramework.getString("group_menu_setting"), "/ui/group_menu.dat", "menu_button_center1");
        Painter.drawPartText(ISFramework.getString("group_room") + ":", "/ui/group_menu.dat", "search_str0");
        if (GameConfig.newGroupMode == 1) {
            // With the trade flag on, the group name goes through cursorMenu's box. It is drawn
            // scrolling while isScrolling reports so. Otherwise it is static text.
            int[] positions = NativeUImanager.getPartsPosition("/ui/group_menu.dat", "search_str1");
            this.cursorMenu.setBounds(positions);
            this.cursorMenu.setText(group.groupName);
            if (this.cursorMenu.isOverflowing(this.centerPartIndex)) {
                this.cursorMenu.draw();
            } else {
                Painter.drawPartText(group.groupName, "/ui/group_menu.dat", "search_str1");
            }
        } else {
            Painter.drawPartText(group.groupName, "/ui/group_menu.dat", "search_str1");
        }
        Painter.drawPartTextCentered(ISFramework.getString("group_menu_remove"), "/ui/group_menu.dat", "menu_button_center2");
        // Trade tips and request only appear with the trade flag on, currentTrade.count4 equal to
        // 3 and a nonzero setting mode.
        if (GameConfig.newGroupMode == 1 && this.currentTrade.count4 == 3 && this.setting.mode != 0) {
            Painter.drawPartTextCentered(ISFramework.getString("group_menu_trade_tips"), "/ui/group_menu.dat", "menu_button_center3");
            // The request button is greyed when the viewer is the leader and the group has fewer
            // than two members.
            if (this.ownerId == group.getLeaderId() && group.getMembers().size() < 2) {
                Painter.setColor(-6515564);
            }
            Painter.drawPartTextCentered(ISFramework.getString("group_menu_trade_request"), "/ui/group_menu.dat", "menu_button_center4");
            Painter.setColor(-1);
        }
        Painter.drawPartTextCentered(ISFramework.getString("back"), "/ui/group_menu.dat", "button_center0");
        Painter.drawPartTextCentered(ISFramework.getString("chat"), "/ui/group_menu.dat", "button_center1");
        Painter.drawPartTextCentered(ISFramework.getString("group_member"), "/ui/group_menu.dat", "member_center");
        // The count is drawn in the warning color once memberCount reaches rank. That color stays
        // set for the capacity text too.
        if (group.memberCount >= group.rank) {
            Painter.setColor(-65536);
        }
        // "%1$2d" pads to width 2, so 5 becomes " 5". Count and capacity are both drawn at
        // member_num_str. The leading spaces in the capacity string keep it from overlapping the
        // count.
        String numberOfMember = String.format("%1$2d", Short.valueOf(group.memberCount));
        Painter.drawPartText(numberOfMember, "/ui/group_menu.dat", "member_num_str");
        String capacity = "  /" + String.format("%1$2d", Short.valueOf(group.rank));
        Painter.drawPartText(capacity, "/ui/group_menu.dat", "member_num_str");
        int[] originalPositions = this.memberCounter.getClipRect();
        int offset = this.memberCounter.getScrollOffset();
        int scrollOffset = this.memberCounter.getRowHeight();
        int max = group.getMembers().size();
        int top = this.memberCounter.getFirstVisibleIndex();
        // For any top of 0 or more this is just max, so the loop never reads past the member list.
        // Example: top 3 with 10 members draws rows 3 to 8, six rows.
        int end = Math.min(top + max + 1, max);
        // The clip must be cleared after the rows so that later drawing is not trimmed.
        Painter.setClip(originalPositions);
        NativeUImanager.gotoFrame("/ui/group_menu_scroll.dat", 2);
        int yPos = 0;
        int i = top;
        // Draws at most six visible member rows
        while (i < end && i < top + 6) {
            // Rows are placed in list coordinates minus the scroll offset. Rows scrolled partly
            // out are trimmed by the clip set above. Example: row 4, row height 40, offset 100
            // gives y = 60.
            yPos = (i * scrollOffset) - offset;
            NativeUImanager.setPosition("/ui/group_menu_scroll.dat", (int) (0 * Painter.getScreenScale().getScaleX()), (int) (yPos * Painter.getScreenScale().getScaleY()));
            NativeUImanager.drawSsaOne("/ui/group_menu_scroll.dat");
            if (max > i) {
                PartyGroup.GroupMember member = (PartyGroup.GroupMember) group.getMembers().get(i);
                // The blacklist color outranks the leader color for the name. Index 0 is treated
                // as the leader.
                if (GameConfig.blacklistFlag == 1 && BlacklistScreen.containsEntry(member.memberId)) {
                    Painter.setColor(-65536);
                } else if (i == 0) {
                    Painter.setColor(-10246974);
                } else {
                    Painter.setColor(-1);
                }
                Painter.drawPartText(member.memberName, "/ui/group_menu_scroll.dat", "member_name_str");
                // The color is reset here, so the blacklist color applies to the name only. The id
                // and level use the leader or normal color.
                if (i == 0) {
                    Painter.setColor(-10246974);
                } else {
                    Painter.setColor(-1);
                }
                if (GameConfig.charaIdFlag == 1 && CharaDataManager.getInstance().isIdVisible()) {
                    String user_id = String.format(ISFramework.getString("chara_id_format"), CharaDataManager.getInstance().getDisplayId(member.memberId));
                    Painter.drawPartText(user_id, "/ui/group_menu_scroll.dat", "member_id_str");
                }
                String lv = String.format("Lv%1$2d", Integer.valueOf(member.role));
                Painter.drawPartTextRight(lv, "/ui/group_menu_scroll.dat", "member_level_str");
                // cursorIndex is compared with a member id, not a row index. The cursor follows
                // the member when rows shift.
                if (member.memberId == this.cursorIndex) {
                    this.confirmDialog.setPosition(0, yPos);
                    this.confirmDialog.draw();
                }
            }
            i++;
        }
        Painter.clearClip();
        drawLogList();
        if (this.dialog.isOpen()) {
            this.dialog.draw();
        }
    }


    private void handleTradeButtons() {
        int button_max_num = NativeUImanager.collectTouchEvents("/ui/group_trade_menu.dat");
        // Hits are stored as name/event pairs
        for (int i = 0; i < button_max_num; i += 2) {
            String button_hit_name = NativeUImanager.touchEventNames[i];
            String event = NativeUImanager.touchEventNames[i + 1];
            if (event.equals("DOWN")) {
                if (button_hit_name.equals("button_hit0")) {
                    ISFramework.consumeTouch(i);
                    validateSettings();
                    // Only the first matching DOWN hit is handled per call. Every branch returns
                    // right after changing state.
                    return;
                } else if (button_hit_name.equals("button_hit1")) {
                    ISFramework.consumeTouch(i);
                    // mode2 values 4, 7, 8 and 9 return to S_SETTING_CHANGE. Every other mode
                    // returns to S_CREATE_SETTING.
                    int i2 = this.mode2;
                    if (i2 != 4 && i2 != 7 && i2 != 8 && i2 != 9) {
                        this.state = MenuState.S_CREATE_SETTING;
                        return;
                    } else {
                        this.state = MenuState.S_SETTING_CHANGE;
                        return;
                    }
                } else if (button_hit_name.equals("anime_hit0")) {
                    ISFramework.consumeTouch(i);
                    if (GameConfig.tradeSelectFlag == 1) {
                        // The left arrow reads nextState but writes state. With tradeSelectFlag
                        // set, it cycles over NORMAL and SELECT only. Otherwise it cycles over
                        // NORMAL through ORDER and wraps from NORMAL to ORDER. Example: with the
                        // flag off, nextState S_TRADE_AGENCY (ordinal 13) gives S_TRADE_SELECT
                        // (12).
                        if (this.nextState.ordinal() > MenuState.S_TRADE_NORMAL.ordinal()) {
                            this.state = MenuState.values()[this.nextState.ordinal() - 1];
                            return;
                        } else {
                            this.state = MenuState.S_TRADE_SELECT;
                            return;
                        }
                    } else if (this.nextState.ordinal() > MenuState.S_TRADE_NORMAL.ordinal()) {
                        this.state = MenuState.values()[this.nextState.ordinal() - 1];
                        return;
                    } else {
                        this.state = MenuState.S_TRADE_ORDER;
                        return;
                    }
                } else if (button_hit_name.equals("anime_hit1")) {
                    ISFramework.consumeTouch(i);
                    if (GameConfig.tradeSelectFlag == 1) {
                        // The right arrow mirrors the left. Past the last trade state of the
                        // active range it wraps back to S_TRADE_NORMAL. With the flag set,
                        // S_TRADE_SELECT (12) fails the test and lands on NORMAL.
                        if (this.nextState.ordinal() < MenuState.S_TRADE_SELECT.ordinal()) {
                            this.state = MenuState.values()[this.nextState.ordinal() + 1];
                            return;
                        } else {
                            this.state = MenuState.S_TRADE_NORMAL;
                            return;
                        }
                    } else if (this.nextState.ordinal() < MenuState.S_TRADE_ORDER.ordinal()) {
                        this.state = MenuState.values()[this.nextState.ordinal() + 1];
                        return;
                    } else {
                        this.state = MenuState.S_TRADE_NORMAL;
                        return;
                    }
                }
            }
        }
    }


    private void drawTargetMenu() {
        // The group menu is drawn first, then shaded, so the target menu sits over it. Nothing
        // more is drawn if the cursor member is no longer in the group.
        drawGroupMenu();
        Painter.setFontSize(this.centerPartIndex);
        PartyGroup group = PlayerState.getInstance().getPartyGroup();
        PartyGroup.GroupMember member = group.findMember(this.cursorIndex);
        if (member != null) {
            this.ssaDrawer.draw();
            NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
            Painter.setColor(-1);
            Painter.drawPartTextCentered(CharaDataManager.getInstance().getDisplayName(member.memberName, member.memberId), "/ui/group_menu_sub.dat", "target_title_center");
            if (GameConfig.reportFlag == 1) {
                Painter.drawPartTextCentered(String.format(ISFramework.getString("acid_format"), ActorRegistry.getInstance().getAccountId(member.memberId)), "/ui/group_menu_sub.dat", "target_acid_center");
            }
            // Trade is greyed when the target has no registered actor or is blacklisted while the
            // blacklist flag is on.
            if (ActorRegistry.getInstance().findActor(this.cursorIndex) == null || (GameConfig.blacklistFlag == 1 && BlacklistScreen.containsEntry(member.memberId))) {
                Painter.setColor(-6515564);
            }
            Painter.drawPartTextCentered(ISFramework.getString("group_target_trade"), "/ui/group_menu_sub.dat", "target_button_center0");
            // The party button is enabled only when parties are available and the target is not
            // blacklisted.
            if (ConfigManager.getInstance().isPartyAvailable() && !BlacklistScreen.containsEntry(member.memberId)) {
                Painter.setColor(-1);
            } else {
                Painter.setColor(-6515564);
            }
            Painter.drawPartTextCentered(ISFramework.getString("group_target_party"), "/ui/group_menu_sub.dat", "target_button_center1");
            if (GameConfig.blacklistFlag == 1 && BlacklistScreen.containsEntry(member.memberId)) {
                Painter.setColor(-6515564);
            } else {
                Painter.setColor(-1);
            }
            Painter.drawPartTextCentered(ISFramework.getString("group_target_friend"), "/ui/group_menu_sub.dat", "target_button_center2");
            Painter.drawPartTextCentered(ISFramework.getString("group_target_mail"), "/ui/group_menu_sub.dat", "target_button_center4");
            GuildProfile guild = PlayerState.getInstance().getStats();
            // Guild invite needs a guild with more than one member and a target that is not
            // blacklisted.
            if (guild != null && 1 < guild.getMemberCount()) {
                if (GameConfig.blacklistFlag == 1 && BlacklistScreen.containsEntry(member.memberId)) {
                    Painter.setColor(-6515564);
                } else {
                    Painter.setColor(-1);
                }
            } else {
                Painter.setColor(-6515564);
            }
            Painter.drawPartTextCentered(ISFramework.getString("group_target_guild"), "/ui/group_menu_sub.dat", "target_button_center3");
            Painter.setColor(-1);
            // Transferring leadership and kicking both share this color. Both are greyed unless
            // the viewer is the leader.
            if (this.ownerId != group.getLeaderId()) {
                Painter.setColor(-6515564);
            }
            Painter.drawPartTextCentered(ISFramework.getString("group_target_master"), "/ui/group_menu_sub.dat", "target_button_center5");
            Painter.drawPartTextCentered(ISFramework.getString("group_target_kick"), "/ui/group_menu_sub.dat", "target_button_center6");
            if (GameConfig.reportFlag == 1) {
                Painter.setColor(-1);
                Painter.drawPartTextCentered(ISFramework.getString("targetmenu_blacklist"), "/ui/group_menu_sub.dat", "target_button_center7");
                Painter.drawPartTextCentered(ISFramework.getString("targetmenu_report"), "/ui/group_menu_sub.dat", "target_button_center8");
            }
            Painter.setColor(-1);
            Painter.drawPartTextCentered(ISFramework.getString("back"), "/ui/group_menu_sub.dat", "target_button_center9");
            if (GameConfig.profileFlag == 1) {
                Painter.setColor(-1);
                Painter.drawPartTextCentered(ISFramework.getString("chara_profile"), "/ui/group_menu_sub.dat", "target_button_center10");
            }
            if (this.dialog.isOpen()) {
                this.dialog.draw();
            }
            if (this.chatPanel != null) {
                this.chatPanel.draw();
            }
        }
    }


    private void handleTradeInput3() {
        int button_max_num = NativeUImanager.collectTouchEvents("/ui/group_trade_menu.dat");
        for (int i = 0; i < button_max_num; i += 2) {
            String button_hit_name = NativeUImanager.touchEventNames[i];
            String event = NativeUImanager.touchEventNames[i + 1];
            if (event.equals("DOWN")) {
                if (button_hit_name.equals("arrow_hit1")) {
                    ISFramework.consumeTouch(i);
                    GroupDraft groupDraft = this.setting;
                    short s = groupDraft.orderIndex;
                    // orderIndex wraps within 0 to createMenuNames.length - 1. With three names, 2
                    // goes to 0 on this arrow. The opposite arrow takes 0 to 2.
                    if (s < this.createMenuNames.length - 1) {
                        groupDraft.orderIndex = (short) (s + 1);
                        showTradeState();
                        // break leaves only the hit loop. The touch loop below still runs this
                        // frame.
                        break;
                    }
                    groupDraft.orderIndex = 0;
                    showTradeState();
                    break;
                } else if (button_hit_name.equals("arrow_hit2")) {
                    ISFramework.consumeTouch(i);
                    GroupDraft groupDraft2 = this.setting;
                    short s2 = groupDraft2.orderIndex;
                    if (s2 > 0) {
                        groupDraft2.orderIndex = (short) (s2 - 1);
                        showTradeState();
                        break;
                    }
                    groupDraft2.orderIndex = (short) (this.createMenuNames.length - 1);
                    showTradeState();
                    break;
                } else if (button_hit_name.equals("order_hit1")) {
                    ISFramework.consumeTouch(i);
                    List invitedCharacterIds = new ArrayList<>();
                    // orderIndex 0 opens the equipment list. Index 1 opens EQUIP items with sort
                    // mode 6. Index 2 opens CRYSTA items with sort mode 4. Other values open
                    // nothing but still record actionCode and lastHitName.
                    short c = this.setting.orderIndex;
                    if (c == 0) {
                        openEquipList();
                    } else if (c != 1) {
                        if (c == 2) {
                            invitedCharacterIds.add(AgencyMenu.Category.CRYSTA);
                            this.agencyMenu.openWithCategories(true, invitedCharacterIds);
                            this.agencyMenu.setSortMode(4);
                        }
                    } else {
                        invitedCharacterIds.add(AgencyMenu.Category.EQUIP);
                        this.agencyMenu.openWithCategories(true, invitedCharacterIds);
                        this.agencyMenu.setSortMode(6);
                    }
                    this.actionCode = 2;
                    this.lastHitName = "order_hit1";
                } else if (button_hit_name.equals("extraction_hit1") || button_hit_name.equals("icon_hit0")) {
                    ISFramework.consumeTouch(i);
                    GroupDraft groupDraft3 = this.setting;
                    // orderSlots[orderIndex] must be non-null here. The draft constructor leaves
                    // every slot null. A slot is selectable only when its slot value is nonzero.
                    if (groupDraft3.orderSlots[groupDraft3.orderIndex].getSlots()[0] != 0) {
                        this.setting.selectedIndex = 0;
                    }
                } else if (button_hit_name.equals("extraction_hit2") || button_hit_name.equals("icon_hit1")) {
                    GroupDraft groupDraft4 = this.setting;
                    if (groupDraft4.orderSlots[groupDraft4.orderIndex].getSlots()[1] != 0) {
                        // Here the hit is accepted only when the slot value is nonzero.
                        ISFramework.consumeTouch(i);
                        this.setting.selectedIndex = 1;
                    }
                }
            }
        }
        // All 15 touch points are polled every frame. measure is a fresh scratch pair for each
        // point. UP is forwarded to callback only.
        for (int i2 = 0; i2 < 15; i2++) {
            TouchPoint tmpTouch = TouchInput.getPoint(i2);
            int[] measure = {0, 0};
            if (TouchInput.getAction(i2) == TouchInput.PointerAction.DOWN) {
                this.colorButton.onTouchDown(tmpTouch, measure);
                this.callback.onTouchDown(tmpTouch, measure);
            } else if (TouchInput.getAction(i2) == TouchInput.PointerAction.MOVE) {
                this.colorButton.onTouchMove(tmpTouch, measure);
                this.callback.onTouchMove(tmpTouch);
            } else if (TouchInput.getAction(i2) == TouchInput.PointerAction.UP) {
                this.callback.onTouchUp();
            }
        }
    }


    private void drawEntryMenu() {
        NativeUImanager.drawSsaOne("/ui/group_menu.dat");
        Painter.setColor(-1);
        Painter.drawPartTextCentered(ISFramework.getString("group_title"), "/ui/group_menu.dat", "menu_center0");
        Painter.drawPartTextCentered(ISFramework.getString("group_search"), "/ui/group_menu.dat", "menu_button_center0");
        Painter.drawPartTextCentered(ISFramework.getString("group_create"), "/ui/group_menu.dat", "menu_button_center1");
        Painter.drawPartTextCentered(ISFramework.getString("back"), "/ui/group_menu.dat", "button_center0");
    }


    private void handleOrderToggle() {
        int button_max_num = NativeUImanager.collectTouchEvents("/ui/group_trade_menu.dat");
        for (int i = 0; i < button_max_num; i += 2) {
            String button_hit_name = NativeUImanager.touchEventNames[i];
            String event = NativeUImanager.touchEventNames[i + 1];
            if (event.equals("DOWN") && button_hit_name.equals("order_hit1")) {
                ISFramework.consumeTouch(i);
                // Each DOWN on order_hit1 flips the flag, so two such hits in one frame cancel
                // out.
                this.extractionPendingB = !this.extractionPendingB;
                this.actionCode = 2;
                this.lastHitName = "order_hit1";
            }
        }
    }


    private void drawTradeItems(String prefix) {
        // inviteRows and the party group's items must hold at least as many entries as
        // setting.itemList, because both are indexed by the same i.
        for (int i = 0; i < this.setting.itemList.size(); i++) {
            // Part keys are 1-based. With prefix "a", item 0 uses "a_item1_name_str", and its
            // quantity uses "new_a_item1_qty_str".
            String tmpKey = prefix + "_item" + Integer.valueOf(i + 1).toString() + "_name_str";
            int[] measure = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", tmpKey);
            // An item id of 0 marks an empty slot.
            if (((Item) this.setting.itemList.get(i)).getItemId() != 0) {
                Painter.setColor(-1);
                PartyGroup partyTrade = PlayerState.getInstance().getPartyGroup();
                // Marks items the leader can no longer hand over
                if (partyTrade.getMembers().size() > 0 && ((PartyGroup.GroupMember) partyTrade.getMembers().get(0)).memberId == this.ownerId && ((Item) partyTrade.reserveSlots.get(i)).getUid() != 0) {
                    // The warning color is used when the leader's item is still in the inventory
                    // but is dirty or currently equipped, or when it is gone from the inventory
                    // altogether.
                    if (ItemManager.getInstance().findItemAny(((Item) this.setting.itemList.get(i)).getUid()) != null && (ItemManager.getInstance().findItemAny(((Item) partyTrade.reserveSlots.get(i)).getUid()).isDirty() || PlayerActor.getInstance().hasItemEquipped(((Item) this.setting.itemList.get(i)).getUid()))) {
                        Painter.setColor(-65536);
                    } else if (ItemManager.getInstance().findItemAny(((Item) this.setting.itemList.get(i)).getUid()) == null) {
                        Painter.setColor(-65536);
                    }
                }
                ((DragHandler) this.inviteRows.get(i)).setBounds(measure);
                ((DragHandler) this.inviteRows.get(i)).setText(((Item) this.setting.itemList.get(i)).getNameWithMarks());
                if (((DragHandler) this.inviteRows.get(i)).isOverflowing(this.centerPartIndex)) {
                    ((DragHandler) this.inviteRows.get(i)).draw();
                } else {
                    ((Item) this.setting.itemList.get(i)).drawLabelWithMarks(measure[0], measure[1]);
                }
                // Consumables show getLevel() as their quantity. Everything else shows a fixed
                // quantity of 1.
                if (((Item) this.setting.itemList.get(i)).isConsumable()) {
                    String tmpKey2 = "new_" + prefix + "_item" + Integer.valueOf(i + 1).toString() + "_qty_str";
                    Painter.drawPartText(Integer.valueOf(((Item) this.setting.itemList.get(i)).getLevel()).toString(), "/ui/group_trade_menu.dat", tmpKey2);
                } else {
                    String tmpKey3 = "new_" + prefix + "_item" + Integer.valueOf(i + 1).toString() + "_qty_str";
                    Painter.drawPartText("1", "/ui/group_trade_menu.dat", tmpKey3);
                    String tmpKey4 = "new_" + prefix + "_item" + Integer.valueOf(i + 1).toString() + "_qty_str";
                    Painter.drawPartText("1", "/ui/group_trade_menu.dat", tmpKey4);
                }
                Painter.setColor(-1);
            } else {
                Painter.setColor(-7829368);
                // In the review states, empty slots read as "none" instead of prompting a tap. The
                // check uses nextState, not state.
                if (this.nextState == MenuState.S_DECISION || this.nextState == MenuState.S_ENTER_ROOM || this.nextState == MenuState.S_SETTING_CHECK || this.nextState == MenuState.S_TRADE_CONFIRM) {
                    String tmpKey5 = prefix + "_item" + Integer.valueOf(i + 1).toString() + "_name_str";
                    Painter.drawPartText(ISFramework.getString("group_menu_trade_create_non_item"), "/ui/group_trade_menu.dat", tmpKey5);
                } else {
                    String tmpKey6 = prefix + "_item" + Integer.valueOf(i + 1).toString() + "_name_str";
                    Painter.drawPartText(ISFramework.getString("group_menu_trade_create_item_tap"), "/ui/group_trade_menu.dat", tmpKey6);
                }
                Painter.setColor(-1);
            }
        }
        int param = this.setting.confirmCount;
        int[] spinBoxPos = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", prefix + "_spina_str1");
        Painter.drawString(ISFramework.getString("spina"), spinBoxPos[0], spinBoxPos[1]);
        int[] spinValuePos = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", prefix + "_spina_value1");
        // A count of 0 or less counts as no spina. The early return also skips the region 0 money
        // line.
        if (this.setting.confirmCount <= 0) {
            Painter.setColor(-7829368);
            if (this.nextState == MenuState.S_DECISION || this.nextState == MenuState.S_ENTER_ROOM || this.nextState == MenuState.S_SETTING_CHECK || this.nextState == MenuState.S_TRADE_CONFIRM) {
                Painter.drawStringRight(ISFramework.getString("group_menu_trade_create_non_spina"), spinValuePos[2], spinValuePos[1]);
            } else {
                Painter.drawStringRight(ISFramework.getString("group_menu_trade_create_spina_tap"), spinValuePos[2], spinValuePos[1]);
            }
            Painter.setColor(-1);
            return;
        }
        // "%,d" groups digits with the default locale's separator, so 1234567 becomes "1,234,567"
        // in an English locale.
        String tmpText = String.format("%1$,d", Integer.valueOf(param));
        // Outside mode2 6, the leader sees the amount in the warning color when the money is
        // below confirmCount.
        if (this.mode2 != 6) {
            PartyGroup partyTrade2 = PlayerState.getInstance().getPartyGroup();
            if (partyTrade2.getMembers().size() > 0 && ((PartyGroup.GroupMember) partyTrade2.getMembers().get(0)).memberId == this.ownerId) {
                Painter.setColor(-1);
                if (PlayerActor.getInstance().money < this.setting.confirmCount) {
                    Painter.setColor(-65536);
                }
            }
        }
        Painter.drawStringRight(tmpText, spinValuePos[2], spinValuePos[1]);
        // Only region 0 gets the second, formatMoney line.
        if (AssetPaths.getLanguage() == 0) {
            String tmpText2 = formatMoney(param);
            int[] spinTextPosition = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", prefix + "_spina_value2");
            Painter.drawStringRight(tmpText2, spinTextPosition[2], spinTextPosition[1]);
        }
    }


    /**
     * Handles the five item slots and the count field of the trade menu. The hits array holds name
     * and state in pairs, so the loop steps by two, and only DOWN presses count. A slot holding an
     * item opens the edit, take off or back choice. An empty slot first copies levels onto the
     * inventory and then opens the agency item menu.
     */
    private void handleTradeItemHits(String prefix) {
        int hitCount = NativeUImanager.collectTouchEvents("/ui/group_trade_menu.dat");
        for (int i = 0; i < hitCount; i += 2) {
            String hitName = NativeUImanager.touchEventNames[i];
            String hitState = NativeUImanager.touchEventNames[i + 1];
            if (!hitState.equals("DOWN")) {
                continue;
            }
            // Hit names item1 to item5 map to cursorIndex2 0 to 4, which index setting.itemList,
            // so that list must have an entry for every slot that can be tapped.
            for (int node = 1; node < 6; node++) {
                if (hitName.equals(prefix + "_item" + Integer.valueOf(node).toString() + "_hit")) {
                    ISFramework.consumeTouch(i);
                    this.cursorIndex2 = node - 1;
                    this.lastHitName = prefix + "_item" + Integer.valueOf(node).toString() + "_hit";
                    if (((Item) this.setting.itemList.get(this.cursorIndex2)).getItemId() != 0) {
                        this.dialogCode = 7;
                        this.dialog.showChoice(((Item) this.setting.itemList.get(this.cursorIndex2)).getNameWithRefine(), ISFramework.getString("edit"), ISFramework.getString("sc_take_off"), ISFramework.getString("back"));
                    } else {
                        // Copy the level of each offered item onto its matching inventory copy
                        // (marks left by picks no longer listed, as in a draft backed out of, are
                        // cleared first)
                        ItemManager.getInstance().clearAllFlags();
                        ArrayList equippedItems = new ArrayList();
                        int duplicateCount = 0;
                        // Non-consumables are matched to their inventory copy by uid alone.
                        // Consumables can share an id, so the n-th entry of an id is paired with
                        // the n-th inventory copy of that id. For example, when two entries share
                        // id and atk, the second one counts one earlier match and updates
                        // matchingItems[1].
                        for (Item equippedItem : (List<Item>) this.setting.itemList) {
                            if (!equippedItem.isConsumable()) {
                                Item clientItem = ItemManager.getInstance().getItemById(equippedItem.getUid());
                                if (clientItem != null) {
                                    clientItem.setLevel(equippedItem.getLevel());
                                }
                            } else {
                                Item clientItem;
                                if (equippedItem.isSpecialCategory()) {
                                    Vector lockedItems = ItemManager.getInstance().getLockedByFlag();
                                    ArrayList matchingItems = new ArrayList();
                                    int idx = 0;
                                    while (idx < lockedItems.size()) {
                                        clientItem = (Item) lockedItems.get(idx++);
                                        if (equippedItem.getItemId() == clientItem.getItemId() && equippedItem.getAtk() == clientItem.getAtk()) {
                                            matchingItems.add(clientItem);
                                        }
                                    }
                                    // This counts earlier entries with the same id and atk. Only
                                    // entries with a uid above zero are added, so others are never
                                    // counted as earlier copies.
                                    idx = equippedItems.size();
                                    int idx2 = 0;
                                    while (idx2 < idx) {
                                        Item otherItem = (Item) equippedItems.get(idx2++);
                                        if (equippedItem.getItemId() == otherItem.getItemId() && equippedItem.getAtk() == otherItem.getAtk()) {
                                            duplicateCount++;
                                        }
                                    }
                                    if (equippedItem.getUid() > 0) {
                                        equippedItems.add(equippedItem);
                                    }
                                    // The duplicate count is only cleared once a copy was updated
                                    if (matchingItems.size() != 0 && ((Item) matchingItems.get(duplicateCount)).getItemId() != 0) {
                                        ((Item) matchingItems.get(duplicateCount)).setLevel(equippedItem.getLevel());
                                        duplicateCount = 0;
                                    }
                                } else {
                                    // Non-special consumables count earlier entries by uid rather
                                    // than by id and atk, and they look up copies by item code
                                    // instead of the locked list.
                                    int idx = equippedItems.size();
                                    int idx2 = 0;
                                    while (idx2 < idx) {
                                        Item otherItem = (Item) equippedItems.get(idx2++);
                                        if (equippedItem.getUid() == otherItem.getUid()) {
                                            duplicateCount++;
                                        }
                                    }
                                    if (equippedItem.getUid() > 0) {
                                        equippedItems.add(equippedItem);
                                    }
                                    Vector items = ItemManager.getInstance().getItemsByCode(equippedItem.getItemId());
                                    if (items != null && items.size() != 0 && ((Item) items.get(duplicateCount)).getItemId() != 0) {
                                        ((Item) items.get(duplicateCount)).setLevel(equippedItem.getLevel());
                                        duplicateCount = 0;
                                    }
                                }
                            }
                        }
                        this.agencyMenu.init();
                        this.agencyMenu.openWith(false);
                        this.agencyMenu.setDetailMode(true);
                        this.agencyMenu.setSortMode(7);
                        this.actionCode = 0;
                    }
                    // This break leaves only the slot loop. Later hits in the same frame are still
                    // handled.
                    break;
                }
            }
            // The count field is prefilled with its current value, or left blank while the value
            // is zero. editIndex 1 records that this field is being edited when the input returns.
            if (hitName.equals(prefix + "_spina_hit")) {
                ISFramework.consumeTouch(i);
                int currentCount = this.setting.confirmCount;
                String text = currentCount > 0 ? Integer.valueOf(currentCount).toString() : "";
                ChatInput.open(text, 0, 2, 10);
                this.editIndex = 1;
                this.lastHitName = prefix + "_spina_hit";
                // This break leaves the hit loop entirely, so hits after the count field are
                // ignored this frame.
                break;
            }
        }
    }


    /**
     * The two arrow animations serve two arrow pairs. Each pair is positioned and then drawn right
     * away, because the second setPosition moves the same animations. Layout coordinates are
     * scaled by the painter's scale to get screen coordinates.
     */
    private void drawMainMenu() {
        drawEntryMenu();
        this.uiDrawer.draw();
        int[] pos1 = NativeUImanager.getPartsPosition(menuFiles[0], "anime_pos0");
        NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int) ((pos1[0]) * Painter.getScreenScale().getScaleX()), (int) ((pos1[1]) * Painter.getScreenScale().getScaleY()));
        pos1 = NativeUImanager.getPartsPosition(menuFiles[0], "anime_pos1");
        NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int) ((pos1[0]) * Painter.getScreenScale().getScaleX()), (int) ((pos1[1]) * Painter.getScreenScale().getScaleY()));
        NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
        NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");
        pos1 = NativeUImanager.getPartsPosition(menuFiles[0], "anime_pos2");
        NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int) ((pos1[0]) * Painter.getScreenScale().getScaleX()), (int) ((pos1[1]) * Painter.getScreenScale().getScaleY()));
        pos1 = NativeUImanager.getPartsPosition(menuFiles[0], "anime_pos3");
        NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int) ((pos1[0]) * Painter.getScreenScale().getScaleX()), (int) ((pos1[1]) * Painter.getScreenScale().getScaleY()));
        NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
        NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");
        Painter.drawPartTextCentered(ISFramework.getString("group_search_start"), MENU_FILE, "button_center1");
        Painter.drawPartText(ISFramework.getString("group_category"), MENU_FILE, "setting_str0");
        Painter.drawPartTextCentered(this.categoryNames[this.categoryIndex], MENU_FILE, "category_center");
        Painter.drawPartText(ISFramework.getString("group_password"), MENU_FILE, "setting_str1");
        Painter.drawPartTextCentered(this.passLabels[this.passIndex], MENU_FILE, "password_center");
    }


    /**
     * This flips extraPending when a slot holding an item is tapped. Taps on an empty slot, or
     * past the end of itemList, put the cursor back where it was and leave the flag unchanged.
     */
    private void toggleSelectedItem(String prefix) {
        int hitCount = NativeUImanager.collectTouchEvents("/ui/group_trade_menu.dat");
        for (int i = 0; i < hitCount; i += 2) {
            String hitName = NativeUImanager.touchEventNames[i];
            String hitState = NativeUImanager.touchEventNames[i + 1];
            if (!hitState.equals("DOWN")) {
                continue;
            }
            int node = 1;
            while (node < 6) {
                if (hitName.equals(prefix + "_item" + Integer.valueOf(node).toString() + "_hit")) {
                    ISFramework.consumeTouch(i);
                    int previousCursor = this.cursorIndex2;
                    this.cursorIndex2 = node - 1;
                    this.lastHitName = prefix + "_item" + Integer.valueOf(node).toString() + "_hit";
                    if (this.cursorIndex2 == -1 || this.cursorIndex2 >= this.setting.itemList.size() || ((Item) this.setting.itemList.get(this.cursorIndex2)).getItemId() == 0) {
                        this.cursorIndex2 = previousCursor;
                        break;
                    } else {
                        this.extraPending = !this.extraPending;
                    }
                    break;
                }
                node++;
            }
        }
    }


    /**
     * Draws the search result list. Rows are laid out by row height minus scroll offset and are
     * clipped to the list bounds. An open dialog is drawn over everything at the end.
     */
    private void drawSearchList() {
        int[] titlePos;
        int[] leaderPos;
        int[] categoryPos;
        int[] playerNumPos;
        drawEntryMenu();
        if (this.roomList.size() == 0) {
            Painter.drawPartTextCentered(ISFramework.getString("group_none_search"), MENU_FILE, "error_center");
        }
        Painter.drawPartTextCentered(ISFramework.getString("group_category") + ":", MENU_FILE, "search_center0");
        Painter.drawPartTextCentered(this.categoryNames[this.categoryIndex], MENU_FILE, "search_center1");
        Painter.drawPartTextCentered(ISFramework.getString("group_password") + ":", MENU_FILE, "search_center2");
        Painter.drawPartTextCentered(this.passLabels[this.passIndex], MENU_FILE, "search_center3");
        Painter.drawPartTextCentered(ISFramework.getString("group_uodate_search"), MENU_FILE, "button_center1");
        int[] listBounds = this.listView.getClipRect();
        int scrollY = this.listView.getScrollOffset();
        int rowStep = this.listView.getRowHeight();
        int listCount = this.roomList.size();
        int startRow = this.listView.getFirstVisibleIndex();
        // With a non-negative top row this always comes to listCount. The five-row limit in the
        // loop is what bounds drawing, so with 12 rooms and top row 3, rows 3 to 7 are drawn.
        int endRow = Math.min(startRow + listCount + 1, listCount);
        Painter.setClip(listBounds);
        NativeUImanager.setPosition(MENU_SCROLL, 0, 0);
        titlePos = NativeUImanager.getPartsPosition(MENU_SCROLL, "search_title_str");
        leaderPos = NativeUImanager.getPartsPosition(MENU_SCROLL, "search_leader_str");
        categoryPos = GameConfig.categoryAlignRight == 1 ? NativeUImanager.getPartsPosition(MENU_SCROLL, "search_category_right") : NativeUImanager.getPartsPosition(MENU_SCROLL, "search_category_str");
        playerNumPos = NativeUImanager.getPartsPosition(MENU_SCROLL, "search_num_str");
        // For scrolling titles the x values at [0] and [2] are moved by the list's left edge.
        if (GameConfig.scrollTitles == 1) {
            titlePos[0] += listBounds[0];
            titlePos[2] += listBounds[0];
        }
        // At most five rows are visible at once
        for (int i = startRow; i < endRow && i < startRow + 5; i++) {
            // For example, with a row height of 40, row 3 and a scroll of 100, the row is drawn at
            // y 20 before scaling.
            int rowY = rowStep * i - scrollY;
            NativeUImanager.setPosition(MENU_SCROLL, 0, (int) (rowY * Painter.getScreenScale().getScaleY()));
            NativeUImanager.drawSsaOne(MENU_SCROLL);
            // The size is checked again under the lock because endRow was taken outside it and the
            // list can shrink in between.
            synchronized (this.roomList) {
                if (this.roomList.size() > i) {
                    GroupSearchEntry entry = (GroupSearchEntry) this.roomList.get(i);
                    if (entry.entryState == 0) {
                        Painter.setColor(-1);
                    } else {
                        Painter.setColor(-3644316);
                    }
                    if (GameConfig.scrollTitles == 1) {
                        ((DragHandler) this.memberList.get(i)).setBounds(titlePos);
                        ((DragHandler) this.memberList.get(i)).setText(entry.text);
                        ((DragHandler) this.memberList.get(i)).draw(listBounds, rowY);
                        // The clip is set again after each scrolling title so that the rest of the
                        // row stays inside the list.
                        Painter.setClip(listBounds);
                    } else {
                        Painter.drawString(entry.text, titlePos[0], rowY + titlePos[1]);
                    }
                    if (GameConfig.categoryAlignRight == 1) {
                        // entry.count4 must be a valid index into categoryNames, from 0 to 4.
                        Painter.drawStringRight(this.categoryNames[entry.count4], categoryPos[0], rowY + categoryPos[1]);
                    } else {
                        Painter.drawString(this.categoryNames[entry.count4], categoryPos[0], rowY + categoryPos[1]);
                    }
                    // Blacklisted leaders are shown in red
                    if (GameConfig.markBlacklisted == 1 && BlacklistScreen.containsEntry(entry.capacity)) {
                        Painter.setColor(-65536);
                    }
                    String leaderText = ISFramework.getString("group_leader") + "\uff1a%1$s";
                    Painter.drawString(String.format(leaderText, CharaDataManager.getInstance().getDisplayName(entry.name, entry.capacity)), leaderPos[0], leaderPos[1] + rowY);
                    // A full group shows its member count in the same color as a blacklisted
                    // leader. Otherwise the count uses the row's state color.
                    if (entry.flagA >= entry.lineHeight) {
                        Painter.setColor(-65536);
                    } else if (entry.entryState == 0) {
                        Painter.setColor(-1);
                    } else {
                        Painter.setColor(-3644316);
                    }
                    // Both strings start at the same point. The second one begins with spaces so
                    // it lands after the count, for example " 3" and then "  / 8".
                    Painter.drawString(String.format("%1$2d", entry.flagA), playerNumPos[0], playerNumPos[1] + rowY);
                    Painter.drawString("  /" + String.format("%1$2d", entry.lineHeight), playerNumPos[0], rowY + playerNumPos[1]);
                }
            }
        }
        Painter.clearClip();
        if (this.dialog.isOpen()) {
            this.ssaDrawer.draw();
            NativeUImanager.drawSsaOne(MENU_SUB);
            this.dialog.draw();
        }
    }


    /**
     * Handles one frame of input for the item picker in the current mode: 1 for desired items, 2
     * for agency, 3 for order slots. While either detail overlay is open, only its close hit is
     * processed.
     */
    private void handleTouchInput() {
        if (TouchInput.getAction(0) == TouchInput.PointerAction.DOWN
                && this.chatIcon.contains(TouchInput.getPoint(0))) {
            ISFramework.touchEffect((int) TouchInput.getPoint(0).x,
                    (int) TouchInput.getPoint(0).y);
            // Mode 3 clears dirty where modes 1 and 2 go to the member list instead.
            int mode1 = this.setting.mode;
            if (mode1 == 1) {
                this.state = MenuState.S_MEMBERLIST;
            } else if (mode1 == 2) {
                this.state = MenuState.S_MEMBERLIST;
            } else if (mode1 == 3) {
                this.dirty = false;
            }
        }
        if (this.cancelled) {
            if (ShopSubDialog.getInstance().checkCloseHit()) {
                this.cancelled = false;
            }
        } else if (this.confirmFlag) {
            if (ShopSubDialog.getInstance().checkCloseHit()) {
                this.confirmFlag = false;
            }
        } else {
            // The count is refreshed before the tap test so the selectable range follows
            // equipItems.
            this.dialogView.handleTouch(this.equipItems.size());
            if (this.dialogView.isTapped()) {
                // In every mode the first tap only moves cursorIndex3 and a second tap on the same
                // row acts. A return on an empty item skips the cursor update and this frame's hit
                // handling.
                int mode1 = this.setting.mode;
                if (mode1 == 1) {
                    if (this.cursorSide == 1) {
                        // A second tap on the same row confirms it
                        if (this.cursorIndex3 == this.dialogView.getSelectedIndex()) {
                            if (((Item) this.equipItems
                                    .get(this.cursorIndex3)).getItemId() != 0) {
                                NativeConnection.addDesiredClientItem(
                                        ((Item) this.equipItems.get(this.cursorIndex3))
                                                .getUid());
                                this.desiredItems.add(
                                        (Item) this.equipItems.get(this.cursorIndex3));
                                assignDesiredItems();
                            } else {
                                return;
                            }
                        }
                        this.cursorIndex3 = this.dialogView.getSelectedIndex();
                    }
                } else if (mode1 == 2) {
                    if (this.agencyStep == 1) {
                        if (this.cursorIndex3 == this.dialogView.getSelectedIndex()) {
                            // agencyIndex 0 sends right away. Index 1 sends only for items whose
                            // uid is 0 and otherwise moves on to slot selection. Index 2 may
                            // reject the item first.
                            short agencyIndex = this.setting.agencyIndex;
                            if (agencyIndex == 0) {
                                this.agencyStep = 0;
                                NativeConnection.groupAgencyClientItem(
                                        ((Item) this.equipItems.get(this.cursorIndex3))
                                                .getUid(),
                                        ((Item) this.equipItems.get(this.cursorIndex3))
                                                .getSlotCount());
                            } else if (agencyIndex == 1) {
                                if (((Item) this.equipItems
                                        .get(this.cursorIndex3))
                                                .getItemId() != 0) {
                                    if (((Item) this.equipItems
                                            .get(this.cursorIndex3)).getUid() == 0) {
                                        this.agencyStep = 0;
                                        NativeConnection
                                                .groupAgencyClientItem(
                                                        ((Item) this.equipItems
                                                                .get(this.cursorIndex3))
                                                                        .getUid(),
                                                        ((Item) this.equipItems
                                                                .get(this.cursorIndex3))
                                                                        .getSlotCount());
                                    } else {
                                        // Step 2 means a slot of the chosen item is picked next,
                                        // through the name_hit entries below.
                                        this.agencyStep = 2;
                                        refreshTradeItems();
                                        GroupMenu.agencyPending = true;
                                    }
                                } else {
                                    return;
                                }
                            } else if (agencyIndex == 2) {
                                if (((Item) this.equipItems
                                        .get(this.cursorIndex3))
                                                .getItemId() != 0) {
                                    // These items cannot be changed into the color they already have
                                    switch (this.setting.equipSlots[this.setting.agencyIndex].getItemId()) {

                                    case 8019:
                                        if (((Item) equipItems.get(cursorIndex3)).getAtk() == 1) {
                                            dialog.showMessage(ISFramework.getString("apostoria_change_same_color"), ISFramework.getString("ok"));
                                            // agencyStep stays at 1 here, so after the message
                                            // another item can be picked.
                                            dialogCode = 1;
                                            break;
                                        }
                                        agencyStep = 0;
                                        NativeConnection.groupAgencyClientItem(((Item) equipItems.get(cursorIndex3)).getUid(), ((Item) equipItems.get(cursorIndex3)).getSlotCount());
                                        break;
                                    case 8021:
                                        if (((Item) equipItems.get(cursorIndex3)).getAtk() == 2) {
                                            dialog.showMessage(ISFramework.getString("apostoria_change_same_color"), ISFramework.getString("ok"));
                                            dialogCode = 1;
                                            break;
                                        }
                                        agencyStep = 0;
                                        NativeConnection.groupAgencyClientItem(((Item) equipItems.get(cursorIndex3)).getUid(), ((Item) equipItems.get(cursorIndex3)).getSlotCount());
                                        break;
                                    case 8020:
                                        if (((Item) equipItems.get(cursorIndex3)).getAtk() == 3) {
                                            dialog.showMessage(ISFramework.getString("apostoria_change_same_color"), ISFramework.getString("ok"));
                                            dialogCode = 1;
                                            break;
                                        }
                                        agencyStep = 0;
                                        NativeConnection.groupAgencyClientItem(((Item) equipItems.get(cursorIndex3)).getUid(), ((Item) equipItems.get(cursorIndex3)).getSlotCount());
                                        break;
                                    default:
                                        agencyStep = 0;
                                        NativeConnection.groupAgencyClientItem(((Item) equipItems.get(cursorIndex3)).getUid(), ((Item) equipItems.get(cursorIndex3)).getSlotCount());
                                        break;
                                    }
                                } else {
                                    return;
                                }
                            }
                        }
                        this.cursorIndex3 = this.dialogView.getSelectedIndex();
                    }
                } else if (mode1 == 3) {
                    if (this.cursorIndex3 == this.dialogView.getSelectedIndex()) {
                        // orderIndex must be 0 to 2, the length of orderSlots.
                        this.setting.orderSlots[this.setting.orderIndex] =
                                (Item) this.equipItems.get(this.dialogView.getSelectedIndex());
                        this.dirty = false;
                    }
                    this.cursorIndex3 = this.dialogView.getSelectedIndex();
                }
            }
            int hitCount = NativeUImanager.collectTouchEvents("/ui/equip3.dat");
            for (int i = 0; i < hitCount; i += 2) {
                String hitName = NativeUImanager.touchEventNames[i];
                String hitState = NativeUImanager.touchEventNames[i + 1];
                if (!hitState.equals("DOWN")) {
                    continue;
                }
                if (hitName.equals("iw_desc_hit")) {
                    ISFramework.consumeTouch(i);
                    int mode1 = this.setting.mode;
                    if (mode1 == 1) {
                        // Each description hit toggles the overlay, and the next frame's close hit
                        // clears it again.
                        this.cancelled ^= true;
                    }
                    if (mode1 == 2) {
                        if (this.agencyStep == 1) {
                            if (this.cursorIndex3 != -1 && this.cursorIndex3 < this.equipItems.size()) {
                                this.cancelled ^= true;
                            }
                        } else if (this.agencyStep == 2) {
                            // In slot selection the overlay only opens when lastIndex names a
                            // nonempty slot of the selected item.
                            int[] slots = ((Item) this.equipItems.get(this.cursorIndex3)).getSlots();
                            if (this.lastIndex != -1 && this.lastIndex < slots.length
                                    && slots[this.lastIndex] != 0) {
                                this.confirmFlag ^= true;
                            }
                        }
                    } else if (mode1 == 3 && this.cursorIndex3 != -1
                            && this.cursorIndex3 < this.equipItems.size()) {
                        this.cancelled ^= true;
                    }
                } else {
                    // The first tap on a slot name only selects it. A second tap on the same one
                    // sends the agency request with that slot index, provided the slot is not
                    // empty, and returns agencyStep to 0.
                    for (int itemNum = 0; itemNum < 5; itemNum++) {
                        if (hitName.equals("name_hit" + itemNum)) {
                            if (this.lastIndex == itemNum) {
                                ISFramework.consumeTouch(i);
                                if (((Item) this.equipItems.get(this.cursorIndex3))
                                        .getSlots()[this.lastIndex] != 0) {
                                    this.agencyStep = 0;
                                    NativeConnection.groupAgencyClientItem(
                                            ((Item) this.equipItems.get(this.cursorIndex3)).getUid(),
                                            this.lastIndex);
                                }
                            } else {
                                this.lastIndex = itemNum;
                                ISFramework.consumeTouch(i);
                            }
                        }
                    }
                }
            }
        }
    }


    private void drawSettingChange() {
        this.drawGroupMenu();
        this.ssaDrawer.draw();
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        this.uiDrawer.draw();
        NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
        NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");
        Painter.setColor(-1);
        Painter.drawPartText(ISFramework.getString("group_room_name"), "/ui/group_menu_sub.dat", "setting_str0");
        Painter.drawPartText(ISFramework.getString("group_category"), "/ui/group_menu_sub.dat", "setting_str1");
        Painter.drawPartText(ISFramework.getString("group_password"), "/ui/group_menu_sub.dat", "setting_str2");
        Painter.drawPartText(ISFramework.getString("group_setting_people"), "/ui/group_menu_sub.dat", "setting_str3");
        Painter.drawPartTextCentered(ISFramework.getString("back"), "/ui/group_menu_sub.dat", "dialog_button_center1");
        PartyGroup party = PlayerState.getInstance().getPartyGroup();
        // For anyone other than the leader, every label drawn from here on in this method uses
        // this grey, since the colour is not set back afterwards.
        if (this.ownerId != party.getLeaderId()) {
            Painter.setColor(-6515564);
        }

        // message is what savePassword stores; when it is empty, the placeholder label is shown
        // instead.
        if (this.currentTrade.message.length() == 0) {
            Painter.drawPartTextCentered(ISFramework.getString("group_setting"), "/ui/group_menu_sub.dat", "setting_button_center0");
        } else {
            Painter.drawPartTextCentered(this.currentTrade.message, "/ui/group_menu_sub.dat", "setting_button_center0");
        }

        if (GameConfig.newGroupMode == 1) {
            int[] nameArea = NativeUImanager.getPartsPosition("/ui/group_menu_sub.dat", "name_hit");
            this.cursorMenu.setBounds(nameArea);
            this.cursorMenu.setText(this.currentTrade.text);
            // In trade mode cursorMenu decides, against centerPartIndex, whether it draws the name
            // itself; otherwise the name is centred as in other modes.
            if (this.cursorMenu.isOverflowing(this.centerPartIndex)) {
                this.cursorMenu.draw();
            } else {
                Painter.drawPartTextCentered(this.currentTrade.text, "/ui/group_menu_sub.dat", "name_center");
            }
        } else {
            Painter.drawPartTextCentered(this.currentTrade.text, "/ui/group_menu_sub.dat", "name_center");
        }

        // count4 indexes categoryNames, so it must stay within 0 to 4.
        Painter.drawPartTextCentered(this.categoryNames[this.currentTrade.count4], "/ui/group_menu_sub.dat", "category_center");
        // Shows lineHeight against a fixed 24 in two-wide fields; 5 prints as " 5 / 24".
        Painter.drawPartTextCentered(String.format("%1$2d / %2$2d", this.currentTrade.lineHeight, (short) 24), "/ui/group_menu_sub.dat", "people_center");
        Painter.drawPartTextCentered(ISFramework.getString("group_change"), "/ui/group_menu_sub.dat", "dialog_button_center0");
        Painter.drawPartTextCentered(ISFramework.getString("group_setting_change"), "/ui/group_menu_sub.dat", "create_center");
    }


    private void drawSettingPass() {
        // The pass dialog is drawn on top of the full settings screen.
        this.drawSettingChange();
        this.ssaDrawer.draw();
        // Frame 2 holds the pass dialog parts. The sub file is put back on frame 5 at the end, and
        // later draws of this file start from that frame.
        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 2);
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        if (this.inputText.length() == 0) {
            Painter.drawPartTextCentered(ISFramework.getString("group_input"), "/ui/group_menu_sub.dat", "dialog_input_center");
        } else {
            Painter.drawPartTextCentered(this.inputText, "/ui/group_menu_sub.dat", "dialog_input_center");
        }

        Painter.drawPartTextCentered(ISFramework.getString("group_input_pass"), "/ui/group_menu_sub.dat", "dialog_title_center0");
        Painter.drawPartTextCentered(ISFramework.getString("group_dialog_pass"), "/ui/group_menu_sub.dat", "dialog_title_center1");
        Painter.drawPartTextCentered(ISFramework.getString("group_decision"), "/ui/group_menu_sub.dat", "dialog_button_center0");
        // The delete label is greyed while the input is empty; the colour goes back to -1 before
        // the frame switch.
        if (this.inputText.length() == 0) {
            Painter.setColor(-6515564);
        }

        Painter.drawPartTextCentered(ISFramework.getString("group_delete"), "/ui/group_menu_sub.dat", "dialog_button_center1");
        Painter.setColor(-1);
        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 5);
    }


    /**
     * Each NativeConnection chat-state slot is polled here. A value of 1 means a request is still
     * running and only feeds checkChatTimeout, and 2 means a result is ready. Writing 3 after
     * handling keeps the same result from being processed again on the next call.
     */
    private void updateNetwork() {
        int createState = NativeConnection.getGroupChatState(0);
        if (GameConfig.newGroupMode == 1) {
            // In trade mode, a finished slot 2 counts as a finished create only while helpShown is
            // set. helpShown is then cleared below instead of posting the chat notice.
            if (helpShown && NativeConnection.getGroupChatState(2) == 2) {
                createState = 2;
            }

            PartyGroup party = PlayerState.getInstance().getPartyGroup();
            // When the first listed member is not this character, a finished slot 14 is handled as
            // a create result as well.
            if (party.getMembers().size() > 0 && ((PartyGroup.GroupMember)party.getMembers().get(0)).memberId != this.ownerId) {
                int changeState = NativeConnection.getGroupChatState(14);
                if (changeState == 2) {
                    createState = 2;
                }
            }
        }

        if (createState != 1) {
            if (createState == 2) {
                int frame;
                int createResult = NativeConnection.getGroupCreateResult();
                if (createResult == 0) {
                    NativeConnection.refreshGroupState();
                    PartyGroup group = PlayerState.getInstance().getPartyGroup();
                    // Returning here leaves slots 0 and 2 at their finished value, so the same
                    // result is read again on the next call. savePassword and the rest of this
                    // method are skipped for this frame.
                    if (group.groupId == 0) {
                        return;
                    }

                    if (GameConfig.newGroupMode == 1) {
                        this.setting.message = this.currentTrade.message;
                        // mode2 mirrors the group_menu frame last chosen. Frames 8, 4 and 9 are
                        // the member-list layouts set in this class, so only a pending decision on
                        // any other frame is treated as a new group.
                        if (this.nextState == GroupMenu.MenuState.S_DECISION && (frame = this.mode2) != 8 && frame != 4 && frame != 9) {
                            this.state = GroupMenu.MenuState.S_CREATE_SUCCESS;
                            this.loadRoomInfo();
                        } else {
                            if (!helpShown) {
                                ChatLog.getInstance().addMessage(18, 0, ISFramework.getTextLines("group_change_setting_new", ((PartyGroup.GroupMember)group.getMembers().get(0)).memberName)[0]);
                                NativeConnection.requestGroupInfoNew();
                            } else {
                                helpShown = false;
                            }

                            this.loadRoomInfo();
                            // count4 3 is the trade entry of categoryNames. A trade room with a
                            // nonzero setting.mode gets frame 9, and a nonzero agencyIndex also
                            // raises agencyPending.
                            if (GameConfig.newGroupMode == 1 && this.currentTrade.count4 == 3 && this.setting.mode != 0) {
                                if (this.setting.agencyIndex != 0) {
                                    this.agencyStep = 1;
                                    agencyPending = true;
                                } else {
                                    this.agencyStep = 0;
                                }

                                NativeUImanager.gotoFrame("/ui/group_menu.dat", 9);
                                this.mode2 = 9;
                            } else if (GameConfig.groupMenuMode == 1) {
                                NativeUImanager.gotoFrame("/ui/group_menu.dat", 8);
                                this.mode2 = 8;
                            } else {
                                NativeUImanager.gotoFrame("/ui/group_menu.dat", 4);
                                this.mode2 = 4;
                            }

                            this.state = GroupMenu.MenuState.S_MEMBERLIST;
                        }

                        NativeConnection.setGroupChatState(0, 3);
                        NativeConnection.setGroupChatState(14, 3);
                    } else {
                        if (this.nextState == GroupMenu.MenuState.S_DECISION) {
                            this.state = GroupMenu.MenuState.S_CREATE_SUCCESS;
                        } else {
                            ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("group_change_setting"));
                        }

                        // Commits the draft. The final failure branch does the reverse, restoring
                        // currentTrade from setting.
                        this.setting = this.currentTrade.copy();
                    }

                    // Runs for every success in both modes: the password just sent is kept for the
                    // settings screen.
                    this.savePassword(this.setting.message);
                } else if (createResult == 7) {
                    if (this.nextState == GroupMenu.MenuState.S_DECISION) {
                        ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("group_change_setting_over"));
                    } else {
                        this.state = GroupMenu.MenuState.S_CREATE_FAIL;
                    }

                    this.loadRoomInfo();
                    if (GameConfig.newGroupMode == 1) {
                        // The state is picked by offset from S_TRADE_NORMAL, so setting.mode 0 to
                        // 3 gives S_TRADE_NORMAL, S_TRADE_SELECT, S_TRADE_AGENCY or S_TRADE_ORDER.
                        // For example, mode 2 gives ordinal 11 + 2 = 13, which is S_TRADE_AGENCY.
                        // Higher modes reach the states after those four, and 14 or more runs past
                        // the 25 values and throws.
                        this.state = GroupMenu.MenuState.values()[GroupMenu.MenuState.S_TRADE_NORMAL.ordinal() + this.setting.mode];
                        this.updateState();
                    }

                    // Runs after updateState, so a member-list frame still overrides the trade
                    // state picked above.
                    frame = this.mode2;
                    if (frame == 8 || frame == 4 || frame == 9) {
                        this.state = GroupMenu.MenuState.S_MEMBERLIST;
                    }

                    NativeConnection.setGroupChatState(14, 3);
                } else if (createResult == 8) {
                    if (this.nextState == GroupMenu.MenuState.S_DECISION) {
                        ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("group_change_setting_trade_fail"));
                    } else {
                        this.state = GroupMenu.MenuState.S_CREATE_FAIL;
                    }

                    this.loadRoomInfo();
                    frame = this.mode2;
                    if (frame == 8 || frame == 4 || frame == 9) {
                        this.state = GroupMenu.MenuState.S_MEMBERLIST;
                    }

                    NativeConnection.setGroupChatState(14, 3);
                } else {
                    if (this.nextState == GroupMenu.MenuState.S_DECISION) {
                        this.state = GroupMenu.MenuState.S_CREATE_FAIL;
                    } else {
                        ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("group_change_setting_fail"));
                    }

                    this.currentTrade = this.setting.copy();
                }

                // Slots 0 and 2 are acknowledged for every result code. Slot 14 is reset only on a
                // trade-mode success and by results 7 and 8.
                NativeConnection.setGroupChatState(0, 3);
                NativeConnection.setGroupChatState(2, 3);
            }
        } else {
            this.checkChatTimeout(0);
        }

        if (NativeConnection.getGroupChatState(1) == 2) {
            // roomList is refilled and read under its own lock. memberList gets one DragHandler
            // per room so the two lists share indices.
            synchronized(this.roomList) {
                this.loadGroupList(this.roomList);
                if (GameConfig.newGroupMode == 1) {
                    this.memberList.clear();

                    for (GroupMenu.GroupSearchEntry entry : (List<GroupMenu.GroupSearchEntry>)this.roomList) {
                        this.memberList.add(new DragHandler());
                    }
                }

                // An empty search result opens the "none found" dialog; the scroll position is
                // reset either way.
                if (this.roomList.size() == 0) {
                    this.dialog.showMessage(new String[]{"", ISFramework.getString("group_none_search")}, "OK");
                }
            }

            this.listView.setScrollOffset(0);
            NativeConnection.setGroupChatState(1, 3);
        }

        int joinState = NativeConnection.getGroupChatState(3);
        if (joinState != 1) {
            // A join result is consumed only while nextState is S_ENTER_CHECK. In any other state
            // slot 3 stays at 2 until then.
            if (joinState == 2 && this.nextState == GroupMenu.MenuState.S_ENTER_CHECK) {
                int joinResult = NativeConnection.getGroupJoinResult();
                GroupMenu.GroupSearchEntry room;
                synchronized(this.roomList) {
                    // The list may have been reloaded since the room was picked. An out-of-range
                    // index acknowledges the join and returns, so the remove and trade slots wait
                    // for the next call.
                    if (this.selectedIndex >= this.roomList.size()) {
                        NativeConnection.setGroupChatState(3, 3);
                        return;
                    }

                    room = (GroupMenu.GroupSearchEntry)this.roomList.get(this.selectedIndex);
                }

                if (joinResult == 0) {
                    this.dialog.showMessage(ISFramework.splitLines(String.format(ISFramework.getString("group_join3"), room.text)), "OK");
                } else if (joinResult == 5) {
                    this.dialog.showMessage(new String[]{"", String.format(ISFramework.getString("group_err_full"))}, "OK");
                } else if (joinResult == 6) {
                    // For result 6, a room whose entryState is 0 gets the three-line message built
                    // from the group_err_pass_none texts.
                    if (room.entryState != 0) {
                        this.dialog.showMessage(new String[]{"", String.format(ISFramework.getString("group_err_pass"))}, "OK");
                    } else {
                        this.dialog.showMessage(new String[]{ISFramework.getString("group_err_pass"), ISFramework.getString("group_err_pass_none1"), ISFramework.getString("group_err_pass_none2")}, "OK");
                    }
                } else {
                    this.dialog.showMessage(ISFramework.splitLines(String.format(ISFramework.getString("group_not_join3"), room.text)), "OK");
                }

                NativeConnection.setGroupChatState(3, 3);
            }
        } else {
            this.checkChatTimeout(3);
        }

        int removeState = NativeConnection.getGroupChatState(4);
        if (removeState == 2) {
            // The remove result is fetched and dropped; only the acknowledgement is needed.
            NativeConnection.getGroupRemoveResult();
            NativeConnection.setGroupChatState(4, 3);
        }

        int tradeState = NativeConnection.getGroupChatState(15);
        PartyGroup tradeGroup = PlayerState.getInstance().getPartyGroup();
        // When slot 15 is 2, this shows the summary, resets slot 16 to 0 and requests trade init.
        // Slot 16 then times out while it is 1 and reloads the room and frame once it is 2. A slot
        // 15 value of 4 closes the dialog and resets the cancel instead.
        if (tradeState != 2) {
            if (tradeState == 4) {
                this.dialog.close();
                this.state = GroupMenu.MenuState.S_MEMBERLIST;
                NativeConnection.resetGroupTradeCancel(tradeGroup.groupId);
                NativeConnection.setGroupChatState(15, 3);
            }
        } else {
            this.showTradeSummary();
            this.chatTimeout = 0.0;
            NativeConnection.setGroupChatState(16, 0);
            NativeConnection.requestGroupTradeInit(tradeGroup.groupId);
            this.state = GroupMenu.MenuState.S_MEMBERLIST;
            NativeConnection.setGroupChatState(15, 3);
        }

        int tradeInitState = NativeConnection.getGroupChatState(16);
        if (tradeInitState == 1) {
            this.checkChatTimeout(16);
        } else if (tradeInitState == 2) {
            NativeConnection.refreshGroupState();
            this.loadRoomInfo();
            // Uses the same frame choice as after a successful create and in load: 9 for a trade
            // room with a mode, 8 when groupMenuMode is 1, otherwise 4. mode2 has to change with
            // every gotoFrame, because later checks read mode2 rather than the native frame.
            if (GameConfig.newGroupMode == 1 && this.currentTrade.count4 == 3 && this.setting.mode != 0) {
                NativeUImanager.gotoFrame("/ui/group_menu.dat", 9);
                this.mode2 = 9;
            } else if (GameConfig.groupMenuMode == 1) {
                NativeUImanager.gotoFrame("/ui/group_menu.dat", 8);
                this.mode2 = 8;
            } else {
                NativeUImanager.gotoFrame("/ui/group_menu.dat", 4);
                this.mode2 = 4;
            }

            NativeConnection.setGroupChatState(16, 3);
        }
    }


    private void drawTradeAgency() {
        Painter.drawPartTextCentered(ISFramework.getString("group_menu_trade_create_desired_item"), "/ui/group_trade_menu.dat", "menu_item_center0");
        Painter.drawPartTextCentered(ISFramework.getString("group_menu_trade_create_agency_contents"), "/ui/group_trade_menu.dat", "menu_item_center1");
        // agencyIndex indexes both createMenuNames and equipSlots, each three long, so it must
        // stay within 0 to 2.
        Painter.drawPartTextCentered(this.createMenuNames[this.setting.agencyIndex], "/ui/group_trade_menu.dat", "l_type_center");
        Painter.drawPartTextCentered(ISFramework.getString("group_menu_trade_create_agency_use_item"), "/ui/group_trade_menu.dat", "agency_item_title_center");
        Painter.drawPartTextCentered(ISFramework.getString(""), "/ui/group_trade_menu.dat", "agency_item_center");
        this.drawItemList("r");
        if (this.setting.equipSlots[this.setting.agencyIndex].getItemId() != 0) {
            int[] itemArea = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "agency_item_center");
            int labelWidth = (int)Painter.getStringWidth(this.setting.equipSlots[this.setting.agencyIndex].getSlotLabel());
            // The label is placed half its width left of itemArea[2]; for example, 400 with a
            // 120-wide label gives x 340.
            this.setting.equipSlots[this.setting.agencyIndex].drawLabelWithMarks(itemArea[2] - labelWidth / 2, itemArea[1]);
        } else {
            Painter.setColor(-7829368);
            Painter.drawPartTextCentered(ISFramework.getString("group_menu_trade_create_item_tap"), "/ui/group_trade_menu.dat", "agency_item_center");
        }

    }


    /**
     * Stays on the fail dialog and returns to the create settings once the dialog reports
     * finished.
     */
    private void updateCreateFail() {
        this.dialog.update();
        if (this.dialog.isFinished()) {
            this.dialog.close();
            this.state = GroupMenu.MenuState.S_CREATE_SETTING;
        }
    }


    @Override
    public void load() {
        for (String menuFile : menuFiles) {
            NativeUImanager.loadSsaFileB(AssetPaths.basePath, menuFile, partsFiles[0], 2.0F);
            NativeUImanager.AddBmpFile(AssetPaths.basePath, menuFile, partsFiles[1]);
        }

        if (GameConfig.newGroupMode == 1) {
            NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/group_trade_menu.dat", partsFiles[2]);
            NativeUImanager.loadSsaFileB(AssetPaths.basePath, "/ui/equip3.dat", partsFiles[0], 1.0F);
            NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/equip3.dat", partsFiles[2]);
            NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/equip3.dat", partsFiles[1]);
            // The null0 position is read after moving equip3 to frame 12, so equipIndex takes its
            // value from that frame.
            NativeUImanager.gotoFrame("/ui/equip3.dat", 12);
            this.equipIndex = NativeUImanager.getPartsPosition("/ui/equip3.dat", "null0")[0];
            NativeUImanager.loadSsaFileB(AssetPaths.basePath, "/ui/equip_menu_button.dat", partsFiles[0], 1.0F);
            NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/equip_menu_button.dat", partsFiles[2]);
            NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/equip_menu_button.dat", partsFiles[1]);
            NativeUImanager.gotoFrame("/ui/equip3.dat", 12);
            NativeUImanager.gotoFrame("/ui/equip_menu_button.dat", 1);
        }

        this.nextState = GroupMenu.MenuState.S_INIT;
        // A group id above zero opens the member list directly; trade mode also asks for fresh
        // group info.
        if (PlayerState.getInstance().getGroupId() > 0) {
            this.state = GroupMenu.MenuState.S_MEMBERLIST;
            if (GameConfig.newGroupMode == 1) {
                NativeConnection.requestGroupInfoNew();
            }
        } else {
            this.state = GroupMenu.MenuState.S_NON_GROUP;
        }

        // At load, trade mode always uses frame 9, whatever the category or mode.
        if (GameConfig.newGroupMode == 1) {
            NativeUImanager.gotoFrame("/ui/group_menu.dat", 9);
            this.mode2 = 9;
        } else if (GameConfig.groupMenuMode == 1) {
            NativeUImanager.gotoFrame("/ui/group_menu.dat", 8);
            this.mode2 = 8;
        } else {
            NativeUImanager.gotoFrame("/ui/group_menu.dat", 4);
            this.mode2 = 4;
        }

        int[] subArea = NativeUImanager.getPartsPosition("/ui/group_menu.dat", "sub_singlesize");
        // Width and height are index 2 minus 0 and index 3 minus 1; for example {10, 20, 110, 70}
        // gives 100 by 50.
        this.confirmDialog = new ColorRect(0, 0, subArea[2] - subArea[0], subArea[3] - subArea[1]);
        this.confirmDialog.setColors(1090519039, 1090519039, 1090519039, 1090519039);
        this.centerPartIndex = Painter.setPart("/ui/group_menu.dat", "menu_center0");
        this.dialog.close();
        this.dialog.close();
        this.inputText = "";
        this.categoryIndex = 0;
        this.passIndex = 0;
        this.roomList.clear();
        this.selectedIndex = 0;
        this.listOffset = 0;
        PlayerActor player = PlayerActor.getInstance();
        this.ownerId = player.getTargetId();
        this.inviteIndex = -1;
        this.inviteScroll = 0;
        this.chatTimeout = 0.0;
        ChatInput.reset();
        if (GameConfig.newGroupMode == 1) {
            this.initChatIcon();
            ColorMenu factory = new ColorMenu();
            int[] emptyRect = new int[4];
            int[][] emptyRects = new int[3][4];
            this.colorButton = factory.new ColorOption("/ui/group_trade_menu.dat", "color_s_button_hit0", "color_s_button_hit1", "color_s_button_hit2", 47, "", "", "", "", emptyRect, emptyRect, emptyRects, emptyRects);

            // Fills the draft's slots with empty items before anything reads them, because
            // drawTradeAgency calls getItemId on equipSlots. Only setting gets them here, not
            // currentTrade.
            for (int i = 0; i < 3; ++i) {
                this.setting.equipSlots[i] = new Item();
                this.setting.orderSlots[i] = new Item();
            }

            this.itemMenu.loadResources();
            this.agencyMenu.init();
            this.itemSlots[0] = new ButtonGroup();
            this.itemSlots[0].load("ui.zip", GroupMenu.checkIconPaths[0]);
            this.itemSlots[1] = new ButtonGroup();
            this.itemSlots[1].load("ui.zip", GroupMenu.checkIconPaths[1]);
            // Both check icons are square, twice the height of menu_center0.
            this.itemSlots[0].setSize(this.centerPartIndex * 2, this.centerPartIndex * 2);
            this.itemSlots[1].setSize(this.centerPartIndex * 2, this.centerPartIndex * 2);
            this.loadRoomInfo();
            this.openSlotPicker();
            this.openColorPicker();
            this.lastIndex = 0;
            this.lastOffset = 0;
            this.resetFlags();
        }

        this.chatPanel = null;
    }


    // Merges the item into matching stacks of the order list (at most 99 each); what is left
    // goes into the selected slot.
    public void addOrderItem(Item item) {
        int remaining = item.getLevel();

        int overflow;
        // Stacks are scanned from the end and matched by uid and atk, with getLevel as the count.
        // For example, a matching stack at 90 with 15 incoming becomes 99, and the remaining 6
        // moves on to earlier matches, then into the slot at cursorIndex2.
        for (int index = this.setting.itemList.size() - 1; index >= 0; --index) {
            if (item.getUid() == ((Item)this.setting.itemList.get(index)).getUid() && item.getAtk() == ((Item)this.setting.itemList.get(index)).getAtk()) {
                Item stack = (Item)this.setting.itemList.get(index);
                int total = stack.getLevel() + remaining;
                overflow = 0;
                if (total > 99) {
                    remaining = total - 99;
                    total = 99;
                    overflow = remaining;
                } else if (total < 0) {
                    overflow = total;
                    total = 0;
                }

                if (total > 0) {
                    stack.setLevel(total);
                } else {
                    // An emptied stack is replaced by a blank Item, so list positions do not
                    // shift.
                    this.setting.itemList.set(index, new Item());
                }

                // An exact fit ends here, including a total of exactly 0.
                if (overflow == 0) {
                    return;
                }

                remaining = overflow;
            }
        }

        // This changes the caller's item. The stored entry is a clone that overwrites whatever
        // sits at cursorIndex2.
        item.setLevel(remaining);
        if (item.getLevel() > 0) {
            this.setting.itemList.set(this.cursorIndex2, item.clone());
        }

    }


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
        releaseChatPanel();
    }

    /** Releases the tell panel, if one is open. */
    private void releaseChatPanel() {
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
                            drawTradeOverlays();
                        } else if (setting.mode == 2) {
                            drawMenu();
                            drawTradeAgency();
                            drawTitles();
                            drawTradeOverlays();
                        } else if (setting.mode == 3) {
                            drawMenu();
                            drawOrderPanel();
                            drawTitles();
                            drawTradeOverlays();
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
                            drawTradeOverlays();
                        } else if (setting.mode == 2) {
                            drawMenu();
                            drawTradeAgency();
                            if( nextState != MenuState.S_SETTING_CHECK ) {
                                drawTitles();
                            }
                            drawTradeOverlays();

                        } else if (setting.mode == 3) {
                            drawMenu();
                            drawOrderPanel();
                            if( nextState != MenuState.S_SETTING_CHECK ) {
                                drawTitles();
                            }
                            drawTradeOverlays();

                        } else {
                            drawSettingConfirm();
                        }
                    } else {
                        drawSettingConfirm();
                    }
                    applySelectedItems();
                } else {
                    drawSettingConfirm();
                }
                break;
            case S_MEMBERLIST:
                drawGroupMenu();
                break;
            case S_SETTING_CHANGE:
            case S_SETTING_CHANGE_MEMBER:
                drawSettingChange();
                break;
            case S_SETTING_PASS:
                drawSettingPass();
                break;
            case S_MEMBER_TARGET:
                drawTargetMenu();
                break;
            case S_INVITE_GROUP:
                drawInviteMenu();
                break;

            case S_TRADE_NORMAL:
                drawMenu();
                drawTradeOverlays();
                break;
            case S_TRADE_SELECT:
                drawMenu();
                refreshTradeMenu();
                drawTradeOverlays();
                break;
            case S_TRADE_AGENCY:
                drawMenu();
                drawTradeAgency();
                drawTradeOverlays();
                break;
            case S_TRADE_ORDER:
                drawMenu();
                drawOrderPanel();
                drawTradeOverlays();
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
                    drawTradeOverlays();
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
                    drawTradeAgency();
                    checkTradeConfirm();
                    drawTradeOverlays();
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
                            drawExCrystaInfo();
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
                    drawTradeOverlays();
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
                    handleSearchListInput();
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
                    closeDialog();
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
                    handlePasswordInput();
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
                    // A tap while any overlay is open goes to the open overlays (agency menu,
                    // dialog, item menu). It never reaches the trade buttons or item slots.
                    if (!agencyMenu.isOpen() && !dialog.isOpen() && !itemMenu.isItemFrameOpen() ) {
                        handleTradeButtons();
                        handleItemClick("r");
                        handleTradeItemHits("l");
                        return;
                    }
                    if( agencyMenu.isOpen() ) {
                        agencyMenu.handleInput();
                    }
                    if( dialog.isOpen() ) {
                        dialog.update();
                    }
                    if( itemMenu.isItemFrameOpen() ) {
                        itemMenu.handleInput();
                    }
                    break;
                case S_TRADE_AGENCY:
                    if (!agencyMenu.isOpen() && !dialog.isOpen() && !itemMenu.isItemFrameOpen() ) {
                        handleTradeButtons();
                        handleTradeInput();
                        handleItemClick("r");
                        return;
                    }
                    // Unlike S_TRADE_SELECT, these three calls are made without checking which
                    // overlay is open.
                    agencyMenu.handleInput();
                    dialog.update();
                    itemMenu.handleInput();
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
                        handleTradeItemHits("r");
                        return;
                    }
                    agencyMenu.handleInput();
                    dialog.update();
                    return;
                case S_TRADE_CONFIRM:
                    // An open dialog takes the tap, and that is all that happens.
                    if( dialog.isOpen() ) {
                        dialog.update();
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
            updateNetwork();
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
                    updateCreateFail();
                    break;
                case S_ENTER_INPUT_PASS:
                    checkCodeInput();
                    break;
                case S_ENTER_ROOM:
                case S_DECISION:
                case S_SETTING_CHECK:
                    if (GameConfig.newGroupMode == 1) {
                        updateTradeScreen();
                    }
                    break;
                case S_MEMBERLIST:
                    refreshGroupState();
                    break;
                case S_SETTING_CHANGE:
                    updateTitleFromInput();
                    break;
                case S_SETTING_PASS:
                    updateCodeInput();
                    break;
                case S_SETTING_CHANGE_MEMBER:
                    applyGroupLimit();
                    break;
                case S_MEMBER_TARGET:
                    applyMemberAction();
                    break;
                case S_INVITE_GROUP:
                    updateListCounts();
                    break;
                case S_TRADE_NORMAL:
                    updateTradeScreen();
                    break;
                case S_TRADE_SELECT:
                    updateTradeScreen();
                    break;
                case S_TRADE_AGENCY:
                    updateTradeScreen();
                    break;
                case S_TRADE_ORDER:
                    updateTradeScreen();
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
                        updateTradeScreen();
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
    * One parsed group from the group list. Outside trade mode 1 the extended fields are never read
    * and keep these defaults, such as groupId -1 and itemCount 1.
    */
   public class GroupSearchEntry extends ComponentBase {
      public short minLevel = 0;
      public short maxLevel = 0;
      public int memberCount = 0;
      public int capacity2 = 0;
      public int confirmed = 0;
      public Item buyItem;
      public Item agencyItem;
      public int itemCount = 1;
      public int groupId = -1;
      public int countW = 0;
      public List members = new ArrayList();
      public List entries = new ArrayList();
      public List blacklist = new ArrayList();
      public List ids = new ArrayList();
      public int count = 0;
      public int capacity = 0;
      public String name = "";
      public short flagA = 0;
      public short entryState = 0;

      public GroupSearchEntry() {
      }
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


    /**
     * The four S_TRADE_ states must stay consecutive and in mode order (0 normal, 1 select, 2
     * agency, 3 order), because handleMenuHits picks one by ordinal offset.
     */
    private enum MenuState {
        S_INIT,
        S_NON_GROUP,
        S_CREATE_SETTING, S_CREATE_PASS, S_CREATE_MEMBER, S_DECISION, S_SETTING_CHECK, S_CREATE_SUCCESS, S_CREATE_FAIL,
        S_SEARCH, S_SEARCH_LIST,
        S_TRADE_NORMAL, S_TRADE_SELECT, S_TRADE_AGENCY, S_TRADE_ORDER,
        S_ENTER_ROOM, S_ENTER_INPUT_PASS, S_ENTER_CHECK,
        S_MEMBERLIST, S_SETTING_CHANGE, S_SETTING_PASS, S_SETTING_CHANGE_MEMBER, S_MEMBER_TARGET, S_INVITE_GROUP,
        S_TRADE_CONFIRM,
    }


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

      public GroupDraft() {
         super();
      }

      @Override
      public void reset() {
         super.reset();
         this.message = "";
      }

      /**
       * Object.clone is shallow: the copy shares offerList, itemList, agencyItems, agencyCounts
       * and the slot arrays with the original. The class implements Cloneable, so the null return
       * is not reached.
       */
      public GroupDraft copy() {
         try {
            return (GroupDraft)super.clone();
         } catch (CloneNotSupportedException e) {
            return null;
         }
      }
   }
}
