package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import app.actor.ActorRegistry;
import app.core.ErrorLogger;
import app.net.PacketSender;
import app.ui.party.DamageEffect;
import app.ui.party.DamageNotifier;
import app.ui.party.EffectManager;
import game.battle.Combatant;
import game.battle.PlayerActor;
import java.util.Vector;

/**
 * スキル効果の適用とエフェクト生成を担当するクラス.
 */
public class SkillEffectApplier
{

    /**
     * スキル効果情報を保持するクラス.
     */
    private class EffectEntry
    {
        /**
         * A kind of 0 means no usable target, and every caller skips such entries before reading
         * source or target.
         */
        public Combatant source = new Combatant();
        public Combatant target = new Combatant();
        public int power = 0;
        public int kind = 0;
        public int count = 0;
        public byte flags = 0;
    }

	public void playSkillAttackEffects(boolean bMultiTarget, boolean bMultiplier, int casterId, Actor2 skillCaster, Combatant target, SkillData skillData) {

		try {

			Vector entries = new Vector();
			entries.clear();
			prepareSkill(skillData);

			boolean bPierce = false;
			boolean bCritical = false;
			boolean bShown = false;

			for (int i = 0; i < skillData.entries.size(); i++) {
				int i2 = ((SkillData.SkillEntry)skillData.entries.get(i)).targetId;
				int i3 = ((SkillData.SkillEntry)skillData.entries.get(i)).power;
				byte b2 = ((SkillData.SkillEntry)skillData.entries.get(i)).type;

				entries = appendSkillMessage((SkillData.SkillEntry)skillData.entries.get(i), entries);
				// The flags are set while walking, so an entry only sees pierce or critical flags
				// from entries at or before its own index. For example, a type 40 entry placed
				// after a type 1 entry does not mark that damage as critical.
				if (b2 == 4) {
					bPierce = true;
				} else if (b2 == 40) {
					bCritical = true;
				}

				// Only type 1 entries produce messages and effects. Types 4 and 40 only set flags,
				// but every entry is queued as a message.
				if (b2 == 1) {

					EffectEntry effectEntry = createTarget(skillData.casterId, i2, b2);
					if (effectEntry.kind != 0) {

						switch(effectEntry.kind) {
						case 10:

							// Queued messages, including the current entry's, are sent before the
							// damage text. Clearing the list makes the next flush send only the
							// entries added since then.
							sendAll(entries);
							entries.clear();

							// The use-skill line is sent once per call. The cast variant sends it
							// again for every kind 10 entry.
							if (!bShown) {
								String msg = formatUseSkillExclamation(skillCaster.getName());
								sendSkillMessage(msg, casterId, true);
								bShown = true;
							}

							String msg = formatMessage(effectEntry.target.getName(), i3, bCritical);
							sendSkillMessage(msg, casterId, true);

							DamageEffect.showDamage(effectEntry.target.getPosition(), i3, casterId, (byte)1, bPierce, bCritical);

							DamageNotifier.getInstance().notifyDamage(i2, DamageNotifier.DamageType.SKILL_DAMAGE, skillCaster.getLevel(), false, i3);

							break;
						case 11:

							if (!bShown) {
								msg = formatTargetUseExclamation(effectEntry.source.getName(), skillCaster.getName());
								sendSkillMessage(msg, casterId, true);
								bShown = true;
							}

							msg = formatToFromMessage(effectEntry.source.getName(), effectEntry.target.getName(), i3, bCritical);
							sendSkillMessage(msg, casterId, true);

							DamageEffect.showDamage(effectEntry.target.getPosition(), i3, casterId, (byte)2, bPierce, bCritical);

							break;
						case 12:

							DamageEffect.showDamage(effectEntry.target.getPosition(), i3, casterId, (byte)15, bPierce, bCritical);

							break;
						}

						EffectManager.getInstance().playEffect(skillCaster, effectEntry.target.getPosition(), effectEntry.target.getPosition(), i2, casterId);
					}
				}
			}

			PacketSender.getInstance().send(skillCaster, casterId);

		} catch (Exception e) {
			// Any exception ends processing of the remaining entries and skips the closing packet.
			// Only the skill id is logged here, without the exception.
			NativeConnection.logError("skl = " + skillData.skillId);
		}

	}

