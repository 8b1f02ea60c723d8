/*
 * Provides an empty main entry point; running it does nothing.
 */
package valsavik.generatore;

public class Istanziatore
		{
			public static void main(String[] args)
					{
					}
		}
