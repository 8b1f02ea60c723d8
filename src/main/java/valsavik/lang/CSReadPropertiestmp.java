/*
 * Reads text files that describe windows and their components and turns them into SQL scripts that
 * reset and refill the tables t_jframe, t_jcomponent, t_jlink and t_jaccess for one package.
 * generatePackage opens the script writers under an sql folder of the package's output directory,
 * then passes each .txt file to GetLine. GetLine classifies lines through GetType and Settype and
 * hands text blocks to SetValue, which dispatches to the Read* helpers that write rows. Parsing
 * results travel between these methods through shared fields (type, frame, lbframe, frame_type,
 * jcomponent_*, the static nm_package) rather than return values, so calls must happen in the
 * order GetLine makes them. The Swing part (View, UnionTree and the inner classes) shows a CSNode
 * tree beside a table of a selected node's children.
 */
package valsavik.lang;

import valsavik.generatore.utility.CSUtil;
import valsavik.io.CSBufferedWriter;
import valsavik.io.CSFile;
import valsavik.log.Log;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreeSelectionModel;

public class CSReadPropertiestmp{

/**
 * Each constant is an index into arr_type; Settype returns these indexes and SetValue switches on
 * them through the type field.
 */
public final static int SELECT = 1;
public final static int FROM = 2;
public final static int WHERE = 3;
public final static int ORDER_BY = 4;
public final static int EVENT = 5;
public final static int PACKAGE_NAME = 6;
public final static int TAB_PANE = 7;
public final static int FRAME_NAME = 8;
public final static int SPACE = 10;
public final static int TAB = 11;
public final static int LABEL_PACKAGE = 12 ;
public final static int FRAME_TYPE = 13;
public final static int JBUTTON = 14;
public static Vector list_file = new Vector();
/**
 * Settype searches this table case-insensitively and returns the first match, so the empty strings
 * at slots SPACE and TAB are never returned: an empty keyword always matches slot 0 first.
 */
public static String []arr_type;

	/**
	 * The result of the latest Settype call; SetValue acts on it, so GetType (which calls Settype
	 * at its end) must run on a line before SetValue handles that line's text.
	 */
	public int type;
	static String n_file = null;
	String name_event = null;
	static String dir;
	static String path ;
	static String name_file = null;
	static String name_class = null;
	/************************************************************************************************
	*	la path assoluta del percorso in cui si trova il file sql ove devono essere generate le
	*	tabelle t_jlink,t_jcomponent,t_jframe
	*-------------------------------------------------------------------------------------------------
	*/
	static String path_file_sql = null;
	/************************************************************************************************
	*	il separatore di percorso definito sul S.O. in uso
	*-------------------------------------------------------------------------------------------------
	*/
	static String s_path = null;
	BufferedReader in;
	boolean sql_empty = true;
	String window;
	String lbframe;
	String frame ;
	String frame_type;
	String tab_pane;
	String lbtab_pane;
	String linktab_pane;
	String jcomponent_id;
	String jcomponent_name;
	String jcomponent_type;
	/**
	 * Collects one message per parse problem, with the file name and the num_line counter.
	 */
	String log = "";
	/**
	 * Counts only non-empty lines without "//", starting at 1, and is not reset per file, so
	 * reported line numbers run on across files.
	 */
	int num_line = 1;
	StringTokenizer st_tmp;
	StringTokenizer st_type;
	/**
	 * Both writers are created only in generatePackage and closed in its finally block; GetType,
	 * ReadTabPane and ReadJButton write to them.
	 */
	CSBufferedWriter bw_sql_component = null;
	CSBufferedWriter bw_sql_link = null;
	String act_package = "";
	/**
	 * Overwritten by GetLine with the last dot-separated part of the first @ line of each file,
	 * and used as jaccess_id in component, link and access rows.
	 */
	static String nm_package = "";
	String lbl_package = "";
	/**
	 * Output folder of the package, built by generatePackage; MakeSQLTable_jacces puts jaccess.sql
	 * under its sql subfolder.
	 */
	String local_path = "";

	CSNode tmp_root;
	Hashtable struct_tree = null;
	CSFile csfiletmp = null;

	/**
	 * View finds column "Abilitato" by this exact header text to narrow it, and isCellEditable
	 * makes column index 1 the only editable one.
	 */
	String[] columnNames = {"Identificativo Componente","Abilitato"};// il nome delle colonne relative
	public JLabel lbl;
	public Vector value = new Vector();
	public Vector header = new Vector();
	public Vector column = new Vector();
	/**
	 * Built from the still-empty value vector, so the table starts with zero rows until a tree
	 * node is selected.
	 */
	public MyTableModel dfl = new MyTableModel(value, columnNames);
	public JTable jtbl;

	public JCheckBox jck = new JCheckBox();
	CSBufferedWriter bw_sql= null;

	public JTree tree;
	String prj_path;
	String prj_out_path;
	/**
	 * When true, every INSERT gets an extra first column id_event with the value ''.
	 */
	boolean useIdEvent;

