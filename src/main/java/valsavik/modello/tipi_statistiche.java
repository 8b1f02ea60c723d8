package valsavik.modello;

import valsavik.db.DBUtils;
import valsavik.db.client.CSDbProvider;
import valsavik.db.client.CSFintoServerSelect;
import valsavik.generatore.utility.CSJsdEventException;
import valsavik.generatore.utility.CSModelProcess;
import valsavik.lang.CSString;
import valsavik.log.CSLog;
import valsavik.log.Log;
import valsavik.utility.CSSession;
import valsavik.utility.CSUtility;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Vector;

public class tipi_statistiche extends CSModelProcess {
	//Connessione al database
	Connection con = null;
	//Sessione dell'utente
	CSSession session = null;
	//Oggetti necessari per select, insert, delete, cursor update e scrolling. 
	// Questi oggetti vengono allocati prima di essere utilizzati realmente 
	// (quindi possono essere null in alcuni casi)
	PreparedStatement singleSelect = null, singleInsert = null,  cursorUpdate;
	static ResultSet srs;
	static CSModelProcess current;
	Statement cursorSelect;
	PreparedStatement updateSelect;
	ResultSet updateSelect_rs;
	//Stato della chiave e valori precedenti letti dal database
	boolean key_null = false;
	String values_key_null = "";
	String _prev_id_event;
	short _prev_stato;
	short _prev_t_id_tp_stat;
	String _prev_t_descr_tp_stat;
	String _prev_t_tabelle;
	String _prev_t_join;
	Date _prev_dt_cancel;
	//Variabili contenenti lo stato dell'evento e lo stato corrente accettato in aggiornamento
	String msgName;
	String id_event;
	short stato = -1;
	short t_id_tp_stat;
	String t_descr_tp_stat;
	String t_tabelle;
	String t_join;
	Date dt_cancel;
	//Variabili corrispondenti alla chiave primaria
	short key_0;
	//Tabelle in cui vengono inserite le informazioni sullo stato di dipendenza
	static Hashtable hash_stati_ammissibili = new Hashtable(); 
	static Vector nd_stati_ammissibili;
	static Hashtable nomi_stati = new Hashtable();

		
	static {
		// The state tables are static and are filled once, when the class is loaded.
		setState();
	}
		
	//Costruttore dell'oggetto a partire da una connessione al database
	public tipi_statistiche(Connection con) {
		this.con = con;
	}

	//Costruttore dell'oggetto a partire da una sessione
	public tipi_statistiche(CSSession session) {
		this.session = session;
		this.con = session.getConnection();
	}

	//Inizializza l'oggetto a partire dai valori di chiave passati
	public void init(short idTpStat) {
		singleSelect = cursorUpdate = singleInsert = null;
		try {
			singleSelect = con.prepareStatement("SELECT * FROM t_tp_stat WHERE t_id_tp_stat = ? ");
		}
		catch (SQLException ex) {
			CSFintoServerSelect.checkSQLException(ex);
		}
		try {
			t_id_tp_stat = idTpStat;
			setSelectKey(singleSelect);
			ResultSet rs = singleSelect.executeQuery();
			// No row means the next write is an insert, and a found row means an update. The two
			// flags are never set together here.
			if (!rs.next()) {
				inserted_flag = true;
			}
			else {
				getKey(rs);
				getData(rs);
				updated_flag = true;
			}
			CSUtility.close(rs, null);
		}
		catch (SQLException ex) {
			CSFintoServerSelect.checkSQLException(ex);
		}
		catch (Exception ex) {
			Log.error(ex);
		}
	}
	
