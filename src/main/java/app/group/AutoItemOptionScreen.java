/*
 * Runs an automatic-item settings screen with two stages. Stage 1 shows a two-choice unit slider,
 * a three-choice option button, HP and MP range gauges and the chosen item's icon. Stage 2 lists
 * candidate items in a scrolling list. The chosen item and the four range bounds live in the
 * TriggerController singleton: HP uses the X bounds and MP uses the Y bounds, while PlayerData
 * settings 44 and 45 hold the two button choices. load() must run first; after that the caller
 * runs handleInput, tick and draw each frame and polls isCloseRequested, resetting it with
 * clearClose.
 */
package app.group;

import app.core.AssetPaths;
import app.core.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import app.skill.IconCache;
import app.skill.Item;
import app.skill.ItemManager;
import app.skill.TriggerController;
import app.ui.party.ButtonGroup;
import app.ui.party.ColorRect;
import app.ui.party.GraphicsFlush;
import app.ui.party.Painter;
import app.input.ChatInput;
import app.input.TouchInput;
import java.util.Vector;
import app.math.TouchPoint;
import game.battle.PlayerActor;

public class AutoItemOptionScreen extends BaseScreen {
    /**
     * The first entry is the bitmap passed when each SSA file is loaded; load() adds the remaining
     * entries to each file as extra bitmaps.
     */
    private static final String[] partFiles = new String[]{
        "/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat"
    };
    /**
     * Each colour table has four entries and is handed to a GaugeButton as fill or frame colours.
     * The shadow and gray pairs replace these on a gauge that does not apply to the selected item
     * type.
     */
    private static final int[] hpButtonColors = new int[]{
        -10481391, -10481391, -40864, -40864
    };
    private static final int[] mpButtonColors = new int[]{
        -15658656, -15658656, -10460929, -11509505
    };
    private static final int[] buttonFrameColors = new int[]{
        -15638511, -15638511, -10420384, -10420384
    };
    private static final int[] shadowColors = new int[]{
        -16777216, -16777216, -13421773, -13421773
    };
    private static final int[] grayColors = new int[]{
        -11184811, -11184811, -7829368, -7829368
    };

    /**
     * Sets how many rows the scroller shows. drawItemRows also draws at least this many row
     * frames, padding with empty rows when there are fewer items.
     */
    private static int visibleRowCount = 5;

    /**
     * Set when back is pressed in stage 1. The caller reads it through isCloseRequested and resets
     * it with clearClose.
     */
    private boolean closeRequested = false;
    /**
     * 1 is the settings panel and 2 is the item list; handleInput, tick and draw branch on it.
     * Each stage switch also sends auto_item_option.dat to the frame of the same number, and
     * closing sends it to frame 0.
     */
    private int stage = 1;
    private String inputText;
    /**
     * Picks which bound the next keyboard text goes to: 0 HP min, 1 HP max, 2 MP min, 3 MP max.
     * handleGaugeHit sets it and applyKeyboardInput reads it.
     */
    private int selectedStat = 0;

    private ColorMenu.ColorOption activeOptionButton;
    private ColorMenu.SliderButton settingButton;
    /**
     * Holds the last value of setting 44 this screen has seen. applySliderTouch compares against
     * it to notice a change and rebuild the gauges.
     */
    private int savedSetting;

    /**
     * The top bar pair and canvas are laid out over the item_option parts. The bottom set, built
     * in buildGauges, is laid out over the option parts.
     */
    private ColorRect[] topBars;
    ButtonGroup topCanvas;
    private int[] topPosition;
    private int[] topCenter;
    private ShortcutManager.ShortcutRow.ShortcutSlot itemIcon;

    private ColorMenu.GaugeButton hpGauge;
    private ColorMenu.GaugeButton mpGauge;

    private ColorRect[] bottomBars;
    ButtonGroup bottomCanvas;
    private int[] bottomPosition;
    private int[] bottomCenter;

    /**
     * Mirrors TriggerController's target item and is null when no item has been chosen. Null makes
     * every gauge gray and every bound label "--".
     */
    private Item selectedItem = null;
    /**
     * Empty until the item name or icon is tapped. Then it is refilled from ItemManager each time
     * stage 2 opens.
     */
    private Vector options = new Vector();
    private ListScroller scrollList = new ListScroller();
    /**
     * Marks the highlighted row in stage 2 and is reset to 0 whenever the list opens.
     */
    private int selectedIndex = 0;

    // Item type 118 uses only the HP range, 119 only the MP range, 120 both.
    private void applyGaugeTouch(int itemType, TouchPoint point, int[] offset) {
        // Each branch forwards the touch to the matching gauge or gauges, then copies their min
        // and max back into the controller. Any other type leaves the gauges and the stored bounds
        // untouched.
        if (itemType == 118) {
            this.hpGauge.onTouchDown(point, offset);
            TriggerController.getInstance().setMinX(this.hpGauge.getMin());
            TriggerController.getInstance().setMaxX(this.hpGauge.getMax());
        } else if (itemType == 119) {
            this.mpGauge.onTouchDown(point, offset);
            TriggerController.getInstance().setMinY(this.mpGauge.getMin());
            TriggerController.getInstance().setMaxY(this.mpGauge.getMax());
        } else if (itemType == 120) {
            this.hpGauge.onTouchDown(point, offset);
            this.mpGauge.onTouchDown(point, offset);
            TriggerController.getInstance().setMinX(this.hpGauge.getMin());
            TriggerController.getInstance().setMaxX(this.hpGauge.getMax());
            TriggerController.getInstance().setMinY(this.mpGauge.getMin());
            TriggerController.getInstance().setMaxY(this.mpGauge.getMax());
        }

    }

