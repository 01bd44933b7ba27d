package app.island.stall;

import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.island.ShopOwner;
import game.battle.PlayerActor;

/**
 * Island stall requests and their replies. The stall contents, its owner and market price
 * answers come from the server through NativeConnection; purchases, market price requests and
 * the shelf contents after an allocation go to it. A request keeps the manager busy until the
 * server's stall state for its slot is back to 0.
 */
public class StallManager {
	// NativeConnection stall state slots: 1 purchase, 2 market price, 4 shelf update
	// (3 greeting lines and 5 shelf allocation are polled by IslandStallScene itself).
	private static final int SLOT_BUY = 1;
	private static final int SLOT_MARKET = 2;
	private static final int SLOT_UPDATE = 4;
	private static final StallManager instance = new StallManager();
	private StallData stallData = new StallData();
	private int pendingSlot = -1;
	private int allocation;
	private int allocationSlot;
	private boolean bagFull;
	private boolean marketSearchOpen;

	private StallManager() {
	}

	public static StallManager getInstance() {
		return instance;
	}

	/** The stall as the server last sent it. */
	public StallData getStallData() {
		StallData data = NativeConnection.getStallData();
		if (data != null) {
			this.stallData = data;
		}
		return this.stallData;
	}

	public ShopOwner getShopOwner() {
		return NativeConnection.getShopOwner();
	}

	public boolean isOwnShop() {
		ShopOwner owner = this.getShopOwner();
		return owner != null && owner.getOwnerId() == PlayerActor.getInstance().getTargetId();
	}

	public boolean isBusy() {
		return this.pendingSlot >= 0 && NativeConnection.getStallState(this.pendingSlot) != 0;
	}

	/** A visitor may buy once no request is outstanding. */
	public boolean isReady() {
		return !this.isBusy();
	}

	/** The owner may edit the shelves once no request and no shelf allocation is pending. */
	public boolean checkStallReady() {
		return !this.isBusy() && this.stallData.allocationState == 0;
	}

	public void buyItem(short key, short count) {
		this.buyWithDeposit(key, count, 0);
	}

	/** depositFlag 1 pays from the deposit balance, 0 from carried money. */
	public void buyWithDeposit(short key, short count, int depositFlag) {
		NativeConnection.requestStallBuy(key, count, depositFlag);
		this.pendingSlot = SLOT_BUY;
	}

	/** Asks for market prices by item id (kind 0) or by kind (id -1). */
	public void requestMarketInfo(int itemId, short kind) {
		NativeConnection.requestMarketInfo(itemId, kind);
		this.pendingSlot = SLOT_MARKET;
	}

	/** The market price answer, null until it has arrived. */
	public MarketInfo getMarketInfo() {
		if (this.pendingSlot == SLOT_MARKET && this.isBusy()) {
			return null;
		}
		return NativeConnection.getMarketInfo();
	}

	public void openMarketSearch() {
		this.marketSearchOpen = true;
	}

	/** Keeps the shelf allocation the server granted for the given state slot. */
	public void setAllocation(int allocation, int slot) {
		this.allocation = allocation;
		this.allocationSlot = slot;
	}

	/** Sends the shelf contents under the granted allocation. */
	public void flush() {
		NativeConnection.requestStallUpdate(this.allocation, this.stallData);
		this.pendingSlot = SLOT_UPDATE;
	}

	/** Marks that taking goods back stopped because the bag was full. */
	public void showBagFull() {
		this.bagFull = true;
	}

	/** Tap sound of the stall buttons; this commit has no Java sound player, so nothing plays. */
	public void playSound() {
	}

	public void resetState() {
		this.pendingSlot = -1;
		this.allocation = 0;
		this.allocationSlot = 0;
		this.bagFull = false;
		this.marketSearchOpen = false;
	}

	/** Market prices for one item: status 1 when prices exist, the count of sales behind them. */
	public static class MarketInfo {
		public int status;
		public int total;
		public double average;
		public double median;
		public double highest;
		public double lowest;
	}
}
