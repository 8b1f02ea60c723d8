package valsavik.background;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Output stream that buffers bytes and sends each line to the root logger. setup installs it as
 * System.out and System.err.
 */
public class LogWrapper extends FilterOutputStream {
    static PrintStream origOut = System.out;
    static PrintStream origErr = System.err;

    private static final int MAX_BUF_SIZE = 8192;
    /**
     * Always the root logger, whatever name the constructor receives.
     */
    Logger log = Logger.getLogger("");
    Level lev;

    private LogWrapper(String loggerName, Level lev) {
        super(new ByteArrayOutputStream(MAX_BUF_SIZE));
        this.lev = lev;
    }

    public synchronized void write(int b) throws IOException {
        ByteArrayOutputStream baos = (ByteArrayOutputStream)out;

        super.write(b);
        // Flushes on newline or at 8192 buffered bytes, so a longer line is split into several
        // records. The newline stays in the message.
        if (b == (byte) '\n' || baos.size()>=MAX_BUF_SIZE){
            String s = baos.toString();
            baos.reset();
            log.log(lev, s);
        }
    }

    /**
     * Writes only the message, without time or level, so the file looks like the console output.
     */
    private static class StraightFormatter extends Formatter {
        public String format(LogRecord record) {
            return record.getMessage();
        }
    }

    /**
     * Inizializza il logging
     *
     * @param fileNamePattern
     * @param limit
     * @param count
     * @param append
     * @throws IOException
     */
    static void setup(String fileNamePattern, int limit, int count, boolean append) throws IOException {
        Handler fh = null;
        try {
            // Removes every root handler so that records go only to the file.
            Logger l = LogManager.getLogManager().getLogger("");
            l.setLevel(Level.INFO);
            Handler[] h = l.getHandlers();
            for(int i=0; i<h.length; ++i) {
                l.removeHandler(h[i]);
            }
            // limit is bytes per file and count is the number of rotated files; Standalone passes
            // 20971520 and 2.
            fh = new FileHandler(fileNamePattern, limit, count, append);
            fh.setFormatter(new StraightFormatter());
            l.addHandler(fh);

            // Redirected only after the file handler is in place. Stdout logs at INFO and stderr
            // at WARNING.
            System.setOut(new PrintStream(new LogWrapper("", Level.INFO)));
            System.setErr(new PrintStream(new LogWrapper("", Level.WARNING)));
        } catch (IOException e) {
            // Handlers removed above are not restored.
            System.setOut(origOut);
            System.setErr(origErr);
            throw e;
        }
    }
}
