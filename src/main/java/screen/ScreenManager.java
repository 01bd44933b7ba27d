package screen;

import app.ui.party.Painter;

/**
 * Parts that the in-game windows share: the description panel in which the item window draws an
 * item's detail lines.
 */
public class ScreenManager {
	private static final ScreenManager instance = new ScreenManager();

	private final DescriptionPanel descriptionPanel = new DescriptionPanel();

	/** Draws detail lines one font height apart. */
	public static class DescriptionPanel {
		public void drawDetail(String[] lines, int x, int y) {
			for (int i = 0; i < lines.length; i++) {
				Painter.drawString(lines[i], x, y + Painter.getFontSize() * i);
			}
		}
	}

	public static ScreenManager getInstance() {
		return instance;
	}

	public DescriptionPanel getDescriptionPanel() {
		return descriptionPanel;
	}
}
