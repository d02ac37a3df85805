/*
 * Callback that receives each point a quadtree range search finds.
 */
package aobo.algorithm;

public interface QuadNodeReturnInterface {

	public void processDataReturn(QuadNodeData data);

}
