/*
 * Maps one row of t_campo_stat, keyed by the integer c_id_campo, to an object that loads, checks
 * and saves it. init reads the row, marks the object for insert when none exists or for update
 * when one does, and fills both the current fields and the _prev_ copies. The msg handlers apply
 * or validate the three actions against the stato value, using the tables built by setState.
 * write_db then calls reset to prepare an INSERT, or a locking SELECT plus a matching UPDATE,
 * binds all fields through setData and closes the statements.
 */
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
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 * model per la gestione della tabella "t_campo_stat".
 */
public class campi_statistiche extends CSModelProcess {

	Connection con = null;
	CSSession session = null;

	PreparedStatement singleSelect = null,
		singleInsert = null,
		cursorUpdate;
	static ResultSet srs;
	static CSModelProcess current;

	Statement cursorSelect;
	PreparedStatement updateSelect;
	ResultSet updateSelect_rs;

	/**
	 * Set by init when the requested key is 0; it forces error code 0 in the msg checks, and
	 * values_key_null collects those key values for the exception.
	 */
	boolean key_null = false;
	String values_key_null = "";

	/**
	 * Snapshot of the values as read by getData, kept apart from the editable fields below.
	 */
	String _prev_id_event,
			_prev_e_id_statistica,
			_prev_c_nome_campo,
			_prev_c_label,
			_prev_c_fl_filtro,
			_prev_c_val_filtro,
			_prev_c_fl_stampa,
			_prev_c_tp_codifica,
			_prev_c_allinea;
	Date _prev_dt_cancel;
	short _prev_stato,
			_prev_c_ordine,
			_prev_c_ord_stampa,
			_prev_c_ord_raggruppa,
			_prev_c_lunghezza;
	int _prev_c_id_campo;

