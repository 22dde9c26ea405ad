/*
 * Canvas that forwards key presses, with their game actions, and paint calls to the midlet once
 * setMidlet has linked one; until then both do nothing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class TCanvas extends Canvas implements TCanvasInit
{
    private TJpcwMIDlet midlet;

    public Canvas getCanvas()
    {
        return this;
    }

    public void keyPressed(int keyCode)
    {
        if (midlet != null)
            midlet.keyPressed(keyCode, getGameAction(keyCode));
    }

    protected void paint(Graphics gc)
    {
        if (midlet != null)
            midlet.paint(gc);
    }

    /**
     * Ignores the level.
     */
    public void setLight(int level)
    {
    }

    public void setMidlet(TJpcwMIDlet value)
    {
        midlet = value;
    }

    public void setScreenMode(boolean fullScreen)
    {
        setFullScreenMode(fullScreen);
    }
}
