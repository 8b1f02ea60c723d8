package valsavik.db_new;

/**
 * Interfaccia per l'accesso ai dati restituiti dal DB, con possibilità di
 * scorrere il recordset completamente.
 * 
 */
public interface RecordSet extends Record {

	/**
	 * Restituisce la sql generatrice del recordset. Può essere null se la query
	 * è stata eseguita esternamente all'oggetto.
	 * 
	 * @return il sql
	 */
	public String getSql();

	/**
	 * Interface : re-inizializza il recordset
	 */
	public void requery();

	/**
	 * Interface : passa al prossimo elemento
	 * 
	 * @return true o false se è finito
	 */
	public boolean next();

	/**
	 * true all'inizio
	 */
	public boolean isBeforeFirst();

	/**
	 * true dopo l'ultimo
	 */
	public boolean isAfterLast();

	/**
	 * Chiude il recordset
	 */
	public void close();

}
