/*
 * Adapts the older Table API onto a db_new Table, such as the one WResultSetWrapper.getTable
 * wraps. Readers pass row and column arguments unchanged to the wrapped table. When that table is
 * a CachedTable, the constructor also points the inherited data field at the cache's own data
 * object. Operations that need the cache itself (clear, the overflow listener and event, row data,
 * clone) require a CachedTable and otherwise throw, or fail the cast in getRowData. The DBValue
 * accessors build a fresh array from the Object getters on each call.
 */
package valsavik.db;

import valsavik.db_new.CachedTable;
import valsavik.log.Log;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.Format;

/**
    Table that delegates to a db_new Table.
*/
public class WTable extends Table {

    protected valsavik.db_new.Table wrapped;

    public WTable(valsavik.db_new.Table wrapped) {
        super();
        this.wrapped = wrapped;
        if (wrapped instanceof CachedTable) {
            // Shares the cache's data object by reference; for other Table kinds, data keeps
            // whatever the superclass constructor set.
            this.data = ((CachedTable)wrapped).data;
        }
    }

    public FieldInfo[] getFields() {
        return wrapped.getColumns();
    }
    
    public String getFieldName(int index) {
        return wrapped.getColumnName(index);
    }
    
    public int getFieldIndex(String name) {
        // Returns the wrapped table's index as it is, which may be -1 for an unknown name;
        // _getFieldIndex below turns that into an exception.
        return wrapped.getColumnIndex(name);
    }
    
    int _getFieldIndex(String name) {
        int index = getFieldIndex(name);
        if (index == -1) {
            throw new IllegalArgumentException("Colonna '" + name + 
                "' non trovata");
        }
        return index;
    }

    public DBValue[] addRecord() {
        throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
    }

    public Object[] getRowData(int rowIndex) {
        // Casts without checking, so a non-cached wrapped table gives a ClassCastException here
        // rather than the RuntimeException used elsewhere.
        return ((CachedTable)wrapped).getRowData(rowIndex);
    }

    // ---

    public DBValue[] getRecord(int rowIndex) { 
        Log.debug("*** getRecord()*** non usare DBValue !!!");
        FieldInfo[] fi = getFields();
        // The length comes from the wrapped columns, and each DBValue reads column i as a 0-based
        // index through getObject(row, col), with no offset.
        DBValue[] rv = new DBValue[wrapped.getColumns().length];
        for (int i = 0; i < rv.length; i++) {
            rv[i] = DBValue.getInstance(fi[i]);
            rv[i].setObject(getObject(rowIndex, i));
        }
        return rv;
    }

    public SingleRecord getSingleRecord(int rowIndex) {
        // Each call makes a new WSingleRecord around the wrapped table's Record for that row.
        return new WSingleRecord(wrapped.getRecord(rowIndex));
    }
    
    public int size() {
        return wrapped.size();
    }
    
    public void clear() {
        if (wrapped instanceof CachedTable) {
            ((CachedTable)wrapped).clear();
        } else {
            throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
        }
    }
    
    void setOverflowListener(OverflowListener over) {
        if (wrapped instanceof CachedTable) {
            ((CachedTable)wrapped).setOverflowListener(over);
        } else {
            throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
        }
    }
    
    public boolean fireOverflowEvent() {
        if (wrapped instanceof CachedTable) {
            return ((CachedTable)wrapped).
                fireOverflowEvent();
        } else {
            throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
        }
    }
    
    // ---
    
    public DBValue getValue(int row, int col) { 
        // Builds the DBValue array for the whole row and keeps one entry, so each call creates one
        // DBValue per column and logs the getRecord debug line.
        return getRecord(row)[col]; 
    }
    
    public DBValue getValue(int row, String field) {
        // The name is resolved first, so an unknown column throws IllegalArgumentException before
        // any row is read.
        return getValue(row, _getFieldIndex(field));
    }
    
    public Object getObject(int row, int col) {
        return wrapped.getObject(row, col);
    }
    
    public Object getObject(int row, String field) {
        return wrapped.getObject(row, field);
    }
    
    public BigDecimal getBigDecimal(int row, int col) { 
        return wrapped.getBigDecimal(row, col);
    }
    
    public BigDecimal getBigDecimal(int row, String field) { 
        return wrapped.getBigDecimal(row, field);
    }
    
    // ---
  
    public int getInt(int row, int col, int valueIfNull) {
        return wrapped.getInt(row, col, valueIfNull);
    }
    
    public int getInt(int row, String field, int valueIfNull) {
        return wrapped.getInt(row, field, valueIfNull);
    }

    // ---
  
    public short getShort(int row, int col, short valueIfNull) {
        return wrapped.getShort(row, col, valueIfNull);
    }
    
    public short getShort(int row, String field, short valueIfNull) {
        return wrapped.getShort(row, field, valueIfNull);
    }
      
    // ---
    
    public String getString(int row, int col) {
        // Without a Format this goes through WResultSetWrapper._toString, so Dates come out in
        // CSDate.plainDF; the Format overloads leave formatting to the wrapped table.
        return WResultSetWrapper._toString(wrapped.getObject(row, col), col, null);
    }
    
    public String getString(int row, int col, Format format) {
        return wrapped.getString(row, col, format);
    }
    
    public String getString(int row, String field) {
        return WResultSetWrapper._toString(wrapped.getObject(row, field), -1, field);
    }
    
    // ---
    
    public String getString(int row, String field, Format format) {
        return wrapped.getString(row, field, format);
    }
    
    // ---
    
    public Date getDate(int row, int col) { 
        return wrapped.getDate(row, col);
    }
    
    public Date getDate(int row, String field) { 
        return wrapped.getDate(row, field);
    }
    
    // ---
    
    public Object clone() {
        if (wrapped instanceof CachedTable) {
            // Wraps the CachedTable's clone in a new WTable, whose constructor then points data at
            // the clone's data rather than this table's.
            return new WTable((CachedTable)((CachedTable)wrapped).clone());
        } else {
            throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
        }
    }

}
