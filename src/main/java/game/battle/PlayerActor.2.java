package game.battle;

import android.util.SparseIntArray;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.skill.BattleEffectHandler;
import data.Inventory;
import app.skill.Item;
import app.skill.MascotManager;
import data.SkillInfo;
import app.skill.SkillQueue;

import app.ui.party.ChatLog;
import app.ui.party.EffectManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.group.ShortcutManager;

import app.island.ServerStatus;

import app.relic.GameHolder;

import app.core.ActionTracker;
import app.core.FeatureFlags;
import app.core.FrameTimer;
import app.core.GameConfig;

import app.config.ConfigManager;
import world.PathFinder;

import map.Terrain;

import app.math.TouchPoint;
import app.math.Vector3;

import app.monster.MonsterManager;

import app.net.PacketSender;

import app.actor.ActorRegistry;

public class PlayerActor extends Combatant {
    public static int[] sharedSlots;
    public static final int SKILL_SLOT_COUNT = GameConfig.skillSlotEnabled;
    private List items;
    private PathFinder moveController;
    public boolean active = false;
    private int[] equipSlots = new int[9];
    private static float lerpRate = 0.2F;
    private int actionId;
    public boolean locked;
    private int castingSkill;
    public float speedFactor;
    public Attachment attachment;
    public short strength;
    public short vitality;
    public short dexterity;
    public short agility;
    public short intelligence;
    public short mind;
    public short luck;
    public CharacterState character;
    private int targetId;
    private int pendingActionId;
    private MoveHelper moveHelper;
    int attackRange2;
    private int[] pathNodes = null;
    private int selectedIndex = -1;
    private TargetRegistry.LastAction lastAction = null;
    private boolean canMove = true;
    private TouchPoint moveVector;
    private Vector3 desiredPos;
    private Vector3 targetPos;
    private int attackIndex = -1;
    private int attackPose;
    private int castFrames;
    private int skillDuration;
    private int effectId;
    private int lastAnim = -1;
    private SkillQueue buffEffect = null;
    private int attackTimer = 0;
    private int castLockTimer = 0;
    private int actionTimer = 0;
    private int currentCastDuration = 0;
    private int actionDelay = 0;
    private int aoeCount = 0;
    private float moveSpeedScale = 0.0F;
    public int attackerRole = -1;
    private List pendingActions = new ArrayList<>();
    private SparseIntArray cooldowns;
    private boolean skillLocked = false;
    private boolean moveLocked = false;
    public Map statusMap = new HashMap<>();

    public static enum Action { ATTACK, WALK, STOP }
    private boolean autoAttack;
    private int attackCooldown;
    private boolean blockMove;
    private ActorMotion animator;

