/*
 * Core builds an in-memory data dictionary from six DBF files in the project directory and then
 * generates model output from the elh chart files it describes. Each DBF file is parsed into its
 * dictionary object and serialized to a .obj file under the dependence directory. Its
 * last-modified time is kept in the struct hashtable, which is persisted as Easystruct.dat, and on
 * a later run a DBF file with the same stored time is reloaded from its .obj file instead of being
 * parsed again. The constructor runs all of this through jbInit, so a Core holds the loaded
 * dictionary as soon as it exists. buttonEsegui_Clicked then builds one Jsdent per selected chart,
 * caching entities in Jsdent.dat with their file times, runs Syntax on each entity, and optionally
 * generates messages. main is a windowless entry point that selects every elh chart listed in
 * DDCHRT and runs that generation.
 */
package valsavik.generatore;

import valsavik.generatore.utility.CSUtil;
import valsavik.io.CSBufferedWriter;
import valsavik.io.CSFile;
import valsavik.lang.csuti;
import valsavik.log.CSLog;
import valsavik.log.Log;
import valsavik.utility.CSUtility;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeMap;
import java.util.Vector;

public class Core extends Frame1
 {
   /**
    * Used only by writeSerFile, to build the libDir/prjName/modello path that receives copies of
    * the .ser files.
    */
   public String prjName;
   /**
    * Optional library root. When it is null, writeSerFile copies nothing.
    */
   public String libDir;
   /**
    * Same as the four-argument constructor with no library directory, so writeSerFile never
    * copies.
    */
   public Core (String prjdir, String prjoutdir, String prjName)
     {
       this(prjdir, prjoutdir, prjName, null);
     }
     
   /**
    * prjdir and prjoutdir are used by plain string concatenation, such as prjdir + "DD.DBF", so
    * both must already end with a path separator. jbInit runs at the end, so construction does all
    * of the dictionary file I/O.
    */
   public Core (String prjdir, String prjoutdir, String prjName, String libDir)
    {
     this.prjdir = prjdir;
     this.prjoutdir = prjoutdir;
     this.prjName = prjName;
     this.libDir = libDir;
     jbInit();
    }
     
   public void jbInit()
    {
      // Set_paths must run first, because every following step uses dir.
      Set_paths();
      Reset_struct();


      // mkdir creates only the last level, so prjdir itself must already exist for dependence to
      // be created.
      if(!(new File(dir).isDirectory()))
       {
      	 Log.debug("non esiste la directory");
         new File(dir).mkdir();
        }
     
      // cancella i file presenti nella directory dependence
      CSFile s = new CSFile(dir);
      s.DeleteAllFiles();
         
      File f = new File(dir, "Easystruct.dat");


      // With no Easystruct.dat, first is true and struct starts empty, so every Read_ method
      // rebuilds its object from the DBF file. out is opened now and stays open until
      // Read_ddchrtdddbf writes struct into it.
      if(!f.isFile())
       {
      	 Log.debug("non esiste il file Easystruct.dat");
         easy = f;
         first = true;
         
         try 
          {
           out = new ObjectOutputStream(new FileOutputStream(f));
           struct = new Hashtable();
          }
         catch (Exception e)
          {
            Log.debug("errore nella scrittura "+e);
           }
        }
       else
        {
          // struct is read in full and the input closed before out is opened on the same file,
          // because the FileOutputStream truncates Easystruct.dat. Its content is only written
          // back at the end of Read_ddchrtdddbf.
          first = false; 
     
            try
             {
               in = new ObjectInputStream(new FileInputStream(f));
               struct = (Hashtable) in.readObject();
               in.close();
               out = new ObjectOutputStream(new FileOutputStream(f));
              }
             catch(EOFException e2)
              {
              	Log.debug("EOFException");
              	Log.debug(e2 +" --> "+ " si consiglia di rimuovere "+f.getAbsolutePath());
                // On an empty Easystruct.dat the method returns before any DBF file is read and
                // before wr is opened. The six dictionary fields stay null from Reset_struct, so
                // buttonEsegui_Clicked skips its generation block.
                first = true;
                return;
               }
             catch(Exception e)
              { 
                Log.debug("qui1"+e);
               }
         }

      String id = null;
      try
       {
         // wr receives the list of entity names written by buttonEsegui_Clicked, which also closes
         // it.
         wr = new CSBufferedWriter(prjoutdir + "entita");
         f1 = new File(prjdir, "DD.DBF");
         id ="dddbf";
         // The reads run in a fixed order, and Read_ddchrtdddbf must stay last: it sets first back
         // to false, then writes struct to out and closes it.
         Read_dddbf(f1);
            
         id="ddreceledbf";
         f1 = new File(prjdir, "DDRECELE.DBF");
         Read_ddreceledbf(f1);

         f1 = new File(prjdir, "DDELE.DBF");
         id="ddeledbf";
         Read_ddeledbf(f1);
            
         id="ddrecdbf";
         f1 = new File(prjdir, "DDREC.DBF");
         Read_ddrecdbf(f1);
            
         id="ddchrtdbf";
         f1 = new File(prjdir, "DDCHRT.DBF");
         Read_ddchrtdbf(f1);
                 
         id="ddchrtdddbf";
         f1 = new File(prjdir, "DDCHRTDD.DBF");
         Read_ddchrtdddbf(f1);
        }   
      catch (Exception ex)
       {
        // An exception from one read skips all the reads after it, so their fields stay null and
        // generation does not run.
        Log.error(ex);
       }     
       Log.debug("finito");
    }

   public void Set_paths()
    {
      // Relies on prjdir ending with a separator; for example, "/work/prj/" gives
      // "/work/prj/dependence".
      dir = prjdir + "dependence";
    }
    
   /**
    * Clears the dictionary objects and the entity, message-name and key maps before a fresh load.
    * msgname is used by static methods, so clearing it affects every Core.
    */
   public void Reset_struct()
    {
     dddbf = null;
      ddeledbf = null;
      ddrecdbf = null;
      ddreceledbf = null;
      ddchrtdbf = null;
      ddchrtdddbf = null;
      if(ent_list!=null)
       ent_list.clear();

      if(msgname!=null)
          msgname.clear();

      if(fields_key!=null)
    	  fields_key.clear();

    }
    
    // Creo l'oggetto Dddbf leggendo il file DD.DBF.

    public void Read_dddbf(File f1) throws IOException{

     // If DD.DBF is missing, only a log line is written and the null stream is still passed on
     // when a rebuild is needed.
     DFileInputStream dd_file = null;

     try
      {      
       Log.debug("Lettura dd.dbf");
       dd_file = new DFileInputStream(prjdir+"DD.DBF");
      }
     catch(FileNotFoundException e)
      {
       Log.debug("File DD.DBF non trovato"); 
      }


     // The first branch always parses the DBF file and records its time. Otherwise the stored time
     // decides: stored 1000 and file time 2000 means a rebuild that stores 2000, and equal times
     // reload dddbf.obj. File.lastModified returns 0 for a missing file, so 0 is stored in that
     // case.
     if (first == true)
      { 
       Write_dddbf(dd_file);
       struct.put("dd.dbf", new Long(f1.lastModified()));
      }
     else
      { 
       // When first is false, struct must already hold the "dd.dbf" key, otherwise the cast value
       // is null and the unboxing throws.
       if(((Long)struct.get("dd.dbf")).longValue()!=f1.lastModified())
        {
         Write_dddbf(dd_file);
         struct.put("dd.dbf", new Long(f1.lastModified()));
        }
       else
        { 
         Log.debug(" dddbf non e' stato aggiornato");
         try
          { 
           // An IOException here propagates to jbInit and stops the remaining reads; only
           // ClassNotFoundException is caught and logged.
           ObjectInputStream in  = new ObjectInputStream(new FileInputStream(new File(dir,"dddbf.obj")));
           dddbf = (Dddbf) in.readObject();
           in.close();
          }
         catch(ClassNotFoundException e)
          {
           Log.debug("classe Dddbf non presente all'interno del file "+dir+"/dddbf.obj"+" :"+e);
          }
        }
      }
    }


    /**
     * Copies a freshly written .obj file under the name fname into libDir/prjName/modello. Nothing
     * is copied when libDir is null or that directory does not exist, and copy errors are only
     * logged.
     */
    private void writeSerFile(File orig, String fname){
    	try {
    		
    		if (this.libDir != null) {
    			File dirClasses = new File (this.libDir, this.prjName+"/modello");
                if (dirClasses.isDirectory())
				   CSUtility.copy(orig, new File(dirClasses, fname));
    		}
	        }
	        catch (Exception e) {
		    Log.error(e);
		    
	    }
    }
    
   /**
    * Parses the DBF stream into dddbf, serializes it to dddbf.obj as the cache read back by
    * Read_dddbf, and copies that file as dd.ser.
    */
   public void Write_dddbf(DFileInputStream dd_file)
    {
     try
      {
       dddbf = new Dddbf(dd_file); 
       ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir,"dddbf.obj")));
       out.writeObject(dddbf);
       out.flush(); 
       out.close(); 
       // The copy runs after close so that the complete serialized file is copied.
       writeSerFile(new File(dir,"dddbf.obj"), "dd.ser");
      }
     catch(Dexception e)
      { 
       Log.debug(e.msg);
      }
     catch(IOException e)
      {
       Log.debug("Errore nella allocazione di Dddbf");
      }
     // The stream is closed in its own try, so it is also closed after a parse or write failure.
     try
      {
       dd_file.close();
      }
     catch(IOException e)
      {
       Log.debug("Errore nella chiusura di dd.dbf");
      }
    }

   /**
    * Follows the same cache rule as Read_dddbf, with the "ddele.dbf" key and ddeledbf.obj.
    */
   public void Read_ddeledbf(File f1) throws IOException{
     DFileInputStream ddele_file = null;

     try
      {
       ddele_file = new DFileInputStream(prjdir+"DDELE.DBF");

      }
     catch(FileNotFoundException e)
      {
   	    Log.debug("File DDELE.DBF non trovato"); 
      }
 
     if (first == true)
      {
       Write_ddeledbf(ddele_file); 
       struct.put("ddele.dbf", new Long(f1.lastModified()));
      }
     else
      { 
       if(((Long)struct.get("ddele.dbf")).longValue()!=f1.lastModified())
        { 
         Log.debug(" ddeledbf e' stato aggiornato"); 
         Write_ddeledbf(ddele_file); 
         struct.put("ddele.dbf", new Long(f1.lastModified()));
        }
       else
        {
         Log.debug(" ddeledbf non e' stato aggiornato");            
         try
          {
           ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir,"ddeledbf.obj")));
           ddeledbf = (Ddeledbf) in.readObject();
           in.close();
          }
         catch(ClassNotFoundException e)
          {
           Log.debug("classe Ddeledbf non presente all'interno del file "+dir+"/ddeledbf.obj"+" :"+e);
          }
        }
      }
    }

   public void Write_ddeledbf(DFileInputStream dd_file)
    {
      try
       {
        // Unlike the other dictionary objects, Ddeledbf also receives the project directory.
        ddeledbf = new Ddeledbf(dd_file,this.prjdir); 

        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir,"ddeledbf.obj")));
        out.writeObject(ddeledbf); 
        out.flush();
        out.close();
        writeSerFile(new File(dir,"ddeledbf.obj"), "ddele.ser");
        
        // Scrivo htInfo di ddeledbf in <progetto>/modello/ListDdele.ser, dove lo leggono CSPrjContext e CSUtility
        
        out = new ObjectOutputStream(new FileOutputStream(new File(this.prjoutdir + CSUtil.Read_Project_Name().toLowerCase(), "modello/ListDdele.ser")));
        
        out.writeObject(ddeledbf.htInfo); 
        out.flush();
        out.close();
        // htInfo is cleared only after both ddeledbf.obj and ListDdele.ser are written, so both
        // files still contain it and only the in-memory object loses it.
        ddeledbf.htInfo.clear();
        
       }
      
       
      catch(Dexception e)
       {
       	 Log.error(e);
         Log.debug(e.msg);
        }
      catch(IOException e)
       {
        Log.debug("Errore nella allocazione di Ddeledbf"+e);
       }
      try
       {
        dd_file.close();
       }
      catch(IOException e)
       {
        Log.debug("Errore nella chiusura di ddele.dbf");
       }
    }
   
   /**
    * Follows the same cache rule as Read_dddbf, with the "ddrec.dbf" key and ddrecdbf.obj.
    */
   public void Read_ddrecdbf(File f1) throws IOException {

     DFileInputStream ddrec_file = null;
     
     try
      {
       Log.debug("Lettura ddrec.dbf");
       ddrec_file = new DFileInputStream(prjdir+"DDREC.DBF");
      }
     catch(FileNotFoundException e)
      {
       Log.debug("File DDREC.DBF non trovato"); 
      }
     if (first == true)
      {
       Write_ddrecdbf(ddrec_file); 
       struct.put("ddrec.dbf", new Long(f1.lastModified()));
      }
     else
      { 
       if(((Long)struct.get("ddrec.dbf")).longValue()!=f1.lastModified())
        { 
         Log.debug(" ddrecdbf e' stato aggiornato");
         Write_ddrecdbf(ddrec_file);  
         struct.put("ddrec.dbf", new Long(f1.lastModified()));
        }
       else
        {
         Log.debug(" ddrecdbf non e' stato aggiornato");             
         try
          {
           ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir,"ddrecdbf.obj")));
           ddrecdbf = (Ddrecdbf) in.readObject();
           in.close();
          }
         catch(ClassNotFoundException e)
          {
           Log.debug("classe Ddrecdbf non presente all'interno del file "+dir+"/ddrecdbf.obj"+" :"+e);
          }
        }
      }
    }

   /**
    * Besides the dependence cache and the libDir copy, writes a third copy as ddrec.ser into the
    * project's modello resource directory.
    */
   public void Write_ddrecdbf(DFileInputStream dd_file)
    {
      try
       {
        ddrecdbf = new Ddrecdbf(dd_file); 
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir,"ddrecdbf.obj")));
        out.writeObject(ddrecdbf); 
        out.flush();
        out.close();
        writeSerFile(new File(dir,"ddrecdbf.obj"), "ddrec.ser");
        // copy ddrecdbf.obj into <progetto>/modello/ddrec.ser
    
        URL u= ClassLoader.getSystemResource(CSUtil.Read_Project_Name()+"/modello/");
       
        // getSystemResource returns null when that modello directory is not on the classpath, and
        // the extra copy is then skipped.
        if(u!=null){
	       	File inFile   = new File(dir,"ddrecdbf.obj");
	        FileInputStream  fis = new FileInputStream(inFile);
	        FileOutputStream fos = new FileOutputStream(u.getPath()+"ddrec.ser");
	        // The buffer is sized from the file length, so the whole serialized object is copied
	        // in one array.
	        byte[] data = new byte[(int)inFile.length()];
	        fis.read(data);
	        fos.write(data);
	        fos.close();
	        fis.close();
        }
        
       }
      catch(Dexception e)
       {
        Log.debug(e.msg);
       }
      catch(IOException e)
       {
        Log.debug("Errore nella allocazione di Ddrecdbf");
       }
      try
       {
        dd_file.close();
       }
      catch(IOException e)
       {
        Log.debug("Errore nella chiusura di ddrec.dbf");
       }
    }

   /**
    * Follows the same cache rule as Read_dddbf, with the "ddrecele.dbf" key and ddreceledbf.obj.
    */
   public void Read_ddreceledbf(File f1) throws IOException{
      DFileInputStream ddrecele_file = null;
      try
       {
       	Log.debug("Lettura ddrecele.dbf");
        ddrecele_file = new DFileInputStream(prjdir+"DDRECELE.DBF");
       }
      catch(FileNotFoundException e)
       {
    	Log.debug("File DDRECELE.DBF non trovato"); 
       }

      if (first == true)
       {  
        Write_ddreceledbf(ddrecele_file); 
        struct.put("ddrecele.dbf", new Long(f1.lastModified()));
       }
      else
       { 
        if(((Long)struct.get("ddrecele.dbf")).longValue()!=f1.lastModified())
         { 
          Log.debug(" ddreceledbf e' stato aggiornato");
          Write_ddreceledbf(ddrecele_file);
          struct.put("ddrecele.dbf", new Long(f1.lastModified()));
         }
        else
         {
          Log.debug(" ddreceledbf non e' stato aggiornato");             
          try
           {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir,"ddreceledbf.obj")));
            ddreceledbf = (Ddreceledbf) in.readObject();
            in.close();
           }
          catch(ClassNotFoundException e)
           {
            Log.debug("classe Ddreceledbf non presente all'interno del file "+dir+"/ddeledbf.obj"+" :"+e);
           }
         }
      }
    }

   /**
    * Like Write_ddrecdbf, copies the cache file to the libDir tree and, when found on the
    * classpath, to modello/ddrecele.ser.
    */
   public void Write_ddreceledbf(DFileInputStream dd_file)
    {
      try
       {
        ddreceledbf = new Ddreceledbf(dd_file); 
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir,"ddreceledbf.obj")));
        out.writeObject(ddreceledbf);
        out.flush();
        out.close();
        writeSerFile(new File(dir,"ddreceledbf.obj"), "ddrecele.ser");
        // copy ddreceledbf.obj into <progetto>/modello/ddrecele.ser
    
        URL u= ClassLoader.getSystemResource(CSUtil.Read_Project_Name()+"/modello/");
       
        if(u!=null){
	       	File inFile   = new File(dir,"ddreceledbf.obj");
	        FileInputStream  fis = new FileInputStream(inFile);
	        FileOutputStream fos = new FileOutputStream(u.getPath()+"ddrecele.ser");
	        byte[] data = new byte[(int)inFile.length()];
	        fis.read(data);
	        fos.write(data);
	        fos.close();
	        fis.close();
        }
       }
      catch(Dexception e)
       {
        Log.debug(e.msg);
       }
      catch(IOException e)
       {
        Log.debug("Errore nella allocazione di Ddreceledbf");
       }
      try
       {
        dd_file.close();
       }
      catch(IOException e)
       {
        Log.debug("Errore nella chiusura di ddrecele.dbf");
       }
    }

   /**
    * Follows the same cache rule as Read_dddbf, with the "ddchrt.dbf" key and ddchrtdbf.obj.
    */
   public void Read_ddchrtdbf(File f1) throws IOException{
      DFileInputStream ddchrt_file = null;
      try
       {
    	Log.debug("Lettura ddchrt.dbf");
        ddchrt_file = new DFileInputStream(prjdir+"DDCHRT.DBF");
       }
      catch(FileNotFoundException e)
       {
    	Log.debug("File DDCHRT.DBF non trovato"); 
       }
      if (first == true)
       {  
        Write_ddchrtdbf(ddchrt_file); 
        struct.put("ddchrt.dbf", new Long(f1.lastModified()));
       }
      else
       { 
        if(((Long)struct.get("ddchrt.dbf")).longValue()!=f1.lastModified())
         { 
          Log.debug(" ddchrtdbf e' stato aggiornato");
          Write_ddchrtdbf(ddchrt_file);
          struct.put("ddchrt.dbf", new Long(f1.lastModified()));
         }
        else
         {
    	  Log.debug(" ddchrtdbf non e' stato aggiornato");             
          try
           {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir,"ddchrtdbf.obj")));
            ddchrtdbf = (Ddchrtdbf) in.readObject();
            in.close();
           }
          catch(ClassNotFoundException e)
           {
            Log.debug("classe Ddchrtdbf non presente all'interno del file "+dir+"/ddchrtdbf.obj"+" :"+e);
           }
         }
      }
    }

    /**
     * Same pattern as Write_dddbf, producing ddchrtdbf.obj and ddchrt.ser.
     */
    public void Write_ddchrtdbf(DFileInputStream dd_file)
    {
      try
       {
        ddchrtdbf = new Ddchrtdbf(dd_file); 
     	ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir,"ddchrtdbf.obj")));
        out.writeObject(ddchrtdbf); 
        out.flush();
        out.close();
        writeSerFile(new File(dir,"ddchrtdbf.obj"), "ddchrt.ser");
       }
       
      catch(Dexception e)
       {
        Log.debug(e.msg);
       }
      catch(IOException e)
       {
       Log.debug("Errore nella allocazione di Ddchrtdbf");
       }
      try
       {
        dd_file.close();
       }
      catch(IOException e)
       {
        Log.debug("Errore nella chiusura di ddchrt.dbf");
       }
    }

    /**
     * Follows the same cache rule as the other Read_ methods, and also finishes the dictionary
     * load started by jbInit.
     */
    public void Read_ddchrtdddbf(File f1) throws IOException{

      DFileInputStream ddchrtdd_file = null;

      try
       {
        Log.debug("Lettura ddchrtdd.dbf");
        ddchrtdd_file = new DFileInputStream(prjdir + "DDCHRTDD.DBF");

       }
      catch(FileNotFoundException e)
       {
        Log.debug("File DDCHRT.DBF non trovato"); 
       }
      if (first == true)
       {
        // first is reset here because this is the last read of the sequence; every earlier read
        // has already used it.
        first = false;
        Write_ddchrtdddbf(ddchrtdd_file); 
        struct.put("ddchrtdd.dbf", new Long(f1.lastModified()));
       }
      else
       {
        if(((Long)struct.get("ddchrtdd.dbf")).longValue()!=f1.lastModified())
         { 
          Log.debug(" ddchrtdddbf e' stato aggiornato");
          Write_ddchrtdddbf(ddchrtdd_file);
          struct.put("ddchrtdd.dbf", new Long(f1.lastModified()));
         }
        else
         {
          Log.debug(" ddchrtdddbf non e' stato aggiornato");             
          try
           {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir,"ddchrtdddbf.obj")));
            ddchrtdddbf = (Ddchrtdddbf) in.readObject();
            in.close();
           }
          catch(ClassNotFoundException e)
           {
            Log.debug("classe Ddchrtdddbf non presente all'interno del file "+dir+"/ddchrtdbf.obj"+" :"+e);
           }
          }
       }
      // Writes the updated timestamps back into Easystruct.dat through out, which jbInit opened,
      // and closes it, so this method may run only once per jbInit.
      out.writeObject(struct); 
      out.flush();
      out.close();
      Log.debug(" ho aggiornato "+"Easystruct.dat");
    }

    /**
     * Same pattern as Write_dddbf, producing ddchrtdddbf.obj and ddchrtdd.ser.
     */
    public void Write_ddchrtdddbf(DFileInputStream dd_file)
    {
      try
       {
        ddchrtdddbf = new Ddchrtdddbf(dd_file); 
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir,"ddchrtdddbf.obj")));
        out.writeObject(ddchrtdddbf); 
        out.flush();
        out.close();
        writeSerFile(new File(dir,"ddchrtdddbf.obj"), "ddchrtdd.ser");
       }
      catch(Dexception e)
       {
        Log.debug(e.msg);
       }
      catch(IOException e)
       {
        Log.debug("Errore nella allocazione di Ddchrtdddbf");
       }
      try
       {
        dd_file.close();
       }
      catch(IOException e)
       {
        Log.debug("Errore nella chiusura di ddchrtdd.dbf");
       }
    }
    
   /**
    * Each elh_list item must hold a file name, a space, and a chart id. Items are processed in
    * order, and generazione_messaggi adds message generation after the entities.
    */
   public void buttonEsegui_Clicked(String[] elh_list, boolean generazione_messaggi)
    {
      Jsdent ent = null;                 // entità selezionata   
      boolean first_ent = true;          // primo accesso alla procedura true=primo false=altri

      boolean update = false;
     // se esiste Jsdent.dat setta first_ent a false e carica ent_list,
     // altrimenti first_ent vale true e ent_list viene creata vuota
     if(!(new File(dir, "Jsdent.dat").isFile()))
      {
       Log.debug("non esiste il file"+dir+"/Jsdent.dat");
       first_ent = true;
       // Without a cache every entity is new, so update is set at once and both Jsdent.dat and
       // Dictionary.dat are written at the end.
       update    = true;
       ent_list = new Hashtable();
      }
     else
      {
       first_ent = false;
       try
        {
         ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "Jsdent.dat")));
         ent_list = (Hashtable) in.readObject();
         in.close();
        }
       catch(Exception e)
        {
       	 Log.debug("Jsdent.dat:"+e);
        }
      }
 
     // Generation needs all six dictionary objects; if any load failed, the method goes straight
     // to closing wr.
     if(dddbf != null && ddrecdbf != null && ddeledbf != null && ddreceledbf != null && ddchrtdbf != null && ddchrtdddbf != null)
      {
      	Log.debug("entrato");
        Jsdmsgdsp msgdsp = new Jsdmsgdsp();
      
        // records is loaded from Dictionary.dat in the output directory, or starts empty when the
        // file does not exist.
        if (new File(prjoutdir+"Dictionary.dat").isFile())
         {
           try
            {
             
             ObjectInputStream obj1 = new ObjectInputStream(new FileInputStream(prjoutdir+"Dictionary.dat"));
             records = new Hashtable();
             records = (Hashtable) obj1.readObject();
             obj1.close();
            }
           catch(Exception e)
            {
             Log.debug("Apertura file Dictionary.dat "+e);
            }
         }
        else
         {
          records = new Hashtable();
         }
 
        log_msg  = new CSLog();

        for(int i = 0;i < elh_list.length;i++)
         { 
           File f1 = null;
           String item = elh_list[i];
           // The split is at the first space, so "cpm014f0.elh CPM014" gives elh_name
           // "CPM014F0.ELH" and chrt_name "CPM014". An item without a space makes indexOf return
           // -1, and substring(0, -1) throws.
           int j = item.indexOf(" ");
           String elh_name = item.substring(0, j).toUpperCase();
           String chrt_name = item.substring(j+1);
           
           
            if(!first_ent)
             {                    // se esiste Jsdent.dat 
              try
               {
                f1 = new File(prjdir, elh_name);
               }
              catch(NullPointerException e)
               {
                Log.debug(prjdir + elh_name + "not found");
               }
         
              // il file elh è stato modificato?
              if(((ent_struct)ent_list.get(chrt_name)).time != new Long(f1.lastModified()))
               {
                ent = Create_ent(elh_name, f1, chrt_name, ent_list);
                update = true;
               }
              else
               {
                ent = ((ent_struct)ent_list.get(chrt_name)).ent;                      
               }              
             }
           
            else if(first_ent) 
             { 
              // primo accesso, ent_list viene popolata
              ent = Create_ent(elh_name, new File(prjdir + elh_name), chrt_name, ent_list);
             }

            // A null entity, from a missing elh file or a failed build, is skipped.
            if(ent != null)
             {
              try
               {
                new Syntax(null, prjoutdir, prjdir, "jsdmodel.txt", ent.process_name, ent);
               }
              catch(IOException e)
               {
                Log.debug("Errore nella allocazione di Ectree");
               }
             }
           
        }
      
       // The two caches are written only when some entity was rebuilt or none existed before.
       if(update)
        {
         try
          {
            ObjectOutputStream outent  = new ObjectOutputStream(new FileOutputStream(new File(dir, "Jsdent.dat")));
            ObjectOutputStream outent1 = new ObjectOutputStream(new FileOutputStream(prjoutdir+"Dictionary.dat"));
            outent.writeObject(ent_list);
            outent.close();
            outent1.writeObject(records);
            outent1.close(); 
           }
          catch(Exception e)
           {
            Log.debug("qui"+e);
           }
        }
        
        // ------------------------------------------------------------------------ 
        // scrivo le entità presenti all'interno dell'hashtable ent_list
        try {
	        wr.writeln("entita' presenti in ent_list");
	        // Lists every key of ent_list, including cached entities not selected in this call.
	        Enumeration en = ent_list.keys();
	        while(en.hasMoreElements()){
	           String name_ent = (String) en.nextElement();
	           wr.writeln(name_ent);
	           wr.flush();
	        }
        }catch (IOException e) {
        	Log.error(e);
        }
        // ------------------------------------------------------------------------

       String errori = ""; 
       // Message generation uses the dictionary objects directly, not the entities built above.
       if(generazione_messaggi){
	 TreeMap tm = new TreeMap();
         Log.debug("generazione messaggi");
         boolean already = false;
       try
        {
         Log.debug("already "+already);
        try 
         {
          msgdsp.buildmsgdsp(ddchrtdddbf,dddbf,ddreceledbf,ddeledbf,ddrecdbf,prjdir);
      
         }
        catch (IOException ef)
         {
           Log.error(ef);
         }
       
       
        msgdsp.setglobal();
        
        for (int i=0;i<msgdsp.msg.size();i++)
         {
          Msgdsp sp = (Msgdsp)msgdsp.msg.elementAt(i);
          Log.debug("messaggio "+sp.msgname);
          String name = sp.msgname;
          name = name.trim();
 
	  // tm keeps each message name seen. A repeated name adds one line to errori but is still
	  // generated: names "a", "b", "a" give a single line for the second "a".
	  if (tm.containsKey(name))
	   	errori = errori + "IL MESSAGGIO "+name+ " E' PRESENTE IN PI\u00d9 DI UNA ENTITA'\r\n";
	  else 
	  	 tm.put(name, "ok");
 
          // The message named p_evento_nullo is never generated; every other one is passed to
          // genera_messaggio with its index in msgdsp.msg.
          if (!name.equals("p_evento_nullo"))
           {
           if (!already)
             {
              Log.debug("genera messaggio "+name);
              new genera_messaggio(i, name, msgdsp, prjoutdir);
             }
            else
             {
              new genera_messaggio(i, name, msgdsp,prjoutdir);
             }
           }
          }
        }
       catch(Dexception e)
        { 
         Log.debug(e.msg);
       }
      
       if (errori.length()>0)
        Log.debug(errori);        
              
      }
    }
  try
   {
    // Closes the writer that jbInit opened, after the entity list is written.
    wr.close();
   }
  catch(IOException ew)
   {
     Log.debug("errore nella chiusura del file di debug entita "+ew);
   }
}
 
    // inserisco l'entita all'interno dell'Hashtable ent_list

