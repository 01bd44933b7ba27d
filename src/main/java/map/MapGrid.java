package map;

public class MapGrid {
}
