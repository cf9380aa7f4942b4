/*
 * Runs a tank race for one player on its own thread. run() draws a progress bar until the resource
 * pack has loaded, then cuts the tank, explosion and power-up images and loops update() and draw()
 * every 40 ms. update() reads the key flags set by the AWT key listener, steers the other tanks
 * along the racing line, counts laps and places, and advances projectiles, pickups, texts and
 * particles. draw() paints everything into an off-screen buffer, which run() then copies to the
 * applet. A finished or wrecked player ends the race through endRace(), which adds a place bonus
 * and posts the score; Enter or 250 updates then start the next of six tracks.
 */
package unnamed;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The race: eight tanks on one of six tracks, tank 0 on the arrow keys and the others along the
 * racing line; three laps, then the results and the next track.
 */
public class RaceGame implements Runnable, KeyListener
{
	public Applet applet;
	public BinArchive pack = null;
	public WebHighscores highscores = null;
	public Thread gameThread = null;
	public boolean running = false;
	public ImageFilters filters = new ImageFilters();
	/**
	 * Indexed as [rotation in 10-degree steps][colour variant] and filled by loadPictures().
	 */
	public Image[][] tankFrames = new Image[36][4];
	public Image[] tankShadows = new Image[36];
	public Image bomb;
	public Image[] explosion;
	public Image[] powerupIcons = new Image[6];
	public BufferedImage buffer = new BufferedImage(560, 320, BufferedImage.TYPE_INT_RGB);
	public Graphics bufferGraphics = buffer.getGraphics();
	public BufferedImage background = new BufferedImage(560, 320, BufferedImage.TYPE_INT_RGB);
	public Graphics backgroundGraphics = background.getGraphics();
	/**
	 * Pixels of the current track picture, handed to drawSkidMarks together with the background.
	 */
	public int[] screen;
	public byte[] heightMap;
	public byte[] groundMap;
	public int track;
	/**
	 * Racing line as flat x,y pairs: vertex v sits at line[2v], line[2v+1].
	 */
	public int[] line;
	public Tank[] tanks;
	/**
	 * Per tank, the racing-line vertex it heads for next; wrapping back to 0 counts a lap.
	 */
	public int[] nextVertex;
	public int[] laps;
	/**
	 * 0 while the tank is still racing, otherwise its finishing place counted from 1.
	 */
	public int[] finishPlace;
	public int finishers;
	public int updates;
	public boolean raceOver;
	/**
	 * Updates since raceOver was set; the next track starts at 250.
	 */
	public int overUpdates;
	public int place;
	public int score;
	/**
	 * 0-based rank returned by the score server, -1 when there is none; entries stays null unless
	 * the server is connected.
	 */
	public int rank;
	public Vector entries;
	public ObjectList projectiles;
	public ObjectList pickups;
	public ObjectList texts;
	public ParticleField particles = new ParticleField();
	/**
	 * Blast radius, armour lost and lift of a weapon kind: 1 missile, 2 timebomb, 4 nuke.
	 */
	public static final int[] blastRadius = {0, 16, 40, 0, 80};
	public static final int[] blastDamage = {0, 5, 10, 0, 20};
	public static final int[] blastLift = {0, 6, 12, 0, 24};
	/**
	 * The arrow flags follow the key state, while Enter, fire and cycle stay true until update()
	 * uses them.
	 */
	public boolean keyUp, keyDown, keyLeft, keyRight, keyEnter, keyFire, keyCycle;

	public RaceGame(Applet applet)
	{
		this.applet = applet;
		AppletUtil.setApplet(applet);
	}

	public void initGame()
	{
		applet.addKeyListener(this);
		applet.requestFocus();
		highscores = new WebHighscores(applet);
		pack = new BinArchive();
		pack.loadInBackground("multirace.bin", true);
	}

	public void startGameThread()
	{
		running = true;
		gameThread = new Thread(this);
		gameThread.start();
	}

	public void stopGame()
	{
		running = false;
		applet.removeKeyListener(this);
	}

