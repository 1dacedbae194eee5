/*
 * Parses the IDE's port from the first argument and connects a DesignerSession named by the
 * second, after which main returns.
 */
package mono.android;

import java.io.IOException;

/**
 * The start: HostProcess PORT SESSION_ID. The process lives on the listener thread until the IDE
 * closes the connection.
 */
public class HostProcess {
    public static void main (String[] args) throws IOException {
        HostProcessConnection.Connect (Integer.parseInt (args[0]), new DesignerSession (args[1]));
    }
}
