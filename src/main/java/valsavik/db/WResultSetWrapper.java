/*
 * Adapts the older ResultSetWrapper API onto a db_new RecordSet chosen at construction: a
 * ScrollBuffer when scroll is true (as in the shorter constructors), otherwise a Forward from
 * Forward.getInstance. Every reading and cursor call is forwarded to that single wrapped field.
 * next(), requery(), the getters, isBeforeFirst(), isAfterLast() and close() work on either kind,
 * while positioning, table, refresh and cache calls check for a ScrollBuffer and throw a
 * RuntimeException otherwise. Numeric column arguments are shifted by the inherited
 * startFieldIndex before delegation, whereas named columns pass unchanged. The RecordSet is closed
 * by close(), on unbinding from an HTTP session, or on finalization.
 */
package valsavik.db;

import valsavik.db_new.Forward;
import valsavik.db_new.RecordSet;
import valsavik.db_new.ScrollBuffer;
import valsavik.lang.CSDate;
import valsavik.lang.CSString;
import valsavik.log.Log;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;

import javax.servlet.http.HttpSessionBindingEvent;

/**
    ResultSetWrapper che delega a un RecordSet: uno ScrollBuffer se la
    query è scrollabile, altrimenti un Forward. Le operazioni di
    scorrimento su un RecordSet non scrollabile lanciano una
    RuntimeException.
*/
public class WResultSetWrapper extends ResultSetWrapper {
    
    /**
     * Set once by the constructor; its runtime class decides which of the methods below are
     * allowed.
     */
    protected RecordSet wrapped;
    
    // ---
    
    WResultSetWrapper(Connection con, String sql, Object []params)
            throws SQLException, ParseException {
        // Passes maxRows -1 and scroll true, so this form always builds a ScrollBuffer.
        this(con, sql, params, -1, true);
    }
    
    WResultSetWrapper(Connection con, String sql, Object []params,
            int maxRows) throws SQLException, ParseException {
        // Scrolling by default; maxRows reaches only the ScrollBuffer constructor.
        this(con, sql, params, maxRows, true);
    }
    
    WResultSetWrapper(Connection con, String sql, Object []params, 
            int maxRows, boolean scroll)
            throws SQLException, ParseException {
        
        // The start time is taken before the RecordSet is built, so the logged time includes
        // building it, for either kind.
        long t = System.currentTimeMillis();
        if (scroll) {
            wrapped = new ScrollBuffer(con, sql, params, maxRows);
        } else {
            // maxRows is used only by the scrolling branch; the Forward gets just the connection,
            // SQL and parameters.
            wrapped = Forward.getInstance(con, sql, params);
        }
        // Elapsed milliseconds are padded with leading spaces and passed to CSString.right with
        // width 6 so the times line up in the SQL log.
        DBUtils.logSql("RSW (t=" + CSString.right("      " + 
                (System.currentTimeMillis() - t), 6) + "ms)> " + sql);
    }
    
    // ---
    
    public FieldInfo[] getFieldDefs() {
        return wrapped.getColumns();
    }
    
    public Table getTable() {
        return getTable(false);
    }
    
    public Table getTable(boolean fetchAll) {
        if (wrapped instanceof ScrollBuffer) {
            // fetchAll goes to ScrollBuffer.getTable unchanged, and the result is wrapped in a
            // WTable so callers get the old Table type; getTable() passes false.
            return new WTable(((ScrollBuffer)wrapped).getTable(fetchAll));
        } else {
            throw new RuntimeException(
                "*** Impossibile chiamare getTable() su un ResultSetWrapper " +
                "non scrollabile !!! ***");
        }
    }
    
    public String getSql() { return wrapped.getSql(); }
    
  // --- fetch
    
    public void setCurrentRow(int row) throws ArrayIndexOutOfBoundsException {
        // Setting and reading the current row, first, previous, last, restart, the requery
        // overloads with refetch, refreshRow and isCacheFull all need random access, so each of
        // them throws on a Forward.
        if (wrapped instanceof ScrollBuffer) {
            ((ScrollBuffer)wrapped).setCurrentRow(row);
        } else {
            throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
        }
    }

