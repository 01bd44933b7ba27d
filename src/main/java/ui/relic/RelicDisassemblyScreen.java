/*
 * Runs a screen that turns one relic crysta into points, with an optional support item changing
 * the shown yield and rate. After load() and setCrysta(), the owner calls update() and draw() each
 * frame and passes touches through handleBack(). update() returns pendingAction, which asks the
 * owner to close, go back or refresh. A State machine drives the flow: main panel, support menu,
 * optional overflow warning, countdown, server request with timeout and retry, white fade in and
 * out, then a result dialog. Support item data is read lazily from relic.zip into supportItems and
 * matched against the inventory.
 */
package ui.relic;

import android.util.SparseArray;

import app.core.AssetPaths;
import app.core.FrameTimer;
import app.core.GameConfig;

import app.relic.GameHolder;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import app.skill.Item;
import app.skill.ItemManager;

import app.ui.party.ColorRect;
import app.ui.party.GraphicsFlush;
import app.ui.party.Painter;
import app.ui.party.ScrollPosition;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Vector;

import app.group.CountdownDialog;
import app.group.SsaCalculator;
import app.group.ListScroller;
import app.group.MessageDialog;
import app.group.PlayerData;

public class RelicDisassemblyScreen {
	/**
	 * Layout files for both SSA screens. Entries 0 and 1 go to both screens, entry 2 only to the
	 * disassembly screen and entry 3 only to the item menu.
	 */
	private static final String[] resourcePaths = {
			"/ui/parts01.dat",
			"/ui/parts_icon01.dat",
			"/ui/parts02.dat",
			"/ui/item_icon.dat"
	};
	private final String disassemblyPath = "/ui/relic_crysta_disassembly.dat";
	private final String itemMenuPath = "/ui/relic_crysta_item_menu.dat";
	/**
	 * Visible rows given to the list scroller. drawItemMenu draws one more row than this.
	 */
	private final int pageSize = 6;
	/**
	 * Fade opacity. It stays within 0..255 while fading in and drops just below 0 when fade-out
	 * ends; drawFade truncates it into the top byte of a white color.
	 */
	private double alpha;
	private ColorRect fadeSprite;
	/**
	 * Opacity change per unit of frame delta. It is positive while fading in, negative while
	 * fading out and zero when done; handleBack tests its sign.
	 */
	private float fadeSpeed;
	private MessageDialog messageDialog;
	private CountdownDialog countdownDialog;
	/**
	 * Frame delta accumulated while the server reports it is still working. Every send resets it.
	 */
	private int comTimer;
	/**
	 * The entry taken from supportItems rather than the inventory item, with the inventory item's
	 * uid copied onto it. Null means no support item.
	 */
	private Item selectedSupport;
	/**
	 * Rows of the support menu, where index 0 is always the remove entry. It is non-null only
	 * while the menu is open.
	 */
	private Vector supportList;
	private ListScroller scrollWidget;
	private ScrollPosition scrollArea;
	private int[] executionCenter;
	private int[] supportCenter;
	private int[] crystaCenter;
	private int lineHeight;
	private int[] infoPosition;
	/**
	 * Support item definitions keyed by item id. They are loaded once from relic.zip and stay null
	 * until the first buildSupportList call after load().
	 */
	private SparseArray supportItems;
	/**
	 * Returned by update() every frame. It is not cleared after being read, so it stays set until
	 * load() resets it.
	 */
	private ResultAction pendingAction;
	private RelicItem preview;
	/**
	 * Preview clip as x, y measured from the screen bottom, width, height.
	 */
	private int[] previewViewport;
	/**
	 * Full-screen dimming rectangle drawn under dialogs and the support menu.
	 */
	private ColorRect overlay;
	private State state;
	/**
	 * Row chosen in the support menu: -1 means none and 0 is the remove entry.
	 */
	private int selectedIndex;
	private RelicItem crysta;

	/**
	 * The order is relied on. handleBack switches on raw ordinals, and several checks compare
	 * against STATE_COM_WAIT to tell the interactive states (NONE through EXECUTION_COUNT) from
	 * those that run on their own. Inserting or moving a constant changes both input and drawing.
	 */
	private enum State {
		STATE_NONE, STATE_SELECT_SUPPORT, STATE_WARNING, STATE_EXECUTION_COUNT,
		STATE_COM_WAIT, STATE_FADE_IN, STATE_FADE_OUT, STATE_COM_RETRY, STATE_RESULT
	}

