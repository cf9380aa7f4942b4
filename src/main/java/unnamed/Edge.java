/*
 * A segment between two vertices that lie in the z = 0 plane.
 */
package unnamed;

public class Edge
{
	public Vertex start;
	public Vertex end;
	public Edge(float x1, float y1, float x2, float y2)
	{
		this.start = new Vertex(x1, y1, 0.0F);
		this.end = new Vertex(x2, y2, 0.0F);
	}

}
