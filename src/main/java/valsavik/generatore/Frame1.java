/*
 * Loads the project's development dictionary, six dbf tables in the project directory, into Dd*
 * structures and caches each one as a serialized .obj file in a dependence subdirectory. jbInit
 * fixes the paths and reads a map of table timestamps from Easystruct.dat. It then calls the six
 * Read_ methods in a fixed order. Each one rebuilds its structure through the matching Write_
 * method when no map existed or the table's modification time has changed; otherwise it
 * deserializes the cached object. The last reader writes the updated map back through the shared
 * out stream. Create_ent combines the loaded structures with an elh file to build and register a
 * Jsdent entity, while static tables map record ids to Ddrec entries and the AWT lists offer
 * select-all toggles.
 */
package valsavik.generatore;

import valsavik.generatore.utility.CSUtil;
import valsavik.io.CSBufferedWriter;
import valsavik.io.CSFile;
import valsavik.log.CSLog;
import valsavik.log.Log;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Label;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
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
import java.util.Vector;

public class  Frame1
{
    /**
     * Set by jbInit to true when Easystruct.dat is absent, so every reader rebuilds its structure
     * and records a fresh timestamp; Read_ddchrtdddbf clears it after the last table.
     */
    public boolean  first = true;
    /**
     * Toggle state for selectAll: true means the next call selects every elh_list item, false
     * means it deselects them.
     */
    public boolean select=true;
    /**
     * Same toggle as select, kept separately for selectAll_msg and msg_list.
     */
    public boolean select_msg=true;
    /**
     * Dependence directory, prjdir followed by dependence, set by Set_paths; Easystruct.dat,
     * Msg.dat and the serialized .obj caches are placed in it.
     */
    public String  dir;
    /**
     * Project input and output directories, each kept with a trailing backslash so file names can
     * be appended directly, plus the generator path read for the project name.
     */
    public static String prjdir, prjoutdir, pathjavajsdbin;
    // entita' utilizzate per il piloto automatico
    public static Hashtable ent_list = null;
    // struttura su dati di sviluppo presenti sul disco
    Hashtable struct;
    // record della prima filiera, relativi all'entita' numerica
    Hashtable records;
    // corrispondenza tra id_record e label
    public  static Hashtable msgname = new Hashtable();

    public  static Hashtable fields_key = new Hashtable();
    public static CSLog log_msg;
    /**
     * Shared input stream, reused by jbInit for Easystruct.dat and by is_struct_msg for Msg.dat;
     * on the normal path each use closes it right after reading.
     */
    public ObjectInputStream in;
    /**
     * Stream on Easystruct.dat opened by jbInit. The file is emptied as soon as it is opened and
     * is written and closed at the end of Read_ddchrtdddbf, or closed and removed if a reader fails.
     */
    public  ObjectOutputStream out;
    /**
     * f1 holds the dbf file just passed to a reader; only its modification time is used, because
     * the readers open their table from prjdir themselves.
     */
    File easy, f1;
    // struttura dei dati di sviluppo
    public Dddbf dddbf;
    public Ddeledbf ddeledbf;
    public Ddrecdbf ddrecdbf;
    public Ddreceledbf ddreceledbf;
    public Ddchrtdbf ddchrtdbf;
    public Ddchrtdddbf ddchrtdddbf;

    FileDialog openFileDialog1;
    TextField textDirectory;
    Button buttonEsegui;
    public TextField textField1;

    Label directory_out;
    TextField textOutput;
    public Label  directory_prog;
    Checkbox generazione_messaggi;

    Label label1;
    Label label2;
    /**
     * Filled at the end of jbInit with one item per elh chart; selectAll selects or clears all of
     * its items.
     */
    List elh_list;
    List msg_list;
    Button selbtb;
    Button selbtb_msg;


    MenuBar mainMenuBar;
    Menu menu1;
    Menu menu2;
    Menu menu3;
    public static CSBufferedWriter wr=null;


    /**
     * Performs no loading: paths, struct and the six structures stay null until jbInit runs.
     */
    public Frame1()
    {
    }


