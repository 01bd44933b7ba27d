/*
 * Shows a tabbed, scrollable list of the player's items from ItemManager and lets the user pick
 * one to add, or press remove or back. setup loads the UI layout, reads part positions and creates
 * the dialog and list, so it must run before render, pollScroll or handleInput. Each frame,
 * handleInput turns touches into tab switches, selection and a return code. pollScroll then
 * applies a confirmed dialog to selectedItem and advances the list scroll, and render draws the
 * screen with the dialog on top. unloadResources frees the layout file.
 */
package app.group;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import app.core.AssetPaths;
import app.core.GameConfig;
import app.relic.GameHolder;
import app.ui.party.Painter;
import app.skill.Item;
import app.skill.ItemManager;
import app.skill.ShopSubDialog;

import java.util.Vector;

/**
 * アイテム選択画面
 */
public class ItemSelectScreen {
	// UIアセットパス
	private static final String[] mailItemPaths = {
			(GameConfig.uiLayout == 1) ? "/ui/mail_item2.dat" : "/ui/mail_item.dat" };
	/**
	 * Bitmap files for the layout: the first is passed when the layout is loaded in setup, the
	 * other two are added right after.
	 */
	private static final String[] bmpPaths = { 
			"/ui/parts01.dat", 
			"/ui/item_icon.dat", 
			"/ui/parts_icon01.dat" };
	
	// UI要素ID
	private static final String[] switchHitIds = {
			"sw_recovery_hit", 
			"sw_consume_hit", 
			"sw_collect_hit",
			"sw_equip_hit",
			"sw_ore_hit" 
	};
	private static final String[] descHitIds = { "iw_desc_hit" };
	private static final String[] buttonHitIds = {
			"button_hit0", 
			"button_hit1", 
			"button_hit2" 
	};
	private static final String[] switchCenterIds = {
			"sw_recovery_center",
			"sw_consume_center", 
			"sw_collect_center", 
			"sw_equip_center",
			"sw_ore_center" 
	};
	/**
	 * Only the first name slot and the first quantity slot are used when drawing; later rows are
	 * placed by adding the list's row spacing to slot 0.
	 */
	private static final String[] itemNameIds = {
			"item1_name_str", 
			"item2_name_str",
			"item3_name_str", 
			"item4_name_str", 
			"item5_name_str" 
	};
	/**
	 * Quantity anchors take the part's right edge (index 2) because counts are drawn
	 * right-aligned.
	 */
	private static final String[] itemQtyIds = {
			"item1_qty_str0", 
			"item2_qty_str0",
			"item3_qty_str0", 
			"item4_qty_str0", 
			"item5_qty_str0" 
	};
	/**
	 * The description part gives two anchors: its top-left for left-aligned lines and its
	 * top-right for right-aligned lines.
	 */
	private static final String[] descIds = { "iw_desc_str" };
	private static final String[] buttonCenterIds = { "button_center0",
			"button_center1", "button_center2" };

	// カテゴリラベル等
	private static final String[] categoryIds = { "item_heal",
			"item_use", "item_collection", "item_equip", "item_crystal" };
	/**
	 * Labels for the append, remove and back buttons, indexed like buttonCenterIds and
	 * buttonHitIds.
	 */
	private static final String[] actionButtonIds = { "itemselect_append",
			"itemselect_remove", "back" };

	// 表示行数
	private static final int visibleRows = (GameConfig.uiLayout == 1) ? 6 : 5;

	// 描画用座標
	private int[][] switchCenters;
	/**
	 * Each coordinate array holds {x, y} per part, filled in setup from the layout's part
	 * rectangles.
	 */
	private int[][] nameSlots;
	private int[][] qtySlots;
	private int[][] descSlots;
	private int[][] buttonSlots;
	
	private int selectedCategory; // 0〜
	/**
	 * selectedCategory is the tab whose label is drawn, set by selectCategory; selectedTab is the
	 * tab chosen by touch, and it is what the item filter reads.
	 */
	private int selectedTab;
	/**
	 * Height of the last tab label part, reused as font size and as line spacing in the
	 * description area.
	 */
	private int rowHeight;
	/**
	 * Index into items; -1 dims the append button and hides the description.
	 */
	private int selectedIndex; // -1 or 0〜
	private int descPage;  // 0 or 1
	private boolean needsRedraw;
	
	/**
	 * Shows the yes/no confirmation and the number input; its result is applied in pollScroll.
	 */
	private MessageDialog scrollHelper; 
	/**
	 * True while the item detail dialog is shown; drawScreen clears it whenever no row is
	 * selected.
	 */
	private boolean pendingConfirm;

