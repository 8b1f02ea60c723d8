/*
 * Copies id_event onto campi_statistiche at construction and sets its dt_cancel from the
 * p_can_campo_stat message's data_evento.
 */
package valsavik.modello;

import valsavik.generatore.utility.CSJsdEventException;

public class om003_03{
  p_can_campo_stat namemsg;
  campi_statistiche process;

  public om003_03(p_can_campo_stat messaggio,campi_statistiche proc) throws CSJsdEventException  {
    namemsg = messaggio;
    process = proc;
    Init();
  }
  public void Init() throws CSJsdEventException  {
      process.id_event = namemsg.id_event;

      process.dt_cancel = namemsg.data_evento;

  }
}
