/*
 * Holds one column value of a cached row and is the base for the typed column classes.
 * getEmptyField picks the subclass from a java.sql.Types code. The base class throws CSDBException
 * from every typed getter and setter, so only the operations a subclass overrides work. Equality
 * and hashing go by the held value alone, and the base clone returns the same instance.
 */
package valsavik.db.client;

import valsavik.exception.CSDBException;

import java.awt.Color;
import java.sql.Types;
import java.util.Date;

//=============================================================================
// CSDbTblCol
//=============================================================================

public class CSDbTblCol implements Cloneable
{
  /**
   * A flag kept by the subclasses, separate from value. Several of them store 0 or "" on setNull
   * while this flag is true.
   */
  public boolean    isNull;
  /**
   * Its runtime type depends on the subclass: String, Date, Integer or Double.
   */
  public Object     value;
  /**
   * A color attached to the cell, copied by each subclass clone as a new Color with the same RGB.
   */
  public Color      color = null;

  // ------------------------------------------------------------------------------
  public static CSDbTblCol getEmptyField(int type)
  {
    // Text types map to VARCHAR, DATE and TIMESTAMP to DATE, SMALLINT and INTEGER to INTEGER, and
    // DECIMAL, DOUBLE and NUMERIC to DOUBLE.
    switch(type)
    {
      case Types.LONGVARCHAR:
      case Types.VARCHAR:
      case Types.CHAR:
      {
        return new CSDbTblColVARCHAR();
      }
      case Types.TIMESTAMP:
      case Types.DATE:
      {
        return new CSDbTblColDATE();
      }
      case Types.SMALLINT:
      case Types.INTEGER:
      {
        return new CSDbTblColINTEGER();
      }
      case Types.DECIMAL:
      case Types.DOUBLE:
      {
        return new CSDbTblColDOUBLE();
      }
      case Types.NUMERIC:
      {
        return new CSDbTblColDOUBLE();
      }
      default:
      {
        // Any other code, such as BIGINT or FLOAT, gives null, so callers must handle a missing
        // column object.
        return null;
      }
    }
  }
  //---------------------------------------------------------------------------
  public CSDbTblCol()
  {
    // A new base column starts flagged null; subclass constructors may reset the flag.
    this.isNull=true;
  }
  //---------------------------------------------------------------------------
  public String getString() throws CSDBException
  {
    // Any typed accessor a subclass does not override ends here. For example, getDate on a VARCHAR
    // column throws.
    throw new CSDBException("getString non supportato");
  }
  //---------------------------------------------------------------------------
  public int getInt() throws CSDBException
  {
    throw new CSDBException("getInt non supportato");
  }
  //---------------------------------------------------------------------------
  public double getDouble() throws CSDBException
  {
    throw new CSDBException("getDouble non supportato");
  }
  //---------------------------------------------------------------------------
  public Date getDate() throws CSDBException
  {
    throw new CSDBException("getDate non supportato");
  }
  //---------------------------------------------------------------------------
  public void setString(String s) throws CSDBException
  {
    throw new CSDBException("setString non supportato");
  }
  //---------------------------------------------------------------------------
  public void setInt(int v) throws CSDBException
  {
    throw new CSDBException("setInt non supportato");
  }
  //---------------------------------------------------------------------------
  public void setDouble(double v) throws CSDBException
  {
    throw new CSDBException("setDouble non supportato");
  }
  //---------------------------------------------------------------------------
  public void setDate(Date v) throws CSDBException
  {
    throw new CSDBException("setDate non supportato");
  }
  //---------------------------------------------------------------------------
  public void setNull()
  {
    value=null;
    isNull=true;
  }
  //---------------------------------------------------------------------------
  public boolean isNull()
  {
    // This looks only at value, not at the isNull flag. For subclasses whose setNull stores 0 or
    // "", it returns false even when the flag is true.
    return (value==null);
  }
  //---------------------------------------------------------------------------
  public Object getValue()
  {
    return value;
  }
  //---------------------------------------------------------------------------
  public void setValue(Object v)
  {
    // The base version stores any object as given and leaves the isNull flag unchanged.
    value=v;
  }
  //---------------------------------------------------------------------------
  public void setColor(Color c)
  {
    color=c;
  }
  //---------------------------------------------------------------------------
  public boolean equals(Object obj)
  {
    // Only values are compared, not subclasses. Two columns are equal when both values are null or
    // when value.equals is true.
    if (obj instanceof CSDbTblCol)
    {
      if (obj==null)
          return false;
      else
      {
        Object v=((CSDbTblCol)obj).getValue();
        if (value==null || v==null)
          return (value==null && v==null);
        else
          return value.equals(((CSDbTblCol)obj).getValue());
      }
	  }
    else
    {
      return false;
    }
  }
  //---------------------------------------------------------------------------
  public int hashCode()
  {
    // Hashes the same value that equals compares, so equal columns always give equal hash codes.
    return (value==null) ? 0 : value.hashCode();
  }
  //---------------------------------------------------------------------------
  public Object clone()
  {
    // The base class gives back the same object; the subclasses override this to return
    // independent copies.
    return this;
  }
//---------------------------------------------------------------------------
}
