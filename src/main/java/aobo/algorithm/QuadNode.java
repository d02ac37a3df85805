/*
 * Point quadtree: each node stores up to bucketCapacity points in its own list, then splits once
 * into four children and sends later points down to them. Points stored before the split stay in
 * the parent, so data sits at every level of the tree. Range search starts at a node, skips whole
 * subtrees whose box misses the query and hands each point it finds to a callback.
 */
package aobo.algorithm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuadNode implements Serializable {
	private static final long serialVersionUID = 1L;
	public QuadNode northWest = null;
	public QuadNode northEast = null;
	public QuadNode southWest = null;
	public QuadNode southEast = null;
	public BoundingBox boundingBox = null;
	public int bucketCapacity = 0;
	/**
	 * Kept equal to points.size() by insertData; gatherDataInRange reads only this many entries.
	 */
	public int count = 0;
	public ArrayList<QuadNodeData> points = null;

	public QuadNode(BoundingBox bounding, int bucket) {
		boundingBox = bounding;
		bucketCapacity = bucket;
		count = 0;
		points = new ArrayList<QuadNodeData>();
		points.ensureCapacity(bucket);
	}

	public void outputBounding() {
		if (southWest == null) {
			System.out.println(boundingBox.x0 + ":" + boundingBox.y0 + ":" + boundingBox.xf + ":" + boundingBox.yf);
		}
		else {
			System.out.println("SouthWest:" + southWest.boundingBox.x0 + ":" + southWest.boundingBox.y0 + ":" + southWest.boundingBox.xf + ":" + southWest.boundingBox.yf);
			System.out.println("SoutEast:" + southEast.boundingBox.x0 + ":" + southEast.boundingBox.y0 + ":" + southEast.boundingBox.xf + ":" + southEast.boundingBox.yf);
			System.out.println("NorthWest" + northWest.boundingBox.x0 + ":" + northWest.boundingBox.y0 + ":" + northWest.boundingBox.xf + ":" + northWest.boundingBox.yf);
			System.out.println("NorthEast:" + northEast.boundingBox.x0 + ":" + northEast.boundingBox.y0 + ":" + northEast.boundingBox.xf + ":" + northEast.boundingBox.yf);
		}
	}

	/**
	 * Halves each axis at its midpoint, e.g. x 0..10 and y 0..4 split at (5, 2); every child gets
	 * the same capacity. The null check on southWest in insertData limits this to one call per
	 * node.
	 */
	public void subdivideMe() {
		double newX = (boundingBox.xf + boundingBox.x0) / 2.0;
		double newY = (boundingBox.yf + boundingBox.y0) / 2.0;
		BoundingBox newBB = new BoundingBox(boundingBox.x0, boundingBox.y0, newX, newY);
		southWest = new QuadNode(newBB, bucketCapacity);
		newBB = new BoundingBox(newX, boundingBox.y0, boundingBox.xf, newY);
		southEast = new QuadNode(newBB, bucketCapacity);
		newBB = new BoundingBox(boundingBox.x0, newY, newX, boundingBox.yf);
		northWest = new QuadNode(newBB, bucketCapacity);
		newBB = new BoundingBox(newX, newY, boundingBox.xf, boundingBox.yf);
		northEast = new QuadNode(newBB, bucketCapacity);
	}

	/**
	 * Fills the local bucket first, then tries the children in a fixed order. Half-open
	 * containment puts a point on a split line into just one child, so at most one child accepts
	 * it. Capacity must be at least 1, otherwise a full node keeps splitting without end.
	 */
	public boolean insertData(QuadNodeData data) {
		if (!boundingBoxContainData(boundingBox, data)) {
			return (false);
		}
		else if (count < bucketCapacity) {
			points.add(data);
			count++;
			return (true);
		}
		else {
			if (southWest == null) {
				subdivideMe();
			}
			if (southWest.insertData(data)) {
				return (true);
			}
			if (southEast.insertData(data)) {
				return (true);
			}
			if (northWest.insertData(data)) {
				return (true);
			}
			if (northEast.insertData(data)) {
				return (true);
			}
		}
		return (false);
	}

	/**
	 * Half-open test: x0 and y0 count as inside, xf and yf do not, so a point exactly on the max
	 * edge is rejected.
	 */
	public static boolean boundingBoxContainData(BoundingBox bb, QuadNodeData data) {
		boolean inX = (bb.x0 <= data.x) && (data.x < bb.xf);
		boolean inY = (bb.y0 <= data.y) && (data.y < bb.yf);
		return (inX && inY);
	}

	public void gatherDataInRange(BoundingBox range, QuadNodeReturnInterface qnri) {
		if (!boundingBoxIntersectBoundingBox(boundingBox, range)) {
			return;
		}
		for (int i = 0; i < count; i++) {
			if (boundingBoxContainData(range, points.get(i)))
				qnri.processDataReturn(points.get(i));
		}
		if (southWest == null) {
			return;
		}
		southWest.gatherDataInRange(range, qnri);
		southEast.gatherDataInRange(range, qnri);
		northWest.gatherDataInRange(range, qnri);
		northEast.gatherDataInRange(range, qnri);
	}

	/**
	 * insertData's result is ignored, so points outside bounding are dropped without notice.
	 */
	public static QuadNode buildNodeTreeWithData(List<QuadNodeData> initialData, BoundingBox bounding, int bucketCapacity) {
		QuadNode qn0 = new QuadNode(bounding, bucketCapacity);
		for (QuadNodeData data : initialData) {
			qn0.insertData(data);
		}
		return (qn0);
	}

	/**
	 * Closed test, so boxes that only touch along an edge count as intersecting.
	 */
	public static boolean boundingBoxIntersectBoundingBox(BoundingBox b1, BoundingBox b2) {
		return (b1.x0 <= b2.xf && b1.xf >= b2.x0 && b1.y0 <= b2.yf && b1.yf >= b2.y0);
	}

	public static QuadNodeData nodeDataMake(double x, double y, Serializable obj) {
		return new QuadNodeData(x, y, obj);
	}

	public static BoundingBox boundingBoxMake(double x0, double y0, double xf, double yf) {
		return new BoundingBox(x0, y0, xf, yf);
	}

}