    /**
     * Handles a press on the stage 1 panel. The slider's returned cursor is saved in PlayerData,
     * and the controller's count and level are taken from settings 44 and 45. If setting 44
     * differs from savedSetting, for example 0 before and 1 now, the gauges are rebuilt before the
     * touch reaches them.
     */
    private void applySliderTouch(TouchPoint point, int[] offset) {
        int[] cursor = this.settingButton.onTouchDown(point, offset);
        PlayerData.getInstance().setCursor(cursor[0], cursor[1]);
        // This is read after the slider has handled the touch, so any change the touch made to
        // setting 44 is passed on.
        TriggerController.getInstance().setCount(PlayerData.getInstance().getSetting(44));
        this.activeOptionButton.onTouchDown(point, offset);
        TriggerController.getInstance().setLevel(PlayerData.getInstance().getSetting(45));
        if (this.selectedItem != null) {
            int itemType = IconCache.getInstance().getItemIconId(this.selectedItem.getItemId());
            if (this.savedSetting != PlayerData.getInstance().getSetting(44)) {
                this.savedSetting = PlayerData.getInstance().getSetting(44);
                // refreshGauges replaces both gauge objects. It has to run before applyGaugeTouch
                // so the touch lands on the new gauges.
                this.refreshGauges();
            }

            this.applyGaugeTouch(itemType, point, offset);
        }
    }

    /**
     * Checks 15 pointer slots on every call. A press goes to the item hit test, the panel widgets
     * and the gauge-value hit test, in that order; a drag or release goes to the move and up
     * handlers. A second pass over the named hit events looks for the back button.
     */
    private void handleTouches(int eventCount) {
        for(int pointer = 0; pointer < 15; ++pointer) {
            TouchPoint point = TouchInput.getPoint(pointer);
            // Each pointer gets a fresh zero offset, which is passed to the widget touch handlers.
            int[] offset = new int[]{0, 0};
            if (TouchInput.getAction(pointer) == TouchInput.PointerAction.DOWN) {
                this.handleItemHitDown(pointer);
                this.applySliderTouch(point, offset);
                this.handleGaugeHit(pointer);
            } else if (TouchInput.getAction(pointer) == TouchInput.PointerAction.MOVE) {
                this.handleTouchMove(point, offset);
            } else if (TouchInput.getAction(pointer) == TouchInput.PointerAction.UP) {
                this.handleTouchUp(point, offset);
            }
        }

        // touchEventNames holds pairs, the part name at an even index and its action at the next,
        // so the loop steps by 2. The first "DOWN" on back_hit resets both SSA files to frame 0
        // and requests close; later events are ignored.
        for(int index = 0; index < eventCount; index += 2) {
            String partName = NativeUImanager.touchEventNames[index];
            if (NativeUImanager.touchEventNames[index + 1].equals("DOWN") && partName.equals("back_hit")) {
                ISFramework.consumeTouch(index);
                NativeUImanager.gotoFrame("/ui/auto_item_option.dat", 0);
                NativeUImanager.gotoFrame("/ui/equip_menu_button.dat", 0);
                this.closeRequested = true;
                break;
            }
        }

    }

    /**
     * Passes a drag to all four widgets. It then copies both gauge ranges into the controller
     * whatever the item type, unlike applyGaugeTouch, which writes only the ranges that apply.
     */
    private void handleTouchMove(TouchPoint point, int[] offset) {
        int[] cursor = this.settingButton.onTouchMove(point, offset);
        PlayerData.getInstance().setCursor(cursor[0], cursor[1]);
        this.activeOptionButton.onTouchMove(point, offset);
        this.hpGauge.onTouchMove(point);
        this.mpGauge.onTouchMove(point);
        TriggerController.getInstance().setMinX(this.hpGauge.getMin());
        TriggerController.getInstance().setMaxX(this.hpGauge.getMax());
        TriggerController.getInstance().setMinY(this.mpGauge.getMin());
        TriggerController.getInstance().setMaxY(this.mpGauge.getMax());
    }

    /**
     * Tapping the item name or the item icon opens stage 2. It sets the list frames, clears the
     * highlight and reloads the options from ItemManager.
     */
    private void handleItemHitDown(int index) {
        String partName = NativeUImanager.touchEventNames[index];
        if (partName.equals("item_name_hit") || partName.equals("sc11_hit")) {
            ISFramework.consumeTouch(index);
            this.stage = 2;
            this.selectedIndex = 0;
            NativeUImanager.gotoFrame("/ui/auto_item_option.dat", 2);
            NativeUImanager.gotoFrame("/ui/equip_menu_button.dat", 1);
            this.options = ItemManager.getInstance().getFilteredItems(0, 4);
        }

    }

    /**
     * Ends any drag on both gauges, calling onTouchUp and then finishTouchUp on each.
     */
    private void handleTouchUp(TouchPoint point, int[] offset) {
        this.hpGauge.onTouchUp();
        this.hpGauge.finishTouchUp();
        this.mpGauge.onTouchUp();
        this.mpGauge.finishTouchUp();
    }

