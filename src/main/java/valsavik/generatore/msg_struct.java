/*
 * Pairs a message description with a timestamp; the static helpers record and compare the
 * last-modified time of Frame1.prjdir + fname + ".txt" in a table the caller supplies.
 */
package valsavik.generatore;

import valsavik.log.Log;

import java.io.File;
import java.io.Serializable;
import java.util.Hashtable;

public class msg_struct implements Serializable
{
	Long time;
    Msgdsp ent;
	public msg_struct(Long t,Msgdsp e)
    {
       time=t;
       ent=e;
	}
// --------------------------------------------------------------------------------------
	public static void set(String fname,Hashtable h)
	{
		 Log.debug("msg1");
		 File f1=new File(Frame1.prjdir+fname+".txt");
		 Log.debug("msg2");
		 // File.lastModified gives 0 for a file that does not exist, so a missing file is recorded
		 // as 0.
		 h.put(fname,new Long(f1.lastModified())); 
	}
// --------------------------------------------------------------------------------------	
	public static boolean get(String fname,Hashtable h)
	{			
		Long t=(Long)h.get(fname);
		// Returns true when the file's time differs from the one stored by set; a name never
		// passed to set throws NullPointerException when unboxing.
		if (t.longValue()!=(new File(Frame1.prjdir+fname+".txt")).lastModified())
		{
			return true;
		} else
		{
			return false;
		}
	}

}