	public void run()
	{
		// Ends when the pack finishes or stopGame() clears running; the bar fills by the pack's
		// progress fraction from 0 to 1.
		while (running && pack.isLoading())
		{
			Rect bar = new Rect(0, 0, 200, 10);
			bar.centerIn(new Rect(0, 0, applet.getWidth(), applet.getHeight()));
			Graphics g = applet.getGraphics();
			if (g != null)
			{
				g.setColor(Color.black);
				g.drawRect((int) bar.x, (int) bar.y, 200, 10);
				g.fillRect((int) bar.x, (int) bar.y, (int) (200 * pack.getProgress()), 10);
				g.dispose();
			}
			AppletUtil.sleep(40);
		}
		// Stopped while loading, so it returns before touching images and data that never arrived.
		if (!running)
		{
			return;
		}
		// The pack is registered first so the image lookups below can be served from it.
		AppletUtil.setResourcePack(pack);
		loadPictures();
		startRace(0);
		while (running)
		{
			update();
			// The whole frame is drawn off-screen and copied in one call, so the applet never
			// shows a half-drawn frame.
			draw(bufferGraphics);
			Graphics g = applet.getGraphics();
			if (g != null)
			{
				g.drawImage(buffer, 0, 0, null);
				g.dispose();
			}
			AppletUtil.sleep(40);
		}
	}

	public void loadPictures()
	{
		Image tank = AppletUtil.getImage("tank.png");
		// Four colour variants: the picture as it is plus three colour-adjusted copies.
		Image[] variants = {tank, filters.adjustColor(tank, 0, -80, 300, 0), filters.adjustColor(tank, 0, -80, 0, 300), filters.adjustColor(tank, 0, 0, 300, 0)};
		for (int k = 0; k < 36; k++)
		{
			for (int v = 0; v < 4; v++)
			{
				tankFrames[k][v] = filters.rotate(variants[v], k * 10, false);
			}
			// Each rotation gets a shadow made from the alpha of its first variant, then darkened.
			tankShadows[k] = filters.adjustColor(filters.extractAlpha(tankFrames[k][0]), -50, 0, 0, 0);
		}
		bomb = AppletUtil.getImage("bomb.png");
		Image strip = AppletUtil.getImage("explosion.png");
		// Frames are square, as tall as the strip, so a strip 10 heights wide yields 10 frames.
		int size = strip.getHeight(null);
		explosion = new Image[strip.getWidth(null) / size];
		for (int i = 0; i < explosion.length; i++)
		{
			explosion[i] = filters.crop(strip, i * size, 0, size, size);
		}
		strip = AppletUtil.getImage("powerups.png");
		size = strip.getHeight(null);
		for (int i = 0; i < powerupIcons.length; i++)
		{
			powerupIcons[i] = filters.crop(strip, i * size, 0, size, size);
		}
	}

	public void startRace(int t)
	{
		track = t;
		Image picture = AppletUtil.getImage("track" + t + ".png");
		heightMap = pack.getBytes("track" + t + ".height");
		groundMap = pack.getBytes("track" + t + ".ground");
		screen = filters.getPixels(picture);
		// The racing line is picked per track, but start grids repeat every three tracks, so
		// tracks 0 and 3 share one; the tank count is half the grid's length.
		line = new int[][] {ShapeData.racingLine0, ShapeData.racingLine1, ShapeData.racingLine2, ShapeData.racingLine3, ShapeData.racingLine4, ShapeData.racingLine5}[t];
		int[] grid = new int[][] {ShapeData.startGrid0, ShapeData.startGrid1, ShapeData.startGrid2}[t % 3];
		backgroundGraphics.drawImage(picture, 0, 0, null);
		backgroundGraphics.setColor(Color.lightGray);
		int[] xs = new int[line.length / 2];
		int[] ys = new int[line.length / 2];
		for (int i = 0; i < xs.length; i++)
		{
			xs[i] = line[2 * i];
			ys[i] = line[2 * i + 1];
		}
		// The racing line is drawn onto the background once, so it shows under everything drawn
		// later.
		backgroundGraphics.drawPolyline(xs, ys, xs.length);
		tanks = new Tank[grid.length / 2];
		nextVertex = new int[tanks.length];
		laps = new int[tanks.length];
		finishPlace = new int[tanks.length];
		finishers = 0;
		for (int i = 0; i < tanks.length; i++)
		{
			tanks[i] = new Tank(grid[2 * i], grid[2 * i + 1], tankFrames, tankShadows, i);
			System.arraycopy(GameData.powerupInit, 0, tanks[i].ammo, 0, GameData.powerupInit.length);
			tanks[i].selectWeapon();
			// Each tank starts facing vertex 0; the y term is grid minus vertex, the same reversed
			// order used for every angleOf call here.
			tanks[i].setAngle(tanks[i].angleOf(line[0] - grid[2 * i], grid[2 * i + 1] - line[1]));
		}
		projectiles = new ObjectList();
		pickups = new ObjectList();
		texts = new ObjectList();
		particles.clearParticles();
		updates = 0;
		raceOver = false;
		overUpdates = 0;
		rank = -1;
		// A null entries hides the score list until endRace fills it, and clearing keyEnter stops
		// the Enter that started this race from skipping the next one.
		entries = null;
		keyEnter = false;
	}

