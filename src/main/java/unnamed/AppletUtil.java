package unnamed;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

public class AppletUtil {
	public static Applet applet = null;

	public static Toolkit toolkit;

	static {
		try {
			toolkit = Toolkit.getDefaultToolkit();
		} catch (InternalError e) {
			System.err.println("ToolShed: Could not create get toolkit");
		}
	}

	public static Frame dummyFrame;

	static {
		try {
			dummyFrame = new Frame();
		} catch (Throwable t) {
			System.err.println("ToolShed: Could not create dummy frame");
		}
	}

	public static boolean logToWindow = false;

	public static int logLevel;

	public static long startTime;

	public static Hashtable imageCache = new Hashtable();
	
	public static BinArchive resourcePack = null;
	
	/**
	 * Loads an InputStream.
	 * 
	 * @param filename
	 *            is the of the file to open
	 * @param cache
	 *            whether or not the connection may use cached data
	 */
	public static InputStream openStream(String filename, boolean cache) {
		InputStream in = null;

		// if there is a resourcepack and we should use it & it contains the resource:) then load it
		if (resourcePack != null && resourcePack.containsEntry(filename)) {
			byte[] data = resourcePack.getBytes(filename);
			return new ByteArrayInputStream(data);			
		}
		
		if (getApplet() == null) {
			try {
				filename = AppletUtil.toNativePath(filename);
				in = new FileInputStream(filename);
			} catch (Exception ex) {
				AppletUtil.log(ex.getMessage(), 6);
			}
		} else if (getApplet() != null) {
			try {
				filename = AppletUtil.toUrlPath(filename);
				URL url = new URL(getApplet().getCodeBase() + filename);
				URLConnection c = url.openConnection();
				if (cache) {
					c.setAllowUserInteraction(true);
					c.setUseCaches(true);
				}
				in = c.getInputStream();
			} catch (Exception ex) {
				AppletUtil.log(ex.getMessage(), 6);
			}
		}
		return in;
	}

	/**
	 * Gets an Image.
	 * 
	 * @param sFile
	 *            is the of the file to open.
	 * @param cache
	 *            whether or not to look up the image in the cache and the resource pack
	 * @param wait
	 *            whether or not to wait for the image to fully load
	 */
	private static Image loadImage(String sFile, boolean cache, boolean wait) {
		// check local filename for path problems:)
		sFile = AppletUtil.toNativePath(sFile);
		
		// check for them in the cache already
		if (cache) {
			boolean found = false;
			Enumeration e = imageCache.keys();
			while (e.hasMoreElements() && !found) {
				if (((String) e.nextElement()).equals(sFile)) {
					found = true;
				}
			}
			if (found) {
				return (Image) imageCache.get(sFile);
			}
		}

		Image imgReturn = null;
		Image imgAlpha = null;
		
		// check if we should load from resourcepack and it contains the image
		if (resourcePack != null & cache && resourcePack.containsEntry(sFile)) {
			// get its bytes
			byte[] imgData = resourcePack.getBytes(sFile);
			if (imgData == null) {
				return null;
			}
			imgReturn = toolkit.createImage(imgData);

			// read alpha
			byte[] imgAlphaData = null;
			if (resourcePack.containsEntry(sFile+".alpha")) {
				imgAlphaData = resourcePack.getBytes(sFile+".alpha");
			}
			
			if (imgAlphaData != null) {
				imgAlpha = toolkit.createImage(imgAlphaData);
			}
		} else {
		
			// if we are not running as an applet
			if (getApplet() == null) {
				// open the image file w/o going thru codebase
				imgReturn = toolkit.getImage(sFile);
				if (new File(sFile + ".alpha").canRead()) {
					imgAlpha = toolkit.getImage(sFile + ".alpha");
				}
			} else {

				// make up url used for loading image from server
				URL url = null;
				URL alpha = null;

				try {
					String newfile = AppletUtil.toUrlPath(sFile);
					url = new URL(getApplet().getCodeBase() + newfile);
					alpha = new URL(getApplet().getCodeBase() + newfile + ".alpha");
				} catch (MalformedURLException ex) {
					ex.printStackTrace();
				}

				// load image
				imgReturn = getApplet().getImage(url);
				if (alpha != null) {
					imgAlpha = getApplet().getImage(alpha);
				}
			}

		}

		// wait for image loading (blocking):
		if (wait) {
			MediaTracker tr = new MediaTracker(dummyFrame);

			if (imgReturn != null) {
				tr.addImage(imgReturn, 1);
			}
			if (imgAlpha != null) {
				tr.addImage(imgAlpha, 1);
			}

			try {
				tr.waitForID(1);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}

		// apply alpha channel if both images loaded and alpha is correct dimension
		if (imgReturn != null && imgAlpha != null && imgAlpha.getWidth(null) > 0) {
			// convert to pixelbuffers
			PixelBuffer pb = new PixelBuffer(imgReturn);
			PixelBuffer pbAlpha = new PixelBuffer(imgAlpha);
			if (pb.width == pbAlpha.width && pb.height == pbAlpha.height) {
				pb.setAlpha(pbAlpha);
				imgReturn = pb.toImage();
			}

			// purposely make both bufs null and gc! (optional code)
			pb = null;
			pbAlpha = null;

			// forced garbage collect to delete alpha buf:)
			System.gc();
		} 
		
		return imgReturn;
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static String md5(String text) {
		return StringTools.md5(text);
	}

	public static Image getImage(String file) {
		return getImage(file, true);
	}

	private static Image getImage(String file, boolean cache) {
		return loadImage(file, cache, true);
	}

	public static void log(String text, int level) {
		if (level <= logLevel) {
			text = Long.toString(System.currentTimeMillis() - startTime)
					+ ":" + text;
			if (logToWindow) {
				LogArea.output.append(text + "\n");
			} else {
				System.err.println(text);
			}
		}
	}

	public static String toNativePath(String filename) {
		try {
			String separator = System.getProperty("file.separator");
			filename = filename.replace('\\', separator.charAt(0));
			filename = filename.replace('/', separator.charAt(0));
		} catch (SecurityException ex) {
		}
		return filename;
	}
	
	

	public static void setResourcePack(BinArchive resourcePack) {
		AppletUtil.resourcePack = resourcePack;
	}

	public static void centerOn(Component t) {

		// center frame
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		int screenWidth = toolkit.getScreenSize().width;
		int screenHeight = toolkit.getScreenSize().height;
		t.setLocation((screenWidth - t.getSize().width) >> 1, (screenHeight - t
				.getSize().height) >> 1);

	}


	public static void setApplet(Applet applet) {
		AppletUtil.applet = applet;
	}

	public static Applet getApplet() {
		return applet;
	}



	public static String toUrlPath(String path) {
		try {
			path = path.replace('\\', '/');
		} catch (SecurityException ex) {
		}

		return path;
	}

}
