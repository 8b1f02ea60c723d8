package valsavik.generatore;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valsavik.generatore.utility.Infoddele;
import valsavik.utility.CSUtility;

/**
 * The model generator run from its main on a tiny dictionary: the entity Cliente (process
 * Anagrafica, table t_anagrafica: id_anag key, nome, stato), the event Nuovo (message p_nuovo:
 * id_anag, nome) and the operation op_set, in one ELH chart.
 */
class CoreTest {

    @TempDir
    Path tmp;

    /** A dBase table as the Dd*dbf readers see it: header, fixed length rows, end mark 0x1A. */
    static void dbf(Path f, int header, int len, String[]... rows) throws Exception {
        byte[] b = new byte[header + len * rows.length + 1];
        Arrays.fill(b, header, b.length - 1, (byte) ' ');
        for (int r = 0; r < rows.length; r++)
            for (int i = 0; i < rows[r].length; i += 2) {
                byte[] v = rows[r][i + 1].getBytes(ISO_8859_1);
                System.arraycopy(v, 0, b, header + r * len + Integer.parseInt(rows[r][i]), v.length);
            }
        b[b.length - 1] = 0x1A;
        Files.write(f, b);
    }

    /** An ELH node block (type, position, name) and a link block. */
    static String node(char t, int x, int y, String name) {
        return t + ",\"n\"\n" + x + "," + y + "\nt\n\"" + name + "\"\na\na\na\n";
    }

    static String link(int x1, int y1, int x2, int y2) {
        return "\"DL\"\nt\n" + x1 + "," + y1 + "," + x2 + "," + y2 + "\na\na\na\na\na\na\n";
    }

    @Test
    void generatesModelThatCompilesAndDictionaryThatReadsBack() throws Exception {
        Path prj = Files.createDirectories(tmp.resolve("prj")), out = tmp.resolve("out");
        dbf(prj.resolve("DD.DBF"), 577, 961,
                new String[] {"1", "Cliente", "33", "Entity", "67", "Record", "85", "Anagrafica"},
                new String[] {"1", "Nuovo", "33", "Event", "85", "MSG_NUOVO"},
                new String[] {"1", "op_set", "33", "Operation"});
        dbf(prj.resolve("DDREC.DBF"), 353, 479,
                new String[] {"1", "Anagrafica", "33", "Record", "51", "t_anagrafica"},
                new String[] {"1", "MSG_NUOVO", "33", "Control Table", "51", "p_nuovo"});
        dbf(prj.resolve("DDRECELE.DBF"), 385, 153,
                new String[] {"1", "Anagrafica", "33", "id_anag", "71", "Y1", "75", "Record"},
                new String[] {"1", "Anagrafica", "33", "nota", "72", "2", "75", "Record"},
                new String[] {"1", "Anagrafica", "33", "nome", "72", "3", "75", "Record"},
                new String[] {"1", "Anagrafica", "33", "stato", "72", "4", "75", "Record"},
                new String[] {"1", "MSG_NUOVO", "33", "id_anag", "72", "1", "75", "Control Table"},
                new String[] {"1", "MSG_NUOVO", "33", "nome", "72", "2", "75", "Control Table"},
                new String[] {"1", "MSG_NUOVO", "33", "nota", "72", "3", "75", "Control Table"});
        dbf(prj.resolve("DDELE.DBF"), 513, 805,
                new String[] {"1", "id_anag", "33", "Element", "51", "10", "59", "INTEGER", "639", "Codice"},
                new String[] {"1", "nome", "33", "Element", "51", "30", "59", "VARCHAR", "639", "Nome"},
                new String[] {"1", "stato", "33", "Element", "51", "5", "59", "SMALLINT", "639", "Stato"},
                // a type the generator does not map: the field is left out, which leaves a gap in the positions
                new String[] {"1", "nota", "33", "Element", "51", "10", "59", "GEOMETRY", "639", "Nota"});
        dbf(prj.resolve("DDCHRT.DBF"), 321, 415, new String[] {"1", "Anagrafica", "33", "elh", "51", "ANAG.ELH"});
        dbf(prj.resolve("DDCHRTDD.DBF"), 161, 101,
                new String[] {"1", "Anagrafica", "33", "elh", "51", "Cliente", "83", "Entity"},
                new String[] {"1", "Anagrafica", "33", "elh", "51", "Nuovo", "83", "Event"});
        Files.writeString(prj.resolve("ANAG.ELH"), "h\n".repeat(10) + node('1', 100, 10, "Cliente")
                + node('3', 100, 50, "Nuovo") + node('6', 100, 90, "op_set")
                + link(100, 10, 100, 50) + link(100, 50, 100, 90));
        Files.writeString(prj.resolve("OP_SET.TXT"), "@assign_sv\n@set stato = 1\n@set nome=\"x\"\n#begin\n/*JAVA_BEGIN\n"
                + "\t\tprocess.nome = namemsg.nome.trim();\nJAVA_END*/\n#end\n");
        Path ini = tmp.resolve("gen.ini");
        Files.writeString(ini, "[Setup]\nProjectName=Demo\nOutputPath=" + out + "\n[Log]\nPath=" + tmp.resolve("msg.log") + "\n");

        PrintStream stdout = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            assertTimeoutPreemptively(Duration.ofMinutes(1),
                    () -> Core.main(new String[] {ini.toString(), prj.toString(), out.toString(), "demo", out.toString()}));
        } finally {
            System.setOut(stdout);
        }
        assertFalse(log.toString().contains("manca #end"), log.toString());
        // the message structure file: is_struct_msg leaves its stream in out for the caller
        Core core = new Core(prj + "/", out + "/", "demo");
        assertFalse(core.is_struct_msg(null));
        core.out.writeObject("p_nuovo");
        core.out.close();
        assertTrue(Files.size(prj.resolve("dependence/Msg.dat")) > 4);

        Path modello = out.resolve("demo/modello");
        String op = Files.readString(modello.resolve("op_set.java"));
        assertTrue(op.contains("process.nome = namemsg.nome;") && op.contains("process.stato = 1;") && op.contains("process.nome = \"x\";")
                && op.contains("process.nome = namemsg.nome.trim();"), op);
        List<String> args = new ArrayList<>(List.of("-d", tmp.resolve("classes").toString(), "-cp", System.getProperty("java.class.path")));
        for (String n : new String[] {"Anagrafica", "p_nuovo", "op_set", "ListDdele"})
            args.add(modello.resolve(n + ".java").toString());
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));

        try (URLClassLoader res = new URLClassLoader(new URL[] {out.toUri().toURL()}, getClass().getClassLoader())) {
            Infoddele nome = CSUtility.getFieldInfo(res, "demo", "T.NOME");
            assertEquals("Nome 30 15", nome.label + " " + nome.ele_length + " " + nome.ele_type);
            assertTrue(CSUtility.getFieldInfo(res, "demo", "id_anag").is_key);
            Vector<?> v = CSUtility.getDdreceleVector(res, "demo", "T_ANAGRAFICA");
            assertEquals("[id_anag, nota, nome, stato]", v.stream().map(e -> ((Ddrecele) e).element_id).toList().toString());
        }
    }
}
