package valsavik.background;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.Filter;
import javax.servlet.FilterRegistration;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletRegistration;
import javax.servlet.SessionCookieConfig;
import javax.servlet.SessionTrackingMode;
import javax.servlet.descriptor.JspConfigDescriptor;

/**
 * ServletContext used outside a servlet container (the scheduler daemon), so that the web-side
 * code called by the tasks can run: attributes, init parameters, log on standard output, and the
 * application's resources mapped onto a folder (the working directory unless given).
 * What nothing calls outside a container throws UnsupportedOperationException.
 */
public class TestContextImpl implements ServletContext {

    private final File root;
    private final Hashtable attributes = new Hashtable();
    private final Hashtable initParameters = new Hashtable();

    public TestContextImpl() {
        this(new File(System.getProperty("user.dir")));
    }

    public TestContextImpl(File root) {
        this.root = root.getAbsoluteFile();
    }

    private File file(String path) {
        return new File(root, path.startsWith("/") ? path.substring(1) : path);
    }

    public String getRealPath(String path) {
        return file(path).getPath();
    }

    public Set<String> getResourcePaths(String path) {
        String dir = path.endsWith("/") ? path : path + "/";
        File[] files = file(dir).listFiles();
        if (files == null) return Collections.emptySet();
        Set<String> rv = new TreeSet<String>();
        for (int i = 0; i < files.length; i++)
            rv.add(dir + files[i].getName() + (files[i].isDirectory() ? "/" : ""));
        return rv;
    }

    public InputStream getResourceAsStream(String path) {
        try {
            return new FileInputStream(file(path));
        } catch (IOException ex) {
            return null;
        }
    }

    public URL getResource(String path) throws MalformedURLException {
        File f = file(path);
        return f.exists() ? f.toURI().toURL() : null;
    }

    public Object getAttribute(String name) { return attributes.get(name); }
    public Enumeration<String> getAttributeNames() { return attributes.keys(); }
    public void setAttribute(String name, Object value) {
        if (value == null) attributes.remove(name); else attributes.put(name, value);
    }
    public void removeAttribute(String name) { attributes.remove(name); }

    public String getInitParameter(String name) { return (String) initParameters.get(name); }
    public Enumeration<String> getInitParameterNames() { return initParameters.keys(); }
    public boolean setInitParameter(String name, String value) {
        if (initParameters.containsKey(name)) return false;
        initParameters.put(name, value);
        return true;
    }

    public void log(String msg) { System.out.println(msg); }
    public void log(Exception exception, String msg) { log(msg, exception); }
    public void log(String message, Throwable throwable) {
        System.out.println(message);
        throwable.printStackTrace(System.out);
    }

    public ClassLoader getClassLoader() { return getClass().getClassLoader(); }
    public String getContextPath() { return ""; }
    public String getServletContextName() { return root.getName(); }
    public String getServerInfo() { return "valsavik TestContextImpl"; }
    public int getMajorVersion() { return 4; }
    public int getMinorVersion() { return 0; }
    public int getEffectiveMajorVersion() { return 4; }
    public int getEffectiveMinorVersion() { return 0; }

    public ServletContext getContext(String uripath) { throw new UnsupportedOperationException(); }
    public String getMimeType(String file) { throw new UnsupportedOperationException(); }
    public RequestDispatcher getRequestDispatcher(String path) { throw new UnsupportedOperationException(); }
    public RequestDispatcher getNamedDispatcher(String name) { throw new UnsupportedOperationException(); }
    public Servlet getServlet(String name) { throw new UnsupportedOperationException(); }
    public Enumeration<Servlet> getServlets() { throw new UnsupportedOperationException(); }
    public Enumeration<String> getServletNames() { throw new UnsupportedOperationException(); }
    public ServletRegistration.Dynamic addServlet(String servletName, String className) { throw new UnsupportedOperationException(); }
    public ServletRegistration.Dynamic addServlet(String servletName, Servlet servlet) { throw new UnsupportedOperationException(); }
    public ServletRegistration.Dynamic addServlet(String servletName, Class<? extends Servlet> servletClass) { throw new UnsupportedOperationException(); }
    public ServletRegistration.Dynamic addJspFile(String servletName, String jspFile) { throw new UnsupportedOperationException(); }
    public <T extends Servlet> T createServlet(Class<T> clazz) { throw new UnsupportedOperationException(); }
    public ServletRegistration getServletRegistration(String servletName) { throw new UnsupportedOperationException(); }
    public Map<String, ? extends ServletRegistration> getServletRegistrations() { throw new UnsupportedOperationException(); }
    public FilterRegistration.Dynamic addFilter(String filterName, String className) { throw new UnsupportedOperationException(); }
    public FilterRegistration.Dynamic addFilter(String filterName, Filter filter) { throw new UnsupportedOperationException(); }
    public FilterRegistration.Dynamic addFilter(String filterName, Class<? extends Filter> filterClass) { throw new UnsupportedOperationException(); }
    public <T extends Filter> T createFilter(Class<T> clazz) { throw new UnsupportedOperationException(); }
    public FilterRegistration getFilterRegistration(String filterName) { throw new UnsupportedOperationException(); }
    public Map<String, ? extends FilterRegistration> getFilterRegistrations() { throw new UnsupportedOperationException(); }
    public SessionCookieConfig getSessionCookieConfig() { throw new UnsupportedOperationException(); }
    public void setSessionTrackingModes(Set<SessionTrackingMode> sessionTrackingModes) { throw new UnsupportedOperationException(); }
    public Set<SessionTrackingMode> getDefaultSessionTrackingModes() { throw new UnsupportedOperationException(); }
    public Set<SessionTrackingMode> getEffectiveSessionTrackingModes() { throw new UnsupportedOperationException(); }
    public void addListener(String className) { throw new UnsupportedOperationException(); }
    public <T extends EventListener> void addListener(T t) { throw new UnsupportedOperationException(); }
    public void addListener(Class<? extends EventListener> listenerClass) { throw new UnsupportedOperationException(); }
    public <T extends EventListener> T createListener(Class<T> clazz) { throw new UnsupportedOperationException(); }
    public JspConfigDescriptor getJspConfigDescriptor() { throw new UnsupportedOperationException(); }
    public void declareRoles(String... roleNames) { throw new UnsupportedOperationException(); }
    public String getVirtualServerName() { throw new UnsupportedOperationException(); }
    public int getSessionTimeout() { throw new UnsupportedOperationException(); }
    public void setSessionTimeout(int sessionTimeout) { throw new UnsupportedOperationException(); }
    public String getRequestCharacterEncoding() { throw new UnsupportedOperationException(); }
    public void setRequestCharacterEncoding(String encoding) { throw new UnsupportedOperationException(); }
    public String getResponseCharacterEncoding() { throw new UnsupportedOperationException(); }
    public void setResponseCharacterEncoding(String encoding) { throw new UnsupportedOperationException(); }
}
