package map;

public class Terrain {
    public static Terrain getInstance() { return null; }
}
