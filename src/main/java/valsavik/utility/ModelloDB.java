/*
 * Builds SQL upgrade scripts for a web page by comparing SQL script files on disk with the catalog
 * of the connected database. carica reads the script folder and the database codes into static
 * fields, runs whichever actions the request parameters ask for, and hands the results back as
 * request attributes. Script files are parsed one statement at a time, where a statement ends at
 * the first line holding a ";", and table, view and index names are cut out with string offsets
 * and regular expressions. All helpers share the static lists and maps. carica must set cartella,
 * db, database, dbcsj and schema before any helper runs. In the per-table comparison, the view and
 * index maps are filled from the scripts before caricoTabellaDb checks them against the catalog.
 */
package valsavik.utility;

import valsavik.db.DBUtils;
import valsavik.lang.CSString;
import valsavik.log.Log;

import csdata.RecordIterator;
import csdata.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Every piece of working state lives in static fields, so all instances share it and values left
 * by one call stay visible to the next until a later step clears them; carica holds the class lock
 * while it works on them.
 */
public class ModelloDB
{
    /**
     * Table names read from schema.sql by caricoListaTabelle, in file order; the comparaDb action
     * walks this list one table at a time.
     */
    private static List<String>        tabelle    = new ArrayList<String>();
    /**
     * Output lines of the comparison script (drops, alters, creates and index statements),
     * appended across all tables of one comparaDb run and cleared at its start.
     */
    private static List<String>        script_dipendenze = new ArrayList<String>();
    /**
     * View name in lowercase mapped to the full create statement found in the scripts; caricaViste
     * keeps the first script seen for a name, and createView and printMap set an entry to "" once
     * its script has been scheduled.
     */
    private static Map<String, String> elencoViste = new ConcurrentHashMap<String, String>();
    /**
     * Views to create at the end of a comparaDb run, name mapped to a row map holding at least
     * "leve" and "vista"; unlike the per-table maps, it accumulates across every table compared in
     * the run.
     */
    private static Map<String, Object> elencoVisteC = new ConcurrentHashMap<String, Object>();
    /**
     * Index or constraint name in lowercase mapped to the statement that defines it in the
     * scripts, filled by caricaIndici.
     */
    private static Map<String, String> elencoIndici = new ConcurrentHashMap<String, String>();
    /**
     * Catalog rows of views that depend on the current table, keyed by lowercase view name; each
     * row carries the dependency depth in "leve" (1 to 3).
     */
    private static Map<String, Object> unsortMap = new ConcurrentHashMap<String, Object>();
    /**
     * Columns of the current table as written in the script, name mapped to type text; insertion
     * order follows the script. caricoTabellaDb removes each column it finds in the catalog, so
     * whatever is left afterwards is a column to add.
     */
    private static Map<String, String> elencoCampi = new LinkedHashMap<String, String>();
    /**
     * Lowercase names of the catalog views that depend on the current table, in query order; the
     * list can hold duplicates (see caricoVisteDb).
     */
    private static List                elencoVisteDb = new ArrayList();
    /**
     * Index name in lowercase as found in the catalog, mapped to the table it belongs to; the
     * table is needed to build MySQL drop statements.
     */
    private static Map<String, String> elencoIndiciDb = new HashMap<String, String>();
    /**
     * Folder of the script files, with forward slashes; file names are appended to it directly, as
     * in cartella + "indici.sql".
     */
    private static String    cartella;
    /**
     * Catalog name of the first column of the option query, used as table_schema in the MySQL
     * catalog queries.
     */
    private static String    schema;  
    /**
     * One-letter code of the database the scripts are written for; it picks the db-specific files
     * and the alter/drop syntax.
     */
    private static String    db;
    /**
     * One-letter code of the connected database; it picks which catalog queries run and how
     * catalog types and lengths are read.
     */
    private static String    dbcsj;
    /**
     * Connection user in upper case, used as owner in the Oracle catalog queries.
     */
    private static String    dbUser;
    /**
     * Folder name that matches db (for example "Oracle" for "O"); it stays "" for an unknown code.
     */
    private static String    database;
    private static String    fs;
    /**
     * Text of the table's create statement plus its "alter table ... add" statements, as set by
     * caricoTabella; caricoTabellaDb emits it whole when the table is absent from the database.
     */
    private static String    tabellaInChiaro; 
    /**
     * When set, the comparison leaves out view drops and recreates and index statements, and emits
     * only column changes.
     */
    private static boolean    solotab;
    
    /**
     * Readers over the three view script files, opened by aproFileViste; comparaDb marks and
     * resets them so each file is reread for every table without reopening it.
     */
    private static BufferedReader db_viste;
    private static BufferedReader file_viste;
    private static BufferedReader visteDentroCartella;
    
