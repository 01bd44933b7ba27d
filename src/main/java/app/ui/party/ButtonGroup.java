package app.ui.party;

import app.core.FrameTimer;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

/**
 * An icon image placed on the screen (slot icons, status icons, ring effects, the exp bar; also
 * called SlotView in older copies). It is loaded from an archive entry (an icon layout .dat or a
 * .png) or from an app resource, placed and sized by its caller, and drawn as a layout through
 * NativeUImanager.
 */
public class ButtonGroup {

    /** The layout name the image is registered under in NativeUImanager. */
    private String name;
    private boolean loaded;
    private int x;
    private int y;
    private int width;
    private int height;
    private int imageWidth;
    private int imageHeight;
    private int alpha = 255;
    private boolean visible = true;
    private boolean active;
    private int originX;
    private int originY;

    /** Loads an archive entry; false when the archive holds no such entry. */
    public boolean load(String archive, String path) {
        byte[] data = NativeUnzip.getZipedFile(archive, path);
        if (data == null || data.length == 0) {
            this.loaded = false;
            return false;
        }
        this.name = path;
        NativeUImanager.loadSsaFileB(archive, path, path, 1.0F);
        this.readSize(data);
        this.loaded = true;
        return true;
    }

    /** Loads an app resource image (R.drawable id). */
    public void setImage(int resId) {
        byte[] data = NativeUImanager.readRawResource(resId);
        this.name = "res/" + resId;
        NativeUImanager.addBmpFromByte(this.name, this.name, data);
        this.readSize(data);
        this.loaded = data != null && data.length > 0;
    }

    /** The natural size comes from a PNG header (width and height at bytes 16 and 20); other data has none. */
    private void readSize(byte[] data) {
        if (data != null && data.length >= 24 && (data[0] & 0xFF) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            this.imageWidth = readInt(data, 16);
            this.imageHeight = readInt(data, 20);
        } else {
            this.imageWidth = 0;
            this.imageHeight = 0;
        }
        this.width = this.imageWidth;
        this.height = this.imageHeight;
    }

    private static int readInt(byte[] b, int at) {
        return (b[at] & 0xFF) << 24 | (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | (b[at + 3] & 0xFF);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getImageWidth() {
        return this.imageWidth;
    }

    public int getImageHeight() {
        return this.imageHeight;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** An active image is placed by its origin: its centre sits on the origin when update() runs. */
    public void setActive(boolean active) {
        this.active = active;
    }

    public void setOrigin(int x, int y) {
        this.originX = x;
        this.originY = y;
    }

    /** Advances the image's animation by the frame time and, when active, re-places it on its origin. */
    public void update() {
        if (!this.loaded) {
            return;
        }
        if (this.active) {
            this.x = this.originX - this.width / 2;
            this.y = this.originY - this.height / 2;
        }
        NativeUImanager.addAnimTime(this.name, (int) FrameTimer.getDeltaTime());
    }

    public void draw() {
        if (!this.loaded || !this.visible) {
            return;
        }
        NativeUImanager.setPosition(this.name, this.x, this.y);
        NativeUImanager.drawSsaOne(this.name);
    }

    public void release() {
        if (this.loaded) {
            NativeUImanager.deleteSsaFile(this.name);
        }
        this.loaded = false;
    }
}
