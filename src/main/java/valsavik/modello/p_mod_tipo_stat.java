package valsavik.modello;

import valsavik.db.client.CSFintoServerSelect;
import valsavik.generatore.utility.CSJsdEventException;
import valsavik.lang.CSDate;
import valsavik.utility.CSSession;

import java.sql.Connection;

/**
 * p_modTipoStat - Documento di Modifica
 */
public class p_mod_tipo_stat
{
  public String id_event;
  public java.sql.Date data_evento;
  public short t_id_tp_stat;
  public String t_descr_tp_stat;
  public String t_tabelle;
  public String t_join;

  public void sendMsg() throws CSJsdEventException
  {
    sendMsg(CSFintoServerSelect.getConnection());
  }	

  public void sendMsg(Connection con) throws CSJsdEventException
  {
    // A missing event date defaults to the current date before the process sees the message.
    if(data_evento == null) data_evento = CSDate.getDate();
    // The guard call, the output-message call and write_db must stay in this order, so the guard
    // runs before any state change or write.
    tipi_statistiche process = tipi_statistiche.awake(con, t_id_tp_stat);
    process.msg(this, false); // fa scattare la guardia
    process.msg(this, true);  // lancia l'output message
    process.write_db();       // aggiorna i dati della tabella
  }

  public void sendMsg(CSSession session) throws CSJsdEventException
  {
    if(data_evento == null) data_evento = CSDate.getDate();
    tipi_statistiche process = tipi_statistiche.awake(session, t_id_tp_stat);
    process.msg(this, false); // fa scattare la guardia
    process.msg(this, true);  // lancia l'output message
    process.write_db();       // aggiorna i dati della tabella
  }
}