	static {
		// The indexes match the int constants above, so a new constant needs a slot at the same
		// index.
		arr_type = new String[JBUTTON + 1];
		arr_type[0] = "";
		arr_type[SELECT] = "SELECT";
		arr_type[FROM] = "FROM";
		arr_type[WHERE] = "WHERE";
		arr_type[ORDER_BY] = "ORDER_BY";
		arr_type[EVENT] = "EVENT";
		arr_type[PACKAGE_NAME] = "PACKAGE_NAME";
		arr_type[TAB_PANE] = "TAB_PANE";
		arr_type[FRAME_NAME] = "FRAME_NAME";
		arr_type[9] = "BTN";
		arr_type[SPACE] = "";
		arr_type[TAB] = "";
		arr_type[LABEL_PACKAGE] = "LABEL_PACKAGE";
		arr_type[FRAME_TYPE] = "FRAME_TYPE";
		arr_type[JBUTTON] = "JBUTTON";
		s_path = csuti.getPathSeparator();
	}

	/**
	 * For each path in v, name_file is set before GetLine so parse messages name the file; the
	 * reader is closed in finally even when GetLine throws, and an IOException is logged before
	 * the loop moves to the next path.
	 */
	public CSReadPropertiestmp(Vector v)
	{
		for(int g = 0;g < v.size();g++)
		{
			try
			{
				csfiletmp = new CSFile((String)v.elementAt(g));
			}catch (Exception e)
			{
				Log.debug("errore durante l'apertura del file "+(String)v.elementAt(g));
			}
			if (!csfiletmp.exists())
				Log.debug("il file "+(String)v.elementAt(g)+" non esiste");
			else
			{
				try
				{
					in = new BufferedReader(new FileReader((String)v.elementAt(g)));
					try
					{
						name_file = csfiletmp.getOnlyName((String)v.elementAt(g));
						GetLine(in);
					}finally
					{
						in.close();
					}
				}catch (IOException e)
				{
					Log.debug("errore durante l'apertura del file "+ (prj_path+n_file));
				}
			}
		}
		setPath_File_Sql(null);

	}

	public CSReadPropertiestmp()
	{
		 prj_path = CSUtil.Read_Prj_Path();
		 prj_out_path = CSUtil.Read_Project_Out_Path();
	}

