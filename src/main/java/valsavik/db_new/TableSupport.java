/*
 * Implements Table's typed getters on top of getColumns and getObject(row, col), leaving those,
 * size, getRecord and getObject(row, name) to subclasses. Each typed getter first fetches the
 * value with a class check, then converts it through DBUtils or RecordSupport helpers.
 */
package valsavik.db_new;

import valsavik.db.FieldInfo;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.Format;

public abstract class TableSupport implements Table {

    /** La prima colonna ha indice 0 */
    public String getColumnName(int col) {
        FieldInfo[] cols = getColumns();
        if (col >= 0 && col < cols.length) {
            return cols[col].name;
        }
        throw new ArrayIndexOutOfBoundsException("La colonna n." + col + " non esiste");
    }

    public int getColumnIndex(String name) {
        // What an unknown name yields is decided by FieldInfo.getFieldIndex.
        return FieldInfo.getFieldIndex(getColumns(), name);
    }

    public Object getObject(int row, int col, Class dataType) {
        Object rv = getObject(row, col);
        // Null skips the type check. Otherwise the value's class must be dataType or a subtype: an
        // Integer passes Number, while a String fails with a RuntimeException naming the column.
        if (rv == null) {
            return null;
        }
        if (!dataType.isAssignableFrom(rv.getClass())) {
            throw new RuntimeException("La colonna con indice " + col
                    + " è di tipo " + rv.getClass().getName() + " anziché " + dataType.getName());
        }
        return rv;
    }

    public Object getObject(int row, String name, Class dataType) {
        // The name is resolved through getColumnIndex and getObject(row, col), not through
        // getObject(row, name).
        Object rv = getObject(row, getColumnIndex(name));
        if (rv == null) {
            return null;
        }
        if (!dataType.isAssignableFrom(rv.getClass())) {
            throw new RuntimeException("La colonna '" + name + "' è di tipo "
                    + rv.getClass().getName() + " anziché " + dataType.getName());
        }
        return rv;
    }

    public short getShort(int row, int col, short valueIfNull) {
        // The value must be a Number or null; DBUtils.shortValue then applies valueIfNull.
        return DBUtils.shortValue(getObject(row, col, Number.class), valueIfNull);
    }

    public short getShort(int row, String name, short valueIfNull) {
        return DBUtils.shortValue(getObject(row, name, Number.class), valueIfNull);
    }

    public int getInt(int row, int col, int valueIfNull) {
        return DBUtils.intValue(getObject(row, col, Number.class), valueIfNull);
    }

    public int getInt(int row, String name, int valueIfNull) {
        return DBUtils.intValue(getObject(row, name, Number.class), valueIfNull);
    }

    /**
     * getDouble is not declared in Table, so it is reachable only through a TableSupport
     * reference.
     */
    public double getDouble(int row, int col, double valueIfNull) {
        return DBUtils.doubleValue(getObject(row, col, Number.class), valueIfNull);
    }

    public double getDouble(int row, String name, double valueIfNull) {
        return DBUtils.doubleValue(getObject(row, name, Number.class), valueIfNull);
    }

    public BigDecimal getBigDecimal(int row, int col) {
        return RecordSupport._toBigDecimal(getObject(row, col, Number.class));
    }

    public BigDecimal getBigDecimal(int row, String name) {
        return RecordSupport._toBigDecimal(getObject(row, name, Number.class));
    }

    public Date getDate(int row, int col) {
        // java.util.Date is accepted, so subclasses such as java.sql.Timestamp also pass before
        // _toDate converts them.
        return RecordSupport._toDate(getObject(row, col, java.util.Date.class));
    }

    public Date getDate(int row, String fieldName) {
        return RecordSupport._toDate(getObject(row, fieldName, java.util.Date.class));
    }

    public String getString(int row, int col) {
        // getString does no type check. Index variants pass the column and a null name; name
        // variants pass 0 and the name.
        return RecordSupport._toString(getObject(row, col), null, col, null);
    }

    public String getString(int row, int col, Format f) {
        return RecordSupport._toString(getObject(row, col), f, col, null);
    }

    public String getString(int row, String fieldName) {
        return RecordSupport._toString(getObject(row, fieldName), null, 0, fieldName);
    }

    public String getString(int row, String fieldName, Format f) {
        return RecordSupport._toString(getObject(row, fieldName), f, 0, fieldName);
    }
}
