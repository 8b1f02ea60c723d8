/*
 * Adapts the older SingleRecord API onto a db_new Record given at construction, as
 * WTable.getSingleRecord does. Every getter passes the column name or number unchanged to the
 * Record, with no startFieldIndex shift. The column count and definitions both come from
 * Record.getColumns(), and getValues() always throws a RuntimeException.
 */
package valsavik.db;

import valsavik.db_new.Record;

import java.sql.Date;

/**
    SingleRecord that delegates to a db_new Record.
*/
public class WSingleRecord extends SingleRecord {
    
    // ---
    
    Record wrapped;
    
    // ---
    
    WSingleRecord(Record wrapped) {
        // Keeps the Record reference as given; nothing is copied.
        this.wrapped = wrapped;
    }

    // ---

    public int getColumnCount() {
        // Computed from the column definitions on each call, so a Record with no columns gives 0.
        return wrapped.getColumns().length;
    }
    
    /**
        Get field definitions.
        @return = array of definitions
    */
    public FieldInfo[] getColumns() {
        return wrapped.getColumns();
    }
    
    public DBValue[] getValues() { 
        throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
    }
    
    // ---
    
    public int getFieldIndex(String name) {
        // FieldInfo.getFieldIndex signals a missing name with -1, which becomes an
        // IllegalArgumentException naming the column, so callers never receive -1.
        int index = FieldInfo.getFieldIndex(wrapped.getColumns(), name);
        if (index == -1) {
            throw new IllegalArgumentException("Colonna '" + name + 
                "' non trovata");
        }
        return index;
    }
    
    // ---
    
    public short getShort(String name, short valueIfNull) { 
        return wrapped.getShort(name, valueIfNull);
    }
    
    public short getShort(int column, short valueIfNull) { 
        return wrapped.getShort(column, valueIfNull); 
    }
    
    public int getInt(String name, int valueIfNull) { 
        return wrapped.getInt(name, valueIfNull); 
    }
    
    public int getInt(int column, int valueIfNull) { 
        return wrapped.getInt(column, valueIfNull); 
    }
    
    // ---
    
    public double getDouble(String name, double valueIfNull) { 
        return wrapped.getDouble(name, valueIfNull);
    }
    
    public double getDouble(int column, double valueIfNull) {
        return wrapped.getDouble(column, valueIfNull);
    }
    
    // ---
    
    public Date getDate(String name) {
        return wrapped.getDate(name);
    }
    
    public Date getDate(int column) {
        return wrapped.getDate(column);
    }
    
    // ---
    
    public String getString(String name) { 
        return wrapped.getString(name);
    }
    
    public String getString(int column) { 
        return wrapped.getString(column);
    }
        
    // ---
    
    public String getStringNoNull(String name) { 
        // Null handling is left to Record.getStringNoNull; this adapter adds no default of its
        // own.
        return wrapped.getStringNoNull(name);
    }
    
    public String getStringNoNull(int column) { 
        return wrapped.getStringNoNull(column);
    }
    
    // ---
    
    public Object getObject(String name) { 
        return wrapped.getObject(name);
    }
    
    public Object getObject(int column) { 
        return wrapped.getObject(column);
    }
    
}
