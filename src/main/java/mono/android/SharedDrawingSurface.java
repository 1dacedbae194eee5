package mono.android;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.lang.reflect.Method;

import sun.awt.CGraphicsDevice;
import sun.awt.CGraphicsEnvironment;
import sun.java2d.opengl.CGLGraphicsConfig;
import sun.java2d.pipe.hw.AccelSurface;

/**
 * Drawing happens at logical width×height, while the native surface is allocated in device pixels.
 * finishRendering copies one to the other.
 */
public class SharedDrawingSurface {

    int surfaceID;

    final int width;
    final int height;

    int scaleFactor;
    boolean disposed;
    CGraphicsDevice screenDevice;

    BufferedImage underlyingImage;
    VolatileImage acceleratedBackingImage;

    /**
     * If the lookup below fails, invokeWithOGLContextCurrent stays null and the accelerated
     * backend is never created.
     */
    static Class<?> oglUtilitiesClass;
    static Method invokeWithOGLContextCurrent;

    static {
        System.loadLibrary ("iosurface");

        // Ensure the native library for CGraphicsDevice is properly loaded
        CGraphicsEnvironment.init();

        try {
            // Look up the internal helper that runs code with the OpenGL context current
            oglUtilitiesClass = Class.forName("sun.java2d.opengl.OGLUtilities");
            invokeWithOGLContextCurrent = oglUtilitiesClass.getMethod("invokeWithOGLContextCurrent",
                    Graphics.class, Runnable.class);
            // The helper lives in an internal package, so access checks are turned off for the
            // reflective call.
            invokeWithOGLContextCurrent.setAccessible(true);
        } catch (Exception e) {
            HostProcessConnection.logError ("Couldn't run synchronization code in GL queue");
            HostProcessConnection.logError (e);
        }
    }

    public SharedDrawingSurface (String sessionID, int width, int height, int screenID)
    {
        this.width  = width;
        this.height = height;

        // This should be available on the Java instance we're running
        CGraphicsEnvironment localGraphicsEnvironment =
                (CGraphicsEnvironment) GraphicsEnvironment.getLocalGraphicsEnvironment ();

        // Use the requested screen if one was given
        if (screenID != -1)
            screenDevice = (CGraphicsDevice) localGraphicsEnvironment.getScreenDevice (screenID);

        HostProcessConnection.logInfo (String.format ("Trying to fetch screen ID %d, was it a success? %b", screenID, screenDevice != null));

        // Fall back to the default screen
        if (screenDevice == null)
            screenDevice = (CGraphicsDevice) localGraphicsEnvironment.getDefaultScreenDevice ();

        // For example, 400×300 on a screen with scale factor 2 gives a native surface of 800×600.
        scaleFactor = screenDevice.getScaleFactor ();

        // The native surface is sized in device pixels
        surfaceID = createSurfaceForSize (sessionID, width * scaleFactor, height * scaleFactor);
    }

    // Whether an accelerated backing image can be created
    public boolean canCreateAcceleratedBackend ()
    {
        ensureAcceleratedBackend ();
        return acceleratedBackingImage != null;
    }

    public int getWidth ()
    {
        return width;
    }

    public int getHeight ()
    {
        return height;
    }

    public BufferedImage beginRendering ()
    {
        if (disposed)
            return null;

        // The native surface could not be created
        if (surfaceID == -1)
            throw new Error ("Couldn't create a surface");

        if (underlyingImage == null) {
            // We use a Volatile, accelerated image as the underlying backing image
            // for the BufferedImage used by the upper layer, and then sync the texture
            // over the IOSurface once the work is finished
            ensureAcceleratedBackend ();

            // If no accelerated image is available, drawing falls back to the
            // regular buffered image graphics
            underlyingImage = new BufferedImage (1, 1, BufferedImage.TYPE_INT_ARGB) {
                @Override
                public Graphics2D createGraphics ()
                {
                    // The field is read once, so the null check and the use see the same image.
                    VolatileImage accelerated = acceleratedBackingImage;
                    if (accelerated == null)
                        return super.createGraphics ();

                    return accelerated.createGraphics ();
                }

                @Override
                public int getWidth () {
                    return SharedDrawingSurface.this.width;
                }

                @Override
                public int getHeight () {
                    return SharedDrawingSurface.this.height;
                }
            };
        }

        return underlyingImage;
    }

    public void finishRendering ()
    {
        if (disposed)
            return;

        // Only accelerated backends can sync with the IOSurface through OpenGL;
        // without one there is nothing to sync
        if (acceleratedBackingImage == null)
            return;

        Graphics2D graphics = acceleratedBackingImage.createGraphics ();
        // The native sync has to run while the OpenGL context of the accelerated image's graphics
        // is current.
        runInGLContext (graphics, this::runSyncIOSurfaceWithRenderer);
        graphics.dispose ();
    }

    void runInGLContext (Graphics g, Runnable runnable)
    {
        try {
            invokeWithOGLContextCurrent.invoke (null, g, runnable);
        } catch (Exception e) {
            HostProcessConnection.logError ("Couldn't run synchronization code in GL queue");
            HostProcessConnection.logError (e);
        }
    }

    void runSyncIOSurfaceWithRenderer ()
    {
        // Uses the same device-pixel size the surface was created with.
        syncIOSurfaceWithRenderer (surfaceID, width * scaleFactor, height * scaleFactor);
    }

    void ensureAcceleratedBackend ()
    {
        if (acceleratedBackingImage != null)
            return;

        // If we can't run GL tasks, then there's almost no point trying to use a
        // VolatileImage -- it will just add a substantial amount of memory overhead
        if (invokeWithOGLContextCurrent == null)
            return;

        CGLGraphicsConfig graphicsConfig =
                (CGLGraphicsConfig) screenDevice.getDefaultConfiguration ();

        // The accelerated image uses logical size. The device scale is applied by the screen's
        // graphics configuration.
        acceleratedBackingImage =
                graphicsConfig.createCompatibleVolatileImage (width, height, VolatileImage.TRANSLUCENT, AccelSurface.RT_TEXTURE);
    }

    public void dispose ()
    {
        if (disposed)
            return;

        // Set first so that repeated calls and finalize never release the native surface twice.
        disposed = true;

        if (acceleratedBackingImage != null) {
            acceleratedBackingImage.flush ();
        }

        // After disposal surfaceID is -1, but beginRendering returns null on disposed before it
        // checks the id.
        disposeIOSurface (surfaceID); surfaceID = -1;
    }

    @Override
    protected void finalize () {
        // Releases the native surface if dispose was never called; otherwise this does nothing.
        dispose ();
    }

    private static native int createSurfaceForSize (String sessionID, int width, int height);
    private static native void syncIOSurfaceWithRenderer (int surfaceID, int width, int height);
    private static native void disposeIOSurface (int surfaceID);
}
