/*
 * Runs a pet-supplement screen that lists the event items from ItemManager, lets the player choose
 * how many of each to give within a budget derived from the owner's love value, and previews the
 * love that would remain on a gauge. The caller must run open first, then update, handleTouch and
 * draw each frame, and unload at the end. The state field picks the active layer: 0 is the item
 * list, 1 is the number-input box and 2 is the nested select dialog. That dialog lists the chosen
 * items and, on confirm, builds a uid-to-amount map, sends it and sets confirmed to 1.
 */
package app.island.pet;

import app.core.AssetPaths;

import app.core.GameConfig;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.skill.Item;
import app.skill.ItemManager;
import app.skill.ShopSubDialog;

import app.ui.party.ColorRect;
import app.ui.party.Painter;

import app.group.MessageDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class PetSupplementPanel {

	/**
	 * Index 0 is loaded as the parts sheet of each SSA layout and index 1 is added to it as a
	 * bitmap file.
	 */
	private static final String[] partFiles = new String[] { "/ui/parts01.dat", "/ui/parts_icon01.dat" };

	/**
	 * Refetched from ItemManager on every update; chosen amounts are written onto these Item
	 * objects with setQuantity.
	 */
	private Vector pets;
	private ColorRect gauge;
	private MessageDialog confirmBox;
	private SupplementSelectDialog dialog;

	private int islandId;
	private int unitId;

	private int rowSpacing;
	int scrollOffset;
	int scrollBarY;
	private int dragY;
	int lastSize;
	boolean scrollChanged;
	/**
	 * 0 shows the list, 1 means the number-input box was opened for selectedIndex, 2 hands drawing
	 * and input to the select dialog.
	 */
	private int state;
	private int selectedIndex;
	private int detailMode;
	/**
	 * Total count chosen across all items, shown next to the select label.
	 */
	private int suppliedCount;
	private int loveValue;
	/**
	 * Largest total count the player may choose, from calcLevel(loveValue).
	 */
	private int budget;
	/**
	 * Love the current choice would use, from calcRequiredLove of the total count; the gauge and
	 * remaining text show loveValue minus this.
	 */
	private int targetLove;
	/**
	 * Set to 1 by the select dialog's confirm button; the caller reads it through isConfirmed.
	 */
	int confirmed;
	private int[] titlePosition;
	private int[] selectPosition;
	private int[] gaugePosition;
	private int[] confirmPosition;
	private int[] cancelPosition;
	private int[] remainPosition;
	private int[] barPosition;
	private int lineHeight;
	/**
	 * Ten name/quantity pairs: entry i*2 is the name of visible row i and i*2+1 its count.
	 */
	private int[][] rowPositions;
	private Layout owner;
	/**
	 * Chosen amount per index into pets, kept only for indices confirmed in the number box.
	 */
	private HashMap<Integer, Integer> selectedAmounts;
	/**
	 * Amount per item uid, rebuilt from selectedAmounts when the select dialog is confirmed.
	 */
	private HashMap supplyMap;
	/**
	 * Whether the shared ShopSubDialog detail popup is shown for the selected item.
	 */
	private boolean detailOpen = false;

	public PetSupplementPanel() {
		this.rowSpacing = 0;
		this.scrollOffset = 0;
		this.scrollBarY = 84;
		this.dragY = 0;
		this.scrollChanged = false;
		this.lastSize = 0;
	}

	// highest level (up to 10) whose required love does not exceed the given value
	private int calcLevel(int love) {
		int level;
		// For love 25 the test passes for levels 0 (needs 0), 1 (needs 0) and 2 (needs 20) but
		// fails at 3 (needs 60), so 2 is returned; love 0 returns 1, and love of 900 or more ends
		// the loop at 11 and returns 10.
		for (level = 0; level <= 10 && love >= (level - 1) * 10 * level; level++) {
		}
		return level - 1;
	}

	/**
	 * Used with a total item count as the level: 3 gives 2*10*3 = 60, and both 0 and 1 give 0.
	 */
	private int calcRequiredLove(int level) {
		return (level - 1) * 10 * level;
	}

	/**
	 * Draws the labels, up to five visible rows starting at scrollOffset, the detail text of the
	 * selected row, then the gauge, optional detail popup and number box on top.
	 */
	private void drawList() {
		NativeUImanager.drawSsaOne("/ui/island/island_pet_supplement.dat");
		Painter.setColor(-1);
		Painter.drawStringCenter(ISFramework.getString("supplement"), this.titlePosition[0], this.titlePosition[1]);
		Painter.drawString(ISFramework.getString("supp_select_num") + this.suppliedCount, this.selectPosition[0],
				this.selectPosition[1]);
		Painter.drawString(ISFramework.getString("supp_love"), this.gaugePosition[0], this.gaugePosition[1]);
		Painter.drawString(ISFramework.getString("supp_selection"), this.confirmPosition[0], this.confirmPosition[1]);
		Painter.drawString(ISFramework.getString("supp_determined"), this.cancelPosition[0], this.cancelPosition[1]);
		Painter.drawString("" + (this.loveValue - this.targetLove), this.remainPosition[0], this.remainPosition[1]);
		Painter.setFontSize(this.lineHeight);

		// Stops at five rows or at the end of the list, whichever comes first.
		for (int i = 0; this.scrollOffset + i < this.pets.size() && i < 5; ++i) {
			Item item = (Item) this.pets.get(this.scrollOffset + i);

			if (item.isDirty()) {
				Painter.setColor(-3644316);
			} else {
				Painter.setColor(-6515564);
			}

			// Only the selected row also prints its description, from getComments when detailMode
			// is 0 and getInfoLines otherwise.
			if (this.selectedIndex == this.scrollOffset + i) {
				int[] pos = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "iw_desc_str");
				String[] commentLines;
				if (this.detailMode == 0) {
					commentLines = ((Item) this.pets.get(this.scrollOffset + i)).getComments();
				} else {
					commentLines = ((Item) this.pets.get(this.scrollOffset + i)).getInfoLines();
				}
				// When the detail popup is enabled the last line is replaced by the three_dot
				// string, hinting that more text opens on tap.
				if (GameConfig.detailPopupEnabled == 1) {
					commentLines[commentLines.length - 1] = ISFramework.getString("three_dot");
				}
				Painter.setColor(-1);

				int line;
				int x;
				// two columns per row: even lines left-aligned, odd lines right-aligned
				for (line = 0; line < commentLines.length; ++line) {
					if (line % 2 == 0) {
						x = pos[0];
					} else {
						x = (int) ((float) pos[2] - Painter.getStringWidth(commentLines[line]));
					}
					Painter.drawString(commentLines[line], x, pos[1] + line / 2 * this.lineHeight);
					// Breaking after index 5 caps the text at six lines, three screen rows.
					if (line >= 5) {
						break;
					}
				}
				if (item.isDirty()) {
					Painter.setColor(-39786);
				} else {
					Painter.setColor(-1);
				}
			}

			// Row i draws from rowPositions entries i*2 and i*2+1, chosen quantity over display
			// count.
			item.drawNameOnly(rowPositions[i * 2][0], rowPositions[i * 2][1]);
			int count = item.getDisplayCount();
			Painter.drawString(item.getQuantity() + "/" + count, rowPositions[i * 2 + 1][0],
					rowPositions[i * 2 + 1][1]);
		}

		if (this.selectedIndex != -1) {
			Painter.setColor(-1);
		} else {
			Painter.setColor(-8947849);
		}

		gauge.draw();
		// With no selection the popup flag is cleared so it cannot reappear when a row is picked
		// later.
		if (this.detailOpen && this.selectedIndex >= 0) {
			Item item = (Item) this.pets.get(this.selectedIndex);
			ShopSubDialog.getInstance().drawDialog(item);
		} else {
			this.detailOpen = false;
		}
		confirmBox.draw();
	}

	/**
	 * Applies the number box result and keeps suppliedCount and targetLove in step with what is
	 * being chosen.
	 */
	public void updateInput() {
		// Only the select dialog is updated here; its scrollbar logic runs while state is 2.
		if (state == 2) {
			dialog.update();
		}

		confirmBox.update();
		if (confirmBox.isFinished() && state == 1) {
			// Result 0 stores the entered value for selectedIndex in both selectedAmounts and the
			// item; suppliedCount and targetLove keep what the live preview below last computed.
			if (confirmBox.getResult() == 0) {
				state = 0;
				selectedAmounts.put(selectedIndex, confirmBox.getValue());
				((Item) pets.get(selectedIndex)).setQuantity(confirmBox.getValue());
				confirmBox.close();
			} else if (confirmBox.getResult() == 1) {
				state = 0;
				confirmBox.close();
				int total = 0;

				for (int i = 0; i < pets.size(); ++i) {
					Item item = (Item) pets.get(i);
					total += item.getQuantity();
				}

				suppliedCount = total;
				targetLove = calcRequiredLove(total);
			}
		}

		// Live preview while the box is open: with 3 chosen on other items and 2 entered,
		// suppliedCount becomes 5 and targetLove calcRequiredLove(5) = 200.
		if (confirmBox.isOpen() && state == 1) {
			int count = confirmBox.getValue();
			int total = 0;

			for (int i = 0; i < pets.size(); ++i) {
				if (selectedIndex != i) {
					Item item = (Item) pets.get(i);
					total += item.getQuantity();
				}
			}

			targetLove = calcRequiredLove(total + count);
			suppliedCount = total + confirmBox.getValue();
		}
	}

	/**
	 * Clears every chosen quantity on the listed items so a later open starts from zero, and frees
	 * the select dialog's layout.
	 */
	public void unload() {
		if (this.pets != null) {
			for (int i = 0; i < this.pets.size(); ++i) {
				Item item = (Item) this.pets.get(i);
				item.setQuantity(0);
			}

			if (this.dialog != null) {
				this.dialog.unload();
			}
		}

		NativeUImanager.deleteSsaFile("/ui/island/island_pet_supplement.dat");
	}

	/**
	 * While the select dialog is active it replaces the list entirely.
	 */
	public void draw() {
		if (state == 2) {
			dialog.draw();
		} else {
			drawList();
		}
	}

	/**
	 * Loads the layout, caches part positions, resets selection and scrolling, creates the number
	 * box and select dialog, and sizes the gauge from the owner's love value.
	 */
	public void open(int islandId, int petId) {
		this.state = 0;
		this.unitId = petId;
		this.islandId = islandId;

		NativeUImanager.loadSsaFileB(AssetPaths.basePath, "/ui/island/island_pet_supplement.dat", partFiles[0], 1.0F);
		String assetPath = AssetPaths.basePath;
		NativeUImanager.AddBmpFile(assetPath, "/ui/island/island_pet_supplement.dat", partFiles[1]);
		NativeUImanager.gotoFrame("/ui/island/island_pet_supplement.dat", 1);
		this.pets = ItemManager.getInstance().getEventItems();
		// Part rectangles hold four values; index 2 is used as a right x and index 3 as a bottom
		// y, so only x and y are copied here.
		this.rowPositions = new int[12][2];
		this.titlePosition = new int[4];
		this.selectPosition = new int[4];
		this.gaugePosition = new int[4];
		this.confirmPosition = new int[4];
		this.cancelPosition = new int[4];
		this.remainPosition = new int[4];
		this.supplyMap = new LinkedHashMap();
		int[][] parts = new int[12][4];
		parts[0] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item1_name_str");
		parts[1] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item1_qty_str");
		parts[2] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item2_name_str");
		parts[3] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item2_qty_str");
		parts[4] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item3_name_str");
		parts[5] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item3_qty_str");
		parts[6] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item4_name_str");
		parts[7] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item4_qty_str");
		parts[8] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item5_name_str");
		parts[9] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item5_qty_str");
		parts[10] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "iw_desc_str");
		parts[11] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "iw_use_str");
		this.titlePosition = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "title_center");
		this.selectPosition = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "select_str");
		this.gaugePosition = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "gauge_str0");
		this.remainPosition = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "gauge_str2");
		this.confirmPosition = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "button_str0");
		this.cancelPosition = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "button_str1");
		// The font size for rows and detail text is the height of the first name part.
		this.lineHeight = parts[0][3] - parts[0][1];

		for (int i = 0; i < this.rowPositions.length; ++i) {
			this.rowPositions[i][0] = parts[i][0];
			this.rowPositions[i][1] = parts[i][1];
		}

		this.state = 0;
		this.selectedIndex = -1;
		this.suppliedCount = 0;
		int[] firstRow = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item1_hit");
		int[] secondRow = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item2_hit");
		// Vertical distance between the first two row hit areas; one drag step of this many pixels
		// scrolls one row.
		this.rowSpacing = Math.abs(secondRow[1] - firstRow[1]);
		this.lastSize = 0;
		this.scrollBarY = 84;
		this.scrollOffset = 0;
		// Scrollbar parts start at zero height so they stay hidden until update finds more than
		// five items.
		NativeUImanager.changeScale("/ui/island/island_pet_supplement.dat", "iw_scroll_top", 1.0F, 0.0F);
		NativeUImanager.changeScale("/ui/island/island_pet_supplement.dat", "iw_scroll_ber", 1.0F, 0.0F);
		NativeUImanager.changeScale("/ui/island/island_pet_supplement.dat", "iw_scroll_end", 1.0F, 0.0F);
		this.confirmBox = new MessageDialog();
		this.confirmBox.init();
		this.confirmBox.close();
		this.selectedAmounts = new HashMap();
		this.dialog = new SupplementSelectDialog();
		// In local mode with an active session the session layout is the owner; otherwise the
		// GameContext layout is.
		if (GameConfig.localMode == 1 && SessionState.getInstance().isActive()) {
			this.owner = SessionState.getInstance().getLayout();
		} else {
			this.owner = GameContext.getInstance().getLayout();
		}

		this.loveValue = owner.getLoveValue();
		// The love value caps the total count; for love 250, 6 would need 300, so budget is 5.
		this.budget = this.calcLevel(this.loveValue);
		this.barPosition = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "gauge_str1");
		int width = this.barPosition[2] - this.barPosition[0];
		int height = this.barPosition[3] - this.barPosition[1];
		this.gauge = new ColorRect(this.barPosition[0], this.barPosition[1], width, height);
		this.gauge.setColors(-65536, -65536, -65536, -65536);
		// 1000 love fills the bar: width 200 and love 250 give a 50-pixel bar.
		float percent = (float) this.loveValue / 1000.0F;
		this.gauge.setSize((int) ((float) width * percent), height);
		this.confirmed = 0;
		this.targetLove = 0;
		this.detailOpen = false;
	}

	/**
	 * Routes touches to the topmost layer: select dialog, then number box, then detail popup, then
	 * the list itself.
	 */
	public void handleTouch() {
		if (this.state == 2) {
			this.dialog.handleTouch();
		} else if (this.confirmBox.isOpen()) {
			this.confirmBox.handleTouch();
		} else {
			// While the detail popup is open only its close hit is checked and every list touch is
			// ignored.
			if (this.detailOpen) {
				if (ShopSubDialog.getInstance().checkCloseHit()) {
					this.detailOpen = false;
				}
				return;
			}
			int eventCount = NativeUImanager.collectTouchEvents("/ui/island/island_pet_supplement.dat");
			// touch events come in pairs: part name, then action
			for (int i = 0; i < eventCount; i += 2) {
				String partName = NativeUImanager.touchEventNames[i];
				if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
					// Hit areas item1 to item5 map to list index j-1+scrollOffset; empty rows past
					// the list end are ignored.
					for (int j = 1; j < 6; ++j) {
						if (partName.equals("item" + j + "_hit") && j - 1 + this.scrollOffset < this.pets.size()
								&& this.selectedIndex != j - 1 + this.scrollOffset) {
							this.selectedIndex = j - 1 + this.scrollOffset;
						}
					}

					if (partName.equals("scrollarea_hit")) {
						this.dragY = NativeUImanager.touchEventCoords[i + 1];
					}

					// The first button opens the number box for the selected item, if there is one
					// and it has no sign flag.
					if (partName.equals("button_hit0")) {
						ISFramework.consumeTouch(i);
						if (this.selectedIndex < 0) {
							return;
						}
						if (((Item) this.pets.get(this.selectedIndex)).hasSignFlag()) {
							this.selectedIndex = -1;
							return;
						}

						// Allowance is the budget minus amounts chosen for other indices, capped
						// at the item's display count: budget 5, others 3 and count 10 give 2.
						int max = this.budget;
						int usedTotal = 0;
						Iterator it = this.selectedAmounts.entrySet().iterator();
						while (it.hasNext()) {
							Map.Entry entry = (Map.Entry) it.next();
							Integer key = (Integer) entry.getKey();
							if (this.selectedIndex != key.intValue()) {
								usedTotal += (Integer) entry.getValue();
							}
						}

						max -= usedTotal;
						if (max > ((Item) this.pets.get(this.selectedIndex)).getDisplayCount()) {
							max = ((Item) this.pets.get(this.selectedIndex)).getDisplayCount();
						}

						// With nothing left to give, a message replaces the number input and state
						// stays 0.
						if (max > 0) {
							this.state = 1;
							this.confirmBox.showNumberInput(
									((Item) this.pets.get(this.selectedIndex)).getNameWithRefine(),
									ISFramework.getString("determined"), ISFramework.getString("cancel"), 0, max,
									((Item) this.pets.get(this.selectedIndex)).getQuantity());
						} else if (max <= 0) {
							this.confirmBox.showMessage(new String[] { "", ISFramework.getString("not_send_supp") },
									ISFramework.getString("isnalnd_ok"));
						}
					} else if (partName.equals("button_hit1")) {
						ISFramework.consumeTouch(i);
						this.dialog.open();
						this.state = 2;
					} else if (partName.equals("iw_desc_hit") && GameConfig.detailPopupEnabled == 1
							&& this.selectedIndex >= 0) {
						ISFramework.consumeTouch(i);
						this.detailOpen = !this.detailOpen;
					}
				} else if (NativeUImanager.touchEventNames[i + 1].equals("MOVE") && partName.equals("scrollarea_hit")
						&& this.pets.size() != 0) {
					int delta = this.dragY - NativeUImanager.touchEventCoords[i + 1];
					// Integer division counts whole rows dragged and dragY moves by only those
					// rows, keeping the remainder: spacing 40, from 100 to 15 gives 2 steps and
					// dragY 20.
					int steps = delta / this.rowSpacing;
					this.dragY -= this.rowSpacing * steps;
					if (steps != 0) {
						// The offset is clamped to 0 through size-5; with five or fewer items it
						// stays 0.
						int newOffset = Math.max(Math.min(steps + this.scrollOffset, this.pets.size() - 5), 0);
						if (this.scrollOffset != newOffset) {
							this.scrollOffset = newOffset;
							// The bar moves over a 140-pixel track: offset 3 of 12 items puts it
							// at 35.
							this.scrollBarY = this.scrollOffset * 140 / this.pets.size();
							this.scrollChanged = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Input is applied before the list is refetched, so the index in selectedIndex refers to the
	 * list from the previous frame.
	 */
	public void update() {
		this.updateInput();
		this.pets = ItemManager.getInstance().getEventItems();
		int size = this.pets.size();
		// Scrollbar layout is recomputed only when the item count changes.
		if (size != this.lastSize) {
			if (size > 5) {
				// The thumb shrinks with list length: 10 items scale it to 5.0 and 25 items to
				// 2.0.
				float scale = 50.0F / (float) size;
				if (this.scrollOffset > 0) {
					--this.scrollOffset;
				}

				NativeUImanager.changeScale("/ui/island/island_pet_supplement.dat", "iw_scroll_ber", 1.0F, scale);
				// Each count change above five also steps the offset back one row before the thumb
				// is repositioned.
				this.scrollBarY = 1 * 140 * this.scrollOffset / size;
				this.lastSize = size;
				this.scrollChanged = true;
			} else {
				NativeUImanager.changePosition("/ui/island/island_pet_supplement.dat", "iw_scroll_ber", 0, 0);
				NativeUImanager.changeScale("/ui/island/island_pet_supplement.dat", "iw_scroll_top", 1.0F, 0.0F);
				NativeUImanager.changeScale("/ui/island/island_pet_supplement.dat", "iw_scroll_ber", 1.0F, 0.0F);
				NativeUImanager.changeScale("/ui/island/island_pet_supplement.dat", "iw_scroll_end", 1.0F, 0.0F);
				this.scrollBarY = 0;
				this.scrollOffset = 0;
			}
		}

		if (this.scrollChanged) {
			NativeUImanager.changePosition("/ui/island/island_pet_supplement.dat", "iw_scroll_ber", 0, this.scrollBarY);
			this.scrollChanged = false;
		}

		// The gauge shows love left after the pending choice: 1000 pixels wide per 1000 love, so
		// love 250 with target 60 leaves 190/1000 of the width.
		int w = this.barPosition[2] - this.barPosition[0];
		int h = this.barPosition[3] - this.barPosition[1];
		float ratio = (float) (this.loveValue - this.targetLove) / 1000.0F;
		this.gauge.setSize((int) ((float) w * ratio), h);
	}

	/**
	 * Filled only when the select dialog's confirm button is pressed; empty before.
	 */
	public HashMap getSupplyMap() {
		return this.supplyMap;
	}

	/**
	 * Returns 1 once the select dialog has been confirmed and 0 until then.
	 */
	public int isConfirmed() {
		return this.confirmed;
	}

	/**
	 * Second layout that lists copies of the items with a chosen quantity, confirms the choice to
	 * the server or cancels back to the list; it reads and writes the outer panel's state,
	 * confirmBox, supplyMap and confirmed.
	 */
	private class SupplementSelectDialog {
		private int[][] rowPositions;
		private int[] titlePosition;
		private int[] confirmPosition;
		private int[] cancelPosition;
		private Vector entries;
		private int rowHeight;
		private int dragY = 0;
		int scrollIndex;
		private int dragStep = 0;
		boolean scrollChanged = false;
		int scrollBarY = 84;
		int lastSize;

		public void unload() {
			NativeUImanager.deleteSsaFile("/ui/island/island_pet_supplement_select.dat");
		}

		public void draw() {
			NativeUImanager.drawSsaOne("/ui/island/island_pet_supplement_select.dat");
			Painter.setColor(-1);
			Painter.drawString(ISFramework.getString("supplement"), this.titlePosition[0], this.titlePosition[1]);
			Painter.drawString(ISFramework.getString("supp_determined"), this.confirmPosition[0],
					this.confirmPosition[1]);
			Painter.drawString(ISFramework.getString("supp_cansel"), this.cancelPosition[0], this.cancelPosition[1]);
			Painter.setFontSize(this.rowHeight);

			// With no entries a placeholder string is drawn in the first row position.
			if (this.entries.size() <= 0) {
				Painter.drawString(ISFramework.getString("supp_non_select"), this.rowPositions[0][0],
						this.rowPositions[0][1]);
			}

			for (int i = 0; this.scrollIndex + i < this.entries.size() && i < 5; ++i) {
				Item item = (Item) this.entries.get(this.scrollIndex + i);
				item.drawNameOnly(this.rowPositions[i * 2][0], this.rowPositions[i * 2][1]);
				// Counts are right-aligned in a five-character field.
				String s = String.format("%1$5d", item.getDisplayCount());
				Painter.drawString(s, this.rowPositions[i * 2 + 1][0], this.rowPositions[i * 2 + 1][1]);
			}
		}

		/**
		 * Loads the select layout and part positions, resets its scrolling, and builds entries
		 * from the outer item list.
		 */
		public void open() {
			// The caller sets the outer state to 2 after this returns, so these resets to 0 do not
			// leave the dialog hidden.
			PetSupplementPanel.this.state = 0;
			NativeUImanager.loadSsaFileB(AssetPaths.basePath, "/ui/island/island_pet_supplement_select.dat",
					PetSupplementPanel.partFiles[0], 1.0F);
			String assetPath = AssetPaths.basePath;
			NativeUImanager.AddBmpFile(assetPath, "/ui/island/island_pet_supplement_select.dat",
					PetSupplementPanel.partFiles[1]);
			NativeUImanager.gotoFrame("/ui/island/island_pet_supplement_select.dat", 1);
			this.rowPositions = new int[12][2];
			int[][] parts = new int[12][4];
			parts[0] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat",
					"dialog_item1_name_str");
			parts[1] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat",
					"dialog_item1_qty_str");
			parts[2] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat",
					"dialog_item2_name_str");
			parts[3] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat",
					"dialog_item2_qty_str");
			parts[4] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat",
					"dialog_item3_name_str");
			parts[5] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat",
					"dialog_item3_qty_str");
			parts[6] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat",
					"dialog_item4_name_str");
			parts[7] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat",
					"dialog_item4_qty_str");
			parts[8] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat",
					"dialog_item5_name_str");
			parts[9] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat",
					"dialog_item5_qty_str");
			this.rowHeight = parts[0][3] - parts[0][1];

			for (int i = 0; i < this.rowPositions.length; ++i) {
				this.rowPositions[i][0] = parts[i][0];
				this.rowPositions[i][1] = parts[i][1];
			}

			PetSupplementPanel.this.state = 0;
			int[] first = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat",
					"dialog_item1_hit");

			int[] second = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat",
					"dialog_item2_hit");

			this.dragStep = Math.abs(second[1] - first[1]);
			this.lastSize = 0;
			this.scrollBarY = 84;
			this.scrollIndex = 0;
			NativeUImanager.changeScale("/ui/island/island_pet_supplement_select.dat", "dialog_iw_scroll_top", 1.0F,
					0.0F);
			NativeUImanager.changeScale("/ui/island/island_pet_supplement_select.dat", "dialog_iw_scroll_ber", 1.0F,
					0.0F);
			NativeUImanager.changeScale("/ui/island/island_pet_supplement_select.dat", "dialog_iw_scroll_end", 1.0F,
					0.0F);
			// Replaces the outer number box with a fresh closed one.
			PetSupplementPanel.this.confirmBox = new MessageDialog();
			PetSupplementPanel.this.confirmBox.init();
			PetSupplementPanel.this.confirmBox.close();
			this.titlePosition = new int[4];
			this.confirmPosition = new int[4];
			this.cancelPosition = new int[4];
			this.titlePosition = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat",
					"dialog_title_str");
			this.confirmPosition = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat",
					"dialog_button_str0");
			this.cancelPosition = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat",
					"dialog_button_str1");
			this.entries = new Vector();

			// list a copy of every item that has a quantity chosen
			for (int i = 0; i < PetSupplementPanel.this.pets.size(); ++i) {
				if (((Item) PetSupplementPanel.this.pets.get(i)).getQuantity() != 0) {
					Item item = ((Item) PetSupplementPanel.this.pets.get(i)).clone();
					// Each copy gets its chosen quantity through setSlotCount, and the draw loop
					// shows each entry's getDisplayCount.
					item.setSlotCount((short) ((Item) PetSupplementPanel.this.pets.get(i)).getQuantity());
					this.entries.add(item);
				}
			}
		}

		/**
		 * Handles confirm, cancel and drag-scrolling on the select layout, with the same pairing
		 * of touch events as the list.
		 */
		public void handleTouch() {
			int eventCount = NativeUImanager.collectTouchEvents("/ui/island/island_pet_supplement_select.dat");

			for (int i = 0; i < eventCount; i += 2) {
				String s = NativeUImanager.touchEventNames[i];
				if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
					if (s.equals("dialog_scrollarea_hit")) {
						this.dragY = NativeUImanager.touchEventCoords[i + 1];
					}

					if (s.equals("dialog_button_hit0")) {
						ISFramework.consumeTouch(i);
						int owner = PetSupplementPanel.this.owner.getId();
						int existing = 0;
						// The map is cleared first so a repeat confirm rebuilds it rather than
						// adding to the previous totals.
						PetSupplementPanel.this.supplyMap.clear();

						// sum the chosen amounts per item uid
						int code;
						// Indices that share a uid are merged: index 0 with 2 and index 3 with 1,
						// both uid 7, give 7 mapped to 3.
						Iterator it = PetSupplementPanel.this.selectedAmounts.entrySet().iterator();
						while (it.hasNext()) {
							Map.Entry entry = (Map.Entry) it.next();
							Integer key = (Integer) entry.getKey();
							code = ((Item) PetSupplementPanel.this.pets.get(key)).getUid();
							if (PetSupplementPanel.this.supplyMap.get(code) != null) {
								existing = (Integer) PetSupplementPanel.this.supplyMap.get(code);
								PetSupplementPanel.this.supplyMap.put(code, existing + (Integer) entry.getValue());
							} else {
								PetSupplementPanel.this.supplyMap.put(code, (Integer) entry.getValue());
							}
						}

						// The request is sent, and the owner state set to 0, only outside an
						// active local-mode session.
						if (GameConfig.localMode != 1 || !SessionState.getInstance().isActive()) {
							PetSupplementPanel.this.owner.setState(0);
							NativeConnection.sendPetSupplement(PetSupplementPanel.this.islandId, owner,
									PetSupplementPanel.this.unitId, PetSupplementPanel.this.supplyMap);
						}

						// Set in both modes, so the caller sees a confirmation even when nothing
						// was sent.
						PetSupplementPanel.this.confirmed = 1;
					} else if (s.equals("dialog_button_hit1")) {
						ISFramework.consumeTouch(i);
						this.unload();
						PetSupplementPanel.this.state = 0;
					}
				} else if (NativeUImanager.touchEventNames[i + 1].equals("MOVE") && s.equals("dialog_scrollarea_hit")
						&& this.entries.size() != 0) {
					int delta = this.dragY - NativeUImanager.touchEventCoords[i + 1];
					int steps = delta / this.dragStep;
					this.dragY -= this.dragStep * steps;
					if (steps != 0) {
						int newIndex = Math.max(Math.min(steps + this.scrollIndex, this.entries.size() - 5), 0);
						if (this.scrollIndex != newIndex) {
							this.scrollIndex = newIndex;
							this.scrollBarY = this.scrollIndex * 140 / this.entries.size();
							this.scrollChanged = true;
						}
					}
				}
			}
		}

		/**
		 * Mirrors the outer scrollbar logic for the entries built in open, with a 140-pixel track
		 * and thumb scale 50/size.
		 */
		public void update() {
			int size = this.entries.size();
			if (size != this.lastSize) {
				if (size > 5) {
					float scale = 50.0F / (float) size;
					if (this.scrollIndex > 0) {
						--this.scrollIndex;
					}

					NativeUImanager.changeScale("/ui/island/island_pet_supplement_select.dat", "dialog_iw_scroll_ber",
							1.0F, scale);
					this.scrollBarY = 140 * this.scrollIndex / size;
					this.lastSize = size;
					this.scrollChanged = true;
				} else {
					NativeUImanager.changePosition("/ui/island/island_pet_supplement_select.dat",
							"dialog_iw_scroll_ber", 0, 0);
					NativeUImanager.changeScale("/ui/island/island_pet_supplement_select.dat", "dialog_iw_scroll_top",
							1.0F, 0.0F);
					NativeUImanager.changeScale("/ui/island/island_pet_supplement_select.dat", "dialog_iw_scroll_ber",
							1.0F, 0.0F);
					NativeUImanager.changeScale("/ui/island/island_pet_supplement_select.dat", "dialog_iw_scroll_end",
							1.0F, 0.0F);
					this.scrollBarY = 0;
					this.scrollIndex = 0;
				}
			}

			if (this.scrollChanged) {
				NativeUImanager.changePosition("/ui/island/island_pet_supplement_select.dat", "dialog_iw_scroll_ber",
						0, this.scrollBarY);
				this.scrollChanged = false;
			}
		}
	}
}