    /**
     * Readers over the schema, index, foreign-key and db-specific index files, opened by
     * aproFileIndici and used only by the comparaDb action.
     */
    private static BufferedReader indiciUnivoci;
    private static BufferedReader indiciDentroCartella;
    private static BufferedReader chiaviEsterne;
    private static BufferedReader file_indici;
    private static BufferedReader db_indici;
    
    
    /**
     * Sets up the folder and database codes, then serves each action whose request parameter is
     * present (scriptTabella, indiciTabella, viste, comparaDb, visualizzaVista,
     * OttimizzazioneFirebird, visteInvalide), and finally loads the table and view lists shown on
     * the page; several actions can run in one request, in this order.
     */
    public void carica( HttpServletRequest request, ServletContext application,  CSSession wks) throws Exception
    {
        // Every field touched below is static and shared by all requests, so the whole body runs
        // under the class lock; without it, two requests would overwrite each other's folder,
        // codes and result maps.
        synchronized (ModelloDB.class)
        {
        CSPrjContext ctxt  = wks.getContext();
        // Each action sets ok to "-"; ok itself is never null, so the closing list loading runs on
        // every call.
        String ok = "ok";
        
        String viste = request.getParameter("viste");  
        
        Statement st;
        ResultSet rs ;
        // The script folder may be configured in cs_option under pathScriptSQL; only the first
        // returned row is read.
        String sql ="Select opt_value from cs_option where opt_name = 'pathScriptSQL' ";
        st = wks.getConnection().createStatement();
        rs = st.executeQuery(sql);
        ResultSetMetaData rsMetaData = rs.getMetaData();
        if (rs.next()) 
            cartella = CSString.trim(rs.getObject(1));
        
        // The catalog name comes from the result set metadata of this same query, so it is the
        // schema the connection currently uses.
        schema = rsMetaData.getCatalogName(1);
        fs = System.getProperty("file.separator"); 
        // With no configured path, the folder becomes WEB-INF/ScriptSQL under the web application
        // root, ending in a separator.
        if(cartella == null || cartella.length() == 0)
            cartella  = application.getRealPath("/") + "WEB-INF" + fs  + "ScriptSQL"+ fs;
        // Backslashes become forward slashes, e.g. "C:\app\ScriptSQL\" turns into
        // "C:/app/ScriptSQL/", and every later path is built from this form.
        cartella = cartella.replace("\\", "/");
        
        String programma  = CSString.trim(ctxt.getProperty("misc.project"));
        request.setAttribute("programma", programma);
        request.setAttribute("cartella", cartella);
        
        // dbcsj and dbUser describe the live connection and stay fixed for the call, while db
        // below may be switched by the request to build scripts for another target.
        dbcsj = CSString.trim(ctxt.getDbProvider().getDbType());
        dbUser  = CSString.trim(ctxt.getDbProvider().getUser()).toUpperCase(); 
	
        // The request value becomes part of file names such as db + "_viste.sql", so it is used
        // only when nomeSenzaPercorso finds no slash, backslash, separator or NUL in it; otherwise
        // the connected database code is used.
        if(request.getParameter("db") == null || !nomeSenzaPercorso(request.getParameter("db")))
           db = dbcsj;
        else
           db = request.getParameter("db");
        request.setAttribute("db", db);
        // solotab is static, so it is reset on every call; the parameter only needs to be present,
        // and any value turns it on.
        solotab = false;
        if(request.getParameter("solotab") != null)
        {
            solotab = true;
            request.setAttribute("solotab", "S");
        }
        
        
        database = "";
        // Maps the target code to its script subfolder, e.g. "P" gives "PostgreSQL"; an unknown
        // code or an empty cartella leaves database as "", so paths then point straight into
        // cartella.
        if(cartella.length() > 0  && db.length() > 0)
        {
            if(db.equals("F"))
               database  = "Firebird";
            if(db.equals("S"))
               database  = "Altri";
            if(db.equals("O"))
               database  = "Oracle";
            if(db.equals("M"))
               database  = "MySQL";
            if(db.equals("P"))
               database  = "PostgreSQL";
            if(db.equals("I"))
               database  = "Informix";
            if(db.equals("D"))
               database  = "DB2";
            
        }

	
        // The connected database gets its own display name, independent of db, so the page can
        // show which database the catalog data comes from.
        String database_csj = "";
        if(dbcsj.length() > 0)
        {
	    if(dbcsj.equals("F"))
		database_csj = "Firebird";
	    if(dbcsj.equals("S"))
		database_csj = "Altri";
	    if(dbcsj.equals("O"))
		database_csj = "Oracle";
	    if(dbcsj.equals("M"))
		database_csj = "MySQL";
	    if(dbcsj.equals("P"))
		database_csj = "PostgreSQL";
	    if(dbcsj.equals("I"))
		database_csj = "Informix";
	    if(dbcsj.equals("D"))
		database_csj = "DB2";
	}
	request.setAttribute("database", database_csj);

	
        // This local shadows the static field of the same name; the scriptTabella and
        // indiciTabella branches build only this local text, and the static one is filled by
        // caricoTabella.
        String tabellaInChiaro = "";
        // scriptTabella action: returns the create statement of the chosen table, plus its later
        // add statements, as plain text.
        if(request.getParameter("scriptTabella") != null)
        {
            ok = "-";
            BufferedReader schema = null;
            try
            {
                // If the file cannot be opened the error is only logged, and the reader stays
                // null.
                schema = new BufferedReader(new FileReader(cartella + fs  +  database + fs + "schema.sql"));             
            }
            catch (Exception ex)
            {
               Log.error(ex);
            }
            String nome_tabella = CSString.trim(request.getParameter("el_tabelle")); 
	    request.setAttribute("el_tabelle", nome_tabella);

            String linea = "";
            String lineaB= "";
            // An empty reader stands in for an unopened file, so the loop below ends at once and
            // the db-specific fallback is tried.
            if(schema == null)
                schema = new BufferedReader(new StringReader(""));
            while ((linea = schema.readLine()) != null)
            {
                  // Lines are joined with CRLF until one holds a ";", so "create table t(\r\n id
                  // integer\r\n);" is tested as one statement and the buffer then starts empty;
                  // any line containing ";" ends the statement, wherever the ";" stands.
                  lineaB =  lineaB +  linea + "\r\n" ;
                  if(linea.indexOf(";") > -1)
                  {
                      // The pattern wants "(" right after the lowercase name, so "create table
                      // clienti(" matches and "create table clienti (" does not; a later matching
                      // create replaces the earlier text.
                      String re = "create table " + nome_tabella.toLowerCase() + "\\(";
                      Pattern pattern = Pattern.compile(re);
                      Matcher matcher = pattern.matcher(lineaB.toLowerCase());
                      if (matcher.find()) 
                      {
                         tabellaInChiaro = lineaB;

                      }  
                      
                      // Matching "alter table <name> add" statements are appended after the create
                      // text, so columns added further down schema.sql stay with the table.
                      re = "alter table " + nome_tabella.toLowerCase() + " add";
                      pattern = Pattern.compile(re);
                      matcher = pattern.matcher(lineaB.toLowerCase());
                      if (matcher.find()) 
                      {
                         tabellaInChiaro = tabellaInChiaro + lineaB;
                      }  
                      lineaB = "";
                  }
            } 
            schema.close();
              
            // Only when schema.sql holds no matching statement is the db-specific file read, e.g.
            // cartella + "o_schema.sql" for db "O"; add statements are not searched there.
            if(tabellaInChiaro.length() == 0)
            {
                BufferedReader _schema = null;
                try
                {
                   _schema = new BufferedReader(new FileReader(cartella +  db.toLowerCase() +  "_schema.sql"));
                }
                catch (Exception ex)
                {
                   Log.error(ex);
                }
                // The null test lets the branch go on without the db-specific file; the attribute
                // is then just the empty text.
                while (_schema != null && (linea = _schema.readLine()) != null)
                {
                      lineaB =  lineaB +  linea + "\r\n" ;
                      if(linea.indexOf(";") > -1)
                      {
                          String re = "create table " + nome_tabella.toLowerCase() + "\\(";
                          Pattern pattern = Pattern.compile(re);
                          Matcher matcher = pattern.matcher(lineaB.toLowerCase());
                          if (matcher.find()) 
                          {
                            tabellaInChiaro = lineaB;
                          } 
                          lineaB = "";
                      }    
                }  
                if(_schema != null)
                    _schema.close();
            }
            request.setAttribute("tabellaInChiaro", tabellaInChiaro);
        }
        
        // indiciTabella action: gathers every index, foreign-key and index-file statement that
        // names the chosen table into one text, read from five files in a fixed order.
        if(request.getParameter("indiciTabella") != null)
        {
            ok = "-";
           
           
             BufferedReader schema = null;
            try
            {
                schema = new BufferedReader(new FileReader(cartella + fs  +  database + fs + "schema.sql"));             
            }
            catch (Exception ex)
            {
               Log.error(ex);
            }
            String nome_tabella = CSString.trim(request.getParameter("el_tabelle")); 
	    request.setAttribute("el_tabelle", nome_tabella);

            String linea = "";
            String lineaB= "";
            while ((linea = schema.readLine()) != null)
            {
                  lineaB =  lineaB +  linea + "\r\n" ;
                  if(linea.indexOf(";") > -1)
                  {
                      // Index definitions in schema.sql are found by " on <name> " with a space
                      // after the name, e.g. "create index ix_c on clienti (codice);" matches
                      // while "on clienti(codice)" does not.
                      String re = "\\b" + " on " + nome_tabella.toLowerCase() + " ";
                      Pattern pattern = Pattern.compile(re);
                      Matcher matcher = pattern.matcher(lineaB.toLowerCase());
                      if (matcher.find()) 
                      {
                         // Statements are appended, never replaced, so the result keeps the file
                         // order: schema, foreign keys, folder indici.sql, general indici.sql,
                         // db-specific indici.
                         tabellaInChiaro = tabellaInChiaro + lineaB;

                      }  
                      lineaB = "";
                  }
            } 
            schema.close();
              
            BufferedReader _schema = null;
            try
            {
               _schema = new BufferedReader(new FileReader(cartella + fs +  database + fs + "chiavi_esterne.sql"));
            }
            catch (Exception ex)
            {
               Log.error(ex);
            }
            while ((linea = _schema.readLine()) != null)
            {
                  lineaB =  lineaB +  linea + "\r\n" ;
                  if(linea.indexOf(";") > -1)
                  {
                      // A foreign-key statement counts when the lowercase name, after a word
                      // boundary, is directly followed by "(" or ends the tested text; e.g.
                      // "references clienti(id)" matches.
                      String re = "\\b" + nome_tabella.toLowerCase() + "$|\\b" + nome_tabella.toLowerCase() + "\\(";
                      Pattern pattern = Pattern.compile(re);
                      Matcher matcher = pattern.matcher(lineaB.toLowerCase());
                      if (matcher.find()) 
                      {
                         tabellaInChiaro = tabellaInChiaro + lineaB;
                      } 
                     
                      lineaB = "";
                  }    
            }  
            _schema.close();
           
         
            BufferedReader indici = null;
            try
            {
               indici = new BufferedReader(new FileReader(cartella + fs + database + fs + "indici.sql"));
            }
            catch (Exception ex)
            {
               Log.error(ex);
            }
            while ((linea = indici.readLine()) != null)
            {
                    lineaB =  lineaB +  linea + "\r\n" ;
                    if(linea.indexOf(";") > -1)
                    {
                      // Word boundaries on both sides match the name next to any non-word
                      // character, so "clienti" is found in "on clienti(" and in "clienti," but
                      // not inside "clienti_old".
                      String re = "\\b" + nome_tabella.toLowerCase() + "\\b";
                      Pattern pattern = Pattern.compile(re);
                      Matcher matcher = pattern.matcher(lineaB.toLowerCase());
                      if (matcher.find()) 
                      {
                         // An extra CRLF follows each matched index statement so the statements
                         // stay visually apart in the text.
                         tabellaInChiaro = tabellaInChiaro + lineaB + "\r\n";
                      } 
                    
                      lineaB = "";
                    }
            }  
            indici.close();
            
            BufferedReader _indici = null;
            try
            {
               // This indici.sql sits straight in cartella, outside the per-database folder, and
               // applies to every database.
               _indici = new BufferedReader(new FileReader(cartella + "indici.sql"));
            }
            catch (Exception ex)
            {
               Log.error(ex);
            }
            while ((linea = _indici.readLine()) != null)
            {
                    lineaB =  lineaB +  linea + "\r\n" ;
                    if(linea.indexOf(";") > -1)
                    {
                      // Here the name must be followed by a space, CRLF or "(", the same rule
                      // caricaDettaglioIndici uses.
                      String re = "\\b" + nome_tabella.toLowerCase() + " |\\b" + nome_tabella.toLowerCase() + "\r\n|\\b" + nome_tabella.toLowerCase() + "\\(";
                      Pattern pattern = Pattern.compile(re);
                      Matcher matcher = pattern.matcher(lineaB.toLowerCase());
                      if (matcher.find()) 
                      {
                         tabellaInChiaro = tabellaInChiaro + lineaB  + "\r\n";
                      } 
                    
                      lineaB = "";
                    }
            }  
            _indici.close();
            
            
            _indici = null;
            try
            {
               // The db-specific index file is optional: the null test skips it when it cannot be
               // opened.
               _indici = new BufferedReader(new FileReader(cartella + db.toLowerCase() + "_indici.sql"));
            }
            catch (Exception ex)
            {
               Log.error(ex);
            }
            if(_indici != null)
            {
                while ((linea = _indici.readLine()) != null)
                {
                        lineaB =  lineaB +  linea + "\r\n" ;
                        if(linea.indexOf(";") > -1)
                        {
                          String re = "\\b" + nome_tabella.toLowerCase() + " |\\b" + nome_tabella.toLowerCase() + "\r\n|\\b" + nome_tabella.toLowerCase() + "\\(";
                          Pattern pattern = Pattern.compile(re);
                          Matcher matcher = pattern.matcher(lineaB.toLowerCase());
                          if (matcher.find()) 
                          {
                             tabellaInChiaro = tabellaInChiaro + lineaB + "\r\n";
                          } 

                          lineaB = "";
                        }
                }  
                _indici.close();
            }
            request.setAttribute("tabellaInChiaro", tabellaInChiaro);
        }
        
        // viste action: lists the views, across the three view files, whose statements mention the
        // chosen table, together with the file each was found in.
        if(viste != null)
        {
            ok = "-";
            
             aproFileViste();
             String nome_tabella = CSString.trim(request.getParameter("el_tabelle")); 
	     request.setAttribute("el_tabelle", nome_tabella);
              
             // The maps are static, so leftovers from an earlier call are cleared before this
             // search fills them.
             elencoViste.clear();
             elencoVisteDb.clear();
             elencoIndici.clear();
             elencoIndiciDb.clear();
             unsortMap.clear();
             script_dipendenze.clear();
             
             List elencoFile = new ArrayList<String>();
             
             visteDentroCartella.mark(200000);
             if(db_viste !=null)
                db_viste.mark(200000);
             file_viste.mark(200000);
            
             // Files are searched in this order, and caricaViste keeps the first script stored for
             // a name, so a view defined in the folder viste.sql wins over the same view in the
             // db-specific or viste_agg.sql file.
             caricaDettaglioViste(visteDentroCartella, nome_tabella, elencoFile, "" + cartella + database  + fs + "viste.sql");
          
            
             caricaDettaglioViste(db_viste, nome_tabella, elencoFile, cartella  +  db.toLowerCase() + "_viste.sql");
             
             
             caricaDettaglioViste(file_viste, nome_tabella, elencoFile, cartella + "viste_agg.sql");
             
             
             // The scripts are taken from a ConcurrentHashMap, so their order in the list is not
             // specified.
             List keys = new ArrayList<String>(elencoViste.values());
	     request.setAttribute("dipendenze", keys);
             request.setAttribute("elencoFile", elencoFile);
             if(db_viste !=null)
                db_viste.close();
             file_viste.close();
             visteDentroCartella.close();
        }
        
        // comparaDb action: for each table (or only el_tabelle), compares the scripts with the
        // live catalog and builds one script of view drops, column changes, view recreates and
        // index changes.
        if(request.getParameter("comparaDb") != null)
        {
             ok = "-";
             
     
            // All readers are opened once here and reset for each table; their marks are set just
            // below, before the first read.
            aproFileIndici();
            
            aproFileViste();
            
            try
            {
            String nome_tabella_req = CSString.trim(request.getParameter("el_tabelle"));
            request.setAttribute("el_tabelle", nome_tabella_req);
            
            script_dipendenze.clear();
             
            List elencoFile = new ArrayList<String>();
             
             
             
            // Every reader is read to its end for each table and then reset to this mark. The
            // read-ahead limit is taken from each file's length, so the mark stays valid for a
            // script of any size.
            visteDentroCartella.mark(limiteMark(cartella + database  + fs + "viste.sql"));
            if(db_viste !=null)
                db_viste.mark(limiteMark(cartella + db.toLowerCase() + "_viste.sql"));
            
            file_viste.mark(limiteMark(cartella + "viste_agg.sql"));
            
            indiciDentroCartella.mark(limiteMark(cartella + database + fs + "indici.sql"));
            if(db_indici !=null)
               db_indici.mark(limiteMark(cartella + db.toLowerCase() + "_indici.sql"));
            
            file_indici.mark(limiteMark(cartella + "indici.sql"));
            chiaviEsterne.mark(limiteMark(cartella  + database  + fs + "chiavi_esterne.sql"));
            indiciUnivoci.mark(limiteMark(cartella + fs + database + fs + "schema.sql"));
            
             
             // elencoVisteC is cleared only once per run because it collects the views to create
             // for all tables, while unsortMap is cleared again for each table.
             unsortMap.clear();
             elencoVisteC.clear();
           
           

             // tabelle still holds the list that caricoListaTabelle loaded at the end of an
             // earlier call, since it runs after this branch; while that list is empty, no table
             // is compared.
             Iterator ite  = tabelle.iterator();
             while (ite.hasNext()) 
             {
                 String nome_tabella = ite.next().toString();
                 // An empty el_tabelle compares every table; otherwise only the exact name
                 // (case-sensitive) is compared.
                 if(nome_tabella_req.length() > 0 && !nome_tabella.equals(nome_tabella_req))
                     continue;
                 Log.info("Comparo tabella -> " + nome_tabella);
                 // The per-table maps start empty so views and indexes of one table never leak
                 // into the next table's comparison.
                 elencoViste.clear();
                 elencoVisteDb.clear();
                 elencoIndici.clear();
                 elencoIndiciDb.clear();
                 unsortMap.clear();


                 
		    // Each reader goes back to its mark, so every file is read from its start for this
		    // table.
		    visteDentroCartella.reset();
		    if(db_viste !=null)
			   db_viste.reset();
                    file_viste.reset();
                   
                    indiciDentroCartella.reset();
                    if(db_indici !=null)
                      db_indici.reset();
                     
                    file_indici.reset();
                    chiaviEsterne.reset();
                    indiciUnivoci.reset();
		
                     // View scripts that mention the table are stored in elencoViste first;
                     // caricoTabellaDb later matches them against the catalog views.
                     caricaDettaglioViste(visteDentroCartella, nome_tabella, elencoFile, "" 
                                + cartella + database  + fs + "viste.sql");
                     caricaDettaglioViste(db_viste, nome_tabella, elencoFile, 
                                    cartella + db.toLowerCase() + "_viste.sql");
               
                     caricaDettaglioViste(file_viste, nome_tabella, elencoFile, 
                                    cartella + "viste_agg.sql");
                   
                    
                 
                    
                     
                    // Index and constraint statements are gathered from the folder indici.sql, the
                    // foreign keys, schema.sql, the db-specific file and the general indici.sql,
                    // in that order; caricaIndici keeps the first statement stored for a name.
                    caricaDettaglioIndici(indiciDentroCartella, nome_tabella, elencoFile, 
                                    "" + cartella + database  + fs + "indici.sql");
                     
                     caricaDettaglioIndici(chiaviEsterne, nome_tabella, elencoFile, 
                                    "" + cartella + database  + fs + "chiavi_esterne.sql");
                    
                     caricaDettaglioIndici(indiciUnivoci, nome_tabella, elencoFile, 
                                    "" + cartella + database  + fs + "schema.sql");
                     
                     
                    caricaDettaglioIndici(db_indici, nome_tabella, elencoFile, 
                                    cartella + db.toLowerCase() + "_indici.sql");
                   
                    caricaDettaglioIndici(file_indici, nome_tabella, elencoFile, 
                                    cartella + "indici.sql");
                      
                    
                    
                    
                     
                    
                    // views that depend on the views found above
                    Iterator<Map.Entry<String, String>> it = elencoViste.entrySet().iterator();
		    // The loop adds to elencoViste while it walks over it; a ConcurrentHashMap allows this
		    // without an exception, but whether the newly added views are visited in this same
		    // loop is not specified.
		    while(it.hasNext())
		    {
                        // Each view found so far becomes the search term, so views built on top of
                        // it are also collected.
                        String vista = CSString.trim(it.next().getKey()).toLowerCase();
                        visteDentroCartella.reset();
                        caricaDettaglioViste(visteDentroCartella, vista, elencoFile, "" 
                            + cartella + database  + fs + "viste.sql");
                        
                        if(db_viste !=null)
                            db_viste.reset();
                        caricaDettaglioViste(db_viste, vista, elencoFile, 
                         cartella  +  db.toLowerCase() + "_viste.sql");
                         
                          if(file_viste !=null)
                         file_viste.reset();
                          caricaDettaglioViste(file_viste, vista, elencoFile, 
                         cartella + "viste_agg.sql");
                    }
                    
                    
		    
		   
                    // caricoTabella must run first: it fills elencoCampi and the static
                    // tabellaInChiaro, which caricoTabellaDb reads.
                    caricoTabella(nome_tabella, wks);	
		  
		  
                    caricoTabellaDb(nome_tabella, wks);
                   
               
                    
		   
             }
             
             // Views collected for creation are emitted in three passes by leve, 1 then 2 then 3,
             // so a view comes after views of lower level; entries with leve outside 1 to 3, or
             // with an empty script, are not emitted.
             for(int i = 1; i < 4; i++)
             {
                Iterator it = elencoVisteC.entrySet().iterator();
                while (it.hasNext()) 
                {   
                    Map.Entry pairs = (Map.Entry)it.next();
                    Map<String, Object> r =  (Map<String, Object>)pairs.getValue();
                    if(DBUtils.intValue(r.get("leve"), 0) == i)
                    {
                        String script = (String)r.get("vista");
                        if(script.length() != 0 )
                        {
                            r.get("leve");
                            script_dipendenze.add(script);
                        }
                    }
                }
             }
            
		
		
            // A copy goes to the request, so a later call that clears script_dipendenze does not
            // change what the page shows.
            request.setAttribute("dipendenze", new ArrayList<String>(script_dipendenze));
            
            // The sorted view lists are exposed only when a single table was compared, since the
            // per-table maps hold just the last table's data.
            if(nome_tabella_req.length() > 0)
            {
                List keys = new ArrayList<String>(elencoViste.keySet());
                Collections.sort(keys);
                request.setAttribute("elencoViste", keys);
                Collections.sort(elencoVisteDb);
                request.setAttribute("elencoVisteDb", new ArrayList(elencoVisteDb));
            }
            
            }
            finally
            {
            if(db_viste !=null)
			   db_viste.close();
             if(file_viste !=null)
             file_viste.close();
			 
		   if(visteDentroCartella !=null)
		   visteDentroCartella.close();
                   
                   if(indiciUnivoci !=null)
                   indiciUnivoci.close();
                   if(indiciDentroCartella !=null)
                   indiciDentroCartella.close();
                   if(chiaviEsterne !=null)
                   chiaviEsterne.close();
                   if(file_indici !=null)
                   file_indici.close();
                   if(db_indici !=null)
                   db_indici.close();
            }
                  
        }
	
	// visualizzaVista action: returns the create statements of one view; el_viste2 takes
	// precedence over el_viste when it is not empty.
	if(request.getParameter("visualizzaVista") != null)
        {
            List scriptVista = new ArrayList<String>();
	    String el_viste = CSString.trim(request.getParameter("el_viste")); 
	    String el_viste2 = CSString.trim(request.getParameter("el_viste2")); 
	    if(!"".equals(el_viste2))
	       el_viste =  el_viste2;
            
            caricoScriptVista(cartella, db, database, fs, scriptVista, el_viste);
            
	    request.setAttribute("scriptVista", scriptVista);
            request.setAttribute("el_viste", el_viste);
	    ok = "-";
        }
    
	
	if(request.getParameter("OttimizzazioneFirebird") != null)
        {
	    // elencoIndici returns every statement containing "index" from the schema and index files,
	    // including any "create unique index" ones.
	    List indiciElenco = elencoIndici(cartella, fs, database, db);
	    List indiciOptimizer = new ArrayList<String>();
	    int in, i;
	    for(in = 0; in <  indiciElenco.size();  in++)
	    {
		String indice = CSString.trim(indiciElenco.get(in)).toLowerCase();
		indice = indice.replace("create unique index", "");
		indice = indice.replace("create index", "");
		// Example: "create index idx_a on t(x);" becomes " idx_a on t(x);", cut at " on" to "
		// idx_a". Statements collected by elencoIndici without " on" are skipped.
		i = indice.indexOf(" on");
		if(i < 0)
		    continue;
		indice = indice.substring(0, i);
		// For "create index idx_a on t(x);" the line becomes "SET STATISTICS INDEX  idx_a; "
		// followed by CRLF, with two spaces because the text left after the cut keeps its leading
		// space.
		indiciOptimizer.add("SET STATISTICS INDEX " + indice + "; \r\n");
	    }
	    ok = "-";
	    request.setAttribute("elencoIndici", indiciOptimizer);
        }
       
        // visteInvalide action: for each view that the catalog reports as invalid, emits a drop,
        // then the view's create script when the scripts have one; only the Oracle query returns
        // anything.
        if(request.getParameter("visteInvalide") != null)
        {
	    List ElencovisteInvalide = caricoVisteInvalide(wks);
	    
            List indiciOptimizer = new ArrayList<String>();
            List elencoFile = new ArrayList<String>();
            elencoViste.clear();
            // With an empty name the search pattern becomes "\b\r\n|\b,|\b ", which matches almost
            // every statement, so elencoViste receives every view script the files define.
            String nome_tabella = "";
            
            aproFileViste();
            
            caricaDettaglioViste(visteDentroCartella, nome_tabella, elencoFile, "" 
                + cartella + database  + fs + "viste.sql");
            caricaDettaglioViste(db_viste, nome_tabella, elencoFile, 
                cartella + db.toLowerCase() + "_viste.sql");
               
            caricaDettaglioViste(file_viste, nome_tabella, elencoFile, 
                cartella + "viste_agg.sql");
            
            if(db_viste !=null)
                db_viste.close();
            file_viste.close();
            visteDentroCartella.close();
            
	    int in;
	    for(in = 0; in <  ElencovisteInvalide.size();  in++)
	    {
		String indice = CSString.trim(ElencovisteInvalide.get(in)).toLowerCase();
		indiciOptimizer.add("drop view " + indice + "; \r\n");
                // Lookup works because caricoVisteInvalide and caricaViste both lowercase view
                // names.
                if(elencoViste.containsKey(indice))
                {
                    indiciOptimizer.add(elencoViste.get(indice));
                }
		
            }
            
	    ok = "-";
	    request.setAttribute("elencoIndici", indiciOptimizer);
        }
        
	
        if(ok != null)
        {
          List listViste = new ArrayList<String>();
          // The table list and the view name list are reloaded on every call, after all actions,
          // so the page always gets both.
          caricoListaTabelle(cartella, database, fs);
          caricoListaViste(cartella, db, database, fs, listViste);	
	      request.setAttribute("tabelle", new ArrayList<String>(tabelle));
	      request.setAttribute("elenco_viste", listViste);
          request.setAttribute("db", db);
        }    
        }
	  
    }
    
