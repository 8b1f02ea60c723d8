/*
 * Keeps a registry of open JDBC connections, statements and result sets in three static Hashtables
 * keyed by the underlying JDBC object. The wrapper classes add an entry when they create an object
 * and remove it on close, so what remains in the tables was opened and not closed. Each entry is a
 * NodeValue holding the creating thread's name, the SQL text when known, and a stack trace of the
 * creating call.
 */
package valsavik.db.jdbcwrapper;

import valsavik.log.Log;

import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

public class ControlPanel {
    public static Hashtable connections = new Hashtable();
    public static Hashtable statements = new Hashtable();
    public static Hashtable resultsets = new Hashtable();
    /**
     * Created lazily by getFrame; the registry itself lives only in the static tables.
     */
    static ControlPanel instance = null;
    


    static public ControlPanel getFrame() {
        if (instance == null) instance = new ControlPanel();
        return instance;
    }

    /**
     * Captures the current call stack, drops its first line (the Throwable header) and every frame
     * inside valsavik.db.jdbcwrapper. The result starts at the code that called the wrapper.
     */
    static public String getStackTrace() {
                CharArrayWriter caw = new CharArrayWriter();
                PrintWriter pw = new PrintWriter(caw);
                new Throwable().printStackTrace(pw);
                pw.close();
                BufferedReader br = new BufferedReader(
                    new CharArrayReader(caw.toCharArray()));
                String line;
                String rv = "";
                try {
                    br.readLine();
                    while ((line = br.readLine()) != null) {
                        line = line.trim();
                        if (!line.startsWith("at valsavik.db.jdbcwrapper"))
                            rv += line + System.getProperty("line.separator");
                    }

                    
                } catch (IOException ex) {
                    rv += "Errore nella lettura dello stack";
                    Log.error(ex);
                }
        return rv;
    }


    static public void addConnection(Connection con, String url) {
        // url is not stored; the entry records only the thread name and trace.
        connections.put(con, new NodeValue(Thread.currentThread().getName(),getStackTrace()));
    }

    static public void addStatement(Connection con, Statement st) {
        addStatement(con,st,null);
    }

    /**
     * The connection argument is not stored, and sql shows as null when it is not given.
     */
    static public void addStatement(Connection con, Statement st,String sql) {
        statements.put(st, new NodeValue(Thread.currentThread().getName() + " : " + sql,getStackTrace()));
    }

    static public void addResultSet(Statement st, ResultSet rs) {
         addResultSet(st,rs,null);
    }


    static public void addResultSet(Statement st, ResultSet rs,String sql) {
        resultsets.put(rs, new NodeValue(Thread.currentThread().getName() + " : " + sql,getStackTrace()));
    }


    static public void removeConnection(Connection con) {
        connections.remove(con);
    }

    static public void removeStatement(Statement st) {
        statements.remove(st);
    }

    static public void removeResultSet(ResultSet rs) {
        resultsets.remove(rs);
    }


    static public class NodeValue {
        public  String text;
        public String stackTrace = "";
        NodeValue(String text,String stackTrace) {
            this.text = text;
            this.stackTrace = stackTrace;
        }

        @Override
        public String toString() { return text; }
    }
}
