package browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import valsavik.client.MainApplet;

/**
 * Stand-in for the browser and its Java plug-in, which no browser has any more: gives
 * valsavik.client.MainApplet its AppletStub and AppletContext, shows it in a frame and calls its
 * public methods as the page's script would, one call a line of the script file, e.g.
 * <pre>applet.print("1", "id1|id2");</pre>
 * (string arguments only, as a script passes them). Each call waits for the jobs that the
 * applet's worker has from the calls before; what a call returns is printed. The frame stays up
 * until it is closed.
 * Usage: java browser.AppletHost codeBase documentBase script [name=value ...] (the parameters)
 */
public class AppletHost implements AppletStub, AppletContext {

	private final URL codeBase;
	private final URL documentBase;
	private final Map<String, String> parameters = new HashMap<String, String>();
	private final MainApplet applet = new MainApplet();

	AppletHost(URL codeBase, URL documentBase) {
		this.codeBase = codeBase;
		this.documentBase = documentBase;
	}

	public static void main(String[] args) throws Exception {
		final AppletHost host = new AppletHost(new URL(args[0]), new URL(args[1]));
		for (int i = 3; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			host.parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				host.applet.setStub(host);
				JFrame frame = new JFrame("MainApplet");
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.add(host.applet);
				frame.setSize(300, 60);
				host.applet.init();
				frame.setVisible(true);
				host.applet.start();
			}
		});
		Pattern call = Pattern.compile("^\\s*(?:applet\\.)?(\\w+)\\s*\\((.*)\\)\\s*;?\\s*$");
		Pattern arg = Pattern.compile("\"([^\"]*)\"");
		for (String line : Files.readAllLines(Paths.get(args[2]))) {
			Matcher m = call.matcher(line);
			if (!m.matches())
				continue;
			List<String> callArgs = new ArrayList<String>();
			Matcher a = arg.matcher(m.group(2));
			while (a.find())
				callArgs.add(a.group(1));
			host.waitForWorker();
			Object rv = host.call(m.group(1), callArgs.toArray());
			System.out.println("host: " + m.group(1) + callArgs + (rv == null ? "" : " -> " + rv));
		}
		host.waitForWorker();
		System.out.println("host: fine script");
	}

	private Object call(String name, Object[] args) throws Exception {
		for (Method m : MainApplet.class.getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return m.invoke(applet, args);
		}
		throw new NoSuchMethodException(name + "/" + args.length);
	}

	private void waitForWorker() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		MainApplet.w.schedule(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		done.await();
	}

	// AppletStub
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return documentBase; }
	public URL getCodeBase() { return codeBase; }
	public String getParameter(String name) { return parameters.get(name); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { }

	// AppletContext
	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.<Applet>singletonList(applet)); }
	public void showDocument(URL url) { showDocument(url, "_self"); }
	public void showDocument(URL url, String target) { System.out.println("host: showDocument " + url + " " + target); }
	public void showStatus(String status) { System.out.println("host: status " + status); }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.<String>emptyIterator(); }
}
