/*
 * Stand-in for the browser's Java plug-in (an applet viewer), which no longer runs on Java 17.
 * It does the host's part and no more: reads the page's applet tag and its params, makes the
 * applet in a window of the tag's size, hands it a stub whose document base is the page and code
 * base the page's folder, prints status lines, calls init() and start(), and stop() when the
 * window closes.
 *
 * Usage: java AppletViewer web/multirace.html
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer implements AppletStub, AppletContext
{
	public URL documentBase;
	public URL codeBase;
	public Hashtable params;
	public Applet applet;

	public AppletViewer(URL page, Hashtable params) throws MalformedURLException
	{
		this.documentBase = page;
		this.codeBase = new URL(page, ".");
		this.params = params;
	}

	public static void main(String[] args) throws Exception
	{
		File page = new File(args[0]);
		String html = new String(Files.readAllBytes(page.toPath()));
		Matcher tag = Pattern.compile("<applet([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
		if (!tag.find())
		{
			System.err.println("no applet tag in " + page);
			System.exit(1);
		}
		Hashtable params = new Hashtable();
		Matcher param = Pattern.compile("<param([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
		while (param.find())
		{
			params.put(attribute(param.group(1), "name").toLowerCase(), attribute(param.group(1), "value"));
		}
		AppletViewer viewer = new AppletViewer(page.getAbsoluteFile().toURI().toURL(), params);
		String code = attribute(tag.group(1), "code").replaceAll("\\.class$", "");
		final Applet applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
		viewer.applet = applet;
		applet.setStub(viewer);
		applet.setPreferredSize(new Dimension(Integer.parseInt(attribute(tag.group(1), "width")),
			Integer.parseInt(attribute(tag.group(1), "height"))));
		final Frame frame = new Frame(code);
		frame.add(applet);
		frame.pack();
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				applet.stop();
				applet.destroy();
				frame.dispose();
				System.exit(0);
			}
		});
		frame.setVisible(true);
		applet.init();
		applet.start();
	}

	static String attribute(String attributes, String name)
	{
		Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*\"?([^\"\\s>]*)", Pattern.CASE_INSENSITIVE).matcher(attributes);
		return m.find() ? m.group(1) : null;
	}

	/**
	 * Always true here, whereas in the real applet host an applet is active only between start and
	 * stop.
	 */
	public boolean isActive()
	{
		return true;
	}

	public URL getDocumentBase()
	{
		return documentBase;
	}

	public URL getCodeBase()
	{
		return codeBase;
	}

	public String getParameter(String name)
	{
		return (String) params.get(name.toLowerCase());
	}

	public AppletContext getAppletContext()
	{
		return this;
	}

	/**
	 * Ignores the size, whereas the real host resizes the applet.
	 */
	public void appletResize(int width, int height)
	{
	}

	/**
	 * Gives null, whereas the host's applet context returns a clip for the URL.
	 */
	public AudioClip getAudioClip(URL url)
	{
		return null;
	}

	public Image getImage(URL url)
	{
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	/**
	 * Always null, even for an applet on the page, whereas the host's context finds the applet by
	 * its name.
	 */
	public Applet getApplet(String name)
	{
		return null;
	}

	public Enumeration getApplets()
	{
		Vector applets = new Vector();
		applets.addElement(applet);
		return applets.elements();
	}

	public void showDocument(URL url)
	{
		System.out.println("show document: " + url);
	}

	public void showDocument(URL url, String target)
	{
		showDocument(url);
	}

	public void showStatus(String status)
	{
		System.out.println("status: " + status);
	}

	public void setStream(String key, InputStream stream)
	{
	}

	public InputStream getStream(String key)
	{
		return null;
	}

	public Iterator getStreamKeys()
	{
		return null;
	}
}
