/*
 * Record of an operation name and file, plus the inherited index.
 */
package valsavik.generatore;

import java.io.Serializable;

public  class Opinfo extends Structbase implements Serializable {
       String opername;
       String filename;
	
}
