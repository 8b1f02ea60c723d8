/*
 * A date-only column. Every stored Date passes through CSDate.removeTime, and the isNull flag
 * follows the stored value. Text is parsed with CSDate.getDateSql and shown with CSDate.getDate,
 * with null shown as "". The two getDate(Date...) overloads only format the Date passed to them
 * and ignore the column's own value.
 */
package valsavik.db.client;

import valsavik.lang.CSDate;
import valsavik.log.Log;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;

//=============================================================================
// CSDbTblColDATE
//=============================================================================

public class CSDbTblColDATE extends CSDbTblCol
{
  //---------------------------------------------------------------------------
  public CSDbTblColDATE()
  {
    // Starts with no date: value is null and the flag is true.
    setNull();
  }
  //---------------------------------------------------------------------------
  public CSDbTblColDATE(Date d)
  {
    setDate(d);
  }
  //---------------------------------------------------------------------------
  public String getString()
  {
    return toString();
  }
  //---------------------------------------------------------------------------
  public String toString()
  {
    // A missing date is shown as an empty string rather than null.
    if (value==null)
      return "";
    else
      return CSDate.getDate((Date)value);
  }
  //---------------------------------------------------------------------------
  public void setString(String valore)
  {
    Log.debug("setString() called !");
    // null and "" both clear the date instead of being parsed.
    if(valore!=null && valore.length()>0)
    {
      setDate(CSDate.getDateSql(valore));
    }
    else
    {
      setDate(null);
    }
    
  }
  //---------------------------------------------------------------------------
  public void setDate(Date d)
  {
    // The flag is set from the stored result, so it always matches value after this call.
    value=CSDate.removeTime(d);
    if(value==null)
      isNull=true;
    else
      isNull=false;
  }
  //---------------------------------------------------------------------------
  public Date getDate()
  {
    return (Date)value;
  }
  //---------------------------------------------------------------------------
  public String getDate(Date d)
  {
    Log.debug("***** CSDbTblColDATE WARNING *****");
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss");
    // Formats the given date with its time, unlike the column's own date-only text.
    return formatter.format(d);
  }
  //---------------------------------------------------------------------------
  public String getDate(Date d,String formato)
  {
    Log.debug("***** CSDbTblColDATE WARNING *****");
    SimpleDateFormat formatter = new SimpleDateFormat(formato);
    return formatter.format(d);
  }
  //---------------------------------------------------------------------------
  public void setValue(Object v)
  {
    // Only String and Date are accepted; any other object, including null, leaves the value
    // unchanged.
    if(v instanceof String)
      setString((String)v);
    else if(v instanceof Date)
      setDate((Date)v);
  }
  //---------------------------------------------------------------------------
  public Object clone()
  {
    CSDbTblColDATE c=new CSDbTblColDATE();
    Date v=getDate();
    if (v==null)
      c.setNull();
    else
      c.setDate(new Date(v.getTime()));
    if (color!=null)
      c.color=new Color(color.getRGB());
    return c;
  }
    
//---------------------------------------------------------------------------
}