	/**
	 * Yield figures for the info text, built by buildInfoLayout. width and height are the scaled
	 * base values, offset is a player stat added to each, and percent and remainder are the rate
	 * and its complement to 100.
	 */
	private class Layout {
		int width;
		int height;
		int offset;
		int remainder;
		int percent;

		/**
		 * Twice height plus offset. This is also the value checked against the player's points for
		 * overflow.
		 */
		public int getRightLimit() {
			return height * 2 + offset;
		}

		public int getBottomLimit() {
			return width * 2 + offset;
		}

		public int getHalfHeight() {
			return height + offset;
		}

		public int getHalfWidth() {
			return width + offset;
		}
	}

	public enum ResultAction {
		NONE, CLOSE, PREV_STATE, UPDATE_SELECT
	}

	private void deleteDisassemblyFile() {
		NativeUImanager.deleteSsaFile(disassemblyPath);
	}

	/**
	 * Recomputed on every draw and on the execute tap, so it follows the current crysta, support
	 * item and stats.
	 */
	private Layout buildInfoLayout() {
		int baseLevel0 = crysta.getBaseLevel() + 100;
		int durab = 100;
		if (selectedSupport != null) {
			durab = selectedSupport.getDurability() + 100;
		}
		int division = GameConfig.displayMode;
		int w = 1;
		int baseLevel1 = 6;
		// Only display mode 1 scales; otherwise width and height stay 1 and 6. Example: base level
		// 50 and durability 20 give 150 and 120, so width is 150/100=1 then 1*120/100=1, and
		// height is 6*150/100=9 then 9*120/100=10. Each step is raised to at least 1.
		if (division == 1) {
			w = (baseLevel0 / 100);
			if (w < 1)
				w = 1;
			w = w * durab / 100;
			if (w < 1)
				w = 1;
			baseLevel1 = 6 * baseLevel0 / 100;
			if (baseLevel1 < 1)
				baseLevel1 = 1;
			baseLevel1 = baseLevel1 * durab / 100;
			if (baseLevel1 < 1)
				baseLevel1 = 1;
		}

		// The rate is stat 266 plus 3, plus the support item's sell price field, which
		// loadSupportItems fills from the data file's second column.
		int divisionQuery = GameHolder.getInstance().getStatValue(266) + 3;
		if (null != selectedSupport) {
			divisionQuery += selectedSupport.getSellPrice();
		}

		// Clamp the rate to 0..100 percent
		if (divisionQuery > 100) {
			divisionQuery = 100;
		} else if (divisionQuery < 0) {
			divisionQuery = 0;
		}
		// Example: stat 266 of 20 and a support value of 10 give percent 33 and remainder 67.
		int queryList = 100 - divisionQuery;

		Layout layout = new Layout();
		layout.width = w;
		layout.height = baseLevel1;
		layout.offset = GameHolder.getInstance().getStatValue(267);
		layout.remainder = queryList;
		layout.percent = divisionQuery;
		return layout;
	}

	/**
	 * Returns to the main screen when the countdown dialog closed before its countdown ended, as
	 * when the player cancels. A finished countdown is handled by updateExecutionCount instead.
	 */
	private void endDialogIfDone() {
		if (countdownDialog != null && !countdownDialog.isCountdownDone()) {
			state = State.STATE_NONE;
		}
	}

