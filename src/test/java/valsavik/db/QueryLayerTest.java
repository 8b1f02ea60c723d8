package valsavik.db;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valsavik.TestDb;
import valsavik.db.client.CSClientDb;
import valsavik.db.client.CSClientSelect;
import valsavik.db.client.CSSelect;
import valsavik.db_new.ScrollBuffer;
import valsavik.exception.CSDBException;
import valsavik.utility.CSPrjContext;
import valsavik.utility.CSSession;

/** Query layer on a table of 100 rows (id 1..100, descr 'r<id>', dt 2024-01-01 + id days). */
class QueryLayerTest {

    @TempDir
    static File dir;
    static CSSession session;
    static Connection con;

    @BeforeAll
    static void rows() throws Exception {
        session = new CSPrjContext(TestDb.csjIni(dir).getPath()).createSession(0);
        con = session.getConnection();
        TestDb.exec(con, "DROP TABLE t_q_test",
                "CREATE TABLE t_q_test (id INTEGER NOT NULL PRIMARY KEY, descr VARCHAR(20), dt DATE)",
                "EXECUTE BLOCK AS DECLARE i INTEGER = 1; BEGIN WHILE (i <= 100) DO BEGIN "
                        + "INSERT INTO t_q_test VALUES (:i, 'r' || :i, DATEADD(:i DAY TO DATE '2024-01-01')); i = i + 1; END END");
    }

    @AfterAll
    static void close() {
        session.close();
    }

    @Test
    void resultSetWrapperScrollRequeryRefresh() throws Exception {
        ResultSetWrapper rsw = ResultSetWrapper.getInstance(con,
                "SELECT id, descr FROM t_q_test GROUP BY id, descr HAVING id <= ? ORDER BY id", new Object[] {50});
        assertTrue(rsw.last());
        assertEquals(50, rsw.getInt("id", 0));
        assertTrue(rsw.previous());
        assertEquals("r49", rsw.getString(2));
        assertEquals(50, rsw.getTable(true).size());

        TestDb.exec(con, "UPDATE t_q_test SET descr = 'nuovo' WHERE id = 1");
        assertTrue(rsw.refreshRow(0, new String[] {"id"}));
        rsw.setCurrentRow(0);
        assertEquals("nuovo", rsw.getString("descr"));
        TestDb.exec(con, "UPDATE t_q_test SET descr = 'r1' WHERE id = 1", "DELETE FROM t_q_test WHERE id = 100");
        rsw.requery(true);
        assertTrue(rsw.first());
        assertEquals("r1", rsw.getString("descr"));
        rsw.close();

        ResultSetWrapper fwd = ResultSetWrapper.getInstance(con, "SELECT id FROM t_q_test", false);
        int n = 0;
        while (fwd.next()) n++;
        assertEquals(99, n);
        assertThrows(RuntimeException.class, fwd::previous);
        TestDb.exec(con, "INSERT INTO t_q_test VALUES (100, 'r100', DATE '2024-04-10')");
    }

    @Test
    void refreshRowOfAQueryWithWhereParameters() throws Exception {
        // ResultSetWrapper refreshes through ScrollBuffer.refreshRow(int, String[]), then the form with a Connection
        String sql = "SELECT id, descr FROM t_q_test WHERE id <= ? ORDER BY id";
        ResultSetWrapper rsw = ResultSetWrapper.getInstance(con, sql, new Object[] {50});
        try {
            assertTrue(rsw.last());
            TestDb.exec(con, "UPDATE t_q_test SET descr = 'nuovo' WHERE id = 50");
            assertTrue(rsw.refreshRow(49, new String[] {"id"}));
            assertEquals("nuovo", rsw.getString("descr"));
            rsw.close();
            ScrollBuffer sb = ScrollBuffer.getInstance(con, sql, new Object[] {50}, -1);
            assertTrue(sb.last());
            TestDb.exec(con, "UPDATE t_q_test SET descr = 'altro' WHERE id = 50");
            assertTrue(sb.refreshRow(con, 49, new String[] {"id"}));
            assertEquals("altro", sb.getObject("descr"));
        } finally {
            TestDb.exec(con, "UPDATE t_q_test SET descr = 'r50' WHERE id = 50");
        }
    }

