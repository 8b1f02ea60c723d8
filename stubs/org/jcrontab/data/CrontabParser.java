package org.jcrontab.data;

import java.util.Arrays;

/**
 * Stand-in for jcrontab's org.jcrontab.data.CrontabParser (jcrontab is not on Maven Central):
 * reads a line "m h dom mon dow pkg.Class#method args..." into a CrontabEntryBean.
 */
public class CrontabParser {

    public CrontabEntryBean marshall(String line) throws CrontabEntryException {
        String[] t = line.trim().split("\\s+");
        if (t.length < 6)
            throw new CrontabEntryException("Riga crontab non valida: " + line);
        CrontabEntryBean ceb = new CrontabEntryBean();
        parseToken(ceb.minutes = t[0], ceb.bMinutes = new boolean[60], false);
        parseToken(ceb.hours = t[1], ceb.bHours = new boolean[24], false);
        parseToken(ceb.daysOfMonth = t[2], ceb.bDaysOfMonth = new boolean[31], true);
        parseToken(ceb.months = t[3], ceb.bMonths = new boolean[12], true);
        parseToken(ceb.daysOfWeek = t[4], ceb.bDaysOfWeek = new boolean[7], false);
        int p = t[5].indexOf('#');
        ceb.className = p < 0 ? t[5] : t[5].substring(0, p);
        ceb.methodName = p < 0 ? "main" : t[5].substring(p + 1);
        ceb.extraInfo = Arrays.copyOfRange(t, 6, t.length);
        return ceb;
    }

    /**
     * Sets in b the values that token names: "*", "n", "a-b", lists "x,y,..." of these, each with
     * an optional step "/n" ("10-30/5"; "a/n" runs from a to the last value, and so does "*" with
     * a step). Values count from 1 when beginsInOne (days of month, months), from 0 otherwise.
     */
    public void parseToken(String token, boolean[] b, boolean beginsInOne) throws CrontabEntryException {
        int min = beginsInOne ? 1 : 0, max = min + b.length - 1;
        try {
            for (String part : token.split(",", -1)) {
                int step = 1, slash = part.indexOf('/');
                if (slash >= 0) {
                    step = Integer.parseInt(part.substring(slash + 1));
                    part = part.substring(0, slash);
                }
                int from, to, dash = part.indexOf('-');
                if (part.equals("*")) {
                    from = min;
                    to = max;
                } else if (dash >= 0) {
                    from = Integer.parseInt(part.substring(0, dash));
                    to = Integer.parseInt(part.substring(dash + 1));
                } else {
                    from = Integer.parseInt(part);
                    to = slash >= 0 ? max : from;
                }
                if (from < min || to > max || from > to || step < 1)
                    throw new CrontabEntryException("Valore fuori intervallo in '" + token + "'");
                for (int v = from; v <= to; v += step)
                    b[v - min] = true;
            }
        } catch (NumberFormatException e) {
            throw new CrontabEntryException("Valore non numerico in '" + token + "'");
        }
    }
}
