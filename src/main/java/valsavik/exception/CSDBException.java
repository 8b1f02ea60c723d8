package valsavik.exception;

import valsavik.log.Log;

/**
 *  Questa classe rappresenta una eccezione per gli errori sul database
 */
public class CSDBException extends RuntimeException
{

	/**
	 *  Il costruttore
	 *
	 * @param  msg  Messaggio che descrive l'errore
	 */
	public CSDBException(String msg)
	{
		// The message is only logged, not passed to RuntimeException, so getMessage() returns
		// null.
		Log.debug(msg);
	}

	/**
	 *  Costruttore con titolo
	 *
	 * @param  msg    Messaggio che descrive l'errore
	 * @param  title  Titolo dell'eccezione
	 */
	public CSDBException(String msg, String title)
	{
		this(title + " - " + msg);
	}
}
