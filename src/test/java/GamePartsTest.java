/*
 * Unit tests for the game's moving parts: Tank acceleration, drag, turning, flight, wall tracing
 * and weapon choice, plus Projectile, ParticleField, FadingText and ImageSprite. flat is a 560 ×
 * 320 height map at height 53 everywhere, and ground is all zeros. tank() builds a tank that uses
 * one transparent 18 × 18 frame for every slot and faces angle 0.
 */
import static org.junit.Assert.*;

import java.awt.Image;
import java.awt.Point;
import java.util.Arrays;

import unnamed.*;

import org.junit.Test;

public class GamePartsTest
{
	static byte[] flat = new byte[560 * 320];
	static byte[] ground = new byte[560 * 320];

	static
	{
		Arrays.fill(flat, (byte) 53);
	}

	static Tank tank(int x, int y)
	{
		Image[][] frames = new Image[36][4];
		Image frame = ImageFiltersTest.image(18, 18, new int[18 * 18]);
		for (Image[] variants : frames)
		{
			Arrays.fill(variants, frame);
		}
		Tank tank = new Tank(x, y, frames, new Image[36], 0);
		tank.setAngle(0);
		return tank;
	}

	@Test
	public void tankAcceleratesUpToItsCapAndTurboRaisesIt()
	{
		Tank tank = tank(100, 100);
		for (int i = 0; i < 20; i++)
		{
			tank.accelerate();
			tank.update(flat, ground, null);
		}
		// Twenty accelerate-and-update rounds leave speed at its cap of 8; turbo ammo in slot 0
		// lifts the cap to 10 within three rounds.
		assertEquals(8, tank.speed, 1e-9);
		assertTrue(tank.x > 200);
		tank.ammo[0] = 5;
		for (int i = 0; i < 3; i++)
		{
			tank.accelerate();
			tank.update(flat, ground, null);
		}
		assertEquals(10, tank.speed, 1e-9);
	}

	@Test
	public void dragSlowsATankMovingAlongAnAxis()
	{
		Tank tank = tank(300, 100);
		tank.setAngle(180);
		tank.velX = -4;
		tank.speed = 4;
		tank.update(flat, ground, null);
		assertTrue(tank.velX > -4);
		assertTrue(tank.x < 300);
	}

	@Test
	public void tankTurnsAndWrapsItsAngle()
	{
		Tank tank = tank(100, 100);
		tank.turnLeft();
		// turnLeft adds 2 degrees and turnRight subtracts 2, wrapping 0 to 358; the test expects
		// angle 90 to map to frame 0.
		assertEquals(2, tank.angle, 0);
		tank.turnRight();
		tank.turnRight();
		assertEquals(358, tank.angle, 0);
		tank.setAngle(90);
		assertEquals(0, tank.frameIndex);
	}

	@Test
	public void airborneTankNeitherDrivesNorTurns()
	{
		Tank tank = tank(100, 100);
		tank.update(flat, ground, null);
		// 24 is the nuke's lift; while airborne, accelerate and turnLeft change nothing, and six
		// more updates bring the tank back to height 53.
		tank.verticalVelocity = 24;
		tank.update(flat, ground, null);
		assertTrue(tank.isAirborne());
		tank.accelerate();
		tank.turnLeft();
		assertEquals(0, tank.pendingDx, 0);
		assertEquals(0, tank.angle, 0);
		for (int i = 0; i < 6; i++)
		{
			tank.update(flat, ground, null);
		}
		assertFalse(tank.isAirborne());
		assertEquals(53, tank.altitude, 0);
	}

