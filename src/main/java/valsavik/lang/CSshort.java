/*
 * Mutable short holder whose public value a callee can set; it defaults to zero.
 */
package valsavik.lang;

 
public class CSshort
{
	public short value;
	public CSshort() 
	{
		value = 0;
	}
	public CSshort(short short_value) 
	{
		value = short_value;
	}
	
}
