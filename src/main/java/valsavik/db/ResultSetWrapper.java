/*
 * Wraps a JDBC result set so that rows are copied into an in-memory Table in chunks of chunkSize,
 * and gives a cursor over the cached rows. Construction runs init, which records the creation
 * stack, registers the wrapper in a weak registry, reads column metadata and loads the first
 * chunk. After that, the cache's overflow listener calls read whenever Table needs rows not yet
 * fetched. Navigation methods move currentRow and may trigger more reads, and typed getters read
 * the cell at currentRow from the cache. Once the result set is exhausted, the statement and
 * result set are closed but the cached rows stay available; requery reruns the stored SQL and
 * refills the cache.
 */
package valsavik.db;

import valsavik.exception.CSWrappedException;
import valsavik.log.Log;
import valsavik.utility.CSUtility;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Wrapper of a ResultSet that fetches rows in chunks
 * and caches them.
 * This class has an inner Table instance
 * to store all data.
 */
public class ResultSetWrapper implements HttpSessionBindingListener {
    /**
     * Weak-keyed map used as a set of live wrappers. Each wrapper is put with an empty-string
     * value in init, under the map's lock, and its entry goes away once the wrapper is no longer
     * reachable.
     */
    public static WeakHashMap instances = new WeakHashMap();

    /**
     * Offset subtracted from numeric column arguments. With the default 1, getString(1) reads
     * cache column 0, as JDBC numbering would.
     */
    protected int startFieldIndex = 1;
    protected FieldInfo[] fields;
    protected Table cache;
    protected String sql;
    protected Object[] params;
    /**
     * Statement and result set being consumed. Both are closed by close(), which read calls as
     * soon as the last row is copied; the connection itself is kept for requery and refreshRow.
     */
    protected Statement st;
    protected ResultSet rs;
    protected Connection con;
    protected boolean closed = false;
    /**
     * Rows copied per read when navigation or the cache's overflow listener asks for more.
     */
    protected int chunkSize = 40;
    /**
     * Index into the cache: -1 means before the first row, and a value equal to the cache size
     * means past the last one.
     */
    protected int currentRow = -1;
    /**
     * bof stays true until a first row has been fetched, so it remains true for an empty result;
     * eof becomes true once the result set has no further row.
     */
    public boolean bof = true, eof = false;

    /**
     * A negative value means no limit; queryDB only calls setMaxRows when this is zero or more.
     */
    public int maxRows = -1;
    public String stackTrace;

    /**
     * instance creator, used for dynamic SQL statements
     *
     * @param con Connection
     * @param sql String
     * @param maxRows int
     * @return ResultSetWrapper
     */
    public static ResultSetWrapper getInstance(Connection con, String sql, int maxRows) {
        return getInstance(con, sql, null, maxRows);
    }

    public static ResultSetWrapper getInstance(Connection con, String sql, Object[] params, int maxRows) {
        return getInstance(con, sql, params, maxRows, true);
    }

    /**
     * Every SQL-based overload ends here. Any exception while building the WResultSetWrapper is
     * logged and rethrown as a CSWrappedException whose message adds the error code (for
     * SQLException) and the SQL text.
     */
    public static ResultSetWrapper getInstance(Connection con, String sql, Object[] params, int maxRows, boolean scroll) {
        try {
            return new WResultSetWrapper(con, sql, params, maxRows, scroll);
        } catch (Exception ex) {
            // Example: message "x" from an SQLException with code 5 for "select 1" gives "x  @>>
            // errCode:5 sql:select 1".
            String msg = ex.getMessage() + "  @>>";
            if (ex instanceof SQLException) {
                msg += (" errCode:" + ((SQLException)ex).getErrorCode());
            }
            msg += (" sql:"+sql);
            Log.error(ex + " : "+ msg);
            CSWrappedException wrap = new CSWrappedException(msg, ex);
            throw wrap;
        }
    }

    public static ResultSetWrapper getInstance(Connection con, String sql) {
        return getInstance(con, sql, null, -1);
    }

    public static ResultSetWrapper getInstance(Connection con, String sql, boolean scroll) {
        return getInstance(con, sql, null, -1, scroll);
    }

    public static ResultSetWrapper getInstance(Connection con, String sql, Object[] params) {
        return getInstance(con, sql, params, -1);
    }

