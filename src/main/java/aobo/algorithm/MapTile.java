/*
 * Converts slippy-map tile indices at zoom z, where 2^z tiles span each axis, to Web Mercator tile
 * edges in degrees.
 */
package aobo.algorithm;

public class MapTile {

	public static TileBoundingBox tile2boundingBox(final int x, final int y, final int zoom) {
		TileBoundingBox bb = new TileBoundingBox();
		bb.north = tile2lat(y, zoom);
		bb.south = tile2lat(y + 1, zoom);
		bb.west = tile2lon(x, zoom);
		bb.east = tile2lon(x + 1, zoom);
		return bb;
	}

	public static double tile2lon(int x, int z) {
		// x = 1 at z = 1 gives 1/2 * 360 - 180 = 0.
		return x / Math.pow(2.0, z) * 360.0 - 180;
	}

	public static double tile2lat(int y, int z) {
		double n = Math.PI - (2.0 * Math.PI * y) / Math.pow(2.0, z);
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}

}
