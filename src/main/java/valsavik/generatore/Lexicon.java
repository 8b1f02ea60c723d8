/*
 * Reads template text one token at a time, holding one character of lookahead in ch. Tokens are
 * classed as comments, quoted strings, numbers, identifiers, keywords, the META word, errors or
 * end of text. nextToken reads from txt and skips whitespace runs, so callers only ever see
 * non-separator tokens; close releases txt. The constructor only stores paths and builds a
 * Jsdmodel for the named class.
 */
package valsavik.generatore;

import valsavik.generatore.utility.CSUtil;
import valsavik.log.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class 
Lexicon 
{
	String javajsdbin,prjout;
	static final int TRIVIAL_TEXT = 1;      // comment within "/* ... */"
	static final int STRING = 2;            // any string within "..."
	static final int NUMBER = 3;            // any number [0-9]+
	static final int IDENTIFIER = 4;        // any identifier name: [a-zA-Z-_$][0-9a-zA-Z-_$@]* 
	static final int KEYWORD = 5;           // any JSD keyword OR one of [].
	static final int SEPARATOR = 6;         // text format separator;
	static final int EOF_TEXT = 7;          // end of text file
	static final int ERROR = 8;             // misformed text in file
	static final int META = 9;              // this is the META-KEYWORD for meta-templates
	////
	String digitrange = new String("0123456789");
	String alpharange = new String("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_$");
	String alphanumrange = new String ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_$@0123456789"); 
	String specialrange = new String("[].");
/*
	09: HT  horizontal tab
	0A: LF  linefeed (new line)
	0D: CR  carriage return
	20: [SPACE]
*/
	String seprange = new String(" \t\r\n");
	////
	public int	 		tokentype;
	public StringBuffer token;
	int 
	ch;
	DFileInputStream txt;
	
	/**
	 * The Jsdmodel path is prjoutdir plus the lowercased project name, "/modello/" and nameclass.
	 * Any exception is logged and swallowed, so construction succeeds even when the model fails.
	 */
	Lexicon(String pathjavajsdbin,String prjoutdir,String nameclass,Jsdent jsd) throws FileNotFoundException,IOException{
		this.javajsdbin=pathjavajsdbin;
		prjout=prjoutdir;
		try{
			String path=prjoutdir+CSUtil.Read_Project_Name().toLowerCase()+"/modello/"+nameclass;
            new Jsdmodel(path,jsd);	

        }
		catch(Exception e){
			// inserimento log
			Log.error(e);	
            Log.debug("Eccezione in Lexicon "+e);	
        }
		
	}
	
public void 
close() 
throws IOException
{
	txt.close();
}

/**
 * Precondition: txt is open and ch holds the next unread character. Every branch leaves ch on the
 * first character after the token, ready for the next call.
 */
public void 
nextToken() 
throws IOException
{
	do 
	{
		token = new StringBuffer();
		try 
		{
			if (ch == '/') 
			{
				tokentype = TRIVIAL_TEXT;
				token.append((char)ch);

				if ((ch = txt.read ()) == -1)
					throw new TokenException (-1);
				if (ch != '*')
					throw new TokenException ();

				do 
				{
					token.append ((char) ch);
					if ((ch = txt.read()) == -1)
						throw new TokenException (-1);
					if ( ch == '*' )
					{
						do 
						{
							token.append ((char) ch);
							if ((ch = txt.read()) == -1)
								throw new TokenException (-2);
						} while (ch == '*');
						if (ch == '/')
						{
							token.append ((char) ch);
							ch = txt.read();
							break;
						}
					}
				} while (true);
			} 
			else 
			if (ch == '\"') 
			{
				// There is no escape handling: the next double quote closes the string, and both
				// quotes are kept in the token.
				tokentype = STRING;
				do 
				{
					token.append ((char) ch);
					if ((ch = txt.read ()) == -1)
						throw new TokenException (-3);
				} while (ch != '\"');
				token.append ((char) ch);
				ch = txt.read ();
			} 
			else 
			if (digitrange.indexOf (ch) >= 0) 
			{
				tokentype = NUMBER;
				do 
				{
					token.append ((char) ch);
					// End of file straight after digits or identifier characters raises an error,
					// so such a token with nothing after it becomes a PREMATURE EOF error.
					if ((ch = txt.read ()) == -1)
						throw new TokenException ();
				} while (digitrange.indexOf (ch) >= 0);
			} 
			else 
			if (alpharange.indexOf (ch) >= 0) 
			{
				// '-' and '$' count as letters, so "a-b" is one identifier; '@' and digits are
				// allowed only after the first character.
				tokentype = IDENTIFIER;
				do 
				{
					token.append ((char) ch);
					if ((ch = txt.read ()) == -1)
						throw new TokenException ();
				} while (alphanumrange.indexOf (ch) >= 0);
				// Keywords coincide with any alphamerical 
				//identifier appearing between instructions.
				if (token.toString ().equals("for") 
					|| token.toString ().equals("from")
					||token.toString ().equals("to")
					||token.toString ().equals("do")
					||token.toString ().equals("endfor")
					||token.toString ().equals("if")
					||token.toString ().equals("then")
					||token.toString ().equals("endif")
					||token.toString ().equals("include") 
					||token.toString ().equals("eq")  
					||token.toString ().equals("ne") )
					tokentype = KEYWORD;
				else
					if (token.toString ().equals("metamsg"))
						tokentype = META;
			} 
			else 
			if (specialrange.indexOf (ch) >= 0) 
			{
				// Each of '[', ']' and '.' is a one-character keyword.
				tokentype = KEYWORD;
				token.append ((char) ch);
				ch = txt.read ();
			} 
			else 
			if (seprange.indexOf (ch) >= 0) 
			{
				tokentype = SEPARATOR;
				do 
				{
					token.append ((char) ch);
					ch = txt.read();
				} while (seprange.indexOf (ch) >= 0);
			} 
			else 
			if (ch == -1) 
			{
				// ch stays -1, so every later call returns EOF_TEXT again.
				tokentype = EOF_TEXT;
			} 
			else
			{
				tokentype = ERROR;
				token.append ((char) ch);
				ch = txt.read ();
			}
		} catch (TokenException te) 
		{
			// Skipped text stops before '\n' and leaves ch there, so the next call consumes it as
			// a separator. At end of file only the prefix is added.
			if (ch != -1) 
			{
				token.insert (0, "INVALID TEXT SKIPPED UNTIL EOL: ");
				do 
				{
					token.append ((char) ch);
				} while (((ch = txt.read ()) != -1) && (ch != '\n'));
			} 
			else 
			{
				token.insert (0, "PREMATURE EOF FOUND AFTER TEXT: ");
			}
			tokentype = ERROR;
		}
	} while (tokentype == SEPARATOR);
	// Returns on first NON-separator token.
}


}
