/*
 * Simulates and draws one tank on a 560 by 320 height map. accelerate, reverse and the turns act
 * only on the ground and queue pushes in pendingDx and pendingDy. update folds those into the
 * velocity, applies drag, terrain damping and the speed cap, moves and clamps the tank, refreshes
 * its hitbox, applies gravity and stops it at steep terrain. Tables and hitboxes are indexed by
 * the whole-degree angle, so angle must stay in [0, 360). drawTank and drawSkidMarks use the
 * position, altitude and previous and current hitbox that update leaves.
 */
package unnamed;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

public class Tank extends Applet {
    public double x;
    public double y;
    /**
     * Facing in degrees; its integer part indexes the sine, cosine and hitbox tables.
     */
    public double angle;
    public int team;
    /**
     * Velocity with +y pointing up; update subtracts velY from y.
     */
    public double velX;
    public double velY;
    public double altitude = 0.0d;
    public int frameIndex;
    public Image[][] frames;
    public Image[] shadows;
    public double speed;
    public double verticalVelocity;
    public long[] timestamps = new long[10];
    public boolean wrecked = false;
    public double leftGround;
    public double rightGround;
    public double groundHeight;
    /**
     * One hitbox per whole degree, centered on the origin; updateShape places the one for the
     * current angle at the tank's position.
     */
    public Polygon[] hitboxes = new Polygon[360];
    public double[] sinTable = new double[360];
    public double[] cosTable = new double[360];
    public double turnRate;
    public double scale = 2.0d;
    /**
     * Pushes queued by move, applied once and cleared by the next update.
     */
    public double pendingDx;
    public double pendingDy;
    public double damping;
    public int scratchX = 0;
    public int scratchY = 0;
    public int scratchX2 = 0;
    public int scratchY2 = 0;
    public boolean running = true;
    public int frameVariant = 0;
    public Color tint = Color.red;
    public String owner = "computer";
    public int skidCount;
    public byte weapon = -1;
    /**
     * Index 0 counts boost updates; indices 1, 2 and 4 decide which weapon numbers can be
     * selected.
     */
    public int[] ammo = new int[10];
    public double spare = 0.0d;
    public static double baseScale = 2.5d;
    public double maxPower = 8.0d;
    /**
     * Current speed cap: maxPower after accelerate, half of it after reverse, 10 while boosting.
     */
    public double power;
    public int spriteWidth;
    public int spriteHeight;
    public int mapWidth = 560;
    public int mapHeight = 320;
    public Polygon currentShape = new Polygon();
    public Polygon previousShape = new Polygon();

    private double angleFactor() {
        // 0 when moving along the facing axis, forwards or backwards, and 1 when sliding fully
        // sideways.
        return Math.abs(Math.sin(toRadians(angleOf(velX, velY) - angle)));
    }

    public boolean isAirborne() {
        if (altitude <= groundHeight) {
            return false;
        }
        return true;
    }

    public void move(double dx, double dy) {
        pendingDx += dx;
        pendingDy += dy;
    }

    public void accelerate() {
        if (!isAirborne()) {
            // Pushes scale units along the facing and restores the full cap that reverse halves.
            move(cosTable[(int) angle] * scale, scale * sinTable[(int) angle]);
            power = maxPower;
        }
    }

    private void drawThickLine(int x1, int y1, int x2, int y2, Graphics g) {
        // The line plus four copies shifted one pixel up, down, left and right, about three pixels
        // wide.
        g.drawLine(x1, y1, x2, y2);
        g.drawLine(x1 - 1, y1, x2 - 1, y2);
        g.drawLine(x1 + 1, y1, x2 + 1, y2);
        g.drawLine(x1, y1 - 1, x2, y2 - 1);
        g.drawLine(x1, y1 + 1, x2, y2 + 1);
    }

    public Tank() {
        power = maxPower;
    }

