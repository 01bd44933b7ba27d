package game.battle;

import android.content.SharedPreferences;
import android.util.SparseIntArray;

import app.core.BuildInfo;
import app.core.FrameTimer;
import app.core.GameConfig;

import app.game.GameScene;
import app.island.IslandConnectScene;
import app.island.IslandEnterScene;
import app.island.IslandMenuScene;
import app.island.IslandShopScene;
import app.relic.GameHolder;

import app.config.ConfigManager;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;

import app.skill.BattleEffectHandler;
import data.PetInfo;
import app.skill.Item;
import app.skill.ItemManager;
import app.skill.CharacterStats;
import app.skill.MascotManager;
import app.skill.SkillQueue;

import engine.AnimatedModel;
import app.ui.party.ChatLog;
import app.ui.party.EffectManager;
import engine.GraphicsContext;
import engine.ModelBase;
import app.ui.party.StateManager;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import app.math.Vector3;

import app.account.AccountManager;
import app.actor.ActorRegistry;

public class PlayerActor extends Combatant {
    private int hp;
    private int mp;
    private boolean blockMove;
    private int attackCooldown;
    private int skillTableId;
    private int fp;
    public short str;
    public RelicItem autoState;
    public short agility;
    public short vit;
    public short intel;
    public short dex;
    public short luk;
    public short mind;
    public short attackPower;
    private ModelBase ownField;
    public short level;
    public short weaponType;
    public int critRate;
    public int attackSpeed;
    private int lastHitTime;
    public short bonusStr;
    public short bonusAgility;
    public short bonusVit;
    public short bonusIntel;
    public short bonusDex;
    public short bonusLuk;
    public short bonusMind;
    public short bonusPoint;
    public int attackValue;
    public int baseAttack;
    public int baseDefense;
    public short baseSpeed;
    private int moveCounter;
    private int attackCounter;
    private int idleCounter;
    private int targetId;
    private int comboCounter;
    int currentSkillLevel;
    public ModelView character;
    private int hitCounter;
    private ChatPanel animator;
    private int stepCounter;
    private ChatPanel attackMotion;
    private int effectId;
    int attackRange2;
    private SparseIntArray skillCooldowns;
    private float castProgress;
    private int job;
    private ActiveSkillInfo activeSkillInfo;
    private int castTime;
    private int baseRank;
    private int baseLevel;
    private SparseIntArray cooldowns;
    private int[] equipSlots = new int[9];
    private int[] equipSlotsBackup = null;
    private int attackIndex2 = -1;
    private int attackIndex3 = -1;
    private boolean autoFlag = true;
    private boolean canMove = true;
    private int attackStyle = 3;
    private int attackMode = 1;
    private int attackDirection = -1;
    private boolean inputLocked = false;
    private int lastAnim = -1;
    private SkillQueue buffEffect = null;
    public int autoFar = 0;
    private int combo = 0;
    public int combo2 = 0;
    private int attackTimer = 0;
    private int attackTimerMax = 0;
    private int waitTimer = 0;
    private int moveTimer = 0;
    private int regenTimer = 0;
    private int buffTimer = 0;
    private int emoteTimer = 0;
    private int idleTimer = 0;
    private int sitTimer = 0;
    CharacterStats currentSkill = null;
    int lastSkillIndex = -1;
    private LinkedList pendingQueue = new LinkedList<>();
    private int attackCount = 0;
    public Map attributeMap = new HashMap<>();

    public enum Action {
        ATTACK,
        WALK,
        STOP
    }

    public enum DrawMode {
        Draw,
        Draw_Separation,
        DrawAfterImage
    }

