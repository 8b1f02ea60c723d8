/*
 * Holds one key and value, each trimmed when constructed.
 */
package valsavik.utility;

class KeyPair {

    String key = "";
    String value = "";

    public KeyPair(String keyText, String valueText) {
        key = keyText.trim();
        value = valueText.trim();
    }
}
