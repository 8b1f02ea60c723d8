package valsavik.generatore;

import java.io.Serializable;

//classe che incapsula i valori di interesse di ogni
//riga del file DebuildDDELE.DBF
public class Ddele implements Serializable
	{

	/**
	 * Kept as trimmed text; ele_length is either "n" or "n,d".
	 */
	String sql_type;
	String ele_length;
	String label;
	/**
	 * The decode fields stay null when the row names no decode table.
	 */
	String tab_decodifica = null;
	String key_decodifica = null; //id del codice di decodifica nella tabella di decodifica
	String mapping = null; // nome colonna su cui fare il mapping
	String ele_desc = null;
	}