	/**
	 * Appends the path separator to prj_path if missing; prj_out_path is left as given because
	 * generatePackage adds the separator itself.
	 */
	public CSReadPropertiestmp(String prj_path, String prj_out_path)
	{
		 this.prj_path = prj_path;
		 if(!prj_path.endsWith(s_path))
			 this.prj_path += s_path;
		 this.prj_out_path = prj_out_path;
	}

public void generatePackage(String nm_package, boolean useIdEvent) {
	this.useIdEvent = useIdEvent;
	// The name needs at least two dots. "a.b.c" gives projectName "a/b/" and nm_package "c", and
	// "a.b.c.d" gives nm_package "c.d". The parameter shadows the static nm_package, so the DELETE
	// lines and the t_jframe rows use this value, while the other INSERTs use the field set by
	// GetLine from the first @ line of each file.
	String projectName = nm_package.substring(0,nm_package.indexOf("."));
	nm_package = nm_package.substring(nm_package.indexOf(".")+1);
	projectName = projectName + s_path+ nm_package.substring(0,nm_package.indexOf(".")) + s_path;
	nm_package = nm_package.substring(nm_package.indexOf(".")+1);
	
	// Requires a non-empty prj_out_path, since the last character is read; "/out" becomes "/out/"
	// when s_path is "/".
	String base_dir = prj_out_path;
	CSBufferedWriter bw_sql_frame = null;
	if(base_dir.charAt(base_dir.length()-1) != s_path.charAt(0)) {
		base_dir += s_path;
	}

	// Example with s_path "/": prj_out_path "/out" and package "a.b.c" give "/out/" + "a/b/" + "c"
	// = "/out/a/b/c".
	local_path = base_dir+projectName+ nm_package;
	CSFile f_dir = null;
	f_dir = new CSFile(local_path);
	try {
		// If this folder does not exist, nothing is read or written and all writers stay null.
		if (f_dir.isDirectory()) {
			CSFile dir_sql = new CSFile(local_path + s_path + "sql");
			if (!dir_sql.exists()) {
				dir_sql.mkdir();
			}
			// FileWriter truncates any earlier script, and each script opens with a DELETE for
			// this package, so running it replaces the package's rows instead of adding
			// duplicates.
			bw_sql_frame = new CSBufferedWriter(new FileWriter(local_path + s_path + "sql" + s_path + "jframe.sql"));
			bw_sql_frame.writeln("DELETE FROM t_jframe WHERE jaccess_id = '" + nm_package + "';");
			
			bw_sql_component = new CSBufferedWriter(new FileWriter(local_path + s_path + "sql" + s_path + "jcomponent.sql"));
			bw_sql_component.writeln("DELETE FROM t_jcomponent WHERE jaccess_id = '" + nm_package + "';");
			
			bw_sql_link = new CSBufferedWriter(new FileWriter(local_path + s_path + "sql" + s_path + "jlink.sql"));
			bw_sql_link.writeln("DELETE FROM t_jlink WHERE jaccess_id = '" + nm_package + "';");
			Vector lst_file = f_dir.getTypeFiles("txt");
			for(int g = 0;g < lst_file.size();g++) {
				n_file = csfiletmp.getOnlyName((String)lst_file.elementAt(g));
				// Entries from getTypeFiles are joined to local_path, so they are taken as names
				// relative to that folder.
				String file_path = local_path + s_path+(String)lst_file.elementAt(g);
				csfiletmp = new CSFile(file_path);
				if (!csfiletmp.exists()) {
					Log.debug("il file " + file_path + " non esiste");
				}else {
					in = new BufferedReader(new FileReader(file_path));
					try {
						name_file = csfiletmp.getOnlyName((String)lst_file.elementAt(g));
						// name_event is cleared per file.
						name_event = "";
						GetLine(in);
					} finally {
						in.close();
					}
					// One t_jframe row per file, written after GetLine so it carries the frame
					// values the file set; the fields are not cleared between files, so a file
					// without @FRAME_NAME or @FRAME_TYPE repeats the previous file's values.
					bw_sql_frame.writeln("INSERT INTO t_jframe (" + (useIdEvent?"id_event,":"") + "stato,jaccess_id," + 
							"jframe_id,jframe_name,jframe_type,fl_main,dt_cancel) VALUES(" + 
							(useIdEvent?"\'\',":"") + 
							"1,'" + nm_package + "','" +  frame + "','" + lbframe +"','" + frame_type +"','',null);");    
				}
			}

		}
	} catch (IOException e) {
		// An IOException stops the remaining files, but the finally block still closes every
		// writer that was opened.
		Log.error(e);
	}finally {
		try {
			if (bw_sql_frame != null)
				bw_sql_frame.close();
			// bw_sql is included because MakeSQLTable_jacces may have left jaccess.sql open.
			if (bw_sql != null)
				bw_sql.close();
			if (bw_sql_component != null)
				bw_sql_component.close();
			if (bw_sql_link != null)
				bw_sql_link.close();
		}catch (Exception ef) {
			Log.error(ef);
		}
	}
	setPath_File_Sql(null);

}


/************************************************************************************************
*	legge il file e differenzia i tipi di linee di cui e' composto(es. vedi tipi presenti in arr_type)
*	@param f:buffered reader che punta al file da leggere
*-------------------------------------------------------------------------------------------------
*/
public void GetLine(BufferedReader f)throws IOException
{
	String l;
	String s = "";
	boolean first_line = true;


	// Lines with "//" anywhere are skipped whole, as are empty lines; a line of only spaces or
	// tabs is not skipped and reaches the tokenizers below.
	while((l = f.readLine()) != null)
	{
		// sono state inserite le linee di commento nel TB_INTERFACCIA => esclusione delle righe
		// di commento
		if(l.indexOf("//") == -1 && l.length() != 0 )
		{
			if(l.indexOf("@") != -1)
			{
					// From the first @ line, its second token is split on dots and the last part
					// is kept, e.g. "@X p.q.r" sets nm_package to "r"; that line then opens the
					// first block.
					if(first_line)
					{
						st_tmp = new StringTokenizer(l,"\t ");
						st_tmp.nextToken();
						st_tmp = new StringTokenizer(st_tmp.nextToken(),".");
						while(st_tmp.hasMoreElements())
						{
							nm_package = st_tmp.nextToken();
						}
						String type = GetType(l);
						if(type != null)
						{
							s += type.trim();
							first_line = false;
						}
					}
					else
					{
						StringTokenizer st = new StringTokenizer(l," ,\t");
						String header = st.nextToken();
						// A block is flushed to SetValue only when the next @ line arrives, so the
						// text collected in s belongs to the previous keyword, whose type GetType
						// has already stored.
						if(header.equals("@SELECT") || !sql_empty)
						{
							sql_empty = false;
							SetValue(s);
							s = "";
								String type = GetType(l);
							if(type != null)
							{
								s += type.trim();
								first_line = false;
							}
						}
						else
						{
							Read_Tree_Windov(l);
							sql_empty = true;
						}

					}
			}
			else
			{
				// Plain lines are trimmed and appended with no separator to the open block; lines
				// before the first @ line are dropped.
				if(!first_line )
				{
					s += l.trim();
				}
			}
			num_line ++;
		}
	}
	// Flushes the last block, since no further @ line will close it; this happens only once
	// @SELECT mode is on.
	if(s.length() != 0 && !sql_empty)
	{
			SetValue(s);
	}
}
/************************************************************************************************
*	individuazione del tipo di linea
*	@param l:contenuto della  linea
*-------------------------------------------------------------------------------------------------
*/
public String GetType(String l)
{
	StringTokenizer st;
	StringTokenizer st1 = null;
	String link = null;
	String label;
	l = l.trim();

	// The first token is the keyword; nextToken throws NoSuchElementException on a line of only
	// blanks rather than returning null.
	st = new StringTokenizer(l,"\t ");
	String types = st.nextToken();
	if(types == null)
	{
		return null;
	}
	String s_component;
	String type_str = null;
			// la linea prevede un evento
			if(types.equalsIgnoreCase("@EVENT"))
			{
//	                 @event  btn_CALC_RATEO (INSERISCI-CALCOLO) -> Component
				name_event = l.substring(6).trim();

				st_type = new StringTokenizer(name_event,"@");
				name_event = st_type.nextToken().trim();

				type_str = st_type.hasMoreTokens() ? st_type.nextToken() : null;
				if(type_str != null)
				{
					type_str = type_str.trim();
					st_type = new StringTokenizer(type_str," \t");
					st_type.nextToken();
					jcomponent_type = st_type.nextToken(" \t").trim();
				}
				else
				{
					jcomponent_type = "";
					log += "tipo mancante per  il componente "+ name_event + "all'interno del file" + name_file + " riga "+ num_line +"\n";
				}
				st = new StringTokenizer(name_event,"\t ");
				name_event = st.nextToken().trim();
				jcomponent_id = name_event;

				// Switching the delimiter to ")" takes the rest up to the closing bracket, e.g. "
				// (Conferma" trimmed to "(Conferma"; Tail then gives "Conferma". The next
				// ")"-delimited token is the "-> target" text.
				label = st.nextToken(")").trim();
				CSNode node = null;
				if(label != null && label.trim().length() >0)
				{
					label = Tail(label);
					jcomponent_name = label;

					if(st.hasMoreElements())
					{
						link = st.nextToken().trim();
					}
					if(link != null && link.trim().length() >0)
					{
						// The delimiter set "->" splits on every '-' and '>' character, so a
						// target name containing '-' is cut at that character.
						st_tmp = new StringTokenizer(link,"->");
						link = st_tmp.nextToken().trim();
						node = new CSNode(label,name_event,Settype(jcomponent_type.toUpperCase()), link);
						try
						{
							// A t_jlink row is written only when a target is present; the
							// t_jcomponent row below is written whenever the label is non-empty.
							bw_sql_link.writeln("INSERT INTO t_jlink ("+ (useIdEvent?"id_event,":"") + "stato,jaccess_id," + 
		"jframe_id,jcomponent_id,jlink_frame,dt_cancel) VALUES("+ (useIdEvent?"\'\',":"")+"1," + 
		"'"+ nm_package +"','" +  frame + "','" + jcomponent_id + "','"+ link +"',null);");    
						}catch (IOException ey)
						{
							Log.error(ey);
						}
					}
					else
					{

						node = new CSNode(label,name_event,Settype(jcomponent_type.toUpperCase()));
					}
					try
					{
						bw_sql_component.writeln("INSERT INTO t_jcomponent ("+(useIdEvent?"id_event,":"") + "stato,jaccess_id," + 
						"jframe_id,jcomponent_id,jcomponent_name,jcomponent_type,dt_cancel) VALUES("+ (useIdEvent?"\'\',":"") +"1," + 
						"\'"+ nm_package +"\',\'" +  frame + "\',\'" + jcomponent_id + "\',\'"+ jcomponent_name + "\',\'" + jcomponent_type +"\',null);");    
				    }catch(IOException e)
				    {
						Log.error(e);
					}
				}
				else
				{
					log += "label mancante per  il componente "+ name_event + "all'interno del file" + name_file + " riga "+ num_line +"\n";
				}
				l = "";
			}
			else
			if(types.equals("@JBUTTON") || types.equals("@CSSIMPLEFIELD") ||  types.equals("@JTABBEDPANE")||  types.equalsIgnoreCase("@JLabel")||  types.equalsIgnoreCase("@JPasswordField"))
			{
				// Removing the '@' makes the keyword the first token, e.g. "@JBUTTON b1 (Ok) ->
				// F2" gives type "JBUTTON", id "b1", label "Ok" and link "F2".
				l  = l.substring(1).trim();
				s_component = l;
				if(l.indexOf("->") != -1)
				{
					st1 = new StringTokenizer(l,"->");
					s_component = st1.nextToken().trim();
				}
				label = "";
				st = new StringTokenizer(s_component,"\t ");
				Log.debug("types "+types+" s_component "+ s_component);
				if (st.hasMoreElements())
					jcomponent_type = st.nextToken().trim();
				else
					log += "tipo mancante per  il componente "+ s_component + "all'interno del file" + name_file + " riga "+ num_line +"\n";
				if (st.hasMoreElements())
					jcomponent_id = st.nextToken().trim();
				else
					log += "tipo mancante per  il componente "+ s_component + "all'interno del file" + name_file + " riga "+ num_line +"\n";

				if (st.hasMoreElements())
					label = st.nextToken(")").trim();
				else
					log += "label mancante per  il componente "+ jcomponent_id + "all'interno del file" + name_file + " riga "+ num_line +"\n";
				CSNode node = null;
				if(label != null && label.trim().length() >0)
				{
					label = Tail(label);
					jcomponent_name = label;

					if(st1 != null && st1.hasMoreElements())
					{
						link = st1.nextToken().trim();
						if(link != null && link.trim().length() >0)
						{
							node = new CSNode(label,name_event,Settype(s_component.toUpperCase()), link);
							try
							{
								bw_sql_link.writeln("INSERT INTO t_jlink ("+(useIdEvent?"id_event,":"")+"stato,jaccess_id," + 
								"jframe_id,jcomponent_id,jlink_frame,dt_cancel) VALUES("+ (useIdEvent?"\'\',":"") +"1," + 
								"\'"+ nm_package +"\',\'" +  frame + "\',\'" + jcomponent_id + "\',\'"+ link +"\',null);");    
							}catch (IOException ey)
							{
								Log.error(ey);
							}

						}
					}
					else
					{

						node = new CSNode(label,jcomponent_id,Settype(s_component.toUpperCase()));
					}
					try
					{
						bw_sql_component.writeln("INSERT INTO t_jcomponent ("+(useIdEvent?"id_event,":"")+"stato,jaccess_id," + 
						"jframe_id,jcomponent_id,jcomponent_name,jcomponent_type,dt_cancel) VALUES("+ (useIdEvent?"\'\',":"")+"1," + 
						"\'"+ nm_package +"\',\'" +  frame + "\',\'" + jcomponent_id + "\',\'"+ jcomponent_name + "\',\'" + jcomponent_type +"\',null);");    
				    }
				    catch(IOException e)
				    {
						Log.error(e);
					}
				}
				else
				{
					log += "label mancante per  il componente "+ jcomponent_id + "all'interno del file" + name_file + " riga "+ num_line +"\n";
				}
				l = "";
			}
			else l = l.substring(types.length());
			// Sets type from the keyword without '@', e.g. "@FRAME_NAME" gives 8; a keyword
			// missing from arr_type gives 0, which SetValue ignores.
			Settype(types.substring(types.indexOf("@")+1));

			return l;
}
/************************************************************************************************
*	imposta il tipo a seconda dell'identificativo del tipo(presente in arr_type)
*	@param id:identificativo di tipo
*-------------------------------------------------------------------------------------------------
*/
public int Settype(String id)
{
	int i;
	for(i = 0;i < arr_type.length;i++)
	{
		if(arr_type[i].equalsIgnoreCase(id))
		{
			type = i;
			return i;
		}
	}
	type = 0;
	return 0;
}
/************************************************************************************************
*	individua il tipo di contenuto di una linea di un file
*	@param val:contenuto della linea
*-------------------------------------------------------------------------------------------------
*/

public void SetValue(String val)
{
			// An empty block is skipped unless type is EVENT. FRAME_NAME also creates tmp_root
			// from the frame just read; TAB_PANE falls into default, which only breaks.
			if(type == EVENT || val.length() > 0)
				try
				{
					switch(type)
					{
						case FRAME_TYPE:
							ReadFrameType(val);
							break;

						case LABEL_PACKAGE:
							MakeSQLTable_jacces(val);
							break;

						case FRAME_NAME:
							ReadFrame(val);
							tmp_root = new CSNode(lbframe,frame,type);
							break;

						case TAB_PANE:
							ReadTabPane(val);
						default:
							break;
					}
				}catch(IOException e1)
				{
					Log.debug("errore durante la scrittura del file "+ name_file + " " + e1 );
				}
	}

/************************************************************************************************
*	stampa il messaggio di guida per l'utilizzo della classe
*-------------------------------------------------------------------------------------------------
*/
public static void ViewHelp()
{
	Log.debug("la path di default  se si utilizza -i e' h:\\src\\millennium\\interfaccia");
	Log.debug("Usage:");
	Log.debug("\t-i\tspecificare il nome del package interfaccia di cui si vuole generare il file SQL");
	Log.debug("\t-f\tspecificare il nome del file con il percorso assoluto in cui sono inseriti i nomi dei file da generare");
	Log.debug("\t-all\tgenera tutti i file sql per tutti i package presenti nell directory interfaccia");
	Log.debug("\t-d\tspecificare la lettera del drive da utilizzare nella path di default");
}

public static void setPath_File_Sql(String val)
{
	path_file_sql = val;
}

public static void main(String args[])
{
	// With one argument id_event columns are on; with two they are on only when the second is
	// exactly "S". At least one argument is required.
	if (args.length == 1) {
		new CSReadPropertiestmp().generatePackage(args[0],true);
	} else
		new CSReadPropertiestmp().generatePackage(args[0],args[1].equals("S"));
}


/************************************************************************************************
*	restituisce il primo token della linea
*-------------------------------------------------------------------------------------------------
*/
public String ReadParam(String l)
{
	String app;
	st_tmp = new StringTokenizer(l," ,\t");
	app = st_tmp.nextToken();
	return app;
}
/************************************************************************************************
*	lettura dei parametri del componente tab_pane
*	@param l: contenuto della linea contente il componente jtabpane
*-------------------------------------------------------------------------------------------------
*/

public void ReadParamTabPane(String l)
{

	String l_tmp;
	String l_type;
	String s = null;

	// Text after '@' supplies the component type as its second token; before it, tokens split on
	// space, comma and tab are keyword, name, label, optional "->" and target. A label with a
	// space, such as "(Due parole)", splits across tokens, so "->" is not found and the no-link
	// message is logged.
	st_type = new StringTokenizer(l,"@");
	l_tmp = st_type.nextToken().trim();
	l_type = "";
	if(st_type.hasMoreElements())
	{
		l_type = st_type.nextToken().trim();
		st_type = new StringTokenizer(l_type," \t");
		st_type.nextToken();
		jcomponent_type = st_type.nextToken().trim();
	}
	st_tmp = new StringTokenizer(l_tmp," ,\t");

	st_tmp.nextToken();
	tab_pane = st_tmp.nextToken();
	if(!st_tmp.hasMoreElements())
		lbtab_pane = st_tmp.nextToken();
	lbtab_pane = st_tmp.nextToken();
	jcomponent_id = tab_pane;
	if(st_tmp.hasMoreElements())
	s = st_tmp.nextToken();
	linktab_pane = null;
	if(s != null && s.equals("->") && st_tmp.hasMoreElements())
	{
		linktab_pane = st_tmp.nextToken();
	}
	else
	{
		log += "tab_pane senza link a finestra all'interno del file" + name_file + "riga " + num_line + "\n";
	}
}

public void ReadFrameType(String val)
{
	// With two tokens, as in "@FRAME_TYPE D", the second is kept; a single token, as in a block
	// without the keyword, is kept itself.
	st_tmp = new StringTokenizer(val," \t");
	frame_type = st_tmp.nextToken();
	if(frame_type != null && frame_type.length()>0)
	{
		if(st_tmp.hasMoreElements())
			frame_type = st_tmp.nextToken().trim();
		if(frame_type == null || frame_type.length() == 0)
		{
			log += "FRAME_TYPE mancante all\'interno del file" + name_file + " riga " + num_line + "\n";
		}
	}

 }

