/*
 * Opens one select at a time through a server-side select object and hands back client cursors
 * that pull rows from it. Each open select is put in the static selects table under its handle
 * number. That lets next(handle) and CSClientSelect.getResultSet find it again from any instance.
 * The field x always refers to the most recently created select. createSelect replaces x without
 * closing the previous one, while changeSelect first removes the old entry and closes its result
 * set and statement.
 */
package valsavik.db.client;

import valsavik.exception.CSDBException;
import valsavik.utility.CSUtility;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

public class CSClientDb
{
  // select aperte, indicizzate per numero di handle
  static Hashtable selects=new Hashtable();
  // =============================
  public CSFintoServerSelect x=null;
  //=============

  static int handle=-1;

  //------------------------------------------------------------------------------
  public CSClientDb()
  {
    // Starts with an empty server select, so that finalize and closeConnection always have an x to
    // call on.
    x=new CSFintoServerSelect();
  }
  //------------------------------------------------------------------------------
  protected void finalize()
  {
    // When the object is collected, only the current select's result set and statement are closed;
    // older selects still in the table are not touched.
    CSUtility.close(x.rs,x.st);
  }
//------------------------------------------------------------------------------
  public CSClientSelect changeSelect(CSSelect sql)
  {
    // chiude la select corrente e apre la nuova
    if (x.handle!=null)
      selects.remove(new Integer(x.handle.num_handle));
    // The old select is closed before createSelect overwrites x, because after that line nothing
    // here refers to it any more.
    CSUtility.close(x.rs,x.st);
    return createSelect(sql);
  }

  //------------------------------------------------------------------------------
  public CSClientSelect createSelect(CSSelect sql)
  {
    // la select viene aperta sotto un nuovo handle, null se non va a buon fine
    x=new CSFintoServerSelect();
    // The handle is taken before the field definitions are read, so a failed open uses up a handle
    // that is never registered.
    x.handle=nextHandle();
    Vector fldDefs=x.getFldDefs(sql.getStmt());
    // On failure nothing is put in the table and the caller gets null, so every caller must check
    // the result.
    if (fldDefs==null)
      return null;
    // The key is the handle number boxed as an Integer, and it must match the lookup in next and
    // in CSClientSelect.getResultSet.
    selects.put(new Integer(x.handle.num_handle),x);
    // The cursor keeps this object as its parent and calls back into next(handle) to fetch rows in
    // chunks.
    CSClientSelect rv=new CSClientSelect(this,x.handle,fldDefs);
    rv.sql=sql;
    return rv;
  }

  //------------------------------------------------------------------------------
  public CSHandle nextHandle()
  {
    return new CSHandle();
  }

  //------------------------------------------------------------------------------
  public Vector next(CSHandle handle) throws SQLException,CSDBException
  {
    // The handle must still be registered. Otherwise get returns null and the call fails with a
    // NullPointerException.
    return ((CSFintoServerSelect)selects.get( new Integer(handle.num_handle))).next(handle);
  }
  //------------------------------------------------------------------------------
  public void closeConnection()
  {
    x.closeConnection();
    // handle is static, so this reset applies to every instance in the JVM.
    handle=-1;
  }
  //------------------------------------------------------------------------------


}
