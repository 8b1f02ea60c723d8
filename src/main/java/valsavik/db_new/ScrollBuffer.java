/*
 * Runs one query and keeps its rows in a growing in-memory table, so the cursor can move backwards
 * as well as forwards. Rows are read from the result set in chunks of chunkSize, and only when a
 * move or a cache lookup goes past the rows already held. The constructor runs queryDB, reads the
 * column metadata, builds the cache with a listener that pulls further chunks, then reads the
 * first chunk. currentRow indexes the cache, while eof and bof follow the result set; once read
 * reaches the end it closes it, and later reads return 0. Field getters read the cache at
 * currentRow.
 */
package valsavik.db_new;

import valsavik.db.FieldInfo;
import valsavik.db.OverflowEvent;
import valsavik.db.OverflowListener;
import valsavik.exception.CSWrappedException;
import valsavik.log.Log;
import valsavik.utility.CSUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Questa classe è una estensione di Forward orientato a mantenere in memoria
 * il ResultSet associato ad una query sul DB. Si puo' avanzare nei
 * record oppure andare indietro.
 */
public class ScrollBuffer extends Forward {

    protected int chunkSize = 40;  // numero di righe lette dal db ad ogni blocco
    protected int currentRow = -1; // riga del record correntemente puntato

    protected CachedTable cache; // può gestire righe  >=0... <size()

    /**
     * queryDB passes any value of zero or more to setMaxRows, and under JDBC 0 also means no
     * limit.
     */
    public int maxRows; // numero massimo di righe (se negativo, nessun limite)

    public static ScrollBuffer getInstance(Connection con, String sql, int maxRows) {
        return getInstance(con, sql, null, maxRows);
    }

    /**
     * Checked SQL and parse errors from the constructor come back wrapped in CSWrappedException.
     */
    public static ScrollBuffer getInstance(Connection con, String sql, Object[] params,
            int maxRows) {
        try {
            return new ScrollBuffer(con, sql, params, maxRows);
        } catch (Exception e) {
            throw new CSWrappedException(e);
        }
    }

    public ScrollBuffer(Connection con, String sql, Object[] params,
            int maxRows) throws SQLException, ParseException {
        this.con = con;
        this.sql = sql;
        this.params = params;
        this.maxRows = maxRows;
        queryDB();
        columns = FieldInfo.readMetaData(rs);
        // When the cache calls it, the listener reads one more chunk unless the end was reached,
        // then reports eof back on the event.
        cache = new CachedTable(columns, new OverflowListener() {
            public void readNextChunk(OverflowEvent e) {
                if (!eof) {
                    read(chunkSize);
                }
                e.eof = eof;
            }
        });
        // The first chunk is read eagerly, so after construction the cache holds up to chunkSize
        // rows.
        read(chunkSize);
    }

    protected void queryDB() throws SQLException, ParseException {
        // Without params the statement comes from DBUtils._getPS; with params a new prepared
        // statement is created so that values can be bound.
        if (params == null) {

            st = DBUtils._getPS(con, sql);
        } else {
            st = con.prepareStatement(sql);
        }
        try {
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    // A null parameter is rejected after the statement is closed; the message
                    // counts from 0, while JDBC binds at i + 1.
                    if (params[i] == null) {
                        st.close();
                        throw new IllegalArgumentException(
                                "_getSingleRecord() : il parametro " + i + " (partendo da 0) è null !!");
                    }
                    ((PreparedStatement) st).setObject(i + 1, params[i]);
                }
            }
            if (maxRows >= 0) {
                st.setMaxRows(maxRows);
            }

