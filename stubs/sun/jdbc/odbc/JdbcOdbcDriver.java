/*
 * Stand-in for the JDBC-ODBC bridge driver sun.jdbc.odbc.JdbcOdbcDriver, which left Java in
 * version 8. It accepts "jdbc:odbc:<name>" and connects to the JDBC URL that the system property
 * "odbc.<name>.url" gives for that data source name (the stand-in's odbc.ini), e.g.
 *   -Dodbc.mydsn.url=jdbc:firebirdsql://127.0.0.1:3050//var/lib/firebird/3.0/data/db.fdb
 * A user or password given by the caller is passed on; empty ones are left to the URL.
 */
package sun.jdbc.odbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class JdbcOdbcDriver implements Driver {

    static {
        try {
            DriverManager.registerDriver(new JdbcOdbcDriver());
        } catch (SQLException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        // il nome del data source arriva fino agli eventuali attributi ";UID=..."
        String dsn = url.substring("jdbc:odbc:".length()).split(";")[0].trim();
        String target = System.getProperty("odbc." + dsn + ".url");
        if (target == null)
            throw new SQLException("[ODBC] Data source name not found: " + dsn, "IM002");
        Properties props = new Properties();
        for (String key : new String[] {"user", "password"}) {
            String value = info == null ? null : info.getProperty(key);
            if (value != null && value.length() > 0) props.setProperty(key, value);
        }
        return DriverManager.getConnection(target, props);
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith("jdbc:odbc:");
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 2;
    }

    public int getMinorVersion() {
        return 1;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
