/*
 * Copies id_event onto tipi_statistiche at construction and sets its dt_cancel to the
 * p_can_tipo_stat message's data_evento.
 */
package valsavik.modello;

import valsavik.generatore.utility.CSJsdEventException;

public class om001_03{
  p_can_tipo_stat namemsg;
  tipi_statistiche process;

  public om001_03(p_can_tipo_stat messaggio,tipi_statistiche proc) throws CSJsdEventException  {
    namemsg = messaggio;
    process = proc;
    Init();
  }
  public void Init() throws CSJsdEventException  {
      process.id_event = namemsg.id_event;

      process.dt_cancel = namemsg.data_evento;

  }
}