	public void reset(boolean inserting, short idTpStat) {
		try {
			//Insert
			if (inserting) {
				singleInsert = con.prepareStatement("INSERT INTO t_tp_stat (id_event, stato, t_id_tp_stat, t_descr_tp_stat, t_tabelle, t_join, dt_cancel) VALUES(? ,? ,? ,? ,? ,? ,?)");
			}
			//Update
			else {
				CSDbProvider dbProvider = session == null ? CSFintoServerSelect.dbProvider : session.getContext().getDbProvider();
				String dbt = dbProvider.getDbType();
				//Creo la stringa che verra` utilizzata per costruire il cursore
				String sql = "SELECT t1.*" + (dbt.equalsIgnoreCase("O") ? ", ROWID" : "") + " FROM t_tp_stat t1" + (dbt.equalsIgnoreCase("Q") ? " WITH (ROWLOCK)" : "") + " WHERE t_id_tp_stat = " + CSUtility.sqlmake(idTpStat);
				// Type Q locks through the ROWLOCK hint instead of FOR UPDATE, type M gets FOR
				// UPDATE without a column list, and type F adds WITH LOCK.
				if (!dbt.equalsIgnoreCase("Q")) {
					sql += " FOR UPDATE";
					if (!dbt.equalsIgnoreCase("M")) {
						sql += " OF id_event, stato, t_id_tp_stat, t_descr_tp_stat, t_tabelle, t_join, dt_cancel" + (dbt.equalsIgnoreCase("F") ? " WITH LOCK" : "");
					}
				}
				//Creo il cursore
				updateSelect = CSUtility.getPS(con, sql);
				// For types S, S6 and Q the cursor is named before execution so that "WHERE
				// CURRENT OF" can refer to it.
				if (dbt.equalsIgnoreCase("S") || dbt.equalsIgnoreCase("S6") || dbt.equalsIgnoreCase("Q"))
					updateSelect.setCursorName(CSUtility.nextCursorName());
				updateSelect_rs = updateSelect.executeQuery();
				//Scrollo il cursore
				String oracle_rowid = null;
				if (updateSelect_rs.next() && dbt.equalsIgnoreCase("O"))
					oracle_rowid = updateSelect_rs.getString("ROWID");
				//Creo la stringa che verra` utilizzata per costruire il cursor update
				String upd = "UPDATE t_tp_stat";
				if (dbt.equalsIgnoreCase("Q"))
					upd += " WITH (ROWLOCK)";
				upd += " SET id_event =?, stato =?, t_id_tp_stat =?, t_descr_tp_stat =?, t_tabelle =?, t_join =?, dt_cancel =?";
				boolean setWhere = false;
				// Type O updates by the ROWID read from the cursor, types F and M by the key, and
				// the others by the cursor position.
				if (dbt.equalsIgnoreCase("O"))
					upd += " WHERE ROWID='"+oracle_rowid+"'";
				else if (dbt.equalsIgnoreCase("F") || dbt.equalsIgnoreCase("M")) {
					upd += " WHERE t_id_tp_stat=?";
					setWhere = true;
				}
				else
					upd += " WHERE CURRENT OF " + updateSelect_rs.getCursorName();
				//Creo il cursor update
				cursorUpdate = con.prepareStatement(upd);
				// Parameter 8 is the key in the WHERE clause, after the seven SET parameters that
				// setData fills.
				if (setWhere)
					cursorUpdate.setShort(8, t_id_tp_stat);
			}
		}
		catch (SQLException ex) {
			CSFintoServerSelect.checkSQLException(ex);
		}
	}

	//Initializzation methods
	public static tipi_statistiche awake(Connection conn, short idTpStat) {
		tipi_statistiche tipi = new tipi_statistiche(conn);
		tipi.init(idTpStat);
		return tipi;
	}

	public static tipi_statistiche awake(CSSession session, short idTpStat) {
		tipi_statistiche tipi = new tipi_statistiche(session);
		tipi.init(idTpStat);
		return tipi;
	}
	
	//Closes the cursor.
	public static void closeCursor() {
		// current acts as the guard, so srs is closed at most once per cursor.
		if (current != null) {
			current = null;
			try {
				srs.close();
			}
			catch (SQLException ex) {
				CSFintoServerSelect.checkSQLException(ex);
			}
		}
	}

	//Gets the keys from the passed result set.
	public void getKey(ResultSet rs) throws SQLException {
		key_0 = rs.getShort(3);
	}

	//Sets the keys in the passed prepared statement for a select operation.
	public void setSelectKey(PreparedStatement st) throws SQLException {
		st.setShort(1, t_id_tp_stat);
	}

	//Sets the keys in the passed prepared statement for a delete operation.
	public void setDeleteKey(PreparedStatement st) throws SQLException {
		st.setShort(1, t_id_tp_stat);
	}

