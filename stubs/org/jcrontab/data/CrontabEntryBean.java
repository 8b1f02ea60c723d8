package org.jcrontab.data;

import java.util.Calendar;

/**
 * Stand-in for jcrontab's org.jcrontab.data.CrontabEntryBean (jcrontab is not on Maven Central):
 * one crontab line, its time fields as text and as arrays of matching values (as CrontabParser
 * fills them), and the static method Class.method(String[]) that it runs with its extra arguments.
 */
public class CrontabEntryBean {
    private int id;
    String seconds = "0", minutes, hours, daysOfMonth, months, daysOfWeek, years = "*";
    boolean[] bSeconds, bMinutes, bHours, bDaysOfMonth, bMonths, bDaysOfWeek, bYears;
    String className, methodName;
    String[] extraInfo;

    public void setId(int id) { this.id = id; }
    public void setSeconds(String seconds) { this.seconds = seconds; }
    public void setBSeconds(boolean[] bSeconds) { this.bSeconds = bSeconds; }
    public void setYears(String years) { this.years = years; }
    public void setBYears(boolean[] bYears) { this.bYears = bYears; }
    public String getClassName() { return className; }
    public String getMethodName() { return methodName; }
    public String[] getExtraInfo() { return extraInfo.clone(); }

    /**
     * Whether the entry is due at this second; a field left without an array matches any value.
     * Days of week count from Sunday = 0, years by their last digit.
     */
    public boolean matches(Calendar c) {
        return is(bSeconds, c.get(Calendar.SECOND)) && is(bMinutes, c.get(Calendar.MINUTE))
                && is(bHours, c.get(Calendar.HOUR_OF_DAY)) && is(bDaysOfMonth, c.get(Calendar.DAY_OF_MONTH) - 1)
                && is(bMonths, c.get(Calendar.MONTH)) && is(bDaysOfWeek, c.get(Calendar.DAY_OF_WEEK) - 1)
                && (bYears == null || bYears[c.get(Calendar.YEAR) % bYears.length]);
    }

    private static boolean is(boolean[] b, int i) {
        return b == null || b[i];
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(seconds + " " + minutes + " " + hours + " " + daysOfMonth + " "
                + months + " " + daysOfWeek + " " + years + " " + className + "#" + methodName);
        for (String s : extraInfo)
            sb.append(' ').append(s);
        return sb.toString();
    }

    /** Same times, method and arguments; the id doesn't count. */
    public boolean equals(Object o) {
        return o instanceof CrontabEntryBean && o.toString().equals(toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }
}
