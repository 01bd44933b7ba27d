package app.core;

import com.galnenia.iruna_alpha.ISFramework;

/**
 * The app's environment: the directory that holds the downloaded data (the first argument of every
 * NativeUImanager.loadSsaFile / AddBmpFile call, and the parent of the saved shortcut and favourite
 * recipe files), and the build's environment switches. The code named this class AssetPaths,
 * AppSettings, Config, BuildInfo and DebugSettings.
 */
public class AssetPaths {
	/** The app's files directory. */
	public static final String basePath = ISFramework.getInstance().getFilesDir().getAbsolutePath();

	/** 1 writes the debug logs and messages. This is a release build. */
	public static int getDebugMode() {
		return 0;
	}

	/** Language / region of the build: 0 the base layout and money format, 1 English, 5 another wide-text language. */
	public static int getLanguage() {
		return 0;
	}

	/** 1 shrinks or widens texts that do not fit in the base layout. */
	public static int getTextScaleMode() {
		return 0;
	}

	/**
	 * Mode 1: a used charge item leaves the local list at once, recoveries are reported, and a negative
	 * level cap counts as positive.
	 */
	public static int getMode() {
		return 1;
	}

	/** Store of the build: 0 galnenia, 1 googleplay, 2 amazon. */
	public static int getStoreType() {
		return 0;
	}

	/** 1 for the test server. */
	public static int getServerType() {
		return 0;
	}
}