	//Sets the data in the passed prepared statement for a write (insert/update) operation.
	public void setData(PreparedStatement st) throws SQLException {
		String logKey = "";
		logKey += CSLog.toNullString(t_id_tp_stat);
		// Without a session the user id comes from the project option "session.userid", falling
		// back to 0 when it is absent or not numeric.
		int userId = session == null ? DBUtils.intValue(CSUtility.getProjectOption("session.userid"), 0) : session.getUserId();
		// id_event is the 14 timestamp digits followed by the user id left-padded to 11 digits, so
		// user 42 yields the timestamp plus "00000000042", always 25 characters for ids up to 11
		// digits. It is regenerated on every write.
		id_event = new SimpleDateFormat("yyyyMMddHHmmss'"+CSString.right("00000000000"+userId,11)+"'").format(new java.util.Date());
		st.setString(1, id_event);
		st.setShort(2, stato);
		st.setShort(3, t_id_tp_stat);
		// Text columns that are empty after right-trimming are stored as NULL rather than as an
		// empty string.
		String tmp = CSString.rtrim(t_descr_tp_stat);
		if (tmp.length() != 0)
			st.setString(4, tmp);
		else
			st.setNull(4, java.sql.Types.CHAR);
		String tmp1 = CSString.rtrim(t_tabelle);
		if (tmp1.length() != 0)
			st.setString(5, tmp1);
		else
			st.setNull(5, java.sql.Types.CHAR);
		String tmp2 = CSString.rtrim(t_join);
		if (tmp2.length() != 0)
			st.setString(6, tmp2);
		else
			st.setNull(6, java.sql.Types.CHAR);
		if (dt_cancel != null)
			st.setDate(7, dt_cancel);
		else
			st.setNull(7, java.sql.Types.DATE);
	}

	//Gets the data values from the passed result set.
	public void getData(ResultSet rs) throws SQLException {
		// key_0 must already be set by getKey, so getKey has to run before getData.
		t_id_tp_stat = _prev_t_id_tp_stat = key_0;
		id_event = _prev_id_event = rs.getString(1);
		stato = _prev_stato = rs.getShort(2);
		t_descr_tp_stat = _prev_t_descr_tp_stat = rs.getString(4);
		t_tabelle = _prev_t_tabelle = rs.getString(5);
		t_join = _prev_t_join = rs.getString(6);
		dt_cancel = _prev_dt_cancel = rs.getDate(7);
	}

	/**
	 * True only when the key currently set matches the key read from the database.
	 */
	public boolean equalKey() {
		if (t_id_tp_stat != key_0)
			return false;
		return true;
	}

	//Execute database write.
	public void write_db() {
		try {
			// The statement is prepared to match the flag set by init: an insert when no row was
			// found, otherwise a locked cursor update.
			reset(inserted_flag, t_id_tp_stat);
			if (inserted_flag) {
				setData(singleInsert);
				singleInsert.executeUpdate();
			}
			else if (updated_flag) {
				setData(cursorUpdate);
				cursorUpdate.executeUpdate();
			}
			// Clearing both flags makes a second write_db call with no new init write nothing.
			inserted_flag = updated_flag = false;
		}
		catch(SQLException ex)  {
			CSFintoServerSelect.checkSQLException(ex);
		}
		finally {
			// The cursor result set and the statements are closed even when the write threw.
			CSUtility.close (updateSelect_rs, null);
			close();
		}
	}

	//Closes the prepared statements.
	public void close() {		
		try {
			if (singleSelect != null)
				singleSelect.close();
			if (singleInsert != null)
				singleInsert.close();
			if (cursorUpdate != null)
				cursorUpdate.close();
			if (updateSelect != null)
				updateSelect.close();
		}
		catch (SQLException e) {
			Log.debug("errore nella chiusura del cursore "+ e);
		}
	}

