/*
 * Describes one row of cs_table, the table registry, with its code, description, table name, log
 * flag, selection view and header fields. A CSTable is filled by a lookup on code or name, or from
 * a SingleRecord that was already fetched. exists shows whether a row was loaded, and loggable
 * whether fl_log is "y" in any letter case. The session given at construction is kept for the
 * later field lookups done through CSField.
 */
package valsavik.log;

import valsavik.db.DBUtils;
import valsavik.db.FieldInfo;
import valsavik.db.ResultSetWrapper;
import valsavik.db.SingleRecord;
import valsavik.lang.CSString;
import valsavik.utility.CSSession;
import valsavik.utility.CSUtility;

import java.util.Vector;

public class CSTable {
   /**
    * Stays false when no key is given or no row matches, and all other fields then keep their
    * defaults.
    */
   public boolean exists = false;
   public boolean loggable = false;
   
   public int cod_table;
   public String descrizione;
   public String nome_tabella;
   public String fl_log;
   public String nome_vista_sel;
   public String campi_intestaz;
   
   private CSSession _ws;
   
   /**
    * The name is trimmed, and code 0 tells _init to look up by name.
    */
   public CSTable(CSSession workSession, String nome_tabella) {
      _init(workSession, 0, CSString.trim(nome_tabella));
   }

   public CSTable(CSSession workSession, int cod_table) {
      // Code 0 together with the empty name makes _init return at once, leaving exists false.
      _init(workSession, cod_table, "");
   }     
   @Override
   public boolean equals(Object obj) {
      // Compares table names ignoring case, against another CSTable or against a trimmed String. A
      // table named "ANAG" equals " anag ". Any other object is compared with "".
      if(obj == null )
         return false;
      String obj_nome_tabella ="";
      if( obj instanceof String ) {
         obj_nome_tabella = CSString.trim(obj);
      }
      else if(obj instanceof CSTable ) {
         obj_nome_tabella = ((CSTable)obj).nome_tabella;
      }
      return nome_tabella != null && nome_tabella.equalsIgnoreCase(obj_nome_tabella);
   }
   
   /**
    * Checks that the record has all six cs_table columns by removing each column it finds from a
    * comma-led list. Anything left over names the missing ones: a record without FL_LOG leaves
    * ",FL_LOG", which is reported as "FL_LOG".
    */
   public CSTable(CSSession workSession, SingleRecord sr)  throws CSTableException
   {
      _ws = workSession;
      FieldInfo[] fis = sr.getColumns();
      String campi = ",COD_TABLE,DESCRIZIONE,NOME_TABELLA,FL_LOG,NOME_VISTA_SEL,CAMPI_INTESTAZ";
      for(int i=0; i<fis.length;i++)
      {
         campi = CSString.replace(campi, ","+fis[i].name.toUpperCase(),"");
      }
      if (campi.startsWith(","))
         campi = campi.substring(1);
      if (!campi.equals("")) 
         throw new CSTableException("Campi non trovati nel SingleRecord" + campi);
      this.exists = true;
      this.cod_table    = sr.getInt("cod_table",0);
      this.descrizione     = CSString.trim(sr.getString("descrizione"));
      this.nome_tabella  = CSString.trim(sr.getString("nome_tabella"));
      // Lower-cased so that both "Y" and "y" make the table loggable.
      this.fl_log          = CSString.trim(sr.getString("fl_log")).toLowerCase();
      this.nome_vista_sel  = CSString.trim(sr.getString("nome_vista_sel"));
      this.campi_intestaz     = CSString.trim(sr.getString("campi_intestaz"));
      this.loggable = this.fl_log.equals("y");
      }
   public Vector getTableFields() {
      // Field list of the table, taken from CSField with false as the third argument.
      return CSField.getFields(nome_tabella, _ws, false);
   }
   /**
    * Reads only the view's column metadata. The query uses "where 1=0", which returns no rows but
    * still reports each column's name, type and size. Returns an empty Vector when no view is
    * configured, and uses the given session rather than the stored one.
    */
   public Vector getViewFields(CSSession session) {
      Vector v = new Vector() ;
      if(nome_vista_sel == null || nome_vista_sel.equals("")) 
         return v;
      ResultSetWrapper rsw = ResultSetWrapper.getInstance( session.getConnection(),
            "select * from "+nome_vista_sel + " where 1=0", 1);
      try {
         FieldInfo[] fi = rsw.getFieldDefs();
         for(int i=0; i<fi.length; i++) {
            CSField f = new CSField(fi[i].name,fi[i].type);
            f.size = fi[i].size;
            v.add(f);
         }
      }
      finally {
         // Closed even if reading the metadata fails.
         rsw.close();
      }
      return v;
   }
   public Vector getLoggedFields() {
      // Only the fields that CSField reports as logged for this table.
      return CSField.getLoggedFields(nome_tabella, _ws);
   }
   private void _init(CSSession ws, int cod_table, String nome_tabella) {
      _ws = ws;
      String query = "select * from cs_table where ";
      // A non-zero code takes priority over the name, and with neither given no query is run.
      if (cod_table != 0)
         query += " cod_table = " + cod_table;
      else if (!nome_tabella.equals(""))
         query += " nome_tabella  = "+CSUtility.sqls(nome_tabella);
      else
         return;
      SingleRecord sr = DBUtils.getSingleRecord(
            _ws.getConnection(), query );
      // No matching row leaves exists false.
      if (sr == null)
         return;
      this.exists = true;
      this.cod_table    = sr.getInt("cod_table",0);
      this.descrizione     = CSString.trim(sr.getString("descrizione"));
      this.nome_tabella  = CSString.trim(sr.getString("nome_tabella"));
      this.fl_log          = CSString.trim(sr.getString("fl_log")).toLowerCase();
      this.nome_vista_sel  = CSString.trim(sr.getString("nome_vista_sel"));
      this.campi_intestaz     = CSString.trim(sr.getString("campi_intestaz"));
      this.loggable = this.fl_log.equals("y");
   }
}
