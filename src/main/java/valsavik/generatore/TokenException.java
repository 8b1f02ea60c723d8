/*
 * Exception whose numbered constructor logs a syntax message when built: -1 and -2 report
 * malformed comment markers, and -3 a malformed string; other numbers log nothing.
 */
package valsavik.generatore;

import valsavik.log.Log;

public class TokenException extends Exception {

   public TokenException() {

   }
   
   public TokenException(int num) { 
        switch (num) {
	    case -1 : Log.debug("Errore di sintassi nella definizione commento inserito// al posto di //*");
	              break;
	    case -2 : Log.debug("Errore di sintassi nella definizione commento inserito// al posto di*//");
	              break;
	    case -3 : Log.debug("Errore di sintassi nella definizione di una stringa");
	              break;
	}
   } 
        
   
}
