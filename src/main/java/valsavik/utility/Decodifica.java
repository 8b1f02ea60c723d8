/*
 * Builds an ordered list of code/description pairs for a field and serves lookups and HTML option
 * lists from it. Each constructor ends in one of two build paths. When the field info has no
 * decoding table, buildQuik parses the inline description string, optionally replacing texts with
 * localized ones from the session. Otherwise buildSlow reads the pairs with a SELECT on the table,
 * honouring the optional condition and ordering. In this class, elements is assigned only by those
 * build steps, and the public methods only read it.
 */
package valsavik.utility;

import valsavik.generatore.utility.Infoddele;
import valsavik.lang.CSString;
import valsavik.log.Log;

import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
  <p>Description: gestione delle decodifiche con tabella su database</p>
*/

public class Decodifica {

// --------------- data attributes ------------------

  protected Vector elements=null;

// --------------- allowed values --------------------
  public final static int CODE=0;
  public final static int DESCRIPTION=1;
  public final static int BOTH=2;

// --------------- internal attributes ---------------
  protected String projectName=null;
  /**
   * Extra SQL predicate added to the where clause; only buildSlow uses it.
   */
  protected String condition=null;
  /**
   * When null, buildSlow sets it to the key column, so rows come back ordered by code.
   */
  protected String orderBy;
  /**
   * Null for the constructors taking a Connection; field info then comes from CSUtility with
   * projectName, and no localized strings are used.
   */
  protected CSSession session;


  // --------------- constructors -----------------------

  protected Decodifica() {}

  public Decodifica(String field, CSSession session) {
    this(field,session,null);
  }

  public Decodifica(String field, CSSession session, String condition) {
    this(field,session,condition,null);
  }

  public Decodifica(String field, CSSession session, String condition, String orderBy) {
    this.session=session;
    this.projectName=session.getContext().getName();
    this.condition=condition;
    this.orderBy=orderBy;

    if("".equals(CSString.trim(field)))
        throw new IllegalArgumentException("Il nome del campo \u00e8 vuoto oppure null!");

    // risparmio tempo usando l'istanza di Infoddele direttamente (gia' in memoria)
    Infoddele info=session.getContext().getFieldInfo(field);
    if (info==null)
      throw new IllegalArgumentException("Il campo '"+field+"' non \u00e8 configurato nel ListDdEle!");

    // No decoding table means the pairs come from the inline description; otherwise they are read
    // over the session's connection.
    if (isQuick(info))
      buildQuik(info);
    else
      buildSlow(info,session.getConnection());

  }

  public Decodifica(Infoddele info, CSSession session) {
    this(info,session,null);
  }

  public Decodifica(Infoddele info, CSSession session, String condition) {
    super();
    if (info==null)
      throw new NullPointerException("L'istanza di Infoddele specificata \u00e8 null!");
    this.session=session;
    this.projectName=session.getContext().getName();
    // orderBy stays null on this path, so buildSlow orders rows by the key column.
    this.condition=condition;

    if (isQuick(info))
      buildQuik(info);
    else
      buildSlow(info,session.getConnection());

  }

  public Decodifica(String field, Connection cnn,String projectName) {
    this.projectName=projectName;
    if("".equals(CSString.trim(field)))
        throw new IllegalArgumentException("Il nome del campo \u00e8 vuoto oppure null!");
    // Field info is looked up with the lower-cased name for the quick test and the upper-cased
    // name for the table read.
    if (isQuick(field.toLowerCase()))
      buildQuik(field);
    else
      buildSlow(CSUtility.getFieldInfo(projectName,field.toUpperCase()),cnn);
  }

  public Decodifica(String field, Connection cnn,String projectName, String condition) {
    this.projectName=projectName;
    this.condition=condition;
    if("".equals(CSString.trim(field)))
        throw new IllegalArgumentException("Il nome del campo \u00e8 vuoto oppure null!");
    if (isQuick(field.toLowerCase()))
      buildQuik(field);
    else
      buildSlow(CSUtility.getFieldInfo(projectName,field.toUpperCase()),cnn);
  }

  /**
   * Builds a field info on the spot so a table can be decoded without a configured field; with no
   * session, condition and orderBy stay null.
   */
  public Decodifica(String table, String key_field, String mapping, Connection cnn) {
    Infoddele info= new Infoddele();
    info.tab_decodifica=table;
    info.key_decodifica=key_field;
    info.mapping=mapping;
    buildSlow(info,cnn);
  }

  public Decodifica(String table, String fieldName, String key_field, String mapping, Connection cnn) {
    Infoddele info= new Infoddele();
    info.field_name=fieldName;
    info.tab_decodifica=table;
    info.key_decodifica=key_field;
    info.mapping=mapping;
    buildSlow(info,cnn);
  }

