/*
 * Draws a text label centred on a point. On each update the label rises one pixel and darkens, and
 * it flickers between two colours by frame parity until it is marked finished.
 */
package unnamed;

import java.applet.Applet;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class FadingText extends Applet
{
	public int left;
	public int top;
	public int width;
	public int height;
	public int ascent;
	public int speed=1;
	public boolean finished=false;
	public String text;
	public int frame;
	public Color colorA;
	public Color colorB;
	public Rectangle draw(Graphics g)
				{
					if((frame&1)==0)
					{
						g.setColor(colorA);
					}
					else
					{
						g.setColor(colorB);
					}
					g.drawString(text,left,top+ascent);
					return new Rectangle(left,top,width,height);

				}
	public FadingText(int x,int y,String text,Graphics g,Color colPlain,Color colBold)
				{
					this.colorA=colPlain;
					this.colorB=colBold;
					FontMetrics fm=g.getFontMetrics();
					this.text=text;
					this.width=fm.stringWidth(this.text);
					this.height=fm.getHeight();
					this.ascent=fm.getAscent();
					this.left=x-width/2;
					this.top=y-height/2;
				}
	public void update()
				{
						// frame goes up first, so the colour darkened below is the one the next
						// draw uses, since even frames draw with colorA.
						this.frame++;
						// Set on the 19th update; by then colorA has been darkened 9 times and
						// colorB 10 times, each time by up to 15 per channel.
						if(this.frame>18) finished=true;
						top--;
						int step=15;
						// darken the two colours alternately
						if((this.frame&1)==0) this.colorA=new Color(Math.max(this.colorA.getRed()-step,0),Math.max(colorA.getGreen()-step,0),Math.max(colorA.getBlue()-step,0));
						else this.colorB=new Color(Math.max(this.colorB.getRed()-step,0),Math.max(colorB.getGreen()-step,0),Math.max(colorB.getBlue()-step,0));
				}

}
