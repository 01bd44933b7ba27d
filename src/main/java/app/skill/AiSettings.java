/*
 * Defines the choices that make up one AI rule (whom it acts for, a trigger condition, a target
 * and an action) and bundles them in AiRule. Parallel string arrays give one key per enum
 * constant, in declaration order. Static helpers turn a skill number from 0 to 7 into a skill id,
 * a range and a unit-target flag, and turn a skill id into a tier, asking BattleEffectHandler for
 * skill power on three ids.
 */
package app.skill;

public abstract class AiSettings
{
	/**
	 * targetNames holds one key per constant, in this order, so a constant's ordinal() picks its
	 * key.
	 */
	public enum AiTargetType
	{
		TARGET_MYSELF,
		TARGET_PLAYER,
		TARGET_ENEMY,
		TARGET_UNIT_1,
		TARGET_UNIT_2,
		TARGET_UNIT_3,
	}
	
	/**
	 * Holds the same choices as AiTargetType without TARGET_ENEMY, and pairs by position with
	 * targetNamesNoEnemy.
	 */
	public enum AiAllyTargetType
	{
		TARGET_MYSELF,
		TARGET_PLAYER,
		TARGET_UNIT_1,
		TARGET_UNIT_2,
		TARGET_UNIT_3,
	}

	/**
	 * The HP_UNDER constants step by ten from 10 to 90, and conditionNames holds one key per
	 * constant, all 18, in the same order.
	 */
	public enum AiConditionType
	{
		CONDITION_NEAR,
		CONDITION_FAR,
		CONDITION_ALWAYS,
		CONDITION_HP_UNDER_10,
		CONDITION_HP_UNDER_20,
		CONDITION_HP_UNDER_30,
		CONDITION_HP_UNDER_40,
		CONDITION_HP_UNDER_50,
		CONDITION_HP_UNDER_60,
		CONDITION_HP_UNDER_70,
		CONDITION_HP_UNDER_80,
		CONDITION_HP_UNDER_90,
		CONDITION_NEAR_FRAIL,
		CONDITION_FAR_FRAIL,
		CONDITION_NEAR_STRONG,
		CONDITION_FAR_STRONG,
		CONDITION_MAXIMUM_HP_ENEMY,
		CONDITION_MINIMUM_HP_ENEMY,
	}
	
	public enum AiActionType
	{
		ACTION_ATTACK,
		ACTION_APPROACH,
		ACTION_DISENGAGE,
		ACTION_USE_SKILL_1,
		ACTION_USE_SKILL_2,
		ACTION_USE_SKILL_3,
		ACTION_USE_SKILL_4,
		ACTION_WAIT,
	}
	
	/**
	 * Only the rule id can change after construction, through setRuleId.
	 */
	public static class AiRule
	{
		private int ruleId;
		private String ruleName;
		private AiAllyTargetType allyTarget;
		private AiConditionType condition;
		private AiTargetType targetType;
		private AiActionType action;
		
		public AiRule(int ruleId, String ruleName, AiAllyTargetType allyTarget, AiConditionType condition
				, AiTargetType targetType, AiActionType action)
		{
			this.ruleId = ruleId;
			this.ruleName = ruleName;
			this.allyTarget = allyTarget;
			this.condition = condition;
			this.targetType = targetType;
			this.action = action;
		}
		
		public AiActionType getAction()
		{
			return action;
		}
		
		public AiTargetType getTargetType()
		{
			return targetType;
		}

		public AiConditionType getCondition()
		{
			return condition;
		}

		public AiAllyTargetType getAllyTarget()
		{
			return allyTarget;
		}

		public int getRuleId()
		{
			return ruleId;
		}

		public String getRuleName()
		{
			return ruleName;
		}

		public void setRuleId(int ruleId)
		{
			this.ruleId = ruleId;
		}
	}

