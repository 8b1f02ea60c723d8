package valsavik.generatore;

import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

//classe che implementa il file DDCHRT.DBF raccogliendo
//i chart di tipo elh e txt
public class Ddchrtdbf extends Vector implements Serializable
	{

	/**
	 * Keeps only rows whose obj_type is elh or txt, in file order.
	 */
	Ddchrtdbf(DFileInputStream f_ddchrt) throws IOException,Dexception
		{
		f_ddchrt.skip(321); /* salta l'intestazione del file */
		int skip1 = 332;
		int len = 83 ;
		int n_byte = 0;
		byte[] riga = new byte[83];
		// Each row is an 83-byte read followed by 332 skipped bytes.
		while((n_byte = f_ddchrt.read(riga,0,len))!=-1)
		{
		// controlla la fine della stringa (quando trova 0x1A)
			if (n_byte == 1 &&  riga[0] == 26) continue;
		// controlla se la riga corrente va scartata (se inizia con *)
			if(riga[0] == 42 )
			{
				f_ddchrt.skip(skip1);
				continue;
			}
			// A partial read longer than one byte aborts the parse.
			if (n_byte != len && n_byte != 1)
				throw new Dexception("Errore nella lettura file DDCHRT.DBF");

			Ddchrt ddchrt = new Ddchrt();
			// Byte 0 holds the deletion mark; chart_id is bytes 1-32, obj_type 33-50, chrt_fname
			// 51-82.
			ddchrt.chart_id = new String(riga, 1, 32);
		    ddchrt.chart_id = ddchrt.chart_id.trim();
		    ddchrt.obj_type = new String(riga, 33, 18);
		    ddchrt.obj_type = ddchrt.obj_type.trim();
		    ddchrt.chrt_fname = new String(riga, 51, 32);
		    ddchrt.chrt_fname = ddchrt.chrt_fname.trim();
		    if(ddchrt.obj_type.equals("elh") || ddchrt.obj_type.equals("txt"))
	            addElement(ddchrt);
		    f_ddchrt.skip(skip1);
			}
	     }
	}