    public int getCurrentRow() {
        if (wrapped instanceof ScrollBuffer) {
            return ((ScrollBuffer)wrapped).getCurrentRow();
        } else {
            throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
        }
    }
    
    public boolean first() {
        if (wrapped instanceof ScrollBuffer) {
            return ((ScrollBuffer)wrapped).first();
        } else {
            throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
        }
    }
    
    public boolean next() {
        // The only cursor move allowed on both kinds, so it is the one to use for a single pass
        // over a non-scrollable wrapper.
        return wrapped.next();
    }
    
    public boolean previous() {
        if (wrapped instanceof ScrollBuffer) {
            return ((ScrollBuffer)wrapped).previous();
        } else {
            throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
        }
    }

    public boolean last() {
        if (wrapped instanceof ScrollBuffer) {
            return ((ScrollBuffer)wrapped).last();
        } else {
            throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
        }
    }
    
    public boolean last(int limit) { 
        // limit is ignored
        Log.error("*** last(int) deprecato: usare last() e maxRows ***");
        // Delegates to last(), so on a Forward it still throws after logging the error.
        return last();
    }
       
    public void restart() {
        // Rewinds by passing -1 to ScrollBuffer.setCurrentRow; unlike first(), it returns nothing.
        if (wrapped instanceof ScrollBuffer) {
            ((ScrollBuffer)wrapped).setCurrentRow(-1);
        } else {
            throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
        }
    }
    
    /**
        Esegue nuovamente la query precedente
    */
    public void requery() {
        // Unlike the overloads below, this one works on a Forward too, since it calls the
        // RecordSet method directly.
        wrapped.requery();
    }
    
    /**
        Esegue nuovamente la query
    */
    public void requery(boolean refetch) {
        if (wrapped instanceof ScrollBuffer) {
            ((ScrollBuffer)wrapped).requery(refetch);
        } else {
            throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
        }
    }

    /**
        Esegue nuovamente la query con una connessione diversa
    */
    public void requery(Connection conn, boolean refetch) {
        // The new Connection and the refetch flag go straight to ScrollBuffer.requery; the wrapper
        // keeps no Connection of its own.
        if (wrapped instanceof ScrollBuffer) {
            ((ScrollBuffer)wrapped).requery(conn, refetch);
        } else {
            throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
        }
    }
    
    public boolean refreshRow(Connection conn, int rowNum, String[] keyColumns) {
        if (wrapped instanceof ScrollBuffer) {
            // rowNum is passed unchanged; startFieldIndex applies only to column numbers, not to
            // rows.
            return ((ScrollBuffer)wrapped).refreshRow(conn, rowNum, keyColumns);
        } else {
            throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
        }
    }
    
    /**
        Aggiorna un record della cache del ResultSetWrapper.
    */
    public boolean refreshRow(int rowNum, String[] keyColumns) {
        if (wrapped instanceof ScrollBuffer) {
            return ((ScrollBuffer)wrapped).refreshRow(rowNum, keyColumns);
        } else {
            throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
        }
    }
    
    public Object getObject(int col) { 
        // The inherited startFieldIndex is subtracted here; if it is 1, the caller's column 1
        // reaches the RecordSet as 0.
        return wrapped.getObject(col - startFieldIndex); 
    }
    
    public Object getObject(String field) { 
        // Named lookups skip the offset and leave resolving the name to the RecordSet.
        return wrapped.getObject(field); 
    }
    
    // ---

    public BigDecimal getBigDecimal(int col) { 
        return wrapped.getBigDecimal(col - startFieldIndex); 
    }
    
    public BigDecimal getBigDecimal(String field) { 
        return wrapped.getBigDecimal(field); 
    }
    
    // ---
    
    public double getDouble(int col, int valueIfNull) { 
        return wrapped.getDouble(col - startFieldIndex, valueIfNull); 
    }
    
    public double getDouble(String field, int valueIfNull) { 
        return wrapped.getDouble(field, valueIfNull); 
    }
    
    // ---
    