	/**
	 * Numbers 2 and 5 share 3.5, and any number without a case, such as 0 or 6, falls through to
	 * 3.3.
	 */
	public static float getRange(int skillNo)
	{
		switch(skillNo)
		{
			case 1:
				return 3.8f;
			case 2:
			case 5:
				return 3.5f;
			case 4:
				return 2.3f;
			case 3:
				return 2.8f;
			case 7:
				return 2.0f;
		}
		
		return 3.3f;
	}
	
	/**
	 * Each of 0 to 7 maps to a distinct id, and any other number gives 0; numbers 3, 4, 5 and 7
	 * give exactly the ids in skillIds.
	 */
	public static int getSkillId(int skillNo)
	{
		switch(skillNo)
		{
			case 0:
				return 7323;
			case 1:
				return 7328;
			case 2:
				return 7330;
			case 3:
				return 7398;
			case 4:
				return 7399;
			case 5:
				return 7400;
			case 6:
				return 7411;
			case 7:
				return 7476;
		}
		
		return 0;
	}
	
	/**
	 * Ids 7398, 7399 and 7400 run the same check: a skill power of 2 or more gives tier 4,
	 * otherwise 3. So getSkillTier(getSkillId(3)) looks up 7398 and returns 3 at power 1; 7411 is
	 * tier 0, 7476 is 4, and any other id, 0 included, is 3.
	 */
	public static int getSkillTier(int skillId)
	{
		switch(skillId)
		{
			case 7398:
			{
				int skillLevel = BattleEffectHandler.getInstance().getSkillPower(skillId);
				if(skillLevel >= 2)
					return 4;
				
				return 3;
			}
			
			case 7399:
			{
				int skillLevel = BattleEffectHandler.getInstance().getSkillPower(skillId);
				if(skillLevel >= 2)
					return 4;
				
				return 3;
			}
			
			case 7400:
			{
				int skillLevel = BattleEffectHandler.getInstance().getSkillPower(skillId);
				if(skillLevel >= 2)
					return 4;
				
				return 3;
			}
			
			case 7411:
				return 0;
				
			case 7476:
				return 4;
				
			default:
				return 3;
		}
	}
	
	/**
	 * True for the same four numbers whose ids form skillIds.
	 */
	public static boolean isUnitTarget(int skillNo)
	{
		return skillNo == 3 || skillNo == 4 || skillNo == 5 || skillNo == 7;
	}

	/**
	 * Keys in AiAllyTargetType order; the key at the TARGET_PLAYER position is ai_target_summoner.
	 */
	public static final String[] targetNamesNoEnemy =
	{
		"ai_target_myself",
		"ai_target_summoner",
		"ai_target_unit_1",
		"ai_target_unit_2",
		"ai_target_unit_3",
	};
	
	public static final String[] targetNames =
	{
		"ai_target_myself",
		"ai_target_summoner",
		"ai_target_enemy",
		"ai_target_unit_1",
		"ai_target_unit_2",
		"ai_target_unit_3",
	};
	
	public static final String[] conditionNames = 
	{
		"ai_condition_near",
		"ai_condition_far",
		"ai_condition_always",
		"ai_condition_hp_under_10",
		"ai_condition_hp_under_20",
		"ai_condition_hp_under_30",
		"ai_condition_hp_under_40",
		"ai_condition_hp_under_50",
		"ai_condition_hp_under_60",
		"ai_condition_hp_under_70",
		"ai_condition_hp_under_80",
		"ai_condition_hp_under_90",
		"ai_condition_near_frail",
		"ai_condition_far_frail",
		"ai_condition_near_strong",
		"ai_condition_far_strong",
		"ai_condition_maximum_hp_enemy",
		"ai_condition_minimum_hp_enemy",
	};
	
	public static final String[] actionNames = 
	{
		"ai_action_attack",
		"ai_action_approach",
		"ai_action_disengage",
		"ai_action_use_skill_1",
		"ai_action_use_skill_2",
		"ai_action_use_skill_3",
		"ai_action_use_skill_4",
		"ai_action_wait",
	};
	
	public static final int[] skillIds = 
	{
		7398,
		7399,
		7400,
		7476,
	};
}
