/*
 * Exercises the utility classes directly; the one test that installs a resource pack relies on
 * tearDown to clear it again.
 */
import static org.junit.Assert.*;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;

import javax.imageio.ImageIO;

import unnamed.*;

import org.junit.After;
import org.junit.Test;

public class UtilitiesTest
{
	static byte[] png(int w, int h, int rgb) throws Exception
	{
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	@After
	public void tearDown()
	{
		// The pack is set through a static method, so clearing it keeps it from reaching other
		// tests.
		AppletUtil.setResourcePack(null);
	}

	@Test
	public void objectListIsWalkedByElements()
	{
		// Capacity 2 must grow to hold five items, and the enumeration still returns them in
		// insertion order.
		ObjectList list = new ObjectList(2);
		for (int i = 0; i < 5; i++)
		{
			list.add("item" + i);
		}
		Enumeration e = list.elements();
		for (int i = 0; i < 5; i++)
		{
			assertEquals("item" + i, e.nextElement());
		}
		assertFalse(e.hasMoreElements());
	}

	@Test
	public void pictureFromPackGetsItsAlphaMask() throws Exception
	{
		BinArchive pack = new BinArchive();
		pack.addEntry("pic.png", png(4, 3, 0x102030));
		// The mask's 0x80 becomes the alpha of all 4 × 3 = 12 pixels, so pixel 5 reads 0x80102030.
		pack.addEntry("pic.png.alpha", png(4, 3, 0x000080));
		AppletUtil.setResourcePack(pack);
		Image image = AppletUtil.getImage("pic.png");
		int[] pixels = new ImageFilters().getPixels(image);
		assertEquals(12, pixels.length);
		assertEquals(0x80102030, pixels[5]);
	}

	@Test
	public void md5IsTheHexDigestOfTheText()
	{
		assertEquals("900150983cd24fb0d6963f7d28e17f72", AppletUtil.md5("abc"));
	}
}
