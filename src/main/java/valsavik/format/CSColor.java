/*
 * Converts an RGB colour, given as three ints or as a comma-separated string, into a six-digit
 * lowercase hex string. The string form splits its three tokens, parses them and hands them to the
 * int form.
 */
package valsavik.format;

import valsavik.log.Log;

import java.util.StringTokenizer;

public class CSColor
	{

public static String IntToHex(int red, int green, int blu)
	{
	// ogni componente occupa sempre due cifre esadecimali
	String valhex = "";
	// Components 0 to 15 get a leading zero. For example, (10, 200, 5) gives "0a" + "c8" + "05" =
	// "0ac805". Values outside 0 to 255 are neither padded nor clipped.
	valhex = valhex + (red >= 0 && red < 16 ? "0" : "") + Integer.toHexString(red);
	valhex = valhex + (green >= 0 && green < 16 ? "0" : "") + Integer.toHexString(green);
	valhex = valhex + (blu >= 0 && blu < 16 ? "0" : "") + Integer.toHexString(blu);
	return valhex;
	}

public static String IntToHex(String rgbval)
	{
	StringTokenizer st = new StringTokenizer(rgbval, ",");
	String red = st.hasMoreTokens() ? st.nextToken() : null;
	String green = st.hasMoreTokens() ? st.nextToken() : null;
	String blu = st.hasMoreTokens() ? st.nextToken() : null;
	// With fewer than three tokens it logs and returns null. Tokens after the third are ignored,
	// and a non-numeric token throws NumberFormatException from parseInt.
	if(red != null && green != null && blu != null)
		{
		return IntToHex(Integer.parseInt(red), Integer.parseInt(green), Integer.parseInt(blu));
		}
	Log.debug("Formato stringa RGB non conforme ");
	return null;
	}
}
