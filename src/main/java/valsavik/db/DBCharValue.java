/*
 * Holds a text column value: setString stores any string as given, while setObject clears on null
 * and rejects non-String values.
 */
package valsavik.db;

/**
 * DBCharValue è un DBValue che rappresenta valori alfanumerici
 */
public class DBCharValue extends DBValue{


	public DBCharValue(FieldInfo info){
		setFieldInfo(info);
	}
	
	public void setString(String s){
		value = s;
	}


	public String toString(){
		// Returns null, not an empty string, when unset.
		return (String)value;
	}
	
	public void setObject(Object v){
		if (checkNull(v)) return;
		if (!(v instanceof String))
			throw new IllegalArgumentException("setObject: tipo di dato '"+v.getClass().getName()+"non valido per DBCharValue");		
		value = v;
	}	

}
