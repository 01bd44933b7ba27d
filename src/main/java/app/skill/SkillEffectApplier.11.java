package app.skill;
import game.battle.BattleController;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.actor.ActorRegistry;
import app.ui.party.ChatLog;
import app.ui.party.DamageEffect;
import app.ui.party.DamageNotifier;
import app.ui.party.EffectManager;
import app.core.ErrorLogger;
import game.battle.Combatant;
import game.battle.Monster;
import game.battle.PlayerActor;
import app.math.Vector3;
import app.monster.BattleSession;
import app.monster.MonsterManager;
import app.net.PacketSender;
import java.util.Vector;

public class SkillEffectApplier {

	/**
	 * Per-target result of createTarget. Every caller treats kind 0 as "nothing to show" and skips
	 * the entry, so only a non-zero kind reaches the switch statements.
	 */
	private class EffectEntry {

		public Combatant source = new Combatant();
		public Combatant target = new Combatant();
		public int power = 0;
		public int kind = 0;
		public int count = 0;
		public byte flags = 0;

	}

	/**
	 * 召喚スケルトン
	 */
	public void summonSkeleton(boolean weaponEffect, boolean nextAttackEffect, int delay, CharacterStats stats, Combatant source, EventList event) {

		try {
			String monsterName = ISFramework.getString("summon_skeleton_name");

			int skillEffectID = 0;
			// If several type-13 entries exist, the last one wins. Zero when there is none, which
			// falls to the default case below.
			for (int i = 0; i < event.entries.size(); i++) {
				if (((EventList.Entry) event.entries.get(i)).type == 13) {
					skillEffectID = ((EventList.Entry) event.entries.get(i)).value;
				}
			}

			String skillName;

			switch (skillEffectID) {
			case 1:
				skillName = ISFramework.getString("summon_skeleton_skill_lv1");
				stats.setStep(5);
				stats.setRating(102);
				break;
			case 2:
				skillName = ISFramework.getString("summon_skeleton_skill_lv2");
				stats.setStep(7009);
				stats.setRating(15);
				break;
			case 3:
				skillName = ISFramework.getString("summon_skeleton_skill_lv3");
				stats.setStep(7003);
				stats.setRating(13);
				break;
			// An unknown level stops here, before setCount and before any packet is sent.
			default:
				ChatLog.getInstance().addMessage(8, 0, "スケルトンのスキルレベルが登録されていません。");
				return;
			}
			// All three levels use the same count.
			stats.setCount(2);

			// Decides the damage colour (1 or 2). It also decides whether chat lines and the
			// damage notification are produced at all.
			boolean isPlayerSource = ActorRegistry.getInstance().hasActor(event.casterId);
			int i = 0;
			for (int a = 0; a < event.entries.size(); a++) {
				int target = ((EventList.Entry) event.entries.get(a)).targetId;
				int damage = ((EventList.Entry) event.entries.get(a)).value;
				byte type = ((EventList.Entry) event.entries.get(a)).type;

				if (type == 1) {
					EffectEntry e = createTarget(event.casterId, target, type);
					if (e.kind != 0) {
						boolean hasWeaponEffect = hasType7Entry(target, event);
						boolean hasNextAttackEffect = hasType40Entry(target, event);
						switch (e.kind) {
						case 12:
							DamageEffect.show(e.target.getPosition(), damage, delay, (byte) 15, hasWeaponEffect, hasNextAttackEffect);
							break;

						case 11:
							byte color;
							if (isPlayerSource) {
								// Announces the summon name only before the first damage line of
								// this event.
								if (i == 0) {
									String nameFrom = formatTargetUseExclamation(monsterName, skillName);
									sendSkillMessage(nameFrom, 0, true);
									i = 1;
								}
								String actName = formatDamageToFromMessage(monsterName, e.target.getName(), damage, hasWeaponEffect, hasNextAttackEffect);
								sendSkillMessage(actName, 0, true);
								DamageNotifier.getInstance().notifyDamage(target, DamageNotifier.DamageType.SUMMONS_SKILL_DAMAGE, stats.getLevel(), skillEffectID, false, damage);

								color = 1;
							} else {
								color = 2;
							}
							DamageEffect.show(e.target.getPosition(), damage, delay, color, hasWeaponEffect, hasNextAttackEffect);
							break;
						}

						EffectManager.getInstance().playSkillEffect(stats, e.source.getPosition(), e.target.getPosition(), target, delay);
						ActorRegistry.getInstance().recordHit(event.casterId, target, damage, 0, stats.getLevel(), false);
					}
				}
			}

			// Unlike the other handlers, this sends whether or not any target resolved.
			PacketSender.getInstance().send(stats, 0);

		} catch (Exception ex) {
			// On failure only the skill id is reported, and no effect or packet that has not yet
			// run is produced.
			NativeConnection.a("skl = " + event.skillId);
		}
	}

