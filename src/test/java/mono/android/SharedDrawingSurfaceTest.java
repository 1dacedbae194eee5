/*
 * Tests IOSurfaceImageFactory and SharedDrawingSurface on the stub screens. It checks that drawing
 * reaches the backing image and that surfaces are reused or replaced. It runs the example in a
 * child JVM and checks that each of its surfaces is disposed, and it covers edge cases of
 * construction and rendering.
 */
package mono.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;

import org.junit.BeforeClass;
import org.junit.Test;

public class SharedDrawingSurfaceTest {
    @BeforeClass
    public static void connect () throws Exception {
        FakeIde.connect (new DesignerSession ("s1"));
    }

    @Test
    public void factoryDrawsIntoTheSurfaceAndReplacesItWhenStale () {
        IOSurfaceImageFactory factory = new IOSurfaceImageFactory ("s1");
        Graphics2D graphics = factory.getImage (40, 30).createGraphics ();
        graphics.setColor (Color.RED);
        graphics.fillRect (0, 0, 40, 30);
        // Pixel (39, 29) is the last pixel of the 40x30 image, so the fill reached the far corner
        // of the backing image.
        assertEquals (Color.RED.getRGB (), factory.surface.acceleratedBackingImage.getSnapshot ().getRGB (39, 29));

        SharedDrawingSurface first = factory.surface;
        assertEquals (40, factory.getImage (40, 30).getWidth ());
        assertSame (first, factory.surface);
        // A changed width is expected to dispose the old surface and build a new one.
        factory.getImage (50, 30);
        assertTrue (first.disposed);
        SharedDrawingSurface second = factory.surface;
        factory.displayChanged (2);
        assertTrue (second.disposed);
        assertNull (factory.surface);
        factory.dispose ();
    }

    @Test
    public void exampleRendersInDevicePixelsAndDisposesEachSurfaceOnce () throws Exception {
        FakeIde ide = new FakeIde ();
        // Given a .java path, the java launcher runs that source file directly.
        Process process = ide.start ("examples/RenderExample.java", "");
        ide.accept ();
        String output = new String (process.getInputStream ().readAllBytes ());
        assertEquals (output, 0, process.waitFor ());
        // 800x600 is the example's 400x300 doubled by screen 2's scale factor of 2 under the
        // default stubs.screens value of 1,2.
        assertTrue (output, output.contains ("createSurfaceForSize: session s1, surface 0, 800x600"));
        assertTrue (output, output.contains ("syncIOSurfaceWithRenderer: session s1, surface 0, 800x600"));
        // Three pieces mean two occurrences: one disposal for each of the example's two surfaces.
        assertEquals (output, 3, output.split ("disposeIOSurface").length);
    }

    @Test
    public void surfaceFallsBackRefusesAndDisposes () {
        // Display id 99 matches no stub screen, so the default screen device is expected instead.
        SharedDrawingSurface unknownScreen = new SharedDrawingSurface ("s1", 10, 10, 99);
        assertSame (GraphicsEnvironment.getLocalGraphicsEnvironment ().getDefaultScreenDevice (), unknownScreen.screenDevice);
        unknownScreen.dispose ();
        assertNull (unknownScreen.beginRendering ());

        SharedDrawingSurface empty = new SharedDrawingSurface ("s1", 0, 0, -1);
        // A 0x0 surface can be constructed but is expected to fail with this Error once rendering
        // begins.
        assertEquals ("Couldn't create a surface", assertThrows (Error.class, empty::beginRendering).getMessage ());
    }
}
