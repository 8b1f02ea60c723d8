/*
 * Serializable pair of a long first time and a Dddbf.
 */
package valsavik.generatore;

import java.io.Serializable;

public class TimeDddbf implements Serializable {
    
    long first_time;
    Dddbf dd_dbf;
    
    TimeDddbf(long f, Dddbf d) {
        
	first_time=f;
	dd_dbf=d;	
    }
}
