/*
 * Holds the attributes of one field descriptor as public fields and can be copied through clone.
 */
package valsavik.generatore.utility;

import java.io.Serializable;

public class Infoddele implements Serializable,Cloneable {
	public String field_name;
	public String label; 
	public int    ele_length;
	public int    ele_length_decimal;
	public short  ele_type;
	public String ele_defn;
	public String ele_desc=null;
	public String tab_decodifica=null;
	public String key_decodifica=null;
	public String mapping=null;
	public boolean is_key=false;
	//--------------------------------------------------------------
	// clone (override)
	//--------------------------------------------------------------
	public Object clone() {
		// Builds a new instance and copies all eleven fields one by one instead of calling
		// super.clone; String fields are shared by reference, not duplicated.
		Infoddele rv=new Infoddele();
		rv.field_name=field_name;
		rv.ele_length=ele_length;
		rv.ele_length_decimal=ele_length_decimal;
		rv.ele_type=ele_type;
		rv.label=label;
		rv.ele_desc=ele_desc;
		rv.tab_decodifica=tab_decodifica;
		rv.key_decodifica=key_decodifica;
		rv.mapping=mapping;
		rv.ele_defn=ele_defn;
		rv.is_key=is_key;
		return rv;
	}
} // Infoddele
