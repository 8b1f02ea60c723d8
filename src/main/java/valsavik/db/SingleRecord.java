/*
 * Typed view over one row: an array of column definitions paired with the row's DBValue array,
 * with getters by 0-based position or by column name. Name lookups go through
 * FieldInfo.getFieldIndex and fail with IllegalArgumentException when the name is absent; each
 * getter then delegates to the DBValue at that position.
 */
package valsavik.db;

import java.sql.Date;

public class SingleRecord {
    FieldInfo[] columns;
    DBValue[] values;

    protected SingleRecord() {

    }

    /**
     * Both arrays are sized to columnCount, but every entry starts as null.
     */
    public SingleRecord(int columnCount) {
        columns = new FieldInfo[columnCount];
        values = new DBValue[columnCount];
    }

    /**
     * Keeps the given arrays rather than copying them. Table.getSingleRecord passes the cached row
     * itself, so the record reflects later in-place changes to that row.
     */
    SingleRecord(FieldInfo[] columns, DBValue[] values) {
        this.columns = columns;
        this.values = values;
    }

    public int getColumnCount() {
        return columns.length;
    }

    public FieldInfo[] getColumns() {
        return columns;
    }

    public DBValue[] getValues() {
      // Prints a stack trace as a warning on every call, then still returns the live array.
      new Exception("*** getRecord()*** non usare DBValue !!!" ).printStackTrace();
      return values;
    }

    public int getFieldIndex(String name) {
        int index = FieldInfo.getFieldIndex(columns, name);
        // Turns the -1 not-found result into an exception, so name-based getters never index with
        // -1.
        if (index == -1) throw new IllegalArgumentException("Colonna '" + name + "' non trovata");
        return index;
    }

    public short getShort(String name, short valueIfNull) {
        return getShort(getFieldIndex(name), valueIfNull);
    }

    /**
     * column is 0-based and not checked here; an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public short getShort(int column, short valueIfNull) {
        return values[column].getShort(valueIfNull);
    }

    public int getInt(String name, int valueIfNull) {
        return getInt(getFieldIndex(name), valueIfNull);
    }

    public int getInt(int column, int valueIfNull) {
        return values[column].getInt(valueIfNull);
    }

    public double getDouble(String name, double valueIfNull) {
        return getDouble(getFieldIndex(name), valueIfNull);
    }

    public double getDouble(int column, double valueIfNull) {
        return values[column].getDouble(valueIfNull);
    }

    public Date getDate(String name) {
        return getDate(getFieldIndex(name));
    }

    public Date getDate(int column) {
        return values[column].getDate();
    }

    public String getString(String name) {
        return getString(getFieldIndex(name));
    }

    public String getString(int column) {
        return values[column].getString();
    }

    /**
     * Come getString(), ma restituisce "" invece di null
     * @param name
     * @return
     */
    public String getStringNoNull(String name) {
        return getStringNoNull(getFieldIndex(name));
    }

    /**
     * Come getString(), ma restituisce "" invece di null
     * @param column
     * @return
     */
    public String getStringNoNull(int column) {
      String s = getString(column);
      return s == null ? "" : s;
    }

    public Object getObject(String name) {
        return getObject(getFieldIndex(name));
    }

    public Object getObject(int column) {
        return values[column].getObject();
    }
}
