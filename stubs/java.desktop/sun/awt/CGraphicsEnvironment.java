/*
 * Stand-in for the JDK's macOS graphics environment. There is no display here: the screens come from
 * the property stubs.screens, one scale factor a screen, with display ids from 1 ("1,2" by default).
 */
package sun.awt;

import java.awt.GraphicsDevice;

import sun.java2d.SunGraphicsEnvironment;

public class CGraphicsEnvironment extends SunGraphicsEnvironment {
    final String[] scaleFactors = System.getProperty ("stubs.screens", "1,2").split (",");

    public static void init () {
        // No native library to load
    }

    @Override
    protected int getNumScreens () {
        return scaleFactors.length;
    }

    @Override
    protected GraphicsDevice makeScreenDevice (int screen) {
        return new CGraphicsDevice (screen + 1, Integer.parseInt (scaleFactors[screen].trim ()));
    }

    @Override
    public boolean isDisplayLocal () {
        return true;
    }

    public GraphicsDevice getScreenDevice (int displayID) {
        for (GraphicsDevice device : getScreenDevices ())
            if (((CGraphicsDevice) device).displayID == displayID)
                return device;
        return null;
    }
}
