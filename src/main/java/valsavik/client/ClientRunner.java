package valsavik.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import valsavik.utility.CSUtility;

/**
 * Comandi e file del client chiesti dalla pagina: file scaricati dalla pagina downloadServlet
 * (vedi ClientRunner2), pacchetti zip, i file FCR dei collegamenti agli strumenti (AnalyserLink),
 * la firma grafometrica mandata alla pagina uploadServlet, che risponde "##OK".
 */
public class ClientRunner {

	public static void execute(URL codeBase, String downloadServlet, String command, String fileName) {
		if (fileName == null)
			ClientRunner2.execute(codeBase, command, null, true);
		else
			ClientRunner2.downloadAndExecute(codeBase, downloadServlet, fileName, command);
	}

	public static void getClientFile(URL codeBase, String downloadServlet, String fileName) {
		ClientRunner2.download(codeBase, downloadServlet, fileName);
	}

	/** Scarica il pacchetto fileZip e lo scompatta nella cartella pathName */
	public static void getClientFiles(URL codeBase, String downloadServlet, String fileZip, String pathName) {
		File dir = ClientRunner2.clientFile(pathName);
		HttpURLConnection conn = null;
		try {
			conn = MainApplet.getUrlConnection(codeBase, downloadServlet + "?file=" + URLEncoder.encode(fileZip, "UTF-8"));
			ZipInputStream zis = new ZipInputStream(conn.getInputStream());
			try {
				ZipEntry ze;
				while ((ze = zis.getNextEntry()) != null) {
					File f = new File(dir, ze.getName());
					if (!f.getCanonicalFile().toPath().startsWith(dir.getCanonicalFile().toPath())) {
						MainApplet.log("voce ignorata fuori dalla cartella: " + ze.getName());
						continue;
					}
					if (ze.isDirectory()) {
						f.mkdirs();
						continue;
					}
					f.getParentFile().mkdirs();
					if (!CSUtility.copy(zis, new FileOutputStream(f), CSUtility.CLOSE_OUTPUT_STREAM))
						return;
					MainApplet.log("estratto " + f.getAbsolutePath());
				}
			} finally {
				zis.close();
			}
		} catch (Exception e) {
			MainApplet.log(e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Rimette al suo posto una copia di backup del file ricevuto da uno strumento: AnalyserLink
	 * copia FCR&lt;id&gt; nella cartella backup come FCR&lt;id&gt;ddMMyyyyHHmmss; qui torna FCR&lt;id&gt;
	 * nella cartella dello strumento, pronto per essere ricevuto di nuovo.
	 */
	public static void renameFcrFile(String origFile) {
		File orig = ClientRunner2.clientFile(origFile);
		String name = orig.getName();
		int stamp = "ddMMyyyyHHmmss".length();
		if (!name.startsWith("FCR") || name.length() <= 3 + stamp || !name.substring(name.length() - stamp).matches("[0-9]+")) {
			MainApplet.log("renameFcrFile: " + origFile + " non e' una copia di un file FCR");
			return;
		}
		File dir = orig.getAbsoluteFile().getParentFile();
		if (dir.getName().equals("backup"))
			dir = dir.getParentFile();
		File dest = new File(dir, name.substring(0, name.length() - stamp));
		MainApplet.log("renameFcrFile: " + orig + " -> " + dest + " " + orig.renameTo(dest));
	}

	/** Scarica il file, lo fa firmare dal comando e manda il file firmato alla pagina uploadServlet */
	public static void signatureGraphometric(URL codeBase, String downloadServlet, String clientFileName, String command, String uploadServlet) {
		File f = ClientRunner2.download(codeBase, downloadServlet, clientFileName);
		if (f == null)
			return;
		ClientRunner2.execute(codeBase, command, f.getAbsolutePath(), true);
		upload(codeBase, uploadServlet, f);
	}

	/** Manda il file alla pagina uploadServlet; true se la pagina risponde "##OK" */
	static boolean upload(URL codeBase, String uploadServlet, File f) {
		HttpURLConnection conn = null;
		try {
			conn = MainApplet.getUrlConnection(codeBase, uploadServlet + "?file=" + URLEncoder.encode(f.getName(), "UTF-8"));
			OutputStream os = conn.getOutputStream();
			if (!CSUtility.copy(new FileInputStream(f), os))
				return false;
			ObjectInputStream ois = new ObjectInputStream(conn.getInputStream());
			String s = (String) ois.readObject();
			ois.close();
			MainApplet.log("upload " + f.getAbsolutePath() + " -> " + s);
			return "##OK".equals(s);
		} catch (Exception e) {
			MainApplet.log(e);
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
