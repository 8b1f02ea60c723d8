/*
 * Builds and checks 20-character keys from a description, an identifier, a module code, a quantity
 * and an expiry date. getKey pads each text to 60 characters and XORs them byte by byte into
 * printable characters. It then interleaves slices of that result with the expiry date, encoded
 * through tables picked by a digit 0–5 that leads the key. isValidKey rebuilds the key with the
 * digit read from the stored key and compares them. getDateFromKey reverses only the date parts.
 */
package valsavik.utility;

import valsavik.lang.CSDate;
import valsavik.log.Log;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class CSNewKeyUtility {

    /**
     * Both tables are keyed by the digit "0" to "5": one holds the date pattern, the other the
     * ten-character digit table.
     */
    Hashtable dateFormat = new Hashtable();
    Hashtable dateCode   = new Hashtable();

    private static final int SET_DATE = 0;
    private static final int GET_DATE = 1;

    public CSNewKeyUtility() {
        dateFormat.put("0", "dd-MM-yy");
        dateFormat.put("1", "dd-yy-MM");
        dateFormat.put("2", "MM-dd-yy");
        dateFormat.put("3", "MM-yy-dd");
        dateFormat.put("4", "yy-MM-dd");
        dateFormat.put("5", "yy-dd-MM");
        dateCode.put("0", "JGHVBCMAZU");
        dateCode.put("1", "PLGJNDHBGE");
        dateCode.put("2", "AXCDFNBHTL");
        dateCode.put("3", "TRGFAXCLKW");
        dateCode.put("4", "HNBVACXEQT");
        dateCode.put("5", "NBGVFLDPOQ");
    }

    public static void main(String[] args) throws Exception {
        CSNewKeyUtility cskey = new CSNewKeyUtility();
        Log.debug(cskey.isValidKey("Example Software Ltd", "4958764556", "MAIN", (short) 0, CSDate.getDate(), "3),@ZRR3?5TW>*.GF1?]"));
        Log.debug(cskey.getDateFromKey("3),@ZRR3?5TW>*.GF1?]"));
    }

    public boolean isValidKey(String desc, String par_iva, String codice_modulo, short qta, Date data, String db_key) {
        // The first character of the stored key is the selector digit; prefixing "0" turns "3"
        // into "03", which parses as 3.
        String key = getKey(desc, par_iva, codice_modulo, qta, data, Integer.parseInt("0" + db_key.substring(0, 1)));
        return key.equals(db_key);
    }

    public boolean isValidKey(String desc, String par_iva, String codice_modulo, short qta, long data, String db_key) {
        String key = getKey(desc, par_iva, codice_modulo, qta, new Date(data), Integer.parseInt("0" + db_key.substring(0, 1)));
        return key.equals(db_key);
    }

    public String getKey(String desc, String par_iva, String codice_modulo, short qta, Date expire_date) {

        SecureRandom r = new SecureRandom();
        // Picks a selector 0–5 so the same inputs can yield six different keys.
        int r_number = r.nextInt(6);

        return getKey(desc, par_iva, codice_modulo, qta, expire_date, r_number);

    }

    public String getKey(String desc, String par_iva, String codice_modulo, short qta, Date expire_date, int r_number) {

        // r_number selects both the date format and the date encoding table
        SimpleDateFormat sdf = new SimpleDateFormat("" + dateFormat.get(""+r_number));
        String date_str = sdf.format(expire_date);
        String[] date_split = date_str.split("-");
        translateDate(SET_DATE, date_split, "" + r_number);

        // Left-pads the quantity to five digits, e.g. 7 becomes "000007" and then "00007".
        String qta_str = "00000" + qta;
        qta_str = qta_str.substring(qta_str.length() - 5);

        // Every part becomes at least 60 characters, so the XOR loop can read indexes 0–59 from
        // each buffer.
        desc = getSubString(desc);
        par_iva = getSubString(par_iva);
        codice_modulo = getSubString(codice_modulo);
        qta_str = getSubString(qta_str);

        String key = "";
        int len = 60;
        byte[] buffer_key = new byte[len];
        byte[] buffer_desc = new byte[len];
        byte[] buffer_iva = new byte[len];
        byte[] buffer_modulo = new byte[len];
        byte[] buffer_qta = new byte[len];

        try {

            buffer_desc = desc.getBytes("ISO-8859-1");
            buffer_iva = par_iva.getBytes("ISO-8859-1");
            buffer_modulo = codice_modulo.getBytes("ISO-8859-1");
            buffer_qta = qta_str.getBytes("ISO-8859-1");

            for (int i = 0; i < len; i++) {
                buffer_key[i] = checkRange(buffer_desc[i] ^ buffer_iva[i] ^ buffer_modulo[i] ^ buffer_qta[i]);
            }

            key = new String(buffer_key);
            // The layout is the selector, 4 key chars, 2 date chars, 3 key chars, 2 date chars, 3
            // key chars, 2 date chars and 3 key chars, 20 in all. Slices are offset by the
            // selector; with selector 5 the last slice ends at index 58, inside the 60 bytes.
            key = r_number +
                        key.substring(r_number + 10 , r_number + 14) + date_split[0]+
                        key.substring(r_number + 30 , r_number + 33) + date_split[1]+
                        key.substring(r_number + 40 , r_number + 43) + date_split[2] +
                        key.substring(r_number + 50 , r_number + 53);

        } catch (Exception e) {
            Log.error(e);
        }
        return key;
    }

    private void translateDate(int mode, String[] data_split, String number) {

        String code = (String)dateCode.get(number);

        for (int k = 0; k < data_split.length; k++) {
            String t = "";
            String s = data_split[k];
            // Encoding replaces each digit d with the character at index d of the table; decoding
            // writes each character's index in the table back as a digit.
            if(mode == SET_DATE){
                for (int i = 0; i < s.length(); i++)
                    t += code.charAt(Integer.parseInt("" + s.charAt(i)));
            }else{
                for (int i = 0; i < s.length(); i++)
                    t += code.indexOf(s.charAt(i));
            }

            data_split[k] = t;
        }
    }

    /**
     * Folds a byte into the printable range 33–125: values below 33 gain 33 (5 becomes 38),
     * 126–217 map to 34–125 (130 becomes 38), and 218 and above start again at 33.
     */
    byte checkRange(int carattere) {

        if (carattere < 33) {
            carattere += 33;
        } else if (carattere > 125 && carattere < 218) {
            carattere = carattere - 125 + 33;
        } else if (carattere > 217) {
            carattere = carattere - 218 + 33;
        }
        return ((byte) carattere);
    }

    public String getSubString(String s) {
        // An empty string becomes one space, then the string repeats itself up to 60 characters,
        // e.g. "abc" becomes "abcabc…" cut at length 60.
        s = (s.length() == 0) ? " " : s;
        int j = 0;
        for (int i = s.length(); i < 60; i++) {
            s += s.charAt(j++);
        }
        return s;
    }

    public Date getDateFromKey(String key) {
        Date dt = null;
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("" + dateFormat.get(key.substring(0, 1)));
            // Reads the date pairs at positions 5–6, 10–11 and 15–16, matching the layout getKey
            // writes.
            String[] date_split = {key.substring(5,7), key.substring(10,12), key.substring(15,17)};
            translateDate(GET_DATE, date_split, key.substring(0, 1));
            dt = sdf.parse(date_split[0] + "-" + date_split[1] + "-" + date_split[2]);
        }catch(Exception e){
            Log.error(e);
        }
        return dt;
    }
}
