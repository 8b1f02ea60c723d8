package valsavik.generatore;

import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;

//classe che implementa il file DDREC.DBF
//per recuperare il nome ad alto livello di ogni msg
public class Ddrecdbf extends Hashtable implements Serializable
	{
	/**
	 * Every row is stored under Keyddrec.toString() and also passed to Frame1.set_msgname.
	 */
	Ddrecdbf(DFileInputStream f_ddrec) throws IOException,Dexception
		{
      // Each 126-byte row is followed by 353 skipped bytes.
      int skip1 = 353;
      int len = 126 ;
	  int n_byte = 0;
	  byte[] riga = new byte[126];

      f_ddrec.skip(353); /* salta l'intestazione del file */
      while((n_byte = f_ddrec.read(riga,0,len))!=-1){
	    // controlla la fine della stringa (quando trova 0x1A)
	     if (n_byte == 1 &&  riga[0] == 26) continue;
	    // controlla se la riga corrente va scartata (se inizia con *)

       if(riga[0] == 42 ){
         f_ddrec.skip(skip1);
         continue;
      }
     if (n_byte != len && n_byte != 1)
	    throw new Dexception("Errore nella lettura file DDREC.DBF");

	   Keyddrec keyddrec = new Keyddrec();
       keyddrec.record_id = new String(riga, 1, 32);
       keyddrec.record_id = keyddrec.record_id.trim();
	   keyddrec.obj_type = new String(riga, 33, 18);
       keyddrec.obj_type = keyddrec.obj_type.trim();

       Ddrec ddrec = new Ddrec();
       ddrec.rec_alias = new String(riga, 51, 32);
       ddrec.rec_alias = ddrec.rec_alias.trim();

	   // Compared untrimmed and case-sensitive, so "LOG" or "lo " give false.
	   ddrec.is_log = new String(riga,123,3).equals("log");


	   ddrec.record_id = keyddrec.record_id;
	   put(keyddrec.toString(),ddrec);
	   Frame1.set_msgname(ddrec);
	   f_ddrec.skip(skip1);
      }
	}
  }
