/*
 * Exercises small helper classes one at a time, building each object directly and asserting on the
 * fields or strings it exposes.
 */
import static org.junit.Assert.*;

import java.awt.image.PixelGrabber;

import unnamed.*;

import org.junit.Test;

public class PartsTest
{
	@Test
	public void objectListGrowsPastItsCapacityAndPrintsItself()
	{
		// Capacity 1 grows by 2 when full: adding "b" makes 3 slots, and adding "d" makes 5.
		ObjectList list = new ObjectList(1, 2);
		list.add("a");
		list.add("b");
		assertEquals(3, list._objects.length);
		list.add("c");
		list.add("d");
		assertEquals(5, list._objects.length);
		assertEquals("[a, b, c, d]", list.toString());
		list.clear();
		assertEquals("[]", list.toString());
	}

	@Test
	public void highscoreEntryPadsAndCutsItsColumns()
	{
		// Padding fills with spaces or cuts to the width; 1234567 at width 4 keeps its leading
		// 1234.
		assertEquals("ann   ", new HighscoreEntry("ann", 42).padName(6));
		assertEquals("alex", new HighscoreEntry("alexander", 42).padName(4));
		assertEquals("42   ", new HighscoreEntry("ann", 42).formatScore(5));
		assertEquals("1234", new HighscoreEntry("ann", 1234567).formatScore(4));
	}

	@Test
	public void rectHasFourEdgesAndCentresInAnother()
	{
		// For Rect(1, 2, 31, 5) the top edge ends at x+w = 32 and the right edge at y+h = 7.
		// Centring in (10, 20, 100, 50) puts x at 10 + (100-31)/2 = 44.5 and y at 20 + (50-5)/2 =
		// 42.5, and these are asserted as 44 and 42.
		Rect rect = new Rect(1, 2, 31, 5);
		assertEquals("pos(32.0,2.0,0.0) color(255.0,255.0,255.0) ooz(0.0)", rect.top.end.toString());
		assertEquals(7, rect.right.end.posY, 0);
		assertEquals(1, rect.bottom.end.posX, 0);
		assertEquals(2, rect.left.end.posY, 0);
		rect.centerIn(new Rect(10, 20, 100, 50));
		assertEquals(44, rect.x, 0);
		assertEquals(42, rect.y, 0);
		assertEquals(44, rect.top.start.posX, 0);
		assertEquals(47, rect.left.start.posY, 0);
		assertEquals("(0.0 0.0 0.0)", new Point3().toString());
	}

	@Test
	public void recordingImageSourceKeepsTheLastConsumer()
	{
		RecordingImageSource source = new RecordingImageSource(1, 1, new int[1], 0, 1);
		PixelGrabber first = new PixelGrabber(source, 0, 0, 1, 1, new int[1], 0, 1);
		PixelGrabber second = new PixelGrabber(source, 0, 0, 1, 1, new int[1], 0, 1);
		source.addConsumer(first);
		source.addConsumer(second);
		// Each addConsumer replaces the one before.
		assertSame(second, source.consumer);
	}
}
