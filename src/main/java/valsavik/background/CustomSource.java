package valsavik.background;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jcrontab.data.CrontabEntryBean;
import org.jcrontab.data.CrontabEntryException;
import org.jcrontab.data.CrontabParser;
import org.jcrontab.data.DataNotFoundException;
import org.jcrontab.data.DataSource;

/**
 * DataSource that jcrontab creates from its class name, as set by Scheduler. Entries are rebuilt
 * from Scheduler's CrontabSource on every findAll.
 */
public class CustomSource  implements DataSource {

    private static CrontabParser cp = new CrontabParser();

    /**
     * Shared by all calls on this instance. It is cleared and refilled on each read.
     */
    private Vector cebList = new Vector();

    /**
     * Legge la crontab dalla sorgente configurata nello Scheduler.
     */
    private void readCrontabSource() {
        try {
            // Cleared first so a null source leaves no stale entries. A line that fails to parse
            // is skipped and the other lines are kept.
            cebList.clear();
            String[] crontabStrings = Scheduler.getCrontabSource().getCrontabStrings();
            if (crontabStrings==null) {
                System.out.println("CrontabSource : crontabStrings == null !!");
                return;
            }
            for(int i=0; i<crontabStrings.length; ++i) {
                String cs = crontabStrings[i];

                if (cs==null)
                    continue;
                cs = cs.trim();
                if (cs.length()==0 || cs.startsWith("#"))
                    continue;

                CrontabEntryBean ceb;
                try {
                    if( cs.startsWith("v1|") )
                        ceb = parseV1(cs);
                    else
                        ceb = parseOld(cs);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                if( ceb != null ) {
                    // The id is the index in the source array, so skipped, blank and comment lines
                    // still count. Ids stay the same only while lines keep their positions.
                    ceb.setId(i);
                    cebList.add(ceb);
                }
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Groups are user, label, the five time fields, the task class, and the rest as task
     * arguments. Any tag between "v" and the first "|" matches. Example: "v1|bob||0 3 * * * a.B x
     * y" gives user bob, an empty label, time "0 3 * * *", class a.B and arguments " x y".
     */
    private static final Pattern PATT_V1 =
            Pattern.compile( "^v[^|]+\\|([^|]*)\\|([^|]*)\\|(\\S+\\s+\\S+\\s+\\S+\\s+\\S+\\s+\\S+)\\s+(\\S+)(.*)$");

    private static CrontabEntryBean parseV1(String crontabString) throws CrontabEntryException {
        Matcher m = PATT_V1.matcher(crontabString);
        if(!m.find() ) {
            System.out.println("Stringa crontab v1 '" + crontabString + "' non valida.");
            return null; // linea malformata
        }

        int i = 1;
        String userName     = m.group(i++);
        String label        = m.group(i++);
        String timeSpec     = m.group(i++);
        String taskClass    = m.group(i++);
        String taskArgs     = m.group(i++);

        // Empty user and label become "-" and "CRON", so TaskBridgeV1 always receives three
        // non-empty leading arguments. The example becomes "0 3 * * *
        // valsavik.background.TaskBridgeV1#start a.B bob CRON x y".
        if(userName.length()==0)
            userName = "-";
        if(label.length()==0)
            label="CRON";

        // Porta la stringa come viene interpretata da CrontabBean (non v1)
        String s = timeSpec + " " + "valsavik.background.TaskBridgeV1#start" + " " +
                taskClass + ' '+userName + ' ' + label;
        taskArgs = taskArgs==null?"":taskArgs.trim();
        if(taskArgs.length()>0)
            s += ' '+taskArgs;
        CrontabEntryBean rv = cp.marshall(s);
        setCrontabEntryDefaults(rv);

        return rv;
    }

    /**
     * Turns "0 3 * * * a.B#start bob" into "0 3 * * * valsavik.background.TaskBridge#start
     * a.B bob", so the class runs through TaskBridge. Tokens after Class#method stay in place.
     */
    private static CrontabEntryBean parseOld(String crontabString) throws CrontabEntryException {
        // Modo veloce...
        String s = crontabString.replaceFirst("(\\S+\\s+\\S+\\s+\\S+\\s+\\S+\\s+\\S+\\s+)(\\S+)#(\\S+)","$1valsavik.background.TaskBridge#$3 $2");
        // An unchanged string means no "Class#method" followed the five time fields, and the line
        // is rejected.
        if(s.equals(crontabString)) {
            System.out.println("Stringa crontab '" + crontabString + "' non valida.");
            return null; // linea malformata
        }

        CrontabEntryBean rv = cp.marshall(s);
        setCrontabEntryDefaults(rv);
        return rv;
    }

    /**
     * Lines carry only five time fields, so every entry is set to match any year and to fire at
     * second 0.
     */
    private static void setCrontabEntryDefaults(CrontabEntryBean ceb) throws CrontabEntryException {
        boolean[] bYears    =   new boolean[10];
        cp.parseToken("*", bYears, false);
        ceb.setBYears(bYears);
        ceb.setYears("*");

        boolean[] bSeconds  =   new boolean[60];
        cp.parseToken("0", bSeconds, false);
        ceb.setBSeconds(bSeconds);
        ceb.setSeconds("0");
    }

    public  void remove(CrontabEntryBean[] ceb) throws Exception {
        throw new Exception("Chiamato remove!!!");
    }
    
    /**
     * Writes from jcrontab are ignored; entries come only from the CrontabSource.
     */
    public void store(CrontabEntryBean ceb) throws Exception, DataNotFoundException {
    }

    public void store(CrontabEntryBean[] ceb) throws Exception, DataNotFoundException {
    }

    /**
     * Re-reads the whole source on each lookup and matches with CrontabEntryBean.equals. Throws
     * DataNotFoundException when nothing matches.
     */
    public  synchronized CrontabEntryBean find(CrontabEntryBean ceb) throws CrontabEntryException, DataNotFoundException {
        CrontabEntryBean[] cebra = findAll();
        for(int i=0; i<cebra.length; ++i) {
            if(cebra[i].equals(ceb))
                return (cebra[i]);
        }
        throw new DataNotFoundException("Unable to find :" + ceb);
    }

    /**
     * Every call re-reads the source, so edits take effect on the next refresh.
     */
    public CrontabEntryBean[] findAll() {
        readCrontabSource();
        CrontabEntryBean rv[] = new  CrontabEntryBean[cebList.size()];
        cebList.toArray(rv);
        return rv;
    }

    /**
     * jcrontab always gets this same instance back.
     */
    public DataSource getInstance() {
        return this;
    }
}
