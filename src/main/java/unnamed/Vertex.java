/*
 * A ColoredPoint whose constructors pass a position, or none, on to its superclass.
 */
package unnamed;

public class Vertex extends ColoredPoint
{
	public Vertex(float x, float y, float z)
	{
		super(x,y,z);
	}
	public Vertex()
	{
		super();
	}
}