	public void update()
	{
		updates++;
		Tank player = tanks[0];
		// Player input counts only while racing and unwrecked; fire and cycle are cleared below
		// even when ignored, so a press cannot act later.
		if (finishPlace[0] == 0 && !player.wrecked)
		{
			if (keyUp) player.accelerate();
			if (keyDown) player.reverse();
			if (keyLeft) player.turnLeft();
			if (keyRight) player.turnRight();
			if (keyFire) fireWeapon(0);
			if (keyCycle) player.nextWeapon();
		}
		keyFire = false;
		keyCycle = false;
		for (int i = 0; i < tanks.length; i++)
		{
			Tank tank = tanks[i];
			if (tank.wrecked)
			{
				continue;
			}
			if (i > 0 && finishPlace[i] == 0)
			{
				// Bearing to the target minus heading, in 0..359: target at 100 and heading 90
				// give 10, so the tank turns left and accelerates; 350 turns right; within 8 of 0
				// it holds course, and it accelerates only within 60 degrees.
				double diff = (tank.angleOf(line[2 * nextVertex[i]] - tank.x, tank.y - line[2 * nextVertex[i] + 1]) - tank.angle + 360) % 360;
				if (diff > 8 && diff < 180) tank.turnLeft();
				else if (diff >= 180 && diff < 352) tank.turnRight();
				if (diff < 60 || diff > 300) tank.accelerate();
				// A tank holding a weapon above 0 fires with a 1% chance per update.
				if (tank.weapon > 0 && Math.random() < 0.01) fireWeapon(i);
			}
			tank.update(heightMap, groundMap, tanks);
			// Coming within 40 px of the target vertex advances it, but only for tanks still
			// racing.
			if (finishPlace[i] == 0 && Math.hypot(line[2 * nextVertex[i]] - tank.x, line[2 * nextVertex[i] + 1] - tank.y) < 40)
			{
				nextVertex[i] = (nextVertex[i] + 1) % (line.length / 2);
				// laps is incremented only when the vertex wraps to 0, because of short-circuit
				// evaluation; the first wrap makes laps 1 and shows "Lap 2" to the player, and no
				// text follows the third.
				if (nextVertex[i] == 0 && ++laps[i] < 3 && i == 0)
				{
					texts.add(new FadingText((int) tank.x, (int) tank.y - 12, "Lap " + (laps[0] + 1), bufferGraphics, Color.white, tank.tint));
				}
				if (laps[i] == 3)
				{
					// Places go out in finishing order, so the first tank to finish gets 1.
					finishPlace[i] = ++finishers;
					if (i == 0)
					{
						endRace(finishPlace[0]);
					}
				}
			}
		}
		// Survivors are copied into a fresh list instead of being removed while the enumeration
		// runs.
		ObjectList live = new ObjectList();
		for (Enumeration e = projectiles.elements(); e.hasMoreElements();)
		{
			Projectile p = (Projectile) e.nextElement();
			p.step();
			// Missiles (kind 1) also burst on touching another tank; every kind bursts once
			// elapsed reaches its lifetime.
			if (p.state == 1 && (p.elapsed >= p.lifetime || p.kind == 1 && hitsTank(p)))
			{
				detonate(p);
			}
			if (p.alive) live.add(p);
		}
		projectiles = live;
		// Every 100 updates a random kind from 0 to 5 appears at a random vertex; Math.random() *
		// line.length / 2 gives a value in [0, vertex count).
		if (updates % 100 == 0)
		{
			int k = (int) (Math.random() * 6);
			int v = (int) (Math.random() * line.length / 2);
			pickups.add(new ImageSprite(line[2 * v], line[2 * v + 1], powerupIcons[k], k));
		}
		live = new ObjectList();
		for (Enumeration e = pickups.elements(); e.hasMoreElements();)
		{
			ImageSprite pickup = (ImageSprite) e.nextElement();
			pickup.update();
			// Every unwrecked tank touching the pickup in this update collects it.
			for (int i = 0; i < tanks.length; i++)
			{
				if (!tanks[i].wrecked && pickup.hitTest((int) tanks[i].x, (int) tanks[i].y))
				{
					collect(tanks[i], pickup.depth);
					pickup.finished = true;
				}
			}
			if (!pickup.finished) live.add(pickup);
		}
		pickups = live;
		live = new ObjectList();
		for (Enumeration e = texts.elements(); e.hasMoreElements();)
		{
			FadingText text = (FadingText) e.nextElement();
			text.update();
			if (!text.finished) live.add(text);
		}
		texts = live;
		particles.advance();
		// After the race, Enter or 250 updates start the next track, wrapping from 5 back to 0.
		if (raceOver)
		{
			overUpdates++;
			if (keyEnter || overUpdates >= 250)
			{
				startRace((track + 1) % 6);
			}
		}
		// Cleared on every update, so an Enter pressed during the race does not carry into the
		// results.
		keyEnter = false;
	}

