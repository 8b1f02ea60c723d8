/*
 * Used for p_can_elenco_stat: copies id_event and sets dt_cancel from the message's data_evento,
 * so setData then binds a non-null date.
 */
package valsavik.modello;

import valsavik.generatore.utility.CSJsdEventException;

public class om002_03{
  p_can_elenco_stat namemsg;
  elenco_statistiche process;

  public om002_03(p_can_elenco_stat messaggio,elenco_statistiche proc) throws CSJsdEventException  {
    namemsg = messaggio;
    process = proc;
    Init();
  }
  public void Init() throws CSJsdEventException  {
      process.id_event = namemsg.id_event;

      process.dt_cancel = namemsg.data_evento;

  }
}
