/*
 * Loads a DBF table into this map: it skips a 385-byte header, then reads fixed 153-byte records.
 * Element descriptions are grouped under the string form of a key built from the record id and
 * record type, and each group is a Vector ordered by the seq field. Elements flagged as keys are
 * also added to the shared Frame1.fields_key map.
 */
package valsavik.generatore;

import valsavik.log.Log;

import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class Ddreceledbf extends Hashtable implements Serializable
{
	Ddreceledbf(DFileInputStream f_ddrecele) throws IOException,Dexception
	{
	f_ddrecele.skip(385);
	int len=153;
	int n_byte=0;
	byte[] riga=new byte[len];
		while (( n_byte=f_ddrecele.read(riga,0, len))!=-1)
		{
			if ((n_byte==1 && riga[0]==0x1a ) || riga[0]==0x2a )
				{//fine file o record cancellato
				continue;
				}
			// Any read that returns neither a full record nor the single end byte aborts the load
			// with Dexception.
			if (n_byte!=len && n_byte!=1 )
				throw new  Dexception ("Errore nella lettura file "+"DDRECELE.DBF");
			Keyddrecele keyddrecele= new Keyddrecele();
			// Each field is a fixed byte slice decoded with the platform charset and trimmed; for
			// example, bytes 1 to 32 hold record_id.
			keyddrecele.record_id=new String(riga,1,32);
			keyddrecele.record_id=keyddrecele.record_id.trim();
			keyddrecele.rec_type=new String(riga,75,18);
			keyddrecele.rec_type=keyddrecele.rec_type.trim();
			Ddrecele ddrecele=new Ddrecele();
			ddrecele.element_id=new String(riga,33,32);
			ddrecele.element_id=ddrecele.element_id.trim();
			ddrecele.is_key=new String(riga,71,1);
			ddrecele.is_key=ddrecele.is_key.trim();
			if (ddrecele.is_key.equalsIgnoreCase("Y"))
			{
				String keyval=(String)Frame1.fields_key.get(ddrecele.element_id);
				if (keyval==null)
					Frame1.fields_key.put(ddrecele.element_id,"Y");
			}
			ddrecele.is_log=(riga[67]=='l');
			ddrecele.seq=new String(riga,72,3);
			ddrecele.seq=ddrecele.seq.trim();
			ddrecele.key_attr=new String(riga,117,4).trim();
			ddrecele.index_name=new String(riga,121,32).trim();
			Vector vect=(Vector)get(keyddrecele.toString());
			if (vect==null)
			{
				vect=new Vector();
				put(keyddrecele.toString(),vect);
			}
			int seq_num;
			try
			{
			// seq is 1-based, so "3" stores at index 2 and grows the vector to size 3, leaving
			// null gaps. A duplicate seq overwrites the earlier entry, and a non-numeric or zero
			// seq is only logged.
			seq_num=Integer.parseInt(ddrecele.seq)-1;
			
			if (vect.size()<=seq_num)
			{vect.setSize(seq_num+1);}
			vect.setElementAt(ddrecele,seq_num);
			} 
			catch (Exception ex)
			{
			Log.debug("Errore nella conversione di seq_num : "+keyddrecele.record_id+"-> "+ddrecele.element_id+" seq_num="+ddrecele.seq);
			}
		}	
	}	
}