public Jsdent Create_ent(String elh_name, File f1, String chrt_name, Hashtable ent_list)
   { 
      Jsdent ent = null;
    DFileInputStream elh = null;
     
    // A missing elh file is only logged and null is returned, without touching ent_list.
    if(!(new File(prjdir + elh_name).isFile()))
     { 
      Log.debug("non trovo il file "+prjdir+elh_name); 
     }
    else
     { 
     try
      {  
       elh = new DFileInputStream(prjdir+elh_name);       
       Log.debug("lettura file elh: "+elh_name);
 
       if (elh_name.equals("cpm014f0.elh"))
        {
         Log.debug("lettura file elh: "+elh_name);
        } 
       
       
       Ectree tree = new Ectree(elh);    

       tree.buildtree(); 
       ent = new Jsdent(chrt_name,
                        ddchrtdddbf, 
                        dddbf,
                        ddrecdbf);
    
       ent.process(tree.root);
       ent.setstate(tree.root);
       ent.buildStvect(ddreceledbf,ddeledbf); 
       Jsdentmsg entmsg = new Jsdentmsg(ent);
       entmsg.buildmsglist(tree.root,dddbf,ddchrtdbf); 
       ent.setglobal();
       // The put is the last step of the build, so an exception after the Jsdent is created
       // returns that entity without storing it in ent_list.
       ent_list.put(chrt_name,new ent_struct(new Long(f1.lastModified()), ent));
       Log.debug("ho inserito nella lista delle entita "+chrt_name); 
      }
     catch(IOException e)
      {
       Log.debug("111Errore nella allocazione di Ectree");
      }
     catch(Dexception e)
      {  
       Log.debug(e.msg);
      }
     catch(Exception e)
      {
    	Log.error(e);
      }
     // Closes the elh stream after either success or a caught exception.
     try
      {
       elh.close();
      }
     catch(IOException e)
      {
       Log.debug("Errore nella chiusura di un file elh");
      }
    }
      return ent;
    
    }

   public void Read_keys(Hashtable h)
    {
      Enumeration e = h.keys();
      while( e.hasMoreElements())
       { 
        String s = (String)e.nextElement();
       }
     }
    
   /**
    * Returns false when Msg.dat was absent and has just been created, and true when it already
    * existed. The stream opened on Msg.dat is left in out, as for Easystruct.dat, for the caller
    * to write and close.
    */
   public boolean is_struct_msg(ObjectOutputStream out1)
    {
     boolean first_msg = true;
     if(!(new File(dir, "Msg.dat").isFile()))
      {
       Log.debug("non esiste il file "+ "Msg.dat");
       easy = new File(dir, "Msg.dat");      
       first_msg = false;
       
       try 
        {
         out = new ObjectOutputStream(new FileOutputStream(new File(dir,"Msg.dat")));
        }
       catch(Exception e)
        {
         Log.debug("errore nella scrittura di "+dir+"/Msg.dat");
        }
      }
     else
      { 
       Log.debug("il file "+ dir+"/Msg.dat"+" esiste gia'");
       first_msg=true;
  
          try
           { 
            in = new ObjectInputStream(new FileInputStream(new File(dir, "Msg.dat")));
            in.close(); 
            out = new ObjectOutputStream(new FileOutputStream(new File(dir, "Msg.dat")));
           }
          catch(EOFException e2)
           { 
        	Log.debug("EOFException");
        	Log.debug(e2+" --> "+" si consiglia di rimuovere "+dir+"/Msg.dat");
            first_msg=true;
           }
           catch(Exception e)
            {
             Log.debug("is_struct_msg"+e);
            }    
      }
    return(first_msg);
    }
 
 /**
  * Adds each Elestatevector of ent.record to h under its field name only when no entry exists yet,
  * so the first entity seen for a field keeps it.
  */
 public void Set_Dictionary( Jsdent ent, Hashtable h)
  {
   Vector v = ent.record;
          
   for(int i = 0;i < v.size();i++)
    { 
     Elestatevector ev =(Elestatevector) v.elementAt(i); 
     Elestatevector name = (Elestatevector)h.get(ev.fieldname); 
     if(name == null)
      {
       h.put(ev.fieldname,ev);
      }  
    }
  }
 
 /**
  * msgname is static, so a record registered here is visible to every Core until Reset_struct
  * clears it.
  */
 public static void set_msgname(Ddrec d)
  {
    msgname.put(d.record_id,d);
  }

 public static String get_msgname(String name_msg)
  {
    // The name must have been registered through set_msgname; otherwise the lookup returns null
    // and the dereference throws.
    return(((Ddrec)msgname.get(name_msg)).rec_alias);
  }

 /**
  * Avvio senza finestra: Core <file.ini> <dir progetto> <dir output> <nome progetto> [<dir librerie>].
  * Genera il modello di tutti i chart elh del dizionario, messaggi compresi, come il bottone Esegui
  * di Frame1 con tutta la lista selezionata. L'OutputPath del file ini e' la dir output.
  */
 public static void main(String[] args)
  {
    String sep = csuti.getPathSeparator();
    // Both directories are made to end with the separator, which the constructor's concatenations
    // need; with separator "/", "/work/prj" becomes "/work/prj/".
    String dirPrj = args[1].endsWith(sep) ? args[1] : args[1] + sep;
    String dirOut = args[2].endsWith(sep) ? args[2] : args[2] + sep;
    CSUtil.Set_ini_file(args[0]);
    CSUtil.path_prj = dirPrj;
    // Creates the modello directory where Write_ddeledbf writes ListDdele.ser.
    new File(dirOut + CSUtil.Read_Project_Name().toLowerCase() + sep + "modello").mkdirs();
    // The constructor loads the whole dictionary, so ddchrtdbf is available for the loop that
    // follows.
    Core core = new Core(dirPrj, dirOut, args[3], args.length > 4 ? args[4] : null);
    Vector elh = new Vector();
    for (int i = 0; core.ddchrtdbf != null && i < core.ddchrtdbf.size(); i++)
     {
      Ddchrt chrt = (Ddchrt) core.ddchrtdbf.elementAt(i);
      // Only elh charts are selected. Each is encoded as file name, space, chart id, the format
      // buttonEsegui_Clicked splits.
      if (chrt.obj_type.equals("elh"))
        elh.addElement(chrt.chrt_fname + " " + chrt.chart_id);
     }
    core.buttonEsegui_Clicked((String[]) elh.toArray(new String[0]), true);
  }
}
