/*
 * A scrollable client cursor over one open select. Rows are fetched in chunks of chunksize through
 * parent.next(handle) and appended to the cache Vector, up to about maxRows. recCurr and cacheRow
 * mark the current row. The bof, eof and lastchunk flags steer when next() reads more and when it
 * stops. Each row is a Vector of CSDbTblCol values in the order of fldDefs, so the typed getters
 * and setters find a column by name and then work on the current row.
 */
package valsavik.db.client;

import valsavik.exception.CSDBException;
import valsavik.lang.CSString;
import valsavik.log.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

public class CSClientSelect 
{
  public CSClientDb parent;
  public Vector     fldDefs;
  public Vector     cache;
  public Vector     cacheRow;
  /**
   * Index of the current row in cache, with -1 meaning no current row; setCurrRow keeps cacheRow
   * in step with it.
   */
  public int        recCurr=-1;
  /**
   * Set by read whenever it gets fewer rows than asked for, whether because the data ran out or
   * because the cache cap was hit.
   */
  public boolean    lastchunk=false;
  /**
   * Once true, next() returns false without reading; only previous() and first() clear it.
   */
  public boolean    eof;
  /**
   * True until the first call to next(), which forces the first chunk to be read even when the
   * cache is empty and recCurr is -1.
   */
  public boolean    bof=true;
  /**
   * Number of rows read per refill, for example 40 per call to read when next() reaches the end of
   * the cache.
   */
  public int        chunksize=40;
  public int        maxRows=1000; // max records kept in the cache
  public CSHandle   handle;
  public CSSelect   sql;

  //------------------------------------------------------------------------------
  public CSClientSelect(CSClientDb parent,CSHandle handle,Vector fldDefs)
  {
    this.parent=parent;
    this.handle=handle;
    this.fldDefs=fldDefs;
    cache=new Vector();
  }
  //------------------------------------------------------------------------------
  public boolean next()
  {
    try
    {
      // A cursor already past the end does not ask the server for more rows.
      if(eof) return false;
      // More rows are read only on the first call or when the current row is the last cached one.
      // Example: with 40 rows cached and recCurr at 39, the next 40 are fetched.
      if( bof || recCurr==(cache.size() -1) )
      {
        read(chunksize);
        bof=false;
      }
      // If the read added nothing, there is no row after the current one, so eof is set. A
      // failed read is thrown as CSDBException, so it is not taken for the end of the data.
      if(recCurr<(cache.size() -1) )
      {
        // On the first call recCurr is -1, so this lands on row 0.
        setCurrRow(recCurr +1);
        return true;
      }
      else
      {
        // eof is set only when even a fresh read added no row after the current one.
        eof=true;
      }
    }
    catch(CSDBException e)
    {
      Log.debug("next "+e);
      Log.error(e);
      // next() declares no exceptions, so CSDBException must be unchecked; it is logged and
      // rethrown unchanged.
      throw e;
    }
    catch(SQLException sqle)
    {
      Log.debug("next "+sqle.getErrorCode());
      Log.debug(recCurr);
      Log.error(sqle);
      // SQL errors are wrapped so that callers see only CSDBException.
      throw new CSDBException(sqle.getMessage());
    }
    return false;
  }
  //------------------------------------------------------------------------------
  public boolean previous()
  {
    // At row 0, or with no current row, the cursor stays where it is and reports that there is no
    // previous row.
    if(recCurr<=0)
    {
      setCurrRow(recCurr);
      return false;
    }
    // The index is decremented before the call, so recCurr and cacheRow move together to the row
    // before.
    setCurrRow(--recCurr);
    // Stepping back clears eof, so a later next() can move forward again.
    eof=false;
    return true;
  }

  //------------------------------------------------------------------------------
  public void first()
  {
    // On an empty cache setCurrRow turns 0 into -1, so there is no current row; bof is left as it
    // is.
    setCurrRow(0);
    eof=false;
  }
  //------------------------------------------------------------------------------
  public void last()
  {
    while(next());
    // next() has read every remaining row up to the cache cap, so the last cached row is the true
    // last row unless the cap stopped it.
    setCurrRow(cache.size() -1);
  }
  //------------------------------------------------------------------------------
  public Vector getCurrentRow()
  {
    try
    {
      return getRow(recCurr);
    }
    catch(IllegalArgumentException ex)
    {
      // An index out of range, including -1 for no current row, gives null instead of an
      // exception.
      return null;
    }
  }