	/**
	 * コマンドスキル
	 */
	public void useCommandSkillOne(boolean weaponEffect, boolean nextAttackEffect, int delay, CharacterStats stats, Combatant source, EventList event) {

		try {
			prepareSkill(event);

			boolean log = false;
			int skillEffectID = 0;
			for (int i = 0; i < event.entries.size(); i++) {
				if (((EventList.Entry) event.entries.get(i)).type == 13) {
					skillEffectID = ((EventList.Entry) event.entries.get(i)).value;
				}
			}

			for (int i = 0; i < event.entries.size(); i++) {
				int target = ((EventList.Entry) event.entries.get(i)).targetId;
				int damage = ((EventList.Entry) event.entries.get(i)).value;
				byte type = ((EventList.Entry) event.entries.get(i)).type;
				EffectEntry e = createTarget(event.casterId, target, type);
				switch (e.kind) {

				case 10:

					String actName = formatUseSkillExclamation(stats.getName());
					sendSkillMessage(actName, delay, true);
					// The slot index is skillEffectID - 1, so the slot from the type-13 entry is
					// 1-based. A missing type-13 entry gives -1.
					Monster command = ActorRegistry.getInstance().findMonsterBySlot(PlayerActor.getInstance().getTargetId(), skillEffectID - 1);
					if (command != null) {
						String skillMessage = String.format(ISFramework.getString("command_skill_use_log"), command.getName(), ISFramework.getString("skill_one"));
						sendSkillMessage(skillMessage, delay, true);
					}
					log = true;
					break;

				case 11:
					log = true;
					break;

				default:
					break;
				}
				if (e.kind != 0) {
					// A zero step means there is no visual to play for this skill.
					if (stats.getStep() != 0) {
						EffectManager.getInstance().playSkillEffect(stats, e.target.getPosition(), e.target.getPosition(), target, delay);
					}
				}

			}

			// Sends only when a kind 10 or 11 target was seen and the rating is non-zero.
			if (log == true) {
				if (stats.getRating() != 0) {
					PacketSender.getInstance().send(stats, 0);
				}
			}

			return;
		} catch (Exception ex) {
			ErrorLogger.log(ex, "skl = " + event.skillId);
			return;
		}
	}