	private ListScroller listView = new ListScroller(); 
	private Item selectedItem;
	/**
	 * Items of the current tab, replaced on each selectCategory; selectedIndex and the list view's
	 * indexes refer to it.
	 */
	private Vector items;
	
	// 動作モード（0 以外で「外す」ボタンが有効）
	private int mode;

	public ItemSelectScreen() {
		pendingConfirm = false;
	}

	protected void onRelease() {
		unloadResources();
	}

	/**
	 * Frees the layout file that setup loads.
	 */
	public void unloadResources() {
		NativeUImanager.deleteSsaFile(mailItemPaths[0]);
	}

	/**
	 * The dialog is drawn after the screen so it appears on top.
	 */
	public void render() {
		drawScreen();
		scrollHelper.draw();
	}

	/**
	 * アイテム選択画面の構築
	 * @param modeIn 動作モード（0 のとき「外す」ボタンは無効）
	 */
	public void setup(int modeIn) {
		// After the tab loop this holds the rectangle of the last tab part, which supplies
		// rowHeight.
		int[] allFrames = new int[4];
		switchCenters = new int[switchCenterIds.length][2];
		nameSlots = new int[itemNameIds.length][2];
		qtySlots = new int[itemQtyIds.length][2];
		descSlots = new int[2][2];
		buttonSlots = new int[buttonCenterIds.length][2];

		selectedItem = new Item();
		needsRedraw = false;
		descPage = 0;
		selectedIndex = -1;

		NativeUImanager.loadSsaFileB(AssetPaths.basePath,
				mailItemPaths[0], bmpPaths[0], 1.0F);
		NativeUImanager.AddBmpFile(AssetPaths.basePath,
				mailItemPaths[0], bmpPaths[1]);
		NativeUImanager.AddBmpFile(AssetPaths.basePath,
				mailItemPaths[0], bmpPaths[2]);
		// Part positions are read while frame 1, the first tab, is shown.
		NativeUImanager.gotoFrame(mailItemPaths[0], 1);

		for (int i = 0; i < switchCenterIds.length; i++) {
			allFrames = NativeUImanager.getPartsPosition(
					mailItemPaths[0], switchCenterIds[i]);
			switchCenters[i][0] = allFrames[0];
			switchCenters[i][1] = allFrames[1];
		}

		// Indexes 1 and 3 are the part's top and bottom; e.g. a top of 40 and a bottom of 64 give
		// a rowHeight of 24.
		rowHeight = allFrames[3] - allFrames[1];

		for (int i = 0; i < itemNameIds.length; i++) {
			allFrames = NativeUImanager.getPartsPosition(
					mailItemPaths[0], itemNameIds[i]);
			nameSlots[i][0] = allFrames[0];
			nameSlots[i][1] = allFrames[1];
		}

		for (int i = 0; i < itemQtyIds.length; i++) {
			allFrames = NativeUImanager.getPartsPosition(
					mailItemPaths[0], itemQtyIds[i]);
			qtySlots[i][0] = allFrames[2];
			qtySlots[i][1] = allFrames[1];
		}

		allFrames = NativeUImanager.getPartsPosition(
				mailItemPaths[0], descIds[0]);
		descSlots[0][0] = allFrames[0];
		descSlots[0][1] = allFrames[1];
		descSlots[1][0] = allFrames[2];
		descSlots[1][1] = allFrames[1];

		for (int i = 0; i < buttonCenterIds.length; i++) {
			allFrames = NativeUImanager.getPartsPosition(
					mailItemPaths[0], buttonCenterIds[i]);
			buttonSlots[i][0] = allFrames[0];
			buttonSlots[i][1] = allFrames[1];
		}

		// 最初は先頭のタブを表示する。
		selectCategory(selectedTab = 0); 
		
		mode = modeIn;

		// Initialised and closed at once so the screen starts with no dialog shown.
		scrollHelper = new MessageDialog();
		scrollHelper.init();
		scrollHelper.close();

		listView.setup(mailItemPaths[0],
				"scrollarea_hit", "viewport", "singlesize",
				"scroll_ber",
				"scroll_holder", "bar_hit");
		// Five or six rows fit in the viewport, depending on the layout.
		listView.setVisibleRows(visibleRows, ListScroller.ScrollEvent.TOUCH_UP);
		listView.clearSelection();
		pendingConfirm = false;
	}

