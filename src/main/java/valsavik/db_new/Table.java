/*
 * Read-only access to a table of values by 0-based row, addressed by column index or name, with
 * getters that convert to number, date or string types and return a given default when a numeric
 * value is null. getRecord exposes one row as a Record.
 */
package valsavik.db_new;

import valsavik.db.FieldInfo;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.Format;

/**
 * Una classe che implementa Table ha un metodo per produrre
 * un record della tabella.
 */

public interface Table {

    public FieldInfo[] getColumns();

    public String getColumnName(int col);

    public int getColumnIndex(String name);

    public Record getRecord(int rowIndex);

    public int size();

    public Object getObject(int row, int col);

    public Object getObject(int row, String fieldName);

    /**
     * The value must be of valueClass; null passes through.
     */
    public Object getObject(int row, int col, Class valueClass);

    public Object getObject(int row, String fieldName, Class valueClass);

    public BigDecimal getBigDecimal(int row, int col);

    public BigDecimal getBigDecimal(int row, String fieldName);

    public int getInt(int row, int col, int valueIfNull);

    public int getInt(int row, String fieldName, int valueIfNull);

    public short getShort(int row, int col, short valueIfNull);

    public short getShort(int row, String fieldName, short valueIfNull);

    public String getString(int row, int col);

    public String getString(int row, int col, Format f);

    public String getString(int row, String fieldName);

    public String getString(int row, String fieldName, Format f);

    public Date getDate(int row, int col);

    public Date getDate(int row, String fieldName);
}
