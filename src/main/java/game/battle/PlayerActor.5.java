package game.battle;

import android.content.SharedPreferences;
import android.util.Log;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.core.ActionTracker;
import app.core.BuildInfo;
import app.core.ErrorLogger;
import app.core.FrameTimer;
import app.core.GameConfig;

import data.ActorListener;
import app.skill.BattleEffectHandler;
import app.skill.CharacterStats;
import app.skill.EffectData;
import app.skill.Item;
import app.skill.ItemManager;

import app.math.TouchPoint;
import app.math.Vector3;

import app.monster.BattleSession;
import app.monster.MonsterManager;

import app.actor.ActorRegistry;

import app.relic.GameHolder;

import app.config.ConfigManager;
import world.StatusHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The player's battle actor. It owns movement toward a target point, idle poses, skill range
 * checks and equipment validation.
 */
public class PlayerActor extends Combatant
{
    public boolean active = false;
    public short aimIndex;
    private int[] equipSlots = new int[9];
    private int[] accessSlots = null;
    private SkillSet.Skill lastAction = null;
    private int attackIndex = -1;
    public boolean dead = false;
    public int combo2 = 0;
    private int attackTimer = 0;
    private int castLockTimer = 0;
    private int actionTimer = 0;
    private int currentCastDuration = 0;
    private int actionDelay = 0;
    int attackRange2;
    private int aoeCount = 0;
    private int attackCount = 0;
    private boolean autoAttack2 = false;
    public CharacterState character;
    int pendingSlot;
    private int index;
    private int castFrames;
    private List pendingActions = new ArrayList();
    private boolean autoAttack;
    private int lastHitTime;
    private int hitCount;
    private int chargeFrames;
    private int lastHitOffset;
    private int hp;
    private double idleTime;
    public Map cache = new HashMap();
    public int hitBonus;
    public int critRate;
    public short armorPower;
    private int attackPose;
    private int attackRange;
    private TouchPoint moveVector;
    private ActorListener listener;
    private ChatPanel animator;
    private ChatPanel attackMotion;
    private boolean autoMove = true;
    private boolean blockMove;
    private Vector3 desiredPos;
    private Vector3 targetPos;
    public float moveSpeed;
    private int attackCooldown;
    private char facing = '\0';
    private List items;
    private int effectId;
    private StatusHolder moveController;
    private SkillInfo activeSkillInfo;

