/*
 * Carries only e_condizioni for the elenco_statistiche record keyed by the String e_id_statistica,
 * along with id_event and data_evento. sendMsg sets data_evento to CSDate.getDate() when it is
 * null, loads the record with awake, passes this object to msg with false and then with true, and
 * calls write_db.
 */
package valsavik.modello;

import valsavik.db.client.CSFintoServerSelect;
import valsavik.generatore.utility.CSJsdEventException;
import valsavik.lang.CSDate;
import valsavik.utility.CSSession;

import java.sql.Connection;
import java.sql.Date;

/**
 * DESCRIZIONE Elenco statistiche STATO MESSAGGIO Modifica Condizioni aggiuntive  
 *
**/

public class p_mod_cond_agg   {
  public  String  id_event ;
  public  Date    data_evento ;
  public  String  e_id_statistica ;
  public  String  e_condizioni ;


  public void sendMsg() throws CSJsdEventException {
    // Runs the same steps on a Connection taken from CSFintoServerSelect.getConnection().
    sendMsg(CSFintoServerSelect.getConnection());
  } 


  public void sendMsg(Connection con) throws CSJsdEventException {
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
