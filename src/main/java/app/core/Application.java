package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The application object. Its stage holds the clones shown by the burst skills: spawnClone(id)
 * adds a clone of the actor with that id.
 */
public class Application {
	private static final Application instance = new Application();
	private final Stage stage = new Stage();

	public static Application getInstance() {
		return instance;
	}

	public Stage getStage() {
		return stage;
	}

	public static class Stage {
		private final List<Integer> clones = new ArrayList<Integer>();

		public void spawnClone(int actorId) {
			clones.add(actorId);
		}
	}
}
