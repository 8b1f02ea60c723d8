/*
 * Keeps one row of table t_elenco_stat, keyed by e_id_statistica, in step with messages applied to
 * it. awake or init looks the key up: a missing row sets inserted_flag, and a found row is copied
 * into the fields and sets updated_flag. Each msg overload either checks that the current stato is
 * admissible for its message, throwing CSJsdEventException if not, or copies the message through
 * an om002_xx class and sets stato to that message's code. write_db then prepares statements with
 * reset, binds all eleven columns with setData, runs an INSERT or a locking SELECT plus UPDATE,
 * and closes everything.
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

public class elenco_statistiche extends CSModelProcess {
  Connection con = null;
  CSSession session = null;
  PreparedStatement singleSelect = null;
  PreparedStatement singleInsert = null;
  PreparedStatement cursorUpdate;
  /**
   * Static, so shared by every instance; closeCursor touches srs only while current is non-null.
   */
  static ResultSet srs;
  static CSModelProcess current;
  Statement cursorSelect;
  PreparedStatement updateSelect;
  ResultSet updateSelect_rs;
  /**
   * Set by init when the key is null or empty; values_key_null is passed as the key text of every
   * CSJsdEventException thrown by msg.
   */
  boolean key_null = false;
  String values_key_null = "";
  /**
   * The _prev_ fields are a snapshot filled by getData at the same moment as the working fields;
   * setData binds only the working fields.
   */
  String _prev_id_event;
  short _prev_stato;
  String _prev_e_id_statistica;
  short _prev_t_id_tp_stat;
  String _prev_e_descr_stat;
  String _prev_e_tp_output;
  String _prev_e_condizioni;
  String _prev_e_nome_file;
  String _prev_e_programma;
  String _prev_e_fl_doppioni;
  Date _prev_dt_cancel;
  String msgName;
  String id_event;
  /**
   * -1 means no state has been loaded or applied; of the four messages, only p_def_elenco_stat
   * admits -1.
   */
  short stato = -1;
  String e_id_statistica;
  short t_id_tp_stat;
  String e_descr_stat;
  String e_tp_output;
  String e_condizioni;
  String e_nome_file;
  String e_programma;
  String e_fl_doppioni;
  Date dt_cancel;
  /**
   * Raw key read by getKey; getData copies it into e_id_statistica, and equalKey compares against
   * it.
   */
  String key_0;
  /**
   * Maps a message name to a Vector of admissible Integer state codes; nomi_stati maps a state
   * code to its name. Both are filled once, at class load.
   */
  static Hashtable hash_stati_ammissibili = new Hashtable();
  static Vector nd_stati_ammissibili;
  static Hashtable nomi_stati = new Hashtable();

  static {
    // Runs at class load, so both static maps are ready before any msg call checks states.
    setState();
  }

  /**
   * Without a session, reset takes the database type from CSFintoServerSelect.dbProvider and
   * setData takes the user id from the project option.
   */
  public elenco_statistiche(Connection con) {
    this.con = con;
  }


  public elenco_statistiche(CSSession session) {
    this.session = session;
    con = session.getConnection();
  }


  /**
   * Loads the row for idStatistica into this object and decides whether write_db will insert or
   * update.
   */
  public void init(String idStatistica) {
    singleSelect = null;
    cursorUpdate = null;
    singleInsert = null;
    try {
      singleSelect = con.prepareStatement("SELECT * FROM t_elenco_stat WHERE e_id_statistica = ? ");
    } catch (SQLException ex) {
      CSFintoServerSelect.checkSQLException(ex);
    }
    try {
      e_id_statistica = idStatistica;
      // awake rejects null or empty keys, so only direct callers of init reach this branch.
      if (idStatistica == null || idStatistica.length() == 0) {
        key_null = true;
        values_key_null = values_key_null + e_id_statistica + " ";
      }
      setSelectKey(singleSelect);
      ResultSet rs = singleSelect.executeQuery();
      // No row means a new record, so write_db will take the INSERT path.
      if (!rs.next()) {
        inserted_flag = true;
      }
      else {
        // getKey must come first, because getData dereferences key_0.
        getKey(rs);
        getData(rs);
        updated_flag = true;
      }
      CSUtility.close(rs, null);
    } catch (SQLException ex1) {
      CSFintoServerSelect.checkSQLException(ex1);
    } catch (Exception ex2) {
      Log.error(ex2);
    }
  }

  /**
   * nuovo=true only prepares the INSERT. Otherwise it builds a row-locking SELECT for the key and
   * an UPDATE aimed at that row, shaped by the database type code.
   */
  public void reset(boolean nuovo, String idStatistica) {
    try {
      if (nuovo) {
        singleInsert = con.prepareStatement("INSERT INTO t_elenco_stat (id_event, stato, e_id_statistica, t_id_tp_stat, e_descr_stat, e_tp_output, e_condizioni, e_nome_file, e_programma, e_fl_doppioni, dt_cancel) VALUES(? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,?)");
      }
      else {
        // The type code comes from the session's context when one exists, or else from the shared
        // provider.
        CSDbProvider dbProvider = session == null ? CSFintoServerSelect.dbProvider : session.getContext().getDbProvider();
        String dbt = dbProvider.getDbType();
        // Example for code "F": SELECT t1.* FROM t_elenco_stat t1 WHERE e_id_statistica = <key>
        // FOR UPDATE OF <all eleven columns> WITH LOCK. Code "M" stops after FOR UPDATE. Code "Q"
        // gets WITH (ROWLOCK) and no FOR UPDATE.
        String sql = "SELECT t1.*" + (dbt.equalsIgnoreCase("O") ? ", ROWID" : "") + " FROM t_elenco_stat t1" + (dbt.equalsIgnoreCase("Q") ? " WITH (ROWLOCK)" : "") + " WHERE e_id_statistica = " + CSUtility.sqlmake(idStatistica);
        if (!dbt.equalsIgnoreCase("Q")) {
          sql += " FOR UPDATE";
          if (!dbt.equalsIgnoreCase("M")) {
            sql += " OF id_event, stato, e_id_statistica, t_id_tp_stat, e_descr_stat, e_tp_output, e_condizioni, e_nome_file, e_programma, e_fl_doppioni, dt_cancel" + (dbt.equalsIgnoreCase("F") ? " WITH LOCK" : "");
          }
        }
        updateSelect = CSUtility.getPS(con, sql);
        // These codes get an explicit cursor name because their UPDATE below uses WHERE CURRENT OF
        // that name.
        if (dbt.equalsIgnoreCase("S") || dbt.equalsIgnoreCase("S6") || dbt.equalsIgnoreCase("Q")) {
          updateSelect.setCursorName(CSUtility.nextCursorName());
        }
        updateSelect_rs = updateSelect.executeQuery();
        String oracle_rowid = null;
        // Moving onto the row positions the cursor for WHERE CURRENT OF and lets "O" read ROWID.
        // The result set stays open until write_db has run the UPDATE.
        if (updateSelect_rs.next()) {
          if (dbt.equalsIgnoreCase("O")) {
            oracle_rowid = updateSelect_rs.getString("ROWID");
          }
        }
        String upd = "UPDATE t_elenco_stat";
        if (dbt.equalsIgnoreCase("Q")) {
          upd += " WITH (ROWLOCK)";
        }
        upd += " SET id_event =?, stato =?, e_id_statistica =?, t_id_tp_stat =?, e_descr_stat =?, e_tp_output =?, e_condizioni =?, e_nome_file =?, e_programma =?, e_fl_doppioni =?, dt_cancel =?";
        boolean setWhere = false;
        // Picks how the UPDATE finds the locked row: by ROWID for "O", by key for "F" and "M", by
        // current cursor position for every other code.
        if (dbt.equalsIgnoreCase("O")) {
          upd += " WHERE ROWID='" + oracle_rowid + "'";
        }
        else if (dbt.equalsIgnoreCase("F") || dbt.equalsIgnoreCase("M")) {
          upd += " WHERE e_id_statistica=?";
          setWhere = true;
        }
        else {
          upd += " WHERE CURRENT OF " + updateSelect_rs.getCursorName();
        }
        cursorUpdate = con.prepareStatement(upd);
        if (setWhere) {
          // Placeholder 12 follows the eleven SET placeholders and is bound here, because setData
          // binds only 1 to 11. It takes e_id_statistica as it stands when reset runs.
          cursorUpdate.setString(12, e_id_statistica);
        }
      }

    } catch (SQLException ex) {
      CSFintoServerSelect.checkSQLException(ex);
    }

  }

  /**
   * Rejects a null or empty key before any query runs, then loads the row through init. The
   * session overload below works the same way.
   */
  public static elenco_statistiche awake(Connection connection, String idStatistica) {
    if (idStatistica == null || idStatistica.length() == 0) {
      throw new NullPointerException("Chiave nulla nell'entit\u00E0 elenco_statistiche");
    }
    elenco_statistiche o = new elenco_statistiche(connection);
    o.init(idStatistica);
    return o;
  }

  public static elenco_statistiche awake(CSSession session, String idStatistica) {
    if (idStatistica == null || idStatistica.length() == 0) {
      throw new NullPointerException("Chiave nulla nell'entit\u00E0 elenco_statistiche");
    }
    elenco_statistiche o = new elenco_statistiche(session);
    o.init(idStatistica);
    return o;
  }


  /**
   * current is cleared before srs is closed, so a second call does nothing.
   */
  public static void closeCursor() {
    if (current != null) {
      current = null;
      try {
        srs.close();
      } catch (SQLException ex) {
        CSFintoServerSelect.checkSQLException(ex);
      }
    }
  }



  public void getKey(ResultSet rs) throws SQLException {
    // Position 3 is e_id_statistica in the table's column order, the same order the INSERT lists.
    key_0 = rs.getString(3);
  }

  public void setSelectKey(PreparedStatement st) throws SQLException {
    st.setString(1, e_id_statistica);
  }

  public void setDeleteKey(PreparedStatement st) throws SQLException {
    st.setString(1, e_id_statistica);
  }

  /**
   * Binds all eleven columns in INSERT/SET order onto either the insert or the update statement.
   * It first regenerates id_event, replacing any value an om002_xx class copied in.
   */
  public void setData(PreparedStatement st) throws SQLException {
    String logKey = "";
    logKey += CSLog.toNullString(e_id_statistica);
    // The session's user id, or else the "session.userid" project option, which falls back to 0.
    int userId = session == null ? DBUtils.intValue(CSUtility.getProjectOption("session.userid"), 0) : session.getUserId();
    // The user id is joined to eleven leading zeros, cut with CSString.right to 11 characters and
    // quoted, so SimpleDateFormat prints it literally after the 14-digit timestamp. For user 42,
    // the date digits are followed by "00000000042".
    id_event =
        new SimpleDateFormat("yyyyMMddHHmmss'" + CSString.right("00000000000" + userId, 11) + "'").format(new java.util.Date());
    st.setString(1, id_event);
    // stato is always bound, even -1. Text columns that are empty after rtrim become NULL, a
    // t_id_tp_stat of 0 becomes NULL, and a null dt_cancel becomes NULL.
    st.setShort(2, stato);
    String tmp = CSString.rtrim(e_id_statistica);
    if (tmp.length() != 0) {
      st.setString(3, tmp);
    }
    else {
      st.setNull(3, Types.CHAR);
    }
    if (t_id_tp_stat != 0) {
      st.setShort(4, t_id_tp_stat);
    }
    else {
      st.setNull(4, Types.SMALLINT);
    }
    String tmp1 = CSString.rtrim(e_descr_stat);
    if (tmp1.length() != 0) {
      st.setString(5, tmp1);
    }
    else {
      st.setNull(5, Types.CHAR);
    }
    String tmp2 = CSString.rtrim(e_tp_output);
    if (tmp2.length() != 0) {
      st.setString(6, tmp2);
    }
    else {
      st.setNull(6, Types.CHAR);
    }
    String tmp3 = CSString.rtrim(e_condizioni);
    if (tmp3.length() != 0) {
      st.setString(7, tmp3);
    }
    else {
      st.setNull(7, Types.CHAR);
    }
    String tmp4 = CSString.rtrim(e_nome_file);
    if (tmp4.length() != 0) {
      st.setString(8, tmp4);
    }
    else {
      st.setNull(8, Types.CHAR);
    }
    String tmp5 = CSString.rtrim(e_programma);
    if (tmp5.length() != 0) {
      st.setString(9, tmp5);
    }
    else {
      st.setNull(9, Types.CHAR);
    }
    String tmp6 = CSString.rtrim(e_fl_doppioni);
    if (tmp6.length() != 0) {
      st.setString(10, tmp6);
    }
    else {
      st.setNull(10, Types.CHAR);
    }
    if (dt_cancel != null) {
      st.setDate(11, dt_cancel);
    }
    else {
      st.setNull(11, Types.DATE);
    }
  }

  /**
   * Reads by position, so it relies on SELECT * returning columns in the same order as the INSERT
   * list.
   */
  public void getData(ResultSet rs) throws SQLException {
    e_id_statistica = _prev_e_id_statistica = key_0.toString();
    id_event = _prev_id_event = rs.getString(1);
    stato = _prev_stato = rs.getShort(2);
    t_id_tp_stat = _prev_t_id_tp_stat = rs.getShort(4);
    e_descr_stat = _prev_e_descr_stat = rs.getString(5);
    e_tp_output = _prev_e_tp_output = rs.getString(6);
    e_condizioni = _prev_e_condizioni = rs.getString(7);
    e_nome_file = _prev_e_nome_file = rs.getString(8);
    e_programma = _prev_e_programma = rs.getString(9);
    e_fl_doppioni = _prev_e_fl_doppioni = rs.getString(10);
    dt_cancel = _prev_dt_cancel = rs.getDate(11);
  }

  /**
   * Throws NullPointerException if e_id_statistica is null.
   */
  public boolean equalKey() {
    if (! (e_id_statistica.equals(key_0))) {
      return false;
    }
    else {
      return true;
    }
  }

  /**
   * Call after init and any msg calls. The branch is chosen by the flags init set.
   */
  public void write_db() {
    try {
      // Statements must be prepared here, before setData binds them. On the update path this also
      // takes the row lock.
      reset(inserted_flag,e_id_statistica);
      if (inserted_flag) {
        setData(singleInsert);
        singleInsert.executeUpdate();
      }
      else if (updated_flag) {
        setData(cursorUpdate);
        cursorUpdate.executeUpdate();
      }
      // The flags are cleared only on success. After an SQLException they stay set, so a later
      // write_db repeats the same branch.
      close();
      inserted_flag = false;
      updated_flag = false;
    } catch (SQLException ex) {
      close();
      CSFintoServerSelect.checkSQLException(ex);
    }
    // Runs on both success and failure, releasing the locking SELECT's result set after the UPDATE
    // that needed its cursor.
    CSUtility.close(updateSelect_rs, null);
  }

  /**
   * Closes every statement that was prepared. A failure is only logged at debug level.
   */
  public void close() {
    try {
      if (singleSelect != null) {
        singleSelect.close();
      }
      if (singleInsert != null) {
        singleInsert.close();
      }
      if (cursorUpdate != null) {
        cursorUpdate.close();
      }
      if (updateSelect != null) {
        updateSelect.close();
      }
    }
    catch(SQLException e) {
      Log.debug("errore nella chiusura del cursore " + e);
    }
  }


  /**
   * With esegui true, applies the message through om002_01 and sets stato to 1 with no check. With
   * esegui false, only validates: states -1 and 3 are admissible.
   */
  public void msg(p_def_elenco_stat messaggio,boolean esegui) throws CSJsdEventException  {
    if (esegui) {
      new om002_01(messaggio, this);
      stato = 1;
      msgName = "p_def_elenco_stat";
    }
    else {

      if (!CSUtility.IN(stato,
           (Vector)hash_stati_ammissibili.get("p_def_elenco_stat"))) {
        int error_code = 0;

        // Example: after an applied p_def_elenco_stat on a new record, stato is 1 and
        // inserted_flag is set, so a second check gives error_code 1. A loaded row whose stato is
        // -1, checked against p_mod_elenco_stat, gives error_code 2.
        if (stato > 0 &&
            inserted_flag) {
          error_code = 1;
        }

        if (stato == -1 &&
            updated_flag) {
          error_code = 2;
        }

        // A null or empty key overrides the code above and forces 0.
        if (key_null) {
          error_code = 0;
        }

        Log.debug(
            "Violazione di pertinenza di stato in elenco_statistiche (p_def_elenco_stat) : stato=" +
              (stato));
        close();
        // nomi_stati has no entry for -1, so the state name passed is null in that case.
        throw new valsavik.generatore.utility.
            CSJsdEventException("p_def_elenco_stat",
                             "elenco_statistiche",error_code,
                             values_key_null,
                             stato,
                             (String)nomi_stati.get(Integer.valueOf(stato)));

      }
    }
  }
  /**
   * Same check-or-apply pattern: om002_02 copies the message and stato becomes 2; admissible
   * states are 1, 2 and 4.
   */
  public void msg(p_mod_elenco_stat messaggio,boolean esegui) throws CSJsdEventException  {
    if (esegui) {
      new om002_02(messaggio, this);
      stato = 2;
      msgName = "p_mod_elenco_stat";
    }
    else {

      if (!CSUtility.IN(stato,
           (Vector)hash_stati_ammissibili.get("p_mod_elenco_stat"))) {
        int error_code = 0;

        if (stato > 0 &&
            inserted_flag) {
          error_code = 1;
        }

        if (stato == -1 &&
            updated_flag) {
          error_code = 2;
        }

        if (key_null) {
          error_code = 0;
        }

        Log.debug(
            "Violazione di pertinenza di stato in elenco_statistiche (p_mod_elenco_stat) : stato=" +
              (stato));
        close();
        throw new valsavik.generatore.utility.
            CSJsdEventException("p_mod_elenco_stat",
                             "elenco_statistiche",error_code,
                             values_key_null,
                             stato,
                             (String)nomi_stati.get(Integer.valueOf(stato)));

      }
    }
  }
  /**
   * Applies through om002_04 and sets stato to 4; admissible states are 1, 2 and 4.
   */
  public void msg(p_mod_cond_agg messaggio,boolean esegui) throws CSJsdEventException  {
    if (esegui) {
      new om002_04(messaggio, this);
      stato = 4;
      msgName = "p_mod_cond_agg";
    }
    else {

      if (!CSUtility.IN(stato,
           (Vector)hash_stati_ammissibili.get("p_mod_cond_agg"))) {
        int error_code = 0;

        if (stato > 0 &&
            inserted_flag) {
          error_code = 1;
        }

        if (stato == -1 &&
            updated_flag) {
          error_code = 2;
        }

        if (key_null) {
          error_code = 0;
        }

        Log.debug(
            "Violazione di pertinenza di stato in elenco_statistiche (p_mod_cond_agg) : stato=" +
              (stato));
        close();
        throw new valsavik.generatore.utility.
            CSJsdEventException("p_mod_cond_agg",
                             "elenco_statistiche",error_code,
                             values_key_null,
                             stato,
                             (String)nomi_stati.get(Integer.valueOf(stato)));

      }
    }
  }
  /**
   * Applies through om002_03 and sets stato to 3; admissible states are 1, 2 and 4, so
   * p_def_elenco_stat becomes admissible again only after this one.
   */
  public void msg(p_can_elenco_stat messaggio,boolean esegui) throws CSJsdEventException  {
    if (esegui) {
      new om002_03(messaggio, this);
      stato = 3;
      msgName = "p_can_elenco_stat";
    }
    else {

      if (!CSUtility.IN(stato,
           (Vector)hash_stati_ammissibili.get("p_can_elenco_stat"))) {
        int error_code = 0;

        if (stato > 0 &&
            inserted_flag) {
          error_code = 1;
        }

        if (stato == -1 &&
            updated_flag) {
          error_code = 2;
        }

        if (key_null) {
          error_code = 0;
        }

        Log.debug(
            "Violazione di pertinenza di stato in elenco_statistiche (p_can_elenco_stat) : stato=" +
              (stato));
        close();
        throw new valsavik.generatore.utility.
            CSJsdEventException("p_can_elenco_stat",
                             "elenco_statistiche",error_code,
                             values_key_null,
                             stato,
                             (String)nomi_stati.get(Integer.valueOf(stato)));

      }
    }
  }

  /**
   * Codes 2 and 4 share the name "modificato".
   */
  public static void setState() {
    nomi_stati.put(Integer.valueOf(1), "inserito");

    nomi_stati.put(Integer.valueOf(2), "modificato");

    nomi_stati.put(Integer.valueOf(4), "modificato");

    nomi_stati.put(Integer.valueOf(3), "cancellato");

    // nd_stati_ammissibili is reassigned to a fresh Vector for each message, so each map entry
    // holds its own list.
    nd_stati_ammissibili = new Vector();
    nd_stati_ammissibili.addElement(Integer.valueOf( -1));
    nd_stati_ammissibili.addElement(Integer.valueOf(3));


    hash_stati_ammissibili.put("p_def_elenco_stat",nd_stati_ammissibili);

    nd_stati_ammissibili = new Vector();
    nd_stati_ammissibili.addElement(Integer.valueOf(1));
    nd_stati_ammissibili.addElement(Integer.valueOf(2));
    nd_stati_ammissibili.addElement(Integer.valueOf(4));


    hash_stati_ammissibili.put("p_mod_elenco_stat",nd_stati_ammissibili);

    nd_stati_ammissibili = new Vector();
    nd_stati_ammissibili.addElement(Integer.valueOf(1));
    nd_stati_ammissibili.addElement(Integer.valueOf(2));
    nd_stati_ammissibili.addElement(Integer.valueOf(4));


    hash_stati_ammissibili.put("p_mod_cond_agg",nd_stati_ammissibili);

    nd_stati_ammissibili = new Vector();
    nd_stati_ammissibili.addElement(Integer.valueOf(1));
    nd_stati_ammissibili.addElement(Integer.valueOf(2));
    nd_stati_ammissibili.addElement(Integer.valueOf(4));


    hash_stati_ammissibili.put("p_can_elenco_stat",nd_stati_ammissibili);

  }
}
