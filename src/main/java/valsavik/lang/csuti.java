/*
 * Static helpers: keyword lookup in INI-style files, string-to-number conversion with blank input
 * as zero, SQL literal quoting, character checks, substring replacement, and file and directory
 * creation. getIniString rescans a file for one section and key on each call, while getIniProps
 * loads a whole reader into Properties keyed section.key. errore_log appends to the file last set
 * by setLogFname, a static shared by every caller in the process.
 */
package valsavik.lang;

import valsavik.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

public class csuti
{


 static String LogFname = "";

 /**
  * A null or empty argument returns empty string without opening the file; errors, including a
  * missing file, are logged and also return empty string.
  */
 public static String getIniString(String IniFname, String section, String keyword)
 {

       if (IniFname == null || IniFname.length() == 0 || section == null || section.length() == 0 || keyword == null || keyword.length() == 0)
       {
       return "";
       }
       BufferedReader f = null;
       File file = null;
       try
       {
       file = new File(IniFname);
       f = new BufferedReader(new FileReader(file));
       String Buff;
       // Skips to the trimmed header line equal to [section], ignoring case; reaching end of file
       // first returns empty string.
       do
       {
          Buff = f.readLine();
          if (Buff == null)
          {
          return "";
          }
          Buff = Buff.trim();
       } while (Buff.length() == 0 || Buff.charAt(0) == ';' || !Buff.equalsIgnoreCase("[" + section + "]"));
       while ((Buff = f.readLine()) != null )
       {
          Buff = Buff.trim();
          if (Buff.length() == 0 || Buff.charAt(0) == ';' )
          continue;
          // Any line containing [ anywhere ends the section, so the key is reported as not found.
          if (Buff.indexOf("[") >= 0)
          {
          return "";
          }
          int pos = Buff.indexOf("=");
          // Needs a non-empty key and at least one character after =, so a line like name= is
          // skipped; the first matching key wins.
          if (pos > 0 && pos < Buff.length() - 1)
          {
             if ((Buff.substring(0, pos)).trim().equalsIgnoreCase(keyword))
             {
             return Buff.substring(pos + 1).trim();
             }
          }
       }
       return "";
       } catch (IOException ex) { Log.error(ex); return ""; }
       finally
       {
          try { if (f != null) f.close(); } catch (IOException ex) {}
        }

 }

 public static String getIniString(String section, String keyword)
 {
 return getIniString("c:/csnet/CSWeb.ini", section, keyword);
 }
  public static Properties getIniProps(String fname) throws java.io.IOException {
    return getIniProps(new java.io.FileReader(fname));
  }

  /**
   * Keys are section.key in lower case, e.g. Name = X under [DB] gives db.name with value X; lines
   * before any header get a key starting with a dot, a repeated key keeps its last value, and the
   * passed reader is closed on return.
   */
  public static Properties getIniProps(Reader iniFile) {
    Properties rv = new Properties();
    BufferedReader br = null;
    try {
      br = new BufferedReader(iniFile);
      String s, key = "";
      int pos;
      while ((s = br.readLine()) != null) {
        s = s.trim();
        if (s.startsWith(";")) continue;
        if (s.startsWith("[")) {
          key = s.substring(1, s.lastIndexOf(']')).trim();
          continue;
        }
        if ((pos = s.indexOf('=')) != -1)
          rv.setProperty((key.trim()+'.'+s.substring(0,pos).trim()).toLowerCase(),s.substring(pos + 1).trim());
      }
    } catch (java.io.IOException ex) {
      Log.error(ex);
    } finally {
      try { if(br!=null) br.close(); } catch (IOException ex) { Log.error(ex); }
    }
    return rv;
  }


 static String FormatDouble(String format, String c)
 {
   DecimalFormat x;
   x = new java.text.DecimalFormat(format,new DecimalFormatSymbols(Locale.ITALIAN));

   return x.format(new Double(c));
 }

static String FormatDouble(String format,String c,String lang)
 {
   String res="";
   DecimalFormat x;
   x = new java.text.DecimalFormat(format,new DecimalFormatSymbols(Locale.ITALIAN));
   // Italian output uses a comma for decimals and a dot for grouping, and this swaps them back:
   // format #,##0.00 and 1234.5 give 1.234,50, split into 1.234 and 50, then 1,234.50.
   StringTokenizer st=new StringTokenizer(x.format(new Double(c)),",");
   String tok;
   while(st.hasMoreTokens())
   {
      tok=st.nextToken();
      if(tok.indexOf (".")!=-1)
        res=res+tok.replace('.',',');
      else
        res=res+(res.length()>0?".":"")+tok;
   }

   errore_log(new Object(),"valore restituito "+res);

   return res;
 }

 public static void setLogFname(String f)
 {
  LogFname = f;
 }


 public static String replace(String s, String oldstr, String newstr)
 {
 int pos = 0;
 // An empty oldstr matches at every position without advancing, so s is returned unchanged.
 if (oldstr.equals(newstr) || oldstr.length() == 0)
    {
    return s;
    }
 // Searching resumes after the inserted text, so newstr may contain oldstr: replacing a with ab in
 // aXa gives abXab.
 while ((pos = s.indexOf(oldstr, pos)) >= 0)
    {
    s = (pos > 0 ? s.substring(0, pos) : "") +
        newstr +
        s.substring(pos + oldstr.length());
    pos = pos + newstr.length();
    }
 return s;
 }