    /**
     * Tapping a bound's value field opens the text input pre-filled with that bound and records
     * which bound the typed number will replace. Type 119 blocks the HP fields and type 118 blocks
     * the MP fields; any other type, including 120, allows all four. Nothing happens while no item
     * is selected.
     */
    private void handleGaugeHit(int index) {
        String partName = NativeUImanager.touchEventNames[index];
        if (this.selectedItem != null) {
            int itemType = IconCache.getInstance().getItemIconId(this.selectedItem.getItemId());
            if (partName.equals("hp_min_hit")) {
                if (itemType != 119) {
                    ChatInput.open(Integer.valueOf(TriggerController.getInstance().getMinX()).toString(), 0, 2, 6, -1);
                    this.selectedStat = 0;
                }
            } else if (partName.equals("hp_max_hit")) {
                if (itemType != 119) {
                    ChatInput.open(Integer.valueOf(TriggerController.getInstance().getMaxX()).toString(), 0, 2, 6, -1);
                    this.selectedStat = 1;
                }
            } else if (partName.equals("mp_min_hit")) {
                if (itemType != 118) {
                    ChatInput.open(Integer.valueOf(TriggerController.getInstance().getMinY()).toString(), 0, 2, 6, -1);
                    this.selectedStat = 2;
                }
            } else if (partName.equals("mp_max_hit") && itemType != 118) {
                ChatInput.open(Integer.valueOf(TriggerController.getInstance().getMaxY()).toString(), 0, 2, 6, -1);
                this.selectedStat = 3;
            }
        }

    }

    /**
     * Rows are drawn first, under their clip, so the title and description end up on top.
     */
    private void drawItemList() {
        this.drawItemRows();
        this.drawTitle();
        this.drawDescription();
    }

    /**
     * Both bar pairs are laid out again every frame from the part positions cached during load.
     * Then the widgets, text labels and item icon are drawn over them.
     */
    private void drawTopPanel() {
        this.layoutSliderPair(this.topBars, this.topCanvas, this.topPosition[2] - this.topPosition[0], this.topPosition[3] - this.topPosition[1], this.topCenter[0], this.topPosition[1]);
        this.layoutSliderPair(this.bottomBars, this.bottomCanvas, this.bottomPosition[2] - this.bottomPosition[0], this.bottomPosition[3] - this.bottomPosition[1], this.bottomCenter[0], this.bottomPosition[1]);
        this.settingButton.draw();
        this.activeOptionButton.draw();
        this.hpGauge.draw();
        this.mpGauge.draw();
        this.drawLabels();
        this.itemIcon.drawAtPosition();
    }

    /**
     * Splits the width into two halves that meet at centerX. For example, with width 200, centerX
     * 400 and top 50, bar 0 spans x 300 to 400 and bar 1 spans x 400 to 500, both at y 50. The
     * canvas origin then sits at (400, 50 + height/2). Integer halving drops one pixel from an odd
     * width.
     */
    private void layoutSliderPair(ColorRect[] bars, ButtonGroup canvas, int width, int height, int centerX, int top) {
        bars[0].setPosition(centerX - width / 2, top);
        bars[0].setSize(width / 2, height);
        bars[1].setPosition(centerX, top);
        bars[1].setSize(width / 2, height);
        bars[0].rebuild();
        bars[1].rebuild();
        canvas.setOrigin(centerX, top + height / 2);
        canvas.update();
    }

    /**
     * Describes the highlighted item using the comment strings from Item.getComments, two entries
     * per text line at the select_str line height. When the list is empty and
     * GameConfig.noAutoItemMode is 1, a fixed hint is shown instead.
     */
    private void drawDescription() {
        int[] selectPos = NativeUImanager.getPartsPosition("/ui/auto_item_option.dat", "select_str");
        int lineHeight = selectPos[3] - selectPos[1];
        Painter.setFontSize(lineHeight);
        if (this.selectedIndex >= 0 && this.options.size() > 0) {
            int[] descPos = NativeUImanager.getPartsPosition("/ui/auto_item_option.dat", "desc_str");
            Painter.setColor(-1);
            Item item = (Item)this.options.get(this.selectedIndex);
            String[] comments = item.getComments();

            // Even entries are left-aligned labels, odd entries right-aligned values.
            for(int line = 0; line < comments.length; ++line) {
                if (line % 2 == 0) {
                    Painter.drawString(comments[line], descPos[0], descPos[1] + lineHeight * (line / 2));
                } else {
                    Painter.drawStringRight(comments[line], descPos[2], descPos[1] + lineHeight * (line / 2));
                }

                if (line >= 5) {
                    return;
                }
            }
        } else if (GameConfig.noAutoItemMode == 1) {
            int[] descPos = NativeUImanager.getPartsPosition("/ui/auto_item_option.dat", "desc_str");
            Painter.setColor(-6515564);
            Painter.drawString(ISFramework.getString("no_auto_use_item_select"), descPos[0], descPos[1]);
        }

    }