    public int getInt(int col, int valueIfNull) { 
        return wrapped.getInt(col - startFieldIndex, valueIfNull); 
    }
    
    public int getInt(String field, int valueIfNull) { 
        return wrapped.getInt(field, valueIfNull); 
    }
    
    // ---
    
    public short getShort(int col, short valueIfNull) { 
        return wrapped.getShort(col - startFieldIndex, valueIfNull); 
    }
    
    public short getShort(String field, short valueIfNull) { 
        return wrapped.getShort(field, valueIfNull); 
    }
    
    // ---
    
    static String _toString(Object o, int column, String name) {
        // Shared with WTable.getString: null stays null, Strings are returned as they are, Dates
        // are formatted with CSDate.plainDF, and any other value uses toString().
        if (o == null) {
            return null;
        } else if (o instanceof String) {
            return (String)o;
        } else {
            String rv;
            if (o instanceof Date) {
                // java.sql.Date and java.sql.Timestamp extend java.util.Date, so database dates
                // and timestamps take this branch too.
                rv = CSDate.plainDF.format(o);
            } else {
                rv = o.toString();
            }
            return rv;
        }
    }
    
    public String getString(int col) {
        // Reads through getObject rather than a RecordSet string getter, so the formatting follows
        // _toString.
        return _toString(wrapped.getObject(col - startFieldIndex), col, null);
    }
    
    public String getString(String field) { 
        return _toString(wrapped.getObject(field), -1, field);
    }
    
    // ---
    
    public String getString(int col, String valueIfNull) {
        String rv = getString(col);
        // Only a null value is replaced; an empty string is returned as it is.
        return rv == null ? valueIfNull : rv;
    }
    
    public String getString(String field, String valueIfNull) { 
        String rv = getString(field);
        return rv == null ? valueIfNull : rv;
    }
    
    // ---
    
    public java.sql.Date getDate(int col) { 
        return wrapped.getDate(col - startFieldIndex); 
    }
    
    public java.sql.Date getDate(String field) { 
        return wrapped.getDate(field); 
    }
    
    // ---
    
    /**
        @deprecated
    */
    public DBValue[] getRecord() {
        Log.error("*** getRecord() deprecato. Non usare + DBValue !!! ***");
        // Builds one DBValue per column with DBValue.getInstance and fills it from the current
        // row.
        FieldInfo[] fields = getFieldDefs();
        DBValue[] record = new DBValue[fields.length];
        for (int j = 0; j < fields.length; j++) {
            record[j] = DBValue.getInstance(fields[j]);
            // j + 1 goes to getObject, which subtracts startFieldIndex; with startFieldIndex 1,
            // the DBValue at index 0 reads RecordSet column 0.
            record[j].setObject(getObject(j + 1));
        }
        return record;
    }
    
    /**
        Controlla se il cursore è prima del primo record.
        @return = true se il cursore è a inizio file
    */
    public boolean isBeforeFirst() { return wrapped.isBeforeFirst(); }
    
    /**
        Controlla se il cursore ha superato l'ultimo record.
        @return = true se il cursore è oltre l'ultimo record
    */
    public boolean isAfterLast() { return wrapped.isAfterLast(); }
    
    /**
        Controlla se la cache è piena e quindi non può memorizzare
        altri oggetti.
    */
    public boolean isCacheFull() {
        if (wrapped instanceof ScrollBuffer) {
            return ((ScrollBuffer)wrapped).isCacheFull();
        } else {
            throw new RuntimeException(
                "*** DON'T CALL ME!!!!!!! ***");
        }
    }

    /**
        Chiude il RecordSet sottostante.
    */
    public void close() {
        wrapped.close();
    }
    
    // ---
    
    public void valueBound(HttpSessionBindingEvent event) { 
        // niente
    }
    
    public void valueUnbound(HttpSessionBindingEvent event) { 
        // Called when this object is removed from an HTTP session, so a wrapper kept in a session
        // releases its RecordSet at that point.
        close();
    }

    // ---

    protected void finalize() throws Throwable {
        // close() can therefore run twice for one wrapper: once after an explicit close or session
        // unbinding, and again when the wrapper is collected.
        close();
    }
    
}