    public void updateMotion()
    {
        if(this.canMove())
        {
            // Stopping a walk in the NORMAL..THROW weapon range ends this update without any
            // further movement.
            if(this.character.getWeaponType() >= CharacterState.WeaponType.NORMAL.ordinal() && this.character.getWeaponType() <= CharacterState.WeaponType.THROW.ordinal() && this.character.getActionType() == CharacterState.ActionType.WALK.ordinal())
            {
                this.requestMove(-1, CharacterState.ActionType.STOP.ordinal());
                this.attackCount = 0;
                return;
            }
        }
        else if(!this.blockMove && !this.character.isActing() && this.character.getActionType() >= CharacterState.ActionType.ATTACK.ordinal())
        {
            if(GameConfig.attackMoveMode == 1)
            {
                if(this.isInSpecialMode() && this.character.isAttackReady())
                    this.idleTime = 0.0D;
                else
                {
                    this.moveToward(0.0F, 0.0F);
                    this.setTarget(0.0F, 0.0F);
                    return;
                }
            }
            else
            {
                this.moveToward(0.0F, 0.0F);
                this.setTarget(0.0F, 0.0F);
                return;
            }
        }
        else
            if(this.targetPos.x == 0.0F && this.targetPos.z == 0.0F)
            {
                this.idleTime = 0.0D;
            }
            else
            {
                if(Vector3.distance(this.targetPos, this.position) < 0.5D)
                {
                    MonsterManager mgr = MonsterManager.getInstance();
                    Combatant nearby = mgr.findMonster(PartyManager.getInstance().getSelectedId());

                    if(nearby != null)
                    {
                        this.targetPos.x = nearby.getPosition().x;
                        this.targetPos.z = nearby.getPosition().z;
                    }
                    else
                    {
                        // While movement is blocked and the measured distance is under 25.5, the
                        // actor is snapped onto the target. This must happen before the target is
                        // copied back from the position below.
                        if(this.blockMove)
                        {
                            ConfigManager config = ConfigManager.getInstance();
                            Vector3 t = this.targetPos;
                            float dist = config.measureDistance(t.x, t.z, false);

                            if(dist < 25.5F)
                            {
                                Vector3 cp = this.position;
                                Vector3 ct = this.targetPos;
                                cp.x = ct.x;
                                cp.z = ct.z;
                            }
                        }

                        // Resetting the target to the current position makes moveVector zero,
                        // which ends the walk at the check further down.
                        Vector3 ct = this.targetPos;
                        Vector3 cp = this.position;
                        ct.x = cp.x;
                        ct.z = cp.z;
                        this.blockMove = false;
                    }
                }

                TouchPoint tp2 = this.moveVector;
                Vector3 ct = this.targetPos;
                float tx = ct.x;
                Vector3 cp = this.position;
                // moveVector is the target minus the position on the ground plane, and its y holds
                // the z difference. Both components at zero mean the actor is not moving.
                tp2.x = tx - cp.x;
                tp2.y = ct.z - cp.z;

                if(!this.blockMove)
                    if(this.castFrames == 0 && BattleEffectHandler.getInstance().getSkillPower(7503) > 0 && this.character.mode == 5)
                    {
                        this.idleTime += FrameTimer.getDelta();

                        // After standing near the target long enough, a knock effect is fired at it
                        if(this.idleTime > 1000.0D && Vector3.distance(this.targetPos, this.position) < 14.0D)
                        {
                            MonsterManager mgr = MonsterManager.getInstance();
                            Combatant tm = mgr.findMonster(PartyManager.getInstance().getSelectedId());

                            if(tm != null)
                            {
                                getInstance().getPosition().clone();

                                float dist = (float)tm.getPosition().subtract(this.position).length();
                                float rad = getInstance().getRotation().y;
                                this.dead = true;

                                ActorRegistry.getInstance().spawnEffect(this.getTargetId(), 700, EffectData.EffectType.EFFECT_FLASH_KNOCK, this.position, dist - 1.0F, rad, 0.0F, 0.0F);
                            }
                            else
                                this.dead = false;

                            this.idleTime = 0.0D;
                        }
                    }
                    else
                    {
                        this.idleTime = 0.0D;
                        this.dead = false;
                    }
                else
                {
                    this.idleTime = 0.0D;
                    this.dead = false;
                }
            }

        // While the roster is open, no movement or idle logic runs.
        if(!ActorRegistry.getInstance().getRoster().isOpen())
        {
            TouchPoint ctp = this.moveVector;

            if(ctp.x == 0.0F && ctp.y == 0.0F)
            {
                // A non-negative hitCount marks a pending skill. It is tried once, the pending
                // state is cleared, and the idle and height handling below is skipped for this
                // frame.
                if(this.hitCount >= 0)
                {
                    SkillSet.Skill arg = this.lastAction;

                    // lastHitOffset is passed as the target type and chargeFrames as the target
                    // id, matching the order of the isInSkillRange parameters.
                    if(arg != null && this.isInSkillRange(this.hitCount, arg, this.lastHitOffset, this.chargeFrames, false, this.autoAttack))
                        this.applyPendingSlot(this.hitCount, false, this.autoAttack, this.lastHitOffset, this.chargeFrames);

                    this.resetPendingState();
                    return;
                }

                this.blockMove = false;
                this.setTarget(0.0F, 0.0F);

                this.desiredPos.y = ConfigManager.getInstance().heightAt(this.position.x, this.position.z);

                // The height is smoothed toward the ground; in clamp mode only below 25.5
                boolean quirkEnabled = GameConfig.heightClampMode == 1;
                if(quirkEnabled && this.desiredPos.y < 25.5F)
                    this.position.y = this.position.y * 0.5F + this.desiredPos.y * 0.5F;
                else if(!quirkEnabled)
                    this.position.y = this.position.y * 0.5F + this.desiredPos.y * 0.5F;

                if(this.character.getActionType() == CharacterState.ActionType.STOP.ordinal())
                {
                    if(this.character.getWeaponType() == CharacterState.WeaponType.NORMAL.ordinal())
                    {
                        if(!GameHolder.getInstance().isBusy())
                        {
                            this.attackCount = (int)(this.attackCount + FrameTimer.getDelta());

                            // Plays an idle pose after standing still for a while
                            if(4000 < this.attackCount)
                            {
                                // poseIndex is always in 20..23, and only 20 and 21 are applied.
                                // When a pose is set, both subtractions below run. For example, a
                                // count of 4004 picks pose 20 and ends at 4004 - 8001 = -3997. A
                                // count of 4002 picks 22, sets nothing and ends at 1.
                                int poseIndex = this.attackCount % 4 + 20;

                                if(poseIndex < 22)
                                {
                                    this.character.setPose(poseIndex);
                                    this.attackCount -= 4000;
                                }

                                this.attackCount -= 4001;
                            }
                        }
                        else
                            this.attackCount = 0;
                    }
                }
                else if(this.character.getWeaponType() >= CharacterState.WeaponType.NORMAL.ordinal() && this.character.getWeaponType() <= CharacterState.WeaponType.THROW.ordinal() && this.character.getActionType() == CharacterState.ActionType.WALK.ordinal())
                {
                    this.requestMove(-1, CharacterState.ActionType.STOP.ordinal());
                    this.attackCount = 0;
                }

                if(this.isInBattle())
                    this.activeSkillInfo.setPhase(3);

                // With an attack index set, the motion is switched to STOP once it is walking or
                // finished, and the update always returns here.
                if(this.attackIndex >= 0)
                {
                    if(this.attackMotion.getAction() == Action.WALK.ordinal())
                    {
                        this.startAnimation(Action.STOP);
                        return;
                    }

                    if(this.attackMotion.getFrame() >= this.attackMotion.getFrameCount())
                    {
                        this.startAnimation(Action.STOP);
                        return;
                    }

                    return;
                }
            }
            else
            {
                ActionTracker.getInstance().update();

                // Nothing moves when canAct is true. An unready character is prepared, and
                // movement starts on a later frame.
                if(this.canAct())
                    return;

                if(!this.character.isReady())
                {
                    this.character.prepare();
                    return;
                }

                Vector3 rot;
                // When the knock effect above has fired, this flag stays true and the movement
                // step is skipped.
                if(!this.dead)
                {
                    rot = this.rotationVec;

                    TouchPoint q = this.moveVector;
                    // atan2 takes the x delta first, so the angle is measured from +z toward +x,
                    // because moveVector.y carries the z delta. The +360 moves the -180..180
                    // result into 180..540.
                    rot.y = (float)Math.toDegrees(Math.atan2(q.x, q.y)) + 360.0F;

                    float len = (float)this.moveVector.length();
                    // Dividing by the vector length makes the step size independent of how far
                    // away the target is. The delta is capped at 100, so with a delta of 16 the
                    // base step is 16 * 0.00765625 = 0.1225, and the largest possible base step is
                    // 0.765625.
                    float elapsed = (float)(Math.min(FrameTimer.getDelta(), 100.0D) * 0.00765625D) / len;
                    float moveBonus = 0.0F;

                    // While paused, neither the stat bonus nor moveSpeed is applied. While busy,
                    // moveSpeed is not applied. Stat 139 is used with no target and stat 149 is
                    // used with a target.
                    if(!GameHolder.getInstance().isPaused())
                    {
                        if(!MonsterManager.getInstance().hasTarget() && !GameHolder.getInstance().isBusy())
                        {
                            moveBonus = 0.0F;

                            float v = GameHolder.getInstance().getStatsTable().getStat(139);
                            moveBonus += v;

                            if(moveBonus < -100.0F)
                                moveBonus = -100.0F;
                        }
                        else
                            if(!MonsterManager.getInstance().hasTarget())
                            {
                                moveBonus = 0.0F;
                            }
                            else
                            {
                                moveBonus = 0.0F;

                                float v = GameHolder.getInstance().getStatsTable().getStat(149);
                                moveBonus += v;

                                if(moveBonus < -100.0F)
                                    moveBonus = -100.0F;
                            }

                        if(!GameHolder.getInstance().isBusy())
                            elapsed *= this.moveSpeed;
                    }

                    // The bonus scales the step by (bonus + 100) / 100, so a stat of 20 gives 1.2
                    // and the -100 floor gives 0, which means no movement. There is no upper
                    // bound.
                    this.desiredPos.x = this.position.x + this.moveVector.x * elapsed * ((moveBonus + 100.0F) / 100.0F);
                    this.desiredPos.z = this.position.z + this.moveVector.y * elapsed * ((moveBonus + 100.0F) / 100.0F);

                    if(GameConfig.battleMoveMode == 1 && this.isInBattle())
                        this.moveTowardTarget2();
                    else
                        this.moveTowardTarget();

                    if(GameConfig.attackMoveMode == 1)
                    {
                        // The walk action is requested only when the character is not already
                        // walking, so it is not reissued every frame.
                        if(!this.isInSpecialMode() || !this.character.isAttackReady())
                            if(!this.character.isWalking())
                                this.requestMove(-1, CharacterState.ActionType.WALK.ordinal());
                    }
                    else if(!this.character.isWalking())
                        this.requestMove(-1, CharacterState.ActionType.WALK.ordinal());

                    // The same field chooses the pet model in loadPetMotion.
                    if(this.attackCooldown > 0)
                        this.animator.setAction(Action.WALK.ordinal());

                    if(this.isInBattle())
                        this.activeSkillInfo.setPhase(4);

                    if(this.attackIndex >= 0)
                    {
                        if(this.attackMotion.getAction() != Action.WALK.ordinal())
                            this.startAnimation(Action.WALK);

                        // The walk motion loops by returning to frame 0 when it reaches its end.
                        if(this.attackMotion.getFrame() >= this.attackMotion.getFrameCount())
                            this.attackMotion.setFrame(0.0F);
                    }
                }
            }
        }
    }

