/*
 * Maps between a local type code from 1 to 15 and java.sql.Types constants through one table
 * indexed by the local code.
 */
package valsavik.lang;


public class CSTypeConv 
{

	
	
	static int DD2SQL[] = {java.sql.Types.OTHER,
							java.sql.Types.CHAR ,
							java.sql.Types.DATE,
							java.sql.Types.DECIMAL, 
							java.sql.Types.DOUBLE,
							java.sql.Types.FLOAT,
							java.sql.Types.TINYINT, 
							java.sql.Types.INTEGER,
							java.sql.Types.LONGVARBINARY, 
							java.sql.Types.LONGVARCHAR,
							java.sql.Types.NUMERIC, 
							java.sql.Types.REAL, 
							java.sql.Types.SMALLINT,
						    java.sql.Types.TIME, 
							java.sql.Types.TIMESTAMP, 
							java.sql.Types.VARCHAR,
							};
		
	/**
	 * Codes outside 1 to 15 map to OTHER; index 0 of the table also holds OTHER.
	 */
	public static int getSQLType(int DDType)
	{
		if(DDType<1 || DDType>15)
			return java.sql.Types.OTHER;
		return DD2SQL[DDType];
	}

	/**
	 * A linear search returns the first matching index; an unknown SQL type returns the value of
	 * Types.OTHER, and OTHER itself returns 0.
	 */
	public static int getDDType(int SQLType)
	{
		for(int i=0;i<DD2SQL.length;i++)
			if(DD2SQL[i]==SQLType)
				return i;
		
		return java.sql.Types.OTHER;
	}
}
