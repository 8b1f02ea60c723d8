package valsavik.utility;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valsavik.TestDb;
import valsavik.background.TestContextImpl;
import valsavik.db.DBUtils;
import valsavik.db.jdbcwrapper.ControlPanel;
import valsavik.db.jdbcwrapper.firebird.CSFBConnection;
import valsavik.exception.CSDBException;
import valsavik.exception.CSWrappedException;
import valsavik.lang.Encryption;
import valsavik.sql.CSsql;

/** Context, connection and session. */
class ContextSessionTest {

    @TempDir
    File dir;

    private static Object one(Connection con) {
        return DBUtils.getSingleValue(con, "SELECT 1 FROM rdb$database", 1);
    }

    @Test
    void encryptedCredentialsAndSession() throws Exception {
        char[] key = "ENCRYPTION_KEY_PLACEHOLDER".toCharArray();
        CSPrjContext ctxt = new CSPrjContext(TestDb.csjIni(dir,
                "userencrypted=" + Encryption.encrypt(key, TestDb.USER),
                "pwdencrypted=" + Encryption.encrypt(key, TestDb.PWD)).getPath());
        assertEquals(TestDb.PWD, ctxt.getDbProvider().getPwd());
        CSSession session = ctxt.createSession(0);
        assertEquals(1, ((Number) one(session.getConnection())).intValue());
        session.getConnection().close();
        assertTrue(session.isConnectionClosed());
        session.checkConnection();
        assertFalse(session.isConnectionClosed());
        session.close();
        assertThrows(IllegalStateException.class, session::getConnection);
        // a password left in clear under pwdencrypted does not decrypt: no provider without one
        assertThrows(CSWrappedException.class, () -> new CSPrjContext(TestDb.csjIni(dir, "pwdencrypted=" + TestDb.PWD).getPath()));
    }

    @Test
    void wrapperUrlTracesOpenStatements() throws Exception {
        CSPrjContext ctxt = new CSPrjContext(TestDb.csjIni(dir, "url=wrapper:" + TestDb.URL).getPath());
        Connection con = CSSession.openConnection(ctxt);
        Statement st = con.createStatement();
        boolean traced = false;
        for (Object v : ControlPanel.statements.values())
            traced |= ((ControlPanel.NodeValue) v).stackTrace.contains("wrapperUrlTracesOpenStatements");
        assertTrue(traced, "ControlPanel lists the open statement with its caller");
        int open = ControlPanel.statements.size();
        st.close();
        assertEquals(open - 1, ControlPanel.statements.size());
        con.close();
    }

    @Test
    void csFirebirdUrl() throws Exception {
        CSPrjContext ctxt = new CSPrjContext(TestDb.csjIni(dir,
                "driver=valsavik.db.jdbcwrapper.firebird.CSFBDriver", "url=cs:" + TestDb.URL).getPath());
        CSSession session = ctxt.createSession(0);
        assertTrue(session.getConnection() instanceof CSFBConnection);
        assertEquals(1, ((Number) one(session.getConnection())).intValue());
        session.close();
    }

    @Test
    void odbcPathsThroughTheBridge() throws Exception {
        System.setProperty("odbc.vt_odbc.url", TestDb.URL + "?user=" + TestDb.USER + "&password=" + TestDb.PWD);
        CSPrjContext ctxt = new CSPrjContext(TestDb.csjIni(dir, "driver=", "[db]", "datasource=vt_odbc",
                "user=" + TestDb.USER, "pwd=" + TestDb.PWD, "dbtype=F", "autocommit=true").getPath());
        assertEquals("jdbc:odbc:vt_odbc", ctxt.getDbProvider().getUrl());
        CSSession session = ctxt.createSession(0);
        assertEquals(1, ((Number) one(session.getConnection())).intValue());
        session.close();

        Connection con = CSsql.getConnection("vt_odbc");
        assertEquals(1, ((Number) one(con)).intValue());
        con.close();
        assertThrows(CSDBException.class, () -> CSsql.getConnection("no_such_dsn"));
    }

    @Test
    void pooledSessionConnection() throws Exception {
        CSPrjContext ctxt = new CSPrjContext(TestDb.csjIni(dir).getPath());
        PooledCSSession s = new PooledCSSession(ctxt, 0);
        s.setConnection(CSSession.openConnection(ctxt));
        assertFalse(s.isConnectionClosed());
        s.getConnection().close();
        assertTrue(s.isConnectionClosed());
        s.close();
    }

    @Test
    void localStringsAndConfigMode() throws Exception {
        File i18n = new File(dir, "WEB-INF/classes/valsavik/i18n");
        i18n.mkdirs();
        Files.writeString(new File(i18n, "StringBundle_it.properties").toPath(), "saluto=Salve\n");
        Files.writeString(new File(i18n, "StringBundle_MASTER.properties").toPath(), "saluto=Ciao\nnuova=Nuova\n");
        ClassLoader cl = new URLClassLoader(new URL[] {new File(dir, "WEB-INF/classes").toURI().toURL()},
                getClass().getClassLoader());
        String ini = Files.readString(TestDb.csjIni(dir, "locale=it", "[i18n_config]", "contextpath=/cfg").toPath())
                .replace("[jdbc]", "locale=it\n[jdbc]");
        CSPrjContext ctxt = new CSPrjContext(new StringReader(ini), cl);
        CSSession session = ctxt.createSession(0);
        assertEquals("Salve", session.getLocalString("saluto"));
        assertEquals("???", session.getLocalString("nuova"));

        HttpSession hs = (HttpSession) Proxy.newProxyInstance(cl, new Class[] {HttpSession.class},
                (p, m, a) -> m.getName().equals("getServletContext") ? new TestContextImpl(dir) : null);
        session.valueBound(new HttpSessionBindingEvent(hs, "workSession"));
        assertEquals(CSSession.CONFIG, session.getStatus());
        assertEquals("Nuova<a target=loc href=/cfg/localize.jsp?key=nuova>*</a>", session.getLocalString("nuova"));
        assertEquals("Salve", session.getLocalString("saluto", CSSession.PREVIEW));
        session.close();
    }
}
