package app.skill;

import android.graphics.Color;
import app.core.Application;
import app.core.ErrorLogger;
import app.math.Vector3;
import app.net.PacketSender;
import app.ui.party.ChatLog;
import app.ui.party.CameraShake;
import app.ui.party.DamageEffect;
import app.ui.party.DamageNotifier;
import app.ui.party.EffectManager;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.actor.ActorRegistry;
import game.battle.BattleUnit;
import game.battle.Combatant;
import game.battle.PlayerActor;
import app.monster.MonsterManager;
import java.util.Vector;

// Applies skill effects to combatants and sends the resulting battle messages.
public class SkillEffectApplier {

    /**
     * Created eagerly when the class loads.
     */
    private static SkillEffectApplier instance = new SkillEffectApplier();

    /**
     * Every caller treats kind 0 as nothing to show for that entry.
     */
    private class EffectEntry {
        public Combatant source = new Combatant();
        public Combatant target = new Combatant();
        public int deg = 0;
        public int kind = 0;
        public int eff = 0;
        public byte apply = 0;
    }

    /**
     * スキルにより与えるダメージを実装する
     * @param skl スキル
     */
    public void applySkill(boolean message, boolean isMonster, int SKL, CharacterStats origStatus, Combatant actor, EventList skl) {

        try {
            int sendmoji_cnt = 0;
            boolean crit = false;
            boolean penetration = false;

            Vector disp_text = new Vector();
            disp_text.clear();

            // クリティカル表示用
            this.prepareSkill(skl);

            // 先にクリティカルと貫通のフラグを調べる
            for (int i = 0; i < skl.entries.size(); i++) {
                byte KC = ((EventList.EventEntry) skl.entries.get(i)).kind;
                if (KC == 7) {
                    crit = true;
                }
                if (KC == 40) {
                    penetration = true;
                }
            }

            // パケット送信を一度だけ行うためのフラグ
            boolean disp_eff = false;
            for (int i = 0; i < skl.entries.size(); i++) {
                int TID = ((EventList.EventEntry) skl.entries.get(i)).targetId;
                int DEG = ((EventList.EventEntry) skl.entries.get(i)).value;
                byte KC = ((EventList.EventEntry) skl.entries.get(i)).kind;

                //▼▼▼スキル発動テロップ表示
                disp_text = this.appendSkillMessage((EventList.EventEntry) skl.entries.get(i), disp_text);
                //▲▲▲スキル発動テロップ表示

                if (KC != 1) {
                    continue;
                }

                // kind 0 means createTarget found nothing to show for this entry.
                EffectEntry eff_entry = this.createTarget(skl.casterId, TID, KC);
                if (eff_entry.kind == 0) {
                    continue;
                }

                String text;
                // エフェクト
                switch (eff_entry.kind) {
                case 10:
                    // The telop gathered so far is flushed before the first damage line, so it
                    // appears above the caster's name. The counter keeps the name from repeating
                    // for later targets.
                    if (sendmoji_cnt == 0) {
                    	// 溜めたテロップを送る
                        this.sendAll(disp_text);

	                    disp_text.clear();
	                    text = this.formatUseSkillExclamation(origStatus.getName());
	                    sendSkillMessage(text, SKL, true);
	                    sendmoji_cnt = 1;
                    }

                    text = formatDamageMessage(eff_entry.target.getName(), DEG, crit, penetration);
                    sendSkillMessage(text, SKL, true);
                    DamageEffect.show( eff_entry.target.getPosition(), DEG, SKL, (byte) 1, crit, penetration);

                    // ダメージエフェクト
                	DamageNotifier.getInstance().notifyDamage( TID, DamageNotifier.DamageType.SKILL_DAMAGE,  origStatus.getCasterId(), crit, DEG);
                    break;
                case 11:
                    if (sendmoji_cnt == 0) {
                    	text = this.formatTargetUseExclamation(eff_entry.source.getName(), origStatus.getName());
                    	sendSkillMessage(text, SKL, true);
                    	sendmoji_cnt = 1;
                    }

                    text = this.formatDamageToFromMessage(eff_entry.source.getName(), eff_entry.target.getName(), DEG, crit, penetration);
                    sendSkillMessage(text, SKL, true);
                    DamageEffect.show(eff_entry.target.getPosition(), DEG, SKL, (byte) 2, crit, penetration);
                    break;
                case 12:
                    DamageEffect.show(eff_entry.target.getPosition(), DEG, SKL, (byte) 15, crit, penetration);
                }

                // The packet goes out once, at the first entry whose kind is not 0. That includes
                // kind 12 and kinds no case handles.
                if (disp_eff == false) {

                    PacketSender.getInstance().send( origStatus, SKL);
                    disp_eff = true;
                }

			    // The effect is added for every handled entry, including kinds with no case.
			    EffectManager.getInstance().addEffect(
						origStatus, eff_entry.source.getPosition(), eff_entry.target.getPosition(), TID, SKL);
            }

        } catch (Exception e) {
            // Any exception ends the loop, so entries after the failing one are not shown. Only
            // the skill id is recorded.
            NativeConnection.a("skl = " + skl.skillId);
        }
    }

