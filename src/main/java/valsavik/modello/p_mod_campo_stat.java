/*
 * Holds id_event, data_evento, the key c_id_campo and the same values as p_def_campo_stat for a
 * campi_statistiche entry. Each sendMsg overload dates the message when needed, loads the record
 * for c_id_campo with awake, calls msg with this object, first with false and then with true, and
 * finally calls write_db.
 */
package valsavik.modello;

import valsavik.db.client.CSFintoServerSelect;
import valsavik.generatore.utility.CSJsdEventException;
import valsavik.lang.CSDate;
import valsavik.utility.CSSession;

import java.sql.Connection;
import java.sql.Date;

/**
 * DESCRIZIONE Modifica campi statistiche STATO MESSAGGIO Modifica campi statistiche  
 *
**/

public class p_mod_campo_stat   {
  public  String  id_event ;
  public  Date    data_evento ;
  public  int     c_id_campo ;
  /**
   * Sent as data only; the campi_statistiche record is chosen by c_id_campo.
   */
  public  String  e_id_statistica ;
  public  String  c_nome_campo ;
  public  String  c_label ;
  public  String  c_fl_filtro ;
  public  String  c_val_filtro ;
  public  String  c_fl_stampa ;
  public  String  c_tp_codifica ;
  public  short   c_ordine ;
  public  short   c_ord_stampa ;
  public  short   c_ord_raggruppa ;
  public  short   c_lunghezza ;
  public  String  c_allinea ;


  public void sendMsg() throws CSJsdEventException {
    sendMsg(CSFintoServerSelect.getConnection());
  } 


  public void sendMsg(Connection con) throws CSJsdEventException {
    // A null date becomes CSDate.getDate() and is stored here, so sending the object again keeps
    // that same date.
    if (data_evento==null) {
      data_evento = CSDate.getDate();
    }
    campi_statistiche tgt_process = campi_statistiche.awake(con,c_id_campo);
    tgt_process.msg(this, false);
    tgt_process.msg(this, true);
    tgt_process.write_db ();
  } 

  
  public void sendMsg(CSSession sess) throws CSJsdEventException {
    if (data_evento==null) {
      data_evento = CSDate.getDate();
    }
    campi_statistiche tgt_process = campi_statistiche.awake(sess,c_id_campo);
    tgt_process.msg(this, false);
    tgt_process.msg(this, true);
    tgt_process.write_db ();
  } 

  }
