/*
 * Collects static helpers shared across the program: building SQL literals and JDBC date escapes,
 * issuing per-key sequence numbers from tab_numeratori, looking up data-dictionary metadata from
 * serialized resources, computing a personal tax code, copying streams and files, and computing
 * Easter Sunday. The counter path runs from getnewtid into _updateNum, which locks the counter
 * row, and falls back to an INSERT when no row exists. The cursor names that path needs come from
 * nextCursorName, whose host prefix is fixed once in the static initializer. Field metadata is
 * cached per project in projectsTable on first use, while table element lists are read from
 * resources on every call. Many helpers log failures and return a neutral value such as "", -1,
 * false or null, while counter and formula errors are wrapped in CSWrappedException.
 */
package valsavik.utility;

import valsavik.db.DBUtils;
import valsavik.db.client.CSFintoServerSelect;
import valsavik.exception.CSWrappedException;
import valsavik.generatore.Ddrec;
import valsavik.generatore.Ddrecdbf;
import valsavik.generatore.Ddrecele;
import valsavik.generatore.Ddreceledbf;
import valsavik.generatore.utility.Infoddele;
import valsavik.generatore.utility.ListDdeleParent;
import valsavik.lang.CSDate;
import valsavik.lang.CSString;
import valsavik.lang.CSType;
import valsavik.lang.csuti;
import valsavik.log.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

@SuppressWarnings("unchecked")
public class CSUtility
{
    public static int npag = 0;

    /**
     * Lookup kinds returned by getLookupType, compared by value, so callers can switch on them.
     */
    public static final short NO_LOOKUP = 0;
    public static final short FAST_LOOKUP = 1;
    public static final short DB_LOOKUP = 2;

    /**
     * Process-wide option map shared by every caller using this class loader; Hashtable
     * synchronizes single get and put calls but rejects null keys and null values.
     */
    protected static Hashtable projectOptions = new Hashtable();

    /**
     * Returns null when the key was never set.
     */
    public static Object getProjectOption(Object key)
    {
        return projectOptions.get(key);
    }

    public static void setProjectOption(Object key, Object value)
    {
        // Checked here so a null key fails with a clear message; a null value still reaches
        // Hashtable.put, which throws NullPointerException.
        if (key == null)
            throw new IllegalArgumentException("CSUtility.getProjectOption(): La chiave specificata è nulla");
        projectOptions.put(key, value);
    }

    protected static ListDdeleParent listDdele;

    /**
     * Cache from project name to its field table (lowercase field name to Infoddele), filled
     * lazily by getFieldInfo and never evicted.
     */
    protected static Hashtable projectsTable = new Hashtable();

    /**
     * Always throws, so callers must name the project through one of the other overloads.
     */
    public static Infoddele getFieldInfo(String fieldName)
    {
        throw new UnsupportedOperationException("*** CSUtility.getFieldInfo() non può essere chiamata in una applicazione web !!!! ***");
    }

    /**
     * Resolves the resources through this class's own loader.
     */
    public static Infoddele getFieldInfo(String project, String fieldName)
    {
        return getFieldInfo(CSUtility.class.getClassLoader(), project, fieldName);
    }

    /**
     * Lowercases the name, drops any qualifier up to the last dot, then looks it up in the
     * project's cached table, loading that table on first use. Returns null when the project loads
     * but has no such field, and throws RuntimeException when the table cannot be loaded at all.
     */
    public static Infoddele getFieldInfo(ClassLoader cl, String project, String fieldName)
    {
        fieldName = fieldName.toLowerCase();
        if (fieldName == null)
        {
            throw new IllegalArgumentException("getFieldInfo(): project o fieldName sono null!");
        }

        // Keeps only the part after the last dot, so "ANAG.ID_Comune", already lowercased, becomes
        // "id_comune"; a name without a dot stays whole because lastIndexOf gives -1 and substring
        // starts at 0.
        fieldName = fieldName.substring(fieldName.lastIndexOf('.') + 1);

        Hashtable ht;

        ht = (Hashtable) projectsTable.get(project);

        // First request for this project: try the serialized table, then the generated class.
        if (ht == null)
        {
            try
            {

                // The path is relative to the loader root, e.g. project "demo" reads
                // demo/modello/ListDdele.ser; a missing resource gives a null stream, the
                // ObjectInputStream constructor then throws, and control moves to the fallback
                // below.
                ObjectInputStream ois = new ObjectInputStream(cl.getResourceAsStream(project + "/modello/ListDdele.ser"));
                try
                {
                    ht = (Hashtable) ois.readObject();
                }
                finally
                {
                    ois.close();
                }
                // Cached only after a complete read, so a failed read leaves the project uncached
                // and the next call tries again.
                projectsTable.put(project, ht);
            }
            catch (Exception ex)
            {
                Log.debug("Non trovo ListDdele.ser, carico la classe " + project + ".modello.ListDdele");
                try
                {
                    // Fallback: reads the public static field ht of project.modello.ListDdele,
                    // initializing that class through the given loader.
                    ht = (Hashtable) Class.forName(project + ".modello.ListDdele", true, cl).getField("ht").get(null);
                    // A shallow clone is cached, so later changes to the class's own Hashtable do
                    // not reach the cache; this first call still answers from the uncloned table.
                    projectsTable.put(project, ht.clone());
                }
                catch (Exception exx)
                {
                    Log.error(exx);
                    // Both sources failed; the caller gets an unchecked exception rather than
                    // null.
                    throw new RuntimeException("CSUtility.getFieldInfo() > " + ex.getMessage());
                }
            }
        }
        // Hashtable.get gives null for an unknown field.
        return (Infoddele) ht.get(fieldName);

    }