    /**
     * Row height and scroll offset are scaled by the screen scale, and the offset is shifted by 4.
     * end = min(visibleRowCount + first + 1, count) allows one partial extra row, and rowCount =
     * max(end, visibleRowCount) pads with empty frames. With 3 items, first 0 and 5 visible rows,
     * end is 3 and rowCount is 5, so rows 3 and 4 are blank frames. With 20 items and first 4,
     * rows 4 through 9 are drawn.
     */
    private void drawItemRows() {
        int[] clip = this.scrollList.getClipRect();
        float rowHeight = (float)this.scrollList.getRowHeight() * Painter.getScreenScale().getScale();
        int count = this.options.size();
        float scrollOffset = (float)this.scrollList.getScrollOffset() * Painter.getScreenScale().getScale() - 4.0F;
        int first = this.scrollList.getFirstVisibleIndex();
        int end = Math.min(visibleRowCount + first + 1, count);
        Painter.setClip(clip);
        int[] itemPos = NativeUImanager.getPartsPosition("/ui/equip_menu_button.dat", "item_str");
        Painter.setFontSize(itemPos[3] - itemPos[1]);
        int rowCount = Math.max(end, visibleRowCount);
        int row = first;

        for(int index = first; index < rowCount; ++index) {
            // The x value is always 0. Row y is the row's position in the whole list minus the
            // scroll offset, so scrolling slides every row upward.
            NativeUImanager.setPosition("/ui/equip_menu_button.dat", (int)(0.0F * Painter.getScreenScale().getScaleX()), (int)((float)row * rowHeight - scrollOffset));
            NativeUImanager.drawSsaOne("/ui/equip_menu_button.dat");
            if (index < end) {
                // item_str is read again after setPosition so the text follows the moved row.
                int[] rowPos = NativeUImanager.getPartsPosition("/ui/equip_menu_button.dat", "item_str");
                if (this.selectedIndex == index) {
                    Painter.setColor(-1);
                } else {
                    Painter.setColor(-6515564);
                }

                Painter.drawString(((Item)this.options.get(index)).getNameWithRefine(), rowPos[0], rowPos[1]);
            } else if (index == 0 && GameConfig.noAutoItemMode == 1) {
                Painter.setColor(-6515564);
                int[] rowPos = NativeUImanager.getPartsPosition("/ui/equip_menu_button.dat", "item_str");
                Painter.drawString(ISFramework.getString("no_auto_use_item"), rowPos[0], rowPos[1]);
            }

            ++row;
        }

        // Resets the shared SSA position, clip and colour so later draws are not shifted or
        // clipped.
        NativeUImanager.setPosition("/ui/equip_menu_button.dat", 0, 0);
        Painter.clearClip();
        Painter.setColor(-1);
    }

    /**
     * Centres the title horizontally inside the select_str part, using its height as the font
     * size.
     */
    private void drawTitle() {
        int[] pos = NativeUImanager.getPartsPosition("/ui/auto_item_option.dat", "select_str");
        Painter.setFontSize(pos[3] - pos[1]);
        Painter.setColor(-1);
        String title = ISFramework.getString("auto_item_title");
        Painter.drawString(title, Painter.getCenteredX(pos[0], pos[2], pos[3] - pos[1], title), pos[1]);
    }

    /**
     * Shows the chosen item's name, or a gray placeholder when there is none or the name is empty.
     * It also draws the static labels and the four bounds from the controller. When setting 44 is
     * 0 the bounds get a "％" suffix. Bounds that do not apply become "--": all four without an
     * item, MP for type 118, HP for type 119.
     */
    private void drawLabels() {
        if (this.selectedItem != null && !this.selectedItem.getNameWithRefine().equals("")) {
            Painter.drawPartTextCentered(this.selectedItem.getNameWithRefine(), "/ui/auto_item_option.dat", "item_name_center");
        } else {
            Painter.setColor(-6515564);
            Painter.drawPartTextCentered(ISFramework.getString("auto_item_non_option"), "/ui/auto_item_option.dat", "item_name_center");
            Painter.setColor(-1);
        }

        Painter.drawPartTextCentered(ISFramework.getString("auto_item_setting"), "/ui/auto_item_option.dat", "item_option_center");
        Painter.drawPartTextCentered(ISFramework.getString("auto_item_option"), "/ui/auto_item_option.dat", "option_center");
        Painter.drawPartTextCentered(ISFramework.getString("auto_item_hp"), "/ui/auto_item_option.dat", "hp_s_button_center0");
        Painter.drawPartTextCentered(ISFramework.getString("auto_item_mp"), "/ui/auto_item_option.dat", "mp_s_button_center0");
        Painter.drawPartTextCentered("～", "/ui/auto_item_option.dat", "hp_unit_str");
        Painter.drawPartTextCentered("～", "/ui/auto_item_option.dat", "mp_unit_str");
        String hpMin;
        String hpMax;
        String mpMin;
        String mpMax;
        if (PlayerData.getInstance().getSetting(44) == 0) {
            hpMin = Integer.valueOf(TriggerController.getInstance().getMinX()).toString() + "％";
            hpMax = Integer.valueOf(TriggerController.getInstance().getMaxX()).toString() + "％";
            mpMin = Integer.valueOf(TriggerController.getInstance().getMinY()).toString() + "％";
            mpMax = Integer.valueOf(TriggerController.getInstance().getMaxY()).toString() + "％";
        } else {
            hpMin = Integer.valueOf(TriggerController.getInstance().getMinX()).toString();
            hpMax = Integer.valueOf(TriggerController.getInstance().getMaxX()).toString();
            mpMin = Integer.valueOf(TriggerController.getInstance().getMinY()).toString();
            mpMax = Integer.valueOf(TriggerController.getInstance().getMaxY()).toString();
        }

        if (this.selectedItem == null) {
            hpMin = "--";
            mpMax = "--";
            hpMax = "--";
            mpMin = "--";
        } else {
            int itemType = IconCache.getInstance().getItemIconId(this.selectedItem.getItemId());
            if (itemType == 118) {
                mpMax = "--";
                mpMin = "--";
            } else if (itemType == 119) {
                hpMin = "--";
                hpMax = "--";
            }
        }

        Painter.drawPartTextRight(hpMin, "/ui/auto_item_option.dat", "hp_min_str");
        Painter.drawPartTextRight(hpMax, "/ui/auto_item_option.dat", "hp_max_str");
        Painter.drawPartTextRight(mpMin, "/ui/auto_item_option.dat", "mp_min_str");
        Painter.drawPartTextRight(mpMax, "/ui/auto_item_option.dat", "mp_max_str");
    }

