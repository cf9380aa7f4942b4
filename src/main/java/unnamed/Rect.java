/*
 * An axis-aligned rectangle that keeps its four sides as edges running in turn round its outline,
 * each edge starting where the previous one ends.
 */
package unnamed;

public class Rect
{
	public float x;
	public float y;
	public float width;
	public float height;
	public Edge top;
	public Edge right;
	public Edge bottom;
	public Edge left;
	public Rect(float x, float y, float width, float height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.top = new Edge(this.x, this.y, this.x + this.width, this.y);
		this.right = new Edge(this.x + this.width, this.y, this.x + this.width, this.y + this.height);
		this.bottom = new Edge(this.x + this.width, this.y + this.height, this.x, this.y + this.height);
		this.left = new Edge(this.x, this.y + this.height, this.x, this.y);
	}

	public void centerIn(Rect target)
	{
		// The cast applies to the difference before the shift, so halving rounds down to a whole
		// number: a target width of 100 and an own width of 31 give 69 >> 1 = 34, and target.x is
		// then added.
		this.x = (int) (target.width - this.width) >> 1;
		this.y = (int) (target.height - this.height) >> 1;
		this.x += target.x;
		this.y += target.y;
		// Each edge holds its own vertices, so all four are rebuilt from the moved corner.
		this.top = new Edge(this.x, this.y, this.x + this.width, this.y);
		this.right = new Edge(this.x + this.width, this.y, this.x + this.width, this.y + this.height);
		this.bottom = new Edge(this.x + this.width, this.y + this.height, this.x, this.y + this.height);
		this.left = new Edge(this.x, this.y + this.height, this.x, this.y);
	}


}
