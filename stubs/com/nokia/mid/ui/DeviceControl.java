/*
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves. A Nokia phone brings
 * the real one; this one lets the project build and run in the emulator.
 */
package com.nokia.mid.ui;

public class DeviceControl
{
    /**
     * Does nothing: the emulator has no light to set.
     */
    public static void setLights(int num, int level)
    {
    }
}
