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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

/**
 * tabelle_per_log - Modello
 */
public class tabelle_per_log extends CSModelProcess
{
  /** Connessione al database */
  Connection con = null;
  CSSession session = null;

  /** Select statement per chiave primaria */
  PreparedStatement singleSelect = null;

  /** Insert statement */
  PreparedStatement singleInsert = null;

  /** Update statement */
  PreparedStatement cursorUpdate;

  /** Select Rowset */
  static ResultSet srs;

  /** Proprietario del result set */
  static CSModelProcess current;

  /** Select Statement per gli update */
  Statement cursorSelect;

  /** Select statement per gli update/delete */
  PreparedStatement updateSelect;

  /** Select ResultSet per gli update/delete */
  ResultSet updateSelect_rs;

  //campi chiave
  boolean key_null = false;
  String values_key_null = "";

  //valori letti dal db
  String _prev_id_event;
  short _prev_stato;
  short _prev_cod_table;
  String _prev_descrizione;
  String _prev_nome_tabella;
  String _prev_fl_log;
  java.sql.Date _prev_dt_cancel;
  String _prev_nome_vista_sel;
  String _prev_campi_intestaz;

  /**
   * Nome dell'ultimo messaggio ricevuto
   * (memorizzato dalla procedura msg)
   */

  String msgName;
  String id_event;
  /**
   * -1 stands for no row read yet. getData overwrites it with the stored state.
   */
  short stato = -1;
  short cod_table;
  String descrizione;
  String nome_tabella;
  String fl_log;
  java.sql.Date dt_cancel;
  String nome_vista_sel;
  String campi_intestaz;

  /**
   * The key as read from the database. equalKey compares it with cod_table.
   */
  short key_cod_table;

  static Hashtable  hash_stati_ammissibili = new Hashtable();
  static Vector  nd_stati_ammissibili;
  static Hashtable  nomi_stati = new Hashtable();

  /**
   * With this constructor session stays null, so reset takes the database type from
   * CSFintoServerSelect.dbProvider.
   */
  public tabelle_per_log(Connection c) {con = c;}
  public tabelle_per_log(CSSession session)
  {
    this.session = session;
    con = session.getConnection();
  }

  /**
   * The state tables are static, so they are filled once when the class loads and are shared by
   * all instances.
   */
  static
  {
    setState();
  }

  /**
   * inizializzazione del processo:
   * posiziona inserted_flag e updated_flag a seconda che la chiave
   * sia presente o meno
   * Il select statement resta aperto
   */
  public void init(short codTable)
  {
    //initialize resources
    singleSelect = null;
    cursorUpdate = null;
    singleInsert = null;

    try
    {
      singleSelect = con.prepareStatement("SELECT * FROM t_table WHERE cod_table = ? "); 
    }
    catch(SQLException ex)
    {
      CSFintoServerSelect.checkSQLException(ex);
    }

    try
    {
      cod_table= codTable;

      setSelectKey(singleSelect);
      ResultSet rs = singleSelect.executeQuery();

      //La riga non c'e' ancora
      if(!rs.next())
      {
        // No row with this key exists, so write_db will insert.
        inserted_flag = true;
      }
      else
      {
        getKey(rs);
        getData(rs);
        // The row exists and its values are loaded, so write_db will update it.
        updated_flag = true;
      }

      CSUtility.close(rs, null);
    }
    catch(SQLException ex)
    {
      CSFintoServerSelect.checkSQLException(ex);
    }
    catch(Exception ex)
    {
      Log.error(ex);
    }
  } // init

