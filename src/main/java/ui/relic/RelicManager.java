package ui.relic;

import java.util.Vector;

/**
 * Keeps the relic crystas disassembled in this session, in order.
 */
public class RelicManager {
	private static final RelicManager instance = new RelicManager();
	private final Vector<RelicItem> disassembled = new Vector<RelicItem>();

	private RelicManager() {
	}

	public static RelicManager getInstance() {
		return instance;
	}

	public void recordDisassembly(RelicItem crysta) {
		this.disassembled.add(crysta);
	}
}
