/*
 * Checked exception that keeps its text in the package-visible msg field.
 */
package valsavik.generatore;

public class Dexception extends Exception
{
	String msg;
	public Dexception(String message)
	{
		msg=new String(message);
	}
}
