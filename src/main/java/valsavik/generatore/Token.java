/*
 * Lexer token: a Lexicon type code and its text.
 */
package valsavik.generatore;

public class Token {
   /* Line token from input */
   public int type;
   public String value;

   Token(int type, String value) {
      this.type = type;
      this.value = value.toString();
   }
}
