package app.ui.party;

import android.graphics.Paint;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.khronos.opengles.GL10;

/**
 * The 2D text and rectangle painter every screen draws through (also called Canvas and DrawUtil
 * in older copies). It keeps the drawing state the screens set and read (colour, font size, clip,
 * 3D pass, screen size and the layout scale) and hands text and filled rectangles to the renderer
 * through NativeGraphics. SSA parts are drawn by the screens themselves with NativeUImanager.
 *
 * Clip and viewport rects are GL style, {x, y from the bottom, width, height}, as the screens
 * build them (y = screen height - part bottom).
 */
public class Painter {

    /** Layouts are made for a 480x320 screen ("the 320-high layout"); the scale maps them to the real screen. */
    private static final float LAYOUT_WIDTH = 480.0F;
    private static final float LAYOUT_HEIGHT = 320.0F;

    /** Near plane of the 3D pass; screens set 0.1 around model previews and restore 1.0. */
    public static float zNear = 1.0F;
    /** Base hit size of 3D targets in pixels: 2 × (1 − z) × unitSize (32 gives 16 px at z 0.75). */
    public static int unitSize = 32;

    private static int screenWidth = (int) LAYOUT_WIDTH;
    private static int screenHeight = (int) LAYOUT_HEIGHT;
    private static final ScreenScale screenScale = new ScreenScale();
    private static GL10 gl;

    private static int color = -1;
    private static int fontSize = TextStyle.DEFAULT_FONT_SIZE;
    private static int[] clip = null;
    private static int[] viewport = null;
    private static boolean in3D = false;
    private static boolean drawing = false;
    private static int offsetY = 0;
    private static final Paint paint = new Paint();

    /** The scale from layout coordinates to screen pixels. */
    public static class ScreenScale {
        public float getScaleX() {
            return (float) screenWidth / LAYOUT_WIDTH;
        }

        public float getScaleY() {
            return (float) screenHeight / LAYOUT_HEIGHT;
        }

        /** The uniform scale, screen height / 320. */
        public float getScale() {
            return (float) screenHeight / LAYOUT_HEIGHT;
        }

        /** Layout units per screen pixel across. */
        public float getRatioX() {
            return LAYOUT_WIDTH / (float) screenWidth;
        }

        /** Layout units per screen pixel down. */
        public float getRatioY() {
            return LAYOUT_HEIGHT / (float) screenHeight;
        }
    }

    // ---- screen, renderer ----

    /** Called by the activity when the surface size is known. */
    public static void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static ScreenScale getScreenScale() {
        return screenScale;
    }

    /** Called by the renderer with the GL of the current surface. */
    public static void setGL(GL10 g) {
        gl = g;
    }

    public static GL10 getGL() {
        return gl;
    }

    /** Vertical offset added to layout hit rects (none on this screen). */
    public static int getOffsetY() {
        return offsetY;
    }

    /**
     * Starts the frame's drawing: clears the pass state left by the last frame and draws the
     * models queued on the RenderQueue. Text and rectangles are not queued; they reach the
     * renderer as they are drawn.
     */
    public static void draw() {
        RenderQueue.getInstance().flush();
        clip = null;
        viewport = null;
        in3D = false;
        drawing = false;
    }

    /** Back to the default state: white, default font size, no clip. */
    public static void reset() {
        color = -1;
        fontSize = TextStyle.DEFAULT_FONT_SIZE;
        clip = null;
    }

    // ---- passes ----

    public static void begin3D() {
        in3D = true;
    }

    /** Leaves the 3D pass; a preview viewport is given back to the whole screen. */
    public static void end3D() {
        in3D = false;
        if (viewport != null && gl != null) {
            gl.glViewport(0, 0, screenWidth, screenHeight);
        }
        viewport = null;
    }

    /** Brackets a colour-polygon pass (full-screen dims drawn with NativeGraphics.DrawColorPolygon). */
    public static void beginDraw() {
        drawing = true;
    }

    public static void endDraw() {
        drawing = false;
    }

    /** Sets the GL viewport for a 3D preview and enters the 3D pass. */
    public static void setViewport(int[] rect) {
        viewport = rect.clone();
        in3D = true;
        if (gl != null) {
            gl.glViewport(rect[0], rect[1], rect[2], rect[3]);
        }
    }

    // ---- clip ----

    public static void setClip(int[] rect) {
        clip = rect.clone();
    }

    public static void clearClip() {
        clip = null;
    }

    /** Whether a screen-space box (top-left x, y, size w, h) shows inside the clip. */
    private static boolean visible(int x, int y, int w, int h) {
        if (clip == null) {
            return true;
        }
        int left = clip[0];
        int right = clip[0] + clip[2];
        int top = screenHeight - clip[1] - clip[3];
        int bottom = screenHeight - clip[1];
        return x < right && x + w > left && y < bottom && y + h > top;
    }

    // ---- colour and font ----

    public static void setColor(int argb) {
        color = argb;
    }

    public static void setColor(int r, int g, int b) {
        color = 0xFF000000 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
    }

    public static int getColor() {
        return color;
    }

    public static void setFontSize(int size) {
        fontSize = size;
    }

    public static int getFontSize() {
        return fontSize;
    }

