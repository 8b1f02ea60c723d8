package valsavik.db;

import java.math.BigDecimal;

/**
 * DBNumericValue è un DBValue che rappresenta valori numerici
 */
public class DBNumericValue extends DBValue{


	public DBNumericValue(FieldInfo info){
		setFieldInfo(info);
	}

	public short getShort(short valueIfNull){
		return value==null? valueIfNull : ((Number)value).shortValue();
	}
	
	public int getInt(int valueIfNull){
		return value==null? valueIfNull : ((Number)value).intValue();
	}

	public double getDouble(double valueIfNull){
		return value==null? valueIfNull : ((Number)value).doubleValue();
	}
	
	public BigDecimal getBigDecimal(){
		if (value==null) return null;
		if (value instanceof BigDecimal)
			return (BigDecimal)value;
		// Integral values are converted exactly, others through their shortest decimal form; the
		// rescale then applies the field scale: an Integer 7 with scale 2 gives 7.00.
		BigDecimal rv = (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte)
			? BigDecimal.valueOf(((Number)value).longValue())
			: BigDecimal.valueOf(((Number)value).doubleValue());
		return fieldInfo==null? rv : rv.setScale(fieldInfo.scale,java.math.BigDecimal.ROUND_HALF_UP);
	}

	public void setString(String s){
		if (checkNull(s)) return;
		setBigDecimal(new BigDecimal(s));
	}

	public void setShort(short v){
		value = new Short(v); 
	}
	
	public void setInt(int v){
		value = new Integer(v); 
	}	

	public void setDouble(double v){
		// The double's shortest decimal form is used: 0.1 is stored as 0.1, and 2.675 with
		// scale 2 is stored as 2.68.
		setBigDecimal(BigDecimal.valueOf(v));
	}

	/**
	 * Se è stato specificato uno scale per il campo, esegue setScale usando java.math.BigDecimal.ROUND_HALF_UP
	 */
	public void setBigDecimal(BigDecimal v){
		if (checkNull(v)) return;
		if (fieldInfo!=null && v.scale()!=fieldInfo.scale)
			value = v.setScale(fieldInfo.scale,java.math.BigDecimal.ROUND_HALF_UP);
		else
			value = v;
	}

	public void setObject(Object v){
		if (checkNull(v)) return;
		if (!(v instanceof Number))
			throw new IllegalArgumentException("setObject: tipo di dato '"+v.getClass().getName()+"non valido per DBNumericValue");		
		// Any Number is stored as given, without the scale applied by setBigDecimal.
		value = v;
	}

	public String toString(){
		return value==null? "" : value.toString();
	}
		

}
