package org.jcrontab.data;

/**
 * Stand-in for jcrontab's org.jcrontab.data.CrontabEntryException (jcrontab is not on Maven
 * Central): a crontab line or time field that can't be read.
 */
public class CrontabEntryException extends Exception {
    public CrontabEntryException(String msg) {
        super(msg);
    }
}
