package app.skill;

import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.group.ShortcutManager;

/**
 * Waits, off the frame thread, for the auto-use item settings that
 * NativeConnection.loadAutoItemData asked the server for, then keeps the slot content (type,
 * item id, amount) for ShortcutManager and puts the HP/MP ranges and modes into
 * TriggerController. The reply has the layout of sendChangeAutoItemData: type, item id, amount,
 * HP min, MP min, HP max, MP max, range mode, use mode. finished is set once the reply is read.
 */
public class AutoItemLoader extends Thread {
	// Poll interval and give-up time while the request is pending, in milliseconds.
	private static final int POLL_MS = 100;
	private static final int TIMEOUT_MS = 30000;
	public volatile boolean finished;
	private int type;
	private int itemId;
	private int amount;

	@Override
	public void run() {
		int waited = 0;
		while (NativeConnection.getAutoItemNetState() != 0) {
			if (waited >= TIMEOUT_MS) {
				return;
			}
			try {
				Thread.sleep(POLL_MS);
			} catch (InterruptedException e) {
				return;
			}
			waited += POLL_MS;
		}
		int[] data = NativeConnection.getAutoItemData();
		if (data != null && data.length >= 9) {
			this.type = data[0];
			this.itemId = data[1];
			this.amount = data[2];
			TriggerController settings = TriggerController.getInstance();
			// Maxima first: each minimum setter is clamped against the current maximum.
			settings.setMaxX(data[5]);
			settings.setMinX(data[3]);
			settings.setMaxY(data[6]);
			settings.setMinY(data[4]);
			settings.setCount(data[7]);
			settings.setLevel(data[8]);
			// The setters mark a send; what was just read from the server need not go back.
			ShortcutManager.getInstance().setSendPending(0);
		}
		this.finished = true;
	}

	public int getType() {
		return this.type;
	}

	public int getItemId() {
		return this.itemId;
	}

	public int getAmount() {
		return this.amount;
	}
}
