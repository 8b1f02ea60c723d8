/*
 * Wraps a real JDBC connection and forwards every call to it, tracking created statements in
 * ControlPanel so that open objects can be traced back to their creator. The createStatement
 * overloads without holdability, and the prepareStatement overloads taking only sql or sql with
 * type and concurrency, record the real statement in ControlPanel. They hand back WStatement or
 * WPreparedStatement wrappers. Every other factory method returns the driver's object directly,
 * unwrapped and unregistered. close closes the real connection and removes it from ControlPanel's
 * connection table, which WDriver.connect filled when it built this wrapper.
 */
package valsavik.db.jdbcwrapper;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public class WConnection implements Connection{
    /**
     * The real connection every method forwards to; it is also the key of this connection's entry
     * in ControlPanel.
     */
    Connection wrapper;

    /**
     * Stored as given; WDriver.connect passes a connection only after registering it with
     * ControlPanel.
     */
    public WConnection(Connection wrapper) {
        this.wrapper  = wrapper;
    }

    /**
     * The real connection is closed first; if that throws, the removal is skipped and the entry
     * stays registered.
     */
    public void close() throws SQLException {
        wrapper.close();
        ControlPanel.removeConnection(wrapper);
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        wrapper.setReadOnly(readOnly);
    }

    public boolean isReadOnly() throws SQLException {
        return wrapper.isReadOnly();
    }

    public Statement createStatement() throws SQLException {
        // ControlPanel is keyed by the real statement, the same object the returned WStatement
        // wraps.
        Statement st = wrapper.createStatement();
        ControlPanel.addStatement(wrapper,st);
        return new WStatement(st);
    }

    /**
     * Same as above, with result-set type and concurrency passed through to the real connection.
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        Statement st = wrapper.createStatement(resultSetType,resultSetConcurrency);
        ControlPanel.addStatement(wrapper,st);
        return new WStatement(st);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        // The SQL text is stored with the entry, so a statement left open shows which query it was
        // prepared for.
        PreparedStatement pst = wrapper.prepareStatement(sql, resultSetType, resultSetConcurrency);
        ControlPanel.addStatement(wrapper,pst,sql);
        return new WPreparedStatement(pst);
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        PreparedStatement pst = wrapper.prepareStatement(sql);
        ControlPanel.addStatement(wrapper,pst,sql);
        return new WPreparedStatement(pst);
    }

    /**
     * Callable statements are neither wrapped nor registered; both prepareCall overloads return
     * the driver's object.
     */
    public CallableStatement prepareCall(String sql) throws SQLException {
        return wrapper.prepareCall(sql);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return wrapper.prepareCall(sql,resultSetType,resultSetConcurrency);
    }

    public String nativeSQL(String sql) throws SQLException {
        return wrapper.nativeSQL(sql);
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        wrapper.setAutoCommit(autoCommit);
    }

    public boolean getAutoCommit() throws SQLException {
        return wrapper.getAutoCommit();
    }

    /**
     * Commit, rollback and auto-commit go straight to the real connection; this wrapper keeps no
     * transaction state of its own.
     */
    public void commit() throws SQLException {
        wrapper.commit();
    }

    public void rollback() throws SQLException {
        wrapper.rollback();
    }

    public boolean isClosed() throws SQLException {
        return wrapper.isClosed();
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        return wrapper.getMetaData();
    }

    public void setCatalog(String catalog) throws SQLException {
        wrapper.setCatalog(catalog);
    }

    public String getCatalog() throws SQLException {
        return wrapper.getCatalog();
    }

    public void setTransactionIsolation(int level) throws SQLException {
        wrapper.setTransactionIsolation(level);
    }

    public int getTransactionIsolation() throws SQLException {
        return wrapper.getTransactionIsolation();
    }

    public SQLWarning getWarnings() throws SQLException {
        return wrapper.getWarnings();
    }

    public void clearWarnings() throws SQLException {
        wrapper.clearWarnings();
    }

    public Map getTypeMap() throws SQLException {
        return wrapper.getTypeMap();
    }

    public void setTypeMap(Map map) throws SQLException {
        wrapper.setTypeMap(map);
    }

    public int getHoldability() throws SQLException {
        return wrapper.getHoldability();
    }

    public void setHoldability(int holdability) throws SQLException {
        wrapper.setHoldability(holdability);
    }

    /**
     * Savepoints are created, released and rolled back on the real connection, so any Savepoint
     * passed back here is handed to it unchanged.
     */
    public Savepoint setSavepoint() throws SQLException {
        return wrapper.setSavepoint();
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        wrapper.releaseSavepoint(savepoint);
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        wrapper.rollback(savepoint);
    }

    /**
     * With holdability, this overload returns the real statement, so the statement is neither
     * tracked in ControlPanel nor wrapped in WStatement.
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return wrapper.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return wrapper.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    /**
     * This and the other prepareStatement overloads below return the driver's statement directly,
     * without a ControlPanel entry.
     */
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return wrapper.prepareStatement(sql, autoGeneratedKeys);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return wrapper.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return wrapper.prepareStatement(sql, columnIndexes);
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        return wrapper.setSavepoint(name);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return wrapper.prepareStatement(sql, columnNames);
    }

    public Clob createClob() throws SQLException {
        return wrapper.createClob();
    }

    public Blob createBlob() throws SQLException {
        return wrapper.createBlob();
    }

    public NClob createNClob() throws SQLException {
        return wrapper.createNClob();
    }

    public SQLXML createSQLXML() throws SQLException {
        return wrapper.createSQLXML();
    }

    /**
     * isValid and the other methods below only forward to the real connection and add no tracking.
     */
    public boolean isValid(int timeout) throws SQLException {
        return wrapper.isValid(timeout);
    }

    /**
     * Declares only SQLClientInfoException, as the interface does, and forwards unchanged.
     */
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        wrapper.setClientInfo(name, value);
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        wrapper.setClientInfo(properties);
    }

    public String getClientInfo(String name) throws SQLException {
        return wrapper.getClientInfo(name);
    }

    public Properties getClientInfo() throws SQLException {
        return wrapper.getClientInfo();
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        return wrapper.createArrayOf(typeName, elements);
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        return wrapper.createStruct(typeName, attributes);
    }

    public void setSchema(String schema) throws SQLException {
        wrapper.setSchema(schema);
    }

    public String getSchema() throws SQLException {
        return wrapper.getSchema();
    }

    public void abort(Executor executor) throws SQLException {
        wrapper.abort(executor);
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        wrapper.setNetworkTimeout(executor, milliseconds);
    }

    public int getNetworkTimeout() throws SQLException {
        return wrapper.getNetworkTimeout();
    }

    /**
     * unwrap and isWrapperFor are answered by the real connection alone.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return wrapper.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return wrapper.isWrapperFor(iface);
    }
}
