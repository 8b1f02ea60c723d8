/*
 * Loads localized strings for page styling, images, database names and messages from a session
 * into public fields, once, at construction. Each key is the prefix registri_attivita. plus a
 * suffix, and a lookup returning ??? is stored as empty string. Style, script and image keys are
 * read with the session in PREVIEW status, and the session's own status is put back before the
 * database, configuration and filter texts. getProperty reads any further key directly, at call
 * time.
 */
package valsavik.log;

import valsavik.utility.CSSession;

public class CSHtmlPropertyBuilder
{
  /**
   * File names of the style sheet and scripts, from css_file and the js_*_file keys.
   */
  public String css_file;
  public String js_file;
  public String js_date_file;
  public String js_httpt_file;
  /**
   * Image names per button and state, read from img keys such as img.new_over.
   */
  public String img_help;
  public String img_new;
  public String img_new_over;
  public String img_new_out;
  public String img_new_down;
  public String img_edit;
  public String img_edit_over;
  public String img_edit_out;
  public String img_edit_down;
  public String img_delete;
  public String img_delete_over;
  public String img_delete_out;
  public String img_delete_down;
  public String img_conferma;
  public String img_conferma_over;
  public String img_conferma_out;
  public String img_conferma_down;
  public String img_annulla;
  public String img_annulla_over;
  public String img_annulla_out;
  public String img_annulla_down;
  public String img_conferma_big;
  public String img_conferma_big_over;
  public String img_conferma_big_out;
  public String img_conferma_big_down;
  public String img_annulla_big;
  public String img_annulla_big_over;
  public String img_annulla_big_out;
  public String img_annulla_big_down;
  /**
   * Titles for the same buttons, from the img.*_title keys.
   */
  public String img_new_title;
  public String img_edit_title;
  public String img_delete_title;
  public String img_conferma_title;
  public String img_annulla_title;
  /**
   * Tag and CSS class names for the title, column header, body and input cells, from the css.tag
   * and css.class keys; class_corpo_alt reads css.class.corpo_alt.
   */
  public String tag_titolo;
  public String class_titolo;
  public String tag_colonne;
  public String class_colonne;
  public String tag_corpo;
  public String class_corpo;
  public String class_corpo_alt;
  public String class_input;
  /**
   * Database names read with the caller's status, from db.descrizione and the other db keys.
   */
  public String db_descrizione;
  public String db_nome_tabella;
  public String db_nome_vista_sel;
  public String db_campi_intestaz;
  /**
   * Messages from the configurazione keys; titolo_configurazione reads configurazione.titolo.
   */
  public String titolo_configurazione;
  public String insert_msg_err;
  public String edit_msg_err;
  public String delete_msg;
  public String delete_msg_err;
  public String campi_obbligatori_msg;
  /**
   * Filter labels from filtro keys; the key suffix matches the field suffix except that
   * filtro_eventi and filtro_dati read filtro.filtro_eventi and filtro.filtro_dati.
   */
  public String filtro_titolo;
  public String filtro_eventi;
  public String filtro_dati;
  public String filtro_periodo;
  public String filtro_tabella;
  public String filtro_da_data;
  public String filtro_a_data;
  public String filtro_da_ora;
  public String filtro_a_ora;
  public String filtro_operatore;
  public String filtro_campo;
  public String filtro_valore_prec;
  public String filtro_valore_att;
  /**
   * Script handler names from the js keys, read under PREVIEW.
   */
  public String text_onchange;
  public String text_onblur;
  public String formatta_data;
  public String formatta_ora;

  /**
   * Loads every field before returning and changes the session's status while doing so; the
   * session is kept for later getProperty calls.
   */
  public CSHtmlPropertyBuilder(CSSession workSession)
  {
    _ws = workSession;
    _build_prop();
  }

  /**
   * Unlike the fields, returns getLocalString's result unchanged, ??? included, and uses whatever
   * status the session has at call time.
   */
  public String getProperty(String propertyName)
  {
    return _ws.getLocalString(_prefix + propertyName);
  }