    public static ResultSetWrapper getInstance(Connection con, String sql, Object[] params, boolean scroll) {
        return getInstance(con, sql, params, -1, scroll);
    }

    /**
     * Instance creator, from external rs and st with
     * field index starts from a given value.
     *
     * @param rs ResultSet
     * @param st Statement
     * @param startFieldIndex int
     * @return ResultSetWrapper
     */
    public static ResultSetWrapper getInstance(ResultSet rs, Statement st, int startFieldIndex) {
        // Changes the numbering after construction, so passing 0 makes the numeric getters
        // 0-based.
        ResultSetWrapper rv = getInstance(rs, st);
        rv.startFieldIndex = startFieldIndex;
        return rv;
    }

    /**
     * Instance creator, from external rs and st
     *
     * @param rs ResultSet
     * @param st Statement
     * @return ResultSetWrapper
     */
    public static ResultSetWrapper getInstance(ResultSet rs, Statement st) {
        try {
            // Any failure, including one inside init, is logged and replaced by a RuntimeException
            // that does not carry the cause.
            return new ResultSetWrapper(rs, st);
        } catch (Exception ex) {
            Log.error(ex);
            throw new RuntimeException("** Errore nell'inizializzazione del ResultSetWrapper **");
        }
    }

    /**
     * Leaves every field at its default; nothing is fetched until init runs.
     */
    protected ResultSetWrapper() {

    }

    protected ResultSetWrapper(ResultSet rs, Statement st) throws SQLException {
        // sql stays null on this path, so requery throws UnsupportedOperationException for such
        // wrappers.
        this.con = st.getConnection();
        this.rs = rs;
        this.st = st;
        init();
    }

    /**
     * Runs the stored SQL into st and rs. Without params the statement comes from DBUtils._getPS;
     * with params each entry is bound by position (array index i to placeholder i+1), and a null
     * entry closes the statement and throws IllegalArgumentException. The cast on the last line
     * requires both branches to yield a PreparedStatement.
     */
    private void queryDB() throws SQLException, ParseException {
        if (params == null)
            st = DBUtils._getPS(con, sql);
        else {
            st = con.prepareStatement(sql);
            for (int i=0;i<params.length;i++) {
                if (params[i] == null) {
                    st.close();
                    throw new IllegalArgumentException("_getSingleRecord() : il parametro " + i + " (partendo da 0) \u00e8 null !!");
                }
                ((PreparedStatement)st).setObject(i+1, params[i]);
            }
        }
        // A negative maxRows leaves the driver's row limit untouched.
        if (maxRows >= 0)
            st.setMaxRows(maxRows);
        rs = ((PreparedStatement)st).executeQuery();

    }

    protected void init() throws SQLException {
        // Prints a throwaway Throwable's trace into a string, so stackTrace shows the call path
        // that created this wrapper.
        StringWriter sw=new StringWriter(); new Throwable().printStackTrace(new PrintWriter(sw));
        this.stackTrace = sw.toString();
        synchronized (instances) {
            instances.put(this, "");
        }
        readMetaData();
        // The listener lets the Table pull rows on demand: it reads one more chunk unless eof is
        // already set, then reports eof back so Table.getRecord knows whether to keep asking.
        cache = new Table(fields, new OverflowListener() {
                  public void readNextChunk(OverflowEvent e) {
                      if (!eof)
                          read(chunkSize);
                      e.eof = eof;
                  }
              });
        // Loads the first chunk so that the cache, bof and eof are valid before any navigation.
        read(chunkSize);
    }

    protected void readMetaData() throws SQLException {
        fields = FieldInfo.readMetaData(rs);
    }

    public FieldInfo[] getFieldDefs() {
        return fields;
    }

    /**
     * Return the cached table
     * (current contents)
     * @return Table
     */
    public Table getTable() {
        return getTable(false);
    }

    /**
     * Return the cached table, reading all remaining rows first if fetchAll
     * @return Table
     */
    public Table getTable(boolean fetchAll) {
        // read stops at eof long before Integer.MAX_VALUE rows, so the loop normally makes one
        // call; it repeats only when a call filled exactly that many rows.
        if (fetchAll) {
            while (read(Integer.MAX_VALUE)==Integer.MAX_VALUE);
        }
        return cache;
    }

