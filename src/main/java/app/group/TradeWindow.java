package app.group;
import app.item.ui.FadeController;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.core.AssetPaths;
import app.core.FrameTimer;
import app.core.GameConfig;
import app.input.ChatInput;
import app.item.ui.SceneManager;
import app.relic.GameHolder;
import app.skill.Item;
import app.skill.ItemManager;
import app.skill.ShopSubDialog;
import app.skill.TradeManager;
import app.ui.party.ChatLog;
import app.ui.party.Painter;
import app.actor.ActorRegistry;
import game.battle.Monster;
import game.battle.PlayerActor;

import java.util.Vector;

/**
 * Trade window UI for player-to-player item and spina trading.
 *
 * <p><b>Frame map (trade1.dat / trade3.dat):</b>
 * <pre>
 *   0 = Initial (no mode)          1 = Touch hint
 *   2 = Recovery items             3 = Consume items
 *   4 = Collection items           5 = Equipment items
 *   6 = Ore/material items
 *   7 / 8 = Final check of both offers
 *   9-13 = Category frames used instead of 2-6 when {@code GameConfig.altTradeFrames == 1}
 * </pre>
 *
 * <p><b>Dialog frames (trade2.dat):</b>
 * <pre>0 = Empty, 1 = Quantity input, 2 = Message with OK/Cancel (wait/limit)</pre>
 *
 * <p><b>Trade flow:</b> Select category tab, browse inventory in scrollable list,
 * select an item, enter quantity, then confirm to add to trade offer.
 * After both sides confirm, review both parties' items and consent or cancel.
 *
 * <p><b>Native integration:</b> Trade state is managed via {@link NativeConnection#getTradeState()},
 * {@link NativeConnection#tradeCancel()}, and {@link NativeConnection#getTradeInfo()}.
 * Trade timeout is tracked manually (180/185 second thresholds).
 */
public class TradeWindow {

    // ─────────────────────────────────────────────────────
    //  File name constants
    // ─────────────────────────────────────────────────────

    /** SSA files: index 0 depends on {@code GameConfig.tradeLayout}, index 1 is the dialog. */
    private static final String[] tradeDatFiles = {
        (GameConfig.tradeLayout == 1) ? "/ui/trade3.dat" : "/ui/trade1.dat",
        "/ui/trade2.dat"
    };

    /** BMP asset files loaded for the trade window. */
    private static final String[] partsDatFiles = {
        "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/item_icon.dat"
    };

    // ─────────────────────────────────────────────────────
    //  State fields
    // ─────────────────────────────────────────────────────

    /** Scrollable item list for the currently selected category. */
    private Vector items;

    /** Trade manager for the local player's offer (items + spina). */
    private TradeManager myOffer;

    /** Trade manager mirroring the partner's offer. */
    private TradeManager partnerOffer;

    /** Currently selected item index in the list (-1 = none). */
    private int selectedItem;

    /** Reset to -2 when the window opens. */
    private int lastIndex;

    /** Scroll area handler for the item list. */
    private ListScroller scrollArea = new ListScroller();

    /** Elapsed trade time in milliseconds for timeout detection. */
    private int elapsedTime;

    /** Side of the selected offer item: 0 = own offer, 1 = partner offer. */
    private int selectedSide;

    /** Current trade window frame in trade1.dat. */
    private int currentFrame;

    /** Target trade window frame (triggers scroll reset on change). */
    private int targetFrame;

    /** Current dialog frame in trade2.dat. */
    private int dialogFrame;

    /** Target dialog frame in trade2.dat. */
    private int targetDialogFrame;

    /** Item quantity selected in the confirmation dialog. */
    private int dialogQuantity;

    /** Maximum quantity available for the selected item. */
    private int maxQuantity;

    /** 1 while the trade limit dialog is shown. */
    private int tradeLimitHit;

    /** Item description text page (0 or 1), toggled by {@code iw_desc_hit}. */
    private int descPage;

    /** Y spacing between consecutive text lines in the item description area. */
    private int rowHeight;

    /** Texts of the dialog: title, yes label and optional no label. */
    private String[] dialogTexts;

    /** Whether the item detail popup is shown (toggled by {@code iw_desc_hit} when {@code detailDialog == 1}). */
    private boolean detailMode;

    /**
     * Sets the text color used for an item name in the trade UI.
     *
     * <ul>
     *   <li>Equipment with slot count &gt; 1 (multiSlotColoring=1): color {@code -3966}</li>
     *   <li>Equipment with slot count &gt; 0: color {@code -14774017}</li>
     *   <li>Other equipment: red</li>
     *   <li>Category 6 items: green; everything else white</li>
     * </ul>
     *
     * @param item the item whose display color is being set; must not be null
     */
    public static void applyItemColor(Item item) {
        // With coloring off, the caller's color stays as it is. This is why callers set white
        // before calling.
        if (GameConfig.itemColorMode == 0) return;
        if (item.isEquipment()) {
            // The multi-slot test must come before the single-slot test, or the slot count > 0
            // branch would take those items as well.
            if (GameConfig.multiSlotColoring == 1 && item.getSlotCount() > 1) {
                Painter.setColor(-3966);
            } else if (item.getSlotCount() > 0) {
                Painter.setColor(-14774017);
            } else {
                Painter.setColor(-65536);
            }
        } else if (item.getCategory() == 6) {
            Painter.setColor(-16711936);
        } else {
            Painter.setColor(-1);
        }
    }

    // ─────────────────────────────────────────────────────
    //  Frame navigation
    // ─────────────────────────────────────────────────────

    /**
     * Jumps trade1.dat to a frame. When {@code GameConfig.altTradeFrames == 1},
     * frames 2-6 map to 9-13 and frame 7 maps to 8; all other frames pass through unchanged.
     *
     * @param baseFrame the base frame number
     */
    private void gotoFrameForMode(int baseFrame) {
        // Frame 1 and any unlisted frame reach gotoFrame unchanged.
        switch (baseFrame) {
        case 1:
        default:
            break;
        case 2:
            if (GameConfig.altTradeFrames == 1) baseFrame = 9;
            break;
        case 3:
            if (GameConfig.altTradeFrames == 1) baseFrame = 10;
            break;
        case 4:
            if (GameConfig.altTradeFrames == 1) baseFrame = 11;
            break;
        case 5:
            if (GameConfig.altTradeFrames == 1) baseFrame = 12;
            break;
        case 6:
            if (GameConfig.altTradeFrames == 1) baseFrame = 13;
            break;
        case 7:
            if (GameConfig.altTradeFrames == 1) baseFrame = 8;
            break;
        }
        NativeUImanager.gotoFrame(tradeDatFiles[0], baseFrame);
    }