    /** Resets the text state to a style (RichText measures with the default style). */
    public static void clearText(TextStyle style) {
        fontSize = style.fontSize;
    }

    /** Sets the font size to the height of a layout part and returns it. */
    public static int setPart(String datFile, String partName) {
        int[] pos = NativeUImanager.getPartsPosition(datFile, partName);
        fontSize = pos[3] - pos[1];
        return fontSize;
    }

    // ---- measuring ----

    public static float getStringWidth(String text) {
        return measure(text, fontSize);
    }

    private static float measure(String text, int size) {
        paint.setTextSize((float) size);
        return paint.measureText(text);
    }

    /** The x at which text measured at the given font size is centred between a and b. */
    public static int getCenteredX(int a, int b, int size, String text) {
        return (a + b) / 2 - (int) (measure(text, size) / 2.0F);
    }

    /** Splits text into lines no wider than width, breaking at any character; "\n" also breaks. */
    public static List wrapText(String text, int width) {
        List lines = new ArrayList();
        for (String para : text.split("\n", -1)) {
            int start = 0;
            while (start < para.length()) {
                int end = start + 1;
                while (end < para.length() && getStringWidth(para.substring(start, end + 1)) <= (float) width) {
                    end++;
                }
                lines.add(para.substring(start, end));
                start = end;
            }
            if (para.length() == 0) {
                lines.add("");
            }
        }
        return lines;
    }

    // ---- text ----

    /** Text with its left edge at x, top at y. */
    public static void drawString(String text, int x, int y) {
        if (text == null) {
            return;
        }
        int w = (int) getStringWidth(text);
        if (visible(x, y, w, fontSize)) {
            NativeGraphics.drawText(text, x, y, color);
        }
    }

    /** Text with its right edge at x. */
    public static void drawStringRight(String text, int x, int y) {
        if (text == null) {
            return;
        }
        drawString(text, x - (int) getStringWidth(text), y);
    }

    /** Text centred on x. */
    public static void drawStringCenter(String text, int x, int y) {
        if (text == null) {
            return;
        }
        drawString(text, x - (int) (getStringWidth(text) / 2.0F), y);
    }

    /** Text at the left-top of a rect {x1, y1, x2, y2}, at the given font size (the painter's size is kept). */
    public static void drawString(String text, int[] rect, int size) {
        int old = fontSize;
        fontSize = size;
        drawString(text, rect[0], rect[1]);
        fontSize = old;
    }

    /** Text right-aligned to a rect's right edge, at the given font size (the painter's size is kept). */
    public static void drawStringRight(String text, int[] rect, int size) {
        int old = fontSize;
        fontSize = size;
        drawStringRight(text, rect[2], rect[1]);
        fontSize = old;
    }

    /** Text at the left-top of a layout part. */
    public static void drawPartText(String text, String datFile, String partName) {
        int[] pos = NativeUImanager.getPartsPosition(datFile, partName);
        drawString(text, pos[0], pos[1]);
    }

    /** Text centred across a layout part (a "_center" part is a point, so centred on it). */
    public static void drawPartTextCentered(String text, String datFile, String partName) {
        int[] pos = NativeUImanager.getPartsPosition(datFile, partName);
        drawStringCenter(text, (pos[0] + pos[2]) / 2, pos[1]);
    }

    /** Text right-aligned to a layout part's right edge. */
    public static void drawPartTextRight(String text, String datFile, String partName) {
        int[] pos = NativeUImanager.getPartsPosition(datFile, partName);
        drawStringRight(text, pos[2], pos[1]);
    }

    /** Text at (x, y) drawn at size, made smaller when it is wider than the rect; the font size is then restored. */
    public static void drawFittedText(String text, int[] rect, int size, int x, int y) {
        int old = fontSize;
        int maxWidth = rect[2] - x;
        float w = measure(text, size);
        fontSize = w > (float) maxWidth && maxWidth > 0 ? (int) ((float) size * (float) maxWidth / w) : size;
        drawString(text, x, y);
        fontSize = old;
    }

    /** Text wrapped to the rect's width in the current font, lines going down from its top-left lineHeight apart. */
    public static void drawWrapped(String text, int[] rect, int lineHeight) {
        List lines = wrapText(text, rect[2] - rect[0]);
        for (int i = 0; i < lines.size(); i++) {
            drawString((String) lines.get(i), rect[0], rect[1] + lineHeight * i);
        }
    }

    // ---- rectangles ----

    /** Fills {x1, y1, x2, y2} with an ARGB colour. */
    public static void fillRect(int[] rect, int argb) {
        fillRect(rect[0], rect[1], rect[2], rect[3], argb);
    }

    /** Fills from (x1, y1) to (x2, y2) with an ARGB colour. */
    public static void fillRect(int x1, int y1, int x2, int y2, int argb) {
        if (visible(x1, y1, x2 - x1, y2 - y1)) {
            NativeGraphics.fillRect(x1, y1, x2 - x1, y2 - y1, argb);
        }
    }

    /** Fills a layout part's rect. */
    public static void fillPart(String datFile, String partName, int argb) {
        fillRect(NativeUImanager.getPartsPosition(datFile, partName), argb);
    }
}
