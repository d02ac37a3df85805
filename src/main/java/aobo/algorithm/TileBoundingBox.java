package aobo.algorithm;

/**
 * Tile edges in degrees, filled by MapTile.tile2boundingBox.
 */
public class TileBoundingBox {

	double south;
	double north;
	double east;
	double west;

}