	public void fireWeapon(int i)
	{
		Tank tank = tanks[i];
		int weapon = tank.weapon;
		// A weapon of -1 means the tank has none.
		if (weapon < 0 || tank.ammo[weapon] <= 0)
		{
			return;
		}
		// The angle is truncated to a whole degree to index the tank's tables.
		double cos = tank.cosTable[(int) tank.angle];
		double sin = tank.sinTable[(int) tank.angle];
		// Kind 1 flies at 20 along the heading and kind 2 stays put, drawn as the bomb; any other
		// weapon fires kind 4 at speed 6.
		if (weapon == 1)
		{
			projectiles.add(new Projectile(tank.x, tank.y, cos * 20, sin * 20, 1, 0, null, i));
		}
		else if (weapon == 2)
		{
			projectiles.add(new Projectile(tank.x, tank.y, 0, 0, 2, 0, bomb, i));
		}
		else
		{
			projectiles.add(new Projectile(tank.x, tank.y, cos * 6, sin * 6, 4, 0, null, i));
		}
		// An empty magazine makes the tank select another weapon.
		if (--tank.ammo[weapon] == 0)
		{
			tank.selectWeapon();
		}
	}

	public boolean hitsTank(Projectile p)
	{
		for (int i = 0; i < tanks.length; i++)
		{
			// The shooter's own tank is skipped.
			if (i != p.index && tanks[i].getCurrentShape().contains(p.posX, p.posY)) return true;
		}
		return false;
	}

	/**
	 * Bursts the projectile; every tank in its radius loses armour, is pushed 4 away and thrown
	 * up, and is wrecked at 0 armour or below.
	 */
	public void detonate(Projectile p)
	{
		int radius = blastRadius[p.kind];
		p.setFrames(explosion);
		// The burst scales with the radius: a nuke's 80 gives spread 10 and 160 particles.
		particles.emit(p.posX, p.posY, radius / 8.0, radius * 2, particles.heatStart);
		for (int i = 0; i < tanks.length; i++)
		{
			Tank tank = tanks[i];
			double d = Math.hypot(tank.x - p.posX, tank.y - p.posY);
			if (d >= radius)
			{
				continue;
			}
			// Slot 5 of ammo holds armour, shown as Armour in draw().
			tank.ammo[5] -= blastDamage[p.kind];
			// A tank exactly at the centre is not pushed, avoiding a division by zero; otherwise
			// the push is a unit vector away from the blast times 4.
			if (d > 0)
			{
				tank.move((tank.x - p.posX) / d * 4, (p.posY - tank.y) / d * 4);
			}
			tank.verticalVelocity = blastLift[p.kind];
			// The !wrecked check makes the wreck effects happen once; a wrecked player ends the
			// race in last place unless it has already ended.
			if (tank.ammo[5] <= 0 && !tank.wrecked)
			{
				tank.wrecked = true;
				particles.emit(tank.x, tank.y, 4, 60, particles.heatStart);
				if (i == 0 && !raceOver)
				{
					endRace(tanks.length);
				}
			}
		}
	}

	public void collect(Tank tank, int k)
	{
		// Each pickup adds its initial amount, clipped to the kind's limit.
		tank.ammo[k] = Math.min(tank.ammo[k] + GameData.powerupInit[k], GameData.powerupLimits[k]);
		if (tank.weapon == -1)
		{
			tank.selectWeapon();
		}
		texts.add(new FadingText((int) tank.x, (int) tank.y - 12, GameData.powerupNames[k], bufferGraphics, Color.white, Color.yellow));
	}

