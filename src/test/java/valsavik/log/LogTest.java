package valsavik.log;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** Without logback every level of Log goes to standard output. */
class LogTest {

    @Test
    void everyLevelToStandardOutput() {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            assertFalse(Log.LOGBACK_ENABLED);
            Log.debug("uno");
            Log.info(2);
            Log.warn("tre");
            Log.error(new IllegalStateException("quattro"));
            Log.getLogger("ignorata").error("cinque");
        } finally {
            System.setOut(old);
        }
        assertEquals(String.join(System.lineSeparator(), "uno", "2", "tre",
                "java.lang.IllegalStateException: quattro", "cinque", ""), buf.toString());
        assertSame(Log.getLogger("a"), Log.getLogger("b"));
    }
}