    @Test
    void scrollBufferRestartRereadsFromTheFirstRow() {
        ScrollBuffer sb = ScrollBuffer.getInstance(con, "SELECT id FROM t_q_test ORDER BY id", -1);
        for (int i = 0; i < 3; i++) sb.next();
        sb.restart();
        for (int id = 1; id <= 100; id++) {
            assertTrue(sb.next());
            assertEquals(id, ((Number) sb.getObject(0)).intValue());
        }
        assertFalse(sb.next());
    }

    @Test
    void wrapperOfAResultSetRestartsAndBufferStopsAtTheLimit() throws Exception {
        java.sql.Statement st = con.createStatement();
        ResultSetWrapper rsw = ResultSetWrapper.getInstance(st.executeQuery("SELECT id FROM t_q_test ORDER BY id"), st);
        for (int i = 0; i < 3; i++) rsw.next();
        rsw.restart();
        for (int id = 1; id <= 100; id++) {
            assertTrue(rsw.next());
            assertEquals(id, ((Number) rsw.getObject("id")).intValue());
        }
        rsw.close();
        ScrollBuffer sb = ScrollBuffer.getInstance(con, "SELECT id FROM t_q_test WHERE id <= 5 ORDER BY id", -1);
        sb.getTable(true);
        sb.last(3);
        assertEquals(3, ((Number) sb.getObject(0)).intValue());
    }

    @Test
    void dbUtilsAndValueTypes() {
        SingleRecord sr = DBUtils.getSingleRecord(con, "SELECT id, descr, dt FROM t_q_test WHERE id = ?", new Object[] {31});
        assertEquals(31, sr.getInt("id", 0));
        assertEquals("r31", sr.getString("descr"));
        assertEquals("2024-02-01", sr.getDate("dt").toString());
        assertEquals(100, DBUtils.intValue(DBUtils.getSingleValue(con, "SELECT MAX(id) FROM t_q_test", 1), 0));
        assertNull(DBUtils.getSingleRecord(con, "SELECT id FROM t_q_test WHERE id = 0"));
        assertEquals(1, DBUtils.execute(con, "UPDATE t_q_test SET dt = {d '2024-02-01'} WHERE id = 32", false));
        assertEquals(2, valsavik.db_new.DBUtils.intValue(DBUtils.getSingleValue(con,
                "SELECT COUNT(*) FROM t_q_test WHERE dt = '2024-02-01'", 1), 0));

        DBValue date = DBValue.getInstance(sr.getColumns()[2]);
        date.setDate(java.sql.Date.valueOf("2024-02-29"));
        assertEquals("29/02/2024", date.getString());
        DBValue num = DBValue.getInstance(sr.getColumns()[0]);
        num.setString("7");
        assertEquals(7, num.getInt(0));
        assertThrows(RuntimeException.class, () -> num.getDate());
        DBValue dec = DBValue.getInstance(new FieldInfo("n", java.sql.Types.NUMERIC, 18, 2));
        dec.setDouble(2.675);
        assertEquals("2.68", dec.getString());
        DBValue big = DBValue.getInstance(new FieldInfo("n", java.sql.Types.BIGINT, 18, 0));
        big.setObject(9007199254740993L);
        assertEquals("9007199254740993", big.getBigDecimal().toString());
    }

    @Test
    void clientCursorPagesAHundredRows() throws Exception {
        CSClientDb db = new CSClientDb();
        CSClientSelect sel = db.createSelect(new CSSelect("id, descr", "t_q_test", "", "ORDER BY id"));
        int n = 0;
        while (sel.next()) {
            n++;
            assertEquals(n, sel.getInt("id"));
        }
        assertEquals(100, n);
        assertTrue(sel.previous());
        assertEquals("r99", sel.getString("descr"));

        sel = db.changeSelect(new CSSelect("id", "t_q_test", "WHERE id > 95", "ORDER BY id DESC"));
        assertTrue(sel.next());
        assertEquals(100, sel.getInt("id"));
        sel.last();
        assertEquals(96, sel.getInt("id"));
        assertTrue(sel.isLast());

        // a failed read of the next rows is an error, not the end of the data
        CSClientSelect cut = db.changeSelect(new CSSelect("id", "t_q_test", "", "ORDER BY id"));
        assertTrue(cut.next());
        db.closeConnection();
        assertThrows(CSDBException.class, cut::last);
    }
}
