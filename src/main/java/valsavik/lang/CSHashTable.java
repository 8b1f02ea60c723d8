package valsavik.lang;

import java.util.Enumeration;
import java.util.Hashtable;

/** HashTable solo per creare delle copie dagli enumeration */
public class CSHashTable
{
 /** copia l'Hashtable di partenza */
 public static void copy(Hashtable destination,Hashtable origin)
 {
    Enumeration e=origin.keys();
    Object obj=null;

     while (e.hasMoreElements())
     {
      obj=e.nextElement();
      // Existing keys in destination are overwritten and its other entries are kept. Values are
      // shared, not copied.
      destination.put(obj,origin.get(obj));
     }
 }
}
