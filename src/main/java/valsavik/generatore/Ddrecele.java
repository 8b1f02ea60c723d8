package valsavik.generatore;

import java.io.Serializable;

//classe che incapsula i valori di interesse di ogni
//riga del file DEBUILDELE.DBF
public class Ddrecele implements Serializable
	{
	public String element_id;
	public String is_key;
	public String seq;
	public boolean is_log;
	public String key_attr;
	public String index_name;

	/**
	 * A String argument matches element_id ignoring case, e.g. "CODE" equals "code"; any other
	 * argument falls back to Object.equals.
	 */
	public boolean equals(Object obj)
		{
		if( obj instanceof String )
			return element_id.equalsIgnoreCase((String)obj);
		else
			return super.equals(obj);
		}
	}
