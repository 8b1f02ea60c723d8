package valsavik.modello;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import valsavik.TestDb;
import valsavik.generatore.utility.CSJsdEventException;
import valsavik.utility.CSPrjContext;
import valsavik.utility.CSSession;
import valsavik.utility.DinamicMsg;

/** The valsavik.modello messages, with sendMsg(session) and sendMsg(), and DinamicMsg. */
class MessaggiModelloTest {

    @TempDir
    static File dir;
    static CSSession s;
    static Connection check;

    @BeforeAll
    static void setUp() throws Exception {
        // a program's start: the context from csj.ini (also for the messages sent without a session)
        CSPrjContext ctxt = new CSPrjContext(TestDb.csjIni(dir).getPath());
        s = ctxt.createSession(7);
        check = TestDb.connect();
        TestDb.exec(check, "DELETE FROM t_table WHERE cod_table > 100", "DELETE FROM t_campo_log WHERE c_id_campo > 100",
                "DELETE FROM t_tp_stat WHERE t_id_tp_stat > 100", "DELETE FROM t_elenco_stat WHERE e_id_statistica LIKE 'Z%'",
                "DELETE FROM t_campo_stat WHERE c_id_campo > 100");
    }

    @AfterAll
    static void tearDown() throws Exception {
        check.close();
        s.close();
    }

    static void invia(Object msg, boolean sessione) throws Exception {
        try {
            if (sessione) msg.getClass().getMethod("sendMsg", CSSession.class).invoke(msg, s);
            else msg.getClass().getMethod("sendMsg").invoke(msg);
        } catch (InvocationTargetException ex) {
            throw (Exception) ex.getCause();
        }
    }

