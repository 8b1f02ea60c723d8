/*
 * Builds one Msgdsp per usable dispatcher entry of a Ddchrtdddbf. Each Msgdsp describes a message:
 * its aliased name, the processes of its linked entities with their key fields, and its fields
 * with SQL type, Java type and lengths. buildmsgdsp fills the msg Vector and sets msg_number.
 * setglobal then publishes zero counters, msg_number and msg into the inherited global Hashtable,
 * so setglobal must run after buildmsgdsp. Every object built here also gets an index Hashtable
 * that mirrors its fields.
 */
package valsavik.generatore;

import valsavik.log.Log;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class Jsdmsgdsp extends Jsdobject{
	/**
	 * Ten counters, each set to zero by setglobal and published as index0 to index9.
	 */
	Integer index0;
	Integer index1; 
	Integer index2;
	Integer index3;
	Integer index4; 
	Integer index5;
	Integer index6;
	Integer index7;
	Integer index8;
	Integer index9;
	/**
	 * Number of Msgdsp objects in msg; it is set at the end of buildmsgdsp and is null until then.
	 */
	Integer msg_number;
	/**
	 * Raw obj_child of the current message's event entry, kept before aliasing so that its Control
	 * Table record can be found.
	 */
	String msgname_record_id;
	public Vector msg;
	
	/**
	 * Creates the global Hashtable and an empty msg Vector; the counters and msg_number stay null
	 * until setglobal and buildmsgdsp run.
	 */
	Jsdmsgdsp(){
		this.global = new Hashtable(31);
		this.msg=new Vector();
	}
	
	
	/**
	 * Hashtable rejects null values, so calling this before buildmsgdsp has set msg_number throws
	 * NullPointerException. msg is stored by reference, so later additions to it stay visible
	 * through global.
	 */
	public void setglobal(){
		 this.index0=new Integer(0);
		 this.index1=new Integer(0);
		 this.index2=new Integer(0);
		 this.index3=new Integer(0);
		 this.index4=new Integer(0);
		 this.index5=new Integer(0);
		 this.index6=new Integer(0);
		 this.index7=new Integer(0);
		 this.index8=new Integer(0);
		 this.index9=new Integer(0);
		this.global.put("index0",this.index0);
		this.global.put("index1",this.index1);
		this.global.put("index2",this.index2);
		this.global.put("index3",this.index3);
		this.global.put("index4",this.index4);
		this.global.put("index5",this.index5);
		this.global.put("index6",this.index6);
		this.global.put("index7",this.index7);
		this.global.put("index8",this.index8);
		this.global.put("index9",this.index9);
		this.global.put("msg-number",this.msg_number);
		this.global.put("msg",this.msg);
	}
	
	
	/**
	 * For each dispatcher entry, looks up object_id plus "Event" in dddbf. A missing entry is
	 * logged and one with an empty obj_child is skipped silently; neither produces a Msgdsp.
	 */
	public void buildmsgdsp(Ddchrtdddbf ddchrtdddbf,Dddbf dddbf,Ddreceledbf ddreceledbf,Ddeledbf ddeledbf,Ddrecdbf ddrecdbf,String prjdir)throws Dexception,IOException{
        for (int i=0;i<ddchrtdddbf.dispatcher.size();i++){
            // prendo il nome del messaggio
            Dd dd=null;
            String name_msg_event=((Ddchrtdd)ddchrtdddbf.dispatcher.elementAt(i)).object_id+"Event";
            dd = (Dd)dddbf.get(name_msg_event);
            if (dd == null) Log.debug("Attenzione non esiste all'interno dell'oggetto Dddbf il messaggio:" + "\n\t"+name_msg_event);
            if (dd!=null){
                if (!dd.obj_child.equals(""))
                {
                    Msgdsp msgdsp =  new Msgdsp();
                    String msgname = dd.obj_child;
                    this.msgname_record_id=msgname;  // uso lo stesso nome per il ddrec
                    Frame1.wr.println("generazione oggetto Msgdsp per il messaggio "+msgname);
                    // The raw name stays in msgname_record_id, while the Msgdsp carries the alias
                    // from Frame1.get_msgname.
                    msgname = Frame1.get_msgname(msgname);
                    Frame1.wr.println("alias del  messaggio "+msgname);
                           
                    msgdsp.msgname = msgname;
                    // msgele and process start empty and are filled below; the Msgdsp joins msg
                    // only after both are complete.
                    msgdsp.msgele = new Vector();
                    msgdsp.process = new Vector();
                    
                    Ddchrtdd struct_msg=((Ddchrtdd)ddchrtdddbf.dispatcher.elementAt(i));
                    Vector vect_entity=struct_msg.entitylist;
                    // ricerco  e costruisco l'oggetto Process associato al messaggio
                    for (int j=0;j<vect_entity.size();j++) // vettore entita' associate al msg
                    {
                        // Each entitylist element is mapped through entityinfo and suffixed with
                        // "Entity" to form the dddbf key. A missing entry is logged, and a present
                        // one with an empty obj_child yields no Proces.
                        String key=ddchrtdddbf.entityinfo.get(vect_entity.elementAt(j))+"Entity";
                        
			            Frame1.wr.println("key "+key);
                        dd=(Dd)dddbf.get(key);
                        if (dd == null) Log.debug("Entita' "+key+" non presente nell'oggetto Dddbf");
                        // recupero il proc 
                        if (dd != null && !dd.obj_child.equals("")) // solo se c'e' il processo
                        {
                            Proces process = new Proces();
                            String process_name =dd.obj_child;
                            // Spaces become underscores, so an obj_child of "Order Entry" gives
                            // the process name "Order_Entry".
                            process_name=process_name.replace(' ','_');
                            process.processname=process_name;
                            
                            
                            process.key=new Vector();
                            Frame1.wr.println("\t  processo associato "+process_name);
                            // ho trovato il processo associato al messaggio
                            // recuperare i campi chiave dell'entita'
                            Jsdent ent = new Jsdent((String)vect_entity.elementAt(j),ddchrtdddbf,dddbf,ddrecdbf); 
                            ent.buildStvect(ddreceledbf,ddeledbf);
                            // Copies each key field's javatype and fieldname into a Key, in the
                            // order of ent.key, with an index Hashtable holding both.
                            for (int h=0;h<ent.key_field_number.intValue();h++){
                                Key keyele = new Key();
                                keyele.javatype=((Elestatevector)ent.key.elementAt(h)).javatype;
                                keyele.fieldname=((Elestatevector)ent.key.elementAt(h)).fieldname;
                                keyele.index=new Hashtable(3);
                                keyele.index.put("javatype",keyele.javatype);
                                keyele.index.put("fieldname",keyele.fieldname);
                                process.key.addElement(keyele);                            
                            }
                            // A Proces with no key fields still gets keyfieldnumber 0 and an empty
                            // key Vector in its index.
                            process.keyfieldnumber = new Integer(process.key.size());
                            process.index = new Hashtable(5);
                            process.index.put("processname",process.processname);
                            process.index.put("keyfieldnumber",process.keyfieldnumber);
                            process.index.put("key",process.key);
                            // aggiorno il msgdsp
                            msgdsp.process.addElement(process);
                            
                        }
                    }

                    
                    Vector vect=null;
                    // recuperare il contenuto del ddrec 
	                if ((vect=(Vector)ddreceledbf.get(this.msgname_record_id+"Control Table"))!=null)
			        {
			            for (int k=0;k<vect.size();k++)      
			            {
                                // recuperare il contenuto del ddele
                                Ddrecele ddrecele = (Ddrecele)vect.elementAt(k);
                                Msgele msgele=new Msgele();
                                msgele.fieldname=ddrecele.element_id;
                                Ddele ddele=null;
                                // An element with no ddeledbf entry under its id plus "Element"
                                // throws a Dexception that ends the whole build, leaving msg
                                // partly filled and msg_number unset.
                                if ((ddele=(Ddele)ddeledbf.get(ddrecele.element_id+"Element"))==null)
                                    throw new Dexception("L'elemento "+ddrecele.element_id+" non e' esploso");
                                else
	                            {
                                        msgele.sqltype=ddele.sql_type;
                                        // Lengths are split at the first comma: "10,2" gives
                                        // length1 "10" and length2 "2", while "8" gives "8" and
                                        // "0".
                                        int v=ddele.ele_length.indexOf(",");
                                        if (v!=-1){
                                            msgele.length1=ddele.ele_length.substring(0,v);
                                            msgele.length2=ddele.ele_length.substring(v+1); 
                                
                                        }
                                        else{
                                            msgele.length1=ddele.ele_length;
                                            msgele.length2=new String("0");
                                        }
                                        // Maps the SQL type name, ignoring case, to the Java type
                                        // name used for the field: for example, NUMERIC or DECIMAL
                                        // give java.math.BigDecimal and INTEGER gives int.
                                        if (msgele.sqltype.equalsIgnoreCase("CHAR")||
                                            msgele.sqltype.equalsIgnoreCase("VARCHAR")||
                                            msgele.sqltype.equalsIgnoreCase("LONGVARCHAR"))
                                                  msgele.javatype="String";
                                      else 
                                            if (msgele.sqltype.equalsIgnoreCase("NUMERIC")||
                                                msgele.sqltype.equalsIgnoreCase("DECIMAL"))
                                                      msgele.javatype="java.math.BigDecimal";
                                        else 
                                            if (msgele.sqltype.equalsIgnoreCase("BIT"))
                                                      msgele.javatype="Boolean";
                                        else 
                                            if (msgele.sqltype.equalsIgnoreCase("TINYINT"))
                                                      msgele.javatype="byte";
                                        else 

                                            if (msgele.sqltype.equalsIgnoreCase("SMALLINT"))
                                                     msgele.javatype="short";
                                        else 

                                            if (msgele.sqltype.equalsIgnoreCase("INTEGER"))
                                                     msgele.javatype="int";
                                        else 

                                            if (msgele.sqltype.equalsIgnoreCase("BIGINT"))
                                                     msgele.javatype="long";
                                        else 

                                            if (msgele.sqltype.equalsIgnoreCase("REAL"))
                                                     msgele.javatype="float";
                                        
                                        else 
                                            if (msgele.sqltype.equalsIgnoreCase("FLOAT")||msgele.sqltype.equalsIgnoreCase("DOUBLE"))
                                                     msgele.javatype="double";
                                        else 
                                            if (msgele.sqltype.equalsIgnoreCase("BINARY")||
                                                msgele.sqltype.equalsIgnoreCase("VARBINARY")||
                                                msgele.sqltype.equalsIgnoreCase("LONGVARBINARY"))
                                                     msgele.javatype="byte[]" ;
                                        else 
                                            if (msgele.sqltype.equalsIgnoreCase("DATE"))
                                                     msgele.javatype="java.sql.Date";  
                                        else 
                                            if (msgele.sqltype.equalsIgnoreCase("TIME"))
                                                      msgele.javatype="java.sql.Time";
                                        else 
                                            if (msgele.sqltype.equalsIgnoreCase("TIMESTAMP"))
                                                     msgele.javatype="java.sql.Timestamp";
                                        else
                                        {
                                            // An unknown type is logged and the field left out:
                                            // a Hashtable takes no null javatype.
                                            Log.debug("Tipo di dati non valido: "+msgele.sqltype+"  campo="+msgele.fieldname);
                                            continue;
                                        }
                                        // Only fields with a known type reach this point, so every
                                        // msgele entry has all four index keys set.
                                        msgele.index = new Hashtable(4);
                                        msgele.index.put("javatype",msgele.javatype);
                                        msgele.index.put("fieldname",msgele.fieldname);
                                        msgele.index.put("length1",msgele.length1);
                                        msgele.index.put("length2",msgele.length2);
                                        msgdsp.msgele.addElement(msgele);
                                        
	                           }       
                            }
                            // posso mettere in vettore l'oggetto msgdsp alla sua posizione
                            msgdsp.fieldnumber=new Integer(msgdsp.msgele.size());
                            msgdsp.processnumber=new Integer(msgdsp.process.size());
                            
                            msgdsp.index = new Hashtable(7);
                            msgdsp.index.put("msgname",msgdsp.msgname);
                            msgdsp.index.put("fieldnumber",msgdsp.fieldnumber);
                            msgdsp.index.put("processnumber",msgdsp.processnumber);
                            msgdsp.index.put("msgele",msgdsp.msgele);
                            msgdsp.index.put("process",msgdsp.process);
                            
				       }  // fine if not null vector
				   else
				      Log.debug("Al messaggio "+msgname_record_id+" non e' associato nessun campo");

                   // The Msgdsp is added whether or not it has fields, in dispatcher order.
                   this.msg.addElement(msgdsp);
                }
            }
        }
        // Counts only the Msgdsp objects actually added, so skipped dispatcher entries are not
        // included.
        this.msg_number=new Integer(this.msg.size());
    }
}
