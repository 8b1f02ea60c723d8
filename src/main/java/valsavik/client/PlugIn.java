/*
 * Base class whose init hook receives the applet and does nothing unless a subclass overrides it.
 */
package valsavik.client;

public class PlugIn {
	public void init(MainApplet app) { }
}
