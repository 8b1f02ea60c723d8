package valsavik.db.jdbcwrapper.firebird;

import valsavik.db.jdbcwrapper.WConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The connection that CSFBDriver returns around the Firebird driver's own: every call is delegated
 * to it, as WConnection does, but its statements are not registered in ControlPanel.
 */
public class CSFBConnection extends WConnection {
    private Connection con;

    public CSFBConnection(Connection con) {
        super(con);
        this.con = con;
    }

    public Statement createStatement() throws SQLException {
        return con.createStatement();
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return con.createStatement(resultSetType, resultSetConcurrency);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return con.prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return con.prepareStatement(sql);
    }
}
