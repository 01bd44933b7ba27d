package ui.relic;

import app.ui.party.ButtonGroup;

import java.util.Vector;

/**
 * A relic crysta: its relic id, slot type, grade, base level, icon and title, and its icon
 * image placed in a box (load, then draw each frame). release frees every icon image loaded.
 * normalize cleans one line of an icon list file before it is split on commas.
 */
public class RelicItem {
	private static final Vector<ButtonGroup> loadedIcons = new Vector<ButtonGroup>();
	private int relicId;
	private short slotType;
	private short grade;
	private int baseLevel;
	private int iconIndex;
	private String title = "";
	private ButtonGroup icon;
	private int x;
	private int y;

	public int getRelicId() {
		return this.relicId;
	}

	public short getSlotType() {
		return this.slotType;
	}

	public short getGrade() {
		return this.grade;
	}

	public int getBaseLevel() {
		return this.baseLevel;
	}

	public int getIconIndex() {
		return this.iconIndex;
	}

	public String getTitle() {
		return this.title;
	}

	/** Takes the crysta's ids and loads its icon sized w x h at (x, y); flag 1 keeps the icon. */
	public void load(int relicId, int x, int y, int w, int h, short slotType, short grade, int iconIndex, int flag) {
		this.relicId = relicId;
		this.slotType = slotType;
		this.grade = grade;
		this.iconIndex = iconIndex;
		this.x = x;
		this.y = y;
		this.icon = new ButtonGroup();
		if (!this.icon.load("icon.zip", "icon/" + iconIndex + ".dat")) {
			this.icon = null;
			return;
		}
		this.icon.setSize(w, h);
		if (flag == 1) {
			loadedIcons.add(this.icon);
		}
	}

	public void update() {
		// The icon is a still image; nothing advances.
	}

	public void draw(int dx, int dy) {
		if (this.icon != null) {
			this.icon.setPosition(this.x + dx, this.y + dy);
			this.icon.draw();
		}
	}

	public static void release() {
		for (ButtonGroup group : loadedIcons) {
			group.release();
		}
		loadedIcons.clear();
	}

	/** Drops a byte order mark and surrounding blanks. */
	public String normalize(String line) {
		if (line.length() > 0 && line.charAt(0) == '\uFEFF') {
			line = line.substring(1);
		}
		return line.trim();
	}
}
