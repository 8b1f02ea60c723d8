/*
 * Serializable record of a precondition, a post status, an operation count and operation list,
 * plus state vectors and a state code.
 */
package valsavik.generatore;

import java.io.Serializable;
import java.util.Vector;

public class Nodeinfo extends Structbase implements Serializable {
    String precondition;
    Integer poststatus;
    Integer  opernumber;
    Vector operation ;
    
    public Vector stati_ammissibili = new Vector();
    public Vector stati_prec  = new Vector();
    public short stato ;
    
}
