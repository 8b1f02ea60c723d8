package valsavik.db;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Types;

/**
 * DBValue contiene un valore su database
 * Questa classe può contenere valori che sono direttamente tipizzabili in 
 * stringhe, numeri e date; l'istanza viene creata a partire dalle 
 * info riguardanti la colonna tramite <code>FieldInfo</code>, che consente 
 * ad esempio di tipizzare lo scale (DBNumericValue)
 */
public class DBValue {


    /**
     * Package-private so subclasses write value directly. Each subclass keeps to its own types:
     * String, Number or java.sql.Date.
     */
    FieldInfo fieldInfo;
    Object value;

    /**
     * Solleva IllegalArgumentException se <code>type</code> non corrisponde ad uno dei tipi previsti
     */
    public static DBValue getInstance(FieldInfo info){
    	// CLOB and NCLOB map to DBCharValue because DBUtils.readClob hands them over as String.
    	// TIME and TIMESTAMP map to DBDateValue, which stores them as java.sql.Date. Any other
    	// type, for example REAL, BIT, BLOB or NVARCHAR, throws.
    	DBValue rv=null;
    	switch(info.type){
    	case Types.VARCHAR:
    	case Types.CHAR: 
    	case Types.LONGVARCHAR:
    	case Types.CLOB:
    	case Types.NCLOB:
    		rv=new DBCharValue(info);
    		break;
    	case Types.TINYINT:
    	case Types.SMALLINT:
    	case Types.INTEGER:
    	case Types.BIGINT:
    	case Types.FLOAT:
    	case Types.DOUBLE:
    	case Types.NUMERIC:
    	case Types.DECIMAL:
    		rv=new DBNumericValue(info);
    		break;
    	case Types.DATE:
    	case Types.TIME:
    	case Types.TIMESTAMP:
    		rv=new DBDateValue(info);
    		break;
    	default:
    		throw new IllegalArgumentException("setDBValue: tipo di dato non valido (type="+info.type+")");
    	}
    	return rv;
    }
    
    /**
     * Ritorna l'oggetto java contenuto in DBValue (salvo indicazione contraria, non c'è stato alcun cast del dato 
     * in questo punto rispetto al reale tipo di colonna su db).
     * @return Object
     */
    public Object getObject(){
    	// Returns the stored object with no conversion. A DBNumericValue may hold Short, Integer,
    	// BigDecimal or any Number given to setObject.
    	return value;
    }

    /**
     * Ritorna un valore stringa (sconsigliato : usare <code>getObject()</code> quando possibile.
     * @return String
     */
    public String getString(){
    	// Null handling follows the subclass toString: null for DBCharValue and DBDateValue, an
    	// empty string for DBNumericValue.
    	return toString();
    }
    
    /**
     * Ritorna un valore short. Solleva una RuntimeException se 
     * l'oggetto è di un tipo diverso da DBNumericValue.
     * @param valueIfNull Valore di ritorno se l'oggetto è nullo
     * @return short
     */    
    public short getShort(short valueIfNull){
    	// Every typed accessor throws in this class; a subclass overrides only the ones for its
    	// own type.
    	throw new RuntimeException("getShort non supportato in "+getClass().getName());
    }

    /**
     * Ritorna un valore int. Solleva una RuntimeException se 
     * l'oggetto è di un tipo diverso da DBNumericValue.
     * @param valueIfNull Valore di ritorno se l'oggetto è nullo
     * @return int
     */    
    public int getInt(int valueIfNull){
    	throw new RuntimeException("getInt non supportato in "+getClass().getName());
    }

    /**
     * Ritorna un valore double. Solleva una RuntimeException se 
     * l'oggetto è di un tipo diverso da DBNumericValue.
     * @param valueIfNull Valore di ritorno se l'oggetto è nullo
     * @return double
     */    
    public double getDouble(double valueIfNull){
    	throw new RuntimeException("getDouble non supportato in "+getClass().getName());
    }
    
    /**
     * Ritorna un valore BigDecimal. Solleva una RuntimeException se 
     * l'oggetto è di un tipo diverso da DBNumericValue.
     * @return BigDecimal
     */
    public BigDecimal getBigDecimal(){
    	throw new RuntimeException("getBigDecimal non supportato in "+getClass().getName());
    }

    /**
     * Ritorna un valore Date. Solleva una RuntimeException se 
     * l'oggetto è di un tipo diverso da DBDateValue.
     * @return Date (java.sql.Date)
     */
    public Date getDate(){
    	throw new RuntimeException("getDate non supportato in "+getClass().getName());
    }


    /**
     * Prova ad inserire l'oggetto passato (se solleva una <code>IllegalArgumentException</code> 
     * allora il tipo non era valido)
     * @param v
     */
    public void setObject(Object v){
    	throw new IllegalArgumentException("setObject: tipo di dato non valido ("+v.getClass().getName()+")");
    }

    /**
     * Inserisce il valore in formato stringa (sconsigliato : usare <code>setObject()</code> quando possibile) 
     * @param s Oggetto String da scrivere
     */
    public void setString(String s){
    	throw new RuntimeException("setString non supportato in "+getClass().getName());
    }

    /**
     * Inserisce il valore in formato short. Solleva una RuntimeException se 
     * l'oggetto è di un tipo diverso da DBNumericValue.
     * @param v Il valore da inserire
     */    
    public void setShort(short v){
    	throw new RuntimeException("setShort non supportato in "+getClass().getName());
    }

    /**
     * Inserisce il valore in formato int. Solleva una RuntimeException se 
     * l'oggetto è di un tipo diverso da DBNumericValue.
     * @param v Il valore da inserire
     */    
    public void setInt(int v){
    	throw new RuntimeException("setInt non supportato in "+getClass().getName());
    }

    /**
     * Inserisce il valore in formato double. Solleva una RuntimeException se 
     * l'oggetto è di un tipo diverso da DBNumericValue.
     * @param v Il valore da inserire
     */    
    public void setDouble(double v){
    	throw new RuntimeException("setDouble non supportato in "+getClass().getName());
    }
    
    /**
     * Inserisce il valore in formato BigDecimal. Solleva una RuntimeException se 
     * l'oggetto è di un tipo diverso da DBNumericValue.
     * @param v Il valore da inserire
     */
    public void setBigDecimal(BigDecimal v){
    	throw new RuntimeException("setBigDecimal non supportato in "+getClass().getName());
    }

    /**
     * Inserisce il valore in formato Date. Solleva una RuntimeException se 
     * l'oggetto è di un tipo diverso da DBDateValue.
     * @param v Il valore da inserire (java.sql.Date)
     */
    public void setDate(java.util.Date v){
    	throw new RuntimeException("setDate non supportato in "+getClass().getName());
    }

    /**
     * Se il valore in ingresso è nullo, pone value a null e ritorna true, altrimenti 
     * ritorna false. Va controllato PRIMA di qualsiasi altra operazione nei metodi set, 
     * ritornando dalla propria funzione quando <code>checkNull</code> è true
     */
    public boolean checkNull(Object v){
    	// Subclass setters rely on this to clear the value, so a null input always leaves value
    	// null and never reaches their type checks.
    	if (v==null){
    		value=null;
    		return true;
    	}
    	return false;
    }

    protected void setFieldInfo(FieldInfo info){
    	fieldInfo=info;
    }
    
    
}
