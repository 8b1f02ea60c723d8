/*
 * Holds id_event, data_evento, the short key cod_table and the descriptive fields that om004_02
 * copies onto a tabelle_per_log record. Each sendMsg overload loads the record for cod_table with
 * awake, calls msg with this object, first with false and then with true, and then calls write_db.
 */
package valsavik.modello;

import valsavik.db.client.CSFintoServerSelect;
import valsavik.generatore.utility.CSJsdEventException;
import valsavik.lang.CSDate;
import valsavik.utility.CSSession;

import java.sql.Connection;
import java.sql.Date;

/**
 * DESCRIZIONE Tabelle per log STATO MESSAGGIO Modifica Tabelle per Log   
 *
**/

public class p_mod_table   {
  public  String  id_event ;
  public  Date    data_evento ;
  /**
   * Used only to find the record in awake; om004_02 does not copy it.
   */
  public  short   cod_table ;
  public  String  descrizione ;
  public  String  nome_tabella ;
  public  String  fl_log ;
  public  String  nome_vista_sel ;
  public  String  campi_intestaz ;


  public void sendMsg() throws CSJsdEventException {
    sendMsg(CSFintoServerSelect.getConnection());
  } 


  public void sendMsg(Connection con) throws CSJsdEventException {
    // When no date is set, CSDate.getDate() is written into this object before the record is
    // loaded.
    if (data_evento==null) {
      data_evento = CSDate.getDate();
    }
    tabelle_per_log tgt_process = tabelle_per_log.awake(con,cod_table);
    tgt_process.msg(this, false);
    tgt_process.msg(this, true);
    tgt_process.write_db ();
  } 

  
  public void sendMsg(CSSession sess) throws CSJsdEventException {
    if (data_evento==null) {
      data_evento = CSDate.getDate();
    }
    tabelle_per_log tgt_process = tabelle_per_log.awake(sess,cod_table);
    tgt_process.msg(this, false);
    tgt_process.msg(this, true);
    tgt_process.write_db ();
  } 

  }
