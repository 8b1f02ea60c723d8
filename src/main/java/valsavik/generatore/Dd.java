package valsavik.generatore;

import java.io.Serializable;

//classe che incapsula i valori di interesse di ogni
//riga del file DebuildDD.DBF
public class Dd implements Serializable
	{
	/**
	 * Values from one DD.DBF row, stored in Dddbf under the Keydd string.
	 */
	String obj_explod;
	String obj_child;
	}
