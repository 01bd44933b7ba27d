/*
 * Runs the commands of an in-game script and keeps the state they work on. Script text is split
 * into lines at each unescaped '/', with %n% replaced by a variable's value. Each line is then
 * sent by its '#' prefix to mission data, the chat log or the message window. Numeric variables
 * are read through getVariable and written through setScriptValue; ids below 300 map to player or
 * session values and higher ids to script arrays. Touch and button handlers set bits in
 * inputFlags, which updateIdleState, consumeDelay and pollSelection later consume and clear. Other
 * helpers register and play effect models, move one script NPC, request warps and write cells of
 * the current map's terrain grid.
 */
package app.relic;
import scene.GameSession;
import app.ui.party.MenuController;
import app.ui.party.SubMenu;

import android.util.Log;
import android.util.SparseArray;

import app.core.ErrorLogger;
import app.core.GameConfig;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.account.AccountManager;

import app.skill.Item;
import app.skill.ItemInfo;
import app.skill.ItemManager;
import data.MonsterData;
import app.skill.PlayerState;
import app.skill.ActiveEffect;
import data.StatusManager;

import app.math.TouchPoint;
import app.math.Vector3;

import input.TextParser;
import app.input.TouchInput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import map.Terrain;

import menu.ChoiceMenu;
import menu.ItemTable;
import menu.MissionData;
import app.group.TouchState;

import game.battle.CharacterState;
import game.battle.Monster;
import app.monster.MonsterManager;

import game.battle.PlayerActor;

import ui.AudioHelper;
import app.ui.party.ChatLog;
import ui.ColorFilter;
import app.ui.party.Painter;
import app.ui.party.SsaView;
import app.ui.party.StateManager;

import app.config.ConfigManager;

/**
 * Extends SubMenu. Each instance holds the state of one running script, but the mob cursor fields
 * below are static and so are shared by every instance.
 */
public class ScriptCommandRunner extends SubMenu {

    /**
     * Both buttons are null until setupChatButtons runs. The second one is created only when
     * GameConfig.dualChatButtons is 1, so code that touches it checks for null first.
     */
    private SsaView chatButton = null;
    private SsaView secondChatButton = null;
    /**
     * Static scan position into mobIds: findMobData starts there and moves it forward by one on
     * each match. resetMobIndex sets it back to 0.
     */
    static int mobIndex = 0;
    static int lastMobId = 0;
    /**
     * Mob ids that findMobData walks in order. It is shared across instances and emptied by
     * clearMobIds.
     */
    public static List<Integer> mobIds = new ArrayList<Integer>();

    /**
     * The choice list shown while windowFlags bit 2 is set. updateTick draws it, handleListTap
     * feeds it touches, pollSelection reads and closes it, and showMessage(null, false) also
     * closes it.
     */
    ChoiceMenu questManager = new ChoiceMenu();
    byte scriptState = 0;
    int scriptTimer = 0;
    boolean scriptPaused = false;
    int scriptLine = 0;
    long startMillis = 0L;
    long lastMillis = 0L;
    long waitMillis = 0L;
    long[] logTimes = new long[64];
    int[] logIds = new int[64];
    byte[] logTypes = new byte[64];
    String[] logTexts = new String[64];
    String[] speakerNames = new String[3];
    String currentText = "";
    boolean textDirty = false;
    int textLineCount = 0;
    String[] textLines = new String[10];
    SparseArray stringTable = null;
    SparseArray intTable = null;
    SparseArray byteTable = null;
    SparseArray objectTable = null;
    String[] partyMessages = new String[2];
    byte[] partyMessageColors = new byte[2];
    boolean shopOpen = false;
    byte shopType = 0;
    boolean bankOpen = false;
    byte bankType = 0;
    int bankMoney = 0;
    boolean tradeOpen = false;
    byte tradeType = 0;
    byte tradeState = 0;
    String tradeName = null;
    String tradeMessage = null;
    byte inputType = 0;
    byte[] inputBuffer = null;
    int inputMaxLength = 4;
    boolean positionChanged = false;
    byte moneyDisplayType = 0;
    byte moneyUpdated = 0;
    int selectedItem = -1;
    int selectPage = 0;
    int selectCount = 0;
    int menuType = 0;
    int menuResult = 0;
    String[] choiceLabels = new String[20];
    String[] messageLines = new String[20];
    int[] choiceValues = new int[20];
    int selectScroll = 0;
    int arrowFrame = 0;
    int windowFlags = 0;
    int cursorX = 0;
    int cursorY = 0;
    int cursorWidth = 0;
    int cursorHeight = 0;
    int scrollOffset = 0;
    int scrollMax = 0;
    int selectPageMax = 0;
    int selectMin = 0;
    String numberText = "0";
    boolean keepMessage = false;
    boolean jumpDone = false;
    int[] choiceIds = null;
    int[] choiceFlags = null;
    int[] choiceIcons = null;
    Random random = null;

    /** Result registers of the commands that answer (#QK, equipment, item name ...). */
    int[] intResults = new int[1];
    String[] textResults = new String[1];
    /** 0x10 decision, 0x80 first chat button, 0x40 second chat button. */
    int inputFlags = 0;
    /** 0 waiting for the player, 1 running after a chat request, 2..4 busy (4 waits for the fade). */
    int runState = 0;
    /**
     * Frames still to wait. consumeDelay counts it down once per call, and a chat request in
     * updateIdleState resets it to 0.
     */
    int waitFrames = 0;
    int debugCode = 0;
    /** Left, top, width, height of the tap the script waits for; all 0 takes any touch. */
    int[] tapRegion = new int[4];
    /**
     * processTouchInput tests touches against tapRegion only while this is set. consumeDelay
     * clears both this and tapped after reporting one tap, so each wait accepts a single tap.
     */
    boolean tapRegionActive = false;
    boolean tapped = false;
    /** Effect model names registered by the script, and the timers of the 200 effect slots. */
    int effectCount = 0;
    /**
     * Added to (modelId % 1000) when showEffect maps a model id of 1000 or more onto the registry.
     */
    int effectOffset = 0;
    String[] effectModels = new String[200];
    int[] effectTimers = new int[200];
    /** Object slots the script places and moves (NPC positions, targets, motions, timers). */
    static final int OBJECT_SLOTS = 32;
    /**
     * The single NPC the script shows. It is drawn only while npcName is non-empty and hit-tested
     * by isTouchOnTarget.
     */
    Npc npcObject = new Npc();
    String npcName = "";
    /**
     * Fade-in value that updateTick raises by 50 per tick, capped at 255, while npcName is set.
     * processNpcRequest only moves the NPC when this equals exactly 5.
     */
    int npcAlpha = 0;
    /**
     * Index into npcX/npcY/npcZ used by processNpcRequest; -1 means no slot is chosen.
     */
    int npcSlot = -1;
    float[] npcX = new float[OBJECT_SLOTS];
    float[] npcY = new float[OBJECT_SLOTS];
    float[] npcZ = new float[OBJECT_SLOTS];
    /**
     * Index into targetTypes; -1 means no target. isTouchOnTarget only reacts when the entry at
     * this index is 8 and targetLocked is false.
     */
    int targetIndex = -1;
    int[] targetTypes = new int[OBJECT_SLOTS];
    boolean targetLocked = false;
    int[] motionIds = new int[OBJECT_SLOTS];
    int[] motionFrames = new int[OBJECT_SLOTS];
    int[] motionTimers = new int[OBJECT_SLOTS];
    /**
     * Maps a slot number to the row of slotTimers/slotFrames/slotValues that resetSlot writes.
     */
    byte[] slotIndices = new byte[OBJECT_SLOTS];
    byte[] slotTimers = new byte[OBJECT_SLOTS];
    byte[] slotFrames = new byte[OBJECT_SLOTS];
    byte[] slotValues = new byte[OBJECT_SLOTS];
    {
        for (int i = 0; i < OBJECT_SLOTS; i++) {
            slotIndices[i] = (byte) i;
        }
    }
    /** Flag bytes of the 20 entries per row; bit 0x20 is read by variable 26. */
    byte[][] flagTable = new byte[OBJECT_SLOTS][20];
    /**
     * Row of flagTable that variable 26 scans.
     */
    int flagRow = 0;
    /** The 13 values of the colour filter last applied. */
    int[] colorParams = new int[13];
    /**
     * Set by script variable 22. Variables 22 and 33 turn lightingOn off when written with 1, and
     * on for any other value.
     */
    int lightLevel = 0;
    boolean lightingOn = true;
    /** Script variables 300..9999 (e.g. -2005 as a coordinate reads variable 2005). */
    int[] scriptValues = new int[10000 - 300];
    /**
     * Indexed like scriptValues (id - 300) and filled by setScriptValue.
     */
    int[] scriptDeltas = new int[10000 - 300];
    /**
     * Written by variable 1. A negative value is stored as Integer.MAX_VALUE, and moneyUpdated is
     * raised on every write.
     */
    int money = 0;
    int scriptExp = 0;
    int scriptPoints = 0;
    int scriptCounter = 0;
    int scriptStage = 0;
    /**
     * Raised after updateEquipment writes a slot value, even when no item was found.
     */
    boolean equipmentDirty = false;
    /**
     * Recorded by jumpTo together with jumpFlag 1. jumpDone is cleared at the same moment for
     * whatever consumes the jump.
     */
    int jumpLabel = 0;
    int jumpFlag = 0;
    /** Requested warp; coordinates are kept x256. */
    boolean warpPending = false;
    int warpMapId = 0;
    int warpX = 0;
    int warpZ = 0;
    int warpMode = 0;
    int warpFadeType = 0;
    int fadeType = 0;
    /**
     * Target of the last warp, in the same x256 units as warpX/warpZ. warpTo falls back to it when
     * given a map id outside 100..1000000.
     */
    int lastWarpMapId = 0;
    int lastWarpX = 0;
    int lastWarpZ = 0;

