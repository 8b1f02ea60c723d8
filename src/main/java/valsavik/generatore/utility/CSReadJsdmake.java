/*
 * Reads jsdmake.txt from the project path, builds the static network table from it, and saves that
 * table to dependance/Network.dat. The constructor opens the file, lets Read_File scan it, closes
 * it, then calls Write_File_Network. Read_File and Read_Network share the fields bf and line.
 * Read_Network keeps reading entity lines from bf, the same reader Read_File was given, so
 * Read_File resumes after the block Read_Network consumed.
 */
package valsavik.generatore.utility;

import valsavik.lang.csuti;
import valsavik.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class CSReadJsdmake {

	BufferedReader bf; 
	String line,name_file;
	File n_file;
	/**
	 * Static, so entries built by earlier instances stay and are written again with each new
	 * instance's data.
	 */
	public static Hashtable network=new Hashtable();

	public CSReadJsdmake() {
		try 
		{	
			name_file = CSUtil.Read_Project_Path()+csuti.getPathSeparator()+"jsdmake.txt";
			n_file = new File(name_file);	
	 		bf=new BufferedReader(new FileReader(name_file));
		}	
		catch(Exception e)
		{
			Log.debug("eccezione nella lettura del file "+name_file+" "+e);	
			// If the file cannot be opened, nothing is read and Network.dat is not written.
			return;
		}
	 	try
	 	{
	 		try
	 		{
	 			Read_File(bf);
	 		}
	 		finally
	 		{
	 			bf.close();
	 		}
	 	}
	 	catch(IOException e) 
	 	{
	 		// An IOException thrown while reading also lands here, after the close, and is logged
	 		// as a close error; the network is still written with whatever was read.
	 		Log.debug("errore nella chiusura del file "+name_file+" "+e);
	 	}
	 	// scrivo la Network	
	 	Write_File_Network();
	}
//		----------------------------------------------------------------------------------------------------	
	public void Read_File(BufferedReader br) throws IOException  // ricordarsi se dichiaro un metodo che cappia eccezioni si se devo richiamarlo mi tocca usare
	{	                                                        // la try catch.. finally   	
		// Lines are ignored until "models". From there, lines are consumed up to one containing
		// ")", and only later lines are parsed. Empty lines are skipped.
		line=br.readLine(); 
		// skip stays true until the ")" line after "models" is found; flag marks that reading is
		// inside that block.
		boolean flag=false,skip=true;
		while(line!=null)
		{								

			line=line.trim();
			if(!line.equals("models")&& (flag==false))        
			{
				// Lines starting with '#' are skipped too. Every other line is split on whitespace
				// and taken three tokens at a time as cpm, tag and name, so each line must hold a
				// multiple of three tokens.
				if((skip!=true)&&(line.length()>0)&&(line.charAt(0)!='#')) // salta le righe di commento
				{	
					StringTokenizer st=new StringTokenizer(line);
					while(st.hasMoreTokens()) 
				    {
						Read_Network(st.nextToken(),st.nextToken(),st.nextToken());			
					}
				}	
				line=br.readLine();	
			}
			else
			{	
				line=br.readLine();
				line.trim();
				if(line.indexOf(")")!=-1)
				{	
					skip=false;
					flag=false;
					line=br.readLine();
				}
				else
				{
					flag=true;
				}
			}		
		}
	}   	
//		-----------------------------------------------------------------------------------------------------
	public void Read_Network(String cpm,String tag,String name) throws IOException
	{
		Vector entity_list=new Vector();
 		StringBuffer name_network=new StringBuffer();		
 		// cpm is cut from its first "cpm", so a token without it makes substring(-1) throw
 		// StringIndexOutOfBoundsException.
 		cpm=cpm.substring(cpm.indexOf("cpm"));	
 		// The key keeps only the '0' characters before the first 'n', so "xcpm00n1" gives "00".
 		for(int i=0;i<cpm.length();i++)
 		{
 			if(cpm.charAt(i)=='0') 	
			{
				name_network=name_network.append(cpm.charAt(i));			
			}
			if(cpm.charAt(i)=='n')
			{
				break;	
			}
		}	    	
	 	// Lines containing "(" are skipped, even if they also contain ")". Other lines are
	 	// collected until one containing ")", which stores the list under the key; a repeated key
	 	// replaces the earlier list.
	 	line=bf.readLine();	
	 	line=line.trim();
	    while(line!=null)
	    {
	    	if(line.indexOf("(")!=-1)	
	    	{
	    		line=bf.readLine();
	    		line=line.trim();
	    		continue;
	    	}
	    	else
	    	{
	    		if((line.indexOf(")")!=-1))
				{
					network.put(name_network.toString(),entity_list);	
					break;      			
				}
				else
				{
				 entity_list.addElement(line);
				 line=bf.readLine();
				 line=line.trim();
				}
	    	}
	  }
	}
//		---------------------------------------------------------------------------------------------------
	public void Write_File_Network()
	{	
		ObjectOutputStream out=null;
		String path=CSUtil.Read_Project_Path()+csuti.getPathSeparator()+
								  "dependance"+csuti.getPathSeparator();
		csuti.mkdir(path);
		try {
	    out=new ObjectOutputStream(new FileOutputStream(path+"Network.dat"));
	    // The jsdmake.txt timestamp is written before the table, so a reader must call readLong
	    // before readObject.
	    out.writeLong(n_file.lastModified());	         	
	    out.writeObject(network);
	    out.flush();
	  	}
	  	catch(FileNotFoundException e1)
	  	{
	  		Log.debug("impossibile trovare il file "+path+"Network.dat "+e1);
	  	}
	  	catch(IOException e1)
	  	{
	  		Log.debug("impossibile scrivere il file "+path+"Network.dat "+e1);
	  	}
	    // Closing is done separately so that a failed write still closes the stream; every failure
	    // here is only logged.
	    try 
	    {
	    	if(out!=null)
	    		out.close();
	    }
	    catch(IOException e1)
	    {
	    	Log.debug("errore nella chiusura del file "+path+"Network.dat "+e1);	
	    }
	    
	}
//		---------------------------------------------------------------------------------------------------	
}
