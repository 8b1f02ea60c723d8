/*
 * Serializable key whose string form is element_id directly followed by obj_type.
 */
package valsavik.generatore;

import java.io.Serializable;

public class Keyddele implements Serializable{
    
	String element_id;
    String obj_type;
    

	public String toString(){
     return this.element_id+this.obj_type;
   }
	 
}
