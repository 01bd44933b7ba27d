package app.group;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.core.ErrorLogger;
import app.core.GameConfig;
import app.input.ChatInput;
import app.skill.Item;
import app.skill.ItemInfo;
import app.skill.ItemManager;
import app.skill.PartyGroup;
import app.skill.PlayerState;
import app.ui.party.ChatLog;
import game.battle.PlayerActor;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class GroupMenu extends BaseScreen {
   private MenuState state;
   private MenuState nextState;
   private String inputText;
   private int selectedIndex;
   private int ownerId;
   private int actionCode;
   private int subMode;
   private List equipItems;
   int cursorIndex;
   private int lastIndex;
   private int equipMode;
   private boolean active;
   private int dialogCode;
   private MessageDialog dialog;
   private GroupDraft setting;
   private GroupDraft currentTrade;
   private ListScroller listView;
   private final List roomList;
   private int dialogAction;
   private ItemSearchWindow itemMenu;
   private ListScroller dialogView;
   private boolean haveRequest;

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
      PartyGroup party = PlayerState.getInstance().getParty();
      this.equipItems.clear();
      // get(0) requires a non-empty party member list. Nothing below runs when that first member's
      // id equals ownerId, but equipItems has already been cleared.
      if (((PartyGroup.GroupMember)party.getMembers().get(0)).memberId != this.ownerId) {
         this.cursorIndex = 0;
         this.lastIndex = 0;
         if (this.equipMode == 1) {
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
      Vector members = PlayerState.getInstance().getParty().getMembers();
      int frame = 0;
      if (((PartyGroup.GroupMember)members.get(0)).memberId != this.ownerId) {
         int mode = this.equipMode;
         if (mode == 1) {
            this.cursorIndex = 0;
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
            short slotCount = ((Item)this.equipItems.get(this.cursorIndex)).getSlotCount();
            // Maps slot count to a frame: 0, 1 and 2 give frames 4, 5 and 6; any count above 2
            // falls back to frame 4. Requires cursorIndex to be a valid index into equipItems.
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
      PartyGroup party = PlayerState.getInstance().getParty();
      this.equipItems.clear();
      if (((PartyGroup.GroupMember)party.getMembers().get(0)).memberId != this.ownerId) {
         this.cursorIndex = 0;
         this.lastIndex = 0;
         List equips = new ArrayList();
         // Equip ids are looked up in the order 2, 0, 1, 5, and that order fills the four
         // placeholders of the confirmation text.
         equips.add(ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getEquipItemId(2)));
         equips.add(ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getEquipItemId(0)));
         equips.add(ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getEquipItemId(1)));
         equips.add(ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getEquipItemId(5)));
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

   /**
    * States of the group menu. handlers move between them by assigning state and nextState.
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
      S_TRADE_CONFIRM;
   }

   /**
    * Editable group settings. slotCount is fixed at 4, and it is passed as an input argument when
    * the password field opens.
    */
   public class GroupDraft extends ComponentBase implements Cloneable {
      public final int slotCount;
      public short offerIndex;
      public short resultIndex;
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
         this.slotCount = 4;
         this.offerIndex = 0;
         this.resultIndex = 0;
         this.mode = 0;
         this.offerList = new ArrayList();
         this.itemList = new ArrayList();
         this.cursor = 0;
         this.confirmCount = 0;
         this.colorA = 1;
         // -1 marks that no entry is selected.
         this.selectedIndex = -1;
         this.flags = 0;
         this.agencyItems = new ArrayList();
         this.agencyCounts = new ArrayList();
         this.message = "";
         this.equipSlots = new Item[3];
         this.orderSlots = new Item[3];
      }

      @Override
      public void reset() {
         // Clears message in addition to the base reset.
         super.reset();
         this.message = "";
      }

      /**
       * With Object.clone the copy is shallow: the lists and Item arrays stay shared with the
       * original, and only the field values are duplicated.
       */
      public GroupDraft copy() {
         try {
            return (GroupDraft)this.clone();
         } catch (CloneNotSupportedException e) {
            return null;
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
}
