package valsavik.lang;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Types;
import java.util.Calendar;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valsavik.generatore.utility.CSDDate;

/** Rules of csuti, CSString, CSDate, CSDDate, CSTypeConv and CSType. */
class LangUtilsTest {

    static java.util.Date day(int y, int m, int d, int h, int min) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d, h, min);
        return c.getTime();
    }

    @Test
    void csutiIniReading(@TempDir File dir) throws Exception {
        File ini = new File(dir, "a.ini");
        Files.writeString(ini.toPath(), "top=0\n[Uno]\n; x=commento\nx=\nX = 1 \n[due]\ny=2\n[tre]\nz=a[b\nw=3\n");
        String f = ini.getPath();
        assertEquals("1", csuti.getIniString(f, "uno", "x")); // case ignored, "x=" passed over
        assertEquals("2", csuti.getIniString(f, "DUE", "y"));
        assertEquals("", csuti.getIniString(f, "uno", "y")); // the next header ends the section
        assertEquals("", csuti.getIniString(f, "tre", "w")); // so does any '['
        assertEquals("", csuti.getIniString(f, "nessuna", "x"));
        assertEquals("", csuti.getIniString(new File(dir, "no.ini").getPath(), "uno", "x"));

        Properties p = csuti.getIniProps(f);
        assertEquals("0", p.getProperty(".top"));
        assertEquals("1", p.getProperty("uno.x"));
        assertEquals("a[b", p.getProperty("tre.z"));
        assertNull(p.getProperty("uno.; x"));
        assertEquals("v2", csuti.getIniProps(new StringReader("[S]\nK=v1\nk = v2")).getProperty("s.k"));
    }

    @Test
    void csutiConversions() {
        assertEquals(0, csuti.atoi("  "));
        assertEquals(-12, csuti.atoi("-12"));
        assertThrows(RuntimeException.class, () -> csuti.atoi(" 5"));
        assertEquals((short) 7, csuti.atos("7"));
        assertEquals(2.5, csuti.atof("2.5"));
        assertEquals(0, new BigDecimal("0.5").compareTo(csuti.stobd("0.5")));
        assertEquals(0, csuti.stobd(null).signum());
        assertThrows(RuntimeException.class, () -> csuti.stosh(" "));
        assertEquals("1.234,50", csuti.FormatDouble("#,##0.00", "1234.5"));
        assertEquals("'O''Neil'", csuti.sqls("O'Neil"));
        assertTrue(csuti.isnumber("1.2"));
        assertFalse(csuti.isnumber("-1"));
        assertTrue(csuti.isstring("abc"));
        assertFalse(csuti.isstring("a1"));
        assertTrue(csuti.isstring("ab/12", "/"));
        assertEquals("abab", csuti.replace("aa", "a", "ab"));
        assertEquals("xyc", csuti.replace("abc", new String[] {"a", "b"}, new String[] {"x", "y"}));
    }

    @Test
    void csStringRules() {
        assertEquals("aXYd", CSString.replace("abcd", 1, 2, "XY"));
        assertEquals("ab", CSString.replace("abcd", 2, 3, ""));
        assertEquals("", CSString.trim((Object) null));
        assertEquals("  a", CSString.rtrim("  a  "));
        assertEquals("cd", CSString.right("abcd", 2));
        assertEquals("ab", CSString.left("abcd", 2));
        assertEquals("abcd", CSString.left("abcd", 9));
        assertEquals("a--b--", CSString.replace("a-b-", "-", "--"));
        assertEquals("aBCDe", CSString.UpperCase("abcde", 1, 3));
        assertEquals("aBc", CSString.LowerCase("ABc", 0));
        assertEquals(3, CSString.countDelimiters("1/2-3/", new char[] {'/', '-'}));
        assertEquals("&lt;a href=&quot;x&quot;&gt;l&#39;", CSString.html("<a href=\"x\">l'"));
        assertEquals("a\\'b\\n\\\\", CSString.jsEscape("a'b\n\\"));
        assertEquals("&nbsp;", CSString.both2nbsp(""));
        assertEquals("a&nbsp;b", CSString.both2nbsp("a b"));
        assertTrue(CSString.isPositiveIntegerNumber("0"));
        assertFalse(CSString.isPositiveRealNumber("-0.5"));
        assertFalse(CSString.isIntegerNumber("1.5"));
        assertNull(CSString.emptyToNull(""));
    }

    @Test
    void csDateParsingAndChecks() {
        assertEquals("15/1/2002", CSDate.getDate("15-1-2002"));
        assertEquals("15/01/02", CSDate.getDate("15.01 02"));
        assertEquals("15/01/2002", CSDate.getDate("15012002"));
        assertNull(CSDate.getDate("1/1"));
        assertEquals(java.sql.Date.valueOf("2002-01-15"), CSDate.getDateSql("15-01-2002"));
        assertEquals(java.sql.Date.valueOf("2002-03-03"), CSDate.getDateSql("31/02/2002")); // lenient
        assertNull(CSDate.CheckDate("31/02/2002"));
        assertEquals("05/01/2002", CSDate.CheckDate("5/1/2002"));
        assertEquals("15/01/2002", CSDate.CheckDate("2002-01-15", "yyyy-MM-dd"));
        assertTrue(CSDate.CheckDay("31") && CSDate.CheckMonth("12"));
        assertFalse(CSDate.CheckDay("32") || CSDate.CheckMonth("0") || CSDate.CheckYear("2a"));
        assertEquals(CSDate.getCentury() + "87", CSDate.FormValueYear("87"));
        assertEquals("05", CSDate.FormValue("5"));
        assertEquals("7", CSDate.getYear(day(1987, 1, 1, 0, 0), "a"));
        assertEquals("987", CSDate.getYear(day(1987, 1, 1, 0, 0), "yyy"));
        assertEquals("05", CSDate.getDay(day(1987, 3, 5, 0, 0), "GG"));
        assertEquals("3", CSDate.getMonth(day(1987, 3, 5, 0, 0), "m"));
        assertEquals(day(2002, 1, 15, 0, 0), CSDate.removeTime(CSDate.StrToUtilDate("15-01-2002")));
    }

    @Test
    void csDateArithmetic() throws Exception {
        assertEquals(2, CSDate.getDays(day(2020, 2, 28, 23, 0), day(2020, 3, 1, 1, 0)));
        assertEquals(-366, CSDate.getDays(day(2021, 1, 1, 0, 0), day(2020, 1, 1, 0, 0)));
        assertEquals(3, CSDate.getMonths(day(2020, 11, 30, 0, 0), day(2021, 2, 1, 0, 0)));
        assertEquals(24, CSDate.getMonths(day(2019, 5, 1, 0, 0), day(2021, 5, 31, 0, 0)));
        assertEquals(0, CSDate.getMonths(null, day(2021, 5, 31, 0, 0)));
        assertEquals(9, CSDate.getAge(day(2010, 6, 15, 0, 0), day(2020, 6, 14, 0, 0)));
        assertEquals(10, CSDate.getAge(day(2010, 6, 15, 0, 0), day(2020, 6, 15, 0, 0)));
        assertEquals(0, CSDate.compareDates(day(2020, 1, 1, 8, 0), day(2020, 1, 1, 20, 0), true));
        assertTrue(CSDate.compareDates(day(2020, 1, 1, 8, 0), day(2020, 1, 1, 20, 0)) < 0);
        assertEquals(day(2020, 1, 1, 18, 30), CSDate.nextTime(day(2020, 1, 1, 8, 0), "18:30"));
        assertEquals(day(2020, 1, 2, 8, 0), CSDate.nextTime(day(2020, 1, 1, 8, 0), "8.00"));
        assertEquals("08.05", CSDate.formatTime("8:5"));
        assertThrows(RuntimeException.class, () -> CSDate.formatTime("x"));
    }

    @Test
    void csdDateParse() {
        long now = System.currentTimeMillis();
        assertEquals("2000-01-12", fmt(CSDDate.dparse("12/01/2000")));
        assertEquals("2000-01-12", fmt(CSDDate.dparse("12-01-2000")));
        assertEquals("2000-01-12", fmt(CSDDate.dparse("12012000")));
        assertEquals("2000-01-12", fmt(CSDDate.dparse("20000112")));
        assertTrue(CSDDate.dparse("1/1/2000") >= now); // wrong shape: now
        assertTrue(new CSDDate("32/01/2000").getTime() >= now);
    }

    static String fmt(long t) {
        return new java.sql.Date(t).toString();
    }

    @Test
    void typeConversions() {
        assertEquals(Types.CHAR, CSTypeConv.getSQLType(1));
        assertEquals(Types.VARCHAR, CSTypeConv.getSQLType(15));
        assertEquals(Types.OTHER, CSTypeConv.getSQLType(16));
        assertEquals(Types.OTHER, CSTypeConv.getSQLType(0));
        assertEquals(7, CSTypeConv.getDDType(Types.INTEGER));
        assertEquals(14, CSTypeConv.getDDType(CSTypeConv.getSQLType(14)));
        assertEquals(CSType.STRING, CSType.getCSType("s"));
        assertEquals(CSType.INTEGER, CSType.getCSType(5));
        assertEquals(CSType.DOUBLE, CSType.getCSType(5.0));
        assertEquals(CSType.FLOAT, CSType.getCSType(5.0f));
        assertEquals(CSType.SQLDATE, CSType.getCSType(java.sql.Date.valueOf("2020-01-01")));
        assertEquals(CSType.DATE, CSType.getCSType(new java.util.Date()));
        assertEquals(-1, CSType.getCSType(new StringBuilder()));
        assertEquals(-1, CSType.getTypeValue("NESSUNO"));
    }
}