    /** stato, then the named column, of the row where the condition holds. */
    static String riga(String table, String where, String column) throws Exception {
        try (Statement st = check.createStatement();
             ResultSet rs = st.executeQuery("SELECT stato, " + column + ", dt_cancel FROM " + table + " WHERE " + where)) {
            assertTrue(rs.next(), table + " " + where);
            return rs.getShort(1) + ":" + rs.getString(2) + (rs.getDate(3) == null ? "" : ":cancellato");
        }
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void famiglieDefModCan(boolean sessione) throws Exception {
        short k = (short) (sessione ? 101 : 102);
        String e = sessione ? "Z1" : "Z2";

        p_def_table dt = new p_def_table();
        dt.cod_table = k; dt.nome_tabella = "t_prova"; dt.descrizione = "Prova"; dt.fl_log = "y";
        invia(dt, sessione);
        assertEquals("1:Prova", riga("t_table", "cod_table = " + k, "descrizione"));
        assertThrows(CSJsdEventException.class, () -> invia(dt, sessione));
        p_mod_table mt = new p_mod_table();
        mt.cod_table = k; mt.nome_tabella = "t_prova"; mt.descrizione = "Prova 2";
        invia(mt, sessione);
        assertEquals("2:Prova 2", riga("t_table", "cod_table = " + k, "descrizione"));
        p_can_table ct = new p_can_table();
        ct.cod_table = k;
        invia(ct, sessione);
        assertEquals("3:Prova 2:cancellato", riga("t_table", "cod_table = " + k, "descrizione"));
        assertThrows(CSJsdEventException.class, () -> invia(mt, sessione));

        p_def_campo_log dc = new p_def_campo_log();
        dc.c_id_campo = k; dc.cod_table = k; dc.c_nome_campo = "descr"; dc.c_ordine = 1;
        invia(dc, sessione);
        assertEquals("1:descr", riga("t_campo_log", "c_id_campo = " + k, "c_nome_campo"));
        p_mod_campo_log mc = new p_mod_campo_log();
        mc.c_id_campo = k; mc.c_nome_campo = "descr2";
        invia(mc, sessione);
        assertEquals("2:descr2", riga("t_campo_log", "c_id_campo = " + k, "c_nome_campo"));
        p_can_campo_log cc = new p_can_campo_log();
        cc.c_id_campo = k;
        invia(cc, sessione);
        assertEquals("3:descr2:cancellato", riga("t_campo_log", "c_id_campo = " + k, "c_nome_campo"));

        p_def_tipo_stat dts = new p_def_tipo_stat();
        dts.t_id_tp_stat = k; dts.t_descr_tp_stat = "Vendite"; dts.t_tabelle = "t_a";
        invia(dts, sessione);
        assertEquals("1:Vendite", riga("t_tp_stat", "t_id_tp_stat = " + k, "t_descr_tp_stat"));
        p_mod_tipo_stat mts = new p_mod_tipo_stat();
        mts.t_id_tp_stat = k; mts.t_descr_tp_stat = "Acquisti";
        invia(mts, sessione);
        assertEquals("2:Acquisti", riga("t_tp_stat", "t_id_tp_stat = " + k, "t_descr_tp_stat"));

        p_def_elenco_stat de = new p_def_elenco_stat();
        de.e_id_statistica = e; de.t_id_tp_stat = k; de.e_descr_stat = "Elenco";
        invia(de, sessione);
        assertEquals("1:Elenco", riga("t_elenco_stat", "e_id_statistica = '" + e + "'", "e_descr_stat"));
        p_mod_elenco_stat me = new p_mod_elenco_stat();
        me.e_id_statistica = e; me.e_descr_stat = "Elenco 2";
        invia(me, sessione);
        assertEquals("2:Elenco 2", riga("t_elenco_stat", "e_id_statistica = '" + e + "'", "e_descr_stat"));
        p_mod_cond_agg ma = new p_mod_cond_agg();
        ma.e_id_statistica = e; ma.e_condizioni = "a > 1";
        invia(ma, sessione);
        assertEquals("4:a > 1", riga("t_elenco_stat", "e_id_statistica = '" + e + "'", "e_condizioni"));

        p_def_campo_stat dcs = new p_def_campo_stat();
        dcs.c_id_campo = k; dcs.e_id_statistica = e; dcs.c_nome_campo = "importo"; dcs.c_lunghezza = 10;
        invia(dcs, sessione);
        assertEquals("1:importo", riga("t_campo_stat", "c_id_campo = " + k, "c_nome_campo"));
        p_mod_campo_stat mcs = new p_mod_campo_stat();
        mcs.c_id_campo = k; mcs.e_id_statistica = e; mcs.c_nome_campo = "totale";
        invia(mcs, sessione);
        assertEquals("2:totale", riga("t_campo_stat", "c_id_campo = " + k, "c_nome_campo"));
        p_can_campo_stat ccs = new p_can_campo_stat();
        ccs.c_id_campo = k;
        invia(ccs, sessione);
        assertEquals("3:totale:cancellato", riga("t_campo_stat", "c_id_campo = " + k, "c_nome_campo"));

        p_can_elenco_stat ce = new p_can_elenco_stat();
        ce.e_id_statistica = e;
        invia(ce, sessione);
        assertEquals("3:a > 1:cancellato", riga("t_elenco_stat", "e_id_statistica = '" + e + "'", "e_condizioni"));
        p_can_tipo_stat cts = new p_can_tipo_stat();
        cts.t_id_tp_stat = k;
        invia(cts, sessione);
        assertEquals("3:Acquisti:cancellato", riga("t_tp_stat", "t_id_tp_stat = " + k, "t_descr_tp_stat"));
    }

    @Test
    void dinamicMsg() throws Exception {
        Vector campi = new Vector(java.util.List.of("COD_TABLE", "nome_tabella", "descrizione"));
        assertTrue(DinamicMsg.dinamicMsg(s, "valsavik.modello.p_def_table", campi, new Vector(java.util.List.of("103", "t_d", "Dinamica"))));
        assertEquals("1:Dinamica", riga("t_table", "cod_table = 103", "descrizione"));
        // the process refuses a second definition: false from dinamicMsg, the exception from sendMsg
        assertFalse(DinamicMsg.dinamicMsg(s, "valsavik.modello.p_def_table", campi, new Vector(java.util.List.of("103", "t_d", "Altra"))));
        // without a session (connection of CSFintoServerSelect)
        assertTrue(DinamicMsg.dinamicMsg("valsavik.modello.p_def_table", campi, new Vector(java.util.List.of("105", "t_e", "Senza"))));
        assertEquals("1:Senza", riga("t_table", "cod_table = 105", "descrizione"));
        DinamicMsg dm = new DinamicMsg("valsavik.modello.p_def_table").populateFields(Map.of("Cod_Table", "104", "descrizione", "Mappa"));
        dm.sendMsg(s);
        assertEquals("1:Mappa", riga("t_table", "cod_table = 104", "descrizione"));
        assertThrows(CSJsdEventException.class, () -> dm.sendMsg(s));
        TestDb.exec(check, "DELETE FROM t_table WHERE cod_table IN (103, 104, 105)");
    }
}
