package valsavik.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.print.PrintServiceLookup;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import webapp.ServerPages;

/**
 * The applet as a page drives it: the example host (browser.AppletHost) runs the page script
 * src/test/resources/applet/pagina.txt against the server-pages stand-in, the analyser driver
 * stand-in and the cups-pdf printer (.ci/setup starts CUPS, and Xvfb on the display that surefire
 * hands on).
 */
class MainAppletTest {

	static String read(Path p) throws Exception {
		return new String(Files.readAllBytes(p));
	}

	static void waitFor(BooleanSupplier cond) throws Exception {
		for (int i = 0; i < 120 && !cond.getAsBoolean(); i++)
			Thread.sleep(500);
	}

	static void copyTree(Path from, Path to) throws Exception {
		try (Stream<Path> s = Files.walk(from)) {
			for (Path p : (Iterable<Path>) s::iterator) {
				Path dest = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(dest);
				else
					Files.copy(p, dest, StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
	}

	static long pdfs(File dir, String name) {
		return Arrays.stream(dir.list()).filter(n -> n.contains(name)).count();
	}

	@Test
	void pageDrivesTheApplet(@TempDir Path tmp) throws Exception {
		copyTree(Paths.get(getClass().getResource("/applet").toURI()), tmp);
		Path sito = tmp.resolve("sito"), client = tmp.resolve("client");
		Path analizzatore = Files.createDirectories(client.resolve("analizzatore"));
		Files.copy(Paths.get("stubs/analyser/driver.sh"), analizzatore.resolve("driver.sh"), StandardCopyOption.COPY_ATTRIBUTES);

		String out = Files.readAllLines(Paths.get("/etc/cups/cups-pdf.conf")).stream().filter(l -> l.startsWith("Out "))
				.findFirst().get().substring(4).trim().replace("${HOME}", System.getProperty("user.home"));
		File pdfDir = new File(out);
		pdfDir.mkdirs();
		long id1 = pdfs(pdfDir, "documento_id1"), id2 = pdfs(pdfDir, "documento_id2");

		HttpServer server = ServerPages.start(sito.toFile(), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Duser.home=" + client, "-cp", System.getProperty("java.class.path"), "browser.AppletHost",
				base + "applet/", base + "pagina.html", "../pagina.txt", "bgcolor=ffffff",
				"downloadServlet=../common/invioFile.jsp", "uploadServletSignatureGraphometric=../common/firma.jsp")
				.directory(client.toFile()).redirectErrorStream(true);
		Process host = pb.start();
		try {
			List<String> lines = new ArrayList<String>();
			assertTimeoutPreemptively(Duration.ofMinutes(4), () -> {
				BufferedReader r = new BufferedReader(new InputStreamReader(host.getInputStream()));
				String line;
				while ((line = r.readLine()) != null && !line.equals("host: fine script"))
					lines.add(line);
				assertTrue(line != null, "host ended: " + lines);
			});

			assertTrue(lines.contains("host: getTerminalName[] -> " + InetAddress.getLocalHost().getHostName()));
			String printer = PrintServiceLookup.lookupDefaultPrintService().getName();
			assertTrue(lines.contains("host: getPrinterBindings[] -> id1=" + printer + "|id2=" + printer), lines.toString());
			assertTrue(lines.contains("host: getPrinterBindings[] -> id2=" + printer));
			// print(elabTime, "id1|id2") then print(): id2 has two copies
			waitFor(() -> pdfs(pdfDir, "documento_id1") - id1 >= 2 && pdfs(pdfDir, "documento_id2") - id2 >= 4);
			assertEquals(2, pdfs(pdfDir, "documento_id1") - id1);
			assertEquals(4, pdfs(pdfDir, "documento_id2") - id2);

			assertEquals(read(sito.resolve("invioFile/lettera.txt")), read(client.resolve("documenti/lettera.txt")));
			assertEquals("uno\n", read(client.resolve("pacchetto/leggimi.txt")));
			assertEquals("due\n", read(client.resolve("pacchetto/modelli/modello.txt")));
			assertTrue(Files.exists(client.resolve("documenti/modulo.txt.gz")));
			assertTrue(Files.exists(client.resolve("scaricati/lettera.txt.gz")));
			assertEquals("Nome: Mario\n", read(client.resolve("scaricati/modulo.txt")));
			assertEquals("Consenso: firmato\n", read(sito.resolve("firma/consenso.txt")));

			// trasmetti/ricevi through the driver: the server gets FCR5, the backup keeps it
			assertEquals("calibrazione\n", read(analizzatore.resolve("FCS5")));
			assertEquals("A1|1|OK\nB2|2|OK\n", read(sito.resolve("ricevi/5")));
			assertFalse(Files.exists(analizzatore.resolve("FCR5")));
			String[] backup = analizzatore.resolve("backup").toFile().list();
			assertEquals(1, backup.length);
			assertEquals("A1|1|OK\nB2|2|OK\n", read(analizzatore.resolve("backup/" + backup[0])));

			// the upload timer sent what ~/SignatureGraphometric held
			waitFor(() -> !Files.exists(client.resolve("SignatureGraphometric/firma_001.txt")));
			assertEquals("firma grafometrica 001\n", read(sito.resolve("firma/firma_001.txt")));

			String log = read(client.resolve("ClientPrint/out.log"));
			assertTrue(log.contains("print: docs ->id1|id2") && log.contains("stampa id2 (Referto) su " + printer + ", copie 2"), log);
		} finally {
			host.destroyForcibly();
			server.stop(0);
		}
	}
}
