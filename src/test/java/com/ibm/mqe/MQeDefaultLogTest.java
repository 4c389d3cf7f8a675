/*
 * Tests MQeDefaultLog as the event log handler. Once it is activated, MQe.log entries go to
 * System.err as a timestamp, a tab, a severity word and the message text, and nothing is written
 * after close. System.err and user.language are replaced before each test and restored after it,
 * together with the previous handler.
 */
package com.ibm.mqe;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MQeDefaultLogTest {

    private final PrintStream err = System.err;
    private final String language = System.getProperty("user.language");
    private final MQeEventLogInterface handler = MQe.getEventLogHandler();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @Before
    public void capture() {
        System.setErr(new PrintStream(out, true));
        System.setProperty("user.language", "en");
    }

    @After
    public void restore() {
        System.setErr(err);
        System.setProperty("user.language", language);
        MQe.setEventLogHandler(handler);
    }

    private String[] lines() {
        String text = out.toString().trim();
        // Splits on line breaks and the spaces around them, and gives an empty array rather than
        // one empty line when nothing was printed.
        return text.length() == 0 ? new String[0] : text.split("\\s*\r?\n\\s*");
    }

    @Test
    public void entriesGoToSystemErrUntilClosed() throws Exception {
        MQeDefaultLog log = new MQeDefaultLog();
        log.activate(null);
        MQe.log((byte) 1, 705, "java.net.BindException");
        // The second entry is still expected in English after the language property changes.
        System.setProperty("user.language", "fr");
        MQe.log((byte) 2, 7131, "q/1.Msg");
        MQe.log((byte) 3, 1, "plain text");
        // A string array is expected to print as [index]=value pairs separated by spaces.
        MQe.log((byte) 1, 0, new String[] {"a", "b", "c"});
        String[] lines = lines();
        assertEquals(4, lines.length);
        assertTrue(lines[0], lines[0].matches(
            "\\d\\d/\\d\\d/\\d{4}-\\d\\d:\\d\\d:\\d\\d:\\d{3}\tError - The listener failed: java.net.BindException"));
        assertTrue(lines[1], lines[1].endsWith("\tInformation - The message file of an index entry is missing: q/1.Msg"));
        assertTrue(lines[2], lines[2].endsWith("\tDebug - plain text"));
        assertTrue(lines[3], lines[3].endsWith("\tError - [0]=a [1]=b [2]=c"));

        // Closing an instance that was never activated leaves the active handler in place.
        new MQeDefaultLog().close();
        assertSame(log, MQe.getEventLogHandler());
        log.close();
        out.reset();
        MQe.log((byte) 1, 705, "after close");
        assertEquals(0, lines().length);
    }
}
