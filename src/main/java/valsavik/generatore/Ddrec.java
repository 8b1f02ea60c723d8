package valsavik.generatore;

import java.io.Serializable;

//classe che incapsula i valori di interesse di ogni
//riga del file DDREC.DBF
public class Ddrec implements Serializable
	{
	public String rec_alias;
	public String record_id;
	/**
	 * True only when bytes 123-125 of the row read exactly "log".
	 */
	public boolean is_log;
	}
