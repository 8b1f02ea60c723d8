/*
 * Registers, once when the class is first initialised, a descriptor for each column this model
 * handles, stored in the inherited ht map under its field name. Each descriptor holds a length, a
 * numeric type code, the field name, a label and optional ele_desc text. The four key fields are
 * also placed in list_decod, together with a source name, a key column and a mapping column. All
 * the work happens in the static block; the class adds no fields or methods of its own.
 */
package valsavik.modello;

import valsavik.generatore.utility.Infoddele;
import valsavik.generatore.utility.ListDdeleParent;

/**
 * The annotation only silences the compiler warning about a missing serialVersionUID; the class
 * declares no instance fields.
 */
@SuppressWarnings("serial")
public class ListDdele extends ListDdeleParent 
{	
	static {
		// One variable is reused for every descriptor, but each block assigns it a new Infoddele
		// before setting any field. The maps keep the object reference, so setting fields on an
		// object already stored would also change that earlier entry.
		Infoddele myinfo;

		myinfo = new Infoddele();
		// Every descriptor sets ele_length, ele_type, field_name, ele_defn and label. ele_defn is
		// the empty string throughout, and three labels are empty: id_event, stato and
		// campi_intestaz.
		myinfo.ele_length = 25;
		myinfo.ele_type = 1;
		myinfo.field_name = "id_event";
		myinfo.ele_defn = "";
		myinfo.label = "";
		ht.put(myinfo.field_name, myinfo);

		myinfo = new Infoddele();
		myinfo.ele_length = 10;
		myinfo.ele_type = 12;
		myinfo.field_name = "stato";
		myinfo.ele_defn = "";
		myinfo.label = "";
		ht.put(myinfo.field_name, myinfo);

		myinfo = new Infoddele();
		myinfo.ele_length = 10;
		myinfo.ele_type = 12;
		// is_key is set only on the four fields that also get decodifica values: t_id_tp_stat,
		// e_id_statistica, c_id_campo and cod_table. Every other descriptor keeps whatever default
		// Infoddele gives it.
		myinfo.is_key = true;
		myinfo.field_name = "t_id_tp_stat";
		myinfo.ele_defn = "";
		myinfo.label = "Id.Tipo Statistica";
		// The three decodifica strings are a source name, a key column equal to this field's own
		// name, and mapping. Here mapping is t_descr_tp_stat, which is also registered just below
		// as a field of its own.
		myinfo.tab_decodifica = "v_tp_stat";
		myinfo.key_decodifica = "t_id_tp_stat";
		myinfo.mapping = "t_descr_tp_stat";
		//THIS FIELD IS A DECODIFICA FIELD
		list_decod.put("t_id_tp_stat",myinfo);
		// Unlike most blocks, the put uses a literal key rather than myinfo.field_name, and the
		// two are equal. Renaming the field therefore means editing field_name, the list_decod key
		// and this key together, or the maps would disagree.
		ht.put("t_id_tp_stat", myinfo);	
		
		myinfo = new Infoddele();
		myinfo.ele_length = 50;
		myinfo.ele_type = 1;
		myinfo.field_name = "t_descr_tp_stat";
		myinfo.ele_defn = "";
		myinfo.label = "Descrizione Tipo Statistica";
		// ele_desc holds free text whose meaning is set by the code that reads it. The "@caseflg
		// nocase" form appears here only on ele_type 1 fields.
		myinfo.ele_desc = "@caseflg nocase";
		ht.put(myinfo.field_name, myinfo);	
		
		myinfo = new Infoddele();
		myinfo.ele_length = 100;
		myinfo.ele_type = 1;
		myinfo.field_name = "t_tabelle";
		myinfo.ele_defn = "";
		myinfo.label = "Tabelle";
		ht.put(myinfo.field_name, myinfo);	
		
		myinfo = new Infoddele();
		myinfo.ele_length = 500;
		myinfo.ele_type = 1;
		myinfo.field_name = "t_join";
		myinfo.ele_defn = "";
		myinfo.label = "Condizioni di join";
		ht.put(myinfo.field_name, myinfo);	

		myinfo = new Infoddele();
		myinfo.ele_length = 10;
		myinfo.ele_type = 2;
		myinfo.field_name = "dt_cancel";
		myinfo.ele_defn = "";
		myinfo.label = "Data Cancellazione";
		ht.put(myinfo.field_name, myinfo);	

		myinfo = new Infoddele();
		myinfo.ele_length = 5;
		myinfo.ele_type = 1;
		myinfo.is_key = true;
		myinfo.field_name = "e_id_statistica";
		myinfo.ele_defn = "";
		myinfo.label = "Id. Statistica";
		myinfo.tab_decodifica = "v_elenco_stat";
		myinfo.key_decodifica = "e_id_statistica";
		myinfo.mapping = "e_descr_stat";
		//THIS FIELD IS A DECODIFICA FIELD
		list_decod.put("e_id_statistica",myinfo);
		ht.put("e_id_statistica", myinfo);	

		myinfo = new Infoddele();
		myinfo.ele_length = 50;
		myinfo.ele_type = 1;
		myinfo.field_name = "e_descr_stat";
		myinfo.ele_defn = "";
		myinfo.label = "Descrizione Statistica";
		myinfo.ele_desc = "@caseflg nocase";
		ht.put(myinfo.field_name, myinfo);	

		myinfo = new Infoddele();
		myinfo.ele_length = 1;
		myinfo.ele_type = 1;
		myinfo.field_name = "e_tp_output";
		myinfo.ele_defn = "";
		myinfo.label = "Tipo Output";
		// This ele_desc lists the allowed codes as #code=label# pairs, for example H with Html and
		// T with Txt. That fits the ele_length of 1, since each code is a single character.
		myinfo.ele_desc = "#H=Html#T=Txt#";
		ht.put(myinfo.field_name, myinfo);	

		myinfo = new Infoddele();
		myinfo.ele_length = 500;
		myinfo.ele_type = 1;
		myinfo.field_name = "e_condizioni";
		myinfo.ele_defn = "";
		myinfo.label = "Condizioni Aggiuntive";
		myinfo.ele_desc = "@caseflg nocase";
		ht.put(myinfo.field_name, myinfo);	

		myinfo = new Infoddele();
		myinfo.ele_length = 50;
		myinfo.ele_type = 1;
		myinfo.field_name = "e_nome_file";
		myinfo.ele_defn = "";
		myinfo.label = "Nome File di Output";
		myinfo.ele_desc = "@caseflg nocase";
		ht.put(myinfo.field_name, myinfo);	

		myinfo = new Infoddele();
		myinfo.ele_length = 50;
		myinfo.ele_type = 1;
		myinfo.field_name = "e_programma";
		myinfo.ele_defn = "";
		myinfo.label = "Programma Esterno";
		myinfo.ele_desc = "@caseflg nocase";
		ht.put(myinfo.field_name, myinfo);	

		myinfo = new Infoddele();
		myinfo.ele_length = 10;
		// c_id_campo is the only field with ele_type 7. Its decodifica setup follows the same
		// pattern as the other key fields, with mapping c_nome_campo naming the field registered
		// next.
		myinfo.ele_type = 7;
		myinfo.is_key = true;
		myinfo.field_name = "c_id_campo";
		myinfo.ele_defn = "";
		myinfo.label = "Id.Campo";
		myinfo.tab_decodifica = "v_campo_stat";
		myinfo.key_decodifica = "c_id_campo";
		myinfo.mapping = "c_nome_campo";
		//THIS FIELD IS A DECODIFICA FIELD
		list_decod.put("c_id_campo",myinfo);
		ht.put("c_id_campo", myinfo);	

		myinfo = new Infoddele();
		myinfo.ele_length = 50;
		myinfo.ele_type = 1;
		myinfo.field_name = "c_nome_campo";
		myinfo.ele_defn = "";
		myinfo.label = "Nome Campo";
		ht.put(myinfo.field_name, myinfo);	

		myinfo = new Infoddele();
		myinfo.ele_length = 1;
		myinfo.ele_type = 1;
		myinfo.field_name = "c_fl_filtro";
		myinfo.ele_defn = "";
		myinfo.label = "Filtrabile";
		myinfo.ele_desc = "#S=Si#N=No#";
		ht.put(myinfo.field_name, myinfo);	
		
		myinfo = new Infoddele();
		myinfo.ele_length = 50;
		myinfo.ele_type = 1;
		myinfo.field_name = "c_val_filtro";
		myinfo.ele_defn = "";
		myinfo.label = "Valore Filtro";
		myinfo.ele_desc = "@caseflg nocase";
		ht.put(myinfo.field_name, myinfo);	
			
		myinfo = new Infoddele();
		myinfo.ele_length = 1;
		myinfo.ele_type = 1;
		myinfo.field_name = "c_fl_stampa";
		myinfo.ele_defn = "";
		myinfo.label = "Stampabile";
		myinfo.ele_desc = "#S=Si#N=No#";
		ht.put(myinfo.field_name, myinfo);	

		myinfo = new Infoddele();
		myinfo.ele_length = 1;
		myinfo.ele_type = 1;
		myinfo.field_name = "c_tp_codifica";
		myinfo.ele_defn = "";
		myinfo.label = "Tipo Codifica";
		// Three single-letter codes are listed here: C, D and E, each paired with its label. The
		// length therefore stays 1, the same as the two-option flags.
		myinfo.ele_desc = "#C=Solo Codice#D=Solo Descrizione#E=Codice e Descrizione#";
		ht.put(myinfo.field_name, myinfo);	
		
		myinfo = new Infoddele();
		myinfo.ele_length = 10;
		myinfo.ele_type = 12;
		myinfo.field_name = "c_ord_stampa";
		myinfo.ele_defn = "";
		myinfo.label = "Stampa Ordinata per";
		ht.put(myinfo.field_name, myinfo);	
		
		myinfo = new Infoddele();
		myinfo.ele_length = 10;
		myinfo.ele_type = 12;
		myinfo.field_name = "c_ord_raggruppa";
		myinfo.ele_defn = "";
		myinfo.label = "Ordine Raggruppamento";
		ht.put(myinfo.field_name, myinfo);	
		
		myinfo = new Infoddele();
		myinfo.ele_length = 10;
		myinfo.ele_type = 12;
		myinfo.field_name = "c_lunghezza";
		myinfo.ele_defn = "";
		myinfo.label = "Lunghezza Campo";
		ht.put(myinfo.field_name, myinfo);	
		
		myinfo = new Infoddele();
		myinfo.ele_length = 10;
		myinfo.ele_type = 2;
		myinfo.field_name = "data_evento";
		myinfo.ele_defn = "";
		myinfo.label = "Data Evento";
		ht.put(myinfo.field_name, myinfo);	
		
		myinfo = new Infoddele();
		myinfo.ele_length = 1;
		myinfo.ele_type = 1;
		myinfo.field_name = "e_fl_doppioni";
		myinfo.ele_defn = "";
		myinfo.label = "Doppioni S/N";
		myinfo.ele_desc = "#S=Si#N=No#";
		ht.put(myinfo.field_name, myinfo);	

		myinfo = new Infoddele();
		myinfo.ele_length = 10;
		myinfo.ele_type = 12;
		myinfo.field_name = "c_ordine";
		myinfo.ele_defn = "";
		myinfo.label = "Ordine in Stampa";
		ht.put(myinfo.field_name, myinfo);		
		
		myinfo = new Infoddele();
		myinfo.ele_length = 1;
		myinfo.ele_type = 1;
		myinfo.field_name = "c_allinea";
		myinfo.ele_defn = "";
		myinfo.label = "Allineamento";
		myinfo.ele_desc = "#S=Sinistra#C=Centro#D=Destra#";
		ht.put(myinfo.field_name, myinfo);	
		
		myinfo = new Infoddele();
		myinfo.ele_length = 50;
		myinfo.ele_type = 1;
		myinfo.field_name = "c_label";
		myinfo.ele_defn = "";
		myinfo.label = "Descrizione Campo";
		myinfo.ele_desc = "@caseflg nocase";
		ht.put(myinfo.field_name, myinfo);	
		
		// cod_table repeats the key pattern, with cs_table as its source and a key column equal to
		// its own field name.
		myinfo = new Infoddele();
		myinfo.ele_length = 10;
		myinfo.ele_type = 12;
		myinfo.is_key = true;
		myinfo.field_name = "cod_table";
		myinfo.ele_defn = "";
		myinfo.label = "Codice Tabella";
		myinfo.tab_decodifica = "cs_table";
		myinfo.key_decodifica = "cod_table";
		myinfo.mapping = " descrizione";
		//THIS FIELD IS A DECODIFICA FIELD
		list_decod.put("cod_table",myinfo);
		ht.put("cod_table", myinfo);	

		myinfo = new Infoddele();
		myinfo.ele_length = 50;
		myinfo.ele_type = 1;
		myinfo.field_name = "descrizione";
		myinfo.ele_defn = "";
		myinfo.label = "Descrizione";
		myinfo.ele_desc = "@caseflg nocase";
		ht.put(myinfo.field_name, myinfo);	
				
		myinfo = new Infoddele();
		myinfo.ele_length = 32;
		myinfo.ele_type = 1;
		myinfo.field_name = "nome_tabella";
		myinfo.ele_defn = "";
		myinfo.label = "Nome Tabella";
		myinfo.ele_desc = "@caseflg nocase";
		ht.put(myinfo.field_name, myinfo);	
		
		myinfo = new Infoddele();
		myinfo.ele_length = 1;
		myinfo.ele_type = 1;
		myinfo.field_name = "fl_log";
		myinfo.ele_defn = "";
		myinfo.label = "Log Attivo";
		// This flag uses lower-case y and n, while the other two-option flags use S and N. Keep
		// the letters as written when storing values for this field.
		myinfo.ele_desc = "#y=Yes#n=No#";
		ht.put(myinfo.field_name, myinfo);	

		myinfo = new Infoddele();
		myinfo.ele_length = 32;
		myinfo.ele_type = 1;
		myinfo.field_name = "nome_vista_sel";
		myinfo.ele_defn = "";
		myinfo.label = "Nome Vista x Select";
		ht.put(myinfo.field_name, myinfo);			
		
		// campi_intestaz is the longest field after the two 500-character ones (t_join and
		// e_condizioni). Like id_event and stato, it has an empty label.
		myinfo = new Infoddele();
		myinfo.ele_length = 250;
		myinfo.ele_type = 1;
		myinfo.field_name = "campi_intestaz";
		myinfo.ele_defn = "";
		myinfo.label = "";
		ht.put(myinfo.field_name, myinfo);
	}
}