  // Walks toward desiredPos in unit steps, sliding along blocked axes and
  // probing sideways around obstacles before giving up.
  private void moveTowardTarget() {
    float dx = this.desiredPos.x - this.position.x;
    float dz = this.desiredPos.z - this.position.z;
    // The larger axis becomes a unit step and the other is scaled to match. For dx=4 and dz=-2,
    // maxDelta is 4 and each step is (1, -0.5). When both deltas are zero the ratios are NaN, but
    // the loop below never runs.
    float maxDelta = Math.max(Math.abs(dx), Math.abs(dz));
    float fraction = dx / maxDelta;
    float vz = dz / maxDelta;

    Vector3 fallback = new Vector3(0.0F, 0.0F, 0.0F);

    int consecutiveFailures = 0;

    float correctionY = 0.0F;
    float correctionZ = 0.0F;

    while (dx != 0.0F || dz != 0.0F) {
      
      Vector3 before = new Vector3(this.position.x, this.position.y, this.position.z);
      
      // A step is clamped to the remaining distance when the step plus its correction would pass
      // it, so the walker lands exactly on desiredPos. correctionY is the x-axis offset and
      // correctionZ the z-axis offset.
      float moveX = (dx > 0.0F) ? (((fraction + correctionY) > dx) ? dx : fraction) : ((dx < 0.0F) ? (((fraction + correctionY) < dx) ? dx : fraction) : 0.0F);
      float moveZ = (dz > 0.0F) ? (((vz + correctionZ) > dz) ? dz : vz) : ((dz < 0.0F) ? (((vz + correctionZ) < dz) ? dz : vz) : 0.0F);

      int stepResult = tryStepTo(moveX, moveZ, correctionY, correctionZ);

      if (stepResult != 0) {
        dx -= this.position.x - before.x;
        dz -= this.position.z - before.z;

        switch (stepResult) {

          // A full step taken after earlier failures ends the walk. If terrain blocks the straight
          // line from the pre-step point, the walker reverts to the saved fallback. Otherwise the
          // detour is committed and nothing more is walked.
          case 1:
            if (consecutiveFailures > 0) {
              Terrain terrain = ConfigManager.getWorld().getTerrain();
              if (terrain.isLineBlocked((int) before.x, (int) before.z, (int) this.position.x, (int) this.position.z)) {
                this.position = fallback.clone();
                return;
              }
              this.moveHelper.commitMove(true, before, this.position);
              return;
            }
            break;
          
          case 2:
            
            // Only z moved because x was blocked. The first failure saves the position as
            // fallback, and a third reverts to it. If the ground at the shifted x reads -1, the x
            // offset widens by one unit toward dx. A zero dx has nowhere to widen, so the walk
            // stops.
            if (consecutiveFailures == 0) {
              fallback = this.position.clone();
            } else if (consecutiveFailures >= 2) {
              this.position = fallback.clone();
              return;
            } 
            if (ConfigManager.getWorld().getTerrain().heightAt(this.position.x + moveX + correctionY, this.position.z) == -1.0F)
            {
              if (dx > 0.0F) {
                correctionY++;
              } else if (dx < 0.0F) {
                correctionY--;
              } else {
                return;
              } 
            }
            consecutiveFailures++;
            break;
          
          // This mirrors case 2 with the axes swapped: x moved, z was blocked, and correctionZ is
          // widened toward dz.
          case 3:
            
            if (consecutiveFailures == 0) {
              fallback = this.position.clone();
            } else if (consecutiveFailures >= 2) {
              this.position = fallback.clone();
              return;
            } 
            if (ConfigManager.getWorld().getTerrain().heightAt(this.position.x, this.position.z + moveZ + correctionZ) == -1.0F)
            {
              if (dz > 0.0F) {
                correctionZ++;
              } else if (dz < 0.0F) {
                correctionZ--;
              } else {
                return;
              } 
            }
            consecutiveFailures++;
            break;
        } 
        // Trail points are recorded only while the scene is idle and movement is not blocked.
        // Skipped steps still change position.
        if (GameHolder.getInstance().isSceneBusy() || this.blockMove) {
          continue;
        }

        TouchPoint tp = new TouchPoint(this.position.x, this.position.z);
        this.items.add(tp);
        continue;
      }

      // No axis moved. The walk ends as soon as the combined offset reaches sampled ground.
      // Otherwise both offsets widen toward the target, and the usual fallback and failure limit
      // apply.
      if (consecutiveFailures == 0) {
        fallback = this.position.clone();
      } else if (consecutiveFailures >= 2) {
        this.position = fallback.clone();
        return;
      }
      if (ConfigManager.getWorld().getTerrain().heightAt(this.position.x + moveX + correctionY, this.position.z + moveZ + correctionZ) != -1.0F) {
        break;
      }
      if (dx > 0.0F) {
        correctionY++;
      } else if (dx < 0.0F) {
        correctionY--;
      }
      if (dz > 0.0F) {
        correctionZ++;
      } else if (dz < 0.0F) {
        correctionZ--;
      }
      consecutiveFailures++;
    } 
  }

      private void resetPendingState() {
            // A value of -1 marks "none" for the pending action, pose and cooldown.
            this.pendingActionId = -1;
            this.attackPose = -1;
            this.attackCooldown = -1;
            this.autoAttack = false;
            this.lastAction = null;
      }    

  private void updateMovePath() {
    if (this.moveController.size() == 0)
      return; 
    if (!isFollowingPath()) {
      this.moveController.clear();
    }
    this.moveController.advance();
    Vector3 nextStep = this.moveController.nextStep(new TouchPoint(getPosition().x, getPosition().z));
    // A z of -1 from nextStep ends path following and stops the actor.
    if (nextStep.z == -1.0F) {
      this.moveController.clear();
      moveToward(0.0F, 0.0F);
      return;
    } 
    TouchPoint tp = new TouchPoint();
    tp.x = nextStep.x - getPosition().x;
    // TouchPoint.y carries the world z difference here, as everywhere moveVector is used.
    tp.y = nextStep.y - getPosition().z;
    this.moveVector = tp;
  }

