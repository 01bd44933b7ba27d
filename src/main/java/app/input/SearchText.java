package app.input;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads an item search text. parse() returns flags describing the text: FLAG_MARK when it holds
 * MARK, the typed stand-in for the ▲ of item names, and FLAG_HIRAGANA / FLAG_KATAKANA for the kana
 * it holds. expand() gives the spellings to search: the word itself and, for kana words, the word
 * written in the other kana.
 */
public class SearchText {
	/** The character typed for ▲. */
	public static final String MARK = "\u25b3";

	public static final short FLAG_HIRAGANA = 0x1;
	public static final short FLAG_KATAKANA = 0x2;
	public static final short FLAG_MARK = 0x800;

	public static short parse(String text) {
		short flags = 0;
		if (text.contains(MARK)) {
			flags |= FLAG_MARK;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= '\u3041' && c <= '\u3096') {
				flags |= FLAG_HIRAGANA;
			} else if (c >= '\u30a1' && c <= '\u30f6') {
				flags |= FLAG_KATAKANA;
			}
		}
		return flags;
	}

	public static List<String> expand(String word, short flags) {
		List<String> variants = new ArrayList<String>();
		variants.add(word);
		if ((flags & FLAG_HIRAGANA) != 0) {
			addVariant(variants, shiftKana(word, '\u3041', '\u3096', '\u30a1' - '\u3041'));
		}
		if ((flags & FLAG_KATAKANA) != 0) {
			addVariant(variants, shiftKana(word, '\u30a1', '\u30f6', '\u3041' - '\u30a1'));
		}
		return variants;
	}

	private static void addVariant(List<String> variants, String variant) {
		if (!variants.contains(variant)) {
			variants.add(variant);
		}
	}

	private static String shiftKana(String word, char from, char to, int shift) {
		char[] chars = word.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] >= from && chars[i] <= to) {
				chars[i] = (char) (chars[i] + shift);
			}
		}
		return new String(chars);
	}
}
