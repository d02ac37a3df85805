/*
 * Checks the tile-to-box conversion of MapTile at zoom 0 and 1, and that the four edge fields of
 * TileBoundingBox are public.
 */
package aobo.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Modifier;

import org.junit.Test;

public class MapTileTest {

    private static final double MAX_LAT = 85.0511287798;

    private static void assertBox(TileBoundingBox b, double north, double south, double west, double east) {
        assertEquals(north, b.north, 1e-9);
        assertEquals(south, b.south, 1e-9);
        assertEquals(west, b.west, 1e-9);
        assertEquals(east, b.east, 1e-9);
    }

    @Test
    public void tileBoundingBoxAtZoomZeroAndOne() {
        // Zoom 0 has one tile covering the full longitude range and the latitudes from minus to
        // plus MAX_LAT. At zoom 1 the tile checked next is the north-east quarter: longitude 0 to
        // 180, latitude 0 to MAX_LAT.
        assertBox(MapTile.tile2boundingBox(0, 0, 0), MAX_LAT, -MAX_LAT, -180, 180);
        // x picks the longitude, y the latitude
        assertBox(MapTile.tile2boundingBox(1, 0, 1), MAX_LAT, 0, 0, 180);
    }

    @Test
    public void tileEdgesArePublic() throws Exception {
        // getField finds only public fields, so an edge that is not public fails with
        // NoSuchFieldException before the assertion runs.
        for (String edge : new String[] {"south", "north", "east", "west"}) {
            assertTrue(edge, Modifier.isPublic(TileBoundingBox.class.getField(edge).getModifiers()));
        }
    }
}