    /**
     * Collects, from schema.sql, the db-specific schema file, the folder indici.sql and the
     * db-specific indici file in that order, every statement whose lowercase text contains
     * "index", and returns them as raw statement text.
     */
    public static List elencoIndici(String cartella, String fs, String database, String db) throws IOException
    {
        BufferedReader schema = null;
        try
        {
              schema = new BufferedReader(new FileReader(cartella + fs  +  database + fs + "schema.sql"));             
        }
        catch (Exception ex)
        {
           Log.error(ex);
        }
        String linea = "";
	String lineaB= "";
	List indiciLista = new ArrayList<String>();
        while ((linea = schema.readLine()) != null)
        {
            lineaB =  lineaB +  linea + "\r\n" ;
            if(linea.indexOf(";") > -1)
            {
                // This is a plain substring match, so "create index", "create unique index" and a
                // column named "indexed" all make the statement count.
                Pattern pattern = Pattern.compile("index");
                Matcher matcher = pattern.matcher(lineaB.toLowerCase());
                if (matcher.find()) 
                {
                     indiciLista.add(lineaB);
                }  
                lineaB = "";
            }
        }
        
        schema.close();
        
        BufferedReader _schema = null;
        try
        {
              // The db-specific schema file is optional: when it cannot be opened, the null test
              // skips it.
              _schema = new BufferedReader(new FileReader(cartella +  db.toLowerCase() +  "_schema.sql"));
        }
        catch (Exception ex)
        {
           Log.error(ex);
        }
        if(_schema != null)
        {
	    while ((linea = _schema.readLine()) != null)
	    {
	      lineaB =  lineaB +  linea + "\r\n" ;
	    
		if(linea.indexOf(";") > -1)
		{
		   Pattern pattern = Pattern.compile("index");
		   Matcher matcher = pattern.matcher(lineaB.toLowerCase());
		   if (matcher.find()) 
		    {
			 indiciLista.add(lineaB);
		    }  
		    lineaB = "";
		}  
	    }  
	    _schema.close();
	}
     
        
        
        BufferedReader indici = null;
	try
	{
	       indici = new BufferedReader(new FileReader(cartella + fs + database + fs + "indici.sql"));
	}
	catch (Exception ex)
	{
	    Log.error(ex);
	}
	while ((linea = indici.readLine()) != null)
	{
		lineaB =  lineaB +  linea + "\r\n" ;
		if(linea.indexOf(";") > -1)
		{
		   Pattern pattern = Pattern.compile("index");
		   Matcher matcher = pattern.matcher(lineaB.toLowerCase());
		   if (matcher.find()) 
		    {
			 indiciLista.add(lineaB);
		    }  
		    lineaB = "";
		}  
	}  
	indici.close();
	
	
        BufferedReader _indici = null;
	try
	{
	       _indici = new BufferedReader(new FileReader(cartella + db.toLowerCase() + "_indici.sql"));
	}
	catch (Exception ex)
	{
	    Log.error(ex);
	}
        if(_indici != null)
        {
	    while ((linea = _indici.readLine()) != null)
	    {
	      lineaB =  lineaB +  linea + "\r\n" ;
	    
		if(linea.indexOf(";") > -1)
		{
		   Pattern pattern = Pattern.compile("index");
		   Matcher matcher = pattern.matcher(lineaB.toLowerCase());
		   if (matcher.find()) 
		    {
			 indiciLista.add(lineaB);
		    }  
		    lineaB = "";
		}  
	    }  
	    _indici.close();
	}
	
     
	
	return indiciLista;
    }
    
    // Extracts the view name from a "create view" statement and stores the script in elencoViste
    public static String caricaViste(String lineaB, String nome)
    {   
        // For "create view v1 as select a from t;" cv is 0, there is no "(", " as " is found at 14
        // before "select " at 18, so par becomes 14 and substring(11, 14) trims to "v1". A "("
        // after the " as " is ignored in favour of the " as " position, and an " as " after
        // "select " is taken to belong to the select, so the other spellings are tried.
        int cv = lineaB.toLowerCase().indexOf("create view");
        if (cv != -1)
        {
            int par = lineaB.indexOf("(");
            int sel = lineaB.toLowerCase().indexOf("select ");
            if(sel == -1)
              sel = lineaB.toLowerCase().indexOf("select\r\n");
            int as = lineaB.toLowerCase().indexOf(" as ");
            if(as == -1 || as > sel)
                as = lineaB.toLowerCase().indexOf(" as\r\n");
            if(as == -1 || as > sel)
                as = lineaB.toLowerCase().indexOf("as\r\n");
            if(as == -1 || as > sel)
                as = lineaB.toLowerCase().indexOf("\r\nas ");
          
            if(par == -1 || (par > as  && as > -1))
                par = as;

             if(par != -1)
             {
                String nome_vista = CSString.trim(lineaB.substring(cv + 11, par)).replace("\r\n", "").toLowerCase();
                // The searched name itself is skipped, so a view does not list itself when it is
                // used as the search term; an existing key keeps its first script.
                if(!nome.equalsIgnoreCase(nome_vista) && !elencoViste.containsKey(nome_vista))
                {
                    elencoViste.put(nome_vista.toLowerCase(), lineaB);
                    return nome_vista;
                }
             }
        }
        // An empty return means nothing was stored, and the caller then records no file entry.
        return "";
    }
    