    /**
     * Returns the element of the named table whose comparison with the trimmed field name
     * succeeds, or null when the table or the field is unknown.
     */
    public static Ddrecele getDdrecele(String prj, String table, String field)
    {
        // Both serialized files are read again on every call, since nothing here caches them.
        Vector v = getDdreceleVector(prj, table);
        if (v == null)
            return null;
        field = field.trim();
        // Ddrecele.equals confronta element_id con la stringa (null se il campo non c'e')
        for (int i = 0; i < v.size(); i++)
            if (v.elementAt(i) != null && v.elementAt(i).equals(field))
                return (Ddrecele) v.elementAt(i);
        return null;
    }

    /**
     * Uses this class's loader to find the resources.
     */
    public static Vector getDdreceleVector(String prj, String table)
    {
        return getDdreceleVector(CSUtility.class.getClassLoader(), prj, table);
    }

    /**
     * Loads the record and element tables, finds the record whose alias matches the trimmed table
     * name ignoring case, and returns the element Vector stored under that record's key. Returns
     * null when no alias matches; any read or cast failure becomes a RuntimeException.
     */
    public static Vector getDdreceleVector(ClassLoader cl, String prj, String table)
    {
        table = table.trim();
        Vector vector = null;
        ObjectInputStream oisRec = null;
        ObjectInputStream oisRecEle = null;

        try
        {
            InputStream is = cl.getResourceAsStream(prj + "/modello/ddrecele.ser");
            oisRecEle = new ObjectInputStream(is);
            // The element table is indexed below with the key found in the record table, so both
            // files must use the same keys.
            Ddreceledbf hashRecEle = (Ddreceledbf) oisRecEle.readObject();
            is = cl.getResourceAsStream(prj + "/modello/ddrec.ser");
            oisRec = new ObjectInputStream(is);
            Ddrecdbf hashRec = (Ddrecdbf) oisRec.readObject();
            String key = null;
            Ddrec r = null;

            // null if no record has the requested alias
            for (Enumeration enumera = hashRec.keys(); enumera.hasMoreElements();)
            {
                key = (String) enumera.nextElement();
                r = (Ddrec) hashRec.get(key);
                // The loop stops at the first record whose alias matches.
                if (r.rec_alias.equalsIgnoreCase(table))
                {
                    vector = (Vector) hashRecEle.get(key);
                    break;
                }
            }
        }

        catch (Exception ex)
        {
            Log.error(ex);
            throw new RuntimeException("Errore nella lettura dei file serializzati (modello/ddrecele.ser; /modello/ddrec.ser)");
        }
        finally
        {
            // Each stream is closed in its own try, so a failure on one still lets the other
            // close; a stream that was never opened makes close throw, and that is only logged.
            try
            {
                oisRec.close();
            }
            catch (Exception ex)
            {
                Log.error(ex);
            }
            try
            {
                oisRecEle.close();
            }
            catch (Exception ex)
            {
                Log.error(ex);
            }
        }
        return vector;
    }

    /**
     * The decoding table takes priority: a field with both tab_decodifica and a '#' in its
     * description is DB_LOOKUP, and a null ele_desc without a table gives NO_LOOKUP. A null
     * fieldInfo is rejected.
     */
    public static short getLookupType(Infoddele fieldInfo)
    {
        if (fieldInfo == null)
            throw new IllegalArgumentException("getLookupType(): fieldInfo is null!");
        if (fieldInfo.tab_decodifica != null)
        {
            return DB_LOOKUP;
        }
        else if (fieldInfo.ele_desc != null)
        {
            if (fieldInfo.ele_desc.indexOf("#") > -1)
                return FAST_LOOKUP;
            else
                return NO_LOOKUP;
        }
        return NO_LOOKUP;
    }


    /**
     * Hex form of the local address, set once in the static initializer and placed in every cursor
     * name this class produces.
     */
    private static String ipPrefix = "";
    /**
     * Read and changed only inside the synchronized nextCursorName.
     */
    private static long cursorNumber;

    static
    {
        // cursor names are prefixed with the local address in hex, or a random value if it is unavailable
        try
        {
           byte[] addr = InetAddress.getLocalHost().getAddress();
           // Each byte is masked to 0..255 and padded to two hex digits: 10 gives "0a" and -1,
           // masked to 255, gives "ff", so a four-byte address yields eight characters.
           for (int i = 0; i < addr.length; i++)
               ipPrefix = ipPrefix + CSString.right("0" + Integer.toHexString(addr[i] & 0x0ff), 2);
        }
        catch (Throwable t)
        {
            Log.error(t);
            // The fallback prefix is the hex of a random long, up to 16 characters and without
            // leading zeros.
            Random rnd = new Random(System.currentTimeMillis());
            ipPrefix = Long.toHexString(rnd.nextLong());
        }
        Log.debug("ipPrefix=" + ipPrefix);
        
        cursorNumber = 0;
    }

    /**
     * Synchronized so concurrent callers in this class loader never get the same number; the first
     * name carries 1, and after Long.MAX_VALUE the counter restarts at 0.
     */
    public static synchronized String nextCursorName()
    {
        if (cursorNumber == Long.MAX_VALUE)
            cursorNumber = 0;
        else
            cursorNumber++;
        // With an eight-digit prefix P and counter 26 the name is "SS" + P + "_1a".
        return "SS" + ipPrefix + "_" + Long.toHexString(cursorNumber);
    }



