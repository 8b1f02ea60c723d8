/*
 * Numbers each new handle from the static counter in CSClientDb, incrementing it first.
 */
package valsavik.db.client;

public class CSHandle {

    public int num_handle = -1;

    public CSHandle()
    {
        ++ CSClientDb.handle;
        num_handle = CSClientDb.handle;
    }
}
