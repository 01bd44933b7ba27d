package app.skill;

import app.ui.party.ChatLog;
import app.ui.party.DamageEffect;
import app.ui.party.DamageNotifier;
import app.ui.party.EffectManager;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import game.battle.Combatant;
import game.battle.Monster;
import game.battle.PlayerActor;
import java.util.Vector;
import app.math.Vector3;
import app.core.ErrorLogger;
import app.net.PacketSender;
import app.actor.ActorRegistry;

public class SkillEffectApplier {

// --------------------------------------------------------
//  エフェクト用アクター対象　内部クラス
// --------------------------------------------------------
private class EffectEntry {
	/**
	 * A kind of 0 is treated by every caller as "no target", and that entry is skipped; the
	 * Combatant fields start as fresh objects rather than null.
	 */
	public Combatant source = new Combatant();
	public Combatant target = new Combatant();
	public int power = 0;
	public int kind = 0;
	public int count = 0;
	public byte flags = 0;
}

public void applySummonKnightSkill(
	boolean bEff, boolean bSnd, int layerIndex,
	Actor2 actor,
	Combatant combatant,
	SkillData data)
{
	try{
		String SummonName	= "";
		String SkillName	= "";//スキル名
		int Level			= 0;//スキルLV
		int WantMP			= 0;//要求MP
		
		SummonName=ISFramework.getString("summon_knight_colon_name");
		// entry type 13 holds the skill level, type 19 the MP cost
		for(int i = 0;i < data.entries.size();i++) {
			byte kind = ((SkillData.Entry) data.entries.get(i)).type;
			if(kind == 13)
				Level=((SkillData.Entry) data.entries.get(i)).value;
			else if(kind == 19)
				WantMP=((SkillData.Entry) data.entries.get(i)).value;
		}
		// Each level sets both the effect step and the rating the outgoing packet carries; an
		// unknown level posts a chat notice and returns before any effect, damage or packet.
		switch(Level){
			case 1:
				SkillName=ISFramework.getString("summon_knight_colon_skill_lv1");
				actor.setStep(5);//技のステートLV1
				actor.setRating(0x0D);
				break;
			case 2:
				SkillName=ISFramework.getString("summon_knight_colon_skill_lv2");
				actor.setStep(7012);//技のステートLV2
				actor.setRating(0x1F);
				break;
			case 3:
				SkillName=ISFramework.getString("summon_knight_colon_skill_lv3");
				actor.setStep(5001);//技のステートLV3
				actor.setRating(0x28);
				break;
			case 4:
				SkillName=ISFramework.getString("summon_knight_colon_skill_lv4");
				actor.setStep(7375);//技のステートLV4
				actor.setRating(0x24);
				break;
			default://スキルレベルがおかしい
				ChatLog.getInstance().addMessage(8, 0, "ナイトコロンのスキルレベルが登録されていません。");
				return;
		}
		// Set after the level switch so every valid level shares the same count.
		actor.setCount(2);
		//ソースが自分なのかそれ以外なのかを判断
		boolean IsPlayer=ActorRegistry.getInstance().isPlayer(data.casterId);
		// The damage-number style passed to DamageEffect is 1 when the caster is the local player
		// and 2 otherwise.
		int counter;
		if(IsPlayer){
			counter=1;
		}else{
			counter=2;
		}
		// Guards the "uses skill!" header so it is posted once per cast, not once per target.
		boolean m_flag=false;
		for(int i = 0;i < data.entries.size();i++) {
			int actID=((SkillData.Entry) data.entries.get(i)).actorId;
			int damage=((SkillData.Entry) data.entries.get(i)).value;
			byte type=((SkillData.Entry) data.entries.get(i)).type;
			if(type == 1 || type == 0){
				EffectEntry effectEntry = createTarget(data.casterId, actID, type);
				if(effectEntry.kind != 0) {
					boolean isPowerCrash = hasType7Entry(actID, data);
					boolean isClean = hasType40Entry(actID, data);
					switch(effectEntry.kind) {
						// Chat lines and the damage notifier fire only for the local player's
						// cast; the floating number is shown for everyone.
						case 11:
							if(IsPlayer){
								if(m_flag==false){
									sendSkillMessage(formatTargetUseExclamation(SummonName, SkillName),	0, true);
									m_flag=true;
								}
								//敵へのダメージ
								String target_name=effectEntry.target.getName();
								sendSkillMessage(formatDamageToFromMessage(SummonName, target_name, damage, isPowerCrash, isClean),	0, true);
								DamageNotifier.getInstance().notifySummonDamage(actID, DamageNotifier.DamageType.SUMMONS_SKILL_DAMAGE, actor.getLevel(), Level, false, damage);
							}
							DamageEffect.showDamage(effectEntry.target.getPosition(),		damage, layerIndex, (byte) counter,		isPowerCrash, isClean);
						break;
						// The heal amount in the chat line is the first target's value only,
						// because the header flag is set in the same block.
						case 5:
							if(IsPlayer){
								if(m_flag==false){
									sendSkillMessage(formatTargetUseExclamation(SummonName, SkillName),	0, true);
									String m_mes=(String.format(ISFramework.getString("format_skill_heal_hp"),SummonName,damage));
									sendSkillMessage(m_mes,	0, true);
									m_flag=true;
								}
								//HP回復
								DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SUMMONS_SKILL_RECOVERY, actor.getLevel(), Level, damage);
							}
							DamageEffect.showRecovery(effectEntry.target.getPosition(),0xff00ff00,damage,layerIndex,(byte) counter);
						break;
						// Style 15 is fixed here regardless of who cast.
						case 12:
							DamageEffect.showDamage(effectEntry.target.getPosition(),		damage, layerIndex, (byte) 15,		isPowerCrash, isClean);
						break;
					}
					EffectManager.getInstance().play(actor,effectEntry.source.getPosition(), effectEntry.target.getPosition(), actID, layerIndex);
					// Damage is applied for every entry with a nonzero kind, including recovery
					// kinds.
					ActorRegistry.getInstance().applyDamage(data.casterId,		actID,	damage, 0,		actor.getLevel(), false);
				}
			}
		}
		//マナの処理
		if(WantMP>0){
			//自分だけ表示
			if(IsPlayer){
				String mes = String.format(ISFramework.getString("familiar_skill_mp_cost"), PlayerActor.getInstance().getName2(), WantMP);
				sendSkillMessage(mes,0, true);
				DamageNotifier.getInstance().notifyMpCost(PlayerActor.getInstance().getTargetId(), WantMP, actor.getLevel());
			}
		}
		// Sent once per cast, after all targets, with layer 0.
		PacketSender.getInstance().send(actor, 0);
	}catch(Exception e){
		// Any exception ends the cast where it occurred; effects already played stay, and only the
		// skill id is logged.
		NativeConnection.log("skl = " + data.id);
	}

}

