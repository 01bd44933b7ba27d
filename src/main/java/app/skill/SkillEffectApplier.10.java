package app.skill;

import game.battle.Combatant;
import game.battle.Monster;
import game.battle.PlayerActor;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.core.ErrorLogger;
import java.util.Vector;
import app.net.PacketSender;
import app.ui.party.ChatLog;
import app.ui.party.DamageEffect;
import app.ui.party.DamageNotifier;
import app.ui.party.EffectManager;
import app.actor.ActorRegistry;

public class SkillEffectApplier {
	/**
	 * Result of createTarget; the methods here read only kind, source and target.
	 */
	private class EffectEntry
	{
		public Combatant	source	= new Combatant();
		public Combatant	target	= new Combatant();
		public int			power	= 0;
		public int			kind	= 0;
		public int			count	= 0;
		public byte			flags	= 0;
	}
	
	public void applySummonPhantom(boolean b,boolean v,int frameNo,CharacterStats user,Combatant orgTgt,EventList skl)
	{
		try{
			String phantomName	= ISFramework.getString("summon_phantom_name");
			int skillLevel = 0;
			for(int i=0;i<skl.entries.size();i++){	// 最後に見つかったスキルLvを使う
				if( ((EventList.Entry)skl.entries.get(i)).type == 13 )
					skillLevel = ((EventList.Entry)skl.entries.get(i)).value;
			}
			String phantomSkill;
			switch(skillLevel){
				case 1:	phantomSkill = ISFramework.getString("summon_phantom_skill_lv1");
					user.setStep(3002);			user.setRating(36);				break;
				case 2:	phantomSkill = ISFramework.getString("summon_phantom_skill_lv2");
					user.setStep(2002);			user.setRating(38);				break;
				case 3:	phantomSkill = ISFramework.getString("summon_phantom_skill_lv3");
					user.setStep(2001);			user.setRating(32);				break;
				// Also reached when no type-13 entry exists (level stays 0). It returns before
				// sendComplete, so no completion packet is sent.
				default:
					ChatLog.getInstance().addMessage(8,0,"スケルトンのスキルレベルが登録されていません。");
					return;
			}
			user.setCount(2);
			// This depends only on whether the caster is registered, so it is the same for every
			// target: all kind-11 targets draw as hit (1) or all as 2.
			boolean bSuccess = ActorRegistry.getInstance().hasActor(skl.casterId);
			boolean bSuccessLog = false;
			boolean bSuccessRecov = false;
			for(int i=0;i<skl.entries.size();i++){
				EventList.Entry entry = (EventList.Entry)skl.entries.get(i);
				int acttagid	= entry.targetId;
				int power		= entry.value;
				byte effect		= entry.type;
				if(effect==1){
					EffectEntry eff = createTarget(skl.casterId,acttagid,effect);
					if(eff.kind!=0){								// エフェクトがある場合のみ処理
						boolean bTriple = hasType7Entry(acttagid,skl);
						boolean bQuad = hasType40Entry(acttagid,skl);
						switch(eff.kind){
							case 11:
								byte hitmiss;
								if(bSuccess){
									// The use message goes out once, before the first damage line.
									if( bSuccessLog==false ){
										sendSkillMessage(formatTargetUseExclamation(phantomName,phantomSkill),0,true);
										bSuccessLog = true;
									}
									sendSkillMessage(formatDamageToFromMessage(phantomName,eff.target.getName(),power,bTriple,bQuad),0, true);
									DamageNotifier.getInstance().notifySummonDamage( acttagid, DamageNotifier.DamageType.SUMMONS_SKILL_DAMAGE, user.getLevel(), skillLevel, false, power );
									hitmiss = 1;
								}else{
									hitmiss = 2;
								}
								DamageEffect.show(eff.target.getPosition(),power,frameNo,hitmiss,bTriple,bQuad);
								break;
							case 12:
								DamageEffect.show(eff.target.getPosition(),power,frameNo,(byte)15,bTriple,bQuad);
								break;
						}
						EffectManager.getInstance().play(user,eff.source.getPosition(),eff.target.getPosition(),acttagid,frameNo);
						// The hit is recorded once, for the first target with an effect, using
						// that target's power only.
						if( bSuccessRecov==false ){
							ActorRegistry.getInstance().recordHit(skl.casterId, acttagid, power, 0, user.getLevel(), false);
							bSuccessRecov = true;
						}
					}
				}
			}
			// Sent with frame 0 even when no entry produced an effect; skipped if an exception is
			// thrown above.
			PacketSender.getInstance().sendComplete(user,0);
		}catch(Exception e){
			NativeConnection.printLog("skl = " + skl.skillId);
		}
	}
	
