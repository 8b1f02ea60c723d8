package valsavik.utility;

import valsavik.db.DBUtils;
import valsavik.db.SingleRecord;
import valsavik.generatore.utility.Infoddele;
import valsavik.lang.CSString;
import valsavik.log.Log;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**<p>
*
* Questa classe permette di gestire le decodifiche specificate nel ListDdEle, nella lista dei campi di database
* utilizzata dal framework.<br>

* Le chiavi di decodifica possono essere variabili e riferite a qualsiasi colonna presente
* nella tabella di decodifica. Le chiavi di decodifica possono essere di tipo Long, Donna, Stringa.
* Es.  Il getString ritorna il nome (descrizione) del comune avendo come chiave solo la provincia, essendo questa chiave multipla
* (es. chiave in tabella TABCOMUNI e' provincia+comune+cittadinanza).
* </p>
*/

public class Decodifiche {

  private  static Hashtable cache= new Hashtable();
  private CSSession workSession;

  /**
   * Ritorna una istanza della classe Decodifiche
   * @param workSession Session di lavoro corrente, x recuperare l'oggetto CSPrjContext
   */
  public Decodifiche(CSSession workSession) {
    this.workSession=workSession;
  }

  /**<p>
  *
   * Ritorna il valore decodificato di un campo avente una tab di decodifica o una descrizione in DdEle come stringa
   *
   * </p>
   * @param tipo Nome del campo avente la decodifica
   * @param chiave Valore della chiave di decodifica
   * @return String
   */

  public String getString(String tipo,String chiave) {
    return CSString.trim(get(tipo,chiave));
  }

  public String getString(String tipo,String chiave,String campo) {
    return CSString.trim(get(tipo,chiave,campo));
  }

  /**
   * Ritorna il valore decodificato di un campo avente una tab di decodifica o una descrizione in DdEle come Object
   * ritorna una stringa vuota se non trovata la decodifica o il campo chiave e' null, oppure inesatto
   *  ovvero il mapping nella tab decodifiche e' null.
   *
   * @param tipo Nome del campo avente la decodifica
   * @param chiave Valore della chiave di decodifica
   * @return
   */
  public Object get(String tipo,String chiave) {
    // --- tipo --------------------------------------------
    tipo=tipo.toLowerCase();
    Infoddele info=workSession.getContext().getFieldInfo(tipo);
    if (info==null)
      throw new IllegalArgumentException("Decodifiche: il campo '"+tipo+"' non esiste su ListDdele.");

    if (info.tab_decodifica!=null && info.tab_decodifica.length()>0) {
      String campo=getDecodDefault(info);
      return get(tipo, chiave, campo);

    } else {
      String desc=CSString.trim(info.ele_desc);
      if (desc.length()>0) {

        PropertyResourceBundle prb;
        try {
          if ((prb=workSession.getLocalStrings())!=null) {
            return prb.getString(CSString.trim(info.field_name).toLowerCase()+"."+chiave);
          }
        }
        catch(MissingResourceException ex) { }
        Pattern p;
        p = Pattern.compile("\\Q#" + chiave + "=\\E([^#]+)");
        Matcher m = p.matcher(desc);
        return m.find() ? CSString.trim(m.group(1)) : "";

      } else {
        throw new IllegalArgumentException("Decodifiche: il campo '"+tipo+"' non \u00e8 decodificato.");
      }
    }
  }

  /**
   *
   * Ritorna il valore decodificato di un campo avente una tab di decodifica, ricerca per tipo.chiave.campo
   * e' possibile inoltre valorizzare il default ma assicurarsi che desc_field sia valorizzato.
   * ritorna una stringa vuota se non trovata la decodifica o il campo chiave è null, oppure inesatto, ovvero
   * il mapping nella tab decodifiche è null.
   *
   * @param tipo Nome del campo avente la decodifica
   * @param chiave Valore della chiave di decodifica
   * @param campo valore del campo di mapping in tab decodifica
   * @return
   */
  public Object get(String tipo,String chiave,String campo){
    // --- tipo --------------------------------------------
    tipo=tipo.toLowerCase();

    // --- chiave ------------------------------------------
    if (CSString.trim(chiave).equals("")) return null;
    // bisogna controllare il tipo di chiave? esempio: campo long, chiave=blabla

    // --- campo desc ---------------------------------------
    if("".equals(CSString.trim(campo)))
      throw new IllegalArgumentException("Campo non valorizzato in richiesta decodifiche!");

    // ------------------------------------------------------

    Hashtable appCache=getAppCache(workSession.getContext());
    // gestisco i campi differenziati, da tipo
    // (Hashtable.computeIfAbsent is synchronized: two callers get the same map)
    Hashtable hTdec=(Hashtable)appCache.computeIfAbsent(tipo, k -> new Hashtable());
    // gestisco i record differenziati (puo' o no contenere tutti i field), dal valore chiave passato
    HashMap hTrec=(HashMap)hTdec.computeIfAbsent(chiave, k -> new HashMap());
    // recupero il campo
    Object obj;
    synchronized (hTrec) {
      obj=hTrec.get(campo);
      if (obj==null) {
        obj=getCampo(tipo,chiave,campo);
        hTrec.put(campo,obj);
      }
    }

    return obj;
  }


  /**
   *
   *Resetta l'oggetto Decodifiche, es. se e' necessario ricostruire la cache.
   *In questo modo il garbage colletor e' portato a liberare lo spazio.
   *Da invocare anche prima di una operazione di aggiorna di una tabella con decodifica.
   *
   */
  public void remove() {
    cache= new Hashtable();
    System.gc();
    System.gc();
  }

  // -----  metodi di appoggio  --------------------------------

  private static synchronized Hashtable getAppCache(CSPrjContext ctxt) {
    Hashtable hTcac=(Hashtable)cache.get(ctxt);
    if (hTcac==null) {
      hTcac=new Hashtable();
      cache.put(ctxt,hTcac);
    }
    return hTcac;
  }

  private  Object getCampo(String tipo,String chiave,String campo) {
    tipo=tipo.toLowerCase();
    Infoddele info=workSession.getContext().getFieldInfo(tipo);
    if (chiave==null || chiave.length()==0 || info==null || info.tab_decodifica==null || info.tab_decodifica.length()==0)
      return null;

    //prendo il nome della chiave dal parametro
    String chiave_sql;
    if (info.ele_type==2 ||
        info.ele_type==14) {
      chiave_sql=CSUtility.sqld(chiave);

    } else if (info.ele_type==1 ||
              info.ele_type==8 ||
              info.ele_type==9 ||
              info.ele_type==13 ||
              info.ele_type==15) {
      chiave_sql=CSUtility.sqls(chiave);
    } else {
      chiave_sql=sqlNumero(chiave);
    }

    String tabella=info.tab_decodifica;
    String chiave_dec=info.key_decodifica;
    String decodifica=info.mapping;
    String where="";
    if (    chiave_dec==null && decodifica==null) {
      chiave_dec="field_value";
      decodifica="mapping";
      // il campo da usare nella decodifica, e' specificato sul listddele
      where=" WHERE field_name = "+CSUtility.sqls(info.field_name.toUpperCase());
      chiave_sql=CSUtility.sqls(chiave);
    } else if (chiave_dec==null) {
      chiave_dec=tipo;
    }
    Object obj=null;
    if("".equals(CSString.trim(tabella)))
        throw new IllegalArgumentException("La decodifica non \u00e8 configurata nel ListDdEle!");

    if (chiave_sql==null)
      return null;

    if (where.length()>0) {
      where=where+ " AND "+chiave_dec+" = "+chiave_sql;
    } else {
      where=" WHERE "+chiave_dec+" = "+chiave_sql;
    }

    Connection cnn = workSession.getConnection();

    try {
      String cmdsql="SELECT "+campo + " FROM " + tabella+where;
      obj=DBUtils.getSingleValue(cnn, cmdsql, 1);

    } catch (Exception e) {
      Log.error(e);
    }
    return obj;
  }

  private static String sqlNumero(String chiave) {
    try {
      return new BigDecimal(chiave.trim()).toPlainString();
    } catch (NumberFormatException e) {
      return null;
    }
  }

  private  String getDecodDefault(Infoddele info) {
    if (info==null || info.tab_decodifica==null || info.tab_decodifica.length()==0) return null;

    String chiave_dec=info.key_decodifica;
    String decodifica=info.mapping;
    if (chiave_dec==null && decodifica==null) {
      decodifica="mapping";
    }
    return decodifica;
  }

  /**
   * Effettua il refresh del set di dati di un campo, al prossimo giro prende una SingleRecord da tab decodifiche
   *
   * @param tipo nome del campo da decodificare
   * @param chiave valore del campo da decodificare
   */
  public void refresh(String tipo, String chiave) {
    tipo=tipo.toLowerCase();
    Hashtable appCache= getAppCache(workSession.getContext());

    Hashtable hTdec=(Hashtable)appCache.get(tipo);
    if (hTdec==null) return;
    HashMap hTrec= (HashMap)hTdec.get(chiave);
    if (hTrec==null) return;

    // bisogna controllare il tipo di chiave??? es: campo long, chiave=blabla
    Infoddele info=workSession.getContext().getFieldInfo(tipo);
    if (info==null || info.tab_decodifica==null || info.tab_decodifica.length()==0)
      return;

    //prendo il nome della chiave dal parametro
    String chiave_sql;
    if (info.ele_type==2 ||
        info.ele_type==14) {
      chiave_sql=CSUtility.sqld(chiave);

    } else if (info.ele_type==1 ||
              info.ele_type==8 ||
              info.ele_type==9 ||
              info.ele_type==13 ||
              info.ele_type==15) {
      chiave_sql=CSUtility.sqls(chiave);
    } else {
      chiave_sql=sqlNumero(chiave);
    }

    String tabella=info.tab_decodifica;
    String chiave_dec=info.key_decodifica;
    String decodifica=info.mapping;
    String where="";
    if (    chiave_dec==null && decodifica==null) {
      chiave_dec="field_value";
      decodifica="mapping";
      // il campo da usare nella decodifica, e' specificato sul listddele
      where=" WHERE field_name = "+CSUtility.sqls(info.field_name.toUpperCase());
      chiave_sql=CSUtility.sqls(chiave);
    } else if (chiave_dec==null) {
      chiave_dec=tipo;
    }

    if("".equals(CSString.trim(tabella))) {
      Log.debug("La decodifica "+tipo+" non \u00e8 configurata nel ListDdEle!");
      return;
    }
    if (chiave_sql==null)
      return;
    if (where.length()>0)
      where=where+ " AND "+chiave_dec+" = "+chiave_sql;
    else
      where=" WHERE "+chiave_dec+" = "+chiave_sql;

    Connection cnn = workSession.getConnection();
    // recupero il campo
    SingleRecord sr= DBUtils.getSingleRecord(cnn,"SELECT * FROM "+tabella+where);

    if (sr!=null) {
      // aggiorno tutti i campi presenti nella HashTable (cmq e' stato preventivamente
      // controllato, ovvero il campo in questione deve obbligatoriamente essere presente
      // al momento del get(tipo,chiave,campo)
      String campo;
      Object obj;

      synchronized (hTrec) {
      Iterator enu=hTrec.keySet().iterator();
      while(enu.hasNext()) {
        campo=CSString.trim(enu.next());
        // forse si potrebbe prendere direttamente l'oggetto dall'hashtable,
        // invece che dal singleRecord
        obj=sr.getObject(campo);
        hTrec.put(campo,obj);
      }
      }
    }
  }

  /**
   * Elimina un oggetto dalla cache delle decodifiche
   *
   * @param tipo nome del campo
   * @param chiave valore del campo
   */
  public void delete(String tipo,String chiave) {
    tipo=tipo.toLowerCase();
    Hashtable appCache= getAppCache(workSession.getContext());
    Hashtable hTdec= (Hashtable)appCache.get(tipo);
    if (hTdec==null) return;
    HashMap hTrec=(HashMap) hTdec.get(chiave);
    if (hTrec==null) return;
    hTdec.remove(chiave);

  }


}