    // ─────────────────────────────────────────────────────
    //  Lifecycle
    // ─────────────────────────────────────────────────────

    /**
     * Clears the item list, clears all item selection flags, cancels any in-progress
     * trade and deletes the SSA files.
     *
     * <p>Called when the trade window is destroyed.
     */
    public void reset() {
        if (this.items != null) {
            this.items.clear();
        }
        ItemManager.getInstance().clearAllFlags();
        int[] tradeState = NativeConnection.getTradeState();
        // The cancel is only sent when either side is still in a trade state.
        if (tradeState[0] != 0 || tradeState[1] != 0) {
            NativeConnection.tradeCancel();
        }
        this.deleteSsaFiles();
    }

    /**
     * Releases native SSA file resources for both trade1.dat (index 0)
     * and trade2.dat (index 1).
     */
    public void deleteSsaFiles() {
        NativeUImanager.deleteSsaFile(TradeWindow.tradeDatFiles[0]);
        NativeUImanager.deleteSsaFile(TradeWindow.tradeDatFiles[1]);
    }

    /**
     * Main draw method for the entire trade window, called every frame.
     *
     * <p><b>Draw order:</b>
     * <ol>
     *   <li>Draw the SSA trade layout for the current frame.</li>
     *   <li>Frame-specific header text (touch hint, category label).</li>
     *   <li>Final check (frames 7/8): both offers with descriptions, or
     *       category browsing: own offer, partner name and the scrollable inventory list.</li>
     *   <li>SSA dialog overlay with quantity and OK/Cancel labels if {@code dialogFrame != 0}.</li>
     * </ol>
     */
    public void draw() {
        NativeUImanager.drawSsaOne(TradeWindow.tradeDatFiles[0]);
        Painter.setFontSize(this.rowHeight);
        Painter.setColor(-1);
        int[] txtPos;
        String text;
        switch (this.currentFrame) {
            case 0:
                // Initial frame - no additional content
                break;
            case 1: {
                txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "tw_item3_name_str");
                text = ISFramework.getString("trade_touch");
                Painter.drawString(text, txtPos[0], txtPos[1]);
                break;
            }
            case 2: {
                txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "sw_recovery_center");
                text = ISFramework.getString("item_heal");
                Painter.drawStringCenter(text, txtPos[0], txtPos[1]);
                break;
            }
            case 3: {
                txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "sw_consume_center");
                text = ISFramework.getString("item_use");
                Painter.drawStringCenter(text, txtPos[0], txtPos[1]);
                break;
            }
            case 4: {
                txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "sw_collect_center");
                text = ISFramework.getString("item_collection");
                Painter.drawStringCenter(text, txtPos[0], txtPos[1]);
                break;
            }
            case 5: {
                txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "sw_equip_center");
                text = ISFramework.getString("item_equip");
                Painter.drawStringCenter(text, txtPos[0], txtPos[1]);
                break;
            }
            case 6: {
                txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "sw_ore_center");
                text = ISFramework.getString("item_crystal");
                Painter.drawStringCenter(text, txtPos[0], txtPos[1]);
                break;
            }
        }

        // ═══════════════════════════════════════════════════
        //  Per-mode item list and description drawing
        // ═══════════════════════════════════════════════════
        String myName;
        // Frame 8 is the final-check frame used when altTradeFrames is 1 (see gotoFrameForMode).
        if (this.currentFrame == 7 || this.currentFrame == 8) {
            // ─── Final check: both offers side by side ───
            Painter.setColor(-1);
            txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "select_center0");
            String checkMsg = ISFramework.getString("trade_check");
            Painter.drawStringCenter(checkMsg, txtPos[0], txtPos[1]);
            String yesLabel = ISFramework.getString("trade_consent");
            txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "tw_yes_str");
            // This centers the label in its part. With a left edge of 100, a right edge of 300 and
            // a text width of 50, x = 100 + (200 - 50) / 2 = 175.
            txtPos[0] = (int)((float)txtPos[0] + ((float)(txtPos[2] - txtPos[0]) - Painter.getStringWidth(yesLabel)) / 2.0f);
            Painter.drawString(yesLabel, txtPos[0], txtPos[1]);
            String noLabel = ISFramework.getString("cancel");
            txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "tw_no_str");
            txtPos[0] = (int)((float)txtPos[0] + ((float)(txtPos[2] - txtPos[0]) - Painter.getStringWidth(noLabel)) / 2.0f);
            Painter.drawString(noLabel, txtPos[0], txtPos[1]);

            if (GameConfig.hideNames == 1) {
                myName = "";
            } else {
                myName = PlayerActor.getInstance().getName2();
            }
            if (GameConfig.newQtyLayout == 1) {
                txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "new_tw_user_name_str");
                Painter.drawStringCenter(myName, txtPos[0], txtPos[1]);
            } else {
                txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "tw_user_name_str");
                Painter.drawString(myName, txtPos[0], txtPos[1]);
            }

            // ─── My-side item list ───
            Vector myItems = this.myOffer.getItems();
            Item selectedOfferItem = null;
            // At most four offer slots are drawn, whatever the size of the offer list.
            for (int i = 0; i < myItems.size() && i < 4; ++i) {
                // selectedItem is shared by both offer lists, and selectedSide decides which list
                // it refers to.
                if (i == this.selectedItem && this.selectedSide == 0) {
                    selectedOfferItem = (Item)myItems.get(this.selectedItem);
                    Painter.setColor(-16711681);
                } else {
                    Painter.setColor(-1);
                    applyItemColor((Item)myItems.get(i));
                }
                txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "tw_item" + (i + 1) + "_name_str");
                ((Item)myItems.get(i)).drawNameOnly(txtPos[0], txtPos[1]);
                if (GameConfig.newQtyLayout == 1) {
                    txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "new_tw_item" + (i + 1) + "_qty_str");
                    // An offer item's level is drawn as its offered quantity.
                    Painter.drawStringRight(Integer.toString(((Item)myItems.get(i)).getLevel()), txtPos[2], txtPos[1]);
                } else {
                    txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "tw_item" + (i + 1) + "_qty_str");
                    Painter.drawString(Integer.toString(((Item)myItems.get(i)).getLevel()), txtPos[0], txtPos[1]);
                }
            }

            Painter.setColor(-1);
            txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "tw_supina_name_str");
            Painter.drawString(ISFramework.getString("spina"), txtPos[0], txtPos[1]);
            txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "tw_supina_qty_str0");
            // The ',' flag adds locale grouping separators, e.g. 1234567 becomes "1,234,567" in an
            // English locale.
            Painter.drawStringRight(String.format("%1$,d", this.myOffer.getMoney()), txtPos[2], txtPos[1]);

            // ─── Partner character name ───
            Monster timerPartner = ActorRegistry.getInstance().findActor(this.partnerOffer.getTradeStatus());
            if (timerPartner != null) {
                if (GameConfig.hideNames == 1) {
                    myName = "";
                } else {
                    myName = timerPartner.getDisplayName();
                }
                if (GameConfig.newQtyLayout == 1) {
                    txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "new_pt_user_name_str");
                    Painter.drawStringCenter(myName, txtPos[0], txtPos[1]);
                } else {
                    txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "pt_user_name_str");
                    Painter.drawString(myName, txtPos[0], txtPos[1]);
                }
            }

            // ─── Partner-side item list ───
            Vector partnerItems = this.partnerOffer.getItems();
            for (int i = 0; i < partnerItems.size() && i < 4; ++i) {
                if (i == this.selectedItem && this.selectedSide == 1) {
                    selectedOfferItem = (Item)partnerItems.get(this.selectedItem);
                    Painter.setColor(-16711681);
                } else {
                    Painter.setColor(-1);
                    applyItemColor((Item)partnerItems.get(i));
                }
                txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "pt_item" + (i + 1) + "_name_str");
                ((Item)partnerItems.get(i)).drawNameOnly(txtPos[0], txtPos[1]);
                if (GameConfig.newQtyLayout == 1) {
                    txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "new_pt_item" + (i + 1) + "_qty_str");
                    Painter.drawStringRight(Integer.toString(((Item)partnerItems.get(i)).getLevel()), txtPos[2], txtPos[1]);
                } else {
                    txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "pt_item" + (i + 1) + "_qty_str");
                    Painter.drawString(Integer.toString(((Item)partnerItems.get(i)).getLevel()), txtPos[0], txtPos[1]);
                }
            }

            Painter.setColor(-1);
            txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "pt_supina_name_str");
            myName = ISFramework.getString("spina");
            Painter.drawString(myName, txtPos[0], txtPos[1]);
            txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "pt_supina_qty_str0");
            Painter.drawStringRight(String.format("%1$,d", this.partnerOffer.getMoney()), txtPos[2], txtPos[1]);

            //  Item description for the item selected on either side.
            if (selectedOfferItem != null) {
                // Page 0 shows comments and page 1 shows info lines. A null array draws nothing
                // here.
                String[] desc = this.descPage == 0 ? selectedOfferItem.getComments() : selectedOfferItem.getInfoLines();
                if (desc != null) {
                    txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "iw_desc_str");
                    // Two columns: even entries left-aligned, odd entries right-aligned
                    for (int i = 0; i < desc.length; ++i) {
                        // Even entries start at the left edge, and odd entries end at the right
                        // edge. Entries i and i+1 share row i / 2.
                        int x = (i % 2 == 0) ? txtPos[0] : (int)((float)txtPos[2] - Painter.getStringWidth(desc[i]));
                        Painter.drawString(desc[i], x, txtPos[1] + rowHeight * (i / 2));
                        // At most six entries are drawn, which means rows 0 to 2.
                        if (i >= 5) break;
                    }
                    Painter.setColor(-16711681);
                }
                Painter.setColor(-1);
                if (GameConfig.detailPopupEnabled == 1) {
                    myName = ISFramework.getString("three_dot");
                } else {
                    myName = ISFramework.getString("switching") + (this.descPage + 1) + "/2";
                }
                // The page or "more" label is right-aligned two rows below the top of the
                // description.
                Painter.drawString(myName, txtPos[2] - (int)Painter.getStringWidth(myName), txtPos[1] + this.rowHeight * 2);
                if (this.descPage == 1) {
                    GameHolder.getInstance().drawAbilityName(selectedOfferItem.getStars(), txtPos[0], txtPos[1] + this.rowHeight * 2);
                }
                if (this.detailMode) {
                    ShopSubDialog.getInstance().drawDialog(selectedOfferItem);
                }
            }
        } else if (this.currentFrame != 0) {
            // ─── Category browsing: own offer, partner name and scrollable inventory list ───
            text = ISFramework.getString("determined");
            txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "tw_yes_str");
            txtPos[0] = (int)((float)txtPos[0] + ((float)(txtPos[2] - txtPos[0]) - Painter.getStringWidth(text)) / 2.0f);
            Painter.drawString(text, txtPos[0], txtPos[1]);
            text = ISFramework.getString("cancel");
            txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "tw_no_str");
            txtPos[0] = (int)((float)txtPos[0] + ((float)(txtPos[2] - txtPos[0]) - Painter.getStringWidth(text)) / 2.0f);
            Painter.drawString(text, txtPos[0], txtPos[1]);
            txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "tw_trade_str");
            txtPos[0] = (int)((float)txtPos[0] + ((float)(txtPos[2] - txtPos[0]) - Painter.getStringWidth(ISFramework.getString("trade"))) / 2.0f);
            Painter.drawString(ISFramework.getString("trade"), txtPos[0], txtPos[1]);

            // ─── Partner character name ───
            txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "tw_user_name_str");
            Monster partner = ActorRegistry.getInstance().findActor(this.partnerOffer.getTradeStatus());
            if (partner != null) {
                // The centering uses the real name's width, even when hideNames draws an empty
                // string.
                txtPos[0] = (int)((float)txtPos[0] + ((float)(txtPos[2] - txtPos[0]) - Painter.getStringWidth(partner.getDisplayName())) / 2.0f);
                if (GameConfig.hideNames == 1) {
                    Painter.drawString("", txtPos[0], txtPos[1]);
                } else {
                    Painter.drawString(partner.getDisplayName(), txtPos[0], txtPos[1]);
                }
            }

            // ─── Own spina offer and owned spina ───
            txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "tw_supina_name_str");
            Painter.drawString(ISFramework.getString("spina"), txtPos[0], txtPos[1]);
            txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "tw_supina_qty_str0");
            Painter.drawStringRight(String.format("%1$,d", this.myOffer.getMoney()), txtPos[2], txtPos[1]);
            txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "tw_supina_qty_str1");
            Painter.drawString(String.format("%1$,d", PlayerActor.getInstance().money), txtPos[0], txtPos[1]);
            txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "tw_supina_qty_str2");
            Painter.drawString("/", txtPos[0], txtPos[1]);

            // ─── Own offered items (4 fixed slots) ───
            Vector myItems = this.myOffer.getItems();
            for (int i = 0; i < myItems.size() && i < 4; ++i) {
                Painter.setColor(-1);
                applyItemColor((Item)myItems.get(i));
                txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "tw_item" + (i + 1) + "_name_str");
                ((Item)myItems.get(i)).drawNameOnly(txtPos[0], txtPos[1]);
                if (GameConfig.newQtyLayout == 1) {
                    txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "new_tw_item" + (i + 1) + "_qty_str");
                    Painter.drawStringRight(Integer.toString(((Item)myItems.get(i)).getLevel()), txtPos[2], txtPos[1]);
                } else {
                    txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "tw_item" + (i + 1) + "_qty_str");
                    Painter.drawString(Integer.toString(((Item)myItems.get(i)).getLevel()), txtPos[0], txtPos[1]);
                }
            }

            int[] scrollPos = this.scrollArea.getOrigin();
            int[] viewportRect = this.scrollArea.getClipRect();
            int scrollOffset = this.scrollArea.getScrollOffset();
            int endIdx = this.items.size();
            int rowY = this.scrollArea.getRowHeight();
            int startIdx = this.scrollArea.getFirstVisibleIndex();
            // At most six rows are drawn from the first visible index. With a first index of 10
            // and 13 items, rows 10 to 12 are drawn.
            endIdx = Math.min(startIdx + 6, endIdx);
            // The clip keeps rows that are partly scrolled out inside the viewport. It has to be
            // reset after the loop.
            Painter.setClip(viewportRect);
            // Positions of the first row; later rows are offset by rowY
            txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "item1_name_str");
            int[] nameNormPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "item1_qty_str0");
            int[] maxStringPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "item1_qty_str2");
            int[] equipPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "item1_qty_str1");
            int[] qtyCenterPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "new_item1_qty_center");
            for (int idx = startIdx; idx < endIdx; ++idx) {
                Item itemAtIdx = (Item)this.items.get(idx);
                applyItemColor(itemAtIdx);
                if (this.selectedItem == idx) {
                    Painter.setColor(-16711681);
                }
                int nx = txtPos[0] - scrollPos[0];
                // The row offset grows with the absolute index, and scrollOffset shifts it back.
                // With a base of 40, an origin of 0, a rowY of 30, idx 3 and an offset of 60, the
                // row is drawn at 40 + 90 - 60 = 70.
                int ny = txtPos[1] - scrollPos[1] + rowY * idx - scrollOffset;
                itemAtIdx.drawNameOnly(nx, ny);
                if (GameConfig.newQtyLayout == 1) {
                    // "offered/" right-aligned, owned count left-aligned at the same point
                    int qtyRightX = qtyCenterPos[2] - scrollPos[0];
                    int qtyY = qtyCenterPos[1] - scrollPos[1] + rowY * idx - scrollOffset;
                    // Both strings are placed at one x, so "3/" ends where "12" begins and
                    // together they read "3/12".
                    Painter.drawStringRight(String.format("%1$d/", itemAtIdx.getLevel()), qtyRightX, qtyY);
                    Painter.drawString(String.format("%1$d", itemAtIdx.getDisplayCount()), qtyRightX, qtyY);
                } else {
                    int qtyCheckX = nameNormPos[2] - scrollPos[0];
                    int qtyCheckY = nameNormPos[1] - scrollPos[1] + rowY * idx - scrollOffset;
                    Painter.drawStringRight(Integer.toString(itemAtIdx.getLevel()), qtyCheckX, qtyCheckY);
                    Painter.drawString("/", maxStringPos[0] - scrollPos[0], maxStringPos[1] - scrollPos[1] + rowY * idx - scrollOffset);
                    int qtyCountX = equipPos[0] - scrollPos[0];
                    int qtyCountY = equipPos[1] - scrollPos[1] + rowY * idx - scrollOffset;
                    Painter.drawString(Integer.toString(itemAtIdx.getDisplayCount()), qtyCountX, qtyCountY);
                }
            }
            Painter.clearClip();

            // ═══════════════════════════════════════════════════
            //  Item description drawing for the selected list item
            // ═══════════════════════════════════════════════════
            if (this.selectedItem != -1) {
                // selectedItem is reset whenever the list changes, so here it indexes the current
                // list.
                Item selectedItemObj = (Item)this.items.get(this.selectedItem);
                String[] normalDesc;
                txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[0], "iw_desc_str");
                if (this.descPage == 0) {
                    normalDesc = selectedItemObj.getComments();
                } else {
                    normalDesc = selectedItemObj.getInfoLines();
                }
                Painter.setColor(-1);
                for (int i = 0; i < normalDesc.length; ++i) {
                    int x = (i % 2 == 0) ? txtPos[0] : (int)((float)txtPos[2] - Painter.getStringWidth(normalDesc[i]));
                    Painter.drawString(normalDesc[i], x, txtPos[1] + rowHeight * (i / 2));
                    if (i >= 5) break;
                }
                if (GameConfig.detailPopupEnabled == 1) {
                    myName = ISFramework.getString("three_dot");
                } else {
                    myName = ISFramework.getString("switching") + (this.descPage + 1) + "/2";
                }
                // This is the same label placement as in the final check.
                Painter.drawString(myName, txtPos[2] - (int)Painter.getStringWidth(myName), txtPos[1] + this.rowHeight * 2);
                if (this.descPage == 1) {
                    GameHolder.getInstance().drawAbilityName(selectedItemObj.getStars(), txtPos[0], txtPos[1] + this.rowHeight * 2);
                }
                if (this.detailMode) {
                    ShopSubDialog.getInstance().drawDialog(selectedItemObj);
                }
            }
            Painter.setColor(-1);
        }

        // ═══════════════════════════════════════════════════
        //  SSA dialog overlay drawing
        //  Input mode: quantity + OK/Cancel buttons
        //  Message mode: message with its buttons
        // ═══════════════════════════════════════════════════
        if (this.dialogFrame != 0) {
            NativeUImanager.drawSsaOne(TradeWindow.tradeDatFiles[1]);
            txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[1], "dialog_item_name_str");
            myName = this.dialogTexts[0];
            Painter.drawString(myName, (int)((float)txtPos[0] + ((float)(txtPos[2] - txtPos[0]) - Painter.getStringWidth(myName)) / 2.0f), txtPos[1]);
            // slotLimit holds the own trade state. In state 1 an extra line is drawn one
            // part-height below the title.
            if (this.myOffer.getSlotLimit() == 1) {
                myName = ISFramework.getString("trade_trickster");
                Painter.setColor(-0x10000);
                Painter.drawString(myName, (int)((float)txtPos[0] + ((float)(txtPos[2] - txtPos[0]) - Painter.getStringWidth(myName)) / 2.0f), txtPos[1] + (txtPos[3] - txtPos[1]));
                Painter.setColor(-1);
            }

            myName = this.dialogTexts[1];
            txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[1], "yes_str");
            txtPos[0] = (int)((float)txtPos[0] + ((float)(txtPos[2] - txtPos[0]) - Painter.getStringWidth(myName)) / 2.0f);
            Painter.drawString(myName, txtPos[0], txtPos[1]);
            // Message dialogs built with two texts have no second button label.
            if (this.dialogTexts.length > 2) {
                myName = this.dialogTexts[2];
                txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[1], "no_str");
                txtPos[0] = (int)((float)txtPos[0] + ((float)(txtPos[2] - txtPos[0]) - Painter.getStringWidth(myName)) / 2.0f);
                Painter.drawString(myName, txtPos[0], txtPos[1]);
            }

            // The quantity is only drawn in the input dialog.
            if (this.dialogFrame == 1) {
                txtPos = NativeUImanager.getPartsPosition(TradeWindow.tradeDatFiles[1], "dialog_item_number_str");
                myName = Integer.toString(this.dialogQuantity);
                txtPos[0] = (int)((float)txtPos[0] + ((float)(txtPos[2] - txtPos[0]) - Painter.getStringWidth(myName)) / 2.0f);
                Painter.drawString(myName, txtPos[0], txtPos[1]);
            }
        }
    }

    // ─────────────────────────────────────────────────────
    //  Open / Update
    // ─────────────────────────────────────────────────────

    /**
     * Loads trade1.dat and trade2.dat, adds all parts BMP files to both SSAs,
     * reads the item row height, and resets all trade state to initial values.
     */
    public void open() {
        String path = AssetPaths.basePath;
        NativeUImanager.loadSsaFileB(path, tradeDatFiles[0], partsDatFiles[0], 0.0f);
        NativeUImanager.loadSsaFileB(path, tradeDatFiles[1], partsDatFiles[0], 1.0f);
        // The loop starts at 1 because partsDatFiles[0] was already loaded as the base file of
        // both SSAs.
        for (int i = 1; i < partsDatFiles.length; ++i) {
            NativeUImanager.AddBmpFile(AssetPaths.basePath, tradeDatFiles[0], partsDatFiles[i]);
            NativeUImanager.AddBmpFile(AssetPaths.basePath, tradeDatFiles[1], partsDatFiles[i]);
        }
        // Frame 1 is shown before the part is read, so the row height comes from that frame's
        // layout.
        this.gotoFrameForMode(1);
        int[] lastRect = NativeUImanager.getPartsPosition(tradeDatFiles[0], "tw_item1_name_str");
        this.rowHeight = lastRect[3] - lastRect[1];
        this.selectedItem = -1;
        this.lastIndex = -2;
        // Fresh offer managers are created on every open, so neither offer is carried over from an
        // earlier trade.
        this.myOffer = new TradeManager();
        this.partnerOffer = new TradeManager();
        // This starts as an empty list rather than null, because update and handleInput call
        // items.size() on every frame.
        this.items = new Vector();
        ItemManager.getInstance().clearAllFlags();
        this.tradeLimitHit = 0;
        this.descPage = 0;
        TradeManager offer = NativeConnection.getTradeInfo();
        // The partner offer's tradeStatus holds the value later passed to ActorRegistry.findActor
        // to look up the partner.
        this.partnerOffer.setTradeStatus(offer.getTradeStatus());
        this.elapsedTime = 0;
        this.detailMode = false;
        // The scroll area is set up while a category frame is shown, then the window returns to
        // frame 0.
        this.gotoFrameForMode(2);
        this.scrollArea.setup(tradeDatFiles[0], "scrollarea_hit", "viewport", "singlesize", "iw_scroll_point", "iw_scroll_holder", "bar_hit");
        this.scrollArea.setVisibleRows(5, ListScroller.ScrollEvent.TOUCH_UP);
        this.targetFrame = 0;
        this.currentFrame = 0;
        this.targetDialogFrame = 0;
        this.dialogFrame = 0;
        this.gotoFrameForMode(0);
        NativeUImanager.gotoFrame(tradeDatFiles[1], this.dialogFrame);
    }

    /**
     * Main update loop, called every frame before {@link #draw}.
     *
     * <p>Responsibilities:
     * <br>- Poll trade state from native and detect state transitions (myOffer/partnerOffer).
     * <br>- Track elapsed trade time for timeout enforcement (180s limit).
     * <br>- Store each side's trade state in the offer managers.
     * <br>- Close the window when both sides are idle.
     * <br>- Handle trade progression for states 1, 3, 4 and 5.
     * <br>- Force-close the trade when the player check fails.
     * <br>- Detect target-frame changes and reset the item scroller.
     * <br>- Detect target dialog-frame changes and update the SSA dialog.
     * <br>- Update the item count of the scrollable list.
     * <br>- Read dialog quantity text input (numeric only, 0 to maxQuantity).
     */
    public void update() {
        int[] state = NativeConnection.getTradeState();
        // slotLimit stores the state from the previous frame (see the setSlotLimit calls below). A
        // mismatch therefore means either side changed state since the last update.
        if (state[0] != this.myOffer.getSlotLimit() || state[1] != this.partnerOffer.getSlotLimit()) {
            // Trade progression detected: reset timeout only when not in final state 6
            if (state[0] != 6) {
                this.elapsedTime = 0;
            }
        } else {
            // No change: increment and enforce 180s/185s timeout.
            this.elapsedTime = (int)(this.elapsedTime + FrameTimer.getDeltaTime());
            // Past 185000 ms, only state 6 is cancelled. Between 180000 and 185000 ms, any other
            // state gets the native time-out call.
            if (this.elapsedTime > 185000) {
                if (state[0] == 6) {
                    NativeConnection.tradeCancel();
                }
            } else if (this.elapsedTime > 180000 && state[0] != 6) {
                NativeConnection.tradeTimeOut();
            }
        }
        // Store each side's trade state
        this.myOffer.setSlotLimit(state[0]);
        this.partnerOffer.setSlotLimit(state[1]);
        switch (state[0]) {
            case 0: {
                // Both sides idle = trade complete or cancelled
                if (state[1] != 0) break;
                this.targetFrame = 0;
                this.targetDialogFrame = 0;
                this.dialogFrame = 0;
                FadeController.startFade(0);
                SceneManager.reset();
                this.deleteSsaFiles();
                if (GameConfig.menuPanelReset != 1) break;
                SceneManager.setMenu(0);
                break;
            }
            case 1: {
                // Waiting for the partner
                this.targetDialogFrame = 2;
                this.dialogTexts = new String[]{ISFramework.getString("tradeing"), ISFramework.getString("cancel")};
                break;
            }
            case 3: {
                // Trade started: open the recovery item tab
                if (this.currentFrame != 0) break;
                this.targetFrame = 2;
                // Filter index 0 is the same list the recovery tab loads.
                this.items = ItemManager.getInstance().getFilteredItems(0, 451);
                this.targetDialogFrame = 0;
                break;
            }
            case 4: {
                // Both offers confirmed: fetch the partner's offer and show the final check
                if (state[1] == 4) {
                    // The partner's offer is fetched once, on entering the final check. After this
                    // update currentFrame becomes 7 or 8 and the fetch is skipped.
                    if (this.currentFrame != 7 && this.currentFrame != 8) {
                        TradeManager offer = NativeConnection.getTradeInfo();
                        this.partnerOffer.setMoney(offer.getMoney());
                        this.partnerOffer.setItems(offer.getItems());
                        if (GameConfig.altTradeFrames == 1) {
                            this.targetFrame = 8;
                        } else {
                            this.targetFrame = 7;
                        }
                        this.targetDialogFrame = 0;
                    }
                    break;
                }
                // The own side has confirmed but the partner has not. The waiting texts were
                // already set when tw_yes_hit was touched.
                this.targetDialogFrame = 2;
                break;
            }
            case 5: {
                // Trade completed: log the exchanged items and spina
                if (state[1] == 5) {
                    if (GameConfig.altTradeFrames == 1) {
                        Monster tmode = ActorRegistry.getInstance().findActor(this.partnerOffer.getTradeStatus());
                        if (tmode != null) {
                            // Only with altTradeFrames set does the success message include the
                            // partner's name.
                            ChatLog.getInstance().addMessage(12, 0, String.format(ISFramework.getString("trade_success_name"), tmode.getName()));
                        } else {
                            ChatLog.getInstance().addMessage(12, 0, ISFramework.getString("trade_success"));
                        }
                    } else {
                        ChatLog.getInstance().addMessage(12, 0, ISFramework.getString("trade_success"));
                    }
                    Vector items = this.myOffer.getItems();
                    for (int i = 0; i < items.size(); ++i) {
                        Item item = (Item)items.get(i);
                        ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("format_trade_item_num"), item.getNameWithRefine(), item.getLevel()));
                    }
                    if (this.myOffer.getMoney() > 0) {
                        ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("trade_spinatrade"), this.myOffer.getMoney()));
                    }
                    items = this.partnerOffer.getItems();
                    for (int i = 0; i < items.size(); ++i) {
                        Item item = (Item)items.get(i);
                        ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("format_trade_item_get_num"), item.getNameWithRefine(), item.getLevel()));
                    }
                    if (this.partnerOffer.getMoney() > 0) {
                        ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("trade_getspina"), this.partnerOffer.getMoney()));
                    }
                    NativeConnection.tradeInit();
                    break;
                }
                this.targetDialogFrame = 2;
                this.dialogTexts = new String[]{ISFramework.getString("tradeing"), ISFramework.getString("cancel")};
                break;
            }
        }
        // Whenever this check is false, the window is torn down and the trade is cancelled,
        // whatever the trade state.
        if (!PlayerActor.getInstance().isAlive()) {
            FadeController.startFade(0);
            SceneManager.reset();
            this.deleteSsaFiles();
            NativeConnection.tradeCancel();
        }
        // Reset item scroller on frame change
        if (this.currentFrame != this.targetFrame) {
            this.currentFrame = this.targetFrame;
            this.gotoFrameForMode(this.currentFrame);
            this.scrollArea.resetScroll();
            this.scrollArea.clearSelection();
            this.selectedItem = -1;
        }
        // Update dialog frame
        if (this.dialogFrame != this.targetDialogFrame) {
            this.dialogFrame = this.targetDialogFrame;
            NativeUImanager.gotoFrame(TradeWindow.tradeDatFiles[1], this.dialogFrame);
        }
        // The list can be replaced by a tab switch or by state 3, so the scroller's count is
        // refreshed on every frame.
        this.scrollArea.update(this.items.size());
        if (this.dialogFrame != 1) return;
        // Input is read once the text entry finishes, and only while the quantity dialog is open.
        if (!ChatInput.hasText()) return;
        try {
            String textValue = ChatInput.getText();
            // A 10-digit entry could overflow Integer.parseInt, so any entry longer than 9
            // characters is clamped instead of parsed. The spina cap of 999999999 is itself 9
            // digits. An empty or non-numeric entry throws and falls back to 0 below.
            if (textValue.length() > 9) {
                // Too many digits: clamp to max quantity
                this.dialogQuantity = this.maxQuantity;
            } else {
                int value = Integer.parseInt(textValue);
                if (value < 0) {
                    // Negative: clamp to 0
                    value = 0;
                } else if (value > this.maxQuantity) {
                    // Above max: clamp to max quantity
                    value = this.maxQuantity;
                }
                this.dialogQuantity = value;
            }
        } catch (Exception e) {
            // Non-numeric input: default to 0
            this.dialogQuantity = 0;
        }
    }

    // ─────────────────────────────────────────────────────
    //  Input handling
    // ─────────────────────────────────────────────────────

    /**
     * Processes input events for the trade window.
     *
     * <p><b>Dialog (trade2.dat) open:</b>
     * <ul>
     *   <li>{@code dialog_item_hit}: open the numeric text input.</li>
     *   <li>{@code dialog_yes_hit}: in dialog frame 2, close the trade limit message or
     *       cancel the trade; otherwise apply the quantity (equipment capped at 1, other
     *       items at their slot count, spina at the owned amount) and close the dialog.</li>
     *   <li>{@code dialog_no_hit}: close the dialog without action.</li>
     *   <li>{@code dialog_plus_hit}/{@code dialog_minus_hit}: change quantity
     *       within [0, maxQuantity].</li>
     * </ul>
     *
     * <p>While the detail popup is shown, only its close hit is handled.
     *
     * <p><b>Main layout (trade1.dat):</b>
     * <ul>
     *   <li>List touch: first tap selects, a further tap on the selected item opens
     *       the quantity dialog or the trade limit message.</li>
     *   <li>{@code sw_*_hit}: switch category (0-4) and reset the list.</li>
     *   <li>{@code iw_desc_hit}: toggle the detail popup ({@code detailDialog == 1})
     *       or the description page.</li>
     *   <li>{@code tw_supina_hit}: open the spina amount dialog.</li>
     *   <li>{@code tw_yes_hit}/{@code tw_no_hit}: confirm or cancel the trade.</li>
     *   <li>{@code tw_item_hit}/{@code pw_item_hit}: select an item of the own or partner offer.</li>
     * </ul>
     */
    public void handleInput() {
        if (this.dialogFrame != 0) {
            // ═══════════════════════════════════════════════════
            //  Input handling for trade2.dat (dialog mode) frames
            // ═══════════════════════════════════════════════════
            int nCont = NativeUImanager.collectTouchEvents(tradeDatFiles[1]);
            // Events come in pairs: a part name at i and an event type at i + 1. nCont counts both
            // entries.
            for (int i = 0; i < nCont; i += 2) {
                String str = NativeUImanager.touchEventNames[i];
                // Only DOWN events are acted on.
                if (!NativeUImanager.touchEventNames[i + 1].equals("DOWN")) continue;
                if (str.equals("dialog_item_hit")) {
                    // Quantity input box: open text input for numeric entry
                    ISFramework.consumeTouch(i);
                    ChatInput.open(Integer.toString(this.dialogQuantity), 0, 2, 30);
                    continue;
                }
                if (str.equals("dialog_yes_hit")) {
                    ISFramework.consumeTouch(i);
                    // In message frame 2, the button either closes the limit message or, in the
                    // waiting message, cancels the trade.
                    if (this.dialogFrame == 2) {
                        if (this.tradeLimitHit == 1) {
                            this.targetDialogFrame = 0;
                            // The limit message is closed; the waiting message shown later cancels again.
                            this.tradeLimitHit = 0;
                        } else {
                            NativeConnection.tradeCancel();
                        }
                    } else if (this.dialogFrame != 3) {
                        // A selectedItem of -1 is what marks this as the spina dialog.
                        // tw_supina_hit clears the selection before opening it, and the item
                        // branch below depends on a valid list index.
                        if (this.selectedItem == -1) {
                            // No item selected: spina amount
                            if (this.dialogQuantity > PlayerActor.getInstance().money) {
                                this.dialogQuantity = PlayerActor.getInstance().money;
                            }
                            this.myOffer.setMoney(this.dialogQuantity);
                        } else {
                            // Item selected: add to trade offer with stack capping
                            Item item = (Item)this.items.get(this.selectedItem);
                            // Equipment is capped at 1 and other items at their slot count.
                            if (item.isEquipment()) {
                                if (this.dialogQuantity > 1) {
                                    this.dialogQuantity = 1;
                                }
                            } else if (this.dialogQuantity > item.getSlotCount()) {
                                this.dialogQuantity = item.getSlotCount();
                            }
                            // Add the difference between new and old quantity to the trade offer
                            item.setLevel(this.dialogQuantity - item.getLevel());
                            this.myOffer.addItem(item);
                            // This must come after addItem. The list draws level as the offered
                            // count, and the next dialog opens with it.
                            item.setLevel(this.dialogQuantity);
                        }
                    }
                    this.targetDialogFrame = 0;
                    continue;
                }
                if (str.equals("dialog_no_hit")) {
                    ISFramework.consumeTouch(i);
                    this.targetDialogFrame = 0;
                    continue;
                }
                if (str.equals("dialog_plus_hit")) {
                    // + button: increment quantity up to maximum
                    ISFramework.consumeTouch(i);
                    int n = this.dialogQuantity;
                    // This keeps the quantity within the maximum.
                    this.dialogQuantity = n < this.maxQuantity ? n + 1 : this.maxQuantity;
                    continue;
                }
                if (!str.equals("dialog_minus_hit")) continue;
                // - button: decrement quantity down to minimum of 0
                ISFramework.consumeTouch(i);
                int n = this.dialogQuantity;
                // This keeps the quantity from going below 0.
                this.dialogQuantity = n > 0 ? n - 1 : 0;
            }
            return;
        }

        // Detail popup open: only its close hit is handled
        if (this.detailMode) {
            // While the popup is open, no list or layout hits are processed.
            if (ShopSubDialog.getInstance().checkCloseHit()) {
                this.detailMode = false;
            }
            return;
        }

        // ═══════════════════════════════════════════════════
        //  Input handling for trade1.dat (main mode) frames
        // ═══════════════════════════════════════════════════
        this.scrollArea.handleTouch(this.items.size());
        if (this.scrollArea.isTapped()) {
            // A tap selects. Only a repeated tap while something is selected opens a dialog.
            if (this.scrollArea.getTapCount() < 2 || this.selectedItem < 0) {
                // First tap: select item only (no dialog)
                this.selectedItem = this.scrollArea.getSelectedIndex();
            } else {
                // Further tap on the selected item: open dialog for quantity input
                int itemCount = this.myOffer.getItemCount();
                Item item = (Item)this.items.get(this.selectedItem);
                Item item2 = this.myOffer.findItem(item.getUid());
                // An item already in the offer may always be changed. A new item needs one of the
                // four offer slots to be free.
                if (item2 != null || itemCount < 4) {
                    // The cap starts at the owned count shown in the list.
                    this.maxQuantity = ((Item)this.items.get(this.selectedItem)).getDisplayCount();
                    if (item2 != null && item2.isConsumable() && itemCount == 4) {
                        // Offer full: cap quantity = 99 - already offered + this item's quantity
                        int remaining = 99 - item2.getLevel() + item.getLevel();
                        this.maxQuantity = remaining < this.maxQuantity ? remaining : this.maxQuantity;
                    }
                    // If nothing can be added, the limit message is shown instead of the quantity
                    // dialog.
                    if (this.maxQuantity > 0) {
                        this.targetDialogFrame = 1;
                        this.dialogTexts = new String[]{((Item)this.items.get(this.selectedItem)).getNameWithRefine(), ISFramework.getString("determined"), ISFramework.getString("cancel")};
                        // The dialog opens at the quantity already offered.
                        this.dialogQuantity = ((Item)this.items.get(this.selectedItem)).getLevel();
                    } else {
                        this.targetDialogFrame = 2;
                        this.dialogTexts = new String[]{ISFramework.getString("trade_limit"), ISFramework.getString("ok")};
                        this.tradeLimitHit = 1;
                    }
                } else {
                    // Trade limit 4 items: myOffer full and item not in offer
                    this.maxQuantity = 0;
                    this.targetDialogFrame = 2;
                    this.dialogTexts = new String[]{ISFramework.getString("trade_limit"), ISFramework.getString("ok")};
                    this.tradeLimitHit = 1;
                }
            }
        }

        int nCont = NativeUImanager.collectTouchEvents(tradeDatFiles[0]);
        for (int i = 0; i < nCont; i += 2) {
            String str = NativeUImanager.touchEventNames[i];
            if (!NativeUImanager.touchEventNames[i + 1].equals("DOWN")) continue;

            // ─── Category tab selection (reset scroll position) ───
            boolean tabSwitched = false;
            if (str.equals("sw_recovery_hit")) {
                this.targetFrame = 2;
                // The tabs map filter indexes 0-4 to frames 2-6.
                this.items = ItemManager.getInstance().getFilteredItems(0, 451);
                tabSwitched = true;
            } else if (str.equals("sw_consume_hit")) {
                this.targetFrame = 3;
                this.items = ItemManager.getInstance().getFilteredItems(1, 451);
                tabSwitched = true;
            } else if (str.equals("sw_collect_hit")) {
                this.targetFrame = 4;
                this.items = ItemManager.getInstance().getFilteredItems(2, 451);
                tabSwitched = true;
            } else if (str.equals("sw_equip_hit")) {
                this.targetFrame = 5;
                this.items = ItemManager.getInstance().getFilteredItems(3, 451);
                tabSwitched = true;
            } else if (str.equals("sw_ore_hit")) {
                this.targetFrame = 6;
                this.items = ItemManager.getInstance().getFilteredItems(4, 451);
                tabSwitched = true;
            }
            // The scroll and selection are cleared, so selectedItem cannot index the list that was
            // just replaced.
            if (tabSwitched) {
                ISFramework.consumeTouch(i);
                this.scrollArea.clearSelection();
                this.scrollArea.resetScroll();
                this.selectedItem = -1;
                continue;
            }

            if (str.equals("iw_desc_hit")) {
                if (GameConfig.detailPopupEnabled == 1) {
                    // The popup needs a selected item to show.
                    if (this.selectedItem >= 0) {
                        // Toggle the detail popup for the selected item
                        ISFramework.consumeTouch(i);
                        this.detailMode = !this.detailMode;
                    }
                } else {
                    // Toggle description page between 0 and 1
                    ISFramework.consumeTouch(i);
                    this.descPage = (this.descPage + 1) % 2;
                }
                continue;
            }

            // ─── Spina amount selection ───
            if (str.equals("tw_supina_hit")) {
                ISFramework.consumeTouch(i);
                this.maxQuantity = PlayerActor.getInstance().money;
                // This cap keeps the maximum within 9 digits, so any value the text input accepts
                // can also reach the maximum.
                if (this.maxQuantity > 999999999) {
                    this.maxQuantity = 999999999;
                }
                // The dialog starts from the spina already offered.
                this.dialogQuantity = this.myOffer.getMoney();
                this.targetDialogFrame = 1;
                this.dialogTexts = new String[]{ISFramework.getString("spina"), ISFramework.getString("determined"), ISFramework.getString("cancel")};
                this.selectedItem = -1;
                continue;
            }

            if (str.equals("tw_yes_hit")) {
                ISFramework.consumeTouch(i);
                this.targetDialogFrame = 2;
                this.dialogTexts = new String[]{ISFramework.getString("tradeing"), ISFramework.getString("cancel")};
                this.selectedItem = -1;
                // In the final check this button consents to the trade. Before that, it submits
                // the own offer.
                if (this.currentFrame == 7 || this.currentFrame == 8) {
                    this.myOffer.finalizeTrade();
                    continue;
                }
                this.myOffer.sendTrade();
                continue;
            }

            if (str.equals("tw_no_hit")) {
                ISFramework.consumeTouch(i);
                NativeConnection.tradeCancel();
                continue;
            }

            // ─── Offer item selection (own / partner side) ───
            Vector myVec = this.myOffer.getItems();
            Vector partnerVec = this.partnerOffer.getItems();
            for (int j = 0; j < 5; ++j) {
                if (str.equals("tw_item_hit" + j)) {
                    // The size check keeps a slot hit from indexing past the offer list.
                    if (myVec.size() > j && myVec.get(j) != null) {
                        ISFramework.consumeTouch(i);
                        this.selectedItem = j;
                        this.selectedSide = 0;
                    }
                    break;
                } else if (str.equals("pw_item_hit" + j)) {
                    if (partnerVec.size() > j && partnerVec.get(j) != null) {
                        ISFramework.consumeTouch(i);
                        this.selectedItem = j;
                        this.selectedSide = 1;
                    }
                    break;
                }
            }
        }
    }
}
