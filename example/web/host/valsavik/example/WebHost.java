package valsavik.example;

import java.io.File;
import java.nio.file.Files;

import javax.sql.DataSource;

import org.apache.catalina.Context;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.DirResourceSet;
import org.apache.catalina.webresources.FileResourceSet;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.tomcat.util.descriptor.web.ContextResource;
import org.apache.tomcat.util.scan.StandardJarScanner;

import valsavik.web.ContextAdapter;

/**
 * Host of the example web application (example/web/webapp): an embedded Tomcat 9 on a free
 * localhost port, with JNDI naming and the DataSource jdbc/valsavik (a commons-dbcp2 pool) on a
 * Firebird database, and the ODBC data source "valsavik" on the same database. The valsavik classes
 * go into the webapp's WEB-INF, where a deployed application has its jar.
 *
 * Usage: WebHost [webapp dir] [jdbc url] [user] [password]
 */
public class WebHost {

    public static Tomcat start(File webapp, String url, String user, String pwd) throws Exception {
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(Files.createTempDirectory("valsavik-tomcat").toString());
        tomcat.setHostname("localhost");
        tomcat.getConnector().setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        tomcat.enableNaming();
        Context ctx = tomcat.addWebapp("", webapp.getAbsolutePath());
        ctx.setParentClassLoader(WebHost.class.getClassLoader());

        ContextResource ds = new ContextResource();
        ds.setName("jdbc/valsavik");
        ds.setType(DataSource.class.getName());
        ds.setAuth("Container");
        ds.setProperty("factory", "org.apache.commons.dbcp2.BasicDataSourceFactory");
        ds.setProperty("driverClassName", "org.firebirdsql.jdbc.FBDriver");
        ds.setProperty("url", url);
        ds.setProperty("username", user);
        ds.setProperty("password", pwd);
        ctx.getNamingResources().addResource(ds);
        // the ODBC data source "valsavik" of the JDBC-ODBC bridge stand-in (ECBase.getConnection)
        System.setProperty("odbc.valsavik.url", url + (url.contains("?") ? "&" : "?") + "user=" + user + "&password=" + pwd);

        // the valsavik classes (and its TLD) as WEB-INF/classes, or its jar in WEB-INF/lib
        File lib = new File(ContextAdapter.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        WebResourceRoot res = new StandardRoot(ctx);
        if (lib.isDirectory())
            res.addPreResources(new DirResourceSet(res, "/WEB-INF/classes", lib.getPath(), "/"));
        else
            res.addPreResources(new FileResourceSet(res, "/WEB-INF/lib/" + lib.getName(), lib.getPath(), "/"));
        ctx.setResources(res);
        StandardJarScanner scanner = (StandardJarScanner) ctx.getJarScanner();
        scanner.setScanClassPath(false);
        scanner.setScanAllDirectories(true);

        tomcat.start();
        return tomcat;
    }

    public static void main(String[] args) throws Exception {
        Tomcat tomcat = start(new File(args.length > 0 ? args[0] : "example/web/webapp"),
                args.length > 1 ? args[1]
                        : "jdbc:firebirdsql://127.0.0.1:3050//var/lib/firebird/3.0/data/valsavik_test.fdb",
                args.length > 2 ? args[2] : "valsavik", args.length > 3 ? args[3] : "valsavik");
        System.out.println("http://localhost:" + tomcat.getConnector().getLocalPort() + "/login.jsp?userId=1");
        tomcat.getServer().await();
    }
}