 /**
  * Pairs apply in order, and each search resumes after the inserted text. Later pairs also see
  * earlier output.
  */
 public static String replace(String s, String[] oldstr, String[] newstr)
 {
   // newstr needs an entry at each index of oldstr.
   for (int i = 0; i < oldstr.length; i++)
   {
      int pos = 0;
      if (oldstr[i].length() == 0) continue;
      while((pos=s.indexOf(oldstr[i], pos))>=0)
      {
        s=(pos > 0 ? s.substring(0, pos) : "")+newstr[i]+
        s.substring(pos + oldstr[i].length()) ;
        pos = pos + newstr[i].length();
      }
   }
   return s;
 }



 /**
  * Prefixes the message with the class name of x; if the file cannot be opened or written, the
  * exception and message go to Log.debug instead.
  */
 public static void errore_log(Object x,String err)
 {
  FileWriter f=null;
  err = x.getClass().getName() + " : " + err + "\n";
  try
  {
   f = new FileWriter(LogFname, true);
   f.write(err, 0, err.length());
   f.flush();
   f.close();
  }
  catch(Exception e)
  {
   Log.debug(e + "\n" + err);
  }
  finally
  {
   try { if (f != null) f.close(); } catch (IOException e) {}
  }
 }

 /**
  * Blank gives 0, but only the blank check trims, so surrounding spaces fail the parse; parse
  * failures are rethrown unchecked, and null input throws from trim.
  */
 public static int atoi(String s)
 {
 try
   {
   if( s.trim().length()==0)return 0;
   return (new Integer(s)).intValue();
   }
   catch(NumberFormatException e)
   {
    throw new RuntimeException(e);
   }
 }

 public static short atos(String s)
 {
 try
   {
   if( s.trim().length()==0)return 0;
   return (new Short(s)).shortValue();
   }
   catch(NumberFormatException e)
   {
    throw new RuntimeException(e);
   }
 }

 /**
  * Non-blank text goes through double, so 0.1 yields the BigDecimal of the nearest double,
  * 0.1000000000000000055511151231257827021181583404541015625.
  */
 public static BigDecimal stobd(String s)
 {
 try
 {
   if(s==null || s.trim().length()==0)
   {
   return new BigDecimal(0.0);
   }
   return new BigDecimal(Double.parseDouble(s));

 }
 catch(NumberFormatException e)
 {
  throw new RuntimeException(e);
 }
 }

 public static double atof(String s)
 {
 try
   {
   if( s.trim().length()==0)return 0;
   return (new Double(s)).doubleValue();
   }
   catch(NumberFormatException e)
   {
    throw new RuntimeException(e);
   }
 }

 /**
  * Doubles each single quote inside the surrounding quotes, e.g. O'Neil becomes 'O''Neil'.
  */
 public static String sqls(String src)
 {
   if(src.indexOf("'")<0) return "'"+src+"'";
   String dst = "";
   char c = '\'';
   for(int n=0; n<src.length(); n++)
   {
   if(src.charAt(n) == c)
      dst += "''";
   else
      dst += src.charAt(n);
   }
   return "'" + dst + "'";
 }

 public static boolean isnumber(String val)
 {
   if (val == null || val.length() < 1) return false;
   for (int i = 0; i < val.length(); i++)
   {
      // '/' and ':' sit just outside '0' to '9', so only digits and dots pass: 1.2.3 is true, -1
      // is false.
      if ((val.charAt(i) <= '/' || val.charAt(i) >= ':') && val.charAt(i) != '.')
      return false;
   }
   return true;
 }


 public static boolean isstring(String val)
 {
 int i;
 for (i = 0; i < val.length(); i++)
    if (((val.charAt(i) + 0) > 47) & ((val.charAt(i) + 0) < 58))
       return false;
 return true;
 }

 public static boolean isstring(String val, String skip_char)
 {
   int i;
   for (i = 0; i < val.length(); i++)
   {
    // A character found in skip_char ends the scan with true: isstring(ab-12, -) is true,
    // isstring(a1-, -) is false.
    if (skip_char.indexOf(val.charAt(i) + 0) == -1)
    {
     if (((val.charAt(i) + 0) > 47) & ((val.charAt(i) + 0) < 58))
        return false;
    }
    else return true;
   }
   return true;
 }

 /**
  * Returns true only for an existing directory; otherwise it tries to create it and returns false
  * either way.
  */
 public static boolean mkdir(String s)
 {
 boolean result = true;
 if (!(new File(s)).isDirectory())
 {
    Log.debug("non esiste la directory" + s);
    (new File(s)).mkdir();
    return false;
 }
 else return result;
 }

 public static void mkfile(String file)
 {
  if (!(new File(file)).isFile())
  {
     Log.debug("non esiste il file" + file);
     try { new File(file).createNewFile(); } catch (IOException ex) { Log.error(ex); }
  }
 }

 public static String getPathSeparator()
 {
 return System.getProperties().getProperty("file.separator");
 }

 public static void main(String[] args)
 {
 Log.debug("**-" + getIniString("prova.ini", "CIAO","pippo") + "-**");
 }

 /**
  * Only the empty string gives 0; unlike atos, blank text is not trimmed and fails the parse.
  */
 public static short stosh(String s)
 {
   if (s.length()==0) return 0;
   try
   {
   return Short.parseShort(s);
   }
   catch (NumberFormatException ex)
   {
    throw new RuntimeException(ex);
   }
 }

 public static void setBoolArray(boolean[] a, boolean value)
 {
   for (int i = 0; i < a.length; i++) a[i]=value;
 }
}