    /**
     * The NPC a script shows: its model at a position. It is on screen while its projected point
     * lies inside the screen in front of the far plane.
     */
    static class Npc {
        /**
         * The vector is final and moveTo copies components into it, so getPosition hands out the
         * live vector that the renderer and hit test read.
         */
        private final Vector3 position = new Vector3(0.0F, 0.0F, 0.0F);
        private final Vector3 rotation = new Vector3(0.0F, 0.0F, 0.0F);
        private final CharacterState model = new CharacterState();

        boolean isOnScreen() {
            Vector3 screen = Vector3.toScreen(position);
            return screen.z < 1.0F && screen.x >= 0 && screen.x < Painter.getScreenWidth()
                    && screen.y >= 0 && screen.y < Painter.getScreenHeight();
        }

        Vector3 getPosition() {
            return position;
        }

        /**
         * Copies the components instead of keeping the argument, so a caller may reuse or change
         * its vector afterwards.
         */
        void moveTo(Vector3 to) {
            position.x = to.x;
            position.y = to.y;
            position.z = to.z;
        }

        void draw() {
            model.render(position, rotation, 0.0F, 0, 0, true);
        }
    }

    public void onFloatEvent(int eventCode, int originId, float value, int flags) {
    }

    void onClear() {
    }

    /**
     * Each button is 64x32 scaled by the screen scale. The first sits at the top right, with x =
     * width - width*48/480; for a 960-pixel screen that is 960 - 96 = 864. The second sits at the
     * top left.
     */
    public void setupChatButtons() {
        chatButton = new SsaView();
        chatButton.load("ui.zip", "ui/icon/chat2.dat");

        chatButton.setSize((int) (Painter.getScreenScale().getScaleX() * 64.0F), (int) (Painter.getScreenScale().getScaleY() * 32.0F));
        chatButton.setPosition(Painter.getScreenWidth() - (int) (Painter.getScreenWidth() * 48 / 480.0F), 0);
        if (GameConfig.dualChatButtons == 1) {
            secondChatButton = new SsaView();
            secondChatButton.load("ui.zip", "ui/icon/chat2.dat");

            secondChatButton.setSize((int) (Painter.getScreenScale().getScaleX() * 64.0F), (int) (Painter.getScreenScale().getScaleY() * 32.0F));
            secondChatButton.setPosition(0, 0);
        }
    }

