/*
 * Wraps a JDBC ResultSet and forwards each call to it with the same arguments, returning its
 * result or letting its SQLException propagate. The only method that adds behaviour is close: it
 * first passes the inner result set to ControlPanel.removeResultSet and then closes it. The single
 * field is set in the constructor and read by every method, so all cursor position, update buffers
 * and warnings live in the inner object. Objects handed back, such as the Statement, metadata,
 * streams and LOBs, come straight from the inner result set and are not wrapped here.
 */
package valsavik.db.jdbcwrapper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Holds no state besides the inner result set and adds no locking, so if two threads share one
 * instance, what happens is up to the inner object.
 */
public class WResultSet implements ResultSet { 


  /**
   * The argument is stored by reference and not checked, so a null makes the first later call fail
   * with a NullPointerException. Because the caller and this wrapper hold the same object, moving
   * the cursor through either one moves it for both.
   */
  public WResultSet(ResultSet wrapper) {
    super();
    this.wrapper = wrapper;
  }


  /**
   * Package-private, so classes in this package can read or reassign it; a reassignment redirects
   * every later call, including the object that close hands to ControlPanel.
   */
  ResultSet wrapper;


  /**
   * The removal runs before the inner close, so if the inner close throws, the removal has already
   * happened; if removeResultSet throws, the inner result set stays open. removeResultSet is
   * reached only through this method, not when the inner object is closed directly.
   */
  public void close() throws SQLException{
      ControlPanel.removeResultSet(wrapper);
      wrapper.close(); 
} 

/**
 * Column indexes follow JDBC and start at 1, so the first column is getBytes(1). A SQL NULL comes
 * back as null here.
 */
public byte[] getBytes(int columnIndex) throws SQLException{
      return wrapper.getBytes(columnIndex); 
} 

public byte[] getBytes(String columnLabel) throws SQLException{
      return wrapper.getBytes(columnLabel); 
} 

/**
 * Returns false once the cursor passes the last row; on an empty result the first call already
 * returns false. JDBC clears the warning chain each time a new row is read, so warnings from the
 * previous row are gone after this call.
 */
public boolean next() throws SQLException{
      return wrapper.next(); 
} 

/**
 * Works only on a scrollable result set; on a forward-only one the inner object throws
 * SQLException, which reaches the caller unchanged.
 */
public boolean previous() throws SQLException{
      return wrapper.previous(); 
} 

/**
 * For a SQL NULL the primitive getters return false or 0, so the value alone cannot tell NULL from
 * a stored false or zero; call wasNull afterwards.
 */
public boolean getBoolean(int columnIndex) throws SQLException{
      return wrapper.getBoolean(columnIndex); 
} 

public boolean getBoolean(String columnLabel) throws SQLException{
      return wrapper.getBoolean(columnLabel); 
} 

/**
 * Reports the scroll type fixed when the statement created the inner result set; the wrapper
 * cannot change it.
 */
public int getType() throws SQLException{
      return wrapper.getType(); 
} 

public long getLong(String columnLabel) throws SQLException{
      return wrapper.getLong(columnLabel); 
} 

public long getLong(int columnIndex) throws SQLException{
      return wrapper.getLong(columnIndex); 
} 

/**
 * The returned object's Java class is chosen by the driver from the column's SQL type.
 */
public java.lang.Object getObject(int columnIndex) throws SQLException{
      return wrapper.getObject(columnIndex); 
} 

public java.lang.Object getObject(String columnLabel) throws SQLException{
      return wrapper.getObject(columnLabel); 
} 

/**
 * The raw Map is passed on untouched; the driver uses its entries, keyed by SQL type name, to pick
 * the Java class for user-defined types.
 */
public java.lang.Object getObject(String columnLabel, java.util.Map map) throws SQLException{
      return wrapper.getObject(columnLabel, map); 
} 

public java.lang.Object getObject(int columnIndex, java.util.Map map) throws SQLException{
      return wrapper.getObject(columnIndex, map); 
} 

public java.sql.Ref getRef(int columnIndex) throws SQLException{
      return wrapper.getRef(columnIndex); 
} 

public java.sql.Ref getRef(String columnLabel) throws SQLException{
      return wrapper.getRef(columnLabel); 
} 

/**
 * The Calendar supplies the time zone the driver uses to build the date when the database value
 * carries no zone of its own.
 */
public java.sql.Date getDate(String columnLabel, java.util.Calendar cal) throws SQLException{
      return wrapper.getDate(columnLabel, cal); 
} 

public java.sql.Date getDate(int columnIndex) throws SQLException{
      return wrapper.getDate(columnIndex); 
} 

public java.sql.Date getDate(int columnIndex, java.util.Calendar cal) throws SQLException{
      return wrapper.getDate(columnIndex, cal); 
} 

public java.sql.Date getDate(String columnLabel) throws SQLException{
      return wrapper.getDate(columnLabel); 
} 

/**
 * Reflects the last column read on the inner object; since every getter here delegates to that
 * same object, it answers for the last getter called through this wrapper.
 */
public boolean wasNull() throws SQLException{
      return wrapper.wasNull(); 
} 

/**
 * With a query selecting id and name, getString(2) reads name for the current row; index 0 or an
 * index past the column count makes the inner object throw.
 */
public java.lang.String getString(int columnIndex) throws SQLException{
      return wrapper.getString(columnIndex); 
} 

public java.lang.String getString(String columnLabel) throws SQLException{
      return wrapper.getString(columnLabel); 
} 

public byte getByte(String columnLabel) throws SQLException{
      return wrapper.getByte(columnLabel); 
} 

public byte getByte(int columnIndex) throws SQLException{
      return wrapper.getByte(columnIndex); 
} 

public short getShort(int columnIndex) throws SQLException{
      return wrapper.getShort(columnIndex); 
} 

public short getShort(String columnLabel) throws SQLException{
      return wrapper.getShort(columnLabel); 
} 

public int getInt(int columnIndex) throws SQLException{
      return wrapper.getInt(columnIndex); 
} 

public int getInt(String columnLabel) throws SQLException{
      return wrapper.getInt(columnLabel); 
} 

public float getFloat(int columnIndex) throws SQLException{
      return wrapper.getFloat(columnIndex); 
} 

public float getFloat(String columnLabel) throws SQLException{
      return wrapper.getFloat(columnLabel); 
} 

public double getDouble(int columnIndex) throws SQLException{
      return wrapper.getDouble(columnIndex); 
} 

public double getDouble(String columnLabel) throws SQLException{
      return wrapper.getDouble(columnLabel); 
} 


/**
 * The scale argument sets the number of digits after the decimal point, so a stored 3.14159 read
 * with scale 2 gives 3.14.
 */
public java.math.BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException{
      return wrapper.getBigDecimal(columnIndex, scale); 
} 

public java.math.BigDecimal getBigDecimal(int columnIndex) throws SQLException{
      return wrapper.getBigDecimal(columnIndex); 
} 

public java.math.BigDecimal getBigDecimal(String columnLabel) throws SQLException{
      return wrapper.getBigDecimal(columnLabel); 
} 

public java.math.BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException{
      return wrapper.getBigDecimal(columnLabel, scale); 
} 

public java.sql.Time getTime(int columnIndex) throws SQLException{
      return wrapper.getTime(columnIndex); 
} 

public java.sql.Time getTime(String columnLabel) throws SQLException{
      return wrapper.getTime(columnLabel); 
} 

public java.sql.Time getTime(String columnLabel, java.util.Calendar cal) throws SQLException{
      return wrapper.getTime(columnLabel, cal); 
} 

public java.sql.Time getTime(int columnIndex, java.util.Calendar cal) throws SQLException{
      return wrapper.getTime(columnIndex, cal); 
} 

public java.sql.Timestamp getTimestamp(int columnIndex, java.util.Calendar cal) throws SQLException{
      return wrapper.getTimestamp(columnIndex, cal); 
} 

public java.sql.Timestamp getTimestamp(String columnLabel) throws SQLException{
      return wrapper.getTimestamp(columnLabel); 
} 

public java.sql.Timestamp getTimestamp(String columnLabel, java.util.Calendar cal) throws SQLException{
      return wrapper.getTimestamp(columnLabel, cal); 
} 

public java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException{
      return wrapper.getTimestamp(columnIndex); 
} 

/**
 * Per JDBC, a returned stream must be read fully before the next column is read or the cursor
 * moves, because the inner object may reuse or close it at that point.
 */
public java.io.InputStream getAsciiStream(String columnLabel) throws SQLException{
      return wrapper.getAsciiStream(columnLabel); 
} 

public java.io.InputStream getAsciiStream(int columnIndex) throws SQLException{
      return wrapper.getAsciiStream(columnIndex); 
} 

public java.io.InputStream getUnicodeStream(int columnIndex) throws SQLException{
      return wrapper.getUnicodeStream(columnIndex); 
} 

public java.io.InputStream getUnicodeStream(String columnLabel) throws SQLException{
      return wrapper.getUnicodeStream(columnLabel); 
} 

public java.io.InputStream getBinaryStream(String columnLabel) throws SQLException{
      return wrapper.getBinaryStream(columnLabel); 
} 

public java.io.InputStream getBinaryStream(int columnIndex) throws SQLException{
      return wrapper.getBinaryStream(columnIndex); 
} 

/**
 * Returns the head of the inner result set's warning chain, or null when there are none.
 */
public java.sql.SQLWarning getWarnings() throws SQLException{
      return wrapper.getWarnings(); 
} 

public void clearWarnings() throws SQLException{
      wrapper.clearWarnings(); 
} 

public java.lang.String getCursorName() throws SQLException{
      return wrapper.getCursorName(); 
} 

/**
 * Metadata comes from the inner result set, so column counts, names and types describe the query
 * as the driver sees it.
 */
public java.sql.ResultSetMetaData getMetaData() throws SQLException{
      return wrapper.getMetaData(); 
} 

/**
 * Turns a label into its 1-based index; with duplicate labels JDBC returns the first matching
 * column, and an unknown label throws.
 */
public int findColumn(String columnLabel) throws SQLException{
      return wrapper.findColumn(columnLabel); 
} 

public java.io.Reader getCharacterStream(String columnLabel) throws SQLException{
      return wrapper.getCharacterStream(columnLabel); 
} 

public java.io.Reader getCharacterStream(int columnIndex) throws SQLException{
      return wrapper.getCharacterStream(columnIndex); 
} 

/**
 * On an empty result set this returns false, since there are no rows for the cursor to sit before.
 */
public boolean isBeforeFirst() throws SQLException{
      return wrapper.isBeforeFirst(); 
} 

public boolean isAfterLast() throws SQLException{
      return wrapper.isAfterLast(); 
} 

public boolean isFirst() throws SQLException{
      return wrapper.isFirst(); 
} 

public boolean isLast() throws SQLException{
      return wrapper.isLast(); 
} 

public void beforeFirst() throws SQLException{
      wrapper.beforeFirst(); 
} 

public void afterLast() throws SQLException{
      wrapper.afterLast(); 
} 

/**
 * Both return false when there are no rows; like the other positioning calls they need a
 * scrollable result set.
 */
public boolean first() throws SQLException{
      return wrapper.first(); 
} 

public boolean last() throws SQLException{
      return wrapper.last(); 
} 

public int getRow() throws SQLException{
      return wrapper.getRow(); 
} 

/**
 * Positive rows count from the start and negative from the end: absolute(2) moves to the second
 * row, absolute(-1) to the last, and absolute(0) places the cursor before the first row.
 */
public boolean absolute(int row) throws SQLException{
      return wrapper.absolute(row); 
} 


/**
 * Moves from the current row by the given amount, so relative(-1) from row 3 lands on row 2;
 * relative(0) is allowed and leaves the cursor where it is.
 */
public boolean relative(int rows) throws SQLException{
      return wrapper.relative(rows); 
} 

/**
 * The direction is only a hint to the driver about the processing order, one of the ResultSet
 * FETCH_ constants.
 */
public void setFetchDirection(int direction) throws SQLException{
      wrapper.setFetchDirection(direction); 
} 

public int getFetchDirection() throws SQLException{
      return wrapper.getFetchDirection(); 
} 

/**
 * A value of 0 leaves the choice of fetch size to the driver; a negative value makes the inner
 * object throw.
 */
public void setFetchSize(int rows) throws SQLException{
      wrapper.setFetchSize(rows); 
} 

public int getFetchSize() throws SQLException{
      return wrapper.getFetchSize(); 
} 

public int getConcurrency() throws SQLException{
      return wrapper.getConcurrency(); 
} 

/**
 * The three row-state checks report whether the driver detected a change on the current row;
 * drivers that cannot detect changes return false.
 */
public boolean rowUpdated() throws SQLException{
      return wrapper.rowUpdated(); 
} 

public boolean rowInserted() throws SQLException{
      return wrapper.rowInserted(); 
} 

public boolean rowDeleted() throws SQLException{
      return wrapper.rowDeleted(); 
} 

/**
 * The update methods change the current row, or the insert row after moveToInsertRow, only in the
 * result set's buffer; nothing reaches the database until updateRow or insertRow. They need an
 * updatable result set.
 */
public void updateNull(int columnIndex) throws SQLException{
      wrapper.updateNull(columnIndex); 
} 

public void updateNull(String columnLabel) throws SQLException{
      wrapper.updateNull(columnLabel); 
} 

public void updateBoolean(int columnIndex, boolean x) throws SQLException{
      wrapper.updateBoolean(columnIndex, x); 
} 

public void updateBoolean(String columnLabel, boolean x) throws SQLException{
      wrapper.updateBoolean(columnLabel, x); 
} 

public void updateByte(String columnLabel, byte x) throws SQLException{
      wrapper.updateByte(columnLabel, x); 
} 

public void updateByte(int columnIndex, byte x) throws SQLException{
      wrapper.updateByte(columnIndex, x); 
} 

public void updateShort(int columnIndex, short x) throws SQLException{
      wrapper.updateShort(columnIndex, x); 
} 

public void updateShort(String columnLabel, short x) throws SQLException{
      wrapper.updateShort(columnLabel, x); 
} 

public void updateInt(int columnIndex, int x) throws SQLException{
      wrapper.updateInt(columnIndex, x); 
} 

public void updateInt(String columnLabel, int x) throws SQLException{
      wrapper.updateInt(columnLabel, x); 
} 

public void updateLong(int columnIndex, long x) throws SQLException{
      wrapper.updateLong(columnIndex, x); 
} 

public void updateLong(String columnLabel, long x) throws SQLException{
      wrapper.updateLong(columnLabel, x); 
} 

public void updateFloat(String columnLabel, float x) throws SQLException{
      wrapper.updateFloat(columnLabel, x); 
} 

public void updateFloat(int columnIndex, float x) throws SQLException{
      wrapper.updateFloat(columnIndex, x); 
} 

public void updateDouble(int columnIndex, double x) throws SQLException{
      wrapper.updateDouble(columnIndex, x); 
} 

public void updateDouble(String columnLabel, double x) throws SQLException{
      wrapper.updateDouble(columnLabel, x); 
} 

public void updateBigDecimal(String columnLabel, java.math.BigDecimal x) throws SQLException{
      wrapper.updateBigDecimal(columnLabel, x); 
} 

public void updateBigDecimal(int columnIndex, java.math.BigDecimal x) throws SQLException{
      wrapper.updateBigDecimal(columnIndex, x); 
} 

public void updateString(String columnLabel, java.lang.String x) throws SQLException{
      wrapper.updateString(columnLabel, x); 
} 

public void updateString(int columnIndex, java.lang.String x) throws SQLException{
      wrapper.updateString(columnIndex, x); 
} 

public void updateBytes(int columnIndex, byte[] x) throws SQLException{
      wrapper.updateBytes(columnIndex, x); 
} 

public void updateBytes(String columnLabel, byte[] x) throws SQLException{
      wrapper.updateBytes(columnLabel, x); 
} 

public void updateDate(int columnIndex, java.sql.Date x) throws SQLException{
      wrapper.updateDate(columnIndex, x); 
} 

public void updateDate(String columnLabel, java.sql.Date x) throws SQLException{
      wrapper.updateDate(columnLabel, x); 
} 

public void updateTime(String columnLabel, java.sql.Time x) throws SQLException{
      wrapper.updateTime(columnLabel, x); 
} 

public void updateTime(int columnIndex, java.sql.Time x) throws SQLException{
      wrapper.updateTime(columnIndex, x); 
} 

public void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws SQLException{
      wrapper.updateTimestamp(columnIndex, x); 
} 

public void updateTimestamp(String columnLabel, java.sql.Timestamp x) throws SQLException{
      wrapper.updateTimestamp(columnLabel, x); 
} 

/**
 * The int-length form is sent to the inner object's int overload rather than being widened to the
 * long form, so drivers that treat the two differently see exactly what the caller used.
 */
public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws SQLException{
      wrapper.updateAsciiStream(columnIndex, x, length); 
} 

public void updateAsciiStream(String columnLabel, java.io.InputStream x, int length) throws SQLException{
      wrapper.updateAsciiStream(columnLabel, x, length); 
} 

public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws SQLException{
      wrapper.updateBinaryStream(columnIndex, x, length); 
} 

public void updateBinaryStream(String columnLabel, java.io.InputStream x, int length) throws SQLException{
      wrapper.updateBinaryStream(columnLabel, x, length); 
} 

public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws SQLException{
      wrapper.updateCharacterStream(columnIndex, x, length); 
} 

public void updateCharacterStream(String columnLabel, java.io.Reader x, int length) throws SQLException{
      wrapper.updateCharacterStream(columnLabel, x, length); 
} 

/**
 * In the scaleOrLength overloads the number is the count of digits after the decimal point for
 * numeric values and the length for stream or reader values.
 */
public void updateObject(int columnIndex, java.lang.Object x) throws SQLException{
      wrapper.updateObject(columnIndex, x); 
} 

public void updateObject(int columnIndex, java.lang.Object x, int scaleOrLength) throws SQLException{
      wrapper.updateObject(columnIndex, x, scaleOrLength); 
} 

public void updateObject(String columnLabel, Object x) throws SQLException{
      wrapper.updateObject(columnLabel, x); 
} 

public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException{
      wrapper.updateObject(columnLabel, x, scaleOrLength); 
} 

/**
 * Sequence for adding a row: moveToInsertRow, set each column with the update methods, insertRow,
 * then moveToCurrentRow to return to the earlier row.
 */
public void insertRow() throws SQLException{
      wrapper.insertRow(); 
} 

/**
 * Writes the buffered changes of the current row to the database; calling it while on the insert
 * row makes the inner object throw.
 */
public void updateRow() throws SQLException{
      wrapper.updateRow(); 
} 

public void deleteRow() throws SQLException{
      wrapper.deleteRow(); 
} 

/**
 * Reloads the current row from the database, discarding updates on it that were made but not yet
 * sent with updateRow.
 */
public void refreshRow() throws SQLException{
      wrapper.refreshRow(); 
} 

/**
 * Drops pending update calls on the current row; after updateRow has run there is nothing left for
 * it to undo.
 */
public void cancelRowUpdates() throws SQLException{
      wrapper.cancelRowUpdates(); 
} 

/**
 * The driver remembers the current position so moveToCurrentRow can return to it; while on the
 * insert row only update, get and insertRow calls apply.
 */
public void moveToInsertRow() throws SQLException{
      wrapper.moveToInsertRow(); 
} 

public void moveToCurrentRow() throws SQLException{
      wrapper.moveToCurrentRow(); 
} 

/**
 * Returns the Statement reported by the inner result set as is, not a wrapper from this package.
 */
public java.sql.Statement getStatement() throws SQLException{
      return wrapper.getStatement(); 
} 

/**
 * The LOB getters return the driver's locator objects; reading through them after the inner result
 * set is closed depends on the driver.
 */
public java.sql.Blob getBlob(int columnIndex) throws SQLException{
      return wrapper.getBlob(columnIndex); 
} 

public java.sql.Blob getBlob(String columnLabel) throws SQLException{
      return wrapper.getBlob(columnLabel); 
} 

public java.sql.Clob getClob(String columnLabel) throws SQLException{
      return wrapper.getClob(columnLabel); 
} 

public java.sql.Clob getClob(int columnIndex) throws SQLException{
      return wrapper.getClob(columnIndex); 
} 

public java.sql.Array getArray(int columnIndex) throws SQLException{
      return wrapper.getArray(columnIndex); 
} 

public java.sql.Array getArray(String columnLabel) throws SQLException{
      return wrapper.getArray(columnLabel); 
} 

public java.net.URL getURL(int columnIndex) throws SQLException{
      return wrapper.getURL(columnIndex); 
} 

public java.net.URL getURL(String columnLabel) throws SQLException{
      return wrapper.getURL(columnLabel); 
} 

public void updateArray(int columnIndex, java.sql.Array x) throws SQLException{
      wrapper.updateArray(columnIndex, x); 
} 

public void updateArray(String columnLabel, java.sql.Array x) throws SQLException{
      wrapper.updateArray(columnLabel, x); 
} 

public void updateBlob(int columnIndex, java.sql.Blob x) throws SQLException{
      wrapper.updateBlob(columnIndex, x); 
} 

public void updateBlob(String columnLabel, java.sql.Blob x) throws SQLException{
      wrapper.updateBlob(columnLabel, x); 
} 

public void updateClob(int columnIndex, java.sql.Clob x) throws SQLException{
      wrapper.updateClob(columnIndex, x); 
} 

public void updateClob(String columnLabel, java.sql.Clob x) throws SQLException{
      wrapper.updateClob(columnLabel, x); 
} 

public void updateRef(int columnIndex, java.sql.Ref x) throws SQLException{
      wrapper.updateRef(columnIndex, x); 
} 

public void updateRef(String columnLabel, java.sql.Ref x) throws SQLException{
      wrapper.updateRef(columnLabel, x); 
} 

/**
 * Asks the driver to convert the column to the given class, such as Integer.class, and throws if
 * it cannot.
 */
public <T> T getObject(String columnLabel, Class<T> type) throws SQLException{
      return wrapper.getObject(columnLabel, type); 
} 

public <T> T getObject(int columnIndex, Class<T> type) throws SQLException{
      return wrapper.getObject(columnIndex, type); 
} 

/**
 * The long-length forms allow values longer than Integer.MAX_VALUE bytes or characters and go to
 * the inner long overloads.
 */
public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length) throws SQLException{
      wrapper.updateAsciiStream(columnLabel, x, length); 
} 

