package app.group;

import com.galnenia.iruna_alpha.ISFramework;

/**
 * The report popup the group member menu opens over itself: it asks whether to report the named
 * character and runs on its own, its update both taking touches and drawing it. The owner polls
 * isFinished and then releases it; getResult is 0 when the report was confirmed.
 */
public class Popup extends MessageDialog {

    /** Asks about reporting the character shown as name (targetId and kind name the report; no request for it is known). */
    public void open(int targetId, String name, int kind) {
        this.showConfirm(new String[] { ISFramework.getString("targetmenu_report"), "< " + name + " >", "" },
                ISFramework.getString("yes"), ISFramework.getString("no"));
    }

    /** Takes this frame's touches and draws the popup while it is open. */
    @Override
    public void update() {
        super.update();
        this.handleTouch();
        this.draw();
    }
}
