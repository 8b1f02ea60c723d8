/*
 * Generates one Java source file for each .txt definition file found in the subdirectories of the
 * project's "interfaccia" folder. The constructor walks those directories, GetLine splits each
 * file into @-tagged sections, and SetValue sends each section to its handler. A PACKAGE_NAME
 * section runs Init, which opens the writer and writes the header and field declarations; SELECT,
 * FROM, WHERE, ORDER_BY and EVENT sections append assignments inside a static block. The static
 * fields out, dir and name_file carry state between these steps, so a file's PACKAGE_NAME section
 * must come before its other sections or their output is dropped.
 */
package valsavik.lang;

import valsavik.generatore.utility.CSUtil;
import valsavik.io.CSBufferedWriter;
import valsavik.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class CSReadProperties 
{
		
	/**
	 * Section codes 1 to 6 also serve as indexes into arr_type, so Settype can turn a tag name
	 * back into its code.
	 */
	public final static int SELECT = 1;
	public final static int FROM = SELECT + 1;
	public final static int WHERE = FROM + 1;
	public final static int ORDER_BY = WHERE + 1;
	public final static int EVENT = ORDER_BY + 1;
	public final static int PACKAGE_NAME = EVENT + 1;
	
	/**
	 * Mark which separator GetType found after the tag word; these values are unrelated to the
	 * section codes.
	 */
	public final static int SPACE = 10;
	public final static int TAB = 11;
	
	/**
	 * Base names, without extension, of the files to process, filled from main's arguments; when
	 * empty, every .txt file is processed.
	 */
	public static Vector list_file = new Vector();
	
	public static String arr_type[];
	/**
	 * Code of the section being read, set by Settype; this is an instance field, while most other
	 * state is static.
	 */
	public int type;
	
	static String tmp_path;
	static String n_file = null;
	String name_event = null;
	static String dir;
	static String path;
	static String name_file = null;
	static String name_class = null;
	/**
	 * Writer for the class being generated; it stays null until a PACKAGE_NAME section runs Init
	 * and is reset to null before each input file.
	 */
	static CSBufferedWriter out = null;
	static String path_tmp = CSUtil.Read_Project_Out_Path();
	static String s_path = null;	
	
	static
	{
		s_path = csuti.getPathSeparator();
		// Index 0 holds an empty entry so that indexes 1 to 6 line up with the section codes.
		arr_type = new String[7];
		arr_type[0] ="";	
		arr_type[SELECT] ="SELECT";		
		arr_type[FROM] ="FROM";	
		arr_type[WHERE] ="WHERE";	
		arr_type[ORDER_BY] ="ORDER_BY";	
		arr_type[EVENT] ="EVENT";	
		arr_type[PACKAGE_NAME] ="PACKAGE_NAME";
	}

	public CSReadProperties()
	{
		tmp_path = CSUtil.Read_Prj_Path() + csuti.getPathSeparator();
		path = tmp_path + CSUtil.Read_Project_Name().toLowerCase() + s_path + "interfaccia";
		BufferedReader in;
		String[] dir_list = new File(path).list();
		for(int g =0; g < dir_list.length; g++)
		{ 
			if(new File(path + s_path + dir_list[g]).isDirectory())
			{
				dir = dir_list[g];
				String[] file_list = new File(path + s_path + dir_list[g]).list();
				for(int i =0; i < file_list.length; i++)
				{
					// Any name containing ".txt" qualifies; name_file is the part before the first
					// dot, so "orders.txt" gives "orders" and the generated class "ordersSQL".
					if(file_list[i].indexOf(".txt") != -1)
					{
						out = null;
						try
						{
							in = new BufferedReader(new FileReader(path + s_path + dir_list[g] + s_path + file_list[i]));
							n_file = file_list[i];
							name_file = n_file.substring(0,n_file.indexOf("."));
							// when a file list is given, only the listed files are processed
							if( list_file.size()> 0)
							{
								if(list_file.indexOf(name_file) == -1)
								{
									in.close();
									continue;
								}
							}
							try
							{
								// GetLine writes through out while it parses; the finally block
								// closes the reader even when writing throws.
								GetLine(in);
							}
							finally
							{
								in.close();
							}
							// out is still null when the file had no PACKAGE_NAME section, so
							// nothing was generated; this is raised as an IOException and logged
							// by the catch below.
							if(out == null)
								throw new IOException("sezione PACKAGE_NAME mancante nel file " + n_file);
							// Closes the static block opened in Init, then the class.
							out.writeln("\t}");
							out.writeln("}");
							close();
						}
						catch(IOException e)
						{
							Log.debug("errore durante l'apertura del file " + CSUtil.Read_Prj_Path() + s_path + n_file);
							close();
						}
					}
				}
			}
		}				
	}
	
	/**
	 * Creates a directory under tmp_path named after the package, with dots replaced by the first
	 * character of the path separator. The source file itself is written beside the input file as
	 * path/dir/name_fileSQL.java. A failure to create the writer is logged and rethrown, so
	 * SetValue logs it again and closes.
	 */
	public static void Init(String val) throws IOException
	{
		n_file = val.toLowerCase().replace('.',csuti.getPathSeparator().charAt(0));
		csuti.mkdir(tmp_path + n_file);
		name_class = path+ s_path + dir + s_path + name_file+"SQL.java";
		try
		{
			out = new CSBufferedWriter(new FileWriter(name_class));
		}
		catch(IOException e)
		{
			Log.debug("errore durante la creazione del file " + name_class + " " +e);
			throw e;
		}
		
		// Order matters here: the package line and field declarations must come before the static
		// block that SetValue writes assignments into.
		SetHeader(val);
		DefineVar();
		out.writeln("\tstatic{");
		out.writeln();
	}

	 
	public void GetLine(BufferedReader reader) throws IOException
	{
		String s = "";
		String l;
		String type = "";
		boolean first_line = true;
		while((l = reader.readLine()) != null)
		{
			if(l.indexOf("//") != -1)
				continue;
			if(l.indexOf("@") != -1)
			{
				if(first_line)
				{
					type = GetType(l);
					if(type != null)
					{
						s += type.trim();
						first_line = false;	
					}
					continue;
				}
				SetValue(s);
				s ="";
				type = GetType(l);
				if(type != null)
				{
					s += type.trim();
					first_line = false;	
				}
				continue;
			}
			
			if(!first_line)
				s += l.trim();
		}
		if(s.length()!= 0)
			SetValue(s);
		// An @EVENT tag with no values leaves s empty, because GetType returns "", so when it is
		// the last section the event is still registered here with an empty vector.
		if(s.length()== 0 && this.type == EVENT && out != null)
			Read_Event("");
	}
	public String GetType(String l)
	{
		String type;
		int separator = -1;
		l = l.trim();
		if(l.indexOf(" ") != -1)
		{
			separator = SPACE;
			type = l.substring(0,l.indexOf(" ")).trim();	
		}
		else if(l.indexOf("\t")!= -1)
		{
			separator = TAB;
			type = l.substring(0,l.indexOf("\t")).trim();	
		}
		else
			return null;
		
		if(type.equalsIgnoreCase("@EVENT"))
		{
			name_event = l.substring(separator == SPACE ? l.indexOf(" ") : l.indexOf("\t"));
			l="";
		}	
		else
		{
			if(separator == SPACE)
				l = l.substring(l.indexOf(" "));
			else if(separator == TAB)
				l = l.substring(l.indexOf("\t"));
			l = l.trim();
		}	
		Settype(type.substring(type.indexOf("@")+1));
		return l;		
	}
	
	public void Settype(String id)
	{
		for(int i = 0; i < arr_type.length; i++)
		{
			if(arr_type[i].equalsIgnoreCase(id)==true)
			{
				type = i;
				break;
			}
		}
	}	
	/**
	 * Writes one assignment into the static block for each section; for example, SELECT with "a,b"
	 * emits select = "SELECT a,b ";. When writing fails, the error is logged and the writer is
	 * closed.
	 */
	public void SetValue(String val) 
	{
		if(val.length()>0 && (out != null || type == PACKAGE_NAME))
		{
			try
			{	
				switch(type)
				{
					case SELECT:
					out.writeln("\t\tselect = \"SELECT " + val + " \";");
					break;
					
					case FROM:
					out.writeln("\t\tfrom = \"FROM " + val + " \";");
					break;
					
					case WHERE:
					out.writeln("\t\twhere = \"WHERE " + val + " \";");
					break;
					
					case ORDER_BY:
					out.writeln("\t\torder_by = \"ORDER BY " + val + " \";");
					break;
					
					case EVENT:
					Read_Event(val);
					break;
					
					case PACKAGE_NAME:
					Init(val);
					break;
				}
			}
			catch(IOException e1)
			{
				Log.debug("errore durante la scrittura del file "  + name_file + " " +e1);
				close();
			}		
		}	
	}
	/**
	 * Emits one public static field for each entry of arr_type from index 1: a Hashtable named
	 * event_list for EVENT, and an empty String for each of the others. It also emits a Vector v
	 * that every event entry reuses.
	 */
	public static void DefineVar() throws IOException
	{
		for(int i= 1; i< arr_type.length;i++)
		{
			if(arr_type[i].toLowerCase().equals("event"))
				out.writeln("\tpublic static Hashtable\tevent_list \t = new Hashtable();");
			else 
				out.writeln("\tpublic static String\t" + arr_type[i].toLowerCase() + "\t\t = \"\";");
		}
		out.writeln("\tpublic static Vector\tv\t\t = null;");
		out.writeln();	
	}
	
	/**
	 * Emits code that builds a new Vector from the comma-separated values and stores it in
	 * event_list under the event name; for example, "a, b" produces addElement calls for "a" and
	 * "b".
	 */
	public void Read_Event(String val)throws IOException
	{
		StringTokenizer st = new StringTokenizer(val,",");
		out.writeln("\t\tv = new Vector();");
		while(st.hasMoreTokens())
			out.writeln("\t\tv.addElement(\"" + st.nextToken().trim() + "\");");
		out.writeln("\t\tevent_list.put(\"" + name_event.trim() + "\",v);");
	}
	/**
	 * Does nothing when no writer was opened; flushing before closing writes out any buffered
	 * text.
	 */
	public void close() 
	{
		try 
		{
			if(out == null)
				return;
			out.flush();
			out.close(); 
		}
		catch(IOException e) 
		{ 
			Log.debug("errore nella chiusura del file " + path + s_path + dir + s_path + name_file +"SQL.java " + e); 
		}
	}
	
	public static void SetHeader(String val)throws IOException
	{
		out.writeln("package " + val.toLowerCase() + ";");
		out.writeln();
		
		out.writeln("import java.util.*;");
		out.writeln("import valsavik.lang.*;");
		
		out.writeln();
		out.writeln("public class " + name_file + "SQL{");

		out.writeln();
	}
	/**
	 * Non-empty arguments limit processing to those base names; the constructor then does all the
	 * work.
	 */
	public static void main(String arg[])
	{
		for(int i = 0; i < arg.length; i++)
			if(arg[i].length() > 0)
				list_file.addElement(arg[i]);
				
		new CSReadProperties();
	}
}