  /**
   * reset del processo:
   * definisce l'INSERT statement in inserimento, altrimenti
   * istanzia la select per l'update, esegue la select per la prima riga
   * e definisce l'UPDATE statement.
   * Il select statement resta aperto
   */
  public void reset(boolean inserting, short codTable)
  {
    try
    {
      if(inserting)
      {
        singleInsert = con.prepareStatement("INSERT INTO t_table ("+
          "id_event, stato, cod_table, descrizione, nome_tabella, "+
          "fl_log, dt_cancel, nome_vista_sel, campi_intestaz) "+
          "VALUES(? ,? ,? ,? ,? ,? ,? ,? ,?)"); 
      }
      else
      {
          CSDbProvider dbProvider = null;
          if(session == null)
              dbProvider = CSFintoServerSelect.dbProvider;
          else
              dbProvider = session.getContext().getDbProvider();

          String dbt = dbProvider.getDbType();

          // Type "O" also selects ROWID so that the update can address the row by it. Type "Q"
          // gets a ROWLOCK table hint instead of FOR UPDATE.
          String sql = "SELECT t1.*"+(dbt.equalsIgnoreCase("O")?", ROWID":"")+" FROM t_table t1"+
          (dbt.equalsIgnoreCase("Q")?" WITH (ROWLOCK)":"")+" "+
          "WHERE cod_table = "+CSUtility.sqlmake(codTable);

          // "Q" gets no FOR UPDATE and relies on the ROWLOCK hint. Every other type gets FOR
          // UPDATE. All but "M" also name the columns, and "F" adds WITH LOCK.
          if(!(dbt.equalsIgnoreCase("Q")))
          {
              sql += " FOR UPDATE";
              if(!(dbt.equalsIgnoreCase("M")))
                  sql += " OF id_event, stato, cod_table, descrizione, nome_tabella, fl_log, dt_cancel, nome_vista_sel, campi_intestaz"+(dbt.equalsIgnoreCase("F")?" WITH LOCK":"");
          }

          updateSelect = CSUtility.getPS(con, sql);

          // These types get an explicit cursor name so that the WHERE CURRENT OF form below can
          // refer to this cursor.
          if(dbt.equalsIgnoreCase("S") || dbt.equalsIgnoreCase("S6") || dbt.equalsIgnoreCase("Q"))
              updateSelect.setCursorName(CSUtility.nextCursorName());

          updateSelect_rs = updateSelect.executeQuery();

          String oracle_rowid = null;

          // next() positions the cursor on the row, which WHERE CURRENT OF requires. The row id is
          // read only for "O". If no row is found it stays null.
          if(updateSelect_rs.next() && dbt.equalsIgnoreCase("O"))
              oracle_rowid = updateSelect_rs.getString("ROWID");

          String upd = "UPDATE t_table"+((dbt.equalsIgnoreCase("Q"))?" WITH (ROWLOCK)":"")+" SET "+
          "id_event =?, stato =?, cod_table =?, descrizione =?, nome_tabella =?, fl_log =?, dt_cancel =?, nome_vista_sel =?, campi_intestaz =?";

          boolean setWhere = false;

          if(dbt.equalsIgnoreCase("O"))
              upd +=  " WHERE ROWID='"+oracle_rowid+"'";
          else if(dbt.equalsIgnoreCase("F") ||
          dbt.equalsIgnoreCase("M"))
          {
              upd += " WHERE cod_table=?";
              setWhere = true;
          }
          else
              upd += " WHERE CURRENT OF "+updateSelect_rs.getCursorName();

          cursorUpdate = con.prepareStatement(upd);

          if(setWhere)
          {
              // Parameter 10 is the WHERE cod_table placeholder for the "F" and "M" forms. setData
              // binds only 1 to 9, so this binding survives. write_db passes cod_table as
              // codTable, so the field and the argument agree.
              cursorUpdate.setShort(10, cod_table);
          }
      }
    }
    catch(SQLException ex)
    {
        CSFintoServerSelect.checkSQLException(ex);
    }
  }

  /**
   * Metodo statico richiamato per ogni istanza di processo
   */
  public static tabelle_per_log awake(Connection c, short codTable)
  {
    tabelle_per_log tabelle = new tabelle_per_log(c);
    tabelle.init(codTable);
    return tabelle;
  }

  public static tabelle_per_log awake(CSSession session, short codTable)
  {
    tabelle_per_log tabelle = new tabelle_per_log(session);
    tabelle.init(codTable);
    return tabelle;
  }

  /**
   * Chiude l'oggetto scrollable corrente (il rowset) e pone current a null
   *
   */
  public static void closeCursor()
  {
    if(current != null)
    {
      current = null;
      try
      {
        srs.close();
      }
      catch(SQLException ex)
      {
        CSFintoServerSelect.checkSQLException(ex);
      }
    }
  }

  /**
   * Imposta i campi chiave a partire dal resultSet letto
   * @param rs ResultSet precedentemente aperto
   */
  public void getKey(ResultSet rs) throws SQLException
  {
    // Column positions assume t_table's column order matches the INSERT list, with cod_table
    // third. getData reads columns 1, 2 and 4 to 9 on the same assumption.
    key_cod_table = rs.getShort(3);  //cod_table
  }

  /**
   * Imposta i parmetri chiave in un PreparedStatement
   * @param statement PreparedStatement a cui passare i parametri
   */
  public void setSelectKey(PreparedStatement statement) throws SQLException
  {
    statement.setShort(1, cod_table);  //cod_table
  }

  /**
   * Imposta i parmetri chiave in un PreparedStatement
   * @param statement PreparedStatement a cui passare i parametri
   */
  public void setDeleteKey(PreparedStatement statement) throws SQLException
  {
    statement.setShort(1, cod_table);  //cod_table
  }

