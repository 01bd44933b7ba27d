package data;

/**
 * Monster master row for a map (NativeConnection.getMonsterData): the model id, which names the
 * model file "mob_<modelId>.d4d".
 */
public class MonsterData {
    public int modelId;
}
