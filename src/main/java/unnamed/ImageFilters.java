package unnamed;

import java.applet.Applet;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

/**
 *   Class for all image filtering functions.
 * */
public class ImageFilters extends Applet{

	/**
	 *    Creates an image copy of the source image cropped to supplied bounding 
	 *    box. Nothing more.
	 * 
	 * @param src The source image for cropping out a region.
	 * @param x0 Starting x from source.
	 * @param y0 Starting y from source.
	 * @param w Width of bounding box.
	 * @param h Height of bounding box.
	 * @return The cropped image.
	 */
	public Image crop(Image src,int x0,int y0,int w,int h){
		// The box must lie inside the source, because source pixels are read without bounds
		// checks. For example, x0=10, y0=5 first reads source index 10+5*width.
		int pixels[]=getPixels(src);
		int scrWidth=src.getWidth(this);
		int newb[]=new int[w*h];
		int cPixel=0;
		for(int y=0;y<h;y++){
			for (int x=0;x<w;x++){
				int srcX=x0+x;
				int srcY=y0+y;
				if(x<w&&y<h){
					newb[cPixel]=pixels[srcX+srcY*scrWidth];
					cPixel++;
				}
			}							
		}
		return fromPixels(newb,w,h);			
	}
	
	/**
	 * angle is in degrees, and 57.2957795130823301 is degrees per radian. Each output position is
	 * mapped back to the source, so the result has no holes. Positions that fall outside the
	 * source stay 0, fully transparent.
	 */
	public Image rotate(Image src,int angle,boolean expand){
		int pixels[]=getPixels(src);
		int w=src.getWidth(this);
		int h=src.getHeight(this);
		int maxwidth=w;
		int maxheight=h;
		double angrad=angle/57.2957795130823301;
		double cosrot=Math.cos(angrad);
		double sinrot=Math.sin(angrad);
		int hh=h/2;
		int hw=w/2;
		// With expand, the canvas grows to the bounding box of the rotated corners: a 100x50 image
		// at 90 degrees becomes 50x100. Without it the canvas keeps the source size and the
		// corners are cut off.
		if(expand){
			// Bounding box of the four rotated corners
			int p=0;
			double ch[]=new double[4];
			double cw[]=new double[4];
			ch[p]=-hh;
			cw[p++]=-hw;
			ch[p]=-hh;
			cw[p++]=hw;
			ch[p]=hh;
			cw[p++]=-hw;
			ch[p]=hh;
			cw[p++]=hw;
			int maxx=0;
			int maxy=0;
			for(int t=0;t<4;t++){
				int xt=Math.abs((int)Math.round((cw[t]*cosrot)-(ch[t]*sinrot)));
				int yt=Math.abs((int)Math.round((ch[t]*cosrot)+(cw[t]*sinrot)));
				if(xt>maxx)
					maxx=xt;
				if(yt>maxy)
					maxy=yt;
			}
			maxwidth=maxx*2;
			maxheight=maxy*2;
		}
		int newb[]=new int[maxwidth*maxheight];
		int cPix=0;
		for(int yy=-maxheight/2;yy<maxheight/2;++yy){
			for(int xx=-maxwidth/2;xx<maxwidth/2;++xx){				
				int srcx = (int)Math.round(xx*cosrot-yy*sinrot)+hw;
				int srcy = (int)Math.round(yy*cosrot+xx*sinrot)+hh;
				if(srcx>=0&&srcx<w&&srcy>=0&&srcy<h){					
					newb[cPix++]=pixels[srcx+w*srcy];
				}else{				
					// Out-of-range positions still advance the index, which keeps the rows
					// aligned.
					cPix++;
				}
			}			
		}	
		return fromPixels(newb,maxwidth,maxheight);
	}

	/**
	 * This method creates an image from the array pixel. The dimensions are needed
	 * to place the values correctly.
	 *
	 * @param pixels The pixelarray.
	 * @param width	 The width of the image.
	 * @param height The height of the image.
	 * @return	     A new image.
	 */
	public Image fromPixels(int []pixels,int width,int height){
		// The array is read from offset 0 with scan length width, so it must hold width*height
		// values.
		Image n=createImage(new MemoryImageSource(width,height,pixels,0,width));
		// Starts producing the image now rather than at first draw.
		prepareImage(n,this);
		return n;
	}
	
