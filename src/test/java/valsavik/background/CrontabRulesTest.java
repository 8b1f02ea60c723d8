package valsavik.background;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.util.GregorianCalendar;
import java.util.Iterator;

import org.jcrontab.data.CrontabEntryBean;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules the scheduler rests on: crontab lines as CustomSource reads them, stop requests, the mutex. */
class CrontabRulesTest {
    static String[] lines = {};

    @BeforeAll
    static void source() throws Exception {
        // CustomSource reads the lines through Scheduler's CrontabSource
        Scheduler.start(() -> lines, true, 3600);
        Scheduler.stop(0);
    }

    static CrontabEntryBean[] read(String... ls) {
        lines = ls;
        return new CustomSource().findAll();
    }

    static String call(CrontabEntryBean ceb) {
        return ceb.getClassName() + "#" + ceb.getMethodName() + " " + String.join(" ", ceb.getExtraInfo());
    }

    static boolean due(CrontabEntryBean ceb, int year, int month, int day, int hour, int min, int sec) {
        return ceb.matches(new GregorianCalendar(year, month - 1, day, hour, min, sec));
    }

    @Test
    void timeFields() {
        CrontabEntryBean[] c = read("*/15 8-9 1,15 * 1-5 a.B#start u", "5,50-52 * * 2 * a.B#start u");
        // 2027-03-01 and 2027-03-15 are Mondays
        assertTrue(due(c[0], 2027, 3, 1, 8, 45, 0));
        assertTrue(due(c[0], 2027, 3, 15, 9, 0, 0));
        assertFalse(due(c[0], 2027, 3, 1, 8, 45, 1), "only at second 0");
        assertFalse(due(c[0], 2027, 3, 1, 8, 44, 0));
        assertFalse(due(c[0], 2027, 3, 1, 10, 0, 0));
        assertFalse(due(c[0], 2027, 3, 2, 8, 0, 0));
        assertFalse(due(c[0], 2026, 3, 15, 8, 0, 0), "a Sunday");
        assertTrue(due(c[1], 2027, 2, 28, 23, 51, 0));
        assertFalse(due(c[1], 2027, 2, 28, 23, 53, 0));
        assertFalse(due(c[1], 2027, 3, 28, 23, 5, 0));
        // out of range, not a number, bad step: that line is skipped, the lines around it stay
        for (String bad : new String[] {"60 * * * *", "x * * * *", "*/0 * * * *", "* * 0 * *", "* * * 13 *", "* * * * 7"})
            assertEquals(2, read("0 0 * * * a.B#start u", bad + " a.B#start u", "0 0 * * * a.B#start u").length, bad);
    }

    @Test
    void lineRewrites() {
        CrontabEntryBean[] c = read("# comment", "", "0 3 * * * a.B#start bob night", "0 3 * * * a.B#stop *",
                "v1|bob|lbl|0 3 * * * a.B x y", "v1|||0 3 * * * a.B", "0 3 * * * a.B bob", "v1|bob|0 3 * * * a.B");
        assertEquals(4, c.length);
        assertEquals("valsavik.background.TaskBridge#start a.B bob night", call(c[0]));
        assertEquals("valsavik.background.TaskBridge#stop a.B *", call(c[1]));
        assertEquals("valsavik.background.TaskBridgeV1#start a.B bob lbl x y", call(c[2]));
        assertEquals("valsavik.background.TaskBridgeV1#start a.B - CRON", call(c[3]));
    }

    /** Runs till stopped. */
    public static class Loop implements Runnable {
        public void run() {
            while (Task.getCurrentTask().shouldRun())
                try { Thread.sleep(10); } catch (InterruptedException e) { return; }
        }
    }

    static void runLine(String line) throws Exception {
        for (CrontabEntryBean ceb : read(line))
            Class.forName(ceb.getClassName()).getMethod(ceb.getMethodName(), String[].class)
                    .invoke(null, (Object) ceb.getExtraInfo());
    }

    static int count(Iterator it) {
        int n = 0;
        for (; it != null && it.hasNext(); it.next()) n++;
        return n;
    }

    @Test
    void stopByUserAndByStar() throws Exception {
        TaskCollector tc = TaskCollector.getInstance();
        String loop = Loop.class.getName();
        tc.runTask("bob", "l", new Loop());
        tc.runTask("ann", "l", new Loop());
        assertFalse(tc.waitFor("bob", loop, 100), "running");
        runLine("* * * * * " + loop + "#stop bob");
        assertTrue(tc.waitFor("bob", loop, 2000));
        assertEquals(0, count(tc.getTasksForUser("bob")));
        assertEquals(1, count(tc.getTasksForUser("ann")));
        runLine("* * * * * " + loop + "#stop *");
        assertTrue(tc.waitFor(null, loop, 2000));
        assertEquals(0, count(tc.getTasksForUser(null)));
    }

    @Test
    void mutex() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        GlobalMutex gm = GlobalMutex.acquire(port, "CRON_t");
        assertNotNull(gm);
        assertNull(GlobalMutex.acquire(port, "CRON_t"));
        gm.release();
        // the port is freed when the accepting thread has seen the close
        for (int i = 0; i < 20 && (gm = GlobalMutex.acquire(port, "CRON_t")) == null; i++)
            Thread.sleep(100);
        assertNotNull(gm);
        gm.release();
    }
}
