package valsavik.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rules of CSFile and CSBufferedWriter. */
class CSFileTest {

    @TempDir
    File dir;

    private File touch(File d, String name) throws Exception {
        File f = new File(d, name);
        Files.writeString(f.toPath(), name);
        return f;
    }

    @Test
    void listsAndNames() throws Exception {
        touch(dir, "a.txt");
        touch(dir, "b.b.txt");
        touch(dir, "c.txt.bak");
        new File(dir, "sub").mkdir();
        touch(new File(dir, "sub"), "d.txt");
        CSFile f = new CSFile(dir.getPath());
        assertEquals(List.of("a.txt"), f.getTypeFiles("txt"));
        assertEquals(4, f.getTypeFiles("*").size());
        assertEquals(3, f.getTypeFiles(".txt", dir.getPath()).size());
        assertEquals(1, f.ReadTypeFiles("txt").size());
        assertEquals("tar.gz", f.getOnlyExt("a.tar.gz"));
        assertEquals("nome", CSFile.getOnlyName("c:\\dir\\nome.txt"));
        assertEquals("senza", CSFile.getOnlyName("senza"));

        f.DeleteAllFiles(); // files go, a folder with files stays
        assertEquals(List.of("sub"), List.of(dir.list()));
        new CSFile(new File(dir, "sub/d.txt").getPath()).DeleteAllFiles(); // a plain file: nothing
        assertTrue(new File(dir, "sub/d.txt").exists());
    }

    /** SearchFile(pathdir, ...) gave this folder's path joined to the name. */
    @Test
    void searchFileInAnotherFolder() throws Exception {
        File other = new File(dir, "altra");
        other.mkdir();
        File target = touch(other, "Dati.csv");
        CSFile here = new CSFile(new File(dir, "qui").getPath());
        CSFile found = here.SearchFile(other.getPath(), "dati.CSV");
        assertEquals(new File(other, "dati.CSV").getPath(), found.getPath());
        assertTrue(target.exists());
        assertEquals(new File(other, "Dati.csv").getPath(), here.SearchFile(other.getPath(), "Dati.csv", "csv").getPath());
        assertNull(here.SearchFile(other.getPath(), "Dati.csv", "txt"));
        assertNull(here.SearchFile(other.getPath(), "x.csv"));
        assertEquals(new File(other, "Dati.csv").getPath(), new CSFile(other.getPath()).SearchFile("Dati.csv").getPath());
    }

    @Test
    void bufferedWriterWritesLines() throws Exception {
        StringWriter out = new StringWriter();
        CSBufferedWriter w = new CSBufferedWriter(out);
        w.writeln("uno");
        w.writeln();
        w.println("tre");
        String nl = System.lineSeparator();
        assertEquals("uno" + nl + nl + "tre" + nl, out.toString()); // each line flushed
        File f = new File(dir, "w.txt");
        CSBufferedWriter fw = new CSBufferedWriter(f.getPath());
        fw.writeln("riga");
        assertEquals("riga" + nl, Files.readString(f.toPath()));
        fw.close();
    }
}