	public void playSkillAttackEffectsWithCast(boolean bMultiTarget, boolean bMultiplier, int casterId, Actor2 skillCaster, Combatant target, SkillData skillData) {
		try {
			prepareSkill(skillData);

			Vector entries = new Vector();
			entries.clear();
			// Step changes below go to skillCast, the object returned by copy(), while the packet
			// at the end is sent with skillCaster, so the chosen step is only used for playEffect.
			Actor2 skillCast = skillCaster.copy();

			boolean bPierce = false;
			boolean bCritical = false;

			// 7482 は種別12のエントリが無いことを表す
			int i2 = 7482;

			// First pass: every type 12 entry overwrites i2, so the last one wins. A type 12 power
			// that happens to equal 7482 is treated as if no type 12 entry existed.
			for (int i = 0; i < skillData.entries.size(); i++) {
				byte b2 = ((SkillData.SkillEntry)skillData.entries.get(i)).type;
				if (b2 == 4) {
					bPierce = true;
				} else if (b2 == 12) {
					i2 = ((SkillData.SkillEntry)skillData.entries.get(i)).power;
				} else if (b2 == 40) {
					bCritical = true;
				}
			}

			if (i2 != 7482) {

				switch(i2) {
				case 27935:
					skillCast.setStep(1001);
					break;
				case 27936:
					skillCast.setStep(2001);
					break;
				case 27937:
					skillCast.setStep(3001);
					break;
				case 27938:
					skillCast.setStep(4002);
					break;
				// An unlisted power leaves step 0, which stops playEffect at the end of the second
				// loop for every entry.
				default:
					skillCast.setStep(0);
					break;
				}
			} else {
				skillCast.setStep(7023);
			}

			for (int i = 0; i < skillData.entries.size(); i++) {
				int i3 = ((SkillData.SkillEntry)skillData.entries.get(i)).targetId;
				int i4 = ((SkillData.SkillEntry)skillData.entries.get(i)).power;
				byte b3 = ((SkillData.SkillEntry)skillData.entries.get(i)).type;

				entries = appendSkillMessage((SkillData.SkillEntry)skillData.entries.get(i), entries);

				if (b3 == 1) {

					EffectEntry effectEntry = createTarget(skillData.casterId, i3, b3);
					if (effectEntry.kind != 0) {

						switch(effectEntry.kind) {
						case 10:

							sendAll(entries);
							entries.clear();

							String msg = formatUseSkillExclamation(skillCaster.getName());
							sendSkillMessage(msg, casterId, true);

							msg = formatMessage(effectEntry.target.getName(), i4, bCritical);
							sendSkillMessage(msg, casterId, true);
							DamageEffect.showDamage(effectEntry.target.getPosition(), i4, casterId, (byte)1, bPierce, bCritical);
							DamageNotifier.getInstance().notifyDamage(i3, DamageNotifier.DamageType.SKILL_DAMAGE, skillCaster.getLevel(), false, i4);

							break;
						case 11:

							msg = formatTargetUseExclamation(effectEntry.source.getName(), skillCaster.getName());
							sendSkillMessage(msg, casterId, true);

							msg = formatToFromMessage(effectEntry.source.getName(), effectEntry.target.getName(), i4, bCritical);
							sendSkillMessage(msg, casterId, true);
							DamageEffect.showDamage(effectEntry.target.getPosition(), i4, casterId, (byte)2, bPierce, bCritical);

							break;
						case 12:
							DamageEffect.showDamage(effectEntry.target.getPosition(), i4, casterId, (byte)15, bPierce, bCritical);
							break;
						default:
							// This continue skips playEffect for any kind other than 10, 11 and
							// 12. The plain attack method has no default and still plays the
							// effect for unknown kinds.
							continue;
						}

						// The source position is used here, whereas the plain attack method uses
						// the target position for both ends.
						if (skillCast.getStep() != 0) EffectManager.getInstance().playEffect(skillCast, effectEntry.source.getPosition(), effectEntry.target.getPosition(), i3, casterId);

					}
				}
			}

			PacketSender.getInstance().send(skillCaster, casterId);
		} catch (Exception e) {
			ErrorLogger.log(e, "skl = " + skillData.skillId);
		}
	}

