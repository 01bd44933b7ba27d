package app.group;

import app.core.ErrorLogger;
import app.core.FrameTimer;
import app.core.GameConfig;
import app.input.ChatInput;
import app.skill.Item;
import app.skill.ItemInfo;
import app.skill.ItemManager;
import app.skill.PartyGroup;
import app.skill.PlayerState;
import app.skill.ShopSubDialog;
import app.ui.party.ButtonGroup;
import app.ui.party.ColorRect;
import app.ui.party.GraphicsFlush;
import app.ui.party.Painter;
import app.ui.party.SsaView;
import app.ui.party.UiDrawer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import game.battle.PlayerActor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class GroupMenu extends BaseScreen {
   private static final String[] menuFiles = new String[]{"/ui/group_menu.dat", "/ui/group_menu_sub.dat", "/ui/group_menu_scroll.dat", "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat", "/ui/group_trade_menu.dat"};
   private static final String[] partsFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};
   static final String[] checkIconPaths = new String[]{"ui/icon/icon_check0.dat", "ui/icon/icon_check1.dat"};
   private static final int[] frameColors = new int[]{-15638511, -15638511, -10420384, -10420384};
   public static boolean helpShown = false;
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
   private int inviteIndex;
   private int inviteScroll;
   private String memoText;
   private int ownerId;
   private double chatTimeout;
   private ColorMenu.ColorOption colorButton;
   private ColorMenu.SlotOption callback;
   private ChatPanel chatPanel;
   public final String[] categoryNames = new String[]{ISFramework.getString("group_category_all"), ISFramework.getString("group_category_idle"), ISFramework.getString("group_category_party"), ISFramework.getString("group_category_trade"), ISFramework.getString("group_category_guild")};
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
   private int itemStep;
   private List equipItems;
   private int equipIndex;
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
   private int dialogAction;
   private Popup popup;
   private List memberList2;
   private ItemSearchWindow itemMenu;
   private ItemMenuDialog agencyMenu;
   private ButtonGroup[] itemSlots;
   private ListScroller dialogView;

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
         this.agencyMenu = new ItemMenuDialog();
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
      if (ChatInput.isFinished()) {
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
         PartyGroup g = PlayerState.getInstance().getParty();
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

            if (check && (double)PlayerActor.getInstance().getSpina() < (double)this.setting.cursor) {
               Painter.setColor(-65536);
               Painter.drawPartTextCentered(ISFramework.getString("group_trade_confirm_not_check_spina"), "/ui/group_trade_menu.dat", "check_use_item_center");
               Painter.setColor(-1);
               check = false;
            }

            // the resulting spina must still fit in an int
            if (check && (double)this.setting.confirmCount + (double)PlayerActor.getInstance().getSpina() - (double)this.setting.cursor > 2.147483647E9) {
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
                  if (ItemManager.getInstance().findItemAny(((Item)this.setting.itemList.get(i)).getUid()) != null && (ItemManager.getInstance().findItemAny(((Item)this.setting.itemList.get(i)).getUid()).hasLockFlag() || PlayerActor.getInstance().isEquipped(((Item)this.setting.itemList.get(i)).getUid()))) {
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

            if (check && (double)PlayerActor.getInstance().getSpina() < (double)this.setting.confirmCount) {
               Painter.setColor(-65536);
               Painter.drawPartTextCentered(ISFramework.getString("group_trade_confirm_not_check_spina_reward"), "/ui/group_trade_menu.dat", "check_use_item_center");
               Painter.setColor(-1);
               check = false;
            }

            // the resulting spina must still fit in an int
            if (check && (double)this.setting.cursor + (double)PlayerActor.getInstance().getSpina() - (double)this.setting.confirmCount > 2.147483647E9) {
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
         if (((PartyGroup.GroupMember)PlayerState.getInstance().getParty().getMembers().get(0)).memberId == this.ownerId) {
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
         if (((PartyGroup.GroupMember)PlayerState.getInstance().getParty().getMembers().get(0)).memberId == this.ownerId) {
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
      if (ChatInput.isFinished() && ChatInput.getText().length() == 4) {
         this.inputText = ChatInput.getText();
      }

   }

   public class GroupSearchEntry extends ComponentBase {
      public Item agencyItem;
      public Item buyItem;
      public short minLevel = 0;
      public short maxLevel = 0;
      public int memberCount = 0;
      public int capacity2 = 0;
      public int confirmed = 0;
      public int countW = 1;
      public int members = -1;
      public int groupId = 0;
      public List entries = new ArrayList();
      public List blacklist = new ArrayList();
      public List ids = new ArrayList();
      public List counts = new ArrayList();
      public int count = 0;
      public int capacity = 0;
      public String name = "";
      public short flagA = 0;
      public short entryState = 0;

      public GroupSearchEntry() {
         super();
      }
   }

   public abstract class ComponentBase {
      public final short minCount = 1;
      /**
       * Bounds used by applyInputCount. lineHeight starts at, and resets to, maxCount.
       */
      public final short maxCount = 24;
      private final int paddingX = 16;
      private final int paddingY = 16;
      public final int rowHeight = 20;
      private final int cellHeight = 32;
      public String text = "";
      public short count4 = 1;
      public short lineHeight = 24;

      public void reset() {
         this.text = "";
         this.count4 = 1;
         this.lineHeight = 24;
      }

      /**
       * Returns 32 for uiType 1 and 16 for every other layout.
       */
      public int getCellSize() {
         if (GameConfig.newGroupMode == 1) {
            return this.cellHeight;
         }
         int screenMode = GameConfig.layoutMode;
         return this.paddingX;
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
      S_TRADE_CONFIRM;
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
