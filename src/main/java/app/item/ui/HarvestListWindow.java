/*
 * Shows the harvest list as a scrolling window of five rows, with actions to take or throw away
 * the selected entry. load reads part positions from the layout file, resets all state and fetches
 * the list from HarvestManager, so it must run before the other methods. update sends touches to
 * the open MessageDialog, or else to handleInput, which sets selectedIndex, scrollOffset and
 * pendingAction. updateList then commits a confirmed action, removes the entry and resizes the
 * scroll bar, and draw renders the rows, labels, counts and popups from the same fields.
 */
package app.item.ui;

import app.core.AssetPaths;

import app.core.GameConfig;

import app.skill.Item;
import app.skill.ItemInfo;
import app.skill.ItemManager;
import app.skill.ShopSubDialog;

import app.ui.party.Painter;

import app.group.MessageDialog;

import ui.cultivation.HarvestEntry;
import ui.cultivation.HarvestManager;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.util.Vector;

public class HarvestListWindow
{
  /**
   * Index 0 is loaded as the layout's base data and index 1 is added as its bitmap file.
   */
  private final static String dataFiles[] = {
    "/ui/parts01.dat", 
    "/ui/parts_icon01.dat", 
  };
  private Vector items;
  /**
   * Vertical pixel distance between the item1_hit and item2_hit parts, set in load; it divides
   * drag distance, so it must be nonzero before any MOVE event.
   */
  private int scrollStep = 0;
  /**
   * Absolute index into items, not a visible row; -1 means nothing is selected.
   */
  private int selectedIndex;
  /**
   * Sixteen x/y pairs: 0–9 are name/quantity pairs for the five visible rows, 10 the description
   * area, 11–12 the action labels, 13–15 count, slash and maximum.
   */
  private int textPositions[][];
  private int pageCenter[];
  /**
   * Height of the first name part, used both as font size and as the spacing between description
   * lines.
   */
  private int lineHeight;
  private int lastItemCount;
  private int scrollOffset;
  /**
   * Offset given to iw_scroll_ber, computed as 140 * scrollOffset / size; with 20 items and offset
   * 5 it is 35.
   */
  private int scrollBarY = 84;
  /**
   * Set when scrollBarY changes; updateList pushes the position to the layout and clears it.
   */
  private boolean scrollBarDirty = false;
  private MessageDialog dialog;
  /**
   * 2 means take, 1 means throw away, 0 means none; the value is passed to setHarvestListUpdate
   * once the dialog confirms.
   */
  private byte pendingAction;
  private boolean detailOpen;
  /**
   * Last touch y not yet turned into whole rows of scrolling.
   */
  private int dragRemainder;