    /**
     * Reads the counter row under a row lock and writes back the value plus one, or minus one when
     * reverse is set. "Q" takes the lock with the UPDLOCK and ROWLOCK hints and the other types
     * with FOR UPDATE. The lock lasts until the caller's transaction ends, so two callers on the same
     * cod_num never read the same value. When no row exists for cod_num it returns -1 and writes
     * nothing.
     */
    private static int _updateNum(Connection con, String cod_num, String dbType, boolean reverse) throws Exception
    {
        Statement st = null;
        Statement st2 = null;
        ResultSet rs = null;

        try
        {
            String sqlup = "SELECT u_numero FROM tab_numeratori";
            // For "Q" and cod_num "ORD" the query reads SELECT u_numero FROM tab_numeratori WITH
            // (UPDLOCK, ROWLOCK) WHERE cod_num = 'ORD'.
            if( dbType.equalsIgnoreCase("Q"))
                sqlup = sqlup + " WITH (UPDLOCK, ROWLOCK) WHERE cod_num = " + sqls(cod_num);
            else
            {
                sqlup = sqlup + " WHERE cod_num = " + sqls(cod_num) + " FOR UPDATE";
                // The column list after FOR UPDATE is added for every type except M, H2 and P; F
                // then also gets WITH LOCK, giving "... FOR UPDATE OF u_numero WITH LOCK".
                if( !dbType.equalsIgnoreCase("M") && !dbType.equalsIgnoreCase("H2") && !dbType.equalsIgnoreCase("P"))
                    sqlup = sqlup + " OF u_numero";
                if( dbType.equalsIgnoreCase("F"))
                    sqlup = sqlup + " WITH LOCK";
            }

            int u_num = -1;
            st = con.createStatement();

            // By default the UPDATE finds the row again by its key.
            String upWhere = " WHERE cod_num=" + sqls(cod_num);
            // For S, S6 and Q the UPDATE is positioned on the locked row through a named cursor,
            // so the name must be set on st before the SELECT runs.
            if( dbType.equalsIgnoreCase("S") || dbType.equalsIgnoreCase("S6") || dbType.equalsIgnoreCase("Q"))
            {
                String s = CSUtility.nextCursorName();
                st.setCursorName(s);
                upWhere = " WHERE CURRENT OF " + s;
            }

            try
            {
                // A 20-second limit; any error from setting it is ignored and the query runs
                // without one.
                st.setQueryTimeout(20);
            }
            catch (Throwable _t){}

            rs = st.executeQuery(sqlup);
            // Only the first row is used; with no row u_num stays -1 and nothing is written.
            if (rs.next() == true)
            {
                if (reverse)
                {
                    u_num = rs.getInt(1);
                    u_num = u_num - 1;
                    // The decrement stops at 0, so a stored 0 is written back as 0.
                    if (u_num < 0)
                        u_num = 0;
                }
                else
                {
                    u_num = rs.getInt(1);
                    u_num = u_num + 1;
                }
                sqlup = " UPDATE tab_numeratori SET u_numero=" + u_num + upWhere;

                // A second statement is needed because running another statement on st would close
                // the result set whose cursor the positioned UPDATE refers to.
                st2 = con.createStatement();

                try
                {
                    st2.setQueryTimeout(20);
                }
                catch (Throwable _t){}

                st2.executeUpdate(sqlup);
            }
            return u_num;
        }
        finally
        {
            // Closed only after the UPDATE, keeping the cursor open while the UPDATE still uses
            // it.
            close(rs, st);
            close(null, st2);
        }
    }


    /**
     * Takes the database type from the global provider and always increments.
     */
    public static int getnewtid(Connection con, String cod_num)
    {
        return getnewtid(con, cod_num, CSFintoServerSelect.dbProvider.getDbType(), false);
    }

    public static int getnewtid(CSSession session, String cod_num, boolean reverse)
    {
        return getnewtid(session.getConnection(), cod_num, session.getContext().getDbProvider().getDbType(), reverse);
    }

    /**
     * Database type comes from the session's provider; never decrements.
     */
    public static int getnewtid(CSSession session, String cod_num)
    {
        return getnewtid(session, cod_num, session.getContext().getDbProvider().getDbType());
    }

    public static int getnewtid(CSSession session, String cod_num, String db_type)
    {
        return getnewtid(session.getConnection(), cod_num, db_type, false);
    }

    /**
     * Returns the next value for cod_num, creating the counter at 1 when _updateNum finds no row.
     * Any failure rolls back the whole connection, so work the caller did earlier in the same
     * transaction is undone, and is rethrown as CSWrappedException.
     */
    public static int getnewtid(Connection con, String cod_num, String dbType, boolean reverse)
    {
        Statement st = null;
        try
        {
            int u_num = _updateNum(con, cod_num, dbType, reverse);
            if (u_num == -1)
            {
                // A new counter starts at 1 whether or not reverse is set.
                u_num = 1;
                // The INSERT names no columns, so it depends on the table's column order being
                // cod_num, then u_numero.
                String s = "INSERT INTO tab_numeratori VALUES (" + CSUtility.sqls(cod_num) + "," + u_num + ")";
                try
                {
                    st = con.createStatement();
                    st.execute(s);
                }
                catch (SQLException ex)
                {
                    // the counter was probably created concurrently: update it instead
                    close(null, st);
                    // If the retry still finds no row, -1 goes back to the caller.
                    u_num = _updateNum(con, cod_num, dbType, reverse);
                }
                finally
                {
                    close(null, st);
                }
            }
            return u_num;
        }
        catch (Exception ex)
        {
        	if(ex instanceof SQLException) CSFintoServerSelect.checkSQLException((SQLException)ex);
            try
            {
                con.rollback();
            }
            catch (Throwable t)
            {
            	if(t instanceof SQLException) CSFintoServerSelect.checkSQLException((SQLException)t);
                Log.error(t);
            }

            throw new CSWrappedException(ex);
        }
    }

    /**
     * The numeric overloads give plain Java text, e.g. 2.5f gives "2.5" and the double 1e10 gives
     * "1.0E10".
     */
    public static String sqlmake(int val)
    {
        return Integer.toString(val);
    }

    public static String sqlmake(short val)
    {
        return Short.toString(val);
    }

    public static String sqlmake(float val)
    {
        return Float.toString(val);
    }

    public static String sqlmake(double val)
    {
        return Double.toString(val);
    }

