/*
 * Holds the XAML that the IDE registers for one session id: the listener thread calls onMessage
 * for frames targeted at that id, and only RegisterXaml messages are stored.
 */
package mono.android;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A designer session, listening under its session id.
 */
public class DesignerSession implements MessageListener {
    final String sessionId;

    // Resource name to XAML text
    final Map<String, String> xamlResourcesMap = Collections.synchronizedMap (new HashMap<> ());

    public DesignerSession (String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public String getListenerId () {
        return sessionId;
    }

    @Override
    public void onMessage (BinaryMessage message) {
        if (message.getName ().equals ("RegisterXaml"))
            xamlResourcesMap.put ((String) message.getArgument ("Resource"), (String) message.getArgument ("Xaml"));
    }
}