  private void handleInput()
  {
    // While the detail popup is open, only its close hit is checked and list touches are ignored.
    if (detailOpen)
    {
      if (ShopSubDialog.getInstance().checkCloseHit())
      {
        detailOpen = false;
      }
    }
    else
    {
      // Touch events come in pairs: part name, then action ("DOWN" / "MOVE")
      int groupIndex = NativeUImanager.collectTouchEvents("/ui/island/island_cultivation_harvest_list.dat");
      for (int i = 0; i < groupIndex; i += 2)
      {
        String startpos = NativeUImanager.touchEventNames[i];
        if (NativeUImanager.touchEventNames[(i + 1)].equals("DOWN")) {
          // Parts item1_hit to item5_hit map to visible rows 0–4; a row is selected only if an
          // entry exists there. Example: scrollOffset 3 and item2_hit gives selectedIndex 4 when
          // the list has more than four entries.
          for (int j = 1; j < 6; j++) {
            if (startpos.equals("item" + j + "_hit")) {
              int idx = j - 1;
              if (scrollOffset + idx < items.size()) {
                ISFramework.consumeTouch(i);
                selectedIndex = (idx + scrollOffset);
              }
            }
          }
          if (startpos.equals("scrollarea_hit")) {
            dragRemainder = NativeUImanager.touchEventCoords[(i + 1)];
          }
          // Action buttons react only when a row is selected; the entry's item info is looked up
          // again on every touch.
          int selectedIdx = selectedIndex;
          if (selectedIdx != -1)
          {
            HarvestEntry he = (HarvestEntry)items.get(selectedIdx);
            ItemInfo itemInfo = NativeConnection.getItemInfo(he.getId());
            Item selectedItem = new Item(itemInfo);
            if (startpos.equals("iw_use_hit0")) {
              // A break here leaves the whole event loop, so later events in this frame are
              // skipped.
              if (selectedItem.hasSignFlag()) break;
              if (he.getCount() == 0) break;
              // When the item count equals capacity, a message is shown and the selection cleared
              // instead of asking to take the item.
              if (ItemManager.getInstance().getItemCount() == ItemManager.getInstance().getCapacity()) {
                dialog.showMessage(new String[] { "", ISFramework.getString("harvest_menu_item_full") }, ISFramework.getString("ok"));
                selectedIndex = -1;
                break;
              }
              dialog.showConfirm(new String[] { "＜" + selectedItem.getNameWithRefine() + "＞", ISFramework.getString("harvest_item_get_check") }, 
                ISFramework.getString("yes"), 
                ISFramework.getString("no"));
              // Only the confirmation is opened here; the take is applied in updateList after the
              // dialog finishes with result 0.
              pendingAction = 2;
              ISFramework.consumeTouch(i);
            }
            else if (startpos.equals("iw_use_hit1")) {
              if (selectedItem.hasSignFlag())
                break;
              if (he.getCount() == 0)
                break;
              dialog.showConfirm(new String[] { 
                "＜" + selectedItem.getNameWithRefine() + "＞", 
                ISFramework.getString("harvest_item_throw_check") }, 
                ISFramework.getString("yes"), 
                ISFramework.getString("no"));
              pendingAction = 1;
              ISFramework.consumeTouch(i);
            }
            else if ((startpos.equals("iw_desc_hit")) && 
              (GameConfig.detailPopupEnabled == 1))
              detailOpen = (!detailOpen);
          }
        }
        else if (NativeUImanager.touchEventNames[(i + 1)].equals("MOVE")) {
          if ((startpos.equals("scrollarea_hit")) && (items.size() != 0)) {
            // Integer division truncates toward zero, and the remainder keeps the leftover pixels.
            // Example: scrollStep 40, dragRemainder 300, touch y 210 gives 2 steps and
            // dragRemainder 220, leaving 10 px pending; moving the finger up scrolls forward.
            int dragSteps = (dragRemainder - NativeUImanager.touchEventCoords[(i + 1)]) / scrollStep;
            dragRemainder -= scrollStep * dragSteps;
            if (dragSteps != 0)
            {
              // The upper clamp to size-5 is applied first and then the floor of 0, so lists of
              // five or fewer entries stay at offset 0.
              int newScroll = Math.max(Math.min(scrollOffset + dragSteps, items.size() - 5), 0);
              if (scrollOffset != newScroll) {
                scrollOffset = newScroll;
                scrollBarY = (140 * scrollOffset / items.size());
                scrollBarDirty = true;
              }
            }
          }
        }
      }
    }
  }

  public void unload()
  {
    NativeUImanager.deleteSsaFile("/ui/island/island_cultivation_harvest_list.dat");
  }

