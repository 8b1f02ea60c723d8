/*
 * Record of a process name, key-field count and key Vector, plus index.
 */
package valsavik.generatore;

import java.util.Vector;

public class Proces extends Structbase {
	String processname;
	Integer keyfieldnumber;
        Vector key ;
}