public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length) throws SQLException{
      wrapper.updateAsciiStream(columnIndex, x, length); 
} 

/**
 * Forms without a length let the driver read the stream to its end.
 */
public void updateAsciiStream(int columnIndex, java.io.InputStream x) throws SQLException{
      wrapper.updateAsciiStream(columnIndex, x); 
} 

public void updateAsciiStream(String columnLabel, java.io.InputStream x) throws SQLException{
      wrapper.updateAsciiStream(columnLabel, x); 
} 

public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length) throws SQLException{
      wrapper.updateBinaryStream(columnIndex, x, length); 
} 

public void updateBinaryStream(String columnLabel, java.io.InputStream x) throws SQLException{
      wrapper.updateBinaryStream(columnLabel, x); 
} 

public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length) throws SQLException{
      wrapper.updateBinaryStream(columnLabel, x, length); 
} 

public void updateBinaryStream(int columnIndex, java.io.InputStream x) throws SQLException{
      wrapper.updateBinaryStream(columnIndex, x); 
} 

public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException{
      wrapper.updateCharacterStream(columnIndex, x, length); 
} 

public void updateCharacterStream(String columnLabel, java.io.Reader x, long length) throws SQLException{
      wrapper.updateCharacterStream(columnLabel, x, length); 
} 