	public void playSkillRecoveryEffects(boolean bMultiTarget, boolean bMultiplier, int casterId, Actor2 skillCaster, Combatant target, SkillData skillData) {
		try {
			prepareSkill(skillData);

			boolean bShown = false;

			for (int i = 0; i < skillData.entries.size(); i++) {
				int i3 = ((SkillData.SkillEntry)skillData.entries.get(i)).targetId;
				int i4 = ((SkillData.SkillEntry)skillData.entries.get(i)).power;
				byte b3 = ((SkillData.SkillEntry)skillData.entries.get(i)).type;

				if (b3 == 0) {

					EffectEntry effectEntry = createTarget(skillData.casterId, i3, b3);
					if (effectEntry.kind != 0) {

						switch(effectEntry.kind) {
						case 1:

							// Only the first kind 1 entry sends the use-skill text and the green
							// recovery number. A power of zero or below sends the text but no
							// number.
							if (!bShown) {
								String msg = formatUseSkillExclamation(skillCaster.getName());
								sendSkillMessage(msg, casterId, true);

								if (i4 > 0) {
									PlayerActor.getInstance().showGreenText(i4);
									DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, skillData.skillId, i4);
								}
								bShown = true;
							}
							break;

						case 5:

							// A power of zero or below shows nothing and notifies nothing.
							if (i4 > 0) {
								DamageEffect.showColoredNumber(effectEntry.source.getPosition(), 0xff00ff00, i4, 200, (byte)1);
								DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, skillData.skillId, i4);
							}
							break;
						}

						if (skillCaster.getStep() != 0) EffectManager.getInstance().playEffect(skillCaster, effectEntry.source.getPosition(), effectEntry.target.getPosition(), i3, casterId);

					}
				}
			}
		} catch (Exception e) {
			ErrorLogger.log(e, "skl = " + skillData.skillId);
		}
	}

	/**
	 * Every entry point except the aura one calls this before looping, so the loops see the
	 * entries as addDefaultEntry leaves them.
	 */
	public void prepareSkill(SkillData skillData) {
		addDefaultEntry(skillData);
	}

	public void playSkillEffectsOnTarget(boolean bMultiTarget, boolean bMultiplier, int casterId, Actor2 skillCaster, Combatant target, SkillData skillData) {

		try {
			prepareSkill(skillData);
			boolean bShown = false;
			// The lookup is made once. If it returns null, messages are still sent but no effect
			// is played for any entry.
			Combatant combatant2 = ActorRegistry.getInstance().findCombatant(skillData.casterId, 0);
			for(int i = 0; i < skillData.entries.size(); ++i) {
				int i3 = ((SkillData.SkillEntry)skillData.entries.get(i)).targetId;
				int i4 = ((SkillData.SkillEntry)skillData.entries.get(i)).power;
				byte aType2 = ((SkillData.SkillEntry)skillData.entries.get(i)).type;
				if (aType2 == 0) {

					EffectEntry entry = createTarget(skillData.casterId, i3, aType2);
					if (entry.kind != 0) {
						String msg;
						switch(entry.kind) {
						case 1:
							msg = formatUseSkillExclamation(skillCaster.getName());
							sendSkillMessage(msg, casterId, true);
							break;
						case 2:
							break;
						case 3:
						case 4:
						default:
							break;
						case 5:
							msg = formatTargetUseExclamation(entry.source.getName(), skillCaster.getName());
							sendSkillMessage(msg, casterId, true);
							break;
						}

						// The packet goes out once, with 0, at the first entry whose kind is
						// nonzero, and it is sent before that entry's effect.
						if (!bShown) {
							PacketSender.getInstance().send(skillCaster, 0);
							bShown = true;
						}

						if (combatant2 != null) {
							EffectManager.getInstance().playEffect(skillCaster, combatant2.getPosition(), combatant2.getPosition(), i3, casterId);
						}

					}
				}
			}

		} catch (Exception e) {
			NativeConnection.logError("skl = " + skillData.skillId);
		}

	}

	public void playSkillAuraEffects(boolean bMultiTarget, boolean bMultiplier, int casterId, Actor2 skillCaster, Combatant target, SkillData skillData) {
		// This method does not call prepareSkill, unlike the others.
		Vector entries = new Vector();

		boolean bPierce = false;
		boolean bCritical = false;

		// Flags and messages are gathered over all entries before any effect runs, so every entry
		// sees the final pierce and critical flags. This loop is outside the try, so an exception
		// here reaches the caller.
		for (int i = 0; i < skillData.entries.size(); i++) {
			int i2 = ((SkillData.SkillEntry)skillData.entries.get(i)).targetId;
			int i3 = ((SkillData.SkillEntry)skillData.entries.get(i)).power;
			byte b2 = ((SkillData.SkillEntry)skillData.entries.get(i)).type;

			entries = appendSkillMessage((SkillData.SkillEntry)skillData.entries.get(i), entries);
			if (b2 == 4) {
				bPierce = true;
			} else if (b2 == 40) {
				bCritical = true;
			}
		}

		try {
			for (int i = 0; i < skillData.entries.size(); i++) {
				int i3 = ((SkillData.SkillEntry)skillData.entries.get(i)).targetId;
				int i4 = ((SkillData.SkillEntry)skillData.entries.get(i)).power;
				int i6 = ((SkillData.SkillEntry)skillData.entries.get(i)).power;
				byte b3 = ((SkillData.SkillEntry)skillData.entries.get(i)).type;

				// 種別6は種別1として扱う
				boolean bBuff = false;
				if (b3 == 6) {
					bBuff = true;
					b3 = 1;
				}

				EffectEntry effectEntry = createTarget(skillData.casterId, i3, b3);
				if (effectEntry.kind != 0) {
					String msg;

					switch(effectEntry.kind) {
					case 1:

						msg = formatUseSkillExclamation(skillCaster.getName());
						sendSkillMessage(msg, casterId, true);

						msg = String.format(ISFramework.getString("skill_A_aura_espada"), effectEntry.target.getName(), skillCaster.getName());
						sendSkillMessage(msg, casterId, true);
						break;

					case 3:
						sendSkillMessage(String.format(ISFramework.getString("format_skill_cast_on"), effectEntry.target.getName(), skillCaster.getName()), casterId, true);
						sendSkillMessage(String.format(ISFramework.getString("skill_A_aura_espada"), effectEntry.target.getName(), skillCaster.getName()), casterId, true);
						break;

					case 4:
						msg = formatTargetUseExclamation(effectEntry.source.getName(), skillCaster.getName());
						sendSkillMessage(msg, casterId, true);

						msg = String.format(ISFramework.getString("skill_A_aura_espada"), effectEntry.target.getName(), skillCaster.getName());
						sendSkillMessage(msg, casterId, true);
						break;

					case 7:
						msg = formatTargetUseExclamation(effectEntry.source.getName(), skillCaster.getName());
						sendSkillMessage(msg, casterId, true);

						msg = String.format(ISFramework.getString("skill_A_aura_espada"), effectEntry.target.getName(), skillCaster.getName());
						sendSkillMessage(msg, casterId, true);
						break;

					case 10:
						// Because all messages were collected up front, the first kind 10 entry
						// flushes all of them and later kind 10 entries send an empty list.
						sendAll(entries);
						entries.clear();

						// bBuff is true only when the entry's type was 6, and it picks the
						// use-skill plus damage text over the add-aura text.
						if (bBuff) {
							msg = formatUseSkillExclamation(skillCaster.getName());
							sendSkillMessage(msg, casterId, true);

							msg = formatMessage(effectEntry.target.getName(), i6, bCritical);
							sendSkillMessage(msg, casterId, true);
						} else {
							msg = String.format(ISFramework.getString("skill_A_add_aura_espada"), i6);
							sendSkillMessage(msg, casterId, true);
						}

						DamageEffect.showDamage(effectEntry.target.getPosition(), i6, casterId, (byte)1, bPierce, bCritical);

						// These calls change the caller's skillCaster, so the later playEffect
						// calls and the closing packet use the new step and rating.
						skillCaster.setStep(17371);
						skillCaster.setRating(201);
						DamageNotifier.getInstance().notifyDamage(i3, DamageNotifier.DamageType.SKILL_DAMAGE, skillCaster.getLevel(), false, i6);

						break;

					case 11:

						sendSkillMessage(formatTargetUseExclamation(effectEntry.source.getName(), skillCaster.getName()), casterId, true);
						sendSkillMessage(formatToFromMessage(effectEntry.source.getName(), effectEntry.target.getName(), i6, bCritical), casterId, true);

						DamageEffect.showDamage(effectEntry.target.getPosition(), i6, casterId, (byte)1, bPierce, bCritical);

						skillCaster.setStep(17371);
						skillCaster.setRating(201);

						break;

					case 12:

						DamageEffect.showDamage(effectEntry.target.getPosition(), i6, casterId, (byte)15, bPierce, bCritical);

						skillCaster.setStep(17371);
						skillCaster.setRating(201);

						break;
					}

					EffectManager.getInstance().playEffect(skillCaster, effectEntry.target.getPosition(), effectEntry.target.getPosition(), i3, casterId);
				}
			}

			PacketSender.getInstance().send(skillCaster, 0);

		} catch (Exception e) {
			ErrorLogger.log(e, "skl = " + skillData.skillId);
		}
	}

	public void playSkillBuffEffects(boolean bMultiTarget, boolean bMultiplier, int casterId, Actor2 skillCaster, Combatant target, SkillData skillData) {
		try {
			prepareSkill(skillData);
			boolean bShown = false;

			for (int i = 0; i < skillData.entries.size(); i++) {
				int i2 = ((SkillData.SkillEntry)skillData.entries.get(i)).targetId;
				int i3 = ((SkillData.SkillEntry)skillData.entries.get(i)).power;
				byte b2 = ((SkillData.SkillEntry)skillData.entries.get(i)).type;

				// 種別3は回復量を表示してから対象処理へ進む
				if (b2 == 3) {
					if (((SkillData.SkillEntry)skillData.entries.get(i)).power > 0) {
						PlayerActor.getInstance().showGreenText(((SkillData.SkillEntry)skillData.entries.get(i)).power);
						DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, skillData.skillId, ((SkillData.SkillEntry)skillData.entries.get(i)).power);
					}

				} else if (b2 != 0) continue;

				EffectEntry effectEntry = createTarget(skillData.casterId, i2, b2);
				if (effectEntry.kind != 0) {
					String msg;
					switch(effectEntry.kind) {
					case 1:
						msg = formatUseSkillExclamation(skillCaster.getName());
						sendSkillMessage(msg, casterId, true);

						// The string resource is passed where a name is expected, so it fills the
						// name slot of the use-skill format.
						msg = formatUseSkillExclamation(ISFramework.getString("skill_loucura_buff"));
						sendSkillMessage(msg, casterId, true);

						bShown = true;
						break;
					case 2:
					default:
						break;
					case 5:
						msg = formatTargetUseExclamation(effectEntry.source.getName(), skillCaster.getName());
						sendSkillMessage(msg, casterId, true);

						bShown = true;
						break;
					case 9:
						bShown = true;
					}

					if (skillCaster.getStep() != 0) EffectManager.getInstance().playEffect(skillCaster, effectEntry.target.getPosition(), effectEntry.target.getPosition(), i2, casterId);

				}
			}

			// A packet is sent only if some entry had kind 1, 5 or 9 and the rating is nonzero.
			if (bShown) {

				if (skillCaster.getRating() != 0) PacketSender.getInstance().send(skillCaster, 0);

			}
		} catch (Exception e) {
			ErrorLogger.log(e, "skl = " + skillData.skillId);
		}
	}

	public void playSkillFairyWindEffects(boolean bMultiTarget, boolean bMultiplier, int casterId, Actor2 skillCaster, Combatant target, SkillData skillData) {
		try {
			Vector entries = new Vector();
			entries.clear();
			prepareSkill(skillData);
			boolean bShown = false;
			boolean bFairyShown = false;

			for (int i = 0; i < skillData.entries.size(); i++) {

				int i3 = ((SkillData.SkillEntry)skillData.entries.get(i)).targetId;
				int i4 = ((SkillData.SkillEntry)skillData.entries.get(i)).power;
				byte b3 = ((SkillData.SkillEntry)skillData.entries.get(i)).type;

				entries = appendSkillMessage((SkillData.SkillEntry)skillData.entries.get(i), entries);

				// createTarget runs for every entry type here, not just type 0 or 1.
				EffectEntry effectEntry = createTarget(skillData.casterId, i3, b3);
				if (effectEntry.kind != 0) {

					switch(effectEntry.kind) {
					case 1:

						// One flag covers kinds 1 and 4, so the fairy wind text appears once per
						// call whichever kind comes first. Queued messages are flushed only on the
						// kind 1 path.
						if (!bFairyShown) {
							sendAll(entries);
							entries.clear();

							String msg = formatUseSkillExclamation(skillCaster.getName());
							sendSkillMessage(msg, casterId, true);

							msg = ISFramework.getString("skill_activate_fairywind");
							sendSkillMessage(msg, casterId, true);

							bFairyShown = true;
						}
						break;

					case 4:
						if (!bFairyShown) {
							String msg = formatTargetUseExclamation(effectEntry.source.getName(), skillCaster.getName());
							sendSkillMessage(msg, casterId, true);

							msg = ISFramework.getString("skill_activate_fairywind");
							sendSkillMessage(msg, casterId, true);

							bFairyShown = true;
						}
						break;
					}

					EffectManager.getInstance().playEffect(skillCaster, effectEntry.target.getPosition(), effectEntry.target.getPosition(), i3, casterId);
					// Any entry with a nonzero kind plays its effect and allows the closing
					// packet. If no entry qualifies, nothing is sent.
					bShown = true;
				}
			}

			if (bShown == true) {

				PacketSender.getInstance().send(skillCaster, casterId);
			}

		} catch (Exception e) {
			NativeConnection.logError("skl = " + skillData.skillId);
		}

	}

	public void playSkillAnimationEffects(boolean bMultiTarget, boolean bMultiplier, int casterId, Actor2 skillCaster, Combatant target, SkillData skillData) {
		try {
			prepareSkill(skillData);

			// The float from loadD4DMBACZip is multiplied by 100 and truncated toward zero, so
			// 1.237 gives 123. The file name follows the current step, for example step 5 gives
			// "effect_5.d4d".
			int i2 = (int)(100.0F * NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + skillCaster.getStep() + ".d4d", 0, 2.0F));

			for (int i = 0; i < skillData.entries.size(); i++) {

				int i3 = ((SkillData.SkillEntry)skillData.entries.get(i)).targetId;
				int i4 = ((SkillData.SkillEntry)skillData.entries.get(i)).power;
				byte b3 = ((SkillData.SkillEntry)skillData.entries.get(i)).type;

				if (b3 == 0) {

					EffectEntry effectEntry = createTarget(skillData.casterId, i3, b3);
					if (effectEntry.kind != 0) {

						switch(effectEntry.kind) {
						case 1:

							String msg = ISFramework.getString("skill_bikkuri");
							sendSkillMessage(skillCaster.getName() + msg, casterId, true);

							EffectManager.getInstance().playTimedEffect(skillCaster, effectEntry.source.getPosition(), effectEntry.target.getPosition(), null, null, i3, casterId, i2, i3);
							break;

						case 5:
							EffectManager.getInstance().playTimedEffect(skillCaster, effectEntry.source.getPosition(), effectEntry.target.getPosition(), null, null, i3, casterId, i2, i3);
							break;

						case 9:
							EffectManager.getInstance().playTimedEffect(skillCaster, effectEntry.source.getPosition(), effectEntry.target.getPosition(), null, null, i3, casterId, i2, i3);
							break;
						}

					}
				}
			}

			// The packet carries i2 in place of casterId.
			PacketSender.getInstance().send(skillCaster, i2);

		} catch (Exception e) {
			ErrorLogger.log(e, "skl = " + skillData.skillId);
		}

	}

	public void playSkillStatusEffects(boolean bMultiTarget, boolean bMultiplier, int casterId, Actor2 skillCaster, Combatant target, SkillData skillData) {
		try {
			prepareSkill(skillData);
			boolean bShown = false;
			boolean bStatusShown = false;

			for (int i = 0; i < skillData.entries.size(); i++) {
				int i2 = ((SkillData.SkillEntry)skillData.entries.get(i)).targetId;
				int i3 = ((SkillData.SkillEntry)skillData.entries.get(i)).power;
				byte b2 = ((SkillData.SkillEntry)skillData.entries.get(i)).type;

				if (b2 != 0) continue;

				EffectEntry effectEntry = createTarget(skillData.casterId, i2, b2);
				if (effectEntry.kind != 0) {

					switch(effectEntry.kind) {
					case 1:
					case 2:
						// Kinds 1, 2, 4 and 5 share one flag, so only the first of them sends a
						// use-skill line. Kinds 3 and unknown kinds neither send text nor allow
						// the packet.
						if (!bStatusShown) {
							String msg = formatUseSkillExclamation(skillCaster.getName());
							sendSkillMessage(msg, casterId, true);

							bStatusShown = true;
						}
						bShown = true;
						break;
					case 3:
					default:
						break;

					case 4:
					case 5:
						bShown = true;

						if (!bStatusShown) {
							String msg = formatTargetUseExclamation(effectEntry.source.getName(), skillCaster.getName());
							sendSkillMessage(msg, casterId, true);
							bStatusShown = true;
						}
						break;
					case 9:
						bShown = true;
					}

					if (skillCaster.getStep() != 0) {
						EffectManager.getInstance().playEffect(skillCaster, effectEntry.source.getPosition(), effectEntry.target.getPosition(), i2, casterId);
					}

				}
			}

			// The packet also requires a nonzero rating.
			if (bShown) {

				if (skillCaster.getRating() != 0) PacketSender.getInstance().send(skillCaster, 0);

			}
		} catch (Exception e) {
			ErrorLogger.log(e, "skl = " + skillData.skillId);
		}
	}

}
