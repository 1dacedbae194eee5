/*
 * RenderExample drives it as getImage, draw and releaseImages for each frame, displayChanged
 * between screens, and dispose once at the end.
 */
package mono.android;

import java.awt.image.BufferedImage;

/**
 * What the renderer draws into.
 */
public interface IImageProvider {
    BufferedImage getImage (int width, int height);

    void displayChanged (int id);

    void dispose ();

    void releaseImages ();

    boolean canBeUsed ();
}
