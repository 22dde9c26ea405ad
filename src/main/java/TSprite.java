import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A snowflake: an image that falls a little on every draw and comes back at the top once it has
 * left the bottom of the screen.
 */
public class TSprite
{
    private Image image;
    private int width;
    private int height;
    private int x;
    private int y;
    private int speed;
    private Random rand;

    public TSprite(Image image, int width, int height, Random rand)
    {
        this.image = image;
        this.width = width;
        this.height = height;
        this.rand = rand;
        // Starts anywhere on the screen, falling 1 to 3 pixels a draw.
        x = random(width);
        y = random(height);
        speed = 1 + random(3);
    }

    private int random(int n)
    {   // CLDC 1.0 has no bounded nextInt: drop the sign, then take the remainder.
        return (rand.nextInt() >>> 1) % n;
    }

    public void draw(Graphics gc)
    {
        gc.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        y += speed;
        if (y >= height)
        {   // Back above the top at a new column.
            y = -image.getHeight();
            x = random(width);
        }
    }
}
