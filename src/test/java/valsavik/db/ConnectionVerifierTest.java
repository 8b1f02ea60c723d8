package valsavik.db;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import valsavik.TestDb;

/** ConnectionVerifier on the Firebird test database. */
class ConnectionVerifierTest {

    @Test
    void checksAndReconnects() throws Exception {
        int[] calls = {0};
        ConnectionFactory fresh = () -> { calls[0]++; return TestDb.connect(); };
        ConnectionVerifier cv = new ConnectionVerifier("SELECT 1 FROM RDB$DATABASE", 2, 10);

        Connection good = TestDb.connect();
        assertSame(good, cv.checkConnection(good, fresh));
        assertEquals(0, calls[0]);
        good.close();
        Connection again = cv.checkConnection(good, fresh);
        assertNotSame(good, again);
        assertFalse(again.isClosed());
        Connection opened = cv.checkConnection(null, fresh);
        assertEquals(2, calls[0]);
        again.close();
        opened.close();

        // a factory that fails is tried retries + 1 times
        int[] fails = {0};
        assertThrows(SQLException.class, () -> cv.checkConnection(null, () -> { fails[0]++; throw new SQLException("giu"); }));
        assertEquals(3, fails[0]);

        // a check that keeps failing closes each connection and gives up after the retries
        calls[0] = 0;
        Connection first = TestDb.connect();
        ConnectionVerifier bad = new ConnectionVerifier("SELECT x FROM no_such_table", 2, 10);
        assertThrows(SQLException.class, () -> bad.checkConnection(first, fresh));
        assertTrue(first.isClosed());
        assertEquals(2, calls[0]);
    }
}
