/*
 * Loads, validates and saves one row of t_campo_log, keyed by c_id_campo. A caller gets an
 * instance from awake, which runs init to look the key up and sets the inherited inserted_flag or
 * updated_flag. The msg methods check or apply state changes against the static tables built by
 * setState; applying also constructs an om005 object with the record and this instance. write_db
 * then calls reset to prepare the statement, binds the fields with setData, executes it and closes
 * everything.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

public class campi_per_log extends CSModelProcess {


    /**
     * Without a session, reset takes the db provider from CSFintoServerSelect.dbProvider and
     * setData reads the user id from the "session.userid" project option, defaulting to 0.
     */
    Connection con = null;
    CSSession session = null;

    PreparedStatement singleSelect = null;

    PreparedStatement singleInsert = null;

    PreparedStatement cursorUpdate;

    /**
     * Shared by every instance; closeCursor clears current and closes srs.
     */
    static ResultSet srs;
    static CSModelProcess current;

    Statement cursorSelect;
    PreparedStatement updateSelect;
    ResultSet updateSelect_rs;

    /**
     * Set by init when the key is 0; it forces error_code 0 in the msg checks, and values_key_null
     * is passed to the exception.
     */
    boolean key_null = false;
    String values_key_null = "";



    /**
     * Snapshot of the loaded values, filled together with the working fields in getData.
     */
    String _prev_id_event;
    short _prev_stato;
    int _prev_c_id_campo;
    short _prev_cod_table;
    String _prev_c_nome_campo;
    String _prev_c_label;
    String _prev_c_fl_stampa;
    short _prev_c_ordine;
    String _prev_c_fl_filtro;
    java.sql.Date _prev_dt_cancel;

	


    String msgName;

    
    String id_event;
    /**
     * -1 is the starting state before any message is applied; only p_def_campo_log accepts it.
     */
    short stato=-1;
    int c_id_campo;
    short cod_table;
    String c_nome_campo;
    String c_label;
    String c_fl_stampa;
    short c_ordine;
    String c_fl_filtro;
    java.sql.Date dt_cancel;


    /**
     * Key read by getKey; only getKey assigns it, so it stays 0 for a row not found.
     */
    int keyValue;

    /**
     * Maps each message name to its Vector of states from which that message may be applied;
     * nomi_stati maps a state number to its name for the exception.
     */
    static Hashtable hash_stati_ammissibili= new Hashtable();
    static Vector nd_stati_ammissibili;
    static Hashtable nomi_stati = new Hashtable();

    


    /* initialization of the state names and of the allowed states */
    static {
        // Runs once at class load, so the tables are filled before any instance can call msg.
        setState();
    }




    public campi_per_log(Connection con) {
        this.con=con;
    }

    public campi_per_log (CSSession session) {
        this.session=session;
        this.con=session.getConnection();
    }





    public void init (int idCampo) { singleSelect =null;
        cursorUpdate =null;
        singleInsert =null;
        
        // The statement is kept in a field so that close can release it later.
        try    { singleSelect=con.prepareStatement("SELECT * FROM t_campo_log WHERE c_id_campo " + "= ? "); 
        } catch (SQLException ex) {CSFintoServerSelect.checkSQLException(ex);}
        try {
            this.c_id_campo=idCampo;
            if (idCampo==0)  {  key_null=true;
                                values_key_null+=this.c_id_campo+" ";}
            setSelectKey (singleSelect);
            ResultSet rs = singleSelect.executeQuery();
            // No matching row means write_db will insert; a found row is loaded and later written
            // by update.
            if (!rs.next()) inserted_flag=true;
            else  {
                // getKey must run before getData, because getData copies keyValue into c_id_campo.
                getKey(rs);
                getData(rs);
                updated_flag=true;
            }
            CSUtility.close(rs,null);
        }catch (SQLException ex) {CSFintoServerSelect.checkSQLException(ex);}
        catch (Exception ex) { Log.error(ex);
        }
    }




    
    /**
     * Prepares only the statement that write_db will use: an INSERT whose ten placeholders follow
     * the order of setData, or a locking select plus an UPDATE built for the provider's db type.
     */
    public void reset (boolean insert, int idCampo) {
        try {
            if (insert) {   singleInsert=con.prepareStatement("INSERT INTO t_campo_log" +
                            " (id_event, stato, c_id_campo, cod_table, c_nome_campo, c_label, c_fl_stampa, c_ordine, c_fl_filtro, dt_cancel)"+
                            " VALUES(?"+ " ,"+"?"+ " ,"+"?"+ " ,"+"?"+ " ,"+"?"+ " ,"+"?"+ " ,"+"?"+ " ,"+"?"+ " ,"+"?"+ " ,"+"?"+")");
            }
            else {  CSDbProvider dbProvider= session==null?CSFintoServerSelect.dbProvider:session.getContext().getDbProvider();
                String dbt=dbProvider.getDbType();
                // For type "Q" the row lock comes from WITH (ROWLOCK) and no FOR UPDATE is added.
                // Every other type gets FOR UPDATE; types other than "M" also get the column list,
                // and "F" adds WITH LOCK. For "M" the result is "SELECT t1.* FROM t_campo_log t1
                // WHERE c_id_campo = ... FOR UPDATE".
                String sql="SELECT t1.*"+(dbt.equalsIgnoreCase("O") ?", ROWID":"")+" FROM t_campo_log t1"
                               +(dbt.equalsIgnoreCase("Q") ?" WITH (ROWLOCK)":"")+" WHERE c_id_campo = "+CSUtility.sqlmake(idCampo);
                if (!dbt.equalsIgnoreCase("Q")) {
                       sql+=" FOR UPDATE";
                       if (!dbt.equalsIgnoreCase("M")) {
                           sql+=" OF id_event, stato, c_id_campo, cod_table, c_nome_campo, c_label, c_fl_stampa, c_ordine, c_fl_filtro, dt_cancel"
                               +(dbt.equalsIgnoreCase("F") ?" WITH LOCK":"");
                       }
                }
                updateSelect=CSUtility.getPS(con,sql);
                // A named cursor lets the later UPDATE use WHERE CURRENT OF.
                if (dbt.equalsIgnoreCase("S") || dbt.equalsIgnoreCase("S6") || dbt.equalsIgnoreCase("Q")) updateSelect.setCursorName(CSUtility.nextCursorName());
                   updateSelect_rs=updateSelect.executeQuery();
                   String oracle_rowid=null;
                // Moving to the row places the cursor on it for a positioned update; for "O" the
                // ROWID read here becomes the UPDATE's key.
                if (updateSelect_rs.next()) if (dbt.equalsIgnoreCase("O")) oracle_rowid=updateSelect_rs.getString("ROWID");

                String upd="UPDATE t_campo_log";
                if (dbt.equalsIgnoreCase("Q")) upd+=" WITH (ROWLOCK)";
                  upd+=" SET"
                    +" id_event"+" =?"
                    +", stato"+" =?"
                    +", c_id_campo"+" =?"
                    +", cod_table"+" =?"
                    +", c_nome_campo"+" =?"
                    +", c_label"+" =?"
                    +", c_fl_stampa"+" =?"
                    +", c_ordine"+" =?"
                    +", c_fl_filtro"+" =?"
                    +", dt_cancel"+" =?" ;
            boolean setWhere=false;
            // "O" updates by ROWID, "F" and "M" bind the key as parameter 11, and all other types
            // update at the cursor position.
            if (dbt.equalsIgnoreCase("O")) upd+=" WHERE ROWID='"+oracle_rowid+"'";
            else if (dbt.equalsIgnoreCase("F") || dbt.equalsIgnoreCase("M")) {
                upd+=" WHERE c_id_campo=?";
                setWhere=true;
            } else {
                upd+=" WHERE CURRENT OF "+updateSelect_rs.getCursorName();
            }
                cursorUpdate = con.prepareStatement(upd);
                if (setWhere) {
                    // setData fills parameters 1 to 10 later and leaves this eleventh one in
                    // place.
                    cursorUpdate.setInt(11,c_id_campo);
                   }
            }
        } catch (SQLException ex) {CSFintoServerSelect.checkSQLException(ex);}
    }

    /**
     * Builds an instance and runs init at once, so the returned object already holds either the
     * loaded data or an inserted_flag.
     */
    public static campi_per_log awake(Connection con, int idCampo) {
        campi_per_log result = new campi_per_log(con);
        result.init(idCampo);
        return result;
    }


    public static campi_per_log awake(CSSession session, int idCampo) {
        campi_per_log result = new campi_per_log(session);
        result.init(idCampo);
        return result;
    }

    public static void closeCursor() {
        if (current!=null) {
            current=null;
            try {
                srs.close();
            } catch ( SQLException ex) {CSFintoServerSelect.checkSQLException(ex);}
        }
    }    


    /**
     * Column 3 is c_id_campo in the table's column order used by the INSERT.
     */
    public void getKey(ResultSet rs) throws SQLException {
        this.keyValue=rs.getInt(3);
    }

    public void setSelectKey (PreparedStatement st) throws SQLException {
        st.setInt (1,this.c_id_campo);
    }

   public void setDeleteKey (PreparedStatement st) throws SQLException {
        st.setInt (1,this.c_id_campo);
    }



    public void setData (PreparedStatement st) throws SQLException {
        
        // id_event is rebuilt on every write: 14 digits of current time followed by the user id as
        // a quoted literal padded to 11 digits, so user 42 gives "00000000042".
        String logKey =""; logKey=logKey+CSLog.toNullString(c_id_campo);

        int userId=session==null?DBUtils.intValue(CSUtility.getProjectOption("session.userid"),0):session.getUserId();
        id_event = new java.text.SimpleDateFormat("yyyyMMddHHmmss'"+valsavik.lang.CSString.right("00000000000" + userId, 11)+"'"   ).format(new java.util.Date());
        st.setString (1,this.id_event);




        st.setShort (2,this.stato);




        st.setInt (3,this.c_id_campo);



        // A cod_table of 0 is stored as NULL, while stato and c_ordine are always written as
        // numbers.
        if (this.cod_table!=0) st.setShort (4,this.cod_table); else st.setNull(4, java.sql.Types.SMALLINT);



        // Trailing blanks are removed, and a string left empty is stored as NULL.
        String tmp = CSString.rtrim(this.c_nome_campo);
        if (tmp.length()!=0) {st.setString (5,tmp);} else {st.setNull(5, java.sql.Types.CHAR);}


        String tmp1 = CSString.rtrim(this.c_label);
        if (tmp1.length()!=0) {st.setString (6,tmp1);} else {st.setNull(6, java.sql.Types.CHAR);}


        String tmp2 = CSString.rtrim(this.c_fl_stampa);
        if (tmp2.length()!=0) {st.setString (7,tmp2);} else {st.setNull(7, java.sql.Types.CHAR);}



        st.setShort (8,this.c_ordine);


        String tmp3 = CSString.rtrim(this.c_fl_filtro);
        if (tmp3.length()!=0) {st.setString (9,tmp3);} else {st.setNull(9, java.sql.Types.CHAR);}



        if (this.dt_cancel!=null) {st.setDate (10,this.dt_cancel);} else {st.setNull(10, java.sql.Types.DATE);}



    }


    public void getData (ResultSet rs) throws SQLException {
    	
        // c_id_campo comes from keyValue rather than from column 3 again; the other columns are
        // read by position.
        this.c_id_campo=_prev_c_id_campo=this.keyValue;
    	
        this.id_event=_prev_id_event=rs.getString (1);
    	
        this.stato=_prev_stato=rs.getShort (2);
    	
        this.cod_table=_prev_cod_table=rs.getShort (4);
    	
        this.c_nome_campo=_prev_c_nome_campo=rs.getString (5);
    	
        this.c_label=_prev_c_label=rs.getString (6);
    	
        this.c_fl_stampa=_prev_c_fl_stampa=rs.getString (7);
    	
        this.c_ordine=_prev_c_ordine=rs.getShort (8);
    	
        this.c_fl_filtro=_prev_c_fl_filtro=rs.getString (9);
    	
        this.dt_cancel=_prev_dt_cancel=rs.getDate (10);
    }




    
    /**
     * Returns true if the current in-memory data belongs to a record that is stored both in memory and in the database.
     */
    public boolean equalKey() {
        // For a new row keyValue is 0, so this holds only when c_id_campo is also 0.
        if (c_id_campo != this.keyValue) return false;
        return true;
    }



    
 /**
  * reset must come first, since it prepares singleInsert or cursorUpdate according to
  * inserted_flag.
  */
 public void write_db() {
     try {
         reset(this.inserted_flag,this.c_id_campo);
            
         if (this.inserted_flag) {
             setData(singleInsert);
             singleInsert.executeUpdate(); }
         else if (this.updated_flag) {
            setData(this.cursorUpdate);
            cursorUpdate.executeUpdate();
         }
         close();
         // Clearing both flags makes a second write_db with no new init execute nothing.
         inserted_flag=false;updated_flag=false;
     } 

     catch (SQLException ex) {close(); CSFintoServerSelect.checkSQLException(ex);}
     // Runs on success and after an SQLException, releasing the locking select's result set.
     CSUtility.close(updateSelect_rs,null);
 }






    /**
     * Closes any pending PreparedStatements.
     */
    public void close() {
        try {

             // Exceptions are only logged at debug level, so close never fails its caller.
             if (singleSelect!=null) {singleSelect.close();}
             
             if (singleInsert!=null) {singleInsert.close();}
             
             if (cursorUpdate!=null) {cursorUpdate.close();}
              
             if (updateSelect!=null) {updateSelect.close();}
        }
        catch (SQLException e) { Log.debug("errore nella chiusura del cursore "+e);}
    }

    

    


 /**
  * With update false it only checks that stato is allowed for p_def_campo_log (-1 or 3) and throws
  * if not; with update true it applies without checking and sets stato to 1.
  */
 public void msg(p_def_campo_log record,boolean update) throws CSJsdEventException {
     if (update) {
       /* executes metamorphoses */
       new om005_01(record,this);
       this.stato=1;
       this.msgName="p_def_campo_log";
     } else {
          if ( !CSUtility.IN(this.stato, (Vector)hash_stati_ammissibili.get("p_def_campo_log"))) {
              int error_code=0;
              // For example, a new row (inserted_flag) with stato 2 fails the check and gets
              // error_code 1; a found row still at -1 gets 2; a zero key always gives 0.
              if (this.stato>0 && inserted_flag) error_code=1;
              if (this.stato==-1 && updated_flag) error_code=2;
              if (key_null) error_code=0;
              Log.debug("Violazione di pertinenza di stato in campi_per_log (p_def_campo_log) : stato="+this.stato);
              /* execution interruption */
              close();

              throw new CSJsdEventException("p_def_campo_log","campi_per_log",error_code,values_key_null,this.stato,(String)nomi_stati.get(new Integer(stato)));
          }
       }
 }



 /**
  * Allowed from states 1 or 2; applying sets stato to 2.
  */
 public void msg(p_mod_campo_log record,boolean update) throws CSJsdEventException {
     if (update) {
       /* executes metamorphoses */
       new om005_02(record,this);
       this.stato=2;
       this.msgName="p_mod_campo_log";
     } else {
          if ( !CSUtility.IN(this.stato, (Vector)hash_stati_ammissibili.get("p_mod_campo_log"))) {
              int error_code=0;
              if (this.stato>0 && inserted_flag) error_code=1;
              if (this.stato==-1 && updated_flag) error_code=2;
              if (key_null) error_code=0;
              Log.debug("Violazione di pertinenza di stato in campi_per_log (p_mod_campo_log) : stato="+this.stato);
              /* execution interruption */
              close();

              throw new CSJsdEventException("p_mod_campo_log","campi_per_log",error_code,values_key_null,this.stato,(String)nomi_stati.get(new Integer(stato)));
          }
       }
 }



 /**
  * Allowed from states 1 or 2; applying sets stato to 3, from which only p_def_campo_log may
  * follow.
  */
 public void msg(p_can_campo_log record,boolean update) throws CSJsdEventException {
     if (update) {
       /* executes metamorphoses */
       new om005_03(record,this);
       this.stato=3;
       this.msgName="p_can_campo_log";
     } else {
          if ( !CSUtility.IN(this.stato, (Vector)hash_stati_ammissibili.get("p_can_campo_log"))) {
              int error_code=0;
              if (this.stato>0 && inserted_flag) error_code=1;
              if (this.stato==-1 && updated_flag) error_code=2;
              if (key_null) error_code=0;
              Log.debug("Violazione di pertinenza di stato in campi_per_log (p_can_campo_log) : stato="+this.stato);
              /* execution interruption */
              close();

              throw new CSJsdEventException("p_can_campo_log","campi_per_log",error_code,values_key_null,this.stato,(String)nomi_stati.get(new Integer(stato)));
          }
       }
 }





    public static void setState() {
        nomi_stati.put( new Integer (1),"inserito");
        nomi_stati.put( new Integer (2),"modificato");
        nomi_stati.put( new Integer (3),"cancellato");



        // A new Vector is created for each message so that each entry keeps its own list;
        // afterwards the static field points at the last one.
        nd_stati_ammissibili=new Vector();
        nd_stati_ammissibili.addElement(new Integer(-1));
        nd_stati_ammissibili.addElement(new Integer(3));
        hash_stati_ammissibili.put("p_def_campo_log", nd_stati_ammissibili);
        nd_stati_ammissibili=new Vector();
        nd_stati_ammissibili.addElement(new Integer(1));
        nd_stati_ammissibili.addElement(new Integer(2));
        hash_stati_ammissibili.put("p_mod_campo_log", nd_stati_ammissibili);
        nd_stati_ammissibili=new Vector();
        nd_stati_ammissibili.addElement(new Integer(1));
        nd_stati_ammissibili.addElement(new Integer(2));
        hash_stati_ammissibili.put("p_can_campo_log", nd_stati_ammissibili);

   }

}
