package valsavik.io;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/** metodo di scrittura su file dalla classe BufferedWriter*/

public class CSBufferedWriter extends BufferedWriter
{
    public CSBufferedWriter(Writer fname) throws IOException
    {
      super(fname);
    }

    /** apre in scrittura il file indicato dal path */
    public CSBufferedWriter(String path) throws IOException
    {
       super(new FileWriter(path));
    }

    /** scrive la stringa seguita da un a capo e svuota il buffer */
    public void writeln(String s) throws IOException
    { /** scrivi senza concatenare */
      write(s,0,s.length());
      newLine();
      // Flushing after every line sends each line to the underlying writer at once. A null s
      // throws NullPointerException at s.length().
      flush();
    }

    /** crea una linea vuota */
    public void writeln() throws IOException
    {
      writeln("");
    }

    public void println(String s) throws IOException
    {
       // This is an alias of writeln, so it flushes too.
       writeln(s);
    }
}