    public Tank(int x, int y, Image[][] images, Image[] shadows, int team) {
        power = maxPower;
        this.team = team;
        // With null images the tables stay all zero and hitboxes stay null.
        if (images != null) {
            frames = images;
            this.shadows = shadows;
            for (int angleDeg = 0; angleDeg < sinTable.length; angleDeg++) {
                double angle = ((angleDeg * Math.PI) * 2.0d) / 360.0d;
                sinTable[angleDeg] = Math.sin(angle);
                cosTable[angleDeg] = Math.cos(angle);
            }
            this.x = x;
            this.y = y;
            spriteWidth = frames[0][0].getWidth(this);
            spriteHeight = frames[0][0].getHeight(this);
            for (int ang = 0; ang < hitboxes.length; ang++) {
                int[] px = new int[4];
                int[] py = new int[4];
                // Degree ang is rotated by (449 - ang) mod 360: ang 0 uses 89, ang 90 uses 359.
                int a = ((359 - ang) + 90) % 360;
                double cosA = cosTable[a];
                double sinA = sinTable[a];
                // Sprite rectangle corners in order around it, pulled in 4 pixels on three sides
                // and 3 on the fourth.
                double[] cx = new double[]{(-spriteWidth / 2.0d) + 4.0d, (spriteWidth / 2.0d) - 4.0d, (spriteWidth / 2.0d) - 4.0d, (-spriteWidth / 2.0d) + 4.0d};
                double[] cy = new double[]{(-spriteHeight / 2.0d) + 4.0d, (-spriteHeight / 2.0d) + 4.0d, (spriteHeight / 2.0d) - 3.0d, (spriteHeight / 2.0d) - 3.0d};
                for (int corner = 0; corner < 4; corner++) {
                    px[corner] = (int) Math.round((cx[corner] * cosA) - (cy[corner] * sinA));
                    py[corner] = (int) Math.round((cx[corner] * sinA) + (cy[corner] * cosA));
                }
                hitboxes[ang] = new Polygon(px, py, 4);
            }
            updateShape();
            if (this.team != 0) {
                // Team 1 gets variant 1, team 2 variant 2, team 3 variant 3, team 4 wraps to 1;
                // team 0 keeps variant 0 and red.
                frameVariant = ((this.team + 2) % 3) + 1;
                tint = Color.green;
            }
        }
    }

    public Rectangle drawTank(Graphics g, byte[] heightMap) {
        int centerX = (int) (x + 0.5d);
        int centerY = (int) (y + 0.5d);
        int left = centerX - (spriteWidth / 2);
        int top = centerY - (spriteHeight / 2);
        int shadowSize = 1;
        // offset indexes the height map at the center; 179200 is mapWidth times mapHeight, the
        // number of cells.
        int offset = centerX + (centerY * mapWidth);
        short testedHeight = (short) altitude;
        // walk diagonally down-left until the terrain rises above the tank's height
        while (offset < 179200) {
            if (testedHeight <= (heightMap[offset] & 255)) {
                break;
            }
            // Each step goes one row down and one column left and lowers the tested height by 16.
            // Example: altitude 48 over flat ground of 0 stops after three steps, so shadowSize is
            // 4 and the shadow sits 4 pixels left and 4 down.
            offset += mapWidth - 1;
            testedHeight -= 16;
            shadowSize++;
        }
        int shadowX = left - shadowSize;
        int shadowY = top + shadowSize;
        g.drawImage(shadows[frameIndex], shadowX, shadowY, this);
        g.drawImage(frames[frameIndex][frameVariant], left, top, this);
        // Covers both shadow and sprite so the caller can repaint both.
        return new Rectangle(shadowX, top, (left - shadowX) + spriteWidth, (shadowY - top) + spriteHeight);
    }

    public void setAngle(double newAngle) {
        angle = newAngle;
        // Maps the angle to a sprite frame with a 270-degree offset: with 36 frames, angle 90
        // gives frame 0 and angle 0 gives frame 27. The angle is not wrapped here, so pass it in
        // [0, 360).
        frameIndex = (((((int) angle) + 270) % 360) * frames.length) / 360;
    }

