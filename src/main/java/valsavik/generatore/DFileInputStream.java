package valsavik.generatore;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

//faccio una sottoclasse di FileInputStream
//aggiungendo il metodo getline() capace di leggere
//una intera linea di testo da file.

public class DFileInputStream extends FileInputStream
	{
	public DFileInputStream(String f) throws FileNotFoundException
		{
		super(f);
		}

	/**
	 * Returns the text "EOF" at end of stream and an empty string when the first byte is a tab, CR
	 * or LF; bytes are cast to char without charset decoding.
	 */
	String getline() throws IOException
		{
		int c = 0;
		String terminatori = "\t\n\r";
		StringBuffer buff = new StringBuffer();
		if((c = read() ) == -1)
			return (new String("EOF"));
	    if(terminatori.indexOf(c) == -1)
				buff = buff.append((char) c);
	    else return (new String(buff));
		while((c =read())!= -1)
			{
			if(terminatori.indexOf(c) == -1)
			buff = buff.append((char) c);
			// Tabs and CR are dropped, but only LF (10) ends the line.
			if( c == 10 )
				break;
			}
		return (new String(buff));
		}

	public void close() throws IOException
		{
		super.close();
		}

}
