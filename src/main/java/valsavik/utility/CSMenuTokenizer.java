/*
 * Splits a menu command line into words separated by spaces or tabs, with a double-quoted span
 * kept as one word.
 */
package valsavik.utility;

public class CSMenuTokenizer {
  String          s,
                  push;
  String          delim = " \t";

  public CSMenuTokenizer(String t) {
    s = t.trim();
    push = s;
  }

  public String nextElement() {
    int i;
    String rv = "";
    s = s.trim();
    if (s.equals("")) return "";
    // A leading quote makes the closing quote the only delimiter, so `"My File" x` yields My File,
    // then x.
    if (s.charAt(0) == '"') {
      delim = "\"";
      s = s.substring(1); // skip the opening quote
    } else
      delim = " \t";
    i = 0;
    while ((i < s.length()) && (delim.indexOf(s.charAt(i)) == -1))
      i++;
    rv = s.substring(0, i).trim();
    try {
      // Skips the delimiter; with none found i equals the length, substring throws and the rest
      // becomes empty.
      s = s.substring(i + 1);
    } catch (StringIndexOutOfBoundsException e) {
      s = "";
    }
    return rv;
  }

  /**
   * Rewinds to the full text and reads n+1 words, so n = 0 returns the first word.
   */
  public String getElement(int n) {
    String rv = "";
    s = push;
    for (int i = 0; i <= n; i++) {
      rv = nextElement();
    }
    return rv;
  }

  public boolean hasMoreElements() {
    return (s.trim().length() > 0);
  }
}
