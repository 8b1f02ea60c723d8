package valsavik.db;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valsavik.TestDb;
import valsavik.utility.CSPrjContext;
import valsavik.utility.CSSession;

class SessionQueryTest {

    @TempDir
    File dir;

    @Test
    void contextSessionAndScrollingQuery() throws Exception {
        CSPrjContext ctxt = new CSPrjContext(TestDb.csjIni(dir).getPath());
        CSSession session = ctxt.createSession(0);
        Connection con = session.getConnection();
        TestDb.exec(con, "DROP TABLE t_first_test",
                "CREATE TABLE t_first_test (id INTEGER NOT NULL PRIMARY KEY, descr VARCHAR(20))",
                "INSERT INTO t_first_test VALUES (1, 'uno')",
                "INSERT INTO t_first_test VALUES (2, 'due')",
                "INSERT INTO t_first_test VALUES (3, 'tre')");

        ResultSetWrapper rsw = ResultSetWrapper.getInstance(con, "SELECT id, descr FROM t_first_test ORDER BY id");
        assertTrue(rsw.next());
        assertEquals("uno", rsw.getString("descr"));
        assertTrue(rsw.next());
        assertTrue(rsw.next());
        assertEquals(3, rsw.getInt("id", 0));
        assertFalse(rsw.next());
        assertTrue(rsw.previous());
        assertEquals("tre", rsw.getString(2));
        assertTrue(rsw.previous());
        assertTrue(rsw.previous());
        assertEquals("uno", rsw.getString("descr"));
        assertFalse(rsw.previous());
        rsw.close();
        session.close();
    }
}
