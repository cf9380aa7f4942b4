/*
 * Plays RaceGame on a plain Applet one step at a time, without its thread: each test lets the game
 * thread set up race 0, stops and joins it, then calls update, draw and keyPressed itself. setUp
 * empties the projectile list and disarms the computer tanks. Helpers move tanks, freeze the
 * computer tanks or set the player up to finish.
 */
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
		// The code base is the local web folder, while the document base stays the http page
		// given.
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
		// Polls every 20 ms, at most 500 times (about 10 s), until tanks is set; joining after
		// stopGame leaves no thread updating alongside the test.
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

	/** Computer tanks hold their fire, so that only the test's shots fly. */
	@Before
	public void setUp() throws Exception
	{
		game = startedGame(applet("http://localhost/multirace.html", new Hashtable()));
		// A new list drops anything fired while the thread ran.
		game.projectiles = new ObjectList();
		for (int i = 1; i < game.tanks.length; i++)
		{
			game.tanks[i].weapon = -1;
		}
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

	@Test
	public void skidMarksAddTheSkidCountToTheScore()
	{
		Tank player = game.tanks[0];
		player.setAngle(90);
		// The tank is on the ground (altitude equal to groundHeight) and moves along x while
		// facing 90, and each draw counts a skid; the score in ammo[3], 50 before, gains the
		// running count, first 1 and then 2.
		player.altitude = player.groundHeight = 53;
		player.velX = player.speed = player.power;
		player.velY = 0;
		game.draw(game.bufferGraphics);
		game.draw(game.bufferGraphics);
		assertEquals(2, player.skidCount);
		assertEquals(50 + 1 + 2, player.ammo[3]);
	}

	/** Puts the player at the last racing-line vertex of its third lap. */
	static void bringPlayerToFinish(RaceGame game)
	{
		// line holds x, y pairs, so it has length/2 vertices and vertex i sits at indexes 2i and
		// 2i+1; laps 2 means the third lap is running.
		int last = game.line.length / 2 - 1;
		game.laps[0] = 2;
		game.nextVertex[0] = last;
		game.tanks[0].x = game.line[2 * last];
		game.tanks[0].y = game.line[2 * last + 1];
	}

	@Test
	public void thirdLapEndsTheRaceAndEnterStartsTheNextTrack()
	{
		// Tank 1 has already finished first, so the player finishes second and the score rises
		// from 50 by 600.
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
		// The finishing update plus 249 more make the 250 updates before track 1 starts.
		bringPlayerToFinish(game);
		game.update();
		for (int i = 0; i < 249; i++)
		{
			game.update();
		}
		assertEquals(1, game.track);
	}

	/** Computer tanks that no longer drive, so a test places them. */
	void holdComputerTanks()
	{
		for (int i = 1; i < game.tanks.length; i++)
		{
			game.finishPlace[i] = 9;
		}
	}

	static void place(Tank tank, double x, double y)
	{
		tank.x = x;
		tank.y = y;
		// Zeroed velocity and pending push keep the tank where it is placed.
		tank.velX = tank.velY = tank.pendingDx = tank.pendingDy = 0;
		tank.updateShape();
	}

	@Test
	public void spaceFiresAMissileThatBurstsOnAnotherTank() throws Exception
	{
		holdComputerTanks();
		Tank player = game.tanks[0], target = game.tanks[1];
		// Angle 0 fires along +x at the target 60 px ahead; the missile bursts past x+40 before
		// its lifetime runs out and takes the target's armour, ammo[5], from 25 to 20.
		player.setAngle(0);
		player.weapon = 1;
		place(target, player.x + 60, player.y);
		press(game, KeyEvent.VK_SPACE);
		game.update();
		assertEquals(9, player.ammo[1]);
		Projectile missile = (Projectile) game.projectiles.get(0);
		// State 1 is flight and 2 is the burst; the sleeps let real time pass between updates.
		for (int i = 0; i < 100 && missile.state == 1; i++)
		{
			Thread.sleep(10);
			game.update();
		}
		assertEquals(2, missile.state);
		assertTrue(missile.posX > player.x + 40 && missile.elapsed < missile.lifetime);
		assertEquals(20, target.ammo[5]);
		assertEquals(6, target.verticalVelocity, 0);
		assertTrue(game.particles.liveCount > 0);
		// The burst projectile is removed once the updates match the explosion's frame count.
		for (int i = 0; i < game.explosion.length; i++)
		{
			game.update();
		}
		assertEquals(0, game.projectiles.size());
	}

	@Test
	public void controlCyclesTheWeapon()
	{
		assertEquals(4, game.tanks[0].weapon);
		press(game, KeyEvent.VK_CONTROL);
		game.update();
		assertEquals(2, game.tanks[0].weapon);
	}

	@Test
	public void pickupGivesItsAmountUpToTheLimit()
	{
		Tank player = game.tanks[0];
		// Holding 3, the player gets only 1 more from the Nuke pickup, up to 4; a player with
		// weapon -1 who picks up kind 1 gets 10 and switches to it.
		player.ammo[4] = 3;
		game.pickups.add(new ImageSprite((int) player.x, (int) player.y, game.powerupIcons[4], 4));
		game.update();
		assertEquals(4, player.ammo[4]);
		assertEquals(0, game.pickups.size());
		assertEquals("Nuke", ((FadingText) game.texts.get(0)).text);

		player.ammo = new int[10];
		player.weapon = -1;
		game.pickups.add(new ImageSprite((int) player.x, (int) player.y, game.powerupIcons[1], 1));
		game.update();
		assertEquals(10, player.ammo[1]);
		assertEquals(1, player.weapon);
	}

	@Test
	public void pickupsAppearEvery100Updates()
	{
		holdComputerTanks();
		game.updates = 0;
		for (int i = 0; i < 99; i++)
		{
			game.update();
		}
		assertEquals(0, game.pickups.size());
		game.update();
		assertEquals(1, game.pickups.size());
	}

	@Test
	public void eachKindKeepsItsOwnLifetimeInFlight()
	{
		holdComputerTanks();
		// Both have lifetime 900, yet after one update the missile (kind 1) has burst while the
		// nuke (kind 4) still flies.
		Projectile nuke = new Projectile(100, 200, 6, 0, 4, 900, null, 0);
		Projectile missile = new Projectile(100, 250, 20, 0, 1, 900, null, 0);
		game.projectiles.add(nuke);
		game.projectiles.add(missile);
		game.update();
		assertEquals(2, missile.state);
		assertEquals(1, nuke.state);
	}

	@Test
	public void blastReachesOnlyTanksInItsRadius()
	{
		holdComputerTanks();
		// Tank 1, 30 px from the bomb, loses 10 armour (25 to 15) and gets vertical velocity 12
		// and a push along +x; tank 2, 50 px away, is untouched.
		place(game.tanks[1], 230, 200);
		place(game.tanks[2], 250, 200);
		game.projectiles.add(new Projectile(200, 200, 0, 0, 2, 1000, game.bomb, 0));
		game.update();
		assertEquals(15, game.tanks[1].ammo[5]);
		assertEquals(12, game.tanks[1].verticalVelocity, 0);
		assertTrue(game.tanks[1].pendingDx > 3.9);
		assertEquals(25, game.tanks[2].ammo[5]);
	}

	@Test
	public void tankWithoutArmourIsAWreckAndAWreckedPlayerIsLast()
	{
		holdComputerTanks();
		place(game.tanks[0], 200, 200);
		// Both tanks are 5 px from the blast with 10 armour; tank 1 is wrecked, the race ends with
		// the player 8th, and the wreck stays put.
		place(game.tanks[1], 210, 200);
		game.tanks[0].ammo[5] = 10;
		game.tanks[1].ammo[5] = 10;
		game.projectiles.add(new Projectile(205, 200, 0, 0, 2, 1000, game.bomb, 3));
		game.update();
		assertTrue(game.tanks[1].wrecked);
		assertTrue(game.raceOver);
		assertEquals(8, game.place);
		double x = game.tanks[1].x;
		game.update();
		assertEquals(x, game.tanks[1].x, 0);
	}
}