    public static String sqlmake(long val)
    {
        return Long.toString(val);
    }

    /**
     * Dispatches on CSType: strings go through csuti.sqls, dates become JDBC {d '...'} escapes,
     * and boxed numbers give their toString. An unsupported type is logged, and both it and any
     * other unmatched type yield the text "-1".
     */
    public static String sqlmake(Object obj)
    {

        switch (CSType.getCSType(obj))
        {
            case -1:
                Log.warn("tipo di dati non supportato nella java.lang.CSType");
                break;
            case CSType.STRING:
                String str = (String) obj;
                return csuti.sqls(str);

            case CSType.INTEGER:
                return ((Integer) obj).toString();

            case CSType.SHORT:
                return ((Short) obj).toString();

            case CSType.DOUBLE:
                return ((Double) obj).toString();

            case CSType.FLOAT:
                return ((Float) obj).toString();

            case CSType.DATE:
                Date data_app = (Date) obj;
                return ConvertDate(data_app);

            case CSType.SQLDATE:
                java.sql.Date sqldata = (java.sql.Date) obj;
                // Rebuilt as java.util.Date from the millisecond value before formatting.
                Date utildata = new Date(sqldata.getTime());
                return ConvertDate(utildata);

            default:
                break;
        }
        return (new Integer(-1)).toString();
    }

    /**
     * Quotes a value as an SQL string literal by doubling single quotes, so it's becomes 'it''s'.
     * Dates are first formatted by CSDate.getDate. A null obj throws NullPointerException, because
     * instanceof is false and toString is then called.
     */
    public static String sqls(Object obj)
    {
        String str;
        if (obj instanceof Date)
            str = CSDate.getDate((Date) obj);
        else
            str = obj.toString();

        str = csuti.replace(str, "'", "''");
        return "'" + str + "'";
    }

    /**
     * Turns a date given as text, java.util.Date or java.sql.Date into a {d 'yyyy-MM-dd'} escape;
     * any other type, or text that fails normalisation, checking or parsing, gives "".
     */
    public static String sqld(Object obj)
    {
        if (obj instanceof String)
        {
            String strdate = (String) obj;
            strdate = CSDate.getDate(strdate);
            if (strdate == null)
                return "";
            strdate = CSDate.CheckDate(strdate);
            if (strdate == null)
                return "";
            // The text is parsed as dd/MM/yyyy; SimpleDateFormat is lenient by default, so
            // out-of-range parts roll over instead of failing.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            try
            {
                return ConvertDate(sdf.parse(strdate));
            }
            catch (ParseException ex)
            {
                return "";
            }
        }

        if (obj instanceof Date)
        {
            Date data_app = (Date) obj;
            return ConvertDate(data_app);
        }
        if (obj instanceof java.sql.Date)
        {
            java.sql.Date sqldata = (java.sql.Date) obj;
            Date utildata = new Date(sqldata.getTime());

            return ConvertDate(utildata);
        }

        return "";
    }

    /**
     * Produces a JDBC date escape: the quoted parts of the pattern are literal text, so the output
     * is {d 'yyyy-MM-dd'} with the date filled in, in the default time zone.
     */
    public static String ConvertDate(Date utildata)
    {

        SimpleDateFormat sdf = new SimpleDateFormat("'{d '''yyyy-MM-dd'''}'");
        return sdf.format(utildata);
    }

    /**
     * Looks up the birthplace code for id_comune_nascita and passes it to the five-argument
     * overload. Returns "" when the lookup yields no row. On SQLException it logs and goes on with
     * an empty code, which then fails the length check there (3+3+5 is 11 characters, below 15)
     * and also yields "".
     */
    public static String codfiscale(Connection mycon, String cognome, String nome, String sesso, Date data_nascita,
        String id_comune_nascita)
    {
        Statement myst = null;
        ResultSet myrs = null;
        String cod_fisc_com = "";

        try
        {
            myst = mycon.createStatement();
            String sqlcmd = "SELECT codfisc FROM v_comune WHERE id_comune = " + sqls(id_comune_nascita);
            // execute returns false when the statement produced an update count rather than rows.
            if( !myst.execute(sqlcmd))
            {
                return "";
            }
            myrs = myst.getResultSet();
            if (myrs.next())
            {
                cod_fisc_com = CSString.trim(myrs.getString(1));
            }
            else
            {
                return "";
            }

        }
        catch (SQLException e)
        {
            Log.error(e);
        }
        finally
        {
            close(myrs, myst);
        }

        return codfiscale(cognome, nome, sesso, cod_fisc_com, data_nascita);

    }