    /**
     * Builds the gauges from the stored bounds as they are, unlike refreshGauges, which converts
     * them first.
     */
    private void initGauges() {
        this.buildGauges(TriggerController.getInstance().getMinX(), TriggerController.getInstance().getMaxX(), TriggerController.getInstance().getMinY(), TriggerController.getInstance().getMaxY());
    }

    /**
     * Creates the bottom bar pair and canvas again, plus both gauges, on every call. With setting
     * 44 at 0 both gauges range to 100. Otherwise the HP gauge ranges to the player's job level
     * value and the MP gauge to the base level value.
     */
    private void buildGauges(int hpMin, int hpMax, int mpMin, int mpMax) {
        this.bottomBars = new ColorRect[2];
        this.bottomBars[0] = new ColorRect(0, 0, 0, 0);
        this.bottomBars[1] = new ColorRect(0, 0, 0, 0);
        this.setGradientColors(this.bottomBars);
        this.bottomCanvas = new ButtonGroup();
        this.bottomCanvas.load("ui.zip", "ui/icon/back.dat");
        this.bottomCanvas.setActive(true);
        this.bottomPosition = new int[4];
        this.bottomCenter = new int[4];
        this.bottomPosition = NativeUImanager.getPartsPosition("/ui/auto_item_option.dat", "option_str");
        this.bottomCenter = NativeUImanager.getPartsPosition("/ui/auto_item_option.dat", "option_center");
        this.bottomCanvas.setSize(this.bottomPosition[2] - this.bottomPosition[0], this.bottomPosition[3] - this.bottomPosition[1]);
        ColorMenu menu = new ColorMenu();
        int[] hpHit = NativeUImanager.getPartsPosition("/ui/auto_item_option.dat", "hp_s_button_hit1");
        if (PlayerData.getInstance().getSetting(44) == 0) {
            this.hpGauge = menu.new GaugeButton(40, 41, 100, hpHit, hpMin, hpMax, hpButtonColors, buttonFrameColors);
            int[] mpHit = NativeUImanager.getPartsPosition("/ui/auto_item_option.dat", "mp_s_button_hit1");
            this.mpGauge = menu.new GaugeButton(42, 43, 100, mpHit, mpMin, mpMax, mpButtonColors, buttonFrameColors);
        } else {
            this.hpGauge = menu.new GaugeButton(40, 41, PlayerActor.getInstance().getJobLevelValue(), hpHit, hpMin, hpMax, hpButtonColors, buttonFrameColors);
            int[] mpHit = NativeUImanager.getPartsPosition("/ui/auto_item_option.dat", "mp_s_button_hit1");
            this.mpGauge = menu.new GaugeButton(42, 43, PlayerActor.getInstance().getBaseLevelValue(), mpHit, mpMin, mpMax, mpButtonColors, buttonFrameColors);
        }

        // Resynchronises the selected item with the controller on every build, so each rebuild
        // reflects the current target.
        this.selectedItem = TriggerController.getInstance().getTarget();
        // No item makes both gauges gray. Type 118 grays MP, 119 grays HP and 120 colours both;
        // any other type keeps the colours given at construction.
        if (this.selectedItem == null) {
            this.hpGauge.setFillColors(shadowColors);
            this.hpGauge.setFrameColors(grayColors);
            this.mpGauge.setFillColors(shadowColors);
            this.mpGauge.setFrameColors(grayColors);
        } else {
            int itemType = IconCache.getInstance().getItemIconId(this.selectedItem.getItemId());
            if (itemType == 118) {
                this.mpGauge.setFillColors(shadowColors);
                this.mpGauge.setFrameColors(grayColors);
                this.hpGauge.setFillColors(hpButtonColors);
                this.hpGauge.setFrameColors(buttonFrameColors);
            } else if (itemType == 119) {
                this.hpGauge.setFillColors(shadowColors);
                this.hpGauge.setFrameColors(grayColors);
                this.mpGauge.setFillColors(mpButtonColors);
                this.mpGauge.setFrameColors(buttonFrameColors);
            } else if (itemType == 120) {
                this.hpGauge.setFillColors(hpButtonColors);
                this.hpGauge.setFrameColors(buttonFrameColors);
                this.mpGauge.setFillColors(mpButtonColors);
                this.mpGauge.setFrameColors(buttonFrameColors);
            }
        }

        // Writes the gauges' min and max back so the controller holds the values as the gauges
        // report them.
        TriggerController.getInstance().setMinX(this.hpGauge.getMin());
        TriggerController.getInstance().setMaxX(this.hpGauge.getMax());
        TriggerController.getInstance().setMinY(this.mpGauge.getMin());
        TriggerController.getInstance().setMaxY(this.mpGauge.getMax());
    }

