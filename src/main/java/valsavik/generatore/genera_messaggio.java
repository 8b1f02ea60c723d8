/*
 * Generates the Java source of one message class from the message description at position index in
 * msgdsp.msg. The constructor opens the target file from getpath. Write_msg emits the package, the
 * imports, the class header and one public field per message element. Write_sendmsg then emits
 * three sendMsg methods whose bodies wake each process the message crosses, and the constructor
 * closes the class and the file. For each distinct process, Write_sendmsg calls Generate, which
 * finds that entity in Frame1.ent_list and creates an Operation for each operation listed under
 * this message. All writing goes through the field bf, and Generate reads the field ms, which
 * Write_sendmsg sets first.
 */
package valsavik.generatore;

import valsavik.generatore.utility.CSUtil;
import valsavik.lang.csuti;
import valsavik.log.Log;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class genera_messaggio {

	/**
	 * The constructor passes this same writer as the bf parameter of both Write methods, so their
	 * direct writes and writeln calls land in the file in call order.
	 */
	BufferedWriter bf;
	Jsdmsgdsp msgdsp;
	/**
	 * Name of the generated class and file; Generate also matches event entries against it.
	 */
	String nmmsg;
	/**
	 * Set by Write_sendmsg before it calls Generate, whose missing-entity log reads msgname from
	 * it; Write_msg uses its own local instead.
	 */
	Msgdsp ms=null;
	int index;
	
//	---------------------------------------------
	public genera_messaggio(int i,String name,Jsdmsgdsp dsp,String outdir)
	{	

		msgdsp=dsp;
		index=i;
		nmmsg=name;
		try 
		{		
			// An exception from Write_sendmsg or from opening the file is logged below and
			// generation stops there, but the file is still flushed and closed, so a partly
			// written class can remain on disk.
			bf=new BufferedWriter(new FileWriter(getpath(name)));
			Log.debug("scrivo la classe "+name+"nel file "+getpath(name));
			Write_msg(bf,name);	//	scrivo la classe     
			Write_sendmsg(bf);	//	scrivo i metodi sendMsg
		
			writeln("");
			writeln("}");
		}	
		catch(Exception e)
		{
			Log.debug("eccezione nella creazione messaggio "+e);	
			Log.error(e);
		}
		// Runs whether or not writing failed; the nested finally closes the writer even if flush
		// throws.
		try{
			if(bf!=null){
				try{
					bf.flush();
				}
				finally{
					bf.close();
				}
			}
		}
		catch(IOException e) 
		{
			Log.debug("errore nella chiusura del file "+name+".java"+" "+e);
		}
	} // fine costruttore

// ---------------------------------------------
	public void Write_msg(BufferedWriter bf,String name)
	{
		try 
		{
			writeln("package "+CSUtil.Read_Project_Name().toLowerCase()+".modello;");
			writeln("");
			Msgdsp ms=(Msgdsp)msgdsp.msg.elementAt(index);
			writeln("import valsavik.lang.*;");
			writeln("import valsavik.utility.*;");
			writeln("import valsavik.db.client.*;");
			writeln("import valsavik.generatore.utility.*;");
			writeln("import java.sql.*;");
			writeln("");
			writeln("/******************* ATTENZIONE ******************************* */");
			writeln("/* non modificare questo file manualmente poich\u00e8 viene generato */");
			writeln("");
			writeln("public class "+name+" {");
			writeln("");
			// Writes one "public <javatype> <fieldname>;" line for each of the first fieldnumber
			// entries of msgele; for example, type String and name cognome give "\tpublic String
			// cognome;".
			for(int i=0;i<ms.fieldnumber.intValue();i++)
	 		{
	 			Msgele el=(Msgele)ms.msgele.elementAt(i);
	 			String el_type=el.javatype;
	 			String el_name=el.fieldname;
				String el_line="\tpublic "+el_type+" "+el_name+";";
				bf.write(el_line,0,el_line.length());
				bf.newLine();
			}
			bf.newLine();
		}
		catch (Exception e) 
		{
			// Failures here are only logged, so the constructor still goes on to write the sendMsg
			// methods.
			Log.debug("eccezione scrittura file messaggio "+name+".java"+""+e);
		}
	}
// ---------------------------------------------
// genera le operazioni
	public void Write_sendmsg(BufferedWriter bf) throws IOException
	{
		bf.newLine();
		
		// The no-argument overload delegates to the Connection overload, using the connection from
		// CSFintoServerSelect.getConnection().
		writeln("\tpublic void sendMsg() throws CSJsdEventException {");
		writeln("\t\tsendMsg(CSFintoServerSelect.getConnection());");
		writeln("\t}");
		writeln("");
		writeln("\tpublic void sendMsg(Connection con) throws CSJsdEventException {");
		writeln("");
        ms=(Msgdsp)msgdsp.msg.elementAt(index);
        // check data_evento
		String checkDataEvento="";		
//		add it only if there is fieldname=data_evento 
		String ls=System.getProperty("line.separator");
        // checkDataEvento stays empty unless some element is named exactly data_evento. In that
        // case, both the Connection and the session bodies start by setting a null data_evento to
        // CSDate.getDate().
        for(int i=0;i<ms.fieldnumber.intValue();i++)
	    {
	 		Msgele el=(Msgele)ms.msgele.elementAt(i);
	 		if(el.fieldname.equals("data_evento")){
		        checkDataEvento="\t\tif(data_evento==null)"+ls+ "\t\t\tdata_evento=CSDate.getDate();"+ls; 
	 			
	 			break;
	 		}
	    }	
		bf.write(checkDataEvento);
        // check data_evento end *
		Log.debug("genero le operazioni per il messaggio "+nmmsg);
        // Processes whose name was already seen are skipped, so each name is awakened once per
        // method, and its variable keeps the index of the first occurrence: processes A, B, A
        // yield only process_0 and process_1.
        Hashtable list_pr_name=new Hashtable();
        for(int i=0;i<ms.processnumber.intValue();i++)
	    {
	 		Proces pr=(Proces)ms.process.elementAt(i);
	 		String pr_name=pr.processname;
		    if(list_pr_name.get(pr_name) == null){ 
	 			list_pr_name.put(pr_name,pr_name);
	 			// Generate runs here and again in the session overload, so each distinct process
	 			// causes its Operations to be constructed twice per message.
	 			Generate(pr_name,ms); // genera solo le entita' non gia' presenti nella hashtable
	 			String pr_ist="process_"+String.valueOf(i)+" = ";
			    // The first key field follows the connection argument and the rest follow
			    // comma-separated. With project Demo and keys id_anagrafica and stato, this gives
			    // "demo.modello.P process_0 = demo.modello.P.awake(con, id_anagrafica, stato);".
			    // At least one key element is needed, or elementAt(0) throws.
			    String str_tmp=((Key)pr.key.elementAt(0)).fieldname;
		        String pr_tmp="\t\t"+CSUtil.Read_Project_Name().toLowerCase()+".modello."+pr_name+" "+pr_ist+CSUtil.Read_Project_Name().toLowerCase()+".modello."+pr_name+".awake(con, "+str_tmp;
			    
		        bf.write(pr_tmp,0,pr_tmp.length());
		        for( int j = 1 ; j< pr.keyfieldnumber.intValue() ; j++)
		        {
		        	String st=", "+((Key)pr.key.elementAt(j)).fieldname;
					bf.write(st,0,st.length());
		        }
		        writeln(");");
		        // Each awakened process gets msg(this,false), then msg(this,true), then
		        // write_db(), in that order.
		        writeln("\t\tprocess_"+i+".msg(this,false);");
		        writeln("\t\tprocess_"+i+".msg(this,true);");
		        writeln("\t\tprocess_"+i+".write_db();");
	    	}
		}
		writeln("\t}");
		
//        FINE CON OGGETTO CONNECTION DEFINITO *
		
//        INIZIO CON OGGETTO SESSIONE DEFINITO
		writeln( "\tpublic void sendMsg(CSSession session) throws CSJsdEventException {");
		writeln("");
        ms=(Msgdsp)msgdsp.msg.elementAt(index);
        // check data_evento
		bf.write(checkDataEvento);
        // check data_evento end *
		Log.debug("genero le operazioni per il messaggio "+nmmsg);
        // Reset so that duplicate names are detected afresh for this method.
        list_pr_name=new Hashtable();
        for(int i=0;i<ms.processnumber.intValue();i++)
	    {
	 		Proces pr=(Proces)ms.process.elementAt(i);
	 		String pr_name=pr.processname;
		    if(list_pr_name.get(pr_name) == null){ 
	 			list_pr_name.put(pr_name,pr_name);
	 			Generate(pr_name,ms); // genera solo le entita' non gia' presenti nella hashtable
	 			String pr_ist="process_"+String.valueOf(i)+" = ";
			    String str_tmp=((Key)pr.key.elementAt(0)).fieldname;
		        String pr_tmp="\t\t"+CSUtil.Read_Project_Name().toLowerCase()+".modello."+pr_name+" "+pr_ist+CSUtil.Read_Project_Name().toLowerCase()+".modello."+pr_name+".awake(session, "+str_tmp;
		        bf.write(pr_tmp,0,pr_tmp.length());
		        for( int j = 1 ; j< pr.keyfieldnumber.intValue() ; j++)
		        {
		        	String st=", "+((Key)pr.key.elementAt(j)).fieldname;
					bf.write(st,0,st.length());
		        }
		        writeln(");");
		        writeln("\t\tprocess_"+i+".msg(this,false);");
		        writeln("\t\tprocess_"+i+".msg(this,true);");
		        writeln("\t\tprocess_"+i+".write_db();");
	    	}
		}
		writeln("\t}");
//        FINE CON OGGETTO SESSIONE DEFINITO
	}
// ---------------------------------------------	
	public void Generate(String nm,Msgdsp mdsp) throws IOException
	{
		// The lookup tries the process name as given, then with every underscore replaced by a
		// space, so "dati_utente" also matches an entity keyed "dati utente".
		Hashtable ent_list=Frame1.ent_list;
		Frame1.wr.writeln("entita ricercata nel metodo Generate della classe genera_messaggio "+nm);
		Frame1.wr.flush();
        ent_struct enty;
		if(ent_list.get(nm)!=null)
		{
			enty=(ent_struct)ent_list.get(nm);	
		}
		else
		{
			enty=(ent_struct)ent_list.get(nm.replace('_',' '));
		}
	    // When neither key exists, every known entity name is logged before the error message, and
	    // no operation is generated.
	    if(enty==null)
	    {
	    	Enumeration enu=ent_list.keys();
	    	while(enu.hasMoreElements())
	    	{
	    		Log.debug((String)enu.nextElement());
	    	}
	    	Log.debug("il messaggio "+ms.msgname+" attraversa l'entita "+nm+" che non esiste" );
	    }
	    else
	    {
	    	Jsdent ent=enty.ent; 

	    	for(int j=0;j<ent.event.size();j++)
	    	{
	    		Msgvector msg=(Msgvector)ent.event.elementAt(j);
	    		// Every event entry whose msgname equals this message is used. Within it, each
	    		// node's operations are taken in order, and each one constructs an Operation with
	    		// the operation name, this message name, the entity and the description.
	    		if(msg.msgname.equals(nmmsg)) // se trova il messaggio deve generare le operazioni.
	    		{
	    			for(int k=0;k<msg.node.size();k++)
	    				{
                    	Vector file_op=((Nodeinfo)msg.node.elementAt(k)).operation;
			    		for(int h=0;h<file_op.size();h++)
			    		{

		    				Log.debug("genero operazione"+((Opinfo)file_op.elementAt(h)).opername);
			    			new Operation(((Opinfo)file_op.elementAt(h)).opername,nmmsg,ent,mdsp);
			    		}
					}
				}
		    }
	    }
	} // end Generate
// ---------------------------------------------	
	public String Convert_Low_Up_String(String nm)
	{
		// Keeps the first character and upper-cases the rest, so "abc" gives "aBC"; an empty
		// string makes substring(0,1) throw StringIndexOutOfBoundsException.
		StringBuffer p_name=new StringBuffer(nm.substring(0,1));
		p_name=p_name.append(nm.substring(1).toUpperCase());
		return (new String(p_name));
	}
// ---------------------------------------------
	public String getpath(String name)
	{
		String path=csuti.getPathSeparator();		
		// Frame1.prjoutdir is followed directly by the lower-cased project name, then modello and
		// name.java, joined by the separator from csuti; for example, project Demo and name Msg1
		// end in demo, modello, Msg1.java.
		return ( Frame1.prjoutdir+CSUtil.Read_Project_Name().toLowerCase()+path+"modello"+path+name+".java");
	}
// ---------------------------------------------
	public void writeln(String s) throws IOException
	{
		// Writes the whole string, then BufferedWriter.newLine, which uses the platform line
		// separator.
		bf.write(s,0,s.length());
		bf.newLine();
	}
// ---------------------------------------------
	public static void main(String[] args)
	{
		
	}

}
