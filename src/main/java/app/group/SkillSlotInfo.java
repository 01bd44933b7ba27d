package app.group;

public class SkillSlotInfo {
}