	/**
	 *   Applies a shadow on the supplied image.
	 * 
	 * @param src The source image.
	 * @param size The size of the shadow.
	 * @param trans The transparency of the shadow in the interval 0-100.
	 * @return The image with shadow.
	 */
	public Image addShadow(Image src,int size,int trans){
		// A size of 0 means the default 4-pixel offset.
		if(size==0)
			size=4;
		int col=255;
		trans=Math.min(Math.max(trans,0),100);
		// trans is inverted into opacity. trans 40 gives 255-102=153 in the alpha byte with RGB
		// zero, which is a black shadow.
		col=255-(col*trans/100);
		col=col<<24;
		int pixels[]=getPixels(src);
		int scrWidth=src.getWidth(this);
		int srcHeight=src.getHeight(this);
		int newb[]=new int[(scrWidth+size)*(srcHeight+size)];
		int newW=scrWidth+size;
		int h=srcHeight;
		int i=0;
		// The shadow of row y lands on row y+size, and that row's own pixels are written later, so
		// opaque pixels always cover the shadow. Only pixels with nonzero alpha are copied or cast
		// a shadow. The rest of the canvas stays transparent.
		for(int y=0;y<h;){
			int yy=(y+size)*newW;
			int sy=y*newW;
			for(int x=0;x<scrWidth;++x){
				int argb=pixels[i++];
				if((argb&0xFF000000)!=0){
					newb[x+size+yy]=col;
					newb[x+sy]=argb;
				}
			}
			++y;
		}
		return fromPixels(newb,newW,srcHeight+size);
	}

	/**
	 * This method blends two images with a supplied alpha level. The fourth and
	 * fifth parameters denote the x and y offset of the images. 
	 *
	 * @param scr1 The first image.
	 * @param scr2 The second image.
	 * @param alpha The alpha level.
	 * @param x The x offset.
	 * @param y The y offset.
	 * @return The new image.
	 */
	public Image blend(Image scr1,Image scr2,int alpha,int x,int y){
		// If one image is null the other is returned unchanged. If both are null, the result is
		// null.
		if(scr1!=null&&scr2!=null){
			int pixels1[]=getPixels(scr1);
			int pixels2[]=getPixels(scr2);
			int ax1=0;
			int ay1=0;
			int ax2=0;
			int ay2=0;
			int width1=scr1.getWidth(this);
			int height1=scr1.getHeight(this);
			int width2=scr2.getWidth(this);
			int height2=scr2.getHeight(this);
			// This first pass only sizes the canvas. x and y place scr1 relative to scr2, and any
			// overhang widens the canvas. Example: width1=50, width2=100, x=70 gives an overhang
			// of 20 and a canvas 120 wide.
			if(x<=0)
				ax1=Math.abs(x);
			else{
				if(x+width1>width2){
					ax1=x+width1-width2;
				}
			}
			if(y<=0)
				ay1=Math.abs(y);
			else{
				if(y+height1>height2){
					ay1=y+height1-height2;
				}
			}
			int neww=Math.max(width1,width2)+ax1;
			int newh=Math.max(height1,height2)+ay1;

			int newb[]=new int[neww*newh];
			int newpix=0;
			// The offsets are then reused for placement. A positive offset shifts scr1, and a
			// negative one shifts scr2 the other way.
			if(y>0){
				ay2=0;
				ay1=y;
			}else{
				ay1=0;
				ay2=-y;
			}
			if(x>0){
				ax2=0;
				ax1=x;
			}else{
				ax1=0;
				ax2=-x;
			}
			// xx counts rows and i counts columns, while newpix walks the canvas in row order.
			for(int xx=0;xx<newh;++xx){
				for(int i=0;i<neww;++i){
					int argb1=0;
					int argb2=0;
					int x0=i-ax1;
					int y0=xx-ay1;
					if(x0>=0&&x0<width1 && y0>=0&&y0<height1)
						argb1=pixels1[x0+y0*width1];
					x0=i-ax2;
					y0=xx-ay2;
					if(x0>=0&&x0<width2 && y0>=0&&y0<height2)
						argb2=pixels2[x0+y0*width2];
					int a1=(argb1>>24)&0xFF;
					int r1=(argb1>>16)&0xFF;
					int g1=(argb1>>8) &0xFF;
					int b1=(argb1)    &0xFF;
					int a2=(argb2>>24)&0xFF;
					int r2=(argb2>>16)&0xFF;
					int g2=(argb2>>8) &0xFF;
					int b2=(argb2)    &0xFF;
					// Colors mix only where both pixels have nonzero alpha, with alpha as scr2's
					// weight in percent. Example: alpha 25, r1 200, r2 100 gives 25+150=175.
					// Otherwise scr1's pixel wins if it has alpha, else scr2's pixel is used.
					if(a1!=0&&a2!=0){
						int at=Math.max(a1,a2);
						int rt=(r2*alpha/100)+(r1*(100-alpha)/100);
						int gt=(g2*alpha/100)+(g1*(100-alpha)/100);
						int bt=(b2*alpha/100)+(b1*(100-alpha)/100);
						newb[newpix++]=(at<<24)+(rt<<16)+(gt<<8)+bt;
					}else{
						if(a1==0){
							newb[newpix++]=argb2;
						}else{
							newb[newpix++]=argb1;
						}
					}
				}
			}
			return fromPixels(newb,neww,newh);
		}else{
			if(scr1!=null)
				return scr1;
			else
				return scr2;
		}		
	}
	
