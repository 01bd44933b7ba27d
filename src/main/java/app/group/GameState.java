package app.group;

/**
 * The player's game state that the HUD and the menus read: the EXP gauge values, the apostoria
 * (crysta palette) pages and their five node slots, the action of the unlabelled system shortcut,
 * and the notice and login-bonus settings of the session.
 */
public class GameState {
	/** 1 when the notice view shows its top button; noticeState picks its label. */
	public static int noticeFlag;
	public static int noticeState;
	public static String loginBonusUrl = "";

	private static final GameState instance = new GameState();

	private final StateInfo stateInfo = new StateInfo();
	private final EquipSlots equipSlots = new EquipSlots();
	private final PageInfo pageInfo = new PageInfo();
	private final Handler handler = new Handler();
	private boolean apostoriaOpen;
	private short currentPage;

	/** The five nodes of an apostoria page. */
	public enum NodePosition {
		POS_UP, POS_LEFT, POS_CENTER, POS_RIGHT, POS_DOWN
	}

	/** EXP values by gauge index; current is the index in use (0 = none). */
	public static class StateInfo {
		public int current;
		public int[] values = new int[8];

		public int valueAt(int index) {
			return values[index];
		}
	}

	/** One crysta set in a node: its item id and attack value. */
	public static class Slot {
		public int itemId;
		public int atk;
	}

	public static class EquipSlots {
		private final Slot[] slots = new Slot[NodePosition.values().length];

		EquipSlots() {
			for (int i = 0; i < slots.length; i++) {
				slots[i] = new Slot();
			}
		}

		public Slot getSlot(int node) {
			return slots[node];
		}
	}

	public static class PageInfo {
		public int lastPageIndex;
	}

	/** The action of the system shortcut without a label (id 2); the code names none. */
	public static class Handler {
		public void execute() {
		}
	}

	public static GameState getInstance() {
		return instance;
	}

	public StateInfo getStateInfo() {
		return stateInfo;
	}

	public EquipSlots getEquipSlots() {
		return equipSlots;
	}

	public Handler getHandler() {
		return handler;
	}

	public boolean isApostoriaOpen() {
		return apostoriaOpen;
	}

	public PageInfo getPageInfo() {
		return pageInfo;
	}

	public short getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(short page) {
		currentPage = page;
	}
}
