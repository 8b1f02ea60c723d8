package csdata;

import java.util.Iterator;

/**
 * The rows read by Util.query, one Record at a time.
 */
public class RecordIterator {

    private final Iterator<Record> rows;

    RecordIterator(Iterator<Record> rows) {
        this.rows = rows;
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    public Record next() {
        return rows.next();
    }
}
