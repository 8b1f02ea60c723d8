/*
 * Serializable key whose string form joins record_id and rec_type with no separator between them.
 */
package valsavik.generatore;

import java.io.Serializable;

public class Keyddrecele implements Serializable{
   
    public String record_id;
    public String rec_type;
   
    public String toString(){
       return this.record_id+this.rec_type;
   }
   
}