	/**
	 * ファントムステップ
	 */
	public void phantomStep(boolean weaponEffect, boolean nextAttackEffect, int delay, CharacterStats stats, Combatant source, EventList event) {
		try {
			Vector3 src = new Vector3();
			Vector3 dst = new Vector3();

			Vector pNextSkillInfo = new Vector();
			pNextSkillInfo.clear();

			prepareSkill(event);

			int skillEffectID = 1;
			int i = 0;

			for (i = 0; i < event.entries.size(); i++) {
				byte typeEffect = ((EventList.Entry) event.entries.get(i)).type;
				int positionEffect = ((EventList.Entry) event.entries.get(i)).value;

				switch (typeEffect) {
				case 13:
					skillEffectID = positionEffect;
					break;

				case 21:
					// Each coordinate is packed as unsigned 8.8 fixed point: x in the high 16
					// bits, z in the low 16. For example, 0x0A800340 gives x = 2688/256 = 10.5 and
					// z = 832/256 = 3.25. The range is 0 up to just under 256.
					src.x = ((positionEffect >> 16 & 0xFFFF) / 256.0F);
					src.z = ((positionEffect & 0xFFFF) / 256.0F);
					break;

				case 22:
					dst.x = ((positionEffect >> 16 & 0xFFFF) / 256.0F);
					dst.z = ((positionEffect & 0xFFFF) / 256.0F);
					break;

				}
			}

			i = 0;

			boolean sent = false;

			// i here is the first-announcement flag, reset after the scan above.
			for (int x = 0; x < event.entries.size(); x++) {
				int target = ((EventList.Entry) event.entries.get(x)).targetId;
				int damage = ((EventList.Entry) event.entries.get(x)).value;
				byte type = ((EventList.Entry) event.entries.get(x)).type;

				pNextSkillInfo = appendSkillMessage((EventList.Entry) event.entries.get(x), pNextSkillInfo);
				if (type == 1) {

					EffectEntry e = createTarget(event.casterId, target, type);
					if (e.kind != 0) {
						Monster m;
						BattleSession monSession;
						switch (e.kind) {

						case 10:
							if (i == 0) {
								sendAll(pNextSkillInfo);
								pNextSkillInfo.clear();
								String nameFrom = formatUseSkillExclamation(stats.getName());
								sendSkillMessage(nameFrom, delay, true);
								sendSkillMessage(ISFramework.getString("stock_poison_blade"), delay, true);
								i = 1;
							}

							// With no session the switch is left early. The packet and skill
							// effect below still run for this entry.
							monSession = MonsterManager.getInstance().getSession(target);
							if (monSession == null)
								break;
							// The hold lasts skillEffectID * 3000 + 3000, so level 1 gives 6000
							// and level 2 gives 9000. Because skillEffectID starts at 1, an event
							// with no type-13 entry still holds for 6000.
							monSession.applyHold((skillEffectID * 3000 + 3000), event.casterId);

							// The player's position is restored after the effect is queued, so
							// this case leaves the player where it was.
							Vector3 backup = PlayerActor.getInstance().getPosition().clone();

							// step to a point behind the target, along its facing
							dst.x = (float) (dst.x
									- Math.sin(Math.toRadians(monSession.getRotation().y)) * (monSession.getRange() + 2));
							// dst is changed in place rather than copied. Each further target in
							// the same event offsets from the previous result.
							dst.z = (float) (dst.z
									- Math.cos(Math.toRadians(monSession.getRotation().y)) * (monSession.getRange() + 2));
							restoreSelf(src, dst);

							float dist = (float) dst.subtract(src).length();
							// atan2(dx, dz) measures the heading from +z toward +x, matching the
							// sin/cos use above. For example, a step of (1, 0) gives 90 degrees.
							float dir = (float) Math.toDegrees(Math.atan2(dst.x - src.x, dst.z - src.z));
							ActorRegistry.getInstance().playEffect(event.casterId, 600, EffectData.EffectType.EFFECT_PHANTOM_STEP, src,
									dist, dir, monSession.getPosition(), stats);

							PlayerActor.getInstance().setPosition(backup);
							break;

						case 11:
						case 12:
							if (i == 0) {
								// The announcement uses the source's name, so a monster caster is
								// named in the chat line.
								String nameFrom = formatTargetUseExclamation(e.source.getName(), stats.getName());
								sendSkillMessage(nameFrom, delay, true);
								i = 1;
							}
							monSession = MonsterManager.getInstance().getSession(target);
							if (monSession != null) {
								m = ActorRegistry.getInstance().findMonster(event.casterId);
								if (m != null) {
									monSession.applyHold((skillEffectID * 3000 + 3000), event.casterId);
									Vector3 saved = m.getPosition().clone();

									// Takes the caster's height before restoreUnit. The packed
									// positions carry only x and z.
									src.y = m.getPosition().y;
									dst.x = (float) (dst.x
											- Math.sin(Math.toRadians(monSession.getRotation().y)) * (monSession.getRange() + 2));
									dst.z = (float) (dst.z
											- Math.cos(Math.toRadians(monSession.getRotation().y)) * (monSession.getRange() + 2));
									Vector3 p = restoreUnit(m, src, dst);

									dist = (float) dst.subtract(src).length();
									dir = (float) Math.toDegrees(Math.atan2(dst.x - src.x, dst.z - src.z));

									ActorRegistry.getInstance().playEffect(event.casterId, 500,
											EffectData.EffectType.EFFECT_PHANTOM_STEP, src, dist, dir, p, stats);
									// Puts the caster back at its saved spot once the effect has
									// taken what it needs.
									m.setPosition(saved);
								}
							}
							break;
						}
						// Sends the stats packet once per event, at the first target with a
						// non-zero kind.
						if (!sent) {
							PacketSender.getInstance().send(stats, delay);
							sent = true;
						}
						EffectManager.getInstance().playSkillEffect(stats, e.source.getPosition(), e.target.getPosition(), target, delay);
					}
				}
			}

			return;
		} catch (Exception ex) {
			NativeConnection.a("skl = " + event.skillId);
			return;
		}
	}