    /**
     * Renders exactly one body, in priority order: pet transformation (attackCooldown >= 0),
     * battle skill display, summon form (attackDirection >= 0), then the normal model. The aura
     * attach at the end runs whichever branch was taken.
     */
    public void drawActor() {
        character.update();
        updateAutoState();
        if (this.attackCooldown >= 0) {
            this.animator.setPosition(this.position);
            this.animator.setRotation(this.rotation);
            // The animation advances by 15% of the frame time; a 100 ms frame advances it 15
            // units.
            this.animator.advance((float) ((double) FrameTimer.getFrameTime() * 15.0 / 100.0));
            this.animator.update();
            // Push and pop around the render so the animator's transform does not leak into later
            // draws.
            GraphicsContext.getGL().glPushMatrix();
            this.animator.render();
            GraphicsContext.getGL().glPopMatrix();
        } else if ((isInBattle()) && (!GameHolder.getInstance().isEventPlaying())) {
            this.activeSkillInfo.draw();
        } else if ((this.attackDirection >= 0) && (!GameHolder.getInstance().isEventPlaying())) {
            this.attackMotion.setPosition(this.position);
            this.attackMotion.setRotation(this.rotation);
            this.attackMotion.advance((float) (FrameTimer.getFrameTime() * 15.0 / 100.0));
            this.attackMotion.update();
            GraphicsContext.getGL().glPushMatrix();
            this.attackMotion.render();
            GraphicsContext.getGL().glPopMatrix();
        } else {
            int motionCmd = adjustByAutoState(this.motionIndex);
            character.render(this.position, this.rotation, this.speed, motionCmd, 0, true);
            int effectPDNo = character.pollEffectId();
            if (effectPDNo != -1) {
                EffectManager.getInstance().playAt(effectPDNo, 1, 16, this.position, this.position, 0.0f);
            }
        }
        // The aura follows the character only while no overlay is shown, the map is not changing,
        // the area is not special, and the effect is still playing.
        if (!StateManager.getInstance().isOverlayShown() && !GameHolder.getInstance().isMapChanging()
                && !GameHolder.getInstance().isSpecialArea() && EffectManager.getInstance().isPlaying(effectId)) {
            EffectManager.getInstance().attach(effectId, this.character, this.position, this.rotation);
        }
    }

    public void backupEquipSlots() {
        equipSlotsBackup = (int[]) equipSlots.clone();
    }

    /**
     * Builds an "@"-separated string: base name, "+refine" when refine > 0, each non-zero slot
     * option name, then the option name. With refine 3 and one slot it gives "Name@+3@Slot". A
     * slot outside 0..9 or an unresolved item gives "".
     */
    public String getEquipDescription(int slot) {
        String s = "";
        if (slot >= 0 && slot <= 9) {
            Item item = ItemManager.getInstance().getItem(getEquipSlot(slot));
            if (item == null) {
                return "";
            }
            s = item.getBaseName();
            if (item.getRefine() > 0) {
                s = s + "@+" + (int) item.getRefine();
            }
            for (int i = 0; i < item.getSlotCount(); i++) {
                if (item.getSlots()[i] != 0) {
                    s = s + "@" + NativeConnection.getSlotOptionInfo(item.getSlots()[i]).name;
                }
            }
            if (item.getOptionId() != 0) {
                return s + "@" + GameHolder.getInstance().getItemData().getOptionName(item.getOptionId());
            }
        }
        return s;
    }

    /**
     * IDs in jobType0Ids always give 0, even with an override. An override of '\0' means none, so
     * the type lists are consulted. An unlisted ID falls back to 0 and logs only on build type 1.
     * A non-zero override is returned as its char code.
     */
    public int getJobType() {
        short jobId = getJobId();
        if (AccountManager.jobType0Ids.contains((int) jobId)) {
            return 0;
        }
        char override = getJobTypeOverride();
        if (override == '\0') {
            if (AccountManager.jobType1Ids.contains((int) jobId)) {
                return 1;
            }
            if (AccountManager.jobType2Ids.contains((int) jobId)) {
                return 2;
            }
            if (BuildInfo.getBuildType() == 1) {
                ISFramework.log("jobType\u304c\u5b9a\u7fa9\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002" + (int) jobId);
            }
            return 0;
        }
        return override;
    }

