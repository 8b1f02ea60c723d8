package org.jcrontab;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import org.jcrontab.data.CrontabEntryBean;
import org.jcrontab.data.DataSource;

/**
 * Stand-in for jcrontab's org.jcrontab.Crontab (jcrontab is not on Maven Central): the scheduler.
 * init creates the DataSource named by org.jcrontab.data.datasource, reads its entries again every
 * org.jcrontab.Crontab.refreshFrequency seconds and starts a timer thread (a daemon or not as
 * setDaemon said) that, at each second an entry matches, calls the entry's static
 * Class.method(String[] extraArgs) in a thread of its own.
 */
public class Crontab {
    private static Crontab instance;

    private boolean daemon;
    private volatile Thread timer;
    private final List<Thread> running = new ArrayList<Thread>();

    public static synchronized Crontab getInstance() {
        if (instance == null)
            instance = new Crontab();
        return instance;
    }

    public void setDaemon(boolean daemon) {
        this.daemon = daemon;
    }

    public synchronized void init(Properties cfg) throws Exception {
        DataSource ds = ((DataSource) Class.forName(cfg.getProperty("org.jcrontab.data.datasource"))
                .getDeclaredConstructor().newInstance()).getInstance();
        long refresh = Integer.parseInt(cfg.getProperty("org.jcrontab.Crontab.refreshFrequency", "3"));
        Thread t = new Thread("Crontab") {
            public void run() {
                tick(this, ds, refresh);
            }
        };
        t.setDaemon(daemon);
        timer = t;
        t.start();
    }

    /** Stops the timer and waits at most maxTime ms for the entries that are running. */
    public void uninit(int maxTime) {
        Thread t = timer;
        timer = null;
        if (t != null)
            t.interrupt();
        long end = System.currentTimeMillis() + maxTime;
        Thread[] rs;
        synchronized (running) {
            rs = running.toArray(new Thread[0]);
        }
        try {
            for (Thread r : rs) {
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                    break;
                r.join(left);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void tick(Thread self, DataSource ds, long refresh) {
        CrontabEntryBean[] entries = new CrontabEntryBean[0];
        long lastRead = 0, lastSecond = System.currentTimeMillis() / 1000;
        while (timer == self) {
            long now = System.currentTimeMillis();
            if (now / 1000 - lastRead >= refresh) {
                try {
                    entries = ds.findAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lastRead = now / 1000;
            }
            // every second since the last look, so a late wake-up misses none (a minute at most)
            for (long s = Math.max(lastSecond + 1, now / 1000 - 60); s <= now / 1000; s++) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(s * 1000);
                for (CrontabEntryBean ceb : entries)
                    if (ceb.matches(c))
                        launch(ceb);
            }
            lastSecond = Math.max(lastSecond, now / 1000);
            try {
                Thread.sleep(1000 - System.currentTimeMillis() % 1000 + 10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void launch(final CrontabEntryBean ceb) {
        Thread t = new Thread("Crontab " + ceb.getClassName() + "#" + ceb.getMethodName()) {
            public void run() {
                try {
                    Method m = Class.forName(ceb.getClassName()).getMethod(ceb.getMethodName(), String[].class);
                    m.invoke(null, (Object) ceb.getExtraInfo());
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    synchronized (running) {
                        running.remove(this);
                    }
                }
            }
        };
        t.setDaemon(daemon);
        synchronized (running) {
            running.add(t);
        }
        t.start();
    }
}