	@Test
	public void wallStopsTheTankAndTraceLineFindsIt()
	{
		byte[] walled = flat.clone();
		for (int y = 0; y < 320; y++)
		{
			// Columns 300 to 559 are raised to height 133, forming a wall.
			Arrays.fill(walled, y * 560 + 300, y * 560 + 560, (byte) 133);
		}
		Tank tank = tank(280, 100);
		assertNull(tank.traceLine(100, 100, 290, 150, 53, 80, walled));
		// A path that stays clear returns null; one that meets the wall returns its last free
		// point, (299, 100).
		assertEquals(new Point(299, 100), tank.traceLine(280, 100, 320, 100, 53, 80, walled));
		tank.velX = 30;
		tank.power = 30;
		// update returns true when the wall stops the tank, which then sits at x 299 with speed 0.
		assertTrue(tank.update(walled, ground, null));
		assertEquals(299, tank.x, 0);
		assertEquals(0, tank.speed, 0);
	}

	@Test
	public void weaponsAreSelectedAndCycledByTheirAmmo()
	{
		Tank tank = tank(100, 100);
		tank.selectWeapon();
		// With no ammo, selectWeapon sets -1; with ammo it picks kind 1 here, and nextWeapon then
		// steps 1, 2, 1, 4 as the test fixes it.
		assertEquals(-1, tank.weapon);
		tank.ammo[1] = 1;
		tank.ammo[2] = 1;
		tank.selectWeapon();
		assertEquals(1, tank.weapon);
		tank.nextWeapon();
		assertEquals(2, tank.weapon);
		tank.ammo[4] = 1;
		tank.nextWeapon();
		assertEquals(1, tank.weapon);
		tank.nextWeapon();
		assertEquals(4, tank.weapon);
	}

	@Test
	public void projectileFollowsItsPathThenItsExplosionFramesEndIt()
	{
		Projectile missile = new Projectile(10, 10, 20, 10, 1, 160, null, 0);
		missile.step();
		assertEquals(50, missile.posX, 2);
		assertEquals(-10, missile.posY, 1);
		// With two explosion frames the projectile is still alive after one step and dead after
		// the second.
		missile.setFrames(new Image[] {ImageFiltersTest.image(1, 1, 0), ImageFiltersTest.image(1, 1, 0)});
		missile.step();
		assertTrue(missile.alive);
		missile.step();
		assertFalse(missile.alive);
	}

	@Test
	public void particlesBurstAndAgeOut()
	{
		ParticleField field = new ParticleField();
		field.emit(100, 100, 3, 10, field.heatStart);
		assertEquals(10, field.liveCount);
		field.advance();
		// A spread of 3 keeps each particle within 3 px after one advance; its colour index moves
		// up one per advance, and all are gone after shadeCount advances.
		assertTrue(Math.abs(field.xPos[0] - 100) <= 3);
		assertEquals(field.heatStart + 1, field.colorIndex[0]);
		for (int i = 1; i < field.shadeCount; i++)
		{
			field.advance();
		}
		assertEquals(0, field.liveCount);
	}

	@Test
	public void fadingTextRisesAndEndsAfter19Updates()
	{
		FadingText text = new FadingText(100, 100, "Nuke", new java.awt.image.BufferedImage(1, 1, 1).getGraphics(), java.awt.Color.white, java.awt.Color.white);
		int top = text.top;
		for (int i = 0; i < 18; i++)
		{
			text.update();
		}
		assertFalse(text.finished);
		text.update();
		assertTrue(text.finished);
		// The text rises 1 px per update and is finished on the 19th.
		assertEquals(top - 19, text.top);
		assertEquals(120, text.colorA.getRed());
	}

	@Test
	public void imageSpriteIsHitNearItsCentreUntilItIsFinished()
	{
		ImageSprite sprite = new ImageSprite(100, 100, ImageFiltersTest.image(12, 12, new int[144]), 3);
		// The hit box reaches 12 px from the centre on each axis, inclusive: (112, 88) hits but
		// (113, 100) does not.
		assertTrue(sprite.hitTest(112, 88));
		assertFalse(sprite.hitTest(113, 100));
		for (int i = 0; i < 161; i++)
		{
			sprite.update();
		}
		// The sprite finishes on its 162nd update and is never hit after that.
		assertFalse(sprite.finished);
		sprite.update();
		assertTrue(sprite.finished);
		assertFalse(sprite.hitTest(100, 100));
	}
}
