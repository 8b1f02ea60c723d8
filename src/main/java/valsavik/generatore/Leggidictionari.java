/*
 * Reads one serialized Hashtable from a fixed dictionary file and logs each of its keys. Any
 * failure, from opening the file to casting the object, is only logged.
 */
package valsavik.generatore;

import valsavik.log.Log;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class Leggidictionari{
	
	public static void main(String[] args){
		try{
			ObjectInputStream in=new ObjectInputStream(new FileInputStream("n:\\prova\\out\\Dictionary.dat"));
			Log.debug("n:\\prova\\out\\Dictionary.dat");
			Hashtable h=(Hashtable)in.readObject();
			Enumeration e = h.keys();
			while (e.hasMoreElements())
				Log.debug(e.nextElement());
		}
		catch(Exception e){
			Log.debug(e);	
		}	
	}

}
