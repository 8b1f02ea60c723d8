package valsavik.costanti;

/**
 * Questa classe definisce delle costanti che rappresentano delle porte TCP utilizzate come lock.
 */
public class LockPort {
	/**
	 * Values must stay distinct: two names sharing a port would share the same lock.
	 */
	public static final int DKA = 11103;
	
	public static final int MYLINK = 11102;
	
	public static final int GLUCOLOG = 11101;

	
	public static final int DRIVERS = 11201;
	
	public static final int JCLIENT = 11202;
	
	public static final int JDRIVER = 11203;

	public static final int JSHARE = 11204;

	public static final int JSIGN = 11205;
	
}