  protected boolean isQuick(String field) {
    field=field.toLowerCase();
    Infoddele info = session==null ? CSUtility.getFieldInfo(projectName,field): session.getContext().getFieldInfo(field);
    return isQuick(info);
  }

  /**
   * Quick means there is no decoding table; a null info counts as not quick, so the table path is
   * taken.
   */
  protected boolean isQuick(Infoddele info) {
    if (info!=null)
      return info.tab_decodifica == null ||
              info.tab_decodifica.length()==0;
    else
      return false;
  }

  protected void buildQuik(String field) {
    Infoddele info = session==null ? CSUtility.getFieldInfo(projectName,field): session.getContext().getFieldInfo(field);
    if (info.ele_desc==null)
        throw new IllegalArgumentException("La decodifica del campo '"+field+"' non \u00e8 configurata nel ListDdEle!");
    buildQuik(info);
  }

  protected void buildQuik(Infoddele info) {
    // Example: ele_desc "#A=Attivo#S=Sospeso" yields the pairs (A, Attivo) and (S, Sospeso);
    // StringTokenizer skips empty tokens, so the leading '#' is harmless.
    StringTokenizer st= new StringTokenizer(info.ele_desc,"#");
    Vector v= new Vector();
    String tok="";
    while (st.hasMoreElements()) {
      tok=st.nextToken();
      StringTokenizer st2 = new StringTokenizer(tok, "=");
      String prima=st2.nextToken();
      String dopo=null;
      PropertyResourceBundle prb;
      try {
        if (session!=null) {
          prb=session.getLocalStrings();
          if (prb!=null) {
            // A localized text under the lower-cased field name plus '.' plus the code, e.g.
            // stato.A, overrides the inline one; a missing key leaves dopo null.
            dopo = prb.getString(CSString.trim(info.field_name).toLowerCase()+"."+prima);
          }
        }
      }
      catch(MissingResourceException ex) { }
      if (dopo==null) {
        // Falls back to the text after '='; a token with no '=' has none, and nextToken throws
        // NoSuchElementException.
        dopo=st2.nextToken();
      }

      v.addElement(new objDecodifica(prima,dopo));

    }
    elements=(Vector) v.clone();
  }

  protected void buildSlow(String field, Connection cnn) {
    Infoddele info = session==null ? CSUtility.getFieldInfo(projectName,field) : session.getContext().getFieldInfo(field);
    buildSlow(info,cnn);
  }

  protected void buildSlow(Infoddele field, Connection cnn) {
    Statement st=null;
    ResultSet rs= null;
    Vector v= new Vector();
    String tabella=field.tab_decodifica;
    String chiave=field.key_decodifica;
    String decodifica=field.mapping;
    String sql="";
    String where="";
    if (    (chiave==null || chiave.length()==0) &&
            (decodifica==null || decodifica.length()==0) ) {
      // With neither a key nor a mapping column set, the table is read as shared
      // field_value/mapping rows, filtered by this field's upper-cased name.
      chiave="field_value";
      decodifica="mapping";
      where=" where field_name = '"+field.field_name.toUpperCase()+"'";
    }
    if("".equals(CSString.trim(tabella)))
        throw new IllegalArgumentException("La decodifica non \u00e8 configurata nel ListDdEle!");

    try {
      if (condition!=null) {
        // The optional condition joins the field_name filter with and, or opens the where clause
        // on its own.
        if (where.length()>0) where+=" and "+condition;
          else where+=" where "+condition;
      }
      if (this.orderBy==null) {
        this.orderBy=chiave;
      }
      // Example: table T, key K, mapping M, condition x=1 and no orderBy give Select K,M from T
      // where x=1 order by K.
      sql="Select "+chiave+","+decodifica + " from " + tabella + where+" order by "+this.orderBy ;
      st=cnn.createStatement();
      rs=st.executeQuery(sql);
      while (rs.next()) {
        v.addElement( new objDecodifica(     CSString.trim(rs.getString(chiave)),
                                             CSString.trim(rs.getString(decodifica)) ) );
      }

    }
    catch (Exception e) {
      // A failed query is only logged, and the constructor still completes.
      Log.error(e);
    }
    finally { 
    	CSUtility.close(rs, st);
      
      // Assigned in finally, so after an error elements holds the rows read before it, possibly
      // none, rather than staying null.
      elements=(Vector) v.clone();
    }
  }

// --------------- public methods ----------------------

  public String getDecodifica(String code) {
    int i;
    // Linear scan; the first pair whose code equals the argument wins, and no match gives an empty
    // string.
    for(i=0;i<elements.size();i++) {
      if (((objDecodifica)elements.elementAt(i)).getCode().equals(code))
        return ((objDecodifica)elements.elementAt(i)).getDescription();
    }
    return "";
  }

