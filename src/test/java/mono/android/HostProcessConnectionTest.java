/*
 * Tests the host side of the connection against a FakeIde in this JVM. It covers routing of
 * incoming messages by target, crash hooks in a child process, log collection and telemetry, the
 * values each report sends, and how custom-control errors are stored per view. The tests poll
 * state that the listener thread changes instead of sleeping for a fixed time.
 */
package mono.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.EOFException;

import org.junit.Before;
import org.junit.Test;

public class HostProcessConnectionTest {
    DesignerSession session = new DesignerSession ("s1");
    FakeIde ide;

    @Before
    public void connect () throws Exception {
        ide = FakeIde.connect (session);
        // Cleared after connecting, so the log assertions see only what the test itself logs.
        HostProcessConnection.resetLog ();
    }

    /**
     * The timeout bounds the polling loops if a message never arrives.
     */
    @Test (timeout = 10000)
    public void messagesReachTheSessionOfTheirTarget () throws Exception {
        DesignerSession other = new DesignerSession ("s2");
        HostProcessConnection.addListener (other);
        ide.send ("nobody", "a.xaml");
        ide.send ("s1", "a.xaml");
        ide.send ("s2", "a.xaml");
        // Frames are handled in order on one thread, so once s2 has a.xaml, the frames for nobody
        // and s1 have been handled too.
        while (!other.xamlResourcesMap.containsKey ("a.xaml"))
            Thread.sleep (10);
        assertEquals ("<Grid/>", HostProcessConnection.getRegisteredXaml ("s1", "a.xaml"));
        assertTrue (HostProcessConnection.getLog ().contains ("No listener for RegisterXaml to nobody"));

        // After removal the s1 frame goes unhandled; waiting again for the later s2 frame proves
        // that the s1 frame was processed before the null check.
        HostProcessConnection.removeListener (session);
        ide.send ("s1", "b.xaml");
        ide.send ("s2", "b.xaml");
        while (!other.xamlResourcesMap.containsKey ("b.xaml"))
            Thread.sleep (10);
        assertNull (session.xamlResourcesMap.get ("b.xaml"));
    }

    @Test
    public void crashHooksExitBeforeOrAfterConnect () throws Exception {
        FakeIde early = new FakeIde ();
        Process process = early.start ("mono.android.HostProcess", "systemicearlycrash");
        // The receiver early.accept () is evaluated when the method reference is built, so the
        // accept happens before assertThrows and only read is expected to throw, because the child
        // closes without sending Connect.
        assertThrows (EOFException.class, early.accept ()::read);
        assertEquals (1, process.waitFor ());

        FakeIde late = new FakeIde ();
        process = late.start ("mono.android.HostProcess", "systemicpostconnectioncrash");
        assertEquals ("Connect", late.accept ().read ().getName ());
        assertEquals (1, process.waitFor ());
    }

    @Test
    public void logsCollectUntilResetAndTelemetrySendsTheMessageOrTheException () throws Exception {
        HostProcessConnection.logInfo ("one");
        HostProcessConnection.logWarning ("two");
        // A plain message goes out under Message with no Exception argument, and it is logged as
        // well.
        HostProcessConnection.logErrorAndSendTelemetry ("three");
        BinaryMessage sent = ide.read ();
        assertEquals ("ReportErrorToTelemetry", sent.getName ());
        assertEquals ("three", sent.getArgument ("Message"));
        assertNull (sent.getArgument ("Exception"));
        String nl = System.lineSeparator ();
        // All three levels land in one log, each entry followed by the platform line separator.
        assertEquals ("one" + nl + "two" + nl + "three" + nl, HostProcessConnection.getLog ());

        HostProcessConnection.resetLog ();
        // A throwable goes out as its stack-trace text under Exception, whose first line is the
        // exception's toString.
        HostProcessConnection.logErrorAndSendTelemetry (new IllegalStateException ("bad"));
        sent = ide.read ();
        assertNull (sent.getArgument ("Message"));
        assertTrue (((String) sent.getArgument ("Exception")).startsWith ("java.lang.IllegalStateException: bad"));
        assertTrue (HostProcessConnection.getLog ().startsWith ("java.lang.IllegalStateException: bad"));
    }

    @Test
    public void reportsReachTheIdeWithTheirValues () throws Exception {
        HostProcessConnection.reportDisableCustomControls (DisableCustomControlsReason.ProcessCrash);
        assertEquals (1, ide.read ().getArgument ("Reason"));
        HostProcessConnection.setSetSupportLibraryNotAvailable ("s1", true);
        assertEquals (true, ide.read ().getArgument ("Value"));
        HostProcessConnection.reportSoftManagedException ("s1", new byte[] { 1, 2 });
        assertArrayEquals (new byte[] { 1, 2 }, (byte[]) ide.read ().getArgument ("SerializedException"));
        // 1L << 40 is 1099511627776, beyond the int range, so this checks that the LONG kind
        // carries a value an int cannot hold.
        HostProcessConnection.reportIndirectRendering ("s1", 1L << 40);
        assertEquals (1L << 40, ide.read ().getArgument ("SurfaceHandle"));
        // The first argument becomes the message target, and Rendered arrives as its ordinal, 2.
        HostProcessConnection.reportProgress ("s2", ProgressKind.Rendered);
        BinaryMessage sent = ide.read ();
        assertEquals ("s2", sent.getTarget ());
        assertEquals (2, sent.getArgument ("ProgressKind"));
    }

    @Test
    public void customControlErrorsStoreTheRootCauseForTheView () {
        Object view = new Object ();
        IllegalStateException root = new IllegalStateException ("root");
        // The RuntimeException wraps root; the exception stored for the view is expected to hold
        // root itself as its cause and to take root's message.
        HostProcessConnection.reportCustomControlMethodException ("onMeasure", view, new RuntimeException (root));
        assertSame (root, RenderSessionHelper.viewExceptions.get (view).getCause ());
        assertEquals ("root", RenderSessionHelper.viewExceptions.get (view).getMessage ());
        assertTrue (HostProcessConnection.getLog ().startsWith ("Error while calling `onMeasure' on java.lang.Object"));
    }
}
