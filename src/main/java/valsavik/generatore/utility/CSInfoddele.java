/*
 * Plain holder for one element's length, short type code and description, with package-private
 * fields.
 */
package valsavik.generatore.utility;

public class CSInfoddele {
        int ele_length;
        short ele_type;
        String ele_desc;

}