    public String getSql() {
        return sql;
    }

    /**
     * change current record position
     * @param row int
     */
    public void setCurrentRow(int row) throws ArrayIndexOutOfBoundsException {
        while (row >= cache.size()-1 && !eof) this.next();
        // The loop above calls next, which fetches only once currentRow passes the cache end,
        // until the cache holds more than row+1 rows or eof is reached. For example, with 40
        // cached rows and row 50 it reads the next chunk of 40. A row still outside the cache
        // after that means the result set is shorter, so the exception is thrown.
        if (row < cache.size())
            currentRow = row;
        else
            throw new ArrayIndexOutOfBoundsException("** La riga "+ row + " non esiste! **");
    }

    /**
     * Return the current record position
     * @return int
     */
    public int getCurrentRow() {
        return currentRow;
    }

    public boolean first() {
        // A bof still set means no row was ever fetched; next then tries a read and returns false
        // for an empty result. Otherwise row 0 is already cached, so the cursor just moves there.
        if (bof) return this.next();
        else {
            currentRow = 0;
            return true;
        }
    }

    public boolean next() {
        // Moving past the cached rows fetches another chunk. The result is false when none could
        // be read, which leaves currentRow equal to the cache size.
        currentRow++;
        if (currentRow >= cache.size())
            return read(chunkSize) > 0;
        return true;
    }

    public boolean previous() {
        // currentRow may reach -1 or below; the return value tells whether it still names a row.
        return --currentRow >= 0;
    }

    /**
     * go to last
     * @return boolean
     */
    public boolean last() {
        return last(Integer.MAX_VALUE);
    }

    /**
     * go to last, moving at most up to row limit-1
     * @param limit int
     * @return boolean
     */
    public boolean last(int limit) {
        // rv ends true only if next succeeded at least once while the cursor was below limit-1.
        // Example: on a fresh cursor with limit 3 and plenty of rows, next moves to 0 and 1 with
        // rv set, then to 2, and the loop stops with currentRow 2.
        boolean rv = false;
        while (this.next() && currentRow < limit-1) rv = true;
        // When the loop ended because next ran out of rows, currentRow equals the cache size;
        // stepping back once puts it on the last row.
        if (eof && currentRow >= cache.size() && currentRow > 0) previous();
        return rv;
    }

    public void restart() {
        currentRow = -1;
        // bof is kept only if nothing was ever cached. eof is cleared even when the result set is
        // already closed; in that case read returns 0, because it checks closed first.
        bof = bof && cache.size() == 0;
        eof = false;
    }

    /**
     * refresh data to reflect changes on database
     */
    public void requery(boolean refetch) {
        // Wrappers built from an external ResultSet have no SQL to rerun.
        if (sql == null)
            throw new UnsupportedOperationException("requery non supportato se il ResultSetWrapper \u00e8 stato inizializzato con rs e st esterni");
        try {
            // Closing first releases the old statement. queryDB then opens new ones on con, which
            // the overload below can replace beforehand.
            close();
            queryDB();
        } catch (Throwable ex) {
            Log.error(ex);
            throw new RuntimeException("** Errore nell'inizializzazione del ResultSetWrapper **");
        }
        // close() set closed; it has to be cleared, or read would return 0 without touching the
        // new result set.
        closed = false;
        currentRow = -1;
        bof = true;
        eof = false;
        // The old row count is saved before clearing, so a refetch reloads the same number of
        // rows; for example, 80 cached rows give read(80).
        int max = cache.size();
        cache.clear();
        if (refetch) {
            read(max);
        }
    }

    public void requery(Connection conn, boolean refetch) {
        this.con = conn;
        this.requery(refetch);
    }

