/*
 * Exposes two static raw Hashtables that every caller in the process shares.
 */
package valsavik.generatore.utility;

import java.util.Hashtable;

public class ListDdeleParent {
	public static Hashtable ht=new Hashtable();
	public static Hashtable list_decod=new Hashtable();
}
