/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves. A Nokia phone brings the
 * real one; this one lets the project build and run in the emulator.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A canvas that covers the whole screen.
 */
public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
