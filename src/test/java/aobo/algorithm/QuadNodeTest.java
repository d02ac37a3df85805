/*
 * Checks QuadNode as a point tree. A range query must return the points kept at inner nodes as
 * well as those at leaves. insertData must refuse points outside the box or on its maximum edges,
 * keep points at a node up to its capacity, and pass the next point to the child quadrant that
 * holds it.
 */
package aobo.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class QuadNodeTest {

    /**
     * The point's data is its coordinates as text, for example "3.0,1.0" for (3, 1), so results
     * can be sorted and compared as strings.
     */
    private static QuadNodeData point(double x, double y) {
        return QuadNode.nodeDataMake(x, y, x + "," + y);
    }

    @Test
    public void rangeQueryFindsPointsAtInnerNodesAndLeaves() {
        // capacity 1: the root keeps the first point, the rest go down the tree
        QuadNode root = QuadNode.buildNodeTreeWithData(Arrays.asList(
                point(1, 1), point(2, 2), point(3, 1), point(8, 8), point(60, 60)),
                QuadNode.boundingBoxMake(0, 0, 100, 100), 1);
        List<Object> found = new ArrayList<>();
        root.gatherDataInRange(QuadNode.boundingBoxMake(0, 0, 10, 10), d -> found.add(d.data));
        // Sorting with null uses natural order, so the check does not rest on the order in which
        // the tree is walked.
        found.sort(null);
        assertEquals(Arrays.asList("1.0,1.0", "2.0,2.0", "3.0,1.0", "8.0,8.0"), found);
    }

    @Test
    public void insertRefusesOutsideAndMaxEdgesAndPassesOverflowToChildren() {
        QuadNode root = new QuadNode(QuadNode.boundingBoxMake(0, 0, 10, 10), 2);
        assertFalse(root.insertData(point(-1, 5)));
        // x equal to xf, or y equal to yf, counts as outside, while (0, 0) on the minimum corner
        // is accepted below.
        assertFalse(root.insertData(point(10, 5)));
        assertFalse(root.insertData(point(5, 10)));
        assertTrue(root.insertData(point(0, 0)));
        assertTrue(root.insertData(point(9, 9)));
        QuadNodeData third = point(7, 2);
        assertTrue(root.insertData(third));
        assertEquals(2, root.count);
        // With x over 5 and y under 5, (7, 2) lands in southEast, so in this tree a smaller y is
        // south.
        assertSame(third, root.southEast.points.get(0));
        assertEquals(0, root.southWest.count + root.northWest.count + root.northEast.count);
    }
}
