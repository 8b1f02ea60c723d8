package valsavik.log;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valsavik.TestDb;
import valsavik.db.DBUtils;
import valsavik.generatore.DizionarioProva;
import valsavik.modello.p_def_tipo_stat;
import valsavik.utility.CSPrjContext;
import valsavik.utility.CSSession;

/** CSLog.logField, CSRegistroAttivita, CSTable and LogDump on the test database. */
class RegistroAttivitaTest {

    @TempDir
    static File dir;
    static CSSession s;
    static Connection con;
    static int codTpStat;

    @BeforeAll
    static void setUp() throws Exception {
        // the project's dictionary (as the generator writes it) and its i18n date formats
        File prj = DizionarioProva.scrivi(dir, "registro", "t_tp_stat", true, "*t_id_tp_stat:12", "t_descr_tp_stat+:1");
        new File(prj, "i18n").mkdirs();
        Files.writeString(new File(prj, "i18n/StringBundle_it.properties").toPath(),
                "parseDateFormat=d/M/y\ndisplayDateFormat=dd/MM/yyyy\n");
        TestDb.csjIni(dir, "[jdbc]", "autocommit=false", "[misc]", "project=registro", "locale=it",
                "[log]", "giorni=30", "[path]", "rootdir=" + dir);
        CSPrjContext ctxt = new CSPrjContext(new File(dir, "csj.ini").getPath());
        s = ctxt.createSession(42);
        con = s.getConnection();
        TestDb.exec(con, "DELETE FROM t_log", "DELETE FROM t_table", "DELETE FROM t_tp_stat",
                "DELETE FROM t_option", "DELETE FROM tab_numeratori WHERE cod_num = 'cod_table'");
        assertTrue(CSRegistroAttivita.logTable(s, 0, "Tipi statistica", "t_tp_stat", "v_tp_stat", "t_descr_tp_stat"));
        codTpStat = new CSTable(s, "t_tp_stat").cod_table;
        for (int id = 7; id <= 8; id++) {
            p_def_tipo_stat m = new p_def_tipo_stat();
            m.t_id_tp_stat = (short) id;
            m.t_descr_tp_stat = "Vendite";
            m.sendMsg(s);
        }
        con.commit();
    }

