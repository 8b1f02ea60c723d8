package valsavik.generatore;

/**
 * One key field of an entity, with its Java type.
 */
public class Key extends Structbase {
	String javatype;  // tipo di dati java dell'elemento
	String fieldname; // nome del campo esploso

}
