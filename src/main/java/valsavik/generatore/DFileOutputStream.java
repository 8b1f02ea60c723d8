/*
 * File output stream that writes strings as one byte per char. putline adds a trailing newline and
 * putString writes the text as it is.
 */
package valsavik.generatore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

//classe che estende FileOutPutStream, aggiungendo
//il metodo per scrivere su file valori di tipo stringa

public class DFileOutputStream extends FileOutputStream implements Serializable
	{

	public DFileOutputStream(String f) throws IOException
		{
		super(f);
		}

	public void putline(String line ) throws IOException
		{
		// The buffer is one byte longer than the line to hold the newline. The old getBytes
		// overload keeps only the low eight bits of each char.
		byte [] byteline = new byte[line.length()+1];
		String line1 = line + "\n";
		line1.getBytes(0,line.length()+1,byteline,0);
		write(byteline);
		}

	public void putString(String testo) throws IOException
		{
		byte [] byteline = new byte[testo.length()];
		testo.getBytes(0,testo.length(),byteline,0);
		write(byteline);
		}

	public void close() throws IOException
		{
		super.close();
		}
}
