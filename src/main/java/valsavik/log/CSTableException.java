/*
 * Checked exception that the CSTable record constructor throws when required columns are missing;
 * it carries only a message.
 */
package valsavik.log;

public class CSTableException extends Exception {
   public CSTableException(String s) {
      super(s);
   }
}