public void applyChivalricSkill(
	boolean bEff, boolean bSnd, int layerIndex,
	Actor2 actor,
	Combatant combatant,
	SkillData data)
{
	try{
		prepareSkill(data);

		// The closing packet goes out only if a kind 1, 5 or 9 target was seen and the actor's
		// rating is nonzero.
		boolean bMessage = false;
		for(int i = 0;i < data.entries.size();i++) {
			int actID=((SkillData.Entry) data.entries.get(i)).actorId;
			int damage=((SkillData.Entry) data.entries.get(i)).value;
			byte types=((SkillData.Entry) data.entries.get(i)).type;

			if( types ==	0 ) {
				EffectEntry effectEntry = createTarget(data.casterId, actID, types);
				if(effectEntry.kind != 0) {
					switch(effectEntry.kind){
						case 1:
							bMessage = true;
							String use_skill_exclamation = formatUseSkillExclamation (actor.getName());
							sendSkillMessage(use_skill_exclamation,	layerIndex, true );
						break;
						case 5:
							bMessage = true;
							String target_exclamation = formatTargetUseExclamation(effectEntry.source.getName(), actor.getName());
							sendSkillMessage (target_exclamation, layerIndex, true);
						break;
						case 9:
							bMessage = true;
						break;
					}
					if(actor.getStep()!=0){
						// Synchronised before asking the effect manager for a position.
						NativeConnection.sync();
						// prefer the position the effect manager has for this target
						EffectManager effect_manager = EffectManager.getInstance();
						Vector3 spos = effect_manager.findTargetPosition(actID, actor.getLevel(), 0);
						// With no known position, the effect falls back to the target combatant's
						// position.
						if(spos != null) {
							EffectManager.getInstance().play(actor, effectEntry.source.getPosition(), spos, actID, layerIndex);
						} else {
							EffectManager.getInstance().play(actor, effectEntry.source.getPosition(), effectEntry.target.getPosition(), actID, layerIndex);
						}
					}
				}
			} else if( types == 3 && damage > 0 ) {
				Monster monster = ActorRegistry.getInstance().findMonster(actID);
				if(monster != null) {
					ChatLog.getInstance().addMessage(15, 0, String.format(ISFramework.getString("chivalric_damage"), monster.getName(), damage));
					DamageEffect.showColoredDamage(PlayerActor.getInstance().getPosition(), 0xffb931f2, damage, (byte) 1);
				}
			}
		}
		if(bMessage){
			if(actor.getRating()!=0)PacketSender.getInstance().send(actor, 0);
		}
	}catch(Exception e){
		ErrorLogger.log(e, "skl = " + data.id);
	}
}
//複射
public void applyMultiCastSkill(
	boolean bEff, boolean bSnd, int layerIndex,
	Actor2 actor,
	Combatant combatant,
	SkillData data)
{
	try{
		prepareSkill(data);

		boolean bMessage = false;
		for(int i = 0;i < data.entries.size();i++) {
			int actID=((SkillData.Entry) data.entries.get(i)).actorId;
			int damage=((SkillData.Entry) data.entries.get(i)).value;
			byte types=((SkillData.Entry) data.entries.get(i)).type;

			if( types ==	0 ){
				EffectEntry effectEntry = createTarget(data.casterId, actID, types);
				if(effectEntry.kind != 0) {
					// Only kind 1 posts chat lines; kinds 5 and 9 just enable the closing packet.
					switch(effectEntry.kind){
						case 1:
							bMessage = true;
							String use_skill_exclamation = formatUseSkillExclamation(actor.getName());
							sendSkillMessage(use_skill_exclamation,	layerIndex, true);
							sendSkillMessage(ISFramework.getString("skill_multi_cast"),	layerIndex, true);
						break;
						case 5:
						case 9:
							bMessage = true;
						break;
					}
					if(actor.getStep()!=0){
						EffectManager.getInstance().play(actor, effectEntry.source.getPosition(), effectEntry.target.getPosition(), actID, layerIndex);
					}
				}
			}
		}
		if(bMessage){
			if(actor.getRating()!=0) {
				PacketSender.getInstance().send(actor, 0);
			}
		}
	}catch(Exception e){
		ErrorLogger.log(e, "skl = " + data.id);
	}
}