public void updateCharacterStream(String columnLabel, java.io.Reader x) throws SQLException{
      wrapper.updateCharacterStream(columnLabel, x); 
} 

public void updateCharacterStream(int columnIndex, java.io.Reader x) throws SQLException{
      wrapper.updateCharacterStream(columnIndex, x); 
} 

public void updateBlob(String columnLabel, java.io.InputStream x, long length) throws SQLException{
      wrapper.updateBlob(columnLabel, x, length); 
} 

public void updateBlob(String columnLabel, java.io.InputStream x) throws SQLException{
      wrapper.updateBlob(columnLabel, x); 
} 

public void updateBlob(int columnIndex, java.io.InputStream x) throws SQLException{
      wrapper.updateBlob(columnIndex, x); 
} 

public void updateBlob(int columnIndex, java.io.InputStream x, long length) throws SQLException{
      wrapper.updateBlob(columnIndex, x, length); 
} 

public void updateClob(int columnIndex, java.io.Reader x, long length) throws SQLException{
      wrapper.updateClob(columnIndex, x, length); 
} 

public void updateClob(int columnIndex, java.io.Reader x) throws SQLException{
      wrapper.updateClob(columnIndex, x); 
} 

public void updateClob(String columnLabel, java.io.Reader x) throws SQLException{
      wrapper.updateClob(columnLabel, x); 
} 