  /**
   * Imposta i parametri in un PreparedStatement
   * @param statement PreparedStatement a cui passare i parametri
   */
  public void setData(PreparedStatement statement) throws SQLException
  {

    String logKey = "";

    logKey += CSLog.toNullString(cod_table);

    // Without a session, the user id comes from the project option "session.userid", with 0 as the
    // fallback.
    int userId = session == null ? DBUtils.intValue(CSUtility.getProjectOption("session.userid"), 0) : session.getUserId();

    // Builds the event id from the 14-digit timestamp and an 11-character literal of the user id.
    // For example, userId 42 gives "00000000042", so the id is 25 characters.
    this.id_event = new java.text.SimpleDateFormat("yyyyMMddHHmmss'"+CSString.right("00000000000"+userId, 11)+"'").format(new java.util.Date());

    statement.setString(1, this.id_event);  //id_event

    statement.setShort(2, this.stato);  //stato

    statement.setShort(3, this.cod_table);  //cod_table

    // A string that is empty after rtrim is stored as NULL rather than as an empty or blank value.
    String tmp = CSString.rtrim(descrizione);
    if(tmp.length() != 0)
      statement.setString(4, tmp);  //descrizione
    else
      statement.setNull(4,Types.CHAR);  //descrizione

    tmp = CSString.rtrim(nome_tabella);
    if(tmp.length() != 0)
      statement.setString(5, tmp);  //nome_tabella
    else
      statement.setNull(5,Types.CHAR);  //nome_tabella

    tmp = CSString.rtrim(fl_log);
    if(tmp.length() != 0)
      statement.setString(6, tmp);  //fl_log
    else
      statement.setNull(6,Types.CHAR);  //fl_log

    if(dt_cancel != null)
      statement.setDate(7, dt_cancel);  //dt_cancel
    else
      statement.setNull(7,Types.DATE);  //dt_cancel

    tmp = CSString.rtrim(nome_vista_sel);
    if(tmp.length() != 0)
      statement.setString(8, tmp);  //nome_vista_sel
    else
      statement.setNull(8,Types.CHAR);  //nome_vista_sel

    tmp = CSString.rtrim(campi_intestaz);
    if(tmp.length() != 0)
      statement.setString(9, tmp);  //campi_intestaz
    else
      statement.setNull(9,Types.CHAR);  //campi_intestaz

  }

  /**
   * Imposta i campi non chiave dell'istanza da un ResultSet
   * @param rs ResultSet da cui leggere i dati
   */
  public void getData(ResultSet rs) throws SQLException
  {
    // Assegnamento del valore precedente dei campi indice
    this.cod_table = this._prev_cod_table = key_cod_table;

    this.id_event = this._prev_id_event = rs.getString(1);
    this.stato = this._prev_stato = rs.getShort(2);
    this.descrizione = this._prev_descrizione = (rs.getString(4));
    this.nome_tabella = this._prev_nome_tabella = (rs.getString(5));
    this.fl_log = this._prev_fl_log = (rs.getString(6));
    this.dt_cancel = this._prev_dt_cancel = (rs.getDate(7));
    this.nome_vista_sel = this._prev_nome_vista_sel = (rs.getString(8));
    this.campi_intestaz = this._prev_campi_intestaz = (rs.getString(9));
  }

  /**
   * Controlla se la chiave e' cambiata
   * @return true se i campi chiave non sono cambiati
   */
  public boolean equalKey()
  {
    // False once cod_table has been changed from the value read in init.
    if(cod_table != key_cod_table) return false;
    return true;
  }

  /**
   * Scrive i dati relativi al processo
   * (buffer output)
   *
   */
  public void write_db()
  {
    try
    {
      // reset prepares the INSERT or the locking SELECT plus UPDATE, so it must run before setData
      // binds parameters.
      reset(inserted_flag, cod_table);

      if(inserted_flag)
      {
        setData(singleInsert);
        singleInsert.executeUpdate();
      }
      else
        if(updated_flag)
        {
          setData(cursorUpdate);
          cursorUpdate.executeUpdate();
        }

      // Clearing both flags means a repeated write_db without a new init executes no insert or
      // update.
      inserted_flag = false;
      updated_flag = false;
     }
    catch(SQLException ex)
    {
        CSFintoServerSelect.checkSQLException(ex);
    }
    finally
    {
      close();
    }

    CSUtility.close(updateSelect_rs, null);
   }

	/*
	* Rilascia le risorse utilizzate dal processo
	*/
	public void close()
	{
		try
		{
			if (singleSelect != null) singleSelect.close();
			if (singleInsert != null) singleInsert.close();
			if (cursorUpdate != null) cursorUpdate.close();
			if (updateSelect != null) updateSelect.close();
		}
		catch(SQLException e)
		{
			Log.debug("errore nella chiusura del cursore "+e);
		}
	}

