package app.group;

import game.battle.Monster;
import game.battle.PlayerActor;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import app.core.FrameTimer;
import app.core.GameConfig;
import app.input.ChatInput;
import app.skill.Item;
import app.skill.PartyGroup;
import app.skill.PlayerState;
import app.skill.ShopSubDialog;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import app.ui.party.ButtonGroup;
import app.ui.party.ColorRect;
import app.ui.party.GraphicsFlush;
import app.ui.party.Painter;
import app.ui.party.UiDrawer;
import app.actor.ActorRegistry;

public class GroupMenu extends BaseScreen {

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



	public final String[] createMenuNames = {
			ISFramework.getString("group_menu_trade_create_slot"),
			ISFramework.getString("group_menu_trade_create_extraction"),
			ISFramework.getString("group_menu_trade_create_color") };



	public class GroupSearchEntry extends ComponentBase {
		public Item agencyItem;

		public Item buyItem;

		public short minLevel = 0;
		public short maxLevel = 0;

		public int memberCount = 0;

		public int capacity2 = 0;

		public int confirmed = 0;

		public int itemCount = 1;

		public int groupId = -1;

		public int countW = 0;
		public List offerList = new ArrayList();

		public List itemList = new ArrayList();

		public List agencyItems = new ArrayList();

		public List agencyCounts = new ArrayList();
		public int count = 0;
		public int capacity = 0;
		public String name = "";

		public short flagA = 0;
		public short entryState = 0;

		public GroupSearchEntry() {
			super();
		}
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
		 * Returns null if cloning throws.
		 */
		public GroupDraft copy() {
			try {
				return (GroupDraft) clone();
			} catch (CloneNotSupportedException ignore) {
			}
			return null;
		}

	}


	private MenuState state;

	private MenuState nextState;

	private boolean cancelled;
	private boolean confirmFlag;
	private boolean active;
	private boolean extraPending;
	private boolean agencyToggled;
	private boolean extractionPendingB;
	private int selectedIndex2;
	private int cursorIndex2;
	private int hitColor;
	private int itemStep;
	private int ownerId;
	private int centerPartIndex;
	private int dialogCode;
	private int mode;
	private int inviteScroll;
	private int selectedIndex;

	int cursorIndex3;
	private String lastHitName;
	private String inputText;

	private ColorMenu.ColorOption colorButton;

	private ColorMenu.SlotOption callback;
	private List desiredItems;
	private List equipItems;
	private DragHandler cursorMenu = new DragHandler();
	private GroupDraft setting;
	private GroupDraft currentTrade;
	private ListScroller inviteMenu;
	private MessageDialog dialog;
	private UiDrawer uiDrawer;
	private ColorRect ssaDrawer;
	private final List roomList;
	private final ConcurrentHashMap cacheMap;
	private final List groupMembers;
	private ItemSearchWindow itemMenu;
	private ItemMenuDialog agencyMenu;
	private ButtonGroup[] itemSlots;
	private ListScroller dialogView;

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
		// A finished chat input becomes the room name on the next frame this runs.
		if (ChatInput.isFinished()) {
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

	private void releaseResources() {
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
		if (ChatInput.isFinished() && ChatInput.getText().length() == this.setting.slotCount) {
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
					if (((Item) this.equipItems.get(row)).getUid() == PlayerActor.getInstance().getEquipUid(0) ||
							((Item) this.equipItems.get(row)).getUid() == PlayerActor.getInstance().getEquipUid(1) ||
							((Item) this.equipItems.get(row)).getUid() == PlayerActor.getInstance().getEquipUid(2) ||
							((Item) this.equipItems.get(row)).getUid() == PlayerActor.getInstance().getEquipUid(5) || ((Item) this.equipItems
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
					PlayerState.getInstance().getRoster().copyTo(this.groupMembers);
				}
				break;


			case 1:
				synchronized (this.groupMembers) {
					PlayerState.getInstance().getNearby().copyTo(this.groupMembers);
				}
				break;


			case 0:
				synchronized (this.groupMembers) {
					PlayerState.getInstance().getParty().copyTo(this.groupMembers);
				}
				break;
		}

	}
}
