package effect;

/**
 * Movement effects that actors play (ActorRegistry.startMove / attachEffect).
 */
public enum EffectType {
    EFFECT_BANDER_SNATCH,
    EFFECT_PHANTOM_STEP,
    EFFECT_VENOMA_DANCE,
    EFFECT_SCHNELL_FANG,
    EFFECT_FLASH_KNOCK
}
