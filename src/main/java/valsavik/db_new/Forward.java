package valsavik.db_new;

import valsavik.db.FieldInfo;
import valsavik.exception.CSWrappedException;
import valsavik.log.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;

/**
 * Wrapper di un recordset leggibile in modo forward. Estende CachedRecord
 * con tutti i metodi di accesso ai dati (getObject, getXXX()). Al crearsi
 * dell'oggetto viene fatta la query al db.
 * 
 * Poiche' in memoria e' presente solo un record alla volta, ogni volta che
 * viene fatto next() il record corrente viene sostituito.
 */

public class Forward extends CachedRecord implements RecordSet {

	protected String sql;

	protected Object[] params;

	protected Statement st;

	protected ResultSet rs;

	protected Connection con;

	protected boolean bof = true;

	protected boolean eof = false;

	protected boolean closed = false;

	public static Forward getInstance(final Connection con, final String sql) {
		return getInstance(con, sql, null);
	}

	public static Forward getInstance(final Connection con, final String sql, final Object[] params) {
		try {
			return new Forward(con, sql, params);
		} catch (Exception ex) {
			throw new CSWrappedException(ex);
		}
	}

	protected Forward() {
	}

	/**
	 * The query runs here. data is sized from the result metadata and the same array is reused for
	 * every row.
	 */
	protected Forward(final Connection con, final String sql, final Object[] params) throws SQLException, ParseException {
		this.con = con;
		this.sql = sql;
		this.params = params;

		queryDB();
		columns = FieldInfo.readMetaData(rs);
		this.data = new Object[columns.length];
	}

	protected void queryDB() throws SQLException, ParseException {
		st = con.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
		try {
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					// A null parameter is rejected, and the statement is closed before the throw so it
					// is not left open.
					if (params[i] == null) {
						st.close();
						throw new IllegalArgumentException("_getSingleRecord() : il parametro " + i + " (partendo da 0) è null !!");
					} else
						((PreparedStatement) st).setObject(i + 1, params[i]);
				}

			rs = ((PreparedStatement) st).executeQuery();
		} catch (SQLException ex) {
			try {
				st.close();
			} catch (SQLException ignored) {
			}
			throw ex;
		}

		// reposizioniamo i flag interni
		bof = true;
		eof = false;
		closed = false;

	}

	// legge il record corrente in data
	protected void readRecord() throws SQLException {
		// Nothing is read before the first next() or after the end. data keeps the values of the
		// last row read.
		if (closed || eof || bof)
			return;
		readIntoArray(rs, data);
	}

	protected Object[] readIntoArray(ResultSet res, Object[] dest) throws SQLException {
		FieldInfo[] cols = getColumns();
		for (int j = 0; j < cols.length; j++)
			dest[j] = valsavik.db.DBUtils.readColumn(res, j + 1);
		return dest;
	}

	public String getSql() {
		return sql;
	}

	public boolean next() {
		try {
			// isInterrupted leaves the flag set. The exception goes to the Throwable branch below,
			// which closes and wraps it.
			if (Thread.currentThread().isInterrupted())
				throw new InterruptedException("** Operazione interrotta dall'utente. **");

			if (closed || eof)
				return false;

			boolean b = rs.next(); // false se siamo eof
			eof = !b;
			bof = false;

			readRecord();

			// Closing at the end means callers that stop when next() returns false need not call
			// close().
			if (eof)
				close();

			return b;
		} catch (SQLException ex) {
			Log.error(ex);
			close();
			// Error code -259 counts as end of data: the object is already closed, eof is set and
			// false is returned. Any other code is wrapped and thrown.
			if (ex.getErrorCode() == -259) {
				eof = true;
				return false;
			} else
				throw new CSWrappedException("ResultSetWrapper : SQL Error code=" + ex.getErrorCode(), ex);
		} catch (Throwable t) {
			close();
			throw new CSWrappedException(t);
		}
	}

	/**
	 * Esegue nuovamente la query, e si riporta prima del primo record.
	 * 
	 * @throws UnsupportedOperationException
	 *             qualora l'oggetto non abbia una sql.
	 */
	public void requery() {
		if (sql == null)
			throw new UnsupportedOperationException(
					"requery non supportato se il ResultSetWrapper è stato inizializzato con rs e st esterni");

		try {
			// queryDB resets bof, eof and closed. data still holds the last row until next() reads
			// a new one.
			close();
			queryDB();
		} catch (Throwable ex) {
			throw new CSWrappedException(ex);
		}
	}

	public boolean isBeforeFirst() {
		return bof;
	}

	public boolean isAfterLast() {
		return eof;
	}

	/**
	 * Chiude il resultSet e lo statement. <b>Dovrebbe essere chiamato al termine
	 * dell'utilizzo ma non e' obbligatorio</b>.
	 */
	public void close() {
		// Calling close() again does nothing. closed is set to true even when closing fails.
		if (closed)
			return;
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
			}

		closed = true;
	}

}
