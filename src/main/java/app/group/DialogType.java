package app.group;

import app.input.TouchInput;
import app.item.ui.SceneManager;
import app.skill.ChatLogLoader;
import app.skill.DialogController;
import app.skill.OnlineStatusManager;
import app.skill.TreasureManager;
import app.skill.TriggerController;
import app.ui.party.ChatLog;
import app.ui.party.RingEffect;
import app.ui.party.StatusBarView;
import game.battle.PlayerActor;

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
		ShortcutManager.getInstance().init();
		statusBar.load();
		partyList.load();
		RingEffect.loadResources();
		ChatLogLoader.getInstance().init();
	}

	public void update() {
		switchWindow();
		PlayerActor.getInstance().update();
		ShortcutManager.getInstance().update();
		partyList.update();
		TriggerController.getInstance().update();
		OnlineStatusManager.getInstance().updateAwayTimer();
		ChatLogLoader.getInstance().update();
		TreasureManager.getInstance().update();
		dialogController.update();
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
	}

	/** Called with every touch event, after TouchInput has taken it. */
	public void handleTouch() {
		if (window != null) {
			window.input();
			return;
		}
		for (int i = 0; i < TouchInput.POINTER_COUNT; i++) {
			switch (TouchInput.getAction(i)) {
			case DOWN:
				if (!ShortcutManager.getInstance().onTouchDown(i) && !statusBar.onTouch(i)) {
					partyList.onTouch();
				}
				break;
			case MOVE:
				ShortcutManager.getInstance().onTouchMove(i);
				break;
			case UP:
				ShortcutManager.getInstance().onTouchUp(i);
				break;
			default:
				break;
			}
		}
	}

	public void pause() {
		dialogController.onPause();
	}

	/** Closes the open window, so that the host can be handed to another scene. */
	public void dismiss() {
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
		window = createWindow(id);
		if (window != null) {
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
				public void open() { menu.load(); }
				public void update() { menu.update(); }
				public void draw() { menu.draw(); }
				public void input() { menu.handleInput(); }
				public void close() { menu.releaseResources(); }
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
		default:
			return null;
		}
	}
}