  public String getDecodifica(int i) {
    // Only the upper bound is checked: an index past the end gives an empty string, and a negative
    // one makes elementAt throw.
    if (i<elements.size())
      return ((objDecodifica)elements.elementAt(i)).getDescription();
    return "";
  }

  public String getCode(int i) {
        if (i<elements.size())
            return ((objDecodifica)elements.elementAt(i)).getCode();
        return "";
  }

  public int size(){ return elements.size(); }

  public objDecodifica elementAt(int i) { return (objDecodifica)elements.elementAt(i); }

  public void print() {
    int i;
    objDecodifica o=null;
    Log.debug("Campi contenuti nell'oggetto Decodifica : ");
    for(i=0;i<elements.size();i++) {
      o=(objDecodifica)elements.elementAt(i);
      Log.debug(o.getCode()+" : "+o.getDescription()+"\n");
    }

  }

// ******************** inner classes ***********************
  public class objDecodifica {

    protected String cd;
    protected String des;

    public objDecodifica(String code,String descrizione) {
      cd=code;
      des=descrizione;
    }

    public String getCode() { return cd; }

    public String getDescription() { return des; }
  }

  private String getEmptyDesc() {
	  String emptyDesc = "";
	  PropertyResourceBundle prb = null;
	  // The blank option's text is the localized combo.emptyField.text, or empty when there is no
	  // session, bundle or key.
	  if (session!=null && (prb = session.getLocalStrings())!=null) {
      try {
    	  emptyDesc = CSString.trim(prb.getString("combo.emptyField.text"));
      } catch(MissingResourceException ex) {
      }
    }
	  return emptyDesc;
  }
  // ************************* OTTIMIZZAZIONE XWL *****************************

  public void writeOptions(Writer out, boolean emptyField) throws IOException {
    int i;
    objDecodifica o=null;
    if (emptyField) {
        out.write("<option value=\"\">"+getEmptyDesc()+"</option>");
    }
    for(i=0;i<elements.size();i++) {
      o=(objDecodifica)elements.elementAt(i);
      out.write("<option value=\""+o.getCode()+"\">"+CSString.html(o.getDescription())+"</option>\n");
    }
  }
  
  public void writeOptions(Writer out, String defaultValue, boolean emptyField) throws IOException {
	  writeOptions(out,defaultValue,emptyField,1);
  }

  // display:
  // 	0 mostra tutto il codice
  //  1 mostra la descrizione
  //	2 mostra codice e descrizione
  public void writeOptions(Writer out, String defaultValue, boolean emptyField, int display) throws IOException {
	    int i;
	    objDecodifica o=null;
	    String option="";
	    if (emptyField) {
	    	option="<option value=\"\">"+getEmptyDesc()+"</option>";
	        out.write(option);
	    }
	    for(i=0;i<elements.size();i++) {
	      o=(objDecodifica)elements.elementAt(i);
	      option="<option value=\""+o.getCode() + "\"";
	      // The option whose code equals defaultValue gets the selected attribute; a null
	      // defaultValue selects nothing.
	      if (defaultValue!=null && o.getCode().equals(defaultValue)) option+=" selected";
	      option+=">";
	      // Example: code A, description Attivo and display 2 give the text A Attivo passed
	      // through CSString.html. Display 0 shows only A, and any value other than 0 or 2 shows
	      // the description.
	      if (display==0) {
	    	  option+=CSString.html(o.getCode());
	      } else if (display==2) {
	    	  option+=CSString.html(o.getCode()+" "+o.getDescription());
	      } else {
	    	  option+=CSString.html(o.getDescription());
	      }
	      option+="</option>\n";
	      out.write(option);
	    }
	  }

  public void writeOptions(Writer out) throws IOException {
	  // Defaults to writing the blank option first.
	  writeOptions(out,true);
  }
  
  public void writeOptions(Writer out,String defaultValue) throws IOException {
	  writeOptions(out,defaultValue,true);
  }

  // --------  ricerca  ------------------------
  protected boolean contains(objDecodifica obj) { return elements.contains(obj); }

  public String find(String searchString,int type) {
    String ret="";
    objDecodifica obj=null;
    for(int i=0;i<elements.size();i++) {
      obj=(objDecodifica)elements.elementAt(i);
      // CODE matches on the code and returns the description; DESCRIPTION, BOTH or any other value
      // matches on the description and returns the code. Example: with (A, Attivo), find("Attivo",
      // DESCRIPTION) returns A; no match returns an empty string.
      if (searchString.equals(
        type==CODE?obj.getCode():obj.getDescription())) {
          return (type==CODE?obj.getDescription():obj.getCode());
      }
    }
    return ret;
  }
}
