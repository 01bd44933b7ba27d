package app.group;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.ErrorLogger;
import app.core.FrameTimer;
import app.core.GameConfig;
import app.input.ChatInput;
import app.skill.Item;
import app.skill.ItemManager;
import app.skill.PlayerState;
import app.ui.party.ChatLog;
import app.ui.party.PartyWindow;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import game.battle.PlayerActor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class GroupMenu extends BaseScreen {

	private MenuState state;
	private MenuState nextState;
	private PartyWindow searchWindow;
	private String inputText;
	private int selectedIndex2;
	private int cursorIndex2;
	private int editIndex;
	private int actionCode;
	private String lastHitName;
	private int hitColor;
	private double pulsePhase;
	private boolean busy;
	private int dialogCode;
	private List leftItems;
	private List inviteRows;
	private int centerPartIndex;
	private MessageDialog dialog;
	private GroupDraft setting;
	private GroupDraft currentTrade;
	private PartyWindow memberWindow;
	private List tradeItems;
	private ItemSearchWindow itemMenu;
	private ItemMenuDialog agencyMenu;
	private InviteWindow inviteWindow;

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

	public final String categoryNames[] = {ISFramework.getString("group_category_all"),
			ISFramework.getString("group_category_idle"),
			ISFramework.getString("group_category_party"),
			ISFramework.getString("group_category_trade"),
			ISFramework.getString("group_category_guild"),
	};

	public final String passLabels[] = {ISFramework.getString("group_pass_none"),
			ISFramework.getString("group_pass_either"),
			ISFramework.getString("group_pass_only"),
	};

	public abstract class ComponentBase {

		public final short maxCount = 24;
		public final short minCount = 1;
		private final int paddingX = 16;
		private final int paddingY = 16;
		public final int rowHeight = 20;
		private final int cellHeight = 32;

		public ComponentBase() {
			text = "";
			count4 = 1;
			lineHeight = 24;
		}

		/**
		 * reset must restore the same defaults as the constructor.
		 */
		public void reset() {
			text = "";
			count4 = 1;
			lineHeight = 24;
		}

		public int computeHeight() {
			// versionType 1 uses the taller cell height. Every other version returns paddingY.
			if (GameConfig.newGroupMode == 1) {
				return cellHeight;
			}

			final int id = GameConfig.layoutMode;

			return paddingY;
		}

		public String text;
		public short count4;
		public short lineHeight;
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
		public Item[] equipSlots = new Item[3];
		public Item[] orderSlots = new Item[3];
		public String message = "";

		@Override
		public void reset() {
			super.reset();
			message = "";
		}

		/**
		 * Object.clone copies fields shallowly, so the copy shares its lists and slot arrays with
		 * the original. The class implements Cloneable, so the catch is not reached by this call.
		 */
		public GroupDraft copy() {
			try {
				return (GroupDraft) clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}
	}

	private void update() {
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

		if (ChatInput.isFinished() && ChatInput.getText().length() > 0) {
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
					// Same pattern as above: the amount is capped at whatever getCooldown returns,
					// and a notice is raised under dialogCode 5.
					if (Double.valueOf(ChatInput.getText()) <= PlayerActor.getInstance().getCooldown()) {
						setting.confirmCount = Integer.valueOf(ChatInput.getText());
					} else {
						dialog.showMessage(ISFramework.getString("group_trade_money_reward_limit"), ISFramework.getString("yes"));
						setting.confirmCount = PlayerActor.getInstance().getCooldown();
						dialogCode = 5;
					}
				}
			} catch (NumberFormatException e) {
				ErrorLogger.log(e, ChatInput.getText());
			}
		}

		// actionCode decides where the item picked in the agency menu goes: 2 to an order slot, 1
		// to an equipment slot, 0 to the trade item list.
		if (ItemMenuDialog.isClosing()) {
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
						} else if (item.hasColorVariants()) {
							invItems.clear();

							Vector vector = ItemManager.getInstance().getAllItems();
							List itemInvList = new ArrayList();

							Iterator iterator = vector.iterator();
							while (iterator.hasNext()) {
								Item bag = (Item) iterator.next();
								if (item.getItemId() == bag.getItemId() && item.getColor() == bag.getColor()) {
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
								if(t.isUnique()) {
									if (setNum > 1) {
										setNum = 1;
									}
								} else {
									if (setNum > t.getQuantity()) {
										setNum = t.getQuantity();
									}
								}
								t.setLevel(setNum - t.getLevel());
								addItemToTrade(t.clone());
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

								if(t.isUnique()) {
									if (setNum > 1) {
										setNum = 1;
									}
								} else {
									if (setNum > t.getQuantity()) {
										setNum = t.getQuantity();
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

			ItemManager.getInstance().refresh();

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
							NativeConnection.resetGroupTradeCancel(PlayerState.getInstance().getGroup().id);
							state = MenuState.S_MEMBERLIST;

							break;
						case 0:
							itemMenu.show((Item) setting.offerList.get(selectedIndex2));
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
									if (item.hasColorVariants()) {
										Vector vector = ItemManager.getInstance().getAllItems();
										List itemInvList = new ArrayList();

										Iterator iterator2 = vector.iterator();
										while (iterator2.hasNext()) {
											Item bag = (Item) iterator2.next();
											if (item.getItemId() == bag.getItemId() && item.getColor() == bag.getColor()) {
												itemInvList.add(bag);
											}
										}
										Iterator iterator3 = costList.iterator();
										while (iterator3.hasNext()) {
											Item t = (Item) iterator3.next();
											if (item.getItemId() == t.getItemId() && item.getColor() == t.getColor()) {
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
			Item item = itemMenu.getSelectedItem();
			// The checkbox state is stored even when no item was chosen.
			if (itemMenu.isChecked()) {
				setting.agencyCounts.set(selectedIndex2, 1);
			} else {
				setting.agencyCounts.set(selectedIndex2, 0);
			}
			if (item != null) {

				int num = itemMenu.getCount();

				item.setAmount(item.getAmount());
				if (item.isUnique()) {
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
		if (dialog.isOpen()) {
			dialog.close();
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
							if (setting.orderSlots[setting.orderIndex].getQuantity() == 0) {
								setting.colorA = 1;
							}
							if (setting.orderSlots[setting.orderIndex].getQuantity() == 1) {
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
									&& setting.orderSlots[setting.orderIndex].getColor() == PlayerData.getInstance()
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
		if (dialog.isOpen()) {
			dialog.close();
		}
	}

	private int getOrderCode() {
		// Only mode 3 has an order code. Every other mode returns 0.
		if (setting.mode != 3) {
			return 0;
		}
		switch (setting.orderIndex) {
			case 0:
				if (setting.orderSlots[setting.orderIndex].getQuantity() == 0) {
					switch (setting.orderSlots[setting.orderIndex].getEquipType()) {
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
				} else if (setting.orderSlots[setting.orderIndex].getQuantity() == 1) {
					switch (setting.orderSlots[setting.orderIndex].getEquipType()) {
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
			// Also reached by fall-through when the orderIndex 0 slot has a quantity other than 0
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

}
