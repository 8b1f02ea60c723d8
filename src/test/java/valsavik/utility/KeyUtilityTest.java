package valsavik.utility;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Date;

import org.junit.jupiter.api.Test;

/**
 * J23: licence keys. No valid key is made here: only made-up keys, which the check refuses, and
 * demo keys dated in 2010, which read as expired.
 */
class KeyUtilityTest {

    static final Date DAY = Date.valueOf("2024-03-15");

    @Test
    void wrongKeysRefused() {
        CSKeyUtility ku = new CSKeyUtility();
        for (String wrong : new String[] {"0ABCDEFGHIJKLMNOPQRS", "3+-*/=!?()[]{}<>:;,.", "5", "12345678901234567890"}) {
            assertFalse(ku.isValidKey("Esempio Srl", "SN-0001", DAY, wrong), wrong);
            assertFalse(ku.isValidKey("Esempio Srl", "SN-0001", "SN-2", "STR", (short) 2, DAY.getTime(), wrong), wrong);
            assertFalse(new CSNewKeyUtility().isValidKey("Esempio Srl", "01234567890", "MAIN", (short) 2, DAY, wrong), wrong);
        }
        assertFalse(ku.isDemoKey("3ABCDEFGHIJKLMNOPQRS"));
        assertFalse(ku.isDemoKeyExpired("3ABCDEFGHIJKLMNOPQRS"));
    }

    @Test
    void expiredDemoKeys() {
        CSKeyUtility ku = new CSKeyUtility();
        // demo layout: '7', then the key date 01-01-10 at 5-6, 10-11, 15-16 and the demo end date at
        // 8-9, 13-14, 18-19, digits written with the demo's date code; "JJ" (00) means no end date
        String withEnd = "7abcdJGeJGJGfJHGJgGJ", noEnd = "7abcdJGeJJJGfJJGJgJJ";
        assertTrue(ku.isDemoKey(withEnd));
        assertEquals(Date.valueOf("2010-01-01"), new Date(ku.getDateFromKey(withEnd).getTime()));
        assertEquals(Date.valueOf("2010-02-01"), new Date(ku.getDemoExpirationDate(withEnd).getTime()));
        assertEquals(31, ku.getDemoExpirationDays(withEnd));
        assertTrue(ku.isDemoKeyExpired(withEnd));

        assertNull(ku.getDateDemoFromKey(noEnd));
        assertEquals(Date.valueOf("2010-01-31"), new Date(ku.getDemoExpirationDate(noEnd).getTime()));
        assertEquals(30, ku.getDemoExpirationDays(noEnd));
        assertTrue(ku.isDemoKeyExpired(noEnd));
        assertFalse(ku.isValidKey("Esempio Srl", "SN-0001", Date.valueOf("2010-01-01"), noEnd));
    }
}
