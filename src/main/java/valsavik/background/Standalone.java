package valsavik.background;

import valsavik.lang.CSString;
import valsavik.lang.csuti;
import valsavik.utility.CSPrjContext;
import valsavik.utility.CSSession;
import valsavik.web.ContextUtility;

import java.io.File;
import java.sql.Connection;
import java.util.Properties;

/**
 * Command-line launcher. args[0] goes to csuti.getIniProps. It takes the mutex, optionally
 * redirects output to a log file, opens a database session, then starts the scheduler from a
 * crontab file.
 */
public class Standalone {
    /**
     * Prints CRON_ERR on stdout, the failure counterpart of CRON_OK, then exits with status 1.
     */
    private static void exitWithError(Object msg) {
        System.out.println("CRON_ERR : "+msg.toString());
        System.out.flush();
        if( msg instanceof Throwable )
            ((Throwable)msg).printStackTrace(System.err);
        System.exit(1);
    }

    public static void main(String[] args) {
        try {
            if(args.length<1) {
                exitWithError("Parametro obbligatorio");
            }
            String csj = args[0];

            // arresto dello scheduler alla chiusura
            Runtime.getRuntime().addShutdownHook( new Thread() {
                public void run() {
                    Scheduler.stop(200);
                }
            });

            // INIT
            Properties ini = csuti.getIniProps( csj );

            // mutex
            int lockPort = 11111;
            // The port defaults to 11111; a non-numeric schedula.lockport aborts.
            String sLockP = CSString.trim(ini.getProperty("schedula.lockport"));
            if(sLockP.length()>0) {
                try {
                    lockPort = Integer.parseInt(sLockP);
                } catch(Exception  e) {
                    exitWithError("Valore '" + sLockP + "' non numerico nell'opzione schedula.lockport");
                }
            }

            // The name only labels the mutex, and exclusion is by port. Projects on one host
            // therefore need distinct lock ports.
            String mutexName = CSString.trim(ini.getProperty("schedula.mutexname"));
            if (mutexName.length()==0)
                mutexName = CSString.trim(ini.getProperty("misc.project"));

            GlobalMutex gm = GlobalMutex.acquire(lockPort, "CRON_" + mutexName);
            if (gm == null) {
                exitWithError("Programma gia' in esecuzione.");
            }

            // si sceglie la sorgente della crontab
            String cf = CSString.trim(ini.getProperty("schedula.crontabfile"));
            if (cf.equals(""))
                exitWithError("Opzione schedula.crontabfile non specificata in csj.ini!");

            File crontabFile = new File(cf);
            if (!crontabFile.isFile())
                exitWithError("File '"+crontabFile.getAbsolutePath()+"' non trovato!");

            // Printed before LogWrapper.setup, so this line still reaches the real stdout.
            System.out.println("CRON_OK : Programma avviato, lockPort="+gm.getLockPort());
            System.out.flush();

            // Log
            String logFile = CSString.trim(ini.getProperty("schedula.logfile"));
            if (logFile.length() > 0) {
                // Up to 2 rotating files of 20*1024*1024 = 20971520 bytes, appended across
                // restarts.
                LogWrapper.setup(logFile, 20 * 1024 * 1024, 2, true);
            }

            ini.setProperty("jdbc.dsname", "");
            CSPrjContext ctxt = new CSPrjContext(ini);

            Connection con = CSSession.openConnection(ctxt,true);
            CSSession workSession = new CSSession(con,ctxt,-100);

            TestContextImpl servletContext = new TestContextImpl();
            ContextUtility.setServletContext(servletContext);
            ContextUtility.setCSPrjContext(workSession.getContext());
            ContextUtility.setThreadLocalSession(workSession);

            CrontabSource cs = new FileCrontabSource(crontabFile);
            // Not a daemon, so the scheduler keeps the process alive after main returns.
            Scheduler.start(cs, false);
        } catch (Exception e) {
            exitWithError(e);
        }
    }
}
