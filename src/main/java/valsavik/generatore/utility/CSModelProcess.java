/*
 * Abstract base holding a hash key and insert, update and delete flags, all starting false.
 */
package valsavik.generatore.utility;

public abstract class CSModelProcess {
    public String hashkey;
    public boolean inserted_flag=false;
    public boolean updated_flag=false;
    public boolean deleted_flag=false;
    
}