    /**
     * Places the item icon at the sc11_hit part with its label text. With no target the icon is
     * filled from item id 9001 with count 1. With a target, the item's own id and display count
     * are used, and the default icon is substituted when the cache has none.
     */
    private void initTopPanel() {
        this.topBars = new ColorRect[2];
        this.topBars[0] = new ColorRect(0, 0, 0, 0);
        this.topBars[1] = new ColorRect(0, 0, 0, 0);
        this.setGradientColors(this.topBars);
        this.topCanvas = new ButtonGroup();
        this.topCanvas.load("ui.zip", "ui/icon/back.dat");
        this.topCanvas.setActive(true);
        this.topPosition = new int[4];
        this.topCenter = new int[4];
        this.topPosition = NativeUImanager.getPartsPosition("/ui/auto_item_option.dat", "item_option_str");
        this.topCenter = NativeUImanager.getPartsPosition("/ui/auto_item_option.dat", "item_option_center");
        this.topCanvas.setSize(this.topPosition[2] - this.topPosition[0], this.topPosition[3] - this.topPosition[1]);
        int[] iconPos = NativeUImanager.getPartsPosition("/ui/auto_item_option.dat", "sc11_hit");
        this.itemIcon = new ShortcutManager.ShortcutRow.ShortcutSlot(iconPos[0], iconPos[1]);
        this.itemIcon.text = ISFramework.getString("auto_item_icon");
        Item target = TriggerController.getInstance().getTarget();
        if (target == null) {
            this.itemIcon.setContent(3, 9001, 1);
            this.itemIcon.icon = IconCache.getInstance().getItemIcon(9001);
        } else {
            this.itemIcon.setContent(3, target.getItemId(), target.getDisplayCount());
            this.itemIcon.icon = IconCache.getInstance().getItemIcon(target.getItemId());
            if (this.itemIcon.icon == null) {
                this.itemIcon.icon = IconCache.getInstance().getDefaultIcon();
            }
        }

    }

    /**
     * Builds the two-choice slider bound to setting 44, which drives the percent-or-value display.
     * Its height matches setting_option_center, and its shapes get the same mirrored gradient as
     * the bars.
     */
    private void initSettingPanel() {
        int[] center = NativeUImanager.getPartsPosition("/ui/auto_item_option.dat", "setting_option_center");
        int[] strPos = NativeUImanager.getPartsPosition("/ui/auto_item_option.dat", "setting_option_str");
        int[][] buttonStrs = new int[2][4];
        buttonStrs[0] = NativeUImanager.getPartsPosition("/ui/auto_item_option.dat", "setting_s_button_str0");
        buttonStrs[1] = NativeUImanager.getPartsPosition("/ui/auto_item_option.dat", "setting_s_button_str1");
        int[][] buttonCenters = new int[2][4];
        buttonCenters[0] = NativeUImanager.getPartsPosition("/ui/auto_item_option.dat", "setting_s_button_center0");
        buttonCenters[1] = NativeUImanager.getPartsPosition("/ui/auto_item_option.dat", "setting_s_button_center1");
        ColorMenu menu = new ColorMenu();
        this.settingButton = menu.new SliderButton("/ui/auto_item_option.dat", "setting_s_button_hit0", "setting_s_button_hit1", 44, ISFramework.getString("auto_item_unit_title"), ISFramework.getString("auto_item_unit_percent"), ISFramework.getString("auto_item_unit_value"), center, strPos, buttonCenters, buttonStrs);
        this.settingButton.init();
        this.settingButton.setHeight(center[3] - center[1]);
        this.setGradientColors(this.settingButton.shapes);
    }

    /**
     * Builds the three-choice button bound to setting 45, laid out from the active_* parts in the
     * same way as the slider.
     */
    private void initActivePanel() {
        int[] center = NativeUImanager.getPartsPosition("/ui/auto_item_option.dat", "active_option_center");
        int[] strPos = NativeUImanager.getPartsPosition("/ui/auto_item_option.dat", "active_option_str");
        int[][] buttonStrs = new int[3][4];
        buttonStrs[0] = NativeUImanager.getPartsPosition("/ui/auto_item_option.dat", "active_s_button_str0");
        buttonStrs[1] = NativeUImanager.getPartsPosition("/ui/auto_item_option.dat", "active_s_button_str1");
        buttonStrs[2] = NativeUImanager.getPartsPosition("/ui/auto_item_option.dat", "active_s_button_str2");
        int[][] buttonCenters = new int[3][4];
        buttonCenters[0] = NativeUImanager.getPartsPosition("/ui/auto_item_option.dat", "active_s_button_center0");
        buttonCenters[1] = NativeUImanager.getPartsPosition("/ui/auto_item_option.dat", "active_s_button_center1");
        buttonCenters[2] = NativeUImanager.getPartsPosition("/ui/auto_item_option.dat", "active_s_button_center2");
        ColorMenu menu = new ColorMenu();
        this.activeOptionButton = menu.new ColorOption("/ui/auto_item_option.dat", "active_s_button_hit0", "active_s_button_hit1", "active_s_button_hit2", 45, ISFramework.getString("auto_item_active_option"), ISFramework.getString("auto_item_active_button_true"), ISFramework.getString("auto_item_active_button_false"), ISFramework.getString("auto_item_active_button_hide"), center, strPos, buttonCenters, buttonStrs);
        this.activeOptionButton.init();
        this.activeOptionButton.setHeight(center[3] - center[1]);
        this.setGradientColors(this.activeOptionButton.shapes);
    }

    /**
     * In stage 2, back returns to stage 1 rather than closing the screen. The first matching
     * "DOWN" event is consumed.
     */
    private void handleBackTouch(int eventCount) {
        for(int index = 0; index < eventCount; index += 2) {
            String partName = NativeUImanager.touchEventNames[index];
            if (NativeUImanager.touchEventNames[index + 1].equals("DOWN") && partName.equals("back_hit")) {
                ISFramework.consumeTouch(index);
                this.stage = 1;
                NativeUImanager.gotoFrame("/ui/auto_item_option.dat", 1);
                NativeUImanager.gotoFrame("/ui/equip_menu_button.dat", 0);
                break;
            }
        }

    }

