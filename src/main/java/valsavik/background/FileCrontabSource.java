package valsavik.background;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Crontab from a text file, one entry per line, read again on every call.
 */
public class FileCrontabSource implements CrontabSource {
    private static final String[] NOTHING = new String[0];

    private String[] crontabStrings = NOTHING;

    private File crontabFile;

    public FileCrontabSource(File f) {
        crontabFile = f;
    }

    public synchronized String[] getCrontabStrings() {
        // A missing path or a non-regular file gives an empty schedule, and the cached array is
        // kept.
        if(crontabFile==null || !crontabFile.isFile())
            return NOTHING;

        try {
            List lines = readCrontab();
            // The array is reused when the line count is unchanged, so the previous result's
            // contents are overwritten.
            if(lines.size() != crontabStrings.length) {
                crontabStrings = new String[lines.size()];
            }
            crontabStrings =(String[]) lines.toArray(
                    crontabStrings);
        } catch (Exception ex) {
            ex.printStackTrace();
            // A read error empties the schedule instead of keeping the old lines.
            crontabStrings = NOTHING;
        }
        return crontabStrings;
    }

    private List readCrontab() throws IOException {
        List lines = new ArrayList();

        BufferedReader br = null;
        try {
            // FileReader decodes with the platform default charset.
            br = new BufferedReader(new FileReader(crontabFile));
            String s;
            while((s=br.readLine())!=null)
                lines.add(s);
            return lines;
        } finally {
            try {
                if(br!=null)
                    br.close();
            }catch (Exception ex) {  }
        }
    }
}
