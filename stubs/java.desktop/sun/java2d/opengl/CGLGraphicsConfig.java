/*
 * Stand-in for the JDK's macOS OpenGL graphics configuration. Without OpenGL, its volatile images
 * are plain ones that draw in memory, scaled by the screen's scale factor.
 */
package sun.java2d.opengl;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.ImageCapabilities;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.ColorModel;
import java.awt.image.VolatileImage;

import sun.awt.CGraphicsDevice;
import sun.awt.image.SunVolatileImage;

public class CGLGraphicsConfig extends GraphicsConfiguration {
    final CGraphicsDevice device;

    public CGLGraphicsConfig (CGraphicsDevice device) {
        this.device = device;
    }

    public VolatileImage createCompatibleVolatileImage (int width, int height, int transparency, int type) {
        return new SunVolatileImage (this, width, height, transparency, new ImageCapabilities (false));
    }

    @Override
    public GraphicsDevice getDevice () {
        return device;
    }

    @Override
    public ColorModel getColorModel () {
        return ColorModel.getRGBdefault ();
    }

    @Override
    public ColorModel getColorModel (int transparency) {
        return ColorModel.getRGBdefault ();
    }

    @Override
    public AffineTransform getDefaultTransform () {
        return AffineTransform.getScaleInstance (device.getScaleFactor (), device.getScaleFactor ());
    }

    @Override
    public AffineTransform getNormalizingTransform () {
        return new AffineTransform ();
    }

    @Override
    public Rectangle getBounds () {
        // Always an empty rectangle here, unlike the JDK's configuration, which gives the screen's
        // bounds.
        return new Rectangle ();
    }
}
