/*
 * Shows an image centred on a point. The image is revealed from the top down as age grows, then
 * hidden again as age falls back to zero, and the sprite is then finished; hitTest reports points
 * near the centre while it is unfinished.
 */
package unnamed;

import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public class ImageSprite extends Applet
{
	public Image img;
	public int centerX;
	public int centerY;
	public int width;
	public int height;
	public int left;
	public int top;
	public int depth;
	public int age;
	public int step=1;
	public boolean finished=false;
	public Rectangle draw(Graphics gfx)
				{
					// the visible strip grows with the sprite's age
					Graphics g=gfx.create(0,top,560,Math.min(age*3,height));
					g.drawImage(img,left,0,this);
					g.dispose();
						return new Rectangle(left,top,width,height);

				}
	public ImageSprite(int x,int y,Image img,int depth)
				{
					this.width=img.getWidth(this);
					this.height=img.getHeight(this);

					this.centerX=x;
					this.centerY=y;
					this.left=centerX-this.width/2;
					this.top=centerY-this.height/2;
					this.depth=depth;
					this.img=img;
				}
	public void update()
				{
						age+=step;
						// Age climbs to 81 and then counts back down, so finished is set on the
						// 162nd update.
						if (age>80) step=-1;
						if(age==0) finished=true;
				}
	public boolean hitTest(int x,int y)
				{
					// The bounds are strict, so a hit must lie within 12 pixels of the centre on
					// each axis.
					if(finished==false && Math.abs(x-centerX)<13 && Math.abs(y-centerY)<13)
						{
						return true;
						}
					return false;
				}

}
