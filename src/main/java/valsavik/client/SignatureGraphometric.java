package valsavik.client;

import java.io.File;
import java.net.URL;
import java.util.TimerTask;

/**
 * Finche' la cartella della firma grafometrica esiste, manda alla pagina uploadServlet i file che
 * il programma di firma vi lascia; quelli che la pagina riceve ("##OK") vengono tolti.
 */
public class SignatureGraphometric extends TimerTask {

	private URL codeBase;
	private String uploadServlet;
	private String pathFolder;

	public void setCodeBase(URL codeBase) { this.codeBase = codeBase; }
	public void setUploadServlet(String uploadServlet) { this.uploadServlet = uploadServlet; }
	public void setPathFolder(String pathFolder) { this.pathFolder = pathFolder; }

	public void run() {
		File[] files = new File(pathFolder).listFiles();
		if (files == null) {
			MainApplet.log("SignatureGraphometric: " + pathFolder + " non c'e' piu'");
			cancel();
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile() && ClientRunner.upload(codeBase, uploadServlet, files[i]))
				files[i].delete();
		}
	}
}