    /**
     * Lets the scroller process touches for the current option count, then acts on at most one
     * tap. A tap on a different row only moves the highlight. A second tap on the highlighted row
     * chooses that item. For example, with row 0 highlighted, tapping row 2 highlights it and
     * tapping row 2 again selects item 2.
     */
    private void handleListTouch(int eventCount) {
        this.scrollList.handleTouch(this.options.size());

        for(int index = 0; index < eventCount; index += 2) {
            if (this.scrollList.isTapped()) {
                // Touching the already highlighted row confirms it; any other row only highlights.
                if (this.selectedIndex == this.scrollList.getSelectedIndex() && this.options != null) {
                    // Stores the choice in both this screen and the controller, updates the icon
                    // with the default-icon fallback, and has ShortcutManager apply the new
                    // setting.
                    this.selectedItem = (Item)this.options.get(this.selectedIndex);
                    TriggerController.getInstance().setTarget(this.selectedItem);
                    this.itemIcon.setContent(3, this.selectedItem.getItemId(), this.selectedItem.getDisplayCount());
                    this.itemIcon.icon = IconCache.getInstance().getItemIcon(this.selectedItem.getItemId());
                    if (this.itemIcon.icon == null) {
                        this.itemIcon.icon = IconCache.getInstance().getDefaultIcon();
                    }

                    ShortcutManager.getInstance().setAutoItemFromSettings();
                    this.stage = 1;
                    NativeUImanager.gotoFrame("/ui/auto_item_option.dat", 1);
                    NativeUImanager.gotoFrame("/ui/equip_menu_button.dat", 0);
                    // Only the gauge colours change here. The gauges keep their objects and their
                    // current bounds.
                    int itemType = IconCache.getInstance().getItemIconId(this.selectedItem.getItemId());
                    if (itemType == 118) {
                        this.mpGauge.setFillColors(shadowColors);
                        this.mpGauge.setFrameColors(grayColors);
                        this.hpGauge.setFillColors(hpButtonColors);
                        this.hpGauge.setFrameColors(buttonFrameColors);
                    } else if (itemType == 119) {
                        this.hpGauge.setFillColors(shadowColors);
                        this.hpGauge.setFrameColors(grayColors);
                        this.mpGauge.setFillColors(mpButtonColors);
                        this.mpGauge.setFrameColors(buttonFrameColors);
                    } else if (itemType == 120) {
                        this.hpGauge.setFillColors(hpButtonColors);
                        this.hpGauge.setFrameColors(buttonFrameColors);
                        this.mpGauge.setFillColors(mpButtonColors);
                        this.mpGauge.setFrameColors(buttonFrameColors);
                    }
                } else {
                    this.selectedIndex = this.scrollList.getSelectedIndex();
                }
                // one tap, however many hit events it gave
                break;
            }
        }

    }

    /**
     * Gives the two bars mirrored gradients. The first argument is 32 at bar 0's top-left corner
     * and at bar 1's bottom-left corner, and 255 at every other corner. The other three arguments
     * are the same at all eight corners. Any array passed in needs at least two entries.
     */
    private void setGradientColors(ColorRect[] bars) {
        bars[0].setTopLeftColor(32, 0, 0, 128);
        bars[0].setTopRightColor(255, 0, 0, 128);
        bars[0].setBottomRightColor(255, 0, 0, 128);
        bars[0].setBottomLeftColor(255, 0, 0, 128);
        bars[1].setTopLeftColor(255, 0, 0, 128);
        bars[1].setTopRightColor(255, 0, 0, 128);
        bars[1].setBottomRightColor(255, 0, 0, 128);
        bars[1].setBottomLeftColor(32, 0, 0, 128);
    }

    /**
     * Called only when setting 44 has just changed. The stored bounds go through percentOf when
     * the setting is now 0, and through portionOf otherwise. HP is measured against the job level
     * value and MP against the base level value. buildGauges then recreates the gauges with the
     * results.
     */
    private void refreshGauges() {
        int hpMin;
        int hpMax;
        int mpMin;
        int mpMax;
        if (PlayerData.getInstance().getSetting(44) == 0) {
            hpMin = TriggerController.percentOf(TriggerController.getInstance().getMinX(), PlayerActor.getInstance().getJobLevelValue());
            hpMax = TriggerController.percentOf(TriggerController.getInstance().getMaxX(), PlayerActor.getInstance().getJobLevelValue());
            mpMin = TriggerController.percentOf(TriggerController.getInstance().getMinY(), PlayerActor.getInstance().getBaseLevelValue());
            mpMax = TriggerController.percentOf(TriggerController.getInstance().getMaxY(), PlayerActor.getInstance().getBaseLevelValue());
        } else {
            hpMin = TriggerController.portionOf(TriggerController.getInstance().getMinX(), PlayerActor.getInstance().getJobLevelValue());
            hpMax = TriggerController.portionOf(TriggerController.getInstance().getMaxX(), PlayerActor.getInstance().getJobLevelValue());
            mpMin = TriggerController.portionOf(TriggerController.getInstance().getMinY(), PlayerActor.getInstance().getBaseLevelValue());
            mpMax = TriggerController.portionOf(TriggerController.getInstance().getMaxY(), PlayerActor.getInstance().getBaseLevelValue());
        }

        this.buildGauges(hpMin, hpMax, mpMin, mpMax);
    }

