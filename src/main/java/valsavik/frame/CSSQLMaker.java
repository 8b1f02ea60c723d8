/*
 * Static helpers that pass value formatting, translation and filter conditions straight on to
 * CSSelect and return its result unchanged. The instance fields are not read by any method here.
 */
package valsavik.frame;

import valsavik.db.client.CSSelect;
import valsavik.utility.CSPrjContext;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

// classe contenente metodo da utilizzare per comporre
//una stringa sql corretta.
public class CSSQLMaker
	{
	Enumeration params;
	Hashtable ht;
	LinkedList ls = new LinkedList();
	public CSSelect sql;

// metodi per le sole sintesi
	public static String format(int fieldType, String value)
		{
		return CSSelect.format(fieldType, value);
		}

	public static String translate(CSPrjContext ctxt, String fieldName, String s)
		{
		return CSSelect.translate(ctxt, fieldName,s);
		}

	public static String translate(int fieldType, String fieldName, String s)
		{
		return CSSelect.translate(fieldType, fieldName, s);
		}

	public static String translate(int fieldType,String s)
		{
		// Same as the three-argument overload, called with an empty field name.
		return CSSelect.translate(fieldType, "", s);
		}

	public static void addFilterCondition(CSSelect sel,int sqlType, String nomeCampo, String valore)
		{
		// Changes the given select in place, so the condition is added to the caller's object. A
		// null sel throws NullPointerException.
		sel.addFilterCondition(sqlType, nomeCampo, valore);
		}

}
