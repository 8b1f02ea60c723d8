package valsavik.background;

import valsavik.db.ResultSetWrapper;
import valsavik.lang.CSString;
import valsavik.utility.CSPrjContext;
import valsavik.utility.CSSession;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Crontab lines come from table cs_jcrontab, one row per line, in id_jcrontab order.
 */
public class DbCrontabSource implements CrontabSource {
    private static final String[] NOTHING = new String[0];

    private String[] crontabStrings = NOTHING;

    private CSPrjContext ctxt;

    public DbCrontabSource(CSPrjContext ctxt) {
        this.ctxt = ctxt;
    }

    public synchronized String[] getCrontabStrings() {
        CSSession wk = new CSSession(ctxt, -100);
        Connection con = wk.getConnection();
        // Without a connection the result is empty, and the cached array is left as it was.
        if(con==null)
            return NOTHING;
        
        try {
            List lines = readCrontab(con);
            // The array is reused when the row count is unchanged, so a caller holding the
            // previous result sees its contents replaced.
            if(lines.size() != crontabStrings.length) {
                crontabStrings = new String[lines.size()];
            }
            crontabStrings =(String[]) lines.toArray(
                    crontabStrings);
        } catch (Exception ex) {
            ex.printStackTrace();
            // On any read error the schedule becomes empty rather than keeping the old lines.
            crontabStrings = NOTHING;
        }

        // The connection is closed only when jdbc.dsname is set; otherwise it is left open.
        boolean pooled = CSString.trim(ctxt.getProperty("jdbc.dsname")).length()>0;

        if(con!=null&pooled) {
            try {
                con.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return crontabStrings;
    }

    private List readCrontab(Connection con) throws IOException {
        List lines = new ArrayList();

        ResultSetWrapper rsw = ResultSetWrapper.getInstance(con, "SELECT * FROM cs_jcrontab ORDER BY id_jcrontab", false);
        try {
            while(rsw.next()) {
                String s = CSString.trim(rsw.getString("cmd_jcrontab"));
                lines.add(s);
            }
        } finally {
            rsw.close();
        }
        return lines;
    }
}