 public void ReadFrame(String l)
{
	// The keyword is skipped only when present, so both the full line from Read_Tree_Windov and a
	// block without the keyword work; the label is read up to ")", so it may contain spaces.
	st_tmp = new StringTokenizer(l," \t");
	frame = st_tmp.nextToken();
	if(frame != null && frame.length()>0)
	{
		if(frame.equals("@FRAME_NAME"))
			frame = st_tmp.nextToken();
		if(st_tmp.hasMoreElements())
			lbframe = st_tmp.nextToken(")");
		if(lbframe != null && lbframe.length() > 0)
		{
			lbframe = Tail(lbframe);
		}
		else
		if(lbframe == null || lbframe.length()==0)
		{
			log += "label per frame mancante all\'interno del file" + name_file + " riga " + num_line + "\n";
		}
	}
	else
	if(frame == null || frame.length() == 0)
	{
		log += "nome variabile frame mancante all\'interno del file" + name_file + " riga " + num_line + "\n";
	}

 }

  /**
   * Rows are written only when the name has no '(', the label has '(' and a target exists; each
   * failed check adds a message to log instead.
   */
  public void ReadTabPane(String l)throws IOException
{
	ReadParamTabPane(l);
	if(tab_pane != null && tab_pane.length()>0)
	{
		if(tab_pane.indexOf("(") != -1)
		{
			log += "nome variabile tab_pane mancante all\'interno del file" + name_file + " riga " + num_line + "\n";
		}
		else
		if(lbtab_pane != null)
		{
			if(lbtab_pane.indexOf("(") == -1)
			{
				log += "label per tab_pane mancante all\'interno del file" + name_file + " riga " + num_line + "\n";
			}
			else
			if(linktab_pane == null || linktab_pane.length() == 0)
			{
				log += "tab_pane senza link a finestra all\'interno del file" + name_file + " riga " + num_line + "\n";
			}
			else
			{
				lbtab_pane = Tail(lbtab_pane);
				jcomponent_name = lbtab_pane;

				 	bw_sql_component.writeln("INSERT INTO t_jcomponent ("+ (useIdEvent?"id_event,":"")+"stato,jaccess_id," + 
		"jframe_id,jcomponent_id,jcomponent_name,jcomponent_type,dt_cancel) VALUES("+ (useIdEvent?"\'\',":"") +"1," + 
		"\'"+ nm_package +"\',\'" +  frame + "\',\'" + jcomponent_id + "\',\'"+ jcomponent_name + "\',\'" + jcomponent_type +"\',null);");    
				 	if(linktab_pane != null)
				 	{

				 		bw_sql_link.writeln("INSERT INTO t_jlink ("+ (useIdEvent?"id_event,":"") + "stato,jaccess_id," + 
		"jframe_id,jcomponent_id,jlink_frame,dt_cancel) VALUES("+ (useIdEvent?"\'\',":"") + "1," + 
		"'"+ nm_package +"','" +  frame + "','" + jcomponent_id + "','"+ linktab_pane +"',null);");    
					}
			}
		}
		else
		if(lbtab_pane == null || lbtab_pane.length() == 0)
		{
			log += "label per tab_pane mancante all\'interno del file" + name_file + " riga " + num_line + "\n";
		}
	}
	else
	if(tab_pane == null)
	{
		log += "nome variabile tab_pane mancante all\'interno del file" + name_file + " riga " + num_line + "\n";
	}

 }

