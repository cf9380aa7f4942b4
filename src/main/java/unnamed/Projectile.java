/*
 * Models one shot that flies in state 1 and plays explosion frames in state 2. The constructor
 * fixes the kind (1, 2 or 4), start point, velocity and a five-pixel trail direction. step
 * recomputes the position from elapsed time or advances the explosion frame, and draw paints the
 * current look and returns the rectangle it covered. setFrames switches to state 2, and alive
 * turns false after the last frame.
 */
package unnamed;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public class Projectile extends Applet {
    public Image image;
    public double posX;
    public double posY;
    public double velX;
    public double velY;
    public int frame = 0;
    public Image[] frames;
    public double ticks;
    public int imageWidth;
    public int imageHeight;
    public int frameWidth;
    public int frameHeight;
    public int index;
    /**
     * Milliseconds of flight before the burst, set by the kind.
     */
    public int lifetime;
    public int state = 1;
    public long startTime;
    public long elapsed;
    public boolean alive = true;
    public int trailX;
    public int trailY;
    public int kind;
    public double startX;
    public double startY;

    public Rectangle draw(Graphics g) {
        switch (state) {
            case 1:
                switch (kind) {
                    case 1: {
                        g.setColor(Color.white);
                        int x1 = (int) Math.round(posX);
                        int y1 = (int) Math.round(posY);
                        int x2 = x1 + trailX;
                        // Screen y grows downward, so the trail's y is subtracted. Example: at
                        // (10,20) with trail (3,4) the line ends at (13,16) and the rectangle is
                        // (10,16,4,5); the +1 covers both end pixels.
                        int y2 = y1 - trailY;
                        g.drawLine(x1, y1, x2, y2);
                        if (x1 < x2) {
                            if (y1 < y2) {
                                return new Rectangle(x1, y1, x2 - x1 + 1, y2 - y1 + 1);
                            }
                            return new Rectangle(x1, y2, x2 - x1 + 1, y1 - y2 + 1);
                        } else if (y1 < y2) {
                            return new Rectangle(x2, y1, x1 - x2 + 1, y2 - y1 + 1);
                        } else {
                            return new Rectangle(x2, y2, x1 - x2 + 1, y1 - y2 + 1);
                        }
                    }
                    case 2: {
                        int left = (int) posX - imageWidth / 2;
                        int top = (int) posY - imageHeight / 2;
                        // The palette index climbs from 0 to 255 over the first second of flight,
                        // then stays at 255.
                        g.setColor(new Color(GameData.palette[Math.min((int) elapsed * 255 / 1000, 255)]));
                        g.drawImage(image, left, top, this);
                        g.fillOval((int) posX - 2, (int) posY - 2, 4, 4);
                        return new Rectangle(left, top, imageWidth, imageHeight);
                    }
                    case 4: {
                        int radius = 4;
                        int left = (int) Math.round(posX) - radius;
                        int top = (int) Math.round(posY) - radius;
                        // elapsed / 100 is long division, so the sine steps once per 100 ms and
                        // the index swings between 0 and 240.
                        g.setColor(new Color(GameData.palette[(int) ((Math.sin(elapsed / 100) * 120.0) + 120.0)]));
                        g.fillOval(left, top, 2 * radius, 2 * radius);
                        return new Rectangle(left, top, 2 * radius, 2 * radius);
                    }
                    // Other kinds leave the switch and are drawn with the explosion frames below.
                    default:
                        break;
                }
                break;
            case 2:
                break;
            default:
                // States other than 1 and 2 draw nothing and return null.
                return null;
        }
        // explosion frames
        int left = (int) (posX + 0.5) - frameWidth / 2;
        int top = (int) (posY + 0.5) - frameHeight / 2;
        g.drawImage(frames[frame], left, top, this);
        return new Rectangle(left, top, frameWidth, frameHeight);
    }

    public Projectile() {
    }

    public Projectile(double x, double y, double velX, double velY, int kind, long startTime, Image image, int index) {
        this.index = index;
        this.kind = kind;
        switch (this.kind) {
            case 1:
                lifetime = 800;
                break;
            case 2:
                lifetime = 1000;
                this.image = image;
                // Kind 2 needs a non-null image; its size is read once here for centering in draw.
                this.imageWidth = this.image.getWidth(this);
                this.imageHeight = this.image.getHeight(this);
                break;
            case 4:
                lifetime = 1500;
                break;
        }
        this.startX = x;
        this.startY = y;
        this.posX = x;
        this.posY = y;
        this.velX = velX;
        this.velY = velY;
        // Scales the velocity to length 5 for the trail: velocity (3,4) has length 5, so d becomes
        // 0.2 and the trail is (3,4). A zero velocity leaves d at 0 and gives no trail.
        double d = Math.sqrt((this.velX * this.velX) + (this.velY * this.velY));
        if (d != 0.0d) {
            d = 1.0d / d;
        }
        this.trailX = (int) (d * this.velX * 5.0d);
        this.trailY = (int) (d * this.velY * 5.0d);
        // The startTime argument is an age: passing 200 makes the shot act as if fired 200 ms ago.
        this.startTime = System.currentTimeMillis() - startTime;
    }

    public void setFrames(Image[] images) {
        frames = images;
        frameWidth = frames[0].getWidth(this);
        frameHeight = frames[0].getHeight(this);
        frame = 0;
        // The first image sets the explosion frame size.
        state = 2;
    }

    public void step() {
        switch (state) {
            case 1:
                elapsed = System.currentTimeMillis() - startTime;
                switch (kind) {
                    // Kind 2 stays at its start point.
                    case 2:
                        break;
                    default:
                        // One velocity unit per 80 ms from the start point; y is subtracted
                        // because velY points up. Example: velX 2 after 400 ms gives time 5 and
                        // posX = startX + 10.
                        double time = elapsed / 80.0d;
                        posX = (velX * time) + startX;
                        posY = startY + (time * (-velY));
                        break;
                }
                ticks += 1.0d;
                return;
            case 2:
                frame++;
                // After the last frame, frame is left equal to frames.length.
                if (frame == frames.length) {
                    alive = false;
                    return;
                }
                return;
            default:
        }
    }
}
