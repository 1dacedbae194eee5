/*
 * Owns both streams of the IDE socket: writeMessage frames outgoing messages from any thread, and
 * run, on this thread, decodes incoming frames and dispatches each one to the listener whose id
 * equals the message target. Listeners are keyed by id, so adding a second listener with the same
 * id replaces the first, and removeListener drops whatever is registered under that id.
 */
package mono.android;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the IDE's messages and hands each to the listener registered under its target, until the
 * IDE closes the connection. A frame is the message's kind followed by the message.
 */
public class ListenerThread extends Thread {
    final DataOutputStream out;
    final DataInputStream in;

    // Listener id to listener
    final Map<String, MessageListener> listeners = Collections.synchronizedMap (new HashMap<> ());

    public ListenerThread (OutputStream outStream, InputStream inStream) {
        super ("ListenerThread");
        out = new DataOutputStream (new BufferedOutputStream (outStream));
        in = new DataInputStream (inStream);
    }

    public void addListener (MessageListener listener) {
        listeners.put (listener.getListenerId (), listener);
    }

    public void removeListener (MessageListener listener) {
        listeners.remove (listener.getListenerId ());
    }

    /**
     * Synchronized so that concurrent writeMessage calls cannot interleave their frames.
     */
    public synchronized void writeMessage (int kind, BinaryMessage message) throws IOException {
        out.writeInt (kind);
        message.write (out);
        out.flush ();
    }

    public void sendMessage (BinaryMessage message) {
        try {
            // Kind 1 is the only kind this sends; an IOException is logged, not thrown, so callers
            // do not learn that a send failed.
            writeMessage (1, message);
        } catch (IOException e) {
            HostProcessConnection.logError (e);
        }
    }

    @Override
    public void run () {
        try {
            // The kind is read and discarded, so every frame is decoded as a message. An
            // IOException ends the thread: end of stream when the IDE closes, or an unknown
            // argument kind from BinaryMessage.read.
            while (true) {
                in.readInt ();
                BinaryMessage message = BinaryMessage.read (in);
                // A null target looks up the null key, so it reaches a listener only if that
                // listener reported a null id.
                MessageListener listener = listeners.get (message.getTarget ());
                if (listener != null)
                    listener.onMessage (message);
                else
                    HostProcessConnection.logWarning (String.format ("No listener for %s to %s", message.getName (), message.getTarget ()));
            }
        } catch (IOException e) {
            // The IDE closed the connection
        }
    }
}
