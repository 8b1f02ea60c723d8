/*
 * Base type carrying a single Hashtable, global, that subclasses fill.
 */
package valsavik.generatore;

import java.util.Hashtable;

public class Jsdobject{
	Hashtable global;
}
