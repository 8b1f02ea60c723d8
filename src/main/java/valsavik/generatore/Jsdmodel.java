/*
 * Writes the Java source of a database model class for one entity, taking table name, key fields,
 * record fields, data fields, events and operations from the given Jsdent. All the work happens in
 * the constructor. It opens the target file and emits, in order: fields, constructors, init,
 * reset, two awake factories, the key and data binding methods, write_db, close, one msg method
 * per event, and setState. In the generated class, awake builds an instance and calls init, which
 * reads the row by key and sets inserted_flag or updated_flag. The msg methods check or advance
 * the state field, and write_db calls reset, then setData, then executes.
 */
package valsavik.generatore;

import valsavik.generatore.utility.CSUtil;
import valsavik.log.Log;
import valsavik.utility.CSUtility;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

/**
 * The class has no behaviour beyond the source-writing constructor and the setBlank padding
 * helper; the three fields only carry the output target while the constructor runs.
 */
public class Jsdmodel{
     /**
      * Path of the generated source file; FileWriter with a single path argument creates the file
      * or truncates an existing one.
      */
     String nomefile;
     FileWriter  fw;
     /**
      * Every generated line goes through bw, which wraps fw; closing bw in the finally block also
      * closes fw.
      */
     BufferedWriter  bw;

