/*
 * Exception for event processing that carries message and process names, an error code, the text
 * of null key values and an optional stato. The shorter constructors delegate to the six-argument
 * one, passing Integer.MIN_VALUE to mean no stato was given.
 */
package valsavik.generatore.utility;

import valsavik.log.Log;

import java.util.Hashtable;

/**
 * getMessage returns the err_code text for error_code, followed by either the null-key values or
 * stato, when supplied.
 */
public class CSJsdEventException extends Exception 
{
//  =======================================================
	String msgName;
	String processName;
	String desc_stato;
	public int error_code;
	public int stato;
	String values_key_null = "";
	/**
	 * Public and static, so the texts for codes 0, 1 and 2 are shared by every instance; a code
	 * missing from it gives a null text.
	 */
	public static Hashtable err_code = new Hashtable();
	static {
        err_code.put(new Integer(0),"Creazione record con chiave nulla");
        err_code.put(new Integer(1),"Record gia' presente");
        err_code.put(new Integer(2),"Tentativo di aggiornare un record non presente");
    }	
	public CSJsdEventException(String m,String p, int code_err,String val_key_null) {
		this(m, p, code_err, val_key_null, Integer.MIN_VALUE,null);
	}
	public CSJsdEventException(String m,String p, int code_err,String val_key_null, int stato) {
		this(m, p, code_err, val_key_null, stato, null);
	}
	public CSJsdEventException(String m,String p, int code_err,String val_key_null, int stato, String desc_stato) {
		msgName = m;
		processName = p;
		error_code = code_err;
		values_key_null = val_key_null;
		this.stato = stato;
		this.desc_stato = desc_stato;
	}
	/**
	 * error_code and stato keep their default 0 here, so getMessage gives "Creazione record con
	 * chiave nulla : stato=0".
	 */
	public CSJsdEventException(String m,String p) {
		msgName = m;
		processName = p;
	}
// ----------------------------------------------------------------
	public String getError() {
		String msg = "Violazione pertinenza di stato da parte del messaggio "+msgName+" attraversando l'entita'"+processName;
		Log.debug(msg);
		return msg;
	}
	public String getErrorMsg() {
		// Non-empty key values take precedence over stato; for example, code 1 with stato 3 and no
		// key values gives "Record gia' presente : stato=3".
		if(values_key_null != null && values_key_null.length()>0){
			return (String)err_code.get(new Integer(error_code)) + ":" + values_key_null;
		}
		if(stato == Integer.MIN_VALUE){
			return (String)err_code.get(new Integer(error_code));
		}
		return (String)err_code.get(new Integer(error_code))+ " : stato="+stato;
	}
	public int getErrorCode ()
	{
		return(error_code);
	}
	@Override
	public String getMessage ()
	{
		return(getErrorMsg());
	}
}