	public void msg (p_def_tipo_stat messaggio, boolean update) throws CSJsdEventException {
		if (update) {
			new om001_01 (messaggio, this);
			// stato is set after the handler runs, so the handler still sees the previous state.
			stato = 1;
			msgName = "p_def_tipo_stat";
		}
		else {
			// With update false the handler is not run; the current stato is only checked against
			// the states admissible for this message.
			if (!CSUtility.IN (stato, (Vector) hash_stati_ammissibili.get ("p_def_tipo_stat"))) {
				int error_code = 0;
				// Code 1 means a row already exists (stato > 0) on an insert, and code 2 means no
				// row was read (stato -1) on an update. key_null is checked last, so it forces 0
				// over both.
				if (stato > 0 && inserted_flag) {
					error_code = 1;
				}
				if (stato == -1 && updated_flag) {
					error_code = 2;
				}
				if (key_null) {
					error_code = 0;
				}
				Log.debug ("Violazione di pertinenza di stato in tipi_statistiche (p_def_tipo_stat) : stato="+stato);
				//Chiusura del cursore
				close();
				// nomi_stati has no entry for -1, so the state name passed here is null in that
				// case.
				throw new CSJsdEventException ("p_def_tipo_stat", "tipi_statistiche", error_code, values_key_null, stato, (String) nomi_stati.get(new Integer(stato)));
			}
		}
	}
		
	public void msg (p_mod_tipo_stat messaggio, boolean update) throws CSJsdEventException {
		if (update) {
			new om001_02 (messaggio, this);
			stato = 2;
			msgName = "p_mod_tipo_stat";
		}
		else {
			if (!CSUtility.IN (stato, (Vector) hash_stati_ammissibili.get ("p_mod_tipo_stat"))) {
				int error_code = 0;
				if (stato > 0 && inserted_flag) {
					error_code = 1;
				}
				if (stato == -1 && updated_flag) {
					error_code = 2;
				}
				if (key_null) {
					error_code = 0;
				}
				Log.debug ("Violazione di pertinenza di stato in tipi_statistiche (p_mod_tipo_stat) : stato="+stato);
				//Chiusura del cursore
				close();
				throw new CSJsdEventException ("p_mod_tipo_stat", "tipi_statistiche", error_code, values_key_null, stato, (String) nomi_stati.get(new Integer(stato)));
			}
		}
	}
		
	public void msg (p_can_tipo_stat messaggio, boolean update) throws CSJsdEventException {
		if (update) {
			new om001_03 (messaggio, this);
			stato = 3;
			msgName = "p_can_tipo_stat";
		}
		else {
			if (!CSUtility.IN (stato, (Vector) hash_stati_ammissibili.get ("p_can_tipo_stat"))) {
				int error_code = 0;
				if (stato > 0 && inserted_flag) {
					error_code = 1;
				}
				if (stato == -1 && updated_flag) {
					error_code = 2;
				}
				if (key_null) {
					error_code = 0;
				}
				Log.debug ("Violazione di pertinenza di stato in tipi_statistiche (p_can_tipo_stat) : stato="+stato);
				//Chiusura del cursore
				close();
				throw new CSJsdEventException ("p_can_tipo_stat", "tipi_statistiche", error_code, values_key_null, stato, (String) nomi_stati.get(new Integer(stato)));
			}
		}
	}
		
	/**
	 * Admissible states: p_def_tipo_stat is accepted only from -1 (no row) or 3 (cancelled), while
	 * p_mod_tipo_stat and p_can_tipo_stat are accepted only from 1 or 2.
	 */
	public static void setState() {
		nomi_stati.put (new Integer(1), "inserito");
		nomi_stati.put (new Integer(2), "modificato");
		nomi_stati.put (new Integer(3), "cancellato");
		
		//Insiemi inseriti nella tabella per il messaggio p_def_tipo_stat
		nd_stati_ammissibili = new Vector();
		nd_stati_ammissibili.addElement(new Integer(-1));
		nd_stati_ammissibili.addElement(new Integer(3));
		
		hash_stati_ammissibili.put("p_def_tipo_stat", nd_stati_ammissibili);
		//Insiemi inseriti nella tabella per il messaggio p_mod_tipo_stat
		nd_stati_ammissibili = new Vector();
		nd_stati_ammissibili.addElement(new Integer(1));
		nd_stati_ammissibili.addElement(new Integer(2));
		
		hash_stati_ammissibili.put("p_mod_tipo_stat", nd_stati_ammissibili);
		//Insiemi inseriti nella tabella per il messaggio p_can_tipo_stat
		nd_stati_ammissibili = new Vector();
		nd_stati_ammissibili.addElement(new Integer(1));
		nd_stati_ammissibili.addElement(new Integer(2));
		
		hash_stati_ammissibili.put("p_can_tipo_stat", nd_stati_ammissibili);
	}
}
