package valsavik.modello;

import valsavik.generatore.utility.CSJsdEventException;

/**
 * DESCRIZIONE Tabelle per log STATO MESSAGGIO Cancellazione Tabelle per log  
 *
**/

public class om004_03 {
  p_can_table namemsg;
  tabelle_per_log process;
  
  public om004_03(p_can_table m, tabelle_per_log proc) throws CSJsdEventException {
    namemsg = m;
    process = proc;
    Init();
  }

  
  public void Init() throws CSJsdEventException {
    process.id_event         = namemsg.id_event;
    process.dt_cancel        = namemsg.data_evento;
  }
}