public void applyTargetMessages(
	boolean bEff, boolean bSnd, int layerIndex,
	Actor2 actor,
	Combatant combatant,
	SkillData data)
{
	try{
		for(int i = 0;i < data.entries.size();i++) {
			int actID=((SkillData.Entry) data.entries.get(i)).actorId;
			int damage=((SkillData.Entry) data.entries.get(i)).value;
			byte types=((SkillData.Entry) data.entries.get(i)).type;

			if( types ==	0 ){
				EffectEntry effectEntry = createTarget(data.casterId, actID, types);
				if(effectEntry.kind != 0) {
					switch(effectEntry.kind){
						case 3:
						{
							String skill_cast_on = String.format(ISFramework.getString("format_skill_cast_on"), effectEntry.target.getName(), actor.getName());
							sendSkillMessage(skill_cast_on,	layerIndex, true);	
						}
						break;
						case 4:
						case 7:
						{
							String target_use_skill_exclamation = String.format(ISFramework.getString("format_skill_target_use_exclamation"), effectEntry.source.getName(), actor.getName());
							sendSkillMessage(target_use_skill_exclamation,	layerIndex, true);	
							sendSkillMessage(ISFramework.getString("skill_up_hp_mp"),	layerIndex, true);	
						}
						break;
						case 1:
						{
							String use_skill_exclamation = String.format(ISFramework.getString("format_skill_use_skill_exclamation"), actor.getName());
							sendSkillMessage(use_skill_exclamation,	layerIndex, true);	
							sendSkillMessage(ISFramework.getString("skill_up_hp_mp"),	layerIndex, true);	
						}
						break;
					}

					// The target position is passed as both start and end, so the effect plays in
					// place on the target.
					EffectManager.getInstance().play(actor, effectEntry.target.getPosition(), effectEntry.target.getPosition(), actID, layerIndex);
				}
			}
		}
		// Always sent, even with no matching entries, and with the caller's layer rather than 0.
		PacketSender.getInstance().send(actor, layerIndex); 
	}catch(Exception e){
		ErrorLogger.log(e, "skl = " + data.id);
	}
}

