/*
 * Plain holder of four short values, x1, y1, x2 and y2, with no behavior.
 */
package valsavik.generatore;

public class Link {
	short x1;
	short y1;
	short x2;
	short y2;
}