	//***************************************************************************
	//* 殲滅                                                                    *
	//***************************************************************************
	public void applyExtermination(boolean mygrp,boolean exfield,int frameNo,CharacterStats caster,Combatant orgTgt,EventList skl)
	{
		try{
			prepareSkill(skl);
			
			boolean bUse = false;
			boolean bHate = false;
			
			for(int i=0;i<skl.entries.size();i++){
				EventList.Entry entry = (EventList.Entry)skl.entries.get(i);
				int acttagid	= entry.targetId;
				int power		= entry.value;
				byte effect		= entry.type;

				if(effect==0){
					EffectEntry eff = createTarget(skl.casterId,acttagid,effect);
					if(eff.kind!=0){
						switch(eff.kind){
							case 1:
								if(bUse==false){
									sendSkillMessage( formatUseSkillExclamation(caster.getName()),frameNo,true );
									sendSkillMessage( ISFramework.getString("command_extermination_log"),frameNo,true );
									bUse = true;
								}
								bHate = true;
								break;
							case 5:
							case 9:
								bHate = true;
								break;
						}
						// A step of 0 turns off the effect animation but not the messages.
						if(caster.getStep()!=0)
							EffectManager.getInstance().play(caster,eff.source.getPosition(),eff.target.getPosition(),acttagid,frameNo);
					}
				}
			}
			
			// Completion is sent only if a kind 1, 5 or 9 target was seen and the caster's rating
			// is non-zero.
			if(bHate){
				if( caster.getRating() != 0 ){
					PacketSender.getInstance().sendComplete(caster,0);
				}
			}
		}catch(Exception e){
			ErrorLogger.log(e,"skl = " + skl.skillId);
		}
	}
	
