package valsavik.background;

import java.util.Properties;

import org.jcrontab.Crontab;

/**
 * Static front to the jcrontab singleton, so only one source is active per JVM.
 */
public class Scheduler {
    private static CrontabSource crontabSource;

    public static void start(CrontabSource cs) throws Exception {
        start(cs, true);
    }

    public static void start( CrontabSource cs, boolean daemon ) throws Exception {
        start(cs, daemon, 1);
    }

    public static void start( CrontabSource cs, boolean daemon, int refreshPeriod ) throws Exception {
        // Must be set before init, because the CustomSource that jcrontab creates reads it through
        // getCrontabSource.
        crontabSource =  cs;
        Crontab crontab = Crontab.getInstance();

        crontab.setDaemon(daemon);
        Properties cfg = new Properties();
        cfg.setProperty( "org.jcrontab.data.datasource", "valsavik.background.CustomSource");
        // Seconds between re-reads of the source; defaults to 1.
        cfg.setProperty( "org.jcrontab.Crontab.refreshFrequency", Integer.toString(refreshPeriod) ); // secondi
        cfg.setProperty( "org.jcrontab.log.Logger", "org.jcrontab.log.NullLogger");
        crontab.init(cfg);
    }

    public static void stop( int maxTime) {
        Crontab.getInstance().uninit(maxTime);
        // Running tasks are interrupted, not waited for.
        TaskCollector.getInstance().interruptAll();
    }

    static CrontabSource getCrontabSource() {
        return crontabSource;
    }
}
