package valsavik.db;

import valsavik.exception.CSWrappedException;
import valsavik.lang.CSString;
import valsavik.log.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.lang.reflect.Field;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Classe che implementa alcuni metodi di utilizzo frequente sul database
 * <br><br>
 * Se impostato con <code>setSqlLog()</code>, scrive il log delle query su file
 */
public class DBUtils {

	/**
	 * Shared by all callers; null means SQL logging is off.
	 */
	static PrintWriter sqlLog = null;
	
	static SimpleDateFormat logSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static SimpleDateFormat fnameSdf = new SimpleDateFormat("yyyyMMdd_HHmmss");

	/**
	 * Imposta una path dove aggiungere il log sql (null per disattivarlo)
	 * @param rootDir
	 */
	public static void setSqlLog(String rootDir) {
		// While a log is open, further non-null calls are ignored, so pass null first to move it.
		// The file is rootDir/log/sqlLog_yyyyMMdd_HHmmss.log and is flushed on every line. If it
		// can't be created, the error is only logged and logging stays off.
		if (rootDir != null) {
			if (sqlLog != null)
				return;
			try {
				File tmp = new File(rootDir, "log");
				tmp.mkdirs();
				tmp = new File( tmp, "sqlLog_"+fnameSdf.format(new Date())+ ".log");
				sqlLog = new PrintWriter(new FileWriter(tmp), true);
			} catch (Throwable t) {
				Log.error(t);
			}
		}
		else {
			if (sqlLog != null)
				sqlLog.close();
			sqlLog = null;
		}
	}

    /**
     * Restituisce un oggetto 'casted' in maniera opportuna: se è null, 
     * ritorna <code>valueIfNull</code>. 
     * Se non è un oggetto Number (o derivato), causa una ClassCastException.
     */
    public static short shortValue(Object sqlObject, int valueIfNull){
    	// valueIfNull is narrowed to short without a check: 70000 becomes 4464.
    	return sqlObject==null? (short)valueIfNull : ((Number)sqlObject).shortValue();
    }
    
    /**
     * Restituisce un oggetto 'casted' in maniera opportuna: se è null, 
     * ritorna <code>valueIfNull</code>. 
     * Se non è un oggetto Number (o derivato), causa una ClassCastException.
     */
    public static int intValue(Object sqlObject, int valueIfNull){
    	return sqlObject==null? valueIfNull : ((Number)sqlObject).intValue();
    }
    
    /**
     * Restituisce un oggetto 'casted' in maniera opportuna: se è null, 
     * ritorna <code>valueIfNull</code>. 
     * Se non è un oggetto Number (o derivato), causa una ClassCastException.
     */
    public static float floatValue(Object sqlObject, float valueIfNull){
    	return sqlObject==null? valueIfNull : ((Number)sqlObject).floatValue();
    }
    
    /**
     * Restituisce un oggetto 'casted' in maniera opportuna: se è null, 
     * ritorna <code>valueIfNull</code>. 
     * Se non è un oggetto Number (o derivato), causa una ClassCastException.
     */
    public static double doubleValue(Object sqlObject, double valueIfNull){
    	return sqlObject==null? valueIfNull : ((Number)sqlObject).doubleValue();
    }
    
    static void logSql(String sql) {
    	if (sqlLog != null) {
    		String ts;
    		synchronized (logSdf) {
    			ts = logSdf.format(new Date());
    		}
    		sqlLog.println(ts + "  :  " + sql);
    	}
    }
    
	/**
	 * Legge un singolo valore.
	 * 
	 * @param con Connessione da usare
	 * @param sql Query da eseguire
	 * @param columnName Nome della colonna
	 * @return Object oppure null
	 */
	public static Object getSingleValue(Connection con, String sql, String columnName) {
		return getSingleValue(con, sql, null, columnName);
	}	

	/**
	 * Legge un singolo valore.
	 * 
	 * @param con Connessione da usare
	 * @param sql Query da eseguire
	 * @param columnIndex Numero della colonna (1=prima colonna, 2=seconda...)
	 * @return Object oppure null
	 */
	public static Object getSingleValue(Connection con, String sql, int columnIndex) {
		return getSingleValue(con, sql, null, columnIndex);
	}

	/**
	 * Equivalente a <code>getSingleRecord(con, sql, substitutionParameters)</code>, 
	 * ma in questo caso ritorna il valore specificato in <code>columnName</code>
	 */
	public static Object getSingleValue(Connection con, String sql, Object[] substitutionParameters, String columnName) {
		// Null and -1 are the "not requested" markers in _getSingleRecord, so they are refused
		// here; otherwise the call would return a SingleRecord instead of a value.
		if (columnName == null)
			throw new IllegalArgumentException("getSingleValue(): Il columnName specificato è null !");
		return _getSingleRecord(con, sql, substitutionParameters, -1, columnName);
	}

