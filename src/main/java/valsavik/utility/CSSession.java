package valsavik.utility;

import valsavik.db.ConnectionFactory;
import valsavik.db.ConnectionVerifier;
import valsavik.db.DBUtils;
import valsavik.db.client.CSDbProvider;
import valsavik.db.client.CSFintoServerSelect;
import valsavik.db.jdbcwrapper.WDriver;
import valsavik.db.jdbcwrapper.firebird.CSFBDriver;
import valsavik.exception.CSWrappedException;
import valsavik.i18n.config.ConfigResourceBundle;
import valsavik.i18n.config.StringBundleMerger;
import valsavik.lang.CSString;
import valsavik.log.Log;
import valsavik.web.SessionLibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;

import javax.naming.InitialContext;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.sql.DataSource;

import lombok.SneakyThrows;

public class CSSession implements HttpSessionBindingListener {

    static {
        try {
            Class.forName("valsavik.db.jdbcwrapper.WDriver");
        } catch (Exception ex) {
            Log.error(ex);
        }
    }
    public SessionLibrary lib;
    private HttpSession httpSession;
    protected CSPrjContext ctxt;
    private int userId;
    private int profId;
    protected Hashtable connections = new Hashtable();
    public final static int CONFIG = 0;
    public final static int SHOW_KEYS = 1;
    public final static int PREVIEW = 2;
    public int status = PREVIEW;
    private String contextPath;
    public PropertyResourceBundle localStrings;
    public PropertyResourceBundle actions;
    public PropertyResourceBundle fields;
    protected String localeName;
    protected volatile boolean closed = false;
    private long lastCheck = 0;

    /**
     *
     * Costruttore
     * @param cnn Connection
     */
    public CSSession(Connection cnn, CSPrjContext ctxt, int userId, int profId, boolean pooled) {

        if (ctxt == null) {
            throw new NullPointerException("CSSession() : Il parametro ctxt non può essere null!");
        }
        this.ctxt = ctxt;
        if (!pooled || cnn != null) {
            connections.put("", cnn == null ? getConnection() : cnn);
        }
        this.userId = userId;
        this.profId = profId;
        if (profId == 0 && !pooled){
            setUserId(userId);
        }
        ctxt.reloadBundles();
        if (!pooled || cnn != null) {
            lib = new SessionLibrary(this);
        }
        localeName = ctxt.getLocaleName();
        localStrings = ctxt.getLocalStrings();
        actions = ctxt.getActions();
        fields = ctxt.getFields();
    }

    /**
     *
     * Costruttore
     * @param con Connection
     * @param userId int
     */
    public CSSession(Connection con, CSPrjContext ctxt, int userId) {

        this(con, ctxt, userId, 0, false);
    }

    /**
     *
     * Costruttore
     * @param con Connection
     */
    public CSSession(Connection con, CSPrjContext ctxt) {
        this(con, ctxt, 0, 0, false);
    }

    /**
     * Costruttore.
     */
    public CSSession(CSPrjContext ctxt) {

        this(null, ctxt, 0, 0, false);
    }

    /**
     * Costruttore.
     */
    public CSSession(CSPrjContext ctxt, int userId, int profId) {

        this(null, ctxt, userId, profId, false);
    }

    /**
     * Costruttore.
     */
    public CSSession(CSPrjContext ctxt, int userId) {

        this(null, ctxt, userId, 0, false);
    }

    /**
     * Costruttore.
     */
    public CSSession(CSPrjContext ctxt, int userId, boolean pooled) {

        this(null, ctxt, userId, 0, pooled);
    }

    /**
     *
     * @return <tt>Connection</tt> associata alla sessione per il dbProvider di default
     */
    public Connection getConnection(){
        return getConnection (null);
    }

