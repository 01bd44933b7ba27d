/*
 * Draws the shop's item detail popup from the /ui/shop2sub.dat layout and checks taps on its close
 * button. The single instance loads the layout and its images and computes a line height when
 * first requested; release drops it so the next getInstance loads again. drawDialog and
 * drawMessage share a layout: a three-column grid of info strings, then comment lines. They differ
 * only in which info list they request.
 */
package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.core.AssetPaths;
import app.ui.party.Painter;

public class ShopSubDialog {
    private static ShopSubDialog instance = null;
    private static final String[] PARTS_FILES = new String[]{"/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat"};
    private int lineHeight;

    private ShopSubDialog() {
        this.loadParts();
        this.computeLineHeight();
    }

    public static ShopSubDialog getInstance() {
        if(instance == null) {
            instance = new ShopSubDialog();
        }

        return instance;
    }

    public static boolean isCreated() {
        return instance != null;
    }

    private void loadParts() {
        // The layout is loaded with the first parts file; the remaining files are then attached
        // under the same layout name.
        NativeUImanager.loadSsaFileB(AssetPaths.basePath, "/ui/shop2sub.dat", PARTS_FILES[0], 1.0F);

        for(int i = 1; i < PARTS_FILES.length; ++i) {
            NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/shop2sub.dat", PARTS_FILES[i]);
        }

    }

    public void drawDialog(Item item) {
        NativeUImanager.gotoFrame("/ui/shop2sub.dat", 2);
        NativeUImanager.drawSsaOne("/ui/shop2sub.dat");
        Painter.setColor(-1);
        // pos[2] - pos[0] is the width of the dialog_str part, split into three equal columns.
        int[] pos = NativeUImanager.getPartsPosition("/ui/shop2sub.dat", "dialog_str");
        int width = (pos[2] - pos[0]) / 3;
        String[] str;
        // Equipment gets the full info list, other items the compact one.
        if(item.isEquipment()) {
            str = item.getShopInfo(true);
        } else {
            str = item.getShopInfoCompact(true);
        }

        int y;
        int i;
        for(i = 0; i < str.length; ++i) {
            // Only the first string changes color, and only for a dirty item.
            if(i == 0 && item.isDirty()) {
                Painter.setColor(-39786);
            } else {
                Painter.setColor(-1);
            }

            // String i goes to column i % 3 and row i / 3: i = 4 lands in column 1 of row 1 at x =
            // left + width. Column 2 is pulled 50 pixels left.
            y = i % 3;
            if(y == 0) {
                Painter.drawString(str[i], pos[0] + width * y, pos[1] + this.lineHeight * (i / 3));
            } else if(y == 1) {
                Painter.drawString(str[i], pos[0] + width * y, pos[1] + this.lineHeight * (i / 3));
            } else if(y == 2) {
                Painter.drawString(str[i], pos[0] + width * y - 50, pos[1] + this.lineHeight * (i / 3));
            }
        }

        str = item.getComments();

        // Only even-indexed comment strings are drawn, one per line from row 4: i = 0 on row 4, i
        // = 2 on row 5.
        for(i = 0; i < str.length; i += 2) {
            y = i / 2;
            Painter.drawString(str[i], pos[0], pos[1] + (y + 4) * this.lineHeight);
        }

        Painter.drawPartTextCentered(ISFramework.getString("shop_explanation_close"), "/ui/shop2sub.dat", "close_center");
    }

    public void drawMessage(Item info) {
        NativeUImanager.gotoFrame("/ui/shop2sub.dat", 2);
        NativeUImanager.drawSsaOne("/ui/shop2sub.dat");
        Painter.setColor(-1);
        int[] pos = NativeUImanager.getPartsPosition("/ui/shop2sub.dat", "dialog_str");
        int width = (pos[2] - pos[0]) / 3;
        // Unlike drawDialog, this always uses the full info list whatever the item type.
        String[] str = info.getShopInfo(true);

        int y;
        int i;
        for(i = 0; i < str.length; ++i) {
            if(i == 0 && info.isDirty()) {
                Painter.setColor(-39786);
            } else {
                Painter.setColor(-1);
            }

            y = i % 3;
            if(y == 0) {
                Painter.drawString(str[i], pos[0] + width * y, pos[1] + this.lineHeight * (i / 3));
            } else if(y == 1) {
                Painter.drawString(str[i], pos[0] + width * y, pos[1] + this.lineHeight * (i / 3));
            } else if(y == 2) {
                Painter.drawString(str[i], pos[0] + width * y - 50, pos[1] + this.lineHeight * (i / 3));
            }
        }

        str = info.getComments();

        for(i = 0; i < str.length; i += 2) {
            y = i / 2;
            Painter.drawString(str[i], pos[0], pos[1] + (y + 4) * this.lineHeight);
        }

        Painter.drawPartTextCentered(ISFramework.getString("shop_explanation_close"), "/ui/shop2sub.dat", "close_center");
    }

    public void computeLineHeight() {
        // Scales 14 pixels per 640 of screen width: a 1280-wide screen gives 28.
        this.lineHeight = (int)(Painter.getScreenWidth() * 14 / 640.0F);
    }

    public boolean checkCloseHit() {
        NativeUImanager.gotoFrame("/ui/shop2sub.dat", 2);
        // The count covers touchEventNames entries read as name/type pairs, hence the step of 2.
        int n = NativeUImanager.collectTouchEvents("/ui/shop2sub.dat");

        for(int i = 0; i < n; i += 2) {
            String objName = NativeUImanager.touchEventNames[i];
            String evType = NativeUImanager.touchEventNames[i + 1];
            // The first DOWN on close_hit consumes that touch and ends the check; other event
            // types on it are ignored.
            if(evType.equals("DOWN") && objName.equals("close_hit")) {
                ISFramework.consumeTouch(i);
                return true;
            }
        }

        return false;
    }

    public void release() {
        instance = null;
    }
}
