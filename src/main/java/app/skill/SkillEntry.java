package app.skill;

public class SkillEntry {
}
