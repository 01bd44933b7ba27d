package app.group;

import app.input.ChatInput;
import app.input.TouchInput;
import app.island.IslandManager;
import app.island.ShopOwner;
import app.island.pet.GameContext;
import app.island.pet.Layout;
import app.island.pet.PetSupplementPanel;
import app.island.stall.IslandStallScene;
import app.island.stall.StallManager;
import app.item.ui.HarvestListWindow;
import app.item.ui.SceneManager;
import app.net.PacketSender;
import app.skill.AlertCounter;
import app.skill.ChatLogLoader;
import app.skill.DialogController;
import app.skill.GuildHomeMiniGame;
import app.skill.IconCache;
import app.skill.OnlineStatusManager;
import app.skill.TreasureManager;
import app.skill.TriggerController;
import app.ui.party.ChatLog;
import app.ui.party.RingEffect;
import app.ui.party.StatusBarView;
import game.battle.PlayerActor;
import ui.cultivation.CultivationItemSelectScreen;
import ui.cultivation.HarvestManager;

/**
 * The in-game UI host of a scene. It runs the HUD (shortcut bar, status bar, party list, touch
 * rings, chat log), ticks the managers that work every frame, and hosts the in-game windows: the
 * window asked for with app.item.ui.SceneManager.changeScene(id) is opened on the next frame, run
 * through its own load, frame, draw and input methods, and closed when another id is asked for.
 * While a window is open it takes the touches.
 */
public class DialogType {
	/** The kind of host; 1 is the island. */
	private final int type;
	private final StatusBarView statusBar = new StatusBarView();
	private final PartyListView partyList = new PartyListView();
	private final DialogController dialogController = new DialogController();
	/** The id whose window is open, and the window; null on ids without one. */
	private int windowId = SceneManager.FIELD;
	private Window window;
	/** The stall owner the server sent last; a new one opens the stall (island host only). */
	private ShopOwner stallOwner;

	/** How the host drives one window, through that window's own methods. */
	private interface Window {
		void open();

		void update();

		void draw();

		void input();

		void close();
	}

	public DialogType(int type) {
		this.type = type;
	}

	public void load() {
		// The window id outlives its scene (a restart from the web shop): a new host starts on the field.
		SceneManager.reset();
		// So do the chests of an earlier login: the server places them anew.
		TreasureManager.getInstance().clear();
		// The fixed icons (attack slots, the default item icon, the status icons) the HUD reads.
		IconCache.getInstance().initialize();
		ShortcutManager.getInstance().init();
		statusBar.load();
		partyList.load();
		RingEffect.loadResources();
		ChatLogLoader.getInstance().init();
		OnlineStatusManager.getInstance().loadIcons();
		OnlineStatusManager.getInstance().initNative();
	}

	public void update() {
		switchWindow();
		openIslandScreen();
		PlayerActor.getInstance().update2();
		ShortcutManager.getInstance().update();
		statusBar.refresh();
		partyList.update();
		TriggerController.getInstance().update();
		PacketSender.getInstance().flush();
		OnlineStatusManager.getInstance().updateAwayTimer();
		OnlineStatusManager.getInstance().updateIcons();
		ChatLogLoader.getInstance().update();
		BlacklistScreen.syncBlacklists();
		TreasureManager.getInstance().update();
		dialogController.update();
		// "Yes" to the question whether to read the shortcuts from the server.
		AlertCounter.AlertType readShortcuts = AlertCounter.getInstance().resolve(AlertCounter.AlertType.READ_SHORTCUT_FROM_SERVER);
		if (readShortcuts.isActive()) {
			readShortcuts.clearCount();
			ShortcutManager.getInstance().loadFromServer();
		}
		ChatLog.getInstance().update();
		if (window != null) {
			window.update();
		}
	}

	public void draw() {
		statusBar.draw();
		partyList.draw();
		ShortcutManager.getInstance().draw();
		ChatLog.getInstance().draw();
		RingEffect.update();
		if (window != null) {
			window.draw();
		}
		dialogController.draw();
	}

	/** Called with every touch event, after TouchInput has taken it. */
	public void handleTouch() {
		// A touch is player activity: the idle count restarts and an automatic AWAY is undone.
		OnlineStatusManager.getInstance().revertToSavedStatus();
		if (window != null) {
			window.input();
		} else {
			handleHudTouch();
		}
		// A lifted pointer no longer belongs to the part that took it.
		for (int i = 0; i < TouchInput.POINTER_COUNT; i++) {
			if (TouchInput.getAction(i) == TouchInput.PointerAction.UP) {
				TouchState.owner[i] = 0;
			}
		}
	}

