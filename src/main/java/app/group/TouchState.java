package app.group;

/**
 * Per touch pointer (15 slots, by pointer id): the part that took the pointer (3 = the shortcut
 * bar, 0 = none; the host clears it when the pointer is lifted) and the pointer's last position
 * seen by that part.
 */
public class TouchState {
	public static final int[] owner = new int[15];
	public static final float[] lastX = new float[15];
	public static final float[] lastY = new float[15];
}
