package org.jcrontab.data;

/**
 * Stand-in for jcrontab's org.jcrontab.data.DataNotFoundException (jcrontab is not on Maven
 * Central): a DataSource holds no entry like the one asked for.
 */
public class DataNotFoundException extends Exception {
    public DataNotFoundException(String msg) {
        super(msg);
    }
}
