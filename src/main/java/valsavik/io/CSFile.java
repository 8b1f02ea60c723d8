package valsavik.io;

import valsavik.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class CSFile extends File
{
 BufferedReader in;

 public CSFile()
 {
   super("tempfile");
 }

 public CSFile(String pathname)
 {
  super(pathname);
 }

 /** delete tutti i files di una cartella , se è un file semplice non cancella nulla*/
 public void DeleteAllFiles()
 {
    int i=0;
    File[] list=null;
    if(!isDirectory())
    {
          Log.debug("Impossibile cancellare la directory ,poich\u00e8 si tratta di un file");
          return;
    }
    list=listFiles();
    // Only direct entries are removed. File.delete returns false for a non-empty subdirectory, so
    // that subdirectory remains.
    for(i=0;i<list.length;i++)
       list[i].delete();
 }

 /** legge i tipi di file di una directory */
 public Vector ReadTypeFiles(String extension)
 {
   int i=0;
   Vector file_list=null;
   Vector res=new Vector();
   if(isDirectory())
   {  file_list=getTypeFiles(extension);
      for(i=0;i<file_list.size();i++)
      {
          try
          {
            in =new BufferedReader(new FileReader(getAbsolutePath()+File.separator+ (String)file_list.elementAt(i)));
            res.addElement(in);
          }
          catch(FileNotFoundException e)
          { Log.debug("CSFile:ReadTypeFiles impossibile trovare il file "+getAbsolutePath()+ (String)file_list.elementAt(i)); }
          catch(IOException e)
          { Log.debug("CSFile:ReadTypeFiles impossibile chiudere il file "+getAbsolutePath()+ (String)file_list.elementAt(i));   }
      }
   }
  return res;
 }

 /** restituisce la lista dei files da un path che coincida con l'estensione(stringa di tipo xxx.ggg.zzz) */
 public Vector getTypeFiles(String extension)
 {
   int i=0;
   String[] file_list=null;
   Vector res=new Vector();
   StringTokenizer st=null;
   if(isDirectory())
   {
      file_list=list();
      for(i=0;i<file_list.length;i++)
      {
            // "*" accepts every entry that list() returns, subdirectories included.
            if(extension.length()==1&&extension.charAt(0)=='*')
              res.addElement(file_list[i]);
            else 
            if(file_list[i].indexOf("."+extension)!=-1)
            {
              st=new StringTokenizer(file_list[i],".");
              st.nextToken();
              // A name matches only if it has exactly two dot-separated parts and the second
              // equals extension. "a.txt" matches "txt", but "a.b.txt" and "a.txt.bak" do not. An
              // extension that contains a dot never equals a single token.
              if(st.hasMoreElements()&&st.nextToken().equals(extension))
                if(!st.hasMoreElements())
                  res.addElement(file_list[i]);
            }
      }
   }
  return res;
 }

 /** restituisce la lista dei files di un path che coincida con l'estensione(stringa di tipo xxx.ggg.zzz) */
 public Vector getTypeFiles(String extension,String pathdir)
 {
   int i=0;
   String[] file_list=null;
   Vector res=new Vector();
   CSFile dir_tmp=new CSFile(pathdir);
   if(dir_tmp.isDirectory())
   {
      file_list=dir_tmp.list();
      for(i=0;i<file_list.length;i++)
      {
           if(extension.length()==1&&extension.charAt(0)=='*')
             res.addElement(file_list[i]);
           else
           if(file_list[i].indexOf(extension)!=-1)
              res.addElement(file_list[i]);
      }
   }
  return res;
 }

 /**ritorna solo l estensione di un file */
 public String getOnlyExt(String name)
 {
   // Returns everything after the first dot, so "a.tar.gz" gives "tar.gz". With no dot, indexOf
   // gives -1 and the whole name is returned.
   return name.substring(name.indexOf(".")+1);
 }


 /** ritorna il nome di un file ne estensione ne path */
 public static String getOnlyName(String name)
 {
   String name_tmp=null;
   StringTokenizer st=new StringTokenizer(name,"\\");

   while(st.hasMoreElements())
   {
    name_tmp=st.nextToken();
   }

   // Only backslash separates folders. An empty name leaves name_tmp null and throws
   // NullPointerException. A name without a dot is returned whole, path included.
   if(name_tmp.indexOf(".")!=-1)
     return name_tmp.substring(0,name_tmp.indexOf("."));

   return name;
 }

 /** ritorna tutti i nomi dei files senza l'aggiunta del'estensione */
 public Vector getOnlyName()
 {
   int i=0;
   String[] file_list=null;
   Vector res=new Vector();

   if(isDirectory())
   {
      file_list=list();
      for(i=0;i<file_list.length;i++)
      {
           // An entry with no dot is returned whole.
           if(file_list[i].indexOf(".")!=-1)
             res.addElement(file_list[i].substring(0,file_list[i].indexOf(".")));
           else
             res.addElement(file_list[i]);
      }
   }
  return res;
 }

 /** restituisce il file se presente, altrimenti null */

 public CSFile SearchFile(String pathdir,String namefile)
 {
  Vector v=getTypeFiles("*",pathdir);
   for(int i=0;i<v.size();i++)
   {
    // Case is ignored. The returned CSFile uses namefile as passed, not the spelling found on
    // disk.
    if(namefile.equalsIgnoreCase((String)v.elementAt(i)))
    {
       return new CSFile(pathdir+File.separator+namefile);
    }
   }
  return null;
 }

 public CSFile SearchFile(String namefile)
 {
  Vector v=getTypeFiles("*");
   for(int i=0;i<v.size();i++)
   {
    if(namefile.equalsIgnoreCase((String)v.elementAt(i)))
    {
       return new CSFile(getAbsolutePath()+File.separator+namefile);
    }
   }
  return null;
 }

 public CSFile SearchFile(String pathdir,String namefile,String typefile)
 {
  // A name must both contain typefile and equal namefile, ignoring case.
  Vector v=getTypeFiles(typefile,pathdir);
   for(int i=0;i<v.size();i++)
   {
    if(namefile.equalsIgnoreCase((String)v.elementAt(i)))
    {
       return new CSFile(pathdir+File.separator+namefile);
    }
   }
  return null;
 }

 public static void main(String args[])
 {
 }
}