	/**
	 * 汎用多段攻撃
	 */
	public void multiHitSkill(boolean weaponEffect, boolean nextAttackEffect, int delay, CharacterStats stats, Combatant source, EventList event) {

		try {
			prepareSkill(event);

			Vector pNextSkillInfo = new Vector();
			pNextSkillInfo.clear();

			// The last type-3 entry gives the hit count. Zero if the event has none.
			int multiHits = 0;
			for (int i = 0; i < event.entries.size(); i++) {
				if (((EventList.Entry) event.entries.get(i)).type == 3) {
					multiHits = ((EventList.Entry) event.entries.get(i)).value;
				}
			}

			int i = 0;

			boolean weaponEffectFlag = false;
			boolean nextAttack = false;
			boolean sent = false;

			for (int a = 0; a < event.entries.size(); a++) {
				int target = ((EventList.Entry) event.entries.get(a)).targetId;
				int damage = ((EventList.Entry) event.entries.get(a)).value;
				byte type = ((EventList.Entry) event.entries.get(a)).type;

				// Every entry is collected here. In case 10 the collection is flushed to chat just
				// before that target's damage line.
				pNextSkillInfo = appendSkillMessage((EventList.Entry) event.entries.get(a), pNextSkillInfo);
				if (type == 4) {
					weaponEffectFlag = true;
				}
				if (type == 40) {
					nextAttack = true;
				}

				if (type == 1) {
					EffectEntry e = createTarget(event.casterId, target, type);
					if (e.kind != 0) {
						int[] damages;
						switch (e.kind) {

						case 10:
							if (i == 0) {
								String fomat = ISFramework.getString("skill_format_hit");
								String format = String.format(fomat, new Object[] { Integer.valueOf(multiHits) });
								sendSkillMessage(formatUseSkillExclamation(stats.getName()), delay, true);
								sendSkillMessage(format, delay, true);
								i = 1;
							}
							sendAll(pNextSkillInfo);
							pNextSkillInfo.clear();
							sendSkillMessage(
									formatMessage(e.target.getName(), damage, nextAttack), delay, true);
							// Splits the total into per-hit numbers. Each hit shows 200 later than
							// the one before: three hits at delay 0 appear at 0, 200 and 400.
							damages = distributeDamage(multiHits, damage);
							for (int m = 0; m < damages.length; m++) {
								DamageEffect.showMultiHit(e.target.getPosition(), damages[m], delay + (m * 200), (byte) 1, weaponEffectFlag, nextAttack, true);
							}
							DamageNotifier.getInstance().notifySkillDamage(target, DamageNotifier.DamageType.SKILL_DAMAGE, stats.getLevel(), false, damage);
							break;
						case 11:
							if (i == 0) {
								String nameFrom = formatTargetUseExclamation(e.source.getName(), stats.getName());
								sendSkillMessage(nameFrom, delay, true);
								i = 1;
							}
							String actName = formatToFromMessage(e.source.getName(), e.target.getName(), damage, nextAttack);
							sendSkillMessage(actName, delay, true);

							damages = distributeDamage(multiHits, damage);
							for (int m = 0; m < damages.length; m++) {
								DamageEffect.showMultiHit(e.target.getPosition(), damages[m], delay + (m * 200), (byte) 2, weaponEffectFlag, nextAttack, true);
							}
							break;
						case 12:
							damages = distributeDamage(multiHits, damage);
							for (int m = 0; m < damages.length; m++) {
								DamageEffect.showMultiHit(e.target.getPosition(), damages[m], delay + (m * 200), (byte) 15, weaponEffectFlag, nextAttack, true);
							}
							break;
						default:
							break;
						}

						// Both the packet and the skill effect play only for the first resolved
						// target. Later targets get damage numbers only.
						if (!sent) {
							PacketSender.getInstance().send(stats, delay);
							EffectManager.getInstance().playSkillEffect(stats, e.target.getPosition(), e.target.getPosition(), target, delay);
							sent = true;
						}
						// Type 4 and 40 entries set these flags only for the next resolved type-1
						// entry that follows them. Entry order in the event therefore matters.
						weaponEffectFlag = false;
						nextAttack = false;
					}
				}
			}
			return;
		} catch (Exception ex) {
			return;
		}
	}