  public void draw()
  {
    NativeUImanager.drawSsaOne("/ui/island/island_cultivation_harvest_list.dat");
    Painter.setColor(-1);
    Painter.setFontSize(lineHeight);
    Painter.drawStringCenter(ISFramework.getString("harvest_topic"), pageCenter[0], pageCenter[1]);
    int count = items.size();
    if (count != 0) {
      // Draws at most five rows starting at scrollOffset and stops early when the list runs out.
      for (int i = 0; (i + scrollOffset < count) && (i < 5); i++) {
        HarvestEntry he = (HarvestEntry)items.get(i + scrollOffset);
        ItemInfo itemInfo = NativeConnection.getItemInfo(he.getId());
        Item item = new Item(itemInfo);
        if (item.isDirty())
          Painter.setColor(-3644316);
        else {
          Painter.setColor(-6515564);
        }
        // For the selected row, its comment lines are drawn in the description area before its
        // name.
        if (selectedIndex == i + scrollOffset) {
          int[] position = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "iw_desc_str");

          String[] comments = item.getComments();
          if (GameConfig.detailPopupEnabled == 1) {
            // With the detail popup enabled, the last comment line is replaced by the three_dot
            // string.
            comments[(comments.length - 1)] = ISFramework.getString("three_dot");
          }
          Painter.setColor(-1);
          // Even entries are left-aligned, odd entries right-aligned on the same row
          for (int j = 0; j < comments.length; j++) {
            Painter.drawString(comments[j], 
              j % 2 == 0 ? position[0] : (int)(position[2] - Painter.getStringWidth(comments[j])), 
              position[1] + j / 2 * lineHeight);

            if (j >= 5)
            {
              break;
            }
          }

          // Sets the colour for the selected row's name, which is drawn after this block.
          if (item.isDirty())
            Painter.setColor(-39786);
          else {
            Painter.setColor(-1);
          }
        }

        Painter.drawString(item.getNameWithRefine(), textPositions[(i * 2)][0], textPositions[(i * 2)][1]);
        // The quantity is right-aligned in a five-character field.
        Painter.drawString(String.format("%1$5d", new Object[] { Integer.valueOf(he.getCount()) }), textPositions[(i * 2 + 1)][0], textPositions[(i * 2 + 1)][1]);
      }
    }
    else if (GameConfig.emptyListMessageEnabled == 1) {
      Painter.setColor(-6515564);
      Painter.drawString(ISFramework.getString("no_harvest"), textPositions[0][0], textPositions[0][1]);
    }
    // The action labels are drawn grey while nothing is selected.
    if (selectedIndex != -1)
      Painter.setColor(-1);
    else {
      Painter.setColor(-8947849);
    }
    Painter.drawString(ISFramework.getString("harvest_item_get"), textPositions[11][0], textPositions[11][1]);
    Painter.drawString(ISFramework.getString("harvest_item_throw"), textPositions[12][0], textPositions[12][1]);
    Painter.setColor(-1);
    // Shows the current count over a fixed maximum, each in a four-character field.
    Painter.drawStringCenter(String.format("%1$4d", new Object[] { Integer.valueOf(count) }), textPositions[13][0], textPositions[13][1]);
    Painter.drawString("/", textPositions[14][0], textPositions[14][1]);
    Painter.drawStringCenter(String.format("%1$4d", new Object[] { Integer.valueOf(30) }), textPositions[15][0], textPositions[15][1]);

