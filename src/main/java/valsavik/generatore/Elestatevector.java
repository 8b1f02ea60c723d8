/*
 * Data holder of public fields for one element: its Java and SQL types, lengths, key and log
 * flags, position, and decode and mapping settings.
 */
package valsavik.generatore;

import java.io.Serializable;

public class Elestatevector extends Structbase implements Serializable
{
public String javatype;
public String fieldname;
public String setparmtype;
public String getparmtype;
public String sqltype;
public String length1;
public String length2;
public boolean iskey;
public java.lang.Integer position;
public int cssqltype;
public String tab_decodifica;
public String key_decodifica ;
public String mapping ;
public boolean is_log;
public String key_attr;
}
