package valsavik.generatore;

/**
 * One message field; length1 and length2 are the two parts of its length.
 */
public class Msgele extends Structbase {
	String javatype;
	String fieldname;

    String sqltype;  // necessario per la generazione dei messaggi
	String length1;
	String length2;
	
}
