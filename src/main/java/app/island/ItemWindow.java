package app.island;

import java.util.HashMap;

/**
 * The island tool bar: one tool slot per island field slot, each showing the item set into it,
 * the tool picked from the shortcut bar, whether the bar is shown, and the use dialog that
 * IslandItemStore.useItem asks for (slot, uses left, item id, owner; all -1 when nothing is left).
 */
public class ItemWindow {
	private static final ItemWindow instance = new ItemWindow();
	private final HashMap<Integer, ToolSlot> slots = new HashMap<Integer, ToolSlot>();
	private int selectedTool;
	private boolean visible;
	private int[] useDialog;

	private ItemWindow() {
	}

	public static ItemWindow getInstance() {
		return instance;
	}

	public void selectTool(int itemId) {
		this.selectedTool = itemId;
	}

	public ToolSlot getSlot(int index) {
		ToolSlot slot = this.slots.get(index);
		if (slot == null) {
			slot = new ToolSlot(index);
			this.slots.put(index, slot);
		}
		return slot;
	}

	/** Reads every slot's item again from IslandItemStore. */
	public void reloadItems() {
		for (ToolSlot slot : this.slots.values()) {
			slot.refresh();
		}
	}

	public void show() {
		this.visible = true;
	}

	public void showUseDialog(int slot, int uses, int itemId, int ownerId) {
		this.useDialog = new int[] { slot, uses, itemId, ownerId };
	}

	/** Empties the slot whose stacked item was taken back. */
	public void removeCramItem(int slotIndex) {
		this.getSlot(slotIndex).setItemId(0);
	}

	/** One tool slot. */
	public static class ToolSlot {
		private final int index;
		private int itemId;

		ToolSlot(int index) {
			this.index = index;
		}

		public void setItemId(int itemId) {
			this.itemId = itemId;
		}

		/** Shows the item IslandItemStore holds for this slot, or nothing. */
		public void refresh() {
			IslandItem item = IslandItemStore.getInstance().findSlotItem(this.index);
			this.itemId = item == null ? 0 : item.getItemId();
		}
	}
}
