package app.island;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.Native.NativeGraphics;

import java.util.List;

import org.robolectric.shadows.ShadowAlertDialog;

/** Test helper for the island screens: reads what a frame drew, taps drawn texts, types into the text entry. */
public final class IslandUi {
	private IslandUi() {
	}

	/** True when some text drawn in the last frame contains the words. */
	public static boolean drawn(String words) {
		return NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("text ") && e.contains(words));
	}

	/** Taps the last drawn text that is exactly the label (a message box button, a list row). */
	public static void tapText(String label) {
		List<String> log = NativeGraphics.getFrameLog();
		for (int i = log.size() - 1; i >= 0; i--) {
			String e = log.get(i);
			if (e.startsWith("text ") && e.endsWith(" " + label)) {
				String[] xy = e.split(" ")[1].split(",");
				GameRun.tapAt(Integer.parseInt(xy[0]) + 2, Integer.parseInt(xy[1]) + 2);
				GameRun.frames(1);
				return;
			}
		}
		throw new AssertionError("not drawn: " + label + " in " + log);
	}

	/** Types into the open text entry, lets the screen read it while it is open, and confirms it. */
	public static void type(String text) {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		findEdit(dialog.getWindow().getDecorView()).setText(text);
		GameRun.frames(2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameRun.frames(2);
	}

	private static EditText findEdit(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = findEdit(((ViewGroup) v).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}
}
