/*
 * Pairs the left and right strings that bracket tags in templates.
 */
package valsavik.html;

public class DelimSet {
	public String left;
	public String right;
	public DelimSet(String leftDelim, String rightDelim) {
		left = leftDelim;
		right = rightDelim;
	}
}
