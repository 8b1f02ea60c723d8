package valsavik.sql;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valsavik.TestDb;
import valsavik.db.ResultSetWrapper;
import valsavik.db.client.CSSelect;
import valsavik.frame.CSSQLMaker;
import valsavik.utility.CSPrjContext;
import valsavik.utility.CSSession;
import valsavik.utility.CSUtility;

/** SQL building. */
class SqlBuildingTest {

    @TempDir
    File dir;

    private static List<Integer> ids(Connection con, String sql) {
        List<Integer> rv = new ArrayList<>();
        ResultSetWrapper rsw = ResultSetWrapper.getInstance(con, sql);
        while (rsw.next()) rv.add(rsw.getInt(1, 0));
        rsw.close();
        return rv;
    }

    @Test
    void filtersJoinsAndValuesRunOnFirebird() throws Exception {
        CSSession session = new CSPrjContext(TestDb.csjIni(dir).getPath()).createSession(0);
        Connection con = session.getConnection();
        TestDb.exec(con, "DROP TABLE t_sql_det", "DROP TABLE t_sql_test",
                "CREATE TABLE t_sql_test (id INTEGER NOT NULL PRIMARY KEY, nome VARCHAR(20), dt DATE)",
                "CREATE TABLE t_sql_det (id_test INTEGER, qta INTEGER)",
                "INSERT INTO t_sql_test VALUES (1, 'Alfa', '2024-01-10')",
                "INSERT INTO t_sql_test VALUES (2, 'Beta', '2024-02-10')",
                "INSERT INTO t_sql_test VALUES (3, 'Gamma', NULL)",
                "INSERT INTO t_sql_det VALUES (2, 5)");

        CSSelect sel = new CSSelect("t.id", "t_sql_test t", "", "ORDER BY t.id");
        CSSQLMaker.addFilterCondition(sel, Types.DATE, "t.dt", "01/01/2024:31/01/2024");
        assertEquals(List.of(1), ids(con, sel.getStmt()));
        sel = new CSSelect("t.id", "t_sql_test t", "", "ORDER BY t.id");
        sel.addFilterCondition(Types.VARCHAR, "t.nome", "!Beta");
        sel.addFilterCondition(Types.INTEGER, "t.id", ">=1");
        sel.addWhere("t.id <> " + CSUtility.sqlmake(Integer.valueOf(1)));
        assertEquals(List.of(3), ids(con, sel.getStmt()));
        sel.setWhere("WHERE t.id = " + CSUtility.sqlmake(Double.valueOf(2)));
        assertEquals(List.of(2), ids(con, sel.getStmt()));

        String join = CSJoin.getJoin("t_sql_test t,t_sql_det d", "d.id_test = t.id", "F", "");
        assertEquals(List.of(1, 2, 3), ids(con, "SELECT t.id" + join + " ORDER BY t.id"));

        PreparedStatement ps = CSUtility.getPS(con,
                "SELECT COUNT(*) FROM t_sql_test WHERE dt >= " + CSUtility.sqld("01/02/2024") + " OR dt = {d '2024-01-10'}");
        ResultSet rs = ps.executeQuery();
        rs.next();
        assertEquals(2, rs.getInt(1));
        CSUtility.close(rs, ps);
        session.close();
    }

    @Test
    void filterLanguage() {
        assertEquals("c IS NULL ", CSSelect.translate(Types.VARCHAR, "c", "="));
        assertEquals("c IS NOT NULL ", CSSelect.translate(Types.VARCHAR, "c", "!="));
        assertEquals(" c >=10", CSSelect.translate(Types.INTEGER, "c", ">=10"));
        assertEquals(" c <'B'", CSSelect.translate(Types.VARCHAR, "c", "<B"));
        assertEquals(" c LIKE 'A%'", CSSelect.translate(Types.VARCHAR, "c", "A%"));
        assertEquals(" c IN ('a','b''c')", CSSelect.translate(Types.CHAR, "c", "a|b'c"));
        assertEquals(" NOT c BETWEEN 1 AND 5", CSSelect.translate(Types.DECIMAL, "c", "!1:5"));
        assertEquals(" c ={d '2024-03-05'} ", CSSelect.translate(Types.DATE, "c", "5/3/2024"));
        assertEquals(" c ='Note' ", CSSelect.translate(Types.LONGVARCHAR, "c", "Note"));
        assertThrows(IllegalArgumentException.class, () -> CSSelect.translate(Types.INTEGER, "c", "1,5"));
        assertThrows(IllegalArgumentException.class, () -> CSSelect.translate(Types.DATE, "c", "2024"));

        CSSelect sel = new CSSelect("a", "t");
        sel.addFilterCondition(Types.VARCHAR, "a", " ");
        assertEquals("SELECT a FROM t", sel.toString());
        sel.addWhere("x=1");
        sel.addWhere("y=2");
        assertEquals("SELECT a FROM t WHERE x=1 AND y=2", sel.toString());
        assertThrows(IllegalArgumentException.class, () -> sel.addFilterCondition(Types.VARCHAR, "", "x"));
        assertEquals("(c IS NULL OR c='')", CSSelect.emptyString("F", "c", true));
        assertEquals("c IS NOT NULL", CSSelect.emptyString("O", "c", false));
        assertEquals("SELECT id FROM t", new CSSelect("SELECT id FROM t").getStmt());
    }

    @Test
    void outerJoinPerDialect() {
        String t = "a,b,c", c = "a.k=b.k,b.j=c.j";
        assertEquals(" FROM (a LEFT OUTER JOIN b ON a.k=b.k) LEFT OUTER JOIN c ON b.j=c.j", CSJoin.getJoin(t, c, "F", ""));
        assertEquals(CSJoin.getJoin(t, c, "F", ""), CSJoin.getJoin(t, c, "?", ""));
        assertEquals(" FROM a LEFT OUTER JOIN b ON a.k=b.k LEFT OUTER JOIN c ON b.j=c.j", CSJoin.getJoin(t, c, "S", ""));
        assertEquals(" FROM a,OUTER b,OUTER c WHERE a.k=b.k AND b.j=c.j", CSJoin.getJoin(t, c, "I", ""));
        assertEquals(" FROM a,OUTER(b),OUTER(c) WHERE a.k=b.k AND b.j=c.j", CSJoin.getJoin(t, c, "D", ""));
        assertEquals(" FROM a,b,c WHERE a.k=b.k (+)  AND b.j=c.j (+)", CSJoin.getJoin(t, c, "O", ""));
        assertEquals(" FROM a,OUTER b WHERE ", CSJoin.getJoin("a,b", "a.k=b.k", "I", "b.x=1"));
        assertEquals(" FROM a", CSJoin.getJoin("a", "", "O", ""));
    }

    @Test
    void valuesAndDateEscapes() {
        assertEquals("5", CSUtility.sqlmake(Integer.valueOf(5)));
        assertEquals("2.5", CSUtility.sqlmake(Float.valueOf(2.5f)));
        assertEquals("'l''uno'", CSUtility.sqlmake("l'uno"));
        assertEquals("{d '2024-02-29'}", CSUtility.sqlmake(java.sql.Date.valueOf("2024-02-29")));
        assertEquals("{d '2024-02-29'}", CSUtility.sqld("29-2-2024"));
        assertEquals("", CSUtility.sqld("30/02/2024"));
        assertEquals("-1", CSUtility.sqlmake(new StringBuilder("x")));
    }
}
