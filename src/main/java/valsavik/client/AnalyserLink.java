/*
 * Drives an external instrument program from an applet: it fetches files from server pages, runs
 * the program with options built from the instrument settings and sends the program's output back.
 * trasmetti downloads the data to send into a file in the instrument folder, then runs the program
 * with -t. ricevi may first download an extra file, then runs the program with -r. It uploads the
 * file the program produced, backs it up with a timestamp, prunes old backups and opens the result
 * page in the browser frame named Corpo. copy, backuppo and removeTooOldFilesFromDir are the file
 * helpers used for that backup.
 */
package valsavik.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AnalyserLink {

	/**
	 * Client file separator, used to end percorso before file names are appended.
	 */
	private static String fs = System.getProperty("file.separator");
	/**
	 * Server pages are addressed relative to the applet's document base under this folder.
	 */
	private static String jspPath = "collegamento_strumenti/";

	public static void trasmetti(
		MainApplet app,
		String id_strumento,
		String descrizione,
		String modo_trasmissione,
		String percorso,
		String programma,
		String barcode,
		String porta,
		String velocita,
		String bit_dati,
		String bit_stop,
		String parita,
		String prg_iniziale,
		String tp_strumento,
		String punto_prelievo,
		String id_labor,
		String host,
		String nome_file) {

		URL docBase = app.getDocumentBase();

		File dir = new File(System.getProperty("user.home"), "analyserLink");
		dir.mkdir();

		String programma_esecuzione = "";

		OutputStream os = null;
		InputStream is = null;
		HttpURLConnection conn = null;

		// Makes percorso end with the separator; afterwards it is never empty, so -ph is always
		// added below.
		if (!percorso.endsWith(fs)) {
			percorso += fs;
		}

		// Batch files run through a command interpreter; the start /wait form keeps the process
		// alive until the batch finishes, so waitFor really waits.
		if (programma.toUpperCase().indexOf(".BAT") != -1) {
			String osName = System.getProperty("os.name");
			if (osName.matches("^Windows 95$|^Windows 98$|^Windows Me$")) {
				programma_esecuzione = "command /C ";
			} else {
				programma_esecuzione = "cmd /C start /wait cmd /C ";
			}
		}

		// E.g. percorso C:\lab\, program run.bat, id 7, mode S, port COM1, speed 9600 and barcode
		// A on a later Windows give cmd /C start /wait cmd /C C:\lab\run.bat -t 7 -ph C:\lab\ -po
		// COM1 -ba 9600 -bc S.
		programma_esecuzione += percorso + programma + " -t " + id_strumento;
		if (percorso.length() > 0)
			programma_esecuzione += " -ph " + percorso;
		// Serial line options are added only in mode S, and each only when its value is non-empty.
		if (modo_trasmissione.equals("S")) {
			if (porta.length() > 0)
				programma_esecuzione += " -po " + porta;
			if (velocita.length() > 0)
				programma_esecuzione += " -ba " + velocita;
			if (bit_dati.length() > 0)
				programma_esecuzione += " -db " + bit_dati;
			if (bit_stop.length() > 0)
				programma_esecuzione += " -sb " + bit_stop;
			if (parita.length() > 0)
				programma_esecuzione += " -pa " + parita;
		}
		// Barcode S or A both map to -bc S; any other value gives -bc N.
		if (barcode.equals("S") || barcode.equals("A")) {
			programma_esecuzione += " -bc S";
		} else {
			programma_esecuzione += " -bc N";
		}

		try {

			//Manda al programma esterno il file da trasmettere
			conn =
				MainApplet.getUrlConnection(
					docBase,
					jspPath + "trasmetti.jsp?id_strumento=" + id_strumento);

			// Type H writes FCR plus the id, or nome_file when given; the FCR file is still opened
			// first, which creates or empties it. Other types write FCT plus the id.
			if (tp_strumento.equals("H")) {
				os = new FileOutputStream(new File(percorso + "FCR" + id_strumento));
				if (nome_file != null && nome_file.trim().length() > 0) {
					os.close();
					os = new FileOutputStream(new File(percorso + nome_file));
				}
			} else {
				os = new FileOutputStream(new File(percorso + "FCT" + id_strumento));
			}

			is = conn.getInputStream();

			byte[] length = new byte[1024];
			int len = 0;

			// Copies the server response into the file in 1024-byte chunks until end of stream.
			while ((len = is.read(length)) > 0) {
				os.write(length, 0, len);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				os.flush();
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			conn.disconnect();
		}

		//Invia il comando al programma esterno per la trasmissione
		if (programma.length() > 0) {
			try {
				System.out.println("exec->" + programma_esecuzione);
				// Blocks until the external program exits, so the caller continues only after
				// transmission.
				Process proc = Runtime.getRuntime().exec(programma_esecuzione);
				proc.waitFor();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	public static void ricevi(
		MainApplet app,
		String id_strumento,
		String descrizione,
		String modo_trasmissione,
		String percorso,
		String programma,
		String barcode,
		String porta,
		String velocita,
		String bit_dati,
		String bit_stop,
		String parita,
		String prg_iniziale,
		String tp_strumento,
		String punto_prelievo,
		String id_labor,
		String host,
		String nome_file) {

		URL docBase = app.getDocumentBase();

		File dir = new File(System.getProperty("user.home"), "analyserLink");
		dir.mkdir();

		String programma_esecuzione = "";

		OutputStream os = null;
		InputStream is = null;
		HttpURLConnection conn = null;

		if (!percorso.endsWith(fs)) {
			percorso += fs;
		}

		if (programma.toUpperCase().indexOf(".BAT") != -1) {
			String osName = System.getProperty("os.name");
			if (osName.matches("^Windows 95$|^Windows 98$|^Windows Me$")) {
				programma_esecuzione = "command /C ";
			} else {
				programma_esecuzione = "cmd /C start /wait cmd /C ";
			}
		}

		// Same command line as trasmetti, but with -r for receiving.
		programma_esecuzione += percorso + programma + " -r " + id_strumento;
		if (percorso.length() > 0)
			programma_esecuzione += " -ph " + percorso;
		if (modo_trasmissione.equals("S")) {
			if (porta.length() > 0)
				programma_esecuzione += " -po " + porta;
			if (velocita.length() > 0)
				programma_esecuzione += " -ba " + velocita;
			if (bit_dati.length() > 0)
				programma_esecuzione += " -db " + bit_dati;
			if (bit_stop.length() > 0)
				programma_esecuzione += " -sb " + bit_stop;
			if (parita.length() > 0)
				programma_esecuzione += " -pa " + parita;
		}
		if (barcode.equals("S") || barcode.equals("A")) {
			programma_esecuzione += " -bc S";
		} else {
			programma_esecuzione += " -bc N";
		}

		// Types P and M get an extra server file, saved as FCM plus the id for M and FCS plus the
		// id for P.
		if (tp_strumento.equals("P") || tp_strumento.equals("M")) {

			//Manda al programma esterno un file supplementare da utilizzare durante la ricezione
			os = null;
			is = null;

			try {

				conn =
					MainApplet.getUrlConnection(
						docBase,
						jspPath
							+ "extraFile.jsp?id_strumento="
							+ id_strumento);

				os =
					new FileOutputStream(
						new File(
							percorso + "FC" + (tp_strumento.equals("M") ? "M" : "S") + id_strumento));

				is = conn.getInputStream();

				byte[] length = new byte[1024];
				int len = 0;

				while ((len = is.read(length)) > 0) {
					os.write(length, 0, len);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					os.flush();
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				conn.disconnect();
			}
		}

		//Lancia il programma supplementare
		if (programma.length() > 0) {
			try {
				System.out.println("exec->" + programma_esecuzione);
				Process proc = Runtime.getRuntime().exec(programma_esecuzione);
				proc.waitFor();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		os = null;
		is = null;
		File fileImporta = null;
		//Prende il file ricevuto dal programma esterno
		try {

			conn = MainApplet.getUrlConnection(docBase, jspPath + "ricevi.jsp?id_strumento=" + id_strumento);
			conn.connect();

			// File names mirror trasmetti: for type H the program's output is read from FCT plus
			// the id, or nome_file; for other types from FCR plus the id.
			if (tp_strumento.equals("H")) {
				fileImporta = new File(percorso + "FCT" + id_strumento);
				is = new FileInputStream(fileImporta);
				if (nome_file != null && nome_file.trim().length() > 0) {
					is.close();
					fileImporta = new File(percorso + nome_file);
					is = new FileInputStream(fileImporta);
				}
			} else {
				fileImporta = new File(percorso + "FCR" + id_strumento);
				is = new FileInputStream(fileImporta);
			}

			os = conn.getOutputStream();

			byte[] length = new byte[1024];
			// For a file stream available reports the bytes still unread, so this uploads the
			// whole file in 1024-byte chunks.
			while (is.available() > 0) {
				os.write(length, 0, is.read(length));
			}

			os.flush();
			os.close();

			// The server answers with one serialized String, with ##OK as the expected value.
			ObjectInputStream ois = new ObjectInputStream(conn.getInputStream());
			String s = (String) ois.readObject();
			if (!s.equals("##OK")) {
			}

			ois.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
				// Backup file importati
				String cartellaBackup = percorso + fs + "backup";
				File path_backup = new File(cartellaBackup);
				// The imported file is deleted only after its backup copy succeeded.
				if (backuppo(path_backup, fileImporta)) {
					fileImporta.delete();
				}
				// Backups last modified more than 7 days ago are removed on each receive.
				removeTooOldFilesFromDir(path_backup.getAbsolutePath(), 7);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (conn != null) {
				conn.disconnect();
			}
		}

		try {

			// Keeps the document path up to its last slash, e.g. /app/lab/index.jsp gives
			// /app/lab/ plus the result page.
			String path = docBase.getPath();
			if (tp_strumento.equals("H")) {
				path =
					path.substring(
						0,
						Math.max(path.lastIndexOf('/') + 1, 0))
						+ "host/framesImportazione.jsp?id_strumento="
						+ id_strumento;
			} else {
				path =
					path.substring(
						0,
						Math.max(path.lastIndexOf('/') + 1, 0))
						+ (jspPath + "framesRicezione.jsp?mode=ricezione&id_strumento=" + id_strumento);
			}

			URL url =
				new URL(
					docBase.getProtocol(),
					docBase.getHost(),
					docBase.getPort(),
					path);
			// Shows the import or reception page in the browser frame named Corpo.
			app.getAppletContext().showDocument(url, "Corpo");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the whole source was copied; false when either file cannot be opened
	 * or a read or write fails.
	 */
	public static boolean copy(File source, File destination) {
		try {

			InputStream f_inputx = new FileInputStream(source);

			OutputStream f_outputx = new FileOutputStream(destination);

			boolean ok = false;
			try {
				byte[] byteArray = new byte[1024];

				int len = 0;
				while ((len = f_inputx.read(byteArray)) > 0) {
					f_outputx.write(byteArray, 0, len);
				}
				// Reached only when the loop ends without an exception.
				ok = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					f_inputx.close();

				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					f_outputx.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return ok;
		} catch (Exception e) {

			return false;
		}
	}

	/**
	 * Copies the file into path_backup, creating the folder if needed, under its name followed by
	 * a 14-digit day-month-year-hour-minute-second stamp; returns copy's result, or false on
	 * error.
	 */
	public static boolean backuppo(File path_backup, File fileImporta) {
		try {
			if (!path_backup.exists() || !path_backup.isDirectory()) {
				path_backup.mkdir();
			}
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
			java.util.Calendar cal = java.util.Calendar.getInstance();
			return copy(fileImporta, new File(path_backup, fileImporta.getName() + sdf.format(cal.getTime())));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Deletes plain files in folderName last modified before now minus numberOfDays, skipping
	 * subfolders; returns false when the path is not a folder, holds nothing, or any delete fails.
	 */
	public static boolean removeTooOldFilesFromDir(String folderName, int numberOfDays) {

		boolean ok = true;
		try {
			File dir = new File(folderName);
			if (!dir.isDirectory()) {
				throw new IOException("il path : " + folderName + " non è una directory");
			}
			File[] filesIntoDir = dir.listFiles();
			// An empty or unreadable folder is treated as an error and yields false.
			if (filesIntoDir==null || filesIntoDir.length <= 0) {
				throw new IOException("nessun file presente nella cartella : " + folderName);
			}
			
			for (int i = 0; i < filesIntoDir.length; i++) {
				if (filesIntoDir[i].isFile()) {
					long lastUpdateOfFile = filesIntoDir[i].lastModified();
					java.util.Calendar cal = java.util.Calendar.getInstance();
					cal.setTimeInMillis(lastUpdateOfFile);
					java.util.Calendar today = java.util.Calendar.getInstance();
					// The cutoff is now minus numberOfDays, e.g. 7 days: a file changed 8 days ago
					// is removed, one changed 6 days ago is kept.
					today.add(Calendar.DAY_OF_YEAR, -numberOfDays);
					if (cal.before(today)) {
						boolean currDelete = filesIntoDir[i].delete();
						if (!currDelete) {
							System.out.println("Problem removing too old file : " + filesIntoDir[i].getAbsolutePath());
							ok = false;
						} else {
							System.out.println("Removed too old file : " + filesIntoDir[i].getAbsolutePath());
						}
					}
				}
			}

		} catch (IOException ex) {
			System.out.println("Eccezione : " + ex.getMessage());
			ok = false;
		}

		return ok;

	}

}
