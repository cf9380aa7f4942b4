/*
 * Tests BinArchive's loading and name lookup, ThrottledInputStream's byte counting, and
 * AppletUtil's stream and image opening, logging and path helpers. pack() builds archives in
 * memory, and folder() supplies temporary directories for the file and code-base cases. reset()
 * runs before and after each test to clear AppletUtil's static applet, pack and log settings, so
 * one test cannot leak into another.
 */
import static org.junit.Assert.*;

import java.applet.Applet;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.zip.GZIPOutputStream;

import unnamed.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ArchiveTest
{
	/** A pack in BinArchive's format of name and text pairs. */
	static byte[] pack(String... namesAndTexts) throws Exception
	{
		// Body layout: entry count, then per entry a modified-UTF-8 name, a byte length and the
		// raw bytes; writeBytes keeps only the low byte of each char, so texts are expected to be
		// ASCII.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		out.writeInt(namesAndTexts.length / 2);
		for (int i = 0; i < namesAndTexts.length; i += 2)
		{
			out.writeUTF(namesAndTexts[i]);
			out.writeInt(namesAndTexts[i + 1].length());
			out.writeBytes(namesAndTexts[i + 1]);
		}
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		// The gzipped stream starts with the body's size ahead of the body.
		DataOutputStream gzip = new DataOutputStream(new GZIPOutputStream(zipped));
		gzip.writeInt(body.size());
		gzip.write(body.toByteArray());
		gzip.close();
		return zipped.toByteArray();
	}

	static String read(InputStream in) throws Exception
	{
		return new String(in.readAllBytes());
	}

	static File folder() throws Exception
	{
		File folder = Files.createTempDirectory("archive").toFile();
		folder.deleteOnExit();
		return folder;
	}

	@Before
	@After
	public void reset()
	{
		AppletUtil.setApplet(null);
		AppletUtil.setResourcePack(null);
		AppletUtil.logToWindow = false;
	}

	@Test
	public void loadsAtOnceAndLooksUpNames() throws Exception
	{
		BinArchive archive = new BinArchive();
		assertEquals(0, archive.getProgress(), 0);
		archive.load(new ByteArrayInputStream(pack("Dir/File.txt", "abc", "b", "")));
		assertTrue(archive.isLoaded());
		assertEquals(1, archive.getProgress(), 0);
		// By default lookup ignores case and slash direction; a missing name makes getBytes throw
		// IllegalArgumentException but containsEntry just returns false.
		assertEquals("abc", new String(archive.getBytes("dir\\FILE.txt")));
		assertTrue(archive.containsEntry("DIR/file.TXT"));
		assertFalse(archive.containsEntry("missing"));
		try
		{
			archive.getBytes("missing");
			fail();
		}
		catch (IllegalArgumentException expected)
		{
		}
		// With exactKeys on, only the stored spelling matches and a miss returns null instead of
		// throwing.
		archive.exactKeys = true;
		assertNull(archive.getBytes("dir/file.txt"));
		assertFalse(archive.containsEntry("dir/file.txt"));
		assertEquals("abc", new String(archive.getBytes("Dir\\File.txt")));
	}

	@Test
	public void loadsInTheBackgroundFromAFile() throws Exception
	{
		File file = new File(folder(), "p.bin");
		Files.write(file.toPath(), pack("a", "xyz"));
		BinArchive archive = new BinArchive();
		archive.loadFile(file.getPath());
		// Polls for up to 200 × 10 ms = 2 s for the background load to finish.
		for (int i = 0; i < 200 && !archive.isLoaded(); i++)
		{
			Thread.sleep(10);
		}
		assertEquals("xyz", new String(archive.getBytes("a")));
	}

	@Test
	public void progressIsTheShareOfTotalSizeRead() throws Exception
	{
		BinArchive archive = new BinArchive();
		archive.loading = true;
		archive.decoder = new ThrottledInputStream(new ByteArrayInputStream(new byte[8]));
		assertEquals(0, archive.getProgress(), 0);
		archive.totalSize = 8;
		archive.decoder.read(new byte[2]);
		// Progress is bytes read through the decoder over totalSize: 2 of 8 gives 0.25; before
		// totalSize is set it stays 0.
		assertEquals(0.25, archive.getProgress(), 0);
	}

	@Test
	public void throttledStreamCountsBytesAndEnds() throws Exception
	{
		ThrottledInputStream.throttled = true;
		ThrottledInputStream in = new ThrottledInputStream(new ByteArrayInputStream(new byte[10241]));
		byte[] buffer = new byte[20000];
		assertEquals(0, in.read(new byte[0]));
		// Throttling does not split the read: all 10241 bytes arrive in one call, a zero-length
		// read returns 0, and later reads return -1.
		assertEquals(10241, in.read(buffer));
		assertEquals(-1, in.read(buffer, 0, 5));
		assertEquals(-1, in.read());
		assertEquals(10241, in.getBytesRead());
		// The flag is static, so it is reset for the other tests.
		ThrottledInputStream.throttled = false;
	}

	@Test
	public void opensStreamsFromThePackTheCodeBaseAndAFile() throws Exception
	{
		File folder = folder();
		Files.write(new File(folder, "f.txt").toPath(), "file".getBytes());
		// With no applet, names are plain file paths and a missing file yields null.
		assertEquals("file", read(AppletUtil.openStream(folder + "/f.txt", false)));
		assertNull(AppletUtil.openStream(folder + "/missing.txt", false));
		AppletViewer viewer = new AppletViewer(new File(folder, "page.html").toURI().toURL(), new Hashtable());
		Applet applet = new Applet();
		applet.setStub(viewer);
		AppletUtil.setApplet(applet);
		assertEquals("file", read(AppletUtil.openStream("f.txt", true)));
		BinArchive archive = new BinArchive();
		archive.addEntry("f.txt", "pack".getBytes());
		AppletUtil.setResourcePack(archive);
		// Once a pack is set, its entry wins over the code-base file with the same name.
		assertEquals("pack", read(AppletUtil.openStream("f.txt", true)));
	}

	@Test
	public void picturesGetTheirAlphaFromTheCodeBaseAndAFile() throws Exception
	{
		File folder = folder();
		Files.write(new File(folder, "pic.png").toPath(), UtilitiesTest.png(2, 2, 0x102030));
		Files.write(new File(folder, "pic.png.alpha").toPath(), UtilitiesTest.png(2, 2, 0x000040));
		// The rgb 0x102030 comes from pic.png and the alpha 0x40 from the companion .alpha image,
		// both from a file path and from the code base.
		assertEquals(0x40102030, ImageFiltersTest.pixels(AppletUtil.getImage(folder + "/pic.png"))[3]);
		Applet applet = new Applet();
		applet.setStub(new AppletViewer(new File(folder, "page.html").toURI().toURL(), new Hashtable()));
		AppletUtil.setApplet(applet);
		assertEquals(0x40102030, ImageFiltersTest.pixels(AppletUtil.getImage("pic.png"))[3]);
	}

	@Test
	public void logsToTheWindowAtOrBelowTheLevel()
	{
		AppletUtil.logToWindow = true;
		AppletUtil.logLevel = 5;
		LogArea.output = new TextArea();
		AppletUtil.log("shown", 5);
		AppletUtil.log("hidden", 6);
		// Messages at or below logLevel reach the window's text area after a prefix ending in a
		// colon; higher levels are dropped.
		assertTrue(LogArea.output.getText().endsWith(":shown\n"));
		assertFalse(LogArea.output.getText().contains("hidden"));
	}

	@Test
	public void pathFormsAndCentring()
	{
		assertEquals("a/b/c", AppletUtil.toNativePath("a\\b/c"));
		assertEquals("a/b/c", AppletUtil.toUrlPath("a\\b/c"));
		Frame frame = new Frame();
		frame.setSize(200, 100);
		AppletUtil.centerOn(frame);
		assertEquals((Toolkit.getDefaultToolkit().getScreenSize().width - 200) / 2, frame.getX());
	}
}
