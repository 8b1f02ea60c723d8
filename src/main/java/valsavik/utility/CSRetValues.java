package valsavik.utility;

import java.util.Vector;

public class CSRetValues {

    // i parametri di ritorno vengono inseriti in questo vettore:
    public Vector v = new Vector();
}
