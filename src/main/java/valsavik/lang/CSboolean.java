/*
 * Mutable boolean holder whose public value a callee can set; it defaults to false.
 */
package valsavik.lang;

 
public class CSboolean
{
	public boolean value;
	public CSboolean() 
	{
		value = false;
	}
	public CSboolean(boolean bool_value) 
	{
		value = bool_value;
	}	
}
