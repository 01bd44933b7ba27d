package app.account;

import android.content.SharedPreferences;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.R;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The player's account: the account server's address (a resource setting), the login data saved in
 * the app's preferences ("IRUNA_ALPHA"), the account's course and status, the login and environment
 * constants shared with the native connection, and the account-wide tables (job names and types,
 * map lists).
 */
public class AccountManager {
	private static final String PREFS = "IRUNA_ALPHA";

	/**
	 * Login state of the native connection; NativeConnection.getLoginState() returns one of these
	 * ordinals.
	 */
	public enum LoginState {
		CONNECTION_NO,
		CONNECTION_CONNECT,
		CONNECTION_AUTHENTICATE,
		CONNECTION_AUTHENTICATE_FAIL,
		CONNECTION_LOGIN,
		CONNECTION_LOGIN_NG,
		CONNECTION_DISCONNECT,
		CONNECTION_FAILED,
		CONNECTION_SERVER_STOP
	}

	/** Environment values of the server; NativeConnection.getEnviromentValue takes their ordinals. */
	public enum EnvironmentValue {
		ENV_LEVELCAP,
		ENV_PRODUCTIONLEVELCAP
	}

	private static final AccountManager instance = new AccountManager();

	/** Account id sent with the relic crysta recipe requests. */
	public static int accountId;
	/** Job names by job id. */
	public static String[] jobNames = new String[0];
	/** Style names by style; no code or string fills them, so only an empty name 0 (getStyleName falls back to it). */
	public static String[] styleNames = { "" };
	/** Job ids of job type 0, 1 and 2. */
	public static List<Integer> jobType0Ids = new ArrayList<Integer>();
	public static List<Integer> jobType1Ids = new ArrayList<Integer>();
	public static List<Integer> jobType2Ids = new ArrayList<Integer>();

	/** Maps whose script chat channels go to the log channels. */
	private static final Set<Integer> logChannelMaps = new HashSet<Integer>();
	/** Maps whose script coordinates already point at tile centres. */
	private static final Set<Integer> centeredMaps = new HashSet<Integer>();
	/** Maps whose script rectangles include their end row and column. */
	private static final Set<Integer> inclusiveMaps = new HashSet<Integer>();
	/** Item codes the account may not use. */
	private static final Set<Integer> disallowedItems = new HashSet<Integer>();

	private static boolean restricted;
	private static boolean locked;
	private static boolean loginSaveDisabled;
	private static boolean skillData = true;

	private int courseId;
	private boolean demoCourse;
	/** The paid course is the account's purchase; nothing in the program buys it, so it is unpaid. */
	private boolean paidCourse;
	private boolean active = true;
	private boolean banned;
	private boolean collectable = true;
	private int updateCount;

	public static AccountManager getInstance() {
		return instance;
	}

	private static SharedPreferences prefs() {
		return ISFramework.getInstance().getSharedPreferences(PREFS, 0);
	}

	/** The account server's host (a setting, res/values/server.xml). */
	public static String getServerDomain() {
		return ISFramework.getInstance().getString(R.string.account_server_domain);
	}

	/** The account server's port (a setting, res/values/server.xml). */
	public static int getServerPort() {
		return ISFramework.getInstance().getResources().getInteger(R.integer.account_server_port);
	}

	/** The address resources are downloaded from. */
	public static String getBaseUrl() {
		return "http://" + getServerDomain() + "/";
	}

	/** Hands a download of url to the local path to the native connection. */
	public static void download(String url, String path) {
		NativeConnection.requestDownload(new String[] { url, path }, false);
	}

	/**
	 * Reads the account again from the login data: an account without a saved account id (a guest)
	 * is restricted.
	 */
	public static void refresh() {
		restricted = !isValidAccountId(prefs().getString("AID", ""));
	}

	/** True for a restricted account (no charge items). */
	public static boolean isRestricted() {
		return restricted;
	}

	/** True while the account may not log out or shop. */
	public static boolean isLocked() {
		return locked;
	}

	public static boolean isValidAccountId(String aid) {
		return aid != null && aid.length() > 0;
	}

	public static boolean isLoginSaveDisabled() {
		return loginSaveDisabled;
	}

	/** True when skill use is sent with its skill data (the step angle). */
	public static boolean usesSkillData() {
		return skillData;
	}

	public static boolean isItemAllowed(int code) {
		return !disallowedItems.contains(code);
	}

	public static boolean isLogChannelMap(int mapId) {
		return logChannelMaps.contains(mapId);
	}

	public static boolean isCenteredMap(int mapId) {
		return centeredMaps.contains(mapId);
	}

	public static boolean isInclusiveMap(int mapId) {
		return inclusiveMaps.contains(mapId);
	}

	public int getCourseId() {
		return courseId;
	}

	public boolean isDemoCourse() {
		return demoCourse;
	}

	public boolean isPaidCourse() {
		return paidCourse;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isBanned() {
		return banned;
	}

	/** True when the account takes back a whole stall shelf at once. */
	public boolean isCollectable() {
		return collectable;
	}

	/** Number of resource updates waiting. */
	public int getUpdateCount() {
		return updateCount;
	}
}