  //------------------------------------------------------------------------------
  public CSSelect getSql()
  {
    return sql;
  }
   //------------------------------------------------------------------------------
  public Vector getRow(int rowIndex)
  {
    if (cache==null)
      return null;
    // Valid indexes run from 0 to cache.size()-1, so -1 always throws.
    if (rowIndex<0 || rowIndex>=cache.size())
      throw new IllegalArgumentException("CSClientSel.getRow(): la riga specificata non esiste");

    return (Vector)cache.elementAt(rowIndex);
  }
  //------------------------------------------------------------------------------
  public void removeCurrentRow()
  {
    if(recCurr<0 || recCurr>=cache.size())
    {
      return;
    }
    // Rows after the removed one shift down by one, so recCurr now points at the row that followed
    // it.
    cache.removeElementAt(recCurr);
    // Removing the last row steps back to the new last one. Example: with 3 rows and recCurr 2, it
    // becomes 1. Removing the only row gives -1 and clears cacheRow.
    if (recCurr==cache.size())
      recCurr--;
    setCurrRow(recCurr);
  }
  //-----------------------------------------------------------------------
  public void setCurrRow(int nRow)
  {
    // Only the lower bound is checked; nRow must be below cache.size(), or elementAt throws
    // ArrayIndexOutOfBoundsException.
    if(nRow>=0 && cache.size()>0)
    {
       recCurr=nRow;
       cacheRow=(Vector)cache.elementAt(nRow);
    }
    else
    {
       recCurr=-1;
       cacheRow=null;
    }
  }
  //------------------------------------------------------------------------------
  public int read(int quantiRecords) throws SQLException,CSDBException
  {
    int letti=0;
    // The test is size<=maxRows, so with maxRows 1000 one more row is still added when 1000 are
    // cached, and reading stops at 1001.
    while(quantiRecords>0 && cache.size()<=maxRows)
    {
      Vector v=null;
      v=parent.next(handle);
      if(v==null) break;

      cache.addElement(v);
      quantiRecords--;
      letti++;
    }

    // Any shortfall, from the end of data or the cap, marks the last chunk.
    if(quantiRecords>0)
    {
      lastchunk=true;
    }

    return letti;
  }
  //------------------------------------------------------------------------------
  public boolean isFirst()
  {
    // An empty cache or a cursor at or before row 0 counts as first.
    if(cache.size()==0 || recCurr<=0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  //------------------------------------------------------------------------------
  public boolean isLast()
  {
    // ultimo record quando ho letto tutto e sono nell'ultimo record della cache
      if(lastchunk && ( cache.size()==0 || recCurr>=(cache.size() -1) ))
      {
        // Reached only after read has flagged the last chunk and the cursor is on the last cached
        // row, or the cache is empty.
        return true;
      }
      else
      {
        return false;
      }
  }
  //------------------------------------------------------------------------------
  public int FldName2Ndx(String NomeCampo) throws CSDBException
  {
    // The name is matched case-insensitively and the first matching column wins; its index is the
    // column's position in every row Vector.
    for(int i=0; i<fldDefs.size(); i++)
      if(((CSDbTblColDef)fldDefs.elementAt(i)).fldName.equalsIgnoreCase(NomeCampo))
      {
        return i;
      }
    // An unknown name always throws, even when the cursor has no current row.
    throw new CSDBException("Campo <"+NomeCampo+"> inesistente");
  }
  //------------------------------------------------------------------------------
  public CSDbTblCol FldName2Obj(String NomeCampo) throws CSDBException
  {
    for(int i=0; i<fldDefs.size(); i++)
      if(((CSDbTblColDef)fldDefs.elementAt(i)).fldName.equalsIgnoreCase(NomeCampo))
      {
        // With no current row the column exists but has no value, so null is returned and the
        // typed getters fall back to defaults.
        Vector v=getCurrentRow();
        return (v==null ? null : (CSDbTblCol)v.elementAt(i) );
      }
    throw new CSDBException("Campo <"+NomeCampo+"> inesistente");
  }
  //------------------------------------------------------------------------------
  public String getString(String NomeCampo) throws CSDBException
  {
    CSDbTblCol c=FldName2Obj(NomeCampo);
    // With no current row this gives ""; otherwise the lookup runs again and the column's text is
    // trimmed.
    return (c!=null ? CSString.trim(FldName2Obj(NomeCampo).getString()) : "");
  }
  //------------------------------------------------------------------------------
  public int getInt(String NomeCampo) throws CSDBException
  {
    CSDbTblCol c=FldName2Obj(NomeCampo);
    // The getters turn no current row into 0, 0.0 or null; the setters below have no such fallback
    // and need a current row.
    return (c!=null ? c.getInt() : 0);
  }
  //------------------------------------------------------------------------------
  public double getDouble(String NomeCampo) throws CSDBException
  {
    CSDbTblCol c=FldName2Obj(NomeCampo);
    return (c!=null ? c.getDouble() : 0.0);
  }
  //------------------------------------------------------------------------------
  public Date getDate(String NomeCampo) throws CSDBException
  {
    CSDbTblCol c=FldName2Obj(NomeCampo);
    return (c!=null ? c.getDate() : null);
  }
  //------------------------------------------------------------------------------
  public void setString(String NomeCampo, String Valore) throws CSDBException
  {
    // The value is written into the cached column object in place; nothing is sent to the database
    // here.
    FldName2Obj(NomeCampo).setString(Valore);
  }
  //------------------------------------------------------------------------------
  public void setInt(String NomeCampo, int Valore) throws CSDBException
  {
    FldName2Obj(NomeCampo).setInt(Valore);
  }
  //------------------------------------------------------------------------------
  public void setDouble(String NomeCampo, double Valore) throws CSDBException
  {
    FldName2Obj(NomeCampo).setDouble(Valore);
  }
  //------------------------------------------------------------------------------
  public void setDate(String NomeCampo, Date Valore) throws CSDBException
  {
    FldName2Obj(NomeCampo).setDate(Valore);
  }
  //------------------------------------------------------------------------------
  public void clear_cache()
  {
    // Only the rows are dropped; recCurr, cacheRow, eof, bof and lastchunk keep their values.
    cache.removeAllElements();
  }
  //------------------------------------------------------------------------------
  public ResultSet getResultSet()
  {
    Integer handle=new Integer(this.handle.num_handle);
    // The result set is found through CSClientDb's static table by handle number, so the handle
    // must still be registered there.
    CSFintoServerSelect x=(CSFintoServerSelect)CSClientDb.selects.get(handle);
    return x.rs;
  }
  //------------------------------------------------------------------------------
}