    // The popup reads items at selectedIndex, so detailOpen relies on a valid selection.
    if (detailOpen) {
      HarvestEntry he = (HarvestEntry)items.get(selectedIndex);
      ItemInfo itemInfo = NativeConnection.getItemInfo(he.getId());
      Item item = new Item(itemInfo);
      ShopSubDialog.getInstance().drawDialog(item);
    }
    // The dialog is drawn last so that it covers the list.
    dialog.draw();
  }

  public void load() {
    NativeUImanager.loadSsaFileB(AssetPaths.basePath, "/ui/island/island_cultivation_harvest_list.dat", dataFiles[0], 1.0F);
    NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/island/island_cultivation_harvest_list.dat", dataFiles[1]);
    NativeUImanager.gotoFrame("/ui/island/island_cultivation_harvest_list.dat", 1);

    // The part lookups below fill the same slot order that textPositions documents; only the x and
    // y values are kept.
    textPositions = new int[16][2];
    int[][] positions = new int[16][4];
    positions[0] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item1_name_str");
    positions[1] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item1_qty_str");
    positions[2] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item2_name_str");
    positions[3] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item2_qty_str");
    positions[4] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item3_name_str");
    positions[5] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item3_qty_str");
    positions[6] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item4_name_str");
    positions[7] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item4_qty_str");
    positions[8] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item5_name_str");
    positions[9] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item5_qty_str");
    positions[10] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "iw_desc_str");
    positions[11] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "iw_use_str0");
    positions[12] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "iw_use_str1");
    positions[13] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "iw_item_num");
    positions[14] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "iw_item_slash");
    positions[15] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "iw_item_max");

    // Height is the difference of the fourth and second values of the first name part.
    lineHeight = (positions[0][3] - positions[0][1]);
    for (int i = 0; i < textPositions.length; i++) {
      textPositions[i][0] = positions[i][0];
      textPositions[i][1] = positions[i][1];
    }

    pageCenter = new int[4];
    pageCenter = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "page_center");

    // Resets selection and scroll state so that reopening the window starts at the top with
    // nothing selected.
    selectedIndex = -1;
    int[] position = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item1_hit");
    scrollStep = Math.abs(NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item2_hit")[1] - position[1]);
    lastItemCount = 0;
    scrollBarY = 84;
    scrollOffset = 0;

    // The scroll parts start at zero vertical scale; updateList gives the bar a height once the
    // list has more than five entries.
    NativeUImanager.changeScale("/ui/island/island_cultivation_harvest_list.dat", "iw_scroll_top", 1.0F, 0.0F);
    NativeUImanager.changeScale("/ui/island/island_cultivation_harvest_list.dat", "iw_scroll_ber", 1.0F, 0.0F);
    NativeUImanager.changeScale("/ui/island/island_cultivation_harvest_list.dat", "iw_scroll_end", 1.0F, 0.0F);

    dialog = new MessageDialog();
    // The dialog is initialised and then closed, so update sends touches to handleInput until a
    // confirm is shown.
    dialog.init();
    dialog.close();
    items = HarvestManager.getInstance().getHarvestList();
    pendingAction = 0;
    detailOpen = false;
  }

  /**
   * While the dialog is open it takes all touches, which makes it modal.
   */
  public void update() {
    if (dialog.isOpen()) {
      dialog.handleTouch();
    }
    else {
      handleInput();
    }
  }

  public void updateList()
  {
    // A finished dialog with result 0 and a pending action sends the entry's id, count and action,
    // then removes the entry through HarvestManager's list and clears the selection.
    if ((dialog.isFinished()) && (dialog.getResult() == 0) && (pendingAction != 0)) {
      NativeConnection.setHarvestListUpdate(((HarvestEntry)items.get(selectedIndex)).getId(), ((HarvestEntry)items.get(selectedIndex)).getCount(), pendingAction);

      HarvestManager.getInstance().getHarvestList().remove(selectedIndex);
      selectedIndex = -1;
      pendingAction = 0;
    }
    else if (dialog.isFinished()) {
      dialog.getResult();
      pendingAction = 0;
    }
    // The dialog is updated after its result has been read for this frame.
    dialog.update();

    int count = items.size();
    if (count != lastItemCount) {
      // When five or fewer entries remain, the scroll parts are flattened and reset, because every
      // entry fits on screen.
      if (count <= 5)
      {
        NativeUImanager.changePosition("/ui/island/island_cultivation_harvest_list.dat", "iw_scroll_ber", 0, 0);
        NativeUImanager.changeScale("/ui/island/island_cultivation_harvest_list.dat", "iw_scroll_top", 1.0F, 0.0F);
        NativeUImanager.changeScale("/ui/island/island_cultivation_harvest_list.dat", "iw_scroll_ber", 1.0F, 0.0F);
        NativeUImanager.changeScale("/ui/island/island_cultivation_harvest_list.dat", "iw_scroll_end", 1.0F, 0.0F);

        scrollBarY = 0;
        scrollOffset = 0;
      } else {
        // The bar's vertical scale is 50 / count: 10 entries give 5.0 and 25 entries give 2.0.
        float ratio = 50.0F / count;
        // Stepping back one row keeps scrollOffset within size-5 after a single removal at the end
        // of the list.
        if (scrollOffset > 0)
          scrollOffset -= 1;
        NativeUImanager.changeScale("/ui/island/island_cultivation_harvest_list.dat", "iw_scroll_ber", 1.0F, ratio);

        scrollBarY = (140 * scrollOffset / count);
        lastItemCount = count;
        scrollBarDirty = true;
      }
    }
    // Applies any pending bar position, whether it came from dragging or from a resize.
    if (scrollBarDirty) {
      NativeUImanager.changePosition("/ui/island/island_cultivation_harvest_list.dat", "iw_scroll_ber", 0, scrollBarY);
      scrollBarDirty = false;
    }
  }
}
