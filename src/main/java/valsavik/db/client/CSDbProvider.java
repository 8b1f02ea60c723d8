/*
 * Builds the settings for one database connection from properties, which come from an ini file, a
 * project context or a given Properties object. Keys are read under "jdbc." when a JDBC driver is
 * named, or under "db." for an ODBC data source, with an optional connection id inserted after the
 * prefix. The JDBC driver is loaded through the application class loader and registered with
 * DriverManager at most once, tracked in a shared weak map. Credentials may be stored encrypted
 * and are then decrypted. setDb later tunes an open connection according to the configured
 * database type.
 */
package valsavik.db.client;

import valsavik.db.jdbcwrapper.firebird.CSFBDriver;
import valsavik.exception.CSWrappedException;
import valsavik.lang.CSString;
import valsavik.lang.Encryption;
import valsavik.lang.csuti;
import valsavik.log.Log;
import valsavik.utility.CSPrjContext;
import valsavik.utility.CSUtility;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

public class CSDbProvider 
  {
    private String db_source;
    private String user;
    private String pwd;
    private String db_type;
    private String url;
    private String jdbcDriver;
    private String file_ini;
    private String dsName;
    private boolean autoCommit;

    /**
     * Shared by all instances and guarded by synchronizing on it. The keys are either a class
     * loader (for CSFBDriver) or a driver Class. Weak keys do not keep those loaders or classes
     * reachable.
     */
    private static final Map<Object, Boolean> registeredDrivers = new WeakHashMap<Object, Boolean>();

    public CSDbProvider()
    {
    }

    public CSDbProvider(String file_ini)
    {
      init(file_ini);
    }

    public CSDbProvider(CSPrjContext ctxt)
    {
      init(ctxt.getProperties(), ctxt.getAppClassLoader(), null);
    }


    public CSDbProvider(CSPrjContext ctxt, String connId)
    {
      init(ctxt.getProperties(), ctxt.getAppClassLoader(), connId);
    }



    public CSDbProvider(Properties csjProps)
    {
      init(csjProps, null, null);
    }

    public CSDbProvider(Properties csjProps, ClassLoader appClassLoader)
    {
      init(csjProps, appClassLoader, null);
    }


    public void init(Properties csjProps, ClassLoader appClassLoader, String connId)
    {
      if (appClassLoader==null)
        appClassLoader=getClass().getClassLoader();

      // A named connection changes every key. For example, id "Archive" becomes "archive." and the
      // driver is read from "jdbc.archive.driver"; an empty id gives "jdbc.driver".
      connId=CSString.trim(connId).toLowerCase();
      if (connId.length()>0)
        connId+=".";


      // se c'e' db.datasource allora uso le vecchie connessioni via ODBC
      db_source=CSString.trim(csjProps.getProperty("db."+connId+"datasource"));

      // accedo prima alla classe driver per verificare se c'e' una connessione dichiarata 
      jdbcDriver=CSString.trim(csjProps.getProperty("jdbc."+connId+"driver"));

      // At least one of the two properties must be set, and the datasource is used only when no
      // driver is named.
      if(db_source.length()==0 && jdbcDriver.length()==0)
        throw new IllegalArgumentException("Connessione db "+connId+" non impostata nel file csj.ini");

      try 
      {
        if (jdbcDriver.length()>0)
        {
          // This driver is built for a given class loader, so it is registered once per loader
          // rather than once per class.
          if (jdbcDriver.equals(CSFBDriver.class.getName()))
          {
            synchronized (registeredDrivers)
            {
              if (!registeredDrivers.containsKey(appClassLoader))
              {
                // The map check and the registration sit in one synchronized block, so two threads
                // cannot both register for the same key.
                DriverManager.registerDriver(new CSFBDriver(appClassLoader));
                registeredDrivers.put(appClassLoader, Boolean.TRUE);
              }
            }
          }
          else
          {
            // The driver class is initialized through the application class loader, so it may come
            // from the application's own classpath.
            Class c = Class.forName(jdbcDriver, true, appClassLoader);
            synchronized (registeredDrivers)
            {
              if (!registeredDrivers.containsKey(c))
              {
                // Any other driver class is registered once per Class object, using a new instance
                // made with its no-argument constructor.
                DriverManager.registerDriver((Driver)c.newInstance());
                registeredDrivers.put(c, Boolean.TRUE);
              }
            }
          }
          url=csjProps.getProperty("jdbc."+connId+"url");
          // The encrypted form takes precedence, and the plain "user" property is read only when
          // it is absent; the password below follows the same rule.
          user=csjProps.getProperty("jdbc."+connId+"userencrypted");
          if (user==null)
            user=csjProps.getProperty("jdbc."+connId+"user");
          else
            user=Encryption.decrypt("ENCRYPTION_KEY_PLACEHOLDER".toCharArray(), user);

          pwd=csjProps.getProperty("jdbc."+connId+"pwdencrypted");
          if (pwd==null)
            pwd=csjProps.getProperty("jdbc."+connId+"pwd");
          else
            pwd=Encryption.decrypt("ENCRYPTION_KEY_PLACEHOLDER".toCharArray(), pwd);

          db_type=csjProps.getProperty("jdbc."+connId+"dbtype");
          // Only the text "true", in any case, turns autocommit on; a missing or other value
          // leaves it off.
          autoCommit=CSString.trim(csjProps.getProperty("jdbc."+connId+"autocommit")).equalsIgnoreCase("true");

          // The data source name is read only on the JDBC path; the ODBC path below sets it to an
          // empty string.
          dsName=CSString.trim(csjProps.getProperty("jdbc."+connId+"dsname"));
        }
        else  // ODBC
        {
          // ODBC path: a datasource "X" gives url "jdbc:odbc:X", with no JNDI data source name.
          jdbcDriver="sun.jdbc.odbc.JdbcOdbcDriver";
          dsName="";
          // On this path the driver is loaded with the default loader and is not recorded in
          // registeredDrivers.
          Class.forName(jdbcDriver);
          url="jdbc:odbc:"+db_source;

          user=csjProps.getProperty("db."+connId+"userencrypted");
          if (user==null)
            user=csjProps.getProperty("db."+connId+"user");
          else
            user=Encryption.decrypt("ENCRYPTION_KEY_PLACEHOLDER".toCharArray(), user);

          pwd=csjProps.getProperty("db."+connId+"pwdencrypted");
          if (pwd==null)
            pwd=csjProps.getProperty("db."+connId+"pwd");
          else
            pwd=Encryption.decrypt("ENCRYPTION_KEY_PLACEHOLDER".toCharArray(), pwd);

          db_type=csjProps.getProperty("db."+connId+"dbtype");
          autoCommit=CSString.trim(csjProps.getProperty("db."+connId+"autocommit")).equalsIgnoreCase("true");

        }

      }
      catch (Exception ex)
      {
        // A driver that does not load or a credential that does not decrypt leaves the provider
        // unusable, so the failure is thrown.
        Log.error(ex);
        throw new CSWrappedException(ex);
      }
    }

    public void init(String file_ini)
    {
      try
      {
        this.file_ini=file_ini;
        // Reads the ini file as properties and uses this class's own loader and the default
        // connection, with no id.
        init(csuti.getIniProps(file_ini),null, null);
      }
      catch (IOException ex)
      {
        // A file that cannot be read is rethrown wrapped, so the constructor taking a file name
        // fails too.
        throw new CSWrappedException(ex);
      }      
    }

    public String getDriver()
    {
      return jdbcDriver;
    }

    public String getUrl()
    {
      return url;
    }

    public String getDbSource()
    {
      return db_source;
    }

    public String getUser()
    {
      return user;
    }

    public String getPwd()
    {
      // After init this holds the decrypted password whenever the encrypted property was used.
      return pwd;
    }

    public String getDbType()
    {
      return db_type;
    }

    public String getIniFileName()
    {
      // Set only by init(String); providers built from properties or a context return null here.
      return file_ini;
    }

    public boolean getAutoCommit()
    {
      return autoCommit;
    }

    public String getDSName()
    {
      return dsName;
    }

    public void setDb(Connection con)
    {
      // A missing dbtype property leaves db_type null, and then nothing is set. For "I" and "D" without
      // autocommit, the session waits up to 60 seconds on locks and reads with dirty-read
      // isolation.
      if("I".equalsIgnoreCase(db_type) && autoCommit==false)
      {
        try
        {
          _exec(con,"SET LOCK MODE TO WAIT 60");
          _exec(con,"SET ISOLATION TO DIRTY READ");
        }
        catch (SQLException e)
        {
          Log.error(e);
        }
      }
      else if("D".equalsIgnoreCase(db_type) && autoCommit==false)
      {
        try
        {
          _exec(con,"SET LOCK MODE TO WAIT 60");
          _exec(con,"SET ISOLATION TO DIRTY READ");
        }
        catch (SQLException e)
        {
          Log.error(e);
        }
      }
      else if("O".equalsIgnoreCase(db_type))
      {
        //
        // Imposta BINARY order if db = oracle (sempre, anche se autocommit=true)
        //
        try
        {
          // For "O" this runs whatever the autocommit setting. A failure here, as in the branches
          // above, is only logged, so the connection is still used.
          _exec(con,"ALTER SESSION SET NLS_SORT=BINARY");
        }
        catch (SQLException e)
        {
          Log.error(e);
        }
      }
    }
    
    private void _exec(Connection con, String sql) throws SQLException
    {
      Statement st=null;
      try
      {
        // Each command gets its own statement, and the finally block closes it even when execute
        // throws; the SQLException then reaches setDb.
        st=con.createStatement();
        st.execute(sql);
      }
      finally
      {
        CSUtility.close(null, st);
      }
    }
}
