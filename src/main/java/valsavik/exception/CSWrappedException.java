package valsavik.exception;

/**
 *  Eccezione non controllata che avvolge la causa originale
 */
public class CSWrappedException extends RuntimeException
{

	public CSWrappedException(Throwable cause)
	{
		super(cause);
	}

	public CSWrappedException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
