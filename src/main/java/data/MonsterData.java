package data;

public class MonsterData {
}
