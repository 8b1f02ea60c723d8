/*
 * Moves t_log rows into gzip files on disk and deletes them from the database, and reads those
 * files back. main takes a -PH directory, loads csj.ini from it into a CSPrjContext, runs
 * esportaTutto, and records completion in t_option. The export walks days from newest to oldest.
 * For each day it writes one file per entity under rootdir/t_log/entity/yyyy/MM/dd.xml.gz in a
 * fixed ten-line record layout, deletes the exported rows and commits. cercaLog returns an
 * Enumeration that reads those files lazily from the newest day back and keeps only records whose
 * key is in a comma-separated list.
 */
package valsavik.log;

import valsavik.db.DBUtils;
import valsavik.db.ResultSetWrapper;
import valsavik.db.SingleRecord;
import valsavik.lang.CSDate;
import valsavik.lang.CSString;
import valsavik.utility.CSPrjContext;
import valsavik.utility.CSSession;
import valsavik.utility.CSUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.sql.Connection;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class LogDump {
   /**
    * Holds the parsed command-line arguments; only "path" is set.
    */
   static Properties argomenti = new Properties();
   /**
    * Start date used when old rows still exist, so that every earlier day is scanned.
    */
   final static java.util.Date PRIMA_DATA = Date.valueOf("1982-01-01");
   
   public static void main(String[] args) throws Exception {

      // At least the two tokens "-PH" and its value are required.
      if (args.length < 2)
         throw new Exception("Parametro PH non specificato !!");

      for(int i=0; i < args.length; i++) {
    	  // The value after -PH is taken and the index advanced past it; if -PH appears more than
    	  // once, the last one wins.
    	  if( args[i].equalsIgnoreCase("-PH") && i + 1 < args.length) {
    		  argomenti.setProperty("path", CSString.trim(args[++i]));
    	  }
      }
      if (argomenti.getProperty("path") == null)
         throw new Exception("Parametro PH non specificato !!");

      File path = new File(argomenti.getProperty("path"));
      File csjini = null;
      csjini = new File(path, "csj.ini");
      if (!csjini.exists()) {
         throw new Exception(" Non trovo il csj.ini : "+csjini);
      }

      Reader r = null;
      CSPrjContext ctxt = null;

      // If csj.ini cannot be read, the error is logged and main returns without exporting or
      // writing t_option.
      try { r = new FileReader(csjini); ctxt = new CSPrjContext(r); 
      } catch (Exception ex) { Log.debug("Non trovo il file csj.ini "); Log.error(ex); return; }

      try {
         esportaTutto(ctxt);
      } catch (Exception ex) {
         Log.error(ex);
         // The cause is logged and replaced by a generic exception, so the t_option row is never
         // written.
         throw new Exception("Attenzione Modulo esportazione interrotte o in Errore.");
      }
      //SCRITTURA IN T_OPTION DI ESEGUITO
      CSSession workSession = ctxt.createSession(-100);
      Connection cnn = workSession.getConnection();
      // Marks the export as done; reached only when esportaTutto succeeded.
      DBUtils.executeSilent(cnn, "Insert into t_option values (null,1,'esportaLog','y',null)", true);
   }

   
   public static void esportaTutto(CSPrjContext ctxt) throws Exception {
      String giorni = CSString.trim(ctxt.getProperty("log.giorni"));
      // Prefixing "0" turns an empty setting into 0, and "30" into "030", which is 30. Non-numeric
      // text throws NumberFormatException.
      int gg = Integer.parseInt(("0"+giorni));
      if (gg == 0) throw new Exception("Attenzione parametro giorni non configurato nel file csj.ini");
      CSSession workSession = ctxt.createSession(-100);

      Calendar c = Calendar.getInstance();
      // aData is now minus gg days, and dt is one day before that.
      c.add(Calendar.DAY_OF_MONTH, -gg);
      java.util.Date aData = new java.util.Date(c.getTimeInMillis());
      c.add(Calendar.DAY_OF_MONTH, -1);
      java.util.Date dt = c.getTime();
      SingleRecord sr = DBUtils.getSingleRecord(workSession.getConnection(),
            "SELECT data_evento FROM t_log WHERE data_evento<="+CSUtility.sqld(dt));
      java.util.Date daData;
      
      // Without rows on or before dt, the range is just (dt, aData], so only aData's day is
      // exported. If older rows remain, the range starts at PRIMA_DATA. For example, with gg=30
      // and nothing left from before, only the day 30 days back is archived.
      if (sr == null)
         daData = dt;
      else
         daData = PRIMA_DATA;
      File logDir = new File(CSString.trim(ctxt.getProperty("path.rootdir")), "t_log");
      Log.debug("Esporto dal " + daData +" al " + aData );
      esportaLog(workSession, logDir, daData,  aData);
   }
   
   /**
    * Goes backward from the end date one day at a time and exports each day by exact date. The
    * start date itself is excluded because the loop stops once the end date is no longer after it.
    */
   public static void esportaLog(CSSession workSession, File logDir, java.util.Date dataEsportazione, java.util.Date adataEsportazione) throws Exception {
      Calendar c_adata = Calendar.getInstance();
      c_adata.setTime(adataEsportazione);
      Calendar c_da_data= Calendar.getInstance();
      c_da_data.setTime(dataEsportazione);
      while (c_da_data.before(c_adata)) {
         Date dataEsp = new Date(c_adata.getTimeInMillis());
         Log.debug("Data da esportare = " + dataEsp);
         
         
         // Each day is a separate call with its own commit or rollback.
         esportaLog(workSession, logDir, dataEsp, false);
         c_adata.add(Calendar.DAY_OF_MONTH, -1);
         
      }
   }
   
   /**
    * Rows arrive sorted by entity. Whenever the entity changes, the previous file is closed and
    * checked, that entity's rows are deleted, and a new gzip file is opened. The deletes are
    * committed together at the end, or rolled back if anything fails.
    */
   public static void esportaLog(CSSession workSession, File logDir, Date dataEsportazione, boolean minore) throws Exception {
      Connection cnn = workSession.getConnection();
      GZIPOutputStream gzos = null;
      Date dt = null;
      SimpleDateFormat sdfDir = new SimpleDateFormat("yyyy/MM");
      SimpleDateFormat sdfgg = new SimpleDateFormat("dd");
      SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
      //n_entità archivio precedente.
      //se la successiva è diversa =>
      // -controllo n_entità corrente se l' archivio non c'è lo creo
      // -Scrivo nel nuovo
      
      logDir.mkdirs();
      Log.debug("##### Apertura nuova sessione di esportazione log. Eseguito il " +
            new SimpleDateFormat("dd-MM-yyyy:HH-mm").format(CSDate.getDate()));
      
      ResultSetWrapper rswLog = null;
      try {
         int nome_entita =-1;
         PrintWriter os = null;
         // minore true selects "<=", and false selects an exact "=" match on data_evento.
         String sql = "Select * from t_log where data_evento "+(minore?"<":"")+"= "+ CSUtility.sqld(dataEsportazione) +" order by nome_entita";
         rswLog = ResultSetWrapper.getInstance(cnn, sql, false);
         while (rswLog.next()) {
            int nome_entita_corrente = rswLog.getInt("nome_entita", 0);
            
            dt = rswLog.getDate("data_evento");
            if( nome_entita_corrente != nome_entita ) {
               if( gzos != null) {
                  os.close();
                  // PrintWriter does not throw on write failures, so checkError is the only way to
                  // find them before the rows are deleted.
                  if (os.checkError())
                     throw new IOException("Errore di scrittura archivio log");
                  eliminaLogDB(cnn, dt, nome_entita);
               }
               String directory = sdfDir.format(dt);
               String giorno = sdfgg.format(dt);
               
               File monthDir = new File(logDir, nome_entita_corrente+"/" + directory);
               monthDir.mkdirs();
               // FileOutputStream truncates any existing file for the same entity and day.
               gzos = new GZIPOutputStream(new FileOutputStream(new File(monthDir, giorno+".xml.gz")));
               Log.debug("Esporto il giorno "+sdf.format(dt)+" entità "+nome_entita_corrente);
               os = new PrintWriter(gzos ); 
               nome_entita = nome_entita_corrente;
            }
            // Fixed layout of ten lines per record, with riga keeping each value on one line. Each
            // tag is 8 characters, so the reader cuts 10 characters before and 11 after each value.
            os.println("<record>");
            os.println("<chiave__>"+riga(rswLog.getString("chiave"))+"</chiave__>");
            os.println("<ora_even>"+riga(rswLog.getString("ora_evento"))+"</ora_even>");
            os.println("<id_opera>"+riga(rswLog.getString("id_operatore"))+"</id_opera>");
            os.println("<campo___>"+riga(rswLog.getString("campo"))+"</campo___>");
            os.println("<tp_opera>"+riga(rswLog.getString("tp_operazione"))+"</tp_opera>");
            os.println("<messaggi>"+riga(rswLog.getString("messaggio"))+"</messaggi>");
            os.println("<valore_p>"+riga(rswLog.getString("valore_prec"))+"</valore_p>");
            os.println("<valore_a>"+riga(rswLog.getString("valore_att"))+"</valore_a>");
            os.println("</record>");
            // Flushes each record into the gzip stream as it is written.
            os.flush();
         }
         if (os != null)
            os.close();
         if (os != null && os.checkError())
            throw new IOException("Errore di scrittura archivio log");
         // Deletes the last entity's rows. dt is null only when the query returned no rows, and
         // then nothing is deleted.
         if (dt != null)
            eliminaLogDB(cnn, dt, nome_entita);
         cnn.commit();
      }
      catch (Exception ex) {
         Log.error(ex);
         // The rollback undoes the deletes of this call, and the exception is then rethrown to the
         // caller.
         try { cnn.rollback(); }
         catch (Exception e) { Log.error(e); }
         throw ex;
      }
      finally {
         // Runs even after os.close, since closing the gzip stream again is harmless.
         if (gzos != null) try { gzos.close(); } catch (IOException e) { Log.error(e); }
         if (rswLog != null) rswLog.close();
      }    
   }

   /**
    * Failures are logged and not thrown, so the export carries on and still commits.
    */
   public static void eliminaLogDB(Connection cnn, java.util.Date dt, int nome_entita) {
      try { 
         Log.debug("Delete from t_log where data_evento = " +
               CSUtility.sqld(dt) + " and nome_entita = "+ nome_entita);
         DBUtils.execute(cnn, "Delete from t_log where data_evento = " +
               CSUtility.sqld(dt) + " and nome_entita = "+ nome_entita, false); }
      catch (Exception ex) { Log.debug("Attenzione cancellazione righe su t_log non andato a buon fine"); Log.error(ex); }
   }
   
   // A value's line breaks are written as &#13; and &#10;, so that each record keeps its ten lines.
   static String riga(String valore) {
      return CSString.trim(valore).replace("\r", "&#13;").replace("\n", "&#10;");
   }

   // The value between a line's two tags, with its line breaks restored.
   static String valore(String linea) {
      // For "<campo___>x</campo___>" (length 22), substring(10, 11) returns "x".
      return linea.substring(10,linea.length()-11).replace("&#10;", "\n").replace("&#13;", "\r");
   }

   /**
    * Reads the archive for one entity, from time2 back to time inclusive, keeping records whose
    * key is in the comma-separated ele_chiavi.
    */
   public static Enumeration cercaLog(CSPrjContext ctxt, int nome_entita, java.util.Date time, java.util.Date time2, String ele_chiavi) {
      File entitaDir = new File(CSString.trim(ctxt.getProperty("path.rootdir")), "t_log/"+nome_entita);
      return new MyEnumeration(entitaDir, time, time2, ele_chiavi);
   }
   
   /**
    * Keeps one record of lookahead in ev: hasMoreElements fetches it ahead, and nextElement hands
    * it over and clears it. nextElement returns null once nothing is left.
    */
   private static class MyEnumeration implements Enumeration {
      File entitaDir;
      String ele_chiavi;
      Calendar c_da_data = Calendar.getInstance();
      Calendar c_adata = Calendar.getInstance();
      SimpleDateFormat sdfDir = new SimpleDateFormat("yyyy/MM");
      SimpleDateFormat sdfgg = new SimpleDateFormat("dd");
      BufferedReader br = null;
      
      Evento ev = null;
      public MyEnumeration(File entitaDir, java.util.Date time, java.util.Date time2, String ele_chiavi) {
         c_da_data.setTime(time);
         c_adata.setTime(time2);
         this.entitaDir = entitaDir;
         this.ele_chiavi = ele_chiavi;
      }
      public boolean hasMoreElements() {
         if (ev == null) ev = scorri();
         return (ev != null);
      }
      public Object nextElement() {
         if ( ev == null) ev = scorri();
         Evento rv = ev;
         ev = null;
         return rv;
      }
      
      private Evento scorri() {
         Evento e = null;
         // Both ends are inclusive. Days are scanned from time2 back to time; a day's file stays
         // open in br until its last record has been read.
         while (e == null && (br != null || c_da_data.before(c_adata) || c_da_data.equals(c_adata))) {
            try {
               if (br == null) {
                  Date dataRea = new Date(c_adata.getTimeInMillis());
                  Log.debug("Data da esportare = " + dataRea);
                  File gz = new File(entitaDir, sdfDir.format(dataRea)+"/"+sdfgg.format(dataRea)+".xml.gz/");
                  // A day with no file is skipped, and the scan moves one day earlier.
                  if (!gz.exists()) {
                     Log.debug("File mancanti in "+gz.getAbsolutePath());
                     c_adata.add(Calendar.DAY_OF_MONTH, -1);
                     continue;
                  }
                  GZIPInputStream gzis = new GZIPInputStream(new FileInputStream(gz));
                  br = new BufferedReader(new InputStreamReader(gzis));
               }
               try {
                  e = controllaChiaviEriempiEvento(br, ele_chiavi);
               }
               catch (NullPointerException ex) {
                  // At end of file readLine returns null and valore then throws a
                  // NullPointerException, which marks the day as finished.
                  chiudiGiorno();
               }
               catch (Exception ex) {
                  Log.error(ex);
                  String linea = ""; while ((linea = br.readLine()) != null && !linea.equals("</record>"));
               }
            }
            catch (IOException ex) {
               Log.error(ex);
               chiudiGiorno();
            }
         }
         return e;
      }

      // Closes the day's file, if open, and steps back one day.
      private void chiudiGiorno() {
         try { if (br != null) br.close(); }
         catch (IOException ex) { Log.error(ex); }
         br = null;
         c_adata.add(Calendar.DAY_OF_MONTH, -1);
      }
      
      private Evento controllaChiaviEriempiEvento(BufferedReader br, String ele_chiavi) throws Exception {
         String linea;
         br.readLine(); //<record>
         linea = br.readLine();//<chiave__>chiave
         String chiaveLetta = valore(linea);
         // The key must be one whole entry of the list: the only entry, the first, a middle one or
         // the last. With "A,B,C", the key "B" matches through ",B,", but "A,BB" does not match
         // "B".
         if (ele_chiavi.equals(chiaveLetta) ||
               ele_chiavi.startsWith(chiaveLetta+',') ||
               ele_chiavi.indexOf(','+chiaveLetta+',')> -1 ||
               ele_chiavi.endsWith(','+chiaveLetta)) {
            Evento e = new Evento();
            e.chiave = chiaveLetta;
            // The date comes from the day being scanned, because the archived lines do not store
            // it.
            e.data_evento = c_adata.getTime();
            linea = br.readLine();//<ora_even>ora evento
            e.ora_evento = valore(linea);
            linea = br.readLine();//<id_opera>identificativo
            e.id_operatore = Integer.parseInt(valore(linea));
            linea = br.readLine();//<campo___>campo
            e.campo= valore(linea);
            linea = br.readLine();//<tp_opera>tipo operazione</tp_opera>
            e.tp_operazione= valore(linea);
            linea = br.readLine();//<messaggi>messaggio</messaggi>
            e.messaggio= valore(linea);
            linea = br.readLine();//<valore_p>valore precedente</valore_p>
            e.valore_prec= valore(linea);
            linea = br.readLine();//<valore_a>valore attuale</valore_a>
            e.valore_att= valore(linea);
            linea = br.readLine();//</record>
            return e;
         }
         //chiave non richiesta: salto il resto del record
         for (int i=0; i < 8; i++)
            br.readLine();
         return null;
      }
      
      
   }
   
   /**
    * One archived t_log record as read back by the enumeration.
    */
   static class Evento {
      java.util.Date data_evento;
      String chiave;
      String ora_evento;
      int id_operatore;
      int nome_entita;
      String campo;
      String tp_operazione;
      String messaggio;
      String valore_prec;
      String valore_att;
   }
   
   
}
