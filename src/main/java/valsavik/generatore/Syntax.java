/*
 * Runs the template language. parseText takes tokens from the lexer through getToken and writes
 * plain text, variable values, included files and operation constructor calls to output, while if
 * and for blocks are evaluated against the variables in the object's global table. Every parsing
 * method expects current to hold the next unread token and leaves it on the first token after what
 * it consumed. A for body is recorded in a QStackEle pushed on qStack during its first pass and
 * replayed from there on later passes, so the lexer is read only once. skipText passes over
 * unselected blocks without writing anything.
 */
package valsavik.generatore;

import valsavik.log.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

/**
 * Interprets a template token by token. Tokens of type TRIVIAL_TEXT are copied to output; if, for
 * and include are executed.
 */
public class Syntax {
   /* Questa classe analizza la sintassi del testo in input,
      distribuisce le azioni da fare e chiama il lessico */
   Stack qStack = new Stack();
   /**
    * Lookahead token shared by all parsing methods.
    */
   Token current;
   Lexicon lex;
   DFileOutputStream output;
   /**
    * Its global table holds the template variables read by getReplacement and changed by setvar.
    */
   Jsdobject object;
   String prjdir;
   /**
    * Name of the generated file, used only in Runop's error message.
    */
   String nomefile;

   /* Costruttore, prepara il lessicale  */
   Syntax(String pathjavajsdbin, String prjoutdir, String prjdirectory, String text,String out,Jsdent obj) throws FileNotFoundException, IOException {
     // The generated file is out plus .java under prjoutdir, and the lexer is given the same name.
     nomefile = prjoutdir+out+".java";
     object = obj;
     prjdir = prjdirectory;
      lex = new Lexicon(pathjavajsdbin, prjoutdir, out+".java", obj);
   }


   /**
    * With no loop active, tokens come straight from the lexer. During a loop body's first pass the
    * top entry is popped, so the recursive call fetches from the enclosing queue or the lexer; the
    * token is then appended to the top queue and the entry pushed back. This lets nested loops
    * record from an outer loop's replay.
    */
   Token getToken() throws IOException {
      if (qStack.empty()) {
         lex.nextToken();
         return new Token(lex.tokentype, lex.token.toString());
      } else {
         QStackEle top = (QStackEle)qStack.peek();
         if (top.qFlag) /* se quel punto del testo era gia stato percorso */ {
            return (Token)top.queue.elementAt(top.qIndex++);
         } else /* la cancello e la rileggo nella Queue */ {
            qStack.pop();
            Token wt = getToken();
            top.queue.addElement(wt);
            qStack.push(top);
            return wt;
         }
      }
   }

   /**
    * Switches the innermost queue to replay from its first recorded token; called after each pass
    * of a for body.
    */
   void restartQueue() {
      QStackEle top = (QStackEle)qStack.peek();
      top.qFlag = true;
      top.qIndex = 0;
   }

