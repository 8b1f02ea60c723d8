package valsavik.utility;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.SequenceInputStream;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Types;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valsavik.TestDb;
import valsavik.generatore.DFileInputStream;
import valsavik.generatore.Ddrecele;
import valsavik.log.CSField;
import valsavik.log.CSTable;

/** The framework's schema: rights, decodes, CSUtility helpers, file store. */
class DataLayerTest {

    @TempDir
    static File dir;
    static CSSession session;
    static Connection con;

    @BeforeAll
    static void data() throws Exception {
        File i18n = new File(dir, "valsavik/i18n");
        i18n.mkdirs();
        Files.writeString(new File(i18n, "Actions_it.properties").toPath(), "");
        Files.writeString(new File(i18n, "Fields_it.properties").toPath(), "");
        ClassLoader cl = new URLClassLoader(new URL[] {dir.toURI().toURL()}, DataLayerTest.class.getClassLoader());
        String ini = Files.readString(TestDb.csjIni(dir, "autocommit=false").toPath()).replace("[jdbc]", "locale=it\n[jdbc]");
        session = new CSPrjContext(new StringReader(ini), cl).createSession(0);
        con = session.getConnection();
        TestDb.exec(con, "DELETE FROM t_juser WHERE user_id = 7", "DELETE FROM cs_juser_prof WHERE user_id = 7",
                "DELETE FROM cs_jprof_action WHERE jprof_id = 3", "DELETE FROM cs_jprof_field WHERE jprof_id = 3",
                "DELETE FROM cs_jcomponent_prof WHERE jprof_id = 3", "DELETE FROM cs_jprof_access WHERE jprof_id = 3",
                "DELETE FROM t_tp_stat WHERE t_id_tp_stat IN (1, 2)", "DELETE FROM v_decodifiche WHERE field_name = 'SESSO'",
                "DELETE FROM v_comune WHERE id_comune = '058091'", "DELETE FROM t_table WHERE cod_table = 5",
                "DELETE FROM tab_numeratori WHERE cod_num = 'VT_NUM'",
                "DELETE FROM t_store_file WHERE id_tabella = 99",
                "INSERT INTO t_juser (user_id, user_name) VALUES (7, 'mario')",
                "INSERT INTO cs_juser_prof VALUES (7, 3)",
                "INSERT INTO cs_jprof_action VALUES (3, 'btnDelete')",
                "INSERT INTO cs_jprof_field VALUES (3, 'anag.cf', 'R')",
                "INSERT INTO cs_jprof_field VALUES (3, 'common.note', 'H')",
                "INSERT INTO cs_jcomponent_prof VALUES (3, 'anagrafe', 'frmMain', 'btnPrint')",
                "INSERT INTO t_tp_stat (t_id_tp_stat, t_descr_tp_stat) VALUES (1, 'Mensile')",
                "INSERT INTO t_tp_stat (t_id_tp_stat, t_descr_tp_stat) VALUES (2, 'Annuale')",
                "INSERT INTO v_decodifiche (field_name, field_value, mapping) VALUES ('SESSO', 'F', 'Femmina')",
                "INSERT INTO v_decodifiche (field_name, field_value, mapping) VALUES ('SESSO', 'M', 'Maschio')",
                "INSERT INTO v_comune (id_comune, descr_comune, codfisc) VALUES ('058091', 'ROMA', 'H501')",
                "INSERT INTO t_table (cod_table, descrizione, nome_tabella, fl_log, nome_vista_sel) "
                        + "VALUES (5, 'Tipi', 't_tp_stat', 'Y', 'v_tp_stat')");
    }

    @AfterAll
    static void close() {
        session.close();
    }

    @Test
    void userRights() throws Exception {
        session.setUserId(7);
        assertEquals(3, session.getProfId());
        CSAccessUtils acc = new CSAccessUtils(session);
        assertFalse(acc.action("btnDelete"));
        assertTrue(acc.action("btnSave"));
        assertEquals('R', acc.field("anag.cf"));
        assertFalse(acc.modField("anag.cf"));
        assertTrue(acc.showField("anag.cf"));
        assertFalse(acc.showField("ordine.note"));
        assertTrue(acc.modField("ordine.qta"));

        assertFalse(CSAccessUtils.checkAccess(con, "mario", "it.x.interfaccia.anagrafe", "frmMain", "btnPrint"));
        assertTrue(CSAccessUtils.checkAccess(con, "mario", "it.x.interfaccia.anagrafe", "frmMain", "btnSave"));
        assertFalse(CSAccessUtils.checkAccess(con, "nessuno", "anagrafe", "frmMain", "btnSave"));
        // a module granted on this connection's transaction, not yet committed
        con.createStatement().execute("INSERT INTO cs_jprof_access VALUES (3, 'anagrafe')");
        assertTrue(CSAccessUtils.checkNetworkAccess(con, 7, "it.x.anagrafe", true));
        assertFalse(CSAccessUtils.checkNetworkAccess(con, 7, "contabilita", false));
        assertFalse(CSAccessUtils.checkNetworkAccess(con, 8, "anagrafe", false));
        con.rollback();
    }

    @Test
    void decodes() throws Exception {
        Decodifica yn = new Decodifica("fl_log", session);
        assertEquals(2, yn.size());
        assertEquals("No", yn.getDecodifica("n"));
        Decodifica tp = new Decodifica("t_id_tp_stat", session);
        assertEquals("Annuale", tp.getDecodifica("2"));
        assertEquals("1", tp.find("Mensile", Decodifica.DESCRIPTION));
        assertEquals("Femmina", new Decodifica("v_decodifiche", "sesso", null, null, con).getDecodifica("F"));

        Decodifiche dec = new Decodifiche(session);
        assertEquals("Html", dec.getString("e_tp_output", "H"));
        assertEquals("Mensile", dec.getString("t_id_tp_stat", "1"));
        assertEquals("", dec.getString("t_id_tp_stat", "9"));
        TestDb.exec(con, "UPDATE t_tp_stat SET t_descr_tp_stat = 'Mese' WHERE t_id_tp_stat = 1");
        assertEquals("Mensile", dec.getString("t_id_tp_stat", "1"));
        dec.refresh("t_id_tp_stat", "1");
        assertEquals("Mese", dec.getString("t_id_tp_stat", "1"));
        assertThrows(IllegalArgumentException.class, () -> dec.get("id_event", "x"));
    }

