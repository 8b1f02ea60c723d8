package valsavik.utility;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.base.JRBasePrintPage;
import net.sf.jasperreports.engine.base.JRBasePrintText;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.util.JRSaver;
import valsavik.TestDb;
import valsavik.background.TestContextImpl;
import valsavik.reports.GenericDataSource;

class JRUtilsTest {

    @TempDir
    File dir;

    static InputStream jrxml() {
        return JRUtilsTest.class.getResourceAsStream("/valsavik/reports/barcode.jrxml");
    }

    /** The texts of page p that JRUtils numbered, "Pagina n di N". */
    static List<String> pageTexts(JasperPrint jp, int p) {
        List<String> rv = new ArrayList<String>();
        for (Object e : jp.getPages().get(p).getElements())
            if (e instanceof JRPrintText && ((JRPrintText) e).getText().startsWith("Pagina")) rv.add(((JRPrintText) e).getText());
        return rv;
    }

    @Test
    void compileFillAndAppendReportsWithBarcodes() throws Exception {
        CSSession session = new CSPrjContext(TestDb.csjIni(dir, "[path]", "rootdir=" + dir).getPath()).createSession(0);
        TestDb.exec(session.getConnection(), "DELETE FROM t_store_file WHERE chiave = 'ETICHETTE'", "DROP TABLE t_rep_test",
                "CREATE TABLE t_rep_test (codice VARCHAR(20), descr VARCHAR(40))",
                "INSERT INTO t_rep_test VALUES ('100001', 'primo')",
                "INSERT INTO t_rep_test VALUES ('100002', 'secondo')",
                "INSERT INTO t_rep_test VALUES ('200001', 'terzo')",
                "INSERT INTO t_rep_test VALUES ('200002', 'quarto')",
                "INSERT INTO t_rep_test VALUES ('200003', 'quinto')");
        session.getConnection().setAutoCommit(false); // CSFileStore commits itself
        TestContextImpl application = new TestContextImpl(dir);

        // from a file: compileIfStale compiles the .jrxml beside the missing .jasper
        File jasper = new File(dir, "etichette.jasper");
        Files.copy(jrxml(), new File(dir, "etichette.jrxml").toPath(), StandardCopyOption.REPLACE_EXISTING);
        assertEquals(new File(dir, "etichette.jrxml"), JRUtils.compileIfStale(application, jasper));
        assertTrue(jasper.length() > 0);
        JasperPrint jp = JRUtils.fill(jasper.getPath(),
                new GenericDataSource(session, "SELECT codice, descr FROM t_rep_test WHERE codice < '200000' ORDER BY codice"));
        assertEquals(2, jp.getPages().size());
        assertEquals("etichette|||2", jp.getName());
        assertEquals(List.of("Pagina 2 di 2"), pageTexts(jp, 1));

        // from t_store_file, seeded with the .xml beside the jasper and compiled as a stream;
        // appended to the first: numbered per report, booklet sizes in the name
        Files.copy(jrxml(), new File(dir, "etichette.xml").toPath());
        byte[] compiled = JRUtils.compileIfStale(session, application, jasper, "ETICHETTE", 7);
        assertTrue(CSFileStore.esisteRecord(session, CSFileStore.XML_REPORT, "ETICHETTE"));
        assertArrayEquals(compiled, CSFileStore.getFileAsStream(session, CSFileStore.JASPER_REPORT, "ETICHETTE"));
        JasperPrint total = JRUtils.appendReport(jp, compiled,
                new GenericDataSource(session, "SELECT codice, descr FROM t_rep_test WHERE codice > '200000' ORDER BY codice"));
        assertSame(jp, total);
        assertEquals(5, total.getPages().size());
        assertEquals("etichette|||2;3", total.getName());
        assertEquals(List.of("Pagina 1 di 3"), pageTexts(total, 2));
        assertEquals(List.of("Pagina 3 di 3"), pageTexts(total, 4));

        // the old helper's barcode expression draws through JRBarcode2: page 4 holds 200002 in Int2of5,
        // also once the filled report has travelled serialized (as to the applet)
        ByteArrayOutputStream ser = new ByteArrayOutputStream();
        JRSaver.saveObject(total, ser);
        JasperPrint copy = (JasperPrint) JRLoader.loadObject(new ByteArrayInputStream(ser.toByteArray()));
        java.awt.Image page = JasperPrintManager.printPageToImage(copy, 3, 3f);
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(page.getWidth(null), page.getHeight(null),
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        img.getGraphics().drawImage(page, 0, 0, null);
        com.google.zxing.Result bc = BarcodeTest.decode(img);
        assertEquals("ITF 200002", bc.getBarcodeFormat() + " " + bc.getText());
        session.close();
    }

    static JasperPrint printed(String name, int pages) {
        JasperPrint jp = new JasperPrint();
        jp.setName(name);
        for (int i = 0; i < pages; i++) {
            JRBasePrintPage page = new JRBasePrintPage();
            JRBasePrintText t = new JRBasePrintText(jp.getDefaultStyleProvider());
            t.setText("PAGINA");
            page.addElement(t);
            jp.addPage(page);
        }
        return jp;
    }

    @Test
    void bookletNameAndPageNumbers() throws Exception {
        // a report filled without JRUtils has no "|||" yet: its own 3 pages come first in the name
        JasperPrint r = printed("R", 3);
        JRUtils.appendReport(r, printed("S", 2), "Pag.", "of");
        assertEquals("R|||3;2", r.getName());
        assertEquals(5, r.getPages().size());
        assertEquals("Pag. 2 of 2", ((JRPrintText) r.getPages().get(4).getElements().get(0)).getText());
        assertEquals("PAGINA", ((JRPrintText) r.getPages().get(0).getElements().get(0)).getText());
        JRUtils.appendReport(r, printed("T", 1));
        assertEquals("R|||3;2;1", r.getName());
        // alone, a report gets its own size; without booklets the name stays
        assertEquals("T|||1", JRUtils.appendReport(null, printed("T", 1)).getName());
        assertEquals("T", JRUtils.appendReport(null, printed("T", 1), "Pagina", "di", false).getName());
    }

    @Test
    void barcodeRewriteIsSkippedOnlyByFalse() throws Exception {
        String xml = new String(jrxml().readAllBytes(), "UTF-8");
        TestContextImpl application = new TestContextImpl(dir);
        for (String value : new String[] {"false", "no"}) {
            byte[] b = xml.replace("<queryString>", "<property name=\"zcs.barcode\" value=\"" + value + "\"/><queryString>").getBytes("UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (value.equals("false")) // the old helper's class is not there to compile against
                assertThrows(JRException.class, () -> JRUtils.compila(application, new ByteArrayInputStream(b), out));
            else
                JRUtils.compila(application, new ByteArrayInputStream(b), out);
        }
    }

    @Test
    void storedTemplateIsRecompiledOnlyWhenNewer() throws Exception {
        CSSession session = new CSPrjContext(TestDb.csjIni(dir, "[path]", "rootdir=" + dir).getPath()).createSession(0);
        TestDb.exec(session.getConnection(), "DELETE FROM t_store_file WHERE chiave = 'STALE'");
        session.getConnection().setAutoCommit(false);
        TestContextImpl application = new TestContextImpl(dir);
        File jasper = new File(dir, "stale.jasper");
        Files.copy(jrxml(), new File(dir, "stale.xml").toPath());
        byte[] first = JRUtils.compileIfStale(session, application, jasper, "STALE", 1);
        assertEquals("etichette", ((JasperReport) JRLoader.loadObject(new ByteArrayInputStream(first))).getName());
        // the stored template changes, but is not newer than the stored jasper: kept as it is
        byte[] xml2 = new String(jrxml().readAllBytes(), "UTF-8").replace("name=\"etichette\"", "name=\"etichette2\"").getBytes("UTF-8");
        CSFileStore.putFile(session, new ByteArrayInputStream(xml2), CSFileStore.XML_REPORT, "STALE");
        TestDb.exec(session.getConnection(), "UPDATE t_store_file SET ora_store = '00:00' WHERE chiave = 'STALE' AND id_tabella = 1");
        assertArrayEquals(first, JRUtils.compileIfStale(session, application, jasper, "STALE", 1));
        // a day newer: compiled again from the store
        TestDb.exec(session.getConnection(), "UPDATE t_store_file SET dt_store = DATEADD(1 DAY TO CURRENT_DATE) WHERE chiave = 'STALE' AND id_tabella = 1");
        byte[] second = JRUtils.compileIfStale(session, application, jasper, "STALE", 1);
        assertEquals("etichette2", ((JasperReport) JRLoader.loadObject(new ByteArrayInputStream(second))).getName());
        session.close();
    }
}
