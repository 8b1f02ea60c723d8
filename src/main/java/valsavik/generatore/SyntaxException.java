/*
 * Exception whose numbered constructor only logs the number; it keeps no message.
 */
package valsavik.generatore;

import valsavik.log.Log;

public class SyntaxException extends Exception {
   public SyntaxException(int i) {  
	   Log.debug(i);     	 
   }

   public SyntaxException() {  
      
   }

}