            rs = ((PreparedStatement) st).executeQuery();
        } catch (SQLException e) {
            // On a failed bind or execute the statement is closed and the exception is rethrown,
            // leaving closed unchanged.
            st.close();
            throw e;
        }
        closed = false;
    }

    public FieldInfo[] getFieldDefs() {

        return columns;
    }

    /**
     * Non fare la read(*Integer.MAX_VALUE*) se possibile altrimenti passare true
     */
    public Table getTable() {
        return getTable(false);
    }

    public Table getTable(boolean fetchAll) {
        // Each read(Integer.MAX_VALUE) call loops until it returns fewer rows than asked. The same
        // cache object is returned either way.
        if (fetchAll) {
            while (read(Integer.MAX_VALUE) == Integer.MAX_VALUE);
        }
        return cache;
    }

    public String getSql() {
        return sql;
    }

    // ** scrolling methods **

    /**
     * Cambia il record puntato corrente. Non legge innecessariamente
     * dal db se lo fa' piu volte.
     * @param row (>=0)
     */
    public void setCurrentRow(int row) throws ArrayIndexOutOfBoundsException {

        // next() reads a chunk only when it passes the cached rows. Example: row 45, size 40,
        // currentRow 0: next moves to 1..39 without reading, reads 40 more at 40, and the loop
        // stops because 45 < 79. currentRow is moved along the way and set to row only on success.
        while (row >= cache.size() - 1 && !eof) {
            next();
        }

        if (row < cache.size()) {
            this.currentRow = row;
        } else {
            throw new ArrayIndexOutOfBoundsException("** La riga " + row + " non esiste! **");
        }
    }

    public int getCurrentRow() {
        return currentRow;
    }

    // ** movement **

    public boolean first() {
        // bof stays true while nothing has been fetched or the result was empty.
        if (bof) {
            // just in case there wasn't any row before
            return next();
        } else {
            currentRow = 0;
            return true;
        }
    }

    public boolean next() {
        // isInterrupted does not clear the flag, so loops such as last and setCurrentRow keep
        // throwing until the caller clears it.
        if (Thread.currentThread().isInterrupted()) {
            throw new CSWrappedException(new InterruptedException("** Operazione interrotta dall'utente. **"));
        }
        // currentRow stays incremented even when no row comes, leaving it at cache.size(), which
        // isAfterLast checks.
        if (++currentRow >= cache.size()) {
            return read(chunkSize) > 0;
        } else {
            return true;
        }
    }

    public boolean previous() {
        if (Thread.currentThread().isInterrupted()) {
            throw new CSWrappedException(new InterruptedException("** Operazione interrotta dall'utente. **"));
        }
        // Each call decrements, so false means the position is now at or before -1.
        return (--currentRow >= 0);
    }

    public boolean last() {
        return last(Integer.MAX_VALUE);
    }

    public boolean last(int limit) {
        boolean rv = false;
        boolean more;
        // Example: limit 10 with 100 rows stops at currentRow 9, the tenth row, with more still
        // true. rv is true only if the loop body ran at least once.
        while ((more = next()) && currentRow < limit - 1) {
            rv = true;
        }
        // When next ran out, currentRow equals size, so one step back lands on the last row.
        // Example: 5 rows end at 4; with no rows it stays at 0.
        if (!more && this.eof && currentRow > 0) {
            previous();
        }
        return rv;
    }

    /**
     * Cached rows are kept and the result set stays on the next unread row: only the position goes
     * back before the first row.
     */
    public void restart() {
        currentRow = -1;
    }

    // ** reads and writes **
    // * the cache *
    public void requery() {
        requery(false);
    }

    public void requery(boolean fetchAll) {
        super.requery();  // chiude il resultset e rifa' la query
        // bof and eof are reset so that read starts with the first rs.next().
        currentRow = -1;
        bof = true;
        eof = false;
        // max is taken before the clear. With fetchAll, the reread matches the earlier cached
        // count, at least chunkSize; for example, 130 cached rows are read back as 130.
        int max = Math.max(chunkSize, cache.size());
        cache.clear();
        read(fetchAll ? max : chunkSize);
    }

    public void requery(Connection conn, boolean fetchAll) {
        // The new connection must be set before super.requery() reruns the query.
        this.con = conn;
        super.requery();  // chiude il resultset e rifa' la query
        currentRow = -1;
        bof = true;
        eof = false;
        int max = Math.max(chunkSize, cache.size());
        cache.clear();
        read(fetchAll ? max : chunkSize);
    }

    public boolean refreshRow(Connection conn, int rowNum, String DBNames[]) {
        this.con = conn;
        return refreshRow(rowNum, DBNames);
    }

    /**
     * Reruns the query filtered on the given columns, using the values cached for rowNum, and
     * overwrites that cached row in place with the first match.
     */
    public boolean refreshRow(int rowNum, String DBNames[]) {
        PreparedStatement tmpSt = null;
        ResultSet tmpRs = null;
        try {

            String w = "";
            for (int i = 0; i < DBNames.length; i++) {
                w += DBNames[i] + "=? and ";
            }
            // Cutting the last 4 characters leaves a trailing space: {"ID","YR"} gives "ID=? and
            // YR=? ". An empty array makes substring throw, which comes back wrapped below.
            w = w.substring(0, w.length() - 4);
            // Everything from the first "where" text up to group/order by is dropped, so the
            // original conditions are replaced.
            int condPos = sql.toLowerCase().indexOf("where");
            String destSql;
            Pattern p = Pattern.compile("group\\sby|order\\sby");
            Matcher m = p.matcher(sql.toLowerCase());
            if (m.find()) {
                int findPos = m.start();
                // Example: "select * from t where x=? order by id" becomes "select * from t  WHERE
                // ID=? and YR=? order by id".
                destSql = sql.substring(0, condPos == -1 ? findPos : condPos) + " WHERE " + w + sql.substring(findPos);
            } else {
                destSql = sql.substring(0, condPos == -1 ? sql.length() : condPos) + " WHERE " + w;
            }
            Log.debug(">>> refreshRow sql >>" + destSql);
            tmpSt = con.prepareStatement(destSql);
            for (int i = 0; i < DBNames.length; i++) {
                tmpSt.setObject(i + 1, cache.getObject(rowNum, DBNames[i]));
            }
            if (params != null) {
                // the query's ? left in destSql are those of the kept group by/order by tail
                int kept = destSql.length() - destSql.replace("?", "").length() - DBNames.length;
                for (int i = 0; i < kept; i++) {
                    tmpSt.setObject(i + 1 + DBNames.length, params[params.length - kept + i]);
                }
            }
            tmpRs = tmpSt.executeQuery();
            if (!tmpRs.next()) {
                // No match leaves the cached row unchanged.
                return false;
            } else {
                readIntoArray(tmpRs, cache.getRowData(rowNum));
                return true;
            }
        } catch (Throwable e) {
            // Every failure, including Errors, is wrapped; finally closes both resources either
            // way.
            throw new RuntimeException("Errore in refreshRow()", e);
        } finally {
            CSUtility.close(tmpRs, tmpSt);
        }
    }

    // * field reading *
    public Object getObject(int col) {
        // Before the first row or after the last, currentRow is -1 or size(), which is outside the
        // cache's range.
        return cache.getObject(currentRow, col);
    }

    public Object getObject(String field) {
        return cache.getObject(currentRow, field);
    }

    /**
     * Returns the number of rows added. Each loop step copies the current row and then advances,
     * so rs always sits on the next unread row. Example: asking for 40 with 25 left returns 25,
     * sets eof and closes.
     */
    protected int read(int howManyRecords) {
        int i = 0;
        // After close, every call returns 0, so next and the listener see no more rows.
        if (closed) {
            return 0;
        }
        try {
            if (bof) {
                eof = !rs.next();
                bof = eof;
            }
            for (i = 0; (i < howManyRecords) && !eof; i++) {
                readIntoArray(rs, cache.addRecord());
                eof = !rs.next();
            }
            if (eof) {
                close();
            }
        } catch (SQLException e) {
            Log.error(e);
            close();
            // Error code -259 counts as end of data, and rows already added in this call are still
            // counted.
            if (e.getErrorCode() != -259) {
                throw new CSWrappedException("ResultSetWrapper : SQL Error code = " + e.getErrorCode(), e);
            } else // il codice -259 viene trattato come fine dei dati
            {
                eof = true;
            }
        } catch (Throwable t) {
            close();
            throw new CSWrappedException(t);
        }
        return i;
    }

    protected void finalize() throws Throwable {
        close();
    }

    public boolean isBeforeFirst() {
        return currentRow == -1;
    }

    public boolean isAfterLast() {
        // True only after eof, once next has stepped past the last cached row.
        return eof && currentRow >= cache.size();
    }

    public boolean isCacheFull() {
        return eof;
    }
}