    /**
     * Refresh contents of a single record
     * @param conn Connection
     * @param rowNum int
     * @param keyColumns String[]
     */
    public boolean refreshRow(Connection conn, int rowNum, String[] keyColumns) {
        this.con = conn;
        return refreshRow( rowNum, keyColumns);
    }
    /**
     * Reruns the stored SQL, restricted to the key values of one cached row, and overwrites that
     * row's DBValue objects in place with the first row returned. It returns false, leaving the
     * row unchanged, when nothing is found. Any error, including a bad row index, is rethrown as a
     * RuntimeException, and the temporary result set and statement are passed to CSUtility.close
     * in finally.
     */
    public boolean refreshRow(int rowNum, String[] keyColumns) {
        PreparedStatement tmpSt = null;
        ResultSet tmpRs = null;
        try {
            String w="";
            for (int i=0;i<keyColumns.length;i++) w += (keyColumns[i] + "=? and ");
            // Builds "k1=? and k2=? and " and cuts the trailing "and "; for example, keys {A,B}
            // give "A=? and B=? ". With no keys w is empty, so the substring throws, which
            // surfaces as the RuntimeException below.
            w=w.substring(0, w.length() - 4);
            // la where va inserita prima di un eventuale group by o order by
            int condPos = sql.toLowerCase().indexOf("where");
            // The query's own condition is dropped. The text is cut at the first "where" (or at
            // the first group by/order by when there is none), the new condition is inserted, and
            // any group by/order by tail is kept. Example: "select * from t where x=1 order by y"
            // with key ID becomes "select * from t  WHERE ID=? order by y".
            Pattern p = Pattern.compile("group\\sby|order\\sby");
            Matcher m = p.matcher(sql.toLowerCase());
            String destSql;
            if (m.find()) {
              int findPos = m.start();
              destSql = sql.substring(0, condPos == -1 ? findPos : condPos) +
               " WHERE " + w + sql.substring(findPos) ;
            } else
              destSql = sql.substring(0, condPos == -1 ? sql.length() : condPos) +
              " WHERE " + w;
            Log.debug(">>> refreshRow sql >>"+destSql);
            tmpSt = con.prepareStatement(destSql);
            for (int i=0;i<keyColumns.length;i++)
                tmpSt.setObject(i+1, cache.getObject(rowNum, keyColumns[i]));
            if (this.params != null) {
                // the query's ? left in destSql are those of the kept group by/order by tail
                int kept = destSql.length() - destSql.replace("?", "").length() - keyColumns.length;
                for (int i=0;i<kept;i++)
                    tmpSt.setObject(i+1+keyColumns.length, params[params.length-kept+i]);
            }
            tmpRs = tmpSt.executeQuery();
            if (!tmpRs.next()) return false;
            DBValue[] record = cache.getRecord(rowNum);
            for (int j=0;j<fields.length;j++) {
                // Columns are written by position into the existing DBValue objects, so any
                // SingleRecord or clone sharing this row sees the new values.
                record[j].setObject(DBUtils.readColumn(tmpRs, j+1));
            }
            return true;
        } catch (Throwable ex) {
            RuntimeException thrown = new RuntimeException("Errore in refreshRow()", ex);
            throw thrown;
        } finally {
            CSUtility.close(tmpRs, tmpSt);
        }
    }

    /**
     *
     * @param col int
     * @return Object
     */
    public Object getObject(int col) {
        // Numeric getters subtract startFieldIndex; name-based ones resolve the name through the
        // cache and throw IllegalArgumentException for an unknown name. Each reads the row at
        // currentRow through Table.getRecord, which can pull more rows via the listener or throw
        // for a row that does not exist.
        return cache.getObject(currentRow, col - startFieldIndex);
    }

    public Object getObject(String field) {
        return cache.getObject(currentRow, field);
    }

    public BigDecimal getBigDecimal(int col) {
        return cache.getBigDecimal(currentRow, col - startFieldIndex);
    }

    public BigDecimal getBigDecimal(String field) {
        return cache.getBigDecimal(currentRow, field);
    }

    public double getDouble(int col, int valueIfNull) {
        // valueIfNull is an int here and is widened; the conversion of the BigDecimal is left to
        // DBUtils.doubleValue.
        return DBUtils.doubleValue(cache.getBigDecimal(currentRow, col - startFieldIndex), valueIfNull);
    }

    public double getDouble(String field, int valueIfNull) {
        return DBUtils.doubleValue(cache.getBigDecimal(currentRow, field), valueIfNull);
    }

    public int getInt(int col, int valueIfNull) {
        return cache.getInt(currentRow, col - startFieldIndex, valueIfNull);
    }

    public int getInt(String field, int valueIfNull) {
        return cache.getInt(currentRow, field, valueIfNull);
    }

