package game.battle;

import android.util.SparseIntArray;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.skill.BattleEffectHandler;
import app.skill.CharacterStats;
import app.skill.Item;
import app.skill.ItemManager;
import app.skill.MascotManager;
import app.skill.SkillQueue;

import app.ui.party.ChatLog;
import app.ui.party.DamageEffect;
import app.ui.party.EffectManager;
import app.ui.party.MenuController;

import app.island.DialogPanel;
import app.island.IslandInput;

import app.group.PlayerData;
import app.group.ProfileStore;

import app.relic.GameHolder;

import app.net.PacketSender;

import app.actor.ActorRegistry;

import app.config.ConfigManager;
import app.config.MoveTrack;

import app.core.FrameTimer;
import app.core.GameConfig;

import app.math.TouchPoint;
import app.math.Vector3;

import app.monster.BattleSession;
import app.monster.MonsterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerActor extends Combatant {
    public static final int EXTENDED_EQUIP = GameConfig.extendedEquip;
    private int stepCounter;
    private boolean blockMove;
    private int delayTimer;
    private Vector3 targetPos;
    public float moveSpeed;
    public AutoState autoState;
    public short power;
    public short slope2;
    public short weight;
    private List items;
    public short defense;
    public short faith;
    public short height;
    public short slope;
    private double idleTime;
    public short direction;
    private ArrayList emotionIds;
    private MoveTrack moveController;
    public short motionType;
    private int castFrames;
    private int lastHitOffset;
    private int targetId;
    public ModelView character;
    private ChatPanel attackMotion;
    private int comboCount;
    private ChatPanel secondaryMotion;
    private SparseIntArray skillCooldowns;
    private TouchPoint moveVector;
    private ActiveSkillInfo activeSkillInfo;
    private int baseLevel;
    private int jobLevel;
    private SparseIntArray itemCounts;
    /**
     * Nine equipment slots. Slot 2 is the weapon, and slot 8 is read as the second weapon in dual
     * wield.
     */
    private int[] equipSlots = new int[9];
    private int attackIndex = -1;
    public int pendingSkillId = -1;
    public int pendingItemId = -1;
    private SkillQueue skillQueue = null;
    public int aoeCount = 0;
    private int retryCount = 0;
    public boolean undodgable = false;
    private int cooldownTimer = 0;
    private int idleFrames = 0;
    private int combo2 = 0;
    private int hitCountDown = 0;
    private float moveSpeedScale = 0f;
    private boolean slideEnabled = true;
    private boolean gameOver = false;
    private boolean disconnectShown = false;
    public Map cache = new HashMap<>();

    public void updatePosition() {
        update();
        // The position is copied before updateMovement so that resolveMove and slide get this
        // frame's step from previous to current.
        Vector3 previous = this.pos.clone();
        updateMovement();
        if (GameConfig.terrainCollision == 1) {
            moveSpeedScale = DialogPanel.getInstance().resolveMove(this.pos, previous, moveSpeedScale);
            if (slideEnabled) {
                Vector3 current = this.pos;
                float dx = current.x - previous.x;
                float dz = current.z - previous.z;
                DialogPanel.getInstance().slide(this.pos, dx, dz);
            }
        }
        // フェードイン
        if (getAlpha() < 255) {
            // Alpha rises by a quarter of the elapsed time. Example: 40 elapsed adds 10, so alpha
            // reaches 255 after roughly 1 second of elapsed time.
            addAlpha((int) (FrameTimer.getElapsed() / 4.0));
        }
    }

    public void cancelCast() {
        // Movement and the target point are reset only when a cast is actually running.
        if (castFrames != 0) {
            castFrames = 0;
            moveToward(0.0f, 0.0f);
            setTarget(0.0f, 0.0f);
        }
    }

    public short getMotionType() {
        return motionType;
    }

    public boolean isCooldownFinished() {
        return cooldownTimer <= 0;
    }

    public void setBaseLevel(int baseLevel2) {
        this.baseLevel = baseLevel2;
    }

    public void useAutoItem() {
        // Mascot activation is skipped while a delay is running or a skill is buffered, so it does
        // not interrupt either.
        if (GameConfig.autoItemEnabled != 1 || isDelayed2() || hasBufferedSkill()) {
            return;
        }
        MascotManager.getInstance().activate();
    }

    public void toggleAutoAttack() {
        // state is 1 when auto attack is currently on. It is stored per character and passed to
        // setAutoAttackOff, so a value of 1 switches it off and the log shows log_off.
        int state = getInstance().isAutoAttackOn() ? 1 : 0;
        PlayerData.getInstance().putInt(PlayerData.KEYS[28] + getInstance().getCharacterId(), state);
        getInstance().setAutoAttackOff(state);
        String label = state == 1 ? ISFramework.getString("log_off") : ISFramework.getString("log_on");
        ChatLog.getInstance().add(7, 0, String.format(ISFramework.getString("change_passive_skill"),
                ISFramework.getString("auto_normal_attack"), label));
    }

    public int getWeaponItemId() {
        return equipSlots[2];
    }

    public Boolean isCharacterReady() {
        return character.isReady();
    }

    public void setJobLevel(int jobLevel2) {
        this.jobLevel = jobLevel2;
    }

    public void performNormalAttack(BattleSession monster) {
        EffectManager.getInstance().play(this.character.weaponType + 1, 2, 2, this.pos, monster.getPosition(),
                ModelView.ATTACK_EFFECT_DELAYS[this.character.weaponType] - this.lastHitOffset);
        PacketSender.getInstance().send(ModelView.ATTACK_SOUND_IDS[this.character.weaponType],
                ModelView.ATTACK_SOUND_PARAMS[this.character.weaponType]);
        // With the extra effect, the weapon effect plays twice and effect 8001 follows at a fixed
        // 300 delay.
        if (BattleEffectHandler.getInstance().hasExtraEffect()) {
            EffectManager.getInstance().play(this.character.weaponType + 1, 2, 2, this.pos, monster.getPosition(),
                    ModelView.ATTACK_EFFECT_DELAYS[this.character.weaponType] - this.lastHitOffset);
            EffectManager.getInstance().play(8001, 2, 2, this.pos, monster.getPosition(), 300.0f);
        }
    }

    public void moveTo(float lat, float lon) {
        if (blockMove) {
            return;
        }
        // Any non-zero input drops the target and the cast. Zero input only rebuilds moveVector,
        // which comes out as zero.
        if (lat != 0.0f || lon != 0.0f) {
            targetId = -1;
            castFrames = 0;
            setTarget(0.0f, 0.0f);
        }

        moveVector.x = 0.0f;
        moveVector.y = 0.0f;
        // This uses the IslandInput axes, while moveToward uses the MenuController axes.
        moveVector.add(IslandInput.getInstance().getVerticalAxis().scale(lon));
        moveVector.add(IslandInput.getInstance().getHorizontalAxis().scale(lat));
    }

    public void sendEquipChange() {
        // Arguments go out in slot order 2,0,1,4,5, then 3,6,7,8. Without extended equip the last
        // four are sent as 0. Outside dual wield, slot 8 is always sent as 0.
        int i = GameConfig.dualWieldMode;
        if (i == 1) {
            if (EXTENDED_EQUIP == 0) {
                NativeConnection.equipChange(this.equipSlots[2], this.equipSlots[0], this.equipSlots[1],
                        this.equipSlots[4], this.equipSlots[5], 0, 0, 0, 0, i);
            } else {
                NativeConnection.equipChange(this.equipSlots[2], this.equipSlots[0], this.equipSlots[1],
                        this.equipSlots[4], this.equipSlots[5], this.equipSlots[3], this.equipSlots[6],
                        this.equipSlots[7], this.equipSlots[8], i);
            }
        } else if (EXTENDED_EQUIP == 0) {
            NativeConnection.equipChange(this.equipSlots[2], this.equipSlots[0], this.equipSlots[1],
                    this.equipSlots[4], this.equipSlots[5], 0, 0, 0, 0, i);
        } else {
            NativeConnection.equipChange(this.equipSlots[2], this.equipSlots[0], this.equipSlots[1],
                    this.equipSlots[4], this.equipSlots[5], this.equipSlots[3], this.equipSlots[6],
                    this.equipSlots[7], 0, i);
        }
    }

    public int getBaseLevelValue() {
        return this.baseLevel;
    }

    public boolean isInBattle() {
        // When this setting is off, the actor never counts as in battle, whatever the skill state.
        if (GameConfig.battleStateEnabled == 0) {
            return false;
        }
        return this.activeSkillInfo.isActive();
    }

    public void onExpGain(int exp, int needExp, int baseExp, int jobExp) {
        // The offset is subtracted from the attack effect delays in performNormalAttack. Example:
        // combo2 1500 gives 2500. The exp arguments are not read here.
        this.lastHitOffset = 4000 - combo2;
        this.combo2 = 0;
    }

    public void showLevelUp() {
        ChatLog.getInstance().add(0, 0, ISFramework.getString("level_up"));

        ChatLog.getInstance().add(0, 0, ISFramework.getString("import_level_up"));

        playLevelUpEffect();
    }

    public void setPosition(short z, short x) {
        setDefense(z);
        setWeight(x);
    }

    public int getJobLevelValue() {
        return jobLevel;
    }

    public boolean isRewardReady() {
        if (ProfileStore.getInstance().getCount() >= GameConfig.rewardThreshold) {
            return false;
        }
        // The sign bit is masked off with Short.MAX_VALUE, so only the low 15 bits are compared
        // with the threshold. Once the count reaches the threshold, this always returns false.
        return (ProfileStore.getInstance().getFlags() & Short.MAX_VALUE) != GameConfig.rewardThreshold;
    }

    public void moveToward(float lat, float lon) {
        if (blockMove) {
            return;
        }

        // With zero input the target, cast and pending state are left as they are, and only the
        // vector is rebuilt.
        if (lat == 0.0f && lon == 0.0f) {
            // 移動入力が無い場合は処理をスキップ
        } else {
            // ターゲット解除判定
            if (GameConfig.keepTargetOnMove == 1) {
                if (isInSpecialMode()) {
                    BattleSession target = MonsterManager.getInstance().find(this.targetId);

                    if (target == null) {
                        this.targetId = -1; // ターゲット消失
                    } else if (!target.isAlive()) {
                        this.targetId = -1; // 死亡
                    } else {
                        int dx = (int) (this.pos.x - target.getPosition().x);
                        int dy = (int) (this.pos.z - target.getPosition().z);
                        // Distance is squared so it can be compared with maxRange squared without
                        // a square root. Each axis is truncated to int before squaring, so
                        // fractional offsets are dropped.
                        int distance = (dx * dx) + (dy * dy);
                        int maxRange = 1;
                        int attackRange = 2; // デフォルト近接

                        // 装備武器による攻撃範囲判定
                        ItemManager invManager = ItemManager.getInstance();
                        Item weapon = invManager.findItemAny(equipSlots[2]);
                        if (weapon != null) {
                            attackRange = weapon.getAttackRange();
                            // When melee is limited or range is capped, long weapons drop to range
                            // 3. With no weapon item the default of 2 stays.
                            if ((BattleEffectHandler.getInstance().isMeleeLimited()
                                    || BattleEffectHandler.getInstance().isRangeCapped()) && attackRange > 3) {
                                attackRange = 3;
                            }
                        }

                        // Returning here skips the cast reset and leaves moveVector unchanged for
                        // this input, so the old movement direction stays in effect.
                        if (GameHolder.getInstance().getStatus().getValue(11) <= -50) {
                            return;
                        }

                        // The range is weapon range plus status value 11 plus the target's bonus,
                        // capped at 16. Example: range 2, status 1 and bonus 0 give 3, so the
                        // target is kept while dx²+dy² ≤ 9. A sum below 1 falls back to maxRange
                        // 1.
                        int range = Math.min(attackRange + GameHolder.getInstance().getStatus().getValue(11)
                                + target.getRangeBonus(), 16);
                        if (range >= 1) {
                            maxRange = range;
                        }

                        if (distance > maxRange * maxRange) {
                            this.targetId = -1; // 範囲外へ移動入力したため解除
                        }
                    }
                } else {
                    this.targetId = -1;
                }
            } else {
                this.targetId = -1; // 移動時は常にターゲット解除
            }

            this.castFrames = 0;
            setTarget(0.0f, 0.0f);
            resetPendingState();
        }

        moveVector.x = 0.0f;
        moveVector.y = 0.0f;
        moveVector.add(MenuController.getInstance().getVerticalAxis().scale(lon)); // 上下方向
        moveVector.add(MenuController.getInstance().getHorizontalAxis().scale(lat)); // 左右方向
    }

    public void applyAttack(int damage, BattleSession monster, int EnemyDef,
            int skillDamage, boolean buttomFlg, boolean nonEnemyFlag) {
        // The damage argument is used as a skill id here. Case 0 is the plain weapon attack, and
        // any other id is looked up through NativeConnection.getSkill.
        switch (damage) {
            case 0:
                // Weapon type 5 splits the hit too, but it draws the first half at offset -600,
                // while the skill cases use 200.
                if (this.character.weaponType == 5) {
                    int skillDamage1 = EnemyDef / 2;
                    if (skillDamage1 == 0) {
                        DamageEffect.showText(monster.getPosition(), -1, "MISS", (byte) 1);
                    } else {
                        DamageEffect.showDamage(monster.getPosition(), skillDamage1, -600, (byte) 1,
                                buttomFlg, nonEnemyFlag);
                    }
                    EnemyDef -= skillDamage1;
                }
                performNormalAttack(monster);
                requestEffect();
                break;
            case 7007:
                CharacterStats se = NativeConnection.getSkill(damage);
                ChatLog.getInstance().add(10, 0, ISFramework.getString("double_attack"));

                // The first half is shown as a separate hit. Whatever is left is shown by the
                // final showDamage. Example: 7 shows 3, then 4. For 0 or 1 the half is 0, so MISS
                // appears and the whole value is still shown at the end.
                int skillDamage12 = EnemyDef / 2;
                if (skillDamage12 == 0) {
                    DamageEffect.showText(monster.getPosition(), -1, "MISS", (byte) 1);
                } else {
                    DamageEffect.showDamage(monster.getPosition(), skillDamage12, 200, (byte) 1,
                            buttomFlg, nonEnemyFlag);
                }
                EnemyDef -= skillDamage12;
                EffectManager.getInstance().playSkill(se, this.pos, monster.getPosition(), 0f);
                PacketSender.getInstance().sendSkill(se, 0);
                break;
            case 7056:
                NativeConnection.getSkill(damage);
                if (this.character.weaponType == 5) {
                    int skillDamage13 = EnemyDef / 2;
                    if (skillDamage13 == 0) {
                        DamageEffect.showText(monster.getPosition(), -1, "MISS", (byte) 1);
                    } else {
                        DamageEffect.showDamage(monster.getPosition(), skillDamage13, -600, (byte) 1,
                                buttomFlg, nonEnemyFlag);
                    }
                    EnemyDef -= skillDamage13;
                }
                break;
            case 7266:
                CharacterStats se3 = NativeConnection.getSkill(damage);
                ChatLog.getInstance().add(10, 0, se3.getName() + ISFramework.getString("skill_bikkuri"));

                int skillDamage14 = EnemyDef / 2;
                if (skillDamage14 == 0) {
                    DamageEffect.showText(monster.getPosition(), -1, "MISS", (byte) 1);
                } else {
                    DamageEffect.showDamage(monster.getPosition(), skillDamage14, 200, (byte) 1,
                            buttomFlg, nonEnemyFlag);
                }
                EnemyDef -= skillDamage14;
                EffectManager.getInstance().playSkill(se3, this.pos, monster.getPosition(), 0f);
                PacketSender.getInstance().sendSkill(se3, 0);
                break;
            default:
                CharacterStats se4 = NativeConnection.getSkill(damage);
                ChatLog.getInstance().add(10, 0, se4.getName() + ISFramework.getString("skill_bikkuri"));
                EffectManager.getInstance().playSkill(se4, this.pos, monster.getPosition(), 0.0f);
                PacketSender.getInstance().sendSkill(se4, 0);
                break;
        }
        DamageEffect.showDamage(monster.getPosition(), EnemyDef, 0, (byte) 1, buttomFlg, nonEnemyFlag);

    }

    public void onLevelUpNotice() {
        ChatLog.getInstance().add(0, 0, ISFramework.getString("level_up"));
        playLevelUpEffect();
    }

    public void clearItemCounts() {
        this.itemCounts.clear();
    }

    public boolean isDelayed2() {
        // A negative delayTimer means there is no delay. Zero already counts as delayed.
        return this.delayTimer >= 0;
    }

    public void requestMove(int z, int x) {
        this.hitCountDown = 0;
        if (isStunned()) {
            this.character.setMotion(z, x);
        }
    }

    public void applyEquipEffect(int uid) {
        Item item = ItemManager.getInstance().findItemAny(uid);
        // Equip types with a remainder of 3 mod 16 take the weapon path. In dual wield, a slot 8
        // item of the same weapon type shows its own model instead. A different type, or an empty
        // slot 8, shows this item.
        if ((item.getEquipType() % 16) == 3) {
            if (GameConfig.dualWieldMode == 0) {
                this.character.setWeaponModel(item.getModelId());
            } else if (this.equipSlots[8] == 0) {
                this.character.setWeaponModel(item.getModelId());
            } else {
                Item item2 = ItemManager.getInstance().findItemAny(this.equipSlots[8]);
                if (item2 != null) {
                    if (item.getWeaponType() != item2.getWeaponType()) {
                        this.character.setWeaponModel(item.getModelId());
                    } else {
                        this.character.setWeaponModel(item2.getModelId());
                    }
                }
            }
        } else {
            switch (item.getEquipType()) {
                case 20:
                    // Type 20 and type 36 only change the model when slot 6 or slot 7 is empty,
                    // because an item in those slots takes over the look. Types 132 and 148 always
                    // apply.
                    if (this.equipSlots[6] != 0) {
                        break;
                    } else {
                        this.character.setArmorModel(item.getModelId());
                        break;
                    }
                case 36:
                    if (this.equipSlots[7] != 0) {
                        break;
                    } else {
                        this.character.setAdditionalModel(item.getModelId());
                        break;
                    }
                case 52:
                    this.character.setSpecialModel(item.getModelId());
                    break;
                case 132:
                    this.character.setArmorModel(item.getModelId());
                    break;
                case 148:
                    this.character.setAdditionalModel(item.getModelId());
                    break;
            }
        }
    }

    public void playLevelUpEffect() {
        EffectManager.getInstance().play(90, 1, 1, this.pos, this.pos, 1000.0f);
        PacketSender.getInstance().send(3, 600);
    }

    public void showDisconnectMessage() {
        // The flag makes the notice and the log line appear only once per actor.
        if (!this.disconnectShown) {
            this.disconnectShown = true;
            ISFramework.showNotice("通信が切れました。");
            ChatLog.getInstance().add(8, 0, "通信が切れました。通信には再起動が必要です。");
        }
    }

    public int getDoubleBaseLevel() {
        return this.baseLevel * 2;
    }

    public boolean isGameOver() {
        return this.gameOver;
    }

    public void resetPosition2() {
        this.pos.x = ConfigManager.getInstance().getSpawnPoint().x;
        // The spawn point's y is used as world z. Height is sampled after x and z are set, so it
        // matches the new spot.
        this.pos.z = ConfigManager.getInstance().getSpawnPoint().y;
        Vector3 vector3 = this.pos;
        vector3.y = ConfigManager.getInstance().getHeight(vector3.x, vector3.z);
        this.rotation.y = ConfigManager.getInstance().getSpawnRotation();
        this.targetId = -1;
        this.castFrames = 0;
        resetPendingState();
        this.targetPos.x = 0.0f;
        this.targetPos.z = 0.0f;
        MoveTrack moveTrack = this.moveController;
        if (moveTrack != null && moveTrack.getState() == 1) {
            this.moveController.stop();
        }
        // Passing zero input clears moveVector without touching the target, which was already
        // cleared above.
        moveToward(0.0f, 0.0f);
        this.undodgable = false;
    }

    public void updateAutoState() {
        if (this.autoState == null) {
            this.autoState = new AutoState();
        }
        // This works as a latch. Checks that are still active are the only ones that can set the
        // flag. Reasons are ranked restraint 1, disable 2, restricted 6. A busy actor activates
        // the flag without changing the stored reason. It only turns off when all four conditions
        // clear together.
        if (!this.autoState.isActive()) {
            if (BattleEffectHandler.getInstance().getRestraintCount() > 0) {
                this.autoState.setReason(1);
                this.autoState.setActive(true);
            } else if (BattleEffectHandler.getInstance().getDisableCount() > 0) {
                this.autoState.setReason(2);
                this.autoState.setActive(true);
            } else if (BattleEffectHandler.getInstance().isRestricted()) {
                this.autoState.setReason(6);
                this.autoState.setActive(true);
            } else if (ActorRegistry.getInstance().getCurrent().isBusy()) {
                this.autoState.setActive(true);
            }
        } else if (BattleEffectHandler.getInstance().getRestraintCount() <= 0
                && BattleEffectHandler.getInstance().getDisableCount() <= 0
                && !BattleEffectHandler.getInstance().isRestricted()
                && !ActorRegistry.getInstance().getCurrent().isBusy()) {
            this.autoState.setActive(false);
        }
    }

    public int getSkillLevel(int id) {
        // SparseIntArray returns 0 for an id that is not present.
        return this.skillCooldowns.get(id);
    }

    public int getFacingType(BattleSession monster) {
        if (GameConfig.directionCompare == 1) {
            int eye = directionOf(monster);
            // When the two direction methods disagree, the result is 3, which matches neither of
            // them.
            if (eye != relativeDirection(monster)) {
                return 3;
            }
            return eye;
        } else if (GameConfig.useFacingDirection == 1) {
            return directionOf(monster);
        } else {
            return relativeDirection(monster);
        }
    }

    public void applyStatus(short look, int defense, int weight, int weapon, int access, int skill, int extra,
            int chargeFrames) {
        this.character.setup(look, defense, weight, weapon, access, skill, extra, chargeFrames);
        setWeapon(weapon);
        equipAccess(access);
        equipSkill(skill);
        setChargeFrames(chargeFrames);
        setDefense(defense);
        setWeight(weight);
        this.character.setMotion(1, 0);
    }

    public void setTarget(float lat, float lon) {
        Vector3 vector3 = this.targetPos;
        vector3.x = lat;
        vector3.z = lon;
    }

    public boolean canAutoAttack() {
        // This needs autoState to be non-null. updateAutoState is the only place shown that
        // creates it.
        if (!this.autoState.isActive()) {
            return false;
        }
        if (this.delayTimer >= 0 || isInBattle() || this.attackIndex >= 0) {
            return false;
        }
        if (ConfigManager.getInstance().isEventMap() && GameHolder.getInstance().isInQuest()) {
            return false;
        }
        return true;
    }

    public float getPreRotation() {
        // This returns -1 when no rotation has been saved.
        return ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).getFloat("pre_rotation_key",
                -1.0f);
    }

    public int getJobId() {
        return this.character.state;
    }

    public int getRelativeDirection(BattleSession monster) {
        float targetAngle = monster.getRotation().y;
        float ownAngle = getInstance().getRotation().y;
        // 角度を0〜360に正規化
        while (targetAngle < 0.0f) {
            targetAngle += 360.0f;
        }
        while (targetAngle > 360.0f) {
            targetAngle -= 360.0f;
        }
        while (ownAngle < 0.0f) {
            ownAngle += 360.0f;
        }
        while (ownAngle > 360.0f) {
            ownAngle -= 360.0f;
        }
        // Adding 180 makes equal facings land at 180, the band that returns 2. Example: own 90 and
        // target 0 give 270, which returns 1. A diff below 45, or exactly 360, returns 0 because
        // the loop above leaves 360 unchanged.
        float diff = ownAngle - targetAngle + 180.0f;
        while (diff < 0.0f) {
            diff += 360.0f;
        }
        while (diff > 360.0f) {
            diff -= 360.0f;
        }
        if (diff >= 45.0f & diff < 135.0f) {
            return 1;
        }
        if (diff >= 135.0f & diff < 225.0f) {
            return 2;
        }
        return diff >= 225.0f & diff < 360.0f ? 1 : 0;
    }

    public void updateTargetEffects() {
        if (GameConfig.dualWieldMode == 1) {
            Item subWeapon = ItemManager.getInstance().findItemAny(getSlot8());
            Item mainWeapon = ItemManager.getInstance().findItemAny(getWeaponItemId());
            if (subWeapon != null) {
                if (mainWeapon != null) {
                    if (mainWeapon.getWeaponType() != subWeapon.getWeaponType()) {
                        this.character.setWeaponModel(mainWeapon.getModelId());
                    } else {
                        this.character.setWeaponModel(subWeapon.getModelId());
                    }
                }
            } else if (mainWeapon != null) {
                this.character.setWeaponModel(mainWeapon.getModelId());
            }
        } else {
            Item mainWeapon = ItemManager.getInstance().findItemAny(getWeaponItemId());
            if (mainWeapon != null) {
                this.character.setWeaponModel(mainWeapon.getModelId());
            }
        }
        // Each model has a fallback: slot 6, then slot 3 alternate for armor, slot 7, then equip
        // skill for the additional model, and slot 3, then dexterity for the accessory.
        Item armor = ItemManager.getInstance().findItemAny(getSlot6());
        if (armor != null) {
            this.character.setArmorModel(armor.getModelId());
        } else {
            Item armorAlt = ItemManager.getInstance().findItemAny(getSlot3Alt());
            if (armorAlt != null) {
                this.character.setArmorModel(armorAlt.getModelId());
            }
        }
        Item additional = ItemManager.getInstance().findItemAny(getSlot7());
        if (additional != null) {
            this.character.setAdditionalModel(additional.getModelId());
        } else {
            Item additionalAlt = ItemManager.getInstance().findItemAny(getEquipSkill());
            if (additionalAlt != null) {
                this.character.setAdditionalModel(additionalAlt.getModelId());
            }
        }
        Item accessory = ItemManager.getInstance().findItemAny(getSlot3());
        if (accessory != null) {
            this.character.setAccessoryModel(accessory.getModelId());
            return;
        }
        Item accessoryAlt = ItemManager.getInstance().findItemAny(getDexterity());
        if (accessoryAlt != null) {
            this.character.setAccessoryModel(accessoryAlt.getModelId());
        }
    }

    public boolean isAutoTarget() {
        if (BattleEffectHandler.getInstance().isControlLocked()) {
            return false;
        }
        if (!isStunned()) {
            return false;
        }
        if (this.character.isLocked()) {
            return false;
        }
        // While idle, this is true only if the current motion is one of emotionIds. While busy, it
        // is true unless the job is casting and the motion is anything other than 26.
        if (!this.character.isBusy()) {
            for (int i = 0; i < this.emotionIds.size(); i++) {
                if (this.character.getMotionId() == ((Integer) this.emotionIds.get(i)).intValue()) {
                    return true;
                }
            }
            return false;
        }
        return getJobId() != ModelView.SkillType.CASTING.ordinal() || this.character.getMotionId() == 26;
    }
}
