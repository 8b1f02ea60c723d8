package valsavik.db;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * DBDateValue è il frutto della specializzazione di DBValue per l'utilizzo di valori di tipo data 
 * (vedere la classe base per ulteriori dettagli)
 */
public class DBDateValue extends DBValue{

	/**
	 * The same dd/MM/yyyy pattern is used by setString and toString. SimpleDateFormat is not
	 * thread-safe, and each instance owns one.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

	public DBDateValue(FieldInfo info){
		setFieldInfo(info);
		sdf.setLenient(false);
	}
	
	public Date getDate(){
		return (Date)value;
	}
	
	public Calendar getCalendar(){
		if (value==null) return null;
		Calendar rv = Calendar.getInstance();
		rv.setTime((java.util.Date)value);
		return rv;
	}
	
	public void setString(String v){
		if (checkNull(v)) return;
		try{
			// Parsing starts at the beginning of v and may ignore trailing text after a valid
			// date.
			setDate(sdf.parse(v));
		}catch (ParseException ex){
			throw new IllegalArgumentException("setString: impossibile convertire '"+v+"' in una data");
		}
	}

	/**
	 * The stored value is always a java.sql.Date, which getDate's cast relies on; other
	 * java.util.Date types keep their milliseconds.
	 */
	public void setDate(java.util.Date v){
		if (checkNull(v)) return;
		// un java.util.Date viene convertito in java.sql.Date
		if (v instanceof Date)
			value = v;			
		else
			value = new Date(v.getTime());
	}

	public void setCalendar(Calendar v){
		if (checkNull(v)) return;
		setDate(v.getTime());
	}

	public String toString(){
		return value==null? null : sdf.format((java.util.Date)value);
	}
	
	public void setObject(Object v){
		if (checkNull(v)) return;
		if (v instanceof Date)
			value = v;
		else	
			if (v instanceof java.util.Date)
				// conversione a java.sql.Date
				value = new Date(((java.util.Date)v).getTime());
	  	else
			throw new IllegalArgumentException("setObject: tipo di dato '"+v.getClass().getName()+"' non valido per DBDateValue");		
	}	

}
