/*
 * Holds static state shared across the package: the Hashtable JsdDbCon and a stack, master, of
 * Hashtables. flush pops every table until the stack is empty and casts each value to
 * CSModelProcess.
 */
package valsavik.generatore.utility;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

public class CSJsdEnvironment {

    public static Hashtable JsdDbCon=new Hashtable(10);
    public static Stack master=new Stack();

    static void flush(){
        while(!master.empty()){
            Hashtable ht=(Hashtable)master.pop();
            Enumeration en=ht.elements();
            while(en.hasMoreElements()){
                CSModelProcess mp=(CSModelProcess)en.nextElement();
            }
        }
    }
    
}
