package valsavik.utility;

import java.util.BitSet;
import java.util.Iterator;

/**
 * Iteratore che attraversa tutti i numeri compresi in un range specificato nel costruttore.
 * Il range e' una stringa del tipo:
 * INT[,INT|INT-INT]
 * es: 1-10,16,21-33
 */

public class NumericRangeIterator implements Iterator {

    /**
     * Flags combine with |. LIST splits on commas, RANGE accepts "a-b", and SINGLE parses one
     * integer; COMBO accepts "1-10,16".
     */
    public static final int SINGLE=0;
    public static final int LIST=1;
    public static final int RANGE=1<<1;
    public static final int COMBO=LIST | RANGE;
	
    protected int idx=-1;
	protected BitSet numz = new BitSet();

	/**
	 * Duplicates and overlaps collapse in the BitSet, and numbers come out ascending: "5,1-3,2"
	 * yields 1, 2, 3, 5. Negative or reversed ranges throw.
	 */
	public NumericRangeIterator(String ranges, int mode) {
		if ((mode & LIST)>0) {
			String list[] = ranges.split(",");
			for (int i=0; i< list.length; i++) {
				parseRange(list[i], mode);
			}
		} else parseRange(ranges, mode);
	}

	protected void parseRange(String r, int mode) {
	    if ((mode & RANGE)==0) {
	        numz.set(Integer.parseInt(r.trim()));
	    } else {
	        // controllo se si tratta del range o del singolo valore
	        String[] currentRange = r.split("-", -1);
	        // A part with more than one '-', such as "1-2-3", is ignored without error.
	        if (currentRange.length==1) numz.set(Integer.parseInt(currentRange[0].trim()));
	        // se ho il range calcolo start e finish
	        else if (currentRange.length==2) {
	            String s = currentRange[0].trim();
	            int from = Integer.parseInt(s);
	            s = currentRange[1].trim();
	            int to = Integer.parseInt(s);
	            numz.set(from,to+1);
	        }
	    }
	}
	
	public Object next() {
	    int n = numz.nextSetBit(idx+1);
	    if (n>-1) idx = n;
		// After the last number, this returns null instead of throwing.
		return (n==-1 ? null : new Integer(idx));
	}

	public boolean hasNext() {
		return numz.nextSetBit(idx+1)>-1;
	}
	   /**
     * @todo not implemented
     */
	public void remove() {
		
	}
}
