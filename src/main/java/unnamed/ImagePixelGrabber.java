package unnamed;

import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;

/**
 * A PixelGrabber under the names PixelBuffer uses: grab waits up to the given milliseconds (0 for
 * no limit) and getGrabStatus gives the ImageObserver flags of the grab.
 */
public class ImagePixelGrabber extends PixelGrabber
{
	public ImagePixelGrabber(ImageProducer producer, int x, int y, int w, int h, int[] pixels, int off, int scan)
	{
		super(producer, x, y, w, h, pixels, off, scan);
	}

	public boolean grab(long ms) throws InterruptedException
	{
		return grabPixels(ms);
	}

	public int getGrabStatus()
	{
		return getStatus();
	}
}