    // Extracts the index or primary key constraint name from a statement and stores the script in elencoIndici
    public static String caricaIndici(String lineaB, String nome)
    {   
        // For "create unique index ux_cli on clienti(codice);" "index " starts at 14, " on " at
        // 26, so the name is substring(20, 26), "ux_cli". Without " on ", the statement falls
        // through to the constraint check.
        int cv = lineaB.toLowerCase().indexOf("index ");
        if (cv != -1)
        {
            int par = -1 ;
            int as = lineaB.toLowerCase().indexOf(" on ");
            if(par == -1 || par > as)
                par = as;
  
             if(par != -1)
             {
                String nome_vista = CSString.trim(lineaB.substring(cv + 6, par)).replace("\r\n", "").toLowerCase();
                if(!elencoIndici.containsKey(nome_vista))
                {
                    elencoIndici.put(nome_vista.toLowerCase(), lineaB);
                    return nome_vista;
                }
             }
        }
        
        // The constraint check also runs when the index branch found a name already stored. For
        // "alter table clienti add constraint pk_cli primary key (id);" the name is the text
        // between "add constraint " and "primary key", trimmed to "pk_cli".
        cv = lineaB.toLowerCase().indexOf("add constraint ");
        if (cv != -1)
        {
            int par = -1 ;
            int as = lineaB.toLowerCase().indexOf("primary key");
            if(par == -1 || par > as)
                par = as;
  
             if(par != -1)
             {
                String nome_vista = CSString.trim(lineaB.substring(cv + 15, par)).replace("\r\n", "").toLowerCase();
                // Unlike the index branch, a constraint named like the searched table is not
                // stored.
                if(!nome.equalsIgnoreCase(nome_vista)  && !elencoIndici.containsKey(nome_vista))
                {
                    elencoIndici.put(nome_vista.toLowerCase(), lineaB);
                    return nome_vista;
                }
             }
        }
        return "";
    }
    
    /**
     * Reads the reader to its end, so callers that reuse a reader must reset it first; a null
     * reader is skipped, which lets optional files be absent. Each view stored is listed in
     * fileLetti as "name---------->file".
     */
    public static void caricaDettaglioViste(BufferedReader db_viste, String nome_tabella, List  fileLetti, String nomeFile) throws Exception
    {
            if(db_viste == null)
		  return;
            String linea = "";
	    String lineaB= "";
            while ((linea = db_viste.readLine()) != null)
	    {
    		lineaB =  lineaB +  linea + "\r\n" ;
            	if(linea.indexOf(";") > -1)
                {
                    // The name counts only after a word boundary and right before CRLF, a comma or
                    // a space, e.g. "from clienti c" matches but "from clienti;" and "clienti)" do
                    // not.
                    String re = "\\b" + nome_tabella.toLowerCase() + "\r\n|\\b" + nome_tabella.toLowerCase() + ",|\\b" + nome_tabella.toLowerCase()  + " ";
                    Pattern pattern = Pattern.compile(re);
                    Matcher matcher = pattern.matcher(lineaB.toLowerCase());
                    if (matcher.find()) 
                    {
                        String vista = caricaViste(lineaB, nome_tabella);
                        if(vista.length() > 0)
                            fileLetti.add(vista + "---------->" +  nomeFile);
                    } 
                   lineaB = "";
                }
            }
    }
    
    /**
     * Same statement walk as caricaDettaglioViste, but a match goes through caricaIndici; the name
     * must be followed by a space, CRLF or "(", so "on clienti(codice)" matches.
     */
    public static void caricaDettaglioIndici(BufferedReader db_viste, String nome_tabella, List fileLetti, String nomeFile) throws Exception
    {
        if(db_viste == null)
		  return;
            String linea = "";
	        String lineaB= "";
            while ((linea = db_viste.readLine()) != null)
	    {
    		lineaB =  lineaB +  linea + "\r\n" ;
            	if(linea.indexOf(";") > -1)
                {
                    String re = "\\b" + nome_tabella.toLowerCase() + " |\\b" + nome_tabella.toLowerCase() + "\r\n|\\b" + nome_tabella.toLowerCase() + "\\(";
                    Pattern pattern = Pattern.compile(re);
                    Matcher matcher = pattern.matcher(lineaB.toLowerCase());
                    if (matcher.find()) 
                    {
                        String vista = caricaIndici(lineaB, nome_tabella);
                        if(vista.length() > 0)
                            fileLetti.add(vista + "---------->" +  nomeFile);
                    } 
                   lineaB = "";
                }
            }
    }
    
    
    /**
     * Adds to tabelle the name of each create table statement in schema.sql that contains
     * nome_campo as a whole word. Lines are joined without a separator, so a statement becomes one
     * line of text.
     */
    public static void  cercaCampoInTabelle(String cartella, String database, String fs, List tabelle, String nome_campo) throws Exception
    {
        BufferedReader schema = null;
        try
        {
            File f = new File(cartella + database,"schema.sql");
            FileReader fr = new FileReader(f);
            schema = new BufferedReader(fr);             
        }
        catch (Exception ex)
        {
           Log.error(ex);
        }
        String linea = "";
	String lineaB= "";
	while ((linea = schema.readLine()) != null)
	{
		lineaB =  lineaB +  linea ;
		if(linea.indexOf(";") > -1)
		{
            String re = "\\b" + nome_campo.toLowerCase()  + "\\b";
            Pattern pattern = Pattern.compile(re);
            Matcher matcher = pattern.matcher(lineaB.toLowerCase());
            if (matcher.find()) 
            {
				// Only the exact spellings "CREATE TABLE" and "create table" are recognised;
				// "Create Table" finds no table, and the name runs up to the first "(" of the
				// statement.
				int ct = lineaB.indexOf("CREATE TABLE");
				if(ct == -1)
				  ct = lineaB.indexOf("create table");
				if(ct != -1)
				{
					int par = lineaB.indexOf("(");
					if(par != -1)
					{
						tabelle.add(CSString.trim(lineaB.substring(ct + 12, par)));
					}
				}
            }  
            lineaB = "";
		}  
	}
	schema.close();
    }
    
    /**
     * Rebuilds the static table list from schema.sql; any read error is logged, and the list keeps
     * what was read before the error.
     */
    public static void caricoListaTabelle(String cartella, String database, String fs) throws Exception
    {
	BufferedReader schema = null;
        tabelle.clear();
	try
	{
	      File f = new File(cartella + database,"schema.sql");
	      FileReader fr = new FileReader(f);
	      schema = new BufferedReader(fr);             
        
            String linea = "";
            String lineaB= "";
            while ((linea = schema.readLine()) != null)
            {
                lineaB =  lineaB + linea ;
                if(linea.indexOf(";") > -1)
                {
                    int ct = lineaB.indexOf("CREATE TABLE");
                    if(ct == -1)
                      ct = lineaB.indexOf("create table");
                    if(ct != -1)
                    {
                            int par = lineaB.indexOf("(");
                            if(par != -1)
                            {
                                    // For "create table clienti(id integer);" ct is 0 and par is
                                    // 20, so substring(12, 20) trims to "clienti".
                                    tabelle.add(CSString.trim(lineaB.substring(ct + 12, par)));
                            }
                    }
                    lineaB = "";
                }  
            }
            schema.close();
	}
	catch (Exception ex)
	{
	   Log.error(ex);
	}
    }
    
    
    
    /**
     * Each of the three view files is read in its own try block, so a file that cannot be read is
     * logged and the others are still listed; a view defined in more than one file is listed more
     * than once.
     */
    public static void caricoListaViste(String cartella, String db, String database, String fs, List listViste) throws Exception
    {
	BufferedReader db_viste = null;
	try
	{
	      db_viste = new BufferedReader(new FileReader(cartella +  db.toLowerCase() + "_viste.sql"));
          _caricoListaViste(db_viste, listViste);
	      db_viste.close();
	}
	catch (Exception ex)
	{
		Log.error(ex);
	}
	
	BufferedReader file_viste = null;
	try
	{
		 file_viste = new BufferedReader(new FileReader(cartella + "viste_agg.sql"));
         _caricoListaViste(file_viste, listViste);
		 file_viste.close();
	}
	catch (Exception ex)
	{
		Log.error(ex);
	}
	
	
	BufferedReader visteDentroCartella = null;
	try
	{
		 visteDentroCartella = new BufferedReader(new FileReader(cartella + database  + fs + "viste.sql"));
         _caricoListaViste(visteDentroCartella, listViste);
		 visteDentroCartella.close();
	}
	catch (Exception ex)
	{
		Log.error(ex);
	}
    }	
    
      /**
       * Adds to listViste the lowercase name of every "create view" statement in the reader; lines
       * are joined without separators before the name is cut out.
       */
      public static void  _caricoListaViste(BufferedReader viste, List listViste) throws Exception
      {
            String lineaB = "";
            String linea =  "";
            while ((linea = viste.readLine()) != null)
            {
                lineaB = lineaB + linea ;
                if(linea.indexOf(";") > -1)
                {
                     int ct = lineaB.toUpperCase().indexOf("CREATE VIEW");
                     if(ct != -1)
                     {
                             int par = lineaB.indexOf("(");    
                             // The name ends at the first "(" or the first "as ", whichever comes
                             // first; e.g. "CREATE VIEW v1 AS SELECT" gives substring(12, 15),
                             // trimmed and lowercased to "v1".
                             int as = lineaB.toLowerCase().indexOf("as ");
                             if(as == -1)
                               as = lineaB.toLowerCase().indexOf("as\r\n");
                             if(par == -1 || par > as)
                                 par = as;
                             if(par != -1)
                             {
                                     listViste.add(CSString.trim(lineaB.substring(ct + 12, par)).toLowerCase());
                             }
                     }
                     lineaB = "";
                } 
            }
      }
     
	
    /**
     * Gathers every create statement of qualeVista from the db-specific file, viste_agg.sql and
     * the folder viste.sql, in that order; a view found in several files yields several entries.
     */
    public static void caricoScriptVista(String cartella, String db, String database, String fs, List scriptVista, String qualeVista) throws Exception
    {
	BufferedReader db_viste = null;
	try
	{
	      db_viste = new BufferedReader(new FileReader(cartella +  db.toLowerCase() + "_viste.sql"));
	}
	catch (Exception ex)
	{
	     Log.error(ex);
	}
	if(db_viste != null)
	{
	_caricoScriptVista(db_viste, scriptVista, qualeVista);
	db_viste.close();
	}
	
	BufferedReader file_viste = null;
	try
	{
	       file_viste = new BufferedReader(new FileReader(cartella + "viste_agg.sql"));
	}
	catch (Exception ex)
	{
		Log.error(ex);
	}
	_caricoScriptVista(file_viste, scriptVista, qualeVista);
	file_viste.close();
	
	BufferedReader visteDentroCartella = null;
	try
	{
	       visteDentroCartella = new BufferedReader(new FileReader(cartella  + database  + fs + "viste.sql"));
	}
	catch (Exception ex)
	{
	 Log.error(ex);
	}
	_caricoScriptVista(visteDentroCartella, scriptVista, qualeVista);
	visteDentroCartella.close();
    }	
    
    
    /**
     * Adds the trimmed full statement, with its CRLFs kept, for each "create view" whose name
     * equals qualeVista.
     */
    public static void  _caricoScriptVista(BufferedReader viste, List scriptVista, String qualeVista) throws Exception
    {
        String lineaB = "";
        String linea =  "";
        while ((linea = viste.readLine()) != null)
        {
                lineaB = lineaB + linea + "\r\n";
                if(linea.indexOf(";") > -1)
                {
                 int ct = lineaB.toUpperCase().indexOf("CREATE VIEW");
                 if(ct != -1)
                 {
                         int par = lineaB.indexOf("(");
                         int as = lineaB.toLowerCase().indexOf("as ");
                         if(as == -1)
                           as = lineaB.toLowerCase().indexOf("as\r\n");
                         if(par == -1 || par > as)
                             par = as;
                         if(par != -1)
                         {
                             String nomeVista = CSString.trim(lineaB.substring(ct + 12, par).toLowerCase());
                             // The name from the file is lowercased but qualeVista is compared as
                             // given, so only a lowercase request value can match.
                             if(nomeVista.equals(qualeVista))
                                 scriptVista.add(CSString.trim(lineaB));
                         }
                 }
                 lineaB = "";
                }  
        }
    }
    
