/*
 * Merges a text template with named Table sources, writing the result line by line. Each source
 * has a row pointer starting at 0: with the DelimSet around them, NEXT_name advances it, HOME_name
 * resets it and VALUE_name:field inserts that field of the current row, trimmed; tags are removed
 * from the output. Pointers persist across lines, so a template walks rows by repeating NEXT tags.
 */
package valsavik.html;

import valsavik.db.DBCharValue;
import valsavik.db.DBValue;
import valsavik.db.FieldInfo;
import valsavik.db.Table;
import valsavik.lang.CSString;
import valsavik.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CSMailMerge {
	private Writer out;
	private Hashtable sources;
	private Hashtable pointers;
	private DelimSet ds;
	private BufferedReader buf;
	private int i;
	private String line;
	
	public CSMailMerge(Reader templ, Writer out, Hashtable sources, DelimSet ds) throws IOException {
		this.out = out;
		this.sources = sources;
		this.ds = ds;
		this.buf = new BufferedReader(templ);
		// The mark lets process reset to the start and run again; reading a template longer than
		// this limit can invalidate the mark, and reset then throws.
		this.buf.mark(1048576);
		pointers = new Hashtable();
		for (Enumeration enumera = sources.keys(); enumera.hasMoreElements(); )
			pointers.put(enumera.nextElement(), new Integer(0));
	}

	private int getPointer(String name) {
		Integer i = (Integer) pointers.get(name);
		if (i == null)
			throw new RuntimeException("Il datasource '" + name + "' non esiste.");
		return i.intValue();
	}
	private void setPointer(String name, int n) {
		pointers.put(name, new Integer(n));
	}
	
	private void incPointer(String name) {
		pointers.put(name, new Integer(getPointer(name) + 1));
	}

	public static void process(Reader templ, Writer out, Hashtable sources, DelimSet ds) throws IOException {
		CSMailMerge mm = new CSMailMerge(templ, out, sources, ds);
		mm.process();
	}

	public void process() throws IOException {
		String s, result;
		buf.reset();
		for (; (line = buf.readLine()) != null; ) {
			for (i = 0, result = ""; i < line.length();) {
				// At each position NEXT is tried before HOME and VALUE; parseTag moves the shared
				// index i past a matched tag, otherwise one character is copied.
				if ((s = parseTag("NEXT_")) != null)
					incPointer(s);
				else if ((s = parseTag("HOME_")) != null)
					setPointer(s, 0);
				else if ((s = parseTag("VALUE_")) != null) {
					StringTokenizer st = new StringTokenizer(s, ":");
					String cursName = st.nextToken();
					String varName = st.nextToken();
					Table data = (Table) sources.get(cursName);
					int pointer = getPointer(cursName);
					// A pointer at or beyond the row count inserts nothing, so after two NEXT tags
					// on a two-row table its values come out empty.
					result += pointer >= data.size() ? "" : CSString.trim(data.getValue(pointer, varName));
				}
				else
					result += line.charAt(i++);
			}
			out.write(result + System.getProperty("line.separator"));
		}
	}
	
	private String parseTag(String tagName) { 
		String tag = ds.left + tagName;
		// Matches only at position i; an opening delimiter with no closing one later on the line
		// throws.
		if (line.regionMatches(i, tag, 0, tag.length())) {
			i += tag.length();
			int end;
			if ((end = line.indexOf(ds.right, i)) == -1)
				throw new RuntimeException("Non trovo il delimitatore '" + ds.right + "' di chiusura nel tag " + line.substring(i));
			String cursName = line.substring(i, end);
			i = end + ds.right.length();
			Log.debug(tagName + cursName);
			return cursName;
		}
		return null;
	}
	
	public static Table createTable(String[][] data) {
		// Column count comes from the first row and columns are named 0, 1, 2 and so on; every
		// cell becomes a DBCharValue holding the given string.
		FieldInfo[] fields = new FieldInfo[data[0].length];
		for (int col = 0; col < fields.length; col++)
			fields[col] = new FieldInfo("" + col, 1, 1000, 0);
		Table rv = new Table(fields);
		for (int row = 0; row < data.length; row++) {
			DBValue[] record = rv.addRecord();
			for (int col = 0; col < fields.length; col++) {
				record[col] = new DBCharValue(fields[col]);
				record[col].setString(data[row][col]);
			}
		}
		return rv;
	}
	
	public static void main(String args[]) throws Exception {
		createTable(new String[][] {{"R1C1", "R1C2", "R1C3"},
				{"R2C1", "R2C2", "R2C3"}});
	}
	
}
