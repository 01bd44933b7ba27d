package app.skill;

public class EffectList {
}
