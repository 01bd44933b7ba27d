/*
 * Stand-in for the JNI game-server client of the native engine, which is not part of this
 * project. Nothing goes over the network. Every getter returns the server-side state that a run
 * has put into the public static fields and maps below (null, 0, false or empty where nothing was
 * put, unless its comment says otherwise); every request the code sends is recorded, name and
 * arguments, in requests(). The set*State calls with which the code acknowledges a polled result
 * write the same state its getter reads.
 * The stream readers and readItem/readBinFixLen follow the data layouts the callers read.
 */
package com.galnenia.iruna_alpha.Native;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;

import app.account.AccountManager.LoginState;
import app.field.PartyOnlyArea;
import app.group.BlacklistEntry;
import app.island.ShopOwner;
import app.island.stall.StallData;
import app.island.stall.StallManager;
import app.skill.CharacterStats;
import app.skill.IdName;
import app.skill.Item;
import app.skill.ItemCount;
import app.skill.ItemInfo;
import app.skill.ProductResult;
import app.skill.ServerInfo;
import app.skill.TradeManager;
import app.skill.TransformParams;
import data.MonsterData;
import data.PetInfo;
import game.battle.Monster;

public class NativeConnection {

	private static final String TAG = "NativeConnection";

	// ======================================================================
	// Recording of requests
	// ======================================================================

	/** Written from game threads too (ResourceUpdateThread's download) while a run reads it. */
	private static final List<String> requests = new CopyOnWriteArrayList<String>();

	/** Run side: every request sent so far, as "name(arg, arg)"; a run may clear it. */
	public static List<String> requests() {
		return requests;
	}

