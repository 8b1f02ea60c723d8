/*
 * Used for p_mod_cond_agg: copies only id_event and e_condizioni, leaving every other field of the
 * process as loaded.
 */
package valsavik.modello;

import valsavik.generatore.utility.CSJsdEventException;

public class om002_04{
  p_mod_cond_agg namemsg;
  elenco_statistiche process;

  public om002_04(p_mod_cond_agg messaggio,elenco_statistiche proc) throws CSJsdEventException  {
    namemsg = messaggio;
    process = proc;
    Init();
  }
  public void Init() throws CSJsdEventException  {
      process.id_event = namemsg.id_event;

      process.e_condizioni = namemsg.e_condizioni;

  }
}