	public Image extractAlpha(Image scr){
		int pixels[]=getPixels(scr);
		int width=scr.getWidth(this);
		int height=scr.getHeight(this);
		int newb[]=new int[width*height];
		for(int i=0;i<height*width;i++){
			// Only the alpha byte is kept, so every color becomes black.
			newb[i]=pixels[i]&0xFF000000;
		}
		return fromPixels(newb,width,height);
	}

	/**
	 * Supplementary method for waiting for the image data to load.
	 *
	 * @param image Source image.
	 */
	public void waitForLoad(Image image){
		// A null image returns at once. An interrupt ends the wait silently.
		if(image!=null){
			MediaTracker mt=new MediaTracker(this);
			mt.addImage(image,0);
			try{
				mt.waitForID(0);
			}catch(InterruptedException e){

			}
		}
	}
	
	public int[] getPixels(Image image){
		return grabPixels(image,false);
	}

	/**
	 * These fields hold at most one image and its pixels.
	 */
	public int pixelCache[];
	public Image cachedImage;

	/**
	 *   Obtains a handle to the data in the Image object, which is intended for
	 *   performing image manipulations.
	 * 
	 * @param i image
	 * @param cachePixels Remember this image and its pixel data; a later call with
	 * the same image returns the remembered data.
	 * @return The integer ARGB pixel data from the image.
	 */
	public int[] grabPixels(Image i,boolean cachePixels){
		// A cache hit is checked by identity and returns the same array, so changing the returned
		// pixels changes what later callers get. getPixels never stores into the cache, but it
		// still receives the cached array for the cached image.
		if (i == cachedImage)
			return pixelCache;		
		// Width and height are only valid after loading, so the wait must come first.
		waitForLoad(i);
		
		int w = i.getWidth(this);
		int h = i.getHeight(this);
		int[] pixels = new int[w * h];
		PixelGrabber pixelgrabber = new PixelGrabber(i, 0, 0, w, h, pixels, 0,	w);
		try {
			// Waits up to 1,000,000 ms for the grab.
			pixelgrabber.grabPixels(1000000);
		} catch (InterruptedException interruptedexception) {
			logError("Failed to grab pixels.");
		}
		if (cachePixels) {
			cachedImage = i;
			pixelCache = pixels;
		}
		return pixels;
	}
	
	
	/**
	 * Makes a gray scale image from a color image.
	 *
	 * @param scr The image.
	 * @return The gray scale image.
	 */
	public Image toGrayscale(Image scr){
		int pixels[]=getPixels(scr);
		int width=scr.getWidth(this);
		int height=scr.getHeight(this);
		int newb[]=new int[width*height];
		for(int i=0;i<width*height;++i){
			int argb=pixels[i];
			int r=(argb&0xFF0000)>>16;
			int g=(argb&0xFF00)>>8;
			int b=argb&0xFF;
			// Takes the plain average of the three channels and keeps alpha.
			int col=(r+g+b)/3;
			newb[i]=(argb&0xFF000000)+(col<<16)+(col<<8)+col;
		}
		return fromPixels(newb,width,height);
	}