	String msgName, id_event;
	/**
	 * A row that init does not find keeps -1, which setState admits only for p_def_campo_stat.
	 */
	short stato = -1;
	int c_id_campo;
	String e_id_statistica,
		c_nome_campo,
		c_label,
		c_fl_filtro,
		c_val_filtro,
		c_fl_stampa,
		c_tp_codifica,
		c_allinea;
	Date dt_cancel;
	short c_ordine,
			c_ord_stampa,
			c_ord_raggruppa,
			c_lunghezza;
	/**
	 * Key as read from the database row by getKey; equalKey compares it with c_id_campo.
	 */
	int dbIdCampo;

public campi_statistiche(Connection con) {
	this.con=con;
}

public campi_statistiche(CSSession session) {
	this.session=session;
	this.con=session.getConnection();
}

/**
* Prepara l'entità al cursore della tabella fisica "t_campo_stat"
* in lettura per la chiave specificata.
*/
public void init(int idCampo) {
	singleSelect = null;
	cursorUpdate = null;
	singleInsert = null;
	try {
		singleSelect = con.prepareStatement("SELECT * FROM t_campo_stat WHERE c_id_campo = ? ");
	} catch (SQLException ex) {
		CSFintoServerSelect.checkSQLException(ex);
	}
	try {
		// The key is stored before setSelectKey, because that method binds c_id_campo to the
		// statement's single parameter.
		c_id_campo=idCampo; if (idCampo == 0) {key_null = true; values_key_null = values_key_null+c_id_campo+" ";}
		setSelectKey(singleSelect);
		ResultSet rs = singleSelect.executeQuery();
		// No row means a new record; a found row must go through getKey before getData, because
		// getData copies its key from dbIdCampo.
		if (!rs.next()) inserted_flag=true;
		else {getKey(rs);getData(rs);updated_flag = true;}
		CSUtility.close(rs,null);
	} catch (SQLException ex) {
		CSFintoServerSelect.checkSQLException(ex);
	} catch (Exception ex) {Log.error(ex);}
}
/**
 * With insert false, this locks the existing row and builds an UPDATE aimed at that same row, with
 * syntax picked from the provider's database type code.
 */
public void reset(boolean insert, int idCampo) {
	try {
		if (insert) {
			singleInsert = con.prepareStatement("INSERT INTO t_campo_stat (id_event, stato, c_id_campo, e_id_statistica, c_nome_campo, c_label, c_fl_filtro, c_val_filtro, c_fl_stampa, c_tp_codifica, c_ordine, c_ord_stampa, c_ord_raggruppa, c_lunghezza, c_allinea, dt_cancel) VALUES(? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,?)");
		} else {
			CSDbProvider dbProvider=(session==null)?CSFintoServerSelect.dbProvider:session.getContext().getDbProvider();
			String dbt=dbProvider.getDbType();
			String sql="SELECT t1.*" +
					(dbt.equalsIgnoreCase("O")?", ROWID":"") +
					" FROM t_campo_stat t1"+
					(dbt.equalsIgnoreCase("Q")?" WITH (ROWLOCK)":"")+
					" WHERE c_id_campo = "+ CSUtility.sqlmake(idCampo);
			// Type "Q" gets no FOR UPDATE, using WITH (ROWLOCK) instead; "M" gets FOR UPDATE with
			// no column list, and "F" also appends WITH LOCK.
			if(!dbt.equalsIgnoreCase("Q")) {
				sql+=" FOR UPDATE";
				if (!dbt.equalsIgnoreCase("M"))
					sql+=" OF id_event, stato, c_id_campo, e_id_statistica, c_nome_campo, c_label, c_fl_filtro, c_val_filtro, c_fl_stampa, c_tp_codifica, c_ordine, c_ord_stampa, c_ord_raggruppa, c_lunghezza, c_allinea, dt_cancel"+(dbt.equalsIgnoreCase("F")?" WITH LOCK":"");
			}
			updateSelect=CSUtility.getPS(con, sql);
			// These types target the row by cursor name in the UPDATE, so the cursor is named
			// before the query runs.
			if((dbt.equalsIgnoreCase("S") || dbt.equalsIgnoreCase("S6"))||dbt.equalsIgnoreCase("Q"))
				updateSelect.setCursorName(CSUtility.nextCursorName());
			updateSelect_rs=updateSelect.executeQuery();
			String oracle_rowid=null;
			// The row must be fetched here so that its ROWID, or the cursor position used by WHERE
			// CURRENT OF, is available to the UPDATE.
			if(updateSelect_rs.next()&&dbt.equalsIgnoreCase("O"))
				oracle_rowid=updateSelect_rs.getString("ROWID");
			String upd="UPDATE t_campo_stat";
			if (dbt.equalsIgnoreCase("Q"))
				upd+=" WITH (ROWLOCK)";
			upd+=" SET id_event =?, stato =?, c_id_campo =?, e_id_statistica =?, c_nome_campo =?, c_label =?, c_fl_filtro =?, c_val_filtro =?, c_fl_stampa =?, c_tp_codifica =?, c_ordine =?, c_ord_stampa =?, c_ord_raggruppa =?, c_lunghezza =?, c_allinea =?, dt_cancel =?";
			boolean setWhere=false;
			if(dbt.equalsIgnoreCase("O")) {
				upd+=" WHERE ROWID='" + oracle_rowid + "'";
			} else if(dbt.equalsIgnoreCase("F")||dbt.equalsIgnoreCase("M")) {
				upd+=" WHERE c_id_campo=?";
				setWhere=true;
			} else {
				upd+=" WHERE CURRENT OF " + updateSelect_rs.getCursorName();
			}
			cursorUpdate=con.prepareStatement(upd);
			if(setWhere) {
				cursorUpdate.setInt(17, c_id_campo); 
			}
		}
	} catch(SQLException ex) {
		CSFintoServerSelect.checkSQLException(ex);
	}
}

/**
 * Ottiene l'entità campi_statistiche, corrispondente alla chiave specificata.
 * Equivale al costruttore {@link #campi_statistiche(Connection)}, seguito dal metodo
 * {@link #init(int)}.
 *
 * @param  idCampo valore della chiave della tabella t_campo_stat.
 */
public static campi_statistiche awake(Connection con, int idCampo) {
	campi_statistiche o=new campi_statistiche(con);
	o.init(idCampo);
	return o;
}

public static campi_statistiche awake(CSSession session, int idCampo) {
	campi_statistiche o=new campi_statistiche(session);
	o.init(idCampo);
	return o;
}

/**
 * Closes the shared static result set only when current is set, and clears current first.
 */
public static void closeCursor() {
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

/**
 * Reads the key from result column 3; getData skips that same position, so both methods depend on
 * this column order.
 */
public void getKey(ResultSet rs) throws SQLException {
	int i = 3; 
	dbIdCampo=rs.getInt(i++);
}

public void setSelectKey(PreparedStatement st) throws SQLException {
	int i = 1; 
	st.setInt(i++, c_id_campo);
}

public void setDeleteKey(PreparedStatement st) throws SQLException {
	int i = 1; 
	st.setInt(i++, c_id_campo);
}

/**
 * Binds 16 parameters in the column order shared by the INSERT and the UPDATE SET list, so a new
 * column must be added at the same position in both SQL texts and here.
 */
public void setData(PreparedStatement st) throws SQLException {
	String logKey="";
	int i = 1;
		logKey+=CSLog.toNullString(c_id_campo);
		// With no session the user id comes from the project option session.userid, and 0 is used
		// when that option gives no number.
		int userId=(session==null)?
			DBUtils.intValue(CSUtility.getProjectOption("session.userid"),0):
			session.getUserId();
		// Builds a 25-character event id: 14 timestamp digits followed by the user id padded with
		// zeros to 11 places, so user 42 gives a suffix of 00000000042.
		id_event = new SimpleDateFormat("yyyyMMddHHmmss'"+CSString.right("00000000000"+userId,11)+"'").format(new java.util.Date());
		st.setString(i++, id_event);
	st.setShort(i++, stato);
	st.setInt(i++, c_id_campo);
		String tmp=CSString.rtrim(e_id_statistica);
		// Strings that are empty after right-trimming are stored as NULL.
		if ((tmp.length() != 0)) st.setString(i++, tmp)
			; else st.setNull(i++, Types.CHAR);
		String tmp1=CSString.rtrim(c_nome_campo);
		if ((tmp1.length() != 0)) st.setString(i++, tmp1)
			; else st.setNull(i++, Types.CHAR);
		String tmp2=CSString.rtrim(c_label);
		if ((tmp2.length() != 0)) st.setString(i++, tmp2)
			; else st.setNull(i++, Types.CHAR);
		String tmp3=CSString.rtrim(c_fl_filtro);
		if ((tmp3.length() != 0)) st.setString(i++, tmp3)
			; else st.setNull(i++, Types.CHAR);
		String tmp4=CSString.rtrim(c_val_filtro);
		if ((tmp4.length() != 0)) st.setString(i++, tmp4)
			; else st.setNull(i++, Types.CHAR);
		String tmp5=CSString.rtrim(c_fl_stampa);
		if ((tmp5.length() != 0)) st.setString(i++, tmp5)
			; else st.setNull(i++, Types.CHAR);
		String tmp6=CSString.rtrim(c_tp_codifica);
		if ((tmp6.length() != 0)) st.setString(i++, tmp6)
			; else st.setNull(i++, Types.CHAR);
	st.setShort(i++, c_ordine);
	st.setShort(i++, c_ord_stampa);
	st.setShort(i++, c_ord_raggruppa);
	st.setShort(i++, c_lunghezza);
		String tmp7=CSString.rtrim(c_allinea);
		if ((tmp7.length() != 0)) st.setString(i++, tmp7)
			; else st.setNull(i++, Types.CHAR);
		// A null date is bound as a typed SQL NULL.
		if (dt_cancel != null) st.setDate(i++, dt_cancel)
			; else st.setNull(i++, Types.DATE);
}

/**
 * Fills each field and its _prev_ copy together; the key comes from dbIdCampo, and the i++ after
 * stato skips column 3.
 */
public void getData(ResultSet rs) throws SQLException {
	int i = 1;
	c_id_campo =_prev_c_id_campo=dbIdCampo;
	id_event =_prev_id_event=rs.getString(i++);
	stato =_prev_stato=rs.getShort(i++);
	i++;
	e_id_statistica =_prev_e_id_statistica=rs.getString(i++);
	c_nome_campo =_prev_c_nome_campo=rs.getString(i++);
	c_label =_prev_c_label=rs.getString(i++);
	c_fl_filtro =_prev_c_fl_filtro=rs.getString(i++);
	c_val_filtro =_prev_c_val_filtro=rs.getString(i++);
	c_fl_stampa =_prev_c_fl_stampa=rs.getString(i++);
	c_tp_codifica =_prev_c_tp_codifica=rs.getString(i++);
	c_ordine =_prev_c_ordine=rs.getShort(i++);
	c_ord_stampa =_prev_c_ord_stampa=rs.getShort(i++);
	c_ord_raggruppa =_prev_c_ord_raggruppa=rs.getShort(i++);
	c_lunghezza =_prev_c_lunghezza=rs.getShort(i++);
	c_allinea =_prev_c_allinea=rs.getString(i++);
	dt_cancel =_prev_dt_cancel=rs.getDate(i++);
}

public boolean equalKey() {
	if (c_id_campo != dbIdCampo) return false;
	return true;
}

/**
 * reset runs first because it creates the statement that setData binds; after a SQL failure the
 * flags are not cleared, and the statements are closed either way.
 */
public void write_db() {
	try {
		reset(inserted_flag, c_id_campo);
		if (inserted_flag) {
			setData(singleInsert);
			singleInsert.executeUpdate();
		} else if (updated_flag) {
			setData(cursorUpdate);
			cursorUpdate.executeUpdate();
		}
		inserted_flag=false; updated_flag=false;
	} catch (SQLException ex) {
		CSFintoServerSelect.checkSQLException(ex);
	} finally {
		close();
	}
	// Closes the locking select's result set, which close() does not handle.
	CSUtility.close(updateSelect_rs,null);
}

public void close() {
	try {
	  if (singleSelect != null) singleSelect.close();
	  if (singleInsert != null) singleInsert.close();
	  if (cursorUpdate != null) cursorUpdate.close();
	  if (updateSelect != null) updateSelect.close();
  } catch (SQLException e) {Log.debug("errore nella chiusura del cursore " + e);}
}

/**
 * Gestisce l'azione <code>p_def_campo_stat</code>.
 */
public void msg(p_def_campo_stat m, boolean u) throws valsavik.generatore.utility.CSJsdEventException {
	if (u) {
		new om003_01(m,this);
		stato=1;msgName="p_def_campo_stat";
	} else {
		if (!CSUtility.IN(stato,(Vector)hash_stati_ammissibili.get("p_def_campo_stat"))) {
			int error_code=0;
			// A loaded row whose stato is -1 and that is marked for update gives code 2; a record
			// that is marked for insert and already has a positive stato gives code 1.
			if (stato>0 && inserted_flag) error_code=1;
			if (stato==-1 && updated_flag) error_code=2;
			if(key_null) error_code=0;
			Log.debug("Violazione di pertinenza di stato in campi_statistiche (p_def_campo_stat) : stato="+stato);
			close();
			// nomi_stati has no entry for -1, so in that case the state name passed is null.
			throw new CSJsdEventException("p_def_campo_stat","campi_statistiche",error_code,values_key_null,stato,(String)nomi_stati.get(new Integer(stato)));
		}
	}

}

/**
 * Gestisce l'azione <code>p_mod_campo_stat</code>.
 */
public void msg(p_mod_campo_stat m, boolean u) throws valsavik.generatore.utility.CSJsdEventException {
	if (u) {
		new om003_02(m,this);
		stato=2;msgName="p_mod_campo_stat";
	} else {
		if (!CSUtility.IN(stato,(Vector)hash_stati_ammissibili.get("p_mod_campo_stat"))) {
			int error_code=0;
			if (stato>0 && inserted_flag) error_code=1;
			if (stato==-1 && updated_flag) error_code=2;
			if(key_null) error_code=0;
			Log.debug("Violazione di pertinenza di stato in campi_statistiche (p_mod_campo_stat) : stato="+stato);
			close();
			throw new CSJsdEventException("p_mod_campo_stat","campi_statistiche",error_code,values_key_null,stato,(String)nomi_stati.get(new Integer(stato)));
		}
	}

}

/**
 * Gestisce l'azione <code>p_can_campo_stat</code>.
 */
public void msg(p_can_campo_stat m, boolean u) throws valsavik.generatore.utility.CSJsdEventException {
	if (u) {
		new om003_03(m,this);
		stato=3;msgName="p_can_campo_stat";
	} else {
		if (!CSUtility.IN(stato,(Vector)hash_stati_ammissibili.get("p_can_campo_stat"))) {
			int error_code=0;
			if (stato>0 && inserted_flag) error_code=1;
			if (stato==-1 && updated_flag) error_code=2;
			if(key_null) error_code=0;
			Log.debug("Violazione di pertinenza di stato in campi_statistiche (p_can_campo_stat) : stato="+stato);
			close();
			throw new CSJsdEventException("p_can_campo_stat","campi_statistiche",error_code,values_key_null,stato,(String)nomi_stati.get(new Integer(stato)));
		}
	}

}

/**
 * Inizializzazione degli stati ammessi e degli stati possibili
 */
static Hashtable hash_stati_ammissibili= new Hashtable();
static Vector nd_stati_ammissibili;
/**
 * Maps stato codes 1 to 3 to their names, used only in the exception message.
 */
static Hashtable nomi_stati=new Hashtable();
static {
	setState();
}
/**
 * nd_stati_ammissibili is reused to build each list, so afterwards it holds the list for
 * p_can_campo_stat; calling this again replaces the existing map entries.
 */
public static void setState() {
	nomi_stati.put(new Integer(1) ,"inserito");
	nomi_stati.put(new Integer(2) ,"modificato");
	nomi_stati.put(new Integer(3) ,"cancellato");
	nd_stati_ammissibili = new Vector();nd_stati_ammissibili.addElement(new Integer(-1));nd_stati_ammissibili.addElement(new Integer(3));
	hash_stati_ammissibili.put("p_def_campo_stat",nd_stati_ammissibili);
	nd_stati_ammissibili = new Vector();nd_stati_ammissibili.addElement(new Integer(1));nd_stati_ammissibili.addElement(new Integer(2));
	hash_stati_ammissibili.put("p_mod_campo_stat",nd_stati_ammissibili);
	nd_stati_ammissibili = new Vector();nd_stati_ammissibili.addElement(new Integer(1));nd_stati_ammissibili.addElement(new Integer(2));
	hash_stati_ammissibili.put("p_can_campo_stat",nd_stati_ammissibili);
}
}
