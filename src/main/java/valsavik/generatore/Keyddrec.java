/*
 * Serializable key whose string form is record_id directly followed by obj_type.
 */
package valsavik.generatore;

import java.io.Serializable;

public class Keyddrec implements Serializable{
    public String record_id;
    public String obj_type;
    
	 public String toString(){
     return this.record_id+this.obj_type;
   }
}
