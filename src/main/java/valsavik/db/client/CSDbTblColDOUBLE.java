/*
 * A numeric column that holds a Double from construction on, with 0.0 standing in for null. None
 * of its methods sets the isNull flag to true. Text output uses a DecimalFormat with '.' as
 * decimal separator, three decimals by default. emptyIfZero turns a zero into an empty string.
 */
package valsavik.db.client;

import valsavik.lang.csuti;
import valsavik.log.Log;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

//=============================================================================
// CSDbTblColDOUBLE
//=============================================================================

public class CSDbTblColDOUBLE extends CSDbTblCol
{
  /**
   * When true, zero is shown as "" both in normal output and in the fallback after an error.
   */
  public  boolean emptyIfZero = false;
  /**
   * Built on first use in getString if nothing has been set; a caller may replace it to change
   * precision.
   */
  public  DecimalFormat df;

  //---------------------------------------------------------------------------
  public CSDbTblColDOUBLE()
  {
    // value is never null here, so isNull() on this class is false from the start.
    value=new Double(0.0);
    isNull=false;
  }
  //---------------------------------------------------------------------------
  public static DecimalFormat getDecimalFormat(int decimal)
  {
    String s="";

    // One '0' per decimal. For example, 2 gives the pattern "0.00", and 2.5 formats as "2.50".
    for (int i=0; i<decimal; i++)
        s+="0";

    DecimalFormatSymbols dfs=new DecimalFormatSymbols();
    // The separator is fixed to '.', so the output does not depend on the default locale.
    dfs.setDecimalSeparator('.');

    return new DecimalFormat("0."+s, dfs);
  }
  //---------------------------------------------------------------------------
  public String getString()
  {
    try
    {
      double d=getDouble();
      // Zero is checked before formatting, so with emptyIfZero a 0.0 value prints as "".
      if (d==0 && emptyIfZero)
        return "";

      // The default is three decimals. For example, 2.5 becomes "2.500" and 1234.5678 becomes
      // "1234.568".
      if (df==null)
          df=getDecimalFormat(3);

      return df.format(d);
    }
    catch(Exception e)
    {
      Log.error(e);
      // Any failure, such as a value that is not a Double, is logged and gives "0.0" or "" instead
      // of an exception.
      return (emptyIfZero ? "" : "0.0");
    }
  }
  //---------------------------------------------------------------------------
  public int getInt()
  {
    // The fraction is dropped toward zero. For example, 2.9 gives 2 and -2.9 gives -2.
    return ((Double)value).intValue();
  }
  //---------------------------------------------------------------------------
  public double getDouble()
  {
    return ((Double)value).doubleValue();
  }
  //---------------------------------------------------------------------------
  public String toString()
  {
    return getString();
  }
  //---------------------------------------------------------------------------
  public void setString(String Valore)
  {
    // The text is converted by csuti.atof, and the isNull flag is left as it was.
    value=new Double(csuti.atof(Valore));
  }
  //---------------------------------------------------------------------------
  public void setInt(int Valore)
  {
    value=new Double(Valore);
  }
  //---------------------------------------------------------------------------
  public void setDouble(double Valore)
  {
    value=new Double(Valore);
  }
  //---------------------------------------------------------------------------
  public void setNull()
  {
    // A null number is stored as 0.0 and the flag is not set, so it cannot be told apart from a
    // real zero.
    value=new Double(0.0);
  }

  //---------------------------------------------------------------------------
  public void setValue(Object v)
  {
    // Any non-null object goes through its toString and then csuti.atof.
    if (v==null)
      setNull();
    else
      value=new Double(csuti.atof(v.toString()));
  }
  //---------------------------------------------------------------------------
  public Object clone()
  {
    // Only the number and the color are copied; the clone has emptyIfZero false and builds its own
    // default format.
    CSDbTblColDOUBLE c=new CSDbTblColDOUBLE();
    c.setDouble(getDouble());
    if (color!=null)
      c.color=new Color(color.getRGB());
    return c;
  }

}