    @Test
    void countersCodfiscaleAndDictionary() throws Exception {
        assertEquals(1, CSUtility.getnewtid(con, "VT_NUM"));
        assertEquals(2, CSUtility.getnewtid(session, "VT_NUM"));
        assertEquals(3, CSUtility.getnewtid(con, "VT_NUM"));
        assertEquals(2, CSUtility.getnewtid(session, "VT_NUM", true));

        assertEquals("RSSMRA80C15H501M", CSUtility.codfiscale(con, "Rossi", "Mario", "M",
                java.sql.Date.valueOf("1980-03-15"), "058091"));
        assertEquals("BNCLRA85T50H501X", CSUtility.codfiscale("Bianchi", "Laura", "F", "H501",
                java.sql.Date.valueOf("1985-12-10")));
        assertEquals("", CSUtility.codfiscale(con, "Rossi", "Mario", "M", java.sql.Date.valueOf("1980-03-15"), "999999"));

        assertEquals("#y=Yes#n=No#", CSUtility.getFieldInfo("valsavik", "T.FL_LOG").ele_desc);
        assertEquals(CSUtility.DB_LOOKUP, CSUtility.getLookupType(CSUtility.getFieldInfo("valsavik", "cod_table")));
        File modello = new File(new File(DataLayerTest.class.getResource("/").toURI()), "vtdict/modello");
        modello.mkdirs();
        ser(new File(modello, "ddrec.ser"), "valsavik.generatore.Ddrecdbf",
                dbf(353, 126, 353, new Object[] {1, "ANAG", 33, "REC", 51, "anagrafe"}));
        ser(new File(modello, "ddrecele.ser"), "valsavik.generatore.Ddreceledbf", dbf(385, 153, 0,
                new Object[] {1, "ANAG", 33, "id", 71, "N", 72, "1", 75, "REC"},
                new Object[] {1, "ANAG", 33, "nome", 67, "l", 71, "N", 72, "2", 75, "REC"}));
        Vector v = CSUtility.getDdreceleVector("vtdict", "ANAGRAFE");
        assertEquals(2, v.size());
        Ddrecele nome = CSUtility.getDdrecele("vtdict", "anagrafe", " NOME ");
        assertEquals("nome", nome.element_id);
        assertTrue(nome.is_log);

        CSField descr = (CSField) new CSTable(session, 5).getViewFields(session).get(1);
        assertEquals("T_DESCR_TP_STAT", descr.field_name.toUpperCase());
        assertEquals(Types.VARCHAR, descr.type);
        assertEquals(50, descr.size);
    }

    @Test
    void fileStore() throws Exception {
        byte[] doc = "contenuto del file".getBytes();
        assertTrue(CSFileStore.insertRecord(session, 99, "k1", "a.txt", 7));
        assertTrue(CSFileStore.esisteRecord(session, 99, "k1"));
        String inserted = CSFileStore.getAge(session, 99, "k1");
        assertTrue(CSFileStore.putFile(session, new ByteArrayInputStream(doc), 99, "k1"));
        assertArrayEquals(doc, CSFileStore.getFileAsStream(session, 99, "k1"));
        // a stream whose available() is only its first part is stored whole
        InputStream twoParts = new SequenceInputStream(new ByteArrayInputStream(doc), new ByteArrayInputStream(doc));
        assertTrue(CSFileStore.putFile(session, twoParts, 99, "k1"));
        assertEquals(2 * doc.length, CSFileStore.getFileAsStream(session, 99, "k1").length);
        String put = CSFileStore.getAge(session, 99, "k1");
        assertTrue(inserted.matches("\\d{8}\\d\\d:\\d\\d"), inserted);
        assertTrue(put.matches("\\d{8}\\d\\d:\\d\\d"), put);
        assertTrue(put.compareTo(inserted) >= 0);
        CSFileStore.cancellaRecord(session, 99, "k1");
        assertFalse(CSFileStore.esisteRecord(session, 99, "k1"));
        assertEquals("", CSFileStore.getAge(session, 99, "k1"));
    }

    /** A dBase-like dictionary file: header, then rows of len bytes (text at the given offsets), each followed by gap bytes. */
    private static File dbf(int header, int len, int gap, Object[]... rows) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[header]);
        for (Object[] r : rows) {
            byte[] b = new byte[len];
            Arrays.fill(b, (byte) ' ');
            for (int i = 0; i < r.length; i += 2) {
                byte[] t = ((String) r[i + 1]).getBytes();
                System.arraycopy(t, 0, b, (Integer) r[i], t.length);
            }
            out.write(b);
            out.write(new byte[gap]);
        }
        File f = File.createTempFile("dict", ".dbf", dir);
        Files.write(f.toPath(), out.toByteArray());
        return f;
    }

    /** Reads the dictionary file as the generator does and writes the .ser that the lookups read. */
    private static void ser(File to, String cls, File dbf) throws Exception {
        Constructor<?> c = Class.forName(cls).getDeclaredConstructor(DFileInputStream.class);
        c.setAccessible(true);
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(to))) {
            oos.writeObject(c.newInstance(new DFileInputStream(dbf.getPath())));
        }
    }
}
