/*
 * Callback a Table fires to load more rows; the handler sets the event's eof.
 */
package valsavik.db;

public interface OverflowListener {
    public void readNextChunk(OverflowEvent e);
}
