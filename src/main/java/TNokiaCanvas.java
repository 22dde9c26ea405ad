import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full screen canvas for Nokia devices
 */
public class TNokiaCanvas extends FullCanvas implements TCanvasInit
{
	private TJpcwMIDlet	midlet;

	/**
	 * Return link to MIDlet canvas
	 */
	public Canvas getCanvas()
	{
		return this;
	}

	/**
	 * Process keyboard event
	 * 
	 * @param keyCode
	 */
	public void keyPressed(int keyCode)
	{
		// Keys arriving before setMidlet are dropped. The game action is resolved here so arrows
		// and fire map independently of key codes.
		if(midlet != null)
			midlet.keyPressed(keyCode, getGameAction(keyCode));
	}

	/**
	 * Paint event
	 */
	protected void paint(Graphics g)
	{
		// Paints nothing until the MIDlet is assigned.
		if(midlet != null)
			midlet.paint(g);
	}

	/**
	 * Set light for Nokia devices
	 * 
	 * @param level light level
	 */
	public void setLight(int level)
	{
		DeviceControl.setLights(0, level);
	}

	/**
	 * Assign MIDlet reference
	 */
	public void setMidlet(TJpcwMIDlet midlet)
	{
		this.midlet = midlet;
	}

	/**
	 * Does nothing
	 * 
	 * @param mode
	 */
	public void setScreenMode(boolean mode)
	{
	}
}
