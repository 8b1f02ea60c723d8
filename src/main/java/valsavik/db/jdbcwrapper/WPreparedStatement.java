package valsavik.db.jdbcwrapper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Wraps a driver PreparedStatement. Like WStatement it is registered in ControlPanel by
 * WConnection and dropped on close; executeQuery registers and wraps its result set, every other
 * method forwards directly.
 */
public class WPreparedStatement extends WStatement implements PreparedStatement {

  /**
   * The driver statement, the same object that WStatement holds and registers.
   */
  PreparedStatement wrapper;

  public WPreparedStatement(PreparedStatement s) {
    super(s);
    this.wrapper=s;
  }

public boolean execute() throws SQLException{
      return wrapper.execute(); 
} 

public void setBoolean(int parameterIndex, boolean x) throws SQLException{
      wrapper.setBoolean(parameterIndex, x); 
} 

public void setByte(int parameterIndex, byte x) throws SQLException{
      wrapper.setByte(parameterIndex, x); 
} 

public void setShort(int parameterIndex, short x) throws SQLException{
      wrapper.setShort(parameterIndex, x); 
} 

public void setInt(int parameterIndex, int x) throws SQLException{
      wrapper.setInt(parameterIndex, x); 
} 

public void setLong(int parameterIndex, long x) throws SQLException{
      wrapper.setLong(parameterIndex, x); 
} 

public void setFloat(int parameterIndex, float x) throws SQLException{
      wrapper.setFloat(parameterIndex, x); 
} 

public void setDouble(int parameterIndex, double x) throws SQLException{
      wrapper.setDouble(parameterIndex, x); 
} 

public void setURL(int parameterIndex, java.net.URL x) throws SQLException{
      wrapper.setURL(parameterIndex, x); 
} 

public void setArray(int parameterIndex, java.sql.Array x) throws SQLException{
      wrapper.setArray(parameterIndex, x); 
} 

public void setTime(int parameterIndex, java.sql.Time x, java.util.Calendar cal) throws SQLException{
      wrapper.setTime(parameterIndex, x, cal); 
} 

public void setTime(int parameterIndex, java.sql.Time x) throws SQLException{
      wrapper.setTime(parameterIndex, x); 
} 

public void setDate(int parameterIndex, java.sql.Date x, java.util.Calendar cal) throws SQLException{
      wrapper.setDate(parameterIndex, x, cal); 
} 

public void setDate(int parameterIndex, java.sql.Date x) throws SQLException{
      wrapper.setDate(parameterIndex, x); 
} 

public java.sql.ResultSet executeQuery() throws SQLException{
      ResultSet r = wrapper.executeQuery();
      ControlPanel.addResultSet(wrapper, r);
      return new WResultSet(r); 
} 

public int executeUpdate() throws SQLException{
      return wrapper.executeUpdate(); 
} 

public void setNull(int parameterIndex, int sqlType) throws SQLException{
      wrapper.setNull(parameterIndex, sqlType); 
} 

public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException{
      wrapper.setNull(parameterIndex, sqlType, typeName); 
} 

public void setBigDecimal(int parameterIndex, java.math.BigDecimal x) throws SQLException{
      wrapper.setBigDecimal(parameterIndex, x); 
} 

public void setString(int parameterIndex, String x) throws SQLException{
      wrapper.setString(parameterIndex, x); 
} 

public void setBytes(int parameterIndex, byte[] x) throws SQLException{
      wrapper.setBytes(parameterIndex, x); 
} 

public void setTimestamp(int parameterIndex, java.sql.Timestamp x, java.util.Calendar cal) throws SQLException{
      wrapper.setTimestamp(parameterIndex, x, cal); 
} 

public void setTimestamp(int parameterIndex, java.sql.Timestamp x) throws SQLException{
      wrapper.setTimestamp(parameterIndex, x); 
} 

public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws SQLException{
      wrapper.setAsciiStream(parameterIndex, x); 
} 

public void setAsciiStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException{
      wrapper.setAsciiStream(parameterIndex, x, length); 
} 

public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException{
      wrapper.setAsciiStream(parameterIndex, x, length); 
} 

public void setUnicodeStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException{
      wrapper.setUnicodeStream(parameterIndex, x, length); 
} 

public void setBinaryStream(int parameterIndex, java.io.InputStream x) throws SQLException{
      wrapper.setBinaryStream(parameterIndex, x); 
} 

public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException{
      wrapper.setBinaryStream(parameterIndex, x, length); 
} 

public void setBinaryStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException{
      wrapper.setBinaryStream(parameterIndex, x, length); 
} 

public void clearParameters() throws SQLException{
      wrapper.clearParameters(); 
} 

public void setObject(int parameterIndex, Object x) throws SQLException{
      wrapper.setObject(parameterIndex, x); 
} 

public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException{
      wrapper.setObject(parameterIndex, x, targetSqlType, scaleOrLength); 
} 

public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException{
      wrapper.setObject(parameterIndex, x, targetSqlType); 
} 

public void addBatch() throws SQLException{
      wrapper.addBatch(); 
} 

public void setCharacterStream(int parameterIndex, java.io.Reader x, int length) throws SQLException{
      wrapper.setCharacterStream(parameterIndex, x, length); 
} 

public void setCharacterStream(int parameterIndex, java.io.Reader x) throws SQLException{
      wrapper.setCharacterStream(parameterIndex, x); 
} 

public void setCharacterStream(int parameterIndex, java.io.Reader x, long length) throws SQLException{
      wrapper.setCharacterStream(parameterIndex, x, length); 
} 

public void setRef(int parameterIndex, java.sql.Ref x) throws SQLException{
      wrapper.setRef(parameterIndex, x); 
} 

public void setBlob(int parameterIndex, java.sql.Blob x) throws SQLException{
      wrapper.setBlob(parameterIndex, x); 
} 

public void setBlob(int parameterIndex, java.io.InputStream x) throws SQLException{
      wrapper.setBlob(parameterIndex, x); 
} 

public void setBlob(int parameterIndex, java.io.InputStream x, long length) throws SQLException{
      wrapper.setBlob(parameterIndex, x, length); 
} 

public void setClob(int parameterIndex, java.sql.Clob x) throws SQLException{
      wrapper.setClob(parameterIndex, x); 
} 

public void setClob(int parameterIndex, java.io.Reader x, long length) throws SQLException{
      wrapper.setClob(parameterIndex, x, length); 
} 

public void setClob(int parameterIndex, java.io.Reader x) throws SQLException{
      wrapper.setClob(parameterIndex, x); 
} 

public java.sql.ResultSetMetaData getMetaData() throws SQLException{
      return wrapper.getMetaData(); 
} 

public java.sql.ParameterMetaData getParameterMetaData() throws SQLException{
      return wrapper.getParameterMetaData(); 
} 

public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException{
      wrapper.setRowId(parameterIndex, x); 
} 

public void setNString(int parameterIndex, String x) throws SQLException{
      wrapper.setNString(parameterIndex, x); 
} 

public void setNCharacterStream(int parameterIndex, java.io.Reader x) throws SQLException{
      wrapper.setNCharacterStream(parameterIndex, x); 
} 

public void setNCharacterStream(int parameterIndex, java.io.Reader x, long length) throws SQLException{
      wrapper.setNCharacterStream(parameterIndex, x, length); 
} 

public void setNClob(int parameterIndex, java.io.Reader x, long length) throws SQLException{
      wrapper.setNClob(parameterIndex, x, length); 
} 

public void setNClob(int parameterIndex, java.io.Reader x) throws SQLException{
      wrapper.setNClob(parameterIndex, x); 
} 

public void setNClob(int parameterIndex, java.sql.NClob x) throws SQLException{
      wrapper.setNClob(parameterIndex, x); 
} 

public void setSQLXML(int parameterIndex, java.sql.SQLXML x) throws SQLException{
      wrapper.setSQLXML(parameterIndex, x); 
} 
}
