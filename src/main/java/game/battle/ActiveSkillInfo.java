package game.battle;

// SKELETON ActiveSkillInfo
public class ActiveSkillInfo {
}
