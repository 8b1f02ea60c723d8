package valsavik.db_new;

import valsavik.db.FieldInfo;
import valsavik.db.OverflowEvent;
import valsavik.db.OverflowListener;

import java.util.Vector;

// tabella in memoria; le righe mancanti vengono richieste all'OverflowListener
public class CachedTable extends TableSupport implements Cloneable {

    // 40 righe...che ne so ?!
    public static final int readAhead = 40;

    // le righe della tabella (Object[])
    public Vector data = new Vector();

    // la lista delle colonne con i relativi tipi JDBC
    protected FieldInfo[] columns;

    // l'evento da lanciare se viene chiesta una riga che non ho
    protected OverflowListener over;

    // permette di sapere quando una riga viene riletta
    public int lastRequestedIndex = -1;

    // diventa false quando una riga viene riletta
    public boolean forwardOnly = true;

    public CachedTable(final FieldInfo[] columns) {
        this.columns = columns;
    }

    public CachedTable(FieldInfo[] columns, final OverflowListener over) {
        this.columns = columns;
        this.over = over;
    }

    public FieldInfo[] getColumns() {
        return columns;
    }

    /**
     * The new row has one null slot per column and is appended at the end. The caller fills the
     * returned array in place.
     */
    public Object[] addRecord() {
        Object[] record = new Object[columns.length];
        data.addElement(record);
        return record;
    }

    public void removeRecord(final int row) {
        data.removeElementAt(row);
    }

    public Object[] getRowData(final int rowIndex) {

        // Keeps asking the listener for chunks until the row exists. It throws only once a chunk
        // reports eof, or at once if no listener is set.
        while (rowIndex >= size()) {
            if (fireOverflowEvent())
                throw new ArrayIndexOutOfBoundsException("Non esiste la riga " + rowIndex);
        }

        // aggiorno lastRequestedIndex; se una riga viene riletta non siamo piu'
        // in sola lettura in avanti
        if (lastRequestedIndex > -1 && rowIndex <= lastRequestedIndex)
            forwardOnly = false;
        lastRequestedIndex = rowIndex;

        // leggo in anticipo le righe successive
        if (rowIndex + readAhead >= size())
            fireOverflowEvent();

        // The read-ahead above has already run. For example, with 100 rows loaded, asking for row
        // 60 fetches another chunk, because 60 + 40 >= 100.
        return (Object[]) data.elementAt(rowIndex);
    }

    public Record getRecord(int rowIndex) {
        // The record gets the table's own row array, so writes through it change the table.
        return new CachedRecord(columns, getRowData(rowIndex));
    }

    public int size() {
        return data.size();
    }

    public void clear() {
        data.clear();
    }

    // serve per richiamare il loader della tabella
    public void setOverflowListener(OverflowListener over) {
        this.over = over;
    }

    /**
     * With no listener this reports eof straight away, so no more rows can ever arrive.
     */
    public boolean fireOverflowEvent() {
        // restituisce true se non ci sono altre righe da leggere
        if (over != null) {
            OverflowEvent e = new OverflowEvent(this);
            over.readNextChunk(e);
            return e.eof;
        }
        return true;
    }

    public Object getObject(int row, int col) {
        return getRowData(row)[col];
    }

    public Object getObject(int row, String field) {
        return getRowData(row)[getColumnIndex(field)];
    }

    /**
     * Makes a new Vector that holds the same row arrays, columns and listener. lastRequestedIndex
     * and forwardOnly start over in the clone.
     */
    public Object clone() {
        CachedTable rv = new CachedTable(columns, over);
        rv.data = (Vector) data.clone();
        return rv;
    }

}
