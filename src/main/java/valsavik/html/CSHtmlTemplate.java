/*
 * Streams an HTML template file to a PrintWriter section by section. Each send prints text up to a
 * marker such as <!--row-->, then collects and returns the text up to <!--/row--> instead of
 * printing it. Whatever follows a marker on the same line is pushed back through a one-line unread
 * buffer, so the next send resumes exactly there.
 */
package valsavik.html;

import valsavik.log.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

public class CSHtmlTemplate {
  private String ubuf; // unread buffer
  private String fname;
  private BufferedReader f = null;

  public CSHtmlTemplate(String fname) throws IOException {
    open(fname);
  }
  /**
   * A file that cannot be opened is only logged, leaving f null so every send returns null.
   */
  void open(String fname) throws IOException {
    close();
    this.fname=fname;
    ubuf="";
    try {
      this.f = new BufferedReader(new FileReader(this.fname));
    } catch (IOException e) {
      Log.error("impossibile trovare il modello "+fname);
    }
  }
  public void close() throws IOException {
    if (f!=null) {
      f.close();
    }
    ubuf="";
    f=null;
  }
  private String readLine() throws IOException {
    String s=null;
    if (ubuf.length()>0) {
      s=ubuf;
      ubuf="";
    }
    else s=f.readLine();
    return s;
  }
  private void unread(String s) {
    ubuf=s;
  }
  void flush(PrintWriter output) throws IOException {
    send(output, null);
  }

  public String send(PrintWriter output, String section) throws IOException {
  	return send(output, section, "<!--", "-->");
  }

  public String send(PrintWriter output, String section, String leftDelim, String rightDelim) throws IOException {
    String line,sectionbuf="";
    String sToFind;
    int pos;
    if (f==null) {
      return null;
    }
    // A null or empty section copies every remaining line and closes the file.
    if (section==null || section.length()==0) {
        while ((line=readLine())!=null) {
          output.println(line);
        }
        close();
        return null;
    }
    sToFind=leftDelim+section+rightDelim;
    searchLoop:
    do {
      if ((line=readLine())==null) break;
      if ((pos=line.indexOf(sToFind))<0) {
        output.println(line);
      }
      else {
        // For the line <p><!--row-->x<!--/row-->y this prints <p>, returns x followed by a
        // newline, and leaves y to be read next.
        if (pos>0) {
          output.println(line.substring(0,pos));
        }
        if (pos+sToFind.length()<line.length()) {
          unread(line.substring(pos+sToFind.length()));
        }
        sToFind=leftDelim+"/"+section+rightDelim;
        copyLoop:
        do {
          // Reaching end of file inside a section drops the collected text, closes the file and
          // returns null, as does never finding the opening marker.
          if ((line=readLine())==null) break searchLoop;
          if ((pos=line.indexOf(sToFind))<0) {
            sectionbuf+=line+"\n";
          }
          else {
            if (pos>0) {
              sectionbuf+=line.substring(0,pos)+"\n";
            }
            if (pos+sToFind.length()<line.length()) {
              unread(line.substring(pos+sToFind.length()));
            }
            return sectionbuf;
          }
        } while (true);
      }
    } while (true);
    close();
    return null;
  }
}