    /**
     * Saves the avatar uuid, the selected server (-1 if unset) and the world (default 0). The
     * island flag is written only from GameScene or one of the island scenes; from any other scene
     * the stored flag is left as it was.
     */
    public void savePrevLogin() {
        if (AccountManager.isLoginSaveDisabled()) {
            return;
        }
        SharedPreferences sharedPreferences = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("PREV_LOGIN_AVATAR_UUID", getUuid());
        editor.putInt("PREV_LOGIN_SERVER", sharedPreferences.getInt("SELECT_SERVER", -1));
        editor.putInt("PREV_LOGIN_WORLD", sharedPreferences.getInt("WORLD_NUMBER", 0));
        if (SceneManager.getInstance().isCurrent(GameScene.class)) {
            editor.putBoolean("IS_PREV_LOGIN_ISLAND", false);
        } else if (SceneManager.getInstance().isCurrent(IslandConnectScene.class)
                || SceneManager.getInstance().isCurrent(IslandEnterScene.class)
                || SceneManager.getInstance().isCurrent(IslandMenuScene.class)
                || SceneManager.getInstance().isCurrent(IslandShopScene.class)) {
            editor.putBoolean("IS_PREV_LOGIN_ISLAND", true);
        }
        // commit writes synchronously and returns once the values are stored.
        editor.commit();
    }

    public void drawAfterImages() {
        if ((this.autoState == null) || (!isAutoStateActive())) {
            return;
        }
        this.autoState.drawAfterImage();
    }

