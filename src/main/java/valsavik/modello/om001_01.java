/*
 * Copies the description, table and join fields and id_event of a p_def_tipo_stat message onto a
 * tipi_statistiche process when constructed, and clears its dt_cancel.
 */
package valsavik.modello;

import valsavik.generatore.utility.CSJsdEventException;

public class om001_01{
  p_def_tipo_stat namemsg;
  tipi_statistiche process;

  public om001_01(p_def_tipo_stat messaggio,tipi_statistiche proc) throws CSJsdEventException  {
    namemsg = messaggio;
    process = proc;
    Init();
  }
  public void Init() throws CSJsdEventException  {
      process.id_event = namemsg.id_event;

      process.t_descr_tp_stat = namemsg.t_descr_tp_stat;

      process.t_tabelle = namemsg.t_tabelle;

      process.t_join = namemsg.t_join;

      process.dt_cancel = null;

  }
}