	/**
	 * 回復系スキル
	 */
	public void healSkill(boolean weaponEffect, boolean nextAttackEffect, int delay, CharacterStats stats, Combatant source, EventList event) {
		try {
			boolean log = false;
			prepareSkill(event);
			for (int i = 0; i < event.entries.size(); i++) {
				int target = ((EventList.Entry) event.entries.get(i)).targetId;
				int damage = ((EventList.Entry) event.entries.get(i)).value;
				byte type = ((EventList.Entry) event.entries.get(i)).type;

				// Type-0 entries drive announcement and visuals. Type-3 entries with a positive
				// value carry the amount healed.
				if (type == 0) {
					EffectEntry e = createTarget(event.casterId, target, type);
					if (e.kind != 0) {
						String actName;
						switch (e.kind) {
						case 1:
							actName = formatUseSkillExclamation(stats.getName());
							sendSkillMessage(actName, delay, true);
							String flavorSkill = ISFramework.getString("skill_sweet_aroma");
							sendSkillMessage(flavorSkill, delay, true);
							log = true;
							break;
						case 5:
							String nameFrom = formatTargetUseExclamation(e.source.getName(), stats.getName());
							sendSkillMessage(nameFrom, delay, true);
							if (BattleController.getInstance().getFlagState()) {
								sendSkillMessage(ISFramework.getString("skill_sweet_aroma"), delay, true);
							}
							log = true;
							break;
						case 9:
							log = true;
							break;
						default:
							break;
						}
						if (stats.getStep() != 0) {
							NativeConnection.D();
							// Prefers the position EffectManager reports for this target. It falls
							// back to the combatant's own position when none is given.
							Vector3 act2Repre = EffectManager.getInstance().getTargetPosition(target, stats.getLevel(), 0);
							if (act2Repre != null) {
								EffectManager.getInstance().playSkillEffect(stats, e.source.getPosition(), act2Repre, target, delay);
							} else {
								EffectManager.getInstance().playSkillEffect(stats, e.source.getPosition(), e.target.getPosition(), target, delay);
							}
						}
					}
				} else if (type == 3 && damage > 0) {
					String targetName = null;
					Monster m = null;

					// A target equal to the player's target id is treated as the player: green
					// text plus notification. Any other id must resolve to a monster.
					if (target == PlayerActor.getInstance().getTargetId()) {
						targetName = PlayerActor.getInstance().getName2();
					} else {
						m = ActorRegistry.getInstance().findMonster(target);
						if (m == null) {
							// An unknown monster skips this entry with no chat line or floating
							// text.
							continue;
						}
						targetName = m.getName();
					}

					String msg = String.format(ISFramework.getString("skill_log_heal"), stats.getName(), targetName, damage);
					sendSkillMessage(msg, delay, true);

					if (target == PlayerActor.getInstance().getTargetId()) {
						if (damage > 0) {
							PlayerActor.getInstance().showGreenText(damage);
							DamageNotifier.getInstance().notify(DamageNotifier.DamageType.SKILL_RECOVERY, event.skillId, damage);
						}
					} else {
						// -16711936 is opaque green (0xFF00FF00)
						DamageEffect.showFloatingText(m.getPosition(), -16711936, damage, 200, (byte) 1);
						DamageNotifier.getInstance().notify(DamageNotifier.DamageType.SKILL_RECOVERY, event.skillId, damage);
					}
				}
			}

			// The packet goes out only when a kind 1, 5 or 9 target was seen and the rating is
			// non-zero.
			if (log) {
				if (stats.getRating() != 0) {
					PacketSender.getInstance().send(stats, 0);
				}
				return;
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex, "skl = " + event.skillId);
		}
	}

