/*
 * Static helpers for the servlets: ini-file lookups, Italian-locale number formatting, lenient
 * numeric parsing, SQL literal quoting, substring replacement, character checks and file or
 * directory creation. The parsers return zero for blank or malformed text instead of throwing.
 * errore_log appends to the file named by the static LogFname set through setLogFname.
 */
package valsavik.ec;

import valsavik.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.StringTokenizer;

public class csuti
{
static String LogFname="";

/**
 * Looks up param in section sezione of the ini file at a fixed path, skipping blank lines, lines
 * starting with ';' and lines without '[' while searching for the header. The header's first token
 * is compared ignoring case. A missing file, section or key gives an empty string.
 */
public static String getIniString(String sezione,String param)
{
	BufferedReader f = null;
	StringTokenizer st;
	String s;

	try
	{
		f=new BufferedReader(new FileReader("c:/csnet/"+"CSWeb.ini"));

		while((s=f.readLine())!=null)
		{
			s=s.trim();

			if(s.length()==0) continue;
			if(s.charAt(0)==';') continue;

			if(s.indexOf("[")<0) continue;

			st=new StringTokenizer(s,"[] ");
			if(st.hasMoreElements())
			{
				if(st.nextToken().equalsIgnoreCase(sezione))
				{
					// Reads on until a line contains '=' and begins with param, ignoring case; the
					// scan does not stop at the next header. For "[Main]" then "LogFname =
					// app.log", param "LogFname" returns "app.log".
					do
					{
						if((s=f.readLine())==null)
						{
							return "";
						}
						s=s.trim();
					}
					while(!((s.indexOf("=")>=0)&s.regionMatches(true,0,param,0,param.length())));

					return(s.substring(s.indexOf("=")+1).trim());
				}
			}
		}
	}
	catch(IOException e)
	{
		Log.error(e);
	}
	finally{
		try{
			if(f!=null){
				f.close();
				f = null;
			}
		}catch(IOException e){}
	}
	return("");
}

public static String getIniString(String fname,String sezione,String param)
{
	BufferedReader f = null;
	StringTokenizer st;
	String s;

	try
	{
		File ff = new File(fname);
		f = new BufferedReader(new FileReader(ff));

		while((s=f.readLine())!=null)
		{
			s=s.trim();

			if(s.length()==0) continue;
			if(s.charAt(0)==';') continue;

			if(s.indexOf("[")<0) continue;

			st=new StringTokenizer(s,"[] ");
			if(st.hasMoreElements())
			{
				if(st.nextToken().equalsIgnoreCase(sezione))
				{
					do
					{
						if((s=f.readLine())==null)
						{
							return "";
						}
						s=s.trim();
					}
					while(!((s.indexOf("=")>=0)&s.regionMatches(true,0,param,0,param.length())));
					return(s.substring(s.indexOf("=")+1).trim());
				}
			}
		}
	}
	catch(IOException e)
	{
    }
	finally{
		try{
			if(f!=null){
				f.close();
				f = null;
			}
		}catch(IOException e){}
	}
	return("");
}



/**
 * Italian symbols use ',' for decimals and '.' for grouping: pattern "#,##0.00" with n "1234.5"
 * gives "1.234,50".
 */
public static String FormatDouble(String format,String n)
{
DecimalFormat x;
x=new DecimalFormat(format,new DecimalFormatSymbols(Locale.ITALIAN));
return x.format(new Double(n));
}

/**
 * Swaps the Italian separators back: "1.234,50" splits at the comma into "1.234", which becomes
 * "1,234", and "50", appended after a dot, giving "1,234.50". The third argument is not read.
 */
public static String FormatDouble(String format,String n,String non_utilizzato)
{
String tok;
String res="";                        
DecimalFormat x;
x=new DecimalFormat(format,new DecimalFormatSymbols(Locale.ITALIAN));
StringTokenizer st=new StringTokenizer(x.format(new Double(n)),",");
while (st.hasMoreTokens()) 
{
	tok=st.nextToken();
        if(tok.indexOf(".")!=-1) res+=tok.replace('.',',');
	else res+=(res.length()>0?".":"")+tok;
}
return res;
}

public static void setLogFname(String fname)
{
	LogFname=fname;
}

public static String replace(String source,String old_val,String new_val)
{
int pos=0;

	// Returning early on an empty old_val matters: indexOf would match at every position and the
	// loop would never end.
	if(old_val.equals(new_val)) return(source);
	if(old_val.length()==0) return(source);
	// Each pass resumes after the inserted text: ("a-b-c", "-", "+") gives "a+b+c".
	while ( (pos=source.indexOf(old_val,pos))>=0)
	{
		source=((pos>0)?source.substring(0,pos):"")+new_val+source.substring(pos+old_val.length());		
		pos+=new_val.length();
	}
	return(source);
}

/**
 * Applies the pairs in array order, each to the output of the previous one, so new_val must be at
 * least as long as old_val; empty search strings are skipped.
 */
public static String replace(String source,String old_val[],String new_val[])
{
int pos,n;

	for(n=0;n<old_val.length;n++)
	{
		if(old_val[n].length()==0) continue;
		pos=0;
		while ( (pos=source.indexOf(old_val[n],pos))>=0)
		{
		source=((pos>0)?source.substring(0,pos):"")+new_val[n]+source.substring(pos+old_val[n].length());		
		pos+=new_val[n].length();
		}
	}
	return(source);
}

/**
 * Prefixes err with the caller's class name and appends it to LogFname; if opening or writing
 * fails the text goes to Log.debug.
 */
public static void errore_log(Object obj,String err)
{
FileWriter f = null;
	err=obj.getClass().getName() + " : " + err + "\n";
	try
	{
		f = new FileWriter(LogFname,true);
		f.write(err,0,err.length());
		f.flush();
		f.close();
	}
	catch (Exception e)
    {
		Log.debug(err);
	}
	finally{
		try{
			if(f!=null) f.close();
		}catch(IOException e){}
	}
}

/**
 * Blank or malformed text gives 0, as in atos, stobd and atof below; null throws, since only
 * NumberFormatException is caught.
 */
public static int atoi(String s)
{
	try
	{
		if (s.trim().length()==0)
			return 0;
		else
			return (new Integer(s)).intValue();
	}
	catch(NumberFormatException e)
	{
		return 0;
	}
}

public static short atos(String s)
{
	try
	{
		if (s.trim().length()==0)
			return 0;
		else
			return (new Short(s)).shortValue();
	}
	catch(NumberFormatException e)
	{
		return 0;
	}
}

public static java.math.BigDecimal stobd(String s)
{
	try
	{
		if (s.trim().length()==0)
			return (new java.math.BigDecimal("0"));
		else
			return (new java.math.BigDecimal(s));
	}
	catch(NumberFormatException e)
	{
		return (new java.math.BigDecimal("0"));
	}
}
public static double atof(String s)
{
	try
	{
		if (s.trim().length()==0)
			return 0;
		else
			return (new Double(s)).doubleValue();
	}
	catch(NumberFormatException e)
	{
		return 0;
	}
}

/**
 * Integers come back unquoted, e.g. "42"; anything else is wrapped in single quotes with each
 * quote doubled, so "it's" becomes "'it''s'".
 */
public static String sqls(String src)
{
String dst="";
char c='\'';

	try 
	{
		// i numeri interi vengono restituiti senza apici
		(new Integer(src)).intValue(); 
	}
	catch(NumberFormatException e)
	{
		if(src.indexOf("'")<0) 
			return("'"+src+"'");

		for(int n=0;n<src.length();n++)
		{
			if(src.charAt(n)==c) dst+="''";
			else dst+=src.charAt(n);
		}
		return("'"+dst+"'");
	}

	return(src);
}

/**
 * True only for non-empty text made of digits and dots, with any number of dots, so "1.2.3" passes
 * and "-1" does not.
 */
public static boolean isnumber(String val)
{
int n;

	if(val==null) return(false);

	if(val.length()<1) return(false);

	for(n=0;n<val.length();n++)
		if(!(val.charAt(n)>'/'&&val.charAt(n)<':') && (val.charAt(n)!='.')) return(false);

	return(true);
}

public static boolean isstring(String val)
{
int n;

	for(n=0;n<val.length();n++)
		if((val.charAt(n)+0>'/')&(val.charAt(n)+0<':')) return(false);
	return(true);
}

/**
 * Digits are checked only up to the first character found in skip_char; what follows it is not
 * examined.
 */
public static boolean isstring(String val,String skip_char)
{
int n;

	for(n=0;n<val.length();n++)
	{
		if(skip_char.indexOf(val.charAt(n)+0)!=-1) break;
		if((val.charAt(n)+0>'/')&(val.charAt(n)+0<':')) return(false);
	}
	return(true);
}
/**
 * Returns true only if the directory already existed; otherwise it tries to create that single
 * level and returns false whatever the outcome.
 */
public static boolean mkdir(String dirname)
{
boolean result=true;
		
		if(!new File(dirname).isDirectory())
		{
			Log.debug("non esiste la directory"+dirname);
			new File(dirname).mkdir();
			return false;
		}
		return result ;
			
}

public static void mkfile(String filename)
{
		if(!new File(filename).isFile())
		{
			Log.debug("non esiste il file"+filename);
			try{ new File(filename).createNewFile(); }catch(IOException e){ Log.error(e); }
		}
}

public static String getPathSeparator()
{
		return System.getProperties().getProperty("file.separator");

}


public static void main(String[] args) 
{
String s=null;
	s=csuti.getIniString("Colorchimica","PathTemplate");
	Log.debug("******* so io "+s);
    
}
public static short stosh(String str)
{
    if (str.length() == 0)
        return (short) (0);
    try {
        return Short.parseShort(str);
    }
    catch (NumberFormatException nfe) {
        return (short) (0);
    }
}
public static void setBoolArray(boolean a[],boolean b)
{
	for(int i=0;i<a.length;i++)
		a[i]=b;
}
};