	/**
	 * A finished tank keeps its finishing place; others are 1 + the tanks further along, by laps,
	 * then by vertex (a finished tank is always further).
	 */
	public int placeOf(int i)
	{
		if (finishPlace[i] > 0)
		{
			return finishPlace[i];
		}
		int n = 1;
		for (int k = 0; k < tanks.length; k++)
		{
			// Progress is laps times line.length plus the vertex; since a vertex is below
			// line.length / 2, one more lap always outweighs any vertex, e.g. laps 1, vertex 0
			// gives line.length, more than laps 0, vertex 5.
			if (laps[k] * line.length + nextVertex[k] > laps[i] * line.length + nextVertex[i]) n++;
		}
		return n;
	}

	public void endRace(int endPlace)
	{
		place = endPlace;
		// Slot 3 of ammo holds the score; the bonus is 100 per tank placed behind, so 1st of 8
		// adds 700 and last adds 0.
		tanks[0].ammo[3] += 100 * (tanks.length - place);
		score = tanks[0].ammo[3];
		raceOver = true;
		if (highscores.connected)
		{
			rank = highscores.insertScore(score, track);
			entries = highscores.getEntries(track);
		}
	}

	public void draw(Graphics g)
	{
		g.drawImage(background, 0, 0, null);
		for (Enumeration e = pickups.elements(); e.hasMoreElements();)
		{
			((ImageSprite) e.nextElement()).draw(g);
		}
		for (int i = 0; i < tanks.length; i++)
		{
			// Skid marks go onto both the frame and the persistent background; when drawSkidMarks
			// returns true for the player, its skid count is added to the score.
			if (tanks[i].drawSkidMarks(g, backgroundGraphics, screen) && i == 0)
			{
				tanks[0].ammo[3] += tanks[0].skidCount;
			}
			tanks[i].drawTank(g, heightMap);
		}
		for (Enumeration e = projectiles.elements(); e.hasMoreElements();)
		{
			((Projectile) e.nextElement()).draw(g);
		}
		particles.drawParticles(g);
		for (Enumeration e = texts.elements(); e.hasMoreElements();)
		{
			((FadingText) e.nextElement()).draw(g);
		}
		Tank player = tanks[0];
		g.setColor(player.tint);
		// The lap is capped at 3 because laps reaches 3 at the finish; the weapon part appears
		// only for a weapon above 0.
		g.drawString("Lap " + Math.min(laps[0] + 1, 3) + "/3  Place " + placeOf(0) + "/" + tanks.length
			+ (player.weapon > 0 ? "  " + GameData.powerupNames[player.weapon] + " " + player.ammo[player.weapon] : "")
			+ "  Armour " + player.ammo[5] + "  Score " + player.ammo[3], 4, 314);
		if (raceOver)
		{
			g.setColor(Color.black);
			g.fillRect(180, 60, 200, 200);
			g.setColor(Color.white);
			g.drawString("Place " + place + "   Score " + score, 190, 80);
			if (entries != null)
			{
				// rank is 0-based, so it is shown plus one.
				g.drawString(rank >= 0 ? "Rank " + (rank + 1) : "No rank", 190, 100);
				// A copy of the Graphics takes the monospaced font so g keeps its own; at most 10
				// entries are listed.
				Graphics list = g.create();
				list.setFont(new Font("Monospaced", Font.PLAIN, 12));
				for (int i = 0; i < Math.min(10, entries.size()); i++)
				{
					HighscoreEntry entry = (HighscoreEntry) entries.elementAt(i);
					list.drawString(entry.padName(12) + entry.formatScore(8), 190, 125 + 12 * i);
				}
				list.dispose();
			}
			g.drawString("Enter: next track", 190, 250);
		}
	}

	public void keyPressed(KeyEvent e)
	{
		setKey(e.getKeyCode(), true);
	}

	public void keyReleased(KeyEvent e)
	{
		setKey(e.getKeyCode(), false);
	}

	public void keyTyped(KeyEvent e)
	{
	}

	public void setKey(int code, boolean down)
	{
		switch (code)
		{
			case KeyEvent.VK_UP:
				keyUp = down;
				break;
			case KeyEvent.VK_DOWN:
				keyDown = down;
				break;
			case KeyEvent.VK_LEFT:
				keyLeft = down;
				break;
			case KeyEvent.VK_RIGHT:
				keyRight = down;
				break;
			case KeyEvent.VK_ENTER:
				// Presses latch: a release never clears the flag, only update() does, so a tap
				// between two updates is not lost.
				keyEnter = keyEnter || down;
				break;
			case KeyEvent.VK_SPACE:
				keyFire = keyFire || down;
				break;
			case KeyEvent.VK_CONTROL:
				keyCycle = keyCycle || down;
				break;
		}
	}
}