	public void drawScreen() {
		int[] allFrames;
		String name;

		NativeUImanager.drawSsaOne(mailItemPaths[0]);
		
		// 選択中のタブ名を描画する。
		Painter.setColor(-1);
		Painter.setFontSize(rowHeight);
		
		// Keeps the index within categoryIds and switchCenters.
		if (selectedCategory < categoryIds.length) {
			name = ISFramework.getString(categoryIds[selectedCategory]);
			Painter.drawStringCenter(name,
					switchCenters[selectedCategory][0],
				switchCenters[selectedCategory][1]);
		}

		// Rows are drawn in layout coordinates shifted by the list's origin and scroll offset; the
		// clip rectangle hides what falls outside the viewport.
		int xOffset = (allFrames = listView.getOrigin())[0];
		int yOffset = allFrames[1];
		allFrames = listView.getClipRect();
		int scrollOffset = listView.getScrollOffset();
		
		int rowSpacing = listView.getRowHeight();
		int itemCount = items.size();
		int startIndex = listView.getFirstVisibleIndex();
		// One row beyond visibleRows is drawn for a partly scrolled-in row; e.g. with 5 visible
		// rows, first index 3 and 20 items, rows 3 to 8 are drawn, and with 7 items only rows 3 to
		// 6.
		int endIndex = Math.min(startIndex + visibleRows + 1, itemCount);

		Painter.setClip(allFrames);
		
		for (int c = startIndex; c < endIndex; c++) {
			Item item = (Item) items.get(c);
			// White for the selected row, dimmed for the rest.
			Painter.setColor(selectedIndex == c ? -1 : -8947849);
			int x = nameSlots[0][0] - xOffset;
			// Row c sits rowSpacing * c below slot 0 and moves up by scrollOffset.
			int y = nameSlots[0][1] - yOffset + rowSpacing * c - scrollOffset;
			
			// 選択中の行は白で 2 ドットずらした影を付けて描画する。
			if (GameConfig.iconStyle == 1) {
				if (item != null) {
					if (c == selectedIndex) {
						Painter.setColor(-1);
						item.drawFull(x + 2, y + 2);
						Painter.drawStringRight("" + item.getDisplayCount(),
								qtySlots[0][0] - xOffset + 2,
								qtySlots[0][1] - yOffset + rowSpacing * c - scrollOffset + 2);
					}
					// The name takes the item's category color, then the color is reset to white,
					// so in this style the count drawn after the branch is white on every row.
					Painter.setColor(item.getCategoryColor());
					item.drawFull(x, y);
					Painter.setColor(-1); // 元に戻す
				}
			} else {
				item.drawNameOnly(x, y);
			}
			x = qtySlots[0][0] - xOffset;
			y = qtySlots[0][1] - yOffset + rowSpacing * c - scrollOffset;
			Painter.drawStringRight("" + item.getDisplayCount(),x,y);
		}
		
		Painter.clearClip();

		// 選択中のアイテムがある場合のみ説明文を描画する。
		if (selectedIndex > -1) {
			Item item = (Item) items.get(selectedIndex);
			Painter.setColor(-1);
			String[] descLines;
			// Page 0 shows the item's comments and page 1 its info lines; the loop below reads six
			// strings from either.
			if (descPage == 0) {
				descLines = item.getComments();
			} else {
				descLines = item.getInfoLines();
			}
			
			if(GameConfig.detailPopupEnabled == 1) {
				// Overwrites the last entry of the array the item returned.
				descLines[descLines.length-1] = ISFramework.getString("three_dot");
			}

			//-----------------------------------------------------
			// 説明文を表示する。
			//-----------------------------------------------------
			for (int lineIndex = 0; lineIndex < 6; lineIndex++) {
				if (lineIndex % 2 == 0) {
					Painter.drawString(descLines[lineIndex], 
							descSlots[0][0], 
							descSlots[0][1] + lineIndex / 2 * rowHeight);
				} else {
					Painter.drawStringRight(descLines[lineIndex],
							descSlots[1][0], 
							descSlots[1][1] + lineIndex / 2 * rowHeight);
				}
			}

			String pageStr;
			if(GameConfig.detailPopupEnabled == 1) {
				pageStr = ISFramework.getString("three_dot");
			} else {
				pageStr = ISFramework.getString("switching") +String.valueOf(descPage + 1) + "/2";
			}
			
			// Right-aligned by subtracting the label's width from the right anchor, two rows below
			// the top.
			Painter.drawString(pageStr,
					descSlots[1][0] - (int)Painter.getStringWidth(pageStr),
					descSlots[0][1] + rowHeight * 2);
			
			// 2 ページ目のみ星を描画する
			if (descPage == 1) {
				// Stars go two and a half rows below the top of the right anchor.
				GameHolder.getInstance().drawAbilityName(item.getStars(),
						descSlots[0][0],
						(int) (descSlots[1][1] + rowHeight * 2.5f));
			}
		}

		//-----------------------------------------------------
		// アクションボタン「追加」「外す」「戻る」
		//-----------------------------------------------------
		if (selectedIndex > -1) {
			// Append is shown active only with a row selected; handleInput likewise ignores it
			// otherwise.
			Painter.setColor(-1);
		} else {
			Painter.setColor(-8947849);
		}
		
		String name2 = ISFramework.getString(actionButtonIds[0]);
		Painter.drawStringCenter(name2,
				buttonSlots[0][0],
				buttonSlots[0][1]);
		
		// 外す
		// モードによってボタンの有効表示を切り替える
		if(mode == 1) {
			// Remove is drawn active only for mode 1.
			Painter.setColor(-1);
		} else {
			Painter.setColor(-8947849);
		}
		name2 = ISFramework.getString(actionButtonIds[1]);
		Painter.drawStringCenter(name2,
				buttonSlots[1][0],
				buttonSlots[1][1]);
		
		// 戻る
		Painter.setColor(-1);
		name2 = ISFramework.getString(actionButtonIds[2]);
		Painter.drawStringCenter(name2,
				buttonSlots[2][0],
				buttonSlots[2][1]);
		
		Painter.setColor(-1);
		// Held count against capacity, e.g. "12/50", centered on the layout part.
		Painter.drawPartTextCentered(
				ItemManager.getInstance().getItemCount() + "/"
						+ ItemManager.getInstance().getCapacity(),
				mailItemPaths[0], "item_possession_center");

		// The detail dialog needs a selected row; otherwise the flag is dropped, which also undoes
		// a toggle made by touching the description with nothing selected.
		if (pendingConfirm && selectedIndex >= 0) {
			Item dialogItem = (Item) items.get(selectedIndex);
			ShopSubDialog.getInstance().drawDialog( dialogItem);
		} else {
			pendingConfirm = false;
		}
	}