    // Loads the database views depending on the table, up to three levels deep
    public static void caricoVisteDb(String nome_tabella, CSSession wks) throws Exception
    {
        
        String sql = "";
        if(dbcsj.equals("P"))
        {
            // Three selects joined by union give leve 1 to views reading the table directly, 2 to
            // views reading those views, and 3 to views one step further.
            sql = "select view_name,1 as leve from information_schema.view_table_usage t"
                 + " WHERE t.table_schema = 'public' and t.table_name=" + CSUtility.sqls(nome_tabella)
                + " union "
                + "select view_name,2 as leve from information_schema.view_table_usage t"
                + " WHERE t.table_schema = 'public' "
                + "and t.table_name in (" 
                + "select view_name from information_schema.view_table_usage t"
                + " WHERE t.table_schema = 'public' "
                + "and t.table_name=" + CSUtility.sqls(nome_tabella) + ")"
                + " union "
                + "select view_name,3 as leve from information_schema.view_table_usage t"
                + " WHERE t.table_schema = 'public' "
                + "and t.table_name in (" 
                + "select view_name from information_schema.view_table_usage t"
                + " WHERE t.table_schema = 'public' "
                + "and t.table_name in (" 
                + "select view_name from information_schema.view_table_usage t"
                + " WHERE t.table_schema = 'public'"
                + " and t.table_name=" + CSUtility.sqls(nome_tabella)+ "))";
           
            RecordIterator ri = Util.query(wks.getConnection(), sql);
            while(ri.hasNext()) 
            { 
                // Rows are copied into maps keyed by column name. A view reached at more than one
                // level comes back in several rows, so elencoVisteDb can hold it twice, and
                // unsortMap keeps whichever row arrives last.
                Map<String, Object> r = ri.next().getCopyAsMap();
                elencoVisteDb.add(r.get("view_name").toString().toLowerCase());
                unsortMap.put(r.get("view_name").toString().toLowerCase(), r);
            }
        }
        else if(dbcsj.equals("M"))
        {
            // Level-1 views are those whose stored definition contains the table name between
            // backticks, e.g. like '%`clienti`%'; the table name goes into the pattern as given.
            sql = "SELECT table_name as view_name,1 as leve from information_schema.views where table_schema=" + CSUtility.sqls(schema) + " and view_definition like '%`" + nome_tabella + "`%'";
          
            RecordIterator ri = Util.query(wks.getConnection(), sql);
            while(ri.hasNext()) 
            { 
               Map<String, Object> r = ri.next().getCopyAsMap();
               elencoVisteDb.add(r.get("view_name").toString().toLowerCase());
               unsortMap.put(r.get("view_name").toString().toLowerCase(), r);
            }
            
            // Passes 2 and 3 re-query every view already in unsortMap, including the level-1 views
            // again in pass 3; the contains test keeps the first level found for a view. unsortMap
            // is a ConcurrentHashMap, so adding to it while its iterator runs does not throw.
            for(int i = 2; i < 4; i++)
            {
                Iterator it = unsortMap.entrySet().iterator();
                while (it.hasNext()) 
                {    
                    Map.Entry pairs = (Map.Entry)it.next();
                    Map<String, Object> r = (Map<String, Object>)pairs.getValue();
                    sql = "SELECT table_name as view_name," + i + " as leve from information_schema.views where table_schema=" + CSUtility.sqls(schema) + " and view_definition like '%`" + r.get("view_name").toString().toLowerCase() + "`%'";
                    
                    
                    RecordIterator ri1 = Util.query(wks.getConnection(), sql);
                    while(ri1.hasNext()) 
                    { 
                        Map<String, Object> r1 = ri1.next().getCopyAsMap();
                        if(!elencoVisteDb.contains(r1.get("view_name").toString().toLowerCase()))
                        {
                            elencoVisteDb.add(r1.get("view_name").toString().toLowerCase());
                            unsortMap.put(r1.get("view_name").toString().toLowerCase(), r1);
                        }
                    }  
                }
            }
        }
        else if(dbcsj.equals("F"))
        {
            // Same three-level union as the PostgreSQL query, over RDB$VIEW_RELATIONS with the
            // table name in upper case.
            sql = "select distinct RDB$VIEW_NAME as view_name,1 as leve from RDB$VIEW_RELATIONS"
                 + " WHERE RDB$RELATION_name=" + CSUtility.sqls(nome_tabella.toUpperCase())
                 + "union "
                 + "select RDB$VIEW_NAME as view_name,2 as leve from RDB$VIEW_RELATIONS"
                 + " WHERE RDB$RELATION_NAME in ( "
                 + "select RDB$VIEW_NAME from RDB$VIEW_RELATIONS"
                 + " WHERE RDB$RELATION_name=" + CSUtility.sqls(nome_tabella.toUpperCase()) + ")"
                 + " union "
                 + "select RDB$VIEW_NAME as view_name,3 as leve from RDB$VIEW_RELATIONS"
                 + " WHERE RDB$RELATION_NAME in ( "
                 + "select RDB$VIEW_NAME from RDB$VIEW_RELATIONS"
                 + " WHERE RDB$RELATION_NAME in ( "
                 + "select RDB$VIEW_NAME from RDB$VIEW_RELATIONS"
                 + " WHERE RDB$RELATION_NAME=" + CSUtility.sqls(nome_tabella.toUpperCase()) + "))";
           
            RecordIterator ri = Util.query(wks.getConnection(), sql);
            while(ri.hasNext()) 
            { 
                    
                     Map<String, Object> r = ri.next().getCopyAsMap();
                     elencoVisteDb.add(r.get("view_name").toString().toLowerCase());
                     unsortMap.put(r.get("view_name").toString().toLowerCase(), r);
            }  
        }
        else if(dbcsj.equals("O"))
        {
            // Level 1 comes from all_dependencies for the upper-cased table name and owner dbUser;
            // the loop below repeats the lookup for each view found.
            sql = "SELECT name as view_name,1 as leve from all_dependencies where type='VIEW' and owner='" + dbUser + "' and REFERENCED_NAME ='" + nome_tabella.toUpperCase() + "'";
          
            RecordIterator ri = Util.query(wks.getConnection(), sql);
            while(ri.hasNext()) 
            { 
                     Map<String, Object> r = ri.next().getCopyAsMap();
                     elencoVisteDb.add(r.get("view_name").toString().toLowerCase());
                     unsortMap.put(r.get("view_name").toString().toLowerCase(), r);
            }
            
            for(int i = 2; i < 4; i++)
            {
                Iterator it = unsortMap.entrySet().iterator();
                while (it.hasNext()) 
                {   
                    Map.Entry pairs = (Map.Entry)it.next();
                    Map<String, Object> r = (Map<String, Object>)pairs.getValue();
                    sql = "SELECT name as view_name," + i + " as leve from all_dependencies where type='VIEW' and owner='" + dbUser + "' and REFERENCED_NAME ='" + r.get("view_name").toString().toUpperCase() + "'";
                    
                    RecordIterator ri1 = Util.query(wks.getConnection(), sql);
                    while(ri1.hasNext()) 
                    { 
                         Map<String, Object> r1 = ri1.next().getCopyAsMap();
                        if(!elencoVisteDb.contains(r1.get("view_name").toString().toLowerCase()))
                        {
                            elencoVisteDb.add(r1.get("view_name").toString().toLowerCase());
                            unsortMap.put(r1.get("view_name").toString().toLowerCase(), r1);
                        }
                    }  
                }
            }
        }
        else if(dbcsj.equals("I"))
        {
            // Level 1 joins sysdepend with systables twice, once for the table and once for the
            // dependent object, whose tabname becomes view_name.
            sql = "SELECT b.tabname  as view_name,1 as leve FROM sysdepend c, systables a, systables b "
                + " WHERE btabid=a.tabid AND dtabid=b.tabid  and a.tabname =" + CSUtility.sqls(nome_tabella);
          
            RecordIterator ri = Util.query(wks.getConnection(), sql);
            while(ri.hasNext()) 
            { 
                     Map<String, Object> r = ri.next().getCopyAsMap();
                     elencoVisteDb.add(r.get("view_name").toString().toLowerCase());
                     unsortMap.put(r.get("view_name").toString().toLowerCase(), r);
            }
            
            for(int i = 2; i < 4; i++)
            {
                Iterator it = unsortMap.entrySet().iterator();
                while (it.hasNext()) 
                {   
                    Map.Entry pairs = (Map.Entry)it.next();
                    Map<String, Object> r = (Map<String, Object>)pairs.getValue();
                    sql = "SELECT b.tabname  as view_name," + i + " as leve FROM sysdepend c, systables a, systables b "
                        + " WHERE btabid=a.tabid AND dtabid=b.tabid  and a.tabname =" + CSUtility.sqls(r.get("view_name"));
                    
                    RecordIterator ri1 = Util.query(wks.getConnection(), sql);
                    while(ri1.hasNext()) 
                    { 
                         Map<String, Object> r1 = ri1.next().getCopyAsMap();
                        if(!elencoVisteDb.contains(r1.get("view_name").toString().toLowerCase()))
                        {
                            elencoVisteDb.add(r1.get("view_name").toString().toLowerCase());
                            unsortMap.put(r1.get("view_name").toString().toLowerCase(), r1);
                        }
                    }  
                }
            }
        }
        else if(dbcsj.equals("D"))
        {
            // The result column here is tabname, not view_name, so this branch and its loop read
            // "tabname" from each row.
            sql = "select tabname,1 as leve from SYSCAT.TABDEP where bname=" + CSUtility.sqls(nome_tabella.toUpperCase());
          
            RecordIterator ri = Util.query(wks.getConnection(), sql);
            while(ri.hasNext()) 
            { 
                     Map<String, Object> r = ri.next().getCopyAsMap();
                     elencoVisteDb.add(r.get("tabname").toString().toLowerCase());
                     unsortMap.put(r.get("tabname").toString().toLowerCase(), r);
            }
            
            for(int i = 2; i < 4; i++)
            {
                Iterator it = unsortMap.entrySet().iterator();
                while (it.hasNext()) 
                {   
                    Map.Entry pairs = (Map.Entry)it.next();
                    Map<String, Object> r = (Map<String, Object>)pairs.getValue();
                    sql = "select tabname," + i + " as leve from SYSCAT.TABDEP "
                        + "  where bname=" + CSUtility.sqls(r.get("tabname").toString().toUpperCase());
                    
                    RecordIterator ri1 = Util.query(wks.getConnection(), sql);
                    while(ri1.hasNext()) 
                    { 
                         Map<String, Object> r1 = ri1.next().getCopyAsMap();
                        if(!elencoVisteDb.contains(r1.get("tabname").toString().toLowerCase()))
                        {
                            elencoVisteDb.add(r1.get("tabname").toString().toLowerCase());
                            unsortMap.put(r1.get("tabname").toString().toLowerCase(), r1);
                        }
                    }  
                }
            }
        }
    }
    