public void updateClob(String columnLabel, java.io.Reader x, long length) throws SQLException{
      wrapper.updateClob(columnLabel, x, length); 
} 

public java.sql.RowId getRowId(String columnLabel) throws SQLException{
      return wrapper.getRowId(columnLabel); 
} 

public java.sql.RowId getRowId(int columnIndex) throws SQLException{
      return wrapper.getRowId(columnIndex); 
} 

public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException{
      wrapper.updateRowId(columnIndex, x); 
} 

public void updateRowId(String columnLabel, java.sql.RowId x) throws SQLException{
      wrapper.updateRowId(columnLabel, x); 
} 

public int getHoldability() throws SQLException{
      return wrapper.getHoldability(); 
} 

/**
 * Reports the inner object's state, so it also returns true when the inner result set was closed
 * without going through close above.
 */
public boolean isClosed() throws SQLException{
      return wrapper.isClosed(); 
} 

public void updateNString(String columnLabel, String x) throws SQLException{
      wrapper.updateNString(columnLabel, x); 
} 

public void updateNString(int columnIndex, String x) throws SQLException{
      wrapper.updateNString(columnIndex, x); 
} 

public void updateNClob(String columnLabel, java.io.Reader x) throws SQLException{
      wrapper.updateNClob(columnLabel, x); 
} 