	//***************************************************************************
	//* 誘発                                                                    *
	//***************************************************************************
	public void applyDependence(boolean mygrp,boolean exfield,int frameNo,CharacterStats caster,Combatant orgTgt,EventList skl)
	{
		try{
			prepareSkill(skl);
			
			// The last type-3 entry wins. This pass must run before the second loop, which sends
			// the notice; without a type-3 entry the initial value is sent.
			String			notice		= "";
			for(int i=0;i<skl.entries.size();i++)
			{
				EventList.Entry entry = (EventList.Entry)skl.entries.get(i);
				int acttagid	= entry.targetId;
				int power		= entry.value;
				byte effect		= entry.type;
				if(effect==3){
					String category;
					// power is 1-based: power 2 gives case 1. Any other value formats the notice
					// with an empty category.
					switch(power-1){
						case 0:	category = ISFramework.getString("buff_category_skeleton");	break;		//スケルトン
						case 1:	category = ISFramework.getString("buff_category_bone_knight");	break;	//スケルトンナイト
						case 2:	category = ISFramework.getString("buff_category_phantom");	break;	//ファントム
						default:category = "";	break;
					}
					notice = String.format(ISFramework.getString("skill_dependence"),category);
				}else if( effect == 32 ){
					// Type 32 stores power-1 as summon kind on the local player, or on a known
					// monster; unknown ids are ignored.
					if(PlayerActor.getInstance().getId()==acttagid)PlayerActor.getInstance().setSummonKind(power-1);
					else{
						Monster mob = ActorRegistry.getInstance().findMonster(acttagid);
						if( mob != null )
							mob.applySummonKind(power-1);
					}
				}
			}
			
			boolean bHit = false;
			boolean bUse = false;
			for(int i=0;i<skl.entries.size();i++)
			{
				EventList.Entry entry = (EventList.Entry)skl.entries.get(i);
				int acttagid	= entry.targetId;
				int power		= entry.value;
				byte effect		= entry.type;
				if(effect==0)
				{
					EffectEntry eff = createTarget(skl.casterId,acttagid,effect);
					if(eff.kind!=0){
						if(eff.kind==1){
							if(bUse==false){
								sendSkillMessage( formatUseSkillExclamation(caster.getName()),frameNo,true );
								sendSkillMessage( notice, frameNo, true );
								// Cleared once, at the first kind-1 target; effects played for
								// earlier targets in this loop come before the clear.
								EffectManager.getInstance().clear();
								bUse = true;
							}
							bHit = true;
						}
						if(caster.getStep()!=0)
							EffectManager.getInstance().play(caster,eff.target.getPosition(),eff.target.getPosition(),acttagid,frameNo);
					}
				}
			}
			if(bHit){
				if( caster.getRating() != 0 ){
					PacketSender.getInstance().sendComplete(caster,0);
				}
			}
		}catch(Exception e){
			ErrorLogger.log(e,"skl = " + skl.skillId);
		}
	}
	
