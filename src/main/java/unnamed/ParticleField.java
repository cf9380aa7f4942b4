package unnamed;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/*
 notes about shades	

 set gray scale to 100..255, lower limit allows brighter level
 when background is lighter, it should be adjusted downward
 */

public class ParticleField extends Applet {

	// system constants
	public int shadeCount = 14; // must match color table exactly (color per particle)
	private static final int poolCapacity = 800; // total particle capacity


	// particle groups

	private static final int GRAY = 0, YELLOW = 1, RED = 2, GREEN = 3;
	private static final int BLUE = 4, CYAN = 5, MAGENTA = 6, NORMAL = 7;

	// to control number of shades, call constructor or setupPalette(int)
	// before taking any action
	public int grayStart, yellowStart, redStart, greenStart, blueStart, cyanStart, magentaStart, heatStart;


	// store particle pool
	public double xPos[] = new double[poolCapacity];
	public double yPos[] = new double[poolCapacity];
	public double xVel[] = new double[poolCapacity];
	public double yVel[] = new double[poolCapacity];
	public double damping[] = new double[poolCapacity];
	public int red[] = new int[256];
	public int grn[] = new int[256];
	public int blu[] = new int[256];
	public Color palette[];
	public boolean alive[] = new boolean[poolCapacity];
	public int age[] = new int[poolCapacity];
	public int colorIndex[] = new int[poolCapacity];
	public int liveCount = 0; // total occupied particles in pool
	public int nextSlot = 0; // next pool slot which is NOT occupied

	/**
	 * Create particle field. Shadecount is 14.
	 * 
	 */
	public ParticleField() {
		super();

		// setup 8 x [shadeCount] palette
		setupPalette(shadeCount);

	}

	public ParticleField(int defaultShadeCount) {
		// setup 8 x [shadeCount] palette
		setupPalette(defaultShadeCount);

	}

	// allocates particle # and sets all its members
	public void addParticle(double x, double y, double _xvel, double _yvel, int _colorIndex, double _damping) {
		int free;

		if (liveCount < poolCapacity) {
			// store params
			free = nextSlot;
			xPos[free] = x;
			yPos[free] = y;
			xVel[free] = _xvel;
			yVel[free] = _yvel;
			colorIndex[free] = _colorIndex;
			damping[free] = _damping;
			this.alive[free] = true;
			this.age[free] = 0;

			// update next free
			liveCount++;
			if (liveCount < poolCapacity) {
				while (alive[free]) {
					free++;
				}
				nextSlot = free;
			} else {
				nextSlot = poolCapacity; // at limit
			}
		}
	}

	// setup initial palettes (shades)
	public void setupPalette(int defaultShadeCount) {

		// resize palette
		shadeCount = defaultShadeCount;
		palette = new Color[(shadeCount * 8)];

		// make mark spots in palette
		grayStart = shadeCount * GRAY;
		yellowStart = shadeCount * YELLOW;
		redStart = shadeCount * RED;
		greenStart = shadeCount * GREEN;
		blueStart = shadeCount * BLUE;
		cyanStart = shadeCount * CYAN;
		magentaStart = shadeCount * MAGENTA;
		heatStart = shadeCount * NORMAL;


		// preload color palette values
		for (int i = 0; i < 64; i++) {
			red[i] = i * 4;
			grn[i] = 0;
			blu[i] = 0;
			red[i + 64] = 255;
			grn[i + 64] = i * 4;
			blu[i + 64] = 0;
		}
		for (int i = 0; i < 128; i++) {
			red[i + 128] = 255;
			grn[i + 128] = 255;
			blu[i + 128] = i * 2;
		}

		// preload each row of color at scale
		int shade, pal;
		for (int i = 0; i < shadeCount; i++) {

			// scale
			shade = (((255 - 100) - ((255 - 100) * i / (shadeCount ))) + 100);
			pal = ((255 * i / shadeCount));

			// set array
			palette[i] = new Color(shade, shade, shade);
			palette[i + (shadeCount * YELLOW)] = new Color(shade, shade, 0);
			palette[i + (shadeCount * RED)] = new Color(shade, 0, 0);
			palette[i + (shadeCount * GREEN)] = new Color(0, shade, 0);
			palette[i + (shadeCount * BLUE)] = new Color(0, 0, shade);
			palette[i + (shadeCount * CYAN)] = new Color(0, shade, shade);
			palette[i + (shadeCount * MAGENTA)] = new Color(shade, 0, shade);

			palette[i + (shadeCount * NORMAL)] = new Color(GameData.palette[pal]);
		}

	}

	public void clearParticles() {
		// kill particles
		for (int i = 0; i < poolCapacity; i++) {
			alive[i] = false;
		}
		liveCount = 0;
		nextSlot = 0;
	}

	// emits a burst of particles in random directions
	public void emit(double x, double y, double vel, int count, int _colorIndex) {

		for (int i = 0; i < count; i++) {
			// create random particle
			double _x, _y;
			_x = ((Math.random() * 3) - 1.5);
			_y = ((Math.random() * 3) - 1.5);

			double _magnitude;

			_magnitude = ((Math.random() * vel));

			double length = Math.sqrt(_x * _x + _y * _y);
			double inverse = (length == 0) ? 0 : (1 / length);

			// normalize and multiply by magnitude
			this.addParticle(x, y, _x * (inverse * _magnitude), _y * (inverse * _magnitude), _colorIndex, 1.1);
		}
	}

	// moves, dampens and ages particles; culls those past their lifetime
	public void advance() {
		// update each particle
		int slot = 0;
		for (int particlePtr = 0, count = this.liveCount; particlePtr < count; particlePtr++) {
			while (alive[slot] != true) {
				slot++;
			}
			if ((++age[slot]) < shadeCount) {
				// move
				xPos[slot] += xVel[slot];
				yPos[slot] += yVel[slot];

				// dampen
				xVel[slot] /= damping[slot];
				yVel[slot] /= damping[slot];
				colorIndex[slot]++; // color always slowly dies
			} else {
				// kill
				this.removeParticle(slot);
			}
			slot++;
		}

	}

	public Rectangle drawParticles(Graphics g) {

		// quit if no live particles
		if (liveCount <= 0) {
			return null;
		}

		int minx = Integer.MAX_VALUE;
		int miny = Integer.MAX_VALUE;
		int maxx = Integer.MIN_VALUE;
		int maxy = Integer.MIN_VALUE;

		// update each particle
		int slot = 0;
		for (int particlePtr = 0; particlePtr < this.liveCount; particlePtr++) {
			while (alive[slot] != true) {
				slot++;
			}
			int xInt, yInt;
			xInt = (int) Math.round(xPos[slot]);
			yInt = (int) Math.round(yPos[slot]);

			if (xInt < minx) {
				minx = xInt;
			}
			if (xInt > maxx) {
				maxx = xInt;
			}
			if (yInt < miny) {
				miny = yInt;
			}
			if (yInt > maxy) {
				maxy = yInt;
			}

			g.setColor(palette[colorIndex[slot]]);
			g.drawLine(xInt, yInt, xInt, yInt);
			slot++;
		}

		return new Rectangle(minx, miny, (maxx - minx + 1), (maxy - miny + 1));
	}

	private void removeParticle(int p) {
		if (alive[p] == true) {
			alive[p] = false;
			liveCount--;
			if (p < nextSlot) {
				nextSlot = p; // faster on next lookup :)
			}
		}
	}
}