    /**
     * スキルにより与えるダメージを実装する
     * @param skl スキル
     */
    public void applySkillWithEffects(boolean message, boolean isMonster, int SKL, CharacterStats origStatus, Combatant actor, EventList skl) {

        try {
            // クリティカル表示用
            this.prepareSkill(skl);

            Vector disp_text = new Vector();
            //▼▼▼スキル発動テロップ表示
            disp_text.clear();
            boolean critical = false;
            boolean huge = false;
            //▲▲▲スキル発動テロップ表示

            int sendmoji_cnt = 0;
            for (int i = 0; i < skl.entries.size(); i++) {
                int TID = ((EventList.EventEntry) skl.entries.get(i)).targetId;
                int DEG = ((EventList.EventEntry) skl.entries.get(i)).value;
                byte KC = ((EventList.EventEntry) skl.entries.get(i)).kind;


                //▼▼▼スキル発動テロップ表示
                disp_text =	this.appendSkillMessage((EventList.EventEntry) skl.entries.get(i),disp_text);
                if(KC == 4){
                	critical = true;
                }
                if(KC == 40){
                	huge = true;
                }
                //▲▲▲スキル発動テロップ表示

                if (KC != 1) {
                    continue;
                }

                // The result is used without a kind 0 check. The default case below is what skips
                // it.
                EffectEntry eff_entry = this.createTarget(skl.casterId, TID, KC);

                // エフェクト

                String text = null;
                switch (eff_entry.kind) {
                case 10:
                    if(sendmoji_cnt == 0){
                        // 溜めたテロップを送る
                        this.sendAll(disp_text);

	                	disp_text.clear();
	                    text = this.formatUseSkillExclamation(origStatus.getName());
	                    sendSkillMessage(text, SKL, true);

	                	// カメラ揺れ
	                	CameraShake camera_shake = PlayerActor.getInstance().getCameraShake();
		                if( camera_shake != null ){
		                	camera_shake.reset();
		                	// The shake runs for 1000 with fades of 100 at each end and an
		                	// interval of 500. It is set only once per call, with the first damage
		                	// line.
		                	camera_shake.setStrength( 0.05f );
		                	camera_shake.setDuration(1000);
		                	camera_shake.setFadeIn(100);
		                	camera_shake.setFadeOut(100);
		                	camera_shake.setInterval(500);
		                	camera_shake.setEnabled(true);
		                }

	                    sendmoji_cnt = 1;
                    }

                    // The critical flag does not reach the text here, only the floating number.
                    // The notifier is always told false.
                    text = 	this.formatMessage( eff_entry.target.getName(), DEG, huge);
                    this.sendSkillMessage(text, SKL, true);

                    DamageEffect.show( eff_entry.target.getPosition(), DEG, SKL, (byte) 1, critical, huge );

               	 	DamageNotifier.getInstance().notifyDamage( TID, DamageNotifier.DamageType.SKILL_DAMAGE,  origStatus.getCasterId(), false, DEG);
                    break;

                case 11:
                     if( sendmoji_cnt == 0) {
                     // ターゲット射撃の文字列を表示する
                     text = this.formatTargetUseExclamation(eff_entry.source.getName(), origStatus.getName());
                     sendSkillMessage(text, SKL, true);
                     sendmoji_cnt = 1;
                     }

                     text =	 this.formatToFromMessage(eff_entry.source.getName(),
                    		 	eff_entry.target.getName(),
                    		 	DEG,huge);
                     sendSkillMessage( text, SKL, true);

                     DamageEffect.show( eff_entry.target.getPosition(), DEG, SKL,
                     (byte) 2, critical, huge);
                     break;
                case 12:
                    DamageEffect.show( eff_entry.target.getPosition(), DEG, SKL, (byte) 15, critical, huge);
                    break;
                // Unknown kinds skip the effect step below. createTarget's kind 0 lands here too.
                default:
                    continue;
                 }

                 if(origStatus.getEffectId() != 0){
				    EffectManager.getInstance().addEffect( origStatus,eff_entry.source.getPosition(),eff_entry.target.getPosition(), TID, SKL  );

                     // ステータスのコピーに別のエフェクトを設定して出す
					CharacterStats packet_status = origStatus.copy();
					packet_status.setEffectId(17265);

				    EffectManager.getInstance().addEffect( packet_status,eff_entry.source.getPosition(),eff_entry.target.getPosition(), TID, SKL  );

                }
            }

            // Sent once after the loop, even when no entry produced a display.
            PacketSender.getInstance().send( origStatus, SKL);

        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skl.skillId);
        }

    }

    public void applySkillTargets(boolean message, boolean isMonster, int SKL, CharacterStats origStatus, Combatant actor, EventList skl) {

        try {
            // ダメージを与える
            for (int i = 0; i < skl.entries.size(); i++) {
                int TID = ((EventList.EventEntry) skl.entries.get(i)).targetId;
                int DEG = ((EventList.EventEntry) skl.entries.get(i)).value;
                byte KC = ((EventList.EventEntry) skl.entries.get(i)).kind;

                // Only kind 0 entries are handled here. Damage and other kinds are skipped.
                if (KC != 0) {
                    continue;
                }

                EffectEntry eff_entry = this.createTarget(skl.casterId, TID, KC);

                if (eff_entry.kind != 0) {
                    switch (eff_entry.kind) {
                    case 1:
                        String text = this.formatUseSkillExclamation(origStatus.getName());
                        sendSkillMessage(text, SKL, true);
                        break;
                    case 5:
                         text = this.formatTargetUseExclamation(eff_entry.source.getName(), origStatus.getName());
                         sendSkillMessage(text, SKL, true);
                         break;
                     }

					// The effect starts and ends on the target's position. No travel from the
					// caster is shown.
					EffectManager.getInstance().addEffect(origStatus,	eff_entry.target.getPosition(), eff_entry.target.getPosition(), TID, SKL);
                }
            }
            // Sent once with 0 rather than SKL, even when no entry matched.
            PacketSender.getInstance().send( origStatus, 0);

        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skl.skillId);
        }

    }

    /**
     * Unlike the other methods this one has no try block, so exceptions reach the caller.
     */
    public void applyBurstSkill(boolean message, boolean isMonster, int SKL, CharacterStats origStatus, Combatant actor, EventList skl) {

        boolean penetration = false;

        for (int i = 0; i < skl.entries.size(); i++) {
            // Any kind 40 entry anywhere marks every damage display of this call.
            if (((EventList.EventEntry) skl.entries.get(i)).kind == 40) penetration = true;
        }

        // When message is false, entries are not filtered by kind. Every entry is shown as damage
        // against a monster looked up by its target id.
        if (!message) {

        	if( isMonster ){
	              String text = this.formatTargetUseExclamation(actor.getName(), origStatus.getName());
	              sendSkillMessage(text, SKL, true);

	           for (int i = 0; i < skl.entries.size(); i++) {
	              int TID = ((EventList.EventEntry) skl.entries.get(i)).targetId;
	              int DEG = ((EventList.EventEntry) skl.entries.get(i)).value;
	              byte KC = ((EventList.EventEntry) skl.entries.get(i)).kind;

		          Combatant target = MonsterManager.getInstance().getMonster(TID);
		          // A missing monster ends the whole method, so the remaining entries are not
		          // shown.
		          if( target == null )  return;

		          text = this.formatDamageToFromMessage(actor.getName(), target.getName(), DEG, false, penetration);
		          sendSkillMessage(text, SKL, true);
		          DamageEffect.show( target.getPosition(), DEG, SKL, (byte) 2, false, penetration);

			      // Every effect uses the first entry's target id whatever entry is being shown.
			      // The packet is sent once per entry.
			      EffectManager.getInstance().addEffect( origStatus, actor.getPosition(),target.getPosition(),
			    		  ( (EventList.EventEntry)skl.entries.get(0)).targetId,
			    		  SKL);

			      PacketSender.getInstance().send( origStatus, SKL);
	           }
	           return;
        	}

            for (int i = 0; i < skl.entries.size(); i++) {
                int TID = ((EventList.EventEntry) skl.entries.get(i)).targetId;
                int DEG = ((EventList.EventEntry) skl.entries.get(i)).value;
                byte KC = ((EventList.EventEntry) skl.entries.get(i)).kind;

		        Combatant target = MonsterManager.getInstance().getMonster(TID);
		        if( target == null )  return;
		        DamageEffect.show( target.getPosition(), DEG, SKL, (byte) 15, false, penetration);

	      		EffectManager.getInstance().addEffect( origStatus, actor.getPosition(),target.getPosition(),
	      				( (EventList.EventEntry)skl.entries.get(0)).targetId, SKL );
	      		PacketSender.getInstance().send( origStatus, SKL);

            }
            return ;
        }


        String text;

        // ここで名前表示する
        String strPID = origStatus.getName();
        // The caster's name gets the localized exclamation text appended and is shown once before
        // the entries.
        strPID += ISFramework.getString("skill_bikkuri");
		sendSkillMessage( strPID, SKL, true);

		for (int i = 0; i < skl.entries.size(); i++) {
			int TID = ( (EventList.EventEntry) skl.entries.get(i)).targetId;
			int DEG = ( (EventList.EventEntry) skl.entries.get(i)).value;
			byte KC = ( (EventList.EventEntry) skl.entries.get(i)).kind;

			// ダメージ情報を表示する処理
			if (KC == 1) {
				Combatant target = MonsterManager.getInstance().getMonster(TID);
				// A missing monster returns here as well, which also skips any later kind 3 clone
				// entries.
				if( target == null )  return;

				text = this.formatDamageMessage(target.getName(), DEG, false, penetration);
				this.sendSkillMessage( text, SKL, true);
				DamageEffect.show( target.getPosition(), DEG, SKL, (byte) 1, false, penetration );

				 // ダメージエフェクト
				EffectManager.getInstance().addEffect( origStatus,
						actor.getPosition(),
						target.getPosition(),
						((EventList.EventEntry)
						skl.entries.get(0)).targetId,
						SKL);
				PacketSender.getInstance().send( origStatus, SKL);

				 DamageNotifier.getInstance().notifyDamage(TID, DamageNotifier.DamageType.SKILL_DAMAGE,  origStatus.getCasterId(), false, DEG);
			}

			// バーストからの分身演出を表示する処理
            if( KC == 3 ){
              Application.getInstance().getStage().spawnClone( TID);
              text = ISFramework.getString("tyrant_edge_bunshin");
              ChatLog.getInstance().addLine( 8, 0, text, SKL );
            }
        }

    }

 	public void applySkillWithHeal(boolean message, boolean isMonster, int SKL, CharacterStats origStatus, Combatant actor, EventList skl) {

        try {

            // クリティカル表示用
            this.prepareSkill(skl);

            boolean isMpEffect = false;

            for (int i = 0; i < skl.entries.size(); i++) {
                int TID = ((EventList.EventEntry) skl.entries.get(i)).targetId;
                int DEG = ((EventList.EventEntry) skl.entries.get(i)).value;
                byte KC = ((EventList.EventEntry) skl.entries.get(i)).kind;

                // 回復の場合は回復量を表示する
                if (KC != 0) {
                    // Only kind 3 entries among the non-zero kinds show a heal, as a green number.
                    // Every other non-zero kind is skipped without output.
                    if ( KC == 3 ) {
                        BattleUnit fretter = ActorRegistry.getInstance()
                                .findUnit( skl.casterId, TID);

                        // 対象が違う場合はスルーする
                        if ( fretter == null ) {
                            continue;
                        }

                        String fmt = ISFramework.getString("format_skill_heal_hp");

                        String MSG = String.format(fmt, fretter.getName(), DEG);
                        sendSkillMessage(MSG, SKL, true);
                        DamageEffect.showColored( fretter.getPosition(), Color.GREEN, DEG, 200, (byte) 1);
                    }
                    continue;
                }

                // Heal entries never reach this point, since every non-zero kind continues above.
                EffectEntry eff_entry = this.createTarget(skl.casterId, TID, KC);
                if (eff_entry.kind == 0) {
                    continue;
                }

                switch (eff_entry.kind) {
                case 1:
                case 2:

                    // メッセージ
     			    String text = formatUseSkillExclamation(origStatus.getName());
                    sendSkillMessage( text, SKL, true);


                    isMpEffect = true;
                    break;
                case 5:
 			        text = formatTargetUseExclamation(
							   eff_entry.source.getName(), origStatus.getName());
                    sendSkillMessage( text, SKL, true);

                    isMpEffect = true;
                    break;
                case 9:
                    isMpEffect = true;
                    break;
                }

                // This effect is added for any non-zero kind, including ones the switch ignores.
                if (origStatus.getEffectId() != 0) {
					EffectManager.getInstance().addEffect( origStatus,
							eff_entry.target.getPosition(),
					        eff_entry.target.getPosition(),
					        TID,
                            SKL);
                }

                // The flag is reset for every entry, so one packet can go out per entry of kind 1,
                // 2, 5 or 9. Nothing is sent when the packet type is 0.
                if (isMpEffect) {
                    if (origStatus.getPacketType() != 0) {

                        PacketSender.getInstance().send( origStatus, 0);
                    }
                    isMpEffect = false;
                }
            }

        } catch (Exception e) {
            ErrorLogger.log( e, "skl = " + skl.skillId);
        }
    }

   // 全てのスキルへの集約化
   // 1x:スキル発動のエフェクトが１つだけ
   public void applySkillAll(boolean message, boolean isMonster,	int SKL, CharacterStats origStatus, Combatant actor, EventList skl) {

		try {
			int sendmoji_cnt = 0;
			int packet_cnt = 0;
			boolean crit_spel = false;
			boolean huge = false;

			// クリティカル表示用
			this.prepareSkill(skl);
		    Vector text_list = new Vector();

		    for (int i = 0; i < skl.entries.size(); i++) {
		          int TID = ((EventList.EventEntry) skl.entries.get(i)).targetId;
		          int DEG = ((EventList.EventEntry) skl.entries.get(i)).value;
		          byte KC = ((EventList.EventEntry) skl.entries.get(i)).kind;

		          //▼▼▼スキル発動テロップ表示
		          text_list =	this.appendSkillMessage((EventList.EventEntry) skl.entries.get(i), text_list);
				  // These flags are set while walking the list, so a kind 4 or 40 entry only
				  // affects damage entries that come after it. applySkill scans for its flags
				  // first and so applies them to every entry.
				  if(KC == 4){
					  crit_spel = true;
		           }else if(KC == 40){
		        	   huge = true;
		           }else if( KC == 1 ){
		        	   // Kind 1 entries are resolved against the caster id. Kind 0 is resolved the
		        	   // same way below.
		        	   EffectEntry entry = this.createTarget(skl.casterId, TID, KC);
		        	   if(entry.kind == 0){ continue;}  // 処理なしの場合スルー

		        	   // Critical is decided per target from kind 7 entries. The damage line uses
		        	   // only this value, while the floating number also lights up for a kind 4
		        	   // entry seen earlier.
		        	   boolean critical = hasType7Entry(TID, skl);

		        	     switch (entry.kind) {
			        	    // All display for kind 10 sits inside the once-only check, so only the
			        	    // first damage target gets a line, a number and effects. Later kind 10
			        	    // entries show nothing.
			        	    case 10: // ダメージを与える場合
					          if(sendmoji_cnt == 0){
			   		              // 溜めたテロップを送る
			   		              this.sendAll(text_list);
			   		              text_list.clear();

			   	                  // ＰＩＤの名前を表示する処理
			                	  sendSkillMessage( formatUseSkillExclamation(origStatus.getName()), SKL, true );

			                	  // ダメージ値を表示する処理
			          			  String text = this.formatDamageMessage( entry.target.getName(), DEG, critical, huge );
					              this.sendSkillMessage(text, SKL,true);
					              packet_cnt = 1;

					              Vector3 target_pos = entry.target.getPosition();
			                      DamageEffect.show( target_pos, DEG, SKL, (byte) 1, critical || crit_spel, huge );

				                  // The first effect plays at the caster alone and the second
				                  // travels from caster to target.
				                  if (origStatus.getEffectId() != 0) {
					          	     // 自分の攻撃用エフェクトを表示する処理
					                 EffectManager.getInstance().addEffect( origStatus,
						                 	entry.source.getPosition(),
						        		    entry.source.getPosition(),
								            TID,
								            SKL);

					                 EffectManager.getInstance().addEffect(
											origStatus,
											entry.source.getPosition(),
											entry.target.getPosition(),
											TID,
									        SKL );

			                      }
			                      DamageNotifier.getInstance().notifyDamage( TID, DamageNotifier.DamageType.SKILL_DAMAGE,  origStatus.getCasterId(), false, DEG);

			                      sendmoji_cnt = 1;
			                   }
			                   break;

		        	      case 11: // ターゲット射撃のエフェクトの場合
				              // The effect is only queued when the status carries an effect id,
				              // but packet_cnt is set either way.
				              if (origStatus.getEffectId() != 0) {
							         EffectManager.getInstance().addEffect( origStatus,
							        		 entry.source.getPosition(),
							        		 entry.target.getPosition(),
							        		 TID,
							        		 SKL );
					          }
					          packet_cnt = 1;
					          break;
		        	     }
		           } else if( KC == 0 ){
		        	   EffectEntry entry = this.createTarget(skl.casterId, TID, KC);
		        	   if(entry.kind == 0){ continue;}  // 処理なしの場合スルー

		        	     // Kinds 1 to 5 and 7 all show the caster's name just once per call. Kind
		        	     // 9 only asks for the packet.
		        	     switch (entry.kind) {
		        	      case 1:
		        	      case 2:
		        	      case 3:
		        	      case 4:
		        	      case 5:
		        	      case 7:
					          if(sendmoji_cnt == 0){
			   	                  // ＰＩＤの名前を表示する処理
			                	  sendSkillMessage( formatUseSkillExclamation(origStatus.getName()), SKL, true );
			                	  sendmoji_cnt = 1;
			                	  packet_cnt = 1;
			                   }
			                   break;
		        	      case 9:
		        	           packet_cnt = 1;
		        	           break;
		        	     }

		        	   if (origStatus.getEffectId() != 0) {
		        		     EffectManager.getInstance().addEffect( origStatus,
		        				 entry.source.getPosition(),
		        				 entry.target.getPosition(),
		        				 TID,
		        				 SKL );
		        	   }
		           } else if( KC == 3 ){
						// When this entry targets the player's current target, the following
						// entry's value, target and kind are used instead. On the last entry the
						// current values stay. The following entry is still handled again on its
						// own turn of the loop.
						if(TID== PlayerActor.getInstance().getTargetId()){
							if( i+1 < skl.entries.size()){
								DEG = ( (EventList.EventEntry) skl.entries.get(i+1)).value;
								TID = ( (EventList.EventEntry) skl.entries.get(i+1)).targetId;
								KC = ( (EventList.EventEntry) skl.entries.get(i+1)).kind;
							}
							// The player's current target id is the source here, not skl.casterId,
							// so the effect and names come from that pairing.
							EffectEntry entry =	this.createTarget( PlayerActor.getInstance().getTargetId(), TID,KC );
							if( sendmoji_cnt == 0 ){
					    	    // ＰＩＤの名前を表示する処理
					    	  	sendSkillMessage( formatUseSkillExclamation(origStatus.getName()), SKL,true );

					    	  	String text =
					    	  		this.formatDamageMessage( entry.target.getName(), DEG, false, huge);
					    	  	this.sendSkillMessage(text, SKL,true);

					    	  	DamageEffect.show( entry.target.getPosition(), DEG, SKL, (byte) 1, crit_spel, huge  );

					    	  	DamageNotifier.getInstance().notifyDamage(TID, DamageNotifier.DamageType.SKILL_DAMAGE, origStatus.getCasterId(), false, DEG);
					    	  	sendmoji_cnt = 1;
							}


							if(origStatus.getEffectId() != 0){
					        	EffectManager.getInstance().addEffect(
					        			   origStatus,
						        			entry.source.getPosition(),
						                	entry.source.getPosition(),
						        		    TID,
						                    SKL);

					            EffectManager.getInstance().addEffect(
						        			origStatus,
						        			entry.source.getPosition(),
						                	entry.target.getPosition(),
						        		    TID,
						                    SKL);
							}
						} else {
							// For any other kind 3 target, the effect plays on that unit if it is
							// registered. Unknown ids show nothing.
							Combatant unit = ActorRegistry.getInstance().findCombatant( TID);
					    	   if ( unit != null &&
					                   origStatus.getEffectId() != 0) {
					    	  		 //　エフェクトを調べる
					    	  		 EffectManager.getInstance().addEffect(
					    	  				 origStatus,
					    	  				 unit.getPosition(),
						    	  			 unit.getPosition(),
	    	  			        		     TID,
	    		                             SKL);
							}
						}
		           }
		     }

			// packet_cnt is only a flag, so at most one packet goes out per call however many
			// entries set it. Nothing is sent when the packet type is 0.
			if( packet_cnt != 0 ) {
				 if(origStatus.getPacketType() != 0){
					  PacketSender.getInstance().send( origStatus, 0);
				 }
			 }

		} catch (Exception e) {
		    ErrorLogger.log(e, "skl = " + skl.skillId);
		}
	}

  	public void applySkillAccelerate(boolean message, boolean isMonster, int SKL, CharacterStats origStatus, Combatant actor, EventList skl) {

        try {
            boolean isEffect = false;

            for (int i = 0; i < skl.entries.size(); i++) {
                int TID = ((EventList.EventEntry) skl.entries.get(i)).targetId;
                int DEG = ((EventList.EventEntry) skl.entries.get(i)).value;
                byte KC = ((EventList.EventEntry) skl.entries.get(i)).kind;

                // Only kind 0 entries count. isEffect is set for every entry whose created kind is
                // not 0, so one packet follows if any matched.
                if (KC != 0) {
                    continue;
                }

                EffectEntry eff_entry = this.createTarget(skl.casterId, TID, KC);

                if (eff_entry.kind != 0) {
                    String text = null;

                    switch (eff_entry.kind) {
                    case 1:
 			            text = formatUseSkillExclamation(origStatus.getName());
			            this.sendSkillMessage(text, SKL, true);
  			            text = ISFramework.getString("skill_accelerate_log");
                        this.sendSkillMessage(text, SKL, true);
                        break;
                    case 2:
                    // Kinds 2 and 3 show a combined caster and target line instead of the name and
                    // accelerate log.
                    case 3:
                    	 String nameStr = BattleEffectHandler.getInstance().formatActionMessage (
 			    				origStatus.getName(), eff_entry.target.getName());
                         this.sendSkillMessage( nameStr, SKL, true);
                         break;
                    case 4:
                    case 7:
                    	text = formatUseSkillExclamation(origStatus.getName());
                        this.sendSkillMessage(text, SKL, true);
                        text = ISFramework.getString("skill_accelerate_log");
					    this.sendSkillMessage(text, SKL, true);
                        break;
                    }

                  	EffectManager.getInstance().addEffect( origStatus,
                  			eff_entry.target.getPosition(),
                  			eff_entry.target.getPosition(), TID, SKL);

                    isEffect = true;
                 }
            }


            if ( isEffect ) {
                PacketSender.getInstance().send( origStatus, 0);
            }

        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skl.skillId);
        }

    }
 	public void applySkillResults(boolean message, boolean isMonster,
			int SKL, CharacterStats origStatus, Combatant actor,
			EventList skl) {

		try {

			// クリティカル表示用
			this.prepareSkill(skl);



			for (int i = 0; i < skl.entries.size(); i++) {
				int TID = ((EventList.EventEntry) skl.entries.get(i)).targetId;
				int DEG = ((EventList.EventEntry) skl.entries.get(i)).value;
				byte KC = ((EventList.EventEntry) skl.entries.get(i)).kind;

				// Only kind 0 entries are handled. Kinds other than 1 and 5 still get the effect,
				// just without a line.
				if (KC != 0) { continue; }

				EffectEntry eff_entry = this.createTarget( skl.casterId, TID, KC);

				if (eff_entry.kind != 0) {
					String text;
					switch (eff_entry.kind) {
					case 1:
						text = formatUseSkillExclamation( origStatus.getName());
						this.sendSkillMessage(text, SKL, true);
						break;
					case 5:
						text = this.formatTargetUseExclamation( eff_entry.source.getName(), origStatus.getName());
						this.sendSkillMessage(text, SKL, true);
						break;
					}

					EffectManager.getInstance().addEffect( origStatus, eff_entry.target.getPosition(),
							             eff_entry.target.getPosition(),
							             TID,
						                 SKL);
				}
			}
			// Sent once with 0 after the loop, even when no entry matched.
			PacketSender.getInstance().send( origStatus, 0);

		} catch (Exception e) {
		    ErrorLogger.log( e, "skl = " + skl.skillId);
		}
	}
}
