/*
 * Holds one row as a value array paired with its column descriptors. Reads by name resolve the
 * index through RecordSupport.getColumnIndex and then index the array, so both arrays must line
 * up.
 */
package valsavik.db_new;

import valsavik.db.FieldInfo;

public class CachedRecord extends RecordSupport {

    protected FieldInfo[] columns;

    protected Object[] data;

    protected CachedRecord() {
    }

    // usato da CachedTable e dalle sottoclassi
    public CachedRecord(FieldInfo[] columns, Object[] data) {
        this.columns = columns;
        this.data = data;
    }

    public FieldInfo[] getColumns() {
        return columns;
    }

    public Object getObject(int column) {
        return data[column];
    }

    public Object getObject(String name) {
        return data[getColumnIndex(name)];
    }

}
