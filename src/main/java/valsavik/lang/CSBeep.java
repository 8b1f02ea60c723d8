/*
 * Sounds the default AWT toolkit beep once or a given number of times; main times one beep and
 * logs the elapsed milliseconds.
 */
package valsavik.lang;

import valsavik.log.Log;

import java.awt.Toolkit;

/** classe beep */
public final class CSBeep
{
  public static void beep()
  {
   Toolkit.getDefaultToolkit().beep();
  }

  public static void beep(int beeps)
  {
   // A zero or negative count sounds no beep.
   for (int i = 0; i < beeps; i++)
   {
    Toolkit.getDefaultToolkit().beep();
   }
  }

  public final static void main(String args[])
   {
     long t=System.currentTimeMillis();
     Toolkit.getDefaultToolkit().beep();
   Log.debug(System.currentTimeMillis()-t);
   System.exit(0) ;

   }
}