    /**
     * Builds the code in the layout of the Italian fiscal code: three letters from the surname,
     * three from the first name, five for birth date and sex, the birthplace code, then a check
     * letter. Only A to Z count after upper-casing, so spaces, apostrophes and accented letters
     * are skipped. Any exception, such as an empty sesso, is logged and turned into "".
     */
    public static String codfiscale(String cognome, String nome, String sesso, String cod_fisc_com, Date data_nascita)
    {
        try
        {
            String codice_fiscale = "";
            // Values for the odd positions of the check letter, indexed 0..9 for digits and 0..25
            // for letters.
            int[] cod_disp = { 1, 0, 5, 7, 9, 13, 15, 17, 19, 21, 2, 4, 18, 20, 11, 3, 6, 8, 12, 14, 16, 10, 22, 25, 24, 23 };
            // Month letters indexed by month minus one: month 1 gives A, month 12 gives T.
            String cod_mese = "ABCDEHLMPRST";
            String data_appo = CSDate.getDate(data_nascita, "dd-MM-yyyy");
            int indice;
            int giorno;
            int mese;
            char str_char;

            String voccogn = "";
            String concogn = "";
            String vocnome = "";
            String connome = "";
            int ncc = 0;
            int nvc = 0;
            int ncn = 0;
            int nvn = 0;
            int voc = 0;
            int car = 0;
            int sd, sp;

            cognome = cognome.toUpperCase();
            // Splits the surname letters into vowels and consonants, each kept in order.
            for (indice = 0; indice < cognome.length(); indice++)
            {
                str_char = cognome.charAt(indice);
                if ((str_char >= 'A') && (str_char <= 'Z'))
                {
                    if (str_char == 'A')
                        voc = 1;
                    else if (str_char == 'E')
                        voc = 1;
                    else if (str_char == 'I')
                        voc = 1;
                    else if (str_char == 'O')
                        voc = 1;
                    else if (str_char == 'U')
                        voc = 1;
                    else
                        voc = 0;
                    if (voc == 1)
                    {
                        nvc++;
                        voccogn = voccogn + cognome.substring(indice, indice + 1);
                    }
                    else
                    {
                        ncc++;
                        concogn = concogn + cognome.substring(indice, indice + 1);
                    }
                }
            }

            // Surname rule: consonants first, then vowels, padded with X to three letters; "NEGRA"
            // gives NGR, "FO" gives FOX, and a surname with no letters makes the whole result "".
            switch (ncc)
            {
                case 0:
                    switch (nvc)
                    {
                        case 0:
                            return "";

                        case 1:
                            codice_fiscale = codice_fiscale + voccogn.substring(0, 1);
                            codice_fiscale = codice_fiscale + "X";
                            codice_fiscale = codice_fiscale + "X";
                            break;

                        case 2:
                            codice_fiscale = codice_fiscale + voccogn.substring(0, 1);
                            codice_fiscale = codice_fiscale + voccogn.substring(1, 2);
                            codice_fiscale = codice_fiscale + "X";
                            break;

                        default:
                            codice_fiscale = codice_fiscale + voccogn.substring(0, 1);
                            codice_fiscale = codice_fiscale + voccogn.substring(1, 2);
                            codice_fiscale = codice_fiscale + voccogn.substring(2, 3);
                            break;
                    }
                    break;

                case 1:
                    switch (nvc)
                    {
                        case 0:
                            codice_fiscale = codice_fiscale + concogn.substring(0, 1);
                            codice_fiscale = codice_fiscale + "X";
                            codice_fiscale = codice_fiscale + "X";
                            break;

                        case 1:
                            codice_fiscale = codice_fiscale + concogn.substring(0, 1);
                            codice_fiscale = codice_fiscale + voccogn.substring(0, 1);
                            codice_fiscale = codice_fiscale + "X";
                            break;

                        default:
                            codice_fiscale = codice_fiscale + concogn.substring(0, 1);
                            codice_fiscale = codice_fiscale + voccogn.substring(0, 1);
                            codice_fiscale = codice_fiscale + voccogn.substring(1, 2);
                            break;
                    }
                    break;

                case 2:
                    if (nvc > 0)
                    {
                        codice_fiscale = codice_fiscale + concogn.substring(0, 1);
                        codice_fiscale = codice_fiscale + concogn.substring(1, 2);
                        codice_fiscale = codice_fiscale + voccogn.substring(0, 1);
                    }
                    else
                    {
                        codice_fiscale = codice_fiscale + concogn.substring(0, 1);
                        codice_fiscale = codice_fiscale + concogn.substring(1, 2);
                        codice_fiscale = codice_fiscale + "X";
                    }
                    break;

                default:
                    codice_fiscale = codice_fiscale + concogn.substring(0, 1);
                    codice_fiscale = codice_fiscale + concogn.substring(1, 2);
                    codice_fiscale = codice_fiscale + concogn.substring(2, 3);
                    break;
            }

            // The first name gets the same split into vowels and consonants.
            nome = nome.toUpperCase();
            for (indice = 0; indice < nome.length(); indice++)
            {
                str_char = nome.charAt(indice);

                if (((str_char >= 'A') && (str_char <= 'Z')))
                {
                    if (str_char == 'A')
                        voc = 1;
                    else if (str_char == 'E')
                        voc = 1;
                    else if (str_char == 'I')
                        voc = 1;
                    else if (str_char == 'O')
                        voc = 1;
                    else if (str_char == 'U')
                        voc = 1;
                    else
                        voc = 0;
                    if (voc == 1)
                    {
                        nvn++;
                        vocnome = vocnome + nome.substring(indice, indice + 1);
                    }
                    else
                    {
                        ncn++;
                        connome = connome + nome.substring(indice, indice + 1);
                    }
                }
            }

            // Same as the surname rule, except that with four or more consonants the second one is
            // skipped.
            switch (ncn)
            {
                case 0:
                    switch (nvn)
                    {
                        case 0:
                            return ("");
                        case 1:
                            codice_fiscale = codice_fiscale + vocnome.substring(0, 1);
                            codice_fiscale = codice_fiscale + "X";
                            codice_fiscale = codice_fiscale + "X";
                            break;

                        case 2:
                            codice_fiscale = codice_fiscale + vocnome.substring(0, 1);
                            codice_fiscale = codice_fiscale + vocnome.substring(1, 2);
                            codice_fiscale = codice_fiscale + "X";
                            break;

                        default:
                            codice_fiscale = codice_fiscale + vocnome.substring(0, 1);
                            codice_fiscale = codice_fiscale + vocnome.substring(1, 2);
                            codice_fiscale = codice_fiscale + vocnome.substring(2, 3);
                            break;
                    }
                    break;

                case 1:
                    switch (nvn)
                    {
                        case 0:
                            codice_fiscale = codice_fiscale + connome.substring(0, 1);
                            codice_fiscale = codice_fiscale + "X";
                            codice_fiscale = codice_fiscale + "X";
                            break;

                        case 1:
                            codice_fiscale = codice_fiscale + connome.substring(0, 1);
                            codice_fiscale = codice_fiscale + vocnome.substring(0, 1);
                            codice_fiscale = codice_fiscale + "X";
                            break;

                        default:
                            codice_fiscale = codice_fiscale + connome.substring(0, 1);
                            codice_fiscale = codice_fiscale + vocnome.substring(0, 1);
                            codice_fiscale = codice_fiscale + vocnome.substring(1, 2);
                            break;
                    }
                    break;

                case 2:
                    if (nvn > 0)
                    {
                        codice_fiscale = codice_fiscale + connome.substring(0, 1);
                        codice_fiscale = codice_fiscale + connome.substring(1, 2);
                        codice_fiscale = codice_fiscale + vocnome.substring(0, 1);
                    }
                    else
                    {
                        codice_fiscale = codice_fiscale + connome.substring(0, 1);
                        codice_fiscale = codice_fiscale + connome.substring(1, 2);
                        codice_fiscale = codice_fiscale + "X";
                    }
                    break;

                case 3:
                    codice_fiscale = codice_fiscale + connome.substring(0, 1);
                    codice_fiscale = codice_fiscale + connome.substring(1, 2);
                    codice_fiscale = codice_fiscale + connome.substring(2, 3);
                    break;

                default:
                    // four or more consonants: first, third and fourth
                    codice_fiscale = codice_fiscale + connome.substring(0, 1);
                    // Consonants B, C, D, F give BDF: index 1 is skipped.
                    codice_fiscale = codice_fiscale + connome.substring(2, 3);
                    codice_fiscale = codice_fiscale + connome.substring(3, 4);
            }

            // A formatted date of only two characters gets the fixed filler 00X00 instead of date
            // digits.
            if (data_appo.length() == 2)
                codice_fiscale = codice_fiscale + "00X00";
            else
            {
                // Characters 8 and 9 of dd-MM-yyyy are the last two digits of the year.
                codice_fiscale = codice_fiscale + data_appo.substring(8,10);
                mese = Integer.parseInt(data_appo.substring(3,5));
                codice_fiscale = codice_fiscale + cod_mese.substring(mese - 1, mese);
                giorno = Integer.parseInt(data_appo.substring(0, 2));
                // A sesso starting with F adds 40 to the day, so day 5 becomes 45; otherwise it is
                // padded to 05.
                if (sesso.substring(0, 1).equals("F"))
                    giorno = giorno + 40;
                if (giorno < 10)
                    codice_fiscale = codice_fiscale + "0";
                codice_fiscale = codice_fiscale + Integer.toString(giorno).trim();
            }

            // The birthplace code is appended as given, without checking its length.
            codice_fiscale = codice_fiscale + cod_fisc_com;

	  		sd = 0;
	  		sp = 0;
	  		// The check letter needs at least 15 characters; anything past the 15th is ignored by
	  		// the loops, and the letter is appended after it.
	  		if(codice_fiscale.length() < 15)
	  			return "";

			// control character: odd positions through cod_disp, even positions by plain value
			for (indice = 1; indice < 16; indice += 2)
            {
    			// Odd positions (characters 1, 3 and so on to 15, indexes 0 to 14): a digit maps
    			// to 0..9 and a letter to 0..25, then through cod_disp.
    			car = codice_fiscale.charAt(indice - 1)
    					+ 0;
				if( car < 64 )
    				car -= 48;
				else
    				car -= 65;
    			sd += cod_disp[car];
            }

			// Even positions (characters 2, 4 and so on to 14) add their plain value, 0..9 for a
			// digit or 0..25 for a letter; the loop starts at 2.
			for (indice =
       		 Integer. valueOf("2").intValue();indice < 15;indice += 2)
            {
    			car = codice_fiscale.charAt(indice - 1)
    					+ 0;
				if( car < 64 )
    				car -= 48;
				else
    				car -= 65;
    			sp += car;
            }


       		// The total modulo 26 picks the letter: a total of 57 gives 5, so the check letter is
       		// F.
       		car = (sp+sd) %26;
       		car += 65;
       		codice_fiscale = codice_fiscale + (char) car;

            return codice_fiscale;
        }
        catch (Exception ex)
        {
            Log.error(ex);
            return "";
        }
    }

