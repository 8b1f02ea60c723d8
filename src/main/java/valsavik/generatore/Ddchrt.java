package valsavik.generatore;

import java.io.Serializable;

//classe che incapsula i valori di interesse di ogni
//riga del file DDCHRT.DBF
public class Ddchrt implements Serializable
	{
	/**
	 * Filled by Ddchrtdbf from fixed byte columns, trimmed.
	 */
	public String chart_id;
	public String obj_type;
	public String chrt_fname;

	}