public void updateNClob(int columnIndex, java.io.Reader x) throws SQLException{
      wrapper.updateNClob(columnIndex, x); 
} 

public void updateNClob(int columnIndex, java.sql.NClob x) throws SQLException{
      wrapper.updateNClob(columnIndex, x); 
} 

public void updateNClob(String columnLabel, java.io.Reader x, long length) throws SQLException{
      wrapper.updateNClob(columnLabel, x, length); 
} 

public void updateNClob(String columnLabel, java.sql.NClob x) throws SQLException{
      wrapper.updateNClob(columnLabel, x); 
} 

public void updateNClob(int columnIndex, java.io.Reader x, long length) throws SQLException{
      wrapper.updateNClob(columnIndex, x, length); 
} 

public java.sql.NClob getNClob(int columnIndex) throws SQLException{
      return wrapper.getNClob(columnIndex); 
} 

public java.sql.NClob getNClob(String columnLabel) throws SQLException{
      return wrapper.getNClob(columnLabel); 
} 

public java.sql.SQLXML getSQLXML(String columnLabel) throws SQLException{
      return wrapper.getSQLXML(columnLabel); 
} 

public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException{
      return wrapper.getSQLXML(columnIndex); 
} 

public void updateSQLXML(String columnLabel, java.sql.SQLXML x) throws SQLException{
      wrapper.updateSQLXML(columnLabel, x); 
} 

