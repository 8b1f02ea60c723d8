/*
 * Reads project settings from ini files through csuti.getIniString and turns Java values into SQL
 * literal text. Readers without a file argument use the static fname, so a Set_ini_file call
 * changes every later read across the program; Read_path_gen is the one reader that builds its own
 * file name. Path readers add a trailing separator to values from the Setup section, and
 * Read_Path_Interface joins two of those keys into a folder path.
 */
package valsavik.generatore.utility;

import valsavik.lang.csuti;
import valsavik.log.Log;
import valsavik.utility.CSUtility;

/**
 * Static access to project settings kept in an ini file. Every reader without a file argument uses
 * fname: ecwin.ini in the working directory, unless Set_ini_file names another file.
 */
public class CSUtil {
	public static String project_name=null;         // Nome del Progetto
	public static String path_prj=null;             // Posizione di default dei Progeetti
	public static String sep;
	/**
	 * Mutable and shared by all callers; Set_ini_file replaces it, so reads made before and after
	 * that call can come from different files.
	 */
	public static String fname="ecwin.ini";         // File di configurazione
	
	/**
	 * Evaluated once at class load, with the separator csuti gives then; Read_Library_Path returns
	 * it when LibraryPath is empty.
	 */
	static String default_library_path= "h:"+csuti.getPathSeparator()+"src"+csuti.getPathSeparator();
	
	
	static {
		sep = csuti.getPathSeparator();
	}
	
	//-----------------------------------------------------------------------------------------------------
	// Restittuisce la chiave indicata da section, key.
	//-----------------------------------------------------------------------------------------------------
	static public String Read_Key(String section, String key) {
		return csuti.getIniString(fname, section, key);
	}
	
	static public String Read_Key(String file_ini,String section, String key) {
		return csuti.getIniString(file_ini, section, key);
	}

	//-----------------------------------------------------------------------------------------------------
	// Restittuisce il nome del progetto
	//-----------------------------------------------------------------------------------------------------
	static public String Read_Project_Name() {
		return Read_Key(fname,"Setup","ProjectName");
	}
	
	//-----------------------------------------------------------------------------------------------------
	// Imposta il nome del file di configurazione
	//-----------------------------------------------------------------------------------------------------
	static public void Set_ini_file(String fini_name) {
		fname=fini_name;
	}

	//-----------------------------------------------------------------------------------------------------
	// Restittuisce il path del progetto
	//-----------------------------------------------------------------------------------------------------
	static public String Read_Project_Path() {
		// Returns only the static path_prj, which stays null until some caller assigns it; unlike
		// Read_Prj_Path it does not read the ini file.
		return path_prj;
	}

	//-----------------------------------------------------------------------------------------------------
	// Restittuisce il path del progetto
	//-----------------------------------------------------------------------------------------------------
	static public String Read_Prj_Path() {
		return Read_Key(fname,"Setup","PrjPath");
	}

	//-----------------------------------------------------------------------------------------------------
	// path_gen
	//-----------------------------------------------------------------------------------------------------
	static public String Read_path_gen(String ini_file) {
		// Ignores fname: the argument is a bare name, so proj reads key Path of section Generatore
		// from c:\ecwin\proj.ini.
		return Read_Key("c:\\ecwin\\"+ini_file+".ini","Generatore","Path");
	}

	//-----------------------------------------------------------------------------------------------------
	// Restittuisce il path dell'output del progetto corrente
	//-----------------------------------------------------------------------------------------------------
	static public String Read_Project_Out_Path() {
		return Read_Key("Setup","OutputPath");
	}

	//-----------------------------------------------------------------------------------------------------
	// Restittuisce il path del log
	//-----------------------------------------------------------------------------------------------------
	static public String Read_Log_Path() {
		return Read_Key("Log","Path");
	}
	//-----------------------------------------------------------------------------------------------------
	// Restittuisce il Livello di stampa Debug
	//-----------------------------------------------------------------------------------------------------
	static public String Read_DebugLevel_Log() {
		return Read_Key("Log","Debug_Level");
	}

	//-----------------------------------------------------------------------------------------------------
	// Restittuisce LibraryPath
	//-----------------------------------------------------------------------------------------------------
	static public String Read_Global_Path() {
		String pt=csuti.getPathSeparator();
		String path=Read_Key("Setup","LibraryPath");
		// A separator is appended only when the value has no backslash at all; a value with one
		// anywhere, even not at the end, is returned unchanged.
		if (path.indexOf("\\")==-1) {
			return path+pt;
		}
		return path;
	}
	
	//-----------------------------------------------------------------------------------------------------
	// Restittuisce LibraryPath
	//-----------------------------------------------------------------------------------------------------
	static public String Read_Library_Path() {
		String pt=csuti.getPathSeparator();
		String path=Read_Key("Setup","LibraryPath");
		// An empty value falls back to default_library_path; otherwise a separator is appended
		// unless the value already ends with a backslash, so that ending is never doubled.
		if (path.length()>0) {
			if (!path.endsWith("\\")) {
				path=path+pt;
			}
		}
		else {
			path=default_library_path;
		}
		return path;
	}

	static public void main(String args[]) {
		Log.debug("????");
		Log.debug(Read_Library_Path());
		Log.debug(Read_Global_Path());
	}
	
	static public String sqlsadd(int val) {
		return new Integer(val).toString();
	}
	static public String sqlsadd(Object obj) {
		// Types are matched by exact class name, so subclasses such as java.sql.Timestamp, and
		// every other type, give the empty string; obj must be non-null because getClass is called
		// on it.
		String typename=obj.getClass().getName();
    if (typename.equals("java.lang.String")) {
    	String str=(String)obj;
      // raddoppia gli apici per non chiudere il letterale SQL
      return "'"+str.replace("'", "''")+"'";
    }
    if (typename.equals("java.lang.Integer")) {
    	return ((Integer)obj).toString();
    }
    if (typename.equals("java.util.Date")) {			
			return CSUtility.sqld(obj);
    }
    return "";
  }

	static public String Read_Path_Interface() {

		String prj_path=Read_Prj_Path();
		// The last character of PrjPath is read directly, so the value must be non-empty; a
		// separator is added unless it already ends with a backslash.
		if (prj_path.charAt(prj_path.length()-1)!='\\') {
			prj_path=prj_path+csuti.getPathSeparator();
		}
		
		// For PrjPath d:\prj and ProjectName Demo the result is d:\prj, separator, demo,
		// separator, interfaccia, separator, with the project name lowercased.
		prj_path=prj_path+Read_Project_Name().toLowerCase()+sep+"interfaccia"+sep;
		return prj_path;
	}
	
}
