/*
 * Weak keys let a view and its exception be collected together; storing again for the same view
 * replaces the earlier exception.
 */
package mono.android;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the latest exception of each view while the view lives.
 */
public class RenderSessionHelper {
    static final Map<Object, DesignerException> viewExceptions = Collections.synchronizedMap (new WeakHashMap<> ());

    public static void storeSingleException (Object view, DesignerException exception) {
        viewExceptions.put (view, exception);
    }
}
