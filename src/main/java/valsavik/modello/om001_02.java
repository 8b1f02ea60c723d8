/*
 * Copies the same four fields as om001_01 from a p_mod_tipo_stat message onto tipi_statistiche,
 * but leaves dt_cancel as it was.
 */
package valsavik.modello;

import valsavik.generatore.utility.CSJsdEventException;

public class om001_02{
  p_mod_tipo_stat namemsg;
  tipi_statistiche process;

  public om001_02(p_mod_tipo_stat messaggio,tipi_statistiche proc) throws CSJsdEventException  {
    namemsg = messaggio;
    process = proc;
    Init();
  }
  public void Init() throws CSJsdEventException  {
      process.id_event = namemsg.id_event;

      process.t_descr_tp_stat = namemsg.t_descr_tp_stat;

      process.t_tabelle = namemsg.t_tabelle;

      process.t_join = namemsg.t_join;

  }
}
