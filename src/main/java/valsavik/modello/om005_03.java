package valsavik.modello;

import valsavik.generatore.utility.CSJsdEventException;

/**
 * DESCRIZIONE Campi per Log STATO MESSAGGIO Cancellazione Campi per log  
 *
**/

public class om005_03 {
  p_can_campo_log namemsg;
  campi_per_log process;
  
  public om005_03(p_can_campo_log m, campi_per_log proc) throws CSJsdEventException {
    namemsg = m;
    process = proc;
    Init();
  }

  
  public void Init() throws CSJsdEventException {
    process.id_event         = namemsg.id_event;
    process.dt_cancel        = namemsg.data_evento;
  }
}
