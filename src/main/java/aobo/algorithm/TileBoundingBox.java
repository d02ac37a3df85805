/*
 * Edge latitudes and longitudes, in degrees, of one map tile.
 */
package aobo.algorithm;

public class TileBoundingBox {

	public double south;
	public double north;
	public double east;
	public double west;

}