	/**
	 * Makes the color of the upper left pixel transparent throughout the image.
	 *
	 * @param scr The source image.
	 * @return The transparent image.
	 */
	public Image colorKey(Image scr){
		int pixels[]=getPixels(scr);
		// Only the upper four bits of each channel are compared, so near colors are keyed too. For
		// example, 0xFF1A2B3C masks to 0x102030, and every pixel that masks to 0x102030 matches
		// it.
		int col=(pixels[0])&0xF0F0F0;
		int width=scr.getWidth(this);
		int height=scr.getHeight(this);
		int newb[]=new int[width*height];
		for(int i=0;i<width*height;++i){
			// Matching pixels keep their color but get alpha 0.
			if((pixels[i]&0xF0F0F0)==col)
				newb[i]=pixels[i]&0xFFFFFF;
			else
				newb[i]=pixels[i];
		}
		return fromPixels(newb,width,height);
	}

	public Image adjustColor(Image src,int alpha,int red,int green,int blue){
		// The arguments are percent changes: 0 keeps a channel, -100 zeroes it, and +50 scales it
		// by 1.5. Example: alpha 200 with +50 gives 300, which is clamped to 255.
		alpha+=100;
		red+=100;
		green+=100;
		blue+=100;
		int pixels[]=getPixels(src);
		int width=src.getWidth(this);
		int height=src.getHeight(this);
		int newb[]=new int[width*height];
		for(int i=0,cPixel=0;i<width*height;i++,cPixel++){
			int argb=pixels[cPixel];
			int a=(argb>>24)&0xFF;
			int r=(argb>>16)&0xFF;
			int g=(argb>>8)&0xFF;
			int b= argb &0xFF;
			a=Math.min(255,a*alpha/100);
			r=Math.min(255,r*red/100);
			g=Math.min(255,g*green/100);
			b=Math.min(255,b*blue/100);
			newb[i]=(a<<24)+(r<<16)+(g<<8)+b;
		}
		return fromPixels(newb,width,height);
	}

	public void logError(String msg){
		System.out.println("* Error: " + msg);
	}
	
	public Image emboss(Image scr,int amount,int r,int g,int b){
		r+=128;
		g+=128;
		b+=128;
		double angle=45;
		amount+=2;
		int pixels[]=getPixels(scr);
		int width=scr.getWidth(this);
		int height=scr.getHeight(this);
		int newb[]=new int[width*height];
		double angrad=angle/57.2957795130823301;
		// sin and cos of 45 degrees both round to 1, so z is width+1 and each pixel is compared
		// with its upper-left neighbor. With width 64, z=65.
		int z=(int)(Math.round(Math.sin(angrad))*width)+(int)Math.round(Math.cos(angrad));
		// Starting at width+1 keeps i-z at 0 or above.
		for(int i=width+1;i<width*height-width-1;++i){
			int argb=pixels[i];
			int origr=(argb&0xFF0000)>>16;
			int origg=(argb&0xFF00)>>8;
			int origb=argb&0xFF;
			argb=pixels[i-z];
			int rr=(argb&0xFF0000)>>16;
			int gg=(argb&0xFF00)>>8;
			int bb=argb&0xFF;		
			// Each channel is its base (argument plus 128) plus the neighbor difference times
			// amount+2, clamped to 0..255. Alpha comes from the neighbor.
			rr=r+(rr-origr)*amount;
			gg=g+(gg-origg)*amount;
			bb=b+(bb-origb)*amount;
			rr=Math.min(Math.max(rr,0),255);
			gg=Math.min(Math.max(gg,0),255);
			bb=Math.min(Math.max(bb,0),255);
			newb[i]=(argb&0xFF000000)+(rr<<16)+(gg<<8)+bb;
		}
		// The top and bottom rows, then the left and right columns, are cleared to transparent
		// because they lack a full neighborhood.
		for(int i=0;i<width;++i){
			newb[i]=0;
			newb[width*height - i - 1]=0;
		}
		for(int i=0;i<width*height;i+=width){
			newb[i]=0;
			newb[i+width-1]=0;
		}
		return fromPixels(newb,width,height);
	}

