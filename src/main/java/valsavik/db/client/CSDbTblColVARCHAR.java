/*
 * A text column whose value stays a String. A null is stored as "" with the isNull flag set, so
 * isNull() on it is false while the flag is true. Numbers are read from the text with csuti.atoi
 * and csuti.atof. Numbers written into it are stored as their Java text form.
 */
package valsavik.db.client;

import valsavik.lang.csuti;

import java.awt.Color;

//=============================================================================
// CSDbTblColVARCHAR
//=============================================================================

public class CSDbTblColVARCHAR extends CSDbTblCol
{
  String fldVal;

  //---------------------------------------------------------------------------
  public CSDbTblColVARCHAR()
  {
    // The value starts as "" while the flag keeps the base constructor's true, so a new empty
    // column counts as null.
    value=new String("");
  }

  //---------------------------------------------------------------------------
  public CSDbTblColVARCHAR(String Valore)
  {
    // Valore must not be null, because new String(Valore) dereferences it.
    value=new String(Valore);
    if(Valore!=null)
      isNull=false;
  }
  //-----------------------------------------------------------------------
  public String getString()
  {
    return toString();
  }
  //-----------------------------------------------------------------------
  public int getInt()
  {
    // The stored text is converted by csuti.atoi and is not checked here.
    return csuti.atoi((String)value);
  }
  //---------------------------------------------------------------------------
  public double getDouble()
  {
    return csuti.atof((String)value);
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
  public void setString(String Valore)
  {
    if(Valore==null)
    {
      isNull=true;
      // A null is stored as "", so getString returns "" rather than null and only the flag records
      // that it was null.
      value=new String("");
    }
    else
    {
      isNull=false;
      value=Valore;
    }
  }
  //---------------------------------------------------------------------------
  public void setInt(int Valore)
  {
    // Stored as decimal text; for example, 42 becomes "42".
    value=new Integer(Valore).toString();
    isNull=false;
  }
  //---------------------------------------------------------------------------
  public void setDouble(double Valore)
  {
    // Uses Double.toString; for example, 2.5 becomes "2.5" and 10000000.0 becomes "1.0E7".
    value=new Double(Valore).toString();
    isNull=false;
  }
  //---------------------------------------------------------------------------
  public void setNull()
  {
    // Same result as setString(null): empty text with the flag set.
    value=new String("");
    isNull=true;
  }
  //---------------------------------------------------------------------------
  public Object clone()
  {
    CSDbTblColVARCHAR c=new CSDbTblColVARCHAR();
    // The copy goes through setString, and a source flagged null is then marked null on the clone
    // too.
    c.setString(toString());
    if (isNull)
      c.setNull();
    if (color!=null)
      c.color=new Color(color.getRGB());
    return c;
  }
}
