package ui.cultivation;

import java.util.HashMap;

/**
 * The island cultivation slots: which field slot is being planted (activeSlot), the id of the
 * slot record that the planting writes (nextId), the cultivation id whose server request state is
 * polled, and the slot records by id, each holding the chosen seed's item id and name.
 */
public class CultivationManager {
	private static final CultivationManager instance = new CultivationManager();
	private final HashMap<Integer, Slot> slots = new HashMap<Integer, Slot>();
	private int activeSlot;
	private int nextId;
	// 1 is the only id whose finished request CultivationItemSelectScreen accepts as done.
	private int cultivationId = 1;

	private CultivationManager() {
	}

	public static CultivationManager getInstance() {
		return instance;
	}

	public int getActiveSlot() {
		return this.activeSlot;
	}

	public void setActiveSlot(int activeSlot) {
		this.activeSlot = activeSlot;
	}

	public int getNextId() {
		return this.nextId;
	}

	public int getCultivationId() {
		return this.cultivationId;
	}

	/** The record for the id, made empty on first use. */
	public Slot getSlotById(int id) {
		Slot slot = this.slots.get(id);
		if (slot == null) {
			slot = new Slot();
			this.slots.put(id, slot);
		}
		return slot;
	}

	/** Drops the record at nextId once its planting is done. */
	public void clearSlot() {
		this.slots.remove(this.nextId);
	}

	/** One cultivation slot record. */
	public static class Slot {
		private int selectedItemId;
		private String selectedName;

		public void setSelectedItemId(int selectedItemId) {
			this.selectedItemId = selectedItemId;
		}

		public void setSelectedName(String selectedName) {
			this.selectedName = selectedName;
		}
	}
}
