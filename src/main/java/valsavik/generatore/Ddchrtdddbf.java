package valsavik.generatore;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//classe che implementa il file DDCHRT.DBF associando ad ogni messaggio
//che rappresenta un evento tutte le entita' che attraversa
public class Ddchrtdddbf implements Serializable
	{

	/**
	 * One Ddchrtdd per distinct event object_id, in first-seen order.
	 */
	public Vector dispatcher = new Vector();
	/**
	 * Maps an entity chart_id to its object_id; a repeated chart_id replaces the earlier value.
	 */
	public Hashtable entityinfo = new Hashtable();

	/**
	 * Rows are read back to back as 101-byte records, since skip1 is 0 and nothing is skipped
	 * between them.
	 */
	Ddchrtdddbf(DFileInputStream f_ddchrtdd) throws IOException,Dexception
		{
		f_ddchrtdd.skip(161); /* salta l'intestazione del file */
		int skip1 = 0;
		int len = 101 ;
		int n_byte = 0;
		byte[] riga = new byte[101];

		while((n_byte = f_ddchrtdd.read(riga,0,len))!=-1)
			{
			// controlla la fine della stringa (quando trova 0x1A)
			if (n_byte == 1 &&  riga[0] == 26) continue;
			// controlla se la riga corrente va scartata (se inizia con *)
			if(riga[0] == 42 )
				{
				f_ddchrtdd.skip(skip1);
				continue;
				}

			if (n_byte != len && n_byte != 1)
				throw new Dexception("Errore nella lettura file DDCHRT.DBF");

			Ddchrtdd ddchrtdd = new Ddchrtdd();
			// Layout: chart_id bytes 1-32, chart type 33-50, object_id 51-82, obj_type 83-100.
			ddchrtdd.object_id = new String(riga, 51, 32);
		    ddchrtdd.object_id = ddchrtdd.object_id.trim();
		    String chart_type = new String(riga, 33, 18);
	        chart_type = chart_type.trim();
		    String obj_type = new String(riga, 83, 18);
		    obj_type = obj_type.trim();
			String chart_id = new String(riga,1,32);
			chart_id = chart_id.trim();


			// si tratta dei messaggi con Chart_Type a elh e Obj_Type a Event
			// che rappresentano gli eventi con gli elenchi delle entita' a loro
			// associati
			if(chart_type.equals("elh") && obj_type.equals("Event"))
				{
				// fase1: si controlla se l'evento cui si riferisce la corrente
				// riga e' gia' presente nella struttura dispatcher
				int i;
				// Linear search, so building dispatcher is quadratic in the number of event rows.
				for( i = 0; i< dispatcher.size(); i++)
					{
					//se presente si aggiunge l'entita' corrente alla entitylist
					if(((Ddchrtdd)dispatcher.elementAt(i)).object_id.equals(ddchrtdd.object_id))
						{
						((Ddchrtdd)dispatcher.elementAt(i)).entitylist.addElement(chart_id);
							break;
						}
					}
				//altrimenti si aggiunge all'elenco dei dispatcher
				if(i == dispatcher.size())
					{
					ddchrtdd.entitylist = new Vector();
					ddchrtdd.entitylist.addElement(chart_id);
					dispatcher.addElement(ddchrtdd);
					}
				}
			// per ogni entita trovata nel file si memorizza l'object_id
			// associato al chart_id
			else if(chart_type.equals("elh") && obj_type.equals("Entity"))
				{
				entityinfo.put(chart_id, ddchrtdd.object_id);
				}

			f_ddchrtdd.skip(skip1);
		}	// fine del corpo del while
		// The dump runs only after the whole file is parsed; entityinfo is listed in Hashtable
		// order, not file order.
		Frame1.wr.println("******** contenuto di entityinfo ****************");
		Enumeration e = entityinfo.keys();
		while(e.hasMoreElements())
			{
			String entity_name = (String)e.nextElement();
			String val = (String)entityinfo.get(entity_name);
			Frame1.wr.println("	entita' " +entity_name + " valore "+ val);
			}
		Frame1.wr.println("******** fine contenuto di entityinfo ****************");

		Frame1.wr.println("******** contenuto del dispatcher ****************");
		for (int i = 0; i< dispatcher.size(); i++)
			{
			Ddchrtdd ddchrt = (Ddchrtdd)dispatcher.elementAt(i);
			Frame1.wr.println("nome messaggio "+ ddchrt.object_id  );
			for(int j = 0; j< ddchrt.entitylist.size(); j++)
				Frame1.wr.println("	entita attraversata " +(String)ddchrt.entitylist.elementAt(j));
		    }
		Frame1.wr.println("******** fine contenuto del dispatcher ****************");
		}
   }
