/*
 * Records data changes and message traces. The static logField methods insert one row per changed
 * field into an audit table and skip values that have not changed. An instance opens a buffered
 * text file in its constructor, appends message blocks through WriteLogMsg and releases it through
 * close. The toNullString overloads turn values into text, and the reference-type overloads pass
 * null through unchanged.
 */
package valsavik.log;

import valsavik.generatore.utility.CSUtil;
import valsavik.io.CSBufferedWriter;
import valsavik.lang.CSString;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class CSLog
{
   /**
    * File name used when CSUtil.Read_Log_Path returns null or an empty string.
    */
   String default_path="Msg.log";
   /**
    * Stays null if the file could not be opened; WriteLogMsg and close then return without doing
    * anything.
    */
   CSBufferedWriter bf;
                                           
   //Modulo utilizzato per scrivere su archivio file di log
   public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
   public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
   

   public CSLog()
   {
   	String path = CSUtil.Read_Log_Path();
   	
      if (path != null  && path.length() > 0) {
      	default_path = path;
      }

      try
      {
         // The file is opened at construction, so one CSLog holds one writer until close is
         // called.
         bf = new CSBufferedWriter(default_path);
      }
      catch (IOException e)
      {
      	// The error is logged and not rethrown, so construction always completes, possibly with a
      	// null writer.
      	Log.error(e);
      }
   }
   
   public static void logField(Connection con, int userId,
         int entity, String keyValues, String field, String tpOperazione, String msg, 
         String prevValue, String currValue) throws SQLException {
      
      // An empty period keeps the unsuffixed table t_log.
      logField(con, userId, entity, keyValues, field, tpOperazione, msg, prevValue, currValue, "");
   }
   
   
   public static void logField(Connection con, int userId,
         int entity, String keyValues, String field, String tpOperazione, String msg, 
         String prevValue, String currValue, String period) throws SQLException {
      
      // Nothing is written when both arguments are the same reference (including both null) or
      // when their CSString.nz forms are equal.
      if (prevValue == currValue || CSString.nz(prevValue).equals(CSString.nz(currValue)) )
         return;
      Date d = new Date();
      String ora = new SimpleDateFormat("HH:mm:ss").format(d);
      // The period picks the target table: "y" appends "_" and the year, "m" appends the year and
      // a two-digit month, and any other value keeps t_log.
      String table = "t_log";
      // "y": tabella annuale, "m": tabella mensile
      if (period.equals("y")) {
         Calendar cal = Calendar.getInstance();
         cal.setTime(d);
         table = table + "_" + cal.get(Calendar.YEAR);
      } else if (period.equals("m")) {
         Calendar cal = Calendar.getInstance();
         cal.setTime(d);
         // MONTH is zero-based, so March gives 2+1=3, then "0"+"3"="03" and right 2 keeps "03";
         // December gives "012", which is cut to "12".
         table = table + "_" + cal.get(Calendar.YEAR) + CSString.right("0" + (cal.get(Calendar.MONTH) + 1), 2);
      }
      // VALUES is positional, so the table's columns must be in this order: date, time, user,
      // entity, keys, field, operation type, message, previous value, current value. The time,
      // user and entity are written into the SQL text, and the rest are bound.
      PreparedStatement pst = con.prepareStatement(
            "INSERT INTO " + table + " VALUES " +
            "(?, '" + ora + "', " + userId + ", " + entity + 
            ", ?, ?, ?, ?, ?, ?)");
      try {
      pst.setDate(1, new java.sql.Date(d.getTime()));
      // String.valueOf writes a null key, field, operation or message as the text "null". The
      // previous and current values at parameters 6 and 7 become SQL NULL instead.
      pst.setString(2, String.valueOf(keyValues));
      pst.setString(3, String.valueOf(field));
      pst.setString(4, String.valueOf(tpOperazione));
      pst.setString(5, String.valueOf(msg));
      if (prevValue == null)
         pst.setNull(6,Types.CHAR);
      else
         pst.setString(6, prevValue);
      if (currValue == null)
         pst.setNull(7, Types.CHAR);
      else
         pst.setString(7, currValue);
      pst.executeUpdate();
      } finally {
         // The statement is closed even when executeUpdate throws, and the SQLException still
         // reaches the caller.
         pst.close();
      }
   }
   
   
   
/*
=============================================================================

  @Description: Scrive nel file di log dei messaggi
  
  @Parameters: name_entity nome della entita attraversata
               stato       il codice dello stato
               stati_ammissibili l'insieme degli stati 
			   msgname     il nome del messaggio

=============================================================================
*/
   public void WriteLogMsg(String name_entity,
		                     short        stato,
		                     Vector       stati_ammissibili,
		                     String       msgname)
   {
		  // Appends one block: a framed header with the current time as dd:MM:yyyy HH:mm, then the
		  // message name, the entity, the current state, and a line listing the allowed states.
		  Date current_date;
		  
		  current_date = new Date(); 
		  // Without an open writer, the message is dropped.
		  if (bf == null)
		  	return;
		  try
		  {
		  	SimpleDateFormat form_date=new SimpleDateFormat("dd:MM:yyyy HH:mm", Locale.ITALY);
		  	String sdate=form_date.format(current_date);
			bf.writeln("/*************************************/");  
			bf.writeln("Data\\Ora invio Messaggio: " + sdate);
			bf.writeln("/*************************************/");
            	
            bf.writeln("Messaggio: " + msgname);
            
		  	bf.writeln("entita attraversata " + name_entity);
		  
		  	bf.writeln("stato attuale " + stato);  
		  	
		  	bf.write("lista stati ammissibili ");
            for (int j=0; j < stati_ammissibili.size(); j++) {
         		// Each element must be an Integer, or a ClassCastException is thrown. A comma
         		// follows every value, so [1, 2] prints "1,2,".
         		bf.write(((Integer)stati_ammissibili.elementAt(j)).toString() + ",");
         	}
         	bf.writeln("");  
	 	}
	 	catch (IOException e)
	 	{
	 		
	 	}

   }
   
   
   public static void main(String[] args) {
      // Prints the JVM default time zone through Log.debug.
      Log.debug(TimeZone.getDefault().toString());
   }
   

/*
=============================================================================

  @Description:  Chiude il file di log dei messaggi

=============================================================================
*/

   public void close()
   {
      // Also safe when the constructor failed to open the file.
      if (bf == null)
         return;
      try
      {
         bf.close();
      }
      catch (IOException e)
      {
      	// A close failure is only logged at debug level and is not rethrown.
      	Log.debug("problemi durante la chiusura del file di log per i messaggi Msg.log ");
      }
   }
   
   /**
    * The primitive overloads always return text. The reference overloads return null for a null
    * argument.
    */
   static public String toNullString(String value) {
      return value == null ? null : value;
   }

   static public String toNullString(boolean value) {
      return String.valueOf(value);
   }

   static public String toNullString(byte value) {
      return String.valueOf(value);
   }
   static public String toNullString(short value) {
      return String.valueOf(value);
   }
   static public String toNullString(int value) {
      return String.valueOf(value);
}

   static public String toNullString(long value) {
      return String.valueOf(value);
   }
   static public String toNullString(float value) {
      return String.valueOf(value);
   }
   static public String toNullString(double value) {
      return String.valueOf(value);
   }
   
   static public String toNullString(byte[] value) {
      // The bytes are decoded with the platform default charset.
      return value == null ? null : new String(value);
   }
   
   
   
   static public String toNullString(java.sql.Date value) {
      // Formats as yyyy/MM/dd. The time overload below uses HH:mm:ss.
      return value == null ? null : new SimpleDateFormat("yyyy/MM/dd").format(value);
   }
   static public String toNullString(java.sql.Time value) {
      return value == null ? null : new SimpleDateFormat("HH:mm:ss").format(value);
   }
   /**
    * Used for any reference type without a more specific overload, through its toString.
    */
   static public String toNullString(Object value) {
      return value == null ? null : value.toString();
   }
   
}
