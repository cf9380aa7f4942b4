package unnamed;

import java.awt.image.ImageConsumer;
import java.awt.image.MemoryImageSource;
import java.io.Serializable;

/**   Helper class to catch "consumer" objects, even though there would normally not 
 * be a way to access these. */
public class RecordingImageSource extends MemoryImageSource implements Serializable
{
 public ImageConsumer consumer;

 public RecordingImageSource(int width, int height, int [] pix, int off, int scanlen)
 { super(width, height, pix, off, scanlen);
 }

 public synchronized void addConsumer(ImageConsumer ic)
 {
   // Only the most recently added consumer is kept. Each call overwrites the previous one before
   // registering with the superclass.
   consumer=ic;
   super.addConsumer(ic);
 }
}
