package valsavik.utility;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valsavik.TestDb;
import valsavik.db.DBUtils;
import valsavik.lang.Encryption;

/** Encryption and CSPasswordManager on t_juser (view cs_juser) and t_user_pwd. */
class PasswordTest {

    static final String KEY = "chiave di prova";

    @Test
    void encryptionBothSchemes() throws Exception {
        assertEquals("bdfe", Encryption.Encrypt("abcd"));
        assertEquals("abcd", Encryption.Decrypt(Encryption.Encrypt("abcd")));
        String once = Encryption.encrypt(KEY.toCharArray(), "Segreta1!"), twice = Encryption.encrypt(KEY.toCharArray(), "Segreta1!");
        assertNotEquals(once, twice); // salted
        assertEquals("Segreta1!", Encryption.decrypt(KEY.toCharArray(), once));
        assertEquals("Segreta1!", Encryption.decrypt(KEY.toCharArray(), twice));
    }

    private static void history(Connection con, int user, String... encrypted) throws Exception {
        for (int i = 0; i < encrypted.length; i++)
            TestDb.exec(con, "INSERT INTO t_user_pwd VALUES ('2020010100000" + i + "', " + user + ", '" + encrypted[i] + "')");
    }

    private static String enc(String pwd) throws Exception {
        return Encryption.encrypt(KEY.toCharArray(), pwd);
    }

    @Test
    void rulesHistoryAndCurrentPassword(@TempDir File dir) throws Exception {
        // DBUtils.execute commits: a session out of auto-commit
        CSSession s = new CSPrjContext(TestDb.csjIni(dir, "autocommit=false").getPath()).createSession(0);
        Connection con = s.getConnection();
        TestDb.exec(con, "DELETE FROM t_user_pwd WHERE user_id IN (101, 102)", "DELETE FROM t_juser WHERE user_id IN (101, 102)",
                "INSERT INTO t_juser (user_id, user_name, user_passwd) VALUES (101, 'anna', '" + Encryption.Encrypt("Vecchia1!") + "')",
                "INSERT INTO t_juser (user_id, user_name, user_passwd) VALUES (102, 'bruno', '" + enc("Attuale2@") + "')");

        // UK rules, old scheme
        int uk = CSPasswordManager.CHK_UK;
        assertEquals(2, CSPasswordManager.checkSecurity(s, "ab1", 101, uk));
        assertEquals(3, CSPasswordManager.checkSecurity(s, "abcdefg", 101, uk));
        assertEquals(4, CSPasswordManager.checkSecurity(s, "aab1cc", 101, uk));
        assertEquals(0, CSPasswordManager.checkSecurity(s, "aab1cd", 101, uk));
        history(con, 101, Encryption.Encrypt("usata12"));
        assertEquals(1, CSPasswordManager.checkSecurity(s, "usata12", 101, uk));
        assertTrue(CSPasswordManager.checkSecurity("ab12cd", 101, uk, s));
        assertEquals(0, CSPasswordManager.checkSecurity(s, "x", 101, CSPasswordManager.CHK_NONE));

        // Italian/EU rules, old scheme: the current password on cs_juser
        int it = CSPasswordManager.CHK_ITALY;
        assertEquals(1, CSPasswordManager.checkSecurity(s, "Vecchia1!", 101, it));
        assertEquals(2, CSPasswordManager.checkSecurity(s, "Ab1!", 101, it));
        assertEquals(3, CSPasswordManager.checkSecurity(s, "Abcdefgh!", 101, it));
        assertEquals(5, CSPasswordManager.checkSecurity(s, "abcdefg1!", 101, it));
        assertEquals(5, CSPasswordManager.checkSecurity(s, "Abcdefg12", 101, it));
        assertEquals(0, CSPasswordManager.checkSecurity(s, "Abcdefg1!", 101, it));

        // EU scheme: current password (either scheme) and the last five of the history
        assertTrue(CSPasswordManager.checkPwdOnTjuser(s, 101, "Vecchia1!", KEY));
        assertTrue(CSPasswordManager.checkPwdOnTjuser(s, 102, "Attuale2@", KEY));
        assertFalse(CSPasswordManager.checkPwdOnTjuser(s, 102, "Altra2@xx", KEY));
        assertFalse(CSPasswordManager.checkPwdOnTjuser(s, 103, "Attuale2@", KEY));
        assertEquals(1, CSPasswordManager.checkSecurityEU(s, "Attuale2@", 102, KEY));
        history(con, 102, enc("Prima001!"), enc("Seconda2!"), enc("Terza003!"), enc("Quarta04!"), enc("Quinta05!"));
        CSPasswordManager.setPasswordEU(s, 102, enc("Sesta006!"));
        assertEquals(5, DBUtils.intValue(DBUtils.getSingleValue(con, "SELECT COUNT(*) FROM t_user_pwd WHERE user_id = 102", 1), 0));
        assertEquals(1, CSPasswordManager.checkSecurityEU(s, "Sesta006!", 102, KEY));
        assertEquals(1, CSPasswordManager.checkSecurityEU(s, "Seconda2!", 102, KEY));
        assertEquals(0, CSPasswordManager.checkSecurityEU(s, "Prima001!", 102, KEY)); // dropped from the history
        assertEquals(5, CSPasswordManager.checkSecurityEU(s, "Nuova0001", 102, KEY));
        // the new password equals the oldest one, which is dropped from the history: the new row stays
        TestDb.exec(con, "DELETE FROM t_user_pwd WHERE user_id = 108");
        history(con, 108, "p1", "p2", "p3", "p4", "p5");
        CSPasswordManager.setPassword(s, 108, "p1", 5);
        assertEquals(1, DBUtils.intValue(DBUtils.getSingleValue(con, "SELECT COUNT(*) FROM t_user_pwd WHERE user_id = 108 AND user_passwd = 'p1'", 1), 0));
        s.close();
    }

    /** A reused password was compared with a freshly salted encryption. */
    @Test
    void reusedPasswordFoundUnderNewScheme(@TempDir File dir) throws Exception {
        CSSession s = new CSPrjContext(TestDb.csjIni(dir).getPath()).createSession(0);
        TestDb.exec(s.getConnection(), "DELETE FROM t_user_pwd WHERE user_id = 107");
        history(s.getConnection(), 107, enc("usata12"));
        int rv = CSPasswordManager.checkSecurity(s, "usata12", 107, CSPasswordManager.CHK_UK, CSPasswordManager.ENC_EU, KEY, 6, -1, "");
        assertEquals(1, rv);
        assertEquals(0, CSPasswordManager.checkSecurity(s, "nuova12", 107, CSPasswordManager.CHK_UK, CSPasswordManager.ENC_EU, KEY, 6, -1, ""));
        s.close();
    }
}
