package valsavik.generatore;

import java.io.Serializable;
import java.util.Vector;

//classe che incapsula i valori di interesse di ogni
//riga del file DebuildDD.DBF
public class Ddchrtdd implements Serializable
	{
	String object_id;
	/**
	 * Chart ids of the entities an event passes; null until Ddchrtdddbf adds the event to
	 * dispatcher.
	 */
	Vector entitylist;
	}
