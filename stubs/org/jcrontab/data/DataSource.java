package org.jcrontab.data;

/**
 * Stand-in for jcrontab's org.jcrontab.data.DataSource (jcrontab is not on Maven Central): where
 * Crontab reads its entries. Crontab creates the class named by org.jcrontab.data.datasource and
 * works on what its getInstance returns.
 */
public interface DataSource {
    DataSource getInstance();

    CrontabEntryBean find(CrontabEntryBean ceb) throws Exception;

    CrontabEntryBean[] findAll() throws Exception;

    void remove(CrontabEntryBean[] ceb) throws Exception;

    void store(CrontabEntryBean ceb) throws Exception;

    void store(CrontabEntryBean[] ceb) throws Exception;
}