  /**
   * Metodo per la Message p_def_table.
   * Con update a true crea l'output message om004_01
   * e imposta lo stato a 1 (inserito).
   * Altrimenti verifica la guardia: se lo stato corrente non e'
   * ammissibile lancia una eccezione CSJsdEventException
   */
  public void msg(p_def_table message, boolean update) throws CSJsdEventException
  {
    // Called with update false, this only checks the guard: stato must be in the set registered
    // for p_def_table. Otherwise it throws after closing the statements.
    if(update)
    {
      new om004_01(message, this);
      stato = 1;
      msgName = "p_def_table";
    }
    else
      if(!CSUtility.IN(stato, (Vector)hash_stati_ammissibili.get("p_def_table")))
      {
        // Error code 1 means a state is set but init found no row. Code 2 means the row exists but
        // the state is still -1. key_null forces the code to 0.
        int error_code = 0;
        if(stato>0 && inserted_flag) error_code=1;
        if(stato==-1 && updated_flag) error_code=2;
        if(key_null) error_code=0;

        Log.debug("Violazione di pertinenza di stato in tabelle_per_log (p_def_table) : stato="+stato);
        close();
        throw new CSJsdEventException("p_def_table", "tabelle_per_log", 
          error_code, values_key_null, stato, (String)nomi_stati.get(new Integer(stato)));
      }
  }

  /**
   * Metodo per la Message p_mod_table.
   * Con update a true crea l'output message om004_02
   * e imposta lo stato a 2 (modificato).
   * Altrimenti verifica la guardia: se lo stato corrente non e'
   * ammissibile lancia una eccezione CSJsdEventException
   */
  public void msg(p_mod_table message, boolean update) throws CSJsdEventException
  {
    if(update)
    {
      new om004_02(message, this);
      stato = 2;
      msgName = "p_mod_table";
    }
    else
      if(!CSUtility.IN(stato, (Vector)hash_stati_ammissibili.get("p_mod_table")))
      {
        int error_code = 0;
        if(stato>0 && inserted_flag) error_code=1;
        if(stato==-1 && updated_flag) error_code=2;
        if(key_null) error_code=0;

        Log.debug("Violazione di pertinenza di stato in tabelle_per_log (p_mod_table) : stato="+stato);
        close();
        throw new CSJsdEventException("p_mod_table", "tabelle_per_log", 
          error_code, values_key_null, stato, (String)nomi_stati.get(new Integer(stato)));
      }
  }

  /**
   * Metodo per la Message p_can_table.
   * Con update a true crea l'output message om004_03
   * e imposta lo stato a 3 (cancellato).
   * Altrimenti verifica la guardia: se lo stato corrente non e'
   * ammissibile lancia una eccezione CSJsdEventException
   */
  public void msg(p_can_table message, boolean update) throws CSJsdEventException
  {
    if(update)
    {
      new om004_03(message, this);
      stato = 3;
      msgName = "p_can_table";
    }
    else
      if(!CSUtility.IN(stato, (Vector)hash_stati_ammissibili.get("p_can_table")))
      {
        int error_code = 0;
        if(stato>0 && inserted_flag) error_code=1;
        if(stato==-1 && updated_flag) error_code=2;
        if(key_null) error_code=0;

        Log.debug("Violazione di pertinenza di stato in tabelle_per_log (p_can_table) : stato="+stato);
        close();
        throw new CSJsdEventException("p_can_table", "tabelle_per_log", 
          error_code, values_key_null, stato, (String)nomi_stati.get(new Integer(stato)));
      }
  }

  /**
   * Registers the allowed states for each message. p_def_table accepts -1 (no row read) or 3.
   * p_mod_table and p_can_table accept only 1 or 2.
   */
  public static void setState()
  {
    nomi_stati.put(new Integer(1),"inserito");
    nomi_stati.put(new Integer(2),"modificato");
    nomi_stati.put(new Integer(3),"cancellato");

    nd_stati_ammissibili = new Vector();
    nd_stati_ammissibili.addElement(new Integer(-1));
    nd_stati_ammissibili.addElement(new Integer(3));

    hash_stati_ammissibili.put("p_def_table",nd_stati_ammissibili);

    nd_stati_ammissibili = new Vector();
    nd_stati_ammissibili.addElement(new Integer(1));
    nd_stati_ammissibili.addElement(new Integer(2));

    hash_stati_ammissibili.put("p_mod_table",nd_stati_ammissibili);

    nd_stati_ammissibili = new Vector();
    nd_stati_ammissibili.addElement(new Integer(1));
    nd_stati_ammissibili.addElement(new Integer(2));

    hash_stati_ammissibili.put("p_can_table",nd_stati_ammissibili);

  }

}
