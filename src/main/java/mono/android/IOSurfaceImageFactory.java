package mono.android;

import java.awt.image.BufferedImage;

/**
 * Keeps at most one surface, in logical pixels. It is replaced whenever the requested size or the
 * screen changes.
 */
public class IOSurfaceImageFactory implements IImageProvider {
    /**
     * -1 means no screen was chosen, so SharedDrawingSurface falls back to the default screen.
     */
    int screenID = -1;
    String sessionID;

    SharedDrawingSurface surface;

    public IOSurfaceImageFactory (String sessionID) {
        this.sessionID = sessionID;
    }

    public BufferedImage getImage (int width, int height) {
        // If we're already using a surface that just became stale, get rid of it!
        if (surface != null && (surface.getWidth () != width || surface.getHeight () != height))
            dispose ();

        // Lazily create a surface for the requested size
        if (surface == null)
            surface = new SharedDrawingSurface (sessionID, width, height, screenID);

        return surface.beginRendering ();
    }

    @Override
    public void displayChanged (int id) {
        screenID = id;

        // A surface is created for a given screen, so if we already created one
        // we'll have to trash it and replace it with a fresh one
        if (surface != null)
            dispose ();
    }

    @Override
    public void dispose () {
        if (surface != null)
            surface.dispose ();
        surface = null;
    }

    @Override
    public void releaseImages () {
        // Releasing copies the finished drawing to the native surface.
        if (surface != null)
            surface.finishRendering ();
    }

    @Override
    public boolean canBeUsed () {
        return true;
    }
}
