/*
 * Stand-in for the JDK's OpenGL utilities: there is no GL context here, so the task just runs.
 */
package sun.java2d.opengl;

import java.awt.Graphics;

public class OGLUtilities {
    public static void invokeWithOGLContextCurrent (Graphics g, Runnable task) {
        task.run ();
    }
}
