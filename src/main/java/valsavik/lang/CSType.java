/*
 * Defines two sets of integer codes: frame and bar layout codes with a matching name table, and
 * value type codes. getCSType maps a Java object to its value type code. init loads a name-to-id
 * table from t_jtype into a static hashtable that every caller shares; until init runs,
 * getTypeValue returns -1.
 */
package valsavik.lang;

import valsavik.log.Log;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

public class CSType
{
	/**
	 * Codes 0 to 6 and 10 to 12 index the types array; entries 7 to 9 fill the gap so that
	 * NAVIGATION_BAR_ONLY sits at index 10.
	 */
	public static final int FRAME = 0;
	public static final int FRAME_FILTER = FRAME + 1;
	public static final int FRAME_FILTER_STATUS = FRAME_FILTER + 1;
	public static final int FRAME_INSERT = FRAME_FILTER_STATUS + 1;
	public static final int FRAME_INSERT_STATUS = FRAME_INSERT + 1;
	public static final int FRAME_NAVIGATION = FRAME_INSERT_STATUS + 1;
	public static final int FRAME_FILTER_ONLY_FIELD = FRAME_NAVIGATION + 1;
	public static final int NAVIGATION_BAR_ONLY = 10;
	public static final int NAVIGATION_BAR = NAVIGATION_BAR_ONLY + 1;
	public static final int OK_CANCEL_BAR = NAVIGATION_BAR + 1;
	
	public static String[] types = {"FRAME",
									"FRAME_FILTER",
									"FRAME_FILTER_STATUS",
									"FRAME_INSERT",
									"FRAME_INSERT_STATUS",
									"FRAME_NAVIGATION",
									"FRAME_FILTER_ONLY_FIELD",
									"7",
									"8",
									"9",
									"NAVIGATION_BAR_ONLY",
									"NAVIGATION_BAR",
									"OK_CANCEL_BAR"};
	
	/**
	 * Value type codes start at 25, and PINT skips one value: LONG is 34, so PINT is 36.
	 */
	public static final int STRING = 25;
	public static final int INTEGER = STRING + 1;
	public static final int SHORT = INTEGER + 1;
	public static final int DOUBLE = SHORT + 1;
	public static final int FLOAT = DOUBLE + 1;
	public static final int DATE = FLOAT + 1;
	public static final int SQLDATE = DATE + 1;
	public static final int BOOLEAN = SQLDATE + 1;
	public static final int BYTE = BOOLEAN + 1;
	public static final int LONG = BYTE + 1;
	public static final int PINT = LONG + 2;
	public static final int PFLOAT = PINT + 1;
	public static final int PLONG = PFLOAT + 1;
	public static final int PSHORT = PLONG + 1;
	public static final int PBYTE = PSHORT +1 ;
	public static final int PDOUBLE = PBYTE + 1;
	public static final int PCHAR = PDOUBLE + 1;
	public static final int PBOOLEAN = PCHAR +1;

	private static Hashtable type_hash = new Hashtable();
	
	/**
	 * Compares the exact runtime class name, so subclasses and other types such as Short or Long
	 * return -1.
	 */
	public static int getCSType( Object obj)
	{
		String typename = obj.getClass().getName();
		if( typename.equals("java.lang.String")) 
			return CSType.STRING;
		if( typename.equals("java.lang.Integer")) 
			return CSType.INTEGER;
		if( typename.equals("java.lang.Float"))
			return CSType.FLOAT;
		if( typename.equals("java.lang.Double"))
			return CSType.DOUBLE;
		if( typename.equals("java.util.Date"))
			return CSType.DATE;
		if( typename.equals("java.sql.Date"))
			return CSType.SQLDATE;
		return -1;
	}
	public static void init( Connection con)
	{
		Statement st = null;
		ResultSet rs = null;
		try
		{
			st = con.createStatement();
			rs = st.executeQuery("select * from  t_jtype");
			while(rs.next()== true)
				type_hash.put(rs.getString("type_name").toUpperCase(), new Integer(rs.getInt("type_id")));
		}
		catch(Exception e)
		{
			// A failure is logged, and any rows read before it stay in the table.
			Log.error(e);
		}
		finally
		{
			try
			{
				if(rs !=null) rs.close();
				if(st !=null) st.close();
			}
			catch(Exception e)
			{
				Log.error(e);
			}
		}
	}
	
	public Hashtable getType_Arr()
	{
		return type_hash;
	}
	
	/**
	 * The lookup is exact, so callers must pass the upper-case key.
	 */
	public static int getTypeValue(String type)
	{
		if(type_hash.get(type) == null)
		
			return -1;
		return ((Integer)type_hash.get(type)).intValue();
	}
	public static void main(String arg[])
	{

		init(null);
	}	
}
