/*
 * Splits text into lines and replaces each numeric tag such as <12> with a full-width space. For
 * each tag it records the id and a point (x, line), where x is the measured width of the text
 * before the tag. Ids and points are only ever appended, so repeated setText calls add to those of
 * earlier calls.
 */
package app.skill;

import com.galnenia.iruna_alpha.ISFramework;

import app.ui.party.Painter;
import app.ui.party.TextStyle;
import app.math.TouchPoint;

import java.util.Vector;

public class RichText {

    private String[] texts = { "" };

    private Layout layout = new Layout();

    public Vector getIds() {
        return this.layout.ids;
    }

    public String[] getTexts() {
        return this.texts;
    }

    public void setText(String raw) {
        this.texts = ISFramework.splitLines(raw);
        Painter.clearText(TextStyle.defaultStyle);
        for (int line = 0; line < this.texts.length; line++) {
            // Splitting with limit -1 keeps empty pieces, so tag contents sit at odd indices. For
            // example, "a<12>b" gives ["a","12","b"] and one tag.
            String[] parts = this.texts[line].split("[<>]", -1);
            if (parts.length / 2 == 0)
                continue;

            int count = parts.length / 2;
            String[] ids = new String[count];
            for (int i = 1, k = 0; i < parts.length && k < count; i += 2, k++) {
                // Tags made only of non-digits become "" and are skipped below; they do not split
                // the body.
                if (!parts[i].matches("[^0-9]+")) {
                    ids[k] = parts[i];
                } else {
                    ids[k] = "";
                }
            }

            String[] body = this.texts[line].split("<[0-9]+>", -1);
            int currentX = 0;
            for (int b = 0, seg = 0; b < count && seg < body.length; b++) {
                String idStr = ids[b].replaceAll("[^0-9]", "");
                if (idStr.equals("")) {
                    continue;
                }
                int endX = (int) (currentX + Painter.getStringWidth(body[seg++]));
                this.layout.ids.add(Integer.valueOf(idStr));
                this.layout.positions.add(new TouchPoint((float) endX, (float) line));
                currentX = (int) ((float) endX + Painter.getStringWidth("　"));
            }
            this.texts[line] = this.texts[line].replaceAll("<[0-9]+>", "　");
        }
    }

    /**
     * Out-of-range indices return (0,0) rather than throwing.
     */
    public TouchPoint getPosition(int index) {
        if (index < 0 || index >= this.layout.positions.size()) {
            return new TouchPoint(0.0F, 0.0F);
        }
        return (TouchPoint) this.layout.positions.get(index);
    }

    public static class Layout {
        public Vector ids = new Vector();
        public Vector positions = new Vector();
    }
}