 /**
  * Applies the same parsing, checks and rows as ReadTabPane.
  */
 public void ReadJButton(String l)throws IOException
{
	ReadParamTabPane(l);
	if(tab_pane != null && tab_pane.length()>0)
	{
		if(tab_pane.indexOf("(") != -1)
		{
			log += "nome variabile tab_pane mancante all\'interno del file" + name_file + " riga " + num_line + "\n";
		}
		else
		if(lbtab_pane != null)
		{

			if(lbtab_pane.indexOf("(") == -1)
			{
				log += "label per tab_pane mancante all\'interno del file" + name_file + " riga " + num_line + "\n";
			}
			else
			if(linktab_pane == null || linktab_pane.length() == 0)
			{
				log += "tab_pane senza link a finestra all\'interno del file" + name_file + " riga " + num_line + "\n";
			}
			else
			{
				lbtab_pane = Tail(lbtab_pane);
				jcomponent_name = lbtab_pane;
				bw_sql_component.writeln("INSERT INTO t_jcomponent ("+ (useIdEvent?"id_event,":"")+"stato,jaccess_id," + 
				"jframe_id,jcomponent_id,jcomponent_name,jcomponent_type,dt_cancel) VALUES("+ (useIdEvent?"\'\',":"") +"1," + 
				"\'"+ nm_package +"\',\'" +  frame + "\',\'" + jcomponent_id + "\',\'"+ jcomponent_name + "\',\'" + jcomponent_type +"\',null);");    

				if(linktab_pane != null)
				{

					bw_sql_link.writeln("INSERT INTO t_jlink ("+ (useIdEvent?"id_event,":"") + "stato,jaccess_id," + 
					"jframe_id,jcomponent_id,jlink_frame,dt_cancel) VALUES("+ (useIdEvent?"\'\',":"") + "1," + 
					"'"+ nm_package +"','" +  frame + "','" + jcomponent_id + "','"+ linktab_pane +"',null);");    
					}
			}
		}
		else
		if(lbtab_pane == null || lbtab_pane.length() == 0)
		{
			log += "label per tab_pane mancante all\'interno del file" + name_file + " riga " + num_line + "\n";
		}
	}
	else
	if(tab_pane == null)
	{
		log += "nome variabile tab_pane mancante all\'interno del file" + name_file + " riga " + num_line + "\n";
	}

 }
 /**
  * GetType sets type and writes rows for event and component lines; SetValue then gets the whole
  * line, which is why ReadFrame and ReadParamTabPane skip a leading keyword token.
  */
 public void Read_Tree_Windov(String l)
 {
 		GetType(l);
 		SetValue(l);
 }
 /**
  * Returns the first text between bracket characters: "(Ok)" gives "Ok", "a(b)" gives "a", and
  * "()" gives "".
  */
 public String Tail(String val)
 {
 	String val1 = "";

 	StringTokenizer str = new StringTokenizer(val.trim(),"()");
 	if(str.hasMoreElements())
 		// val1 dovrebbe contenere nome label
 		val1 = str.nextToken().trim();
 	return val1;
 }

