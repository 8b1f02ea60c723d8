/*
 * Copies id_event and the descriptive fields of a p_def_table message into a tabelle_per_log
 * record, because the constructor calls Init, and sets dt_cancel to null. cod_table and
 * data_evento are not copied.
 */
package valsavik.modello;

import valsavik.generatore.utility.CSJsdEventException;

public class om004_01 {
  p_def_table namemsg;
  tabelle_per_log process;
  
  public om004_01(p_def_table m, tabelle_per_log proc) throws CSJsdEventException {
    namemsg = m;
    process = proc;
    Init();
  }


  
  public void Init() throws CSJsdEventException {
    process.id_event         = namemsg.id_event;
    process.descrizione      = namemsg.descrizione;
    process.nome_tabella     = namemsg.nome_tabella;
    process.fl_log           = namemsg.fl_log;
    process.nome_vista_sel   = namemsg.nome_vista_sel;
    process.campi_intestaz   = namemsg.campi_intestaz;
      
    

    process.dt_cancel         = null;
  }
}
