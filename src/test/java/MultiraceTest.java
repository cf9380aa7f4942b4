/*
 * Checks that the multirace applet, given web/multirace.html as its page, sets versionOk false and
 * keeps game null through init, start and stop.
 */
import static org.junit.Assert.*;

import java.util.Hashtable;

import galvilor.bmetal.game.multirace;

import org.junit.Test;

public class MultiraceTest
{
	@Test
	public void pageOffTheListedHostsMakesNoGame() throws Exception
	{
		// The page is a file: URL, so its host is empty.
		AppletViewer viewer = new AppletViewer(new java.io.File("web/multirace.html").toURI().toURL(), new Hashtable());
		multirace applet = new multirace();
		applet.setStub(viewer);
		applet.init();
		assertFalse(applet.versionOk);
		assertNull(applet.game);
		applet.start();
		applet.stop();
		assertNull(applet.game);
	}
}