   /**
    * Interprets tokens until current matches endType and, when endValue is not null, endValue;
    * current must already hold the first token. A SyntaxException from any construct is logged and
    * the offending token skipped, so parsing continues.
    */
   void parseText(int endType, String endValue) throws IOException {

      while ((current.type!=endType) ||
             ((endValue!=null) && (!endValue.equals(current.value)))) {
        try {
         if (current.type==Lexicon.TRIVIAL_TEXT) {
            // Drops two characters from each end of the text before writing it.
            output.putString(current.value.substring(2,current.value.length()-2));
            current = getToken();
         } else if (current.type==Lexicon.KEYWORD &&
                    current.value.equals("if")) {
            // Form: if operand eq or ne operand then ... endif; each getReplacement leaves current
            // on the token after its operand.
            current = getToken();
            if ((current.type==Lexicon.STRING) ||
                (current.type==Lexicon.NUMBER) ||
                (current.type==Lexicon.IDENTIFIER)) {
               String c1 = getReplacement();
               if ((current.type==Lexicon.KEYWORD) &&
                   ((current.value.equals("ne")) || (current.value.equals("eq")))) {
                  String cc = current.value.toString();
                  current = getToken();
                  if ((current.type==Lexicon.STRING) ||
                      (current.type==Lexicon.NUMBER) ||
                      (current.type==Lexicon.IDENTIFIER)) {
                     String c2 = getReplacement();
                     if ((current.type==Lexicon.KEYWORD) &&
                         (current.value.equals("then"))) {
                        boolean rr = compare(cc, c1, c2);
                        current = getToken();
                        if (rr) {
                           // There is no else part: a false test skips to endif, and the getToken
                           // below moves past it.
                           parseText(Lexicon.KEYWORD, "endif");
                        } else {
                           skipText(Lexicon.KEYWORD, "endif");
                        }
                        current = getToken();

                     } else {
                        throw new SyntaxException(3);
                     }
                  } else {
                     throw new SyntaxException();
                  }
               } else {
                  throw new SyntaxException(2);
               }
            } else {
               throw new SyntaxException(1);
            }
         } else if ((current.type==Lexicon.IDENTIFIER)) {
            // An identifier outside any construct writes its resolved value, or ??? when it is
            // unset.
            String c1 = getReplacement();
           output.putString(c1);

         } else if ((current.type==Lexicon.KEYWORD) &&
                    (current.value.equals("include"))) {
            current = getToken();

            if ((current.type==Lexicon.IDENTIFIER)) {
               String c2 = getReplacement();
               // A name not followed by a META token is a file copied from the project
               // directory. Otherwise the following value is read and discarded, and a constructor
               // call is emitted.
               if (current.type != Lexicon.META) {
                Log.debug("non e un meta");
                filecopy(c2);
               }
               else { 
               /*caso generazione di operazioni */
                current = getToken();
                getReplacement();
                Runop(c2);
               }
            } else {
               throw new SyntaxException(4);
            }
         } else if ((current.type==Lexicon.KEYWORD) &&
                    (current.value.equals("for"))) {
            // Form: for name from a to b do ... endfor, with the upper bound excluded: from 2 to 5
            // runs the body for 2, 3 and 4, and from 5 to 5 skips it.
            current = getToken();
            if ((current.type==Lexicon.IDENTIFIER)) {

               String indname = current.value.toString();

               current = getToken();

               if ((current.type==Lexicon.KEYWORD) &&
                   (current.value.equals("from"))) {
                  current = getToken();
                  String c2 = getReplacement();
                  if ((current.type==Lexicon.KEYWORD) &&
                      (current.value.equals("to"))) {
                     current = getToken();
                     String c3 = getReplacement();

                     if ((current.type==Lexicon.KEYWORD) &&
                         (current.value.equals("do"))) {

                        Integer valc2 = new Integer(c2);
                        // setvar changes only a name already in the global table, so the loop
                        // variable must exist there beforehand.
                        setvar(indname, valc2);

                        Integer valc3 = new Integer(c3);

                        if ( ((Integer) object.global.get(indname)).intValue() >= valc3.intValue() )
                           skipText(Lexicon.KEYWORD, "endfor");
                        else {
                           // 100 is only the queue's starting capacity; a longer body still fits.
                           qStack.push(new QStackEle(100));  /* queue for replay */
                           while ( ((Integer) object.global.get(indname)).intValue() < valc3.intValue() ) {
                              // On the first pass this records the body tokens, including the
                              // closing endfor; later passes replay the same tokens.
                              current = getToken();
                              parseText(Lexicon.KEYWORD, "endfor");
                              /* "for" is exhausted, increment the variable */
                              setvar(indname, new Integer( ((Integer) object.global.get(indname)).intValue() + 1) );
                              restartQueue();
                           }
                           // current is on endfor here; after the pop, the next getToken reads
                           // past it from the lexer or the enclosing queue.
                           qStack.pop(); /* ok, out of "for" */
                        }
                        current = getToken();
                     } else {
                        throw new SyntaxException(8);
                     }
                  } else {
                     throw new SyntaxException(7);
                  }
               } else {
                  throw new SyntaxException(6);
               }
            } else {
               throw new SyntaxException(5);
            }
         } else {
            throw new SyntaxException();
         }
       } catch (SyntaxException e) {
         Log.debug("Errore di sintassi :" + current.value + current.type);
         current = getToken();  /* skip this token */
       }
      }
   }


