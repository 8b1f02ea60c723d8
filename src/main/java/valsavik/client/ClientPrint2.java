package valsavik.client;

import java.net.URL;

/**
 * Stampa senza argomenti: la pagina di stampa, chiamata senza documenti, manda i PrintJob che il
 * server tiene pronti per questo client; ognuno va stampato come in ClientPrint.
 */
public class ClientPrint2 {

	public static void print(URL codeBase) {
		ClientPrint.print(codeBase, ClientPrint.PRINT_PAGE);
	}
}
