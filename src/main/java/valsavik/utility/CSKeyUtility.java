/*
 * Builds and checks 20-character keys that bind a description, two serials, an instrument type and
 * a quantity to a date. getKey repeats each field to 60 characters, XORs their ISO-8859-1 bytes
 * position by position, maps each result into printable ASCII, then interleaves fixed slices of
 * that with the date digits. Each date digit is turned into a letter by the table chosen by the
 * key's leading digit. isValidKey rebuilds the key from the stored key's leading digit and demo
 * date and compares the strings. Leading digit 7 marks a demo key, which also carries a second
 * date; the expiry methods decode dates back from the key.
 */
package valsavik.utility;

import valsavik.lang.CSDate;
import valsavik.lang.CSString;
import valsavik.log.Log;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class CSKeyUtility
{
	/**
	 * Maps the leading digit to a pattern with a different order of day, month and two-digit year,
	 * so the three date pairs sit in a different order in each key.
	 */
	Hashtable dateFormat = new Hashtable();
	/**
	 * For each leading digit, a 10-letter table in which the letter at index i stands for the
	 * digit i.
	 */
	Hashtable dateCode = new Hashtable();
	
	private final static int SET_DATE = 0;
	private final static int GET_DATE = 1;
	
	private final static int VAL_DEMO = 7;
	/**
	 * Days added to the key's date when a demo key carries no readable demo date of its own.
	 */
	private final static int DAYS_DEMO_DEFAULT = 30;
	
	public CSKeyUtility()
	{
		dateFormat.put("0", "dd-MM-yy");
		dateFormat.put("1", "dd-yy-MM");
		dateFormat.put("2", "MM-dd-yy");
		dateFormat.put("3", "MM-yy-dd");
		dateFormat.put("4", "yy-MM-dd");
		dateFormat.put("5", "yy-dd-MM");
		dateFormat.put(CSString.trim(Integer.valueOf(VAL_DEMO)), "dd-MM-yy");
		
		dateCode.put("0", "JGHVBCMAZU");
		dateCode.put("1", "PLGJNDHBGE");
		dateCode.put("2", "AXCDFNBHTL");
		dateCode.put("3", "TRGFAXCLKW");
		dateCode.put("4", "HNBVACXEQT");
		dateCode.put("5", "NBGVFLDPOQ");
		dateCode.put(CSString.trim(Integer.valueOf(VAL_DEMO)), "JGHVBCMAZU");
	}
	
	public static void main(String args[]) 
	throws Exception
	{
		
		CSKeyUtility cskey = new CSKeyUtility();
		
		Log.debug(cskey.getDateFromKey("1^2_<PJ[.APDA6TLLL(6"));
	}
	
	/**
	 * Uses the demo date stored in the key when one decodes; otherwise it uses the key's date plus
	 * 30 days. Returns null for non-demo keys or when the key's date cannot be read.
	 */
	public Date getDemoExpirationDate(String db_key)
	{
		Date expiryDate = getDateDemoFromKey(db_key);
		if(expiryDate == null)
		{
			int days = DAYS_DEMO_DEFAULT;
			expiryDate = getDemoExpirationDate(db_key,days);
		}
		return expiryDate;
	}
	
	/**
	 * Calendar.add carries over into the next month or year, so for example a key dated the 20th
	 * plus 30 days lands in the following month.
	 */
	public Date getDemoExpirationDate(String db_key,int days)
	{
		Date expirationDate = null;
		try
		{
			boolean demo = isDemoKey(db_key);
			if(demo)
			{
				Date dateCheck = getDateFromKey(db_key);
				Calendar expiryDate = Calendar.getInstance(); 
	        	expiryDate.setTime(dateCheck); 
	        	expiryDate.add(Calendar.DATE, days);
	        	expirationDate = expiryDate.getTime();
			}
		}catch(Exception e)
		{
			Log.error(e);
		}
		return expirationDate;
	}
	
	public int getDemoExpirationDays(String db_key)
	{
		Date expiryDate = getDemoExpirationDate(db_key);
		return getDemoExpirationDays(db_key,expiryDate);
	}
	
	/**
	 * Returns 0 for non-demo keys or on any error.
	 */
	public int getDemoExpirationDays(String db_key,Date expiryDate)
	{
		int daysDiff = 0;
		try
		{
			boolean demo = isDemoKey(db_key);
			if(demo)
			{
				Date dateValid = getDateFromKey(db_key);
	        	daysDiff = CSDate.getDays(dateValid,expiryDate);
			}
		}catch(Exception e)
		{
			Log.error(e);
		}
		return daysDiff;
	}
	
	public boolean isDemoKeyExpired(String db_key)
	{
		int days = getDemoExpirationDays(db_key);
		return isDemoKeyExpired(db_key,days);
	}
	
	/**
	 * A key is expired only when CSDate.getDays from the key's date to today is greater than days.
	 * With days = 30, a result of 30 still counts as valid and 31 counts as expired.
	 */
	public boolean isDemoKeyExpired(String db_key,int days)
	{
		boolean expired = false;
		try
		{
			boolean demo = isDemoKey(db_key);
			if(demo)
			{
				Date dateValid = getDateFromKey(db_key);
				Date dateCheck = CSDate.getDate();
	        	int daysDiff = CSDate.getDays(dateValid,dateCheck);
	        	expired = daysDiff > days;
			}
		}catch(Exception e)
		{
			Log.error(e);
		}
		return expired;
	}
	
	/**
	 * Only the first character counts, and it must parse as 7. An empty key, a non-digit first
	 * character or a null key all give false, and the last two are logged.
	 */
	public boolean isDemoKey(String db_key)
	{
		boolean demo = false;
		try
		{
			if(db_key.length() > 0)
				demo = Integer.parseInt(db_key.substring(0, 1)) == VAL_DEMO;
		}catch(Exception e)
		{
			Log.error(e);
		}
		return demo;
	}
	
	/**
	 * Reusing the stored leading digit lets getKey choose the same date pattern and letter table.
	 * Passing db_key lets it recover the demo date, so a demo key matches only against its own
	 * demo date.
	 */
	public boolean isValidKey(String desc, String serial, java.sql.Date data, String db_key)
	{
		String key = getKey(desc, serial, data, Integer.parseInt("0"+db_key.substring(0, 1)),db_key);
		return key.equals(db_key);
	}
	
	public boolean isValidKey(String desc, String serial, long data, String db_key)
	{
		String key = getKey(desc, serial, new java.sql.Date(data), Integer.parseInt("0"+db_key.substring(0, 1)),db_key);
		return key.equals(db_key);
	}
	
	public boolean isValidKey(String desc, String serial, String serial2, String tp_strumento, short qta, java.sql.Date data, String db_key)
	{
		String key = getKey(desc, serial, serial2, tp_strumento, qta, data, Integer.parseInt("0"+db_key.substring(0, 1)),db_key);
		return key.equals(db_key);
	}
	
	public boolean isValidKey(String desc, String serial, String serial2, String tp_strumento, short qta, long data, String db_key)
	{
		String key = getKey(desc, serial, serial2, tp_strumento, qta, new java.sql.Date(data), Integer.parseInt("0"+db_key.substring(0, 1)),db_key);
		return key.equals(db_key);
	}
	
	/**
	 * The leading digit is a random 0 to 5, so the same inputs can give six different keys, and
	 * every one of them passes isValidKey.
	 */
	public String getKey(String desc, String serial, String serial2, String tp_strumento, short qta, java.sql.Date data)
	{
		SecureRandom r = new SecureRandom();
		int r_number = r.nextInt(6);
		return getKey(desc, serial, serial2, tp_strumento, qta, data, r_number);
	}
	
	public String getKey(String desc, String serial, java.sql.Date data)
	{
		return getKey(desc, serial, data, false);
	}
	
	public String getKey(String desc, String serial, java.sql.Date data, boolean demo)
	{
		return getKey(desc, serial, data, demo,null);
	}
	
	public String getKey(String desc, String serial, java.sql.Date data, boolean demo, java.sql.Date dataDemo)
	{
		SecureRandom r = new SecureRandom();
		int r_number = demo ? VAL_DEMO : r.nextInt(6);
		return getKey(desc, serial, "", "", (short) 0, data, r_number, dataDemo);
	}
	
	
	public String getKey(String desc, String serial, java.sql.Date data, int r_number)
	{
		return getKey(desc, serial, "", "", (short) 0, data, r_number);
	}
	
	public String getKey(String desc, String serial, String serial2, String tp_strumento, short qta, java.sql.Date data, int r_number)
	{
		return getKey(desc, serial, serial2, tp_strumento, qta, data, r_number, "");
	}
	
	public String getKey(String desc, String serial, java.sql.Date data, int r_number, String db_key)
	{
		return getKey(desc, serial, "", "", (short) 0, data, r_number, db_key);
	}
	
	/**
	 * db_key is used only to recover the demo date. A non-demo db_key gives getDateDemoFromKey a
	 * null result.
	 */
	public String getKey(String desc, String serial, String serial2, String tp_strumento, short qta, java.sql.Date data, int r_number, String db_key)
	{
		java.sql.Date dataDemo = CSDate.getDateSql(getDateDemoFromKey(db_key));
		return getKey(desc, serial, serial2, tp_strumento, qta, data, r_number, dataDemo);
	}
	
	public String getKey(String desc, String serial, String serial2, String tp_strumento, short qta, java.sql.Date data, int r_number, java.sql.Date dataDemo)
	{
		// For example, digit "4" picks yy-MM-dd. Splitting on "-" gives three two-digit parts,
		// which translateDate then turns into letters.
		SimpleDateFormat sdf = new SimpleDateFormat(""+dateFormat.get("" + r_number));
		String[] date_split = sdf.format(data).split("-");
		translateDate(SET_DATE,date_split,"" + r_number);
		
		// Pads the quantity to five digits, for example 42 becomes "00042".
		String qta_str = "00000"+qta;
		qta_str = qta_str.substring(qta_str.length()-5);
		
		desc = getSubString(desc);
		serial = getSubString(serial);	
		serial2 = getSubString(serial2);
		tp_strumento = getSubString(tp_strumento);
		qta_str = getSubString(qta_str);
		
		String key = "";
		
		int len = 60;
		
		byte[] buffer_key = new byte[len];
		byte[] buffer_desc = new byte[len];
		byte[] buffer_serial = new byte[len];	
		byte[] buffer_serial2 = new byte[len];
		byte[] buffer_strum = new byte[len];
		byte[] buffer_qta = new byte[len];
		
		try
		{
			buffer_desc = desc.getBytes("ISO-8859-1");
			buffer_serial = serial.getBytes("ISO-8859-1");
			buffer_serial2 = serial2.getBytes("ISO-8859-1");
			buffer_strum = tp_strumento.getBytes("ISO-8859-1");
			buffer_qta = qta_str.getBytes("ISO-8859-1");
			
			// An empty serial2 becomes 60 spaces in getSubString, which trims to empty. Then only
			// desc and serial are XORed, for example 'A'^'B' = 3, which checkRange turns into 36.
			// Only the first 60 bytes of each field are used.
			for(int i = 0; i < len ; i++)
			{		
				if(serial2.trim().length() > 0)
					buffer_key[i] = checkRange(buffer_desc[i] ^ buffer_serial[i] ^ buffer_serial2[i] ^ buffer_strum[i] ^ buffer_qta[i]);
				else
					buffer_key[i] = checkRange(buffer_desc[i] ^ buffer_serial[i]);
			}
			
			key = new String(buffer_key);
			
			if(dataDemo != null)
			{
				String[] date_demo_split = sdf.format(dataDemo).split("-");
				translateDate(SET_DATE,date_demo_split,"" + r_number);
				
				// Demo layout: digit, 4 key characters, date pair, 1 character, demo pair, date
				// pair, 1 character, demo pair, date pair, 1 character, demo pair, giving 20
				// characters. The date pairs start at 5, 10 and 15 and the demo pairs at 8, 13 and
				// 18. The layout below puts 3 characters where each demo pair would be.
				key = r_number+key.substring(r_number+10,r_number+14) + date_split[0] + key.substring(r_number+30,r_number+31) + date_demo_split[0] + date_split[1] + key.substring(r_number+40,r_number+41) + date_demo_split[1] + date_split[2] + key.substring(r_number+50,r_number+51) + date_demo_split[2];
			} else
				key = r_number+key.substring(r_number+10,r_number+14) + date_split[0] + key.substring(r_number+30,r_number+33) + date_split[1] + key.substring(r_number+40,r_number+43) + date_split[2] + key.substring(r_number+50,r_number+53);
			
		}
		catch (Exception e)
		{
			Log.error(e);
		}
		
		return key;
	}
	
	/**
	 * SET_DATE replaces each digit d with the letter at index d. GET_DATE replaces each letter
	 * with its index, and a letter not in the table gives "-1".
	 */
	private void translateDate(int mode,String[] date_split,String number)
	{
		String code = (String) dateCode.get(number);
		
		for (int i = 0; i < date_split.length; i++)
		{
			String t = "";
			String s = date_split[i];
			if(mode == SET_DATE)
				for (int j = 0; j < s.length(); j++)
				{
					t += code.charAt(Integer.parseInt(""+s.charAt(j)));
				}
			else
				for (int j = 0; j < s.length(); j++)
				{
					t += code.indexOf(s.charAt(j));
				}
			date_split[i]=t;
		}
		
	}
	
	// Maps the value into the printable range 33..125
	byte checkRange(int carattere) 			
	{ 
		// For example, 130 becomes 130 - 125 + 33 = 38, and 220 becomes 35.
		if(carattere < 33)
			carattere = carattere + 33; 			
		else if(carattere > 125 && carattere < 218)	
			carattere = carattere - 125 + 33; 			
		else if(carattere > 217)						
			carattere =  carattere - 218 + 33;			
		
		return (byte)carattere; 
	} 	
	

	/**
	 * Each serial takes 15 random bytes as a BigInteger in base 36, uppercased. It skips the first
	 * character, which is the sign for negative values, keeps the next 20 characters and splits
	 * them into four groups of 5 joined by dashes.
	 */
	public Vector generateSerial(int num)
	{
		Vector v = new Vector();
		SecureRandom sr = new SecureRandom();
		byte[] b = new byte[15];
		sr.setSeed(System.currentTimeMillis());
		
		for (int i = 0; i < num; i++)
		{
			sr.nextBytes(b);
			BigInteger bi = new BigInteger(b);
			String s = bi.toString(36);
			s = s.toUpperCase().substring(1, 21);
			s = s.substring(0,5) + "-" + s.substring(5,10) + "-" + s.substring(10,15) + "-" + s.substring(15,20);
			v.addElement(s); 
		}
		return v;
	}
	
	// Repeats the string cyclically until it is 60 characters long
	public String getSubString(String s)
	{
		// For example, "AB" becomes "ABAB…" up to 60 characters. Strings of 60 or more characters
		// come back unchanged.
		s = s.length()==0 ? " " : s;
		int j = 0;
		for (int i = s.length(); i < 60; i++)
			s += s.charAt(j++);
		
		return s;
	}
	
	/**
	 * Reads the pairs at 5, 10 and 15, turns their letters back into digits with the table for the
	 * leading digit, and parses them with that digit's pattern. Returns null on any failure.
	 */
	public Date getDateFromKey(String key)
	{
		Date dt = null;
		try
		{	
			SimpleDateFormat sdf = new SimpleDateFormat(""+dateFormat.get(key.substring(0, 1)));
			String[] date_split = {
				key.substring(5,7),
				key.substring(10,12),
				key.substring(15,17),
			};
			translateDate(GET_DATE,date_split,key.substring(0, 1));
			dt = sdf.parse(date_split[0] + "-"+ date_split[1] + "-" + date_split[2]);	
		}
		catch (Exception e)
		{
			Log.error(e);
		}
		
		
		return dt;
	}
	
	public Date getDateDemoFromKey(String key)
	{
		Date dtDemo = null;
		try
		{
			if(isDemoKey(key))
			{
				SimpleDateFormat sdf = new SimpleDateFormat(""+dateFormat.get(key.substring(0, 1)));
				String[] date_split_demo = {
					key.substring(8,10),
					key.substring(13,15),
					key.substring(18,20),
				};
				translateDate(GET_DATE,date_split_demo,key.substring(0, 1));
				
				try
				{
					// A demo key built without a demo date holds key characters here, which decode
					// to "-1" pieces. The check then fails and the result stays null, so
					// getDemoExpirationDate uses the 30-day default.
					if(Integer.parseInt(date_split_demo[0]) > 0 && Integer.parseInt(date_split_demo[1]) > 0 && Integer.parseInt(date_split_demo[2]) > 0 )
						dtDemo = sdf.parse(date_split_demo[0] + "-"+ date_split_demo[1] + "-" + date_split_demo[2]);
				}catch(Exception e)
				{
					Log.error(e);
				}
			}
		}catch(Exception e)
		{
			Log.error(e);
		}
		return dtDemo;
	}
	
	
}
