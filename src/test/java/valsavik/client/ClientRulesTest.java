package valsavik.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Timer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.print.PrintServiceLookup;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import webapp.ServerPages;

/** The client's rules: printer bindings, zip unpacking, FCR rename, the signature upload timer. */
class ClientRulesTest {

	@TempDir
	Path home;
	@TempDir
	Path sito;
	String userHome;
	HttpServer server;
	URL codeBase;

	@BeforeEach
	void start() throws Exception {
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		server = ServerPages.start(sito.toFile(), 0);
		codeBase = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/app/applet/");
	}

	@AfterEach
	void stop() {
		server.stop(0);
		System.setProperty("user.home", userHome);
	}

	@Test
	void printerBindings() throws Exception {
		String def = PrintServiceLookup.lookupDefaultPrintService().getName();
		// a binding to a printer that is gone goes back to the default printer
		File f = home.resolve("ClientPrint/stampanti_127.0.0.1_" + codeBase.getPort() + ".properties").toFile();
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), "b=stampante_sparita\n".getBytes());
		assertEquals(def, ClientPrint.getPrinter(codeBase, "b").getName());
		assertEquals(def, ClientPrint.getPrinter(codeBase, "a").getName());
		assertEquals("a=" + def + "|b=" + def, ClientPrint.getPrinterBindings(codeBase));
		// each server has its own bindings
		assertEquals("", ClientPrint.getPrinterBindings(new URL("http://127.0.0.1:1/app/applet/")));
		ClientPrint.removePrinterBinding("a", codeBase);
		ClientPrint.removePrinterBinding("nessuno", codeBase);
		assertEquals("b=" + def, ClientPrint.getPrinterBindings(codeBase));
	}

	@Test
	void workerQuitsWhenAJobAsksIt() throws Exception {
		Worker w = new Worker();
		w.start();
		w.schedule(w::quitWhenDone);
		w.join(2000);
		assertFalse(w.isAlive());
	}

	@Test
	void zipUnpacksIntoItsFolder() throws Exception {
		Files.createDirectories(sito.resolve("invioFile"));
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(sito.resolve("invioFile/p.zip").toFile()))) {
			zos.putNextEntry(new ZipEntry("vuota/"));
			zos.putNextEntry(new ZipEntry("a/b/c.txt"));
			zos.write("c".getBytes());
		}
		ClientRunner.getClientFiles(codeBase, "../common/invioFile.jsp", "p.zip", "dest");
		assertEquals("c", new String(Files.readAllBytes(home.resolve("dest/a/b/c.txt"))));
		assertTrue(Files.isDirectory(home.resolve("dest/vuota")));
		Path abs = sito.resolve("altrove");
		ClientRunner.getClientFiles(codeBase, "../common/invioFile.jsp", "p.zip", abs.toString());
		assertTrue(Files.exists(abs.resolve("a/b/c.txt")));
		// a zip that the server does not have leaves nothing
		ClientRunner.getClientFiles(codeBase, "../common/invioFile.jsp", "manca.zip", "niente");
		assertFalse(Files.exists(home.resolve("niente")));
	}

	@Test
	void fcrBackupGoesBackToTheInstrumentFolder() throws Exception {
		Path backup = Files.createDirectories(home.resolve("strumento/backup"));
		Files.write(backup.resolve("FCR1217122026143715"), "r".getBytes());
		Files.write(backup.resolve("FCR12"), "x".getBytes());
		ClientRunner.renameFcrFile("strumento/backup/FCR1217122026143715");
		ClientRunner.renameFcrFile(backup.resolve("FCR12").toString());
		assertEquals("r", new String(Files.readAllBytes(home.resolve("strumento/FCR12"))));
		assertFalse(Files.exists(backup.resolve("FCR1217122026143715")));
		assertTrue(Files.exists(backup.resolve("FCR12")));
	}

	@Test
	void uploadTimer() throws Exception {
		Path dir = Files.createDirectories(home.resolve("SignatureGraphometric"));
		Files.write(dir.resolve("f1.pdf"), "f1".getBytes());
		// an upload page that does not answer keeps the file
		SignatureGraphometric task = new SignatureGraphometric();
		task.setCodeBase(new URL("http://127.0.0.1:1/app/applet/"));
		task.setUploadServlet("../common/firma.jsp");
		task.setPathFolder(dir.toString());
		task.run();
		assertTrue(Files.exists(dir.resolve("f1.pdf")));

		task = new SignatureGraphometric();
		task.setCodeBase(codeBase);
		task.setUploadServlet("../common/firma.jsp");
		task.setPathFolder(dir.toString());
		Timer timer = new Timer(true);
		timer.schedule(task, 0, 100);
		for (int i = 0; i < 50 && Files.exists(dir.resolve("f1.pdf")); i++)
			Thread.sleep(100);
		assertEquals("f1", new String(Files.readAllBytes(sito.resolve("firma/f1.pdf"))));
		assertFalse(Files.exists(dir.resolve("f1.pdf")));
		// without its folder the timer stops
		Files.delete(dir);
		Thread.sleep(500);
		assertFalse(task.cancel());
		timer.cancel();
	}
}
