/*
 * Holds id_event, data_evento, the short key t_id_tp_stat and the t_ fields of a tipi_statistiche
 * entry. sendMsg loads the record for t_id_tp_stat with awake, calls msg with this object, first
 * with false and then with true, and finishes with write_db.
 */
package valsavik.modello;

import valsavik.db.client.CSFintoServerSelect;
import valsavik.generatore.utility.CSJsdEventException;
import valsavik.lang.CSDate;
import valsavik.utility.CSSession;

import java.sql.Connection;
import java.sql.Date;

/**
 * DESCRIZIONE Tipi di statistiche STATO MESSAGGIO Definizione Tipi di statistiche    
 *
**/

public class p_def_tipo_stat   {
  public  String  id_event ;
  public  Date    data_evento ;
  public  short   t_id_tp_stat ;
  public  String  t_descr_tp_stat ;
  public  String  t_tabelle ;
  public  String  t_join ;


  public void sendMsg() throws CSJsdEventException {
    sendMsg(CSFintoServerSelect.getConnection());
  } 


  public void sendMsg(Connection con) throws CSJsdEventException {
    // The date is set on this object only when it is null, and it stays set for later sends of the
    // same object.
    if (data_evento==null) {
      data_evento = CSDate.getDate();
    }
    tipi_statistiche tgt_process = tipi_statistiche.awake(con,t_id_tp_stat);
    tgt_process.msg(this, false);
    tgt_process.msg(this, true);
    tgt_process.write_db ();
  } 

  
  /**
   * Same steps as the Connection overload, with the record located through the CSSession.
   */
  public void sendMsg(CSSession sess) throws CSJsdEventException {
    if (data_evento==null) {
      data_evento = CSDate.getDate();
    }
    tipi_statistiche tgt_process = tipi_statistiche.awake(sess,t_id_tp_stat);
    tgt_process.msg(this, false);
    tgt_process.msg(this, true);
    tgt_process.write_db ();
  } 

  }