	/** Run side: the key format of the maps keyed by more than one argument, e.g. key(3, 7) = "3,7". */
	public static String key(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(parts[i]);
		}
		return sb.toString();
	}

	private static void send(String name, Object... args) {
		StringBuilder sb = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			Object a = args[i];
			if (a instanceof int[]) {
				sb.append(Arrays.toString((int[]) a));
			} else if (a instanceof Object[]) {
				sb.append(Arrays.toString((Object[]) a));
			} else if (a instanceof byte[]) {
				sb.append(Arrays.toString((byte[]) a));
			} else {
				sb.append(a);
			}
		}
		requests.add(sb.append(')').toString());
	}

	private static int get(Map<Integer, Integer> map, int key) {
		Integer value = map.get(key);
		return value == null ? 0 : value.intValue();
	}

	private static byte[] bytes(byte[] data) {
		return data == null ? new byte[0] : data;
	}

	// ======================================================================
	// Connection, login, session
	// ======================================================================

	public static int loginState;
	public static int connectionState;
	public static boolean connected;
	public static int avatarUUID;
	/** Download state polled by checkHttpState: 0 done, 2 failed, other values still running. */
	public static int httpState;
	public static final Map<Integer, ServerInfo> serverInfos = new HashMap<Integer, ServerInfo>();

	/** The native client's per-frame tick; there is no network to service. */
	public static void AdvanceTime(int deltaTime) {
	}

	/** Connects at once to any address given (a host and a port); without one, the connection fails. */
	public static void connectServer(String domain, int port) {
		send("connectServer", domain, port);
		loginState = (domain.isEmpty() || port <= 0 ? LoginState.CONNECTION_FAILED : LoginState.CONNECTION_CONNECT).ordinal();
	}

	public static void closeConnectServer() {
		send("closeConnectServer");
	}

	public static void authenticate(String gid, String iid) {
		send("authenticate", gid, iid);
	}

	public static void characterSelectRequest(int charId) {
		send("characterSelectRequest", charId);
	}

	/** The account server answers with the islands a run put into serverInfos and hangs up. */
	public static void serverList() {
		send("serverList");
		loginState = LoginState.CONNECTION_NO.ordinal();
	}

	public static int getLoginState() {
		return loginState;
	}

	public static int getConnectionState() {
		return connectionState;
	}

	public static boolean isConnected() {
		return connected;
	}

	public static int getAvatarUUID() {
		return avatarUUID;
	}

	public static ServerInfo getServerInfo(int worldNumber) {
		return serverInfos.get(worldNumber);
	}

	public static int checkHttpState() {
		return httpState;
	}

	/** Downloads the listed files (null entries are files already present). */
	public static void requestDownload(String[] files, boolean flag) {
		send("requestDownload", files, flag);
	}

	public static void requestPlayerState() {
		send("requestPlayerState");
	}

	public static void sendRequestAvatarName(int charaId) {
		send("sendRequestAvatarName", charaId);
	}

	public static void sendRequestAvatarNameIgnoreDeleteAvatar(int charaId) {
		send("sendRequestAvatarNameIgnoreDeleteAvatar", charaId);
	}

	// ======================================================================
	// Stream readers for the server's binary data (big-endian, as written by
	// DataOutputStream; strings as written by DataOutputStream.writeUTF)
	// ======================================================================

	public static byte readByte(DataInputStream in) throws IOException {
		return in.readByte();
	}

	public static short readShort(DataInputStream in) throws IOException {
		return in.readShort();
	}

	public static int readInt(DataInputStream in) throws IOException {
		return in.readInt();
	}

	/** The second value of a search record, which callers drop: the item's name, as ItemManager.hasItemNamed reads the same record. */
	public static void readValue(DataInputStream in) throws IOException {
		in.readUTF();
	}

	public static String readString(DataInputStream in) throws IOException {
		return in.readUTF();
	}

	/**
	 * One item record, the layout GroupMenu reads for its member items: id (int), uid (int),
	 * count (byte), level (short), two slots (int), atk (short), def (short), refine (byte),
	 * stars (short), one more int; the name and master values come from the item master.
	 */
	public static Item readItem(DataInputStream in) throws IOException {
		int id = in.readInt();
		int uid = in.readInt();
		byte count = in.readByte();
		short level = in.readShort();
		int[] slots = new int[] { in.readInt(), in.readInt() };
		short atk = in.readShort();
		short def = in.readShort();
		byte refine = in.readByte();
		short stars = in.readShort();
		in.readInt();
		Item item = new Item(id, uid, count, level);
		ItemInfo info = getItemInfo(id);
		if (info != null) {
			item.setName(info.name);
			item.setComments(info.description);
			item.setCategory(info.category);
			item.setOptions(info.flags);
			item.setSellPrice(info.defense);
		}
		if (!item.isConsumable()) {
			item.setSlots(slots);
			item.setAtk(atk);
			item.setDef(def);
			item.setRefine(refine);
			item.setLevel(1);
			item.setStars(stars);
		} else {
			item.setLevel(level);
		}
		if (item.isSpecialCategory()) {
			item.setAtk(atk);
		}
		return item;
	}

	/**
	 * The masking of the game's resource and local files. This stand-in does not mask: the bytes
	 * come back unchanged, so files are plain text.
	 */
	public static byte[] XORConversion(byte[] data) {
		return data;
	}

	/**
	 * Turns a text data file (lines separated by "\n") into the records its readers expect: the
	 * number of lines (readInt), then each line (readString). The file's masking is not undone (see
	 * XORConversion). Empty data gives an empty array.
	 */
	public static byte[] readBinFixLen(byte[] data) {
		if (data == null || data.length == 0) {
			return new byte[0];
		}
		String[] lines = new String(data, StandardCharsets.UTF_8).split("\n");
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(lines.length);
			for (String line : lines) {
				out.writeUTF(line);
			}
			out.flush();
			return bytes.toByteArray();
		} catch (IOException e) {
			return new byte[0];
		}
	}

	// ======================================================================
	// Logging
	// ======================================================================

	/** The native error log. */
	public static void reportError(String text) {
		Log.e(TAG, text);
	}

	// ======================================================================
	// Engine hooks with nothing to keep in the stand-in
	// ======================================================================

	/** Brings the native effect positions up to date before EffectManager looks one up. */
	public static void prepareEffect() {
	}

	public static void I2() {
	}

	public static void resetPosition() {
	}

	/** Locks (true) and unlocks (false) the native side around PlayerActor.syncNative. */
	public static void H2(boolean on) {
	}

	// ======================================================================
	// Master data: items, skills, monsters, pets
	// ======================================================================

	public static final Map<Integer, ItemInfo> itemInfos = new HashMap<Integer, ItemInfo>();
	public static final Map<Integer, ItemInfo> courseInfos = new HashMap<Integer, ItemInfo>();
	/** Keyed by key(bossId, zoneId). */
	public static final Map<String, ItemInfo> landDescs = new HashMap<String, ItemInfo>();
	public static final Map<Integer, ItemInfo> slotOptionInfos = new HashMap<Integer, ItemInfo>();
	public static final Map<Integer, String> itemScripts = new HashMap<Integer, String>();
	public static final Map<Integer, TransformParams> transformParams = new HashMap<Integer, TransformParams>();
	/** Skill master records by skill id; each lookup returns a copy. */
	public static final Map<Integer, CharacterStats> characterStats = new HashMap<Integer, CharacterStats>();
	public static final Map<Integer, Integer> skillCategories = new HashMap<Integer, Integer>();
	public static final Map<Integer, Integer> actorTypes = new HashMap<Integer, Integer>();
	public static final Map<Integer, Integer> objectTypes = new HashMap<Integer, Integer>();
	/** Keyed by key(modelId, mapId). */
	public static final Map<String, MonsterData> monsterData = new HashMap<String, MonsterData>();
	public static final Map<Integer, PetInfo> petInfos = new HashMap<Integer, PetInfo>();
	public static final Map<Integer, Integer> enviromentValues = new HashMap<Integer, Integer>();
	public static final Vector<Monster> ownCharacters = new Vector<Monster>();
	public static int guildNameColor;

	public static ItemInfo getItemInfo(int itemId) {
		ItemInfo info = itemInfos.get(itemId);
		// Id 0 (an empty slot) yields a blank item unless the run gave one.
		if (info == null && itemId == 0) {
			info = new ItemInfo();
			info.name = info.description = "";
		}
		return info;
	}

	public static ItemInfo getCourseInfo(int courseId) {
		return courseInfos.get(courseId);
	}

	public static ItemInfo getLandDesc(int bossId, int zoneId) {
		return landDescs.get(key(bossId, zoneId));
	}

	public static ItemInfo getSlotOptionInfo(int optionId) {
		return slotOptionInfos.get(optionId);
	}

	public static String getItemScript(int itemId) {
		String script = itemScripts.get(itemId);
		return script == null ? "" : script;
	}

	public static TransformParams getTransformParams(int itemId) {
		return transformParams.get(itemId);
	}

	public static CharacterStats getCharacterStats(int skillId) {
		CharacterStats stats = characterStats.get(skillId);
		return stats == null ? null : stats.copy();
	}

	public static int getSkillCategory(int itemId) {
		return get(skillCategories, itemId);
	}

	public static int getActorType(int actorId) {
		return get(actorTypes, actorId);
	}

	public static int getObjectType(int objectId) {
		return get(objectTypes, objectId);
	}

	public static MonsterData getMonsterData(int modelId, int mapId) {
		return monsterData.get(key(modelId, mapId));
	}

	public static PetInfo getPetInfo(int petNo) {
		return petInfos.get(petNo);
	}

	public static int getEnviromentValue(int key) {
		return get(enviromentValues, key);
	}

	public static Vector<Monster> getOwnCharacters() {
		return ownCharacters;
	}

	public static int GetGuildNameColor() {
		return guildNameColor;
	}

	// ======================================================================
	// Player state, movement, combat, skills
	// ======================================================================

	public static int skillState;
	public static boolean actionAllowed;
	public static boolean eventMode;
	public static boolean subScreenMode;
	public static final Set<Integer> invalidPassiveSkillLevels = new HashSet<Integer>();
	public static int suspensionPassiveSkillComState;

	public static int getSkillState() {
		return skillState;
	}

	public static boolean isActionAllowed() {
		return actionAllowed;
	}

	public static boolean isEventMode() {
		return eventMode;
	}

	public static boolean isSubScreenMode() {
		return subScreenMode;
	}

	public static boolean isInvalidPassiveSkill(int level) {
		return invalidPassiveSkillLevels.contains(level);
	}

	public static int getSuspensionPassiveSkillComState() {
		return suspensionPassiveSkillComState;
	}

	public static void suspensionPassiveSkill(int skillId) {
		send("suspensionPassiveSkill", skillId);
	}

	public static void playerMove(float x, float z) {
		send("playerMove", x, z);
	}

	public static void sendAction(int cmd) {
		send("sendAction", cmd);
	}

	public static void sendMotion(int cmd) {
		send("sendMotion", cmd);
	}

	public static void sendTarget(int targetId, int a, int b, int c) {
		send("sendTarget", targetId, a, b, c);
	}

	public static void monsterToAttack(int monsterId, int flag) {
		send("monsterToAttack", monsterId, flag);
	}

	public static void skillUse(int targetId, int power, int skillId, int param) {
		send("skillUse", targetId, power, skillId, param);
	}

	public static void skillUseWithData(int targetId, int power, int skillId, int param, int angle) {
		send("skillUseWithData", targetId, power, skillId, param, angle);
	}

	public static void skillContinue(int targetId, int power, int skillId, int param) {
		send("skillContinue", targetId, power, skillId, param);
	}

	public static void skillStateInit() {
		send("skillStateInit");
	}

	public static void equipChange(int s0, int s1, int s2, int s3, int s4, int s5, int s6, int s7, int s8, int p9) {
		send("equipChange", s0, s1, s2, s3, s4, s5, s6, s7, s8, p9);
	}

	public static void SendLoopEmotionIDToServer(int emotionId) {
		send("SendLoopEmotionIDToServer", emotionId);
	}

	public static void SendMonsterExtendRangeAttackHit(int ownerId, int targetId, int zero, int hitCount, int ownerType) {
		send("SendMonsterExtendRangeAttackHit", ownerId, targetId, zero, hitCount, ownerType);
	}

	public static void AddMissionKillMonster(String monster, int count) {
		send("AddMissionKillMonster", monster, count);
	}

	public static void sendTransformOnPackete(int itemId, int amount) {
		send("sendTransformOnPackete", itemId, amount);
	}

	public static void sendTransformOffPackete() {
		send("sendTransformOffPackete");
	}

	// ======================================================================
	// Items and inventory
	// ======================================================================

	public static int chargeItemNetStatus;
	public static int lockState;
	public static int crystaCheck;
	public static boolean crystaEnabled;
	public static boolean itemActionReady;
	public static boolean itemRestricted;
	public static final List<Integer> excludedItemIds = new ArrayList<Integer>();
	/** Item ids that cannot be traded (isTradable is false when a listed id is here). */
	public static final Set<Integer> untradableItemIds = new HashSet<Integer>();
	public static final Map<Integer, Integer> islandChargeItems = new HashMap<Integer, Integer>();
	/** searchItemName results by query. */
	public static final Map<String, byte[]> itemSearchResults = new HashMap<String, byte[]>();

	public static int getChargeItemNetStatus() {
		return chargeItemNetStatus;
	}

	public static int getLockState() {
		return lockState;
	}

	public static int crystaCheck() {
		return crystaCheck;
	}

	public static boolean isCrystaEnabled() {
		return crystaEnabled;
	}

	public static boolean isItemActionReady() {
		return itemActionReady;
	}

	public static boolean isItemRestricted() {
		return itemRestricted;
	}

	public static List<Integer> getExcludedItemIds() {
		return excludedItemIds;
	}

	public static boolean isTradable(List itemIds) {
		for (Object id : itemIds) {
			if (untradableItemIds.contains(id)) {
				return false;
			}
		}
		return true;
	}

	public static int checkIslandChargeItem(int itemId) {
		return get(islandChargeItems, itemId);
	}

	/** The list to display; the stand-in keeps the order it is given. */
	public static List<Item> sortItems(List<Item> items) {
		return items;
	}

	public static byte[] searchItemName(String query) {
		return bytes(itemSearchResults.get(query));
	}

	public static void requestItemList() {
		send("requestItemList");
	}

	public static void itemUse(int itemId) {
		send("itemUse", itemId);
	}

	public static void ItemDispose(int itemId, int amount) {
		send("ItemDispose", itemId, amount);
	}

	public static void ItemLock(int uid, int lock) {
		send("ItemLock", uid, lock);
	}

	public static void ItemStateInit() {
		send("ItemStateInit");
	}

	public static void ItemCramChange(int id1, int count1, int id2, int count2) {
		send("ItemCramChange", id1, count1, id2, count2);
	}

	public static void clearCramItemList() {
		send("clearCramItemList");
	}

	public static void removeItemFromCramList(int itemId) {
		send("removeItemFromCramList", itemId);
	}

	public static void syncItems() {
		send("syncItems");
	}

	public static void syncItemStates() {
		send("syncItemStates");
	}

	public static void sync() {
		send("sync");
	}

	public static void crystaAttach(int itemId, int crystaId, int slot) {
		send("crystaAttach", itemId, crystaId, slot);
	}

	public static void crystaExtract(int itemId, int crystaId, int slot) {
		send("crystaExtract", itemId, crystaId, slot);
	}

	public static void clearCrystaResult() {
		send("clearCrystaResult");
		crystaCheck = 0;
	}

	public static void RequestBonusStatusFromServer() {
		send("RequestBonusStatusFromServer");
	}

	public static void sendChargeItemList() {
		send("sendChargeItemList");
	}

	public static void applyChargeItemList() {
		send("applyChargeItemList");
	}

	public static void sendChargeItemUse(int itemId) {
		send("sendChargeItemUse", itemId);
	}

	public static void setHarvestListUpdate(int id, int count, int action) {
		send("setHarvestListUpdate", id, count, action);
	}

	// ======================================================================
	// Client data (shortcut bar) storage on the server
	// ======================================================================

	/** Stored client data by id; setclientDataBin files the data under the id in its first 4 bytes. */
	public static final Map<Integer, byte[]> clientDataBins = new HashMap<Integer, byte[]>();
	/** Polled by the shortcut loader: 1 data ready, -1 failed, other values still loading. */
	public static int clientDataBinChecknet;

	public static int clientDataBinChecknet() {
		return clientDataBinChecknet;
	}

	public static byte[] getclientDataBin(int id) {
		return clientDataBins.get(id);
	}

	/** The data starts with its id (big-endian int); the rest is kept under that id. */
	public static void setclientDataBin(byte[] data) {
		int id = ((data[0] & 0xFF) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
		clientDataBins.put(id, Arrays.copyOfRange(data, 4, data.length));
	}

	public static void clientDataBinInitialize() {
		send("clientDataBinInitialize");
	}

	public static void clientDataBinLoad() {
		send("clientDataBinLoad");
	}

	public static void clientDataBinSave() {
		send("clientDataBinSave");
	}

	/** Auto item settings request state polled by AutoItemLoader: 0 = the reply is there. */
	public static int autoItemNetState;
	/** The reply, in the layout of sendChangeAutoItemData. */
	public static int[] autoItemData;

	public static void loadAutoItemData() {
		send("loadAutoItemData");
	}

	public static int getAutoItemNetState() {
		return autoItemNetState;
	}

	public static int[] getAutoItemData() {
		return autoItemData;
	}

	public static void sendChangeAutoItemData(int type, int itemId, int amount, int hpPercent, int mpPercent, int hpAmount, int mpAmount, int useMode, int targetMode) {
		send("sendChangeAutoItemData", type, itemId, amount, hpPercent, mpPercent, hpAmount, mpAmount, useMode, targetMode);
	}

	// ======================================================================
	// Chat
	// ======================================================================

	public static int chatHistoryComState;
	public static final Map<Integer, Integer> apostoriaStates = new HashMap<Integer, Integer>();
	public static int arucristaPage;

	public static void sendChat(int channel, String text) {
		send("sendChat", channel, text);
	}

	public static void sendChat(int channel, String text, int targetId) {
		send("sendChat", channel, text, targetId);
	}

	public static void getChatLogHistory(int page) {
		send("getChatLogHistory", page);
	}

	public static int getChatHistoryComState() {
		return chatHistoryComState;
	}

	public static void receiveChatLogHistory() {
		send("receiveChatLogHistory");
	}

	public static void requestArucristaPage(int page) {
		send("requestArucristaPage", page);
	}

	public static int getArucristaPage() {
		return arucristaPage;
	}

	public static int getApostoriaState(int id) {
		return get(apostoriaStates, id);
	}

	public static void setApostoriaState(int id, int state) {
		apostoriaStates.put(id, state);
	}

	// ======================================================================
	// Blacklist
	// ======================================================================

	public static final List<BlacklistEntry> blacklist = new ArrayList<BlacklistEntry>();
	public static final List<BlacklistEntry> customerBlacklist = new ArrayList<BlacklistEntry>();
	/** Server change flags (bit 0x20000: blacklist changed). */
	public static long changeFlags;

	public static List<BlacklistEntry> getBlacklist() {
		return new ArrayList<BlacklistEntry>(blacklist);
	}

	public static List<BlacklistEntry> getCustomerBlacklist() {
		return new ArrayList<BlacklistEntry>(customerBlacklist);
	}

	public static long getChangeFlagNotFlagReset() {
		return changeFlags;
	}

	/** The lists are answered at once: the change bit is raised for the program to read them. */
	public static void blacklistList() {
		send("blacklistList");
		changeFlags |= 0x20000L;
	}

	public static void blacklistFull() {
		send("blacklistFull");
		changeFlags |= 0x20000L;
	}

	public static void blacklistAdd(int targetId, String memo) {
		send("blacklistAdd", targetId, memo);
	}

	public static void blacklistErase(int id) {
		send("blacklistErase", id);
	}

	public static void customerBlackListAdd(int targetId, String memo) {
		send("customerBlackListAdd", targetId, memo);
	}

	public static void customerBlackListErase(int id) {
		send("customerBlackListErase", id);
	}

	// ======================================================================
	// Party, friends, guild, party-only area
	// ======================================================================

	/** The bonus jobs of the party-only area. */
	public static class BonusJobInfo {
		public final List<Short> jobIds = new ArrayList<Short>();

		public List<Short> getJobIds() {
			return jobIds;
		}
	}

	/** Counts down the seconds until the bonus jobs change. */
	public static class BonusJobTimer {
		private int remainingSeconds;
		private long start = SystemClock.uptimeMillis();

		public void setRemainingSeconds(int seconds) {
			this.remainingSeconds = seconds;
			this.start = SystemClock.uptimeMillis();
		}

		public int getRemainingSeconds() {
			return this.remainingSeconds;
		}

		/** Takes the whole seconds passed since the last count off the remaining time. */
		public void tick() {
			long now = SystemClock.uptimeMillis();
			while (now - this.start >= 1000L && this.remainingSeconds > 0) {
				this.remainingSeconds--;
				this.start += 1000L;
			}
		}

		/** Counts from now on. */
		public void resetElapsed() {
			this.start = SystemClock.uptimeMillis();
		}
	}

	public static int bonusJobRemainingTime;
	public static int createPartyOnlyAreaResult;
	public static int partyOnlyAreaComState;
	public static BonusJobInfo bonusJobInfo;
	public static PartyOnlyArea partyOnlyAreaInfo;

	public static int getBonusJobRemainingTime() {
		return bonusJobRemainingTime;
	}

	public static int getCreatePartyOnlyAreaResult() {
		return createPartyOnlyAreaResult;
	}

	public static int getPartyOnlyAreaComState() {
		return partyOnlyAreaComState;
	}

	public static BonusJobInfo readBonusJobInfo() {
		return bonusJobInfo;
	}

	public static PartyOnlyArea readPartyOnlyAreaInfo() {
		return partyOnlyAreaInfo;
	}

	public static void createPartyOnlyArea(int worldMapId) {
		send("createPartyOnlyArea", worldMapId);
	}

	public static void requestBonusJobRemainingTime() {
		send("requestBonusJobRemainingTime");
	}

	public static void requestPartyOnlyAreaBonusJob() {
		send("requestPartyOnlyAreaBonusJob");
	}

	public static void requestPartyOnlyAreaInfo() {
		send("requestPartyOnlyAreaInfo");
	}

	public static void requestPartyInvite(int id) {
		send("requestPartyInvite", id);
	}

	public static void partyKick(int index) {
		send("partyKick", index);
	}

	public static void partyRemove() {
		send("partyRemove");
	}

	public static void partyDissolution() {
		send("partyDissolution");
	}

	public static void friendInvite(int targetId) {
		send("friendInvite", targetId);
	}

	public static void friendRemove(int id) {
		send("friendRemove", id);
	}

	public static void guildInvite(int id) {
		send("guildInvite", id);
	}

	public static void guildInviteNew(int id) {
		send("guildInviteNew", id);
	}

	public static void requestGuildInfo() {
		send("requestGuildInfo");
	}

	public static void sendChangeGuildProfile(int timeIndex, int policyIndex, String comment, int activityType) {
		send("sendChangeGuildProfile", timeIndex, policyIndex, comment, activityType);
	}

	public static void initOnlineStatus() {
		send("initOnlineStatus");
	}

	public static void sendPlayerOnlineStatus(int charId, int statusIndex) {
		send("sendPlayerOnlineStatus", charId, statusIndex);
	}

	public static void RequestMultiPlayerOnlineStatus(int[] ids, int length) {
		send("RequestMultiPlayerOnlineStatus", ids, length);
	}

	// ======================================================================
	// Group (recruiting groups and group trade)
	// ======================================================================

	/** One of the account's own characters; registerList fills the list it is given with these. */
	public static class MemberEntry {
		public Monster player;
	}

	/** Per-slot request states: 1 running, 2 result ready; the code writes 3 once handled. */
	public static final Map<Integer, Integer> groupChatStates = new HashMap<Integer, Integer>();
	public static int groupCreateResult;
	public static int groupJoinResult;
	public static int groupRemoveResult;
	public static byte[] groupListData;
	public static byte[] groupListDataNew;

	/** Fills the registered list with the account's own characters (ownCharacters). */
	public static void registerList(List list) {
		for (Monster character : ownCharacters) {
			MemberEntry entry = new MemberEntry();
			entry.player = character;
			list.add(entry);
		}
	}

	public static int getGroupChatState(int slot) {
		return get(groupChatStates, slot);
	}

	public static void setGroupChatState(int slot, int state) {
		groupChatStates.put(slot, state);
	}

	public static int getGroupCreateResult() {
		return groupCreateResult;
	}

	public static int getGroupJoinResult() {
		return groupJoinResult;
	}

	public static int getGroupRemoveResult() {
		return groupRemoveResult;
	}

	public static byte[] getGroupListData() {
		return bytes(groupListData);
	}

	public static byte[] getGroupListDataNew() {
		return bytes(groupListDataNew);
	}

	public static void InitializeGroupChat() {
		send("InitializeGroupChat");
	}

	public static void refreshGroupState() {
		send("refreshGroupState");
	}

	public static void requestGroupInfoNew() {
		send("requestGroupInfoNew");
	}

	public static void requestGroupList(int categoryIndex, int act) {
		send("requestGroupList", categoryIndex, act);
	}

	public static void requestGroupListNew(int categoryIndex, int act) {
		send("requestGroupListNew", categoryIndex, act);
	}

	public static void requestGroupCreate(int categoryIndex, String title, String password, int memberLimit) {
		send("requestGroupCreate", categoryIndex, title, password, memberLimit);
	}

	public static void requestGroupCreateNew(int categoryIndex, String title, String password, int memberLimit) {
		send("requestGroupCreateNew", categoryIndex, title, password, memberLimit);
	}

	public static void requestGroupJoin(int groupId, String password) {
		send("requestGroupJoin", groupId, password);
	}

	public static void requestGroupJoinNew(int groupId, String password) {
		send("requestGroupJoinNew", groupId, password);
	}

	public static void requestGroupInvite(int id) {
		send("requestGroupInvite", id);
	}

	public static void requestGroupInviteNew(int id) {
		send("requestGroupInviteNew", id);
	}

	public static void requestGroupKick(int index) {
		send("requestGroupKick", index);
	}

	public static void requestGroupKickNew(int index) {
		send("requestGroupKickNew", index);
	}

	public static void requestGroupAssignment(int index) {
		send("requestGroupAssignment", index);
	}

	public static void requestGroupAssignmentNew(int index) {
		send("requestGroupAssignmentNew", index);
	}

	public static void requestGroupRemove() {
		send("requestGroupRemove");
	}

	public static void requestGroupRemoveNew() {
		send("requestGroupRemoveNew");
	}

	public static void sendJoinRequest(int targetId) {
		send("sendJoinRequest", targetId);
	}

	public static void requestGroupTradeInit(int groupId) {
		send("requestGroupTradeInit", groupId);
	}

	public static void resetGroupTrade(int groupId) {
		send("resetGroupTrade", groupId);
	}

	public static void resetGroupTradeCancel(int groupId) {
		send("resetGroupTradeCancel", groupId);
	}

	public static void resetGroupDataNew() {
		send("resetGroupDataNew");
	}

	public static void setGroupTradeSettings(int agency, int order, int mode, int selectedIndex, int colorA, int flags, int cursor, int confirmCount, int uid, int uid2) {
		send("setGroupTradeSettings", agency, order, mode, selectedIndex, colorA, flags, cursor, confirmCount, uid, uid2);
	}

	public static void setOrderEquipCrystaItem(int itemId, int slotCount, int atk) {
		send("setOrderEquipCrystaItem", itemId, slotCount, atk);
	}

	public static void groupDesiredSetItem(int itemId, int slot0, int slot1, int slotCount, int atk, int def, int refine, int stars, int flags, int category, int level) {
		send("groupDesiredSetItem", itemId, slot0, slot1, slotCount, atk, def, refine, stars, flags, category, level);
	}

	public static void groupRewardSetItem(int uid, int level) {
		send("groupRewardSetItem", uid, level);
	}

	public static void groupSetItemFlagList(Integer itemId) {
		send("groupSetItemFlagList", itemId);
	}

	public static void groupAgencyClientItem(int uid, int amount) {
		send("groupAgencyClientItem", uid, amount);
	}

	public static void addDesiredClientItem(int uid) {
		send("addDesiredClientItem", uid);
	}

	public static void resetDesiredClientItem() {
		send("resetDesiredClientItem");
	}

	public static void sendDesiredClientItem() {
		send("sendDesiredClientItem");
	}

	// ======================================================================
	// Guild-home mini-game
	// ======================================================================

	public static boolean emergencyParentList;
	public static int changeGuildHomeMiniGameLeaderState;
	public static int gameStartState;
	public static int guildHomeMiniGameGlanceCount;
	public static boolean guildHomeMiniGameJudge;
	public static int guildHomeMiniGameLastParent;
	public static int guildHomeMiniGameLeader;
	public static int guildHomeMiniGameMidwayState;
	public static byte[] guildHomeMiniGameParentList;
	public static byte[] guildHomeMiniGameParticipant;
	public static short guildHomeMiniGamePlayerChoiceRuna;
	public static int guildHomeMiniGamePlayerParentChoiceRuna;
	public static int guildHomeMiniGameRank;
	public static int guildHomeMiniGameRoomNextParent;
	public static int guildHomeMiniGameRoomParent;
	public static byte[] guildHomeMiniGameRunaData;
	public static int guildHomeMiniGameState;
	public static byte[] midwayParticipantData;
	public static int midwayTotalRuna;
	public static int guildHomeMiniGameChangeFlag;

	public static boolean CheckEmergencyParentList() {
		return emergencyParentList;
	}

	public static int GetChangeGuildHomeMiniGameLeaderState() {
		return changeGuildHomeMiniGameLeaderState;
	}

	public static int GetGameStartState() {
		return gameStartState;
	}

	public static int GetGuildHomeMiniGameGlanceCount() {
		return guildHomeMiniGameGlanceCount;
	}

	public static boolean getguildHomeMiniGameJudge() {
		return guildHomeMiniGameJudge;
	}

	public static int GetGuildHomeMiniGameLastParent() {
		return guildHomeMiniGameLastParent;
	}

	public static int GetGuildHomeMiniGameLeader() {
		return guildHomeMiniGameLeader;
	}

	public static int GetGuildHomeMiniGameMidwayState() {
		return guildHomeMiniGameMidwayState;
	}

	public static byte[] GetGuildHomeMiniGameParentList() {
		return bytes(guildHomeMiniGameParentList);
	}

	public static byte[] getguildHomeMiniGameParticipant() {
		return bytes(guildHomeMiniGameParticipant);
	}

	public static short getguildHomeMiniGamePlayerChoiceRuna() {
		return guildHomeMiniGamePlayerChoiceRuna;
	}

	public static int getguildHomeMiniGamePlayerParentChoiceRuna() {
		return guildHomeMiniGamePlayerParentChoiceRuna;
	}

	public static int getguildHomeMiniGameRank() {
		return guildHomeMiniGameRank;
	}

	public static int getguildHomeMiniGameRoomNextParent() {
		return guildHomeMiniGameRoomNextParent;
	}

	public static int getguildHomeMiniGameRoomParent() {
		return guildHomeMiniGameRoomParent;
	}

	public static byte[] GetGuildHomeMiniGameRunaData() {
		return bytes(guildHomeMiniGameRunaData);
	}

	public static int getGuildHomeMiniGameState() {
		return guildHomeMiniGameState;
	}

	/** The leader reports the room's state to the server; it is not the state read above. */
	public static void SetGuildHomeMiniGameState(int state) {
		send("SetGuildHomeMiniGameState", state);
	}

	public static byte[] GetMidwayParticipantData() {
		return bytes(midwayParticipantData);
	}

	public static int GetMidwayTotalRuna() {
		return midwayTotalRuna;
	}

	/** Each change is news once: the read clears the bits (unlike getChangeFlagNotFlagReset). */
	public static int guildHomeMiniGameGetChangeFlag() {
		int flags = guildHomeMiniGameChangeFlag;
		guildHomeMiniGameChangeFlag = 0;
		return flags;
	}

	public static void changeGuildHomeMiniGameReady(boolean ready) {
		send("changeGuildHomeMiniGameReady", ready);
	}

	public static void DeleteGuildHomeMiniGameData() {
		send("DeleteGuildHomeMiniGameData");
	}

	public static void joinguildHomeMiniGame(int targetId, int roomId) {
		send("joinguildHomeMiniGame", targetId, roomId);
	}

	public static void NoticeGuildHomeMiniGameLeaderReady(int state) {
		send("NoticeGuildHomeMiniGameLeaderReady", state);
	}

	public static void quitguildHomeMiniGame(int selfId) {
		send("quitguildHomeMiniGame", selfId);
	}

	public static void RequestGuildHomeMiniGameParentList() {
		send("RequestGuildHomeMiniGameParentList");
	}

	public static void ResetGuildHomeMiniGameData() {
		send("ResetGuildHomeMiniGameData");
	}

	public static void ResetGuildHomeMiniGameRunaData() {
		send("ResetGuildHomeMiniGameRunaData");
	}

	public static void sendguildHomeMiniGameChoiceRuna(int choiceCount, int selectedParent, int runaChoiceCode) {
		send("sendguildHomeMiniGameChoiceRuna", choiceCount, selectedParent, runaChoiceCode);
	}

	public static void sendGuildHomeMiniGameSurvive() {
		send("sendGuildHomeMiniGameSurvive");
	}

	public static void sendNextGuildHomeMiniGameRoomLeader(int targetUuid) {
		send("sendNextGuildHomeMiniGameRoomLeader", targetUuid);
	}

	// ======================================================================
	// Island stall, money, pets, treasure
	// ======================================================================

	/** Per-slot stall request states (slot 5: 2 = ready; the code writes 0 once handled). */
	public static final Map<Integer, Integer> stallStates = new HashMap<Integer, Integer>();
	public static int stallAllocation;
	public static int moneyComState;
	public static Pair<Integer, Long> depositMoney;
	public static int treasureState;
	public static int[] treasurePos = new int[2];
	public static int[] treasureRes = new int[2];

	public static int getStallState(int slot) {
		return get(stallStates, slot);
	}

	public static void setStallState(int slot, int state) {
		stallStates.put(slot, state);
	}

	public static int getStallAllocation() {
		return stallAllocation;
	}

	public static StallData stallData;
	public static ShopOwner shopOwner;
	public static StallManager.MarketInfo marketInfo;

	public static StallData getStallData() {
		return stallData;
	}

	public static ShopOwner getShopOwner() {
		return shopOwner;
	}

	public static StallManager.MarketInfo getMarketInfo() {
		return marketInfo;
	}

	public static void requestStallBuy(short key, short count, int depositFlag) {
		send("requestStallBuy", key, count, depositFlag);
	}

	public static void requestMarketInfo(int itemId, short kind) {
		send("requestMarketInfo", itemId, kind);
	}

	public static void requestStallUpdate(int allocation, StallData data) {
		send("requestStallUpdate", allocation, data);
	}

	public static void requestStallAllocation(int owner, int shelfLevel) {
		send("requestStallAllocation", owner, shelfLevel);
	}

	public static void requestDialogUpdate(String line0, String line1, String line2) {
		send("requestDialogUpdate", line0, line1, line2);
	}

	public static int GetMoneyComState() {
		return moneyComState;
	}

	public static void GetDepositMoneyInfo() {
		send("GetDepositMoneyInfo");
	}

	public static Pair<Integer, Long> getDepositMoney() {
		return depositMoney;
	}

	public static void sendPetSupplement(int islandId, int owner, int unitId, Map supplyMap) {
		send("sendPetSupplement", islandId, owner, unitId, supplyMap);
	}

	public static int getTreasureState() {
		return treasureState;
	}

	/** Acknowledges the polled treasure state. */
	public static void getTreasureStateReset() {
		treasureState = 0;
	}

	public static int[] getTreasurePos() {
		return treasurePos;
	}

	public static int[] getTreasureRes() {
		return treasureRes;
	}

	// ======================================================================
	// Production, strengthening, relic crysta, cultivation
	// ======================================================================

	public static int productState;
	public static ProductResult productResult;
	public static ProductResult upgradeResult;
	public static byte equipStrengthResult;
	public static byte equipAppendResult;
	public static byte[] fortuneInfo;
	/** The six production skill values, level * 100 + progress (a new character's: all 0). */
	public static final Vector<Integer> productionLevels = new Vector<Integer>(Collections.nCopies(6, 0));
	public static final Map<Integer, Integer> productGoodsIds = new HashMap<Integer, Integer>();
	public static final Set<Integer> productPluralRecipes = new HashSet<Integer>();
	public static final Map<Integer, int[]> productProbabilities = new HashMap<Integer, int[]>();
	public static final Set<Integer> productTypeRecipes = new HashSet<Integer>();
	public static final Map<Integer, Integer> recipeLevels = new HashMap<Integer, Integer>();
	/** Keyed by key(skillType, level). */
	public static final Map<String, Vector<IdName>> recipeLists = new HashMap<String, Vector<IdName>>();
	public static final Map<Integer, Vector<ItemCount>> recipeMaterials = new HashMap<Integer, Vector<ItemCount>>();
	public static final Map<Integer, Vector<ItemCount>> recipeSkills = new HashMap<Integer, Vector<ItemCount>>();
	/** findRecipe results, keyed by key(skillType, materials) (materials as TreeMap.toString()). */
	public static final Map<String, Integer> foundRecipes = new HashMap<String, Integer>();
	public static int strengthAndCreateItemConnectState;
	public static int strengthAndCreateItemResult;
	public static byte[] strengthAndCreateItemResultItem;
	/** Keyed by key(smithId, charId). */
	public static final Map<String, byte[]> dbCreateItems = new HashMap<String, byte[]>();
	/** Keyed by key(smithId, charId). */
	public static final Map<String, byte[]> dbStrengthItems = new HashMap<String, byte[]>();
	public static int commonAndNamedRelicCrystaConnectState;
	public static int commonAndNamedRelicCrystaResult;
	public static byte[] commonAndNamedRelicCrystaResultItem;
	public static final Map<Integer, byte[]> dbCommonRelicCrystaItems = new HashMap<Integer, byte[]>();
	public static final Map<Integer, byte[]> dbNamedRelicCrystaItems = new HashMap<Integer, byte[]>();
	public static byte[] dbFadedMemoryItems;
	public static boolean relicCrystaDestoryGreatSuccess;
	public static int relicCrystalDestoryPoint;
	public static int relicGlassComState;
	public static final Map<Integer, Integer> cultivationNetStates = new HashMap<Integer, Integer>();

	public static void ProductInitialize() {
		send("ProductInitialize");
		// The code calls it to end a production so that the state reads idle again.
		productState = 0;
	}

	public static int getProductState() {
		return productState;
	}

	public static void setProductState(int state) {
		productState = state;
	}

	public static ProductResult getProductResult() {
		return productResult;
	}

	public static ProductResult getUpgradeResult() {
		return upgradeResult;
	}

	public static byte getEquipStrengthResult() {
		return equipStrengthResult;
	}

	public static byte getEquipAppendResult() {
		return equipAppendResult;
	}

	public static byte[] getFortuneInfo() {
		return bytes(fortuneInfo);
	}

	public static Vector<Integer> getProductionLevels() {
		return productionLevels;
	}

	public static int getProductGoodsID(int recipeId) {
		return get(productGoodsIds, recipeId);
	}

	public static boolean getProductPlural(int recipeId) {
		return productPluralRecipes.contains(recipeId);
	}

	public static int[] getProductProbability(int recipeId) {
		int[] probability = productProbabilities.get(recipeId);
		return probability == null ? new int[2] : probability;
	}

	public static boolean getProductType(int recipeId) {
		return productTypeRecipes.contains(recipeId);
	}

	public static int getRecipeLevel(int recipeId) {
		return get(recipeLevels, recipeId);
	}

	public static Vector<IdName> getRecipeList(int skillType, int level) {
		Vector<IdName> list = recipeLists.get(key(skillType, level));
		return list == null ? new Vector<IdName>() : list;
	}

	public static Vector<ItemCount> getRecipeMaterials(int recipeId) {
		Vector<ItemCount> list = recipeMaterials.get(recipeId);
		return list == null ? new Vector<ItemCount>() : new Vector<ItemCount>(list);
	}

	public static Vector<ItemCount> getRecipeSkills(int recipeId) {
		Vector<ItemCount> list = recipeSkills.get(recipeId);
		return list == null ? new Vector<ItemCount>() : new Vector<ItemCount>(list);
	}

	public static int findRecipe(int skillType, int[] levels, TreeMap materials) {
		Integer recipe = foundRecipes.get(key(skillType, materials));
		// -1: no recipe matches (ProductionScene.canStartProduct).
		return recipe == null ? -1 : recipe.intValue();
	}

	public static void requestProduct(int recipeId, int count, TreeMap materials) {
		send("requestProduct", recipeId, count, materials);
	}

	public static void sendEquipStrengthMaterialData(int uid, int uid2, int supportUid) {
		send("sendEquipStrengthMaterialData", uid, uid2, supportUid);
	}

	public static void sendEquipAppendMaterialData(int uid, int uid2, int supportUid) {
		send("sendEquipAppendMaterialData", uid, uid2, supportUid);
	}

	public static int getStrengthAndCreateItemConnectState() {
		return strengthAndCreateItemConnectState;
	}

	public static void setStrengthAndCreateItemConnectState(int state) {
		strengthAndCreateItemConnectState = state;
	}

	public static int getStrengthAndCreateItemResult() {
		return strengthAndCreateItemResult;
	}

	public static byte[] getStrengthAndCreateItemResultItem() {
		return bytes(strengthAndCreateItemResultItem);
	}

	/** A smith without recipes of a kind answers a record count of 0. */
	public static byte[] getDBCreateItemAll(int smithId, int charId) {
		return noRecords(dbCreateItems.get(key(smithId, charId)));
	}

	public static byte[] getDBStrengthItemAll(int smithId, int charId) {
		return noRecords(dbStrengthItems.get(key(smithId, charId)));
	}

	private static byte[] noRecords(byte[] data) {
		return data == null ? new byte[4] : data;
	}

	public static void sendCreateItem(int itemId, int smithId, int recipeId) {
		send("sendCreateItem", itemId, smithId, recipeId);
	}

	public static void sendStrengthItem(int uid, int smithId, int recipeId) {
		send("sendStrengthItem", uid, smithId, recipeId);
	}

	public static int getCommonAndNamedRelicCrystaConnectState() {
		return commonAndNamedRelicCrystaConnectState;
	}

	public static void setCommonAndNamedRelicCrystaConnectState(int state) {
		commonAndNamedRelicCrystaConnectState = state;
	}

	public static int getCommonAndNamedRelicCrystaResult() {
		return commonAndNamedRelicCrystaResult;
	}

	public static byte[] getCommonAndNamedRelicCrystaResultItem() {
		return bytes(commonAndNamedRelicCrystaResultItem);
	}

	public static byte[] getDBCommonRelicCrystaItemAll(int accountId) {
		return bytes(dbCommonRelicCrystaItems.get(accountId));
	}

	public static byte[] getDBNamedRelicCrystaItemAll(int accountId) {
		return bytes(dbNamedRelicCrystaItems.get(accountId));
	}

	public static byte[] getDBFadedMemoryItemAll() {
		return bytes(dbFadedMemoryItems);
	}

	public static void sendCommonRelicCrysta(int recipe, int itemId, int itemId2, int itemId3, int subMode) {
		send("sendCommonRelicCrysta", recipe, itemId, itemId2, itemId3, subMode);
	}

	public static void sendNamedRelicCrysta(int recipe, int itemId, int itemId2, int itemId3) {
		send("sendNamedRelicCrysta", recipe, itemId, itemId2, itemId3);
	}

	public static void sendFadedMemory(int itemId, int itemId2) {
		send("sendFadedMemory", itemId, itemId2);
	}

	public static boolean getRelicCrystaDestoryGreatSuccessFlg() {
		return relicCrystaDestoryGreatSuccess;
	}

	public static int getRelicCrystalDestoryPoint() {
		return relicCrystalDestoryPoint;
	}

	public static int getRelicGlassComState() {
		return relicGlassComState;
	}

	public static void sendRelicCrystalDestroy(int relicId, int slotType, int grade, int supportId) {
		send("sendRelicCrystalDestroy", relicId, slotType, grade, supportId);
	}

	public static int getCultivationNetState(int cultivationId) {
		return get(cultivationNetStates, cultivationId);
	}

	public static void setCultivationNetState(int state, int cultivationId) {
		cultivationNetStates.put(cultivationId, state);
	}

	public static void startCultivation(int slot, int valueA, int valueB) {
		send("startCultivation", slot, valueA, valueB);
	}

	// ======================================================================
	// Shop and trade
	// ======================================================================

	public static int shopState;
	public static int shopResult;
	public static TradeManager tradeInfo;
	/** {own state, partner state}. */
	public static int[] tradeState = new int[2];

	public static int getShopState() {
		return shopState;
	}

	public static int getShopResult() {
		return shopResult;
	}

	public static void shopInit() {
		send("shopInit");
	}

	public static void addBuyItem(int itemId, int level) {
		send("addBuyItem", itemId, level);
	}

	public static void addBuyItem2(int itemId, int level) {
		send("addBuyItem2", itemId, level);
	}

	public static void addSellItem(int uid, int level) {
		send("addSellItem", uid, level);
	}

	public static void setBuyMoney(int total) {
		send("setBuyMoney", total);
	}

	public static void setSellMoney(int total) {
		send("setSellMoney", total);
	}

	public static void shopBuy() {
		send("shopBuy");
	}

	public static void shopBuy2() {
		send("shopBuy2");
	}

	public static void shopSell() {
		send("shopSell");
	}

	public static TradeManager getTradeInfo() {
		return tradeInfo;
	}

	public static int[] getTradeState() {
		return tradeState;
	}

	public static void tradeInvite(int usn) {
		send("tradeInvite", usn);
	}

	public static void tradeInit() {
		send("tradeInit");
	}

	public static void tradeResetTerm() {
		send("tradeResetTerm");
	}

	public static void tradeSetItem(int uid, int level) {
		send("tradeSetItem", uid, level);
	}

	public static void tradeSetMoney(int money) {
		send("tradeSetMoney", money);
	}

	public static void tradeItemList() {
		send("tradeItemList");
	}

	public static void tradeDecide() {
		send("tradeDecide");
	}

	public static void tradeFinalDecide() {
		send("tradeFinalDecide");
	}

	public static void tradeCancel() {
		send("tradeCancel");
	}

	public static void tradeTimeOut() {
		send("tradeTimeOut");
	}
}