	/** The HUD's share of a touch event while no window is open. */
	private void handleHudTouch() {
		for (int i = 0; i < TouchInput.POINTER_COUNT; i++) {
			switch (TouchInput.getAction(i)) {
			case DOWN:
				if (!ShortcutManager.getInstance().onTouchDown(i) && !statusBar.onTouch(i)) {
					partyList.onTouch();
				}
				break;
			case MOVE:
				// Only a finger that the bar took on its down (owner 3) drags a row.
				if (TouchState.owner[i] == 3) {
					ShortcutManager.getInstance().onTouchMove(i);
				}
				break;
			case UP:
				// Only a finger that the bar took lifts off it (another finger's lift dropped its press).
				if (TouchState.owner[i] == 3) {
					ShortcutManager.getInstance().onTouchUp(i);
				}
				break;
			default:
				break;
			}
		}
	}

	public void pause() {
		dialogController.onPause();
		ShortcutManager.getInstance().flush();
	}

	/** Closes the open window, so that the host can be handed to another scene. */
	public void dismiss() {
		ShortcutManager.getInstance().flush();
		if (window != null) {
			window.close();
			window = null;
		}
		SceneManager.reset();
		windowId = SceneManager.FIELD;
	}

	/** Opens the window of the id asked for, closing the one that is open. */
	private void switchWindow() {
		int id = SceneManager.getSceneId();
		if (id == windowId) {
			return;
		}
		windowId = id;
		if (window != null) {
			window.close();
		}
		// A text entry belongs to the window it was typed in: the next window starts without it.
		ChatInput.reset();
		window = createWindow(id);
		if (window != null) {
			window.open();
		} else if (id != SceneManager.FIELD) {
			// An id without a screen here (a screen's back id, a window this build lacks) is the field.
			SceneManager.reset();
			windowId = SceneManager.FIELD;
		}
	}

	/**
	 * On the island (type 1), with no window open, opens the island screen the island state asks
	 * for: the stall when the server sends a new stall owner (the own stall, mode 0, or a visit,
	 * mode 1); planting when IslandManager is in state 6 with a field slot (6, -1 is the state the
	 * planting screen leaves); the harvest list while a harvest is under way (HarvestManager state
	 * not 0); feeding while the pet owner's state is not 0 (sending a supplement resets it). The
	 * screen opens over the field and leaves with changeScene(0), which closes it.
	 */
	private void openIslandScreen() {
		if (type != 1 || window != null) {
			return;
		}
		Window screen = null;
		ShopOwner owner = StallManager.getInstance().getShopOwner();
		if (owner != null && owner != stallOwner) {
			stallOwner = owner;
			final IslandStallScene stall = new IslandStallScene(StallManager.getInstance().isOwnShop() ? 0 : 1);
			screen = new Window() {
				public void open() { stall.loadResources(); }
				public void update() { stall.updateState(); }
				public void draw() { stall.drawScreen(); }
				public void input() { stall.updateFrame(); }
				public void close() { stall.release(); }
			};
		} else if (IslandManager.getInstance().getState() == 6 && IslandManager.getInstance().getStateArg() >= 0) {
			final CultivationItemSelectScreen planting = new CultivationItemSelectScreen();
			ui.cultivation.CultivationManager.getInstance().setActiveSlot(IslandManager.getInstance().getStateArg());
			screen = new Window() {
				public void open() { planting.enter(); }
				public void update() { planting.update(); }
				public void draw() { planting.draw(); }
				public void input() { planting.updateInput(); }
				public void close() { planting.unloadResources(); }
			};
		} else if (HarvestManager.getInstance().getState() != 0) {
			final HarvestListWindow harvest = new HarvestListWindow();
			screen = new Window() {
				public void open() { harvest.load(); }
				public void update() {
					harvest.updateList();
					if (HarvestManager.getInstance().getState() == 0) {
						SceneManager.changeScene(0);
					}
				}
				public void draw() { harvest.draw(); }
				public void input() { harvest.update(); }
				public void close() { harvest.unload(); }
			};
		} else if (GameContext.getInstance().getLayout().getState() != 0) {
			final Layout petOwner = GameContext.getInstance().getLayout();
			final PetSupplementPanel feeding = new PetSupplementPanel();
			screen = new Window() {
				public void open() { feeding.open(petOwner.getId(), petOwner.getState()); }
				public void update() {
					feeding.update();
					if (feeding.isConfirmed() == 1) {
						SceneManager.changeScene(0);
					}
				}
				public void draw() { feeding.draw(); }
				public void input() { feeding.handleTouch(); }
				public void close() { feeding.unload(); }
			};
		}
		if (screen != null) {
			SceneManager.reset();
			windowId = SceneManager.FIELD;
			window = screen;
			window.open();
		}
	}

