/*
 * Tests each ImageFilters operation on tiny images built from literal ARGB arrays, plus
 * PixelBuffer's alpha merge and serialization. image() and pixels() convert between int arrays and
 * images in row-major order.
 */
import static org.junit.Assert.*;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import unnamed.*;

import org.junit.Test;

public class ImageFiltersTest
{
	static ImageFilters filters = new ImageFilters();

	static Image image(int w, int h, int... pixels)
	{
		return filters.fromPixels(pixels, w, h);
	}

	static int[] pixels(Image image)
	{
		return filters.getPixels(image);
	}

	@Test
	public void cropCopiesTheBox()
	{
		// The box at x 1, y 0, 2 wide and 2 high takes columns 1 and 2 of both rows.
		assertArrayEquals(new int[] {2, 3, 5, 6}, pixels(filters.crop(image(3, 2, 1, 2, 3, 4, 5, 6), 1, 0, 2, 2)));
	}

	@Test
	public void rotateTurnsCounterClockwiseAndExpandGrowsTheCanvas()
	{
		int[] source = new int[16];
		source[3] = 0xff00ff00;
		int[] turned = pixels(filters.rotate(image(4, 4, source), 90, false));
		// Rotating 90 degrees moves the top-right pixel (index 3) to row 1, column 0; with expand
		// set, a 4 × 2 image becomes 2 × 4.
		assertEquals(0xff00ff00, turned[4]);
		Image expanded = filters.rotate(image(4, 2, new int[8]), 90, true);
		assertEquals(2, expanded.getWidth(null));
		assertEquals(4, expanded.getHeight(null));
	}

	@Test
	public void addShadowCastsBelowRightOfOpaquePixels()
	{
		// The canvas grows by the offset to 2 × 2, and the shadow alpha 0x99 (153) equals 255 ×
		// (100 − 40) / 100.
		assertArrayEquals(new int[] {0xffff0000, 0, 0, 0x99000000}, pixels(filters.addShadow(image(1, 1, 0xffff0000), 1, 40)));
	}

	@Test
	public void blendMixesWhereBothAreOpaque()
	{
		Image first = image(1, 1, 0xffc80000);
		// Red 200 blended with 100 at 25 gives 200 × 0.75 + 100 × 0.25 = 175 (0xaf); a null second
		// image returns the first object itself, and an offset with no overlap keeps both pixels
		// unchanged.
		assertArrayEquals(new int[] {0xffaf0000}, pixels(filters.blend(first, image(1, 1, 0xff640000), 25, 0, 0)));
		assertSame(first, filters.blend(first, null, 25, 0, 0));
		assertArrayEquals(new int[] {0xff640000, 0xffc80000}, pixels(filters.blend(first, image(1, 1, 0xff640000), 25, 1, 0)));
	}

	@Test
	public void pixelFiltersChangeEachPixel()
	{
		assertArrayEquals(new int[] {0x80000000}, pixels(filters.extractAlpha(image(1, 1, 0x80123456))));
		// Grey is the channel mean: (0x30 + 0x60 + 0x90) / 3 = 0x60.
		assertArrayEquals(new int[] {0xff606060}, pixels(filters.toGrayscale(image(1, 1, 0xff306090))));
		assertArrayEquals(new int[] {0x1a2b3c, 0x1f2f3f, 0xff000000}, pixels(filters.colorKey(image(3, 1, 0xff1a2b3c, 0xff1f2f3f, 0xff000000))));
		// Changes are percentages per channel: red 0x20 + 50% = 0x30, green 0x40 − 100% = 0, blue
		// unchanged.
		assertArrayEquals(new int[] {0xff300060}, pixels(filters.adjustColor(image(1, 1, 0xff204060), 0, 50, -100, 0)));
	}

	@Test
	public void embossComparesWithTheUpperLeftNeighbour()
	{
		int[] source = new int[9];
		java.util.Arrays.fill(source, 0xff102030);
		source[0] = 0xff112030;
		int[] embossed = pixels(filters.emboss(image(3, 3, source), 0, 0, 0, 0));
		// A red difference of 1 from the upper-left neighbour gives 0x82 against the neutral 0x80
		// of green and blue; border pixels stay 0.
		assertEquals(0xff828080, embossed[4]);
		assertEquals(0, embossed[0] | embossed[3] | embossed[5] | embossed[8]);
	}

	@Test
	public void scaleAndDownsample()
	{
		int[] scaled = pixels(filters.scale(image(2, 1, 1, 2), 200, -3));
		// A width of 200 doubles each column, and -3 gives three rows in the result.
		assertArrayEquals(new int[] {1, 1, 2, 2, 1, 1, 2, 2, 1, 1, 2, 2}, scaled);
		assertArrayEquals(new int[] {0xff00003c}, pixels(filters.downsample(image(2, 2, 0xff000000, 0xff000028, 0xff000050, 0xff000078))));
		assertArrayEquals(new int[] {0}, pixels(filters.downsample(image(2, 2, 0xff000000, 0, 0xff000050, 0xff000078))));
		int[] odd = {0xff000000, 0xff000004, 0xff000008, 0xff00000c, 0xff000010, 0xff000014, 0xff000018, 0xff00001c, 0xff000020};
		// Each output pixel averages its 2 × 2 block: (0 + 0x28 + 0x50 + 0x78) / 4 = 0x3c, and one
		// transparent source pixel makes the result 0. For 3 × 3 the edge blocks are smaller: 0x08
		// and 0x14 give 0x0e.
		assertArrayEquals(new int[] {0xff000008, 0xff00000e, 0xff00001a, 0xff000020}, pixels(filters.downsample(image(3, 3, odd))));
	}

	@Test
	public void pixelBufferMergesAnAlphaBufferOfTheSameSize() throws Exception
	{
		PixelBuffer buffer = new PixelBuffer(image(2, 1, 0xff345678, 0x12345678));
		buffer.mergeAlpha(new PixelBuffer(image(2, 1, 0xc0, 0x40)));
		// The low byte of each alpha-buffer pixel becomes the alpha, and the result survives
		// serialization; a buffer of another size is refused with IllegalArgumentException.
		assertArrayEquals(new int[] {0xc0345678, 0x40345678}, pixels(buffer.toImage()));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(buffer);
		out.close();
		PixelBuffer copy = (PixelBuffer) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertArrayEquals(new int[] {0xc0345678, 0x40345678}, pixels(copy.toImage()));
		try
		{
			buffer.setAlpha(new PixelBuffer(image(1, 1, 0)));
			fail();
		}
		catch (IllegalArgumentException expected)
		{
		}
	}
}
