/*
 * A serializable 3D position of three floats, all zero by default; toString prints them in
 * parentheses.
 */
package unnamed;

import java.io.Serializable;

public class Point3 implements Serializable
{

	public float posX;
	public float posY;
	public float posZ;

	public Point3()
	{
		this.posZ = 0.0F;
		this.posX = 0.0F;
		this.posY = 0.0F;
	}
	public String toString()
	{
		return "("+this.posX + " " + this.posY + " " + this.posZ+")";
	}

}
