/*
 * Used for p_mod_elenco_stat: copies id_event and the six text fields. Unlike om002_01, it leaves
 * t_id_tp_stat and dt_cancel unchanged.
 */
package valsavik.modello;

import valsavik.generatore.utility.CSJsdEventException;

public class om002_02{
  p_mod_elenco_stat namemsg;
  elenco_statistiche process;

  public om002_02(p_mod_elenco_stat messaggio,elenco_statistiche proc) throws CSJsdEventException  {
    namemsg = messaggio;
    process = proc;
    Init();
  }
  public void Init() throws CSJsdEventException  {
      process.id_event = namemsg.id_event;

      process.e_descr_stat = namemsg.e_descr_stat;

      process.e_tp_output = namemsg.e_tp_output;

      process.e_condizioni = namemsg.e_condizioni;

      process.e_nome_file = namemsg.e_nome_file;

      process.e_programma = namemsg.e_programma;

      process.e_fl_doppioni = namemsg.e_fl_doppioni;

  }
}
