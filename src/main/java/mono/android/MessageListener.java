/*
 * ListenerThread keys listeners by getListenerId and calls onMessage on its own thread.
 */
package mono.android;

/**
 * Receives the messages that the IDE sends to this listener's id.
 */
public interface MessageListener {
    String getListenerId ();

    void onMessage (BinaryMessage message);
}