    public StatusHolder getStatusHolder()
    {
        return this.moveController;
    }

    public void approachTarget(int partyMemberIdx)
    {
        BattleSession monster = MonsterManager.getInstance().findSession(partyMemberIdx);

        if(monster != null)
        {
            Vector3 com = monster.getPosition().clone();
            Vector3 newPos = new Vector3();
            int minD = monster.getRadius();
            if(minD > 4)
                minD = 4;

            TouchPoint diff = new TouchPoint();
            diff.x = com.x - this.getPosition().x;
            diff.y = com.z - this.getPosition().z;
            double d = Math.hypot(diff.x, diff.y);
            // The destination is past the monster, on the far side from the player, at min(radius,
            // 4) from its centre. For example, a player at (0,0) and a monster at (10,0) with
            // radius 6 gives (14,0).
            newPos.x = com.x + (float)(diff.x / d * minD);
            newPos.z = com.z + (float)(diff.y / d * minD);

            float distToFloor = ConfigManager.getInstance().heightAt(newPos.x, newPos.z);

            if(distToFloor <= 25.4F)
            {
                Vector3 currentPos = this.desiredPos;
                currentPos.x = newPos.x;
                currentPos.z = newPos.z;
                // The old position is kept so that a move that does not land exactly on the
                // destination can be undone.
                Vector3 oriPos = this.position.clone();
                this.moveTowardTarget();

                // The move is accepted only if it reached the destination exactly. The height is
                // then taken from the ground and the facing is turned 180 degrees.
                if(this.position.x == newPos.x && this.position.z == newPos.z)
                {
                    this.getPosition().y = ConfigManager.getInstance().heightAt(newPos.x, newPos.z);
                    this.setRotation(this.getRotation().y + 180.0F);
                }
                else
                {
                    this.position.x = oriPos.x;
                    this.position.z = oriPos.z;
                }
            }
        }
    }

