import static org.junit.Assert.*;

import java.applet.Applet;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;

import unnamed.*;

import org.junit.Before;
import org.junit.Test;

public class RaceGameTest
{
	RaceGame game;

	/** An applet on the given page whose code base is web/, as the applet host hands it over. */
	static Applet applet(String page, Hashtable params) throws Exception
	{
		AppletViewer viewer = new AppletViewer(new URL(page), params);
		viewer.codeBase = new File("web").getAbsoluteFile().toURI().toURL();
		Applet applet = new Applet();
		applet.setStub(viewer);
		return applet;
	}

	/** Runs the game thread until race 0 has started, then stops it so the test drives updates. */
	static RaceGame startedGame(Applet applet) throws Exception
	{
		RaceGame game = new RaceGame(applet);
		game.initGame();
		game.startGameThread();
		for (int i = 0; i < 500 && game.tanks == null; i++)
		{
			Thread.sleep(20);
		}
		game.stopGame();
		game.gameThread.join();
		return game;
	}

	static void press(RaceGame game, int key)
	{
		game.keyPressed(new KeyEvent(game.applet, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
	}

	@Before
	public void setUp() throws Exception
	{
		game = startedGame(applet("http://localhost/multirace.html", new Hashtable()));
	}

	@Test
	public void raceDrivesThePlayerOnUpAndComputerTanksAlongTheLine()
	{
		double x = game.tanks[0].x, y = game.tanks[0].y;
		press(game, KeyEvent.VK_UP);
		for (int i = 0; i < 60; i++)
		{
			game.update();
			game.draw(game.bufferGraphics);
		}
		assertTrue(Math.hypot(game.tanks[0].x - x, game.tanks[0].y - y) > 50);
		for (int i = 1; i < game.tanks.length; i++)
		{
			assertTrue("tank " + i, game.nextVertex[i] >= 5);
		}
		assertEquals(8, game.placeOf(0));
	}

	/** Puts the player at the last racing-line vertex of its third lap. */
	static void bringPlayerToFinish(RaceGame game)
	{
		int last = game.line.length / 2 - 1;
		game.laps[0] = 2;
		game.nextVertex[0] = last;
		game.tanks[0].x = game.line[2 * last];
		game.tanks[0].y = game.line[2 * last + 1];
	}

	@Test
	public void thirdLapEndsTheRaceAndEnterStartsTheNextTrack()
	{
		game.laps[1] = 3;
		game.finishPlace[1] = ++game.finishers;
		bringPlayerToFinish(game);
		game.update();
		assertTrue(game.raceOver);
		assertEquals(2, game.place);
		assertEquals(50 + 600, game.score);
		press(game, KeyEvent.VK_ENTER);
		game.update();
		assertEquals(1, game.track);
		assertFalse(game.raceOver);
		assertEquals(0, game.laps[0]);
	}

	@Test
	public void raceEndsByItselfAfter250Updates()
	{
		bringPlayerToFinish(game);
		game.update();
		for (int i = 0; i < 249; i++)
		{
			game.update();
		}
		assertEquals(1, game.track);
	}
}
