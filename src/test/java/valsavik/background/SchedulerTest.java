package valsavik.background;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valsavik.TestDb;
import valsavik.utility.CSPrjContext;

/**
 * The daemon from its main and Scheduler with a DbCrontabSource, started together so
 * that both run their lines at the same next minute.
 */
class SchedulerTest {
    static final String PROBE = Probe.class.getName();
    static File dir, ini;
    static long deadline;
    static Process daemon;

    /** Writes "user args" to a file named after its label, in the folder crontest.dir. */
    public static class Probe implements Runnable {
        private String[] args = {};

        public Probe() {}

        public Probe(String[] args) { this.args = args; }

        public void run() {
            Task t = Task.getCurrentTask();
            System.out.println("probe " + t.getLabel());
            try {
                Files.writeString(Path.of(System.getProperty("crontest.dir"), t.getLabel()),
                        String.join(" ", List.of(t.getUserName(), String.join(" ", args))).trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** A JNDI DataSource on the test database that keeps the connections it hands out. */
    public static class Jndi implements InitialContextFactory {
        static final List<Connection> given = new Vector<Connection>();

        public Context getInitialContext(Hashtable<?, ?> env) {
            DataSource ds = (DataSource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {DataSource.class},
                    (p, m, a) -> { Connection c = TestDb.connect(); given.add(c); return c; });
            return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Context.class},
                    (p, m, a) -> m.getName().equals("lookup") ? ds : null);
        }
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    static Process daemon(File ini, String out) throws Exception {
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Dcrontest.dir=" + dir, Standalone.class.getName(), ini.getPath())
                .directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, out)).start();
    }

    /** The text of f once it holds text, waiting till the deadline. */
    static String waitFor(String f, String text) throws Exception {
        Path p = dir.toPath().resolve(f);
        for (; System.currentTimeMillis() < deadline; Thread.sleep(200))
            if (Files.isRegularFile(p) && Files.readString(p).contains(text))
                return Files.readString(p);
        return fail(f + " never held " + text);
    }

    @BeforeAll
    static void start() throws Exception {
        dir = Files.createTempDirectory("cron").toFile();
        deadline = System.currentTimeMillis() + 30_000;
        Files.writeString(dir.toPath().resolve("crontab"), "# every minute\n* * * * * " + PROBE + "#start bob old\n"
                + "v1|ann|new|* * * * * " + PROBE + " x y\n");
        ini = TestDb.csjIni(dir, "[schedula]", "crontabfile=" + dir + "/crontab", "lockport=" + freePort(),
                "mutexname=t", "logfile=" + dir + "/cron.log");
        daemon = daemon(ini, "out");
        assertTrue(waitFor("out", "CRON_").startsWith("CRON_OK"));
        deadline = System.currentTimeMillis() + 70_000;

        try (Connection con = TestDb.connect()) {
            TestDb.exec(con, "DELETE FROM cs_jcrontab");
            PreparedStatement ps = con.prepareStatement("INSERT INTO cs_jcrontab (id_jcrontab, cmd_jcrontab) VALUES (?, ?)");
            ps.setInt(1, 1);
            ps.setString(2, "* * * * * " + PROBE + "#start carl db");
            ps.execute();
        }
        System.setProperty("crontest.dir", dir.getPath());
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Jndi.class.getName());
        File db = new File(dir, "db.d");
        db.mkdir();
        Scheduler.start(new DbCrontabSource(new CSPrjContext(TestDb.csjIni(db, "dsname=jdbc/cron").getPath())));
    }

    @AfterAll
    static void stop() throws Exception {
        Scheduler.stop(0);
        System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        daemon.destroy();
        daemon.waitFor();
    }

    @Test
    void daemonRunsItsCrontab() throws Exception {
        Process second = daemon(ini, "out2");
        assertEquals(1, second.waitFor());
        assertTrue(waitFor("out2", "CRON_").startsWith("CRON_ERR : Programma gia' in esecuzione"));
        File none = new File(dir, "none.d");
        none.mkdir();
        Process missing = daemon(TestDb.csjIni(none, "[schedula]", "crontabfile=" + none + "/crontab",
                "lockport=" + freePort()), "out3");
        assertEquals(1, missing.waitFor());
        assertTrue(waitFor("out3", "CRON_").startsWith("CRON_ERR : File "));

        assertEquals("bob", waitFor("old", "bob"));
        assertEquals("ann x y", waitFor("new", "ann"));
        waitFor("cron.log.0", "probe new");
    }

    @Test
    void dbCrontabSourceRunsATableLine() throws Exception {
        assertEquals("carl", waitFor("db", "carl"));
        Scheduler.stop(0);
        Thread.sleep(300);
        // pooled (jdbc.dsname set): each connection went back after the read
        assertFalse(Jndi.given.isEmpty());
        for (Connection c : Jndi.given)
            assertTrue(c.isClosed());
    }
}