	/**
	 * Scale image to new dimensions.
	 *
	 * @param scr The source image.
	 * @param percentW Percentage to scale the width; a negative value is the new width in pixels.
	 * @param percentH Percentage to scale the height; a negative value is the new height in pixels.
	 * @return The scaled image.
	 */
	public Image scale(Image scr,int percentW,int percentH){
		int pixels[]=getPixels(scr);
		int width=scr.getWidth(this);
		int height=scr.getHeight(this);
		// Example: width 80 with percentW 150 gives 120, and percentW -64 gives exactly 64.
		// Sampling is nearest neighbor.
		int newW=width*percentW/100;
		int newH=height*percentH/100;
		if(percentW<0){
			newW=-percentW;
		}
		if(percentH<0){
			newH=-percentH;
		}
		int newb[]=new int[newW*newH];
		for(int y=0,cPixel=0;y<newH;y++){
			for(int x=0;x<newW;x++){
				int srcX=x*width/newW;
				int srcY=y*height/newH;
				newb[cPixel]=pixels[srcX+srcY*width];
				cPixel++;
			}
		}
		return fromPixels(newb,newW,newH);
	}

	public Image downsample(Image scr){
		int pixels[]=getPixels(scr);
		int width=scr.getWidth(this);
		int height=scr.getHeight(this);
		// Dimensions round up, so width 5 gives 3.
		int newW=(int)Math.round(width/2.0);
		int newH=(int)Math.round(height/2.0);
		int newb[]=new int[newW*newH];
		for(int y=0;y<height;y+=2){
			for(int x=0;x<width;x+=2){
				int srcPixel=(x)+(y*width);
				// The last column or row of an odd size is averaged with itself.
				int nextX=x+1<width?1:0;
				int nextY=y+1<height?width:0;
				int destPixel=x/2+(y/2)*newW;
				int argb=pixels[srcPixel];
				int a1=(argb>>24)&0xFF;
				int r1=(argb>>16)&0xFF;
				int g1=(argb>>8)&0xFF;
				int b1= argb &0xFF;
				argb=pixels[srcPixel+nextX];
				int a2=(argb>>24)&0xFF;
				int r2=(argb>>16)&0xFF;
				int g2=(argb>>8)&0xFF;
				int b2= argb &0xFF;
				argb=pixels[srcPixel+nextY];
				int a3=(argb>>24)&0xFF;
				int r3=(argb>>16)&0xFF;
				int g3=(argb>>8)&0xFF;
				int b3= argb &0xFF;
				argb=pixels[srcPixel+nextX+nextY];
				int a4=(argb>>24)&0xFF;
				int r4=(argb>>16)&0xFF;
				int g4=(argb>>8)&0xFF;
				int b4= argb &0xFF;
				int a=0x0;
				int r=0x0;
				int g=0x0;
				int b=0x0;
				// A 2x2 block becomes an opaque average only if all four pixels have nonzero
				// alpha. Otherwise it becomes fully transparent black.
				if(a1!=0&&a2!=0&&a3!=0&&a4!=0){
					a=0xFF;
					r=(r1+r2+r3+r4)>>2;
					g=(g1+g2+g3+g4)>>2;
					b=(b1+b2+b3+b4)>>2;
				}
				int argb2=(a<<24)+(r<<16)+(g<<8)+b;
				newb[destPixel]=argb2;
			}
		}
		return fromPixels(newb,newW,newH);
	}

}
