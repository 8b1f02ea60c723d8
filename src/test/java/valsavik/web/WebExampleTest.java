package valsavik.web;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.time.Year;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valsavik.TestDb;
import valsavik.example.WebHost;

/** The example webapp (example/web) in embedded Tomcat, driven over HTTP. */
class WebExampleTest {

    static Tomcat tomcat;
    static String base;
    static final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    @TempDir
    static File dir;

    @BeforeAll
    static void start() throws Exception {
        try (Connection con = TestDb.connect()) {
            // user 1 has profile 10, which is denied two actions; the keystore is a fresh file
            TestDb.exec(con, "DELETE FROM cs_juser_prof WHERE user_id=1", "DELETE FROM cs_jprof_action WHERE jprof_id=10",
                    "DELETE FROM t_option WHERE opt_name='keystore'",
                    "DROP TABLE ex_ordine", "DROP TABLE ex_cliente",
                    "CREATE TABLE ex_cliente (id_cliente INTEGER NOT NULL, nome VARCHAR(40), "
                            + "CONSTRAINT pk_ex_cliente PRIMARY KEY (id_cliente))",
                    "INSERT INTO cs_juser_prof (user_id, jprof_id) VALUES (1, 10)");
            insert(con, "INSERT INTO cs_jprof_action (jprof_id, action_id) VALUES (10, ?)", "ordini.cancella");
            insert(con, "INSERT INTO cs_jprof_action (jprof_id, action_id) VALUES (10, ?)", "ordini.salva");
            insert(con, "INSERT INTO t_option (opt_name, opt_value) VALUES ('keystore', ?)",
                    new File(dir, "ks.p12").getPath());
        }
        tomcat = WebHost.start(new File("example/web/webapp"), TestDb.URL, TestDb.USER, TestDb.PWD);
        base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort();
    }

    static void insert(Connection con, String sql, String value) throws Exception {
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, value);
            ps.executeUpdate();
        }
    }

    @AfterAll
    static void stop() throws Exception {
        if (tomcat != null) {
            tomcat.stop();
            tomcat.destroy();
        }
    }

    static String get(String path) throws Exception {
        HttpResponse<String> r = http.send(HttpRequest.newBuilder(URI.create(base + path)).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, r.statusCode(), path + ": " + r.body());
        return r.body();
    }

    /** The opening tag that contains marker, e.g. tag(page, "<a", "ordini.jsp"). */
    static String tag(String page, String start, String marker) {
        Matcher m = Pattern.compile(start + "\\s[^>]*" + Pattern.quote(marker) + "[^>]*>").matcher(page);
        assertTrue(m.find(), start + " " + marker + " in " + page);
        return m.group();
    }

    @Test
    void exampleWebapp() throws Exception {
        // listener and login: the project context from csj.ini, a pooled session from the DataSource
        String login = get("/login.jsp?userId=1");
        assertTrue(login.contains("progetto=valsavik"), login);
        assertTrue(login.contains("sessione=PooledCSSession utente=1 profilo=10"), login);

        // PoolingFilter and PoolingFilter2: a connection during the request, back in the pool after;
        // ECBase's through the ODBC bridge
        assertEquals("connessione=true attive=1", get("/conn.jsp").trim());
        assertEquals("connessione=false attive=0", get("/nopool/conn.jsp").trim());
        assertEquals("connessione=true attive=1", get("/p2/conn.jsp").trim());
        assertEquals("connessione=false attive=0", get("/p2/nopool/conn.jsp").trim());

        assertEquals("odbc=true", get("/ec.jsp").trim());

        // the tags, with the rights of cs_jprof_action
        String tags = get("/tags.jsp");
        String a = tag(tags, "<a", "ordini.jsp");
        assertTrue(a.contains(" class=\"menu\""), a);
        a = tag(tags, "<a", "javascript:alert('Funzione non abilitata');");
        assertFalse(a.contains("onclick") || a.contains("actionID"), a);
        String form = tag(tags, "<form", "salva.jsp");
        for (String s : new String[] {" name=\"ordine\"", " method=\"post\"", " onsubmit=\"return check_ordine();\""})
            assertTrue(form.contains(s), form);
        assertFalse(form.contains("type="), form);
        String field = tag(tags, "<input type=\"text\"", "qta");
        assertTrue(field.contains(" size=\"5\"") && field.contains(" onchange=\"formatField(this, 'N');\""), field);
        field = tag(tags, "<input type=\"text\"", "stato");
        assertTrue(field.contains(" onchange=\"toUpperCase(this); formatField(this, 'C');\""), field);
        String denied = tag(tags, "<input", "Salva");
        assertTrue(denied.contains(" type=\"button\"") && denied.contains(" onclick=\"alert('Funzione non abilitata');\""), denied);
        String granted = tag(tags, "<input", "Annulla");
        assertTrue(granted.contains(" type=\"reset\"") && !granted.contains("onclick"), granted);

        // dates and strings through session.lib, with the session's patterns
        String date = get("/date.jsp?d=5-3-24");
        for (String s : new String[] {"titolo=Benvenuto", "formattata=05/03/2024", "sql=2024-03-05", "data=05/03/2024"})
            assertTrue(date.contains(s), date);
        date = get("/date.jsp?d=5.3");
        assertTrue(date.contains("formattata=05/03/" + Year.now()), date);

        // ModelloDB: the script folder against the database, which lacks ex_ordine and a column
        assertTrue(get("/modello.jsp").contains("database=Firebird tabelle=[ex_cliente, ex_ordine]"));
        String diff = get("/modello.jsp?comparaDb=1");
        assertTrue(diff.contains("/* aggiunto */\r\nalter table ex_cliente add dt_nascita date;"), diff);
        assertTrue(diff.matches("(?s).*/\\* tabella nuova \\*/\\s+create table ex_ordine\\(.*"), diff);
        assertFalse(diff.contains("cambiato") || diff.contains("rimosso") || diff.contains("drop"), diff);

        // SignBean: a key, the manifest's URL for this server, a signed jar that jarsigner accepts
        File jar = new File(dir, "client.jar");
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        mf.getMainAttributes().putValue("Client-Implementation-URL", "http://{0}/applet/");
        try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar), mf)) {
            jos.putNextEntry(new JarEntry("a.txt"));
            jos.write("a".getBytes());
        }
        String sign = get("/sign.jsp?dname=CN%3Dvalsavik&jar=" + URLEncoder.encode(jar.getPath(), StandardCharsets.UTF_8));
        assertTrue(sign.contains("genKey=0") && sign.contains("signJar=0"), sign);
        File signed = new File(dir, "firmato-client.jar");
        try (JarFile jf = new JarFile(signed)) {
            assertEquals(base + "/applet/",
                    jf.getManifest().getMainAttributes().getValue("Client-Implementation-URL"));
        }
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/jarsigner", "-verify", signed.getPath())
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
        assertTrue(out.contains("jar verified."), out);
    }
}
