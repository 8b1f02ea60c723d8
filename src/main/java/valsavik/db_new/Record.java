package valsavik.db_new;

import valsavik.db.FieldInfo;

import java.math.BigDecimal;
import java.sql.Date;

/**
* Interfaccia per gli accessi ai dati forniti dal database.
*/

public interface Record {

	/**
	 * Column indexes are 0-based throughout. getShort, getInt and getDouble return valueIfNull for
	 * a SQL null. getBigDecimal, getDate, getString and getObject return null for it.
	 * getStringNoNull returns "" instead. In RecordSupport, the typed getters throw
	 * RuntimeException when the stored value has a different type.
	 */
	public FieldInfo[] getColumns();

	/**
	 * Restituisce il nome di una colonna nota dall'indice
	 * 
	 * @param index
	 *            l'indice della colonna (partendo da 0!)
	 * @return il nome fisico della colonna
	 * @exception ArrayIndexOutOfBoundsException
	 */
	public String getColumnName(int index);

	/**
	 * Restituisce l'indice di una colonna nota dal nome fisico.
	 * 
	 * @param name
	 *            il nome fisico della colonna
	 * @return l'indice
	 */
	public int getColumnIndex(String name);

	/**
	 * Restituisce un oggetto come prelevato dal recordset.
	 * 
	 * @param name
	 *            il nome della colonna
	 * @return l'oggetto
	 */
	public Object getObject(String name);

	/**
	 * Restituisce un oggetto come prelevato dal recordset.
	 * 
	 * @param columnIndex
	 *            l'indice della colonna (partendo da 0!)
	 * @return l'oggetto
	 */
	public Object getObject(int columnIndex);

	/**
	 * Restituisce un oggetto come prelevato dal recordset verificandone il tipo.
	 * 
	 * @param name
	 *            il nome della colonna
	 * @param dataType
	 *            la classe del tipo che dovrà venire letto
	 * @return l'oggetto
	 */
	public Object getObject(String name, Class dataType);

	/**
	 * Restituisce un oggetto come prelevato dal recordset verificandone il tipo.
	 * 
	 * @param columnIndex
	 *            l'indice della colonna (partendo da 0!)
	 * @param dataType
	 *            la classe del tipo che dovrà venire letto
	 * @return l'oggetto
	 */
	public Object getObject(int columnIndex, Class dataType);

	/**
	 * 
	 * Restituisce un valore di tipo short.
	 * 
	 * @param _name
	 *            il nome della colonna
	 * @param valueIfNull
	 *            il valore da restituire nel caso che la colonna sia null
	 */
	public short getShort(final String _name, short valueIfNull);

	/**
	 * 
	 * Restituisce un valore di tipo short.
	 * 
	 * @param column
	 *            l'indice della colonna (partendo da 0!)
	 * @param valueIfNull
	 *            il valore da restituire nel caso che la colonna sia null
	 */
	public short getShort(final int column, short valueIfNull);

	/**
	 * 
	 * Legge una colonna tipo Int.
	 * 
	 * @param _name
	 *            il nome della colonna
	 * @param valueIfNull
	 *            il valore di ritorno nel caso la colonna valga null (il numero
	 *            non esiste)
	 */
	public int getInt(final String _name, int valueIfNull);

	/**
	 * 
	 * Legge una colonna tipo Int.
	 * 
	 * @param column
	 *            l'indice della colonna (partendo da 0!)
	 * @param valueIfNull
	 *            il valore di ritorno nel caso la colonna valga null (il numero
	 *            non esiste)
	 */
	public int getInt(final int column, int valueIfNull);

	/**
	 * Legge una colonna tipo Double.
	 * 
	 * @param _name
	 *            il nome della colonna
	 * @param valueIfNull
	 *            il valore di ritorno nel caso la colonna valga null (il numero
	 *            non esiste)
	 */
	public double getDouble(final String _name, double valueIfNull);

	/**
	 * 
	 * Legge una colonna tipo Double.
	 * 
	 * @param column
	 *            l'indice della colonna (partendo da 0!)
	 * @param valueIfNull
	 *            il valore di ritorno nel caso la colonna valga null (il numero
	 *            non esiste)
	 */
	public double getDouble(final int column, double valueIfNull);

	/**
	 * Restituisce un BigDecimal relativo ad una colonna numerica di qualunque
	 * tipo.
	 * 
	 * @param _name
	 *            il nome della colonna
	 * @return il valore numerico come BigDecimal
	 */
	public BigDecimal getBigDecimal(final String _name);

	/**
	 * Restituisce un BigDecimal relativo ad una colonna numerica di qualunque
	 * tipo.
	 * 
	 * @param column
	 *            l'indice della colonna (partendo da 0!)
	 * @return il valore numerico come BigDecimal
	 */
	public BigDecimal getBigDecimal(final int column);

	/**
	 * 
	 * Restituisce un oggetto Date come letto dalla colonna col nome dato.
	 * 
	 * @param _name
	 *            il nome della colonna
	 * @return l'oggetto Date (java.sql.Date)
	 */
	public Date getDate(final String _name);

	/**
	 * 
	 * Restituisce un oggetto Date come letto dalla colonna con l'indice dato.
	 * 
	 * @param column
	 *            l'indice della colonna (partendo da 0!)
	 * @return l'oggetto Date
	 */
	public Date getDate(final int column);

	/**
	 * Legge una colonna come String.
	 * 
	 * @param _name
	 *            il nome della colonna
	 */
	public String getString(final String _name);

	/**
	 * Legge una colonna come String.
	 * 
	 * @param column
	 *            l'indice della colonna (partendo da 0!)
	 */
	public String getString(final int column);

	/**
	 * Come getString, ma restituisce una stringa vuota al posto di null.
	 */
	public String getStringNoNull(final String _name);

	/**
	 * Come getString, ma restituisce una stringa vuota al posto di null.
	 */
	public String getStringNoNull(final int column);

}
