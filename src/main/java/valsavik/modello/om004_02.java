/*
 * Copies id_event and the same descriptive fields as om004_01 from a p_mod_table message onto a
 * tabelle_per_log record, with Init run from the constructor. Unlike om004_01 it leaves dt_cancel
 * alone, so any value already there is kept.
 */
package valsavik.modello;

import valsavik.generatore.utility.CSJsdEventException;

/**
 * DESCRIZIONE Tabelle per log STATO MESSAGGIO Modifica Tabelle per Log 
 *
**/

public class om004_02 {
  p_mod_table namemsg;
  tabelle_per_log process;
  
  public om004_02(p_mod_table m, tabelle_per_log proc) throws CSJsdEventException {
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
      
    

    
  }
}