public void applyBuffSkill(
	boolean bEff, boolean bSnd, int layerIndex,
	Actor2 actor,
	Combatant combatant,
	SkillData data)
{
	try{
		prepareSkill(data);

		for(int i = 0;i < data.entries.size();i++) {
			int actID=((SkillData.Entry) data.entries.get(i)).actorId;
			int damage=((SkillData.Entry) data.entries.get(i)).value;
			byte types=((SkillData.Entry) data.entries.get(i)).type;

			if(types == 0 ){
				EffectEntry effectEntry = createTarget(data.casterId, actID, types);
				if(effectEntry.kind != 0) {
					switch( effectEntry.kind ){
						case 1:
							String use_skill_exclamation = formatUseSkillExclamation(actor.getName());
							sendSkillMessage(use_skill_exclamation,	layerIndex, true);	
						break;
						case 5:
						{
							String target_use_skill_exclamation = formatTargetUseExclamation(effectEntry.source.getName(), actor.getName());
							sendSkillMessage(target_use_skill_exclamation,	layerIndex, true);
						}
						break;
					}
					EffectManager.getInstance().play(actor, effectEntry.target.getPosition(), effectEntry.target.getPosition(), actID, layerIndex);
				}
			}
		}
		// Always sent, even when no target entry matched.
		PacketSender.getInstance().send(actor, 0);
	}catch(Exception e){
		NativeConnection.log("skl = " + data.id);
	}
}

public void applyFamiliarTargetSkill(
	boolean bEff, boolean bSnd, int layerIndex,
	Actor2 actor,
	Combatant combatant,
	SkillData data)
{
	try{
		prepareSkill(data);

		// Last type 13 entry wins; with none, level stays 0.
		byte type;
		int level = 0;
		// entry type 13 holds the skill level
		for(int i = 0;i < data.entries.size();i++) {
			type=((SkillData.Entry) data.entries.get(i)).type;
			if(type == 13)
				level = ((SkillData.Entry) data.entries.get(i)).value;
		}

		boolean bMessage = false;
		for(int i = 0;i < data.entries.size();i++) {
			int actID=((SkillData.Entry) data.entries.get(i)).actorId;
			int damage=((SkillData.Entry) data.entries.get(i)).value;
			byte types=((SkillData.Entry) data.entries.get(i)).type;

			// Unlike the other handlers, every entry type is passed to createTarget here.
			EffectEntry effectEntry = createTarget(data.casterId, actID, types);
			if(effectEntry.kind != 0) {
				switch( effectEntry.kind ){
					case 10:
						bMessage = true;
						String use_skill_exclamation = formatUseSkillExclamation (actor.getName());
						sendSkillMessage(use_skill_exclamation,	layerIndex, true );
						// Familiar lookup uses level - 1, so level 1 maps to index 0; with no
						// familiar found, only the use line is posted.
						Monster familiar = ActorRegistry.getInstance().findFamiliar(PlayerActor.getInstance().getTargetId(), level - 1);
						if(familiar != null) {
							String change_familiar_target = String.format(ISFramework.getString("change_familiar_target"), familiar.getName(), effectEntry.target.getName());
							sendSkillMessage(change_familiar_target,	layerIndex, true );
						}
					break;
					case 11:
						bMessage = true;
					break;
				}

				if(actor.getStep() != 0) {
					EffectManager.getInstance().play(actor, effectEntry.target.getPosition(), effectEntry.target.getPosition(), actID, layerIndex);
				}
			}
		}
		if(bMessage){
			if(actor.getRating()!=0)PacketSender.getInstance().send(actor, 0);
		}
	}catch(Exception e){
		ErrorLogger.log(e, "skl = " + data.id);
	}
}