    /**
     * Runs jbInit at once; any exception it throws is logged rather than rethrown, so the object
     * may be left partly loaded.
     */
    public Frame1(String title)
    {
        try
        {
            jbInit();

        }
        catch (Exception e)
        {
            Log.error(e);
        }
    }

    /**
     * Order matters: paths first, since dir derives from prjdir; then the timestamp map from
     * Easystruct.dat, whose out stream stays open; then the six readers, the last of which writes
     * and closes that stream; finally the elh list built from ddchrtdbf.
     */
    public void jbInit() throws Exception
    {
        try
        {
            // A path that does not end in a backslash gets one appended, so that concatenations
            // such as prjdir + dd.dbf form valid file names.
            prjdir = CSUtil.Read_Project_Path();
            if (  prjdir.charAt(prjdir.length()-1) != '\\')
            {
                StringBuffer testo = new StringBuffer(prjdir);
                testo = testo.append('\\');
                prjdir = new String(testo);
            }
            prjoutdir = CSUtil.Read_Project_Out_Path();
            if (  prjoutdir.charAt(prjoutdir.length()-1) != '\\')
            {
                StringBuffer testo = new StringBuffer(prjoutdir);
                testo = testo.append('\\');
                prjoutdir = new String(testo);
            }
        }
        catch (StringIndexOutOfBoundsException e)
        {
            Log.debug("Probabile errore nel file di configurazione del progetto.Controllare  ecwin.ini in particolare la voce project  nella chiave File ");
            Log.error(e);
        }
        // Set_paths overwrites the two paths just read with the text fields' contents and derives
        // dir, so it must run before the directory check below.
        Set_paths();

        // Clearing the six structures means a reader that fails leaves its field null rather than
        // a stale value, and the null check before the elh list relies on this. The dependence
        // directory is then created if missing and passed to CSFile's DeleteAllFiles before
        // Easystruct.dat is looked up.
        Reset_struct();
        // controllo se esiste nella directory di sviluppo la directory dove memorizzero' gli oggetti
        // della class Dd*
        if (!(new File(dir)).isDirectory())
        {
            Log.debug("non esiste la directory");
            (new File(dir)).mkdir();
        }
        (new CSFile(dir)).DeleteAllFiles();


        // controllo se esiste all'interno della directory di sviluppo il file Easystruct.dat
        if (!(new File(dir + "\\Easystruct.dat")).isFile())
        {
            Log.debug("non esiste il file Easystruct.dat");
            easy = new File(dir + "\\Easystruct.dat");
            // With no stored map, every reader must rebuild its table, and a new empty struct
            // collects their timestamps.
            first = true;
            try
            {
                out = new ObjectOutputStream(new FileOutputStream(dir + "\\Easystruct.dat"));
                struct = new Hashtable();
            }
            catch (Exception e)
            {
                Log.debug("errore nella scrittura " + e);
            }
        }
        else
        {
            // il file esiste gia', rileggo la struttura
            first = false;
            // The old map is read and the stream closed, then the file is reopened for writing,
            // which empties it; only Read_ddchrtdddbf writes the map back. If a later run finds
            // Easystruct.dat empty, reading hits end of file and the EOFException branch ends the
            // process with status 1.
            try
            {
                in = new ObjectInputStream(new FileInputStream(dir + "\\Easystruct.dat"));
                struct = (Hashtable)in.readObject();
                in.close();
                out = new ObjectOutputStream(new FileOutputStream(dir + "\\Easystruct.dat"));
            }
            catch (EOFException e2)
            {
                Log.debug("EOFException");
                Log.debug(e2 + " --> " + " si consiglia di rimuovere " + dir + "\\Easystruct.dat");
                first = true;
                System.exit(1);
            }
            catch (Exception e)
            {
                Log.debug("qui1" + e);
            }
        }
        String id = null;
        try
        {
            wr= new CSBufferedWriter("s:\\entita");
            // costruisco le strutture di sviluppo

            f1 = new File(prjdir + "dd.dbf");
            // The tables are read in this fixed order, and id names the one in progress for the
            // log message. Read_ddchrtdddbf must stay last because it writes struct to
            // Easystruct.dat and closes out.
            id = "dddbf";
            Read_dddbf(f1);

            id = "ddreceledbf";
            f1 = new File(prjdir + "ddrecele.dbf");
            Read_ddreceledbf(f1);


            f1 = new File(prjdir + "ddele.dbf");
            id = "ddeledbf";
            Read_ddeledbf(f1);

            id = "ddrecdbf";
            f1 = new File(prjdir + "ddrec.dbf");
            Read_ddrecdbf(f1);

            id = "ddchrtdbf";
            f1 = new File(prjdir + "ddchrt.dbf");
            Read_ddchrtdbf(f1);

            id = "ddchrtdddbf";
            f1 = new File(prjdir + "ddchrtdd.dbf");
            Read_ddchrtdddbf(f1);
        }
        catch (NullPointerException e)
        {
            Log.debug("read " + id + " : " + e);
            closeEasystruct();
        }
        catch (IOException e1)
        {
            Log.debug("read " + id + " : " + e1);
            closeEasystruct();
        }

        Log.debug("finito");

        // riempio la lista degli elh

        if (ddchrtdbf !=null)
            for (int i =0 ; i< ddchrtdbf.size();i++)
                if ((((Ddchrt)  ddchrtdbf.elementAt(i)).obj_type).equals("elh"))
                    elh_list.add(((Ddchrt)  ddchrtdbf.elementAt(i)).chrt_fname + " "
                            + ((Ddchrt)  ddchrtdbf.elementAt(i)).chart_id) ;
    }

