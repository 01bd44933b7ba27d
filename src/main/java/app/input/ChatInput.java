package app.input;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import com.galnenia.iruna_alpha.ISFramework;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The text entry (the code also named it TextInput). open(...) shows an entry field with a text to
 * start from; while it is open isActive() is true and getText() is the text as typed. When the
 * player confirms or cancels it, isFinished() becomes true and stays true until the next open() or
 * reset(); hasText() reports a finished entry once. Also holds the text helpers used on typed
 * text: the NG word filter and the character conversions of the search and chat macros.
 */
public class ChatInput {
	/** Input type 2 takes digits only; other types take any text. */
	private static final int TYPE_NUMBER = 2;

	/** NG words masked by filterText. This build ships none. */
	private static final List<String> ngWords = new ArrayList<String>();

	private static String text = "";
	private static boolean active;
	private static boolean finished;
	private static boolean taken;
	private static AlertDialog dialog;

	/**
	 * Opens the entry, starting from initial. mode 0 is a single-line field; type 2 takes digits
	 * only; at most maxLength characters.
	 */
	public static void open(String initial, int mode, int type, int maxLength) {
		show(initial, mode, type, maxLength, null);
	}

	/** Opens the entry with a title (the chat kind's label). */
	public static void open(String initial, int mode, int type, int maxLength, String title) {
		show(initial, mode, type, maxLength, title);
	}

	/** Opens the entry with the title of a string resource; -1 for none. */
	public static void open(String initial, int mode, int type, int maxLength, int titleId) {
		show(initial, mode, type, maxLength, titleId == -1 ? null : ISFramework.getInstance().getString(titleId));
	}

	private static void show(final String initial, final int mode, final int type, final int maxLength,
			final String title) {
		text = initial;
		active = true;
		finished = false;
		taken = false;
		ISFramework.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final EditText edit = new EditText(ISFramework.getInstance());
				edit.setSingleLine(mode == 0);
				edit.setInputType(type == TYPE_NUMBER ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
				edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
				edit.setText(initial);
				edit.addTextChangedListener(new TextWatcher() {
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					public void afterTextChanged(Editable s) {
						if (active) {
							text = s.toString();
						}
					}
				});
				dialog = new AlertDialog.Builder(ISFramework.getInstance())
						.setTitle(title)
						.setView(edit)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int which) {
								finish(edit.getText().toString());
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int which) {
								finish(initial);
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface d) {
								finish(initial);
							}
						})
						.create();
				dialog.show();
			}
		});
	}

	/** Ends the entry with the confirmed text (the starting text when cancelled). */
	private static void finish(String result) {
		if (!active) {
			return;
		}
		text = result;
		active = false;
		finished = true;
		dialog = null;
	}

	/** True while the entry is open. */
	public static boolean isActive() {
		return active;
	}

	/** True once the entry has been confirmed or cancelled, until the next open or reset. */
	public static boolean isFinished() {
		return finished;
	}

	/** True once for each finished entry. */
	public static boolean hasText() {
		if (finished && !taken) {
			taken = true;
			return true;
		}
		return false;
	}

	/** The typed text: as it stands while the entry is open, the final text once it is finished. */
	public static String getText() {
		return text;
	}

	/** Closes an open entry and clears the state. */
	public static void reset() {
		final AlertDialog open = dialog;
		if (open != null) {
			ISFramework.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					open.dismiss();
				}
			});
		}
		dialog = null;
		text = "";
		active = false;
		finished = false;
		taken = false;
	}

	/** Masks every NG word in text with '*'. mode is the caller's context (1 chat, 0 names). */
	public static String filterText(String text, int mode) {
		String result = text;
		for (String word : ngWords) {
			StringBuilder mask = new StringBuilder();
			for (int i = 0; i < word.length(); i++) {
				mask.append('*');
			}
			result = result.replace(word, mask.toString());
		}
		return result;
	}

	public static boolean hasNgWord(String text) {
		for (String word : ngWords) {
			if (text.contains(word)) {
				return true;
			}
		}
		return false;
	}

	/** Removes leading and trailing spaces, full-width spaces included. */
	public static String trim(String text) {
		int start = 0;
		int end = text.length();
		while (start < end && isSpace(text.charAt(start))) {
			start++;
		}
		while (end > start && isSpace(text.charAt(end - 1))) {
			end--;
		}
		return text.substring(start, end);
	}

	private static boolean isSpace(char c) {
		return Character.isWhitespace(c) || c == '\u3000';
	}

	/** Keeps letters, digits and spaces. */
	public static String removeSymbols(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isLetterOrDigit(c) || isSpace(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String toLowerCase(String text) {
		return text.toLowerCase(Locale.ENGLISH);
	}

	/**
	 * Maps each character inside one of the ranges (given as from, to pairs) onto the range that
	 * starts at base, keeping the length: convertCharRange(s, 'a', 'A', 'Z') lower-cases ASCII.
	 */
	public static String convertCharRange(String text, char base, char... ranges) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			for (int r = 0; r + 1 < ranges.length; r += 2) {
				if (chars[i] >= ranges[r] && chars[i] <= ranges[r + 1]) {
					chars[i] = (char) (base + (chars[i] - ranges[r]));
					break;
				}
			}
		}
		return new String(chars);
	}

	private static final String FULL_KANA =
			"\u3002\u300c\u300d\u3001\u30fb\u30f2\u30a1\u30a3\u30a5\u30a7\u30a9\u30e3\u30e5\u30e7\u30c3\u30fc"
			+ "\u30a2\u30a4\u30a6\u30a8\u30aa\u30ab\u30ad\u30af\u30b1\u30b3\u30b5\u30b7\u30b9\u30bb\u30bd"
			+ "\u30bf\u30c1\u30c4\u30c6\u30c8\u30ca\u30cb\u30cc\u30cd\u30ce\u30cf\u30d2\u30d5\u30d8\u30db"
			+ "\u30de\u30df\u30e0\u30e1\u30e2\u30e4\u30e6\u30e8\u30e9\u30ea\u30eb\u30ec\u30ed\u30ef\u30f3"
			+ "\u3099\u309a";
	private static final String HALF_KANA =
			"\uff61\uff62\uff63\uff64\uff65\uff66\uff67\uff68\uff69\uff6a\uff6b\uff6c\uff6d\uff6e\uff6f\uff70"
			+ "\uff71\uff72\uff73\uff74\uff75\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f"
			+ "\uff80\uff81\uff82\uff83\uff84\uff85\uff86\uff87\uff88\uff89\uff8a\uff8b\uff8c\uff8d\uff8e"
			+ "\uff8f\uff90\uff91\uff92\uff93\uff94\uff95\uff96\uff97\uff98\uff99\uff9a\uff9b\uff9c\uff9d"
			+ "\uff9e\uff9f";

	/** Turns full-width katakana into half-width katakana; voiced kana become two characters. */
	public static String toHalfWidthKana(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String parts = (c >= '\u30a1' && c <= '\u30fa')
					? Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD) : String.valueOf(c);
			for (int j = 0; j < parts.length(); j++) {
				char p = parts.charAt(j);
				int k = FULL_KANA.indexOf(p);
				sb.append(k >= 0 ? HALF_KANA.charAt(k) : p);
			}
		}
		return sb.toString();
	}
}
