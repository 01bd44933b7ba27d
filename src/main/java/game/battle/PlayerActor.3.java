package game.battle;

import app.actor.ActorRegistry;
import app.relic.GameHolder;
import app.skill.BattleEffectHandler;
import app.skill.CharacterStats;
import app.skill.Item;
import app.skill.ItemInfo;
import app.skill.ItemManager;
import app.skill.PlayerState;
import app.ui.party.ChatLog;
import app.ui.party.Renderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.config.ConfigManager;
import app.core.FrameTimer;
import app.core.GameConfig;
import app.math.TouchPoint;
import app.math.Vector3;
import java.util.HashMap;
import java.util.Map;
import app.monster.BattleSession;
import app.monster.MonsterManager;

/**
 * The local player's combatant. update() is called every frame and drives timers, knock-down
 * recovery, pending skill use and auto attack, in that order of priority.
 */
public class PlayerActor extends Combatant {
  public CharacterState character;
  
  /**
   * Compared by ordinal with the attack motion's action, so the order of these constants matters.
   */
  public static enum Action {
    ATTACK, WALK, STOP;
  }
  
  private int jobLevel;
  
  private int hp2;
  
  public boolean canCast;
  
  public short agility;
  
  public short armorPower;
  
  public short castSpeedX;
  
  public short agility3;
  
  private int effectId;
  
  private int skillDuration;
  
  private int skillPower;
  
  private ChatPanel animator;
  
  private ChatPanel attackMotion;
  
  /**
   * Index 2 is read as the item whose range feeds attack and skill range.
   */
  private int equipSlots[] = new int[9];
  
  private boolean autoMove = true;
  
  private boolean canMove = true;
  
  private int attackMode = 1;
  
  /**
   * Values of 0 or above start the attack animation; -1 means none.
   */
  private int attackIndex = -1;
  
  private int attackCooldown2 = 0;
  
  private int attackCooldownMax = 0;
  
  /**
   * Cooldown applied after a finished combo, in the same units as FrameTimer.getDelta().
   */
  private int attackCooldownBase = 2000;
  
  private int attackTimer = 0;
  
  private int attackTimerMax = 0;
  
  private int actionTimer = 0;
  
  private int moveDelay = 0;
  
  private int currentCastDuration = 0;
  
  private int actionId;
  
  private int actionDelay = 0;
  
  /**
   * Pending skill id; 0 means none, and 1 only clears the request.
   */
  private int castFrames;
  
  private int aoeCount = 0;
  
  /**
   * Compared with the skill's MP cost before any cast.
   */
  private int castTime;
  
  private TouchPoint moveVector;
  
  private int combo3 = 0;
  
  /**
   * Last id sent with sendTarget, so each target is sent only once.
   */
  private int lastMoveTargetId = 0;
  
  int lastSkillIndex = -1;
  
  private float castProgress;
  
  /**
   * Auto-attack monster id; -1 means none.
   */
  private int targetId;
  
  public short aimIndex;
  
  private float moveSpeedScale = 0.0F;
  
  public int attackerRole = -1;
  
  public Map cache = new HashMap();
  