 public void MakeSQLTable_jacces(String val)
 {
 	// The first token is dropped and the rest are joined with no spaces, so "@LABEL_PACKAGE Ab Cd"
 	// gives "AbCd".
 	StringTokenizer st = new StringTokenizer(val," \t");
 	st.nextToken();
 	String lbl_package= "";
	while(st.hasMoreElements())
	{
		lbl_package += st.nextToken().trim();
	}
	if(act_package == "" || !act_package.equals(nm_package))
 	{
	 	act_package = nm_package;
	}

	try
	{
		if (bw_sql != null)
			bw_sql.close();
		// The file is reopened and truncated on each call, so only the last label processed in a
		// run remains in jaccess.sql.
		bw_sql = new CSBufferedWriter(new FileWriter(local_path + s_path + "sql" + s_path + "jaccess.sql"));
		bw_sql.writeln("DELETE FROM t_jaccess WHERE jaccess_id = '" + nm_package+ "';");
		bw_sql.writeln("INSERT INTO t_jaccess ("+(useIdEvent?"id_event,":"")+"stato,jaccess_id,jaccess_name,dt_cancel)" +
		" VALUES("+(useIdEvent?"\'\',":"") +"1,'" +nm_package+"','" +lbl_package +"',null);");
	}catch (IOException e)
	{
		Log.error(e);
	}
 }