	/**
	 * ダイアログの結果反映とリストのスクロール更新
	 * @return true ダイアログの結果を反映した
	 */
	public boolean pollScroll() {
		// A confirmed dialog (result 0) is applied and then closed so later calls don't apply it
		// again; the list isn't updated on that call.
		if (scrollHelper.isFinished() 
				&& scrollHelper.getResult() == 0) {
			if(scrollHelper.dialogType == 3) {
				// Dialog type 3 passes 0, which setQuantity turns into level 1.
				setQuantity(0);
			} else {
				setQuantity(scrollHelper.getValue());
			}
			scrollHelper.close();
			return true;
		}
		scrollHelper.update();
		// The item count bounds the list's scrolling.
		listView.update(items.size());
		return false;
	}

	/**
	 * 引数で指定されたタブのアイテムを画面に表示する。
	 * @param tabIndex 0:回復 1:使用 2:収集 3:装備 4:結晶
	 */
	public void selectCategory(int tabIndex) {
		// Frame tabIndex + 1 shows that tab, frame 1 being the first tab.
		NativeUImanager.gotoFrame(mailItemPaths[0], tabIndex + 1);
		NativeConnection.sync();
		
		// Filters by selectedTab rather than tabIndex, so callers set selectedTab first, as setup
		// and handleInput do.
		items = ItemManager.getInstance().getFilteredItems(selectedTab,499);
		
		// The old index may not exist in the new list.
		selectedIndex = -1;
		selectedCategory = tabIndex;
	}

	/**
	 * A blank Item from setup until append is used on a row; setQuantity changes this object.
	 */
	public Item getSelectedItem() {
		return selectedItem;
	}

