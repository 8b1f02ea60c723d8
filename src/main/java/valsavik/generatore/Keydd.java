/*
 * String form is object_id followed directly by obj_type, with no separator.
 */
package valsavik.generatore;

public class Keydd {
    String object_id;
    String obj_type;
    
   public String toString(){
     return this.object_id+this.obj_type;
   }
}