 public void View()
 {
 	JFrame f = new JFrame();
 	CSNode top = new CSNode("Millennium");
 	// Requires struct_tree to be non-null and non-empty; the last node of the first key's vector
 	// becomes the only child of a fixed root.
 	Vector v_temp = (Vector)struct_tree.get(struct_tree.keys().nextElement());
 	jck.setSelected(true);
	top.add((CSNode)v_temp.elementAt(v_temp.size()-1));
	tree = new JTree(top);
	tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

	//Listen for when the selection changes.
	tree.addTreeSelectionListener(new MyTreeSelectionListener(this));

	JScrollPane listScrollPane = new JScrollPane(tree);
	lbl =new JLabel("prova");
	header.addElement("Identificativo componente");
	header.addElement("Abilitato");
	jtbl = new JTable(dfl);

	jtbl.getColumn("Abilitato").setMaxWidth(60);

	jtbl.setVisible(true);
	JScrollPane tableScrollPane = new JScrollPane(jtbl);

	//Create a split pane with the two scroll panes in it.
	JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
										   listScrollPane, tableScrollPane);
//Provide minimum sizes for the two components in the split pane
	Dimension minimumSize = new Dimension(50, 30);
	listScrollPane.setPreferredSize(new Dimension(50,40));
	tableScrollPane.setSize(minimumSize);

