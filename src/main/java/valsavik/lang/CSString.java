/*
 * Static string helpers used across the package: trimming and null defaulting, substring
 * replacement, single-character case changes, HTML and JavaScript escaping, and number checks.
 * Several helpers treat null as an empty string, while right and left return null. An instance
 * also works as a mutable holder through its public value field.
 */
package valsavik.lang;

import java.util.Enumeration;
import java.util.Vector;

public class CSString 
{
	public String value;
	
	public CSString() 
	{
		value = "";
	}
	
	public CSString(String string_value) 
	{
		value = string_value;
	}
	
	/**
	 * Replaces the inclusive range from_index to to_index; for example, ("abcdef", 1, 3, "X")
	 * gives "a" + "X" + "ef" = "aXef". When to_index is the last index or beyond, no text is kept
	 * after the insertion.
	 */
	static public String replace(String origine, int from_index, int to_index, String new_string) 
	{
		String risultato = "";
		String prec = "";
		String succ = "";

		if (from_index > 0) 
			prec = origine.substring(0, from_index);

		if (to_index < origine.length() - 1) 
			succ = origine.substring(to_index + 1);

		risultato = prec + new_string + succ;
		
		return risultato;
	}
	
	public static String trim( Object val )
	{
		return ( val == null ) ? "" : trim( val.toString() );
	}

	public static String trim( String stringa )
	{
		return (stringa == null) ? "" : stringa.trim();
	}

	/**
	 * Removes only trailing space characters, not tabs, scanning back from the end; for example,
	 * "ab  " becomes "ab".
	 */
	public static String rtrim( Object val )
	{
		if ((val == null) || (val.toString() == null))
			return "";
		
		StringBuffer sb = new StringBuffer(val.toString());
		
		for (int i = sb.length() - 1 ; i >= 0 ; i--)
		{
			if (sb.charAt(i) != ' ')
				break;
			sb.deleteCharAt(i);
		}
		
		return sb.toString();
	}

	/**
	 * Returns s unchanged when it is no longer than size; for example, right("abcdef", 2) gives
	 * "ef".
	 */
	public static String right( String s, int size )
	{
		if (s == null)
			return null;
		if (s.length() <= size)
			return s;
		return s.substring(s.length() - size);
	}

	/**
	 * Mirrors right from the start; for example, left("abcdef", 2) gives "ab".
	 */
	public static String left( String s, int size )
	{
		if (s == null)
			return null;
		if (s.length() <= size)
			return s;
		return s.substring(0, size);
	}
	
	/**
	 * pos moves past each inserted newval so the replacement text is never searched again; for
	 * example, replacing "a" with "aa" in "aa" gives "aaaa" and then stops.
	 */
	public static String replace(String s, String oldval, String newval)
	{
		int pos = 0;
	
		if (oldval.equals(newval))
			return s;
	
		while ((pos = s.indexOf(oldval, pos)) >= 0) 
		{
			s = ((pos > 0) ? s.substring(0, pos) : "") +
				newval + s.substring(pos + oldval.length());
			pos += newval.length();
		}
	
		return s;
	}
	
