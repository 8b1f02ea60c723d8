/*
 * Runs SELECT statements over one static JDBC connection and turns each row into a Vector of typed
 * column objects. getConnection opens the connection lazily from dbProvider's URL and credentials.
 * getFldDefs(stmt) executes a query, keeps the statement and result set on the instance, and
 * stores the column definitions in the static FldDefs under the handle's number. next(handle) must
 * come after it and reads one row per call using those stored definitions. closeConnection commits
 * and closes the shared connection, and the next getConnection reopens it.
 */
package valsavik.db.client;

import valsavik.exception.CSDBException;
import valsavik.log.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Vector;

public class CSFintoServerSelect
{
  public PreparedStatement st;
  public ResultSet rs;
  /**
   * Set once rs reports no more rows; after that, next returns null without calling rs.next again.
   * getFldDefs(stmt) resets it.
   */
  public boolean afterLast = false;
  /**
   * One connection for every instance, opened by getConnection and dropped by closeConnection.
   */
  private static Connection con = null;
  public CSHandle handle;
  /**
   * Indexed by handle number: each element is the Vector of CSDbTblColDef for that handle's query,
   * shared by all instances.
   */
  public static Vector FldDefs = new Vector(); //v. di v. di CSDbTblColDef
  public static CSDbProvider dbProvider;

  // Carica il driver JDBC wrapper
  static {
    // Loading WDriver runs its static block, which registers it with DriverManager. A failure here
    // is logged.
    try {
      Class.forName("valsavik.db.jdbcwrapper.WDriver");
    }
    catch (Exception r) {
      Log.error(r);
    }
  }

  /**
   * Returns true when at least one warning is present and false for null, printing each warning in
   * the chain.
   */
  public static boolean checkForWarning(SQLWarning warn) throws SQLException
  {

      // Controlla se esiste un warning
      boolean rc = false;

      if (warn != null) {
          System.out.println("\n *** Warning ***\n");
          rc = true;
          while (warn != null) {
          System.out.println("SQLState: " + warn.getSQLState());
          System.out.println("Message:  " + warn.getMessage());
          System.out.println("Vendor:   " + warn.getErrorCode());
          System.out.println("");
          warn = warn.getNextWarning();
          }
      }
      return rc;
  }

  public static void checkSQLException(java.sql.SQLException ex)
  {
  	System.out.println("\n*** SQLException caught ***\n");
  	Log.error(ex);
  	while (ex != null) {
  		System.out.println("SQLState: " + ex.getSQLState());
  		System.out.println("Message:  " + ex.getMessage());
  		System.out.println("Vendor:   " + ex.getErrorCode() + "\n");
  		ex = ex.getNextException();
  	}
  }

  /**
   * The connection shared by the selects, opened from dbProvider (set by CSPrjContext) on first use
   * and again once closed.
   */
  public static Connection getConnection() {
    try {
      // A connection is opened only when none is open and dbProvider is set; with no provider the
      // current value, possibly null, is returned. On an SQLException the exception is printed and
      // con is returned as it stands.
      if ((con == null || con.isClosed()) && dbProvider != null)
      {
        con = DriverManager.getConnection(dbProvider.getUrl(), dbProvider.getUser(), dbProvider.getPwd());
        dbProvider.setDb(con);
        con.setAutoCommit(dbProvider.getAutoCommit());
      }
    }
    catch (SQLException ex)
    {
      checkSQLException(ex);
    }
    return con;
  }

  /**
   * Opens stmt on the shared connection and returns its column definitions; null if it fails.
   */
  public Vector getFldDefs(String stmt)
  {
      try {
          st = getConnection().prepareStatement(stmt);
          rs = st.executeQuery();
          // Cleared so that next reads the new result set instead of reporting the end of the old
          // one.
          afterLast = false;
      }
      catch (SQLException ex)
      {
          checkSQLException(ex);
          return null;
      }
      return getFldDefs();
  }