  // Per-frame update: timers, attack progress, pending skill use and auto attack.
  public void update() {
    Renderer.drawTimers(this.actionDelay, this.aoeCount, this.attackTimer, this.attackTimerMax, this.actionTimer, this.moveDelay);
    if (this.attackCooldown2 > 0) {
      // Timers count down by frame delta and are clamped at 0, so "> 0" means still running.
      this.attackCooldown2 = (int)((float)this.attackCooldown2 - (float)FrameTimer.getDelta());
      if (this.attackCooldown2 < 0)
        this.attackCooldown2 = 0; 
    } 
    if (this.actionTimer > 0) {
      this.actionTimer = (int)((float)this.actionTimer - (float)FrameTimer.getDelta());
      if (this.actionTimer < 0)
        this.actionTimer = 0; 
    } 
    if (this.attackTimer > 0) {
      this.attackTimer = (int)((float)this.attackTimer - (float)FrameTimer.getDelta());
      if (this.attackTimer < 0)
        this.attackTimer = 0; 
    } 
    int state = this.character.getState();
    // Once the knock-down motion finishes, the player is stood up if not locked or downed. With no
    // engaged monsters the weapon is put away. Otherwise it is kept and the target cleared. The
    // cast state is reset in both cases.
    if (state == CharacterState.ActionType.KNOCK_DOWN.ordinal() && 
      !this.character.isMotionPlaying()) {
      boolean actionLocked = GameHolder.getInstance().getPlayer().isActionLocked();
      if (!actionLocked && !BattleEffectHandler.getInstance().isDowned() && isStunned()) {
        if (!MonsterManager.getInstance().hasEngagedMonsters()) {
          requestMove(CharacterState.WeaponType.NORMAL.ordinal(), CharacterState.ActionType.STOP.ordinal());
        } else {
          requestMove(this.character.weaponType, CharacterState.ActionType.STOP.ordinal());
          this.character.setMotionSpeed(0.0F);
          this.targetId = -1;
        } 
        this.castProgress = 0.0F;
        this.castFrames = 0;
      } 
    } 
    // During the casting state the delay counts down only after the motion finishes. When it goes
    // below 0, the skill fires. This branch always ends the frame.
    if (getJobId() == CharacterState.ActionType.CASTING.ordinal() && !this.character.isMotionPlaying()) {
      this.actionDelay = (int)((float)this.actionDelay - (float)FrameTimer.getDelta());
      if (this.actionDelay < 0) {
        this.actionDelay = 0;
        useSkill();
        if (this.attackIndex >= 0) {
          startAnimation(Action.ATTACK);
          return;
        } 
      } 
      return;
    } 
    // The delay is cleared whenever the casting state is left, so it never carries over into a
    // later cast.
    this.actionDelay = 0;
    if (this.castProgress != 0.0F && !isInBattle()) {
      // Progress reaching the attack length ends the swing. A finished combo starts the full base
      // cooldown; otherwise the next queued action may follow.
      if (this.castProgress >= this.character.getAttackLength()) {
        if (this.character.isComboFinished()) {
          this.castProgress = 0.0F;
          this.attackCooldown2 = this.attackCooldownMax = this.attackCooldownBase;
          requestMove(-1, CharacterState.ActionType.STOP.ordinal());
          if (this.actionId == 7244 && this.character.weaponType == CharacterState.WeaponType.SWORD.ordinal())
            requestMove(CharacterState.WeaponType.SWORD.ordinal(), CharacterState.ActionType.STOP.ordinal()); 
          this.character.setMotionSpeed(0.0F);
        } else {
          this.castProgress = 0.0F;
          if (!MonsterManager.getInstance().hasEngagedMonsters()) {
            if (GameHolder.getInstance().getPlayer().isActionLocked()) {
              requestMove(-1, CharacterState.ActionType.STOP.ordinal());
            } else {
              updateActionQueue();
            } 
          } else {
            requestMove(-1, CharacterState.ActionType.STOP.ordinal());
          } 
          this.character.setMotionSpeed(0.0F);
        } 
      } else if (this.castProgress > 0.0F) {
        if (this.character.currentAction == CharacterState.ActionType.ATTACK.ordinal() && BattleEffectHandler.getInstance().hasAttackSpeedBoost()) {
          // The factors are the float values 0.05 and 0.03 widened to double. A delta of 16 adds
          // 0.8 per frame with the speed boost and 0.48 without.
          this.castProgress += (float)(FrameTimer.getDelta() * 0.05000000074505806D);
          this.character.skipFrame();
        } else {
          this.castProgress += (float)(FrameTimer.getDelta() * 0.029999999329447746D);
        } 
        // This fires once per canCast grant. After 250 elapsed, motion is frozen and progress
        // restarts from one frame's worth.
        if (this.canCast && this.character.elapsed > 250.0F) {
          this.canCast = false;
          this.character.setMotionSpeed(0.0F);
          this.castProgress = (float)(FrameTimer.getDelta() * 0.029999999329447746D);
        } 
      } 
      // combo3 may go below 0 here. Later checks only test "> 0", so a negative value counts as
      // expired.
      this.combo3 = (int)((float)this.combo3 - (float)FrameTimer.getDelta());
      return;
    } 
    if (BattleEffectHandler.getInstance().isDowned()) {
      // The knock-down action is set only once. Setting it every frame would restart the motion
      // and resend the emotion reset.
      if (this.character.currentAction != CharacterState.ActionType.KNOCK_DOWN.ordinal()) {
        this.character.setAction(-1, CharacterState.ActionType.KNOCK_DOWN.ordinal());
        this.character.setMotionSpeed(0.0F);
        NativeConnection.SendLoopEmotionIDToServer(0);
      } 
      this.combo3 = (int)((float)this.combo3 - (float)FrameTimer.getDelta());
      return;
    } 
    if (this.combo3 > 0) {
      this.combo3 = (int)((float)this.combo3 - (float)FrameTimer.getDelta());
      return;
    } 
    // castFrames holds the id of the skill waiting to be used; 0 means none. The value 1 only
    // clears the request. Every refusal below resets it to 0 so the same request is not checked
    // again next frame. With no selection (-1), the request is kept until something is selected.
    if (this.castFrames != 0 && !isInBattle()) {
      resetPendingState();
      if (this.castFrames == 1) {
        this.castFrames = 0;
        return;
      } 
      int selectedId = PartyManager.getInstance().getSelectedId();
      if (-1 != selectedId) {
        // A skill cannot start while the attack timer runs. The message is shown only when canMove
        // is set.
        if (this.attackTimer > 0) {
          if (this.canMove)
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("not_reused")); 
          this.castFrames = 0;
          return;
        } 
        CharacterStats skill = BattleEffectHandler.getInstance().findSkill(this.castFrames);
        if (skill == null)
          skill = BattleEffectHandler.getInstance().findExtraSkill(this.castFrames); 
        if (skill == null) {
          this.castFrames = 0;
          return;
        } 
        // The level must be applied before the checks below, because the range for 7210 and the
        // zone test for 7214 read skill.getLevel().
        skill.setLevel(this.skillDuration);
        if (!BattleEffectHandler.canUseWithWeapon(skill, this.character.weaponType)) {
          if (skill.getId() != 7105) {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("def_weapon"));
          } else {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_exercise"));
          } 
          this.castFrames = 0;
          moveToward(0.0F, 0.0F);
          setTarget(0.0F, 0.0F);
          return;
        } 
        Vector3 targetPos;
        int targetSize;
        // Resolve the target position by the skill's target type.
        switch (skill.getTargetType()) {
          case 1:
          case 3: {
            BattleSession monster = MonsterManager.getInstance().findMonster(selectedId);
            int ownId = PlayerState.getInstance().getParty().getId();
            if (monster == null || !monster.isAlive()) {
              this.castFrames = 0;
              return;
            } 
            // Owner id 0 means unowned. In mode 0, a monster owned by another party can never be
            // targeted. In mode 1 it can, if it has a linked id.
            int ownerMode = GameConfig.monsterOwnerMode;
            if (ownerMode == 0) {
              if (monster.getOwnerId() != 0 && monster.getOwnerId() != ownId) {
                this.castFrames = 0;
                return;
              } 
            } else if (ownerMode == 1) {
              if (monster.getOwnerId() != 0 && monster.getOwnerId() != ownId && monster.getLinkedId() == 0) {
                this.castFrames = 0;
                return;
              } 
              // a monster owned by someone else is targeted through its linked id
              if (monster.getOwnerId() != 0 && monster.getOwnerId() != ownId)
                selectedId = monster.getLinkedId(); 
            } 
            this.skillPower = 1;
            targetPos = monster.getPosition();
            targetSize = monster.getBodySize();
            switch (skill.getId()) {
              case 7198:
                if (GameHolder.getInstance().getPlayer().getCloneStock() <= 0) {
                  ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("format_skill_no_bunshin"));
                  this.castFrames = 0;
                  return;
                } 
                if (BattleEffectHandler.getInstance().isInDarkness()) {
                  ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("format_skill_cannot_use_because_of_darkness"));
                  this.castFrames = 0;
                  return;
                } 
                break;
              case 7245:
                if (this.actionId != 7135) {
                  ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_sintendouti"));
                  this.castFrames = 0;
                  return;
                } 
                break;
              case 7259:
                if (GameHolder.getInstance().getPlayer().getCloneStock() <= 0) {
                  ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("format_skill_no_bunshin"));
                  this.castFrames = 0;
                  return;
                } 
                break;
              case 7308:
                if (!hasEnoughItems(18004, 1, 
                    ISFramework.getString("skill_cannot_use_cause_not_enough_item"))) {
                  this.castFrames = 0;
                  return;
                } 
                break;
              case 7309:
                if (!hasEnoughItems(18005, 1, 
                    ISFramework.getString("skill_cannot_use_cause_not_enough_item"))) {
                  this.castFrames = 0;
                  return;
                } 
                break;
              case 7310:
                // One item is consumed when singleItemCost is 1, otherwise skillDuration items. At
                // skillDuration 5 the player needs 5. These ids are checked again when usability
                // is decided.
                if (!hasEnoughItems(18001, (GameConfig.singleItemCost == 1) ? 1 : this.skillDuration, 
                    ISFramework.getString("skill_cannot_use_cause_not_enough_item"))) {
                  this.castFrames = 0;
                  return;
                } 
                break;
              case 7311:
                if (!hasEnoughItems(18006, 1, 
                    ISFramework.getString("skill_cannot_use_cause_not_enough_item"))) {
                  this.castFrames = 0;
                  return;
                } 
                break;
              case 7312:
                if (!hasEnoughItems(18002, 1, 
                    ISFramework.getString("skill_cannot_use_cause_not_enough_item"))) {
                  this.castFrames = 0;
                  return;
                } 
                break;
              case 7313:
                if (!hasEnoughItems(18003, (GameConfig.singleItemCost == 1) ? 1 : this.skillDuration, 
                    ISFramework.getString("skill_cannot_use_cause_not_enough_item"))) {
                  this.castFrames = 0;
                  return;
                } 
                break;
              case 7356:
                if (!hasEnoughItems(18007, (GameConfig.singleItemCost == 1) ? 1 : this.skillDuration, 
                    ISFramework.getString("skill_cannot_use_cause_not_enough_item"))) {
                  this.castFrames = 0;
                  return;
                } 
                break;
              case 7428:
                if (!hasEnoughItems(18008, 1, 
                    ISFramework.getString("skill_cannot_use_cause_not_enough_item"))) {
                  this.castFrames = 0;
                  return;
                } 
                break;
            } 
            break;
          }
          case 5:
          case 9:
          case 11: {
            AttackerInfo playerAttacker = ActorRegistry.getInstance().findActor(selectedId);
            if (playerAttacker != null && playerAttacker.isSummon()) {
              this.castFrames = 0;
              return;
            } 
            // Target mode 0 allows only oneself, and 1 allows only party members other than
            // oneself. Other modes put no limit here. A selectedId equal to effectId counts as
            // oneself, as the 7272 and 7504 refusals show.
            if (skill.getTargetType() == 9) {
              int targetMode = BattleEffectHandler.getInstance().getTargetMode(skill.getId());
              if (targetMode != 0) {
                if (targetMode == 1 && (selectedId == this.effectId || !PlayerState.getInstance().isPartyMember(selectedId))) {
                  this.castFrames = 0;
                  return;
                } 
              } else if (selectedId != this.effectId) {
                this.castFrames = 0;
                return;
              } 
            } 
            if (skill.getId() == 7272 && selectedId == this.effectId) {
              this.castFrames = 0;
              ChatLog.getInstance().addMessage(8, 0, 
                  ISFramework.getString("skill_cant_use_to_self"));
              return;
            } 
            if (skill.getId() == 7504) {
              if (selectedId == this.effectId) {
                this.castFrames = 0;
                ChatLog.getInstance().addMessage(8, 0, 
                    ISFramework.getString("skill_cant_use_to_self"));
                return;
              } 
              if (PlayerState.getInstance().getParty().findMember(PartyManager.getInstance().getSelectedId()) == null) {
                this.castFrames = 0;
                ChatLog.getInstance().addMessage(8, 0, 
                    ISFramework.getString("format_oter_not_ptmember"));
                return;
              } 
            } 
            if (selectedId != this.effectId) {
              if (playerAttacker == null) {
                this.castFrames = 0;
                return;
              } 
              // The alive check applies only when the target is someone else. The loop stops at
              // the first matching id.
              int[] aliveOnlySkills = { 7249, 7248, 7309, 7272, 7504 };
              for (int id : aliveOnlySkills) {
                if (this.castFrames == id) {
                  if (playerAttacker.isDead()) {
                    ChatLog.getInstance().addMessage(8, 0, 
                        ISFramework.getString("skill_cant_use_when_player_is_dead"));
                    this.castFrames = 0;
                    return;
                  } 
                  break;
                } 
              } 
              targetPos = playerAttacker.getPosition();
              this.skillPower = 0;
            } else {
              targetPos = this.position;
              this.skillPower = 0;
            } 
            targetSize = 0;
            break;
          }
          case 7:
            if (selectedId != this.effectId) {
              this.castFrames = 0;
              return;
            } 
            skill.getId();
            targetPos = this.position;
            this.skillPower = 0;
            targetSize = 0;
            break;
          case 13: {
            AttackerInfo playerAttacker = ActorRegistry.getInstance().findActor(selectedId);
            if (playerAttacker == null) {
              this.castFrames = 0;
              return;
            } 
            if (!playerAttacker.isSummon()) {
              this.castFrames = 0;
              return;
            } 
            targetPos = playerAttacker.getPosition();
            this.skillPower = 0;
            targetSize = 0;
            break;
          }
          default:
            this.castFrames = 0;
            return;
        } 
        // The range check waits for the current move to finish. A requested cancel is applied and
        // ends the frame, and an unfinished move also ends the frame.
        if (!canAct()) {
          if (this.character.isMotionPlaying()) {
            MotionSet.Motion.MoveStatus status = this.character.getMoveStatus();
            if (status != null) {
              if (status.cancelRequested) {
                this.character.cancelMotion();
                return;
              } 
              if (!status.completed)
                return; 
            } 
          } 
          int dx = (int)(this.position.x - targetPos.x);
          int dz = (int)(this.position.z - targetPos.z);
          int distSq = dx * dx + dz * dz;
          int range = skill.getRange();
          int skillId = skill.getId();
          // 7210 adds its current level, which is the skillDuration set above. 7253 adds the range
          // of a type-115 weapon plus skill range bonus 11, but only when rangeBonusMode is 1.
          if (skillId != 7210) {
            if (skillId == 7253 && GameConfig.rangeBonusMode == 1) {
              float baseRange = skill.getRange() + 0.0F;
              Item weapon = ItemManager.getInstance().findItem(this.equipSlots[2]);
              range = (int)(((weapon != null && weapon.getType() == 115) ? (baseRange + weapon.getRange()) : baseRange) + 
                GameHolder.getInstance().getSkillRangeBonus(11));
            } 
          } else {
            range += skill.getLevel();
          } 
          // This replaces every earlier adjustment, including the 7210 and 7253 bonuses, with the
          // range derived from the equipped weapon. With no weapon, the earlier range stays.
          if (BattleEffectHandler.getInstance().usesWeaponRange(skill.getId())) {
            Item weapon = ItemManager.getInstance().findItem(this.equipSlots[2]);
            if (weapon != null) {
              int weaponRange = weapon.getRange();
              range = BattleEffectHandler.getInstance().getWeaponSkillRange(skill.getId(), weaponRange);
            } 
          } 
          int reach = range + targetSize;
          // dx and dz are cut to int before squaring, so fractions of a unit are ignored. With
          // range 5 and body size 2, reach is 7 and the cast goes ahead only when distSq is 49 or
          // less.
          if (distSq <= reach * reach) {
            NativeConnection.playerMove(this.position.x, this.position.z);
            checkSkill: {
              // castTime is compared with the MP cost at the normalized level, which is
              // skillDuration plus any bonus for this skill.
              if (this.castTime < 
                BattleEffectHandler.getInstance().getMpCost(this.castFrames, CharacterStats.normalizeLevel(this.skillDuration + 
                  getInstance().getSkillLevelBonus(this.castFrames)))) {
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("low_mp"));
              } else {
                int pendingSkill = this.castFrames;
                // itemId: item the skill consumes, or -1; usable: 1 when the skill's own checks pass
                int itemId;
                int usable;
                // The labelled blocks below settle two values, usable and itemId. Leaving a block
                // jumps to the code just after it, so the exits mean: "allowed" gives usable 1 and
                // itemId -1; "itemsAvailable" gives usable 1 and keeps the consumed item in
                // itemId; "refused" and "denied" give usable 0 and itemId -1; "itemsMissing" gives
                // usable 0 but keeps itemId, so the missing-item message further down can name it;
                // "flagSet" keeps whatever usable was set just before the break and sets itemId
                // -1; "flagComputed" behaves like "flagSet". Skill 7207 runs through to the end of
                // "allowed" and so also clears the target and sets a 5000 cooldown. When adding a
                // skill, set usable before any break to "flagSet" or "flagComputed". Otherwise it
                // stays unassigned on that path.
                decided: {
                  itemsAvailable: {
                    allowed: {
                      if (pendingSkill != 7207) {
                        itemsMissing: {
                          refused: {
                            if (pendingSkill != 7208) {
                              if (pendingSkill != 7413) {
                                flagSet: {
                                  denied: {
                                    if (pendingSkill != 7414) {
                                      flagComputed: {
                                        // Each nested default hands the skill to the next switch.
                                        // A plain break in the outer switch, as for 7462, or a
                                        // break to faintCheck, as for 7381, leads to the energy
                                        // and faint-protection check after this switch. A plain
                                        // break in an inner switch leads to that switch's trailing
                                        // break: itemsMissing for the item switch, denied for the
                                        // third switch. In the innermost switch a plain break
                                        // leads to allowed.
                                        faintCheck: switch (pendingSkill) {
                                          case 7072:
                                            // With altSkillRules set, the clone cap comes from the
                                            // skill level; otherwise at most 3 active clones are
                                            // allowed.
                                            if ((GameConfig.altSkillRules != 0)
                                                ? (GameHolder.getInstance().getPlayer().getActiveCloneCount()
                                                  >= BattleEffectHandler.getInstance().getCloneLimit(this.skillDuration))
                                                : (GameHolder.getInstance().getPlayer().getActiveCloneCount() >= 3))
                                              break refused; 
                                            break allowed;
                                          case 7083:
                                            if (!BattleEffectHandler.getInstance().isSkillConditionMet()) {
                                              usable = 0;
                                              if (this.canMove)
                                                ChatLog.getInstance().addMessage(8, 0, 
                                                    ISFramework.getString("skill_cant_use")); 
                                              break flagSet;
                                            } 
                                            if (this.actionTimer > 0) {
                                              ChatLog.getInstance().addMessage(8, 0, 
                                                  ISFramework.getString("skill_cantuse_in_itemdelay"));
                                              break refused;
                                            } 
                                            break allowed;
                                          case 7087:
                                            if (BattleEffectHandler.getInstance().isTired())
                                              break refused; 
                                            break allowed;
                                          case 7096:
                                            if (!BattleEffectHandler.getInstance().hasStanceBuff() && !BattleEffectHandler.getInstance().hasAuraBuff())
                                              break allowed; 
                                            break refused;
                                          case 7133:
                                            if (!BattleEffectHandler.getInstance().canCastWithLevel(this.skillDuration))
                                              break refused; 
                                            break allowed;
                                          case 7211:
                                            if (!MonsterManager.getInstance().hasEngagedMonsters() && getInstance().getCombatTargetId() == -1)
                                              break allowed; 
                                            break refused;
                                          case 7214:
                                            // This refuses the skill outside town, house and guild
                                            // base. From level 2 it is also allowed in an event
                                            // zone.
                                            if ((skill.getLevel() >= 2)
                                                ? (!ConfigManager.getInstance().isInTown() && !ConfigManager.getInstance().isInHouse()
                                                  && !ConfigManager.getInstance().isInGuildBase()
                                                  && !ConfigManager.getInstance().isInEventZone())
                                                : (!ConfigManager.getInstance().isInTown() && !ConfigManager.getInstance().isInHouse()
                                                  && !ConfigManager.getInstance().isInGuildBase()))
                                              break refused; 
                                            break allowed;
                                          case 7260:
                                            if (!BattleEffectHandler.getInstance().hasRequiredBuff())
                                              break refused; 
                                            break allowed;
                                          case 7269:
                                            if (MonsterManager.getInstance().getNearbyMonsters().size() == 0)
                                              break refused; 
                                            break allowed;
                                          case 7315:
                                            if (BattleEffectHandler.getInstance().getTempestGauge() < 85) {
                                              ChatLog.getInstance().addMessage(8, 0, 
                                                  String.format(ISFramework.getString("skill_cannot_use_cause_not_enough_item"), new Object[] { ISFramework.getString("skill_buff_swordtempest") }));
                                              break denied;
                                            } 
                                            if (BattleEffectHandler.getInstance().isTired()) {
                                              ChatLog.getInstance().addMessage(8, 0, 
                                                  String.format(ISFramework.getString("skill_do_not_use_skill"), new Object[] { ISFramework.getString("buff_tired") }));
                                              break refused;
                                            } 
                                            break allowed;
                                          case 7317:
                                            // usable follows the gauge, which must be at least 15.
                                            // A charge lock refuses the skill regardless.
                                            usable = (BattleEffectHandler.getInstance().getChargeGauge() < 15) ? 0 : 1;
                                            if (BattleEffectHandler.getInstance().isChargeLocked())
                                              break refused; 
                                            break flagComputed;
                                          case 7320:
                                            if (!BattleEffectHandler.getInstance().hasStanceBuff())
                                              break refused; 
                                            break allowed;
                                          case 7377: {
                                            int weaponType = getInstance().getWeaponType();
                                            if (weaponType != 19 && weaponType != 115) {
                                              ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("def_weapon"));
                                              usable = 0;
                                              break flagComputed;
                                            } 
                                            usable = 1;
                                            break flagComputed;
                                          }
                                          case 7383:
                                            usable = 0;
                                            if (BattleEffectHandler.getInstance().getEnergyGauge() < 30) {
                                              ChatLog.getInstance().addMessage(8, 0, 
                                                  ISFramework.getString("skill_cant_exercise"));
                                              break flagSet;
                                            } 
                                            break allowed;
                                          case 7389:
                                            usable = 0;
                                            // At least 16 combo is needed. Exactly 15 is refused.
                                            if (BattleEffectHandler.getInstance().getComboCount() <= 15) {
                                              ChatLog.getInstance().addMessage(8, 0, 
                                                  String.format(ISFramework.getString("skill_cannot_use_cause_not_enough_item"), new Object[] { ISFramework.getString("buff_category_combo") }));
                                              break flagSet;
                                            } 
                                            break allowed;
                                          case 7401: {
                                            AttackerInfo playerAttacker = ActorRegistry.getInstance().findActor(PartyManager.getInstance().getSelectedId());
                                            if (playerAttacker != null && playerAttacker.isSummon()) {
                                              if (playerAttacker.getOwnerId() == getInstance().getCharacterId())
                                                break allowed; 
                                              usable = 0;
                                              ChatLog.getInstance().addMessage(8, 0, 
                                                  ISFramework.getString("error_others_familiar"));
                                              break flagSet;
                                            } 
                                            usable = 0;
                                            ChatLog.getInstance().addMessage(8, 0, 
                                                ISFramework.getString("skill_cant_exercise"));
                                            break flagSet;
                                          }
                                          case 7411:
                                            if (ActorRegistry.getInstance().hasSummonOf(getCharacterId())) {
                                              ChatLog.getInstance().addMessage(8, 0, 
                                                  ISFramework.getString("skill_summoned_monster_already"));
                                              break refused;
                                            } 
                                            // Integer math: the skill is refused unless hp2 is
                                            // above a quarter of jobLevel. jobLevel 1000 needs hp2
                                            // above 250, and jobLevel 3 gives 0.
                                            if (this.jobLevel * 25 / 100 >= this.hp2) {
                                              ChatLog.getInstance().addMessage(8, 0, 
                                                  ISFramework.getString("skill_not_enough_hp"));
                                              break refused;
                                            } 
                                            break allowed;
                                          case 7426:
                                            usable = 0;
                                            if (!ActorRegistry.getInstance().hasSummonOf(getCharacterId())) {
                                              ChatLog.getInstance().addMessage(8, 0, 
                                                  ISFramework.getString("skill_summoned_monster_absent"));
                                              break flagSet;
                                            } 
                                            if (BattleEffectHandler.getInstance().getSacrificeCount() < 1) {
                                              ChatLog.getInstance().addMessage(8, 0, 
                                                  ISFramework.getString("skill_sacrifice_insufficient"));
                                              break flagSet;
                                            } 
                                            if (BattleEffectHandler.getInstance().hasDependenceState()) {
                                              ChatLog.getInstance().addMessage(8, 0, 
                                                  ISFramework.getString("skill_error_dependence"));
                                              break flagSet;
                                            } 
                                            break allowed;
                                          case 7462:
                                            break;
                                          case 7496:
                                            usable = 0;
                                            if (BattleEffectHandler.getInstance().getEnergyGauge() < 50) {
                                              ChatLog.getInstance().addMessage(8, 0, 
                                                  ISFramework.getString("skill_cant_exercise"));
                                              break flagSet;
                                            } 
                                            break allowed;
                                          case 7498:
                                            if (!BattleEffectHandler.getInstance().isSkillConditionMet()) {
                                              usable = 0;
                                              if (this.canMove)
                                                ChatLog.getInstance().addMessage(8, 0, 
                                                    ISFramework.getString("skill_cant_use")); 
                                              break flagSet;
                                            } 
                                            usable = 0;
                                            if (!BattleEffectHandler.getInstance().isSecondaryConditionMet()) {
                                              if (this.canMove)
                                                ChatLog.getInstance().addMessage(8, 0, 
                                                    ISFramework.getString("skill_cant_use")); 
                                              break flagSet;
                                            } 
                                            break allowed;
                                          default:
                                            switch (pendingSkill) {
                                              case 7308:
                                                itemId = 18004;
                                                if (ItemManager.getInstance().countItem(18004) <= 0)
                                                  break; 
                                                break itemsAvailable;
                                              case 7309:
                                                itemId = 18005;
                                                if (ItemManager.getInstance().countItem(18005) <= 0)
                                                  break; 
                                                break itemsAvailable;
                                              case 7310:
                                                itemId = 18001;
                                                if (GameConfig.singleItemCost == 1) {
                                                  if (ItemManager.getInstance().countItem(18001) <= 0)
                                                    break; 
                                                  break itemsAvailable;
                                                } 
                                                if (ItemManager.getInstance().countItem(18001) < this.skillDuration)
                                                  break; 
                                                break itemsAvailable;
                                              case 7311:
                                                itemId = 18006;
                                                if (ItemManager.getInstance().countItem(18006) <= 0)
                                                  break; 
                                                break itemsAvailable;
                                              case 7312:
                                                itemId = 18002;
                                                if (ItemManager.getInstance().countItem(18002) <= 0)
                                                  break; 
                                                break itemsAvailable;
                                              case 7313:
                                                itemId = 18003;
                                                if (GameConfig.singleItemCost == 1) {
                                                  if (ItemManager.getInstance().countItem(18003) <= 0)
                                                    break; 
                                                  break itemsAvailable;
                                                } 
                                                if (ItemManager.getInstance().countItem(18003) < this.skillDuration)
                                                  break; 
                                                break itemsAvailable;
                                              default:
                                                switch (pendingSkill) {
                                                  case 7372:
                                                    if (BattleEffectHandler.getInstance().isTired()) {
                                                      ChatLog.getInstance().addMessage(8, 0, 
                                                          String.format(ISFramework.getString("skill_do_not_use_skill"), new Object[] { ISFramework.getString("buff_tired") }));
                                                      break;
                                                    } 
                                                    if (BattleEffectHandler.getInstance().hasMinisteriumBuff()) {
                                                      ChatLog.getInstance().addMessage(8, 0, 
                                                          String.format(ISFramework.getString("skill_do_not_use_skill"), new Object[] { ISFramework.getString("buff_category_ministerium") }));
                                                      break refused;
                                                    } 
                                                    break allowed;
                                                  case 7373:
                                                    if (BattleEffectHandler.getInstance().getTempestGauge() < 85) {
                                                      ChatLog.getInstance().addMessage(8, 0, 
                                                          String.format(ISFramework.getString("skill_cannot_use_cause_not_enough_item"), new Object[] { ISFramework.getString("skill_buff_swordtempest") }));
                                                      break;
                                                    } 
                                                    break allowed;
                                                  case 7374:
                                                    if (BattleEffectHandler.getInstance().hasRecastBuff()) {
                                                      ChatLog.getInstance().addMessage(8, 0, 
                                                          String.format(ISFramework.getString("skill_do_not_use_skill"), new Object[] { ISFramework.getString("buff_category_recast") }));
                                                      break;
                                                    } 
                                                    break allowed;
                                                  case 7375:
                                                    // The gauge threshold is 80 with altSkillRules and
                                                    // 85 without. Below 80 the skill is denied outright;
                                                    // between 80 and 84 without altSkillRules, usable is
                                                    // left at 0.
                                                    if (GameConfig.altSkillRules != 0) {
                                                      if (BattleEffectHandler.getInstance().getTempestGauge() >= 80) {
                                                        usable = 1;
                                                      } else {
                                                        ChatLog.getInstance().addMessage(8, 0, 
                                                            String.format(ISFramework.getString("skill_cannot_use_cause_not_enough_item"), new Object[] { ISFramework.getString("skill_buff_swordtempest") }));
                                                        usable = 0;
                                                      } 
                                                    } else if (BattleEffectHandler.getInstance().getTempestGauge() >= 85) {
                                                      usable = 1;
                                                    } else {
                                                      ChatLog.getInstance().addMessage(8, 0, 
                                                          String.format(ISFramework.getString("skill_cannot_use_cause_not_enough_item"), new Object[] { ISFramework.getString("skill_buff_swordtempest") }));
                                                      usable = 0;
                                                    } 
                                                    if (BattleEffectHandler.getInstance().getTempestGauge() < 80) {
                                                      ChatLog.getInstance().addMessage(8, 0, 
                                                          String.format(ISFramework.getString("skill_cannot_use_cause_not_enough_item"), new Object[] { ISFramework.getString("skill_buff_swordtempest") }));
                                                      break;
                                                    } 
                                                    break flagComputed;
                                                  default:
                                                    switch (pendingSkill) {
                                                      case 7379:
                                                        if (BattleEffectHandler.getInstance().getBeastDrive() < 50) {
                                                          ChatLog.getInstance().addMessage(8, 0, 
                                                              ISFramework.getString("lack_bestie_trieb"));
                                                          break refused;
                                                        } 
                                                        break;
                                                      case 7380:
                                                        if (BattleEffectHandler.getInstance().getBeastDrive() < 15) {
                                                          usable = 0;
                                                          ChatLog.getInstance().addMessage(8, 0, 
                                                              ISFramework.getString("lack_bestie_trieb"));
                                                          break flagSet;
                                                        } 
                                                        break;
                                                      case 7381:
                                                        break faintCheck;
                                                      default:
                                                        break;
                                                    } 
                                                    break allowed;
                                                } 
                                                break denied;
                                            } 
                                            break itemsMissing;
                                        } 
                                        // 7381 and 7462 need energy and no faint protection
                                        usable = 0;
                                        if (BattleEffectHandler.getInstance().getEnergyGauge() < 30) {
                                          ChatLog.getInstance().addMessage(8, 0, 
                                              ISFramework.getString("skill_cant_exercise"));
                                        } else {
                                          if (!BattleEffectHandler.getInstance().hasFaintProtection())
                                            break allowed; 
                                          ChatLog.getInstance().addMessage(8, 0, 
                                              String.format(ISFramework.getString("skill_do_not_use_skill"), new Object[] { ISFramework.getString("skill_faint_protect") }));
                                        } 
                                      } 
                                      break flagSet;
                                    } 
                                    if (!BattleEffectHandler.getInstance().hasRecastBuff())
                                      break allowed; 
                                    ChatLog.getInstance().addMessage(8, 0, 
                                        String.format(ISFramework.getString("skill_do_not_use_skill"), new Object[] { ISFramework.getString("buff_category_recast") }));
                                  } 
                                  usable = 0;
                                } 
                                itemId = -1;
                                break decided;
                              } 
                              // Minimum distance is 6 units (36 squared), unless that limit is
                              // ignored.
                              if (BattleEffectHandler.getInstance().ignoresMinimumRange() || distSq >= 36)
                                break allowed; 
                              ChatLog.getInstance().addMessage(8, 0, 
                                  ISFramework.getString("skill_use_too_close"));
                            } else if (getInstance().isOutOfCombat()) {
                              break allowed;
                            } 
                          } 
                          itemId = -1;
                        } 
                        usable = 0;
                        break decided;
                      } 
                      this.targetId = -1;
                      this.attackCooldown2 = 5000;
                    } 
                    itemId = -1;
                  } 
                  usable = 1;
                } 
                // Casting needs three things: the skill is learned, the checks above left usable
                // at 1, and it is not cooling down. The facing update also runs when the skill is
                // sealed or canUseSkill refuses, as long as those three hold.
                if (BattleEffectHandler.getInstance().isSkillLearned(this.castFrames) && usable != 0 && !BattleEffectHandler.getInstance().isOnCooldown(this.castFrames)) {
                  if (!BattleEffectHandler.getInstance().isSkillSealed(this.castFrames)) {
                    if (canUseSkill(skill.getId(), skill.getLevel()))
                      castSkill(skill, selectedId); 
                  } else if (this.canMove) {
                    ChatLog.getInstance().addMessage(8, 0, 
                        ISFramework.getString("skill_cant_use"));
                  } 
                  // dx and dz point from the target back to the player, so 180 is added to face
                  // the target. A target 5 units along +x gives atan2(-5, 0) = -90 degrees, which
                  // becomes 90. The rotation is skipped at zero distance, where there is no
                  // direction.
                  if (distSq != 0)
                    this.rotation.y = (float)Math.toDegrees(Math.atan2(dx, dz)) + 180.0F; 
                } else {
                  switch (skill.getId()) {
                    case 7063:
                    case 7081:
                    case 7087:
                    case 7096:
                    case 7099:
                    case 7192:
                    case 7193:
                    case 7194:
                    case 7195:
                    case 7196:
                    case 7197:
                    case 7199:
                    case 7202:
                    case 7203:
                    case 7208:
                    case 7224:
                    case 7227:
                    case 7261:
                    case 7262:
                    case 7442:
                    case 7443:
                    case 7444:
                    case 7445:
                    case 7446:
                    case 7447:
                    case 7448:
                    case 7449:
                    case 7450:
                    case 7451:
                    case 7452:
                    case 7453:
                      if (this.canMove)
                        ChatLog.getInstance().addMessage(8, 0, 
                            ISFramework.getString("skill_cant_use")); 
                      break;
                    case 7105:
                    case 7200:
                    case 7260:
                    case 7317:
                    case 7320:
                      ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_exercise"));
                      break;
                    case 7072:
                      ChatLog.getInstance().addMessage(8, 0, 
                          ISFramework.getString("format_skill_bunshin_cannot_use"));
                      break;
                    case 7211:
                      ChatLog.getInstance().addMessage(8, 0, 
                          ISFramework.getString("cant_use_inbattle"));
                      break;
                    case 7214:
                      ChatLog.getInstance().addMessage(8, 0, 
                          ISFramework.getString("crysta_extract_cannot"));
                      break;
                    case 7269:
                      ChatLog.getInstance().addMessage(8, 0, 
                          ISFramework.getString("skill_cant_use_no_monster_nearby"));
                      break;
                    case 7308:
                    case 7309:
                    case 7310:
                    case 7311:
                    case 7312:
                    case 7313:
                    case 7428: {
                      ItemInfo info = NativeConnection.getItemData(itemId);
                      if (info != null) {
                        ChatLog.getInstance().addMessage(8, 0, String.format(
                              ISFramework.getString("skill_cannot_use_cause_not_enough_item"), new Object[] { info.name }));
                      } else if (getInstance().isDebugMode()) {
                        ChatLog.getInstance().addMessage(8, 0, 
                            "アイテムデータ取得エラー： " + itemId); 
                      } 
                      break;
                    }
                  } 
                } 
              } 
            } 
            // The pending skill is always cleared after an in-range attempt, whether it was cast,
            // refused or blocked for MP. This keeps it from being retried every frame.
            this.castFrames = 0;
            moveToward(0.0F, 0.0F);
            setTarget(0.0F, 0.0F);
            return;
          } 
          // Before walking toward an out-of-range target, MP, skill use, learning and cooldown are
          // checked. A failure cancels the request instead of walking.
          if (this.castTime < BattleEffectHandler.getInstance().getMpCost(this.castFrames, CharacterStats.normalizeLevel(this.skillDuration + 
              getInstance().getSkillLevelBonus(this.castFrames)))) {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("low_mp"));
            this.castFrames = 0;
            return;
          } 
          if (!canUseSkill(skill.getId(), skill.getLevel()) || !BattleEffectHandler.getInstance().isSkillLearned(this.castFrames) || BattleEffectHandler.getInstance().isOnCooldown(this.castFrames)) {
            switch (skill.getId()) {
              case 7105:
              case 7200:
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_exercise"));
                break;
              case 7063:
              case 7081:
              case 7192:
              case 7193:
              case 7194:
              case 7195:
              case 7196:
              case 7197:
              case 7199:
              case 7224:
              case 7227:
              case 7442:
              case 7443:
              case 7444:
              case 7445:
              case 7446:
              case 7449:
              case 7450:
                if (this.canMove)
                  ChatLog.getInstance().addMessage(8, 0, 
                      ISFramework.getString("skill_cant_use")); 
                break;
            } 
            this.castFrames = 0;
            return;
          } 
          // 256 is 16 squared. Within 16 units of an unowned monster, the target is sent to the
          // server only once per new id. lastMoveTargetId stops it repeating each frame.
          if (this.skillPower == 1 && distSq <= 256) {
            BattleSession monster = MonsterManager.getInstance().findMonster(selectedId);
            if (monster != null && monster.getOwnerId() == 0) {
              if (selectedId != this.lastMoveTargetId) {
                this.lastMoveTargetId = selectedId;
                NativeConnection.playerMove(this.position.x, this.position.z);
                NativeConnection.sendTarget(selectedId, 1, 0, 0);
              } 
            } else if (monster != null && monster.getOwnerId() != getInstance().getCharacterId() && 
              GameConfig.monsterOwnerMode == 1 && distSq <= 256 && this.targetId != this.lastMoveTargetId) {
              this.lastMoveTargetId = monster.getLinkedId();
              this.targetId = monster.getLinkedId();
              NativeConnection.playerMove(this.position.x, this.position.z);
              NativeConnection.sendTarget(monster
                  .getLinkedId(), 1, 0, 0);
            } 
          } 
          setTarget(targetPos.x, targetPos.z);
          return;
        } 
      } 
    } else if (this.targetId != -1 && !isInBattle()) {
      // A missing monster drops the target. A dead one keeps it but clears the cast duration.
      BattleSession monster = MonsterManager.getInstance().findMonster(this.targetId);
      if (monster == null) {
        this.targetId = -1;
        return;
      } 
      if (!monster.isAlive()) {
        this.currentCastDuration = 0;
        return;
      } 
      if (this.currentCastDuration > 0 && monster.isAlive()) {
        this.currentCastDuration = (int)((float)this.currentCastDuration - (float)FrameTimer.getDelta());
      } else if (this.currentCastDuration < 0) {
        this.currentCastDuration = 0;
      } 
      if (!canAct()) {
        if (this.character.isMotionPlaying()) {
          MotionSet.Motion.MoveStatus status = this.character.getMoveStatus();
          if (status != null) {
            if (status.cancelRequested) {
              this.character.cancelMotion();
              return;
            } 
            if (!status.completed)
              return; 
          } 
        } 
        int dx = (int)(this.position.x - monster.getPosition().x);
        int dz = (int)(this.position.z - monster.getPosition().z);
        int distSq = dx * dx + dz * dz;
        Item equipItem = ItemManager.getInstance().findItem(this.equipSlots[2]);
        int attackRange;
        if (equipItem == null) {
          attackRange = 2;
        } else {
          attackRange = equipItem.getRange();
          // Darkness or a range debuff caps weapon range at 3. With no weapon the range is 2 and
          // is not capped.
          if ((BattleEffectHandler.getInstance().isInDarkness() || BattleEffectHandler.getInstance().hasRangeDebuff()) && attackRange > 3)
            attackRange = 3; 
        } 
        // Auto-attack range is only worked out while stat modifier 11 is above -50. At -50 or
        // below nothing in this branch runs, and the player neither approaches nor attacks.
        if (GameHolder.getInstance().getPlayer().getStatModifier(11) > -50) {
          int extendedRange = attackRange + GameHolder.getInstance().getPlayer().getStatModifier(11);
          // The reach is capped at 16 and kept at least 1, then squared so it can be compared with
          // distSq. With weapon range 4, modifier 2 and body size 3, reach is 9 and the target
          // must be within 81. A fixed attack range replaces the weapon range with 5, so the same
          // monster gives reach 8.
          int reach = Math.min((!BattleEffectHandler.getInstance().hasFixedAttackRange() ? extendedRange : 5) + monster.getBodySize(), 16);
          if (reach < 1)
            reach = 1; 
          int reachSq = reach * reach;
          // While the attack is cooling down, the player only closes the distance. In reach
          // without a fixed range, the player stands still until the cooldown ends.
          if (this.attackCooldown2 > 0) {
            if (distSq > reachSq) {
              if (isMoveBlocked()) {
                requestMove(this.character.weaponType, CharacterState.ActionType.STOP.ordinal());
                this.character.setMotionSpeed(0.0F);
                return;
              } 
              requestMove(this.character.weaponType, CharacterState.ActionType.WALK.ordinal());
              setTarget(monster.getPosition().x, monster.getPosition().z);
              return;
            } 
            if (!BattleEffectHandler.getInstance().hasFixedAttackRange()) {
              moveToward(0.0F, 0.0F);
              setTarget(0.0F, 0.0F);
              return;
            } 
          } else {
            if (distSq <= reachSq) {
              NativeConnection.playerMove(this.position.x, this.position.z);
              moveToward(0.0F, 0.0F);
              setTarget(0.0F, 0.0F);
              // A running cast duration delays the attack even in reach. The player is already
              // stopped, so it resumes here next frame.
              if (this.currentCastDuration > 0)
                return; 
              startAttack(monster);
              if (GameConfig.monsterOwnerMode == 1) {
                int ownId = PlayerState.getInstance().getParty().getId();
                // As at targeting, a monster owned by another party is attacked through its linked
                // id. Otherwise the current target id is sent.
                if (monster.getOwnerId() != 0 && monster.getOwnerId() != ownId && monster.getLinkedId() != 0) {
                  NativeConnection.monsterToAttack(monster.getLinkedId(), 1);
                } else {
                  NativeConnection.monsterToAttack(this.targetId, 1);
                } 
              } else {
                NativeConnection.monsterToAttack(this.targetId, 1);
              } 
              monster.setAttackState(1, 0);
              // Without auto move, one attack drops the target, so the next attack needs a new
              // request.
              if (!this.autoMove) {
                this.targetId = -1;
              }
              // This sets a lockout after each attack. update() returns early while it is
              // positive, counting down by frame delta.
              this.combo3 = 4000;
            } else {
              if (monster.getOwnerId() == 0) {
                if (distSq <= 256 && this.targetId != this.lastMoveTargetId) {
                  this.lastMoveTargetId = this.targetId;
                  NativeConnection.playerMove(this.position.x, this.position.z);
                  NativeConnection.sendTarget(this.targetId, 1, 0, 0);
                } 
              } else if (monster.getOwnerId() != getInstance().getCharacterId() && 
                GameConfig.monsterOwnerMode == 1 && distSq <= 256 && this.targetId != this.lastMoveTargetId) {
                this.lastMoveTargetId = monster.getLinkedId();
                this.targetId = monster.getLinkedId();
                NativeConnection.playerMove(this.position.x, this.position.z);
                NativeConnection.sendTarget(monster.getLinkedId(), 1, 0, 0);
              } 
              // These conditions stop the walk toward the monster when movement is restricted and
              // free move is off. Mode 1 exempts weapon type 99 from a weapon restriction, and
              // checks the GameHolder restriction only when no BattleEffectHandler restriction is
              // active.
              if ((GameConfig.walkCheckMode == 1)
                  ? (!GameHolder.getInstance().isFreeMoveEnabled() && ((BattleEffectHandler.getInstance().isMovementRestricted()
                    && (!BattleEffectHandler.getInstance().isWeaponRestricted().booleanValue() || getInstance().getWeaponType() != 99))
                    || (!BattleEffectHandler.getInstance().isMovementRestricted() && GameHolder.getInstance().getMoveRestriction() != 0)))
                  : ((BattleEffectHandler.getInstance().isMovementRestricted() || GameHolder.getInstance().getMoveRestriction() != 0)
                    && !GameHolder.getInstance().isFreeMoveEnabled()))
                return; 
              requestMove(this.character.weaponType, CharacterState.ActionType.WALK.ordinal());
              setTarget(monster.getPosition().x, monster.getPosition().z);
            } 
            if (this.attackIndex >= 0 && distSq <= reachSq) {
              int motionAction = this.attackMotion.getAction();
              // The attack animation is restarted unless an ATTACK motion is already playing with
              // frames left.
              if (motionAction != Action.ATTACK.ordinal() || !(this.attackMotion.getFrame() < this.attackMotion.getFrameCount())) {
                startAnimation(Action.ATTACK);
                return;
              } 
            } 
          } 
        } 
      } 
    } else if (!this.character.isMotionPlaying() && 
      this.character.getStance() != CharacterState.WeaponType.NORMAL.ordinal() && 
      !MonsterManager.getInstance().hasEngagedMonsters() && 
      !GameHolder.getInstance().getPlayer().isActionLocked()) {
      updateActionQueue();
      if (!PartyManager.getInstance().isActive())
        PartyManager.getInstance().activate(); 
    } 
  }
}