    public void setAttackRange(int i)
    {
        this.attackRange = i;
    }

    public boolean isInSkillRange(int slotId, SkillSet.Skill skillInfo, int targetType, int targetId, boolean autoAttackFlag, boolean blockRecast)
    {
        if(skillInfo == null)
            return false;

        try
        {
            // No skill is in range while the action timer is running.
            if(this.actionTimer > 0)
                return false;

            CharacterStats pm = NativeConnection.getSkillData(skillInfo.id);

            if(pm == null)
                return false;

            Combatant target = null;

            // Only types 1 (monster session) and 2 (actor) resolve a target. Any other type
            // returns false.
            switch(targetType)
            {
                case 1:
                    target = MonsterManager.getInstance().findSession(targetId);
                    break;
                case 2:
                    target = ActorRegistry.getInstance().findActor(targetId);
                    break;
            }

            if(target != null)
            {
                this.lockOn(target.getPosition());

                float dist = (float)target.getPosition().subtract(this.position).length();

                // The distance is truncated before the comparison, so 7.9 counts as in range for a
                // reach of 7.
                if((int)dist > pm.getSpeed())
                {
                    this.character.setLocked(true);

                    // Out of range: walk toward the target until the skill can reach it
                    Vector3 run = Vector3.fromAngle(this.position, this.rotationVec.y, dist - pm.getSpeed());
                    this.setTarget(run.x, run.z);
                    this.setMoveParams(slotId, skillInfo, targetType, targetId, blockRecast);
                    return false;
                }

                return true;
            }

            return false;
        }
        catch(Exception ex)
        {
            NativeConnection.logError("ceusir err: " + ex);

            if(BuildInfo.getDebugLevel() == 1)
                Log.e("Motion", "ceusir err: " + ex);

            return false;
        }
    }

    public void loadPetMotion()
    {
        if(this.attackCooldown >= 0)
        {
            // The model id comes from attackCooldown, so 3 loads "pet/mob_3.d4d". The loader's
            // result times 15 is stored, so a result of 2 gives 30.
            this.attackRange2 = this.animator.loadModel("pet.zip", "pet/mob_" + this.attackCooldown + ".d4d", 0, 2.0F) * 15;

            this.animator.setAction(Action.STOP.ordinal());
        }
    }

