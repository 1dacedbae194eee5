/*
 * Plays the IDE on a loopback server socket. connect makes this JVM the host process, and start
 * launches a separate JVM against the same port. accept must run before read or send, because it
 * creates the ListenerThread whose streams they use. That thread is never started, so all reads
 * happen on the test thread.
 */
package mono.android;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

// The IDE end of the connection
class FakeIde {
    /**
     * Port 0 lets the system pick a free port, which start and connect pass on through
     * getLocalPort.
     */
    final ServerSocket server = new ServerSocket (0, 1, InetAddress.getLoopbackAddress ());
    // Frames both ways, as the host process's own thread writes and reads them
    ListenerThread frames;

    /**
     * Declared because the server field's initializer throws IOException.
     */
    FakeIde () throws IOException {
    }

    // Connects this process as HostProcess does, and reads the Connect message
    static FakeIde connect (MessageListener listener) throws IOException {
        FakeIde ide = new FakeIde ();
        // Connect can return before accept runs, because the pending connection waits in the
        // socket's backlog.
        HostProcessConnection.Connect (ide.server.getLocalPort (), listener);
        assertEquals ("Connect", ide.accept ().read ().getName ());
        return ide;
    }

    // java ... MAIN PORT s1
    Process start (String main, String crashReason) throws IOException {
        ProcessBuilder builder = new ProcessBuilder (System.getProperty ("java.home") + "/bin/java", "@stubs/java.args",
                "-cp", System.getProperty ("java.class.path"), main, "" + server.getLocalPort (), "s1");
        // The crash test names a crash hook here for the child process to act on.
        builder.environment ().put ("__XA_TEST_CRASH_CUSTOM_CONTROLS", crashReason);
        // Merging stderr into stdout lets a single readAllBytes capture everything the child
        // prints.
        return builder.redirectErrorStream (true).start ();
    }

    FakeIde accept () throws IOException {
        Socket socket = server.accept ();
        frames = new ListenerThread (socket.getOutputStream (), socket.getInputStream ());
        return this;
    }

    BinaryMessage read () throws IOException {
        assertEquals (1, frames.in.readInt ());
        return BinaryMessage.read (frames.in);
    }

    void send (String target, String resource) throws IOException {
        BinaryMessage message = new BinaryMessage ("RegisterXaml");
        message.setTarget (target);
        message.addArgument ("Resource", resource);
        message.addArgument ("Xaml", "<Grid/>");
        frames.writeMessage (1, message);
    }
}