  public Vector getFldDefs()
  {
      Vector fdef       = null;
      ResultSetMetaData rsmeta = null;

      try {
          rsmeta = rs.getMetaData();
          fdef  = new Vector();    /// v. di CSDbTblColDef
          // VARCHAR keeps its display size. NUMERIC, DECIMAL and DOUBLE become DOUBLE when the
          // scale is above zero and INTEGER otherwise, and every other type is kept as reported.
          // Example: NUMERIC of scale 2 gives DOUBLE, and NUMERIC of scale 0 gives INTEGER.
          for (int i = 1; i <= rsmeta.getColumnCount(); i++)
          {
              int colType = rsmeta.getColumnType(i);

              if (colType == java.sql.Types.VARCHAR)
                  fdef.addElement(new CSDbTblColDef(rsmeta.getColumnName(i),colType,rsmeta.getColumnDisplaySize(i)));
              else if (colType != java.sql.Types.NUMERIC && colType != java.sql.Types.DECIMAL && colType != java.sql.Types.DOUBLE)
                  fdef.addElement(new CSDbTblColDef(rsmeta.getColumnName(i),colType));
              // numerici: con decimali DOUBLE, altrimenti INTEGER
              else if (rsmeta.getScale(i) > 0)
                  fdef.addElement(new CSDbTblColDef(rsmeta.getColumnName(i),java.sql.Types.DOUBLE));
              else
                  fdef.addElement(new CSDbTblColDef(rsmeta.getColumnName(i),java.sql.Types.INTEGER));
          }

      }
      catch (SQLException e)
      {
        // On a metadata error fdef is null or partly filled, and it is still stored and returned
        // below.
        Log.debug("errore nella lettura MetaDati");
      }

      // A handle number at or beyond the size appends at the end, and a smaller one replaces its
      // slot. Example: with 2 entries, handle 1 replaces index 1 and handle 2 appends as index 2.
      if (handle.num_handle >= FldDefs.size())
        FldDefs.addElement(fdef);
      else
        FldDefs.setElementAt(fdef, handle.num_handle);
      return fdef;
  }

  public Vector next(CSHandle handle) throws CSDBException, SQLException
  {
      int i;
      Vector fldValues = null;

      // non arriva mai effettivamente alla fine del dataset
      // quindi controllo.
      if(afterLast==true || !rs.next())
      {
          afterLast = true;
      }
      else
      {
          fldValues = new Vector();
          // Needs the definitions stored by getFldDefs under this handle; definition i is read
          // from result column i+1.
          Vector fldDefs = (Vector)FldDefs.elementAt(handle.num_handle);

          for(i = 0; i < fldDefs.size(); i++)
          {
              CSDbTblColDef def = (CSDbTblColDef)fldDefs.elementAt(i);
              CSDbTblCol fld;
              switch(def.fldType)
              {
                case java.sql.Types.CHAR :
                case java.sql.Types.VARCHAR:
                case java.sql.Types.LONGVARCHAR:                  
                  fld = new CSDbTblColVARCHAR();
                  String s = rs.getString(i+1);
                  fld.setString(s==null?s:s.trim());
                  break;
                   
                case java.sql.Types.DECIMAL:
                case java.sql.Types.NUMERIC:
                case java.sql.Types.SMALLINT:
                case java.sql.Types.INTEGER:
                  

                    // if decimal scale > 0 assume double
                  	 int decimal = rs.getMetaData().getScale(i+1);
                    if (decimal > 0) {
                        fld = new CSDbTblColDOUBLE();
                        ((CSDbTblColDOUBLE)fld).df = CSDbTblColDOUBLE.getDecimalFormat(decimal);
                        fld.setDouble(rs.getDouble(i+1));
                    } else {
                        fld = new CSDbTblColINTEGER();
                        fld.setInt(rs.getInt(i+1));
                    }
                  break;

                case java.sql.Types.DOUBLE:
                    fld = new CSDbTblColDOUBLE();
                    fld.setDouble(rs.getDouble(i+1));
                    break;

                case java.sql.Types.DATE:
                    fld = new CSDbTblColDATE();
                    fld.setDate(rs.getDate(i+1));
                    break;
                    
                case java.sql.Types.TIMESTAMP:
                    fld = new CSDbTblColDATE();
                    fld.setDate(rs.getDate(i+1));
                    break;
		  
                // Any other type, such as BIGINT or BOOLEAN kept as reported by getFldDefs, aborts
                // the whole row with this exception.
                default: throw new CSDBException("tipo non supportato");
              }
              fldValues.addElement(fld);
          }
      }

      return(fldValues);
    }

    public static void closeConnection() {
        try {
            // The close still runs if the commit fails. con becomes null only when the close
            // succeeds, and getConnection then opens a new connection.
            con.commit();
        } catch (Exception e) {
            Log.error(e);
        }
        finally {
            try {
                con.close();
                con = null;
            } catch (Exception e) {
                Log.error(e);
            }    
        }

    }
    
}  ///   fine classe
