/*
 * Serializable pair of a Long time and a Jsdent entity.
 */
package valsavik.generatore;

import java.io.Serializable;

public class ent_struct implements Serializable {
	Long time;
	Jsdent ent;
	
	public ent_struct(Long t, Jsdent e) {
		time = t;
		ent = e;
	}
}