    public short getShort(int col, short valueIfNull) {
        return cache.getShort(currentRow, col - startFieldIndex, valueIfNull);
    }

    public short getShort(String field, short valueIfNull) {
        return cache.getShort(currentRow, field, valueIfNull);
    }

    public String getString(int col) {
        return cache.getString(currentRow, col - startFieldIndex);
    }

    public String getString(String field) {
        return cache.getString(currentRow, field);
    }

    public String getString(int col, String valueIfNull) {
        // Only a null cell is replaced by the caller's default.
        String rv = getString(col);
        return rv == null ? valueIfNull : rv;
    }

    public String getString(String field, String valueIfNull) {
        String rv = getString(field);
        return rv == null ? valueIfNull : rv;
    }

    public Date getDate(int col) {
        return cache.getDate(currentRow, col - startFieldIndex);
    }

    public Date getDate(String field) {
        return cache.getDate(currentRow, field);
    }

    /**
     * Copies up to howManyRecords rows from rs into new cache records and returns how many were
     * copied, or 0 once the wrapper is closed. rs is kept one row ahead: the first call moves onto
     * row one, and each copied row is followed by rs.next(), whose result becomes eof. Example:
     * with 3 rows and chunkSize 40, the first call copies all 3, the third next() sets eof, the
     * statement is closed and 3 is returned.
     */
    protected int read(int howManyRecords) {
        int i=0;
        if (closed)  return 0;
        try {
            // Only the very first fetch enters here; bof stays true only for an empty result.
            if (bof) {
                eof = !rs.next();
                bof = eof;
            }
            for (i=0;i<howManyRecords && !eof;i++) {
                DBValue[] record = cache.addRecord();
                for (int j=0;j<fields.length;j++) {
                    // Each cell gets a DBValue typed from its FieldInfo; readColumn takes JDBC's
                    // 1-based index, hence j+1.
                    record[j] = DBValue.getInstance(fields[j]);
                    record[j].setObject(DBUtils.readColumn(rs, j+1));
                }
                eof = !rs.next();
            }
        } catch (SQLException ex) {
            Log.error(ex);
            // The cause is logged but not chained; only the vendor error code reaches the caller.
            throw new RuntimeException("ResultSetWrapper : SQL Error code = " +
                    ex.getErrorCode());
        }
        // Closing as soon as the last row is cached frees the statement early; later reads return
        // 0, and the cached rows stay usable.
        if (eof) close();
        return i;
    }

//HttpSessionBindingListener impl

    public void valueBound(HttpSessionBindingEvent arg0) {

    }

    public void valueUnbound(HttpSessionBindingEvent arg0) {
        // Removing the wrapper from an HTTP session releases its statement and result set.
        close();
    }

    protected void finalize() throws Throwable {
        // Runs close at garbage collection for wrappers that were never closed explicitly.
        close();
    }

    public void close() {
        // The flag makes repeated calls do nothing. Close errors are logged at debug level only,
        // and the connection is left open.
        if (closed) return;
        if (rs != null)
            try {
                rs.close();
            } catch (SQLException ex) {
                Log.debug("ResultSetWrapper.close() ResultSet already closed.");
            }
        if (st != null)
            try {
                st.close();
            } catch (SQLException ex) {
                Log.debug("ResultSetWrapper.close() Statement already closed.");
            }
        closed = true;
    }

    public static void main(String[] args) throws Exception {
        Class.forName("org.firebirdsql.jdbc.FBDriver");
        Connection con = DriverManager.getConnection("jdbc:firebirdsql:dbhost.example/3050:e:/database/firebird/sample.fdb?lc_ctype=ISO8859_1","sysdba","PASSWORD_PLACEHOLDER");
        ResultSetWrapper rsw = getInstance(con, "select * from v_strumento");
        rsw.close();
    }
    
    public boolean isBeforeFirst() {
      return bof;
    }
    
    public boolean isAfterLast() {
      // True only after the cursor has moved beyond the last row of a fully read result.
      return eof && currentRow >= cache.size();
    }
    /**
     * 
     * @return true se e' stato raggiunto l'eof del resultset,
     *              cioe' tutte le righe sono state lette nella cache
     */
    public boolean isCacheFull() {
      return eof;
    }
}
