/*
 * Lists what the midlet uses from a canvas: the Canvas itself, light level, midlet link and screen
 * mode.
 */
import javax.microedition.lcdui.Canvas;

public interface TCanvasInit
{
    public Canvas getCanvas();
    public void setLight(int level);
    public void setMidlet(TJpcwMIDlet midlet);
    public void setScreenMode(boolean fullScreen);
}
