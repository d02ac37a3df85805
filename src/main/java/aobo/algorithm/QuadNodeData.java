/*
 * A point's x and y coordinates plus any serializable payload, stored as one quadtree entry.
 */
package aobo.algorithm;

import java.io.Serializable;

public class QuadNodeData implements Serializable {
	private static final long serialVersionUID = 1L;

	public double x, y;
	public Serializable data;

	public QuadNodeData(double x, double y, Serializable object) {
		this.x = x;
		this.y = y;
		data = object;
	}

}
