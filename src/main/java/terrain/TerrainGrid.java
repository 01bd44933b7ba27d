package terrain;

public class TerrainGrid {
}