    /**
     * Closes the Easystruct.dat stream if it was opened and deletes the file, so a half-written
     * map is not reused; with the file gone, the next jbInit treats the run as first.
     */
    private void closeEasystruct()
    {
        try
        {
            if (out != null)
                out.close();
        }
        catch (IOException e)
        {
            Log.debug("Errore nella chiusura di Easystruct.dat");
        }
        new File(dir + "\\Easystruct.dat").delete();
    }

    /**
     * Both text fields must be non-empty: charAt(length - 1) on an empty string throws
     * StringIndexOutOfBoundsException, which is not caught here. dir is derived only after the
     * trailing backslash is ensured, so a project path prj plus a backslash yields that path
     * followed by dependence.
     */
    public void Set_paths()
    {

        prjdir = textDirectory.getText();
        prjoutdir = textOutput.getText();

        if (  prjdir.charAt(prjdir.length()-1) != '\\')
        {
            StringBuffer testo = new StringBuffer(prjdir);
            testo = testo.append('\\');
            prjdir = new String(testo);
        }
        if (  prjoutdir.charAt(prjoutdir.length()-1) != '\\')
        {
            StringBuffer testo = new StringBuffer(prjoutdir);
            testo = testo.append('\\');
            prjoutdir = new String(testo);
        }
        pathjavajsdbin = CSUtil.Read_path_gen(CSUtil.project_name);
        dir = prjdir + "dependence";
    }


    public void Reset_struct()
    {
        dddbf = null;
        ddeledbf = null;
        ddrecdbf = null;
        ddreceledbf = null;
        ddchrtdbf = null;
        ddchrtdddbf = null;
    }


    /**
     * Either rebuilds dddbf from dd.dbf or reloads it from dddbf.obj in the dependence directory.
     * The table is opened from prjdir, and f1 is used only for its modification time. A missing
     * table is logged and leaves the stream null, which the rebuild path later hits on close.
     * Every other Read_ method follows this same pattern for its own table.
     */
    public void Read_dddbf(File f1) throws IOException
    {
        DFileInputStream dd_file = null;
        try
        {
            Log.debug("Lettura dd.dbf");
            dd_file = new DFileInputStream(prjdir + "dd.dbf");
        }
        catch (FileNotFoundException e)
        {

            Log.debug("File DD.DBF non trovato");
        }
        // When first is set, the cache is rebuilt unconditionally. Otherwise the stored time
        // decides: a stored 1000 against a current 1500 rebuilds and stores 1500, while equal
        // values reload the .obj. File.lastModified returns 0 for a missing file, so a vanished
        // table counts as changed. A table absent from struct makes the unboxing throw
        // NullPointerException.
        if (first)
        {
            Write_dddbf(dd_file);
            struct.put("dd.dbf", new Long(f1.lastModified()));
        }
        else
        {
            if ( ( (Long)struct.get("dd.dbf")).longValue() != f1.lastModified())
            {
                Write_dddbf(dd_file);
                struct.put("dd.dbf", new Long(f1.lastModified()));
            }
            else
            {
                Log.debug(" dddbf non e' stato aggiornato");
                try
                {
                    ObjectInputStream in = new ObjectInputStream(new FileInputStream(dir + "\\dddbf.obj"));
                    dddbf = (Dddbf)in.readObject();
                    in.close();
                }
                catch (ClassNotFoundException e)
                {
                    Log.debug("classe Dddbf non presente all'interno del file " + dir + "\\dddbf.obj" + " :" + e);
                }
            }

        }

    }

