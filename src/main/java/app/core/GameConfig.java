/*
 * Build-wide switch values, kept as public static fields that other classes read directly; the
 * class has no methods and no instance state, and the values are set by Java's static
 * initialisation when the class is first used. The fields are public and not final, so the numbers
 * written here are only starting values: any class may overwrite them while the app runs, and
 * later reads see whatever was stored last. Nothing here checks a value's range, so a switch set
 * to 2 or -1 is kept as it is.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The build's feature switches. Every member is a static value that the code reads; nearly all are
 * int switches where 1 turns a feature or layout variant on and 0 leaves it off. The values are
 * those of this build: switches whose comments describe an added feature are on, alternative
 * layouts ("alt", "English") and the "no ..." switches are off. The counts and modes carry the
 * value named in their comment.
 */
public class GameConfig {
	/** Item ids that the item list refuses (ItemListScreen.isNotRestricted); none in this build. */
	public static List<Integer> restrictedItemIds = new ArrayList<Integer>();

	/**
	 * The switches are listed in order of their names by character code, which puts charId before
	 * charaIdFlag. Each one is a separate field that is read by name, so the order does not change
	 * behaviour; keeping it only makes a switch easy to find, and a new switch can go where its
	 * name sorts.
	 */
	public static int accessoryRemoveEnabled = 1;
	public static int accountIdEnabled = 1;
	public static int activeSkillEnabled = 1;
	/**
	 * Stays at 0 because it selects an alternative drawing path. Setting it to 1 at runtime
	 * changes only this field; no other switch in the class is derived from it.
	 */
	public static int altDrawMode = 0;
	public static int altItemLayout = 0;
	public static int altSkillRules = 0;
	public static int altTradeFrames = 0;
	public static int alwaysSendSkillData = 0;
	public static int apostoriaMacroEnabled = 1;
	public static int attackMoveMode = 1;
	public static int auraEffectEnabled = 1;
	public static int autoCancelEffect = 1;
	public static int autoItemEnabled = 1;
	public static int autoTarget = 1;
	public static int autoUseFlag = 1;
	public static int autoUseMode = 1;
	public static int avoffMacroEnabled = 1;
	public static int awakenMacroEnabled = 1;
	public static int battleMoveMode = 1;
	public static int battleStateEnabled = 1;
	public static int blacklistAddEnabled = 1;
	public static int blacklistFlag = 1;
	public static int buffThresholdEnabled = 1;
	public static int bulkBuyMode = 1;
	public static int buttonEffectFlag = 1;
	public static int buybackEnabled = 1;
	public static int categoryAlignRight = 1;
	/** Second argument of getDBCreateItemAll / getDBStrengthItemAll. */
	public static int charId = 0;
	public static int charaIdFlag = 1;
	public static int chargeFavoriteEnabled = 1;
	public static int chargeItemEnabled = 1;
	public static int chargeListAfterUse = 1;
	public static int checkSkillRange = 1;
	public static int clearNearbyValues = 1;
	public static int collectiveUseEnabled = 1;
	/**
	 * One of the few plain switches that start at 0 among neighbours that start at 1. Turning it
	 * on is a matter of storing 1 here; no other field in the class follows it.
	 */
	public static int compactBuffList = 0;
	public static int compactSlots = 1;
	public static int crystaExtractEnabled = 1;
	public static int crystaScrollEnabled = 1;
	public static int detailPopupEnabled = 1;
	public static int directionCompare = 1;
	public static int displayMode = 1;
	public static int dressUpEnabled = 1;
	public static int dressUpPresetEnabled = 1;
	public static int dressUpWeaponEnabled = 1;
	public static int dualChatButtons = 1;
	public static int dualWieldMode = 1;
	public static int emptyListMessageEnabled = 1;
	public static int equipFlags = 1;
	public static int equipMarkEnabled = 1;
	public static int equipOptionSearchEnabled = 1;
	public static int extendedEquip = 1;
	public static int extendedLayout = 1;
	public static int extendedLimits = 1;
	public static int extendedMenuEnabled = 1;
	public static int facingMode = 1;
	/** Fish packs land/fish_1..n downloaded on connect; 0 adds none. */
	public static int fishCount = 0;
	public static int fixedPointCoords = 1;
	public static int friendSortEnabled = 1;
	public static int fullMoveFlag = 1;
	public static int groupMenuMode = 1;
	public static int groupSlotsEnabled = 1;
	public static int groupSubEnabled = 1;
	public static int hasObjTypeFile = 1;
	/**
	 * Starts at 0, unlike the nearby terrain switches terrainCollision and terrainMode further
	 * down, which start at 1. None of these fields refers to another, so each one has to be
	 * changed on its own.
	 */
	public static int heightClampMode = 0;
	public static int hideNames = 0;
	public static int iconMode = 1;
	public static int iconStyle = 1;
	public static int inputDialogMode = 1;
	/** 0 allows everyone, 1 anyone not blacklisted, other values block. */
	public static int interactionMode = 1;
	public static int itemColorMode = 1;
	public static int itemIconDraw = 1;
	public static int jobSkillMode = 1;
	public static int keepKickTargetOnCancel = 1;
	public static int keepTargetOnMove = 1;
	public static int largeItemList = 1;
	/**
	 * Stays at 0, as does layoutVariant on the next line, while layoutVer2 starts at 1. These are
	 * int fields rather than booleans, so they can hold values other than 0 and 1 without any
	 * change to this class.
	 */
	public static int layoutMode = 0;
	public static int layoutVariant = 0;
	public static int layoutVer2 = 1;
	/** Level cap for the level-up congratulation (every 10 levels up to the cap). */
	public static int levelCap = 100;
	public static int localBackup = 1;
	/** 1 runs local sessions that send nothing to the server; this build connects. */
	public static int localMode = 0;
	public static int markBlacklisted = 1;
	public static int marketEnabled = 1;
	public static int mascotFollowMode = 1;
	public static int mascotMode = 1;
	/** Owned counts and shortfall colours are computed in display mode 2. */
	public static int materialDisplayMode = 2;
	public static int menuPanelReset = 1;
	public static int minLevelSync = 1;
	public static int monsterOwnerMode = 1;
	public static int multiSelectEnabled = 1;
	public static int multiSkillMode = 1;
	public static int multiSlotColoring = 1;
	public static int newGroupInviteEnabled = 1;
	public static int newGroupMode = 1;
	public static int newGuildInviteEnabled = 1;
	public static int newQtyLayout = 1;
	public static int newUiEnabled = 1;
	/**
	 * One of the "no ..." switches, which start at 0 so that the feature their name negates stays
	 * in use. Storing 1 here is what turns that feature off.
	 */
	public static int noAutoItemMode = 0;
	public static int noFixedPhrase = 0;
	public static int objectEffectsEnabled = 1;
	public static int onlineStatus = 1;
	public static int onlineStatusEnabled = 1;
	public static int onlineStatusSetting = 1;
	/** Land packs land/pack_1..n downloaded on connect; 0 adds none. */
	public static int packCount = 0;
	public static int pageArrows = 1;
	/** Shortcut pages; the code's own example: 3 gives 10 rows. */
	public static int pageCount = 3;
	public static int partyAlwaysActive = 0;
	public static int partyInviteEnabled = 1;
	public static int partyNames = 0;
	public static int partyOnlyAreaEnabled = 1;
	public static int premiumItemMessage = 1;
	public static int privateChat = 1;
	/** Production detail display mode (2 = detail). */
	public static int productionDetail = 2;
	public static int productionFrameAlt = 0;
	public static int productionLayout2 = 1;
	public static int productionLayout3 = 1;
	public static int productionLayout4 = 1;
	public static int profileEnabled = 1;
	public static int profileFlag = 1;
	public static int quickCastEnabled = 1;
	public static int quickConfirm = 1;
	public static int rangeBonusMode = 1;
	public static int recycleEnabled = 1;
	public static int renderMode = 1;
	public static int reportFlag = 1;
	/** Profile reward threshold compared with ProfileStore counts. */
	public static int rewardThreshold = 0;
	public static int roomNameScroll = 1;
	public static int screenshotMode = 1;
	public static int scrollTitles = 1;
	public static int selectArrowMode = 1;
	public static int selectMenuMode = 1;
	public static int serverSearchEnabled = 1;
	/**
	 * Separate from AssetPaths.getServerType(), which returns 0 from its own code. Changing this
	 * field does not change what that method returns, and the method does not change this field.
	 */
	public static int serverType = 1;
	public static int shiftForShortcutBar = 1;
	public static int shortItemName = 1;
	public static int showAbilityName = 1;
	public static int showAllActors = 0;
	public static int showChainSkill = 1;
	public static int showCourseInfo = 1;
	public static int showItemIcons = 1;
	public static int showMinPage = 1;
	public static int showSkillGauge = 1;
	public static int showStatusGauge = 1;
	public static int showSummonIcon = 1;
	public static int singleItemCost = 1;
	public static int singleTapConfirm = 1;
	public static int skillMacroEnabled = 1;
	/**
	 * Starts at 1 although it is named as a count. As a plain int it can take any other number;
	 * nothing in this class limits it to a range.
	 */
	public static int skillSlotCount = 1;
	public static int skillTimingEnabled = 1;
	public static int slotColorMode = 1;
	public static int smoothMoveFlag = 1;
	public static int soloParty = 0;
	public static int sortItems = 1;
	public static int sortMode = 1;
	public static int splitAbilityName = 1;
	public static int strengtheningPrompt = 1;
	public static int subWeaponEnabled = 1;
	public static int summonEnabled = 1;
	public static int syncLevelMode = 1;
	public static int syncMode = 1;
	public static int targetMarker = 1;
	public static int targetMenuExt = 1;
	public static int targetMenuFull = 1;
	public static int targetMode = 1;
	public static int targetShortcut = 1;
	public static int terrainCollision = 1;
	public static int terrainMode = 1;
	/**
	 * Starts at 0. This class does not use AccountManager's set of centred maps, and that set does
	 * not use this field, so a change to one has no effect on the other.
	 */
	public static int tileCenterMode = 0;
	public static int tradeCheckMode = 0;
	public static int tradeLayout = 1;
	public static int tradeSelectFlag = 1;
	public static int tutorialErrorDialog = 1;
	public static int tutorialRestrictEnabled = 1;
	public static int uiLayout = 1;
	public static int unownedNoticeEnabled = 1;
	public static int useAltItemLayout = 0;
	public static int useAltQtyLayout = 0;
	public static int useChargeSkill = 1;
	public static int useCooldownDecay = 1;
	public static int useCounters = 1;
	public static int useCustomerBlacklist = 1;
	/**
	 * Starts at 0, which matches the base language value 0 that AssetPaths.getLanguage() returns.
	 * The two values are separate: neither one reads the other, so moving the build to English
	 * means changing both.
	 */
	public static int useEnglishLayout = 0;
	public static int useFacingDirection = 1;
	public static int useIndexedNames = 0;
	public static int useNewDialog = 1;
	public static int useSkillAssist = 1;
	public static int useSkillInfo = 1;
	public static int useSkillQueue = 1;
	public static int useSlotIds = 1;
	public static int vendorMode = 1;
	public static int walkCheckMode = 1;
	public static int warnType101 = 1;
	public static int webShopEnabled = 1;
	public static int wideLayout = 1;
	/**
	 * This is the last switch in the class, so the set of switches is exactly the int fields
	 * listed above it. A switch added elsewhere in the program would not be visible through this
	 * class.
	 */
	public static int wrapLongNames = 1;
}
