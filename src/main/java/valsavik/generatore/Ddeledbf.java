/*
 * Reads a DBF element file as fixed 805-byte records after a 513-byte header. Each record of type
 * Element is stored in this table under its key and also written out as Java source in a generated
 * ListDdele class, whose static block fills Infoddele objects into ht and list_decod. Every record
 * that is not skipped also gets a runtime Infoddele in htInfo, keyed by its lower-cased id. The
 * constructor loads the shared fields for each record and then calls set, so set and setInfo are
 * only meaningful right after that load.
 */
package valsavik.generatore;

import valsavik.generatore.utility.CSUtil;
import valsavik.generatore.utility.Infoddele;
import valsavik.lang.csuti;
import valsavik.log.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.StringTokenizer;

//classe che implementa il file DDELE.DBF per la gestione dei vari element
public class Ddeledbf extends Hashtable implements Serializable
	{

	/**
	 * Per-record state written by the constructor and read by set and setInfo. Each new record
	 * overwrites it.
	 */
	Ddele ddele;
	DFileOutputStream f_infoddele;
	Keyddele keyddele;
	byte[] riga;
	/**
	 * Counts every record handed to set, Element or not. It is the suffix of the generated
	 * variable names and drives the splitting of the static block.
	 */
	int i = 0;
	String field_name = "";

	Hashtable htInfo = new Hashtable();

	/**
	 * Maps an upper-cased SQL type name to the numeric code written as ele_type. A name not in the
	 * map sets no type.
	 */
	public static Hashtable typesMap = new Hashtable();
			static
				{
				typesMap.put("CHAR",new Short((short)1));
				typesMap.put("DATE",new Short((short)2));
				typesMap.put("DECIMAL",new Short((short)3));
				typesMap.put("DOUBLE",new Short((short)4));
				typesMap.put("FLOAT",new Short((short)5));
				typesMap.put("INT",new Short((short)6));
				typesMap.put("INTEGER",new Short((short)7));
				typesMap.put("LONG BINARY",new Short((short)8));
				typesMap.put("LONG VARCHAR",new Short((short)9));
				typesMap.put("NUMERIC",new Short((short)10));
				typesMap.put("REAL",new Short((short)11));
				typesMap.put("SMALLINT",new Short((short)12));
				typesMap.put("TIME",new Short((short)13));
				typesMap.put("TIMESTAMP",new Short((short)14));
				typesMap.put("VARCHAR",new Short((short)15));
				}


	public Ddeledbf(DFileInputStream f_ddele, String prjdir) throws IOException,Dexception
		{
		String pt = csuti.getPathSeparator();
		boolean chiuso = false;
		try {
			// The output path is the out path, then the lower-cased project name, then modello,
			// then ListDdele.java. The package line uses the same lower-cased name.
			f_infoddele = new DFileOutputStream(CSUtil.Read_Project_Out_Path() + pt + CSUtil.Read_Project_Name().toLowerCase() + pt + "modello" + pt + "ListDdele.java");
			f_infoddele.putline("package " + CSUtil.Read_Project_Name().toLowerCase() + ".modello;" );
			f_infoddele.putline(" ");
			f_infoddele.putline("import java.util.*;");
			f_infoddele.putline("import valsavik.generatore.utility.*;");
			f_infoddele.putline("");
			f_infoddele.putline("public class ListDdele extends ListDdeleParent{");
		    f_infoddele.putline("");
	        f_infoddele.putline("");
			// Opens the static initializer. Everything set writes goes inside it until the closing
			// braces after the loop.
			f_infoddele.putline("\tstatic{");
		    f_ddele.skip(513); /* salta l'intestazione del file */
			int len = 805 ;
			int n_byte = 0;
		    riga = new byte[len];
		    String s = null;

		    while((n_byte = f_ddele.read(riga,0,len))!=-1){
		     // controlla la fine della stringa (quando trova 0x1A)
			    if (n_byte == 1 &&  riga[0] == 26) continue;
		     // controlla se la riga corrente va scartata (se inizia con *)
			  if(riga[0] == 42 )continue;

		       if (n_byte != len && n_byte != 1)
				      throw new Dexception("Errore nella lettura file DDELE.DBF");
		        // Byte 0 holds the '*' skip marker. Id is bytes 1-32, type 33-50, length 51-58,
		        // SQL type 59-74, label 639-670, decode table 671-702 and key,mapping 703-734.
		        keyddele = new Keyddele();
		        keyddele.element_id = new String(riga, 1, 32);
		        keyddele.element_id = keyddele.element_id.trim();
			    field_name = keyddele.element_id;
		        keyddele.obj_type = new String(riga, 33, 18);
		        keyddele.obj_type = keyddele.obj_type.trim();

		        ddele = new Ddele();
		        ddele.ele_length = new String(riga, 51, 8);  // EXTENDED_SIZE
		        ddele.ele_length = ddele.ele_length.trim();

			    ddele.sql_type = new String(riga, 59, 16);
		        ddele.sql_type = ddele.sql_type.trim();
				String valore;
		        s = new String(riga, 671, 32);

		        s = s.trim();
				StringTokenizer tok;
				valore = new String(riga,703, 32);
				String label = new String(riga, 639, 32);
				valore = valore.trim();
				label = label.trim();
				ddele.label = label;
				if(s.length() > 0 ) {	/* esiste effettivamente un riferimento
											a una tabela di decodifica */
					ddele.tab_decodifica = s;
					ddele.tab_decodifica = ddele.tab_decodifica.trim();
					if(valore.length() >0 )
						{
						// The value reads "key,mapping", e.g. "K1,COL" gives key K1 and mapping
						// COL; mapping is not trimmed, and a value without a comma gives a key
						// and no mapping.
						tok = new StringTokenizer(valore,",");
						String tok_val = tok.nextToken();
						tok_val = tok_val.trim();
						// A blank key leaves both key_decodifica and mapping null.
						if(tok_val.length() > 0 )
							{
							ddele.key_decodifica = tok_val;
							if(tok.hasMoreTokens())
								ddele.mapping = tok.nextToken();
							}
						}
				}

				// ogni 410 elementi il blocco statico generato prosegue in un nuovo metodo
				if(i > 0 && i % 410 == 0)
					{
					// At i = 410 the current method calls estendiStatic1() and closes, then
					// estendiStatic1 opens, so records 410 to 819 land there. Non-Element records
					// count too, so a chunk can hold fewer Element entries.
					f_infoddele.putline("\t\testendiStatic"+ i / 410 + "();");
					f_infoddele.putline("	}");
					f_infoddele.putline("");
					f_infoddele.putline("	private static void estendiStatic"+ i / 410 + "()");
					f_infoddele.putline("	{");
					}
				set(i++);
		      }
			// Closes the last open method, either the static block or the latest estendiStatic,
			// and then the class.
			f_infoddele.putline("	}");
		    f_infoddele.putline("}");
			// chiuso marks a normal close so finally does not close the stream a second time. A
			// failed close is only logged.
			chiuso = true;
			try{
				f_infoddele.close();
				}
			catch(IOException e)
					{
					Log.debug("Errore nella chiusura di ListDdele.java");
			  }
		}
		catch(FileNotFoundException e)
			{
			// Only FileNotFoundException is caught here. Other IOExceptions and Dexception
			// propagate after finally closes the output.
			Log.error(e);
		  }
		finally
			{
			if(!chiuso && f_infoddele != null)
				{
				try{
					f_infoddele.close();
					}
				catch(IOException e)
					{
					Log.debug("Errore nella chiusura di ListDdele.java");
					}
				}
			}
		}

  /**
   * Writes generated lines only for Element records but records a runtime Infoddele for every
   * record. i is the constructor's counter, used as the variable suffix, e.g. infoddele7.
   */
  public void set(int i) throws IOException
	{
	    if(keyddele.obj_type.equals("Element"))
		{
          put(keyddele.toString(), ddele);
		  f_infoddele.putline("		Infoddele infoddele"+ i +" = new Infoddele();");

	      // "12" gives ele_length = 12, "10,2" gives ele_length = 10 and ele_length_decimal = 2,
	      // and an empty length gives 10. The text is copied unparsed into the generated source.
	      if(ddele.ele_length.length() != 0 && ddele.ele_length.indexOf(",") == -1){
	      	f_infoddele.putline("		infoddele"+ i +".ele_length = " + ddele.ele_length+";");
	      }
	      else if(ddele.ele_length.indexOf(",") != -1)
	      {
	      	f_infoddele.putline("		infoddele"+ i +".ele_length = " + ddele.ele_length.substring(0,ddele.ele_length.indexOf(","))+";");
	      	f_infoddele.putline("		infoddele"+ i +".ele_length_decimal = " + ddele.ele_length.substring(ddele.ele_length.indexOf(",") + 1)+";");
		  }
	      else{
	      	f_infoddele.putline("		infoddele"+ i +".ele_length = 10;");
	      }

			Object type = typesMap.get(ddele.sql_type.toUpperCase());
			if(type != null && type instanceof Short)
				{
		        f_infoddele.putline("		infoddele"+ i +".ele_type = "+ type +";");
			}
	      // Definition is bytes 99-352 and description 353-606, copied escaped into string
	      // literals.
	      String ele_defn = new String(riga, 99, 254);
	      ele_defn = ele_defn.trim();

		  // An element is marked as key when Frame1.fields_key has an entry for its id.
		  String keyval = (String)Frame1.fields_key.get(keyddele.element_id);
		  if(keyval!=null)
		     f_infoddele.putline("		infoddele"+ i +".is_key = true; ");

		  f_infoddele.putline("		infoddele"+ i +".field_name = \"" + field_name + "\";" );


	      String ele_desc = new String(riga, 353, 254);

		  // Definition, label and description are free text inside string literals, so they go
		  // through escapeJava. The other strings are written as they are.
		  f_infoddele.putline("		infoddele"+ i +".ele_defn = \"" + escapeJava(ele_defn) + "\";");




	      ele_desc = ele_desc.trim();

		  f_infoddele.putline("		infoddele"+ i +".label = \"" + escapeJava(ddele.label) + "\";");

		  if(ele_desc.length() != 0)
			f_infoddele.putline("		infoddele"+ i +".ele_desc = \"" + escapeJava(ele_desc) + "\";");


	      // Elements with a decode table are also registered in list_decod. Every Element ends up
	      // in ht under its lower-cased id.
	      if(ddele.tab_decodifica != null)
			{
			f_infoddele.putline("		infoddele"+ i +".tab_decodifica = \"" + ddele.tab_decodifica + "\";");
			if(ddele.key_decodifica != null)f_infoddele.putline("		infoddele"+ i +".key_decodifica = \"" + ddele.key_decodifica + "\";");
			if(ddele.mapping != null)f_infoddele.putline("		infoddele"+ i +".mapping= \"" + ddele.mapping + "\";");
			if(ddele.tab_decodifica!=null){
				f_infoddele.putline("		ht.put(\"" + (keyddele.element_id.toLowerCase()) + "\",infoddele" + i +");");
				f_infoddele.putline("		list_decod.put(\"" + (keyddele.element_id.toLowerCase()) + "\",infoddele" + i +");");
				}
			}
	      f_infoddele.putline("		ht.put(\"" + (keyddele.element_id.toLowerCase()) + "\",infoddele" + i +");");
		}
		// This runs for every record, so htInfo also holds non-Element types. A later record with
		// the same lower-cased id replaces the earlier one.
		Infoddele info = new Infoddele();
		setInfo(info);
		htInfo.put( (keyddele.element_id.toLowerCase()), info);
	}

	/**
	 * Fills the given object with the same values set writes as source, but parses the length. A
	 * non-numeric length throws NumberFormatException.
	 */
	public void setInfo(Infoddele infoddele) throws IOException
		{
	      if(ddele.ele_length.length() != 0 && ddele.ele_length.indexOf(",") == -1)
	      	infoddele.ele_length = Integer.parseInt(ddele.ele_length);
	      else if(ddele.ele_length.indexOf(",") != -1)
	      	{
			infoddele.ele_length = Integer.parseInt(ddele.ele_length.substring(0,ddele.ele_length.indexOf(",")));
			infoddele.ele_length_decimal = Integer.parseInt(ddele.ele_length.substring(ddele.ele_length.indexOf(",") + 1));
		    }
	      else
			infoddele.ele_length = 10;


			Object type = typesMap.get(ddele.sql_type.toUpperCase());
			if(type != null && type instanceof Short)
				{
		        infoddele.ele_type = ((Short)type).shortValue();
			}
	      String ele_defn = new String(riga, 99, 254);
	      ele_defn = ele_defn.trim();
		  String keyval = (String)Frame1.fields_key.get(keyddele.element_id);
		  if(keyval!=null)
			 infoddele.is_key = true;

		  infoddele.field_name = field_name;
	      String ele_desc = new String(riga, 353, 254);

		  infoddele.ele_defn = ele_defn;

	      ele_desc = ele_desc.trim();

		  infoddele.label = ddele.label;

		  if(ele_desc.length() != 0)

			infoddele.ele_desc = ele_desc;

		  if(ddele.tab_decodifica != null)
			{
			infoddele.tab_decodifica = ddele.tab_decodifica;
			if(ddele.key_decodifica != null)infoddele.key_decodifica = ddele.key_decodifica;
			if(ddele.mapping != null)infoddele.mapping = ddele.mapping;
			}
	}

	/**
	 * Escapes only quotes and backslashes: a"b\c becomes a\"b\\c. Newlines and other control
	 * characters are copied unchanged.
	 */
	private static String escapeJava(String s)
		{
		StringBuffer sb = new StringBuffer();
		for(int k = 0; k < s.length(); k++)
			{
			char c = s.charAt(k);
			if(c == '"' || c == '\\') sb.append('\\');
			sb.append(c);
			}
		return sb.toString();
		}
}
