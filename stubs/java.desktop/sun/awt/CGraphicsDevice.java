/*
 * Stand-in for the JDK's macOS screen device: a display id and a scale factor, with one
 * graphics configuration.
 */
package sun.awt;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;

import sun.java2d.opengl.CGLGraphicsConfig;

public class CGraphicsDevice extends GraphicsDevice {
    final int displayID;
    final int scaleFactor;
    final CGLGraphicsConfig config = new CGLGraphicsConfig (this);

    /**
     * The scale factor is passed in here, whereas the JDK's device asks the native display for it.
     */
    CGraphicsDevice (int displayID, int scaleFactor) {
        this.displayID = displayID;
        this.scaleFactor = scaleFactor;
    }

    public int getScaleFactor () {
        return scaleFactor;
    }

    @Override
    public int getType () {
        return TYPE_RASTER_SCREEN;
    }

    @Override
    public String getIDstring () {
        return "Display " + displayID;
    }

    @Override
    public GraphicsConfiguration[] getConfigurations () {
        return new GraphicsConfiguration[] { config };
    }

    @Override
    public GraphicsConfiguration getDefaultConfiguration () {
        return config;
    }
}
