/*
 * Copies thirteen fields of a p_def_campo_stat message, including the key e_id_statistica, onto a
 * campi_statistiche process, and clears dt_cancel.
 */
package valsavik.modello;

import valsavik.generatore.utility.CSJsdEventException;

public class om003_01{
  p_def_campo_stat namemsg;
  campi_statistiche process;

  public om003_01(p_def_campo_stat messaggio,campi_statistiche proc) throws CSJsdEventException  {
    namemsg = messaggio;
    process = proc;
    Init();
  }
  /**
   * Runs from the constructor, so creating the object is enough to apply the message.
   */
  public void Init() throws CSJsdEventException  {
      process.id_event = namemsg.id_event;

      process.e_id_statistica = namemsg.e_id_statistica;

      process.c_nome_campo = namemsg.c_nome_campo;

      process.c_label = namemsg.c_label;

      process.c_fl_filtro = namemsg.c_fl_filtro;

      process.c_val_filtro = namemsg.c_val_filtro;

      process.c_fl_stampa = namemsg.c_fl_stampa;

      process.c_tp_codifica = namemsg.c_tp_codifica;

      process.c_ordine = namemsg.c_ordine;

      process.c_ord_stampa = namemsg.c_ord_stampa;

      process.c_ord_raggruppa = namemsg.c_ord_raggruppa;

      process.c_lunghezza = namemsg.c_lunghezza;

      process.c_allinea = namemsg.c_allinea;

      process.dt_cancel = null;

  }
}