    /**
     * Builds dddbf from the open stream and serializes it to dddbf.obj. A Dexception or
     * IOException is logged and swallowed, so the caller still records the new timestamp. If the
     * constructor failed, dddbf keeps its previous value, which is null after Reset_struct.
     */
    public void Write_dddbf(DFileInputStream dd_file)
    {
        try
        {
            dddbf = new Dddbf(dd_file);
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dir + "\\dddbf.obj"));
            out.writeObject(dddbf);
            out.flush();
            out.close();
        }
        catch (Dexception e)
        {
            Log.debug(e.msg);
        }
        catch (IOException e)
        {
            Log.debug("Errore nella allocazione di Dddbf");
        }
        // Closing runs even after a build failure; with a null stream it throws
        // NullPointerException, which escapes to jbInit's handler.
        try
        {
            dd_file.close();
        }
        catch (IOException e)
        {
            Log.debug("Errore nella chiusura di dd.dbf");
        }
    }

    /**
     * Same rebuild-or-reload scheme as Read_dddbf, for ddele.dbf and ddeledbf.obj.
     */
    public void Read_ddeledbf(File f1) throws IOException
    {
        DFileInputStream ddele_file = null;
        try
        {
            ddele_file = new DFileInputStream(prjdir + "ddele.dbf");
        }
        catch (FileNotFoundException e)
        {
            Log.debug("File DDELE.DBF non trovato");
        }
        if (first)
        {
            Write_ddeledbf(ddele_file);
            struct.put("ddele.dbf", new Long(f1.lastModified()));
        }
        else
        {
            if ( ( (Long)struct.get("ddele.dbf")).longValue() != f1.lastModified())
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
                    ObjectInputStream in = new ObjectInputStream(new FileInputStream(dir + "\\ddeledbf.obj"));
                    ddeledbf = (Ddeledbf)in.readObject();
                    in.close();
                }
                catch (ClassNotFoundException e)
                {
                    Log.debug("classe Ddeledbf non presente all'interno del file " + dir + "\\ddeledbf.obj" + " :" + e);
                }
            }

        }

    }

    /**
     * Unlike the other builders, Ddeledbf also receives prjdir; a Dexception here is logged with
     * its stack trace as well as its message.
     */
    public void Write_ddeledbf(DFileInputStream dd_file)
    {
        try
        {
            ddeledbf = new Ddeledbf(dd_file,prjdir);
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dir + "\\ddeledbf.obj"));
            out.writeObject(ddeledbf);
            out.flush();
            out.close();
        }
        catch (Dexception e)
        {
            Log.error(e);
            Log.debug(e.msg);
        }
        catch (IOException e)
        {
            Log.debug("Errore nella allocazione di Ddeledbf"+e);
        }
        try
        {
            dd_file.close();
        }
        catch (IOException e)
        {
            Log.debug("Errore nella chiusura di ddele.dbf");
        }
    }

    /**
     * Same scheme as Read_dddbf, for ddrec.dbf and ddrecdbf.obj.
     */
    public void Read_ddrecdbf(File f1) throws IOException
    {
        DFileInputStream ddrec_file = null;
        try
        {
            Log.debug("Lettura ddrec.dbf");
            ddrec_file = new DFileInputStream(prjdir + "ddrec.dbf");
        }
        catch (FileNotFoundException e)
        {
            Log.debug("File DDREC.DBF non trovato");
        }
        if (first)
        {
            Write_ddrecdbf(ddrec_file);
            struct.put("ddrec.dbf", new Long(f1.lastModified()));
        }
        else
        {
            if ( ( (Long)struct.get("ddrec.dbf")).longValue() != f1.lastModified())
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
                    ObjectInputStream in = new ObjectInputStream(new FileInputStream(dir + "\\ddrecdbf.obj"));
                    ddrecdbf = (Ddrecdbf)in.readObject();
                    in.close();
                }
                catch (ClassNotFoundException e)
                {
                    Log.debug("classe Ddrecdbf non presente all'interno del file " + dir + "\\ddrecdbf.obj" + " :" + e);
                }
            }

        }

    }

    public void Write_ddrecdbf(DFileInputStream dd_file)
    {
        try
        {
            ddrecdbf = new Ddrecdbf(dd_file);

            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dir + "\\ddrecdbf.obj"));
            out.writeObject(ddrecdbf);
            out.flush();
            out.close();
            // After the .obj is written and closed, its bytes are copied to ddrec.ser in the
            // project's modello directory when getSystemResource finds that directory on the class
            // path; when it returns null, only the .obj exists. The copy buffer is sized from the
            // closed file's length.
            URL u = ClassLoader.getSystemResource(CSUtil.Read_Project_Name() +"/modello/");
            if (u !=  null)
            {
                File inFile = new File(dir + "\\ddrecdbf.obj");
                FileInputStream fis = new FileInputStream(inFile);
                FileOutputStream fos = new FileOutputStream(u.getPath()+"ddrec.ser");
                byte[] data = new byte[(int)inFile.length()];
                fis.read(data);
                fos.write(data);
                fos.close();
                fis.close();
            }

        }
        catch (Dexception e)
        {
            Log.debug(e.msg);
        }
        catch (IOException e)
        {
            Log.debug("Errore nella allocazione di Ddrecdbf");
        }
        try
        {
            dd_file.close();
        }
        catch (IOException e)
        {
            Log.debug("Errore nella chiusura di ddrec.dbf");
        }
    }

    /**
     * Same scheme as Read_dddbf, for ddrecele.dbf and ddreceledbf.obj; jbInit calls it second,
     * before ddele.dbf.
     */
    public void Read_ddreceledbf(File f1) throws IOException
    {
        DFileInputStream ddrecele_file = null;
        try
        {
            Log.debug("Lettura ddrecele.dbf");
            ddrecele_file = new DFileInputStream(prjdir + "ddrecele.dbf");
        }
        catch (FileNotFoundException e)
        {
            Log.debug("File DDRECELE.DBF non trovato");
        }
        if (first)
        {
            Write_ddreceledbf(ddrecele_file);
            struct.put("ddrecele.dbf", new Long(f1.lastModified()));
        }
        else
        {
            if ( ( (Long)struct.get("ddrecele.dbf")).longValue() != f1.lastModified())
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
                    ObjectInputStream in = new ObjectInputStream(new FileInputStream(dir + "\\ddreceledbf.obj"));
                    ddreceledbf = (Ddreceledbf)in.readObject();
                    in.close();
                }
                catch (ClassNotFoundException e)
                {
                    Log.debug("classe Ddreceledbf non presente all'interno del file " + dir + "\\ddeledbf.obj" + " :" + e);
                }
            }

        }

    }

    public void Write_ddreceledbf(DFileInputStream dd_file)
    {
        try
        {
            ddreceledbf = new Ddreceledbf(dd_file);
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dir + "\\ddreceledbf.obj"));
            out.writeObject(ddreceledbf);
            out.flush();
            out.close();
            // As in Write_ddrecdbf, the serialized bytes are copied to ddrecele.ser in the modello
            // resource directory when that directory is found.
            URL u = ClassLoader.getSystemResource(CSUtil.Read_Project_Name() +"/modello/");
            if (u != null)
            {
                File inFile = new File(dir + "\\ddreceledbf.obj");
                FileInputStream fis = new FileInputStream(inFile);
                FileOutputStream fos = new FileOutputStream(u.getPath()+"ddrecele.ser");
                byte[] data = new byte[(int)inFile.length()];
                fis.read(data);
                fos.write(data);
                fos.close();
                fis.close();
            }
        }
        catch (Dexception e)
        {
            Log.debug(e.msg);
        }
        catch (IOException e)
        {
            Log.debug("Errore nella allocazione di Ddreceledbf");
        }
        try
        {
            dd_file.close();
        }
        catch (IOException e)
        {
            Log.debug("Errore nella chiusura di ddrecele.dbf");
        }
    }

    /**
     * Same scheme as Read_dddbf, for ddchrt.dbf and ddchrtdbf.obj; the resulting ddchrtdbf feeds
     * both the elh list and Create_ent's message list.
     */
    public void Read_ddchrtdbf(File f1) throws IOException
    {
        DFileInputStream ddchrt_file = null;
        try
        {
            Log.debug("Lettura ddchrt.dbf");
            ddchrt_file = new DFileInputStream(prjdir + "ddchrt.dbf");
        }
        catch (FileNotFoundException e)
        {
            Log.debug("File DDCHRT.DBF non trovato");
        }
        if (first)
        {
            Write_ddchrtdbf(ddchrt_file);
            struct.put("ddchrt.dbf", new Long(f1.lastModified()));

        }
        else
        {
            if ( ( (Long)struct.get("ddchrt.dbf")).longValue() != f1.lastModified())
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
                    ObjectInputStream in = new ObjectInputStream(new FileInputStream(dir + "\\ddchrtdbf.obj"));
                    ddchrtdbf = (Ddchrtdbf)in.readObject();
                    in.close();
                }
                catch (ClassNotFoundException e)
                {
                    Log.debug("classe Ddchrtdbf non presente all'interno del file " + dir + "\\ddchrtdbf.obj" + " :" + e);
                }
            }

        }

    }

    public void Write_ddchrtdbf(DFileInputStream dd_file)
    {
        try
        {
            ddchrtdbf = new Ddchrtdbf(dd_file);
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dir + "\\ddchrtdbf.obj"));
            out.writeObject(ddchrtdbf);
            out.flush();
            out.close();
        }
        catch (Dexception e)
        {
            Log.debug(e.msg);
        }
        catch (IOException e)
        {
            Log.debug("Errore nella allocazione di Ddchrtdbf");
        }
        try
        {
            dd_file.close();
        }
        catch (IOException e)
        {
            Log.debug("Errore nella chiusura di ddchrt.dbf");
        }
    }

    /**
     * Besides the usual rebuild-or-reload step for ddchrtdd.dbf, this reader ends the sequence: it
     * writes struct, with the timestamps gathered by the six readers, to the out stream jbInit
     * opened on Easystruct.dat, then closes it. An IOException there propagates to jbInit, which
     * deletes Easystruct.dat; a null out throws NullPointerException, with the same effect.
     */
    public void Read_ddchrtdddbf(File f1) throws IOException
    {
        DFileInputStream ddchrtdd_file = null;
        try
        {
            Log.debug("Lettura ddchrtdd.dbf");
            ddchrtdd_file = new DFileInputStream(prjdir + "ddchrtdd.dbf");
        }
        catch (FileNotFoundException e)
        {
            Log.debug("File DDCHRT.DBF non trovato");
        }
        if (first) // aggiungere la condizione che non ha trovato il file Easystruct.dat
        {
            // Clearing first here means later reader calls on this object compare timestamps
            // instead of rebuilding unconditionally.
            first = false;
            Write_ddchrtdddbf(ddchrtdd_file);
            struct.put("ddchrtdd.dbf", new Long(f1.lastModified()));

        }
        else
        {
            if ( ( (Long)struct.get("ddchrtdd.dbf")).longValue() != f1.lastModified())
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
                    ObjectInputStream in = new ObjectInputStream(new FileInputStream(dir + "\\ddchrtdddbf.obj"));
                    ddchrtdddbf = (Ddchrtdddbf)in.readObject();
                    in.close();
                }
                catch (ClassNotFoundException e)
                {
                    Log.debug("classe Ddchrtdddbf non presente all'interno del file " + dir + "\\ddchrtdbf.obj" + " :" + e);
                }
            }

        }
        // ho finito di lavorare tutti i file di sviluppo, salvo le date di modifica in Easystruct.dat
        out.writeObject(struct);
        out.flush();
        out.close();

        Log.debug(" ho aggiornato Easystruct.dat");

    }

    public void Write_ddchrtdddbf(DFileInputStream dd_file)
    {
        try
        {
            ddchrtdddbf = new Ddchrtdddbf(dd_file);
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dir + "\\ddchrtdddbf.obj"));
            out.writeObject(ddchrtdddbf);
            out.flush();
            out.close();
        }
        catch (Dexception e)
        {
            Log.debug(e.msg);
        }
        catch (IOException e)
        {
            Log.debug("Errore nella allocazione di Ddchrtdddbf");
        }
        try
        {
            dd_file.close();
        }
        catch (IOException e)
        {
            Log.debug("Errore nella chiusura di ddchrtdd.dbf");
        }
    }



    /**
     * Builds the entity for one elh file and registers it. jbInit must already have loaded the
     * structures, since they are passed straight into Jsdent and Jsdentmsg. The ent_list
     * parameter, not the static field of the same name, receives the entry. Returns null when the
     * file is missing or a failure occurs before the Jsdent is created.
     */
    public Jsdent Create_ent(String elh_name, File f1, String chrt_name, Hashtable ent_list)
    {
        Ectree tree;
        Jsdent ent = null;
        DFileInputStream elh = null;

        if (!( new File(prjdir + elh_name)).isFile())
        {
            Log.debug("non trovo il file " + prjdir + elh_name);
        }
        else
        {
            try
            {
                elh = new DFileInputStream(prjdir + elh_name);
                Log.debug("lettura file elh: " + elh_name);
                if (elh_name.equals("cpm014f0.elh"))
                	Log.debug("lettura file elh: " + elh_name);
                // The tree must be built before the entity walks tree.root: process and setstate
                // read the tree, and buildStvect then uses the record-element and element tables.
                tree = new Ectree(elh);
                tree.buildtree();
                ent = new Jsdent(chrt_name, ddchrtdddbf, dddbf, ddrecdbf);
                ent.process(tree.root);
                ent.setstate(tree.root);
                ent.buildStvect(ddreceledbf, ddeledbf);
                // costruisco la lista delle reazioni diverse da quelle dei field
                Jsdentmsg entmsg;
                entmsg = new Jsdentmsg(ent);
                entmsg.buildmsglist(tree.root, dddbf, ddchrtdbf);
                // setglobal runs only after the message list is built. The put below replaces any
                // earlier entry for the same chrt_name and is keyed with f1's modification time
                // rather than the elh file's.
                ent.setglobal();
                // metto in una tabella tutti i riferimenti agli stati di tutte le entita'
                // ldec/lenv gestiti dal sistema (struttura di gerarchia)
                ent_list.put(chrt_name, new ent_struct(new Long(f1.lastModified()), ent));
                Log.debug("ho inserito nella lista delle entita " + chrt_name);
            }
            catch (IOException e)
            {
                Log.debug("111Errore nella allocazione di Ectree");
            }
            catch (Dexception e)
            {
                Log.debug(e.msg);
            }
            catch (Exception e)
            {
                Log.error(e);


            }

            // elh is null only if its stream could not be opened; close then throws
            // NullPointerException, which escapes Create_ent.
            try
            {
                elh.close();
            }
            catch (IOException e)
            {
                Log.debug("Errore nella chiusura di un file elh");
            }
        }
        return ent;

    }

    void Open_Action(ActionEvent event)
    {
        openFileDialog1.show();
    }



    void About_Action(ActionEvent event)
    {
    }

    void Exit_Action(ActionEvent event)
    {
    }

    /**
     * Flips between selecting and deselecting every elh_list item, relabelling the button to name
     * the next action.
     */
    public void selectAll( Event  event)
    {
        if (select)
        {
            selbtb.setLabel("Deselect All");
            for (int i = 0; i < elh_list.getItemCount(); i++)
                elh_list.select(i);
            select = false;
        }
        else
        {
            selbtb.setLabel("Select All");
            for (int i = 0; i < elh_list.getItemCount(); i++)
                elh_list.deselect(i);
            select = true;
        }
    }

    /**
     * Same toggle as selectAll, applied to msg_list and selbtb_msg with its own flag.
     */
    public void selectAll_msg( Event  event)
    {
        if (select_msg)
        {
            selbtb_msg.setLabel("Deselect All");
            for (int i = 0; i < msg_list.getItemCount(); i++)
                msg_list.select(i);
            select_msg = false;
        }
        else
        {
            selbtb_msg.setLabel("Select All");
            for (int i = 0; i < msg_list.getItemCount(); i++)
                msg_list.deselect(i);
            select_msg = true;
        }
    }


    /**
     * Walks every key of h, casting each to String; a key of another type throws
     * ClassCastException. Nothing is returned or stored.
     */
    public void Read_keys(Hashtable h)
    {
        Enumeration e = h.keys();
        while (e.hasMoreElements())
        {
            String s = (String) e.nextElement();
        }
    }

    /**
     * Returns false when Msg.dat does not exist, since there is nothing to compare, and true when
     * it does. In both cases Msg.dat is opened for writing, which empties it. The new stream is
     * left in out, as for Easystruct.dat, for the caller to write and close.
     */
    public boolean is_struct_msg(ObjectOutputStream out1)
    {
        boolean first_msg = true;
        // controllo se esiste all'interno della directory di sviluppo
        // il file Msg.dat

        if (!( new File(dir + "\\Msg.dat")).isFile())
        {
            Log.debug("non esiste il file Msg.dat");
            easy = new File(dir + "\\Msg.dat");
            first_msg = false; // non ci sara' nulla da confrontare
            try
            {
                out = new ObjectOutputStream(new FileOutputStream(dir + "\\Msg.dat"));
            }
            catch (Exception e)
            {
                Log.debug("errore nella scrittura di " + dir + "\\Msg.dat");
            }
        }
        else
        {
            Log.debug("il file " + dir + "\\Msg.dat esiste gia'");
            first_msg = true;
            // Constructing the ObjectInputStream reads the serialization header, so an empty or
            // truncated Msg.dat raises EOFException and the process exits with status 1. No object
            // is read before the file is reopened for writing.
            try
            {
                in = new ObjectInputStream(new FileInputStream(dir + "\\Msg.dat"));
                in.close();
                out = new ObjectOutputStream(new FileOutputStream(dir + "\\Msg.dat"));
            }
            catch (EOFException e2)
            {
                Log.debug("EOFException");
                Log.debug(e2 + " --> " + " si consiglia di rimuovere " + dir + "\\Msg.dat");
                first_msg = true;
                System.exit(1);
            }
            catch (Exception e)
            {
                Log.debug("is_struct_msg" + e);
            }
        }
        return first_msg;

    }


    /**
     * Adds each Elestatevector of ent.record to h under its fieldname unless that name is already
     * present, so the first entry wins. Two entries named X leave only the first in h, even across
     * calls with other entities. A null fieldname makes Hashtable throw NullPointerException.
     */
    public void Set_Dictionary(Jsdent ent, Hashtable h)
    {
        // devo estrarre il field name
        Vector v = ent.record;
        for (int i = 0  ; i < v.size() ; i++)
        {
            Elestatevector ev = (Elestatevector)v.elementAt(i);
            // cerco nella hashtable la chiave
            Elestatevector name = (Elestatevector)h.get(ev.fieldname);
            if (name == null)
                h.put(ev.fieldname, ev);
        }
    }

    // data Ddrec devo recuperare il rec_alias

    public static void set_msgname(Ddrec d)
    {
        // A later Ddrec with the same record_id replaces the earlier one.
        msgname.put(d.record_id,d);
    }

    /**
     * Returns the rec_alias of the Ddrec that set_msgname registered for this record id; an
     * unregistered id makes get return null and the field access throw NullPointerException.
     */
    public static String get_msgname(String name_msg)
    {
        return ((Ddrec)msgname.get(name_msg)).rec_alias;
    }
}