	public void applyDamageSkill(boolean mygrp,boolean exfield,int frameNo,CharacterStats caster,Combatant orgTgt,EventList skl)
	{
		try{
			prepareSkill(skl);
			Vector vChats = new Vector<>();
			vChats.clear();
			
			boolean bQuad = false;
			// bQuad is scanned over all entries first, so it applies to every target. bTriple is
			// set only by type-4 entries already passed, so its effect depends on entry order.
			for(int i=0;i<skl.entries.size();i++){
				if(((EventList.Entry)skl.entries.get(i)).type==40)
					bQuad = true;
			}
			boolean bTriple = false;
			boolean bThechat=false, bSent=false;
			for(int i=0;i<skl.entries.size();i++)
			{
				EventList.Entry entry = (EventList.Entry)skl.entries.get(i);
				int acttagid	= entry.targetId;
				int power		= entry.value;
				byte effect		= entry.type;
				// Every entry passes through appendSkillMessage, whose returned vector replaces
				// the buffer.
				vChats = appendSkillMessage(entry,vChats);
				if(effect==4)
					bTriple=true;
				if(effect==1)
				{
					EffectEntry eff = createTarget(skl.casterId,acttagid,effect);
					if(eff.kind!=0){
						switch(eff.kind){
							case 10:
								if(bThechat==false){
									sendAll(vChats);	// 溜めたメッセージを先に出す
									vChats.clear();
									bThechat = true;
								}
								sendSkillMessage(formatDamageMessage(eff.target.getName(),power,false,bQuad),frameNo, true);
								DamageEffect.show(eff.target.getPosition(),power,frameNo,(byte)1,bTriple,bQuad);	// hitmiss : 1(HIT)
								DamageNotifier.getInstance().notifyDamage( acttagid, DamageNotifier.DamageType.SKILL_DAMAGE, caster.getLevel(), false, power );
								break;
							case 11:
								if(bThechat==false){
									// Whichever of kind 10 or kind 11 comes first sets bThechat,
									// so once a kind-11 target has been seen, a later kind-10
									// target does not send the buffered messages here.
									sendSkillMessage(formatTargetUseExclamation(eff.source.getName(),caster.getName()),frameNo,true);
									bThechat = true;
								}
								sendSkillMessage(formatDamageToFromMessage(eff.source.getName(),eff.target.getName(),power,false,bQuad),frameNo, true);
								DamageEffect.show(eff.target.getPosition(),power,frameNo,(byte)2,bTriple,bQuad);	// hitmiss : 2(BLOCK)
								break;
							case 12:
								DamageEffect.show(eff.target.getPosition(),power,frameNo,(byte)15,bTriple,bQuad);	// hitmiss : 15(MISS)
								break;
							default:
								break;
						}
						// Completion is sent once, with frameNo instead of 0, at the first target
						// with a non-zero kind, including misses and unknown kinds.
						if(bSent==false){
							PacketSender.getInstance().sendComplete(caster,frameNo);
							bSent = true;
						}
						EffectManager.getInstance().play(caster,eff.target.getPosition(),eff.target.getPosition(),acttagid,frameNo);
					}
				}
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * Messages are sent per target, not once. Completion is always sent, with frame 0.
	 */
	public void applyPlainSkill(boolean mygrp,boolean exfield,int frameNo,CharacterStats caster,Combatant orgTgt,EventList skl)
	{
		try{
			prepareSkill(skl);
			for(int i=0;i<skl.entries.size();i++)
			{
				EventList.Entry entry = (EventList.Entry)skl.entries.get(i);
				int acttagid	= entry.targetId;
				int power		= entry.value;
				byte effect		= entry.type;
				if(effect==0){
					EffectEntry eff = createTarget(skl.casterId,acttagid,effect);
					if(eff.kind!=0){
						switch(eff.kind){
							case 1:
								sendSkillMessage(formatUseSkillExclamation(caster.getName()),frameNo, true);
								break;
							case 5:
								sendSkillMessage(formatTargetUseExclamation(eff.source.getName(),caster.getName()),frameNo, true);
								break;
						}
						EffectManager.getInstance().play(caster,eff.target.getPosition(),eff.target.getPosition(),acttagid,frameNo);
					}
				}
			}
			PacketSender.getInstance().sendComplete(caster,0);
		}catch(Exception e){
			ErrorLogger.log(e,"skl = " + skl.skillId);
		}
	}
	
	public void applyCommandSkill(boolean mygrp,boolean exfield,int frameNo,CharacterStats caster,Combatant orgTgt,EventList skl)
	{
		try{
			prepareSkill(skl);
			int skillLevel = 0;
			for(int i=0;i<skl.entries.size();i++){	// 最後に見つかったスキルLvを使う
				if( ((EventList.Entry)skl.entries.get(i)).type == 13 ){
					skillLevel = ((EventList.Entry)skl.entries.get(i)).value;
				}
			}
			
			boolean bUse = false;
			for(int i=0;i<skl.entries.size();i++)
			{
				EventList.Entry entry = (EventList.Entry)skl.entries.get(i);
				int		acttagid	= entry.targetId;
				int		power		= entry.value;
				byte	effect		= entry.type;
				// Every entry is resolved, whatever its type; there is no type filter here.
				EffectEntry eff = createTarget(skl.casterId,acttagid,effect);
				if(eff.kind!=0){
					switch(eff.kind){
						case 11:
							bUse = true;
							break;
						case 10:
							sendSkillMessage(formatUseSkillExclamation(caster.getName()),frameNo, true);
							
							// Looked up by the local player's id, not the caster's. With no
							// type-13 entry the index is -1.
							Monster summon = ActorRegistry.getInstance().findSummon( PlayerActor.getInstance().getId(), skillLevel-1 );
							if( summon != null )
								sendSkillMessage(String.format(ISFramework.getString("command_skill_use_log"),summon.getName(),ISFramework.getString("skill_four")),frameNo, true);
							bUse = true;
							break;
						default:
							break;
					}
					if(caster.getStep()!=0)
						EffectManager.getInstance().play(caster,eff.target.getPosition(),eff.target.getPosition(),acttagid,frameNo);
				}
			}
			if(bUse){
				if(caster.getRating()!=0)
					PacketSender.getInstance().sendComplete(caster,0);
			}
		}catch(Exception e){
			ErrorLogger.log(e,"skl = " + skl.skillId);
		}
	}
	
	public void applyTargetSkills(boolean mygrp,boolean exfield,int frameNo,CharacterStats caster,Combatant orgTgt,EventList skl)
	{
		try{
			prepareSkill(skl);
			Vector vChats = new Vector<>();
			
			boolean bDone=false, bQuad=false, bThechat=false, bCritical=false;
			for(int i=0;i<skl.entries.size();i++)
			{
				EventList.Entry entry = (EventList.Entry)skl.entries.get(i);
				int acttagid	= entry.targetId;
				int power		= entry.value;
				byte effect		= entry.type;
				vChats = appendSkillMessage(entry,vChats);
				// bCritical and bQuad are set only by entries already passed, so they affect later
				// targets only.
				if(effect==4){
					bCritical = true;
				}else if(effect==40){
					bQuad = true;
				}else if(effect==18){
					// Recovery is applied and reported only when the target is the local player;
					// other targets are ignored.
					if(acttagid==PlayerActor.getInstance().getId()){
						PlayerActor.getInstance().applyRecovery(power);
						DamageNotifier.getInstance().notifyRecovery( DamageNotifier.DamageType.SKILL_RECOVERY, caster.getLevel(), power );
					}
				}else if(effect==1){
					EffectEntry eff = createTarget(skl.casterId,acttagid,effect);
					if(eff.kind!=0)
					{
						boolean bSub = hasType7Entry(acttagid,skl);
						switch(eff.kind){
							case 10:
								if(bThechat==false){
									sendAll(vChats);
									vChats.clear();
									sendSkillMessage(formatUseSkillExclamation(caster.getName()),frameNo,true);
									bDone = true;
									bThechat = true;
								}
								sendSkillMessage(formatDamageMessage(eff.target.getName(),power,bSub,bQuad),frameNo, true);
								// The drawn number uses bSub or bCritical, while the chat text
								// uses bSub alone.
								DamageEffect.show(eff.target.getPosition(),power,frameNo,(byte)1,bSub||bCritical,bQuad);	// hitmiss : 1(HIT)
								DamageNotifier.getInstance().notifyDamage( acttagid, DamageNotifier.DamageType.SKILL_DAMAGE, caster.getLevel(), false, power );
								break;
							case 11:
								if(bThechat==false){
									sendSkillMessage(formatTargetUseExclamation(eff.source.getName(),caster.getName()),frameNo,true);
									bDone = true;
									bThechat = true;
								}
								sendSkillMessage(formatDamageToFromMessage(eff.source.getName(),eff.target.getName(),power,bSub,bQuad),frameNo, true);
								DamageEffect.show(eff.target.getPosition(),power,frameNo,(byte)2,bSub||bCritical,bQuad);	// hitmiss : 2(BLOCK)
								break;
							case 12:
								DamageEffect.show(eff.target.getPosition(),power,frameNo,(byte)15,bSub||bCritical,bQuad);	// hitmiss : 15(MISS)
								bDone = true;
								break;
							default:
								break;
						}
						// The effect is played with a copy whose step is forced to 7099, so the
						// caster's own step stays unchanged for the type-0 and type-3 branches
						// below.
						CharacterStats copy = caster.copy();
						copy.setStep(7099);
						EffectManager.getInstance().play(copy,eff.source.getPosition(),eff.target.getPosition(),acttagid,frameNo);
					}
				}else if(effect==0){
					EffectEntry eff = createTarget(skl.casterId,acttagid,effect);
					if(eff.kind!=0){
						switch(eff.kind){
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 7:
								if(bThechat==false){
									sendSkillMessage(formatUseSkillExclamation(caster.getName()),frameNo, true);
									bDone = true;
									bThechat = true;
								}
								break;
							case 9:
								bDone = true;
								break;
						}
						if(caster.getStep()!=0)
							EffectManager.getInstance().play(caster,eff.source.getPosition(),eff.target.getPosition(),acttagid,frameNo);
					}
				}else if(effect==3 && acttagid!=skl.casterId){
					Combatant target = ActorRegistry.getInstance().findMonster(acttagid);
					if(caster.getStep()!=0){
						if(target!=null){
							EffectManager.getInstance().play(caster,target.getPosition(),target.getPosition(),acttagid,frameNo);
						}else if(acttagid==PlayerActor.getInstance().getId()){
							EffectManager.getInstance().play(caster,PlayerActor.getInstance().getPosition(),PlayerActor.getInstance().getPosition(),acttagid,frameNo);
						}
					}
				}
			}
			if(bDone){
				if(caster.getRating()!=0){
					PacketSender.getInstance().sendComplete(caster,0);
				}
			}
		}catch(Exception e){
			ErrorLogger.log(e,"skl = " + skl.skillId);
		}
	}

	public void applyHolySpike(boolean mygrp,boolean exfield,int frameNo,CharacterStats caster,Combatant orgTgt,EventList skl)
	{
		try{
			prepareSkill(skl);
			Vector vChats = new Vector<>();
			vChats.clear();
			
			boolean bTriple=false, bQuad=false, bThechat=false, bSent=false;
			for(int i=0;i<skl.entries.size();i++)
			{
				EventList.Entry entry = (EventList.Entry)skl.entries.get(i);
				int tagid		= entry.targetId;
				int power		= entry.value;
				byte effect		= entry.type;
				vChats = appendSkillMessage(entry,vChats);
				if(effect==4){
					bTriple = true;
				}else if(effect==40){
					bQuad = true;
				}
				if(effect==0){
					int kind = createTarget(skl.casterId,tagid,effect).kind;
					if(kind!=0){
						if(kind==1){
							if(bThechat==false){
								sendSkillMessage( formatUseSkillExclamation(caster.getName()),frameNo, true );
								bThechat = true;
							}
						}else if(kind!=5 && kind!=9){
							// Kinds other than 1, 5 and 9 skip the completion send.
							continue;
						}
						if(bSent==false){
							PacketSender.getInstance().sendComplete(caster,frameNo);
							bSent = true;
						}
					}
				}else if(effect==3){
					// 対象の命中結果として扱う
					EffectEntry eff = createTarget(skl.casterId,tagid,1);
					if(eff.kind!=0){
						switch(eff.kind)
						{
							case 10:
								// Unlike the other methods, buffered messages are flushed at every
								// kind-10 target, not just the first.
								sendAll(vChats);	// 溜めたメッセージを先に出す
								vChats.clear();
								sendSkillMessage(String.format(ISFramework.getString("format_skill_give_holyspikedamage"),eff.target.getName(),Integer.valueOf(power)),frameNo, true);
								DamageEffect.show(eff.target.getPosition(),power,frameNo,(byte)1,bTriple,bQuad);	// hitmiss : 1(HIT)
								DamageNotifier.getInstance().notifyDamage( tagid, DamageNotifier.DamageType.SKILL_DAMAGE, caster.getLevel(), false, power );
								break;
							case 11:
								DamageEffect.show(eff.target.getPosition(),power,frameNo,(byte)2,bTriple,bQuad);	// hitmiss : 2(BLOCK)
								break;
							case 12:
								break;
							default:
								// Unknown kinds skip the effect and the flag reset, so the flags
								// carry on to the next target.
								continue;
						}
						EffectManager.getInstance().play(caster,eff.source.getPosition(),eff.target.getPosition(),tagid,frameNo);
						// Both flags are cleared after each drawn hit, so a type-4 or type-40
						// entry only marks the next type-3 target; it must come before that
						// target's entry in the list.
						bTriple = false;
						bQuad = false;
					}
				}
			}
		}catch(Exception e){
			ErrorLogger.log(e,"skl = " + skl.skillId);
		}
	}	
}