	/**
	 * コマンドスキル3
	 */
	public void useCommandSkillThree(boolean weaponEffect, boolean nextAttackEffect, int delay, CharacterStats stats, Combatant source, EventList event) {

		try {
			prepareSkill(event);

			boolean log = false;
			int slotID = 0;
			for (int i = 0; i < event.entries.size(); i++) {
				if (((EventList.Entry) event.entries.get(i)).type == 13) {
					slotID = ((EventList.Entry) event.entries.get(i)).value;
				}
			}

			for (int i = 0; i < event.entries.size(); i++) {
				int target = ((EventList.Entry) event.entries.get(i)).targetId;
				int damage = ((EventList.Entry) event.entries.get(i)).value;
				byte type = ((EventList.Entry) event.entries.get(i)).type;
				EffectEntry e = createTarget(event.casterId, target, type);
				switch (e.kind) {

				case 10:

					String actName = formatUseSkillExclamation(stats.getName());
					sendSkillMessage(actName, delay, true);
					// The slot is 1-based in the event, like the type-13 value in the first
					// command skill.
					Monster command = ActorRegistry.getInstance().findMonsterBySlot(PlayerActor.getInstance().getTargetId(), slotID - 1);
					if (command != null) {
						String skillMessage = String.format(ISFramework.getString("command_skill_use_log"), command.getName(),
								ISFramework.getString("skill_three"));
						sendSkillMessage(skillMessage, delay, true);
					}
					log = true;
					break;

				case 11:
					log = true;
					break;

				default:
					break;
				}
				if (e.kind != 0) {
					if (stats.getStep() != 0) {
						EffectManager.getInstance().playSkillEffect(stats, e.target.getPosition(), e.target.getPosition(), target, delay);
					}
				}

			}

			if (log == true) {
				if (stats.getRating() != 0) {
					PacketSender.getInstance().send(stats, 0);
				}
			}

			return;
		} catch (Exception ex) {
			ErrorLogger.log(ex, "skl = " + event.skillId);
			return;
		}
	}


	/**
	 * プレスト
	 */
	public void prestoSkill(boolean weaponEffect, boolean nextAttackEffect, int delay, CharacterStats stats, Combatant source, EventList event) {
		try {
			prepareSkill(event);

			boolean log = false;
			int i = 0;

			for (int x = 0; x < event.entries.size(); x++) {
				int target = ((EventList.Entry) event.entries.get(x)).targetId;
				int damage = ((EventList.Entry) event.entries.get(x)).value;
				byte type = ((EventList.Entry) event.entries.get(x)).type;

				if (type == 0) {
					EffectEntry e = createTarget(event.casterId, target, type);
					if (e.kind != 0) {
						switch (e.kind) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 7:
							// Kinds 1 to 5 and 7 announce once per event. Kind 9 only marks that a
							// packet is due. Other kinds still play the visual below.
							if (i == 0) {
								String actName = formatUseSkillExclamation(stats.getName());
								sendSkillMessage(actName, delay, true);

								actName = ISFramework.getString("skill_presto");
								sendSkillMessage(actName, delay, true);
								i = 1;
								// log is set together with the one-time announcement, so later
								// targets of these kinds don't change it.
								log = true;
							}
							break;
						case 9:
							log = true;
							break;
						default:
							break;
						}
						if (stats.getStep() != 0) {
							EffectManager.getInstance().playSkillEffect(stats, e.source.getPosition(), e.target.getPosition(), target, delay);
						}
					}
				}

			}
			if (log == true) {
				if (stats.getRating() != 0) {
					PacketSender.getInstance().send(stats, 0);
				}
			}
			return;
		} catch (Exception ex) {
			ErrorLogger.log(ex, "skl = " + event.skillId);
			return;
		}
	}

}
