/*
 * The renderer's part, as the host program that is not rebuilt here does it: a frame on the default
 * screen and one on screen 2, each drawn into the shared native surface.
 */
import java.awt.Color;
import java.awt.Graphics2D;

import mono.android.DesignerSession;
import mono.android.HostProcessConnection;
import mono.android.IImageProvider;
import mono.android.IOSurfaceImageFactory;

public class RenderExample {
    public static void main (String[] args) throws Exception {
        HostProcessConnection.Connect (Integer.parseInt (args[0]), new DesignerSession (args[1]));

        IImageProvider provider = new IOSurfaceImageFactory (args[1]);
        draw (provider, Color.BLUE);
        // displayChanged drops the current surface, as the factory test checks, so the second
        // draw's getImage builds a new one for screen 2.
        provider.displayChanged (2);
        draw (provider, Color.GREEN);
        provider.dispose ();
        // The listener thread started by Connect keeps the JVM running until the IDE closes the
        // connection, so the example ends the process itself here.
        System.exit (0);
    }

    static void draw (IImageProvider provider, Color color) {
        Graphics2D graphics = provider.getImage (400, 300).createGraphics ();
        graphics.setColor (color);
        graphics.fillRect (0, 0, 400, 300);
        graphics.dispose ();
        provider.releaseImages ();
    }
}
