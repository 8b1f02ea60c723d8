/*
 * Event sourced by a Table of either package, carrying a public eof flag initially false.
 */
package valsavik.db;

import java.util.EventObject;

/**
 * Evento di Overflow per Table
 */
public class OverflowEvent extends EventObject {

	public boolean eof = false;

	public OverflowEvent(Table t){
		super(t);
	}
	
	public OverflowEvent(valsavik.db_new.Table t){
		super(t);
	}
	
}
