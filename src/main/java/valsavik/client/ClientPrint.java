package valsavik.client;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimplePrintServiceExporterConfiguration;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Stampa sul client i documenti preparati dal server: la pagina PRINT_PAGE (relativa al code base)
 * risponde con i PrintJob serializzati. Ogni JasperPrint va stampato copies volte sulla stampante
 * legata al documento, o mostrato in anteprima.
 * I legami documento -> stampante stanno in ~/ClientPrint, un file per server: un documento senza
 * legame va sulla stampante predefinita, che gli resta legata finche' il legame non viene tolto.
 */
public class ClientPrint {

	static final String PRINT_PAGE = "../common/stampa.jsp";

	public static void print(URL codeBase, long elabTime, String[] ids) {
		MainApplet.setMaxProgress(ids.length);
		for (int i = 0; i < ids.length; i++) {
			try {
				print(codeBase, PRINT_PAGE + "?elabTime=" + elabTime + "&idTesto=" + URLEncoder.encode(ids[i], "UTF-8"));
			} catch (IOException e) {
				MainApplet.log(e);
			}
			MainApplet.incProgress();
		}
	}

	/** Stampa i PrintJob che la pagina manda, uno dopo l'altro fino alla fine della risposta */
	static void print(URL codeBase, String page) {
		HttpURLConnection conn = null;
		try {
			conn = MainApplet.getUrlConnection(codeBase, page);
			ObjectInputStream ois = new ObjectInputStream(conn.getInputStream());
			try {
				while (true) {
					Object o = ois.readObject();
					if (o instanceof PrintJob)
						print(codeBase, (PrintJob) o);
					else
						MainApplet.log("risposta del server: " + o);
				}
			} catch (EOFException eof) {
				ois.close();
			}
		} catch (Exception e) {
			MainApplet.log(e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static void print(URL codeBase, PrintJob job) throws JRException, IOException {
		if (job.getAnteprima()) {
			MainApplet.log("anteprima " + job.getIdTesto() + " (" + job.getDescTesto() + ")");
			JasperViewer.viewReport(job.getJasperPrint(), false);
			return;
		}
		PrintService ps = getPrinter(codeBase, job.getIdTesto());
		if (ps == null) {
			MainApplet.log("stampa " + job.getIdTesto() + " (" + job.getDescTesto() + ") non eseguita: nessuna stampante predefinita");
			return;
		}
		MainApplet.log("stampa " + job.getIdTesto() + " (" + job.getDescTesto() + ") su " + ps.getName() + ", copie " + job.getCopies());
		JRPrintServiceExporter exporter = new JRPrintServiceExporter();
		exporter.setExporterInput(new SimpleExporterInput(job.getJasperPrint()));
		SimplePrintServiceExporterConfiguration conf = new SimplePrintServiceExporterConfiguration();
		conf.setPrintService(ps);
		exporter.setConfiguration(conf);
		for (int i = 0; i < job.getCopies(); i++)
			exporter.exportReport();
	}

	/** La stampante legata al documento; senza legame (o se non c'e' piu') la predefinita, che viene legata; null se non c'e' predefinita */
	static PrintService getPrinter(URL codeBase, String idTesto) throws IOException {
		Properties bindings = loadBindings(codeBase);
		String name = bindings.getProperty(idTesto);
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		for (int i = 0; i < services.length; i++) {
			if (services[i].getName().equals(name))
				return services[i];
		}
		PrintService ps = PrintServiceLookup.lookupDefaultPrintService();
		if (ps == null)
			return null;
		bindings.setProperty(idTesto, ps.getName());
		storeBindings(codeBase, bindings);
		return ps;
	}

	/** I legami del server, "idTesto=stampante" separati da "|" */
	public static String getPrinterBindings(URL codeBase) {
		StringBuffer sb = new StringBuffer();
		try {
			Properties bindings = loadBindings(codeBase);
			Iterator it = new TreeSet(bindings.keySet()).iterator();
			while (it.hasNext()) {
				String id = (String) it.next();
				if (sb.length() > 0)
					sb.append("|");
				sb.append(id).append("=").append(bindings.getProperty(id));
			}
		} catch (IOException e) {
			MainApplet.log(e);
		}
		return sb.toString();
	}

	public static void removePrinterBinding(String id, URL codeBase) {
		try {
			Properties bindings = loadBindings(codeBase);
			if (bindings.remove(id) != null)
				storeBindings(codeBase, bindings);
		} catch (IOException e) {
			MainApplet.log(e);
		}
	}

	private static File bindingsFile(URL codeBase) {
		File dir = new File(System.getProperty("user.home"), "ClientPrint");
		return new File(dir, "stampanti_" + codeBase.getHost() + "_" + codeBase.getPort() + ".properties");
	}

	private static Properties loadBindings(URL codeBase) throws IOException {
		Properties bindings = new Properties();
		File f = bindingsFile(codeBase);
		if (f.exists()) {
			FileInputStream fis = new FileInputStream(f);
			try {
				bindings.load(fis);
			} finally {
				fis.close();
			}
		}
		return bindings;
	}

	private static void storeBindings(URL codeBase, Properties bindings) throws IOException {
		File f = bindingsFile(codeBase);
		f.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(f);
		try {
			bindings.store(fos, "stampanti dei documenti");
		} finally {
			fos.close();
		}
	}
}
