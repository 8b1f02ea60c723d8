package valsavik.utility;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

import valsavik.format.CSColor;

/** Rules of CSFormatter, NumericRangeIterator, CSMenuTokenizer, TimeoutThread, CSColor, getEaster. */
class UtilityRulesTest {

    @Test
    void formatterDatesAndNumbers() {
        CSUtility.setProjectOption("session.workdate", Date.valueOf("2021-07-20"));
        try {
            assertEquals("15/01/2002", CSFormatter.getFormattedDate("150102"));
            assertEquals("15/01/2002", CSFormatter.getFormattedDate("15.1.2002"));
            assertEquals("03/07/2021", CSFormatter.getFormattedDate("3")); // month and year of the work date
            assertEquals("03/02/2021", CSFormatter.getFormattedDate("3/2"));
            assertNull(CSFormatter.getFormattedDate("32"));
            assertNull(CSFormatter.getFormattedDate("3/13"));
            assertNull(CSFormatter.getFormattedDate("1.2.3.4"));
            assertNull(CSFormatter.getFormattedDate("3/x"));
            assertNull(CSFormatter.getFormattedDate("31/4/2021"));
            assertEquals("", CSFormatter.getFormattedDate(""));
        } finally {
            CSUtility.projectOptions.remove("session.workdate");
        }
        assertEquals("345.67", CSFormatter.getFormattedDouble("12345,678", 3, 2));
        assertEquals("0.0", CSFormatter.getFormattedDouble(null, 3, 2));
        assertEquals("0.5", CSFormatter.getFormattedDouble(",5", 3, 2));
        assertNull(CSFormatter.getFormattedDouble("1x", 3, 2));
        assertEquals("42", CSFormatter.getFormattedInt(" 42 "));
        assertNull(CSFormatter.getFormattedInt("4.2"));
        assertEquals("1.50", CSFormatter.formatNumber(1.5, 2, "-"));
        assertEquals("-", CSFormatter.formatNumber(null, 2, "-"));
        assertEquals("0.0", CSFormatter.formatNumber(null, 1, 0.0));
        assertEquals("1.5", CSFormatter.getDecimalFormat(3, true).format(1.5));
        assertEquals("2", CSFormatter.getDecimalFormat(0).format(1.5));
        assertThrows(IllegalArgumentException.class, () -> CSFormatter.getDecimalFormat(-1));
    }

    static List<Object> all(NumericRangeIterator it) {
        List<Object> l = new ArrayList<>();
        while (it.hasNext()) l.add(it.next());
        assertNull(it.next());
        assertFalse(it.hasNext());
        return l;
    }

    @Test
    void numericRanges() {
        assertEquals(List.of(1, 2, 3, 5), all(new NumericRangeIterator("5,1-3,2", NumericRangeIterator.COMBO)));
        assertEquals(List.of(4, 5, 6), all(new NumericRangeIterator(" 4 - 6", NumericRangeIterator.RANGE)));
        assertEquals(List.of(3, 9), all(new NumericRangeIterator("9,3", NumericRangeIterator.LIST)));
        assertEquals(List.of(1, 2, 5), all(new NumericRangeIterator("1-2, 5", NumericRangeIterator.COMBO)));
        assertEquals(List.of(7), all(new NumericRangeIterator("7", NumericRangeIterator.SINGLE)));
        assertEquals(List.of(2), all(new NumericRangeIterator("1-2-3,2", NumericRangeIterator.COMBO)));
        assertThrows(RuntimeException.class, () -> new NumericRangeIterator("1-3", NumericRangeIterator.LIST));
        assertThrows(RuntimeException.class, () -> new NumericRangeIterator("5-1", NumericRangeIterator.RANGE));
    }

    @Test
    void menuTokens() {
        CSMenuTokenizer t = new CSMenuTokenizer("  menu \"Apri file\"\tcmd.Open ");
        assertEquals("menu", t.nextElement());
        assertEquals("Apri file", t.nextElement());
        assertTrue(t.hasMoreElements());
        assertEquals("cmd.Open", t.nextElement());
        assertFalse(t.hasMoreElements());
        assertEquals("", t.nextElement());
        assertEquals("Apri file", t.getElement(1));
        assertEquals("menu", t.getElement(0));
        assertEquals("", new CSMenuTokenizer("\"\" b").nextElement());
    }

    @Test
    void timeoutThread() {
        TimeoutThread.Response ok = new TimeoutThread(5000) {
            public Object runImpl() { return "fatto"; }
        }.exec();
        assertEquals(TimeoutThread.CLEAN, ok.status);
        assertEquals("fatto", ok.responseValue);
        TimeoutThread slow = new TimeoutThread(100) {
            public Object runImpl() throws Throwable { Thread.sleep(10000); return "tardi"; }
        };
        TimeoutThread.Response late = slow.exec();
        assertEquals(TimeoutThread.TIMEOUT, late.status);
        assertNull(late.responseValue);
        assertTrue(slow.isInterrupted() || !slow.isAlive());
        assertEquals(TimeoutThread.ERROR, new TimeoutThread(5000) {
            public Object runImpl() { throw new IllegalStateException(); }
        }.exec().status);
    }

    @Test
    void colorsToHex() {
        assertEquals("ff0800", CSColor.IntToHex(255, 8, 0));
        assertEquals("000f10", CSColor.IntToHex("0,15,16"));
        assertNull(CSColor.IntToHex("1,2"));
    }

    static String easter(int y) {
        return CSUtility.getEaster(y).toString();
    }

    /** The exceptions of Gauss's method hold for every year, not 1981 alone. */
    @Test
    void easterSundays() {
        assertEquals("2000-04-23", easter(2000));
        assertEquals("2024-03-31", easter(2024));
        assertEquals("1818-03-22", easter(1818));
        assertEquals("2285-03-22", easter(2285));
        assertEquals("2038-04-25", easter(2038));
        assertEquals("1981-04-19", easter(1981));
        assertEquals("2076-04-19", easter(2076)); // d 29, e 6
        assertEquals("1954-04-18", easter(1954)); // d 28, e 6
        assertEquals("2049-04-18", easter(2049));
        for (int y = 1583; y < 2500; y++) {
            Calendar c = Calendar.getInstance();
            c.setTime(CSUtility.getEaster(y));
            assertEquals(Calendar.SUNDAY, c.get(Calendar.DAY_OF_WEEK), "" + y);
        }
    }
}
