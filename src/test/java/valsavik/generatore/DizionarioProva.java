package valsavik.generatore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Hashtable;

import valsavik.generatore.utility.Infoddele;

/**
 * The dictionary of a test project with one record: DDREC.DBF and DDRECELE.DBF rows read as the
 * generator reads them, written as ddrec.ser, ddrecele.ser and ListDdele.ser (with the columns of
 * t_log too) under &lt;test classes&gt;/&lt;project&gt;/modello, where the framework looks for them.
 */
public class DizionarioProva {

    /**
     * elements: "name:type", with "*" in front for a key and "+" after the name for a logged field.
     * Returns &lt;test classes&gt;/&lt;project&gt;.
     */
    public static File scrivi(File tmp, String project, String table, boolean log, String... elements) throws Exception {
        byte[] rec = new byte[353 + 126 + 353];
        put(rec, 353 + 1, table.toUpperCase());
        put(rec, 353 + 33, "RECORD");
        put(rec, 353 + 51, table);
        if (log) put(rec, 353 + 123, "log");
        byte[] ele = new byte[385 + 153 * elements.length];
        Hashtable<String, Infoddele> ht = new Hashtable<>();
        String[] tLog = {"campo:1", "chiave:1", "valore_prec:1", "valore_att:1", "id_operatore:7"};
        for (int i = 0; i < elements.length + tLog.length; i++) {
            String e = i < elements.length ? elements[i] : tLog[i - elements.length];
            Infoddele info = new Infoddele();
            info.field_name = e.replaceAll("[*+]|:.*", "");
            info.label = info.field_name;
            info.ele_type = Short.parseShort(e.substring(e.indexOf(':') + 1));
            ht.put(info.field_name, info);
            if (i >= elements.length) continue;
            int o = 385 + 153 * i;
            put(ele, o + 1, table.toUpperCase());
            put(ele, o + 33, info.field_name);
            put(ele, o + 71, e.startsWith("*") ? "Y" : "N");
            if (e.contains("+")) ele[o + 67] = 'l';
            put(ele, o + 72, String.valueOf(i + 1));
            put(ele, o + 75, "RECORD");
        }
        File fRec = new File(tmp, "DDREC.DBF"), fEle = new File(tmp, "DDRECELE.DBF");
        Files.write(fRec.toPath(), rec);
        Files.write(fEle.toPath(), ele);
        File prj = new File(new File(DizionarioProva.class.getProtectionDomain().getCodeSource().getLocation().toURI()), project);
        File dir = new File(prj, "modello");
        dir.mkdirs();
        ser(new Ddrecdbf(new DFileInputStream(fRec.getPath())), new File(dir, "ddrec.ser"));
        ser(new Ddreceledbf(new DFileInputStream(fEle.getPath())), new File(dir, "ddrecele.ser"));
        ser(ht, new File(dir, "ListDdele.ser"));
        return prj;
    }

    private static void put(byte[] b, int at, String s) {
        System.arraycopy(s.getBytes(), 0, b, at, s.length());
    }

    private static void ser(Object o, File f) throws Exception {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
            out.writeObject(o);
        }
    }
}