  // Returns 1 for a full step, 2 for a step along z only, 3 for a step along x only, 0 if blocked.
  private int tryStepTo(float offsetX, float offsetZ, float extraOffsetX, float extraOffsetZ) {
    float heightLimit; float maxHeight;
    float targetX = this.position.x + offsetX + extraOffsetX;
    float targetZ = this.position.z + offsetZ + extraOffsetZ;

    // The height window depends on whether a sideways correction is active. With no offset, any
    // ground from 0 up to 25.5 is accepted. With an offset, ground must lie within stepHeight +
    // 0.5 of the current y, so a probe cannot climb a cliff.
    if (extraOffsetX != 0.0F || extraOffsetZ != 0.0F) {
      heightLimit = this.position.y + this.moveHelper.stepHeight() + 0.5F;
      maxHeight = this.position.y - this.moveHelper.stepHeight() - 0.5F;
    } else {
      heightLimit = 25.5F;
      maxHeight = 0.0F;
    } 

    if (GameConfig.terrainMode == 1) {
      this.desiredPos.y = ConfigManager.getWorld().smoothHeight(targetX, targetZ, 0.1F);
    } else {
      this.desiredPos.y = ConfigManager.getWorld().sampleHeight(targetX, targetZ, 0.1F);
    } 
    // The active flag bypasses the height test only for the full diagonal step. The z-only and
    // x-only fallbacks always test height, and desiredPos.y is overwritten by every probe.
    if ((this.desiredPos.y < 25.5F && heightLimit >= this.desiredPos.y && maxHeight <= this.desiredPos.y) || this.active) {

      this.position.x = targetX;
      this.position.z = targetZ;
      // y eases halfway toward the ground each step. Going from y=2 toward ground 4 gives 3, then
      // 3.5.
      this.position.y = this.position.y * 0.5F + this.desiredPos.y * 0.5F;
      return 1;
    } 

    if (GameConfig.terrainMode == 1) {
      this.desiredPos.y = ConfigManager.getWorld().smoothHeight(this.position.x, targetZ, 0.1F);
    } else {
      this.desiredPos.y = ConfigManager.getWorld().sampleHeight(this.position.x, targetZ, 0.1F);
    } 
    if (this.desiredPos.y < 25.5F && heightLimit >= this.desiredPos.y && maxHeight <= this.desiredPos.y) {

      this.position.z = targetZ;
      this.position.y = this.position.y * 0.5F + this.desiredPos.y * 0.5F;
      return 2;
    } 

    if (GameConfig.terrainMode == 1) {
      this.desiredPos.y = ConfigManager.getWorld().smoothHeight(targetX, this.position.z, 0.1F);
    } else {
      this.desiredPos.y = ConfigManager.getWorld().sampleHeight(targetX, this.position.z, 0.1F);
    } 
    if (this.desiredPos.y < 25.5F && heightLimit >= this.desiredPos.y && maxHeight <= this.desiredPos.y) {

      this.position.x = targetX;
      this.position.y = this.position.y * 0.5F + this.desiredPos.y * 0.5F;
      return 3;
    } 
    return 0;
  }
  public void requestEffect() {
    PacketSender.getInstance().sendPair(CharacterState.boneIds[this.character.stateIndex], CharacterState.boneOffsets[this.character.stateIndex]);
  }
  public void updateWithNativeLock() {
    // syncNative runs between H2(true) and H2(false). An exception from syncNative would skip
    // H2(false).
    NativeConnection.H2(true);
    syncNative();
    NativeConnection.H2(false);
  }
  public int getSlot6() {
    return this.equipSlots[6];
  }
  public boolean hasBufferedSkill() {
    return (this.attackIndex >= 0);
  }
  public boolean setBodyItem(int itemId) {
    // Slot 3 holds the body item, and the displayed body falls back to the slot 4 item when slot 3
    // is cleared. Clearing returns false, like the no-change cases.
    if (SKILL_SLOT_COUNT == 0) return false; 
    if (this.equipSlots[3] == itemId) {
      return false;
    }
    if (itemId == 0) {

      this.equipSlots[3] = 0;
      if (this.equipSlots[4] == 0) {
        this.character.setBodyItemId(0);
      } else {
        Item item1 = Inventory.getInstance().findItemAny(this.equipSlots[4]);
        if (item1 != null) {
          this.character.setBodyItemId(item1.getItemId());
        } else {
          this.character.setBodyItemId(0);
        } 
      } 
      return false;
    } 

    // An item already in slot 7 cannot also go in slot 3.
    if (this.equipSlots[7] == itemId) {
      return false;
    }
    
    Item item = Inventory.getInstance().findItemAny(itemId);
    if (item == null) {
      return false;
    }

    this.character.setBodyItemId(item.getItemId());
    this.equipSlots[3] = itemId;
    return true;
  }

