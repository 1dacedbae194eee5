/*
 * Stand-in for the JDK's platform graphics info, patched into java.desktop: the local graphics
 * environment is the macOS one of these stubs, and it is not headless.
 */
package sun.awt;

import java.awt.GraphicsEnvironment;

public class PlatformGraphicsInfo {
    public static GraphicsEnvironment createGE () {
        return new CGraphicsEnvironment ();
    }

    public static boolean getDefaultHeadlessProperty () {
        return false;
    }
}
