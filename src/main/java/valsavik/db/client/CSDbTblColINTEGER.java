/*
 * An integer column that keeps its value as an Integer. A null is stored as 0 with the isNull flag
 * set. Each setter clears the flag again, and text is converted with csuti.atoi or the
 * Integer(String) constructor.
 */
package valsavik.db.client;

import valsavik.lang.csuti;

import java.awt.Color;

//=============================================================================
// CSDbTblColINTEGER
//=============================================================================

public class CSDbTblColINTEGER extends CSDbTblCol
{
  public Integer fldVal;

  //---------------------------------------------------------------------------
  public CSDbTblColINTEGER()
  {
    // Starts as 0 and not null; only setNull marks it null.
    value=new Integer(0);
    isNull=false;
  }
  //---------------------------------------------------------------------------
  public String getString()
  {
    return toString();
  }
  //---------------------------------------------------------------------------
  public int getInt()
  {
    return ((Integer)value).intValue();
  }
  //---------------------------------------------------------------------------
  public double getDouble()
  {
    return ((Integer)value).doubleValue();
  }
  //---------------------------------------------------------------------------
  public void setString(String Valore)
  {
    // The text goes through csuti.atoi, and any assignment clears the null flag.
    value=new Integer(csuti.atoi(Valore));
    isNull=false;
  }
  //---------------------------------------------------------------------------
  public void setInt(int Valore)
  {
    value=new Integer(Valore);
    isNull=false;
  }
  //---------------------------------------------------------------------------
  public void setNull()
  {
    // The stored 0 keeps getInt and getString usable on a null column; only the flag marks it
    // null.
    value=new Integer(0);
    isNull=true;
  }
  //---------------------------------------------------------------------------
  public void setValue(Object v)
  {
    if (v==null)
    {
      setNull();
      return;
    }

    if (v instanceof Integer)
      value=v;
    else
      value=new Integer(v.toString());
    isNull=false;
  }
  //---------------------------------------------------------------------------
  public String toString()
  {
    if (value==null)
      return null;
    else
      return value.toString();
  }
  //---------------------------------------------------------------------------
  public Object clone()
  {
    CSDbTblColINTEGER c=new CSDbTblColINTEGER();
    // The value is copied by converting it to text and back, so the clone holds its own Integer
    // with the same number.
    c.setString(toString());
    // Run after the copy because setString always clears the flag, and this puts the null state
    // back.
    if (isNull) c.setNull();
    if (color!=null)
      c.color=new Color(color.getRGB());
    return c;
  }

}
