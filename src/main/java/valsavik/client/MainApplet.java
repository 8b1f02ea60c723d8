/*
 * Applet entry point that, on init, sets XML parser properties, sends standard output and error
 * into a log file under the user's home, builds a hidden progress bar and starts a fresh Worker
 * thread. Its public methods only wrap each request in a Runnable and queue it on the shared
 * static Worker, so the calls return at once and the jobs run one after another, in call order, on
 * that thread. Print jobs show the static progress bar while they run. When a
 * SignatureGraphometric folder exists in the home directory, a Timer also runs a
 * SignatureGraphometric task on that folder every ten seconds.
 */
package valsavik.client;

import valsavik.io.CSDoubleStream;
import valsavik.lang.CSString;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Timer;

import javax.swing.JApplet;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class MainApplet extends JApplet {

	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it outlives one applet instance in the JVM; init replaces it and asks any
	 * still-running predecessor to quit.
	 */
	public static Worker w;
	/**
	 * Static for the same reason: init cancels an earlier timer before perhaps making a new one,
	 * so a second init never leaves two timers running.
	 */
	private static Timer timerSignatureGraphometric = null;
	public String hostName = "";

	/**
	 * One static bar shared by all instances; the static progress methods below act on it from
	 * whichever thread calls them, normally the worker.
	 */
	private static JProgressBar pb = new JProgressBar();

	@Override
	public void init() {
		super.init();

		// Forzo impostazioni parser XML
		System.setProperty("org.xml.sax.parser","com.sun.org.apache.xerces.internal.parsers.SAXParser");
		System.setProperty("javax.xml.parsers.SAXParserFactory","com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl");
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		System.setProperty("javax.xml.transform.TransformerFactory", "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");

		// redirect System.out/System.err files
		redirectLogs( 
				"ClientPrint/out.log",  // System.err 
				"ClientPrint/out.log"); // System.out

		initView();
		try {
			// If the lookup fails, hostName keeps its initial value and getTerminalName returns
			// that.
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (w != null && w.isAlive()) {
			System.out.println("Stopping old worker thread (" + w.toString()+ ")");
			// quitWhenDone only clears the old worker's flag and wakes it; the old thread may
			// still be finishing a job while the new one starts.
			w.quitWhenDone();
		}
		w = new Worker();
		System.out.println("Starting worker thread...");
		w.start();

		
		String userDir = System.getProperty("user.home");
		File f = new File(userDir, "SignatureGraphometric");
		if (timerSignatureGraphometric != null) {
			timerSignatureGraphometric.cancel();
			timerSignatureGraphometric = null;
		}
		if (f.exists()){
			String uploadServletSignatureGraphometric = CSString.trim(getParameter("uploadServletSignatureGraphometric"));
			SignatureGraphometric signatureGraphometricThread = new SignatureGraphometric();
			signatureGraphometricThread.setCodeBase(getCodeBase());
			signatureGraphometricThread.setUploadServlet(uploadServletSignatureGraphometric);
			signatureGraphometricThread.setPathFolder(f.getAbsolutePath());
			timerSignatureGraphometric = new Timer();
			// First run at delay 0, then every 10 * 1000 = 10000 ms; the task gets the code base,
			// the trimmed uploadServletSignatureGraphometric parameter and the folder's absolute
			// path.
			timerSignatureGraphometric.schedule( signatureGraphometricThread, 0, 10 * 1000);
		}
	}

	public void initView() {
		JPanel jp = new JPanel(new BorderLayout(0, 0));
		jp.setOpaque(true);
		// bgcolor must be hex RGB without a prefix, e.g. "FFFFFF" parses to 16777215, white; a
		// missing or non-hex value makes parseInt throw out of init before the worker starts.
		jp.setBackground(new Color(Integer.parseInt(getParameter("bgcolor"), 16)));
		getContentPane().add(jp, BorderLayout.CENTER);

		// Hidden until startProgress; it sits in the panel's CENTER slot, so when shown it fills
		// the applet.
		pb.setVisible(false);
		jp.add(pb, BorderLayout.CENTER);
	}

	public static void startProgress() {
		// Reset to 0 so each job starts from an empty bar; callers set the maximum separately with
		// setMaxProgress.
		pb.setValue(0);
		pb.setVisible(true);
	}
	public static void stopProgress() {
		pb.setVisible(false);
	}
	public static void setMaxProgress(int max) {
		pb.setMaximum(max);
	}
	public static void setProgress(int v) {
		pb.setValue(v);
	}
	public static void incProgress() {
		// The bar's model clamps values, so incrementing past the maximum leaves it at the
		// maximum.
		pb.setValue(pb.getValue() + 1);
	}

	public static HttpURLConnection getUrlConnection(URL url_base, String urlPage) throws IOException {
		URL url = null;
		System.out.println("file+->" + url_base.getFile());
		// Keeps protocol, host and port and swaps the last path segment: file "/app/client/" with
		// urlPage "upload.jsp" gives "/app/client/upload.jsp"; a relative page such as
		// "../common/invioFile.jsp" is appended as is.
		url = new URL(url_base.getProtocol(), url_base.getHost(), url_base.getPort(), url_base.getFile().substring(0, url_base.getFile().lastIndexOf("/") + 1) + urlPage);
		return getUrlConnection(url);
	}

	/**
	 * Returns the connection not yet connected, with output enabled so the caller can write a
	 * request body, caching off and an octet-stream content type.
	 */
	public static HttpURLConnection getUrlConnection(URL urlPage) throws IOException {
		HttpURLConnection connection = null;
		connection = (HttpURLConnection) urlPage.openConnection();
		/*
		 * Set connection parameters
		 */
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		connection.setRequestProperty("Content-Type", "application/octet-stream");
		return connection;
	}

	/* redirect System.out/System.err files */
	public static void redirectLogs(String errPath, String outPath) {
		// Keeps a later init from wrapping the already-redirected streams again; the flag is set
		// only when no exception reaches the catch below.
		if( alreadyRedirected ) return;
		try {
			// relative paths are resolved against the user's home directory
			String userDir = System.getProperty( "user.home");
			
			// Equal paths use one BOTH call, so a single FileOutputStream feeds both streams;
			// opening the same file twice would truncate it twice and give two writers.
			if( errPath.equals( outPath))
				_redirectLog( userDir, errPath, BOTH);
			else {
				_redirectLog( userDir, errPath, ERR);
				_redirectLog( userDir, outPath, OUT);
			}
			alreadyRedirected = true;
		}
		catch( Throwable ex) {
			ex.printStackTrace();
		}
	}
	private static boolean alreadyRedirected = false;

	private static final int ERR = 0, OUT = 1, BOTH = 2;
	/**
	 * Resolves a relative path under root, creates its parent folders and replaces System.err,
	 * System.out or both with an autoflushing PrintStream over a CSDoubleStream built from the
	 * current stream and the file; the file is opened for overwrite, so each redirect starts a new
	 * log.
	 */
	private static void _redirectLog( String root, String path, int which) {
		File f = new File( path);
		if( ! f.isAbsolute())
			f = new File( root, path);
		
		f.getParentFile().mkdirs();

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream( f);
			if( which == ERR || which == BOTH)
				System.setErr( new PrintStream( 
						new CSDoubleStream( System.err, fos), true));
			if( which == OUT || which == BOTH)
				System.setOut( new PrintStream( 
						new CSDoubleStream( System.out, fos), true));
		}
		catch( Throwable ex) {
			// If the FileOutputStream constructor failed, fos is still null and nothing is closed.
			ex.printStackTrace();
			try {
				if( fos != null)
					fos.close();
			}
			catch( Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	public static void log( String message) {
		System.out.println( message);
	}
	public static void log( Throwable t) {
		t.printStackTrace( System.err);
	}

	public String getTerminalName() {
		return hostName;
	}

	/**
	 * These synchronized wrappers run on the caller's thread, unlike the queued methods below.
	 */
	public synchronized String getPrinterBindings() {
		return ClientPrint.getPrinterBindings(getCodeBase());
	}
	public synchronized void removePrinterBinding(String id) {
		ClientPrint.removePrinterBinding(id, getCodeBase());
	}
	/**
	 * Only enqueues; the Runnable runs later on the worker thread, after any jobs already queued,
	 * and finally hides the bar even when printing throws.
	 */
	public synchronized void print(final String elabTime, final String listaIdTesti) {
		w.schedule(new Runnable(){
			public void run() {
				startProgress();
				System.out.println("\n\nprint: docs ->" + listaIdTesti);
				// listaIdTesti is pipe-separated, e.g. "12|15" gives {"12", "15"}.
				String[] tok = listaIdTesti.split("\\|");
				try {
					// Prefixing "0" lets an empty elabTime parse as 0, and "1500" becomes "01500",
					// i.e. 1500; other non-numeric text throws NumberFormatException, which Worker
					// catches and logs.
					ClientPrint.print(getCodeBase(), Long.parseLong("0"+elabTime), tok);
				} finally {
					stopProgress();
				}
			}
		});
	}

	public synchronized void print(){
		w.schedule(new Runnable(){
			public void run() {
				startProgress();
				System.out.println("\n\nClientPrint2");
				try {
					ClientPrint2.print(getCodeBase());
				} finally {
					stopProgress();
				}
			}
		});
	}

	/**
	 * Passes a null file name and servlet to the three-argument form.
	 */
	public synchronized void run(String command) {
		run(command, null, null);
	}

	public synchronized void run(String command, String fileName) {
		String downloadServlet = getParameter("downloadServlet");
		// Falls back to the default servlet path when the applet parameter is absent or empty.
		if ((downloadServlet == null) || (downloadServlet.length() == 0))
			downloadServlet = "../common/invioFile.jsp";
		run(command, fileName, downloadServlet);
	}

	public synchronized void run(final String command, final String fileName, final String downloadServlet){
		w.schedule(new Runnable(){
			public void run() {
				// getCodeBase is read here on the worker thread, when the job runs, not when it
				// was queued.
				ClientRunner.execute(getCodeBase(), downloadServlet, command, fileName);
			}
		});
	}

	public synchronized void download(final String downloadServlet, final String clientFileName){
		w.schedule(new Runnable(){
			public void run() {
				ClientRunner2.download(getCodeBase(), downloadServlet, clientFileName);
			}
		});
	}

	public synchronized void execute(final String command, final String args){
		w.schedule(new Runnable(){
			public void run() {
				ClientRunner2.execute(getCodeBase(), command, args, true);
			}
		});
	}

	public synchronized void downloadAndExecute(final String downloadServlet, final String clientFileName, final String command){
		w.schedule(new Runnable(){
			public void run() {
				ClientRunner2.downloadAndExecute(getCodeBase(), downloadServlet, clientFileName, command);
			}
		});
	}

	
	public synchronized void trasmetti(final String id_strumento, final String descrizione, 
										final String  modo_trasmissione, final String percorso,
										final String programma, final String barcode, 
										final String porta, final String velocita, final String bit_dati,
										final String bit_stop, final String parita, final String prg_iniziale,
										final String tp_strumento, final String punto_prelievo,
										final String id_labor, final String host){
		// Same as trasmetti_new with nome_file set to null.
		trasmetti_new(id_strumento, descrizione,modo_trasmissione, percorso,programma, barcode, 
				porta, velocita,  bit_dati, bit_stop, parita, prg_iniziale, tp_strumento,
				punto_prelievo, id_labor, host, null);
	}

	public synchronized void trasmetti_new(final String id_strumento, final String descrizione, 
										final String  modo_trasmissione, final String percorso,
										final String programma, final String barcode, 
										final String porta, final String velocita, final String bit_dati,
										final String bit_stop, final String parita, final String prg_iniziale,
										final String tp_strumento, final String punto_prelievo,
										final String id_labor, final String host, final String nome_file){

		w.schedule(new Runnable(){
			public void run() {
				AnalyserLink.trasmetti(MainApplet.this, id_strumento, descrizione,modo_trasmissione, percorso,
						programma, barcode, porta, velocita, 
						bit_dati, bit_stop, parita, prg_iniziale, tp_strumento,
						punto_prelievo, id_labor, host, nome_file);
			}
		});
	}

	public synchronized void ricevi(final String id_strumento, final String descrizione, 
										final String  modo_trasmissione, final String percorso,
										final String programma, final String barcode, 
										final String porta, final String velocita, final String bit_dati,
										final String bit_stop, final String parita, final String prg_iniziale,
										final String tp_strumento, final String punto_prelievo,
										final String id_labor, final String host){
		
		// Same as ricevi_new with nome_file set to null.
		ricevi_new(id_strumento, descrizione, modo_trasmissione, percorso, programma, barcode, 
				porta, velocita,  bit_dati, bit_stop, parita, prg_iniziale, tp_strumento,
				punto_prelievo, id_labor,  host, null);
	}
	public synchronized void ricevi_new(final String id_strumento, final String descrizione, 
										final String  modo_trasmissione, final String percorso,
										final String programma, final String barcode, 
										final String porta, final String velocita, final String bit_dati,
										final String bit_stop, final String parita, final String prg_iniziale,
										final String tp_strumento, final String punto_prelievo,
										final String id_labor, final String host, final String nome_file){
		
		w.schedule(new Runnable(){
			public void run() {
				AnalyserLink.ricevi(MainApplet.this,id_strumento, descrizione, modo_trasmissione,
						percorso,programma, barcode, porta, velocita, 
						bit_dati, bit_stop, parita,prg_iniziale, tp_strumento,
						punto_prelievo, id_labor, host, nome_file);
			}
		});
	}
	
	public synchronized void getClientFile(final String fileName,final String downloadServlet){
		w.schedule(new Runnable(){
			public void run() {
				ClientRunner.getClientFile(getCodeBase(), downloadServlet, fileName);
			}
		});
	}
	public synchronized void getClientFiles(final String fileZip, final String pathName, final String downloadServlet){
		w.schedule(new Runnable(){
			public void run() {
				ClientRunner.getClientFiles(getCodeBase(), downloadServlet, fileZip, pathName);
			}
		});
	}
	public synchronized void renameFcrFile(final String orig_file){
		w.schedule(new Runnable(){
			public void run() {
				ClientRunner.renameFcrFile( orig_file);
			}
		});
	}
	public synchronized void signatureGraphometric(final String downloadServlet, final String clientFileName, final String command, final String uploadServlet){
		w.schedule(new Runnable(){
			public void run() {
				ClientRunner.signatureGraphometric(getCodeBase(), downloadServlet, clientFileName, command, uploadServlet);
			}
		});
	}
  
}
