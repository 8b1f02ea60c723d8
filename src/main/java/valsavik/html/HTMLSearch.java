/*
 * Scores an HTML stream against a list of words and captures its title and the opening text of its
 * body. Characters pass through a sliding window whose first slot is the current character;
 * filtered reads skip comments, scripts and styles, and readUntil drops other tags, keeps up to
 * 300 characters and adds one to ranking for each case-insensitive word match at each position.
 * Repeated search calls add to the same ranking, title and beginning, which are never cleared.
 */
package valsavik.html;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Vector;

public class HTMLSearch {
	public String path;
	BufferedReader in;
	int readAhead[];
  int rhSize = 0;
	char[][] tagStart = {"<!--".toCharArray(), "<script".toCharArray(), "<style".toCharArray() };
	char[][] tagEnd   = {"-->".toCharArray(), "</script>".toCharArray(), "</style>".toCharArray() };
	char[][] words;
	public final int OK = 0;
	public final int TAG = 1;
	public final int COMMENT = 2;
	public final int SCRIPT = 3;
	int pos = 0;
	int status;
	public Vector buf = new Vector();
	public int ranking;
	public StringBuffer beginning = new StringBuffer(300);
	public StringBuffer title = new StringBuffer();
	
	public HTMLSearch(String path, String wordsToSearch[]) throws IOException {
		this.path = path;
		int max = "</script>".length();
		words = new char[wordsToSearch.length][];
		for (int i = 0; i < wordsToSearch.length; i++) {
			words[i] = wordsToSearch[i].toCharArray();
			if (words[i].length > max)
				max = words[i].length;
		}
		// Window size is the longest search word or marker: match compares at most this many chars.
		readAhead = new int[max];
	}
		
	private void fillReadAhead() throws IOException {
		// Starts at slot 1 because the first read shifts the window left before using slot 0.
		for (int c, i = 1; i < readAhead.length; i++) {
			c = in.read();
			readAhead[i] = c;
		}
	}
	
	private int read() throws IOException { return read(true); }
	
	private int read(boolean filtered) throws IOException {
		System.arraycopy(readAhead, 1, readAhead, 0, readAhead.length - 1);
		readAhead[readAhead.length - 1] = in.read();
		if (filtered)
			for (int j = 0; j < tagStart.length; j++ ) {
				// When the window begins with an opening marker, reads skip past it, then
				// unfiltered to the end of its closing marker, so the returned character follows
				// the skipped region.
				if (match(tagStart[j])) {
					skipBy(tagStart[j].length);
					skipTo(tagEnd[j], false);
					skipBy(1);
					break;
				}
			}
		return readAhead[0];
	}
	
	private boolean match(char[] str) {
		for (int i = 0; i < str.length && i < readAhead.length; i++)
			if (readAhead[i] == -1 || Character.toLowerCase((char) readAhead[i]) != Character.toLowerCase(str[i]))
				return false;
		return true;
	}
	
	private void skipTo(char str[]) throws IOException {
		skipTo(str, true);
	}
	
	private void skipTo(char str[], boolean filtered) throws IOException {
		do {
			// On a match, str.length-1 more reads leave the last character of str in slot 0; at
			// end of stream it stops without a match.
			if (match(str)) {
				skipBy(str.length - 1);
				return;
			}
		} while (read(filtered) != -1);
	}

	private void skipBy(int n) throws IOException {
		for (int j = 0; j < n && read() != -1; j++);
	}

	private void readUntil(StringBuffer out, char str[]) throws IOException {
		char c;
		while (read() != -1) {
			c = (char) readAhead[0];
			if (match(str)) {
				skipBy(str.length);
				break;
			}
			if (c == '<') {
				skipTo(new char[] {'>'}, false);
				continue;
			}
			// Overlapping matches all count, and a word inside a longer word counts too.
			for (int j = 0; j < words.length; j++)
				if (match(words[j]))
					ranking++;
			if (out.length() < 300)
				out.append(c);
		}
	}
	
	public int search(BufferedReader in) throws IOException {
		this.in = in;
		fillReadAhead();
		
		// Title must precede body: with no <title the first skipTo consumes the whole stream and
		// both buffers stay empty.
		skipTo("<title".toCharArray());
		skipTo(new char[] {'>'});
		readUntil(title, "</title>".toCharArray());
		
		skipTo("<body".toCharArray());
		skipTo(new char[] {'>'});
		readUntil(beginning, "</body>".toCharArray());
		
		return ranking;
	}
}
