/*
 * A Point3 that carries a colour, each channel defaulting to 255, and the reciprocal of depth;
 * toString prints the position, the colour and that reciprocal.
 */
package unnamed;

public class ColoredPoint extends Point3
{

	public float red = 255.0F;
	public float green = 255.0F;
	public float blue = 255.0F;
	// One over the vertex's Z coordinate
	public float invZ;
	@Override
	public String toString()
	{
		return "pos("+super.posX+","+super.posY+","+super.posZ+")"
			+" color("+this.red+","+this.green+","+this.blue+")"
			+" ooz("+this.invZ+")";

	}
	public ColoredPoint()
	{
	}
	public ColoredPoint(float x,float y,float z)
	{
		super.posX=x;
		super.posY=y;
		super.posZ=z;
	}

}