	// Closing this window ends the whole JVM.
	f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	 //Put the split pane in the content pane.
	f.getContentPane().add(splitPane, BorderLayout.CENTER);

	 //Display the window.
	f.pack();
	f.setVisible(true);

 }

public class TreeCSNode
{
	String link;
	CSNode node;
	public TreeCSNode(String link,CSNode node)
	{
		this.link = link;
		this.node = node;
	}

}
/**
 * For every node with a link, the children of the last node stored under that link key are moved
 * under it, and the key is removed from the table.
 */
public void UnionTree()
{
	Enumeration e = struct_tree.keys();
	Vector v = null;
	while(e.hasMoreElements())
	{
		String key = (String)e.nextElement();
		Vector v_link = (Vector)struct_tree.get(key);
		for(int j = 0;j < v_link.size();j++)
		{
			CSNode parent = (CSNode)v_link.elementAt(j);
			// da verifare nel caso di alberatura ref con + link
			if(parent.link != null)
			{
				v = (Vector)struct_tree.get(parent.link);
				if(v != null)
				{
					CSNode csn = (CSNode)v.elementAt(v.size()-1);
					int n_child = csn.getChildCount();
					for(int g = 0;g < n_child;g++)
					{
						// Index 0 is taken on every pass, relying on add() detaching the child
						// from csn so the next one moves to index 0.
						CSNode n_ist = (CSNode)csn.getChildAt(0);
						parent.add(n_ist);
					}
					struct_tree.remove(parent.link);
				}
			}
		}
	}
}

public class MyTableModel extends  AbstractTableModel
{
	String[] columnNames;
	Object[][] value;
	/**
	 * Copies the vector of row vectors into a 2D array whose width comes from the first row; an
	 * empty vector leaves value null, which getRowCount reports as 0 rows.
	 */
	public MyTableModel(Vector val,String[] columnNames)
	{
		this.columnNames = columnNames;
		if (val.size() > 0)
		{
			int col =((Vector)val.elementAt(0)).size();
			value = new Object[val.size()][col];
			for (int i = 0;i < val.size();i++)
			{
				Vector v_tmp = (Vector)val.elementAt(i);
				for (int j = 0;j < col;j++ )
				{
					value[i][j]= v_tmp.elementAt(j);
				}
			}
		}

	}

	public int getRowCount()
	{

		if (value != null)
			return value.length;
		else return 0;

	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public Object getValueAt(int row, int col)
	{
		return value[row][col];
	}

	public String getColumnName(int col)
	{
		return columnNames[col];
	}

	/**
	 * The class is taken from row 0, so a Boolean column shows as a check box.
	 */
	public Class getColumnClass(int c)
	{
		return getValueAt(0, c).getClass();
	}

	public boolean isCellEditable(int row, int col)
	{
		if (col == 1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public void setValueAt(Object value, int row, int col)
	{
		Log.debug(value.getClass().getName());
		this.value[row][col] = value;
		fireTableCellUpdated(row, col);
	}

}

public class MyTreeSelectionListener implements TreeSelectionListener
{
	CSReadPropertiestmp csread;

	 public MyTreeSelectionListener(CSReadPropertiestmp csread)
	 {
	 	this.csread = csread;
	 }

	 /**
	  * Builds one row per child of the selected node, holding its label and TRUE, and installs a
	  * new model. The unqualified column, value, columnNames, dfl and jtbl belong to the enclosing
	  * instance, which View makes the same object as csread.
	  */
	 public void valueChanged(TreeSelectionEvent e)
	 {
		CSNode node = (CSNode)csread.tree.getLastSelectedPathComponent();
		if (node == null) return;
		Log.debug(node.label);
		csread.value = new Vector();
		Enumeration child = node.children();
		while (child.hasMoreElements())
		{
		 	node = (CSNode)child.nextElement();
			column = new Vector();
			Log.debug("label "+node.label);
			column.addElement(node.label);
			column.addElement(new Boolean(true));
			csread.value.addElement(column);
		}
		dfl = new MyTableModel(value,columnNames);
		dfl.fireTableDataChanged();
		jtbl.setModel(dfl);
	}
}
}
