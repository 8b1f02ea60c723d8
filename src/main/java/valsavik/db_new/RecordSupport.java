/*
 * Builds the typed accessors of Record on top of getColumns and the two untyped getObject methods
 * that subclasses supply. Each typed getter first fetches the value through a type-checking
 * getObject, which passes null through and throws a RuntimeException on a mismatch. It then
 * converts the value with a DBUtils or local helper. The numeric getters replace null with the
 * caller's default, while the BigDecimal, Date and String getters return null.
 */
package valsavik.db_new;

import valsavik.db.FieldInfo;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.Format;

public abstract class RecordSupport implements Record {

	// indice partendo da 0
	public String getColumnName(final int index) {
		FieldInfo[] fields = getColumns();
		// A negative or too-large index throws, with the column number in the message.
		if (index < 0 || index >= fields.length)
			throw new ArrayIndexOutOfBoundsException("La colonna n." + index + " non esiste");
		return fields[index].name;
	}

	public int getColumnIndex(final String name) {
		FieldInfo[] fields = getColumns();
		// For an unknown name, the result is whatever FieldInfo.getFieldIndex returns.
		return FieldInfo.getFieldIndex(fields, name);
	}

	// indice partendo da 0, verifica il tipo
	public Object getObject(final int column, Class dataType) {
		Object rv = getObject(column);
		if (rv == null)
			return null;
		// Checks the runtime class, so an Integer passes a Number check while a String fails it.
		if (!dataType.isAssignableFrom(rv.getClass()))
			throw new RuntimeException(
					"La colonna con indice " + column + " è di tipo " + rv.getClass().getName() + " anziché " + dataType.getName());
		return rv;
	}

	// verifica il tipo
	public Object getObject(final String name, Class dataType) {
		Object rv = getObject(name);
		if (rv == null)
			return null;
		if (!dataType.isAssignableFrom(rv.getClass()))
			throw new RuntimeException("La colonna '" + name + "' è di tipo " + rv.getClass().getName() + " anziché " + dataType.getName());
		return rv;
	}

	// 0 based
	public short getShort(final int column, short valueIfNull) {
		return DBUtils.shortValue(getObject(column, Number.class), valueIfNull);
	}

	public short getShort(final String _name, short valueIfNull) {
		return DBUtils.shortValue(getObject(_name, Number.class), valueIfNull);
	}

	public int getInt(final int column, int valueIfNull) {
		return DBUtils.intValue(getObject(column, Number.class), valueIfNull);
	}

	public int getInt(final String _name, int valueIfNull) {
		return DBUtils.intValue(getObject(_name, Number.class), valueIfNull);
	}

	public double getDouble(final int column, double valueIfNull) {
		return DBUtils.doubleValue(getObject(column, Number.class), valueIfNull);
	}

	public double getDouble(final String _name, double valueIfNull) {
		return DBUtils.doubleValue(getObject(_name, Number.class), valueIfNull);
	}

	static BigDecimal _toBigDecimal(Object n) {
		if (n == null)
			return null;
		if (n instanceof BigDecimal)
			return (BigDecimal) n;
		// Double and Float go through their decimal string, so 0.1 stays 0.1. Other values go
		// through double, and a Long above 2^53 loses digits.
		if (n instanceof Double || n instanceof Float)
			return new BigDecimal(n.toString());
		return new BigDecimal(((Number) n).doubleValue());
	}

	public BigDecimal getBigDecimal(final int column) {
		return _toBigDecimal(getObject(column, Number.class));
	}

	public BigDecimal getBigDecimal(final String _name) {
		return _toBigDecimal(getObject(_name, Number.class));
	}

	static Date _toDate(Object d) {
		if (d == null)
			return null;
		if (d instanceof Date)
			return (Date) d;
		// Any other java.util.Date, such as a java.sql.Timestamp, is rebuilt from its millisecond
		// value, which keeps the time of day.
		return new Date(((java.util.Date) d).getTime());
	}

	public Date getDate(final int column) {
		return _toDate(getObject(column, java.util.Date.class));
	}

	public Date getDate(final String _name) {
		return _toDate(getObject(_name, java.util.Date.class));
	}

	/**
	 * Strings and Numbers convert without the format; any other non-null type needs one. So a Date
	 * read with getString(col) throws, while getString(col, aDateFormat) formats it. A null name
	 * makes the error message use the index.
	 */
	public static String _toString(Object o, Format f, int column, String name) {
		if (o == null)
			return null;
		if (o instanceof String)
			return (String) o;
		if (o instanceof Number)
			// preferisco la vecchia toString
			return o.toString();
		if (f != null)
			return f.format(o);

		throw new RuntimeException("La colonna " + (name == null ? " con indice " + column : " '" + name + "'") + " è di tipo "
				+ o.getClass().getName() + ". Utilizzare getString(x, format).");
	}

	public String getString(final int column) {
		return _toString(getObject(column), null, column, null);
	}

	public String getString(final int column, final Format format) {
		return _toString(getObject(column), format, column, null);
	}

	public String getString(final String name) {
		// The name overloads pass 0 as the index. That value feeds only the error message, and
		// there the name is used instead.
		return _toString(getObject(name), null, 0, name);
	}

	public String getString(final String name, final Format format) {
		return _toString(getObject(name), format, 0, name);
	}

	/**
	 * Null becomes the empty string, but type errors from getString still propagate.
	 */
	public String getStringNoNull(String name) {
		String s = getString(name);
		return s == null ? "" : s;
	}

	public String getStringNoNull(int column) {
		String s = getString(column);
		return s == null ? "" : s;
	}

}
