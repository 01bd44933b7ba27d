package app.island;

/**
 * One island item entry in IslandItemStore's lists: item id and uid, stack count, the master
 * data copied from ItemInfo, the tool slot it is set into, and the uses left, which refreshState
 * reads from the store (the total held of this item id).
 */
public class IslandItem implements Cloneable {
	private int itemId;
	private int uid;
	private short count;
	private String name;
	private String description;
	private int range;
	private int cooldown;
	private int flags;
	private int category;
	private int value;
	private int duration;
	private int slotIndex = -1;
	private int remainingUses;

	@Override
	public IslandItem clone() {
		try {
			return (IslandItem) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public void refreshState() {
		this.remainingUses = IslandItemStore.getInstance().countItem(this.itemId);
	}

	public int getRemainingUses() {
		return this.remainingUses;
	}

	public void reduceCount(int n) {
		this.count -= n;
	}

	public int getItemId() {
		return this.itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getUid() {
		return this.uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public short getCount() {
		return this.count;
	}

	public void setCount(short count) {
		this.count = count;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setRange(int range) {
		this.range = range;
	}

	public void setCooldown(int cooldown) {
		this.cooldown = cooldown;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getSlotIndex() {
		return this.slotIndex;
	}

	public void setSlotIndex(int slotIndex) {
		this.slotIndex = slotIndex;
	}
}
