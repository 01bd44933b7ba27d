package effect;

public enum EffectType {
}