public void applyStatusSkill(
	boolean bEff, boolean bSnd, int layerIndex,
	Actor2 actor,
	Combatant combatant,
	SkillData data)
{
	try{
		prepareSkill(data);

		boolean bMessage = false;
		for(int i = 0;i < data.entries.size();i++) {
			int actID=((SkillData.Entry) data.entries.get(i)).actorId;
			int damage=((SkillData.Entry) data.entries.get(i)).value;
			byte types=((SkillData.Entry) data.entries.get(i)).type;

			if(types == 0 ) {
				EffectEntry effectEntry = createTarget(data.casterId, actID, types);
				if(effectEntry.kind != 0) {
					switch( effectEntry.kind ){
						case 1:
							String use_skill_exclamation = formatUseSkillExclamation(actor.getName());
							sendSkillMessage(use_skill_exclamation,	layerIndex, true);
							bMessage = true;
						break;
						case 5:
						case 9:
							bMessage = true;
						break;
					}

					if(actor.getStep()!= 0){
						EffectManager.getInstance().play(actor, effectEntry.source.getPosition(), effectEntry.target.getPosition(), actID, layerIndex);
					}
				}
			}else 
			if(types == 3 ){
				// overrides the actor's effect settings for this entry
				EffectEntry effectEntry = createTarget(data.casterId, actID, types);
				// A type 3 entry overwrites the actor's effect settings for the rest of the cast;
				// with rating forced to 0, the closing packet below is skipped.
				actor.setRating(0);
				actor.setStep(7317);
				actor.setCount(1);
				actor.setIndex(1);
				if(actor.getStep()!= 0){
				EffectManager.getInstance().play(actor, effectEntry.source.getPosition(), effectEntry.target.getPosition(), actID, layerIndex);
				}
			}
		}
		if(bMessage){
			if(actor.getRating()!=0) {
				PacketSender.getInstance().send(actor, 0);
			}
		}
	}catch(Exception e){
		ErrorLogger.log(e, "skl = " + data.id);
	}

}

