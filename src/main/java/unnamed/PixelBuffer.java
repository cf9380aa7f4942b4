/*
 * Holds an image as packed ARGB ints with its width and height. A PixelGrabber fills it from an
 * AWT Image, and a MemoryImageSource turns it back into one. setAlpha, also reached through
 * mergeAlpha, replaces each pixel's alpha byte with the low byte of the matching pixel of a buffer
 * of the same size. If grabbing fails, width and height stay -1 and toImage builds an image from
 * an empty byte array.
 */
package unnamed;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.Serializable;

public class PixelBuffer
implements Serializable
{

    public void setAlpha(PixelBuffer theAlpha)
    {
        if (width != theAlpha.width || height != theAlpha.height)
        {
            throw new IllegalArgumentException("Alphachannel must have same size as the destination pixels");
        }
        for (int i = 0; i < pixels.length; i++)
        {
            // RGB is kept and alpha comes from the other buffer's low byte, so 0xFF123456 with
            // alpha pixel 0x00000080 becomes 0x80123456.
            pixels[i] &= 0xffffff;
            pixels[i] |= (theAlpha.pixels[i] & 0xff) << 24;
        }

    }

    private int[] grabPixels(Image image)
    {
        String error = "Could not grab pixels: ";
        int w = image == null ? -1 : image.getWidth(null);
        int h = image == null ? -1 : image.getHeight(null);
        if (w < 0 || h < 0 || image == null)
        {
            System.err.println(error + "Image is not valid");
            return null;
        }
        int pixels[] = null;
        pixels = new int[w * h];
        PixelGrabber pg = new PixelGrabber(image.getSource(), 0, 0, w, h, pixels, 0, w);
        try
        {
            // A zero timeout makes grabPixels wait with no time limit, and a false result gets one
            // more attempt.
            if (!pg.grabPixels(0L))
            {
                pg.grabPixels(0L);
            }
            // 0x80 is the ImageObserver ABORT bit in the grabber's status.
            if ((pg.getStatus() & 0x80) != 0)
            {
                System.err.println(error + "Grabbing aborted");
                return null;
            }
            return pixels;
        }
        catch (Exception e)
        {
            System.err.println(error + e);
        }
        return null;
    }

    public PixelBuffer()
    {
    }

    public PixelBuffer(Image source)
    {
        pixels = grabPixels(source);
        if (pixels != null)
        {
            width = source.getWidth(null);
            height = source.getHeight(null);
        } else
        {
            System.out.println("Pixels(Image image)");
            Thread.dumpStack();
        }
        initToolkit();
    }

    public void mergeAlpha(PixelBuffer alpha)
    {
        setAlpha(alpha);
    }

    private void initToolkit()
    {
        if (width <= 0 || height <= 0)
        {
            context = null;
        }
        toolkit = Toolkit.getDefaultToolkit();
    }

    public Image toImage()
    {
        if (toolkit == null)
        {
            initToolkit();
        }
        if (width > 0 && height > 0)
        {
            MemoryImageSource src = new MemoryImageSource(width, height, pixels, 0, width);
            Image myImage = toolkit.createImage(src);
            // Starts producing the image data now rather than on the first draw.
            toolkit.prepareImage(myImage, -1, -1, null);
            return myImage;
        } else
        {
            return toolkit.createImage(EMPTY_BYTES);
        }
    }

    public final boolean hasAlpha = true;
    public int width = -1;
    public int height = -1;
    public int pixels[];
    public boolean flipped = false;
    public int transparentKey = -1;
    public boolean dirty = false;
    public int background = 0xffffff;
    public static final byte EMPTY_BYTES[] = new byte[0];
    public transient RecordingImageSource context;
    public transient Toolkit toolkit;
}
