/*
 * Mutable int holder whose public value a callee can set; it defaults to zero.
 */
package valsavik.lang;

 
public class CSint
{
	public int value;
	public CSint() 
	{
		value = 0;
	}
	public CSint(int int_value) 
	{
		value = int_value;
	}
	
}
