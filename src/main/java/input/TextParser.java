package input;

/**
 * Reads numbers written in script text.
 */
public class TextParser {
	/** The decimal number in text; surrounding spaces are ignored. */
	public static int toInt(String text) {
		return Integer.parseInt(text.trim());
	}
}
