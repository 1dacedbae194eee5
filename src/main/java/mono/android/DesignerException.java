/*
 * Wraps a throwable from the designed code as its cause; fromThrowable uses the given message, or
 * the cause's own message when the given one is null.
 */
package mono.android;

/**
 * An exception of the designed code, as stored for a view.
 */
public class DesignerException extends Exception {
    DesignerException (String message, Throwable cause) {
        super (message, cause);
    }

    public static DesignerException fromThrowable (Throwable err, String message) {
        return new DesignerException (message != null ? message : err.getMessage (), err);
    }
}