    static HttpServletRequest request(String... nameValue) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < nameValue.length; i += 2) m.put(nameValue[i], nameValue[i + 1]);
        return (HttpServletRequest) Proxy.newProxyInstance(RegistroAttivitaTest.class.getClassLoader(),
                new Class[] {HttpServletRequest.class}, (p, meth, a) -> m.get(a[0]));
    }

    static Map<String, String[]> params(String... nameValue) {
        Map<String, String[]> m = new HashMap<>();
        for (int i = 0; i < nameValue.length; i += 2) m.put(nameValue[i], new String[] {nameValue[i + 1]});
        return m;
    }

    static String giorno(int delta) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, delta);
        return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
    }

    @Test
    void tabelleSottoLogEOpzioni() throws Exception {
        CSTable t = new CSTable(s, "t_tp_stat");
        assertTrue(t.exists && t.loggable);
        assertEquals(1, t.cod_table);
        assertEquals(4, t.getViewFields(s).size());
        assertEquals("t_descr_tp_stat", ((CSField) t.getLoggedFields().get(0)).field_name);
        assertFalse(CSRegistroAttivita.logTable(s, 0, "Doppia", "t_tp_stat", "v_tp_stat", ""));

        assertTrue(CSRegistroAttivita.logTable(s, request("nome_tabella", "t_campo_stat",
                "descrizione", "Campi", "nome_vista_sel", "v_campo_stat", "campi_intestaz", "c_label")));
        CSTable c = new CSTable(s, "t_campo_stat");
        assertEquals(t.cod_table + 1, c.cod_table);
        assertTrue(CSRegistroAttivita.editTable(s, request("cod_table", "" + c.cod_table,
                "nome_tabella", "t_campo_stat", "descrizione", "Campi stat.", "nome_vista_sel", "v_campo_stat")));
        assertEquals("Campi stat.", new CSTable(s, c.cod_table).descrizione);
        assertFalse(CSRegistroAttivita.editTable(s, 999, "x", "t_x", "", ""));

        StringWriter out = new StringWriter();
        CSRegistroAttivita.writeOptions(s, out, "t_campo_stat", false, CSRegistroAttivita.LOGGED_TABLES);
        assertEquals("<option value=\"t_campo_stat\" selected>t_campo_stat</option>\n"
                + "<option value=\"t_tp_stat\">t_tp_stat</option>\n", out.toString());
        out = new StringWriter();
        CSRegistroAttivita.writeOptions(s, out, "", true, CSRegistroAttivita.UNLOGGED_TABLES);
        assertEquals("<option value=\"\"></option>\n", out.toString());
        out = new StringWriter();
        CSRegistroAttivita.writeFieldOptions(s, out, "t_tp_stat", "", false, true);
        assertEquals("<option value=\"t_descr_tp_stat\">t_descr_tp_stat</option>\n", out.toString());

        assertTrue(CSRegistroAttivita.unlogTable(s, c.cod_table));
        assertFalse(new CSTable(s, "t_campo_stat").exists);
        assertEquals(3, ((Number) DBUtils.getSingleValue(con, "SELECT stato FROM t_table WHERE cod_table = " + c.cod_table, 1)).intValue());
    }

    @Test
    void campoLoggatoETrovato() throws Exception {
        CSLog.logField(con, 42, codTpStat, "7", "t_descr_tp_stat", "M", "p_mod_tipo_stat", "Vendite", "Acquisti");
        CSLog.logField(con, 42, codTpStat, "7", "t_tabelle", "M", "p_mod_tipo_stat", "t_a", "t_a");
        con.commit();
        Vector rows = CSRegistroAttivita.buildLog(s, params("table_name", "t_tp_stat", "fields", "1",
                "field_name_0", "t_id_tp_stat", "field_value_0", "7", "campo", "t_descr_tp_stat",
                "da_data", giorno(-1), "a_data", giorno(0)));
        assertEquals(1, rows.size());
        Vector row = (Vector) rows.get(0);
        assertEquals(42, ((CSField) row.get(2)).field_value);
        assertEquals("Vendite", ((CSField) row.get(4)).field_value);
        assertEquals("Vendite", ((CSField) row.get(6)).field_value);
        assertEquals("Acquisti", ((CSField) row.get(7)).field_value);
        assertEquals(0, CSRegistroAttivita.buildLog(s, params("table_name", "t_tp_stat", "fields", "1",
                "field_name_0", "t_id_tp_stat", "field_value_0", "7",
                "da_data", giorno(-5), "a_data", giorno(-1))).size());
        assertEquals(0, CSRegistroAttivita.buildLog(s, params("table_name", "t_tp_stat", "fields", "1",
                "field_name_0", "t_id_tp_stat", "field_value_0", "7", "campo", "t_join",
                "da_data", giorno(-1), "a_data", giorno(0))).size());
        // no from-date and no to-date: no bound on either side
        assertEquals(1, CSRegistroAttivita.buildLog(s, params("table_name", "t_tp_stat", "fields", "1",
                "field_name_0", "t_id_tp_stat", "field_value_0", "7", "campo", "t_descr_tp_stat")).size());

        // log_period 'y' and 'm': yearly and monthly tables, which the administrator creates
        String anno = new SimpleDateFormat("yyyy").format(new java.util.Date());
        String mese = new SimpleDateFormat("yyyyMM").format(new java.util.Date());
        for (String t : new String[] {"t_log_" + anno, "t_log_" + mese})
            TestDb.exec(con, "DROP TABLE " + t, "CREATE TABLE " + t + " (data_evento DATE, ora_evento VARCHAR(8),"
                    + " id_operatore INTEGER, nome_entita INTEGER, chiave VARCHAR(250), campo VARCHAR(50),"
                    + " tp_operazione VARCHAR(10), messaggio VARCHAR(50), valore_prec VARCHAR(2000), valore_att VARCHAR(2000))");
        CSLog.logField(con, 42, codTpStat, "7", "t_descr_tp_stat", "M", "p_mod_tipo_stat", "A", "B", "y");
        CSLog.logField(con, 42, codTpStat, "7", "t_descr_tp_stat", "M", "p_mod_tipo_stat", null, "C", "m");
        con.commit();
        rows = CSRegistroAttivita.buildLog(s, params("table_name", "t_tp_stat", "t_log", "t_log_" + anno,
                "da_data", giorno(-1), "a_data", giorno(0)));
        assertEquals(1, rows.size());
        assertEquals("B", ((CSField) ((Vector) rows.get(0)).get(7)).field_value);
        assertEquals("C", DBUtils.getSingleValue(con, "SELECT valore_att FROM t_log_" + mese + " WHERE valore_prec IS NULL", 1));
    }

    @Test
    void chiaveConApostrofo() throws Exception {
        // a second project, whose logged table t_elenco_stat has a text key
        File sub = new File(dir, "elenco");
        sub.mkdirs();
        DizionarioProva.scrivi(sub, "registro2", "t_elenco_stat", true, "*e_id_statistica:1", "e_descr_stat+:1");
        TestDb.csjIni(sub, "[jdbc]", "autocommit=false", "[misc]", "project=registro2");
        CSSession s2 = new CSPrjContext(new File(sub, "csj.ini").getPath()).createSession(42);
        Connection c2 = s2.getConnection();
        // put under log with a code of its own, which leaves the other tests' table codes as they are
        TestDb.exec(c2, "DELETE FROM t_table WHERE cod_table = 900", "DELETE FROM t_elenco_stat WHERE e_id_statistica = 'D''A'",
                "INSERT INTO t_elenco_stat (e_id_statistica, e_descr_stat) VALUES ('D''A', 'Vendite')",
                "INSERT INTO t_table (cod_table, descrizione, nome_tabella, fl_log, nome_vista_sel, campi_intestaz)"
                + " VALUES (900, 'Elenco', 't_elenco_stat', 'y', 'v_elenco_stat', 'e_descr_stat')");
        CSLog.logField(c2, 42, 900, "D'A", "e_descr_stat", "M", "p_mod_elenco_stat", "Vendite", "Acquisti");
        c2.commit();
        Vector rows;
        try {
            rows = CSRegistroAttivita.buildLog(s2, params("table_name", "t_elenco_stat", "fields", "1",
                    "field_name_0", "e_id_statistica", "field_value_0", "D'A"));
        } finally {
            TestDb.exec(c2, "DELETE FROM t_table WHERE cod_table = 900");
        }
        assertEquals(1, rows.size());
        assertEquals("Acquisti", ((CSField) ((Vector) rows.get(0)).get(7)).field_value);
    }

    @Test
    void logDumpEsportaEBuildLogRilegge() throws Exception {
        for (int[] r : new int[][] {{-31, 1}, {-31, 2}, {-30, 3}})
            TestDb.exec(con, "INSERT INTO t_log VALUES (DATEADD(" + r[0] + " DAY TO CURRENT_DATE), '10:00:0" + r[1]
                    + "', 5, " + codTpStat + ", '8', 't_descr_tp_stat', 'M', 'p_mod_tipo_stat', 'v" + r[1] + "', 'w" + r[1] + (r[1] == 3 ? "' || ASCII_CHAR(10) || 'a capo" : "") + "')");
        // the daily run, with the shipped sample csj.ini, exports the day that is [log] giorni old:
        // first 31, then 30
        String sample = new String(LogDump.class.getResourceAsStream("/logdump/csj.ini").readAllBytes());
        File dumpDir = new File(dir, "dump");
        dumpDir.mkdirs();
        for (int giorni = 31; giorni >= 30; giorni--) {
            Files.writeString(new File(dumpDir, "csj.ini").toPath(), sample.replaceAll("url=.*", "url=" + TestDb.URL)
                    .replace("giorni=30", "giorni=" + giorni).replaceAll("rootdir=.*", "rootdir=" + dir));
            LogDump.main(new String[] {"-PH", dumpDir.getPath()});
        }
        assertEquals(0, ((Number) DBUtils.getSingleValue(con,
                "SELECT COUNT(*) FROM t_log WHERE data_evento <= CURRENT_DATE - 30", 1)).intValue());
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -31);
        assertTrue(new File(dir, "t_log/" + codTpStat + "/" + new SimpleDateFormat("yyyy/MM/dd").format(c.getTime()) + ".xml.gz").exists());
        assertEquals("y", DBUtils.getSingleValue(con, "SELECT opt_value FROM cs_option WHERE opt_name = 'esportaLog'", 1));

        Vector rows = CSRegistroAttivita.buildLog(s, params("table_name", "t_tp_stat", "fields", "1",
                "field_name_0", "t_id_tp_stat", "field_value_0", "8", "da_data", giorno(-35), "a_data", giorno(0)));
        assertEquals(3, rows.size());
        assertEquals("w3\na capo", ((CSField) ((Vector) rows.get(0)).get(7)).field_value);
        assertEquals("w2", ((CSField) ((Vector) rows.get(2)).get(7)).field_value);
        Enumeration en = LogDump.cercaLog(s.getContext(), codTpStat, c.getTime(), c.getTime(), "8");
        assertEquals("10:00:01", ((LogDump.Evento) en.nextElement()).ora_evento);
        assertEquals("10:00:02", ((LogDump.Evento) en.nextElement()).ora_evento);
        assertFalse(en.hasMoreElements());
    }
}
