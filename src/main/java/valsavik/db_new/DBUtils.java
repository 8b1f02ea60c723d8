/*
 * Static JDBC helpers: numeric conversions that default on null, reflective copying of a value
 * into a public field, rewriting {d '...'} date literals into bound date parameters, and closing a
 * result set and statement with the outcome reported as bit flags.
 */
package valsavik.db_new;

import valsavik.log.Log;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Vector;

public class DBUtils {

	/**
	 * The close codes are powers of two so that close can OR them together; CLOSE_OK means no flag
	 * is set.
	 */
	public static final int CLOSE_OK = 0;

	public static final int CLOSE_RS_NULL = 1;

	public static final int CLOSE_RS_ERR = 2;

	public static final int CLOSE_ST_NULL = 4;

	public static final int CLOSE_ST_ERR = 8;

	public static short shortValue(Object sqlObject, int valueIfNull) {
		// A non-null value must be a Number or the cast throws. The narrowing can wrap, so an
		// Integer 70000 becomes 4464.
		return sqlObject == null ? (short) valueIfNull : ((Number) sqlObject).shortValue();
	}

	public static int intValue(Object sqlObject, int valueIfNull) {
		return sqlObject == null ? valueIfNull : ((Number) sqlObject).intValue();
	}

	public static float floatValue(Object sqlObject, float valueIfNull) {
		return sqlObject == null ? valueIfNull : ((Number) sqlObject).floatValue();
	}

	public static double doubleValue(Object sqlObject, double valueIfNull) {
		return sqlObject == null ? valueIfNull : ((Number) sqlObject).doubleValue();
	}

	static String safeToString(Object obj) {
		return obj == null ? null : obj.toString();
	}

	// tenta di settare il campo pubblico (nome convertito in minuscolo).
	// Se esiste ritorna true e setta il campo con il valore passato.
	// Se val==null setta sempre l'oggetto a null, indipendentemente dal tipo
	// dichiarato.
	// Quindi il tipo viene verificato SOLO quando non e' null !!
	public static boolean transferValue(Object rv, Object val, String name) {
		try {
			// getField sees only public fields, inherited ones included. The name is lower-cased
			// first, so a column NAME maps to a field called name.
			Field f = rv.getClass().getField(name.toLowerCase());
			try {
				if (val == null)
					f.set(rv, null);
				else if (val instanceof String || val instanceof Number || val instanceof Date)
					f.set(rv, val);
				else
					throw new RuntimeException("transferValue() : tipo di dato non valido (" + val.getClass().getName() + ")");

				return true;
			} catch (Exception ex) {
				// Setting null on a primitive field makes Field.set throw
				// IllegalArgumentException, which ends up here and is rethrown as a
				// RuntimeException.
				Log.error(ex);
				throw new RuntimeException("Errore in transferValues() : name=" + name + " val=" + val);
			}
		} catch (NoSuchFieldException ex) {
			// A missing field is not an error; false tells the caller that nothing was set.
			return false;
		}
	}

	// sostituisce i letterali {d '...'} con parametri di tipo data
	public static PreparedStatement _getPS(Connection con, String s) throws SQLException, ParseException {
		Vector dates = new Vector();
		int start;
		// Each pass takes the first remaining literal. The text between {d ' (four characters) and
		// the next '} is kept as a date string, and the literal is replaced by a spaced ?, so the
		// parameters follow the order of the literals. An unterminated literal stops the scan.
		while ((start = s.indexOf("{d '")) != -1) {
			int end = s.indexOf("'}", start);
			if (end != -1) {
				dates.addElement(s.substring(start + 4, end));
				s = s.substring(0, start) + " ? " + s.substring(end + 2);
			} else
				break;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		PreparedStatement rv = null;
		if(con != null)
			rv = con.prepareStatement(s, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, java.sql.Statement.RETURN_GENERATED_KEYS);

		try {
			for (int i = 0; i < dates.size(); i++) {
				Date d = new Date(sdf.parse(dates.elementAt(i).toString()).getTime());
				rv.setDate(i + 1, d);
			}
		} catch (ParseException | SQLException e) {
			// Closes the statement before rethrowing, so a date that fails to parse or bind leaves
			// no statement open.
			close(null, rv);
			throw e;
		}
		return rv;
	}

	public static PreparedStatement getPS(Connection con, String s) {
		try {
			return _getPS(con, s);
		} catch (SQLException sqlEx) {
			Log.error(sqlEx);
			Log.debug("Error code: " + sqlEx.getErrorCode());
			Log.debug("SQL statement: " + s);
		} catch (Exception ex) {
			Log.error(ex);
		}

		return null;
	}

	public static int close(ResultSet rs, Statement st) {
		// Example: a null result set with a statement that closes normally gives 1. A result set
		// whose close throws, with a null statement, gives 2 | 4 = 6.
		int rv = CLOSE_OK;

		try {
			if (rs == null)
				rv = CLOSE_RS_NULL;
			else
				rs.close();
		} catch (SQLException ex) {
			rv |= CLOSE_RS_ERR;
		}

		try {
			if (st == null)
				rv |= CLOSE_ST_NULL;
			else
				st.close();
		} catch (SQLException ex) {
			rv |= CLOSE_ST_ERR;
		}

		return rv;
	}

}