    /**
     * Returns the lowercase names of the views that the catalog marks INVALID for dbUser; only
     * dbcsj "O" runs a query, and every other code gives an empty list.
     */
    public static List caricoVisteInvalide(CSSession wks) throws Exception
    {
        List lista = new ArrayList<String>();
        String sql = "";
        if(dbcsj.equals("O"))
        {
            sql = "select object_name from dba_objects "
                    + " where owner='" + dbUser + "' and status='INVALID' and object_type='VIEW'";
            RecordIterator ri = Util.query(wks.getConnection(), sql);
            while(ri.hasNext()) 
            { 
                Map<String, Object> r = ri.next().getCopyAsMap();
                lista.add(r.get("object_name").toString().toLowerCase());
            }
        }
        return lista;
    }
    
    
    public static void caricoIndiciDb(String nome_tabella, CSSession wks) throws Exception
    {
        String sql = "";

        if(dbcsj.equals("P"))
        {
            sql = "select indexname from pg_indexes where tablename=" + CSUtility.sqls(nome_tabella);
            RecordIterator ri = Util.query(wks.getConnection(), sql);
            while(ri.hasNext()) 
            { 
                Map<String, Object> r = ri.next().getCopyAsMap();
                elencoIndiciDb.put(r.get("indexname").toString().toLowerCase(), nome_tabella);
            }
        }
        else  if(dbcsj.equals("M"))
        {
            // MySQL lists one row per indexed column, so distinct leaves one row per index name.
            sql = "SELECT distinct(index_name) FROM information_schema.statistics  where TABLE_SCHEMA=" + CSUtility.sqls(schema) + " and table_name=" + CSUtility.sqls(nome_tabella);
            RecordIterator ri = Util.query(wks.getConnection(), sql);
            while(ri.hasNext()) 
            { 
                Map<String, Object> r = ri.next().getCopyAsMap();
                elencoIndiciDb.put(r.get("index_name").toString().toLowerCase(), nome_tabella);
            }
        }
        else  if(dbcsj.equals("F"))
        {
            sql = "SELECT RDB$INDEX_NAME FROM RDB$INDICES WHERE RDB$RELATION_NAME=" + CSUtility.sqls(nome_tabella.toUpperCase());
            RecordIterator ri = Util.query(wks.getConnection(), sql);
        
            while(ri.hasNext()) 
            { 
                Map<String, Object> r = ri.next().getCopyAsMap();
                elencoIndiciDb.put(r.get("rdb$index_name").toString().toLowerCase(), nome_tabella);
            }
        }
        else  if(dbcsj.equals("O"))
        {
            sql = "select distinct(index_name) from all_ind_columns where table_owner='" + dbUser + "' and TABLE_NAME=" + CSUtility.sqls(nome_tabella.toUpperCase());
            RecordIterator ri = Util.query(wks.getConnection(), sql);
            while(ri.hasNext()) 
            { 
                Map<String, Object> r = ri.next().getCopyAsMap();
                elencoIndiciDb.put(r.get("index_name").toString().toLowerCase(), nome_tabella);
            }
        }
        else  if(dbcsj.equals("I"))
        {
            // Informix indexes are found by joining sysindexes to the column stored in part1, so
            // an index appears once for each column that matches its first part.
            sql = "select c.idxname  FROM systables a, syscolumns b, sysindexes c "
                    + " WHERE a.tabid = b.tabid AND a.tabid = c.tabid AND b.colno = c.part1 and tabname=" + CSUtility.sqls(nome_tabella);
            RecordIterator ri = Util.query(wks.getConnection(), sql);
            while(ri.hasNext()) 
            { 
                Map<String, Object> r = ri.next().getCopyAsMap();
                elencoIndiciDb.put(r.get("idxname").toString().toLowerCase(), nome_tabella);
            }
        }
         else  if(dbcsj.equals("D"))
        {
            sql = "select indname  FROM SYSCAT.INDEXES "
                    + " WHERE tabname=" + CSUtility.sqls(nome_tabella.toUpperCase());
            RecordIterator ri = Util.query(wks.getConnection(), sql);
            while(ri.hasNext()) 
            { 
                Map<String, Object> r = ri.next().getCopyAsMap();
                elencoIndiciDb.put(r.get("indname").toString().toLowerCase(), nome_tabella);
            }
        }
    }
    
    
    /**
     * Emits drops for the map's views from leve 3 down to 1, so a view is dropped before the views
     * it reads, then creates from leve 1 up to 3, then every script left in elencoViste. Each
     * script is set to "" once it is emitted, so the final loop does not add it twice.
     */
    public static void printMap(Map<String, Object> map) 
    {
        for(int i = 3; i > 0; i--)
        {
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) 
            {    
                Map.Entry pairs = (Map.Entry)it.next();
               Map<String, Object> r = (Map<String, Object>)pairs.getValue();
                if(DBUtils.intValue(r.get("leve"), 0) == i)
                {
                    script_dipendenze.add("drop view " + pairs.getKey() + ";\r\n");
                }
                
            }
        }
        for(int i = 1; i < 4; i++)
        {
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) 
            {   
                Map.Entry pairs = (Map.Entry)it.next();
                Map<String, Object> r = (Map<String, Object>)pairs.getValue();
                if(DBUtils.intValue(r.get("leve"), 0) == i)
                {
                    String vista = elencoViste.get(pairs.getKey());
                    if(vista != null)
                    {
                        script_dipendenze.add(vista);
                        elencoViste.put(pairs.getKey().toString(), ""); 
                    }
                }
            }
        }
            
        Iterator<Map.Entry<String, String>> it = elencoViste.entrySet().iterator();
        while (it.hasNext()) 
        {
            String script = it.next().getValue();
            if(script.length() != 0 )
            {
                script_dipendenze.add(script);
            }
        }
    } 
    
    
    /**
     * Adds drops for the catalog views in unsortMap from leve 3 down to 1, skipping any view
     * already in elencoVisteC, that is one whose create was collected for an earlier table in the
     * run.
     */
    public static void dropView() 
    {
        for(int i = 3; i > 0; i--)
        {
            Iterator it = unsortMap.entrySet().iterator();
            while (it.hasNext()) 
            {    
                Map.Entry pairs = (Map.Entry)it.next();
                Map<String, Object> r = (Map<String, Object>)pairs.getValue();
                if(DBUtils.intValue(r.get("leve"), 0) == i)
                {
                    if(!elencoVisteC.containsKey(pairs.getKey().toString()))
                        script_dipendenze.add("drop view " + pairs.getKey() + ";\r\n");
                }
                
            }
        }
    }
    /**
     * Records in elencoVisteC a create for every catalog view that has a script, then for every
     * other view script still in elencoViste, with leve 1, or 2 when the table already existed. A
     * view already present keeps the higher level, so e.g. one met first at level 2 and later at
     * level 1 stays at 2 and is created in the later pass.
     */
    public static void createView(boolean esisteTabella) 
    {
        for(int i = 1; i < 4; i++)
        {
            Iterator it = unsortMap.entrySet().iterator();
            
            while (it.hasNext()) 
            {    
                Map.Entry pairs = (Map.Entry)it.next();
                Map<String, Object> r = (Map<String, Object>)pairs.getValue();
                if(DBUtils.intValue(r.get("leve"), 0) == i)
                {
                    String vista = elencoViste.get(pairs.getKey());
                    if(vista != null)
                    {
                        Map<String, Object> rr = (Map<String, Object>)pairs.getValue();
                        // The "vista" key is put into the catalog row map itself, so the same row
                        // object is shared with unsortMap.
                        rr.put("vista", vista);
                        if(!elencoVisteC.containsKey(pairs.getKey()))
                          elencoVisteC.put(pairs.getKey().toString(), rr);
                        else
                        {
                            Map<String, Object> existing = (Map<String, Object>)elencoVisteC.get(pairs.getKey().toString());
                            if(DBUtils.intValue(existing.get("leve"), 0) < i)
                                elencoVisteC.put(pairs.getKey().toString(), rr);
                        }
                        elencoViste.put(pairs.getKey().toString(), ""); 
                    }
                }
            }
        }
            
        Iterator<Map.Entry<String, String>> it = elencoViste.entrySet().iterator();
        while (it.hasNext()) 
        {
            Map.Entry<String, String> a = it.next();   
            String script = a.getValue();
            if(script.length() != 0 )
            {
                Map<String, Object> rr = new HashMap<String, Object>();
                rr.put("view_name", a.getKey());
                int leve = 1;
                if(esisteTabella)
                    leve = 2;
                rr.put("leve", leve);
                rr.put("vista", script);
                
                if(!elencoVisteC.containsKey(a.getKey()))
                  elencoVisteC.put(a.getKey(), rr);
            }
        }
    }   

    // Compares the table columns in the database with the script definition and builds the alter statements
    public static boolean caricoTabellaDb(String nome_tabella, CSSession wks) throws Exception
    {
        // Column changes for this table are collected apart first, so the view drops can be
        // written before them and the view creates recorded after them.
        List<String> script_dipendenze2 = new ArrayList<String>();
        boolean ret = false;
        // The Firebird catalog query is the default, and the dbcsj tests below replace it; a code
        // without its own query keeps the Firebird one.
        String sql = "SELECT b.RDB$FIELD_NAME as field_name, b.RDB$FIELD_ID, d.RDB$TYPE_NAME as type,c.RDB$FIELD_LENGTH,c.RDB$CHARACTER_LENGTH,"
                    + " c.RDB$FIELD_SCALE,c.RDB$FIELD_PRECISION "
                    + " FROM   RDB$RELATIONS a INNER JOIN RDB$RELATION_FIELDS b ON "
                    + "    a.RDB$RELATION_NAME = b.RDB$RELATION_NAME and b.RDB$VIEW_CONTEXT is null INNER JOIN RDB$FIELDS c"
                    + " ON     b.RDB$FIELD_SOURCE = c.RDB$FIELD_NAME INNER JOIN RDB$TYPES d ON     c.RDB$FIELD_TYPE ="
                    + " d.RDB$TYPE WHERE  a.RDB$SYSTEM_FLAG = 0  AND  d.RDB$FIELD_NAME = 'RDB$FIELD_TYPE' "
                     + " and  a.RDB$RELATION_NAME=" + CSUtility.sqls(nome_tabella.toUpperCase()) +  " ORDER BY b.RDB$FIELD_ID";
        if(dbcsj.equals("P"))
            sql = "SELECT a.attname as field_name,pg_catalog.format_type(a.atttypid, a.atttypmod) as type,a.attnotnull, a.attnum"
                + " FROM pg_catalog.pg_attribute a,pg_catalog.pg_class c"
                + " WHERE a.attrelid = c.oid AND a.attnum > 0 AND NOT a.attisdropped and c.relname =" + CSUtility.sqls(nome_tabella)
                + " ORDER BY a.attnum";
        
        if(dbcsj.equals("M"))
            sql = "SELECT COLUMN_NAME AS FIELD_NAME,COLUMN_TYPE AS TYPE FROM INFORMATION_SCHEMA.COLUMNS WHERE "
                + " TABLE_NAME=" + CSUtility.sqls(nome_tabella) + " AND TABLE_SCHEMA=" + CSUtility.sqls(schema) 
                + " ORDER BY ORDINAL_POSITION";
            
        if(dbcsj.equals("O"))
            sql = "select column_name as field_name,data_type as type,data_length,data_scale from all_tab_columns where owner='" 
                    + dbUser + "' and TABLE_NAME=" + CSUtility.sqls(nome_tabella.toUpperCase()) + " ORDER BY column_id";
            
        if(dbcsj.equals("I"))
            sql = "select colname as field_name,coltype as type,collength FROM systables t, syscolumns c "
                    + "where t.tabid = c.tabid and t.tabname=" +  CSUtility.sqls(nome_tabella)
                    + " ORDER BY colno";
            
        if(dbcsj.equals("D"))
            sql = "select colname as field_name,TYPENAME as type,LENGTH,scale from SYSCAT.COLUMNS "
                +  "where tabname=" +  CSUtility.sqls(nome_tabella.toUpperCase())
                + " ORDER BY colno";
        
        // The catalog views and indexes must be loaded before the column loop, because dropView,
        // createView and the index diff at the end read unsortMap, elencoVisteDb and
        // elencoIndiciDb.
        caricoVisteDb(nome_tabella, wks);
        caricoIndiciDb(nome_tabella, wks);
     
        RecordIterator ri = Util.query(wks.getConnection(), sql);
         // esiste turns true on the first column row; no rows means the table is not in the
         // database, and the whole script text is emitted instead.
         boolean esiste = false;
        while(ri.hasNext()) 
        { 
            esiste = true;
            Map<String, Object> r = ri.next().getCopyAsMap();
            
            // Script column names are looked up in lowercase; a column missing from the script
            // gets a drop statement.
            String type = elencoCampi.get(r.get("field_name").toString().toLowerCase());
           
            // allineaTipo turns the catalog type into a common name, e.g. PostgreSQL "character
            // varying(50)" into "varying", which picks the branch below.
            String typeDb = allineaTipo(r.get("type").toString().toLowerCase());
            if(type != null)
                type = type.replace(" not null", "");
            if(type == null)
            {
                
                script_dipendenze2.add("/* rimosso */\r\n");
                // Statement syntax follows db, the target code, while the catalog data came from
                // dbcsj; P and F use "drop", and the other listed codes use "drop column".
                if(db.equals("P") || db.equals("F"))
                    script_dipendenze2.add("alter table " + nome_tabella + " drop " + r.get("field_name") + ";\r\n");
                if(db.equals("O") || db.equals("M") || db.equals("I") || db.equals("D"))
                    script_dipendenze2.add("alter table " + nome_tabella + " drop column " + r.get("field_name") + ";\r\n");
                ret = true;
            }
            else if(typeDb.equals("varying"))
            {
                // For script type "varchar(40)", pos is 0 and substring(8, 10) parses to 40; with
                // a catalog length of 50 an alter is emitted. With db "O", "varchar2(" is searched
                // and pos is moved up by one, so pos + 8 again lands just after "(".
                int lenDb = allineaLen(r);
                int pos = -1;
                if(db.equals("O"))
                    pos = type.indexOf("varchar2(");
                else
                    pos = type.indexOf("varchar(");
                if(pos == -1)
                {
                    script_dipendenze2.add("/* cambiato tipo da " + typeDb + " a " + type + " */\r\n");
                    if(db.equals("P") || db.equals("F"))
                        script_dipendenze2.add("alter table " + nome_tabella + " alter " + r.get("field_name") + " type " + type + ";\r\n");
                    if(db.equals("O") || db.equals("M") || db.equals("I") || db.equals("D"))
                        script_dipendenze2.add("alter table " + nome_tabella + " modify " + r.get("field_name") + " " + type + ";\r\n");
                    ret = false;
                }
                else
                {
                    if(db.equals("O"))
                        pos++;
                    int len = Integer.parseInt(type.substring(pos + 8,type.indexOf(")",pos)));
                    if(len != lenDb)
                    {
                        script_dipendenze2.add("/* cambiato dimensioni da " + lenDb  + " a " + len + " */\r\n");
                        if(db.equals("P") || db.equals("F"))
                            script_dipendenze2.add("alter table " + nome_tabella + " alter " + r.get("field_name") + " type " + type + ";\r\n");
                        if(db.equals("O") || db.equals("M") || db.equals("I") || db.equals("D"))
                            script_dipendenze2.add("alter table " + nome_tabella + " modify " + r.get("field_name") + " " + type + ";\r\n");
                        ret = true;
                    }
                }
            }
            else if(typeDb.equals("varchar2"))
            {
                int lenDb = allineaLen(r);
                int pos = -1;
                if(db.equals("O"))
                    pos = type.indexOf("varchar2(");
                else
                    pos = type.indexOf("varchar(");
                if(pos == -1)
                {
                    script_dipendenze2.add("/* cambiato tipo da " + typeDb + " a " + type + " */\r\n");
                    if(db.equals("P") || db.equals("F"))
                        script_dipendenze2.add("alter table " + nome_tabella + " alter " + r.get("field_name") + " type " + type + ";\r\n");
                    if(db.equals("O") || db.equals("M") || db.equals("I") || db.equals("D"))
                        script_dipendenze2.add("alter table " + nome_tabella + " modify " + r.get("field_name") + " " + type + ";\r\n");
                    ret = false;
                }
                else
                {
                    if(db.equals("O"))
                        pos++;
                    int len = Integer.parseInt(type.substring(pos + 8, type.indexOf(")",pos)));
                    if(len != lenDb)
                    {
                        script_dipendenze2.add("/* cambiato dimensioni da " + lenDb  + " a " + len + " */\r\n");
                        if(db.equals("P") || db.equals("F"))
                            script_dipendenze2.add("alter table " + nome_tabella + " alter " + r.get("field_name") + " type " + type + ";\r\n");
                        if(db.equals("O") || db.equals("M") || db.equals("I") || db.equals("D"))
                            script_dipendenze2.add("alter table " + nome_tabella + " modify " + r.get("field_name") + " " + type + ";\r\n");
                        ret = true;
                    }
                }
            }
            else if(typeDb.equals("short"))
            {
                if(!type.equals("smallint"))
                {
                    script_dipendenze2.add("/* cambiato tipo da " + typeDb + " a " + type + " */\r\n");
                    if(db.equals("P") || db.equals("F"))
                        script_dipendenze2.add("alter table " + nome_tabella + " alter " + r.get("field_name") + " type " + type + ";\r\n");
                    if(db.equals("O") || db.equals("M") || db.equals("I") || db.equals("D"))
                        script_dipendenze2.add("alter table " + nome_tabella + " modify " + r.get("field_name") + " " + type + ";\r\n");
                    ret = false;
                }	
            }
            else if(typeDb.equals("long"))
            {
                // lenDb 0 means a plain integer column, so the script must say "integer";
                // otherwise the script must hold "decimal(p,s)" with the same p and s.
                int lenDb = 0;
                lenDb = allineaLen(r);
                int decDb = allineaDec(r);

                // A negative scale from the catalog is compared by its absolute value, e.g. -2 as
                // 2.
                if(decDb < 0)
                    decDb = -decDb;
                if(lenDb == 0)
                {
                    if(!type.equals("integer"))
                    {
                        script_dipendenze2.add("/* cambiato tipo da " + typeDb + " a " + type + " */\r\n");
                        if(db.equals("P") || db.equals("F"))
                            script_dipendenze2.add("alter table " + nome_tabella + " alter " + r.get("field_name") + " type " + type + ";\r\n");
                        if(db.equals("O") || db.equals("M") || db.equals("I") || db.equals("D"))
                            script_dipendenze2.add("alter table " + nome_tabella + " modify " + r.get("field_name") + " " + type + ";\r\n");
                        ret = false;
                    }
                }
                else if(lenDb > 0)
                {
                    int pos = type.indexOf("decimal(");
                    if(pos == -1)
                    {
                        script_dipendenze2.add("/* cambiato tipo da " + typeDb + " a " + type + " */\r\n");
                        if(db.equals("P") || db.equals("F"))
                            script_dipendenze2.add("alter table " + nome_tabella + " alter " + r.get("field_name") + " type " + type + ";\r\n");
                        if(db.equals("O") || db.equals("M") || db.equals("I") || db.equals("D"))
                            script_dipendenze2.add("alter table " + nome_tabella + " modify " + r.get("field_name") + " " + type + ";\r\n");
                        ret = false;
                    }
                    else
                    {
                        // For "decimal(10,2)" pos is 0, so the precision is substring(8, 10),
                        // "10", and the scale, checked only when the precisions agree, is the text
                        // between "," and ")", "2".
                        int len = Integer.parseInt(type.substring(pos + 8,type.indexOf(",",pos)));
                        if(len != lenDb)
                        {
                            script_dipendenze2.add("/* cambiato dimensioni da " + lenDb  + " a " + len + " */\r\n");
                            if(db.equals("P") || db.equals("F"))
                                script_dipendenze2.add("alter table " + nome_tabella + " alter " + r.get("field_name") + " type " + type + ";\r\n");
                            if(db.equals("O") || db.equals("M") || db.equals("I") || db.equals("D"))
                                script_dipendenze2.add("alter table " + nome_tabella + " modify " + r.get("field_name") + " " + type + ";\r\n");
                            ret = false;
                        } 
                        else
                        {
                            int dec = Integer.parseInt(type.substring(type.indexOf(",", pos) + 1,type.indexOf(")",pos)));
                            if(dec != decDb)
                            {
                                script_dipendenze2.add("/* cambiato dimensioni da " + lenDb  + " a " + len + " */\r\n");
                                if(db.equals("P") || db.equals("F"))
                                    script_dipendenze2.add("alter table " + nome_tabella + " alter " + r.get("field_name") + " type " + type + ";\r\n");
                                if(db.equals("O") || db.equals("M") || db.equals("I") || db.equals("D"))
                                    script_dipendenze2.add("alter table " + nome_tabella + " modify " + r.get("field_name") + " " + type + ";\r\n");
                                ret = false;
                            }	
                        }
                    }
                }		
            }
            else if(typeDb.equals("date"))
            {
                if(!type.equals("date"))
                {
                    script_dipendenze2.add("/* cambiato tipo da " + typeDb + " a " + type + " */\r\n");
                    if(db.equals("P") || db.equals("F"))
                        script_dipendenze2.add("alter table " + nome_tabella + " alter " + r.get("field_name") + " type " + type + ";\r\n");
                    if(db.equals("O") || db.equals("M") || db.equals("I") || db.equals("D"))
                        script_dipendenze2.add("alter table " + nome_tabella + " modify " + r.get("field_name") + " " + type + ";\r\n");
                    ret = false;
                }	
            }
            else if(typeDb.equals("blob"))
            {
                // Script sizes can use suffixes: "blob(2m)" gives lens "2M" and len 2097152,
                // "blob(64k)" gives 65536, and "blob" without a parenthesis gives 0, which never
                // triggers a change.
                int lenDb = allineaLen(r);
                int pos = type.indexOf("blob");
                if(pos == -1)
                {
                    script_dipendenze2.add("/* cambiato tipo da " + typeDb + " a " + type + " */\r\n");
                    if(db.equals("P") || db.equals("F"))
                        script_dipendenze2.add("alter table " + nome_tabella + " alter " + r.get("field_name") + " type " + type + ";\r\n");
                    if(db.equals("O") || db.equals("M") || db.equals("I") || db.equals("D"))
                        script_dipendenze2.add("alter table " + nome_tabella + " modify " + r.get("field_name") + " " + type + ";\r\n");
                    ret = false;
                }
                else
                {
                    int len = 0;
                    if(type.indexOf(")",pos) > -1)
                    {
                        String lens = type.substring(pos + 5,type.indexOf(")",pos)).toUpperCase();
                        if(lens.indexOf("M") > -1)
                        {
                            len = Integer.parseInt(lens.substring(0, lens.indexOf("M"))) * 1024 * 1024;
                        }
                        else if(lens.indexOf("K") > -1)
                        {
                            len = Integer.parseInt(lens.substring(0, lens.indexOf("K"))) * 1024;
                        }
                        else
                            len = Integer.parseInt(lens);
                    }
                    if(len > 0 && len != lenDb)
                    {
                        script_dipendenze2.add("/* cambiato dimensioni da " + lenDb  + " a " + len + " */\r\n");
                        if(db.equals("P") || db.equals("F"))
                            script_dipendenze2.add("alter table " + nome_tabella + " alter " + r.get("field_name") + " type " + type + ";\r\n");
                        if(db.equals("O") || db.equals("M") || db.equals("I") || db.equals("D"))
                            script_dipendenze2.add("alter table " + nome_tabella + " modify " + r.get("field_name") + " " + type + ";\r\n");
                        ret = true;
                    }
                }		
            }
             else if(typeDb.equals("nclob"))
            {
                if(!type.equals("nclob"))
                {
                    script_dipendenze2.add("/* cambiato tipo da " + typeDb + " a " + type + " */\r\n");
                    if(db.equals("P") || db.equals("F"))
                        script_dipendenze2.add("alter table " + nome_tabella + " alter " + r.get("field_name") + " type " + type + ";\r\n");
                    if(db.equals("O") || db.equals("M") || db.equals("I") || db.equals("D"))
                        script_dipendenze2.add("alter table " +  nome_tabella  + " modify " + r.get("field_name") + " " + type + ";\r\n");
                    ret = false;
                }	
            }
            // Removing each column seen in the catalog leaves in elencoCampi only the columns the
            // database lacks.
            elencoCampi.remove(r.get("field_name").toString().toLowerCase());
        } 
	// Every remaining script column becomes an add, e.g. "alter table clienti add note
	// varchar(200);".
	if(esiste)
	{
	    Iterator it2 = elencoCampi.entrySet().iterator();
	    while (it2.hasNext()) 
	    {    
		  Map.Entry pairs = (Map.Entry)it2.next();
		  script_dipendenze2.add("/* aggiunto */\r\n");
		  script_dipendenze2.add("alter table " + nome_tabella +  " add " + pairs.getKey() + " " + pairs.getValue()+ ";\r\n");
		  ret = true;
	    }
	}
	else
	{
            script_dipendenze2.add("/* tabella nuova */\r\n");
            // The static tabellaInChiaro set by caricoTabella, create plus add statements, is
            // emitted as the new table's script.
            script_dipendenze2.add(tabellaInChiaro);
            ret = true;
	}
	// When the table changes, the dependent views are dropped before the column statements and
	// recorded for re-creation after them, unless solotab is set.
	if(!script_dipendenze2.isEmpty())
        {
            if(!solotab)
                dropView();
            Iterator it = script_dipendenze2.iterator();
            while (it.hasNext()) 
            {
                script_dipendenze.add(it.next().toString());
            }
            if(!solotab)
                createView(esiste);
        }
        else
        {
            // With no column change, the script views that the catalog lacks are queued for
            // creation at leve 2, and the catalog views that no script mentions are dropped.
            if(!solotab)
            {
                Iterator it2 = elencoViste.entrySet().iterator();
                while (it2.hasNext()) 
                {
                    Map.Entry pairs = (Map.Entry)it2.next();
                    if(!elencoVisteDb.contains(pairs.getKey()))
                    {
                        Map<String, Object> rr = new HashMap<String, Object>();
                        rr.put("view_name", pairs.getKey());
                        rr.put("leve", 2);
                        rr.put("vista", pairs.getValue());
                        elencoVisteC.put(pairs.getKey().toString(), rr);
                    }
                }

                for(int i =0;i < elencoVisteDb.size(); i++)
                {
                    if(!elencoViste.containsKey(elencoVisteDb.get(i)))
                    {
                        script_dipendenze.add("drop view " + elencoVisteDb.get(i) + ";\r\n");
                    }
                }
            }
        }
        // Index statements are compared by name: script statements whose name the catalog lacks
        // are emitted as written, and catalog indexes that no script names get a drop, with " on
        // <table>" appended for db "M", e.g. "drop index ix_a on clienti;".
        if(!solotab)
        {
            Iterator it2 = elencoIndici.entrySet().iterator();
            while (it2.hasNext()) 
            {    
                  Map.Entry pairs = (Map.Entry)it2.next();
                  if(!elencoIndiciDb.containsKey(pairs.getKey()))
                  {
                      script_dipendenze.add((String)pairs.getValue());
                  }
            }

            it2 = elencoIndiciDb.entrySet().iterator();
            while (it2.hasNext()) 
            {    
                  Map.Entry pairs = (Map.Entry)it2.next();
                  if(!elencoIndici.containsKey(pairs.getKey()))
                  {
                      String table = "";
                      if(db.equals("M"))
                          table = " on " + pairs.getValue();
                      script_dipendenze.add("drop index " + pairs.getKey() + table + ";\r\n");
                  }
            }
        }
        return ret;
    }
    
    
    /**
     * Loads the table's script definition into the static tabellaInChiaro and its columns into
     * elencoCampi, with the same statement search as the scriptTabella action; elencoCampi is
     * cleared first, so it holds only this table.
     */
    public static void caricoTabella(String nome_tabella, CSSession wks) throws Exception
    {
	elencoCampi.clear();
        BufferedReader schema = null;
        try
        {
            schema = new BufferedReader(new FileReader(cartella + fs  +  database + fs + "schema.sql"));             
        }
        catch (Exception ex)
        {
           Log.error(ex);
        }

        String linea = "";
        String lineaB= "";
	tabellaInChiaro = "";
        while ((linea = schema.readLine()) != null)
        {
              lineaB =  lineaB +  linea + "\r\n" ;
              if(linea.indexOf(";") > -1)
              {
                  String re = "create table " + nome_tabella.toLowerCase() + "\\(";
                  Pattern pattern = Pattern.compile(re);
                  Matcher matcher = pattern.matcher(lineaB.toLowerCase());
                  if (matcher.find()) 
                  {
                     tabellaInChiaro = lineaB;

                  }  
                  
                  re = "alter table " + nome_tabella.toLowerCase() + " add";
                  pattern = Pattern.compile(re);
                  matcher = pattern.matcher(lineaB.toLowerCase());
                  if (matcher.find()) 
                  {
                     tabellaInChiaro = tabellaInChiaro + lineaB;
                  }  
                  lineaB = "";
              }
        } 
        schema.close();

        // The db-specific schema file is read only when schema.sql holds no statement for the
        // table.
        if(tabellaInChiaro.length() == 0)
        {
            BufferedReader _schema = null;
            try
            {
               _schema = new BufferedReader(new FileReader(cartella  + db.toLowerCase() +  "_schema.sql"));
            }
            catch (Exception ex)
            {
               Log.error(ex);
            }
            while ((linea = _schema.readLine()) != null)
            {
                  lineaB =  lineaB +  linea + "\r\n" ;
                  if(linea.indexOf(";") > -1)
                  {
                      String re = "create table " + nome_tabella.toLowerCase() + "\\(";
                      Pattern pattern = Pattern.compile(re);
                      Matcher matcher = pattern.matcher(lineaB.toLowerCase());
                      if (matcher.find()) 
                      {
                        tabellaInChiaro = lineaB;
                      }  
                      lineaB = "";
                  }    
            }  
            _schema.close();
        }
        
	// one column per line: first token is the field name, the rest is the type
	String[] campi =  tabellaInChiaro.split("\r\n");
	// split drops trailing empty strings, so the last element is the final line of the last
	// matched statement, usually ");", and the bound campi.length - 1 leaves it out.
	for(int i = 0; i < campi.length -1; i++)
	{
	    // Lines with "create", "alter table" or ");" are skipped, so columns added by a one-line
	    // alter statement do not enter elencoCampi.
	    if(campi[i].length() != 0 && !campi[i].toLowerCase().contains("create") && !campi[i].toLowerCase().contains("alter table") && !campi[i].toLowerCase().contains(");"))
	    {
                int ii;
		// For "   codice varchar(20) not null," the tokens give field "codice" and type
		// "varchar(20) not null"; empty tokens and trailing commas are dropped. Keys keep the
		// script's case, while caricoTabellaDb looks them up in lowercase.
		String[] campo = campi[i].split("\\s+");
		String field = "";
		String type = "";
                for(ii = 0; ii < campo.length; ii++)
                {
                    String valore = campo[ii];
                    if(valore.length() > 0)
			{
                            if(valore.endsWith(","))
                                valore = valore.substring(0, valore.length()-1); 
                            if(field.length() == 0)
                                field = valore;
                            else
                                type = type + valore  + " ";
	                }
                }
		elencoCampi.put(field, type.trim());
	    }
	} 
    }
    
     
     // Maps the database specific column type to a common type name
     private static String allineaTipo(String type)
     {
         // Firebird names pass through unchanged in lowercase, and the other databases are mapped
         // onto the names caricoTabellaDb tests (varying, short, long, date, varchar2). A type
         // that no rule changes, such as MySQL "int(11)", matches no branch there and is not
         // compared.
         if(dbcsj.equals("P"))
         {
             if(type.indexOf("character varying(") > -1)
                type = "varying";
            if(type.equals("smallint"))
                type = "short";
	   
	    if(type.equals("integer"))
                type = "long";
	    if(type.indexOf("numeric(") > -1)
                type = "long";
         }
         if(dbcsj.equals("M"))
         {
             if(type.indexOf("varchar(") > -1)
                type = "varying";
             if(type.equals("smallint"))
                type = "short";
	   
	     if(type.equals("integer"))
                type = "long";
             if(type.indexOf("decimal(") > -1)
                type = "long";
         }
         if(dbcsj.equals("O"))
         {
	     if(type.indexOf("varchar2") > -1)
                type = "varchar2";
         }
         if(dbcsj.equals("I"))
         {
	     // For Informix the catalog type arrives as a number in text form and is mapped by exact
	     // value.
	     if(type.equals("13") || type.equals("40"))
                type = "varying";
             if(type.equals("1"))
                type = "short";
	   
	     if(type.equals("2"))
                type = "long";
             
             if(type.equals("5"))
                type = "long";
             if(type.equals("7"))
                type = "date";
         }
         if(dbcsj.equals("D"))
         {
             if(type.equals("varchar"))
                type = "varying";
             if(type.equals("smallint"))
                type = "short";
	   
	     if(type.equals("integer"))
                type = "long";
             if(type.indexOf("numeric(") > -1)
                type = "long";
         }
	return type;
     }
     
    
    /**
     * Returns the catalog length or precision that caricoTabellaDb compares with the script; each
     * database reads a different column or parses the type text.
     */
    private static int allineaLen(Map<String, Object> r)
    {
    	int len = 0;
	
	if(dbcsj.equals("F"))
	{
	    // Non-varying Firebird columns use precision, 0 when it is null (plain integers). Varying
	    // columns use their length in characters (the field length is in bytes: 4 per character
	    // in UTF8).
	    if(r.get("rdb$field_precision") == null &&  !r.get("type").toString().toLowerCase().equals("varying"))
		len = 0;
	    else if(r.get("rdb$field_precision") != null &&  !r.get("type").toString().toLowerCase().equals("varying"))
		len = (Integer)r.get("rdb$field_precision");
	    else
		len = (Integer)r.get("rdb$character_length");
	}
	else if(dbcsj.equals("P"))
        {
            // For PostgreSQL "character varying(50)", substring(18, length - 1) parses 50; for
            // "numeric(10,2)", the text between "(" and "," gives 10.
            if(r.get("type").toString().toLowerCase().indexOf("character varying(") > -1)
	    {
		len =  Integer.parseInt(r.get("type").toString().substring(18, (r.get("type").toString().length()-1)));
            }
        
            if(r.get("type").toString().toLowerCase().indexOf(",") > -1)
	    {
		len =  Integer.parseInt(r.get("type").toString().substring(r.get("type").toString().toLowerCase().indexOf("(")+1, (r.get("type").toString().toLowerCase().indexOf(","))));
            }
	}
        if(dbcsj.equals("M"))
        {
            if(r.get("type").toString().toLowerCase().indexOf("varchar(") > -1)
                {
                    // For MySQL "varchar(50)", substring(8, length - 1) gives 50, and for
                    // "decimal(10,2)" the text before the comma gives 10.
                    len =  Integer.parseInt(r.get("type").toString().substring(8, (r.get("type").toString().length()-1)));
                }

            if(r.get("type").toString().toLowerCase().indexOf(",") > -1)
                {
                    len =  Integer.parseInt(r.get("type").toString().substring(r.get("type").toString().toLowerCase().indexOf("(")+1, (r.get("type").toString().toLowerCase().indexOf(","))));
                }
        }
        else if(dbcsj.equals("O"))
	{
            Integer len_t = (Integer)r.get("data_length");
	    len = len_t;
        }
         if(dbcsj.equals("I"))
        {
            // For Informix type 5 the length is collength / 256, e.g. 2562 / 256 = 10, and type 2
            // reports 0 so it is compared as an integer.
            len = (Short)r.get("collength");
            if( (Short)r.get("type") == 5)
                len = len/256;
           
            if( (Short)r.get("type") == 2)
                len = 0;
        }
        if(dbcsj.equals("D"))
        {
            // For DB2 the type name is tested before allineaTipo maps it, so "integer" gives 0 and
            // anything else the catalog length.
            if(r.get("type").toString().toLowerCase().equals("integer"))
                len = 0;
            else
                len = (Integer)r.get("length");
               
        }
	return len;
    }
    
    /**
     * Returns the decimals that caricoTabellaDb compares with the script's scale; a code without
     * its own rule returns 0.
     */
    private static int allineaDec(Map<String, Object> r)
    {
	int len = 0;

	if(dbcsj.equals("F"))
	{
	    len = (Integer)r.get("rdb$field_scale");
	}
	else if(dbcsj.equals("P") || dbcsj.equals("M"))
        {
            if(r.get("type").toString().toLowerCase().indexOf(",") > -1)
	    {
		// For "numeric(10,2)" the text after the comma and before the closing parenthesis gives 2.
		len =  Integer.parseInt(r.get("type").toString().substring(r.get("type").toString().toLowerCase().indexOf(",")+1, (r.get("type").toString().length()-1)));
	    }
	}
	else if(dbcsj.equals("O") )
	{
            if(r.get("data_scale") != null)
            {
                Integer len_t = (Integer)r.get("data_scale");
                len = len_t;
            }
	}
	if(dbcsj.equals("I"))
        {
	    // For Informix type 5 the decimals are collength % 256, e.g. 2562 % 256 = 2; for every
	    // other Informix type the whole collength is returned.
	    len = (Short)r.get("collength");
            if( (Short)r.get("type") == 5)
                len = len%256;
        }
	return len;
    }
  
	
    /**
     * Opens the three view files into the static readers; db_viste becomes null when its file
     * cannot be opened, so callers test it before use, and any other failure is only logged.
     */
    private static void aproFileViste()
    {
	try
	{
	       db_viste = new BufferedReader(new FileReader(cartella + db.toLowerCase() + "_viste.sql"));
	}
	catch (Exception ex)
	{
                db_viste = null;
		Log.error(ex);
	}
	
	try
	{
		 file_viste = new BufferedReader(new FileReader(cartella + "viste_agg.sql"));        
	}
	catch (Exception ex)
	{
		Log.error(ex);
	}
	
	
	try
	{
		 visteDentroCartella = new BufferedReader(new FileReader(cartella + database   + fs + "viste.sql"));
	}
	catch (Exception ex)
	{
		Log.error(ex);
	}
    }
    
    
    /**
     * Gives the mark limit as the file length plus one, capped so the sum stays within int, e.g.
     * 5001 for a 5000-byte file; a file that does not exist has length 0 and gives 1.
     */
    private static int limiteMark(String percorso)
    {
        // A character takes at least one byte, so the file length bounds the characters read.
        return (int) Math.min(Integer.MAX_VALUE - 1, new File(percorso).length()) + 1;
    }
    
    private static boolean nomeSenzaPercorso(String nome)
    {
        // Rejects a name that holds a slash, a backslash, the platform separator or NUL, e.g. "o"
        // passes and "../x" fails, so the name cannot leave cartella when it is put into a file
        // name.
        return nome.indexOf('/') < 0 && nome.indexOf('\\') < 0
            && nome.indexOf(File.separatorChar) < 0 && nome.indexOf('\0') < 0;
    }
    
     /**
      * Opens the schema, folder index, foreign-key, general index and db-specific index files into
      * the static readers; db_indici becomes null when its file cannot be opened, and the other
      * failures are only logged.
      */
     private static void aproFileIndici()
    {
	
	try
	{
	      indiciUnivoci = new BufferedReader(new FileReader(cartella + fs + database + fs + "schema.sql"));
	}
	catch (Exception ex)
	{
             Log.error(ex);
	}
	
	try
	{
	      indiciDentroCartella = new BufferedReader(new FileReader(cartella + database + fs + "indici.sql"));
	}
	catch (Exception ex)
	{
		 Log.error(ex);
	}
	
	try
	{
		 chiaviEsterne = new BufferedReader(new FileReader(cartella  + database  + fs + "chiavi_esterne.sql"));
	}
	catch (Exception ex)
	{
		Log.error(ex);
	}
	
        try
	{
		 file_indici = new BufferedReader(new FileReader(cartella + "indici.sql")); 
	}
	catch (Exception ex)
	{
		Log.error(ex);
	}
        
        
        try
	{
	       db_indici = new BufferedReader(new FileReader(cartella + db.toLowerCase() + "_indici.sql"));
	}
	catch (Exception ex)
	{
                db_indici = null;
		Log.error(ex);
	}
      
    }
    
}
