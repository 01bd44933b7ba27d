package app.core;

/**
 * Tracks the player's actions: every shortcut activation is recorded (type, item id, amount), and
 * a started cast is timed by the frames that update it until the tracker is reset.
 */
public class ActionTracker {
	private static final ActionTracker instance = new ActionTracker();

	private int lastType;
	private int lastItemId;
	private int lastAmount;
	private int recordCount;
	private boolean running;
	private double elapsed;

	public static ActionTracker getInstance() {
		return instance;
	}

	public void record(int type, int itemId, int amount) {
		lastType = type;
		lastItemId = itemId;
		lastAmount = amount;
		recordCount++;
	}

	public void start() {
		running = true;
		elapsed = 0;
	}

	public void update() {
		if (running) {
			elapsed += FrameTimer.getDeltaTime();
		}
	}

	public void reset() {
		running = false;
		elapsed = 0;
		recordCount = 0;
	}
}
