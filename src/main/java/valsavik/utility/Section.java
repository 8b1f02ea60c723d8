/*
 * Pairs a section key with a Vector cache, initially empty, for its entries.
 */
package valsavik.utility;

import java.util.Vector;

class Section {

    String key = "";
    Vector keyPairCache = new Vector();

    public Section(String sectionKey) {
        key = sectionKey;
    }
}