	/**
	 * Key element 0 and record element 0 are read without a size check, so the Jsdent is expected
	 * to have at least one key field and one record field. An IOException during writing ends
	 * generation with no message, and the finally block still closes the writer.
	 */
	public Jsdmodel(String nomefile, Jsdent jsd){
		this.nomefile = nomefile;
		try {
    		fw = new FileWriter(nomefile);
      		bw = new BufferedWriter(fw);
        }catch(Exception e) {Log.debug(e);}

		// Line separator used to end lines that are first gathered into strings (params,
		// block_msg_amm) and written later in a single call.
		String sep =System.getProperty("line.separator");

		try{
    		// The generated class goes into the package formed by the project name from
    		// CSUtil.Read_Project_Name in lower case followed by .modello.
    		CSUtility.writeln(bw,"package "+CSUtil.Read_Project_Name().toLowerCase()+".modello;");
    		CSUtility.writeln(bw,"");
    		CSUtility.writeln(bw,"//------- Jsd Model Definition ------------------------");
    		CSUtility.writeln(bw,"// ******************* ATTENZIONE **************************");
    		CSUtility.writeln(bw,"// non modificare questo file manualmente poichè viene generato");
    		CSUtility.writeln(bw,"");
    		CSUtility.writeln(bw,"import java.math.*;");
            CSUtility.writeln(bw,"import java.util.*;");
            CSUtility.writeln(bw,"import java.sql.*;                         ");
    		CSUtility.writeln(bw,"import valsavik.generatore.*;         ");
    		CSUtility.writeln(bw,"import valsavik.generatore.utility.*; ");
    		CSUtility.writeln(bw,"import valsavik.db.client.*;          ");
    		CSUtility.writeln(bw,"import valsavik.utility.*;            ");
                    CSUtility.writeln(bw,"import valsavik.lang.*;            ");

                    CSUtility.writeln(bw,"import valsavik.log.*;            ");
                    CSUtility.writeln(bw,"import valsavik.db.*;          ");
    		CSUtility.writeln(bw,"");
    		// The generated class takes the entity's process_name and extends CSModelProcess. It
    		// uses inserted_flag and updated_flag without declaring them itself.
    		CSUtility.writeln(bw,"public class " + jsd.process_name + "  extends CSModelProcess {      ");
    		CSUtility.writeln(bw,"");
    		// setBlank pads each type name to 25 characters so the field names line up in one
    		// column; for example, "Connection" (10 characters) gets 15 spaces appended.
    		CSUtility.writeln(bw,"	" + setBlank("Connection",25) + "con = null; ");
    		CSUtility.writeln(bw,"	" + setBlank("CSSession",25) + "session = null; ");
    		CSUtility.writeln(bw,"	" + setBlank("PreparedStatement",25) + "singleSelect = null; ");
    		CSUtility.writeln(bw,"	" + setBlank("PreparedStatement",25) + "singleInsert = null; ");
    		CSUtility.writeln(bw,"	" + setBlank("PreparedStatement",25) + "cursorUpdate; ");
    		// srs and current are static, so they are shared by every instance of the generated
    		// class; closeCursor clears current and closes srs.
    		CSUtility.writeln(bw,"	" + setBlank("static ResultSet",25) + "srs; ");
    		CSUtility.writeln(bw,"	" + setBlank("static CSModelProcess",25) + "current; ");
    		CSUtility.writeln(bw,"	" + setBlank("Statement",25) + "cursorSelect; ");
    		CSUtility.writeln(bw,"	" + setBlank("PreparedStatement",25) + "updateSelect; ");
    		CSUtility.writeln(bw,"	" + setBlank("ResultSet",25) + "updateSelect_rs; ");
    		// key_null and values_key_null are set by init when a key part is zero or empty. A
    		// failing msg check then reports them through CSJsdEventException.
    		CSUtility.writeln(bw,"	" + setBlank("boolean",25) + "key_null = false; ");
    		CSUtility.writeln(bw,"	" + setBlank("String",25) + "values_key_null = \"\"; ");
    		CSUtility.writeln(bw,"");
            // One _prev_ copy per record field, filled by getData together with the current value.
            // The generated log code in setData passes it as the old value beside the new one.
            for (int i=0; i<jsd.record_field_number.intValue(); i++){
                Elestatevector ev = (Elestatevector)jsd.record.elementAt(i);
                CSUtility.writeln(bw,"	" + setBlank(ev.javatype,25) + "_prev_"+ev.fieldname+";");
            }
            CSUtility.writeln(bw,"");
    		CSUtility.writeln(bw,"	String msgName;");
    		// The state field is the record field named stato in any letter case. Its exact
    		// spelling is kept in varStato for the generated state tests, and it starts at -1 so
    		// msg can tell a record never read from the database from one that was. If no field
    		// matches, the generated code still refers to stato.
    		String varStato = "stato";
            for (int i=0; i<jsd.record_field_number.intValue(); i++){
                Elestatevector ev = (Elestatevector)jsd.record.elementAt(i);
                if (ev.fieldname.equalsIgnoreCase("stato")){
                    CSUtility.writeln(bw,"	" + setBlank(ev.javatype,25) + ev.fieldname + " = -1;");
                    varStato = ev.fieldname;
                }else
                    CSUtility.writeln(bw,"	" + setBlank(ev.javatype,25) + ev.fieldname + ";");
            }
            // key_0 to key_(n-1) hold the key as read from the row by getKey; getData copies them
            // into the fields and equalKey compares against them.
            for (int i=0; i<jsd.key_field_number.intValue(); i++)
                CSUtility.writeln(bw,"	" + setBlank(((Elestatevector)jsd.key.elementAt(i)).javatype,25) + " key_" + i +   ";");
    		CSUtility.writeln(bw,"");
            // Class-wide tables filled once by setState from the static initializer.
            // hash_stati_ammissibili maps each event name to its Vector of allowed states, and
            // nomi_stati maps a state number to its name. nd_stati_ammissibili is the Vector being
            // built for the current event.
            CSUtility.writeln(bw,"	static Hashtable         hash_stati_ammissibili = new Hashtable();");
    		CSUtility.writeln(bw,"	" + setBlank("static Vector",25) + "nd_stati_ammissibili; ");
    		CSUtility.writeln(bw,"	" + setBlank("static Hashtable",25) + "nomi_stati = new Hashtable();");
            CSUtility.writeln(bw,"	static{");
    		CSUtility.writeln(bw,"		setState();");
            CSUtility.writeln(bw,"	}");
                CSUtility.writeln(bw,"");
                // With the Connection constructor, session stays null, and reset, setData and the
                // BigDecimal scaling then fall back to CSFintoServerSelect.dbProvider, the project
                // option and CSUtility.getFieldInfo.
                CSUtility.writeln(bw,"	public "+ jsd.process_name + "(Connection con){");
                CSUtility.writeln(bw,"		this.con = con;");
                CSUtility.writeln(bw,"	}");
                CSUtility.writeln(bw,"	public "+ jsd.process_name + "(CSSession session){");
                CSUtility.writeln(bw,"		this.session = session;");
                CSUtility.writeln(bw,"		this.con = session.getConnection();");
                CSUtility.writeln(bw,"	}");
            // The init signature follows the key types in order; for example, keys int id and
            // String code give init(int w_0  , String w_1).
            CSUtility.write(bw,"	public void init(" + ((Elestatevector)jsd.key.elementAt(0)).javatype + " w_0");
            String param=",w_0";
            for (int i = 1; i<jsd.key_field_number.intValue(); i++){
				CSUtility.write(bw,"  , " + ((Elestatevector)jsd.key.elementAt(i)).javatype+ " w_" + i);
                param=param+",w_"+i;
            }
			CSUtility.writeln(bw,"){");
    		CSUtility.writeln(bw,"		singleSelect = null;");
    		CSUtility.writeln(bw,"		cursorUpdate = null;");
    		CSUtility.writeln(bw,"		singleInsert = null;");
    		CSUtility.writeln(bw,"		try{");
    		// The single-row select filters on every key column with a placeholder; for the keys
    		// id and code the text is SELECT * FROM T WHERE id = ? AND code = ?, bound later by
    		// setSelectKey in the same order.
    		CSUtility.writeln(bw,"			singleSelect = con.prepareStatement(\"SELECT * FROM " + jsd.table_name + " WHERE " +
    		              ((Elestatevector)jsd.key.elementAt(0)).fieldname + " = ? \"");
            for (int i = 1; i<jsd.key_field_number.intValue(); i++){
                CSUtility.writeln(bw,"				+\" AND " +
    		              ((Elestatevector)jsd.key.elementAt(i)).fieldname + " = ? \"");
            }
            CSUtility.writeln(bw,"			);");
            CSUtility.writeln(bw,"		}catch(SQLException ex){");
    		CSUtility.writeln(bw,"			CSFintoServerSelect.checkSQLException(ex);");
    		CSUtility.writeln(bw,"		}");
            CSUtility.writeln(bw,"		try{");

            // Each key parameter is copied into its field. A zero int or long, or a null or empty
            // String, sets key_null and appends that value plus a space to values_key_null; other
            // types are copied without a check.
            for (int i = 0; i<jsd.key_field_number.intValue(); i++){
    		    String type = ((Elestatevector)jsd.key.elementAt(i)).javatype;
	    	    CSUtility.writeln(bw,"			"+((Elestatevector)jsd.key.elementAt(i)).fieldname +"=w_"+i+";");
                if (type.equals("int") || type.equals("long")){
                    CSUtility.writeln(bw,"			if(w_"+i+" == 0){");
                    CSUtility.writeln(bw,"				key_null = true;");
                    CSUtility.writeln(bw,"				values_key_null +="+((Elestatevector)jsd.key.elementAt(i)).fieldname +"+\" \";");
                    CSUtility.writeln(bw,"			}");
                }else if (type.equals("String")){
                    CSUtility.writeln(bw,"			if(w_"+i+" == null || w_"+i+".length() == 0){");
                    CSUtility.writeln(bw,"				key_null = true;");
                    CSUtility.writeln(bw,"				values_key_null +="+((Elestatevector)jsd.key.elementAt(i)).fieldname +"+\" \";");
                    CSUtility.writeln(bw,"			}");
                }
            }
            // No row found means the record is new and will be inserted by write_db. A found row
            // has its key and data loaded and is marked for update, so exactly one flag is set
            // after a successful query.
            CSUtility.writeln(bw,"			// Submit a query, creating a ResultSet object");
            CSUtility.writeln(bw,"			setSelectKey(singleSelect);");
            CSUtility.writeln(bw,"			ResultSet rs = singleSelect.executeQuery();");
            CSUtility.writeln(bw,"			if(rs.next()==false)");
            CSUtility.writeln(bw,"				inserted_flag=true;");
            CSUtility.writeln(bw,"			else{");
            CSUtility.writeln(bw,"				getKey(rs);");
            CSUtility.writeln(bw,"				getData(rs);");
            CSUtility.writeln(bw,"				updated_flag = true;");
            CSUtility.writeln(bw,"			}");
            CSUtility.writeln(bw,"			CSUtility.close(rs, null);");
            CSUtility.writeln(bw,"		}catch (SQLException ex){");
    		CSUtility.writeln(bw,"			CSFintoServerSelect.checkSQLException(ex);");
    		CSUtility.writeln(bw,"		}catch (java.lang.Exception ex){");
            CSUtility.writeln(bw,"			Log.error(ex);");
            CSUtility.writeln(bw,"		}");
            CSUtility.writeln(bw,"	}");
            CSUtility.writeln(bw,"");
    		// reset takes a boolean followed by the same key list as init; write_db passes
    		// inserted_flag and the current key fields.
    		CSUtility.write(bw,"	public  void reset(boolean b");
            String type_key = ((Elestatevector)jsd.key.elementAt(0)).javatype;
            CSUtility.write(bw,"," + type_key + " w_0" );
            for (int i = 1; i<jsd.key_field_number.intValue(); i++){
            	type_key = ((Elestatevector)jsd.key.elementAt(i)).javatype;
		    	CSUtility.write(bw,"," + type_key + " w_"+ i);
            }
            CSUtility.writeln(bw,"){");
    		CSUtility.writeln(bw,"	// se b= true viene istanziato il cursore per la INSERT altrimenti per L'UPDATE");
    		CSUtility.writeln(bw,"		try{");
    		CSUtility.writeln(bw,"			if(b)");
    		CSUtility.writeln(bw,"			{");
    		// The column list and the placeholder list are built side by side. Record element 0
    		// opens both, each later field adds ", name" and " ,?", and the last one closes both
    		// with a parenthesis. For fields a, b, c the statement is INSERT INTO T (a, b, c)
    		// VALUES(? ,? ,?).
    		CSUtility.writeln(bw,"				singleInsert = con.prepareStatement(" + "\"INSERT INTO " + jsd.table_name + " (" +
                ((Elestatevector)jsd.record.elementAt(0)).fieldname +"\"");
            // params holds the placeholder lines until " VALUES(?" has been written. Each line
            // ends with sep, and the last one also closes the prepareStatement call with ");".
            String params = "";
            for (int i=1; i<jsd.record_field_number.intValue(); i++){
                Elestatevector fld = (Elestatevector)jsd.record.elementAt(i);
                if (i+1 == jsd.record_field_number.intValue()){
		            CSUtility.writeln(bw,"						+ \", "+  fld.fieldname + ")\"");
		            params = params + "\t\t\t\t\t\t\t\t\t\t\t\t\t+ \" ,?)\" );"+sep;
		        }else{
		            CSUtility.writeln(bw,"						+ \", "+  fld.fieldname + "\"");
		            params = params + "\t\t\t\t\t\t\t\t\t\t\t\t\t+ \" ,?\"" +sep;
		        }
            }
		    CSUtility.writeln(bw,"						+ \" VALUES(?\""  );
		    CSUtility.writeln(bw,params);
    		CSUtility.writeln(bw,"			}");
    		CSUtility.writeln(bw,"			else");
    		CSUtility.writeln(bw,"			{");

			// Condition for the locking select. Each key value is turned into SQL text by
			// CSUtility.sqlmake at run time instead of a placeholder, and the tab-and-newline
			// separator puts each AND on its own generated line.
			String tmp = ((Elestatevector)jsd.key.elementAt(0)).fieldname + " = \""
                         +"+CSUtility.sqlmake(w_0)";
            for (int i = 1; i<jsd.key_field_number.intValue(); i++){
    	        tmp += "\t\t\t\t\n";
		        tmp += "				+\" AND " + ((Elestatevector)jsd.key.elementAt(i)).fieldname + " = \""
                     +"+CSUtility.sqlmake(w_"+i+")";
            }
			// The database type code comes from the session's context provider, or from
			// CSFintoServerSelect.dbProvider when there is no session.
			CSUtility.writeln(bw,"				CSDbProvider dbProvider = (session==null ? ");
			CSUtility.writeln(bw,"					CSFintoServerSelect.dbProvider : ");
			CSUtility.writeln(bw,"					session.getContext().getDbProvider());");
			CSUtility.writeln(bw,"				String dbt = dbProvider.getDbType();");
			// The locking select is shaped by the type code: "O" also selects ROWID, and "Q" adds
			// WITH (ROWLOCK) after the table alias.
			CSUtility.writeln(bw,"				String sql = \"SELECT t1.*\"");
			CSUtility.writeln(bw,"					+ (dbt.equalsIgnoreCase(\"O\") ? \", ROWID\" : \"\")");
			CSUtility.writeln(bw,"					+\" FROM " + jsd.table_name + " t1\" + (dbt.equalsIgnoreCase(\"Q\") ? \" WITH (ROWLOCK)\" : \"\")");
			CSUtility.writeln(bw,"					+\" WHERE "+tmp+";\n");
			// Every type except "Q" adds FOR UPDATE. All types except "M", "H2" and "P" then add
			// OF with the full record column list, and "F" also adds WITH LOCK after that list.
			CSUtility.writeln(bw,"				if(!dbt.equalsIgnoreCase(\"Q\"))");
			CSUtility.writeln(bw,"				{");
			CSUtility.writeln(bw,"					sql += \" FOR UPDATE\";");
			CSUtility.writeln(bw,"					if(!dbt.equalsIgnoreCase(\"M\") && !dbt.equalsIgnoreCase(\"H2\") && !dbt.equalsIgnoreCase(\"P\"))");
			CSUtility.writeln(bw,"					{");
			CSUtility.writeln(bw,"						sql += \" OF "+((Elestatevector)jsd.record.elementAt(0)).fieldname+"\"");
            // params is reused here: it now collects ", field =?" for record fields 1 onward,
            // which becomes the SET list of the UPDATE below.
            params="";
            for (int i=1; i<jsd.record_field_number.intValue(); i++){
                Elestatevector fld = (Elestatevector)jsd.record.elementAt(i);
		        CSUtility.writeln(bw,"						+ \", "+  fld.fieldname+"\"");
	            params += "\n						+\", "+fld.fieldname+" =?\"";
            }
			CSUtility.writeln(bw,"						;");
			CSUtility.writeln(bw,"						if(dbt.equalsIgnoreCase(\"F\"))");
			CSUtility.writeln(bw,"							sql += \" WITH LOCK\";");
			CSUtility.writeln(bw,"					}");
			CSUtility.writeln(bw,"				}\n");
			CSUtility.writeln(bw,"				updateSelect = CSUtility.getPS(con, sql);\n");
			// For "S", "S6" and "Q" the statement gets a cursor name from CSUtility.nextCursorName
			// before it runs. These types fall into the WHERE CURRENT OF branch below, which reads
			// that name back.
			CSUtility.writeln(bw,"				if(dbt.equalsIgnoreCase(\"S\") || dbt.equalsIgnoreCase(\"S6\") || dbt.equalsIgnoreCase(\"Q\"))");
			CSUtility.writeln(bw,"					updateSelect.setCursorName(CSUtility.nextCursorName());");
			CSUtility.writeln(bw,"				updateSelect_rs = updateSelect.executeQuery();");
			CSUtility.writeln(bw,"				String oracle_rowid=null;");
			// The row is fetched before the UPDATE is prepared. Only for "O" is its ROWID kept,
			// and oracle_rowid stays null if no row came back.
			CSUtility.writeln(bw,"				if(updateSelect_rs.next() && dbt.equalsIgnoreCase(\"O\"))");
			CSUtility.writeln(bw,"					oracle_rowid=updateSelect_rs.getString(\"ROWID\");");
			CSUtility.writeln(bw,"");
			// Key condition with placeholders, for example id=? AND code=?, used only by the types
			// that update by key.
			String key_cond = ((Elestatevector)jsd.key.elementAt(0)).fieldname + "=?";
            for (int i = 1; i<jsd.key_field_number.intValue(); i++){
				key_cond += " AND " + ((Elestatevector)jsd.key.elementAt(i)).fieldname + "=?";
			}
	    	CSUtility.writeln(bw,"				String upd = \"UPDATE " + jsd.table_name + "\";");
	    	CSUtility.writeln(bw,"				if(dbt.equalsIgnoreCase(\"Q\"))");
	    	CSUtility.writeln(bw,"					upd += \" WITH (ROWLOCK)\";");
	    	// SET lists every record field in record order, so setData's position i+1 binds field
	    	// i, the same positions it uses for the INSERT.
	    	CSUtility.writeln(bw,"				upd += \" SET "+((Elestatevector)jsd.record.elementAt(0)).fieldname+" =?\""+params+";");
	    	CSUtility.writeln(bw,"				boolean setWhere = false;");
	    	// The row to update is chosen by ROWID for "O", by key placeholders for "F", "M", "H2"
	    	// and "P", and by the select's cursor name for every other type.
	    	CSUtility.writeln(bw,"				if(dbt.equalsIgnoreCase(\"O\"))");
	    	CSUtility.writeln(bw,"					upd += \" WHERE ROWID='\"+oracle_rowid+\"'\";");
	    	CSUtility.writeln(bw,"				else if(dbt.equalsIgnoreCase(\"F\") || dbt.equalsIgnoreCase(\"M\") || dbt.equalsIgnoreCase(\"H2\") || dbt.equalsIgnoreCase(\"P\"))");
			CSUtility.writeln(bw,"				{");
			CSUtility.writeln(bw,"					upd += \" WHERE "+key_cond+"\";");
			CSUtility.writeln(bw,"					setWhere = true;");
			CSUtility.writeln(bw,"				}");
			CSUtility.writeln(bw,"				else");
			CSUtility.writeln(bw,"					upd += \" WHERE CURRENT OF \"+ updateSelect_rs.getCursorName();");
			CSUtility.writeln(bw,"				cursorUpdate = con.prepareStatement(upd);");
			CSUtility.writeln(bw,"				if(setWhere)");
			CSUtility.writeln(bw,"				{");
            // Key placeholders follow the record_field_number SET placeholders. With 5 record
            // fields and keys id, code they are bound at 6 and 7 here in reset, while setData
            // binds 1 to 5 later in write_db.
            for (int i=0; i<jsd.key_field_number.intValue(); i++)
    			CSUtility.writeln(bw,"					cursorUpdate."+((Elestatevector)jsd.key.elementAt(i)).setparmtype+
                      "("+(i+jsd.record_field_number.intValue()+1)+","+((Elestatevector)jsd.key.elementAt(i)).fieldname+");");
			CSUtility.writeln(bw,"				}");
            CSUtility.writeln(bw,"			}// end if");
            CSUtility.writeln(bw,"		}catch (SQLException ex){");
    		CSUtility.writeln(bw,"			CSFintoServerSelect.checkSQLException(ex);");
    		CSUtility.writeln(bw,"		}");
            CSUtility.writeln(bw,"	}");
    		CSUtility.writeln(bw,"");

    		// checkNull gathers a null test for each key parameter that can hold null; awakeParam
    		// is the shared parameter list of both awake factories.
    		String checkNull="",awakeParam="";type_key = ((Elestatevector)jsd.key.elementAt(0)).javatype;
            CSUtility.write(bw,"	public static " + jsd.process_name + " awake( Connection c");
            for (int i = 0; i<jsd.key_field_number.intValue(); i++){
            	type_key = ((Elestatevector)jsd.key.elementAt(i)).javatype;
                awakeParam+=","+type_key+" w_"+i;
                // Numeric primitive keys cannot be null, so they get no test.
                if(type_key.equals("byte") || type_key.equals("short") || type_key.equals("int") || 
                   type_key.equals("long") || type_key.equals("float") || type_key.equals("double"))
                    continue;
                checkNull+="w_"+i+"==null";
                if(type_key.equals("String"))
                    checkNull+=" || w_"+i+".length()==0";
                checkNull+=" ||\n\t\t   ";
		    }
            CSUtility.writeln(bw,awakeParam+"){");
            // controllo se la chiave (se composta esistono tutte le sue componenti)
            if(checkNull.length()>0){
                // Strips the trailing nine-character separator (space, two bars, newline, two
                // tabs, three spaces) and trims. With keys int id and String code, checkNull ends
                // as w_1==null || w_1.length()==0.
                checkNull=checkNull.substring(0,checkNull.length()-9).trim();
                CSUtility.writeln(bw,"		if(" + checkNull + ")");
                // The generated awake throws NullPointerException on a missing key part before
                // touching the database; if every key is a numeric primitive, no guard is written.
                CSUtility.writeln(bw,"			throw new NullPointerException(\"Chiave nulla nell'entità " + jsd.process_name + "\");\n");
            }
                // awake builds the instance and runs init with all key values, so the returned
                // object already knows whether its row exists.
                CSUtility.writeln(bw,"		" + jsd.process_name + " o = new " +jsd.process_name+"(c);");
    		CSUtility.write(bw,"		o.init(w_0");
    		for (int i = 1; i<jsd.key_field_number.intValue(); i++)
    			CSUtility.write(bw,", w_"+i);
    		CSUtility.writeln(bw,");");
    		CSUtility.writeln(bw,"		return o;");
    		CSUtility.writeln(bw,"	}");
    		CSUtility.writeln(bw,"");
	    	type_key = ((Elestatevector)jsd.key.elementAt(0)).javatype;
            CSUtility.write(bw,"	public static " + jsd.process_name + " awake(CSSession session");
            CSUtility.writeln(bw,awakeParam+"){");
            // controllo se la chiave (se composta esistono tutte le sue componenti)
            if(checkNull.length()>0)
            {
				
                // checkNull was already trimmed above, so the session variant reuses the same
                // guard text unchanged.
                CSUtility.writeln(bw,"		if(" + checkNull + ")");
                CSUtility.writeln(bw,"			throw new NullPointerException(\"Chiave nulla nell'entità " + jsd.process_name + "\");\n");
            }
			CSUtility.writeln(bw,"		" + jsd.process_name + " o = new " +jsd.process_name+"(session);");
    		CSUtility.write(bw,"		o.init(w_0");
    		for (int i = 1; i<jsd.key_field_number.intValue(); i++)
    			CSUtility.write(bw,", w_"+i);
    		CSUtility.writeln(bw,");");
    		CSUtility.writeln(bw,"		return o;");
    		CSUtility.writeln(bw,"	}");
    		CSUtility.writeln(bw,"");
    		// closeCursor is static and acts on the shared srs and current; it does nothing when
    		// current is null.
    		CSUtility.writeln(bw,"	public static void closeCursor(){");
    		CSUtility.writeln(bw,"		if(current!=null)");
    		CSUtility.writeln(bw,"		{");
    		CSUtility.writeln(bw,"			current=null;");
	    	CSUtility.writeln(bw,"			try{");
	    	CSUtility.writeln(bw,"				srs.close();");
	    	CSUtility.writeln(bw,"			}catch (SQLException ex){");
		    CSUtility.writeln(bw,"				CSFintoServerSelect.checkSQLException(ex);");
	    	CSUtility.writeln(bw,"			}");
	    	CSUtility.writeln(bw,"		}");
	    	CSUtility.writeln(bw,"	}");
	    	CSUtility.writeln(bw,"");
            // getparmtype supplies the ResultSet getter name for each key type, and each column is
            // read by field name into key_i.
            CSUtility.writeln(bw,"	public void getKey(ResultSet rs) throws SQLException {");
            for (int i=0; i<jsd.key_field_number.intValue(); i++)
            	CSUtility.writeln(bw,"		key_" + i + "= rs." +  ((Elestatevector)jsd.key.elementAt(i)).getparmtype +
		              "(\""+((Elestatevector)jsd.key.elementAt(i)).fieldname+"\");");
            CSUtility.writeln(bw,"	}");
            CSUtility.writeln(bw,"");
		    // setSelectKey binds the key fields in key order at positions 1 to k, matching the
		    // order of the WHERE clause in init's select.
		    CSUtility.writeln(bw,"	public void setSelectKey(PreparedStatement st) throws SQLException {");
            for (int i=0; i<jsd.key_field_number.intValue(); i++)
		    	CSUtility.writeln(bw,"		st." + ((Elestatevector)jsd.key.elementAt(i)).setparmtype + "("+
			    	  (i+1)+ "," +
		              ((Elestatevector)jsd.key.elementAt(i)).fieldname+");");
			CSUtility.writeln(bw,"	}");
            CSUtility.writeln(bw,"");
    		// setDeleteKey binds the same positions and values as setSelectKey.
    		CSUtility.writeln(bw,"	public void setDeleteKey(PreparedStatement st) throws SQLException {");
    		for (int i=0; i<jsd.key_field_number.intValue(); i++)
			CSUtility.writeln(bw,"		st." + ((Elestatevector)jsd.key.elementAt(i)).setparmtype + "("+
			      (i+1)+ "," +
		              ((Elestatevector)jsd.key.elementAt(i)).fieldname+");");
		    CSUtility.writeln(bw,"	}");
		    CSUtility.writeln(bw,"");
		    CSUtility.writeln(bw,"	public void setData(PreparedStatement st) throws SQLException {");
		    // logKey joins the CSLog.toNullString form of each key field, with '#' between parts
		    // and none after the last.
		    CSUtility.writeln(bw,"		String logKey=\"\";");
			for (int i=0; i<jsd.key_field_number.intValue(); i++) {
				Elestatevector st=(Elestatevector)jsd.key.elementAt(i);
				CSUtility.writeln(bw, "		logKey+=CSLog.toNullString("+st.fieldname+");");
				if(i<jsd.key_field_number.intValue()-1)
					CSUtility.writeln(bw, "		logKey+='#';");
			}
			CSUtility.writeln(bw,"");
			// Without a session, the user id comes from the session.userid project option,
			// defaulting to 0 through DBUtils.intValue.
			CSUtility.writeln(bw, "		int userId = session==null ? DBUtils.intValue(CSUtility.getProjectOption(\"session.userid\"), 0) : session.getUserId();");
			String logCode="";
            for (int i=0; i<jsd.record_field_number.intValue(); i++){
            	Elestatevector elr=(Elestatevector)jsd.record.elementAt(i);
				String javatype  = elr.javatype, fieldname = elr.fieldname, setparamtype = elr.setparmtype;
				String sqltype   = elr.sqltype.toUpperCase();
				
				// A record field named id_event, in any case, is not bound from its own value. The
				// generated code sets it from the current time formatted as yyyyMMddHHmmss,
				// followed by literal text from CSString.right applied to eleven zeros plus
				// userId. It binds this as a String at position 1, and the continue skips the type
				// branches and the log line.
				if(fieldname.equalsIgnoreCase("id_event")){
					CSUtility.writeln(bw, "		"+fieldname+" = new java.text.SimpleDateFormat(\"yyyyMMddHHmmss'\"+CSString.right(\"00000000000\"+userId,11)+\"'\").format(new java.util.Date());");			
 				 CSUtility.writeln(bw, "		st.setString(1, "+fieldname+");");
 				continue;
 				}
            	// Every other field binds at i+1. String fields are right-trimmed, and an empty
            	// result is stored as SQL NULL of Types.<sqltype in upper case>.
            	if (javatype.equals("String")){
            		CSUtility.writeln(bw,"		{");
                	CSUtility.writeln(bw,"			String tmp = CSString.rtrim("+fieldname+");");
                	CSUtility.writeln(bw,"			if (tmp.length() != 0)");
					CSUtility.writeln(bw,"				st." + setparamtype + "("+(i+1)+", tmp);");
                	CSUtility.writeln(bw,"			else");
                	CSUtility.writeln(bw,"				st.setNull("+(i+1)+",Types."+sqltype+");");
					CSUtility.writeln(bw,"		}");
            	}else if (javatype.equals("java.math.BigDecimal")){
					CSUtility.writeln(bw,"		if (" + fieldname + "!= null){");
                    CSUtility.writeln(bw,"			st." + setparamtype + "("+(i+1)+","+fieldname+".setScale( (session==null ? CSUtility.getFieldInfo(\"" +
                                         fieldname+"\") : session.getContext().getFieldInfo(\"" + fieldname+"\")).ele_length_decimal+1, java.math.BigDecimal.ROUND_HALF_UP));");
					CSUtility.writeln(bw,"		}");
                	CSUtility.writeln(bw,"		else");
                	CSUtility.writeln(bw,"			st.setNull("+(i+1)+",Types."+sqltype+");");
            	}else if (javatype.equals("boolean")){
            		CSUtility.writeln(bw,"		if(" + fieldname + "!= false)");
	        		CSUtility.writeln(bw,"			st." + setparamtype + "("+(i+1)+
		                     "," + fieldname+");");
            		CSUtility.writeln(bw,"		else");
            		CSUtility.writeln(bw,"			st.setNull("+(i+1)+",Types."+sqltype+");");
            	}else if (javatype.equals("byte[]")){
            		CSUtility.writeln(bw,"		if(" + fieldname + "!= null)");
			        CSUtility.writeln(bw,"			st." + setparamtype + "("+ (i+1)+"," +
                         fieldname+");");
            		CSUtility.writeln(bw,"		else");
            		CSUtility.writeln(bw,"			st.setNull("+(i+1)+",Types."+sqltype+");");
            	}
            	else if (javatype.equals("java.sql.Date")){
            		CSUtility.writeln(bw,"		if(" + fieldname + "!= null)");
               		CSUtility.writeln(bw,"			st." + setparamtype + "("+ (i+1)+"," +
                         fieldname+");");
            		CSUtility.writeln(bw,"		else");
	                	CSUtility.writeln(bw,"			st.setNull("+(i+1)+",Types."+sqltype+");");
            	}else if (javatype.equals("java.sql.Time")){
            		CSUtility.writeln(bw,"		if(" + fieldname + "!= null)");
                        CSUtility.writeln(bw,"			st." + setparamtype + "("+ (i+1)+"," +
                              fieldname+");");
            		CSUtility.writeln(bw,"		else");
	                CSUtility.writeln(bw,"			st.setNull("+(i+1)+",Types."+sqltype+");");
            	}else if (javatype.equals("java.sql.Timestamp")){
            		CSUtility.writeln(bw,"		if(" + fieldname + "!= null)");
                    CSUtility.writeln(bw,"			st." + setparamtype + "("+ (i+1)+"," +
                            fieldname+");");
            		CSUtility.writeln(bw,"		else");
	                CSUtility.writeln(bw,"			st.setNull("+(i+1)+",Types."+sqltype+");");
            	}else if(elr.key_attr.startsWith("FK")){
            		CSUtility.writeln(bw,"		if(" + fieldname + "!= 0)");
	                CSUtility.writeln(bw,"			st." + setparamtype + "("+ (i+1)+"," +
                        fieldname+");");
            		CSUtility.writeln(bw,"		else");
	                CSUtility.writeln(bw,"			st.setNull("+(i+1)+",Types."+sqltype+");");
            	}
            	else
                	CSUtility.writeln(bw,"		st." + setparamtype + "("+ (i+1) +"," +
                         fieldname+");");
                if(jsd.is_log && elr.is_log)
                	logCode +="				CSLog.logField(con, userId, cod_table, logKey, \"" + elr.fieldname + "\", inserted_flag?\"I\":\"M\""+
                      					", msgName, CSLog.toNullString(_prev_"+elr.fieldname+"), CSLog.toNullString("
                      					+elr.fieldname+"),period);\n";
                CSUtility.writeln(bw,"");
            }
			if(jsd.is_log){
				CSUtility.writeln(bw,"		try {");
				CSUtility.writeln(bw,"			// Controllo se devo fare il log.");
				// Logging runs only when cs_option holds log = 'y'. The early return leaves
				// setData after every parameter is bound, so a disabled log does not stop the
				// write.
				CSUtility.writeln(bw,"			if(DBUtils.getSingleValue(con, \"SELECT opt_value FROM cs_option WHERE opt_name='log' AND opt_value='y'\", 1)==null)");
				CSUtility.writeln(bw,"				return;");
				CSUtility.writeln(bw,"			String period=CSString.trim(DBUtils.getSingleValue(con, \"SELECT opt_value FROM cs_option WHERE opt_name='log_period'\", 1));");
				CSUtility.writeln(bw,"");
				// The entity code comes from cs_table for this table with fl_log = 'y', and with
				// no such row nothing is logged. Exceptions in this block are logged and not
				// rethrown, so a log failure does not stop write_db.
				CSUtility.writeln(bw,"			Number entId = (Number)DBUtils.getSingleValue(con, \"SELECT cod_table FROM cs_table WHERE fl_log='y' AND nome_tabella='"+jsd.table_name+"'\", 1);");
				CSUtility.writeln(bw, "			if(entId!=null) {");
				CSUtility.writeln(bw, "				int cod_table = entId.intValue();");
				CSUtility.write(bw,logCode);
				CSUtility.writeln(bw, "			}");
				CSUtility.writeln(bw,"		} catch(Exception ex) {");
				CSUtility.writeln(bw,"			Log.error(ex);");
				CSUtility.writeln(bw,"		}");
			}
		    CSUtility.writeln(bw,"	}// end public setData");
		    CSUtility.writeln(bw,"");
		    // Key values come from key_i, loaded by getKey just before getData in init, and not
		    // from the result set. Each value is assigned to both the field and its _prev_ copy.
		    CSUtility.writeln(bw,"	public void getData(ResultSet rs) throws SQLException {");
		    for (int i=0; i<jsd.key_field_number.intValue(); i++){
		    	Elestatevector field =(Elestatevector)jsd.key.elementAt(i);
		    	if(field.javatype.equals("String"))
	        		CSUtility.writeln(bw,"		" + field.fieldname + " = _prev_"+field.fieldname+" = key_" + i +".toString();");
	        	if(field.javatype.equals("java.math.BigDecimal"))
	        		CSUtility.writeln(bw,"		" + field.fieldname + " = _prev_"+field.fieldname+" = new BigDecimal(key_" + i +".toString());");
	        	if(field.javatype.equals("boolean"))
	        		CSUtility.writeln(bw,"		" + field.fieldname + " = _prev_"+field.fieldname+" = key_" + i +";");	
	        	if(field.javatype.equals("byte"))
	        		CSUtility.writeln(bw,"		" + field.fieldname + " = _prev_"+field.fieldname+" = key_" + i +";");	
	        	if(field.javatype.equals("short"))
	        		CSUtility.writeln(bw,"		" + field.fieldname + " = _prev_"+field.fieldname+" = key_" + i +";");
	        	if(field.javatype.equals("int"))
	        		CSUtility.writeln(bw,"		" + field.fieldname + " = _prev_"+field.fieldname+" = key_" + i +";");
	        	if(field.javatype.equals("long"))
	        		CSUtility.writeln(bw,"		" + field.fieldname + " = _prev_"+field.fieldname+" = key_" + i +";");
	        	if(field.javatype.equals("float"))
	        		CSUtility.writeln(bw,"		" + field.fieldname + " = _prev_"+field.fieldname+" = key_" + i +";");
	        	if(field.javatype.equals("double"))
	        		CSUtility.writeln(bw,"		" + field.fieldname + " = _prev_"+field.fieldname+" = key_" + i +";");
	        	if(field.javatype.equals("byte[]")){
	        		// byte[] keys are copied into existing arrays, so both the field and its
	        		// _prev_ copy must already hold arrays at least as long as key_i.
	        		CSUtility.writeln(bw,"		System.arraycopy(key_"+i+",0, "+field.fieldname+",0,key_" + i + ".length);");
	        		CSUtility.writeln(bw,"		System.arraycopy(key_"+i+",0, _prev_"+field.fieldname+",0,key_" + i + ".length);");
	        	}
	        	if(field.javatype.equals("java.sql.Date"))
	        		CSUtility.writeln(bw,"		" + field.fieldname + " = _prev_"+field.fieldname+" = new java.sql.Date(key_" + i +".getTime());");
	        	if(field.javatype.equals("java.sql.Time"))
	        		CSUtility.writeln(bw,"		" + field.fieldname + " = _prev_"+field.fieldname+"= new Time(key_" + i +".getTime());");
	        	if(field.javatype.equals("java.sql.Timestamp"))
	        		CSUtility.writeln(bw,"		" + field.fieldname + " = _prev_"+field.fieldname+"= new Timestamp(key_" + i +".getTime());");
		    }
                    
		    // Data fields are read by column name into both the field and its _prev_ copy. For
		    // BigDecimal, length2 is passed as the getter's second argument.
		    for (int i=0; i<jsd.data_field_number.intValue(); i++){
		    	Elestatevector field =(Elestatevector)jsd.data.elementAt(i);

		    	if(field.javatype.equals("String"))
					CSUtility.writeln(bw,"		" + field.fieldname + "=_prev_"+field.fieldname+" = rs." + 
                    field.getparmtype + "(\"" + field.fieldname + "\");");

				if(field.javatype.equals("java.math.BigDecimal"))
		        	CSUtility.writeln(bw,"		" + field.fieldname + "=_prev_"+field.fieldname+"= rs." + 
                    field.getparmtype + "(\"" + field.fieldname + "\"," + field.length2+ ");");
		        if(field.javatype.equals("boolean"))
		        	CSUtility.writeln(bw,"		" + field.fieldname + "=_prev_"+field.fieldname+"= rs." + 
                    field.getparmtype + "(\"" + field.fieldname + "\");");
		        if(field.javatype.equals("byte"))
		        	CSUtility.writeln(bw,"		" + field.fieldname + "=_prev_"+field.fieldname+"= rs." + 
                    field.getparmtype + "(\"" + field.fieldname + "\");");
		        if(field.javatype.equals("short"))
		        	CSUtility.writeln(bw,"		" + field.fieldname + "=_prev_"+field.fieldname+"= rs." + 
                    field.getparmtype + "(\"" + field.fieldname + "\");");
		        if(field.javatype.equals("int"))
		        	CSUtility.writeln(bw,"		" + field.fieldname + "=_prev_"+field.fieldname+"= rs." + 
                    field.getparmtype + "(\"" + field.fieldname + "\");");
		        if(field.javatype.equals("long"))
		        	CSUtility.writeln(bw,"		" + field.fieldname + "=_prev_"+field.fieldname+"= rs." + 
                    field.getparmtype + "(\"" + field.fieldname + "\");");
		        if(field.javatype.equals("float"))
		        	CSUtility.writeln(bw,"		" + field.fieldname + "=_prev_"+field.fieldname+"= rs." + 
                    field.getparmtype + "(\"" + field.fieldname + "\");");
		        if(field.javatype.equals("double"))
		        	CSUtility.writeln(bw,"		" + field.fieldname + "=_prev_"+field.fieldname+"= rs." + 
                    field.getparmtype + "(\"" + field.fieldname + "\");");
		        if(field.javatype.equals("byte[]"))
		        	CSUtility.writeln(bw,"		" + field.fieldname + "=_prev_"+field.fieldname+"= rs." + 
                    field.getparmtype + "(\"" + field.fieldname + "\");");
		        if(field.javatype.equals("java.sql.Date"))
		        	CSUtility.writeln(bw,"		" + field.fieldname + "=_prev_"+field.fieldname+"= rs." + 
                    field.getparmtype + "(\"" + field.fieldname + "\");");
		        if(field.javatype.equals("java.sql.Time"))
		        	CSUtility.writeln(bw,"		" + field.fieldname + "=_prev_"+field.fieldname+"= rs." + 
                    field.getparmtype + "(\"" + field.fieldname + "\");");
		        if(field.javatype.equals("java.sql.Timestamp"))
		        	CSUtility.writeln(bw,"		" + field.fieldname + "=_prev_"+field.fieldname+"= rs." + 
                    field.getparmtype + "(\"" + field.fieldname + "\");");
		    }
		    CSUtility.writeln(bw,"	}");
		    CSUtility.writeln(bw,"");
		    // Compares current key fields with the key_i values from the last getKey. Objects use
		    // equals, primitives use !=, and byte[] is compared element by element over the
		    // field's length.
		    CSUtility.writeln(bw,"	public boolean equalKey() { ");
		    for (int i=0; i<jsd.key_field_number.intValue(); i++){
	        	if(((Elestatevector)jsd.key.elementAt(i)).javatype.equals("String"))
		        	CSUtility.writeln(bw,"		if(! " + ((Elestatevector)jsd.key.elementAt(i)).fieldname + 
		                  ".equals(" + "key_" + i + ")) return false;");
		        if(((Elestatevector)jsd.key.elementAt(i)).javatype.equals("java.math.BigDecimal"))
				    CSUtility.writeln(bw,"		if(! " + ((Elestatevector)jsd.key.elementAt(i)).fieldname + 
		                  ".equals(" + "key_" + i + ")) return false;");
		        if(((Elestatevector)jsd.key.elementAt(i)).javatype.equals("boolean"))
				    CSUtility.writeln(bw,"		if(" + ((Elestatevector)jsd.key.elementAt(i)).fieldname + 
		                  " != " + "key_" + i + ") return false;");
		        if(((Elestatevector)jsd.key.elementAt(i)).javatype.equals("byte"))
				    CSUtility.writeln(bw,"		if(" + ((Elestatevector)jsd.key.elementAt(i)).fieldname + 
		                  " != " + "key_" + i + ") return false;");
		        if(((Elestatevector)jsd.key.elementAt(i)).javatype.equals("short"))
				    CSUtility.writeln(bw,"		if(" + ((Elestatevector)jsd.key.elementAt(i)).fieldname + 
                 	  " != " + "key_" + i + ") return false;");
		        if(((Elestatevector)jsd.key.elementAt(i)).javatype.equals("int"))
		        	CSUtility.writeln(bw,"		if(" + ((Elestatevector)jsd.key.elementAt(i)).fieldname + 
                 	  " != " + "key_" + i + ") return false;");
				if(((Elestatevector)jsd.key.elementAt(i)).javatype.equals("long"))
				    CSUtility.writeln(bw,"		if(" + ((Elestatevector)jsd.key.elementAt(i)).fieldname + 
                 	  " != " + "key_" + i + ") return false;");
				if(((Elestatevector)jsd.key.elementAt(i)).javatype.equals("float"))
				    CSUtility.writeln(bw,"		if(" + ((Elestatevector)jsd.key.elementAt(i)).fieldname + 
                 	  " != " + "key_" + i + ") return false;");
				if(((Elestatevector)jsd.key.elementAt(i)).javatype.equals("double"))
				    CSUtility.writeln(bw,"		if(" + ((Elestatevector)jsd.key.elementAt(i)).fieldname + 
                 	  " != " + "key_" + i + ") return false;");
		        if(((Elestatevector)jsd.key.elementAt(i)).javatype.equals("byte[]")){
                    CSUtility.writeln(bw,"		for(int i=0;i<" + ((Elestatevector)jsd.key.elementAt(i)).fieldname + ".length;i++)");
				    CSUtility.writeln(bw,"			if (" + ((Elestatevector)jsd.key.elementAt(i)).fieldname +"[i] != key_" + i+"[i])");
                    CSUtility.writeln(bw,"				return false;");
				}
				if(((Elestatevector)jsd.key.elementAt(i)).javatype.equals("java.sql.Date"))
				   CSUtility.writeln(bw,"		if(!" + ((Elestatevector)jsd.key.elementAt(i)).fieldname + 
                 ".equals(" + "key_" + i + ")) return false;");
				if(((Elestatevector)jsd.key.elementAt(i)).javatype.equals("java.sql.Time"))
				   CSUtility.writeln(bw,"		if(!" + ((Elestatevector)jsd.key.elementAt(i)).fieldname +
                  ".equals(" + "key_" + i + ")) return false;");
				if(((Elestatevector)jsd.key.elementAt(i)).javatype.equals("java.sql.Timestamp"))
				   CSUtility.writeln(bw,"		if(!" + ((Elestatevector)jsd.key.elementAt(i)).fieldname +
                  ".equals(" + "key_" + i + ")) return false;");
            }
            CSUtility.writeln(bw,"		return true;"); 
            CSUtility.writeln(bw,"	}");
   		    CSUtility.writeln(bw,"");
                  CSUtility.writeln(bw,"	public void write_db(){");
	        CSUtility.writeln(bw,"		int count;");
		    CSUtility.writeln(bw,"		try{");
		    String s ="";
			for (int i=0; i<jsd.key_field_number.intValue(); i++){
			    s += ", "+((Elestatevector)jsd.key.elementAt(i)).fieldname;
		    }
    		// reset runs on every write. It prepares the INSERT when inserted_flag is set, and
    		// otherwise the locking select plus the UPDATE, before setData binds the values.
    		CSUtility.writeln(bw,"			reset(inserted_flag "+s+");");
		    CSUtility.writeln(bw,"			if(inserted_flag){");
		    CSUtility.writeln(bw,"				setData(singleInsert);");
    		CSUtility.writeln(bw,"				count = singleInsert.executeUpdate();");
    		CSUtility.writeln(bw,"			}");	 
		    CSUtility.writeln(bw,"			else if(updated_flag)");
		    CSUtility.writeln(bw,"			{");
		    CSUtility.writeln(bw,"				setData(cursorUpdate);");
    		CSUtility.writeln(bw,"				count = cursorUpdate.executeUpdate();");    
			CSUtility.writeln(bw,"			}");
			// After success all statements are closed and both flags cleared, so a second write_db
			// without a new init runs neither executeUpdate.
			CSUtility.writeln(bw,"			close();");
		    CSUtility.writeln(bw,"			inserted_flag = false;");
                    CSUtility.writeln(bw,"			updated_flag = false;");
		    CSUtility.writeln(bw,"		}catch (SQLException ex){");
			CSUtility.writeln(bw,"			close();");
			CSUtility.writeln(bw,"			CSFintoServerSelect.checkSQLException(ex);");
		    CSUtility.writeln(bw,"		}");
			// The locking select's result set is closed whether the write succeeded or failed.
			CSUtility.writeln(bw,"		CSUtility.close(updateSelect_rs, null);");
			CSUtility.writeln(bw,"	}");
            CSUtility.writeln(bw,"");
			// close releases each of the four statements that is not null; an SQLException here is
			// only logged at debug level.
			CSUtility.writeln(bw,"	public void close(){");
			CSUtility.writeln(bw,"		try{");
			CSUtility.writeln(bw,"			if(singleSelect != null)");
			CSUtility.writeln(bw,"				singleSelect.close();");
			CSUtility.writeln(bw,"			if(singleInsert != null)");
			CSUtility.writeln(bw,"				singleInsert.close();");
			CSUtility.writeln(bw,"			if(cursorUpdate != null)");
			CSUtility.writeln(bw,"				cursorUpdate.close();");
			CSUtility.writeln(bw,"			if(updateSelect != null)");
			CSUtility.writeln(bw,"				updateSelect.close();");
	    	CSUtility.writeln(bw,"		}catch(SQLException e){");
			CSUtility.writeln(bw,"			Log.debug(\"errore nella chiusura del cursore \"+e);");
	    	CSUtility.writeln(bw,"		}");
            CSUtility.writeln(bw,"	}");
            CSUtility.writeln(bw,"");
            Vector je = jsd.event;
            String block_msg_amm = "";
            // nomi degli stati ricavati dalle operazioni nella forma "nome(stato)"
            for(int k=0;k<jsd.list_op_info.size();k++){
                String name = ((Opinfo)jsd.list_op_info.elementAt(k)).opername;
                if(name!=null && name.endsWith(")")){
                    int aperta = name.lastIndexOf('(');
                    if(aperta!=-1){
                    	String sTmp=name.substring(aperta+1,name.length()-1);
                    	try{
                    	    if(sTmp.length()!=0){
	                    		int st=Integer.parseInt(name.substring(aperta+1,name.length()-1));
	                    		block_msg_amm+="\t\tnomi_stati.put(new Integer("+st+"), \""+name.substring(0,aperta)+"\");"+sep;
	                    	}
                    	}catch(Exception ex){
                      	    Log.error(ex);
                    	}
                    }
                }
            }
            // One msg method per event, overloaded on the event's message type. When u is true it
            // runs the operations and moves the state; when u is false it only checks that the
            // current state is allowed for that event.
            for(int i=0;i<jsd.event_number.intValue();i++){
                Vector nd = ((Msgvector)je.elementAt(i)).node;
                CSUtility.writeln(bw,"");
                String msgname = ((Msgvector)je.elementAt(i)).msgname;
                      CSUtility.writeln(bw,"	public void msg(" + ((Msgvector)je.elementAt(i)).msgname + " m, boolean u)throws CSJsdEventException {");
                CSUtility.writeln(bw,"		if(u){");
                // Each event starts a fresh Vector in setState, which then collects the allowed
                // states of all its nodes.
                block_msg_amm += "		nd_stati_ammissibili = new Vector();"+sep;
                for(int nInd=0; nInd<nd.size();nInd++){
	                Nodeinfo n_info=(Nodeinfo)nd.elementAt(nInd);
	                String cond="";
	                // Builds the node's guard from its allowed states; for states 0 and 2 with
	                // varStato stato, the trimmed text is stato==0 || stato==2.
	                for(int k=0;k<n_info.stati_ammissibili.size();k++) {
	                	String entry=n_info.stati_ammissibili.elementAt(k).toString();
	                	block_msg_amm += "		nd_stati_ammissibili.addElement(new Integer("+entry+"));"+sep;
	                	cond+=(k==0 ? "": "|| ") +varStato+"=="+ entry + " ";
                    }
	                // With a single node its operations run with no guard. With several nodes,
	                // each node after the first becomes an else-if branch, so at most one node's
	                // operations run.
	                if(nd.size()>1) {
	            		CSUtility.writeln(bw,"			"+(nInd==0?"":"else ")+"if("+cond.trim()+")");
	            		CSUtility.writeln(bw,"			{");
	                }
	                for(int opIndex=0;opIndex<n_info.opernumber.intValue();opIndex++){
	                    Vector op = n_info.operation;
		                    String opername = ((Opinfo)op.elementAt(opIndex)).opername;
		                    // Only operations without parentheses produce code: each is
		                    // constructed with the message and this, then the state field is set
		                    // to the node's target state.
		                    if (opername.indexOf("(") == -1){
				        CSUtility.writeln(bw,"				new "+opername+"("+"m"+",this);");
		                        CSUtility.writeln(bw,"				" + varStato + " = "+n_info.stato+";");
		                    }   // gestire casi con predicati solo azione con predicato
	                }
	                if(nd.size()>1)
	                CSUtility.writeln(bw,"			}");

	                // Frame1.log_msg receives the entity, target state, allowed states and event
	                // of each node when it is set; otherwise only a debug line is logged.
	                if(Frame1.log_msg == null)
	                   Log.debug("Attenzione il file di log per i messaggi non e' defnito");
	                else
	                Frame1.log_msg.WriteLogMsg(jsd.process_name,n_info.stato, n_info.stati_ammissibili,msgname);
	            }
	            // The event name maps to the Vector holding the allowed states of all its nodes,
	            // in node order.
	            block_msg_amm+="		hash_stati_ammissibili.put(\""+msgname+"\",nd_stati_ammissibili);"+sep;
	            CSUtility.writeln(bw,"			msgName = \""+msgname+"\";");
	            CSUtility.writeln(bw,"		}");
	            CSUtility.writeln(bw,"		else{");
		        // The check uses CSUtility.IN against the states registered for this event; a
		        // state outside that list throws CSJsdEventException after the statements are
		        // closed.
		        CSUtility.writeln(bw,"			if(! CSUtility.IN("+varStato+",(Vector)hash_stati_ammissibili"+".get(\""+msgname+"\"))){");
                CSUtility.writeln(bw,"				int error_code=0;");
                // Error code 1 when the state is positive but no row was found, 2 when the state
                // is -1 but a row exists, and 0 otherwise. A null key part forces 0 even if one of
                // the earlier cases matched.
                CSUtility.writeln(bw,"				if("+varStato + " >0 && inserted_flag )// tenativo di aggiornare record inesistente");
                CSUtility.writeln(bw,"					error_code =1;");
		        CSUtility.writeln(bw,"				if(" + varStato + " == -1 && updated_flag )// tenativo di creare record gia' presente");
                CSUtility.writeln(bw,"					error_code =2;");
                CSUtility.writeln(bw,"				if(key_null)// tenativo di creare un  record passando una chiave nulla");
                CSUtility.writeln(bw,"					error_code = 0;");
	            CSUtility.writeln(bw,"				Log.debug(\"Violazione di pertinenza di stato in " + jsd.process_name + " ("+
                  ((Msgvector)je.elementAt(i)).msgname+") : "+varStato+"=\"+ "+varStato+");");
	            CSUtility.writeln(bw,"				close();");
    			CSUtility.writeln(bw,"				throw new CSJsdEventException(\""+((Msgvector)je.elementAt(i)).msgname+"\",\""+jsd.process_name+"\",error_code,values_key_null," + 
                  varStato + ",(String)nomi_stati.get(new Integer("+varStato+")));");
    			CSUtility.writeln(bw,"			}");
	        CSUtility.writeln(bw,"		}");
	        CSUtility.writeln(bw,"	}");
	    }
    		// setState receives all registrations gathered above: state names first, then one
    		// allowed-state Vector per event in event order.
    		CSUtility.writeln(bw,"	public static void setState(){");
    		CSUtility.writeln(bw,block_msg_amm);
    		CSUtility.writeln(bw,"	}");
    		CSUtility.writeln(bw,"}");
    		// Flush writes out the buffered source before the finally block closes the writer.
    		bw.flush();
    	} catch (IOException e) {
    	} finally {
    		try { if (bw != null) bw.close(); } catch (IOException e) {}
    	}
	}
    /**
     * Appends spaces until str reaches position characters; a string already at or past that
     * length is returned unchanged. For example, "static CSModelProcess" (21 characters) gets 4
     * spaces at position 25.
     */
    public static String setBlank(String str,int position){
        int len = str.length();
        StringBuffer s = new StringBuffer(str);
            for (int j=0; j<position-len; j++)
                s.append(" ");
            return(s.toString());
    }
}
