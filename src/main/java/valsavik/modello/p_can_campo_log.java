/*
 * Holds an id_event, a date and a c_id_campo key, and sendMsg delivers them to the campi_per_log
 * record with that key. awake loads the record, msg receives this object twice, first with false
 * and then with true, and write_db is called last.
 */
package valsavik.modello;

import valsavik.db.client.CSFintoServerSelect;
import valsavik.generatore.utility.CSJsdEventException;
import valsavik.lang.CSDate;
import valsavik.utility.CSSession;

import java.sql.Connection;
import java.sql.Date;

/**
 * DESCRIZIONE Campi per Log STATO MESSAGGIO Cancellazione Campi per log  
 *
**/

public class p_can_campo_log   {
  public  String  id_event ;
  /**
   * om005_03 copies this value into the record's dt_cancel; sendMsg fills in CSDate.getDate() when
   * it is still null.
   */
  public  Date    data_evento ;
  public  int     c_id_campo ;


  public void sendMsg() throws CSJsdEventException {
    sendMsg(CSFintoServerSelect.getConnection());
  } 


  public void sendMsg(Connection con) throws CSJsdEventException {
    // The default date is stored in the field itself, so sending the same object a second time
    // keeps the first date.
    if (data_evento==null) {
      data_evento = CSDate.getDate();
    }
    campi_per_log tgt_process = campi_per_log.awake(con,c_id_campo);
    tgt_process.msg(this, false);
    tgt_process.msg(this, true);
    tgt_process.write_db ();
  } 

  
  public void sendMsg(CSSession sess) throws CSJsdEventException {
    if (data_evento==null) {
      data_evento = CSDate.getDate();
    }
    campi_per_log tgt_process = campi_per_log.awake(sess,c_id_campo);
    tgt_process.msg(this, false);
    tgt_process.msg(this, true);
    tgt_process.write_db ();
  } 

  }
