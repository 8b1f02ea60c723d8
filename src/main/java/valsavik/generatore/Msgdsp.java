/*
 * Holds one message's alias, its field and process counts, and both Vectors.
 */
package valsavik.generatore;

import java.util.Vector;

public class Msgdsp extends Structbase {
	String msgname;
	Integer fieldnumber; 
	Integer processnumber;
	Vector msgele;
	Vector process;
}