    public boolean isAutoMove()
    {
        return this.autoMove;
    }

    public void setPosition(Vector3 pos)
    {
        this.desiredPos = pos.clone();
        this.moveTowardTarget();
        // The clamped values are copied into the existing position object rather than replacing
        // it.
        pos = Combatant.clampPosition(this.position);
        this.position.x = pos.x;
        this.position.y = pos.y;
        this.position.z = pos.z;
        this.moveToGround(this.position.x, this.position.z);
        int effid = getInstance().getTargetId();

        // Too high above the ground: fall back to the stored position and rotation
        if(this.position.y >= 25.5F)
        {
            pos = BattleEffectHandler.getInstance().getComboHead(effid);

            if(pos != null)
            {
                this.position.x = pos.x;
                this.position.y = pos.y;
                this.position.z = pos.z;
                pos = BattleEffectHandler.getInstance().getComboTail(effid);

                if(pos != null)
                    this.rotationVec = pos;
            }
        }

        BattleEffectHandler.getInstance().removeIndexedEffect(effid);
    }

    public void setListener(ActorListener listener)
    {
        this.listener = listener;
    }

    public boolean validateEquipment(boolean altMode)
    {
        try
        {
            String errData = altMode + " EQP_ERR:";
            int cnt = this.equipSlots.length;
            // The check works on a copy. Unresolvable items are zeroed in the copy only, and
            // equipSlots is not touched here.
            int[] ary = new int[cnt];
            int i;

            for(i = 0; i < cnt; ++i)
                ary[i] = this.equipSlots[i];

            boolean invalid = false;

            for(i = 0; i < cnt; ++i)
            {
                errData += ary[i] + ":";

                if(ary[i] != 0)
                {
                    Item ss = ItemManager.getInstance().findItemAny(ary[i]);

                    if(ss == null)
                    {
                        ary[i] = 0;
                        invalid = true;
                        errData += "ERROR,";
                    }
                    else
                        errData += ss.getItemId() + ",";
                }
                else
                {
                    // For slots 0 to 2, an empty slot also counts as invalid when actOnNearby
                    // returns true.
                    if(i == 0 || i == 1 || i == 2)
                        if(this.actOnNearby(i))
                            invalid = true;

                    errData += "-1,";
                }
            }

            if(invalid)
            {
                // Only altMode reapplies every slot from the cleaned copy. Slots 1 and 2 fall back
                // to actOnNearby when equipping fails, and slot 0 always calls it.
                if(altMode)
                {
                    for(i = 0; i < cnt; ++i)
                    {
                        int itTemp = ary[i];

                        switch(i)
                        {
                            case 0:
                                this.equipAccess(itTemp);
                                this.actOnNearby(0);
                                break;
                            case 1:
                                if(!this.equipSkill(itTemp))
                                    this.actOnNearby(1);

                                break;
                            case 2:
                                if(!this.setWeapon(itTemp))
                                    this.actOnNearby(2);

                                break;
                            case 3:
                                this.setBodyItem(itTemp);
                                break;
                            case 4:
                                this.equipItem(itTemp);
                                break;
                            case 5:
                                this.setSlot5(itTemp);
                                break;
                            case 6:
                                this.equipBuff(itTemp);
                                break;
                            case 7:
                                this.setAccessory(itTemp);
                                break;
                            case 8:
                                this.setSubSkill(itTemp);
                        }
                    }

                    this.sendEquipChange();
                    this.applySpeedLevel(4);
                }

                // The log holds "<altMode> EQP_ERR:" followed by "slot value:item id," for each
                // slot, with "-1," for empty slots and "ERROR," for unknown ones. The method
                // returns true whenever anything was invalid, even without altMode.
                ErrorLogger.log(new Exception(), altMode + " " + errData);
                return true;
            }
        }
        catch(Exception ex)
        {
            ErrorLogger.log(ex, "EQP_ERR");
        }

        // Reached when everything is valid or the check threw an exception.
        return false;
    }

    public void clearRotationKey()
    {
        SharedPreferences.Editor e = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).edit();
        e.remove("pre_rotation_key");
        // commit writes synchronously before returning.
        e.commit();
    }

    public int getTargetId()
    {
        return this.effectId;
    }

    public List getItems()
    {
        return this.items;
    }

    public void setLastKey(char direction)
    {
        this.facing = direction;
    }

    /**
     * The ordinals 0..2 are compared against animator action values, so reordering these constants
     * changes behaviour.
     */
    public static enum Action
    {
        ATTACK,
        WALK,
        STOP;
    }
}
