package valsavik.i18n.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Properties;

/**
 * Porta nel file di una lingua le chiavi del bundle MASTER che vi mancano
 */
public class StringBundleMerger {

    /**
     * @param master   il bundle con tutte le chiavi
     * @param locale   il bundle della lingua, creato se manca
     * @param keepOld  se false, le chiavi della lingua che il MASTER non ha vengono tolte
     */
    public static void merge(File master, File locale, boolean keepOld) throws IOException {
        Properties mst = load(master);
        Properties loc = load(locale);
        for (Iterator it = mst.keySet().iterator(); it.hasNext();) {
            Object key = it.next();
            if (!loc.containsKey(key)) loc.put(key, mst.get(key));
        }
        if (!keepOld) loc.keySet().retainAll(mst.keySet());
        OutputStream out = new FileOutputStream(locale);
        try {
            loc.store(out, null);
        } finally {
            out.close();
        }
    }

    private static Properties load(File f) throws IOException {
        Properties p = new Properties();
        if (f.exists()) {
            InputStream in = new FileInputStream(f);
            try {
                p.load(in);
            } finally {
                in.close();
            }
        }
        return p;
    }
}
