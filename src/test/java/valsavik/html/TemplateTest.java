package valsavik.html;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Templates, blocks, mail merge and page search. */
class TemplateTest {

    @TempDir
    File dir;

    @Test
    void htmlTemplateSendsSectionBySection() throws Exception {
        File f = new File(dir, "page.html");
        Files.writeString(f.toPath(), "<html>head<!--ROW-->row {n}<!--/ROW-->mid\n<!--END-->x\ny<!--/END-->tail\n");
        CSHtmlTemplate t = new CSHtmlTemplate(f.getPath());
        StringWriter out = new StringWriter();
        PrintWriter pw = new PrintWriter(out);
        assertEquals("row {n}\n", t.send(pw, "ROW"));
        assertEquals("x\ny\n", t.send(pw, "END"));
        assertNull(t.send(pw, ""));
        pw.flush();
        assertEquals("<html>head\nmid\ntail\n", out.toString().replace("\r", ""));
        // a missing section prints the rest and closes; a missing file gives null
        CSHtmlTemplate t2 = new CSHtmlTemplate(f.getPath());
        assertNull(t2.send(pw, "NONE"));
        assertNull(new CSHtmlTemplate(new File(dir, "nofile").getPath()).send(pw, "ROW"));
    }

    @Test
    void blockAndReplace() {
        String doc = "a#BLOCK_X#<#VALUE_A#|#VALUE5R_B#|#VALUE3L_B#>#ENDBLOCK_X#z";
        Block b = Block.getBlock(doc, "X");
        assertEquals("<#VALUE_A#|#VALUE5R_B#|#VALUE3L_B#>", b.content);
        assertEquals("a", doc.substring(0, b.start));
        assertEquals("z", doc.substring(b.end));
        assertNull(Block.getBlock(doc, "Y"));
        assertThrows(RuntimeException.class, () -> Block.getBlock("#BLOCK_Y# open", "Y"));

        String s = Block.replace(b.content, "A", "12");
        assertEquals("<12|#VALUE5R_B#|#VALUE3L_B#>", s);
        s = Block.replace(s, "B", "12");
        assertEquals("<12|   12|#VALUE3L_B#>", s);
        assertEquals("<12|   12|123>", Block.replace(s, "B", "123456"));
        assertEquals("x#VALUE4R_B#", Block.replace("x#VALUE4R_B#", "C", "1"));

        DelimSet ds = new DelimSet("/_", "_/");
        String own = "/_BLOCK_Y_/[/_VALUE_A_/]/_ENDBLOCK_Y_/";
        assertEquals("[7]", Block.replace(Block.getBlock(own, "Y", ds).content, "A", "7", ds));
    }

    /** A sized placeholder of another id altered the value of a later one. */
    @Test
    void replaceKeepsValueForLaterPlaceholder() {
        assertEquals("#VALUE2R_X#=123456", Block.replace("#VALUE2R_X#=#VALUE_A#", "A", "123456"));
        assertEquals("#VALUE3L_X#[  42]", Block.replace("#VALUE3L_X#[#VALUE4R_A#]", "A", "42"));
    }

    @Test
    void mailMergeOverTables() throws Exception {
        Hashtable<String, Object> sources = new Hashtable<>();
        sources.put("P", CSMailMerge.createTable(new String[][] {{"Anna ", "Roma"}, {"Bruno", "Pisa"}}));
        sources.put("Q", CSMailMerge.createTable(new String[][] {{"only"}}));
        String templ = "{VALUE_P:0} of {VALUE_P:1}, {VALUE_Q:0}\n{NEXT_P}{NEXT_Q}{VALUE_P:0}/{VALUE_Q:0}/\n"
                + "{NEXT_P}[{VALUE_P:0}]{HOME_P}{VALUE_P:1}\n";
        StringWriter out = new StringWriter();
        CSMailMerge.process(new StringReader(templ), out, sources, new DelimSet("{", "}"));
        String nl = System.lineSeparator();
        assertEquals("Anna of Roma, only" + nl + "Bruno//" + nl + "[]Roma" + nl, out.toString());

        CSMailMerge mm = new CSMailMerge(new StringReader("{VALUE_Z:0}"), new StringWriter(), sources, new DelimSet("{", "}"));
        assertThrows(RuntimeException.class, mm::process);
        CSMailMerge open = new CSMailMerge(new StringReader("{NEXT_P"), new StringWriter(), sources, new DelimSet("{", "}"));
        assertThrows(RuntimeException.class, open::process);
    }

    private static HTMLSearch search(String page, String... words) throws Exception {
        HTMLSearch hs = new HTMLSearch("p.html", words);
        hs.search(new BufferedReader(new StringReader(page)));
        return hs;
    }

    @Test
    void htmlSearchRanksTitleAndBeginning() throws Exception {
        String page = "<html><head><TITLE>Il <b>Lago</b></TITLE><style>lago{}</style></head>"
                + "<body class='x'>Lago di Como<!-- lago --><script>var lago;</script>, lago e LAGO.</body>lago</html>";
        HTMLSearch hs = search(page, "lago", "como");
        assertEquals("Il Lago", hs.title.toString());
        assertEquals("Lago di Como, lago e LAGO.", hs.beginning.toString());
        assertEquals(5, hs.ranking); // the title's word counts too
        assertEquals(5, search(page, "LAGO", "Como").ranking);
        HTMLSearch many = search("<title>t</title><body>aaa" + "x".repeat(400) + "</body>", "aa");
        assertEquals(2, many.ranking);
        assertEquals(300, many.beginning.length());
    }

    /** With short words the markers were matched on their first letters only. */
    @Test
    void htmlSearchShortWordsKeepWholeMarkers() throws Exception {
        HTMLSearch hs = search("<title>t x</title><body>x <b>y</b> x<sc>z</body>x", "x");
        assertEquals("t x", hs.title.toString());
        assertEquals("x y xz", hs.beginning.toString());
        assertEquals(3, hs.ranking);
    }
}
