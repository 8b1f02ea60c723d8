/*
 * Base for records whose index maps names to values for .field lookups.
 */
package valsavik.generatore;

import java.util.Hashtable;

public class Structbase {
  Hashtable index;
}