    public boolean drawSkidMarks(Graphics g, Graphics g2, int[] screen) {
        if (!isAirborne()) {
            // Marks are drawn only on the ground at an altitude of exactly 53.
            if (altitude != 53.0d) {
                return false;
            }
            double ratio = speed / power;
            // Right after update speed is at most power, so the divisor lies between 5 and 6 and a
            // skid needs angleFactor above 0.5 at full speed or 0.6 near rest. Example: full speed
            // sliding sideways gives factor 0.8.
            double factor = 1.0d - (angleFactor() / (6.0d - ratio));
            if (factor < 0.9d) {
                // skidCount counts consecutive skidding updates above half the speed cap and
                // resets when grip returns.
                if (speed > power / 2.0d) {
                    skidCount++;
                }
                Polygon previous = getPreviousShape();
                Polygon current = getCurrentShape();
                for (int i = 0; i < 4; i++) {
                    int x1 = previous.xpoints[i];
                    int y1 = previous.ypoints[i];
                    int x2 = current.xpoints[i];
                    int y2 = current.ypoints[i];
                    // Each corner's mark takes the screen color under its previous position,
                    // darkened by factor divided by 1.04 once more per corner.
                    int pixel = screen[(x1 + (y1 * mapWidth)) % (mapWidth * mapHeight)];
                    int red = (pixel >> 16) & 255;
                    int green = (pixel >> 8) & 255;
                    int blue = pixel & 255;
                    factor /= 1.04d;
                    int shadedRed = (int) Math.round(red * factor);
                    int shadedGreen = (int) Math.round(green * factor);
                    int shadedBlue = (int) Math.round(blue * factor);
                    Color color = new Color(shadedRed, shadedGreen, shadedBlue);
                    g.setColor(color);
                    g2.setColor(color);
                    // Corners 2 and 3 get thick marks and 0 and 1 thin ones; each mark goes to
                    // both graphics targets.
                    if (i > 1) {
                        drawThickLine(x1, y1, x2, y2, g);
                        drawThickLine(x1, y1, x2, y2, g2);
                    } else {
                        g.drawLine(x1, y1, x2, y2);
                        g2.drawLine(x1, y1, x2, y2);
                    }
                }
                return true;
            }
            skidCount = 0;
        }
        return false;
    }

    public double angleOf(double x, double y) {
        // If both components are zero the result is 0. Otherwise it is in degrees, measured from
        // +x toward +y, in [0, 360).
        if (x == 0.0d && y == 0.0d) {
            return 0.0d;
        }
        double angle = 0.0d;
        if (x != 0.0d) {
            // atan of the absolute ratio is placed in its quadrant; (-1, 1) gives pi - pi/4, 135
            // degrees.
            if (x >= 0.0d && y >= 0.0d) {
                angle = Math.atan(y / x);
            }
            if (x < 0.0d && y >= 0.0d) {
                angle = Math.PI - Math.atan(y / (-x));
            }
            if (x < 0.0d && y < 0.0d) {
                angle = Math.PI + Math.atan((-y) / (-x));
            }
            if (x >= 0.0d && y < 0.0d) {
                angle = 2.0d * Math.PI - Math.atan((-y) / x);
            }
        } else if (y >= 0.0d) {
            angle = Math.PI / 2.0d;
        } else {
            angle = 3.0d * Math.PI / 2.0d;
        }
        // The constant is degrees per radian.
        return angle * 57.29577951308232d;
    }

    public void updateShape() {
        // Keeps the old shape so drawSkidMarks can join each corner's old and new position.
        previousShape = currentShape;
        int angleIndex = (int) angle;
        currentShape = new Polygon(hitboxes[angleIndex].xpoints, hitboxes[angleIndex].ypoints, 4);
        // The hitbox is offset by the rounded position.
        int offX = (int) Math.round(x);
        int offY = (int) Math.round(y);
        for (int i = 0; i < 4; i++) {
            currentShape.xpoints[i] += offX;
            currentShape.ypoints[i] += offY;
        }
    }