	/**
	 * ユーザーのスクリーン入力を処理
	 * @return 0:続行 1:戻るボタン押下 2:外すボタン押下
	 */
	public int handleInput() {
		int pressedCount;
		int eventStartIndex;

		// An open dialog, or the detail dialog, takes all input, so the list and buttons can't
		// change underneath it.
		if (scrollHelper.isOpen()) {
			scrollHelper.handleTouch();
			return 0;
		} 
		else if (pendingConfirm) {	
			//-----------------------------
			// 詳細ダイアログ表示中の処理
			//-----------------------------
			
			// 閉じる操作のみ受け付ける。
			if (ShopSubDialog.getInstance().checkCloseHit()) {
				pendingConfirm = false;
			}
			return 0;
		} else {
			listView.handleTouch(items.size());
			
			if (listView.isTapped()) {
				// A repeated tap acts on the row an earlier single tap selected.
				if (listView.getTapCount() >= 2) {
					if (selectedIndex > -1) {
						// 確認ダイアログ
						confirmSelectedItem();
						// Set while the dialog opens, before pollScroll can apply its result to
						// it.
						selectedItem = (Item) items.get(selectedIndex);
					}
				} else {
					selectedIndex = listView.getSelectedIndex();
				}
			}
			eventStartIndex = 0;
			
			// touchEventNames holds pairs of part id and state, and pressedCount counts entries,
			// so the loop steps by two.
			pressedCount = NativeUImanager.collectTouchEvents(mailItemPaths[0]);
			
			int eventIndex = eventStartIndex;
			while (true) {
				if (eventIndex >= pressedCount)
					break;

				String eventId = NativeUImanager.touchEventNames[eventIndex];
				String eventData = NativeUImanager.touchEventNames[eventIndex + 1];

				if (!eventData.equals("DOWN")) {
					eventIndex += 2;
					continue;
				}

				//-----------------------------------------------------
				// タブ・説明欄・アクションボタンの判定
				//-----------------------------------------------------
				
				if (eventId.equals(switchHitIds[0])) {
					selectedTab = 0;
				} else if (eventId.equals(switchHitIds[1])) {
					selectedTab = 1;
				} else if (eventId.equals(switchHitIds[2])) {
					selectedTab = 2;
				} else if(eventId.equals(switchHitIds[3])){
					selectedTab = 3 ;
				} else if (eventId.equals(switchHitIds[4])) {
					selectedTab = 4;
				} else {
					if (eventId.equals(descHitIds[0])) {
						// 説明欄: ページ切り替え、または詳細ダイアログの開閉
						if(GameConfig.detailPopupEnabled != 1) {
							// Alternates between pages 0 and 1.
							descPage = (descPage + 1) % 2;
						} else {
							// drawScreen clears this again if nothing is selected.
							pendingConfirm ^= true;
						}
						ISFramework.consumeTouch(eventIndex);
						return 0;
					}
					// 追加ボタン
					if (eventId.equals(buttonHitIds[0])) {
						if (selectedIndex > -1) {
							// 確認ダイアログ
							confirmSelectedItem();
							selectedItem = (Item) items.get(selectedIndex);
							ISFramework.consumeTouch(eventIndex);
						}
						// Returns 0 either way; the outcome arrives through the dialog and
						// pollScroll.
						return 0;
					} 
					// 外すボタン
					else if (eventId.equals(buttonHitIds[1])) {
						// 押下時モードを判定して処理を切り替える。
						if(mode != 0) {
							ISFramework.consumeTouch(eventIndex);
							// Any nonzero mode returns 2 here, while drawScreen shows the button
							// active only for mode 1.
							return 2;
						} else {
							return 0;
						}
					} 
					// 戻るボタン
					else {
						if (eventId.equals(buttonHitIds[2])) {
							ISFramework.consumeTouch(eventIndex);
							return 1;
						}
					}
					// Ids that match no button move on to the next pair.
					eventIndex += 2;
					continue;
				}

				// タブボタン押下
				ISFramework.consumeTouch(eventIndex);
				// タブ切り替え処理
				selectCategory(selectedTab);
				// A tab switch starts on page 0 with no selection and the list at the top; the
				// loop stops after the first tab touch.
				descPage = 0;
				selectedIndex = -1;
				listView.resetScroll();
				listView.clearSelection();
				break;
			}
		}
		return 0;
	}

	// 数量入力の結果を反映
	private void setQuantity(int quantityInput) {
		// Zero, or more than the held count, falls back to level 1; e.g. holding 5, an input of 7
		// gives 1 and an input of 3 gives 3.
		if (quantityInput == 0 
				|| quantityInput > selectedItem.getDisplayCount()) {
			selectedItem.setLevel(1);
		} else {
			selectedItem.setLevel(quantityInput);
		}
		needsRedraw = true;
	}

	// 追加の確認、または数量入力ダイアログを表示
	private void confirmSelectedItem() {
		String msg01;
		String msg02;

		Item item = (Item) items.get(selectedIndex);
		
		// Items that aren't consumable get a yes/no prompt; consumables ask for a number from 1 to
		// the held count.
		if (!item.isConsumable()) {
			msg01 = item.getNameWithRefine() + ISFramework.getString("setuzoku_wo");
			msg02 = ISFramework.getString("itemselect_append_ok");
			scrollHelper.showConfirm(new String[] { msg01, msg02, "" }, 
					ISFramework.getString("yes"),
					ISFramework.getString("no"));
		} else {
			msg01 = ISFramework.getString("itemselect_input_num");
			scrollHelper.showNumberInput(msg01,
					ISFramework.getString("complet"), ISFramework.getString("cancel"),
					1, item.getDisplayCount());
		}
	}
}