public void applyAttackSkill(
	boolean bEff, boolean bSnd, int layerIndex,
	Actor2 actor,
	Combatant combatant,
	SkillData data)
{
	try{
		Vector message = new Vector();
		message.clear();

		prepareSkill(data);

		boolean isPowerCrash = false;
		boolean isClean = false;

		// entry types 7 and 40 set the hit flags for the whole skill
		for (int i = 0; i < data.entries.size(); i++) {
			byte type = ((SkillData.Entry) data.entries.get(i)).type;
			if (type == 7) {
				isPowerCrash = true;
			}else if (type == 40) {
				isClean = true;
			}
		}
		String target_name = "";
		boolean bMessage = false;
		boolean bSkillEff = false;
		int total_damage = 0;
		int last_target_id = 0;
		String source_name = "";

		for(int i = 0;i < data.entries.size();i++) {
			int actID=((SkillData.Entry) data.entries.get(i)).actorId;
			int damage=((SkillData.Entry) data.entries.get(i)).value;
			byte types=((SkillData.Entry) data.entries.get(i)).type;

			// Chat lines are gathered per entry and flushed only when a kind 1 use-target is
			// reached; otherwise they stay unsent.
			message = appendSkillMessage((SkillData.Entry) data.entries.get(i), message);
			EffectEntry effectEntry = createTarget(data.casterId, actID, types);
			if(effectEntry.kind != 0){
				if(types == 0){
					switch( effectEntry.kind ){
						case 5:
						{
							if(bMessage == false){
								String target_exclamation = formatTargetUseExclamation(effectEntry.source.getName(), actor.getName());
								sendSkillMessage(target_exclamation, layerIndex, true);
								bMessage = true;
							}
						}
						break;
						case 1:
							if(bMessage == false){
								sendAll(message);
								message.clear();
								String use_egg_skill = formatUseSkillExclamation (actor.getName());
								sendSkillMessage(use_egg_skill,	layerIndex,	true);
								String egg_arrow_message = ISFramework.getString("skill_hiddenarrow");
								sendSkillMessage(egg_arrow_message,	layerIndex,	true);
								bMessage = true;
							}
						break;
					}
					// bSkillEff makes the packet go out once per cast, on whichever type 0 or type
					// 1 entry comes first.
					if(bSkillEff == false){
						PacketSender.getInstance().send(actor, layerIndex);
						bSkillEff = true;
					}
					EffectManager.getInstance().play(actor, effectEntry.source.getPosition(), effectEntry.target.getPosition(), actID, layerIndex);
				}
				else if(types == 1){
					switch( effectEntry.kind ){
						case 11:
						{
							// Kind 11 uses damage style 2 and kind 10 style 1.
							DamageEffect.showDamage(effectEntry.target.getPosition(), damage, layerIndex, (byte) 2, isPowerCrash, isClean);
							source_name = effectEntry.source.getName();
							target_name = effectEntry.target.getName();

							// Hits are summed, but the names and id kept are the last hit's. For
							// example, hits of 120 and 80 report 200 against the second target.
							total_damage += damage;
							last_target_id = actID;
						}
						break;
						case 10:
						{
							DamageEffect.showDamage(effectEntry.target.getPosition(), damage, layerIndex, (byte) 1, isPowerCrash, isClean);
							source_name = effectEntry.source.getName();
							target_name = effectEntry.target.getName();

							total_damage += damage;
							last_target_id = actID;
						}
						break;
					}
					// For type 1 entries, the effect plays only on the first hit; later hits show
					// numbers only.
					if(bSkillEff == false){
							EffectManager.getInstance().play(actor, effectEntry.source.getPosition(), effectEntry.target.getPosition(), actID, layerIndex);
							PacketSender.getInstance().send(actor, layerIndex);
						bSkillEff = true;
					}
				}
			}
		}

		// A total of 0, such as no type 1 hits, posts no damage line.
		if (total_damage > 0) {
			// Only the local player's own cast goes to the damage notifier, using the last
			// target's id.
			if(data.casterId == PlayerActor.getInstance().getTargetId()) {
				String damage_message = "";
				if(isClean) {
					damage_message = formatCleanhitDamage(target_name, total_damage);
				} else {
					damage_message = formatDamage(target_name, total_damage);
				}
				sendSkillMessage(damage_message, layerIndex, true);
				DamageNotifier.getInstance().notifySkillDamage(last_target_id, DamageNotifier.DamageType.SKILL_DAMAGE, 
								7412, isPowerCrash, total_damage);

			}else{
				String source_and_target_message = formatDamageToFromMessage(source_name, target_name, total_damage, isPowerCrash, isClean);
				sendSkillMessage(source_and_target_message, layerIndex, true);
			}
		}
	}catch(Exception e){
		NativeConnection.log("skl = " + data.id);
	}
}

}
