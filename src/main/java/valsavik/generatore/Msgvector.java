/*
 * Serializable group of Nodeinfo entries that share one message name, plus their count.
 */
package valsavik.generatore;

import java.io.Serializable;
import java.util.Vector;

public class Msgvector extends Structbase implements Serializable{
	String msgname;
	Integer nodenumber;
	Vector node;
}