	/**
	 * Equivalente a <code>getSingleRecord(con, sql, substitutionParameters)</code>, 
	 * ma in questo caso ritorna il valore specificato in <code>columnIndex</code>
	 */
	public static Object getSingleValue(Connection con, String sql, Object[] substitutionParameters, int columnIndex) {
		// An index below 1 is refused: -1 would be read as "whole record", and JDBC columns start
		// at 1.
		if (columnIndex < 1)
			throw new IllegalArgumentException("getSingleValue(): Il columnIndex specificato è < 1 !");
		return _getSingleRecord(con, sql, substitutionParameters, columnIndex, null);
	}
	
	/**
	 * La query passata deve ritornare una singola riga (altrimenti verrà usata solo la prima)
	 * 
	 * @param con Connessione da usare
	 * @param sql Query da eseguire
	 * @return null se la query non ritorna alcun record, altrimenti la SingleRecord 
	 */
	public static SingleRecord getSingleRecord(Connection con, String sql) {
		return (SingleRecord)_getSingleRecord(con, sql, null, -1, null);
	}

	/**
	 * La query passata deve ritornare una singola riga (altrimenti verrà usata solo la prima)
	 * 
	 * @param con Connessione da usare
	 * @param sql Query da eseguire
	 * @param substitutionParameters Eventuali parametri da sostituire nell'ordine di ? contenuti nella query
	 * @return null se la query non ritorna alcun record, altrimenti la SingleRecord 
	 */
	public static SingleRecord getSingleRecord(Connection con, String sql, Object[] substitutionParameters) {
		return (SingleRecord)_getSingleRecord(con, sql, substitutionParameters, -1, null);
	}

