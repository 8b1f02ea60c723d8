package valsavik.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import valsavik.utility.CSUtility;

/**
 * Scarica file dal server e lancia comandi sul client.
 * Il file si chiede alla pagina downloadServlet (relativa al code base) col suo nome ("file");
 * sul client un percorso relativo si intende sotto la home dell'utente.
 */
public class ClientRunner2 {

	/** Il file del client; un percorso relativo si intende sotto la home dell'utente */
	static File clientFile(String fileName) {
		File f = new File(fileName);
		if (!f.isAbsolute())
			f = new File(System.getProperty("user.home"), fileName);
		return f;
	}

	public static File download(URL codeBase, String downloadServlet, String clientFileName) {
		File f = clientFile(clientFileName);
		HttpURLConnection conn = null;
		try {
			conn = MainApplet.getUrlConnection(codeBase, downloadServlet + "?file=" + URLEncoder.encode(f.getName(), "UTF-8"));
			InputStream is = conn.getInputStream();
			if (f.getParentFile() != null)
				f.getParentFile().mkdirs();
			if (!CSUtility.copy(is, new FileOutputStream(f)))
				return null;
			MainApplet.log("scaricato " + f.getAbsolutePath());
			return f;
		} catch (Exception e) {
			MainApplet.log(e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	public static void execute(URL codeBase, String command, String args, boolean wait) {
		String cmd = command + (args == null ? "" : " " + args);
		try {
			MainApplet.log("exec->" + cmd);
			Process proc = Runtime.getRuntime().exec(cmd);
			if (wait)
				MainApplet.log("exit " + proc.waitFor() + " <-" + cmd);
		} catch (Exception e) {
			MainApplet.log(e);
		}
	}

	public static void downloadAndExecute(URL codeBase, String downloadServlet, String clientFileName, String command) {
		File f = download(codeBase, downloadServlet, clientFileName);
		if (f != null)
			execute(codeBase, command, f.getAbsolutePath(), true);
	}
}
