package app.skill;

import game.battle.Combatant;
import game.battle.PlayerActor;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import app.ui.party.ChatLog;
import app.ui.party.DamageEffect;
import app.ui.party.DamageNotifier;
import app.ui.party.EffectManager;
import java.util.Vector;
import app.math.Vector3;
import app.monster.MonsterManager;
import app.net.PacketSender;
import app.core.ErrorLogger;

/**
 * Applies one skill's result entry by entry, in list order, as chat text, floating numbers,
 * effects and a packet send. Each apply method catches its own exceptions.
 */
public class SkillEffectApplier {

	/**
	 * Handles only type 0 entries. The use message is posted once, before the first heal line. The
	 * packet is sent after the loop even when no entry resolved.
	 */
	public void applyHealSkills2(boolean playerIsAttacker, boolean playerIsTarget, int from, CharacterStats player, Combatant monster, SkillData skl)
	{
		try{
		int j;
		boolean flg = false;

		for (int i = 0; i < skl.entries.size(); i++)
		{
			j = ((SkillData.Entry) skl.entries.get(i)).targetId;
            int iPow = ((SkillData.Entry) skl.entries.get(i)).value;
			byte bType = ((SkillData.Entry) skl.entries.get(i)).type;
            if (bType == 0) {

            EffectEntry et = resolveTarget(skl.casterId, j, bType, 3);
            if (et.kind != 0)
            {
						switch (et.kind)
						{
						case 1:
							// Whichever kind comes first posts the use message. Kinds 1 to 6 share
							// this flag, so a skill that mixes kinds still gets one use line.
							if (!flg)
							{
								postMessage(formatUseMessage(player.getName()), from, true);
								flg = true;
							}
							postMessage(String.format(ISFramework.getString("format_skill_heal_hp"), et.target.getName(), iPow), from, true);
                            DamageEffect.showRecovery(et.target.getPosition(), -16711936, iPow, from, et.flags);
                            DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, player.getLevel(), iPow);
							break;
						case 2:
						case 3:
							if (!flg)
							{
								postMessage(formatUseMessage(player.getName()), from, true);
								flg = true;
							}
							postMessage(String.format(ISFramework.getString("format_skill_heal_hp"), et.target.getName(), iPow), from, true);
							DamageEffect.showRecovery(et.target.getPosition(), -16711936, iPow, from, et.flags);
                            DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, player.getLevel(), iPow);
							break;
						case 4:
						case 5:
						case 6:
							if (!flg)
							{
								// Kinds 4 to 6 name the monster as the user, so monster must be
								// non-null whenever such an entry occurs.
								postMessage(formatTargetUseMessage(monster.getName(), player.getName()), from, true);
								flg = true;
							}
							postMessage(String.format(ISFramework.getString("format_skill_heal_hp"), et.target.getName(), iPow), from, true);
							DamageEffect.showRecovery(et.target.getPosition(), -16711936, iPow, from, et.flags);
                            DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, player.getLevel(), iPow);
							break;
						// Kinds 7 to 9 show the number and notify, but post no chat text and leave
						// the use-message flag unset.
						case 7:
						case 8:
						case 9:
                            DamageEffect.showRecovery(et.target.getPosition(), -16711936, iPow, from, et.flags);
                            DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, player.getLevel(), iPow);
							break;
						default:
							break;
						}

                        // Plays for every entry with a nonzero kind, including kinds the switch
                        // ignores.
                        EffectManager.getInstance().play(player, et.target.getPosition(), et.target.getPosition(), j, from);
            }
            }
        }

        PacketSender.getInstance().send(player, from);

}
catch(Exception e){
    ErrorLogger.log(e , "skl = "+ skl.name);
}
	}



	/**
	 * Type 0 entries only. Kind 1 posts both lines on every such entry, with no once-guard. Kinds
	 * 1, 5 and 9 mark the skill as applied, which decides the packet send below.
	 */
	public void applyCommandSkills(boolean playerIsAttacker, boolean playerIsTarget, int from, CharacterStats player, Combatant monster, SkillData skl)
	{
		try{
            boolean flg1 = false;
       		int j;
            int iPow;

	    prepareSkill(skl);
		for (int i = 0; i < skl.entries.size(); i++)
		{
			j = ((SkillData.Entry) skl.entries.get(i)).targetId;
			iPow = ((SkillData.Entry) skl.entries.get(i)).value;
			byte bType = ((SkillData.Entry) skl.entries.get(i)).type;
            if (bType == 0) {
            EffectEntry et = createTarget(skl.casterId, j, bType);
            if (et.kind != 0)
            {
						switch (et.kind)
						{
						case 1:
                            postMessage(formatUseMessage(player.getName()), from, true);
                            postMessage(ISFramework.getString("command_team"), from, true);
							flg1 = true;
							break;
						case 5:
                            postMessage(formatTargetUseMessage(et.source.getName(), player.getName()), from, true);
							flg1 = true;
							break;
						case 9:
							flg1 = true;
							break;
						default:
							break;
						}
					// エフェクト
						if (player.getStep() != 0)
						{
							// Runs before each lookup and playback, once per resolved entry while
							// the step is nonzero.
							NativeConnection.prepareEffect();
							Vector3 pos = EffectManager.getInstance().findTargetPosition(j, player.getLevel(), 0);
							// When no position is found for target j, the effect ends at the
							// resolved target instead.
							if (pos != null)
							{
								EffectManager.getInstance().play(player, et.source.getPosition(), pos, j, from);
							}
							else
							{
								EffectManager.getInstance().play(player, et.source.getPosition(), et.target.getPosition(), j, from);
							}

						}
            }
            }
        }

		// The packet is sent only when kind 1, 5 or 9 was seen and the rating is nonzero, and then
		// with 0 rather than from.
		if (flg1 && player.getRating() != 0)
		{
			PacketSender.getInstance().send(player, 0);
		}
}
catch(Exception e){
    ErrorLogger.log(e , "skl = "+ skl.name);
}
	}


	/**
	 * Same flow as applyCommandSkills; only the kind 1 text differs.
	 */
	public void applyFamiliarSkills(boolean playerIsAttacker, boolean playerIsTarget, int from, CharacterStats player, Combatant monster, SkillData skl)
	{
		try{
		boolean flg1 = false;
        int j;
        int iPow;
	    prepareSkill(skl);
		for (int i = 0; i < skl.entries.size(); i++)
		{
			j = ((SkillData.Entry) skl.entries.get(i)).targetId;
			iPow = ((SkillData.Entry) skl.entries.get(i)).value;
			byte bType = ((SkillData.Entry) skl.entries.get(i)).type;
            if (bType == 0) {
            EffectEntry et = createTarget(skl.casterId, j, bType);
            if (et.kind != 0)
            {
						switch (et.kind)
						{
						case 1:
                            postMessage(formatUseMessage(player.getName()), from, true);
                            postMessage(ISFramework.getString("familiar_repatriation"), from, true);
							flg1 = true;
							break;
						case 5:
                            postMessage(formatTargetUseMessage(et.source.getName(), player.getName()), from, true);
							flg1 = true;
							break;
						case 9:
							flg1 = true;
							break;
						default:
							break;
						}
					// エフェクト
						if (player.getStep() != 0)
						{
							NativeConnection.prepareEffect();
							Vector3 pos = EffectManager.getInstance().findTargetPosition(j, player.getLevel(), 0);
							if (pos != null)
							{
								EffectManager.getInstance().play(player, et.source.getPosition(), pos, j, from);
							}
							else
							{
								EffectManager.getInstance().play(player, et.source.getPosition(), et.target.getPosition(), j, from);
							}

						}
            }
            }
        }

		if (flg1 && player.getRating() != 0)
		{
			PacketSender.getInstance().send(player, 0);
		}
}
catch(Exception e){
    ErrorLogger.log(e , "skl = "+ skl.name);
}
	}


	/**
	 * Type 1 entries only. Unlike the other methods, the packet goes out on the first resolved
	 * entry, before the later entries are shown.
	 */
	public void applyDamageSkills(boolean playerIsAttacker, boolean playerIsTarget, int from, CharacterStats player, Combatant monster, SkillData skl)
	{
		try{
		boolean flg1 = false;
		boolean flg9 = false;

		for (int i = 0; i < skl.entries.size(); i++)
		{
			int j = ((SkillData.Entry) skl.entries.get(i)).targetId;
			int iPow = ((SkillData.Entry) skl.entries.get(i)).value;
            byte b = ((SkillData.Entry) skl.entries.get(i)).type;
            if (b == 1)
            {

            EffectEntry et = createTarget(skl.casterId, j, b);

            if (et.kind != 0)
            {

                    boolean isSupport;
                    boolean isRegister;
                    // Computed per target j and passed to both the chat text and the damage
                    // display, so the two agree.
                    isSupport = hasType7Entry(j, skl);
                    isRegister = hasType40Entry(j, skl);
                    switch (et.kind)
                    {
                    case 10:
                            if(!flg1){
                            postMessage(formatUseMessage(player.getName()), from, true);
                            flg1 = true;
                            }
                            postMessage(formatDamageMessage(et.target.getName(), iPow, isSupport, isRegister), from, true);
                            DamageEffect.showDamage(et.target.getPosition(), iPow, from, (byte) 1, isSupport, isRegister);
                            DamageNotifier.getInstance().notifyDamage(j, DamageNotifier.DamageType.SKILL_DAMAGE, player.getLevel(), false, iPow);
                            break;
                    case 11:
                            if (!flg1)
                            {
                                    postMessage(formatTargetUseMessage(et.source.getName(), player.getName()), from, true);
                                    flg1 = true;
                            }
                            // If formatting throws, the method returns at once, and no later entry
                            // is shown.
                            String message;
                            try
                            {
                                    message = formatDamageToFromMessage(et.source.getName(), et.target.getName(), iPow, isSupport, isRegister);
                            }
                            catch(Exception e1)
                            {
                                return;
                            }
                            postMessage(message, from, true);
                            DamageEffect.showDamage(et.target.getPosition(), iPow, from, (byte) 2, isSupport, isRegister);
                            break;

                    // Kind 12 shows only the floating number, with no chat text or notification.
                    case 12:
                                    DamageEffect.showDamage(et.target.getPosition(), iPow, from, (byte) 15, isSupport, isRegister);
                                    break;

                    default:
                            break;
                    }

            // Sent once, ahead of the effects of any later entries. If no entry resolves, nothing
            // is sent.
            if (!flg9)
            {
                    PacketSender.getInstance().send(player, from);
                    flg9 = true;
            }

                    EffectManager.getInstance().play(player, et.target.getPosition(), et.target.getPosition(), j, from);
            }

            }
        }

}
catch(Exception e){
}
	}


    /**
     * Loads the effect named after the player's step, for example step 12 gives "effect_12.d4d".
     * The load result times 100 is truncated to an int, so 1.234f gives 123.
     */
    public void playSkillEffect(boolean playerIsAttacker, boolean playerIsTarget, int from, CharacterStats player, Combatant monster, SkillData skl)
    {
    try{
        String sEffectName = "effect_" + player.getStep() + ".d4d";
        int i = 0;
        int CharaNo = (int)(NativeGraphics.loadD4DMBACZip("effect.zip", sEffectName, 0, 2.0f) * 100.0f);

            prepareSkill(skl);
            for (; i < skl.entries.size(); i++)
            {
            		int j = ((SkillData.Entry) skl.entries.get(i)).targetId;
            		int iPow = ((SkillData.Entry) skl.entries.get(i)).value;
            		byte type = ((SkillData.Entry) skl.entries.get(i)).type;
            		// Called for every entry before the type check.
            		createTarget(skl.casterId, j, type);

            if (type == 0) {
	            // Returns rather than skipping, so the first type 0 entry from another caster ends
	            // the whole loop.
	            if(skl.casterId != PlayerActor.getInstance().getId()){
	                return;
	            }

                    EffectManager.getInstance().playModel(player, PlayerActor.getInstance().getPosition(), PlayerActor.getInstance().getPosition(), null, null, j, from, CharaNo, j);
            }

            }
        }
catch(Exception e){
    ErrorLogger.log(e , "skl = "+ skl.name);
}

    }

	/**
	 * Text from every entry is buffered and flushed when a kind 10 entry resolves. Types 4, 32 and
	 * 40 set flags that affect only type 1 entries listed after them.
	 */
	public void applyDamageSkillsWithText(boolean playerIsAttacker, boolean playerIsTarget, int from, CharacterStats player, Combatant monster, SkillData skl)
	{
		try{
        Vector bufText = new Vector();
        bufText.clear();
                prepareSkill(skl);
        boolean isReferenceUp = false;
        boolean flgRegister = false;
        int iReferenceMarker=0;
		boolean flg = false;
        int iPow;

		for (int i = 0; i < skl.entries.size(); i++)
		{
			int j = ((SkillData.Entry) skl.entries.get(i)).targetId;
			iPow = ((SkillData.Entry) skl.entries.get(i)).value;
			byte b = ((SkillData.Entry) skl.entries.get(i)).type;

            // Appended before the type checks, so entries of every type, type 1 included, add to
            // the buffered text.
            bufText = appendSkillMessage((SkillData.Entry) skl.entries.get(i), bufText);

            // These flags are sticky. Once set they stay for the rest of the loop, so entry order
            // decides which damage lines carry them.
            switch (b)
            {
                case 4:
                    isReferenceUp = true;
                    break;
                case 32:
                    iReferenceMarker = iPow;
                    break;
                case 40:
                    flgRegister = true;
                    break;
                default:
                    break;
            }

            if(b == 1){

                EffectEntry et = createTarget(skl.casterId, j, b);

	            if (et.kind != 0)
	            {

                    switch (et.kind)
                    {
                    case 10:
                            // Flushed on every kind 10 entry, not only the first. Clearing the
                            // buffer keeps each text from being sent twice.
                            sendAll(bufText);
                            bufText.clear();
                            if(!flg){
                                postMessage(formatUseMessage(player.getName()), from, true);
                                flg = true;
                            }
                            postMessage(formatMessage(et.target.getName(), iPow, flgRegister), from, true);
                            DamageEffect.showDamage(et.target.getPosition(), iPow, from, (byte) 1, isReferenceUp, flgRegister);
                            DamageNotifier.getInstance().notifyDamage(j, DamageNotifier.DamageType.SKILL_DAMAGE, player.getLevel(), false, iPow);
                            break;
                    case 11:
                            if (!flg)
                            {
	                            postMessage(formatTargetUseMessage(et.source.getName(), player.getName()), from, true);
                                flg = true;
                            }
                            postMessage(formatToFromMessage(et.source.getName(), et.target.getName(), iPow, flgRegister), from, true);
                            DamageEffect.showDamage(et.target.getPosition(), iPow, from, (byte) 2, isReferenceUp, flgRegister);
                            break;

                    case 12:
                                    DamageEffect.showDamage(et.target.getPosition(), iPow, from, (byte) 15, isReferenceUp, flgRegister);
                                    break;

                    default:
                            break;
                    }

                    // The marker entry selects which step and rating the caster is given
                    switch(iReferenceMarker){
                        // Runs after every resolved type 1 entry, so the latest type 32 value
                        // wins. A marker of 0 or any other value leaves step and rating unchanged.
                        case 1:
                            player.setStep(7375);
                            player.setRating(36);
                            break;
                        case 2:
                            player.setStep(7021);
                            player.setRating(86);
                            break;
                        case 3:
                            player.setStep(3002);
                            player.setRating(36);
                            break;
                    }

                    EffectManager.getInstance().play(player, et.target.getPosition(), et.target.getPosition(), j, from);
                }

            }
        }

        // Sent once after all entries with from, whether or not any entry resolved.
        PacketSender.getInstance().send(player, from);

}
catch(Exception e){
    NativeConnection.log("skl = "+ skl.name);
}
	}


	/**
	 * Type 0 entries only. The first resolved entry picks the use message by its kind. The effect
	 * plays once, at that entry's source. The packet is always sent, with 0.
	 */
	public void applyProtectSkills(boolean playerIsAttacker, boolean playerIsTarget, int from, CharacterStats player, Combatant monster, SkillData skl)
	{
		try{
		Vector VctString = new Vector();
		int flg = 0;
        boolean flg9 = false;
		int j;
		for (int i = 0; i < skl.entries.size(); i++)
		{
			j = ((SkillData.Entry) skl.entries.get(i)).targetId;
			byte b = ((SkillData.Entry) skl.entries.get(i)).type;
            if (b == 0) {

            EffectEntry et = createTarget(skl.casterId, j, b);

			if (et.kind == 0)
			{ continue; }
						switch (et.kind)
						{
						case 1:
						case 2:
							if (flg == 0)
							{
								sendAll(VctString);
								VctString.clear();
                                postMessage(formatUseMessage(player.getName()), from, true);
								flg = 1;
							}
							break;
						case 4:
						case 5:
						case 7:
							if (flg == 0)
							{
								sendAll(VctString);
								VctString.clear();
                                postMessage(formatTargetUseMessage(et.source.getName(), player.getName()), from, true);
								flg = 1;
							}
							break;
						default:
							break;
						}

                        if (!flg9)
                        {
                            EffectManager.getInstance().play(player, et.source.getPosition(), et.source.getPosition(), j, from);
                            flg9 = true;
                        }

            }
        }

            // Sent even when no entry resolved.
            PacketSender.getInstance().send(player, 0);

}
catch(Exception e){
    ErrorLogger.log(e , "skl = "+ skl.name);
}
	}


	/**
	 * Text from all entries is buffered and flushed at the first kind 1 entry. The effect plays
	 * once, at the first resolved target. The packet is always sent with 0.
	 */
	public void applyWideHealSkills(boolean playerIsAttacker, boolean playerIsTarget, int from, CharacterStats player, Combatant monster, SkillData skl)
	{
		try{
		Vector VctString = new Vector();

        VctString.clear();
		boolean flg = false;
        boolean flg9 = false;
		int j;
        byte b;
        int iPow;

		for (int i = 0; i < skl.entries.size(); i++)
		{
			j = ((SkillData.Entry) skl.entries.get(i)).targetId;
			iPow = ((SkillData.Entry) skl.entries.get(i)).value;
			b = ((SkillData.Entry) skl.entries.get(i)).type;

            // Appended before the type check, so entries of every type feed the buffered text.
            VctString = appendSkillMessage((SkillData.Entry) skl.entries.get(i), VctString);

            if (b == 0) {

                EffectEntry et = createTarget(skl.casterId, j, b);

			if (et.kind == 0)
			{ continue; }
						switch (et.kind)
						{
						// Kind 2 shows only the number, with no chat text and no notification.
						case 2:
                            DamageEffect.showRecovery(et.target.getPosition(), -16711936, iPow, from, (byte) 1);
                            break;
						// The cast and heal lines are posted for every kind 1 entry. Only the
						// flush is guarded.
						case 1:
                            if (flg == false)
                            {
                                sendAll(VctString);
                                VctString.clear();
                                flg = true;
                            }
                            postMessage(String.format(ISFramework.getString("format_skill_cast_heal_hp"), et.source.getName()), from, true);
                            postMessage(String.format(ISFramework.getString("format_skill_heal_hp"), et.target.getName(), iPow), from, true);
                            DamageEffect.showRecovery(et.target.getPosition(), -16711936, iPow, from, (byte) 1);
                            DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, player.getLevel(), iPow);

							break;
						case 4:
						case 7:
                            // Both formats are joined into one chat line per entry.
                            postMessage(String.format(ISFramework.getString("format_skill_wide_care"), et.source.getName()) + String.format(ISFramework.getString("format_skill_heal_hp"), et.target.getName(), iPow), from, true);
							DamageEffect.showRecovery(et.target.getPosition(), -16711936, iPow, from, (byte) 1);
                            DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, player.getLevel(), iPow);
							break;
						default:
							break;
						}

                        if (!flg9)
                        {
                            EffectManager.getInstance().play(player, et.target.getPosition(), et.target.getPosition(), j, from);
                            flg9 = true;
                        }

            }
        }

            PacketSender.getInstance().send(player, 0);

}
catch(Exception e){
    ErrorLogger.log(e , "skl = "+ skl.name);
}
	}


	private static final int DOUBLE_STRIKE_EFFECT_ID = 101;

	private static final float DOUBLE_STRIKE_EFFECT_SCALE = 500.0f;

	/**
	 * ch is created from 7043 with height 1. Its step and count drive the projectile, and ch, not
	 * player, is what gets sent at the end.
	 */
	public void applyDoubleStrike(boolean playerIsAttacker, boolean playerIsTarget, int from, CharacterStats player, Combatant monster, SkillData skl)
	{
		try{
        CharacterStats ch = NativeConnection.createCharacter(7043);

			ch.setHeight(1);
					prepareSkill(skl);
		boolean flg = false;
		for (int i = 0; i < skl.entries.size(); i++)
		{
			int j = ((SkillData.Entry) skl.entries.get(i)).targetId;
			int iPow = ((SkillData.Entry) skl.entries.get(i)).value;
			byte b = ((SkillData.Entry) skl.entries.get(i)).type;

                // Resolved for every entry before the type check. For type 6 the target is
                // replaced below.
                EffectEntry et = createTarget(skl.casterId, j, b);

	            if (b != 6)
	            {

	            	switch (et.kind)
	            	{
	            	case 1:
	                        postMessage(player.getName() + ISFramework.getString("skill_bikkuri"), from, true);
	            		break;
	            	case 2:
	            	case 3:
                        postMessage(String.format(ISFramework.getString("skill_counter_other"), et.target.getName()), from, true);
            		break;
            	}

            }
            else if(b == 6) {

                    // This break leaves the for loop, not just this entry, so later entries are
                    // skipped. Earlier type 6 entries may already have set flg.
                    if (skl.casterId != PlayerActor.getInstance().getId() || (et.target = MonsterManager.getInstance().findById(j)) == null)
                    { break; }

                                // Only a positive value shows damage. Zero or negative still sets
                                // flg below.
                                if (((SkillData.Entry) skl.entries.get(i)).value > 0)
                                {
                                        String Str;
                                        // Reads the entry two places later. For types [6, x, 40]
                                        // this is true, so the register variant depends on list
                                        // order and length.
                                        boolean flgRegister = (i + 2 < skl.entries.size() && ((SkillData.Entry) skl.entries.get(i + 2)).type == 40);
                                        if (flgRegister)
                                        {
                                                Str = String.format(ISFramework.getString("skill_tsubame_gaeshi_crt_clh"), et.target.getName(), ((SkillData.Entry) skl.entries.get(i)).value);
                                        }
                                        else
                                        {
                                                Str = String.format(ISFramework.getString("skill_tsubame_gaeshi_crytical"), et.target.getName(), ((SkillData.Entry) skl.entries.get(i)).value);
                                        }

	                    		postMessage(Str, from, true);
	                        DamageEffect.showDamage(et.target.getPosition(), ((SkillData.Entry) skl.entries.get(i)).value, from, (byte) 1, true, flgRegister);
	                // Starts and ends at the player's position, turned only by the player's y
	                // rotation.
	                EffectManager.getInstance().playProjectile(ch.getStep(), ch.getCount(), 1, PlayerActor.getInstance().getPosition(), PlayerActor.getInstance().getPosition(), new Vector3(0.0f, PlayerActor.getInstance().getRotation().clone().y, 0.0f), 0f, -1f);
		                EffectManager.getInstance().playHit(DOUBLE_STRIKE_EFFECT_ID, 2, 2, et.target.getPosition(), PlayerActor.getInstance().getPosition(), DOUBLE_STRIKE_EFFECT_SCALE);

						DamageNotifier.getInstance().notifyDamage(((SkillData.Entry) skl.entries.get(i)).targetId, DamageNotifier.DamageType.SKILL_DAMAGE, player.getLevel(), true, ((SkillData.Entry) skl.entries.get(i)).value);
	            	 }

                            // Set for every type 6 entry that passes the check, so the end
                            // messages and packet follow even when no damage was shown.
                            flg = true;
            }

         }

		// The end messages go to chat channels 8 and 10, and the packet carries ch with from.
		if (flg)
		{
			String mess = String.format(ISFramework.getString("skill_reflect") );
                        ChatLog.getInstance().addMessage(8, 0, mess + ISFramework.getString("skill_end_effect") );

            String mess2 = String.format(ISFramework.getString("format_skill_end"), player.getName() );
            ChatLog.getInstance().addMessage(10, 0, mess2);

			PacketSender.getInstance().send(ch, from);
		}

        }
catch(Exception e){
    ErrorLogger.log(e , "skl = "+ skl.name);
}
	}


    /**
     * Target resolved for one skill entry.
     */
    private class EffectEntry {
        /** Acting side of the entry. */
        public Combatant source;
        /** Side the entry applies to. */
        public Combatant target;
        public int power;
        /** Kind of target, 0 when nothing applies. */
        public int kind;
        public int count;
        /** Flags passed on to the damage display. */
        public byte flags;

        /**
         * source and target start as fresh objects, so reading them never gives null. kind 0 marks
         * "nothing applies", which the apply methods skip.
         */
        public EffectEntry() {
            source = new Combatant();
            target = new Combatant();
            power = 0;
            kind =  0;
            count =  0;
            flags =  0;
        }

    }

}