  /**
   * Field initializers run before the constructor body, so _prefix is already set when _build_prop
   * runs, even though it is declared after the constructor.
   */
  private final String _prefix = "registri_attivita.";
  /**
   * Session passed to the constructor, used by _build_prop and getProperty.
   */
  private CSSession _ws;

  /**
   * Order matters. The CSS, JS and image keys are read with status PREVIEW. Everything from
   * db.descrizione on is read with the caller's status, so moving a line across the restore
   * changes which string it gets. The order of the field declarations has no effect.
   */
  private void _build_prop()
  {
     // Saved so it can be put back after the PREVIEW reads.
     int status = _ws.getStatus();
     _ws.setStatus(CSSession.PREVIEW);
     css_file=_getLocalString(_ws,_prefix+"css_file");
     js_file=_getLocalString(_ws,_prefix+"js_file");
     js_date_file=_getLocalString(_ws, _prefix+"js_date_file");
     js_httpt_file=_getLocalString(_ws, _prefix+"js_httpt_file");
     // Field names and key names differ in word order: class_colonne reads css.class.colonne and
     // tag_titolo reads css.tag.titolo.
     class_colonne = _getLocalString (_ws, _prefix+"css.class.colonne");
     class_titolo  = _getLocalString (_ws, _prefix+"css.class.titolo");
     tag_titolo    = _getLocalString (_ws, _prefix+"css.tag.titolo");
     tag_colonne   = _getLocalString (_ws, _prefix+"css.tag.colonne");
     tag_corpo     = _getLocalString (_ws, _prefix+"css.tag.corpo");
     class_corpo   = _getLocalString (_ws,_prefix+"css.class.corpo");
     class_corpo_alt   = _getLocalString (_ws,_prefix+"css.class.corpo_alt");
     class_input   = _getLocalString (_ws,_prefix+"css.class.input");
     // img_help reads img.help and has no over, out or down variants.
     img_help         = _getLocalString (_ws,_prefix+"img.help");
     img_new          = _getLocalString (_ws,_prefix+"img.new");
     img_new_over     = _getLocalString (_ws,_prefix+"img.new_over");
     img_new_out      = _getLocalString (_ws,_prefix+"img.new_out");
     img_new_down     = _getLocalString (_ws,_prefix+"img.new_down");
     img_edit         = _getLocalString (_ws,_prefix+"img.edit");
     img_edit_over    = _getLocalString (_ws,_prefix+"img.edit_over");
     img_edit_out     = _getLocalString (_ws,_prefix+"img.edit_out");
     img_edit_down    = _getLocalString (_ws,_prefix+"img.edit_down");
     img_delete       = _getLocalString (_ws,_prefix+"img.delete");
     img_delete_over  = _getLocalString (_ws,_prefix+"img.delete_over");
     img_delete_out   = _getLocalString (_ws,_prefix+"img.delete_out");
     img_delete_down  = _getLocalString (_ws,_prefix+"img.delete_down");
     img_conferma         = _getLocalString(_ws,_prefix+"img.conferma"  );
     img_conferma_over    = _getLocalString(_ws,_prefix+"img.conferma_over"  );
     img_conferma_out     = _getLocalString(_ws,_prefix+"img.conferma_out"  );
     img_conferma_down    = _getLocalString(_ws,_prefix+"img.conferma_down"  );
     img_annulla          = _getLocalString(_ws,_prefix+"img.annulla"  );
     img_annulla_over     = _getLocalString(_ws,_prefix+"img.annulla_over"  );
     img_annulla_out      = _getLocalString(_ws,_prefix+"img.annulla_out"  );
     img_annulla_down     = _getLocalString(_ws,_prefix+"img.annulla_down"  );
     img_conferma_big         = _getLocalString(_ws,_prefix+"img.conferma_big"  );
     img_conferma_big_over    = _getLocalString(_ws,_prefix+"img.conferma_big_over"  );
     img_conferma_big_out     = _getLocalString(_ws,_prefix+"img.conferma_big_out"  );
     img_conferma_big_down    = _getLocalString(_ws,_prefix+"img.conferma_big_down"  );
     img_annulla_big          = _getLocalString(_ws,_prefix+"img.annulla_big"  );
     img_annulla_big_over     = _getLocalString(_ws,_prefix+"img.annulla_big_over"  );
     img_annulla_big_out      = _getLocalString(_ws,_prefix+"img.annulla_big_out"  );
     img_annulla_big_down     = _getLocalString(_ws,_prefix+"img.annulla_big_down"  );
     img_new_title    =     _getLocalString (_ws,_prefix+"img.new_title");
     img_edit_title    =    _getLocalString (_ws,_prefix+"img.edit_title");
     img_delete_title   =   _getLocalString (_ws,_prefix+"img.delete_title");
     img_conferma_title  =  _getLocalString (_ws,_prefix+"img.conferma_title");
     img_annulla_title  =   _getLocalString (_ws,_prefix+"img.annulla_title");


     // Still under PREVIEW, since the status is restored only after these reads.
     text_onchange = _getLocalString (_ws, _prefix+"js.text_onchange");
     text_onblur = _getLocalString (_ws, _prefix+"js.text_onblur");
     formatta_data = _getLocalString (_ws, _prefix+"js.formatta_data");
     formatta_ora = _getLocalString (_ws, _prefix+"js.formatta_ora");


     _ws.setStatus(status); // ripristino lo stato
     db_descrizione= _getLocalString (_ws, _prefix+"db.descrizione");
     db_nome_tabella= _getLocalString (_ws, _prefix+"db.nome_tabella");
     db_nome_vista_sel= _getLocalString (_ws, _prefix+"db.nome_vista_sel");
     db_campi_intestaz=_getLocalString(_ws, _prefix+"db.campi_intestaz");

     titolo_configurazione = _getLocalString (_ws, _prefix+"configurazione.titolo");
     insert_msg_err        = _getLocalString (_ws, _prefix+"configurazione.insert_msg_err");
     edit_msg_err          = _getLocalString (_ws, _prefix+"configurazione.edit_msg_err");
     delete_msg            = _getLocalString (_ws, _prefix+"configurazione.delete_msg");
     delete_msg_err        = _getLocalString (_ws, _prefix+"configurazione.delete_msg_err");
     campi_obbligatori_msg = _getLocalString (_ws, _prefix+"configurazione.campi_obbligatori_msg");
     filtro_titolo = _getLocalString (_ws, _prefix+"filtro.titolo");
     filtro_eventi = _getLocalString (_ws, _prefix+"filtro.filtro_eventi");
     filtro_dati   = _getLocalString (_ws, _prefix+"filtro.filtro_dati");
     filtro_periodo  = _getLocalString (_ws, _prefix+"filtro.periodo");
     filtro_tabella  = _getLocalString (_ws, _prefix+"filtro.tabella");
     filtro_da_data  = _getLocalString (_ws, _prefix+"filtro.da_data");
     filtro_a_data   = _getLocalString (_ws, _prefix+"filtro.a_data");
     filtro_da_ora   = _getLocalString (_ws, _prefix+"filtro.da_ora");
     filtro_a_ora    = _getLocalString (_ws, _prefix+"filtro.a_ora");
     filtro_operatore = _getLocalString (_ws, _prefix+"filtro.operatore");
     filtro_campo = _getLocalString (_ws, _prefix+"filtro.campo");
     filtro_valore_prec = _getLocalString (_ws, _prefix+"filtro.valore_prec");
     filtro_valore_att = _getLocalString (_ws, _prefix+"filtro.valore_att");


  }

  /**
   * Maps the exact text ??? to empty string so the fields never hold that marker; any other value,
   * including an empty one, passes through.
   */
  private String _getLocalString(CSSession ws,String id)
  {
    String s=ws.getLocalString (id);
    if (s.equals("???")) s="";
    return s;
  }



}
