/*
 * Declares static native entry points to open and close a port, and to read or write byte arrays;
 * native code supplies their bodies, and the class keeps no state.
 */
package valsavik.utility;

public class CSSmartCard{
 
  public native static int smart_open(int port);
  public native static int smart_castle_open();
  public native static int smart_close();
  public native static int smart_castle_close();
  public native static int smart_read_sle4428(byte t[],int n);
  public native static int smart_castle_read_sle4428(byte t[],int n);
  public native static int smart_write_sle4428(byte a[]);
  public native static int smart_castle_write_sle4428(byte a[]);
  public native static int smart_read_i2c(byte t[],int n);

  public static void main(String args[]){
  }

}
