package valsavik.generatore;

import java.io.IOException;
import java.util.Hashtable;

//classe che implementa il file DD.DBF
public class Dddbf extends Hashtable
	{

	/**
	 * Keeps only Event, Entity and Operation rows, keyed by Keydd.toString(); a repeated key
	 * replaces the earlier Dd.
	 */
	public Dddbf(DFileInputStream f_dd) throws IOException,Dexception
		{
		f_dd.skip(577); /* salta l'intestazione del file */

	    // Each 117-byte row is followed by 844 skipped bytes.
	    int skip1 = 844;
		int len = 117 ;
		int n_byte = 0;
		byte[] riga = new byte[117];

		while((n_byte = f_dd.read(riga,0,len))!=-1)
		{
		// controlla la fine della stringa (quando trova 0x1A)
			if (n_byte == 1 &&  riga[0] == 26) continue;
		// controlla se la riga corrente va scartata (se inizia con *)
			if(riga[0] == 42 )
			{
				f_dd.skip(skip1);
				continue;
			}

			if (n_byte != len && n_byte != 1)
				throw new Dexception("Errore nella lettura file DD.DBF");

			Keydd keydd = new Keydd();
			keydd.object_id = new String(riga,1,32);
			keydd.object_id = keydd.object_id.trim();
			keydd.obj_type = new String(riga, 33, 18);
			keydd.obj_type = keydd.obj_type.trim();

			Dd dd= new Dd();
			// Bytes 51-66 are not read; obj_explod is bytes 67-84 and obj_child 85-116.
			dd.obj_explod = new String(riga, 67, 18);
			dd.obj_explod = dd.obj_explod.trim();
			dd.obj_child = new String(riga, 85, 32);
			dd.obj_child = dd.obj_child.trim();

		    if(keydd.obj_type.equals("Event") || keydd.obj_type.equals("Entity") || keydd.obj_type.equals("Operation"))
			    put (keydd.toString(),dd);
			f_dd.skip(skip1);
		}
		}
	}