	/** The window of an id, from the ids the code gives its windows; null for ids without one. */
	private static Window createWindow(int id) {
		switch (id) {
		case 41: {
			final PartyMenu menu = new PartyMenu();
			return new Window() {
				public void open() { menu.load(); }
				public void update() { menu.update(); }
				public void draw() { menu.draw(); }
				public void input() { menu.handleTouch(); }
				public void close() { menu.leave(); }
			};
		}
		case 43: {
			final FriendMenu menu = new FriendMenu();
			return new Window() {
				public void open() { menu.loadResources(); }
				public void update() { menu.update(); }
				public void draw() { menu.drawMenu(); }
				public void input() { menu.handleTouch(); }
				public void close() { menu.onPause(); }
			};
		}
		case 44: {
			final GroupMenu menu = new GroupMenu();
			return new Window() {
				public void open() { menu.load(); }
				public void update() { menu.tick(); }
				public void draw() { menu.updateState2(); }
				public void input() { menu.handleBack(); }
				public void close() { menu.release(); }
			};
		}
		case 153: {
			final OnlineStatusScreen menu = new OnlineStatusScreen();
			return new Window() {
				public void open() { menu.init(); }
				public void update() { menu.update(); }
				public void draw() { menu.draw(); }
				public void input() { menu.handleInput(); }
				public void close() { menu.dispose(); }
			};
		}
		case 33: {
			final EquipMenu menu = new EquipMenu();
			return new Window() {
				public void open() { menu.loadAssets(); }
				public void update() { menu.update(); }
				public void draw() { menu.render(); }
				public void input() { menu.handleTouch(); }
				public void close() { menu.onRelease(); }
			};
		}
		case 35: {
			final ProductionScene menu = new ProductionScene();
			return new Window() {
				public void open() { menu.initialize(); }
				public void update() { menu.update(); }
				public void draw() { menu.draw(); }
				public void input() { menu.handleTouch(); }
				public void close() { menu.dispose(); }
			};
		}
		case 53: {
			final BlacklistScreen menu = new BlacklistScreen();
			return new Window() {
				public void open() { menu.load(); }
				public void update() { menu.update(); }
				public void draw() { menu.drawList(); }
				public void input() { menu.handleTouch(); }
				public void close() { menu.unloadResources(); }
			};
		}
		case 71: {
			final ItemListScreen menu = new ItemListScreen();
			return new Window() {
				public void open() { menu.loadAssets(); }
				public void update() { menu.update(); }
				public void draw() { menu.draw(); }
				public void input() { menu.handleTouch(); }
				public void close() { menu.onClose(); }
			};
		}
		case 18: {
			final ShopScreen menu = new ShopScreen();
			return new Window() {
				// No code gives this shop goods (addItem has no caller): one empty goods list.
				public void open() { menu.createLists(1); menu.load(); }
				// Mode 0 is the shop left (escape_hit or the back key).
				public void update() { menu.update(); if (menu.getMode() == 0) { SceneManager.reset(); } }
				public void draw() { menu.draw(); }
				public void input() { menu.handleInput(); }
				public void close() { menu.reset(); }
			};
		}
		case 72: {
			final TradeWindow menu = new TradeWindow();
			return new Window() {
				public void open() { menu.open(); }
				public void update() { menu.update(); }
				public void draw() { menu.draw(); }
				public void input() { menu.handleInput(); }
				public void close() { menu.deleteSsaFiles(); }
			};
		}
		case 151: {
			// The guild home (GuildGate.sendEvent(0x97) after the guild-home item): its mini game
			// room. update() returns 0 when the room is left.
			final GuildHomeMiniGame menu = new GuildHomeMiniGame();
			return new Window() {
				public void open() { menu.init(); }
				public void update() { if (menu.update() == 0) { SceneManager.reset(); } }
				public void draw() { menu.draw(); }
				public void input() { menu.handleInput(); }
				public void close() { menu.dispose(); }
			};
		}
		case 31: {
			final JobSkillPanel menu = new JobSkillPanel();
			return new Window() {
				public void open() { menu.load(); }
				public void update() { menu.update(); }
				public void draw() { menu.draw(); }
				public void input() { menu.handleInput(); }
				public void close() { menu.unload(); }
			};
		}
		case 80: {
			// the auto item slot's system id 17 asks for 80; the screen only flags its back button
			final AutoItemOptionScreen menu = new AutoItemOptionScreen();
			return new Window() {
				public void open() { menu.load(); }
				public void update() {
					menu.tick();
					if (menu.isCloseRequested()) {
						menu.clearClose();
						SceneManager.reset();
					}
				}
				public void draw() { menu.draw(); }
				public void input() { menu.handleInput(); }
				public void close() { menu.update(); }
			};
		}
		default:
			return null;
		}
	}
}
