/*
 * Mutable float holder whose public value a callee can set; it defaults to zero.
 */
package valsavik.lang;

 
public class CSfloat
{
	public float value;
	public CSfloat() 
	{
		value = (float)0.0;
	}
	public CSfloat(float float_value) 
	{
		value = float_value;
	}	
}