	/**
	 * A columnIndex other than -1 selects a single column, and is checked before columnName. With
	 * neither set, the whole first row is returned as a SingleRecord. Only the first row is ever
	 * read, and no row gives null.
	 */
	protected static Object _getSingleRecord(Connection con, String sql, Object[] substitutionParameters, int columnIndex, String columnName) {
		long t = System.currentTimeMillis();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			pst = con.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			if (substitutionParameters != null) {
				for (int i=0; i<substitutionParameters.length; i++) {
					// A null parameter is refused because setObject(null) carries no SQL type. The
					// index in the message is 0-based, while JDBC parameters start at 1.
					if (substitutionParameters[i] == null) {
						pst.close();
						throw new IllegalArgumentException("_getSingleRecord() : il parametro "+i+ " (partendo da 0) è null !!");
					}
					pst.setObject(i+1, substitutionParameters[i]);
				}
			}
			rs = pst.executeQuery();
			if (!rs.next())
				return null;

			if (columnIndex != -1)
				return readColumn(rs, columnIndex);
			
			if (columnName != null)
				return readColumn(rs, columnName);
			
			// Each column goes through DBValue.getInstance, so a whole-record read fails with
			// IllegalArgumentException on an unmapped column type, while single-column reads
			// don't.
			ResultSetMetaData meta = rs.getMetaData();
			SingleRecord rv = new SingleRecord(meta.getColumnCount());
			FieldInfo.readMetaData(meta, rv.columns);
			for (int i=0; i<rv.columns.length; i++) {
				rv.values[i] = DBValue.getInstance(rv.columns[i]);
				rv.values[i].setObject(readColumn(rs, i+1));
			}
			return rv;				
		}
		catch(SQLException ex) {
			// SQLException becomes the unchecked CSWrappedException, with error code and query
			// text in the message. The finally block still logs the timing and closes rs and pst.
			Log.error(ex);
			String msg = ex.getMessage()+"  @>> errCode:"+ex.getErrorCode()+" sql:"+sql ;
			CSWrappedException wrap = new CSWrappedException(msg,ex);
			throw wrap;
		}
		finally {
			logSql(" SR (t="+CSString.right("                               "+(System.currentTimeMillis()-t),6)+"ms)> " + sql);
			close(rs,pst);
		}
	}

	/**
	 * Funzione interna che permette alla classe DBUtils di leggere il contenuto di un ResultSet
	 * nella colonna <code>columnIndex</code>. Se l'oggetto non è un Clob, viene restituito direttamente 
	 * (<code>ResultSet.getObject(columnIndex)</code>), altrimenti viene letto il suo contenuto.
	 * @param rs
	 * @param columnIndex
	 * @return
	 * @throws SQLException
	 */
	public static final Object readColumn(ResultSet rs, int columnIndex) throws SQLException{
		return readClob(rs.getObject(columnIndex));
	}
	
	/**
	 * Funzione interna che permette alla classe DBUtils di leggere il contenuto di un ResultSet
	 * nella colonna <code>columnName</code>. Se l'oggetto non è un Clob, viene restituito direttamente 
	 * (<code>ResultSet.getObject(columnName)</code>), altrimenti viene letto il suo contenuto.
	 * @param rs
	 * @param columnName
	 * @return
	 * @throws SQLException
	 */
	public static final Object readColumn(ResultSet rs, String columnName) throws SQLException{
		return readClob(rs.getObject(columnName));
	}

	/**
	 * CLOB content is read fully into a String, so callers and DBCharValue never see a Clob, and a
	 * read error becomes SQLException. Other values, null included, pass through unchanged.
	 */
	private static final Object readClob(Object value) throws SQLException {
		if (value == null || !(value instanceof Clob))
			return value;
		StringBuilder sb = new StringBuilder();
		Reader r = null;
		try {
			r = ((Clob)value).getCharacterStream();
			char[] buf = new char[4096];
			int len;
			while ((len = r.read(buf)) > -1) {
				sb.append(buf, 0, len);
			}
		}
		catch(IOException e) {
			throw new SQLException("Errore in lettura CLOB : "+e.toString());
		}
		finally {
			try {
				if (r != null)
					r.close();
			}
			catch(IOException e) {
				;
			}
		}
		return sb.toString();
	}
	
	static String safeToString(Object obj){
		return obj==null? null : obj.toString();
	}

	/**
	 * Prende il contenuto del primo record ritornato da sql e lo copia in un oggetto di tipo <code>returnType</code>.
	 * @param con
	 * @param returnType
	 * @param sql
	 * @return
	 */
	public static Object transferRecord(Connection con, Class returnType, String sql){
		// returnType needs a public no-argument constructor. Columns with no public field of the
		// same lowercase name are skipped silently.
		SingleRecord record = getSingleRecord(con,sql);
		if (record==null)
			return null;
		
		Object rv=null;
		try{
			rv = returnType.newInstance();
		}catch (Exception ex){
			throw new RuntimeException("transferRecord() : errore nella creazione dell'istanza ("+returnType.getName()+")");
		}
		
		for (int i=0; i<record.getColumnCount(); i++) {
			// scarica il campo nella variabile di tipo giusto
			transferValue(rv, record.getValues()[i].getObject(), record.getColumns()[i].name);
		}
		
		return rv;
	}
	
	/**
	 * Trasferisce un singolo val (un DBValue, una String, un Number o un java.sql.Date)
	 * ad un potenziale campo pubblico della classe, di nome <code>name</code> (in minuscolo)
	 */
	public static boolean transferValue(Object rv, Object val, String name){
		try{
			// Returns false only when no public field named name.toLowerCase() exists, inherited
			// ones included. Any failure to set it, such as null into a primitive field or a
			// BigDecimal into an int field, becomes RuntimeException.
			Field f = rv.getClass().getField(name.toLowerCase());
			try{
				if (val instanceof DBValue){
					f.set(rv, ((DBValue)val).getObject());	
				 }
				else if (val==null) {
					f.set(rv, null);
				}
				else if (val instanceof String || val instanceof Number || val instanceof java.sql.Date) {
					f.set(rv, val);
				}
				else
					throw new RuntimeException("transferValue() : tipo di dato non valido ("+val.getClass().getName()+")");
				return true;
			}catch (Exception ex){
				Log.error(ex);
				throw new RuntimeException("Errore in transferValues() : name="+name+" val="+val);
			}
		}catch (java.lang.NoSuchFieldException ex){}
		return false;
	}

	public static PreparedStatement _getPS(Connection con, String s) throws java.sql.SQLException, java.text.ParseException {
		Vector dates=new Vector();
		int start;
		// Each {d 'yyyy-MM-dd'} escape becomes a ? marker: "a={d '...'} and b={d '...'}" gets its
		// dates at parameters 1 and 2. Dates are always bound to 1..n whatever their position, so
		// s should carry no other ? markers. An escape without a closing '} stops the scan.
		while ((start=s.indexOf("{d '"))!=-1){
			int end=s.indexOf("'}",start);
			if (end==-1) break;
			dates.addElement(s.substring(start+4,end));
			s= s.substring(0,start) + " ? "+s.substring(end+2);
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		PreparedStatement rv=null;
		if (con!=null)
		 rv = con.prepareStatement(s);
		try {
			for (int i=0; i<dates.size(); i++){
				java.sql.Date d = new java.sql.Date(sdf.parse(dates.elementAt(i).toString()).getTime());
				rv.setDate(i+1,d);
			}
		} catch (ParseException | SQLException e) {
			close(null, rv);
			throw e;
		}
		return rv;
	}


	/**
	 * Equivale a <code>con.prepareStatement(s)</code>, ma ogni <code>{d 'aaaa-mm-gg'}</code> contenuto 
	 * nella stringa sql viene sostituito da un parametro <code>java.sql.Date</code>.
	 * In caso di errore, lo registra nel log e ritorna null.
	 */
	public static PreparedStatement getPS(Connection con, String s){
		// Returns null on any error, after logging it, so callers must check before using the
		// statement.
		try{
			return _getPS(con,s);
		}catch (java.sql.SQLException sqlEx){
			Log.error(sqlEx);
			Log.debug("Error code: "+sqlEx.getErrorCode());
			Log.debug("SQL statement: "+s);
		}catch (Exception ex){
			Log.error(ex);
		}
		return null;
	}

    /**
     * Chiude quanto necessario tra <code>rs</code> e <code>st</code>.
     * 
     * <li>Se <code>rs</code> e/o <code>st</code> sono <code>null</code>, non provoca errore
     * <li>Cattura le eccezioni di chiusura e le segnala ritornando l'OR dei flag seguenti:
     * <ul>
     * <li>CLOSE_RS_NULL
     * <li>CLOSE_RS_ERR
     * <li>CLOSE_ST_NULL
     * <li>CLOSE_ST_ERR
     * 
     * @param rs ResultSet da chiudere
     * @param st Statement da chiudere
     */
    public static int close(ResultSet rs, Statement st){
    	// Each object is closed in its own try, so a failure on rs still lets st close. Example:
    	// rs null and st.close() failing gives 0x1|0x8 = 9.
    	int rv=CLOSE_OK;
        try {
	        if (rs==null){
	            rv|=CLOSE_RS_NULL;
	        }
	        else
	        	rs.close();
        } catch(SQLException ex) {
            rv|=CLOSE_RS_ERR;            	
		}
		try {
	        if (st==null){
	            rv|=CLOSE_ST_NULL;
	        }
	        else
	        	st.close();
        } catch(SQLException ex) {
            rv|=CLOSE_ST_ERR;            	
		}
		return rv;
        
    }

    
    /**
     * Flag di avvenuta chiusura con <code>DBUtils.close()</code>. Se pari a 0, nessun errore verificato
     */
    public static final int CLOSE_OK = 0x0;

    /**
     * Flag di avvenuta chiusura con <code>DBUtils.close()</code>. Bit meno significativo: il ResultSet passato 
     * alla funzione era <code>null</code>
     */
    public static final int CLOSE_RS_NULL = 0x1;
    
    /**
     * Flag di avvenuta chiusura con <code>DBUtils.close()</code>. Secondo bit meno significativo: avvenuto 
     * errore in chiusura del ResultSet
     */
    public static final int CLOSE_RS_ERR = 0x2;
    
    /**
     * Flag di avvenuta chiusura con <code>DBUtils.close()</code>. Terzo bit meno significativo: lo statement 
     * passato alla funzione era <code>null</code>
     */
    public static final int CLOSE_ST_NULL = 0x4;
    
    /**
     * Flag di avvenuta chiusura con <code>DBUtils.close()</code>. Quarto bit meno significativo: avvenuto 
     * errore in chiusura dello statement
     */
    public static final int CLOSE_ST_ERR = 0x8;
    
    /**
     * Come execute, ma senza throw sulle eccezioni
     * @param con 
     * @param stmt 
     * @param autoCommit 
     * @return
     */
    public static int executeSilent(Connection con, String stmt, boolean autoCommit) {
		// -1 signals failure; successful update counts are never negative.
		try {
			return _execute(con, stmt, autoCommit);
		}
		catch (Throwable t) {
	    	Log.error(t);
	    	return -1;
	    }
	}

    /**
     * Esegue uno statement 
     * 
     * @param con 
     * @param stmt 
     * @param autoCommit 
     * @return
     */
    public static int execute(Connection con, String stmt, boolean autoCommit) {
    	// Every Throwable, Errors included, comes back as CSWrappedException carrying the
    	// statement text.
    	try {
    		return _execute(con, stmt, autoCommit);
    	}catch (Throwable t){
    		throw new CSWrappedException("Errore in sql: "+stmt,t);
    	}
    }

    /**
     * With autoCommit true, this method commits on success and rolls back on failure; with false,
     * the caller owns the transaction. A rollback error is only logged, so the original failure is
     * the one rethrown.
     */
    private static int _execute(Connection con, String stmt, boolean autoCommit) throws Throwable {
    	PreparedStatement pst = null;
		try {
			try {
				pst = _getPS(con, stmt);
				int rv = pst.executeUpdate();
				if (autoCommit)
					con.commit();
				return rv;
			}
			catch (Throwable t) {
				if (autoCommit) {
					try {
						con.rollback();
					}
					catch (SQLException e) {
						Log.error(e);
					}
				}
				throw t;
			}
		}
		finally {
			close(null, pst);
		}
		
	}
    

}