   /* ritorna il valore testuale di una costante o di una variabile,
      eventualmente indicizzata con [n] e seguita da .campo */
   String getReplacement() throws SyntaxException, IOException {
      // A STRING loses its first and last characters, and a NUMBER is kept as is; one token is
      // then consumed. An identifier is looked up in the global table, each [index] selects a
      // Vector element, the index itself being resolved recursively, and an optional .field reads
      // that element's Structbase index. For example, with i at 3, list[i].name gives element 3's
      // index entry for name, and a missing value gives ???.
      String c1;

      if ((current.type==Lexicon.STRING) ||
          (current.type==Lexicon.NUMBER)) {
         if (current.type==Lexicon.STRING)
            c1 = current.value.substring(1,current.value.length()-1);
         else
            c1 = current.value.toString();
      } else {
         // A META token cannot be used as a value.
         if (current.type==Lexicon.META) {
            throw new SyntaxException();
         }
         c1 = current.value.toString();
         Object obj = object.global.get(c1);
         String x;
         Vector v;
         current = getToken();

         while ((current.type==Lexicon.KEYWORD) &&
                (current.value.equals("["))) {
            v = (Vector) obj;
            current=getToken();
            if ((current.type==Lexicon.NUMBER) ||
                (current.type==Lexicon.IDENTIFIER)) {
               x=getReplacement();

               if ((current.type!=Lexicon.KEYWORD) ||
                  (!current.value.equals("]"))) {
                  throw new SyntaxException();
               }
               current=getToken();
            } else {
               throw new SyntaxException();
            }
            obj = v.elementAt(new Integer(x));

            if ((current.type==Lexicon.KEYWORD) &&
               (current.value.equals("."))) {
               Structbase sb = (Structbase) obj;
               current=getToken();
               if (current.type==Lexicon.IDENTIFIER) {
                  c1=current.value.toString();
                  obj = sb.index.get(c1);
               } else {
                  throw new SyntaxException();
               }
               current=getToken();
            }
         }
         // The identifier branch has already moved current past the whole expression, so it
         // returns without the final getToken.
         if (obj==null)
           return "???";
         else
           return obj.toString();

      }
      current=getToken();

      return c1;
   }

   /**
    * Replaces the value only when indname is already present; an unknown name stays unset.
    */
   void setvar(String indname, Integer val) {
      Integer indval = null;
      indval = (Integer)object.global.get(indname);
      if (indval!=null) {
          object.global.remove(indname);
          object.global.put(indname,val);
      }

   }

   /**
    * Compares as strings: eq is true when they are equal, and ne when they differ; for example ne
    * with 01 and 1 is true, because the texts differ.
    */
   boolean compare(String cc, String c1, String c2) {
      if ( ( c1.equals(c2) && (cc.equals("eq"))) || ( !c1.equals(c2) && (cc.equals("ne")) ) )
         return true;
      else return false;
   }

   /**
    * Copies the file prjdir plus c2 line by line until getline returns the text EOF; a missing
    * file is logged and nothing is written.
    */
   void filecopy(String c2) {
      DFileInputStream input;
      String line;

      try {
         input = new DFileInputStream(prjdir+c2);

         try {
            line = input.getline();
            while (!line.equals("EOF")) {
               output.putline(line);
               line = input.getline();
            }
            input.close();
         } catch (IOException e) {
            Log.debug("Errore nella chiusura di "+prjdir+c2);
            try {
               input.close();
            } catch (Exception e2) {
               Log.debug("Errore nella chiusura di "+prjdir+c2);
            }
         }
      } catch (FileNotFoundException e) {
            Log.debug("Syntax File "+prjdir+c2+" non trovato");
      }
   }
   /**
    * Writes new c2(m,this); matching the constructor Operation generates, which takes the message
    * and the process; a name containing a parenthesis writes nothing.
    */
   public void Runop(String c2){
	if(c2.indexOf("(") == -1 )
	    {
		//riga per includere una run operation
		try{
		    output.putline("new "+c2+"("+"m"+",this);");
		}
		catch(IOException e)
		    {
			Log.debug("Syntax File errore nella scrittura di"+nomefile);
		    }
	    }
    }

    /**
     * Consumes tokens without writing or evaluating them until the end marker, passing over nested
     * if and for blocks as whole units so that their own endif or endfor does not end this skip.
     * For example, skipping to endif over if a eq b then x endif y endif stops at the second
     * endif.
     */
    void skipText(int endType, String endValue) throws IOException {
      while ((current.type!=endType) ||
             (endValue!=null) && !endValue.equals(current.value)) {
            if ((current.type==Lexicon.KEYWORD) &&
                (current.value.equals("if"))) {
                  current = getToken();
                  skipText(Lexicon.KEYWORD, "endif");
                  current = getToken();
            } else if ((current.type==Lexicon.KEYWORD) &&
                       (current.value.equals("for"))) {
                  current = getToken();
                  skipText(Lexicon.KEYWORD, "endfor");
                  current = getToken();
            } else {
                 current = getToken();
            }
      }
   }
}
