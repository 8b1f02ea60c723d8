package valsavik.db;

import valsavik.log.Log;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Contiene informazioni relative ad un campo (attributo/colonna)
 */
public class FieldInfo{

	/**
	 * Nome del campo 
	 */
	public String name;

	/**
	 * Nome della tabella del campo. Potrebbe essere null se il driver JDBC non supporta getTableName()
	 */
	public String table;
	
	/**
	 * Tipo del campo (vedere java.sql.Types)
	 */
	public int type;
	
	/**
	 * readMetaData fills either size or scale, never both; the other stays 0.
	 */
	public int size;	// per caratteri
	
	public int scale;	// per BigDecimal
	
	public static final int STRING=0, INTEGER=1, DECIMAL=2, DATE=3, UNKNOWN=-1;

	protected FieldInfo(){}

	public FieldInfo(String name, int type, int size, int scale){
		this.name = name;
		this.type = type;
		this.size = size;
		this.scale = scale;
	}

	public FieldInfo(String name, String table, int type, int size, int scale) {
		this.name = name;
		this.table = table;
		this.type = type;
		this.size = size;
		this.scale = scale;
	}
		
	public static boolean isNumeric(int type) {
		// TINYINT and BIGINT are not listed, so readMetaData gives them a display size and scale
		// 0, even though DBValue maps them to DBNumericValue.
		return type == Types.INTEGER || type == Types.SMALLINT || type == Types.DOUBLE || type == Types.FLOAT 
			|| type == Types.DECIMAL || type == Types.NUMERIC;
	}
		
	/**
	 * Serve per ottenere l'indice nell'array <code>columns</code> del FieldInfo corrispondente a <code>name</code>
	 * usando l'equalsIgnoreCase()
	 * @param columns
	 * @param name
	 */
	public static int getFieldIndex(FieldInfo[] columns, String name) {
		// Only the first two dot-separated parts are used, as table and column. A name with no dot
		// matches columns of any table, and the first match wins. No match throws rather than
		// returning -1.
		String[] tok = name.split("\\.");
		if (tok.length < 2) {
			for (int i=0; i<columns.length; i++){
				if (columns[i].name.equalsIgnoreCase(name)) 
					return i;
			}
			throw new IllegalArgumentException("Colonna '"+name+"' non trovata");
		}
		for (int i=0; i<columns.length; i++){
			if (columns[i].table != null && columns[i].table.equalsIgnoreCase(tok[0]) && columns[i].name.equalsIgnoreCase(tok[1]))
				return i;
		}
		throw new IllegalArgumentException(	"Colonna '"+name+"' non trovata.\n" +
					"ATTENZIONE: il driver jdbc in uso potrebbe non supportare getTableName().\n" +
					"In tal caso, è impossibile usare la sintassi 'tabella.colonna' !!");
	}

	public static FieldInfo[] readMetaData(ResultSet rs) throws SQLException{
		ResultSetMetaData meta = rs.getMetaData();
		FieldInfo[] fields = new FieldInfo[meta.getColumnCount()];
		readMetaData(meta, fields);
		return fields;
	}

	private static boolean logSybaseGetTableNameBug= true;
	public static void readMetaData(ResultSetMetaData meta, FieldInfo[] fields) throws SQLException{
		// The length of fields decides how many columns are read, so callers size it to
		// getColumnCount().
		for (int i=0; i<fields.length; i++){
			fields[i] = new FieldInfo();
			fields[i].name = meta.getColumnName(i+1);
			// il metodo getTableName potrebbe anche non essere supportato dal driver in uso
			try {
				fields[i].table = meta.getTableName(i+1);
			}
			catch (Throwable t) {
				// Table-name failures are logged only once per JVM. table then stays null, and
				// table.column lookups can't match that column.
				if (logSybaseGetTableNameBug) {
					Log.error(t);
					logSybaseGetTableNameBug = false;
				}
			}
				
			int type = meta.getColumnType(i+1);
			fields[i].type = type;
			if (isNumeric(type)) {
				fields[i].scale = meta.getScale(i + 1);
			}
			else
				fields[i].size = meta.getColumnDisplaySize(i+1);
				
		}
	}
	
}
