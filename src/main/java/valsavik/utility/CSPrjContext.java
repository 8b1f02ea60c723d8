package valsavik.utility;

import valsavik.db.client.CSDbProvider;
import valsavik.db.client.CSFintoServerSelect;
import valsavik.generatore.utility.Infoddele;
import valsavik.lang.CSString;
import valsavik.lang.csuti;
import valsavik.log.Log;
import valsavik.web.SessionLibrary;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;

public class CSPrjContext {

    private Hashtable ddeleTable;
    private Properties props;
    private String localeName;
    private String name;
    private ClassLoader appClassLoader;
    private PropertyResourceBundle localStrings;
    private PropertyResourceBundle actions;
    private PropertyResourceBundle fields;
    private Hashtable dbProviders = new Hashtable ();

    /**
     * Costruttore.
     * @param iniFileName nome del file .ini di configurazione
     */
    public CSPrjContext (String iniFileName){

        try {
            props = csuti.getIniProps (iniFileName);
        } catch (IOException ex) {
            Log.error (ex);
            throw new RuntimeException ("CSPrjContext() > impossibile leggere "+iniFileName+": "+ex.getMessage ());
        }
        init ();
    }

    /**
     * Costruttore.
     * @param iniData reader da cui leggere il file .ini di configurazione
     */
    public CSPrjContext (Reader iniData){
        props = csuti.getIniProps (iniData);
        init ();
    }

    /**
     * Costruttore.
     * @param iniData reader da cui leggere il file .ini di configurazione
     * @param appClassLoader classloader utilizzato per accedere alle risorse (*.properties)
     */
    public CSPrjContext (Reader iniData, ClassLoader appClassLoader){
        this.appClassLoader = appClassLoader;
        props = csuti.getIniProps (iniData);
        init ();
    }

    /**
     * Costruttore.
     * @param props properties da utilizzare per la configurazione
     */
    public CSPrjContext (Properties props){
        this.props = props;
        init ();
    }

    private void init (){

        name = props.getProperty ("misc.project");
        if (appClassLoader == null){
            appClassLoader = this.getClass ().getClassLoader ();
            Log.debug ("*** ClassLoader non specificato nel costruttore di CSPrjContext: utilizzo "+appClassLoader);
        }
        reloadBundles ();
        dbProviders.put ("", new CSDbProvider (this));
        // le select del client e i messaggi senza sessione usano il provider dell'ultimo contesto
        CSFintoServerSelect.dbProvider = getDbProvider ();

        try {
            ObjectInputStream ois = new ObjectInputStream (
                appClassLoader.getResourceAsStream (name+"/modello/ListDdele.ser"));
            try {
                ddeleTable = (Hashtable) ois.readObject ();
            } finally {
                ois.close ();
            }
            Log.debug ("Letto "+name+"/modello/ListDdele.ser  hc="+ddeleTable.hashCode ());
        } catch (Exception ex){
            Log.debug ("Non trovo ListDdele.ser, carico la classe "+name+".modello.ListDdele");
            try {
                ddeleTable = (Hashtable) Class.forName (name+".modello.ListDdele", true, appClassLoader).getField ("ht").get (null);
                Log.debug ("Caricata classe "+name+".modello.ListDdele  hc="+ddeleTable.hashCode ());
            } catch (Exception exx){
                Log.error (exx);
                throw new RuntimeException ("CSPrjContext.init() > "+ex.getMessage ());
            }
        }
    }

    /**
     * Ricarica i bundle per la localizzazione delle stringhe a partite dalle properties/i18n/bundlename_locale....
     */
    public void reloadBundles (){

        localeName = getProperty ("misc.locale");

        if (localeName == null || localeName.length ()==0){
            Log.warn ("***** WARNING: proprietà misc.locale non impostata in csj.ini *****");
            return;
        }

        localStrings = loadBundle ("StringBundle", localeName);
        actions = loadBundle ("Actions", localeName);
        fields = loadBundle ("Fields", localeName);
    }

    public String getLocaleName (){ return localeName; }
    public InputStream loadBundleIS (String bundleName) {
	localeName = getProperty ("misc.locale");
        String path = getName ().toLowerCase ()+ "/i18n/"+ bundleName + "_" + localeName + ".properties";
        InputStream is = getAppClassLoader ().getResourceAsStream (path);
        try {
            if (is == null)
                return null;
            return is;
        } catch (Exception ex){
            Log.error (ex);
        }
        return null;
    }

