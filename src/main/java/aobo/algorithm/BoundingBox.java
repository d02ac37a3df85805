package aobo.algorithm;

import java.io.Serializable;

/**
 * Axis-aligned box from (x0, y0) to (xf, yf), as QuadNode splits and queries it.
 */
public class BoundingBox implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Fields are public and mutable, and nothing here checks that x0 <= xf or y0 <= yf.
	 */
	public double x0, y0, xf, yf;

	public BoundingBox(double x0, double y0, double xf, double yf) {
		this.x0 = x0;
		this.y0 = y0;
		this.xf = xf;
		this.yf = yf;
	}

}
