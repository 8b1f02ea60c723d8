package valsavik.utility;

/**
 * Questa classe serve per l'uso delle Smart Card, necessita della libreria nativa smartlib.
 */

public class CSCard
{
	static
	{
		System.loadLibrary("smartlib"); // carica la libreria specificata
	}

	/**
	* Apertura del Canale di comunicazione.
	*/
	public native int smartCastleOpen();
	/**
	* Lettura di dati da Smart Card SLE4428 con inizio da ceh.
	*/
	public native String smartCastleReadSle4428(int ceh);
	/**
	* Scrittura di dati su Smart Card SLE4428.
	*/
	public native int smartCastleWriteSle4428(String data);
	/**
	* Chiusura del Canale di comunicazione.
	*/
	public native int smartCastleClose();
}
