package webapp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JasperPrint;
import valsavik.background.TestContextImpl;
import valsavik.client.PrintJob;
import valsavik.utility.JRUtils;

/**
 * Stand-in for the web application whose server pages the applet valsavik.client.MainApplet calls
 * (that application is not part of this project). A page is known by the last part of its path,
 * less ".jsp"; its files are in the folder root/page, named by the value of the first parameter:
 * <ul>
 * <li>GET page?name=value answers the bytes of root/page/value (invioFile.jsp?file=...,
 * collegamento_strumenti/trasmetti.jsp?id_strumento=..., extraFile.jsp?id_strumento=...)</li>
 * <li>POST page?name=value stores the body as root/page/value and answers the serialized String
 * "##OK" (collegamento_strumenti/ricevi.jsp?id_strumento=..., the signature upload page)</li>
 * <li>GET stampa.jsp?elabTime=..&amp;idTesto=.. answers the serialized PrintJob of the report
 * root/stampa/idTesto.jrxml, compiled and filled by JRUtils with the parameters ELAB_TIME and
 * ID_TESTO; idTesto.properties, if there, gives descTesto, anteprima and copies. Without idTesto,
 * one PrintJob for each report in root/stampa.</li>
 * </ul>
 * Usage: java webapp.ServerPages root [port] (none or 0: a free port); it prints its address.
 */
public class ServerPages implements HttpHandler {

	private final File root;

	public ServerPages(File root) {
		this.root = root.getAbsoluteFile();
	}

	public static HttpServer start(File root, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new ServerPages(root));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().normalize().getPath();
			String page = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.jsp$", "");
			File dir = new File(root, page);
			Map<String, String> params = new LinkedHashMap<String, String>();
			String query = ex.getRequestURI().getRawQuery();
			if (query != null) {
				for (String kv : query.split("&")) {
					int eq = kv.indexOf('=');
					params.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
				}
			}
			System.out.println("ServerPages: " + ex.getRequestMethod() + " " + page + " " + params);
			if (page.equals("stampa")) {
				File[] reports;
				if (params.get("idTesto") != null)
					reports = new File[] { new File(dir, params.get("idTesto") + ".jrxml") };
				else {
					reports = dir.listFiles((d, n) -> n.endsWith(".jrxml"));
					Arrays.sort(reports);
				}
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				for (File report : reports)
					oos.writeObject(printJob(report, params.get("elabTime")));
				oos.close();
				answer(ex, 200, bos.toByteArray());
				return;
			}
			File f = new File(dir, params.values().iterator().next());
			if ("POST".equals(ex.getRequestMethod())) {
				f.getParentFile().mkdirs();
				Files.copy(ex.getRequestBody(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
				answer(ex, 200, serialized("##OK"));
			} else if (f.isFile()) {
				answer(ex, 200, Files.readAllBytes(f.toPath()));
			} else {
				answer(ex, 404, ("not found: " + f).getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
			answer(ex, 500, String.valueOf(e).getBytes());
		}
	}

	private PrintJob printJob(File report, String elabTime) throws Exception {
		String id = report.getName().replaceFirst("\\.jrxml$", "");
		File jasper = new File(report.getParentFile(), id + ".jasper");
		JRUtils.compileIfStale(new TestContextImpl(root), jasper);
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("ELAB_TIME", elabTime);
		parameters.put("ID_TESTO", id);
		JasperPrint jp = JRUtils.fill(jasper.getPath(), new JREmptyDataSource(), parameters);
		Properties p = new Properties();
		File props = new File(report.getParentFile(), id + ".properties");
		if (props.exists()) {
			try (FileInputStream fis = new FileInputStream(props)) {
				p.load(fis);
			}
		}
		return new PrintJob(id, p.getProperty("descTesto", id), "true".equals(p.getProperty("anteprima")), jp,
				Integer.parseInt(p.getProperty("copies", "1")));
	}

	private static byte[] serialized(Object o) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(o);
		oos.close();
		return bos.toByteArray();
	}

	private static void answer(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