	/**
	 * Each line of RelicCrystaSupportItem.dat is cut at // and split on commas into id, value,
	 * comment key and optional durability; lines with fewer than three fields are skipped.
	 * supportItems is created first, so an empty or failed read still leaves a non-null, possibly
	 * partial map, which buildSupportList does not reload.
	 */
	private void loadSupportItems() {
		supportItems = new SparseArray();
		byte[] zipData = NativeUnzip.getZipedFile("relic.zip", "RelicCrystaSupportItem.dat");
		if (zipData.length == 0) {
			if (AssetPaths.getDebugMode() == 1) {
				ISFramework.log("\u30d5\u30a1\u30a4\u30eb\u8aad\u307f\u8fbc\u307f\u306b\u5931\u6557@relic.zip/RelicCrystaSupportItem.dat");
			}
			return;
		}

		ByteArrayInputStream inputStream = null;
		BufferedReader reader = null;

		try {
			inputStream = new ByteArrayInputStream(zipData);
			reader = new BufferedReader(new InputStreamReader(inputStream));

			while (true) {
				String line = reader.readLine();
				if (line == null)
					break;

				line = line.split("//")[0];
				String[] parts = line.split(",");
				if (parts.length < 3)
					continue;

				Item item = new Item();
				// Non-digit characters are stripped before parsing, so a minus sign is dropped and
				// -5 reads as 5. A field with no digits throws, which ends the whole read in the
				// catch block; lines read before it are kept.
				int itemId = Integer.parseInt(parts[0].replaceAll("[^0-9]", ""));
				item.setItemId(itemId);
				item.resetSellPrice(Integer.parseInt(parts[1].replaceAll("[^0-9]", "")));
				item.setComments(ISFramework.getString(parts[2]));
				item.setName(NativeConnection.getItemInfo(itemId).name);
				if (parts.length > 3) {
					int durability = Integer.parseInt(parts[3].replaceAll("[^0-9]", ""));
					if (durability < 0) {
						durability = 0;
					}
					item.setDurability(durability);
				} else {
					item.setDurability(0);
				}
				// A repeated id replaces the earlier entry.
				supportItems.put(itemId, item);
			}
		} catch (Exception ex) {
			if (AssetPaths.getDebugMode() == 1) {
				ISFramework.log("\u30d5\u30a1\u30a4\u30eb\u8aad\u307f\u8fbc\u307f\u306b\u5931\u6557@relic.zip/RelicCrystaSupportItem.dat\n" + ex);
			}
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Draws the main panel: crysta title, support name or a grey placeholder, the multi-line info
	 * text, the start label, then the clipped preview. Nothing is drawn until setCrysta supplies
	 * an item.
	 */
	private void drawDisassembly() {
		if (crysta == null)
			return;

		overlay.draw();
		NativeUImanager.drawSsaOne(disassemblyPath);
		Painter.setFontSize(lineHeight);
		Painter.setColor(-1);

		String crystaTitle = crysta.getTitle();
		Painter.drawString(crystaTitle, crystaCenter[0], crystaCenter[1]);

		if (selectedSupport == null) {
			Painter.setColor(-6515564);
			String noItem = ISFramework.getString("relic_glass_disassembly_support_item");
			Painter.drawString(noItem, supportCenter[0], supportCenter[1]);
		} else {
			Painter.setColor(-1);
			String itemName = selectedSupport.getNameWithRefine();
			Painter.drawString(itemName, supportCenter[0], supportCenter[1]);
		}

		Painter.setColor(-1);
		Layout info = buildInfoLayout();
		String infoFormat = ISFramework.getString("relic_glass_disassembly_info");
		// The localized format receives these values in this order: title, remainder, halfWidth,
		// halfHeight, percent, bottomLimit, rightLimit.
		String infoText = String.format(infoFormat, crysta.getTitle(), info.remainder, info.getHalfWidth(), info.getHalfHeight(), info.percent, info.getBottomLimit(), info.getRightLimit());
		String[] lines = ISFramework.splitLines(infoText);

		for (int i = 0; i < lines.length; i++) {
			Painter.drawString(lines[i], infoPosition[0], infoPosition[1] + lineHeight * i);
		}

		String actionLabel = ISFramework.getString("relic_glass_start_disassembly");
		Painter.drawString(actionLabel, executionCenter[0], executionCenter[1]);

		// The preview is rebuilt only when none exists or the crysta's icon index changed. A
		// different crysta with the same icon index keeps the old preview.
		if (preview == null || preview.getIconIndex() != crysta.getIconIndex()) {
			preview = new RelicItem();
			short slot = crysta.getSlotType();
			short grade = crysta.getGrade();
			int size = SsaCalculator.getInstance().calculate(slot, 0, previewViewport[2], previewViewport[3]);
			preview.load(crysta.getRelicId(), 0, 0, size, size, slot, grade, crysta.getIconIndex(), 1);
		}

		Painter.setClip(previewViewport);
		preview.draw(0, 0);
		Painter.clearClip();
	}

	private void drawFade() {
		if (fadeSprite != null) {
			int alphaVal = (int) alpha;
			// Alpha goes into the top byte over white. For example, alpha 127.6 becomes 127,
			// giving 0x7FFFFFFF.
			int color = alphaVal << 24 | 0xffffff;
			fadeSprite.setColors(color, color, color, color);
			fadeSprite.draw();
		}
	}

	/**
	 * Draws the support menu over the dimmed screen: the visible rows with quantities, then up to
	 * three lines of the selected item's comments.
	 */
	private void drawItemMenu() {
		overlay.draw();
		NativeUImanager.drawSsaOne(itemMenuPath);
		Painter.setColor(-1);

		String sectionLabel = ISFramework.getString("item_crystal");
		Painter.drawPartTextCentered(sectionLabel, itemMenuPath, "sw_ore_center");

		String buttonLabel = ISFramework.getString("determined");
		Painter.drawPartTextCentered(buttonLabel, itemMenuPath, "iw_use_center");

		if (supportList != null) {
			int[] basePositions = scrollWidget.getOrigin();
			int[] sizes = scrollWidget.getClipRect();
			int itemHeight = scrollWidget.getRowHeight();
			int offset = scrollWidget.getScrollOffset();
			int startIndex = scrollWidget.getFirstVisibleIndex();
			// Seven rows are drawn, one more than pageSize, so a row cut by the scroll offset
			// still shows; the clip hides the overflow.
			int endIndex = Math.min(startIndex + 7, supportList.size());

			int[] namePos = NativeUImanager.getPartsPosition(itemMenuPath, "item1_name_str");
			int[] qtyPos = NativeUImanager.getPartsPosition(itemMenuPath, "item1_qty_str");

			Painter.setClip(sizes);
			for (int i = startIndex; i < endIndex; i++) {
				Item labelItem = (Item) supportList.get(i);
				Painter.setColor(selectedIndex == i ? -16711681 : -6515564);
				// Row positions are taken relative to the scroller origin, then shifted by row
				// index and scroll offset. Example: with row height 40 and offset 30, row 2 sits
				// 50 below the first row's base.
				int rowY = namePos[1] - basePositions[1] + itemHeight * i - offset;
				Painter.drawString(labelItem.getNameWithRefine(), namePos[0] - basePositions[0], rowY);

				// The first row is the "remove" entry and has no quantity
				if (i != 0) {
					String qty = String.format("%1$5d", labelItem.getDisplayCount());
					Painter.drawString(qty, qtyPos[0] - basePositions[0], qtyPos[1] - basePositions[1] + itemHeight * i - offset);
				}
			}

			Painter.clearClip();
			Painter.setColor(-1);

			if (selectedIndex >= 0) {
				String[] comments;
				// The matching supportItems entry is preferred, since loadSupportItems stores the
				// comment text there. Entries with no match, such as the remove entry, use their
				// own comments.
				Item lookup = (Item) supportItems.get(((Item) supportList.get(selectedIndex)).getItemId());
				if (lookup != null) {
					comments = lookup.getComments();
				} else {
					comments = ((Item) supportList.get(selectedIndex)).getComments();
				}

				int[] descPos = NativeUImanager.getPartsPosition(itemMenuPath, "iw_desc_str");

				// Comments come in pairs. Even entries are left-aligned at the part's left edge
				// and odd ones right-aligned at its right edge on the same line. The loop stops
				// after index 5, so at most three lines appear.
				for (int i = 0; i < comments.length; i++) {
					if (i % 2 == 0) {
						Painter.drawString(comments[i], descPos[0], descPos[1] + lineHeight * (i / 2));
					} else {
						Painter.drawStringRight(comments[i], descPos[2], descPos[1] + lineHeight * (i / 2));
					}

					if (i >= 5)
						break;
				}
			}
		}
	}

	/**
	 * Builds the menu rows: the remove entry first, then each inventory item from filter 6 that
	 * lacks the sign flag and whose id is in supportItems. The id match is a linear scan of
	 * supportItems for every inventory item.
	 */
	private Vector buildSupportList() {
		if (supportItems == null) {
			loadSupportItems();
		}

		FrameTimer.reset();
		ItemManager inventory = ItemManager.getInstance();
		Iterator filteredItems = inventory.getFilteredItems(6).iterator();

		Vector result = new Vector();
		Item removeEntry = new Item();
		removeEntry.setName(ISFramework.getString("relic_glass_support_item_remove"));
		removeEntry.setComments(ISFramework.getString("relic_glass_support_item_remove_comment"));
		result.add(removeEntry);

		while (filteredItems.hasNext()) {
			Item current = (Item) filteredItems.next();
			if (current.hasSignFlag()) {
				continue;
			}

			for (int i = 0; i < supportItems.size(); i++) {
				Item compareItem = (Item) supportItems.valueAt(i);
				if (current.getItemId() == compareItem.getItemId()) {
					result.add(current);
					break;
				}
			}
		}

		return result;
	}

	private boolean handleDisassemblyInput() {
		// touchEventNames holds name and action pairs, so eventCount counts entries and the loop
		// steps by two. Only DOWN events are acted on, and the first match returns true.
		int eventCount = NativeUImanager.collectTouchEvents(disassemblyPath);
		for (int i = 0; i < eventCount; i += 2) {
			String id = NativeUImanager.touchEventNames[i];
			String action = NativeUImanager.touchEventNames[i + 1];

			if (action.equals("DOWN")) {
				if (id.equals("close_hit")) {
					ISFramework.consumeTouch(i);
					pendingAction = ResultAction.CLOSE;
					return true;
				} else {
					if (id.equals("execution_hit")) {
						ISFramework.consumeTouch(i);
						Layout info = buildInfoLayout();
						int available = PlayerData.getInstance().getPoints();
						// Warn when the gained points could overflow the current total
						if (info.getRightLimit() > Integer.MAX_VALUE - available) {
							if (messageDialog == null) {
								messageDialog = new MessageDialog();
								messageDialog.init();
							}
							messageDialog.close();
							messageDialog.showConfirm(ISFramework.getStringArray("relic_crysta_warning_conversion"), ISFramework.getString("relic_crysta_conversion"), ISFramework.getString("quit"));
							state = State.STATE_WARNING;
						} else {
							startExecution();
						}
						return true;
					} else if (id.equals("support_hit")) {
						ISFramework.consumeTouch(i);
						state = State.STATE_SELECT_SUPPORT;
						// The list is rebuilt each time the menu opens, so it follows the current
						// inventory. The previous selection is cleared.
						supportList = buildSupportList();
						selectedIndex = -1;
						scrollWidget.clearSelection();
						return true;
					} else if (id.equals("crysta_hit")) {
						ISFramework.consumeTouch(i);
						pendingAction = ResultAction.PREV_STATE;
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Sends the crysta with the chosen support item's uid, or 0 when there is none, and restarts
	 * the timeout count used by handleComResult.
	 */
	private void sendDestroyRequest() {
		int supportId = 0;
		if (selectedSupport != null) {
			supportId = selectedSupport.getUid();
		}

		NativeConnection.sendRelicCrystalDestroy(crysta.getRelicId(), crysta.getSlotType(), crysta.getGrade(), supportId);
		comTimer = 0;
	}

	/**
	 * Shows a cancellable countdown dialog and enters STATE_EXECUTION_COUNT; the request is sent
	 * only when updateExecutionCount sees the countdown end. It is reached both from a direct tap
	 * and after the overflow warning is accepted.
	 */
	private void startExecution() {
		if (countdownDialog == null) {
			countdownDialog = new CountdownDialog();
			countdownDialog.init();
		}
		countdownDialog.close();
		countdownDialog.showMessage(ISFramework.getStringArray("relic_crysta_now_disassembly"), ISFramework.getString("cancel"));
		countdownDialog.startCountdown(2, 2000);
		state = State.STATE_EXECUTION_COUNT;
	}

	/**
	 * On the decide button, row 0 clears the support item and any other row resolves a support
	 * entry; on return the menu closes unchanged. Otherwise the scroller handles the touch and its
	 * selection is copied into selectedIndex.
	 */
	private boolean handleItemMenuInput() {
		int eventCount = NativeUImanager.collectTouchEvents(itemMenuPath);
		for (int i = 0; i < eventCount; i += 2) {
			String id = NativeUImanager.touchEventNames[i];
			String action = NativeUImanager.touchEventNames[i + 1];

			if (action.equals("DOWN")) {
				if (id.equals("iw_use_hit")) {
					ISFramework.consumeTouch(i);
					if (selectedIndex == 0) {
						selectedSupport = null;
					} else if (selectedIndex != -1) {
						// The list is rebuilt here instead of reading supportList, so the index is
						// checked against the new size. If the inventory shrank, nothing is
						// chosen.
						Vector list = buildSupportList();
						if (list.size() > selectedIndex) {
							Item listItem = (Item) list.get(selectedIndex);
							Item resolved = (Item) supportItems.get(listItem.getItemId(), null);
							selectedSupport = resolved;
							// selectedSupport is the shared supportItems object, so the uid
							// written here stays on it until another pick overwrites it.
							selectedSupport.setUid(((Item) list.get(selectedIndex)).getUid());
						}
					}

					state = State.STATE_NONE;
					supportList = null;
					return true;
				} else if (id.equals("return_hit")) {
					ISFramework.consumeTouch(i);
					state = State.STATE_NONE;
					supportList = null;
					return true;
				}
			}
		}

		// supportList is non-null here because the menu is only entered through support_hit, which
		// builds it.
		scrollWidget.handleTouch(supportList.size());
		int updated = scrollWidget.getSelectedIndex();
		selectedIndex = updated;
		return false;
	}

	/**
	 * Polls the server state. A value of 0 starts the fade, and 1 keeps waiting until the
	 * accumulated delta reaches 10000, then offers a retry. Values 2 and 3 offer a retry at once,
	 * and any other value just waits again without advancing the timer.
	 */
	private void handleComResult() {
		int result = NativeConnection.getRelicGlassComState();
		if (result != 0) {
			if (result == 1) {
				// Still waiting; give up after a timeout
				comTimer += FrameTimer.getDeltaTime();
				if (comTimer >= 10000) {
					if (messageDialog == null) {
						messageDialog = new MessageDialog();
						messageDialog.init();
					}
					messageDialog.close();
					messageDialog.showConfirm(ISFramework.getStringArray("relic_crysta_com_fail"), ISFramework.getString("yes"), ISFramework.getString("no"));
					state = State.STATE_COM_RETRY;
				}
				return;
			}
			if (result != 2 && result != 3)
				return;

			if (messageDialog == null) {
				messageDialog = new MessageDialog();
				messageDialog.init();
			}
			messageDialog.close();
			messageDialog.showConfirm(ISFramework.getStringArray("relic_crysta_com_fail"), ISFramework.getString("yes"), ISFramework.getString("no"));
			state = State.STATE_COM_RETRY;
		} else {
			// Fading in at 0.51 per delta unit reaches 255 after about 500 units.
			fadeSprite = new ColorRect(0, 0, Painter.getScreenWidth(), Painter.getScreenHeight());
			fadeSpeed = 0.51f;
			state = State.STATE_FADE_IN;
		}
	}

	/**
	 * Answer 0 resends the request and goes back to waiting; any other answer closes the screen.
	 */
	private void handleComRetry() {
		messageDialog.update();
		if (messageDialog.isFinished()) {
			if (messageDialog.getResult() == 0) {
				sendDestroyRequest();
				state = State.STATE_COM_WAIT;
			} else {
				pendingAction = ResultAction.CLOSE;
				state = State.STATE_NONE;
			}
		}
	}

	/**
	 * The countdown is checked before the dialog is updated, so an ended countdown sends the
	 * request even if the dialog also finished this frame. The dialog is dropped afterwards, and
	 * startExecution creates a new one next time.
	 */
	private void updateExecutionCount() {
		if (countdownDialog.isCountdownDone()) {
			sendDestroyRequest();
			state = State.STATE_COM_WAIT;
			countdownDialog = null;
			return;
		}

		countdownDialog.update();
		if (countdownDialog.isFinished()) {
			endDialogIfDone();
		}
	}

	private void updateFadeIn() {
		alpha += FrameTimer.getDeltaTime() * fadeSpeed;
		if (alpha > 255.0) {
			// Fade-out runs at half the fade-in speed, so going from 255 to below 0 takes about
			// 1000 units. Alpha is capped at 255 first so the overshoot does not lengthen it.
			fadeSpeed = -0.255f;
			alpha = 255.0;
			state = State.STATE_FADE_OUT;
		}
	}

	private void updateFadeOut() {
		alpha += FrameTimer.getDeltaTime() * fadeSpeed;
		// Once opacity drops below 0 the fade ends and the result is applied. The dialog text
		// comes from the server's point value and great success flag, RelicManager records the
		// crysta, and the points are added locally.
		if (alpha < 0.0) {
			fadeSpeed = 0.0f;
			fadeSprite = null;

			String resultText;
			if (messageDialog == null) {
				messageDialog = new MessageDialog();
				messageDialog.init();
			}
			messageDialog.close();

			int destroyPoint = NativeConnection.getRelicCrystalDestoryPoint();
			if (NativeConnection.getRelicCrystaDestoryGreatSuccessFlg()) {
				String format = ISFramework.getString("relic_crysta_great_success");
				resultText = String.format(format, destroyPoint);
			} else {
				String format = ISFramework.getString("relic_crysta_success");
				resultText = String.format(format, destroyPoint);
			}

			messageDialog.showMessage(ISFramework.splitLines(resultText), ISFramework.getString("close"));
			RelicManager.getInstance().recordDisassembly(crysta);
			PlayerData.getInstance().addPoints(destroyPoint);
			// UPDATE_SELECT is returned on every frame while the result dialog stays open; closing
			// the dialog switches it to CLOSE.
			pendingAction = ResultAction.UPDATE_SELECT;
			state = State.STATE_RESULT;
		}
	}

	private void updateResult() {
		messageDialog.update();
		if (messageDialog.isFinished()) {
			pendingAction = ResultAction.CLOSE;
			state = State.STATE_NONE;
		}
	}

	/**
	 * Answer 0 to the overflow warning proceeds to the countdown; any other answer closes the
	 * screen.
	 */
	private void updateWarning() {
		messageDialog.update();
		if (messageDialog.isFinished()) {
			if (messageDialog.getResult() == 0) {
				startExecution();
			} else {
				pendingAction = ResultAction.CLOSE;
				state = State.STATE_NONE;
			}
		}
	}

	/**
	 * Releases the dialogs, preview and sprites and deletes the disassembly layout. load() must
	 * run again before draw uses overlay.
	 */
	public void dispose() {
		if (overlay != null) {
			overlay.dispose();
			overlay = null;
		}
		if (countdownDialog != null) {
			countdownDialog.release();
			countdownDialog = null;
		}
		if (messageDialog != null) {
			messageDialog.release();
			messageDialog = null;
		}
		if (preview != null) {
			RelicItem.release();
			preview = null;
		}
		if (scrollArea != null) {
			scrollArea.dispose();
		}
		if (supportList != null) {
			supportList = null;
		}
		if (selectedSupport != null) {
			selectedSupport = null;
		}
		if (crysta != null) {
			RelicItem.release();
			crysta = null;
		}
		if (fadeSprite != null) {
			fadeSprite.dispose();
			fadeSprite = null;
		}
		deleteDisassemblyFile();
	}

	/**
	 * The main panel is always drawn, and each state adds its layer on top. During COM_WAIT
	 * fadeSprite is still null, so nothing extra shows until the server answers.
	 */
	public void draw() {
		drawDisassembly();
		switch (state) {
			case STATE_SELECT_SUPPORT:
				drawItemMenu();
				break;
			case STATE_WARNING:
				overlay.draw();
				messageDialog.draw();
				break;
			case STATE_EXECUTION_COUNT:
				overlay.draw();
				countdownDialog.draw();
				break;
			case STATE_FADE_IN:
			case STATE_COM_WAIT:
			case STATE_FADE_OUT:
				drawFade();
				break;
			case STATE_COM_RETRY:
			case STATE_RESULT:
				overlay.draw();
				messageDialog.draw();
				break;
		}

		GraphicsFlush.getInstance().flush();
		// scrollArea is drawn after the flush and only in the interactive states, the same states
		// in which handleBack lets it consume input.
		if (state.ordinal() < State.STATE_COM_WAIT.ordinal()) {
			scrollArea.draw();
		}
	}

	/**
	 * Resets the state and loads both layouts and their positions. Parts positions are read as
	 * left, top, right, bottom.
	 */
	public void load() {
		pendingAction = ResultAction.NONE;
		state = State.STATE_NONE;
		selectedIndex = -1;
		countdownDialog = null;

		String base = AssetPaths.basePath;
		NativeUImanager.loadSsaFileB(base, disassemblyPath, resourcePaths[0], 2.0f);
		NativeUImanager.AddBmpFile(base, disassemblyPath, resourcePaths[1]);
		NativeUImanager.AddBmpFile(base, disassemblyPath, resourcePaths[2]);
		NativeUImanager.gotoFrame(disassemblyPath, 1);

		NativeUImanager.loadSsaFileB(base, itemMenuPath, resourcePaths[0], 2.0f);
		NativeUImanager.AddBmpFile(base, itemMenuPath, resourcePaths[1]);
		NativeUImanager.AddBmpFile(base, itemMenuPath, resourcePaths[3]);
		NativeUImanager.gotoFrame(itemMenuPath, 1);

		int[] infoPos = NativeUImanager.getPartsPosition(disassemblyPath, "information_str");
		infoPosition = new int[]{infoPos[0], infoPos[1]};
		// Line spacing for all text is the height of the information_str part.
		lineHeight = infoPos[3] - infoPos[1];

		int[] crystaPos = NativeUImanager.getPartsPosition(disassemblyPath, "crysta_center");
		crystaCenter = new int[]{crystaPos[0], crystaPos[1]};

		int[] supportPos = NativeUImanager.getPartsPosition(disassemblyPath, "support_center");
		supportCenter = new int[]{supportPos[0], supportPos[1]};

		int[] execPos = NativeUImanager.getPartsPosition(disassemblyPath, "execution_center");
		executionCenter = new int[]{execPos[0], execPos[1]};

		overlay = new ColorRect(0, 0, Painter.getScreenWidth(), Painter.getScreenHeight());
		// Integer.MIN_VALUE is 0x80000000, which is alpha 128 over black: a half-transparent dim.
		overlay.setColors(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);

		scrollWidget = new ListScroller();
		scrollWidget.setup(itemMenuPath, "scrollarea_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
		scrollWidget.setVisibleRows(pageSize, ListScroller.ScrollEvent.TOUCH_UP);

		supportList = null;
		selectedSupport = null;
		// Cleared so that the next buildSupportList reloads the data file.
		supportItems = null;

		previewViewport = new int[4];
		int[] previewPos = NativeUImanager.getPartsPosition(disassemblyPath, "preview_viewport");
		previewViewport[0] = previewPos[0];
		// Flip the y axis for the clip rectangle
		previewViewport[1] = Painter.getScreenHeight() - previewPos[3];
		previewViewport[2] = previewPos[2] - previewPos[0];
		previewViewport[3] = previewPos[3] - previewPos[1];

		scrollArea = new ScrollPosition();
		// Placed at the right screen edge, shifted left by its max offset.
		scrollArea.setPosition(Painter.getScreenWidth() - scrollArea.getMaxOffset(), 0);
	}

	/**
	 * Advances the scroller and preview each frame, then runs the current state's handler.
	 * STATE_NONE and STATE_SELECT_SUPPORT react only to touches, through handleBack.
	 */
	public ResultAction update() {
		if (supportList != null) {
			scrollWidget.update(supportList.size());
		}
		if (preview != null) {
			preview.update();
		}

		switch (state) {
			case STATE_SELECT_SUPPORT:
				break;
			case STATE_WARNING:
				updateWarning();
				break;
			case STATE_EXECUTION_COUNT:
				updateExecutionCount();
				break;
			case STATE_FADE_IN:
				updateFadeIn();
				break;
			case STATE_COM_WAIT:
				handleComResult();
				break;
			case STATE_FADE_OUT:
				updateFadeOut();
				break;
			case STATE_COM_RETRY:
				handleComRetry();
				break;
			case STATE_RESULT:
				updateResult();
				break;
		}

		return pendingAction;
	}

	/**
	 * In the interactive states, when scrollArea.consumeBack() returns true, the support menu
	 * closes, or else CLOSE is requested. Otherwise touches go to the handler for the current
	 * ordinal: 0 NONE, 1 SELECT_SUPPORT, 2 WARNING, 3 EXECUTION_COUNT, 6 FADE_OUT, 7 COM_RETRY and
	 * 8 RESULT.
	 */
	public boolean handleBack() {
		if (state.ordinal() < State.STATE_COM_WAIT.ordinal() && scrollArea.consumeBack() == true) {
			switch (state) {
				case STATE_SELECT_SUPPORT:
					state = State.STATE_NONE;
					return true;
				default:
					pendingAction = ResultAction.CLOSE;
					return true;
			}
		}

		switch (state.ordinal()) {
			case 0:
				return handleDisassemblyInput();
			case 1:
				return handleItemMenuInput();
			case 2:
				messageDialog.handleTouch();
				return false;
			case 3:
				countdownDialog.handleTouch();
				return true;
			case 7:
				messageDialog.handleTouch();
				return false;
			case 8:
				messageDialog.handleTouch();
				return false;
			// During fade-out a touch sets alpha to 0, so the next updateFadeOut with positive
			// delta drops it below 0 and shows the result at once.
			case 0x6:
				if (fadeSpeed < 0.0f) {
					alpha = 0.0;
				}
				return false;
			default:
				return false;
		}
	}

	/**
	 * Must be set before draw or the execute tap. A null crysta only makes drawDisassembly skip,
	 * while buildInfoLayout and sendDestroyRequest read it directly.
	 */
	public void setCrysta(RelicItem relicItem) {
		crysta = relicItem;
	}
}