	/**
	 * Applies the pairs in order, matched by index, each on the result of the earlier ones, so a
	 * later pair can match text that an earlier pair inserted.
	 */
	public static String replace(String s, String[] oldval, String[] newval)
	{
		int pos;
	
		for (int i = 0; i < oldval.length; i++) 
		{			
			pos = 0;
			while ((pos = s.indexOf(oldval[i], pos)) >= 0) 
			{
				s = ((pos > 0) ? s.substring(0, pos) : "") +
					newval[i] + 	s.substring(pos + oldval[i].length());
				pos += newval[i].length();
			}
		}
	
		return s;
	}
	/**
	 * Changes only the character at pos, which must be a valid index.
	 */
	public static String LowerCase(String s,int pos)
	{
		char[] s_char = s.toCharArray();
		s_char[pos] = Character.toLowerCase(s_char[pos]);
		return new String(s_char);
	}
	public static String UpperCase(String s,int pos)
	{
		char[] s_char = s.toCharArray();
		s_char[pos] = Character.toUpperCase(s_char[pos]);
		return new String(s_char);
	}	
	/**
	 * Both begin and end are inclusive.
	 */
	public static String UpperCase(String s,int begin,int end)
	{
		char[] s_char = s.toCharArray();
		for(int i =begin; i <= end; i++)
			s_char[i] = Character.toUpperCase(s_char[i]);
		return new String(s_char);
	}
	/**
	 * Returns the first of the longest elements; an empty vector gives "".
	 */
	public static String FindMaxLengthString(Vector v_lbl)
	{
		String s = "";
		String s_lmax = "";
		for(Enumeration en_lbl = v_lbl.elements(); en_lbl.hasMoreElements();)
		{
			s = (String)en_lbl.nextElement();
			if(s.length() > s_lmax.length())
				s_lmax = s;
		}
		return s_lmax;
	}
	/**
	 * Counts each position in value at most once, even when chars contains the same character
	 * twice.
	 */
	public static int countDelimiters(String value,char[] chars)
	{
		int count=0;
		for(int i=0;i<value.length();i++)
			for(int j=0;j<chars.length;j++)
				if(value.charAt(i)==chars[j])
				{
					count++;
					break;
				}
		return count;
	}
	
	public static String nbsp(Object s)
	{
		if (s == null || s.toString().length() == 0)
			return "&nbsp;";
		return s.toString();
	}
	
	public static String space2nbsp(Object o)
	{
		String rv = "";
		
		if (o == null)
			return rv;
		
		String s = o.toString();
		
		for (int i = 0 ; i < s.length() ; i++)
		{
			char c = s.charAt(i);
			
			if (c == ' ')
				rv += "&nbsp;";
			else
				rv += c;
		}
		
		return rv;
	}

	/**
	 * Converts spaces first, then turns an empty result into "&nbsp;", so null gives "&nbsp;".
	 */
	public static String both2nbsp(Object o)
	{
		return nbsp(space2nbsp(o));
	}
	
	@SuppressWarnings("nls")
	public static String html(Object o)
	{
		return replace(nz(o), new String []{"<", ">", "'", "\""}, new String [] {"&lt;", "&gt;", "&#39;", "&quot;"});
	}
	
	public static String htmlTrim(Object o)
	{
		return html(trim(o));
	}
	
	@SuppressWarnings("nls")
	public static String jsEscape(Object o)
	{
		String s = nz(o);
		// Backslashes are doubled first; doing this later would also double the backslashes added
		// for quotes and line breaks.
		return replace(replace(replace(replace(replace(s, "\\", "\\\\"), "\"", "\\\""), "'", "\\'"), "\n", "\\n"), "\r", "\\r");
	}
	@SuppressWarnings("nls")
	public static String nz(String s)
	{
		return (s == null) ? "" : s;
	}
	
	@SuppressWarnings("nls")
	public static String nz(Object s)
	{
		return (s == null) ? "" : s.toString();
	}

	public static String emptyToNull(String s)
	{
		return (s == null || s.length() == 0) ? null : s;
	}
	
	public static boolean isIntegerNumber(String s)
	{
		try
		{
			Integer.parseInt(s);
		}
		catch (NumberFormatException e)
		{
			return false;	
		}
		return true;
	}
	
	/**
	 * Zero counts as positive here.
	 */
	public static boolean isPositiveIntegerNumber(String s)
	{
		try
		{
			return (Integer.parseInt(s) >= 0);
		}
		catch (NumberFormatException e)
		{
			return false;	
		}
	}
	
	public static boolean isRealNumber(String s)
	{
		try
		{
			Double.parseDouble(s);
		}
		catch (NumberFormatException e)
		{
			return false;	
		}
		return true;
	}	
	
	public static boolean isPositiveRealNumber(String s)
	{
		try
		{
			return (Double.parseDouble(s) >= 0);
		}
		catch (NumberFormatException e)
		{
			return false;	
		}
	}	
}
