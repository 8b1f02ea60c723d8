package valsavik.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valsavik.generatore.utility.CSUtil;

/**
 * CSReadProperties and CSReadPropertiestmp from their mains on two interface files of the project Demo:
 * a query (anagrafica) and a window (finestre).
 */
class CSReadPropertiesTest {

    @TempDir
    Path tmp;

    @Test
    void writesSqlClassAndAccessScripts() throws Exception {
        Path itf = tmp.resolve("demo/interfaccia");
        Files.createDirectories(itf.resolve("anagrafica"));
        Files.createDirectories(itf.resolve("finestre"));
        Files.writeString(itf.resolve("anagrafica/Anagrafica.txt"), "// clienti\n@PACKAGE_NAME demo.interfaccia.anagrafica\n"
                + "@SELECT id_anag,\n  nome\n@FROM t_anagrafica\n@WHERE stato = 1\n@ORDER_BY nome\n@EVENT p_nuovo\nid_anag, nome\n");
        Files.writeString(itf.resolve("finestre/FrmAnag.txt"), "@PACKAGE_NAME demo.interfaccia.finestre\n"
                + "@LABEL_PACKAGE Gestione Anagrafica\n@FRAME_NAME frmAnag (Anagrafica)\n@FRAME_TYPE F\n"
                + "@JBUTTON btnOk (Conferma) -> frmElenco\n@EVENT btnSalva (Salva) @tipo JButton\n");
        Path ini = tmp.resolve("gen.ini");
        Files.writeString(ini, "[Setup]\nProjectName=Demo\nPrjPath=" + tmp + "\nOutputPath=" + tmp + "\n");
        CSUtil.Set_ini_file(ini.toString());

        CSReadProperties.main(new String[] {"Anagrafica"});
        assertEquals("package demo.interfaccia.anagrafica;\nselect = \"SELECT id_anag,nome \";\nfrom = \"FROM t_anagrafica \";\n"
                + "where = \"WHERE stato = 1 \";\norder_by = \"ORDER BY nome \";\nv = new Vector();\nv.addElement(\"id_anag\");\n"
                + "v.addElement(\"nome\");\nevent_list.put(\"p_nuovo\",v);\n}\n}",
                String.join("\n", Files.readAllLines(itf.resolve("anagrafica/AnagraficaSQL.java")).stream()
                        .map(String::trim).filter(l -> l.matches("package.*|\\w+ = .*|v\\..*|event_list\\..*|}")).toList()));
        assertFalse(Files.exists(itf.resolve("finestre/FrmAnagSQL.java")));

        CSReadPropertiestmp.main(new String[] {"demo.interfaccia.finestre"});
        Path sql = itf.resolve("finestre/sql");
        assertEquals(List.of("DELETE FROM t_jaccess WHERE jaccess_id = 'finestre';", "INSERT INTO t_jaccess "
                + "(id_event,stato,jaccess_id,jaccess_name,dt_cancel) VALUES('',1,'finestre','GestioneAnagrafica',null);"),
                Files.readAllLines(sql.resolve("jaccess.sql")));
        assertEquals("INSERT INTO t_jframe (id_event,stato,jaccess_id,jframe_id,jframe_name,jframe_type,fl_main,dt_cancel) "
                + "VALUES('',1,'finestre','frmAnag','Anagrafica','F','',null);", Files.readAllLines(sql.resolve("jframe.sql")).get(1));
        assertEquals(List.of("'btnOk','Conferma','JBUTTON'", "'btnSalva','Salva','JButton'"),
                Files.readAllLines(sql.resolve("jcomponent.sql")).stream().skip(1)
                        .map(l -> l.replaceAll(".*'frmAnag',(.*),null\\);", "$1")).toList());
        assertEquals(List.of("DELETE FROM t_jlink WHERE jaccess_id = 'finestre';", "INSERT INTO t_jlink (id_event,stato,jaccess_id,"
                + "jframe_id,jcomponent_id,jlink_frame,dt_cancel) VALUES('',1,'finestre','frmAnag','btnOk','frmElenco',null);"),
                Files.readAllLines(sql.resolve("jlink.sql")));

        // a tab pane links to its window
        Files.createDirectories(itf.resolve("schede"));
        Files.writeString(itf.resolve("schede/FrmSchede.txt"), "@PACKAGE_NAME demo.interfaccia.schede\n@LABEL_PACKAGE Schede\n"
                + "@FRAME_NAME frmSchede (Schede)\n@FRAME_TYPE F\n@TAB_PANE tp1 (Uno) -> frmA @tipo JTabbedPane\n");
        CSReadPropertiestmp.main(new String[] {"demo.interfaccia.schede"});
        assertTrue(Files.readAllLines(itf.resolve("schede/sql/jlink.sql")).get(1).endsWith("'schede','frmSchede','tp1','frmA',null);"));
    }
}