    /**
     * Writes each piece between '*' separators on its own line; StringTokenizer drops empty
     * pieces, so "a**b" writes two lines, a and b, and a string of only '*' writes nothing. The
     * writer is not flushed.
     */
    public static void WriteBlock(BufferedWriter bw, String stringa) throws IOException
    {
        StringTokenizer st = new StringTokenizer(stringa, "*");
        while (st.hasMoreTokens())
        {
            String s = st.nextToken();
            bw.write(s, 0, s.length());
            bw.newLine();
        }
    }


    public static void WriteBlock(String stringa, String separatore)
    {
        StringTokenizer st = new StringTokenizer(stringa, separatore);
        while (st.hasMoreTokens())
        {
            st.nextToken();
        }
    }

    /**
     * Flushes after every line so the output is visible at once; write below leaves flushing to
     * the caller.
     */
    public static void writeln(BufferedWriter bw, String s) throws IOException
    {
        bw.write(s, 0, s.length());
        bw.newLine();
        bw.flush();
    }

    public static void write(BufferedWriter bw, String s) throws IOException
    {
        bw.write(s, 0, s.length());
    }

    /**
     * Display widths for three SQL type names, matched ignoring case; any other type gives "0".
     */
    public static String SetType_length(String sqltype)
    {
        if (sqltype.equalsIgnoreCase("DATE"))
            return "10";
        else if (sqltype.equalsIgnoreCase("INTEGER"))
            return "11";
        else if (sqltype.equalsIgnoreCase("SMALLINT"))
            return "6";
        else
            return "0";
    }