    public void nextWeapon() {
        // Cycles 1 to 4 to 2 to 1, skipping weapons without ammo; with no other stocked weapon, or
        // a weapon outside 1, 2 and 4, it stays unchanged.
        switch (weapon) {
            case 1:
                if (ammo[4] > 0) {
                    weapon = 4;
                    return;
                } else if (ammo[2] > 0) {
                    weapon = 2;
                    return;
                } else {
                    return;
                }
            case 2:
                if (ammo[1] > 0) {
                    weapon = 1;
                    return;
                } else if (ammo[4] > 0) {
                    weapon = 4;
                    return;
                } else {
                    return;
                }
            case 4:
                if (ammo[2] > 0) {
                    weapon = 2;
                    return;
                } else if (ammo[1] > 0) {
                    weapon = 1;
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    // Bresenham walk from start to goal; returns the last point before the terrain rises by at least maxGrade
    public Point traceLine(int sx, int sy, int gx, int gy, int height, int maxGrade, byte[] heightMap) {
        Point p = null;
        // The walk runs along the longer axis, swapping x and y roles for steep paths; (0,0) to
        // (4,2) visits (1,1), (2,1), (3,2), (4,2). Null means the whole path was passable.
        int w = Math.abs(sx - gx);
        int h = Math.abs(sy - gy);
        int dx1 = sign(gx - sx);
        int dy1 = sign(gy - sy);
        int e = (2 * h) - w;
        int x1 = sx;
        int y1 = sy;
        int steep;
        int x2;
        int y2;
        if (h > w) {
            e = w;
            w = h;
            h = e;
            steep = 1;
        } else {
            steep = 0;
        }
        e = (2 * h) - w;
        int g1 = heightMap[x1 + (y1 * mapWidth)] & 255;
        x2 = x1;
        y2 = y1;
        for (int i = 1; i <= w; i++) {
            while (e >= 0) {
                if (steep != 0) {
                    x1 += dx1;
                } else {
                    y1 += dy1;
                }
                e -= 2 * w;
            }
            if (steep != 0) {
                y1 += dy1;
            } else {
                x1 += dx1;
            }
            e += 2 * h;
            int g2 = heightMap[x1 + (y1 * mapWidth)] & 255;
            // The rise is measured from the previous cell only, and that previous cell is
            // returned.
            if (g2 - g1 >= maxGrade) {
                p = new Point(x2, y2);
                break;
            }
            x2 = x1;
            y2 = y1;
            g1 = g2;
        }
        return p;
    }

    private int sign(int value) {
        if (value < 0) {
            return -1;
        } else if (value == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    public void reverse() {
        if (!isAirborne()) {
            // Pushes backwards at half strength and halves the speed cap.
            move((-cosTable[(int) angle]) * scale / 2.0d, ((-sinTable[(int) angle]) * scale) / 2.0d);
            power = maxPower / 2.0d;
        }
    }

    public void turnRight() {
        if (!isAirborne()) {
            // turnRate is 1.3 times speed, and speed is capped at power (at most 10). One step is
            // therefore at most 15 degrees, so a single wrap suffices.
            angle -= turnRate + 2.0d;
            if (angle < 0.0d) {
                angle += 360.0d;
            }
            frameIndex = (((((int) angle) + 270) % 360) * frames.length) / 360;
        }
    }

    public void turnLeft() {
        if (!isAirborne()) {
            // Each turn is turnRate + 2 degrees, so a stopped tank still turns 2 degrees per call.
            angle = (angle + turnRate + 2.0d) % 360.0d;
            frameIndex = (((((int) angle) + 270) % 360) * frames.length) / 360;
        }
    }

    public Polygon getPreviousShape() {
        return previousShape;
    }

    public Polygon getCurrentShape() {
        return currentShape;
    }

    private double toRadians(double degrees) {
        return degrees / 57.29577951308232d;
    }

    public boolean update(byte[] heightMap, byte[] groundMap, Tank[] tanks) {
        // Each update with ammo[0] positive caps speed at 10 and uses one unit; the update using
        // the last one restores maxPower, so ammo[0] = 3 boosts two updates.
        if (ammo[0] > 0) {
            power = 10.0d;
            ammo[0]--;
            if (ammo[0] == 0) {
                power = maxPower;
            }
        }
        int maxGrade = 80;
        boolean hit = false;
        double lastX = x;
        double lastY = y;
        // Drag points opposite the velocity, sized by the previous update's speed.
        double dirAngle = (angleOf(velX, velY) + 180.0d) % 360.0d;
        double accelX = cosTable[(int) dirAngle] * speed;
        double accelY = sinTable[(int) dirAngle] * speed;
        // Drag is divided by 16 when moving along the facing and by 8 when sliding sideways, and
        // by twice that in the air. Example: speed 4 straight ahead on the ground gives drag 0.25.
        double correction = 16.0d - (8.0d * angleFactor());
        damping = 1.0d;
        if (isAirborne()) {
            correction *= 2.0d;
        } else {
            // Damping runs from 1 on a groundMap cell of 0 to 2.275 on a cell of 255.
            damping = 1.0d + ((groundMap[((int) (x + 0.5d)) + (((int) (y + 0.5d)) * mapWidth)] & 255) / 200.0d);
        }
        move(accelX / correction, accelY / correction);
        velX += pendingDx;
        pendingDx = 0.0d;
        velY += pendingDy;
        pendingDy = 0.0d;
        velX /= damping;
        velY /= damping;
        speed = Math.sqrt((velX * velX) + (velY * velY));
        if (speed > power) {
            // Scales back to the cap: (6, 8) at power 8 has speed 10, fix 1.25, giving (4.8, 6.4).
            double fix = speed / power;
            velX /= fix;
            velY /= fix;
            speed = power;
        }
        x += velX;
        y -= velY;
        // Keeps the center at least 9 pixels from each map edge.
        if (y < 9.0d) {
            y = 9.0d;
        }
        if (y > mapHeight - 9) {
            y = mapHeight - 9;
        }
        if (x < 9.0d) {
            x = 9.0d;
        }
        if (x > mapWidth - 9) {
            x = mapWidth - 9;
        }
        updateShape();
        // Average ground under corners 0 and 1, then under corners 2 and 3.
        leftGround = ((heightMap[currentShape.xpoints[0] + (currentShape.ypoints[0] * mapWidth)] & 255) + (heightMap[currentShape.xpoints[1] + (currentShape.ypoints[1] * mapWidth)] & 255)) / 2.0d;
        rightGround = ((heightMap[currentShape.xpoints[2] + (currentShape.ypoints[2] * mapWidth)] & 255) + (heightMap[currentShape.xpoints[3] + (currentShape.ypoints[3] * mapWidth)] & 255)) / 2.0d;
        groundHeight = heightMap[((int) Math.round(x)) + (((int) Math.round(y)) * mapWidth)] & 255;
        // Gravity lowers vertical velocity by 6 per update; landing clamps altitude to the ground
        // and stops the fall.
        verticalVelocity -= 6.0d;
        altitude += verticalVelocity;
        if (altitude < groundHeight) {
            altitude = groundHeight;
            verticalVelocity = 0.0d;
        }
        // Walks from the previous cell to the new one; a collision puts the tank back on the last
        // passable cell.
        Point collision = traceLine((int) (lastX + 0.5d), (int) (lastY + 0.5d), (int) (x + 0.5d), (int) (y + 0.5d), (int) (altitude + 0.5d), maxGrade, heightMap);
        if (collision != null) {
            int groundHere;
            int hereX;
            int hereY;
            hit = true;
            x = collision.x;
            y = collision.y;
            groundHere = heightMap[collision.x + (collision.y * mapWidth)] & 255;
            double dx = 1.0d;
            double dy = 1.0d;
            if (velX > 0.0d) {
                hereX = 1;
            } else {
                hereX = -1;
            }
            if (velY > 0.0d) {
                hereY = 1;
            } else {
                hereY = -1;
            }
            // A wall in the x direction of travel reverses x at half strength and halves y; the y
            // check uses collision.y - hereY because velY points up. Example: velX 3 into an x
            // wall queues -1.5.
            if (((heightMap[(collision.x + hereX) + (collision.y * mapWidth)] & 255) - groundHere) >= maxGrade) {
                dx = -0.5d;
                dy /= 2.0d;
            }
            if (((heightMap[collision.x + ((collision.y - hereY) * mapWidth)] & 255) - groundHere) >= maxGrade) {
                dy = -0.5d;
                dx /= 2.0d;
            }
            altitude = heightMap[collision.x + (collision.y * mapWidth)] & 255;
            move(velX * dx, velY * dy);
            // Zeroed so the next update starts from the queued rebound only.
            velY = 0.0d;
            velX = 0.0d;
            speed = 0.0d;
        }
        // The turn methods read this, so turning speed follows the speed this update left.
        turnRate = speed * 1.3d;
        return hit;
    }

    public void selectWeapon() {
        // Later checks override earlier ones, so the priority is 4, then 1, then 2, and -1 when
        // none has ammo.
        weapon = -1;
        if (ammo[2] > 0) {
            weapon = 2;
        }
        if (ammo[1] > 0) {
            weapon = 1;
        }
        if (ammo[4] > 0) {
            weapon = 4;
        }
    }
}
