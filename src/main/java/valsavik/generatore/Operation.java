/*
 * Generates one Java class for an operation. The constructor writes a package, imports and a class
 * that holds the message and the process, then reads the operation's text template and turns its
 * directives into the body of an Init method. Read walks the template line by line and hands each
 * directive to Assign, Set, JavaSource or BeginEnd. These handlers share the reader br and the
 * current line, so each one leaves line where Read must resume. Set reads field types from
 * list_field, which Assign fills.
 */
package valsavik.generatore;

import valsavik.generatore.utility.CSUtil;
import valsavik.lang.csuti;
import valsavik.log.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class Operation{
/**
 * Template reader, opened in Read and also read by Assign, BeginEnd and JavaSource.
 */
BufferedReader br;
    BufferedWriter bw;
    Opinfo p;
    Jsdent entity;
    Msgdsp mdsp;
    String msgname;
    /**
     * Current template line, shared with the directive handlers: Assign and BeginEnd leave the
     * last line they read here for Read to check.
     */
    String line ;
    String s_path = null;
    Hashtable list_field ;
    String name_op;
    /**
     * Changed only by getcode: is_code is cleared and ok_exit raised when a line holding just a
     * closing brace is met.
     */
    boolean is_code = false;
    boolean ok_exit = false;

public Operation(){
    }

    /**
     * nmop names both the generated class and its template, read as nmop in upper case plus .TXT
     * from the project path; nmmsg is the message class type, and ent supplies the process type
     * and its fields.
     */
    public Operation(String nmop,String nmmsg,Jsdent ent,Msgdsp mdp)
    {
	entity = ent;
	mdsp = mdp;
	msgname = nmmsg;
	name_op = nmop;

	String pname = CSUtil.Read_Project_Name().toLowerCase();
	try
	    {
		// A name with a parenthesis produces no file at all; Syntax.Runop likewise writes nothing
		// for such names.
		if( nmop.indexOf("(") != -1	) 
		    {
			Log.debug("caso aggiornamento stato");
			return;
		    }
		else
		    {
			s_path = csuti.getPathSeparator();
			Log.debug("lettura file "+Frame1.prjoutdir+pname+s_path+"modello"+nmop+".java");
			// The output goes under prjoutdir, then the project name in lower case, then a modello
			// folder, matching the package written below.
			bw = new BufferedWriter(new FileWriter(Frame1.prjoutdir+pname+s_path+"modello"+s_path+nmop+".java"));
		    }
		
		writeln("package " + CSUtil.Read_Project_Name().toLowerCase()+".modello;");
		writeln("");
		writeln("import java.util.*;");
		writeln("import valsavik.db.*;");
		writeln("import valsavik.lang.*;");
		writeln("import valsavik.utility.*;");
		writeln("import valsavik.generatore.utility.*;");
		writeln("");
		writeln("/* ****************** ATTENZIONE ****************************** */");
		writeln("/* non modificare questo file manualmente poichè viene generato */");
		writeln("");
		writeln("public class " + nmop +"{");
		writeln("");
		writeln("\t"+nmmsg+"\t"+"namemsg;");
		writeln("\t"+ entity.process_name +"\t"+"process;");
		// The generated constructor stores both arguments and then calls Init, whose body comes
		// from the template.
		writeln("\tpublic " + nmop + "(" +nmmsg+ " m," + entity.process_name + " proc) throws CSJsdEventException{");
		writeln("\t\tnamemsg = m;");
		writeln("\t\tprocess= proc;");
		writeln("\t\tInit();");
		writeln("\t}");
		// get writes the Init method from the template; a read error is only logged, so the
		// closing brace below is still written.
		Log.debug("faccio la get");	  	
		get(nmop.toUpperCase()+".TXT");
		writeln("}");
		bw.flush();
		bw.close();
	    }
	catch(IOException e)
	    {
		Log.debug("impossibile creare il file "+ Frame1.prjoutdir+s_path+"src"+s_path+nmop+".java");
	    }
    }

   /**
    * Writes s and a line separator to bw, which must already be open.
    */
   public void writeln(String s) throws IOException{
	bw.write(s,0,s.length());
	bw.newLine();

    }

    /**
     * Prefixes filename with the project path; an IOException from Read is logged and not passed
     * on.
     */
    public void get(String filename){
	try
	    {
		Read(CSUtil.Read_Project_Path()+filename);
	    }
	catch(IOException e)
	    {
		Log.debug("errore durante la lettura del file "+filename+":"+e);
	    }
    }

    /**
     * Emits the Init header, then processes directives until end of file or the first line that is
     * exactly empty; lines whose first token is not a known directive are ignored. The outer
     * finally writes Init's closing brace even when the file cannot be opened.
     */
    public void Read(String file) throws IOException{
	String token = null;
	String token1 = null;
	String token3 = null;
	String token2 = null;
	boolean err = false;
		    
	writeln("");
	writeln("\tpublic void Init() throws CSJsdEventException{");
	try{
	br = new BufferedReader(new FileReader(file));
	try{
	line = br.readLine();
		     
	// A line of only spaces is not empty here, so it is skipped by the check below instead of
	// ending the loop.
	while(line!=null && !line.equals(""))
	    {
		StringTokenizer st = new StringTokenizer(line);
		if(!st.hasMoreTokens())
		    {
			line = br.readLine();
			continue;
		    }
		token = st.nextToken();
		if( token.compareTo("@assign_sv")==0){//istruzione assign campi
		    Log.debug("chiamo la Assign ");
		    Assign();
		    continue;//la Assign ha gia' letto la riga successiva
		}
		else if( token.compareTo("@set")==0)//istruzione set x=val tutto attaccato
		    {     
			err = false;
			try{
			    // @set is read as three tokens, var = value, or as one, var=value, and token3 is
			    // the value. If a part is missing, err is set and Set is not called for that line.
			    token1 = st.nextToken();
			    Log.debug("token1 "+token1);
			    token2 = st.hasMoreTokens() ? st.nextToken() : null;
			    if(token2!=null)
				token3 = st.nextToken();
			    else {
				int eq = token1.indexOf("=");
				// Rejects a lone token with no =, with = at its start or with = at its end; for
				// example x=5 gives var x and value 5, while =5 or x= sets err.
				if (eq <= 0 || eq == token1.length() - 1)
				    throw new NoSuchElementException();
				token3 = token1.substring(eq + 1);
				token1 = token1.substring(0, eq);
			    }
			}
			catch(NoSuchElementException e){
			    err = true;
			}         
			if(!err)
			    Set(token1,token3);
		    }
		else if( token.compareTo("@<")==0)//istruzione di definizione di  codice java
		    JavaSource(token);
		else if( token.compareTo("#begin")==0)//istruzione di definizione di  codice java esteso
		    {
			// A -1 from BeginEnd, meaning #end is missing or a Java section is left open, stops
			// reading the template entirely.
			if( BeginEnd(token)==-1 )
			    break;
			// BeginEnd leaves line on the #end it stopped at; lines made only of two double quotes
			// are skipped before checking for it.
			while(line.equals("\"\""))
			    {
				line = br.readLine();
				line = line.trim();
			    }
			if( !line.equals("#end"))
			    Log.debug("errore di sintassi all'interno del blocco begin end del file "+ name_op +".txt : manca #end");
		    }
		// Assign returns through continue above, so only the other directives advance here;
		// JavaSource has consumed the reader up to its @>, so this reads the line after it.
		line = br.readLine();//prossima riga 
	    }
	}
	finally{
	    br.close();
	}
	}
	finally{
	    writeln("\t}");
	}
    }

    public void Assign()throws IOException{
	Vector v_tok = null;
	StringTokenizer st = null;
	String token = null;
	
	Log.debug("trovata una assign");
	while ( ( line = br.readLine() ) !=null)//scarto le righe vuote
	    {
		if (  line.trim().length()==0  ) continue;
		st = new StringTokenizer(line);
		token=st.nextToken();
		if( token.compareTo("@except")==0 ) // devo fare l'assegnamento di tutti i campi tranne quelli in except
		    v_tok = Except(st);
		break;
	    }
		    
	// Replaced rather than cleared on each call, so only the latest @except list counts.
	list_field = new Hashtable();//usata nella Set
		    
	// The first message element scans every entity field, which fills list_field completely; each
	// later element stops at its first matching field.
	boolean first = true;
	Vector v_msgele = mdsp.msgele;
	Msgele ms = null;
	Elestatevector ev = null;

	for (int k = 0; k < v_msgele.size(); k++)
	    {
		ms = (Msgele) v_msgele.elementAt(k);
		for( int j = 0; j < entity.data.size(); j++ )
		    {
			ev = (Elestatevector) entity.data.elementAt(j);
			// An absent or empty @except list keeps every field; for example @except a b drops a
			// and b from both list_field and the assignments.
			if(v_tok==null || v_tok.size()==0 || v_tok.indexOf(ev.fieldname)==-1) //se non in except aggiungo il campo nella lista
			    {
				list_field.put(ev.fieldname,ev.javatype);
				if(ev.fieldname.equals(ms.fieldname))
				    {//estraggo il campo corrispondente al messaggio
					// dt_cancel is set to null instead of being copied from the message.
					if( ev.fieldname.equals("dt_cancel") )
					    writeln("\t\tprocess."+ev.fieldname+" = "+"null;");
					else
					    writeln("\t\tprocess."+ev.fieldname+" = "+"namemsg."+ev.fieldname+";");
					//dopo il primo campo del messaggio mi fermo al primo trovato
					if(first==false)
					    break;
				    }
			    }
		    }
		first = false;
	    }
    }

    /**
     * Writes a default by Java type: 0 for numeric primitives, null for BigDecimal, String, byte[]
     * and the java.sql date and time types, and false for boolean; any other type is only logged.
     */
    public void Set_type(Elestatevector ev) throws IOException{
		
	if (ev.javatype.equals("byte")|| ev.javatype.equals("short")|| ev.javatype.equals("int")
	    ||ev.javatype.equals("long") ||ev.javatype.equals("float") ||ev.javatype.equals("double")) 
	    {	
		writeln("\t\tprocess."+ev.fieldname + " = " + 0 + ";");
	    }//end if inner 
	else if (ev.javatype.equals("java.math.BigDecimal")||ev.javatype.equals("String")||ev.javatype.equals("byte[]")
		 ||ev.javatype.equals("java.sql.Date") ||ev.javatype.equals("java.sql.Time")||ev.javatype.equals("java.sql.Timestamp") ) 
	    {
		writeln("\t\tprocess."+ev.fieldname + " = " + "null;");
	    }
	else if (ev.javatype.equals("boolean")) 
	    {
		writeln("\t\tprocess."+ev.fieldname + " = " + "false;");
	    }
	else 
	    {
		Log.debug("tipo del campo "+ev.fieldname+" all'interno del messaggio"+ msgname +" sconosciuto");
	    }
    }
	
    /**
     * Chooses the right-hand side by the value's first character. A value starting with two double
     * quotes becomes null for dt_cancel or a java.sql.Date field; one starting with neither a
     * digit nor a double quote is taken as a message field; anything else is copied as a literal.
     * For example, qty 5 gives process.qty = 5, and code cod gives process.code = namemsg.cod.
     */
    public void Set(String var,String value) throws IOException{
	Log.debug("var "+var);
	Log.debug("value "+value);
	String num = "0123456789";
	String con = "\"";

	// value is not empty here, because it is a whole token or the text after a = that is not last.
	char first_char = value.charAt(0);
	if ( (var.equals("dt_cancel")  && value.startsWith("\"\"")) || 
	     ( ( list_field.get(var) != null) && (((String)list_field.get(var)).equals("java.sql.Date"))  && value.startsWith("\"\"") ) )
	    writeln("\t\tprocess."+var+" = "+"null;");
	else if( num.indexOf(String.valueOf(first_char))==-1 && con.indexOf(String.valueOf(first_char))==-1)//se non inizia per numero o virgolette e' un campo del messaggio
	    writeln("\t\tprocess."+var+ " = namemsg."+value+";");
	else writeln("\t\tprocess."+var+" = "+value+";");
    }

    public Vector Except(StringTokenizer st){
	Vector v_token;

	v_token = new Vector();
	while(st.hasMoreTokens())
	    v_token.addElement(st.nextToken());

	return v_token;
    }
    
    public int BeginEnd(String token) throws IOException{	
	Log.debug("definizione di codice java");
	boolean endcode=false;
	boolean javaCode=false;
	if ( token!=null && token.length()!=0 )
	    {
		line = br.readLine();
		while (line!=null && !line.equals("") )
		    {
			if (line.trim().equals("/*JAVA_BEGIN"))
			    {
				// The line after the opening marker is fetched at once, then tested for the end
				// markers before being written.
				line=br.readLine(); 
				javaCode=true;
			    }
			// javaCode is cleared before the write check below, so the closing marker line is not
			// copied.
			if (line.trim().equals("JAVA_END*/"))
			    javaCode=false;
			// Compared without trimming, unlike the Java markers, so an indented #end does not end
			// the block.
			if (line.compareTo("#end")==0)
			    {
				endcode=true;
				break;
			    }
			if(javaCode)writeln(line);
			line=br.readLine();	
		    }//terminato ciclo del while 
		if(endcode && !javaCode)return 0;
		else
		    {
			Log.debug("errore di  sintassi nel definire codice sorgente java .Forse manca @>");
			return -1;
		    }
	    }
	else 
	    {
		Log.debug("errore di sintassi nella definizione del codice sorgente java");
			return -1;
	    }
		    
    }
	
    /**
     * Translates one line of template Java into the Init body, turning p. references into namemsg.
     * and aiming assignments at process fields; a line holding only a closing brace ends code mode
     * and is not written.
     */
    public void getcode(String line) throws IOException{
	String right_arg = null;

	if( line.equals("}")  ) //siamo arrivati all'ultima riga del codice java
	    {
		ok_exit = true;
		is_code=false;
		return;
	    }

	// Checked before the single = case, since every line with == also contains =.
	if( line.indexOf("==")!=-1 )//caso di if in cui va sostituito il P con namemsg
	    {
		String s = line;
		s = csuti.replace(s,"p.","namemsg.");
		s = s.trim();
		writeln("\t\t"+s);
		return;
	    }
		    
	if( line.indexOf("=")!=-1)//caso di assegnamento ad un campo
	    {
		// Splits on =, so the first piece is the target field and the second the expression.
		StringTokenizer st = new StringTokenizer(line,"=");
		String left_arg = st.nextToken();
		left_arg = left_arg.trim();
		right_arg = st.hasMoreTokens() ? st.nextToken() : null;
		if(right_arg != null)
		    right_arg = right_arg.trim();
				
		if(right_arg == null)
		    Log.debug("operazione di assegnamento non corretta all'inteno del blocco"+" begin end del file "+name_op+".txt Manca L'expr destra");
		else if(right_arg.equals("Date(\"\");"))//caso particolare di Date nulla devo scrivere null
		    writeln("\t\tprocess."+ left_arg + " = null; ");
		else if(right_arg.indexOf("p.")!=-1)//caso di assegnamento dei campi di P
		    {
			// Takes the text between p. and the first semicolon as the message field; for example
			// total = p.amount; writes process.total = namemsg.amount;.
			right_arg = right_arg.substring(right_arg.indexOf("p.")+2,right_arg.indexOf(";"));
			writeln("\t\tprocess."+ left_arg + " = namemsg." + right_arg+";");
		    }
		else writeln("\t\t"+ left_arg + " = " + right_arg);
	    }//end if
	else writeln("\t\t"+line);
    }
	
    /**
     * Same scan as BeginEnd but ending at a line that is exactly @>, with errors only logged. It
     * reads into a local line, so the shared line still holds the @< line, and Read goes on from
     * the reader's position after @>.
     */
    public void JavaSource(String token) throws IOException{
		
	Log.debug("definizione di codice java");
	boolean endcode=false;
	boolean javaCode=false;
	if ( token!=null && token.length()!=0 )
	    {
		
		String line = br.readLine();
		while (line!=null && !line.equals("") )
		    {
			if (line.trim().equals("/*JAVA_BEGIN"))
			    {
				line=br.readLine(); 
				javaCode=true;
			    }
			if (line.trim().equals("JAVA_END*/"))
			    javaCode=false;
			if (line.compareTo("@>")==0)
			    {
				endcode=true;
				break;
			    }
			if(javaCode)writeln(line);
			line=br.readLine();	
		    }//terminato ciclo del while 
		if(endcode && !javaCode)return;
		else
		    {
			Log.debug("errore di  sintassi nel definire codice sorgente java .Forse manca @>");
			return;
		    }
	    }
	else 
	    {
		Log.debug("errore di sintassi nella definizione del codice sorgente java");
		return;
	    }
    }

    /**
     * Runs Read alone on fixed files without the constructor, so only the Init method is written,
     * and entity and mdsp stay null.
     */
    public static void main(String args[])
    {
	try{	
	Operation op = new Operation();
	op.bw = new BufferedWriter(new FileWriter("E:\\tmp\\prova.java"));
	op.Read("j:\\cetraplu\\of002_01.txt");
	op.bw.flush();
	op.bw.close();
		
	
	}
	catch(IOException e){
	    Log.debug(e);
	}
    }
}