    /**
     * Releases the screen's resources first. When setting 45 is 2 it then sets
     * ShortcutManager.currentSlot to 0 on page 0, or to page * 15 + 5 on any other page; page 2,
     * for example, gives slot 35.
     */
    @Override
    public void update() {
        this.release();
        if (PlayerData.getInstance().getSetting(45) == 2) {
            if (ShortcutManager.page == 0) {
                ShortcutManager.currentSlot = 0;
            } else {
                ShortcutManager.currentSlot = ShortcutManager.page * 15 + 5;
            }

        }
    }

    /**
     * Always deletes both SSA files. Both button releases are skipped when settingButton is null,
     * for example before load has run.
     */
    @Override
    public void release() {
        NativeUImanager.deleteSsaFile("/ui/auto_item_option.dat");
        NativeUImanager.deleteSsaFile("/ui/equip_menu_button.dat");
        if (this.settingButton != null) {
            this.settingButton.release();
        }

        if (this.settingButton != null) {
            this.activeOptionButton.release();
        }

    }

    /**
     * Draws the base SSA, flushes pending graphics, and draws the back label on top. It then draws
     * the panel for the current stage.
     */
    public void draw() {
        NativeUImanager.drawSsaOne("/ui/auto_item_option.dat");
        Painter.setColor(-1);
        GraphicsFlush.getInstance().flush();
        Painter.drawPartTextCentered(ISFramework.getString("auto_item_back"), "/ui/auto_item_option.dat", "back_center");
        if (this.stage == 1) {
            this.drawTopPanel();
        } else if (this.stage == 2) {
            this.drawItemList();
        }

    }

    /**
     * Loads both SSA files with their bitmaps, then switches to frame 2 so scrollList.setup reads
     * its parts while the list frame is shown. After that it returns to frame 1 and stage 1 and
     * records setting 44 in savedSetting. Finally it builds the panels, with the gauges last since
     * they read the settings and the controller. tick, draw and handleInput dereference these
     * widgets, so load has to run before them.
     */
    public void load() {
        NativeUImanager.loadSsaFile(AssetPaths.basePath, "/ui/auto_item_option.dat", partFiles[0], 1.0F);

        for(int index = 1; index < partFiles.length; ++index) {
            NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/auto_item_option.dat", partFiles[index]);
        }

        NativeUImanager.loadSsaFileB(AssetPaths.basePath, "/ui/equip_menu_button.dat", partFiles[0], 1.0F);
        NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/equip_menu_button.dat", partFiles[1]);
        NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/equip_menu_button.dat", partFiles[2]);
        NativeUImanager.gotoFrame("/ui/auto_item_option.dat", 2);
        this.scrollList.setup("/ui/auto_item_option.dat", "item_scroll_hit", "item_scroll_viewport", "item_scroll_singlesize", "item_scroll_bar", "item_scroll_bar_holder", "item_scroll_bar_holder_hit");
        this.scrollList.setVisibleRows(visibleRowCount, ListScroller.ScrollEvent.TOUCH_UP);
        this.stage = 1;
        NativeUImanager.gotoFrame("/ui/auto_item_option.dat", 1);
        this.savedSetting = PlayerData.getInstance().getSetting(44);
        this.initActivePanel();
        this.initTopPanel();
        this.initSettingPanel();
        this.initGauges();
    }

    /**
     * Stage 1 animates the four widgets and applies any typed bound; stage 2 only advances the
     * scroller.
     */
    public void tick() {
        if (this.stage == 1) {
            this.settingButton.update();
            this.activeOptionButton.update();
            this.hpGauge.update();
            this.mpGauge.update();
            this.applyKeyboardInput();
        } else if (this.stage == 2) {
            this.scrollList.update(this.options.size());
        }

    }

    public boolean isCloseRequested() {
        return this.closeRequested;
    }

    /**
     * Collects hit events from auto_item_option.dat and passes the entry count to the handlers for
     * the current stage. In stage 2 the back check runs before the list check.
     */
    public void handleInput() {
        int eventCount = NativeUImanager.collectTouchEvents("/ui/auto_item_option.dat");
        if (this.stage == 1) {
            this.handleTouches(eventCount);
        } else if (this.stage == 2) {
            this.handleBackTouch(eventCount);
            this.handleListTouch(eventCount);
        }

    }

    public void clearClose() {
        this.closeRequested = false;
    }

    /**
     * Applies a finished text entry to the bound chosen by selectedStat and then sets the gauge
     * from the controller's stored value. Empty text is ignored. Text that Integer.valueOf cannot
     * parse makes it throw NumberFormatException.
     */
    private void applyKeyboardInput() {
        if (ChatInput.hasText()) {
            this.inputText = ChatInput.getText();
            if (!this.inputText.equals("")) {
                if (this.selectedStat == 0) {
                    TriggerController.getInstance().setMinX(Integer.valueOf(this.inputText));
                    this.hpGauge.setMinValue(TriggerController.getInstance().getMinX());
                } else if (this.selectedStat == 1) {
                    TriggerController.getInstance().setMaxX(Integer.valueOf(this.inputText));
                    this.hpGauge.setMaxValue(TriggerController.getInstance().getMaxX());
                } else if (this.selectedStat == 2) {
                    TriggerController.getInstance().setMinY(Integer.valueOf(this.inputText));
                    this.mpGauge.setMinValue(TriggerController.getInstance().getMinY());
                } else if (this.selectedStat == 3) {
                    TriggerController.getInstance().setMaxY(Integer.valueOf(this.inputText));
                    this.mpGauge.setMaxValue(TriggerController.getInstance().getMaxY());
                }
            }
        }

    }
}