  public boolean tryCastIgnite() {
    if (BattleEffectHandler.getInstance().hasEndEffect()) {
      if (this.canMove) {
        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_use"));
      }
      return false;
    } 

    // The failure notices appear only while canMove is set. The 300-frame duration is sent both to
    // the local effect and to the server.
    if (this.attackTimer > 0 || this.actionDelay > 0) {
      if (this.canMove) {
        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("not_reused"));
      }
      return false;
    } 

    SkillInfo info = NativeConnection.M0(7204);
    setSkillContext(info, 1, 0);

    requestMove(getInstance().getJobId(), CharacterState.ActionType.CASTING.ordinal());

    ChatLog.getInstance().addMessage(15, 0, ISFramework.getString("apostoria_ignite_on_log"));

    int durationFrames = 300;
    EffectManager.getInstance().spawnEffect(info.getStep(), 1, 2, this.position, this.position, durationFrames);

    PacketSender.getInstance().sendCast(info, durationFrames);
    return true;
  }
  
  public void autoUseItem() {
    if (GameConfig.autoUseMode != 1) {
      return;
    }

    if (MascotManager.getInstance().isEnabledLoaded()) {
      return;
    }

    if (GameHolder.getInstance().isLocked()) {
      return;
    }

    // Auto use runs only outside a ready, unpaused field world.
    if (GameHolder.getInstance().isInField() && ConfigManager.getWorld().isWorldReady() && 
      !ConfigManager.getWorld().isPaused()) {
      return;
    } 

    MascotManager.getInstance().tickWithAnchor();
  }
  public int getSlot3() {
    return this.equipSlots[3];
  }

  public boolean isActionFinished() {
    TargetRegistry.Motion.Status status = this.character.getMoveStatus();
    // A null status counts as finished.
    if (status == null) return true; 
    return (status.inMotion && status.ready);
  }
  public boolean setAccessory(int itemId) {
    if (SKILL_SLOT_COUNT == 0) return false; 
    if (this.equipSlots[7] == itemId) {
      return false;
    }
    if (itemId == 0) {

      // A cleared accessory shows the slot 1 item instead, if it still exists. Clearing returns
      // false.
      this.equipSlots[7] = 0;
      Item item1 = Inventory.getInstance().findItemAny(this.equipSlots[1]);
      if (item1 != null) {
        this.character.setAccessoryItemId(item1.getItemId());
      }
      return false;
    } 

    Item item = Inventory.getInstance().findItemAny(itemId);
    if (item == null) {
      return false;
    }
    
    // An item worn as the body item (slot 3) is refused as an accessory, with a chat notice.
    if (this.equipSlots[3] == itemId) {
      ChatLog.getInstance().addMessage(8, 0, "<" + item.getNameWithRefine() + ">" + ISFramework.getString("equip_now_on_acess"));
      return false;
    } 

    this.character.setAccessoryItemId(item.getItemId());
    this.equipSlots[7] = itemId;
    return true;
  }
  public void clearPath() {
    this.pathNodes = null;
  }
  public void moveToGround(float x, float z) {
    float y = ConfigManager.getWorld().sampleAt(x, z);
    setPosition(new Vector3(x, y, z));
  }
  public int getSlot7() {
    return this.equipSlots[7];
  }
  public boolean isNotDelayed() {
    return (this.actionDelay <= 0);
  }
  public boolean setSubSkill(int itemId) {
    if (SKILL_SLOT_COUNT == 0) return false; 
    if (this.equipSlots[8] == itemId) {
      return false;
    }
    // With multiSkillMode 0 the sub slot is always cleared, whatever id is passed.
    if (GameConfig.multiSkillMode == 0) {
      itemId = 0;
    }
    if (itemId == 0) {

      this.equipSlots[8] = 0;
      setWeapon(this.equipSlots[2]);
      return true;
    } 

    Item subItem = Inventory.getInstance().findItemAny(itemId);
    if (subItem == null) {
      return false;
    }

    // Slot 8 is stored before the main weapon is looked up, so a false return from the next check
    // leaves it set.
    this.equipSlots[8] = itemId;
    
    int weaponId = this.equipSlots[2];

    Item weaponItem = Inventory.getInstance().findItemAny(weaponId);
    if (weaponItem == null) {
      return false;
    }

    // The sub item's look replaces the weapon only when both share a slot kind. Otherwise the main
    // weapon is reapplied.
    if (weaponItem.getSlotKind() != subItem.getSlotKind()) {
      setWeapon(weaponId);
      return true;
    } 

    this.character.setWeaponItemId(subItem.getItemId());
    if (!this.character.isIdle() && this.character.getWeaponType() != CharacterState.WeaponType.NORMAL.ordinal()) {
      requestMove(this.character.stateIndex, -1);
    }
    return true;
  }

  public boolean isDelayed() {
    return (this.actionDelay > 0);
  }
  public int getSlot8() {
    return this.equipSlots[8];
  }
  public boolean hasItemEquipped(int itemId) {
    for (int i = 0; i < 9; i++) {
      if (this.equipSlots[i] == itemId) return true; 
    } 
    return false;
  }
  public boolean setSlot5(int itemId) {
    if (this.equipSlots[5] == itemId) {
      return false;
    }
    this.equipSlots[5] = itemId;
    return true;
  }
  public boolean hasTargetVector() {
    // This is true only when both components are non-zero, so a purely axial vector reports false.
    return (this.moveVector.x != 0.0F && this.moveVector.y != 0.0F);
  }
  public void putCooldown(int skillId, int duration) {
    this.cooldowns.put(skillId, duration);
  }
  public short getAgility() {
    return this.agility;
  }
  public boolean isEquipFlagSet() {
    // The check looks for bit 0x100 in skill range entries 1 and 4.
    if ((getInstance().getSkillRange(1) & 0x100) != 0) return true; 
    if ((getInstance().getSkillRange(4) & 0x100) != 0) return true; 
    return false;
  }
  public void transformTo(int transformId, int duration) {
    applyTransform(transformId, duration, true);
  }
  
  public boolean isInSpecialMode() {
    if (BattleEffectHandler.getInstance().hasFormEffect() && getInstance().getJobId() == 99) {
      return true;
    }
    if (BattleEffectHandler.getInstance().hasModeEffect()) return true; 
    if (BattleEffectHandler.getInstance().isFeatureEnabled()) return true; 
    return false;
  }

  public void cancelEffect() {
    if (this.buffEffect != null) {
      this.buffEffect.cancelQueue();
    }
  }
  public short getIntelligence() {
    return this.intelligence;
  }
  public void applyTransform(int style, int duration, boolean silent) {
    if (isInBattle()) {
      ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("transform_error_log"));
      return;
    } 

    if (GameConfig.checkSkillRange == 1 && 
      !canUseSkill(style, duration)) {
      return;
    }

    resetMoveState();

    if (silent && GameConfig.autoCancelEffect == 1) {
      getInstance().cancelEffect();
    }
    
    // Style 1 resets the tracker and follows the party leader. Any other style starts a cast only
    // when attack, delay and castFrames are all idle. In every case pending state is reset and
    // auto mode turned off.
    if (style == 1) {
      ActionTracker.getInstance().reset();
      this.targetId = PartyManager.getParty().getLeaderId();
    } else if (this.attackTimer <= 0 && this.actionDelay <= 0 && this.castFrames == 0) {
      this.castFrames = style;
      this.skillDuration = duration;
      ActionTracker.getInstance().start();
    } else if (this.canMove) {
      ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("not_reused"));
    } 

    resetPendingState();

    PartyManager.getParty().setAutoMode(false);
  }
  public void resetPosition() {
    this.targetId = -1;
    this.castFrames = 0;

    getInstance().moveToward(0.0F, 0.0F);
    this.targetPos.z = 0.0F;
    this.targetPos.y = 0.0F;
    this.targetPos.x = 0.0F;

    PartyManager.getParty().resetStates();
    ActorRegistry.getInstance().getMap().removeActor(this.effectId);

  }
  
  public void updateMovement() {
    if (this.blockMove && 
      !GameHolder.getInstance().isSceneBusy()) {
      // The target is reset to the current spot, so a stale goal set while blocked is not walked
      // to.
      this.blockMove = false;

      this.targetPos.x = this.position.x;
      this.targetPos.z = this.position.z;
    } 

    // Actions from ATTACK upward freeze movement entirely.
    if (!this.blockMove && !this.character.isIdle() && 
      this.character.getActionType() >= CharacterState.ActionType.ATTACK.ordinal()) {

      moveTo(0.0F, 0.0F);
      setTarget(0.0F, 0.0F);
      return;
    } 

    if (this.targetPos.x != 0.0F || this.targetPos.z != 0.0F) {

      // Within 0.5 of the target, the goal is re-aimed at the party leader's monster if one is
      // found. Otherwise the actor pins the target to itself and clears blockMove, which zeroes
      // moveVector below.
      if (Vector3.distance(this.targetPos, this.position) < 0.5D) {
        Combatant followTarget = MonsterManager.getInstance().findMonster(PartyManager.getParty().getLeaderId());
        if (followTarget != null) {
          this.targetPos.x = followTarget.getPosition().x;
          this.targetPos.z = followTarget.getPosition().z;
        } else {
          this.targetPos.x = this.position.x;
          this.targetPos.z = this.position.z;
          this.blockMove = false;
        } 
      } 

      this.moveVector.x = this.targetPos.x - this.position.x;
      this.moveVector.y = this.targetPos.z - this.position.z;

    } 

    // A zero vector means standing. y still settles onto the ground, a normal-weapon walk pose
    // switches to stop, and an attack pose stops once its timer passes attackRange2.
    if (this.moveVector.x == 0.0F && this.moveVector.y == 0.0F) {
      this.blockMove = false;
      setTarget(0.0F, 0.0F);

      this.desiredPos.y = ServerStatus.getInstance().getTerrain().groundAt(this.position.x, this.position.z);
      if (this.desiredPos.y < 25.5F) {
        this.position.y = this.position.y * 0.5F + this.desiredPos.y * 0.5F;
      }

      if (this.character.getActionType() == CharacterState.ActionType.WALK.ordinal() && 
        this.character.getWeaponType() == CharacterState.WeaponType.NORMAL.ordinal()) {
        requestMove(-1, CharacterState.ActionType.STOP.ordinal());
      }

      if (this.animator.getMoveState() == Action.WALK.ordinal()) {
        this.animator.setMoveState(Action.STOP.ordinal());
        this.animator.setTimer(0.0F);
      } 

      if (this.animator.getMoveState() == Action.ATTACK.ordinal() && this.animator
        .getTimer() > this.attackRange2) {
        this.animator.setMoveState(Action.STOP.ordinal());
        this.animator.setTimer(0.0F);
      } 

      return;
    } 
    
    if (canAct() && this.castingSkill < 0 && !isInBattle() && this.attackIndex < 0) {
      return;
    }
    
    if (!this.character.isPositionReady()) {
      this.character.stopMove();
      return;
    } 

    // atan2 takes x first, so 0° faces +z. Adding 360 keeps the angle in (180, 540].
    this.rotation.y = (float)Math.toDegrees(Math.atan2(this.moveVector.x, this.moveVector.y)) + 360.0F;
    
    float distance = (float)this.moveVector.length();
    
    // Distance per frame is elapsed ms × 0.00765625, with the time capped at 100 ms so a stall
    // cannot teleport the actor. A 16 ms frame moves 0.1225 units, and the cap gives 0.765625.
    // Dividing by the length turns this into a fraction of moveVector.
    float movementRatio = (float)(Math.min(FrameTimer.elapsedMs(), 100.0) * 0.00765625D);     movementRatio /= distance;
    
    this.desiredPos.x = this.position.x + movementRatio * this.moveVector.x;
    this.desiredPos.z = this.position.z + movementRatio * this.moveVector.y;

    this.desiredPos.y = ServerStatus.getInstance().getTerrain().smoothHeight(this.desiredPos.x, this.desiredPos.z, 0.1F);
    // Like tryStepTo, this tries the full step, then z only, then x only. Ground at 25.5 or above
    // blocks an axis, and only the full step honours active.
    if (this.desiredPos.y < 25.5F || this.active) {

      this.position.x = this.desiredPos.x;
      this.position.z = this.desiredPos.z;
      this.position.y = this.position.y * 0.5F + this.desiredPos.y * 0.5F;
    } else {

      this.desiredPos.y = ServerStatus.getInstance().getTerrain().smoothHeight(this.position.x, this.desiredPos.z, 0.1F);
      if (this.desiredPos.y < 25.5F) {

        this.position.z = this.desiredPos.z;
        this.position.y = this.position.y * 0.5F + this.desiredPos.y * 0.5F;
      } else {

        this.desiredPos.y = ServerStatus.getInstance().getTerrain().smoothHeight(this.desiredPos.x, this.position.z, 0.1F);
        if (this.desiredPos.y < 25.5F) {

          this.position.x = this.desiredPos.x;
          this.position.y = this.position.y * 0.5F + this.desiredPos.y * 0.5F;
        } 
      } 
    } 

    if (!this.character.isMoving()) {
      requestMove(-1, CharacterState.ActionType.WALK.ordinal());
    }
    this.animator.setMoveState(Action.WALK.ordinal());
  }

  public int getSlot5() {
    return this.equipSlots[5];
  }
  public boolean isFlagEnabled() {
    return FeatureFlags.getInstance().isEnabled();
  }
  public boolean setWeapon(int itemId) {
    if (GameConfig.multiSkillMode == 0) {

      if (this.equipSlots[2] == itemId) {
        return false;
      }
      
      Item item = Inventory.getInstance().findItemAny(itemId);
      
      if (item == null) {
        return false;
      }

      this.equipSlots[2] = itemId;
      this.character.setWeaponItemId(item.getItemId());
      
      if (!this.character.isIdle() && this.character.getWeaponType() != CharacterState.WeaponType.NORMAL.ordinal()) {
        requestMove(this.character.stateIndex, -1);
      }
      return true;
    } 

    // Outside mode 0, an unchanged id still refreshes the shown weapon but returns false. Items
    // that isTradable reports as true are refused.
    boolean changed = true;
    if (this.equipSlots[2] == itemId) {
      changed = false;
    }

    Item item_use_1 = Inventory.getInstance().findItemAny(itemId);
    if (item_use_1 == null) {
      return false;
    }

    if (Inventory.getInstance().isTradable(item_use_1)) {
      return false;
    }

    // Slot 2 is written and shortcut counts refreshed before the sub weapon is checked. A missing
    // sub item then returns false with slot 2 already changed.
    this.equipSlots[2] = itemId;
    ShortcutManager.getInstance().updateAllSlotCounts();
    int subWeaponId = this.equipSlots[8];
    if (subWeaponId != 0) {
      Item item_use_2 = Inventory.getInstance().findItemAny(subWeaponId);
      if (item_use_2 == null) {
        return false;
      }

      // When slot kinds match, the sub weapon's id is the one displayed.
      if (item_use_1.getSlotKind() != item_use_2.getSlotKind()) {

        this.character.setWeaponItemId(item_use_1.getItemId());
        if (!this.character.isIdle() && this.character.getWeaponType() != CharacterState.WeaponType.NORMAL.ordinal()) {
          requestMove(this.character.stateIndex, -1);
        }
        return changed;
      } 

      this.character.setWeaponItemId(item_use_2.getItemId());
      if (!this.character.isIdle() && this.character.getWeaponType() != CharacterState.WeaponType.NORMAL.ordinal()) {
        requestMove(this.character.stateIndex, -1);
      }
      return changed;
    } 

    this.character.setWeaponItemId(item_use_1.getItemId());
    
    if (!this.character.isIdle() && this.character.getWeaponType() != CharacterState.WeaponType.NORMAL.ordinal()) {
      requestMove(this.character.stateIndex, -1);
    }
    
    return changed;
  }
}
