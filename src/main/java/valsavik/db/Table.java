/*
 * In-memory table of rows kept in a Vector, each row a DBValue array as wide as the field
 * definitions and created through addRecord. Reading a row goes through getRecord, which asks the
 * optional OverflowListener for more rows until the index exists or the listener reports end of
 * data. It also prefetches when the index comes within readAhead rows of the end. Typed getters by
 * position or field name all pass through getRecord and delegate to the DBValue in that cell.
 */
package valsavik.db;

import valsavik.db_new.RecordSupport;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.Format;
import java.util.Vector;

public class Table implements Cloneable {
  /**
   * Prefetch window: a request for a row within this many rows of the current end triggers one
   * more overflow event.
   */
  public static final int readAhead = 40;
  public Vector data = new Vector();
  protected FieldInfo[] fields;
  protected OverflowListener over;
  /**
   * Index passed to the previous getRecord call, or -1 before any call.
   */
  public int lastRequestedIndex = -1;
  /**
   * Cleared the first time a row at or before the previously requested one is read, and never set
   * back.
   */
  public boolean forwardOnly = true;

  protected Table() {

  }

  public Table(FieldInfo[] fields) {
    this.fields = fields;
  }

  public Table(FieldInfo[] fields, OverflowListener over) {
    this.fields = fields;
    this.over = over;
  }

  public FieldInfo[] getFields() {
    return fields;
  }

  public String getFieldName(int index) {
    if (index < 0 || index >= fields.length)
       throw new ArrayIndexOutOfBoundsException("La colonna n." + index + " non esiste");
    return fields[index].name;
  }

  public int getFieldIndex(String name) {
    return FieldInfo.getFieldIndex(fields, name);
  }

  int _getFieldIndex(String name) {
    int index = getFieldIndex(name);
    // A -1 from FieldInfo.getFieldIndex means no such column.
    if (index == -1) throw new IllegalArgumentException("Colonna '" + name + "' non trovata");
    return index;
  }

  public DBValue[] addRecord() {
    // The new row holds nulls until the caller fills each cell.
    DBValue[] record = new DBValue[fields.length];
    data.addElement(record);
    return record;
  }

  public DBValue[] getRecord(int rowIndex) {
    // With no listener, fireOverflowEvent returns true, so any index past the end throws at once.
    // With a listener, chunks are requested until the row exists or eof is reported.
    while (rowIndex >= size()) {
      if (this.fireOverflowEvent()) {
        throw new ArrayIndexOutOfBoundsException("Non esiste la riga " + rowIndex);
      }
    }
    if (lastRequestedIndex > -1 && rowIndex <= lastRequestedIndex)
      forwardOnly = false;
    lastRequestedIndex = rowIndex;
    // Se le prossime letture potrebbero far scattare un overflow event, li facciamo subito.
    if (rowIndex + readAhead >= size()) {
       fireOverflowEvent();
    }
    return (DBValue[])data.elementAt(rowIndex);
  }

  /**
   * Restituisce un'interfaccia atta a fornire un'accesso type-safe ai dati del ResultSetWrapper
   * @param rowIndex int
   * @return SingleRecord
   */
  public SingleRecord getSingleRecord(int rowIndex) {
    // The SingleRecord shares this table's field array and the row's own DBValue array.
    return new SingleRecord(this.fields, getRecord(rowIndex));
  }

  public int size() {
    return data.size();
  }

  public void clear() {
    data.clear();
  }

  void setOverflowListener(OverflowListener over) {
    this.over = over;
  }
/**
 * provoca l'overflow event. Ritorna lo stato del flag eof dell'overflowEvent<br>
 * Cioe':<br>
 * - se ritorna "true" siamo al fondo del recordset e quindi non viene
 *   letta nessuna altra riga<br>
 * - se ritorna "false" puo' ancora esistere almeno un'altra riga da leggere
 *   provocando un ulteriore overflow event<br>
 * @return boolean<br>
 */
  public boolean fireOverflowEvent() {
    if (over != null) {
      OverflowEvent e = new OverflowEvent(this);
      over.readNextChunk(e);
      return e.eof;
    }
    // Without a listener there is nothing more to read, so end of data is reported.
    return true;
  }

  public DBValue getValue(int row, int col) {
    return getRecord(row)[col];
  }

  public DBValue getValue(int row, String field) {
    return getValue(row, _getFieldIndex(field));
  }

  public Object getObject(int row, int col) {
    return getValue(row, col).getObject();
  }

  public Object getObject(int row, String field) {
    return getObject(row, _getFieldIndex(field));
  }

  public BigDecimal getBigDecimal(int row, int col) {
    return getValue(row, col).getBigDecimal();
  }

  public BigDecimal getBigDecimal(int row, String field) {
    return getBigDecimal(row, _getFieldIndex(field));
  }

  public int getInt(int row, int col, int valueIfNull) {
    return getValue(row, col).getInt(valueIfNull);
  }

  public int getInt(int row, String field, int valueIfNull) {
    return getInt(row, _getFieldIndex(field), valueIfNull);
  }

  public short getShort(int row, int col, short valueIfNull) {
    return getValue(row, col).getShort(valueIfNull);
  }

  public short getShort(int row, String field, short valueIfNull) {
    return getShort(row, _getFieldIndex(field), valueIfNull);
  }

  public String getString(int row, int col) {
    return getValue(row, col).getString();
  }

  public String getString(int row, int column, Format format) {
  	// Formatting is delegated with the column index and a null name; the name-based overload below
  	// passes index 0 and the name.
  	return RecordSupport._toString(getObject(row, column),format,column,null);
  }

  public String getString(int row, String field) {
    return getString(row, _getFieldIndex(field));
  }

  public String getString(int row, String name, Format format) {
  	return RecordSupport._toString(getObject(row, name), format, 0, name);
  }

  public Date getDate(int row, int col) {
    return getValue(row, col).getDate();
  }

  public Date getDate(int row, String field) {
    return getDate(row, _getFieldIndex(field));
  }

  public Object clone() {
    Table rv = new Table(this.fields, this.over);
    // Vector.clone copies only the list, so both tables share the same row arrays and DBValue
    // objects, as well as the listener.
    rv.data = (Vector)this.data.clone();
    return rv;
  }

}
