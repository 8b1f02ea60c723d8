/*
 * Copies id_event, cod_table and the five c_ fields of a p_def_campo_log message into a
 * campi_per_log record when it is constructed, then sets dt_cancel to null. c_id_campo and
 * data_evento are not copied.
 */
package valsavik.modello;

import valsavik.generatore.utility.CSJsdEventException;

public class om005_01 {
  p_def_campo_log namemsg;
  campi_per_log process;
  
  public om005_01(p_def_campo_log m, campi_per_log proc) throws CSJsdEventException {
    namemsg = m;
    process = proc;
    Init();
  }


  
  public void Init() throws CSJsdEventException {
    process.id_event         = namemsg.id_event;
    process.cod_table        = namemsg.cod_table;
    process.c_nome_campo     = namemsg.c_nome_campo;
    process.c_label          = namemsg.c_label;
    process.c_fl_stampa      = namemsg.c_fl_stampa;
    process.c_ordine         = namemsg.c_ordine;
    process.c_fl_filtro      = namemsg.c_fl_filtro;
      
    

    process.dt_cancel         = null;
  }
}