public void updateSQLXML(int columnIndex, java.sql.SQLXML x) throws SQLException{
      wrapper.updateSQLXML(columnIndex, x); 
} 

public String getNString(String columnLabel) throws SQLException{
      return wrapper.getNString(columnLabel); 
} 

public String getNString(int columnIndex) throws SQLException{
      return wrapper.getNString(columnIndex); 
} 

public java.io.Reader getNCharacterStream(int columnIndex) throws SQLException{
      return wrapper.getNCharacterStream(columnIndex); 
} 

public java.io.Reader getNCharacterStream(String columnLabel) throws SQLException{
      return wrapper.getNCharacterStream(columnLabel); 
} 

public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws SQLException{
      wrapper.updateNCharacterStream(columnIndex, x); 
} 

public void updateNCharacterStream(String columnLabel, java.io.Reader x) throws SQLException{
      wrapper.updateNCharacterStream(columnLabel, x); 
} 

public void updateNCharacterStream(String columnLabel, java.io.Reader x, long length) throws SQLException{
      wrapper.updateNCharacterStream(columnLabel, x, length); 
} 

public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException{
      wrapper.updateNCharacterStream(columnIndex, x, length); 
} 

/**
 * Delegated, so the answer comes from the inner result set and the chain behind it; this class
 * adds no entry of its own.
 */
public <T> T unwrap(Class<T> iface) throws SQLException{
      return wrapper.unwrap(iface); 
} 

/**
 * Returns whatever the inner result set reports for the given interface; this class contributes no
 * interface of its own to the answer.
 */
public boolean isWrapperFor(Class<?> iface) throws SQLException{
      return wrapper.isWrapperFor(iface); 
} 
}