    /**
     * Linear search among the vector's Integer elements; an empty vector gives false and a
     * non-Integer element throws ClassCastException.
     */
    public static boolean IN(int stato_attuale, Vector stati_ammissibili)
    {
        int stato_ammissibile;
        boolean find = false;

        for (int i = 0; i < stati_ammissibili.size(); i++)
        {
            stato_ammissibile = ((Integer) stati_ammissibili.elementAt(i)).intValue();
            if (stato_ammissibile == stato_attuale)
            {
                find = true;
                break;
            }
        }
        return find;
    }

    /* Replaces {d '...'} date literals with parameters bound as java.sql.Date. */
    public static PreparedStatement getPS(Connection con, String s)
    {
        int start, end;
        Vector dates = new Vector();
        // Escapes are cut out in order, so the n-th date becomes parameter n: "a > {d '...'} AND b
        // < {d '...'}" becomes "a >  ?  AND b <  ? " with the two dates bound as parameters 1 and
        // 2.
        while ((start = s.indexOf("{d '")) != -1)
        {
            end = s.indexOf("'}", start);
            // An escape without its closing '} stops the scan and stays in the SQL as written.
            if (end != -1)
            {
                dates.addElement(s.substring(start + 4, end));
                s = s.substring(0, start) + " ? " + s.substring(end + 2);
            }
            else
                break;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        PreparedStatement rv = null;
        try
        {
            rv = con.prepareStatement(s);
            for (int i = 0; i < dates.size(); i++)
            {
                // The text between the quotes must be yyyy-MM-dd; it becomes a java.sql.Date at
                // local midnight.
                java.sql.Date d = new java.sql.Date(sdf.parse(dates.elementAt(i).toString()).getTime());
                rv.setDate(i + 1, d);
            }
        }
        catch (SQLException ex1)
        {
            Log.error(ex1);
            Log.error("Error code: " + ex1.getErrorCode());
            Log.error("SQL statement: " + s);
        }
        catch (Exception ex)
        {
            Log.error(ex);
        }
        // Null when prepareStatement fails; errors are only logged, so callers must check for
        // null.
        return rv;

    }

    /**
     * Delegates to DBUtils.close and returns its result unchanged.
     */
    public static int close(ResultSet rs, Statement st)
    {
        return DBUtils.close(rs, st);
    }

    /**
     * Rewrites every slash and backslash to the platform separator, then adds or drops one
     * trailing separator as asked. With separator /, a\b\ and trailingSep false give a/b. Null
     * gives null, and only one trailing separator is removed.
     */
    public static String getCorrectPath(String path, boolean trailingSep)
    {
        if (path == null)
            return null;
        String rv = "";


        // Falls back to / when the property is absent.
        char sep = System.getProperty("file.separator", "/").charAt(0);
        for (int i=0; i<path.length(); i++)
        {
            char c = path.charAt(i);
            rv = rv + ((c == '\\' || c == '/') ? sep : c);
        }
        if (!rv.endsWith(sep + "") && trailingSep)
            rv = rv + sep;
        else if (rv.endsWith(sep + "") && !trailingSep)
            rv = rv.substring(0, rv.length()-1);
        return rv;
    }


    /**
     * Distinct bits 1, 2, 4 and 8, so several of these flags can be combined in one int with |.
     */
    public final static int CLOSE_OK = 0;
    public final static int CLOSE_RS_NULL = 1;
    public final static int CLOSE_RS_ERR = 2;
    public final static int CLOSE_ST_NULL = 4;
    public final static int CLOSE_ST_ERR = 8;
    /**
     * Mask bits for the close_streams argument of copy; they reuse the values 1 and 2 of the flags
     * above, so the two sets must not be mixed in one mask.
     */
    public final static int CLOSE_INPUT_STREAM = 1;
    public final static int CLOSE_OUTPUT_STREAM = 2;


    /**
     * Copies in 1024-byte chunks until read reports the end of the stream, then closes the streams
     * selected by close_streams, even after a failure. Returns true only when the whole copy
     * finished; errors are logged. The output is flushed only by closing it.
     */
    public static boolean copy(InputStream f_input, OutputStream f_output, int close_streams)
    {
        boolean result = false;
        try
        {
            int len;
            byte[] buf = new byte[1024];
            while ((len = f_input.read(buf)) > 0)
                f_output.write(buf, 0, len);
            result = true;
        }
        catch (Exception e)
        {
            Log.error(e);
        }
        finally
        {
            // A close_streams of 1 closes only the input, 3 closes both, and 0 leaves both open
            // for the caller.
            if ((close_streams & CLOSE_INPUT_STREAM) == CLOSE_INPUT_STREAM)
            {
                try
                {
                    f_input.close();
                }
                catch (Exception e)
                {
                    Log.error(e);
                }
            }
            if ((close_streams & CLOSE_OUTPUT_STREAM) == CLOSE_OUTPUT_STREAM)
            {
                try
                {
                    f_output.close();
                }
                catch (Exception e)
                {
                    Log.error(e);
                }
            }
        }
        return result;
    }

    /**
     * Closes both streams.
     */
    public static boolean copy(InputStream f_input, OutputStream f_output)
    {
        return copy(f_input, f_output, CLOSE_INPUT_STREAM | CLOSE_OUTPUT_STREAM);
    }

    /**
     * Returns false on any failure, without logging; if the destination cannot be opened, the
     * source stream is closed before the error is passed on to the outer catch.
     */
    public static boolean copy(File source, File destination)
    {
        try
        {
            InputStream f_input = new FileInputStream(source);
            OutputStream f_output;
            try
            {
                f_output = new FileOutputStream(destination);
            }
            catch (IOException e)
            {
                f_input.close();
                throw e;
            }
            return copy(f_input, f_output);
        }
        catch (Exception e)
        {
            return false;
        }
    }


    /* Easter Sunday by Gauss's method, with the table of M and n per century. */
    public static java.sql.Date getEaster(int anno)
    {
        int f = 0;
        int M = 0;
        int n = 0;

        // The table covers years 1583 to 2499; for any other year M and n stay 0.
        if (anno >= 1583 && anno <= 1699)
        {
            M = 22;
            n = 2;
        }
        if (anno >= 1700 && anno <= 1799)
        {
            M = 23;
            n = 3;
        }
        if (anno >= 1800 && anno <= 1899)
        {
            M = 23;
            n = 4;
        }
        if (anno >= 1900 && anno <= 1999)
        {
            M = 24;
            n = 5;
        }
        if (anno >= 2000 && anno <= 2099)
        {
            M = 24;
            n = 5;
        }
        if (anno >= 2100 && anno <= 2199)
        {
            M = 24;
            n = 6;
        }
        if (anno >= 2200 && anno <= 2299)
        {
            M = 25;
            n = 0;
        }
        if (anno >= 2300 && anno <= 2399)
        {
            M = 26;
            n = 1;
        }
        if (anno >= 2400 && anno <= 2499)
        {
            M = 25;
            n = 1;
        }
        // Worked case, anno 2000: a1 0, b 5, c 5, d 29, e 3, so f is 54 and the April branch gives
        // day 29+3-9 = 23.
        int a1 = anno % 4;
        int b = anno % 7;
        int c = anno % 19;
        int d = (19 * c + M) % 30;
        int e = (2 * a1 + 4 * b + 6 * d + n) % 7;
        f = 22 + d + e;

        // With d 29 and e 6 the formula gives 26 April; the date is 19 April (1981, 2076).
        if (d == 29 && e == 6)
            return java.sql.Date.valueOf(anno + "-04-19");

        // With d 28, e 6 and c above 10 the result is 18 April instead of the formula's 25 April
        // (f 56).
        if (d == 28 && e == 6 && c > 10)
        {
            return (java.sql.Date.valueOf(anno + "-04-18"));
        }

        // f counts days from 1 March, so up to 31 it is a March day padded to two digits: f 30
        // gives -03-30.
        if (f <= 31)
        {
            return java.sql.Date.valueOf(anno + "-03-" + CSString.right("0" + f,2));
        }
        else
        {
            // Past 31 the April day is f minus 31, written here as d + e - 9.
            long ng = d + e - 9;
            return java.sql.Date.valueOf(anno + "-04-" + CSString.right("0" + ng, 2));
        }
    }



    /**
     * Reads cod_length from the first v_decodifiche row whose field_value equals field_name;
     * returns -1 when there is no row or when any error occurs.
     */
    public static int getFieldNameMaxSize(String field_name, Connection cnn)
    {
        Statement st = null;
        ResultSet rs = null;
        int ret = -1;
        try
        {
            st = cnn.createStatement();
            rs = st.executeQuery("Select cod_length from v_decodifiche where field_value =" + sqls(field_name));
            if (rs.next())
            {
                ret = rs.getInt("cod_length");
            }
        }
        catch (Exception ex)
        {
            Log.error(ex);
            return ret;
        }
        finally
        {
            close(rs, st);
        }
        return ret;
    }






    /* Replaces each quoted code in the formula with its value read by the given select. */
    public static int traduci_formula_reg(Connection con, CSString formula, String select, String campo_formula)
    {

        // Works on a copy of the text; formula.value is replaced only when every code resolves, so
        // on any non-zero return it is unchanged.
        String formula_app = formula.value;

        Statement st = null;
        ResultSet rs = null;

        int pos1 = 0;
        int pos2 = 0;
        String codice_formula = "";
        // Looks for the next opening quote after pos2. Return codes: 3 for a quote without its
        // pair, 2 for an empty value, 1 for a value that is not a number, -1 when the select finds
        // no row, and 0 on success.
        while ((pos1 = formula_app.indexOf("'", pos2)) != -1)
        {
            pos1++;
            if ((pos2 = formula_app.indexOf("'", pos1)) == -1)
                return 3;
            codice_formula = formula_app.substring(pos1, pos2);
            try
            {
                st = con.createStatement();
                // The code is appended as an extra AND condition, so select must already contain a
                // WHERE clause; the value is the first column of the first row.
                rs = st.executeQuery(select + " AND " + campo_formula + " = " + CSUtility.sqls(codice_formula));

                if (rs.next())
                {
                    String valore = CSString.trim(rs.getString(1));

                    if (valore.length() == 0)
                        return 2;
                    try
                    {
                        // Only checks that the value is numeric; the text as read, not the parsed
                        // number, goes into the formula.
                        Double.parseDouble(valore);
                    }
                    catch (Exception e)
                    {
                        return 1;
                    }

                    // Worked case: in 'A1'+'B2' with A1 worth 3.5, pos1 is 1 and pos2 is 3; the
                    // text becomes 3.5+'B2' and pos2 moves to 3, just past the inserted value, so
                    // the next search finds the quote before B2.
                    formula_app = formula_app.substring(0, pos1 - 1) + valore + formula_app.substring(pos2 + 1);
                    pos2 = pos1 - 1 + valore.length();
                }
                else
                    return -1;
            }
            catch (Exception e)
            {
                Log.error(e);
                // Errors end the scan with an unchecked exception instead of a return code; the
                // finally still closes this round's statement.
                throw new CSWrappedException(e);
            }
            finally
            {
                close(rs, st);
            }
        }
        formula.value = formula_app;
        return 0;
    }

    /**
     * Runs three lookups across two projects and discards the results, so it only shows whether
     * the tables load.
     */
    public static void main(String[] args)
    {
        getFieldInfo("softapat", "id_comune");
        CSUtility.getFieldInfo("jcrcc", "id_reparto");
        CSUtility.getFieldInfo("softapat", "rec_telefonici");
    }
}
