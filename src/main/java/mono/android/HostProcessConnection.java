/*
 * Static bridge between this process and a host listening on a loopback TCP port. Connect must run
 * first: it opens the socket, creates the UTF-8 console writer and starts a ListenerThread, and
 * later sends, listener changes and log calls all use those static fields. Each log call prints a
 * type-prefixed line to the console and appends the bare text to an in-memory log that grows until
 * resetLog. Report methods wrap their data in a named BinaryMessage, some addressed to a target,
 * and pass it to the listener thread. The shouldXForReason checks compare a reason string against
 * test environment variables.
 */
package mono.android;

import com.google.common.base.Throwables;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class HostProcessConnection {
    static Socket socket;
    static OutputStream outStream;
    static InputStream inStream;
    static PrintWriter consoleOut;
    static ListenerThread thread;

    /**
     * Holds every logged message, one per line, without its type prefix; getLog returns it and
     * only resetLog clears it.
     */
    static String messages = "";
    static String newLine = System.getProperty("line.separator");

    public static void Connect (int socketPort, MessageListener listener) throws IOException {
        socket = new Socket ("127.0.0.1", socketPort);
        socket.setKeepAlive (true);

        outStream = socket.getOutputStream ();
        inStream = socket.getInputStream ();
        // Created with autoflush, yet log still flushes explicitly after each println.
        consoleOut = new PrintWriter(new OutputStreamWriter(System.out, StandardCharsets.UTF_8), true);

        // Checked before the listener thread exists, so this exit happens with the socket open but
        // no Connect message sent.
        if (HostProcessConnection.shouldCrashForReason ("systemicearlycrash")) {
            HostProcessConnection.logInfo ("Requested early process crashing");
            System.exit (1);
            return;
        }

        thread = new ListenerThread (outStream, inStream);
        // Registered before start so the listener is already present once the thread begins
        // running.
        addListener (listener);
        thread.start ();

        BinaryMessage conMsg = new BinaryMessage ("Connect");
        // The Connect message goes through writeMessage with an explicit 1, unlike every other
        // message here, which uses sendMessage.
        thread.writeMessage (1, conMsg);

        // Checked only after writeMessage has been called for the Connect message, so this exit
        // follows the host being sent the connection.
        if (HostProcessConnection.shouldCrashForReason ("systemicpostconnectioncrash")) {
            HostProcessConnection.logInfo ("Requested later process crashing");
            System.exit (1);
            return;
        }
    }

    public static void addListener (MessageListener listener)
    {
        thread.addListener (listener);
    }

    public static void removeListener (MessageListener listener)
    {
        thread.removeListener (listener);
    }

    public static void logError(Throwable err)
    {
        logError(getStackTrace (err));
    }

    public static void logErrorAndSendTelemetry(Throwable err)
    {
        logError (getStackTrace (err));
        reportErrorToTelemetry(null, err);
    }

    public static void logError(String msg)
    {
        log("ERROR", msg);
    }

    public static void logErrorAndSendTelemetry(String msg)
    {
        logError (msg);
        reportErrorToTelemetry(msg, null);
    }

    /**
     * Callers pass either a message or a throwable with null for the other, and both are added as
     * arguments whichever one is null.
     */
    private static void reportErrorToTelemetry(String msg, Throwable err)
    {
        BinaryMessage errMsg = new BinaryMessage ("ReportErrorToTelemetry");
        errMsg.addArgument ("Message", msg);
        errMsg.addArgument ("Exception", err);
        thread.sendMessage (errMsg);
    }

    public static void logWarning(String msg)
    {
        log("WARNING", msg);
    }

    public static void logInfo(String msg)
    {
        log("INFO", msg);
    }

    private static void log(String type, String msg)
    {
        messages += msg + newLine;
        consoleOut.println(type + ": " + msg);
        consoleOut.flush();
    }

    public static void resetLog()
    {
        messages = "";
    }

    public static String getLog()
    {
        return messages;
    }

    public static PrintWriter getConsoleOut() {
        return consoleOut;
    }

    public static String getStackTrace(Throwable err) {
        StringWriter errors = new StringWriter();
        err.printStackTrace(new PrintWriter(errors, true));
        return errors.toString();
    }

    public static void reportDisableCustomControls (DisableCustomControlsReason reason)
    {
        BinaryMessage disableCCMessage = new BinaryMessage ("DisableCustomControls");
        // Only the ordinal is sent, so the receiver's reading depends on the declaration order of
        // the DisableCustomControlsReason constants.
        disableCCMessage.addArgument ("Reason", reason.ordinal ());
        thread.sendMessage (disableCCMessage);
    }

    public static void setSetSupportLibraryNotAvailable (String destination, boolean shouldDisable)
    {
        BinaryMessage disableSLMessage = new BinaryMessage ("SetSupportLibraryNotAvailable");
        disableSLMessage.setTarget (destination);
        disableSLMessage.addArgument ("Value", shouldDisable);
        thread.sendMessage (disableSLMessage);
    }

    public static void reportSoftManagedException (String destination, byte[] serializedException) {
        BinaryMessage msg = new BinaryMessage ("AddSoftManagedException");
        msg.setTarget (destination);
        msg.addArgument ("SerializedException", serializedException);
        thread.sendMessage (msg);
    }

    public static void reportIndirectRendering (String destination, long surfaceHandle) {
        BinaryMessage msg = new BinaryMessage("RefreshIndirectRendering");
        msg.setTarget (destination);
        msg.addArgument ("SurfaceHandle", surfaceHandle);
        thread.sendMessage (msg);
    }

    public static void reportCustomControlMethodException (String methodName, Object view, Throwable err)
    {
        logError (String.format ("Error while calling `%s' on %s", methodName, view.getClass ().getName ()));
        logError (err);

        // Only the innermost cause is stored for the view, while the whole chain has already been
        // logged above.
        Throwable rootException = Throwables.getRootCause (err);
        RenderSessionHelper.storeSingleException (view, DesignerException.fromThrowable (rootException, null));
    }

    public static void reportProgress (String sessionId, ProgressKind kind) {
        BinaryMessage msg = new BinaryMessage ("ReportProgress");
        msg.setTarget (sessionId);
        msg.addArgument ("ProgressKind", kind.ordinal ());
        thread.sendMessage (msg);
    }

    public static boolean shouldCrashForReason (String reason) {
        // String.equals returns false for a null argument, so an unset variable never matches any
        // reason.
        return reason.equals (System.getenv ("__XA_TEST_CRASH_CUSTOM_CONTROLS"));
    }

    public static boolean shouldFailCustomControlsForReason (String reason) {
        return reason.equals (System.getenv ("__XA_TEST_FAIL_CUSTOM_CONTROLS"));
    }

    public static boolean shouldOoopsForReason (String reason) {
        return reason.equals (System.getenv ("__XA_TEST_OOOPSIE"));
    }

    public static String getRegisteredXaml (String sessionId, String resource) {
        // The listener registered under sessionId must be a DesignerSession, or the cast throws;
        // its xamlResourcesMap supplies the text for resource.
        return ((DesignerSession) thread.listeners.get (sessionId)).xamlResourcesMap.get (resource);
    }
}