    public void saveRotation() {
        if (this.rotation == null) {
            return;
        }
        SharedPreferences.Editor editor = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).edit();
        editor.putFloat("pre_rotation_key", this.rotation.y);
        editor.commit();
    }

    /**
     * Any index outside 0..8 (the array holds 9 entries) yields 0.
     */
    public int getEquipSlot(int slot) {
        if (slot >= 0 && slot <= 9 && slot < equipSlots.length) {
            return equipSlots[slot];
        }
        return 0;
    }

    /**
     * Three outcomes. Not attacking starts an attack and returns false. A finished motion pins
     * castProgress at 1.0 and returns false. A running motion mirrors its time into castProgress
     * and returns true.
     */
    public boolean updateAttackState() {
        if (!character.isAttacking()) {
            beginAttack(ModelView.SkillType.ATTACK.ordinal());
            character.setMotionTime(0.0F);
            return false;
        }
        if (!character.isMotionRunning()) {
            character.finishMotion();
            castProgress = 1.0F;
            return false;
        }
        castProgress = character.getMotionTime();
        return true;
    }

    public void setLastSkillIndex(int lastSkillIndex) {
        this.lastSkillIndex = lastSkillIndex;
    }

    @Override
    public void draw(int drawMode) {
        super.draw(drawMode);
        // drawMode is a DrawMode ordinal; a value outside 0..2 throws
        // ArrayIndexOutOfBoundsException from the array index. super.draw always runs first.
        switch ((DrawMode.values())[drawMode]) {
            default:
                return;

            case Draw:
                drawActor();
                return;

            case Draw_Separation:
                drawSeparation();
                return;
            case DrawAfterImage:
                drawAfterImages();
                return;
        }
    }

    public void moveTo(Vector3 a2, Vector3 a3, float speed) {
        character.update();
        character.moveTo(a2, a3, this.speed, -1, speed);
    }

    public void notifyChat(String log) {
        if (GameConfig.mascotMode != 1) {
            return;
        }
        if (isDead()) {
            return;
        }
        if (isInBattle()) {
            return;
        }
        MascotManager.getInstance().say(log);
    }

    public int getFrameIndex() {
        return character.frameIndex;
    }

    public boolean isBlocked() {
        return blockMove;
    }

    /**
     * -1 means no pending cast. The motion is reset before casting, and the pending index is
     * cleared afterwards so it fires only once.
     */
    public void castSelected() {
        int index = character.getPendingCastIndex();
        if (index != -1) {
            resetAnim();
            performSkill(index, true, true);
            character.clearPendingCast();
        }
    }

    public void setCritRate(int rate) {
        critRate = rate;
    }

    public void moveToTimed(Vector3 a2, Vector3 a3, float speed, int talkTimeStemp) {
        character.update();
        character.moveToTimed(a2, a3, this.speed, -1, speed, talkTimeStemp);
    }

    public ModelBase getOwnField() {
        return ownField;
    }

    public boolean canMoveFlag() {
        return canMove;
    }

    public void setSkillCooldown(int skillId, int seconds) {
        // SparseIntArray.append is fastest for keys above all existing ones. For any other key it
        // behaves like put.
        skillCooldowns.append(skillId, seconds);
    }

    public void setAttackPower(short v) {
        attackPower = v;
    }

    /**
     * && binds tighter than ||, so the special area blocks tracking only when mascot hiding is
     * enabled and the show override is off. Dead, event mode, busy mascot and playing events block
     * it on their own.
     */
    public void requestTracking() {
        if (GameConfig.mascotMode != 1 || isDead() || isInEventMode() || MascotManager.getInstance().isBusy()
                || GameHolder.getInstance().isEventPlaying()
                || GameHolder.getInstance().isSpecialArea() && ConfigManager.getInstance().isMascotHideEnabled()
                && !ConfigManager.getInstance().isMascotShowOverride()) {
            return;
        }
        if (GameConfig.mascotFollowMode == 1) {
            MascotManager.getInstance().startFollowing();
            return;
        }
        MascotManager.getInstance().startWandering();
    }

    public void stopMovement() {
        this.requestMove(this.character.direction, -1);
    }

    public boolean hasActiveSkill() {
        if (GameConfig.activeSkillEnabled == 0) {
            return false;
        }
        return this.activeSkillInfo.isActive();
    }

    public int getAttackStyle() {
        return attackStyle;
    }

    public void setAnimSpeed(float f) {
        this.character.setMotionTime(f);
    }

    public void setAttackSpeed(int sp) {
        attackSpeed = sp;
    }

    /**
     * The mascot is deactivated on death, event mode, map change, special area or a busy mascot,
     * and activated only when none applies. Nothing changes unless mascotMode is 1.
     */
    public void updateTrackingState() {
        if (GameConfig.mascotMode != 1) {
            return;
        }
        if (isDead()) {
            MascotManager.getInstance().setActive(false);
            return;
        }
        if (isInEventMode()) {
            MascotManager.getInstance().setActive(false);
            return;
        }
        if (GameHolder.getInstance().isMapChanging()) {
            MascotManager.getInstance().setActive(false);
            return;
        }
        if (GameHolder.getInstance().isSpecialArea()) {
            MascotManager.getInstance().setActive(false);
            return;
        }
        if (MascotManager.getInstance().isBusy()) {
            MascotManager.getInstance().setActive(false);
            return;
        }
        MascotManager.getInstance().setActive(true);
    }

    public void saveSelection() {
        attackIndex2 = baseRank;
        attackIndex3 = baseLevel;
    }

    public int getMotionFrame() {
        return character.motionFrame;
    }

    public int getCooldownOf(int skillId) {
        return cooldowns.get(skillId, 0);
    }

    public void setCastProgress(float f) {
        this.castProgress = f;
    }

    @Override
    public boolean hasModel() {
        AnimatedModel model = this.character;
        if (model == null) {
            return false;
        }
        return super.isModelLoaded(model.getModelHandle());
    }

    /**
     * Draws only under the conditions of drawActor's final branch: no pet, not in battle, no
     * summon.
     */
    public void drawSeparation() {
        if (this.attackCooldown < 0 && !isInBattle() && this.attackDirection < 0) {
            int n = adjustByAutoState(this.motionIndex);
            this.character.drawSeparated(this.position, this.rotation, this.speed, n, 0);
        }
    }

    /**
     * With the aura option on, the current aura is always stopped first, so passing false removes
     * it. A new one plays only when combo2 is 2.
     */
    public void showAuraEffect(boolean effect) {
        if (GameConfig.auraEffectEnabled != 0) {
            EffectManager.getInstance().stop(effectId);
            if ((combo2 == 2) && (effect)) {
                int pac = (int) (float) NativeGraphics.loadD4DMBACZip("effect.zip", "effect_7500.d4d", 0, 2.0f);
                EffectManager.getInstance().play(7500, 9, 1, getPosition(), new Vector3(0.5f, 0.5f, 0.5f), pac, effectId);
            }
        }
    }

    public int getLastHitTime() {
        return lastHitTime;
    }

    public int getHandType() {
        short type = this.weaponType;
        if (type != 34 && type != 38) {
            return 1;
        }
        return 3;
    }

    /**
     * The flag is inverted: 0 enables autoFlag and any other value disables it.
     */
    public void setAutoMove(int flag) {
        if (flag == 0) {
            autoFlag = true;
            return;
        }
        autoFlag = false;
    }

    /**
     * The MP check compares castTime against baseLevel / 10 with integer division. With baseLevel
     * 95 the threshold is 9.
     */
    public void useMpSkill() {
        int castTime = this.castTime;
        int baseLevel = this.baseLevel;
        if (castTime >= baseLevel / 10 && this.attackTimer == 0) {
            this.setSkillContext(NativeConnection.getSkillInfo(8503), 1, this.getUuid());
            // Current and max timers are both set to 1000, so the timer starts full.
            this.attackTimer = 1000;
            this.attackTimerMax = 1000;
            NativeConnection.skillUse(this.getUuid(), 0, 8503, 1);
            return;
        }
        // The low-MP message takes precedence. The "can't use" message for a running timer is
        // shown only while canMove is set.
        if (castTime < baseLevel / 10) {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("low_mp"));
            return;
        }
        if (this.canMove) {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_use"));
        }
    }

    public void resetAnim() {
        this.character.resetMotion();
    }

    public void stopAnim() {
        this.character.stopMotion();
    }

    public int getJob() {
        return job;
    }

    public int getActiveSkillA() {
        if (GameConfig.activeSkillEnabled == 0) {
            return -1;
        }
        return this.activeSkillInfo.getFirstValue();
    }

    /**
     * Checks run null (silent), then unsupported, then level out of 1..getSkillPowerAlt, then
     * state 7 requiring TARGET_ME. Only a request passing all four is queued.
     */
    public void useSkill(CharacterStats skinfo, int level, SkillQueue.SkillTarget target) {
        if (skinfo == null) {
            return;
        }
        if (skinfo.isSupported() == false) {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_error_not_support"));
            return;
        }
        if ((level <= 0) || (BattleEffectHandler.getInstance().getSkillPowerAlt(skinfo.getLevel()) < level)) {
            ChatLog.getInstance().addMessage(8, 0, String.format(ISFramework.getString("skill_error_lack_level"), new Object[]
                    {
                            skinfo.getName(),
                            Integer.valueOf(level)
                    }));
            return;
        }
        if ((skinfo.getState() == 7) && (target != SkillQueue.SkillTarget.TARGET_ME)) {
            ChatLog.getInstance().addMessage(8, 0, String.format(ISFramework.getString("skill_error_skill_target"), new Object[]
                    {
                            skinfo.getName()
                    }));
            return;
        }
        this.buffEffect.enqueue(skinfo.getLevel(), level, target);
    }

    /**
     * Equipping is refused with a log while delayed. On a change, the server is notified before
     * the speed level and the chat message are updated. A missing item returns false silently.
     */
    public boolean equipItem(int index) {
        if (isNotDelayed()) {
            Item item = ItemManager.getInstance().getItem(index);
            if (item == null) {
                return false;
            }

            boolean isChange = equipByItem(item);
            if (isChange) {
                sendEquipChange();

                applySpeedLevel(4);
                ChatLog.getInstance().addMessage(7, 0, "<" + item.getName() + ">" + ISFramework.getString("equiped"));
            }
            return isChange;
        } else {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("not_change_when_skill_used"));
        }
        return false;
    }

    public void setFp(int hit) {
        fp = hit;
    }

    public int getLoopCount() {
        return character.loopCount;
    }

    public int getActiveSkillB() {
        if (GameConfig.activeSkillEnabled == 0) {
            return -1;
        }
        return this.activeSkillInfo.getSecondValue();
    }

    public void setBaseStats(int p, int min, int max, short spd) {
        attackValue = p;
        baseAttack = min;
        baseDefense = max;
        baseSpeed = spd;
    }

    public boolean equipByItem(Item item) {
        if (isNotDelayed()) {
            int index = item.getUniqueId();

            // The low four bits of the type pick weapons (3) and sub weapons (8) before the
            // exact-type switch. All switch cases have low bits 4 (20, 36, 52, 132, 148 % 16 are
            // all 4). A low-bits-8 item with sub weapons disabled therefore falls through and
            // returns false. For a negative type, % gives a non-positive remainder, so neither
            // low-bits check matches.
            if (item.getType() % 0x10 == 3) {
                return setWeapon(index);
            }

            if (item.getType() % 0x10 == 8) {
                if (GameConfig.subWeaponEnabled != 0) {
                    return setSubSkill(index);
                }
            }

            switch (item.getType()) {
                case 20:
                    return equipSkill(index);

                case 36:
                    return equipAccess(index);

                case 52:
                    return setSlot5(index);

                case 132:
                    return equipBuff(index);

                case 148:
                    return setAccessory(index);
            }
        } else {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("not_change_when_skill_used"));
        }
        return false;
    }

    public void setSkillTable(int jobTable) {
        this.skillTableId = jobTable;
    }

    public int getKeyFrame() {
        return character.keyFrame;
    }

    public int getActiveSkillC() {
        if (GameConfig.activeSkillEnabled == 0) {
            return 0;
        }

        return this.activeSkillInfo.getThirdValue();
    }

    public void setBonusValues(short bonusStr, short bonusAgility, short bonusVit, short bonusIntel, short bonusDex, short bonusLuk, short bonusMind, short bonusPoint) {
        this.bonusStr = bonusStr;
        this.bonusAgility = bonusAgility;
        this.bonusVit = bonusVit;
        this.bonusIntel = bonusIntel;
        this.bonusDex = bonusDex;
        this.bonusLuk = bonusLuk;
        this.bonusMind = bonusMind;
        this.bonusPoint = bonusPoint;
    }

    public boolean equipOther(int id) {
        if (isNotDelayed()) {
            Item item = ItemManager.getInstance().getItem(id);
            if (item == null) {
                return false;
            }

            boolean isChange = false;
            // Only low-bits-3 items are handled here, and only when the current weapon ID resolves
            // to an inventory item. Everything else returns false with no message.
            if (item.getType() % 0x10 == 3) {
                int weaponId = getWeaponId();
                Item weapon = ItemManager.getInstance().getItem(weaponId);
                if (weapon != null) {
                    if (weapon.getCategory() == item.getCategory()) {
                        isChange = setSubSkill(id);
                    } else {
                        isChange = setSubSkill(id);
                    }
                }
            }

            if (isChange) {
                sendEquipChange();

                applySpeedLevel(4);
                ChatLog.getInstance().addMessage(7, 0, "<" + item.getName() + ">" + ISFramework.getString("equiped"));
            }
            return isChange;
        } else {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("not_change_when_skill_used"));
        }
        return false;
    }

    /**
     * A negative number leaves pet form. attackCooldown = -1 makes drawActor skip the pet branch.
     */
    public void transformPet(int petNo) {
        if (petNo < 0) {
            this.attackCooldown = -1;
            return;
        }

        // executeSkill and tryMove test attackCooldown > 0, so pet number 0 is drawn as a pet but
        // does not take their pet-attack path.
        this.attackCooldown = petNo;
        // The load result is scaled by 15; a result of 40 gives 600.
        this.attackRange2 = this.animator.load("pet.zip", "pet/mob_" + petNo + ".d4d", 0, 2.0f) * 15;
        PetInfo data = NativeConnection.getPetInfo(petNo);
        String msg = String.format(ISFramework.getString("magical_transformed"), new Object[]{data.name});
        ChatLog.getInstance().addMessage(11, 0, msg);
        this.animator.setMotion(Action.STOP.ordinal());
    }

    public int getAttackMode() {
        return this.attackMode;
    }

    public void setEffectId(int eid) {
        this.effectId = eid;
    }

    public void performSkill(int p, boolean useItem, boolean skillInput) {
        executeSkill(p, useItem, skillInput, -1, -1);
    }

    public Item createDummyItem(int item) {
        Item itemobj = new Item();
        itemobj.setDef((short) 0x19);
        return itemobj;
    }

    public int getCurrentSkillId() {
        CharacterStats currentSkill = this.currentSkill;
        if (currentSkill != null) {
            return currentSkill.getLevel();
        }
        return 0;
    }

    public void setStats(short str, short agility, short vit, short intel, short dex, short luk, short mind, short attackPower, short weaponType, short level) {
        this.str = str;
        this.agility = agility;
        this.vit = vit;
        this.intel = intel;
        this.dex = dex;
        this.luk = luk;
        this.mind = mind;

        // Level-up feedback fires only when a previous level was recorded (the first call with
        // level 0 just stores) and the new level is higher. The old level is read before it is
        // overwritten below, so these assignments must stay after the check.
        if (this.level != 0) {
            if (this.level < level) {
                // Levels above the environment level cap take the showLevelUp path. Otherwise the
                // notice plays and the effect gets the new attackPower.
                if (level > NativeConnection.getEnviromentValue(AccountManager.EnvKey.ENV_LEVELCAP.ordinal())) {
                    showLevelUp();
                } else {
                    onLevelUpNotice();
                    showLevelUpEffect(attackPower);
                }
            }
        }
        this.attackPower = attackPower;

        this.weaponType = weaponType;
        this.level = level;
    }

    public void sendSkillTarget(TargetRegistry.Target t, int grade) {
        if (t == null)
            return;

        CharacterStats skinfo = NativeConnection.getSkillInfo(t.skillId);
        if (skinfo != null) {
            // The cooldown is scaled by 100; a cooldown of 15 gives an attackTimer of 1500.
            this.attackTimer = skinfo.getCooldown() * 100;
            this.attackTimerMax = this.attackTimer;
            // The position is sent before the skill so the server sees where it was cast from.
            NativeConnection.playerMove(this.position.x, this.position.z);
            NativeConnection.skillUse(grade, t.targetParam, t.skillId, t.skillLevel);
        }
    }

    /**
     * Checks run in this order: pet form switches to the attack motion once and sends action 3;
     * battle refuses with a log; summon form switches its motion. Only after those does real skill
     * casting begin.
     */
    public void executeSkill(int skillGrade, boolean useItem, boolean applyAll, int targetPriority, int skillLevel) {
        if (this.attackCooldown > 0) {
            if (this.animator.getMotion() != Action.ATTACK.ordinal()) {
                this.animator.setFrame(0.0f);
                this.animator.setMotion(Action.ATTACK.ordinal());
                NativeConnection.sendAction(3);
            }
            return;
        }
        if (isInBattle()) {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("transform_error_log"));
            return;
        }
        if (this.attackDirection >= 0) {
            if (this.attackMotion.getMotion() != Action.ATTACK.ordinal()) {
                startAnimation(Action.ATTACK);
                NativeConnection.sendAction(3);
            }
            return;
        }
        if ((useItem == false || TargetRegistry.getInstance().isUsable(skillGrade)) && !BattleEffectHandler.getInstance().isActionLocked() && !this.character.isCasting()) {
            // If either value is -1, both are replaced by the party's current target id and type.
            if (skillLevel == -1 || targetPriority == -1) {
                skillLevel = PartyManager.getInstance().getTargetActorId();
                targetPriority = PartyManager.getInstance().getTargetActorType();
            }
            TargetRegistry.Target t = null;
            // A target is looked up only for target types 2, 10 and 1.
            if (targetPriority == 2 || targetPriority == 10 || targetPriority == 1) {
                t = TargetRegistry.getInstance().findTarget(skillGrade, targetPriority);
            }
            if (t == null || isInSkillRange(skillGrade, t, targetPriority, skillLevel, useItem, applyAll)) {
                // The direct flag is passed only when no target was found; with a target, the
                // request goes through sendSkillTarget instead.
                boolean sendDirect = t != null ? false : applyAll;
                if (this.character.startSkill(skillGrade, sendDirect) == true && t != null) {
                    sendSkillTarget(t, skillLevel);
                }
                setTarget(0.0f, 0.0f);
                moveToward(0.0f, 0.0f);
                resetPendingState();
            }
            // Both targets are cleared once the usability, lock and casting checks pass, even if
            // the range check failed.
            getInstance().setTargetId(-1);
            PartyManager.getInstance().clearTarget();
        }
    }

    public String getCurrentStyleName() {
        return getStyleName(this.weaponType);
    }

    public int getLastSkillIndex() {
        return lastSkillIndex;
    }

    public void setTargetId(int tid) {
        this.targetId = tid;
    }

    /**
     * castProgress grows by 3% of the frame time; a 33 ms frame adds about 0.99.
     */
    public void beginAttack(int dir) {
        requestMove(character.direction, dir);
        character.setMotionTime(0.0f);
        castProgress += (float) (FrameTimer.getFrameTime() * 0.029999999329447746);
    }

    /**
     * Returns true without replaying when next is already the shown effect. A next of 0 or less
     * returns false and leaves the current effect running.
     */
    public boolean trySetBuffEffect(int prev, int next, int index) {
        if (lastAnim == next) {
            return true;
        }
        if (next > 0) {
            if (getInstance().getUuid() == prev) {
                getInstance();
            } else {
                ActorRegistry.getInstance().findActor(prev);
            }

            Combatant dst;
            if (getInstance().getUuid() == next) {
                dst = getInstance();
            } else {
                dst = ActorRegistry.getInstance().findActor(next);
            }

            // The previous effect is stopped before the target check. If next cannot be resolved,
            // nothing plays and lastAnim keeps its old id.
            EffectManager.getInstance().stop(lastAnim);
            if (dst != null) {
                lastAnim = next;
                EffectManager.getInstance().play(7042, 9, 1, dst.getPosition(), new Vector3(0.5f, 0.5f, 0.5f), index, next);
                return true;
            }
        }
        return false;
    }

    /**
     * Indexes past the end fall back to name 0. style must not be negative.
     */
    public String getStyleName(int style) {
        String[] styleNames = AccountManager.styleNames;
        int idx = style;
        if (styleNames.length <= idx) {
            idx = 0;
        }
        return styleNames[idx];
    }

    /**
     * Returns 0 when slot 2 does not resolve to an item.
     */
    public int getSlot2Type() {
        Item item = ItemManager.getInstance().getItem(equipSlots[2]);
        if (item == null) {
            return 0;
        }
        return item.getType();
    }

    /**
     * The pet and summon attack motions are switched, and attackCount is reset, even when the move
     * is then refused.
     */
    public boolean tryMove(int cmd) {
        if (this.attackCooldown > 0) {
            if (this.animator.getMotion() != Action.ATTACK.ordinal()) {
                this.animator.setFrame(0.0f);
                this.animator.setMotion(Action.ATTACK.ordinal());
            }
        }
        if (this.attackDirection >= 0) {
            if (this.attackMotion.getMotion() != Action.ATTACK.ordinal()) {
                startAnimation(Action.ATTACK);
            }
        }
        this.attackCount = 0;
        // In normal move type, any skill type past WALK blocks movement. Otherwise each interrupt
        // state is checked in turn.
        if (character.getMoveType() == ModelView.MoveType.NORMAL.ordinal()) {
            if (ModelView.SkillType.WALK.ordinal() < character.getSkillType()) {
                return false;
            }
        } else {
            if (character.canInterrupt() == false) {
                return false;
            }
            if (character.isKnockedBack() == true) {
                return false;
            }
            if (character.isStunned() == true) {
                return false;
            }
            // Dashing forces command 2 and skips the canCancel check.
            if (character.isDashing() == true) {
                cmd = 2;
            } else if (character.canCancel() == false) {
                return false;
            }
        }
        // The position is sent before the action so the server applies it from the current spot.
        NativeConnection.playerMove(this.position.x, this.position.z);
        NativeConnection.sendAction(cmd);
        character.setAction(cmd);

        return true;
    }

    public void setMoveMode(int mode) {
        character.setMoveMode(mode);
    }

    public void setCombo(int c) {
        combo = c;
    }

    public boolean isInputLocked() {
        return inputLocked;
    }

    public short getAgility() {
        return agility;
    }

    /**
     * The motion is returned unchanged unless an auto state exists and is active.
     */
    public int adjustByAutoState(int m) {
        if (this.autoState == null) {
            return m;
        }

        if (isAutoStateActive() == false) {
            return m;
        }

        return this.autoState.adjustMotion(m);
    }

    public void setHpMp(int hp_, int mp_) {
        hp = hp_;
        mp = mp_;
    }

    public int getCastTime() {
        return castTime;
    }

    public short getAgility2() {
        return dex;
    }

    /**
     * A negative value leaves summon form and drops its panel. Otherwise a fresh looping panel is
     * loaded and starts in STOP.
     */
    public void setSummon(int text) {
        if (text < 0) {
            this.attackDirection = -1;
            this.attackMotion = null;
            return;
        }

        this.attackDirection = text;
        this.attackMotion = new ChatPanel();
        this.attackMotion.load("pet.zip", "pet/summon_" + text + ".d4d", 0, 2.0f);
        this.attackMotion.setLoop(Boolean.valueOf(true));
        startAnimation(Action.STOP);
    }

}
