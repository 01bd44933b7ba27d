package app.island;

/**
 * Owner of the island stall being shown: the owner's id and name.
 */
public class ShopOwner {
	private int ownerId;
	private String ownerName;

	public ShopOwner(int ownerId, String ownerName) {
		this.ownerId = ownerId;
		this.ownerName = ownerName;
	}

	public int getOwnerId() {
		return this.ownerId;
	}

	public String getOwnerName() {
		return this.ownerName;
	}
}