    /**
     *
     * @param id identificativo del db provider di cui ottenere la connessione.
     * @return <tt>Connection</tt> associata alla sessione per il dbProvider specificato
     */
    public Connection getConnection(String id) {

        if (closed){
            throw new IllegalStateException ("CSSession : chiamata getConnection() su una sessione già chiusa.");
        }
        id = CSString.trim (id).toLowerCase ();
        Connection con = (Connection) connections.get(id);
        try {
            if (con == null || con.isClosed()) {

                Log.debug("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                Log.debug("+++++                 A   T   T   E   N   Z   I   O   N   E                                ++++");
                Log.debug("+++++               Apro la connessione perche trovata chiusa                              ++++");
                Log.debug("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

                con = openConnection(ctxt, false, id);
                connections.put (id, con);
            }
            return con;   
        } catch (SQLException ex){
            throw new CSWrappedException("[SQL error code: "+ex.getErrorCode ()+"]   " + ex.getMessage(), ex);
        }
    }

    /**
     *
     * @return boolean
     */
    public boolean isConnectionClosed() {

        if (closed){
            throw new IllegalStateException ("CSSession : chiamata getConnection() su una sessione già chiusa.");
        }
        Connection con = (Connection) connections.get("");
        try {
            return con.isClosed();
        } catch (SQLException ex){
            throw new CSWrappedException("[SQL error code: "+ex.getErrorCode ()+"]   " + ex.getMessage(), ex);
        }
    }

    /**
     * Crea una nuova <tt>Connection</tt> utilizzando le caratteristiche di connessione del DbProvider in <tt>ctxt</tt>.
     * @param ctxt <tt>CSPrjContext</tt> attivo
     * @throws SQLException in caso di errore di connessione.
     * @return <tt>Connection</tt> creata
     */
    public static Connection openConnection(CSPrjContext ctxt) throws SQLException {

        return openConnection(ctxt, false, null);
    }

    /**
     * Crea una nuova <tt>Connection</tt> utilizzando le caratteristiche di connessione del DbProvider in <tt>ctxt</tt>.
     * Vengono scritte informazioni riguardanti il driver sul file di log.
     * @param ctxt <tt>CSPrjContext</tt> attivo
     * @param id nome provider
     * @throws SQLException in caso di errore di connessione.
     * @return <tt>Connection</tt> creata
     */
    public static Connection openConnection(CSPrjContext ctxt, String id) throws SQLException {
        return openConnection(ctxt, true, id);
    }

    /**
     * Crea una nuova <tt>Connection</tt> utilizzando le caratteristiche di connessione del DbProvider in <tt>ctxt</tt>.
     * Il parametro log specifica se debbano essere scritte informazioni riguardanti il driver sul file di log.
     * @param ctxt <tt>CSPrjContext</tt> attivo
     * @param log se true vengono scritte informazioni sul driver nel file di log
     * @throws SQLException in caso di errore di connessione.
     * @return <tt>Connection</tt> creata
     */
    public static Connection openConnection(CSPrjContext ctxt, boolean log) throws SQLException {
        return openConnection(ctxt, log, null);
    }

    /**
     * Crea una nuova <tt>Connection</tt> utilizzando le caratteristiche di connessione del DbProvider in <tt>ctxt</tt>.
     * Il parametro log specifica se debbano essere scritte informazioni riguardanti il driver sul file di log.
     * @param ctxt <tt>CSPrjContext</tt> attivo
     * @param log se true vengono scritte informazioni sul driver nel file di log
     * @param id nome provider
     * @throws SQLException in caso di errore di connessione.
     * @return <tt>Connection</tt> creata
     */
    public static Connection openConnection(CSPrjContext ctxt, boolean log, String id) throws SQLException {

        if (ctxt == null) {
            throw new NullPointerException("CSSession.openConnection() : Il parametro ctxt non può essere null!");
        }
        CSDbProvider dbProvider = ctxt.getDbProvider (id);

        Connection rv = null;
        try {
            // carico il driver:
            String drvCls = dbProvider.getDriver();
            ClassLoader ldr = ctxt.getAppClassLoader();
            String dsName = dbProvider.getDSName ();
            if (!dsName.equals ("")){
                try {
                    InitialContext context = new InitialContext();
                    rv = ((DataSource)context.lookup (dsName)).getConnection();
                } catch (Exception e){
                    Log.error (e);
                    throw new SQLException("CSSession.openConnection(): Errore nel lookup del DataSource '" + dsName + "'.\n  (" + e.getMessage() + ")", e);
                }
            } else {

                Driver d;
                if (drvCls.equals ("valsavik.db.jdbcwrapper.firebird.CSFBDriver"))
                    d = new CSFBDriver(ctxt.getAppClassLoader());
                else
                    try {
                        d = (Driver) Class.forName(drvCls, true, ldr).newInstance();
                    } catch (Exception ex) {
                        throw new SQLException("CSSession.openConnection(): Errore nel caricamento del driver jdbc '" + dbProvider.getDriver() + "'.\n  (" + ex.getMessage() + ")");
                    }
                if (dbProvider.getUrl().startsWith("wrapper:"))
                    d = new WDriver(d);
                Properties props = new Properties();
                props.put("user", dbProvider.getUser());
                props.put("password", dbProvider.getPwd());
                rv = d.connect(dbProvider.getUrl(), props);
            }

            if (rv != null){ dbProvider.setDb (rv); }//in ogni caso setto la connessione nel dbprovider
            if (!dbProvider.getAutoCommit()) {
                rv.setAutoCommit(dbProvider.getAutoCommit());
            }

            if (log) {
		CSFintoServerSelect.checkForWarning(rv.getWarnings ());
                DatabaseMetaData dma = rv.getMetaData();
                Log.debug("\nConnected to " + dma.getURL());
                Log.debug("Driver       " + dma.getDriverName());
                Log.debug("Version      " + dma.getDriverVersion());
                Log.debug("");
            }
            return rv;
        } catch (SQLException ex) {
            CSFintoServerSelect.checkSQLException (ex);
            try {
                if (rv != null) rv.close ();
            } catch (SQLException e2){
                //ignora
            }
            throw ex;
        }
    }

    /**
     * Verifica la <tt>Connection</tt> di default e la riapre se necessario.
     * @throws SQLException
     */
    public synchronized void checkConnection() throws SQLException {
	checkConnection ("", "SELECT 1 FROM cs_juser WHERE 1=0");
    }
    /**
     * Verifica la <tt>Connection</tt> di default, non piu' spesso di ogni <tt>minPeriod</tt> millisecondi.
     * @throws SQLException
     */
    public synchronized void checkConnection(int minPeriod) throws SQLException {
        long t = System.currentTimeMillis ();
        if (t - lastCheck > minPeriod){
            try {
                checkConnection ();
            } finally{
                lastCheck = t;
            }
        }
    }

    /**
     * Verifica la <tt>Connection</tt> indicata e la riapre se necessario.
     * @param connId identificativo del db provider
     * @param checkQuery query usata per la verifica della connessione.
     * @throws SQLException
     */
    public synchronized void checkConnection(String connId, final String checkQuery) throws SQLException {

	final String id = CSString.trim (connId).toLowerCase ();
        ConnectionVerifier cver = new ConnectionVerifier(checkQuery, 5, 300);
        Connection verified = cver.checkConnection((Connection) connections.get(id), new ConnectionFactory() {
            public Connection newConnection() throws SQLException {
                return openConnection(ctxt, true, id);
            }
        });
	connections.put (id , verified);
    }

    /**
     *
     * valueBound ...
     * @param arg0 HttpSessionBindingEvent
     */
    public void valueBound(HttpSessionBindingEvent arg0) {

        httpSession = arg0.getSession();
        if (ctxt.getProperty("i18n_config.contextpath") != null) {
            activateI18nConfig ();
            status = CONFIG;
        }
    }

    /**
     *
     * valueUnbound ...
     * @param arg0 HttpSessionBindingEvent
     */
    public void valueUnbound(HttpSessionBindingEvent arg0) {

        close ();
    }

    public HttpSession getHttpSession() {
        return httpSession;
    }

    public CSPrjContext getContext() {
        return ctxt;
    }

    public int getUserId() {

        return userId;
    }

    public int getProfId() {

        return profId;
    }

    public void setUserId(int userId) {

            this.userId = userId;
            profId = 0;
            if (userId != 0) {
                try {
                    profId = DBUtils.intValue(DBUtils.getSingleValue(getConnection(), "SELECT jprof_id FROM cs_juser_prof WHERE user_id="+userId, 1), 0);
                } catch (Throwable t){
                    //ignora (Ma scriviamo sul log!)
                    Log.debug ("CSSession.setUserId() : "+t.getMessage ());
                }
                if (profId == 0) {
                    Log.debug("*** WARNING: l'utente con user_id " + userId + " non è associato ad alcun profilo! ***");
                }
            }
    }

    /**
     * setLocalStrings
     *
     * @param localStrings PropertyResourceBundle
     */
    public void setLocalStrings(PropertyResourceBundle localStrings) {

        this.localStrings = localStrings;
    }

    public String getLocaleName (){ return localeName; }

    public void setLocaleName (String localeName){
        if (localeName == null || localeName.length ()==0){
            throw new IllegalArgumentException ("localeName non può essere vuoto !!!!!!!!!");
        } else {
            this.localeName = localeName;
            reloadBundles ();
        }
    }

    /**
     * Ricarica i bundle per la localizzazione delle stringhe dal context.
     */
    public void reloadBundles (){

        localStrings = ctxt.loadBundle ("StringBundle", localeName);
        actions = ctxt.loadBundle ("Actions", localeName);
        fields = ctxt.loadBundle ("Fields", localeName);
    }

    /**
     * getLocalStrings
     *
     * @return PropertyResourceBundle
     */
    public PropertyResourceBundle getLocalStrings() {
        if (localStrings == null) Log.error ("CSSession: localStrings non impostato! controllare csj.ini e StringBundle_XX.properties sotto i18n!");
        return localStrings;
    }

    /**
     * activateI18nConfig
     */
    public void activateI18nConfig() {
        contextPath = CSString.trim(ctxt.getProperty("i18n_config.contextpath"));
        File fProps = new File(httpSession.getServletContext().getRealPath("/WEB-INF/classes/" + ctxt.getName() + "/i18n/StringBundle_" + getLocaleName() + ".properties"));
        FileInputStream fis = null;
        try {
            StringBundleMerger.merge(
                  new File(httpSession.getServletContext().getRealPath("/WEB-INF/classes/" + ctxt.getName() + "/i18n/StringBundle_MASTER.properties")),
                  fProps, true);
            fis = new FileInputStream(fProps);
            setLocalStrings (new ConfigResourceBundle(fis));
        } catch (IOException ex) {
            Log.error (ex);
        } finally{
            try {
                if (fis != null) fis.close ();
            } catch (IOException ex2){
                Log.error (ex2);
            }
        }
    }

    /**
     * Setta lo stato del contesto.
     * @param status
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Ritorna la stringa locale corrispondente all'id passato utilizzata nel contesto di questa sessione.
     * @param id
     * @return stringa localizzata, "" (se non ci sono stringhe locali) o "???" (se la chiave non esiste)
     */
    public String getLocalString(String id) {

        return CSSession.this.getLocalString(id, status);
    }

    /**
     * Ritorna la stringa locale corrispondente all'id passato utilizzata nel contesto di questa sessione.
     * @param id
     * @return stringa localizzata, "" (se non ci sono stringhe locali) o "???" (se la chiave non esiste)
     */
    public String getLocalString(String id, int status) {

        try {
            String rv = localStrings == null ? "" : CSString.trim(localStrings.getString(id));
            if (status == SHOW_KEYS) {
                return id;
            } else if (status != CONFIG) {
                return rv;
            } else {
                return rv + "<a target=loc href=" + contextPath + "/localize.jsp?key=" + URLEncoder.encode(id) + ">*</a>";
            }
        } catch (MissingResourceException ex) {
            return "???";
        }
    }

    /**
    * Ritorna la lista delle descrizioni delle azioni del contesto.
    * Le ritorna nel contesto di questa sessione
    */
    public PropertyResourceBundle getActions () {
        if (actions == null){
            Log.error ("CSSession: actions non impostata a livello di Session! Verrà caricata la proprietà actions presente nel Context");
            return ctxt.getActions ();
        }
        return actions;
    }

    /**
    * Ritorna la lista delle descrizioni dei fields del contesto.
    * Le ritorna nel contesto di questa sessione
    */
    public PropertyResourceBundle getFields () {
        if (fields == null){
            Log.error ("CSSession: fields non impostata a livello di Session! Verrà caricata la proprietà fields presente nel Context");
            return ctxt.getFields ();
        }
        return fields;
    }

    public boolean isClosed (){
        return closed;
    }

    /**
     * Chiude questa sessione. Piu' precisamente, effettua rollback (se non in autocommit) e chiusura di ogni connessione indicizzata
     * in <tt>connections</tt>, ciascuna operazione con un timeout di 5 secondi.
     */
    @SneakyThrows
    public void close (){

        closed = true;
        synchronized (connections){
            Hashtable cnnClone = new Hashtable (connections);
            for (Iterator it = cnnClone.entrySet ().iterator (); it.hasNext ();) {
                Map.Entry me = (Map.Entry) it.next ();

                final Connection innerCon = (Connection) me.getValue ();

                connections.remove(me.getKey());

                if (!ctxt.getDbProvider (me.getKey ().equals ("PooledCSSession")? "" : (String)me.getKey ()).getAutoCommit()) {

                    TimeoutThread.Response rr = new TimeoutThread (5000){
                        @Override
                        public Object runImpl () throws Throwable{
                            innerCon.rollback ();
                            return null;
                        }
                    }.exec ();
                    if (rr.status == TimeoutThread.TIMEOUT){
                        Log.debug ("]] timeout elapsed during rollback for user "+userId);
                    }
                }
                TimeoutThread.Response rr = new TimeoutThread (5000){
                    @Override
                    public Object runImpl () throws Throwable{
                        innerCon.close ();
                        return null;
                    }
                }.exec ();
                if (rr.status == TimeoutThread.TIMEOUT){
                    Log.debug ("]] timeout elapsed while closing connection for user "+userId);
                }
            }
        }
    }

    /**
     * @see CSSession#close()
     */
    @Override
    public void finalize (){
        close ();
    }

    /**
     * Ritorna una <tt>File</tt> indicante il percorso richiesto.
     * Se <tt>subPath</tt> non e' assoluto viene risolto rispetto alla proprieta' "path.rootdir" del
     * <tt>{@link CSPrjContext}</tt> se definita, altrimenti rispetto al real path dell'applicazione.
     * @param application ServletContext application
     * @param subPath percorso specificato dall'utente.
     * @param create se <tt>true</tt> la directory sotto "path.rootdir" viene creata se non esiste.
     * @return il percorso risolto
     */
    public File getRootDir(ServletContext application, String subPath, boolean create) {

        File fPath;
        if (subPath == null || !(fPath = new File(subPath)).isAbsolute()) {
            String rootDir = getContext ().getProperty ("path.rootdir");
            if (rootDir != null && rootDir.length() != 0){
                fPath = new File (rootDir, subPath == null ? "" : subPath);
                if (create && !fPath.isDirectory() && !fPath.mkdirs()){
                    throw new RuntimeException("Impossibile creare rootDir/subPath: '"+fPath.getAbsolutePath ()+"'");
                }
            } else{
                fPath = new File(application.getRealPath("/"), subPath == null ? "" : subPath);
            }
        }
        return fPath;
    }

}
