/*
 * JNI bindings that read and set the default printer, loaded from the CSNativeLib library.
 */
package valsavik.utility;

public class CSNativeLib {

    static {
        System.loadLibrary("CSNativeLib");
    }

    //JNI method declaration
    public static native String getDefaultPrinter();

    public static native boolean setDefaultPrinter(String printerName);
}