    /**
     * Per-frame update. The message window's visibility follows windowFlags bit 1, the choice list
     * is drawn while bit 2 is set, and page arrows are drawn while bit 4 is set unless
     * GameConfig.selectArrowMode is 1.
     */
    public void updateTick() {
        StateManager stateManager = StateManager.getInstance();

        stateManager.setVisible((windowFlags & 1) != 0);

        if (isSelecting()) {
            questManager.draw();
        }

        if (GameConfig.selectArrowMode != 1 && isArrowVisible()) {
            // arrowFrame cycles 0..4 and pushes the arrows outward: "<<" is drawn at x 100 - frame
            // and ">>" at x 140 + frame.
            arrowFrame++;
            if (arrowFrame == 5) {
                arrowFrame = 0;
            }

            // "<<" appears only when a previous page exists (page 1 or more); ">>" appears while
            // selectPage is below selectPageMax.
            if (selectPage >= 1) {
                Painter.drawString("<<", 100 - arrowFrame, 90);
            }
            if (selectPage < selectPageMax) {
                Painter.drawString(">>", 140 + arrowFrame, 90);
            }

            Painter.drawString(ISFramework.getString("determined"), 120, 103);
            Painter.drawString(ISFramework.getString("cancellation"), 120, 116);
        }

        try {
            // Fade-in: starting from 0 the alpha goes 50, 100, 150, 200, 250, then 300 is clamped
            // to 255 on the sixth tick.
            if (npcName.length() != 0) {
                npcAlpha += 50;
                if (npcAlpha > 255) {
                    npcAlpha = 255;
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "np_r");
        }

        // ----------------------
        //  チャットボタン更新
        // ----------------------
        try {
            // Null until setupChatButtons has run.
            if (chatButton != null) {
                chatButton.update();
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "sk_b");
        }
    }

    /**
     * Equipment slot operations driven by a script. args[0] is the equipment index passed to
     * getEquipSlot, args[1] a slot index, args[2] a value and args[3] the operation. Answers go to
     * intResults[0] and textResults[0].
     */
    public void updateEquipment(int[] args) {
        ItemManager itemManager = ItemManager.getInstance();
        PlayerActor player = PlayerActor.getInstance();
        // 第1引数でインデックス別アイテムID的なものを取得
        Item item = itemManager.findItemAny(player.getEquipSlot(args[0]));

        switch (args[3]) {
            case 0: {
                // Stored slot values are offset by 20000 and clamped at 0, so 20150 stores 150 and
                // 19999 stores 0. The subtraction writes back into the caller's args array.
                if ((args[2] -= 20000) < 0) {
                    args[2] = 0;
                }
                if (item != null) {
                    int[] slots = item.getSlots();
                    slots[args[1]] = args[2];
                    item.setSlots(slots);
                }
                equipmentDirty = true;
                break;
            }
            case 1: {
                if (item != null) {
                    // Answers the item's slot count, or 0 when the equipment has no item.
                    intResults[0] = item.getSlotCount();
                } else {
                    intResults[0] = 0;
                }
                break;
            }
            case 2: {
                // Answers 1 for an empty slot (value 0) and 0 for a filled one. With no item, or
                // an index past the end, intResults keeps its previous value.
                if (item != null && args[1] <= item.getSlots().length - 1) {
                    if (item.getSlots()[args[1]] == 0) {
                        intResults[0] = 1;
                    } else {
                        intResults[0] = 0;
                    }
                }
                break;
            }
            case 3: {
                // Resizes the slot array to args[1] entries, at least 1. Leading values are kept
                // and new entries start at 0: [5,7,9] resized to 2 gives [5,7], and resized to 4
                // gives [5,7,9,0].
                if (args[1] == 0) {
                    args[1] = 1;
                }
                if (item != null) {
                    int[] resized = new int[args[1]];
                    int[] slots = item.getSlots();
                    for (int i = 0; i < args[1] && i < slots.length; i++) {
                        resized[i] = slots[i];
                    }
                    item.setSlots(resized);
                }
                break;
            }
            case 4: {
                // Only slots 0 and 1 are read. A positive id answers that id with its native item
                // name; anything else answers 0 with the localized no-equipment text.
                if (args[1] <= 1 && item != null) {
                    int[] slots = item.getSlots();
                    intResults[0] = slots[args[1]];
                    if (intResults[0] >= 1) {
                        ItemInfo info = NativeConnection.getItemInfo(intResults[0]);
                        textResults[0] = info.name;
                    } else {
                        intResults[0] = 0;
                        textResults[0] = ISFramework.getString("genius_no_equip");
                    }
                }
                break;
            }
        }
    }

    /**
     * Computes a refining cost into intResults[0] and textResults[0]. iArr[0] picks the weapon (0)
     * or equipment slot 0 or 1 (1, 2); any other value returns without touching the results. -2
     * means no equipment or a target level not above the current refine; -1 means refine is
     * already 9 or more.
     */
    public void refreshEquipInfo(int index, int[] iArr) {
        int characterIndex;
        switch (iArr[0]) {
            case 0:
                characterIndex = PlayerActor.getInstance().getWeaponItemId();
                break;
            case 1:
                characterIndex = PlayerActor.getInstance().getEquipSlot(0);
                break;
            case 2:
                characterIndex = PlayerActor.getInstance().getEquipSlot(1);
                break;
            default:
                return; // Invalid index
        }
        Item equipment = PlayerActor.getInstance().getEquipment(characterIndex);
        if (equipment == null) {
            intResults[0] = -2;
            return;
        }
        // Level check
        if (iArr[3] <= equipment.getRefine()) {
            // A target of -1 skips the level check; any other target at or below the current
            // refine answers -2.
            if (iArr[3] != -1) {
                intResults[0] = -2;
                return;
            }
        }
        // Refine limit check
        if (equipment.getRefine() >= 9) {
            intResults[0] = -1;
            return;
        }
        // With base iArr[1] = 100, level 3 and factor iArr[2] = 10, kinds 0 and 1 cost 100 +
        // 3*3*10 = 190, and kind 2 costs 100 + 3*10 = 130. The text is the localized prefix, then
        // the cost, then "S".
        switch (iArr[0]) {
            case 0:
            case 1:
                intResults[0] = iArr[1] + equipment.getLevel() * equipment.getLevel() * iArr[2];
                break;

            case 2:
                intResults[0] = iArr[1] + equipment.getLevel() * iArr[2];
                break;

            default:
                intResults[0] = -1;
                return;
        }
        textResults[0] = ISFramework.getString("genius_refining_cost") + intResults[0] + "S";
    }

    byte dialogType = 0;
    String dialogTitle = null;
    String dialogText = null;

    byte numberInputType = 0;
    byte[] numberDigits = new byte[16];
    byte nameInputType = 0;
    String nameInput = null;

    byte[] nameBuffer = null;
    byte confirmType = 0;

    boolean confirmResult = false;
    int rankingType = 0;
    int rankingPage = 0;
    int rankingCount = 0;
    long rankingTime = 0L;
    int listType = 0;
    int listPage = 0;

    int listCount = 0;

    long[] listIds = null;
    byte[] listFlags = null;
    String[] listNames = null;
    String[] listTexts = null;
    int[] listValues = null;
    String[] listIcons = null;
    int[] listPrices = null;
    int[] listCounts = null;
    byte[] listTypes = null;

    /**
     * When non-null, variables 12, 13 and 27 read this point instead of the player's position.
     */
    TouchPoint currentPoint = null;

    /**
     * Tests the decision bit 0x10 that handleButtonInput sets and that consumeDelay and
     * pollSelection clear.
     */
    boolean isFlagSet10() {
        return (inputFlags & 0x10) != 0;
    }

    boolean isFlagSet10Again() {
        return (inputFlags & 0x10) != 0;
    }

    /**
     * Per-frame touch handling. Chat taps become request bits in inputFlags, and a press inside
     * tapRegion sets tapped for consumeDelay.
     */
    public void processTouchInput() {
        StateManager.getInstance().update();

        int qItemCount = ItemTable.getInstance().getCount();

        // The first button needs an ItemTable count above 0 and the second a count below 2, so a
        // count of 1 allows either, 0 only the second and 2 or more only the first. Both also need
        // chat enabled, a fresh press on pointer 0 and runState 0, and the first button is checked
        // first.
        if (qItemCount > 0 && GameSession.getInstance().isChatEnabled()
                && TouchInput.getAction(0) == TouchInput.PointerAction.DOWN
                && chatButton.contains(TouchInput.getPoint(0))
                && runState == 0) {
            ISFramework.touchEffect((int) TouchInput.getPoint(0).x, (int) TouchInput.getPoint(0).y);
            inputFlags |= 0x80;
        } else {
            if (qItemCount < 2 && GameSession.getInstance().isChatEnabled() && TouchInput.getAction(0) == TouchInput.PointerAction.DOWN && secondChatButton != null && secondChatButton.contains(TouchInput.getPoint(0)) && runState == 0) {
                ISFramework.touchEffect((int) TouchInput.getPoint(0).x, (int) TouchInput.getPoint(0).y);
                inputFlags |= 0x40;
            }
        }

        // Only presses (DOWN) go on to the tap-region test.
        if (TouchInput.getAction(0) != TouchInput.PointerAction.DOWN) {
            return;
        }

        if (tapRegionActive) {
            if (tapRegion[0] != 0 || tapRegion[1] != 0 || tapRegion[2] != 0 || tapRegion[3] != 0) {
                int left = tapRegion[0];
                int top = tapRegion[1];
                int width = tapRegion[2];
                int height = tapRegion[3];
                int touchX = (int) TouchInput.getPoint(0).x;
                int touchY = (int) TouchInput.getPoint(0).y;
                // Strict bounds: for region (10, 20, 100, 50), x must be 11..109 and y 21..69, so
                // touches on the border do not count.
                if (touchX > left && touchX < left + width && touchY > top && touchY < top + height) {
                    tapped = true;
                }
            } else {
                tapped = true;
            }
        }
    }

    /**
     * Consumes chat requests and starts a script run. runState 4 holds until the fade level
     * reaches 0 or 255 or more; it then returns to 0, and the same call goes on to handle input.
     */
    public void updateIdleState() {
        int itemType;

        if (runState == 4) {
            if (MenuController.getFadeLevel() == 0 || MenuController.getFadeLevel() >= 255) {
                runState = 0;
            }
        }

        // States 2 to 4 leave the request bits untouched, so a tap made while busy is handled once
        // the runner is idle.
        if (runState == 2 || runState == 3 || runState == 4) {
            return;
        }

        itemType = menuType;

        // 0x80 is always cleared here, and 0x40 is cleared only with dual buttons. The bits are
        // cleared even when runState is 1 or menuType ignores the request, so such requests are
        // dropped, not queued.
        if ((inputFlags & 0x80) != 0 || GameConfig.dualChatButtons == 1 && (inputFlags & 0x40) != 0) {
            inputFlags &= ~0x80;
            if (GameConfig.dualChatButtons == 1) {
                inputFlags &= ~0xc0;
            }
            if (runState == 0) {
                switch (itemType) {
                    case 3:
                    case 4:
                    case 5:
                    case 8:
                    case 9:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        break;
                    // Menu types not listed above start a run: type 1 closes the window, type 2
                    // also hides the message, then runState becomes 1 and the menu and wait
                    // counters reset.
                    default:
                        if (itemType == 1) {
                            StateManager.getInstance().close();
                        }
                        if (menuType == 2) {
                            showMessage(null, false);
                            StateManager.getInstance().close();
                        }
                        runState = 1;
                        menuType = 0;
                        waitFrames = 0;
                        break;
                }
            }
        }
    }

    /**
     * While the choice list is active it takes the touch and refreshes; true tells the caller the
     * touch was used.
     */
    public boolean handleListTap(float x, float y, TouchState touchState) {
        if (questManager.isActive()) {
            questManager.onTouch(touchState);
            questManager.refresh();
            return true;
        }
        return false;
    }

    /**
     * Looks for the next mob id, from mobIndex on, whose (mobType, id) pair is a key of the
     * monster table. It runs only when GameConfig.objectEffectsEnabled is 1.
     */
    public void findMobData(Monster monster, int mobType) {
        if (GameConfig.objectEffectsEnabled == 1) {
            HashMap map = MonsterManager.getInstance().getMobTable();
            if (map == null) {
                Log.i("hanako", "listエラー");
                return;
            }

            int j = mobIndex;
            while (j < mobIds.size()) {
                Integer mobId = mobIds.get(j);
                int id = mobId;
                ArrayList<Integer> arrayList = new ArrayList<>();
                // A fresh two-element list works as the lookup key because List equals and
                // hashCode compare elements, so [mobType, mobId] matches any equal stored list.
                Collections.addAll(arrayList, new Integer[]{mobType, mobId});
                if (!map.containsKey(arrayList) || lastMobId == id) {
                    lastMobId = id;
                    j++;
                    continue;
                }
                // On a match mobIndex advances by one, or returns to 0 once it is past the list
                // size. Ids that are missing or equal to lastMobId are skipped and become
                // lastMobId.
                if (mobIndex <= mobIds.size()) {
                    mobIndex++;
                } else {
                    mobIndex = 0;
                }
                break;
            }
            Log.i("hanako", "mobdataエラー");
        }
    }

    // ----------------------
    //  コマンドマクロ実行系
    // ----------------------
    public void runScriptLine(String line) {
        // Dispatch on the first characters: '#Q' lines go to mission data, '#GM' and '#L' to the
        // chat log, and other '#' lines and plain text to the message window with line type 10000.
        String[] args;
        if (line == null || line.length() == 0)
            return;

        if (line.charAt(0) == '#') {
            switch (line.charAt(1)) {
                case 'Q':
                    onTickEnd();
                    switch (line.charAt(2)) {
                        case 'M':
                            // Arguments start at offset 4, after "#QM" and one separator, and the
                            // last one takes the rest: "#QM 1,2,#5" gives category 1, id 2 and the
                            // text of text variable 5.
                            args = splitArgs(line.substring(4), 0, ',', 3);
                            if (args[2].charAt(0) == '#') {
                                args[2] = resolveText(args[2]);
                            }
                            sendMessageCommand(TextParser.toInt(args[0]), TextParser.toInt(args[1]), args[2]);
                            return;

                        case 'K':
                            // "#QK" is followed by a letter and the arguments start at offset 5. A
                            // adds a kill target both natively and in MissionData, with the
                            // MissionData answer in intResults; S and U add a system target, U as
                            // urgent; C answers a text check in intResults.
                            switch (line.charAt(3)) {
                                case 'A':
                                    args = splitArgs(line.substring(5), 0, ',', 4);
                                    NativeConnection.AddMissionKillMonster(args[2], TextParser.toInt(args[3]));
                                    intResults[0] = addMissionKill(TextParser.toInt(args[0]), TextParser.toInt(args[1]), args[2], TextParser.toInt(args[3]));
                                    return;

                                case 'S':
                                    args = splitArgs(line.substring(5), 0, ',', 4);
                                    sendSystemCommand(TextParser.toInt(args[0]), TextParser.toInt(args[1]), args[2], TextParser.toInt(args[3]));
                                    return;

                                case 'U':
                                    args = splitArgs(line.substring(5), 0, ',', 4);
                                    sendUrgentSystemCommand(TextParser.toInt(args[0]), TextParser.toInt(args[1]), args[2], TextParser.toInt(args[3]));
                                    return;

                                case 'C':
                                    args = splitArgs(line.substring(5), 0, ',', 3);
                                    intResults[0] = queryMissionByText(TextParser.toInt(args[0]), TextParser.toInt(args[1]), args[2]);
                                    return;
                            }
                            return;

                        case 'T':
                            args = splitArgs(line.substring(4), 0, ',', 3);
                            sendTextCommand(TextParser.toInt(args[0]), TextParser.toInt(args[1]), args[2]);
                            return;

                        case 'I':
                            args = splitArgs(line.substring(4), 0, ',', 5);
                            sendStringCommand(TextParser.toInt(args[0]), TextParser.toInt(args[1]), TextParser.toInt(args[2]), args[3], TextParser.toInt(args[4]));
                            return;
                    }
                    return;

                case 'S':
                    line.substring(3);
                    return;

                case 'G':
                    // Runs only while the player flag is enabled. The text gets a "CLIENT_" prefix
                    // before it is logged.
                    if (line.charAt(2) == 'M' && PlayerActor.getInstance().isFlagEnabled()) {
                        args = splitArgs(line.substring(4), 0, ',', 2);
                        args[1] = "CLIENT_" + args[1];
                        // On log-channel maps some channels are remapped (11→19, 12→20, 13→6,
                        // 14→13, 15→21, 16→11, 6→12); other channels and other maps keep the given
                        // number.
                        if (AccountManager.isLogChannelMap(ConfigManager.getInstance().getMapId())) {
                            switch (TextParser.toInt(args[0])) {
                                case 11:
                                    ChatLog.getInstance().addMessage(19, 0, args[1]);
                                    return;

                                case 12:
                                    ChatLog.getInstance().addMessage(20, 0, args[1]);
                                    return;

                                case 13:
                                    ChatLog.getInstance().addMessage(6, 0, args[1]);
                                    return;

                                case 14:
                                    ChatLog.getInstance().addMessage(13, 0, args[1]);
                                    return;

                                case 15:
                                    ChatLog.getInstance().addMessage(21, 0, args[1]);
                                    return;

                                case 16:
                                    ChatLog.getInstance().addMessage(11, 0, args[1]);
                                    return;

                                case 6:
                                    ChatLog.getInstance().addMessage(12, 0, args[1]);
                                    return;
                            }
                            ChatLog.getInstance().addMessage(TextParser.toInt(args[0]), 0, args[1]);
                            return;
                        }
                        ChatLog.getInstance().addMessage(TextParser.toInt(args[0]), 0, args[1]);
                        return;
                    }
                    return;

                case 'F':
                    if (line.charAt(2) == 'P') {
                        splitArgs(line.substring(4), 0, ',', 4);
                        return;
                    }
                    return;

                case 'L': {
                    String body = line.substring(3);
                    String[] target = splitArgs(body, 0, ',', 2);
                    // '@n' is replaced by the number in variable n before the '#n' text lookup.
                    // The number cannot start with '#', so only one of the two replacements
                    // applies.
                    if (target[1].charAt(0) == '@') {
                        target[1] = Integer.toString(getVariable(TextParser.toInt(target[1].substring(1))));
                    }
                    if (target[1].charAt(0) == '#') {
                        target[1] = resolveText(target[1]);
                    }
                    // 12304 は '【'
                    if (body.indexOf(12304) != -1) {
                        ChatLog.getInstance().addBanner(target[1]);
                        return;
                    }
                    // Same channel remapping as '#GM', but with no prefix and no player-flag
                    // check.
                    if (AccountManager.isLogChannelMap(ConfigManager.getInstance().getMapId())) {
                        switch (TextParser.toInt(target[0])) {
                            case 11:
                                ChatLog.getInstance().addMessage(19, 0, target[1]);
                                return;

                            case 12:
                                ChatLog.getInstance().addMessage(20, 0, target[1]);
                                return;

                            case 13:
                                ChatLog.getInstance().addMessage(6, 0, target[1]);
                                return;

                            case 14:
                                ChatLog.getInstance().addMessage(13, 0, target[1]);
                                return;

                            case 15:
                                ChatLog.getInstance().addMessage(21, 0, target[1]);
                                return;

                            case 16:
                                ChatLog.getInstance().addMessage(11, 0, target[1]);
                                return;

                            case 6:
                                ChatLog.getInstance().addMessage(12, 0, target[1]);
                                return;
                        }
                        ChatLog.getInstance().addMessage(TextParser.toInt(target[0]), 0, target[1]);
                        return;
                    }
                    ChatLog.getInstance().addMessage(TextParser.toInt(target[0]), 0, target[1]);
                    return;
                }

                // Other '#' lines are shown with the '#' removed and then the window is made
                // visible.
                default:
                    StateManager.getInstance().addLine(10000, 0, line.substring(1));
                    showMessage(messageLines, true);
                    return;
            }
        }

        StateManager.getInstance().addLine(10000, 0, line);
        showMessage(messageLines, true);
    }

    /**
     * Empty hooks: calls such as onTickEnd from '#Q' lines have no effect in this class.
     */
    void onTickEnd() {}
    void onCommandStart(int id, int value) {}
    void onCommandEnd(int id, int value, int option) {}
    void onEffectStart(int id, int x, int y, int z, int option) {}
    void onItemStart(int id) {}
    void onSceneStart(int id) {}
    void onRewardStart(int id) {}
    void onMapStart(int id) {}
    boolean isAlwaysTrue() { return true; }

    void onBatchStart(int command, int[] args) {}

    /**
     * Splits script text into lines and runs each one. With money 120 and 6 not a text variable,
     * "Gold %6%/#L 0,hi" runs "Gold 120" and then "#L 0,hi".
     */
    public void runScriptText(String text) {
        StringBuilder builder = new StringBuilder("");
        boolean escaped = false;
        int i = 0;
        while (i < text.length()) {
            char charAt = text.charAt(i);
            // A backslash escapes the next character, so "\/" and "\%" are copied literally
            // instead of ending a line or starting a variable.
            if (!escaped && charAt == '\\') {
                escaped = true;
                i++;
            } else if (escaped || charAt != '%') {
                if (escaped || charAt != '/') {
                    builder.append(charAt);
                    escaped = false;
                    i++;
                } else {
                    // An unescaped '/' ends the current line, which runs at once before parsing
                    // continues, so earlier lines may change variables that later %n% references
                    // read.
                    runScriptLine(builder.toString());
                    builder = new StringBuilder("");
                    escaped = false;
                    i++;
                }
            } else {
                // Between the two '%' is a variable id. The character decides whether it is a text
                // variable (getTextVariable) or numeric (getVariable), and parsing resumes after
                // the closing '%'.
                i++;
                int end = text.indexOf('%', i);
                int id = TextParser.toInt(text.substring(i, end));
                if (GameSession.getInstance().getCharacter().isTextVariable(id)) {
                    builder.append(getTextVariable(id));
                } else {
                    builder.append(getVariable(id));
                }
                i = end + 1;
                escaped = false;
            }
        }
        runScriptLine(builder.toString());
    }

    /**
     * Splits text from start into count arguments at each separator; the last argument takes the
     * rest, separators included, so "1,2,a,b" in 3 gives "1", "2", "a,b". Missing ones are "".
     */
    String[] splitArgs(String text, int start, char separator, int count) {
        // Every element of the result is filled, so callers may index up to count - 1 without null
        // checks.
        String[] args = new String[count];
        int pos = start;
        for (int i = 0; i < count; i++) {
            int end = i == count - 1 ? -1 : text.indexOf(separator, pos);
            if (pos > text.length()) {
                args[i] = "";
            } else if (end == -1) {
                args[i] = text.substring(pos);
                // Setting pos past the end makes every later argument "", even though the rest was
                // already taken whole.
                pos = text.length() + 1;
            } else {
                args[i] = text.substring(pos, end);
                pos = end + 1;
            }
        }
        return args;
    }

    /** Text variable n; "" when the script has none. Text variables are kept in stringTable. */
    String getTextVariable(int id) {
        // Missing table or missing entry both give "", so unknown '#n' references become empty
        // text.
        Object text = stringTable == null ? null : stringTable.get(id);
        return text == null ? "" : (String) text;
    }

    /** A text reference "#n" reads text variable n. */
    String resolveText(String reference) {
        return getTextVariable(TextParser.toInt(reference.substring(1)));
    }

    // ----------------------
    //  コマンド実行処理群
    // ----------------------
    public int queryServerValue(int category, int id, int param, int option) {
        // This and the wrappers below forward to the MissionData singleton unchanged and return
        // its answer.
        return MissionData.getInstance().queryValue(category, id, param, option);
    }

    /**
     * Kinds 0, 1, 2 and 5 name the weapon, equipment slots 0 and 1 and slot 8; any other kind
     * gives "".
     */
    String getItemName(int type) {
        PlayerActor player = PlayerActor.getInstance();
        switch (type) {
            case 0: {
                return ItemManager.getInstance().findItemAny(player.getWeaponItemId()).getName();
            }

            case 1: {
                return ItemManager.getInstance().findItemAny(player.getEquipSlot(0)).getName();
            }

            case 2: {
                return ItemManager.getInstance().findItemAny(player.getEquipSlot(1)).getName();
            }

            case 5: {
                return ItemManager.getInstance().findItemAny(player.getSlot8()).getName();
            }

            default: {
                return "";
            }
        }
    }

    public int addMissionKill(int category, int id, String monsterName, int count) {
        return MissionData.getInstance().addKillTarget(category, id, monsterName, count);
    }

    public int queryMissionState(int category, int id) {
        return MissionData.getInstance().getState(category, id);
    }

    public int queryMissionWithArg(int category, int id, int arg) {
        return MissionData.getInstance().query(category, id, arg);
    }

    public int queryMissionByText(int category, int id, String text) {
        return MissionData.getInstance().checkText(category, id, text);
    }

    public int queryMissionValue(int category, int id) {
        return MissionData.getInstance().getValue(category, id);
    }

    public int queryMissionFlag() {
        return MissionData.getInstance().getFlag();
    }

    // ----------------------
    //  文字列付き処理
    // ----------------------
    public void sendStringCommand(int category, int id, int param, String text, int option) {
        MissionData.getInstance().addItemTarget(category, id, param, text, option);
    }

    public void sendMessageCommand(int category, int id, String text) {
        MissionData.getInstance().addMessage(category, id, text);
    }

    public void sendTextCommand(int category, int id, String text) {
        MissionData.getInstance().addText(category, id, text);
    }

    /**
     * The system and urgent variants differ only in the final flag passed to addTarget, which '#QK
     * U' sets to true.
     */
    public void sendSystemCommand(int category, int id, String text, int option) {
        MissionData.getInstance().addTarget(category, id, text, option, false);
    }

    public void sendUrgentSystemCommand(int category, int id, String text, int option) {
        MissionData.getInstance().addTarget(category, id, text, option, true);
    }

    public void setMissionState(int key, int state) {
        MissionData.getInstance().setState(key, state);
    }

    // ----------------------
    //  エフェクト・描画系
    // ----------------------
    public void showEffect(float x, float y, int slot, int modelId, int option, int decimals) {
        // A negative slot is a variable reference: -305 reads variable 305, i.e. scriptValues[5].
        if (slot < 0) {
            slot = getVariable(slot * -1);
        }

        String modelName;
        String archive;

        // A negative model id registers "effect_<n>.d4d" in the next of the 200 registry entries;
        // -12 registers "effect_12.d4d". With x and y both 0 the call only registers and returns.
        if (effectCount < 200 && modelId <= -1) {
            modelName = "effect_" + modelId * -1 + ".d4d";
            effectModels[effectCount] = modelName;
            Log.i("Script", "Set Effect Model:" + effectCount + ":" + effectModels[effectCount]);
            effectCount++;
            if (x == 0.0f && y == 0.0f) {
                return;
            }
            archive = "effect.zip";
        } else {
            int mapId = ConfigManager.getInstance().getMapId();
            archive = ConfigManager.getArchiveName(mapId);
            MonsterData monsterData = NativeConnection.getMonsterData(modelId, mapId);

            if (monsterData != null) {
                modelName = "mob_" + monsterData.modelId + ".d4d";
            } else {
                if (modelId >= 1000) {
                    modelId = modelId % 1000 + effectOffset;
                }
                modelName = effectModels[modelId];
                archive = "effect.zip";
            }
        }

        // -1 takes the player's x or z for that axis; both at -1 plays the effect attached to the
        // player rather than at a map point.
        boolean atPlayer = x == -1.0f && y == -1.0f;
        boolean keepX = x == -1.0f;
        if (keepX) {
            x = PlayerActor.getInstance().getPosition().x;
        }
        boolean keepY = y == -1.0f;
        if (keepY) {
            y = PlayerActor.getInstance().getPosition().z;
        }

        // -2000 and below read a variable, so -2005 reads variable 2005. A half tile is added on
        // maps that are not centred when tileCenterMode is 0.
        if (x <= -2000.0f) {
            x = getVariable((int) (x * -1.0f));
            if (!AccountManager.isCenteredMap(ConfigManager.getInstance().getMapId()) && GameConfig.tileCenterMode == 0) {
                x += 0.5f;
            }
        }

        if (y <= -2000.0f) {
            y = getVariable((int) (y * -1.0f));
            if (!AccountManager.isCenteredMap(ConfigManager.getInstance().getMapId()) && GameConfig.tileCenterMode == 0) {
                y += 0.5f;
            }
        }

        // A slot still -1 after the variable lookup takes the slot that AudioHelper.nextSlot
        // gives.
        if (slot == -1) {
            slot = AudioHelper.getInstance().nextSlot();
        }

        // decimals scales coordinates down by 10^decimals: with 2, x = 1250 becomes 12.5, plus the
        // same half-tile rule.
        if (decimals != 0) {
            int gridSize = 1;
            for (int exponent = 0; exponent < decimals; exponent++) {
                gridSize *= 10;
            }

            x /= (float) gridSize;
            y /= (float) gridSize;

            if (!AccountManager.isCenteredMap(ConfigManager.getInstance().getMapId()) && GameConfig.tileCenterMode == 0) {
                x += 0.5f;
                y += 0.5f;
            }
        }

        // 1000 以上の座標は地面の高さを使う指定
        boolean useGroundHeight = false;
        // Applied after decimal scaling, so with decimals 1, 10035 becomes 1003.5 and then 3.5 on
        // the ground-height path.
        if (x >= 1000.0f) {
            x -= 1000.0f;
            useGroundHeight = true;
        }

        if (y >= 1000.0f) {
            y -= 1000.0f;
            useGroundHeight = true;
        }

        // In tileCenterMode 1 the half tile is added at the end, but not to an axis taken from the
        // player's position.
        if (!AccountManager.isCenteredMap(ConfigManager.getInstance().getMapId()) && GameConfig.tileCenterMode == 1) {
            if (!keepX) {
                x += 0.5f;
            }

            if (!keepY) {
                y += 0.5f;
            }
        }

        // Plays only for slots 0..199 and a known model name. The script's y is the map z, and the
        // vertical component comes from the map height or the ground height.
        if (slot >= 0 && slot < 200) {
            Log.i("Script", "Effect Model:" + archive + ":" + modelName);
            if (modelName != null) {
                if (atPlayer) {
                    AudioHelper.getInstance().playOnPlayer(archive, modelName, PlayerActor.getInstance().getPosition(), option, slot);
                } else {
                    if (!useGroundHeight) {
                        AudioHelper.getInstance().playAt(archive, modelName, new Vector3(x, ConfigManager.getInstance().getHeight(x, y), y), option, slot);
                    } else {
                        AudioHelper.getInstance().playAt(archive, modelName, new Vector3(x, ConfigManager.getInstance().getGroundHeight(x, y, true), y), option, slot);
                    }
                }
            }
        }
        // Runs for any slot in range, even when nothing was played.
        if (slot >= 0 && slot < 200) {
            effectTimers[slot] = 0;
        }
    }

    /**
     * Fills cells of the current terrain grid with value after ordering the corners with XOR
     * swaps.
     */
    public void fillRectangle(int x1, int y1, int x2, int y2, int value) {
        Terrain g = ConfigManager.getInstance().getTerrain();
        // (5,3)-(2,7) becomes x 2..5 and y 3..7.
        if (x1 > x2) {
            x1 ^= x2;
            x2 = x1 ^ x2;
            x1 = x1 ^ x2;
        }
        if (y1 > y2) {
            y1 ^= y2;
            y2 = y1 ^ y2;
            y1 = y1 ^ y2;
        }
        // Inclusive maps fill both far edges, giving 4x5 = 20 cells for the example above.
        if (AccountManager.isInclusiveMap(ConfigManager.getInstance().getMapId())) {
            while (y1 <= y2) {
                for (int x = x1; x <= x2; x++) {
                    g.set(x, y1, value);
                }
                y1++;
            }
            return;
        }
        // Other maps stop before x2 and y2: x 2..4 and y 3..6, giving 12 cells.
        while (y1 < y2) {
            for (int x = x1; x < x2; x++) {
                g.set(x, y1, value);
            }
            y1++;
        }
    }

    // ブレゼンハムの直線描画
    public void drawLine(int x1, int y1, int x2, int y2, int value) {
        // Writes a line of cells into the current terrain grid; both endpoints are written before
        // the walk.
        int stepX;
        int dx;
        int stepY;
        int dy;
        int y;
        int x;
        Terrain g = ConfigManager.getInstance().getTerrain();
        g.set(x1, y1, value);
        g.set(x2, y2, value);
        if (x2 > x1) {
            stepX = 1;
        } else {
            stepX = -1;
        }
        if (x2 > x1) {
            dx = x2 - x1;
        } else {
            dx = x1 - x2;
        }
        if (y2 > y1) {
            stepY = 1;
        } else {
            stepY = -1;
        }
        if (y2 > y1) {
            dy = y2 - y1;
        } else {
            dy = y1 - y2;
        }
        // When stepping toward lower values the walk starts one cell before y1 (or x1) and still
        // takes the full count of steps.
        if (stepY < 0) {
            y = y1 - 1;
        } else {
            y = y1;
        }
        if (stepX < 0) {
            x = x1 - 1;
        } else {
            x = x1;
        }
        // At each minor-axis step the cell beside the last one is also written, so the line has no
        // diagonal gaps. (0,0)-(2,2) writes (0,0), (1,0), (1,1), (2,1) and (2,2).
        if (dx >= dy) {
            int error = -dx;
            for (int n = 0; n <= dx; n++) {
                plotCell(x, y, value, g);
                x += stepX;
                error += dy * 2;
                if (error >= 0) {
                    if (n < dx) {
                        plotCell(x, y, value, g);
                    }
                    y += stepY;
                    error -= dx * 2;
                }
            }
            return;
        }
        // Steep branch: the same walk with the axes swapped, stepping y every iteration.
        int error = -dy;
        for (int n = 0; n <= dy; n++) {
            plotCell(x, y, value, g);
            y += stepY;
            error += dx * 2;
            if (error >= 0) {
                if (n < dy) {
                    plotCell(x, y, value, g);
                }
                x += stepX;
                error -= dy * 2;
            }
        }
    }

    public void drawPixel(int x, int y, int value) {
        ConfigManager.getInstance().getTerrain().set(x, y, value);
    }

    /**
     * Opens NPC talk when a touch hits the current target. It needs a target index, no lock and
     * target type 8.
     */
    public boolean isTouchOnTarget(float x, float y) {
        if (targetIndex < 0 || targetLocked || targetTypes[targetIndex] != 8) {
            return false;
        }
        if (npcObject.isOnScreen()) {
            Vector3 screen = Vector3.toScreen(npcObject.getPosition());
            if (screen.z < 1.0f) {
                // Touch y runs the other way from the projected y, hence height minus y. The
                // square half-size shrinks with depth: z 0.9 with unitSize 40 gives 2*0.1*40 = 8
                // pixels.
                int centerY = Painter.getScreenHeight() - ((int) screen.y);
                int radius = (int) ((2.0f * (1.0f - screen.z)) * Painter.unitSize);
                if (x > screen.x - ((float) radius) && x < screen.x + ((float) radius) && y > ((float) (centerY - radius)) && y < ((float) (centerY + radius))) {
                    GameSession.getInstance().openNpcTalk();
                    return true;
                }
            }
        } else {
            // An NPC off screen opens talk without a hit test.
            if (targetTypes[targetIndex] == 8) {
                GameSession.getInstance().openNpcTalk();
                return true;
            }
        }
        return false;
    }

    // ----------------------
    //  数値読み書き系メソッド群
    // ----------------------
    void setServerValue(int value) {
        // Script value written as the player's title id.
        PlayerActor.getInstance().setTitleId(value);
    }

    void setMissionMessage(int index, int kind, String text) {}

    // ----------------------
    //  その他雑多な処理
    // ----------------------
    public void markAction() {
        // Lets other code satisfy a pending tap wait as if the player had tapped.
        tapped = true;
    }

    /**
     * Answers true once when the current wait ends. Checks go in order: a frame countdown, then
     * the decision bit, then a tap in the region.
     */
    boolean consumeDelay() {
        debugCode = 15000;
        // While frames remain, taps and decisions are not checked: waitFrames 3 gives false,
        // false, then true on the third call.
        if (waitFrames > 0) {
            waitFrames--;
            if (waitFrames <= 0) {
                waitFrames = 0;
                return true;
            }
        } else if ((inputFlags & 16) != 0) {
            // -17 has every bit set except 0x10, so only the decision bit is cleared.
            inputFlags &= -17;
            return true;
        } else if (tapRegionActive && tapped) {
            // One tap ends one wait; a new wait needs tapRegionActive set again.
            tapRegionActive = false;
            tapped = false;
            return true;
        }

        return false;
    }

    /**
     * intResults[0] becomes 0 when the item is known and 1, with "", when it is not.
     */
    String lookupItemName(int itemId) {
        intResults[0] = 0;
        ItemInfo itemData = NativeConnection.getItemInfo(itemId);
        if (itemData != null) {
            return itemData.name;
        }
        intResults[0] = 1;
        return "";
    }

    // 見つからない ID は 1000 を引いた ID を試す
    int resolveItemId(int itemId) {
        // Only for a non-zero rank and an id unknown to native data. The id minus 1000 is used
        // when its category has high nibble 0x10 or 0x80 with low nibble 4: unknown 5123 becomes
        // 4123 when 4123 has category 0x14.
        if (PlayerActor.getInstance().getRank() != 0 && NativeConnection.getItemInfo(itemId) == null) {
            int halfItemId = itemId - 1000;
            ItemInfo itemData = NativeConnection.getItemInfo(halfItemId);
            if (itemData != null) {
                boolean isClassItem = ((itemData.category & 0xF0) == 16) & ((itemData.category & 0x0F) == 4);
                if (isClassItem) {
                    itemId = halfItemId;
                }
                boolean isJobChangeItem = ((itemData.category & 0xF0) == 128) & ((itemData.category & 0x0F) == 4);
                if (isJobChangeItem) {
                    itemId = halfItemId;
                }
            }
        }
        return itemId;
    }

    /**
     * Reads script variable id. Known ids below 300 map to player, session or status values, other
     * ids below 300 give 0, and 300 and up read scriptValues.
     */
    int getVariable(int id) {
        int limit = 16;
        int index = 0;
        PlayerActor player = PlayerActor.getInstance();
        switch (id) {
            // 80% of base level plus 16 plus four per bonus level: base 50 and bonus 2 give 40 +
            // 16 + 8 = 64.
            case 31:
            case 32:
                return player.getBaseLevel() * 80 / 100 + 16 + player.getBonusLevel() * 4;
            case 38:
                return GameSession.getInstance().getChannel();
            case 49:
            case 110:
            case 111:
                return 0;
            case 1:
                return player.level;
            case 2:
                return player.experience;
            case 3:
                return player.skillPoints;
            case 4:
                return player.getRank() + 1;
            case 5:
                return player.statPoints;
            case 6:
                return player.money;
            case 7:
                return player.getAttack();
            case 8:
                return player.getDefense();
            case 9:
                return player.getMagicAttack();
            case 10:
                return player.getMagicDefense();
            // The cast applies before the *256, so the fraction is dropped first: x 3.7 gives 768,
            // not 947.
            case 12: {
                TouchPoint point = currentPoint;
                if (point != null) {
                    if (GameConfig.fixedPointCoords == 1) {
                        return (int) point.x * 256;
                    }
                    return (int) point.x;
                }
                if (GameConfig.fixedPointCoords == 1) {
                    return (int) player.getPosition().x * 256;
                }
                return (int) player.getPosition().x;
            }
            case 13: {
                TouchPoint point = currentPoint;
                if (point != null) {
                    if (GameConfig.fixedPointCoords == 1) {
                        return (int) point.y * 256;
                    }
                    return (int) point.y;
                }
                if (GameConfig.fixedPointCoords == 1) {
                    return (int) player.getPosition().z * 256;
                }
                return (int) player.getPosition().z;
            }
            case 14: {
                Item item = ItemManager.getInstance().findItemAny(player.getEquipSlot(1));
                if (item != null) {
                    return item.getDurability();
                }
                return 0;
            }
            case 15:
                return player.strength;
            case 16:
                return player.dexterity;
            case 17:
                return player.intelligence;
            case 18:
                return player.vitality;
            case 19:
                return player.agility;
            case 20:
                return player.luck;
            case 21:
                return 240;
            case 23:
                return PlayerState.getInstance().getRoster().getEntries().size();
            case 24:
            case 25:
                return GameSession.getInstance().getCharacter().rankPoints;
            case 26:
                // 1 when any of the 20 flags in flagRow has bit 0x20, else 0.
                for (int i = 0; i < 20; i++) {
                    if ((flagTable[flagRow][i] & 0x20) != 0) {
                        return 1;
                    }
                }
                return 0;
            // Height times 10 minus 1, truncated: 2.5 gives 24.
            case 27: {
                float height;
                if (currentPoint != null) {
                    ConfigManager configManager = ConfigManager.getInstance();
                    TouchPoint point = currentPoint;
                    height = configManager.getHeight(point.x, point.y);
                } else {
                    height = player.getPosition().y;
                }
                return (int) (height * 10.0F - 1.0F);
            }
            // The limit depends on job: 19 and 115 give 12, 83 keeps 16, 99 gives 14, 131 gives
            // 13, and others 9999. One is taken per 12 vitality, with 0 as the floor: job 99 with
            // vitality 30 gives 14 - 2 = 12.
            case 28: {
                int job = PlayerActor.getInstance().getJob();
                if (job != 19) {
                    if (job != 83) {
                        if (job == 99) {
                            limit = 14;
                        } else if (job != 115) {
                            limit = job != 131 ? 9999 : 13;
                        } else {
                            limit = 12;
                        }
                    }
                } else {
                    limit = 12;
                }
                int remaining = limit - player.vitality / 12;
                if (remaining < 0) {
                    return 0;
                }
                return remaining;
            }
            case 29:
                return GameSession.getInstance().getMemberCount();
            case 34:
                return GameSession.getInstance().getCharacter().getRankLevel();
            // Bit mask of current status effects: poisoned and burning give 0x2001.
            case 35: {
                StatusManager status = StatusManager.getInstance();
                int flags = status.isPoisoned() ? 1 : 0;
                if (status.isParalyzed()) {
                    flags |= 2;
                }
                if (status.isBlinded()) {
                    flags |= 8;
                }
                if (status.isStunned()) {
                    flags |= 0x10;
                }
                if (status.isSilenced()) {
                    flags |= 0x20;
                }
                if (status.isSleeping()) {
                    flags |= 0x40;
                }
                if (status.isFeared()) {
                    flags |= 0x1000;
                }
                if (status.isBurning()) {
                    flags |= 0x2000;
                }
                if (status.isFrozen()) {
                    flags |= 0x4000;
                }
                return status.isCursed() ? flags | 0x8000 : flags;
            }
            case 36:
                return 1;
            case 43:
                try {
                    return PlayerState.getInstance().getParty().getEntries().size();
                } catch (Exception e) {
                    return 0;
                }
            case 44:
            case 45:
                return 0;
            case 46:
                return PlayerState.getInstance().getGuildPoints();
            case 47:
                return PlayerState.getInstance().getPartyRank();
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59: {
                // Ids 54..59 select production entries 0..5. The stored value divided by 100 is
                // capped by the environment's production level cap: 4550 with cap 40 gives 40.
                int[][] table = {{54, 0}, {55, 1}, {56, 2}, {57, 3}, {58, 4}, {59, 5}};
                for (int i = 0; i < 6; i++) {
                    int[] entry = table[i];
                    if (id == entry[0]) {
                        index = entry[1];
                        break;
                    }
                }
                int levelCap = NativeConnection.getEnviromentValue(AccountManager.EnvironmentValue.ENV_PRODUCTIONLEVELCAP.ordinal());
                return Math.min(((Integer) NativeConnection.getProductionLevels().get(index)).intValue() / 100, levelCap);
            }
            // Ids 300..9999 read scriptValues[id - 300].
            default:
                if (id < 300) {
                    return 0;
                }
                return scriptValues[id - 300];
        }
    }

    /**
     * Reports a mission or quest event and returns result, except that types 9 and 10 fill the
     * choice list with one line and return 16.
     */
    public int handleMission(int type, int result) {
        // In party-only areas, mission types 1 to 3 and quest types 4 to 6, 9 and 10 only post a
        // refusal and return result unchanged.
        if (ConfigManager.getInstance().isInPartyOnlyArea()) {
            switch (type) {
                case 1:
                case 2:
                case 3:
                    ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("party_only_area_failed_use_mission"));
                    return result;
                case 4:
                case 5:
                case 6:
                case 9:
                case 10:
                    ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("party_only_area_failed_use_quest"));
                    return result;
            }
        }
        // Only type 1 reaches onMissionStarted.
        if (type >= 1 && type <= 6 && type == 1) {
            ConfigManager.getInstance().onMissionStarted();
        }
        switch (type) {
            case 1:
                ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("genius_new_mission"));
                break;
            case 2:
                ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("genius_update_mission"));
                break;
            case 3:
                ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("genius_end_mission"));
                break;
            case 4:
                ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("genius_new_quest"));
                break;
            case 5:
                ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("genius_update_quest"));
                break;
            case 6:
                ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("genius_end_quest"));
                break;
            case 7:
                StateManager.getInstance().addLine(0, 0, ISFramework.getString("genius_out_partyfield"));
                StateManager.getInstance().addLine(0, 0, ISFramework.getString("genius_out_party_member"));
                StateManager.getInstance().addLine(0, 0, ISFramework.getString("genius_cant_access"));
                showMessage(messageLines, true);
                break;
            case 8:
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("genius_no_default_end"));
                break;
            // Types 9 and 10 answer 16 and leave the text in questManager rather than the chat
            // log.
            case 9:
                questManager.clear();
                questManager.addItem(ISFramework.getString("genius_already_quest"));
                return 16;
            case 10:
                questManager.clear();
                questManager.addItem(ISFramework.getString("genius_quest_max"));
                return 16;
            case 11:
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("genius_fail_partyfield"));
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("genius_access_check"));
                break;
            case 12:
                for (int i = 0; i < 2; i++) {
                    if (partyMessages[i] != null) {
                        ChatLog.getInstance().addMessage(0, 0, partyMessages[i]);
                    }
                }
                break;
        }
        return result;
    }

    public void processNpcRequest() {
        try {
            // The NPC is moved to its slot's coordinates only when npcAlpha is exactly 5 and a
            // slot is chosen.
            if (npcAlpha != 5) {
                return;
            }
            if (npcSlot <= -1) {
                return;
            }
            npcObject.moveTo(new Vector3(npcX[npcSlot], npcY[npcSlot], npcZ[npcSlot]));
        } catch (Exception e) {
            ErrorLogger.log(e, "np_r");
        }
    }

    /**
     * Fills a rectangle of a byte grid indexed [y][x]; negative sizes extend from the other
     * corner.
     */
    public void fillByteRect(int x, int y, int width, int height, byte[][] cells, byte value) {
        debugCode = 18062;
        // x = 10 with width -3 becomes x = 7 with width 3, filling columns 7..9.
        if (width < 0) {
            x += width;
            width = -width;
        }
        if (height < 0) {
            y += height;
            height = -height;
        }
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                cells[y + row][x + col] = value;
            }
        }
    }

    int refreshItemCount(int itemId) {
        int resolved = resolveItemId(itemId);
        ItemManager.getInstance().countItemCode(resolved);
        return 0;
    }

    /**
     * Kind 0 names the player actor, kind 2 the PlayerState name, and anything else gives "".
     */
    String getEntityName(int type) {
        if (type != 0) {
            if (type != 2) {
                return "";
            }
            return PlayerState.getInstance().getName();
        }
        return PlayerActor.getInstance().getName();
    }

    int getItemParam(int id) {
        return 0;
    }

    /**
     * Writes script variable id: known ids below 300 change player or runner state, other ids
     * below 300 are ignored, and 300 and up go to scriptDeltas.
     */
    void setScriptValue(int id, int value) {
        Vector3 position = PlayerActor.getInstance().getPosition();
        switch (id) {
            case 12:
                // 座標は 256 倍の固定小数点で渡される
                position.x = value / 256;
                // value / 256 is integer division, so 640 places the player at 2, not 2.5. Height
                // is recomputed for the new point.
                position.y = ConfigManager.getInstance().getHeight(position.x, position.z);
                PlayerActor.getInstance().setPosition(position);
                positionChanged = true;
                // Clearing the move path keeps the player from walking on from the old position;
                // positionChanged tells other code the player was placed.
                PlayerActor.getInstance().getMovePath().clear();
                return;
            case 13:
                position.z = value / 256;
                position.y = ConfigManager.getInstance().getHeight(position.x, position.z);
                PlayerActor.getInstance().setPosition(position);
                positionChanged = true;
                PlayerActor.getInstance().getMovePath().clear();
                return;
            case 22:
                lightLevel = value;
                lightingOn = value != 1;
                return;
            case 33:
                lightingOn = value != 1;
                return;
            case 34:
                GameSession.getInstance().getCharacter().setDisplayMode(value);
                return;
            // A negative money value is taken as overflow, stored as Integer.MAX_VALUE and
            // reported in chat.
            case 1:
                if (value < 0) {
                    money = Integer.MAX_VALUE;
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("genius_spina_full"));
                } else {
                    money = value;
                }
                moneyUpdated = 1;
                return;
            case 2:
                scriptExp = value;
                return;
            case 3:
                scriptPoints = value;
                return;
            // The script counts facing from 1, stored one lower.
            case 4:
                PlayerActor.getInstance().setFacing(value - 1);
                return;
            case 5:
                if (value > Integer.MAX_VALUE) {
                    NativeConnection.reportError(ISFramework.getString("genius_sawamura_writeparam"));
                    value = 1;
                }
                scriptCounter = value;
                return;
            case 6:
                scriptStage = value;
                return;
            case 7:
            case 9:
                return;
            case 8:
                PlayerActor.getInstance().setPose(value);
                return;
            case 10:
                PlayerActor.getInstance().setExpression(value);
                return;
            default:
                if (id < 300) {
                    return;
                }
                // Ids of 300 and up accumulate into scriptDeltas rather than overwrite. getVariable
                // reads scriptValues, not these deltas.
                scriptDeltas[id - 300] += value;
                return;
        }
    }

    int getSkillParam(int id) {
        return 0;
    }

    int getPlayerParam(int id) {
        return PlayerActor.getInstance().getParam(id);
    }

    /**
     * Draws only while the NPC has a name, matching the fade-in in updateTick.
     */
    public void drawNpc() {
        if (npcName.length() != 0) {
            npcObject.draw();
        }
    }

    int getQuestParam(int id) {
        return 0;
    }

    int getEventParam(int id) {
        return 0;
    }

    int getGuildParam(int id) {
        return 0;
    }

    /**
     * 0 when the status effect is not active.
     */
    int getStatusRemaining(int id) {
        ActiveEffect effect = StatusManager.getInstance().getStatus(id);
        if (effect == null) {
            return 0;
        }
        return effect.getRemaining();
    }

    void healPlayer(int amount, int recover) {
        PlayerActor player = PlayerActor.getInstance();
        debugCode = 15007;
        // HP is capped at max: 80 HP, max 100, amount 50 gives 100.
        if (amount > 0) {
            int hp = player.getCurrentHp();
            int maxHp = player.getMaxHp();
            int total = hp + amount;
            player.setHp(total <= maxHp ? total : maxHp);
        }
        // recover > 0 restores everything and refreshes status, whatever amount was.
        if (recover > 0) {
            player.recoverAll();
            player.refreshStatus();
        }
    }

    public void loadMissionData(String data) {
        MissionData.getInstance().load(data);
    }

    /**
     * Attaches an effect to a monster found by id. It runs only when
     * GameConfig.objectEffectsEnabled is 1, and problems are posted to chat channel 8.
     */
    public void attachMonsterEffect(int monsterId, int slot, int modelId, int offset, int duration) {
        if (GameConfig.objectEffectsEnabled == 1) {
            Monster monster = MonsterManager.getInstance().findMonster(monsterId);
            if (monster != null) {
                String modelName;
                // Negative model ids name "effect_<n>.d4d" directly; other ids ask the character
                // for its effect file.
                if (modelId < 0) {
                    modelId *= -1;
                    modelName = "effect_" + modelId + ".d4d";
                } else {
                    modelName = GameSession.getInstance().getCharacter().getEffectFile(modelId);
                }
                if (modelName != null) {
                    AudioHelper.getInstance().playOnMonster("effect.zip", modelName, monster, monsterId, slot);
                    // The timing setup runs only when AudioHelper reports the model loaded.
                    if (AudioHelper.getInstance().isLoaded()) {
                        AudioHelper.getInstance().configure(slot, offset, duration);
                        Log.i("hanako", "normal_setobjectmob  modelID:" + modelId);
                        return;
                    }
                    Log.i("hanako", "normal_setobjectmob_error modelID:" + modelId);
                    ChatLog.getInstance().addMessage(8, 0,
                            "modelID\u306e\u8a2d\u5b9a\u30df\u30b9\u3067\u30a8\u30d5\u30a7\u30af\u30c8\u4f5c\u6210\u51fa\u6765\u307e\u305b\u3093\u3002 modelID:"
                            + modelId);
                    return;
                }
                ChatLog.getInstance().addMessage(8, 0,
                        "\u30d5\u30a1\u30a4\u30eb\u30d1\u30b9\u304c\u4e0d\u5099\u3002\u30a8\u30d5\u30a7\u30af\u30c8\u4f5c\u6210\u51fa\u6765\u307e\u305b\u3093\u3002 filePath:"
                        + modelName);
                Log.i("hanako", "normal_setobjectmob_error  filePath:" + modelName);
                return;
            }
            Log.i("hanako", "monster_error");
            ChatLog.getInstance().addMessage(8, 0,
                    "\u30e2\u30f3\u30b9\u30bf\u30fc\u304c\u5b58\u5728\u3057\u3066\u3044\u307e\u305b\u3093\u3002");
        }
    }

    // 選択肢の決定を待ち、決まった番号を返す（未決定なら -1）
    int pollSelection(String[] labels, int page) {
        // Called each frame while waiting. It sets selecting bit 2, and every path that returns a
        // choice clears it again with XOR, resets scroll and arrows and closes both menus.
        debugCode = 15005;
        windowFlags |= 2;
        selectPage = page;
        // In mode 1 a touch picks at once. The decision bit picks the cursor entry, which can be
        // -1 when no cursor is set.
        if (GameConfig.selectMenuMode == 1) {
            int touched = questManager.getTouchedIndex();
            int cursor = questManager.getCursorIndex();
            if (cursor != -1 || touched != -1) {
                StateManager.getInstance().playSelectSound();
            }
            if (touched != -1) {
                inputFlags &= ~0x10;
                windowFlags ^= 2;
                selectScroll = 0;
                arrowFrame = 0;
                questManager.close();
                StateManager.getInstance().close();
                return touched;
            }
            int flags = inputFlags;
            if ((flags & 0x10) != 0) {
                inputFlags = flags & ~0x10;
                windowFlags ^= 2;
                selectScroll = 0;
                arrowFrame = 0;
                questManager.close();
                StateManager.getInstance().close();
                return cursor;
            }
        } else {
            // In other modes the menu's own choice is used, and a touch counts only together with
            // the decision bit.
            int chosen = questManager.getChosenIndex();
            int touched = questManager.getTouchedIndex();
            if (touched != -1) {
                StateManager.getInstance().playSelectSound();
            }
            if (touched != -1 && (inputFlags & 0x10) != 0) {
                chosen = touched;
            }
            if (chosen != -1) {
                inputFlags &= ~0x10;
                windowFlags ^= 2;
                selectScroll = 0;
                arrowFrame = 0;
                questManager.close();
                StateManager.getInstance().close();
                return chosen;
            }
        }
        return -1;
    }

    public void plotCell(int x, int y, int value, Terrain grid) {
        grid.set(x, y, value);
    }

    /**
     * Bit 1 of windowFlags is the message window. Hiding also closes the choice list.
     */
    void showMessage(String[] lines, boolean visible) {
        if (visible) {
            windowFlags = 1 | windowFlags;
            return;
        }
        // The 0xfe mask also clears every bit above 0x80.
        windowFlags &= 0xfe;
        questManager.close();
    }

    /**
     * Answers 1 for an unknown item, 2 when count does not fit and 0 when it fits.
     */
    public int checkInventorySpace(int itemId, int count) {
        ItemInfo info = NativeConnection.getItemInfo(itemId);
        if (info == null) {
            return 1;
        }
        if (info.isStackable()) {
            int remainder = ItemManager.getInstance().countItemCode(itemId) % 99;
            // Stackables fill stacks of 99: holding 150 leaves 48 in the part stack, and 2 free
            // slots add 198, so 246 fit and 250 answers 2.
            if ((remainder > 0 ? 99 - remainder : remainder) + (ItemManager.getInstance().getCapacity() - ItemManager.getInstance().getItems().size()) * 99 < count) {
                return 2;
            }
        } else if (ItemManager.getInstance().getItems().size() + count > ItemManager.getInstance().getCapacity()) {
            // Each non-stackable item takes a whole slot.
            return 2;
        }
        return 0;
    }

    /**
     * Answers a value from min up to but not including max: 5 and 8 give 5, 6 or 7. The Random is
     * created on first use.
     */
    int randomRange(int min, int max) {
        if (random == null) {
            random = new Random();
        }
        int range = max - min;
        // Masking the sign bit keeps the random value non-negative before the modulo.
        return min + ((random.nextInt() & Integer.MAX_VALUE) % range);
    }

    /**
     * Hides the window and records a jump for the script loop to act on.
     */
    void jumpTo(int label, boolean keepMessage) {
        showMessage(null, false);
        StateManager.getInstance().close();
        jumpLabel = label;
        jumpFlag = 1;
        this.keepMessage = keepMessage;
        jumpDone = false;
    }

    String getExtraText(int id) {
        return "";
    }

    void warpTo(int mapId, int x, int z) {
        debugCode = 15006;
        // 範囲外のマップ ID は保存済みの位置に戻す
        if ((mapId > 1000000) | (mapId < 100)) {
            // Stored coordinates are x256, so they are shifted back to tiles before being stored
            // again.
            mapId = lastWarpMapId;
            x = lastWarpX >> 8;
            z = lastWarpZ >> 8;
        }
        warpPending = true;
        warpMapId = mapId;
        // The fade type changes only when the map id's hundreds group differs: 1203 to 1250 keeps
        // it, while 1203 to 1305 takes warpFadeType.
        if (mapId / 100 != ConfigManager.getInstance().getMapId() / 100) {
            fadeType = warpFadeType;
        }
        // Tiles become x256 fixed point: x 12 is stored as 3072.
        int fixedX = warpX = x << 8;
        int fixedZ = warpZ = z << 8;
        warpMode = 1;
        lastWarpMapId = mapId;
        lastWarpX = fixedX;
        lastWarpZ = fixedZ;
    }

    public void clearMobIds() {
        List ids = ScriptCommandRunner.mobIds;
        if (ids != null) {
            ids.clear();
        }
    }

    public void resetMobIndex() {
        if (mobIndex != 0) {
            mobIndex = 0;
        }
    }

    /**
     * Same fit test as checkInventorySpace, but unknown items and no room both answer 1.
     */
    int checkItemSpace(int itemId, int count) {
        ItemInfo info = NativeConnection.getItemInfo(itemId);
        if (info == null) {
            return 1;
        }
        if (info.isStackable()) {
            int remainder = ItemManager.getInstance().countItemCode(itemId) % 99;
            if ((remainder > 0 ? 99 - remainder : remainder) + (ItemManager.getInstance().getCapacity() - ItemManager.getInstance().getItems().size()) * 99 < count) {
                return 1;
            }
        } else if (ItemManager.getInstance().getItems().size() + count > ItemManager.getInstance().getCapacity()) {
            return 1;
        }
        return 0;
    }

    /**
     * Applies a 13-value colour filter: mode, then four RGB triples.
     */
    void applyColorFilter(int[] params) {
        // Mode 255 with the first two colours all 0 turns blackout on, and all 255 turns it off;
        // neither case stores the values.
        if (params != null && params[0] == 255) {
            int first = params[1];
            if (first == 0 && params[2] == 0 && params[3] == 0 && params[4] == 0 && params[5] == 0 && params[6] == 0) {
                ColorFilter.getInstance().setBlackout(true);
                return;
            }
            if (first == 255 && params[2] == 255 && params[3] == 255 && params[4] == 255 && params[5] == 255 && params[6] == 255) {
                ColorFilter.getInstance().setBlackout(false);
                return;
            }
        }
        // null clears the stored values and disables the filter.
        if (params == null) {
            for (int i = 0; i < colorParams.length; i++) {
                colorParams[i] = 0;
            }
            ColorFilter.getInstance().setEnabled(false);
            return;
        }
        // params must hold at least 13 values; they are kept in colorParams.
        for (int i = 0; i < colorParams.length; i++) {
            colorParams[i] = params[i];
        }
        int mode = params[0];
        Vector3 color1 = new Vector3(params[1], params[2], params[3]);
        Vector3 color2 = new Vector3(params[4], params[5], params[6]);
        Vector3 color3 = new Vector3(params[7], params[8], params[9]);
        Vector3 color4 = new Vector3(params[10], params[11], params[12]);
        ColorFilter.getInstance().setEnabled(true);
        // The colours are passed in the order first, third, second, fourth.
        ColorFilter.getInstance().setColors(color1, color3, color2, color4, mode);
    }

    public boolean isSelecting() {
        return (windowFlags & 2) != 0;
    }

    /**
     * Bit 4 of windowFlags shows the page arrows drawn in updateTick.
     */
    public boolean isArrowVisible() {
        return (windowFlags & 4) != 0;
    }

    boolean hasItemCount(int itemId, int count) {
        return ItemManager.getInstance().countItemCode(itemId) >= count;
    }

    public boolean isTapRegionActive() {
        return tapRegionActive;
    }

    /**
     * index goes through slotIndices, so it names a logical slot rather than a row; value is
     * stored as a byte.
     */
    void resetSlot(int index, int value) {
        byte[] timers = this.slotTimers;
        byte[] indices = this.slotIndices;
        timers[indices[index]] = 0;
        slotFrames[indices[index]] = 0;
        slotValues[indices[index]] = (byte) value;
    }

    /**
     * Button 1 sets the decision bit only when no other input bit is pending.
     */
    public void handleButtonInput() {
        int button = StateManager.getInstance().getPressedButton();
        if (button == 1) {
            int flags = inputFlags;
            if (flags == 0) {
                inputFlags = flags | 0x10;
                return;
            }
        }
        // Button 2 requests chat the way a tap on the first chat button does, under the same
        // condition.
        if (button == 2 && inputFlags == 0 && GameSession.getInstance().isChatEnabled()) {
            inputFlags |= 0x80;
        }
    }

    /**
     * Resetting frame and timer makes the new motion start from its first frame; changeMotion does
     * the same.
     */
    void setMotion(int index, int motionId) {
        motionFrames[index] = 0;
        motionIds[index] = motionId;
        motionTimers[index] = 0;
    }

    void changeMotion(int index, int motionId) {
        motionFrames[index] = 0;
        motionIds[index] = motionId;
        motionTimers[index] = 0;
    }

    /**
     * Registry of effect models registered by showEffect and the offset it adds for ids of 1000
     * and up.
     */
    public int getEffectCount() {
        return effectCount;
    }

    public int getEffectBase() {
        return effectOffset;
    }

    public String getEffectModel(int index) {
        return effectModels[index];
    }
}
