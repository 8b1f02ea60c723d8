/*
 * Holds id_event, data_evento, the String key e_id_statistica and the e_ values of an
 * elenco_statistiche entry, without the t_id_tp_stat that p_def_elenco_stat has. sendMsg loads the
 * record for e_id_statistica with awake, calls msg with this object, first with false and then
 * with true, and ends with write_db.
 */
package valsavik.modello;

import valsavik.db.client.CSFintoServerSelect;
import valsavik.generatore.utility.CSJsdEventException;
import valsavik.lang.CSDate;
import valsavik.utility.CSSession;

import java.sql.Connection;
import java.sql.Date;

/**
 * DESCRIZIONE Elenco statistiche STATO MESSAGGIO Modifica Elenco statistiche   
 *
**/

public class p_mod_elenco_stat   {
  public  String  id_event ;
  public  Date    data_evento ;
  /**
   * Passed straight to awake; this class does no null or empty check on it.
   */
  public  String  e_id_statistica ;
  public  String  e_descr_stat ;
  public  String  e_tp_output ;
  public  String  e_condizioni ;
  public  String  e_nome_file ;
  public  String  e_programma ;
  public  String  e_fl_doppioni ;


  public void sendMsg() throws CSJsdEventException {
    sendMsg(CSFintoServerSelect.getConnection());
  } 


  public void sendMsg(Connection con) throws CSJsdEventException {
    // Only a null date is replaced, and the replacement stays on this object.
    if (data_evento==null) {
      data_evento = CSDate.getDate();
    }
    elenco_statistiche tgt_process = elenco_statistiche.awake(con,e_id_statistica);
    tgt_process.msg(this, false);
    tgt_process.msg(this, true);
    tgt_process.write_db ();
  } 

  
  public void sendMsg(CSSession sess) throws CSJsdEventException {
    if (data_evento==null) {
      data_evento = CSDate.getDate();
    }
    elenco_statistiche tgt_process = elenco_statistiche.awake(sess,e_id_statistica);
    tgt_process.msg(this, false);
    tgt_process.msg(this, true);
    tgt_process.write_db ();
  } 

  }
