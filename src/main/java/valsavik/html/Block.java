/*
 * Finds and fills delimited regions of a text template: getBlock returns the offsets and inner
 * text of a BLOCK region, and replace substitutes one VALUE placeholder, optionally padded or cut
 * to a width. Both take a DelimSet, defaulting to # on each side, and main copies text around a
 * block while repeating its content with values filled in.
 */
package valsavik.html;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;

public class Block {
	public int start, end;
	public String content;
	
	public Block(int start, int end, String content) {
		this.start = start;
		this.end = end;
		this.content = content;
	}

	static DelimSet defaultDS = new DelimSet("#", "#");
	
	public static Block getBlock(String document, String id) {
		return getBlock(document, id, defaultDS);
	}
	
	public static Block getBlock(String document, String id, DelimSet ds) {
		String sStart = ds.left + "BLOCK_" + id + ds.right;
		String sEnd = ds.left + "ENDBLOCK_" + id + ds.right;
		
		// Only the first opening marker counts and the close is searched after it, so for
		// a#BLOCK_X#b#ENDBLOCK_X#c start is 1, content is b and end is 23, just past the closing
		// marker.
		int start = document.indexOf(sStart, 0);
		if (start == -1)
			return null;
		
		// An opening marker with no closing marker after it throws a RuntimeException rather than
		// returning null.
		int end = document.indexOf(sEnd, start + sStart.length());
		if (end == -1)
			throw new RuntimeException("getBlock(): Il blocco " + id + " non è chiuiso!");
		
		return new Block(start, end + sEnd.length(),
				document.substring(start + sStart.length(), end));
	}

	public static String replace(String s, String id, String newSegm) {
		return replace(s, id, newSegm, defaultDS);
	}
	
	/**
	 * Replaces only the first placeholder named id, written as left+"VALUE_"+id+right. An optional
	 * form left+"VALUE"+digits+letter+"_"+id+right sets a width. Example: "#VALUE5R_A#" with "12"
	 * gives "   12", and with any other letter gives "12   ". "123456" with width 4 keeps "3456"
	 * for R and "1234" otherwise.
	 */
	public static String replace(String s, String id, String newSegm, DelimSet ds) {
		int startPH = 0;
		String tag = ds.left + "VALUE", value = newSegm;
		// searchPH moves past each VALUE tag, so placeholders for other ids are skipped and only
		// the first one named id is replaced; newSegm is reset each pass because padding changes
		// it.
		for (int searchPH = 0; (startPH = s.indexOf(tag, searchPH)) != -1; ) {
			searchPH = startPH + tag.length();
			newSegm = value;
			String num = "";
			int ndx = startPH + tag.length();
			char c;
			// extract size
			for (; Character.isDigit(c = s.charAt(ndx)); ndx++)
				num += c;
			if (num.length() > 0) {
				int size = Integer.parseInt(num);
				char fillChar = ' ';
				// After the digit loop c holds the alignment letter, so this steps past it; a tag
				// without an underscore there is skipped.
				ndx++;
				if (s.charAt(ndx) != '_')
					continue;
				if (newSegm.length() > size)
					newSegm = c == 'R' ? newSegm.substring(newSegm.length() - size) : newSegm.substring(0, size);
				else
					while (newSegm.length() < size)
						newSegm = c == 'R' ? fillChar + newSegm : newSegm + fillChar;
			}
			int endPH = s.indexOf(ds.right, ndx);
			if (endPH == -1)
				continue;
			// Steps over the underscore before the id, both with and without a width.
			ndx++;
			if (s.substring(ndx, endPH).equals(id)) {
				return s.substring(0, startPH) + newSegm + s.substring(endPH + ds.right.length());
			}
		}
		return s;
	}
	
	public static void main(String args[]) throws Exception {
		String template = "";
		int c;
		BufferedReader br = new BufferedReader(new FileReader("c:\\templ.txt"));
		while ((c = br.read()) != -1)
			template += (char) c;
		br.close();
		
		DelimSet ds = new DelimSet("/_", "_/");
		
		Block bX, bY;
		bX = getBlock(template, "X", ds);
		// bY offsets are relative to bX.content, which is why they cut that string rather than the
		// template.
		bY = getBlock(bX.content, "Y", ds);
		
		FileWriter out = new FileWriter("c:\\processed.txt");
		
		out.write(template.substring(0, bX.start));
		for (int x = 0; x < 10; x++) {
			out.write(bX.content.substring(0, bY.start));
			for (int y = 0; y < 3; y++)
				out.write(replace(bY.content, "A", x + "" + y, ds));
			out.write(bX.content.substring(bY.end));
		}
		out.write(template.substring(bX.end));
		out.close();
	}
}