    PropertyResourceBundle loadBundle (String bundleName, String localeName) {

        String path = getName ().toLowerCase ()+ "/i18n/"+ bundleName + "_" + localeName + ".properties";
        InputStream is = getAppClassLoader ().getResourceAsStream (path);
        try {
            if (is == null)
                return null;
            return new PropertyResourceBundle (is);
        } catch (Exception ex){
            Log.error (ex);
        } finally {
            if (is != null){
                try {
                    is.close ();
                } catch (IOException e){
                    Log.error (e);
                }
            }
        }
        return null;
    }

    /**
     * Crea una nuova <tt>CSSession</tt> a partire da questo contesto.
     * La nuova sessione usa una nuova connessione.
     * @param userId userId, 0 se non specificato
     * @return <tt>CSSession</tt>, null in caso di errore di connessione con datasource
     */
    public CSSession createSession (int userId){
        String dsName = getDbProvider ().getDSName ();
        CSSession s = null;

        if (dsName.equals ("")){
            s = new CSSession (this, userId);
        } else {
            PooledCSSession s2 = new PooledCSSession (this, userId);
            try {
                s2.setConnection (CSSession.openConnection (this));
                s2.setUserId (userId);
                s2.lib = new SessionLibrary (s2);
                s = s2;
            } catch (SQLException e){
                Log.error (e);
            }
        }
        return s;
    }

    /**
     * Crea una nuova <tt>CSSession</tt> a partire da questo contesto.
     * La nuova sessione usa la connessione fornita dal chiamante.
     * @param con <tt>Connection</tt> da usare per la nuova sessione
     * @param userId userId, 0 se non specificato
     * @return <tt>CSSession</tt>
    **/
    public CSSession createSession (Connection con, int userId){
        return new CSSession (con, this, userId);
    }

    /**
     * @return le <tt>Properties</tt> di questo contesto.
     */
    public Properties getProperties (){
        return props;
    }

    /**
     * Legge una proprieta' dalle <tt>Properties</tt> di questo contesto.
     * @param key chiave da cercare
     * @return il valore della proprieta' cercata (null se non trovata).
     */
    public String getProperty (String key){
        return props.getProperty (key);
    }

    /**
     * @return il nome del progetto
    */
    public String getName (){ return name; }

    /**
     * @return il <tt>CSDbProvider</tt> di default per questo contesto.
     */
    public CSDbProvider getDbProvider (){
        return getDbProvider (null);
    }

    /**
     * Ritorna il <tt>CSDbProvider</tt> specificato in questo contesto, creandolo se non esiste.
     * @param id identificativo (i.e. nome) del DbProvider.
     * @return il <tt>CSDbProvider</tt> cercato.
    **/
    public CSDbProvider getDbProvider (String id){
        id = CSString.trim (id).toLowerCase ();
        CSDbProvider rv = (CSDbProvider) dbProviders.get (id);
        if (rv == null){
            rv = new CSDbProvider (this, id);
            dbProviders.put (id, rv);
        }
        return rv;
    }

    /**
     * Cerca informazioni sul field specificato nella lista delle ddele.
     * @param fieldName nome del field da cercare.
     * @return oggetto Infoddele con informazioni sul field cercato.
    **/
    public  Infoddele getFieldInfo (String fieldName){
        if (fieldName == null) throw new IllegalArgumentException ("getFieldInfo(): fieldName è null!");
        fieldName = fieldName.toLowerCase ();
        fieldName = fieldName.substring (fieldName.lastIndexOf (46)+1);
        return (Infoddele) ddeleTable.get (fieldName);
    }

    /**
     * @return le stringhe locali del context
     */
    public PropertyResourceBundle getLocalStrings (){
        if (localStrings == null) Log.error ("CSSession: localStrings non impostato! controllare csj.ini e StringBundle_XX.properties sotto i18n!");
        return localStrings;
    }

    /**
     * Ritorna la stringa locale corrispondente all'id passato.
     * @param id
     * @return stringa localizzata, "" (se non ci sono stringhe locali) o "???" (se la chiave non esiste)
     */
    public String getLocalString (String id){
        try {
            return localStrings == null? "" : CSString.trim (localStrings.getString (id));
        } catch (MissingResourceException ex){
            return "???";
        }
    }

    /**
    * @return lista delle descrizioni delle azioni del contesto.
    */
    public PropertyResourceBundle getActions (){
        return actions;
    }

    /**
    * @return lista delle descrizioni dei fields del contesto.
    */
    public PropertyResourceBundle getFields (){
        return fields;
    }

    public ClassLoader getAppClassLoader (){
        return appClassLoader;
    }

}
