/*
 * Describes one result column by its name, java.sql.Types code and size, and its uppercased name
 * is what CSClientSelect matches field names against.
 */
package valsavik.db.client;

public class CSDbTblColDef
  {
  public String  fldName;
  public int     fldType;
  public int     fldSize;
  public int     fldKeyPos;

  //------------------------------------------------------------------------------
  public CSDbTblColDef(String fldName, int fldType, int fldSize)
  {
    // The name must not be null. It is uppercased with the default locale.
    this.fldName=fldName.toUpperCase();
    this.fldType=fldType;
    this.fldSize=fldSize;
  }

  //------------------------------------------------------------------------------
  public CSDbTblColDef(String fldName, int fldType)
  {
    // This form leaves fldSize at 0; fldKeyPos is not set by either constructor and stays 0.
    this.fldName=fldName.toUpperCase();
    this.fldType=fldType;
  }

  //------------------------------------------------------------------------------
  public String toString()
  {
    return fldName;
  }
}
