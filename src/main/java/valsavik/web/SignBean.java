/*
 * Runs the JDK keytool and jarsigner tools as child Java processes against a keystore chosen from
 * the cs_option table, and rewrites jar manifests. The constructor fixes the keystore file. genKey
 * and signJar each build a command array and pass it to _exec, which writes the tool's output to
 * the servlet log and returns its exit code. changeManifest and copy produce a new jar with edited
 * manifest URLs.
 */
package valsavik.web;

import valsavik.db.DBUtils;
import valsavik.lang.CSString;
import valsavik.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class SignBean
{
  public boolean defaultKs= true;
  public File keystore;
  public String ksPwd= "changeit";
  public String keyPwd= "changeit";

  public SignBean(Connection cnn)
  {
    String ksApp= CSString.trim(
      DBUtils.getSingleValue(cnn,
      "select opt_value from " +
      "cs_option where opt_name='keystore'",1));

    // When the trimmed option value is empty, .keystore in the user's home directory is used and
    // defaultKs stays true.
    if(ksApp.length() == 0)
      keystore= new File(System.getProperty("user.home"),".keystore");
    else
    {
      keystore= new File(ksApp);
      defaultKs= false;
    }
  }

  public int genKey(String dname, ServletContext application)
    throws Exception
  {
    String fs = System.getProperty("file.separator");

    // The child JVM reuses this JVM's java.home and class path, so the keytool main class comes
    // from the current runtime; the key alias is always tomcat.
    String[] cmd={
      System.getProperty("java.home")+fs+"bin"+fs+"java",
      "-cp", System.getProperty("java.class.path"),
      "sun.security.tools.keytool.Main","-genkey","-alias","tomcat",
      "-keyalg","RSA","-keystore",keystore.getPath(),
      "-storepass", ksPwd,"-keypass", keyPwd,
      "-dname", dname
    };
    return _exec(cmd, application, " >>KeyTool");
  }

  public int _exec(String[] cmd, ServletContext application, String logPrefix)
    throws Exception
  {
    Process p= Runtime.getRuntime().exec(cmd);
    BufferedReader brOut= new BufferedReader(
      new InputStreamReader(p.getInputStream()));
    BufferedReader brErr= new BufferedReader(
      new InputStreamReader(p.getErrorStream()));

    // legge entrambi i flussi finché almeno uno ha ancora righe
    String lineOut= "", lineErr= "";
    try{
    // Each pass reads at most one line from each stream and logs it with its prefix, until both
    // streams have returned null.
    while(lineOut != null || lineErr != null)
    {
      // Once a stream has ended, its variable stays null and that stream is no longer read.
      lineOut= lineOut != null ? brOut.readLine() : null;
      lineErr= lineErr != null ? brErr.readLine() : null;
      if(lineOut != null)
        application.log(logPrefix + " out: " + lineOut);
      if(lineErr != null)
        application.log(logPrefix + " err: " + lineErr);
    }
    }finally{ brOut.close(); brErr.close(); }
    // Only after both streams are exhausted and closed does this wait, returning the process exit
    // code.
    return p.waitFor();
  }

  public int signJar(File jarFile, ServletContext application)
    throws Exception
  {
    String fs = System.getProperty("file.separator");

    // Signs jarFile in place using the same keystore, passwords and tomcat alias as genKey.
    String[] cmd={
      System.getProperty("java.home") + fs +
        "bin" + fs + "java",
      "-cp",
      System.getProperty("java.class.path"),
      "sun.security.tools.jarsigner.Main",
      "-keystore",keystore.getPath(),
      "-storepass",ksPwd,
      "-keypass",keyPwd,
      jarFile.getPath(),
      "tomcat"
    };

    return _exec(cmd, application, " >> JarSigner");
  }

  public void changeManifest(File src, File dest, HttpServletRequest req)
    throws Exception
  {
    JarFile in= new JarFile(src);
    try{
    // Cloning keeps the edits off the manifest object held by the source JarFile.
    Manifest mf= (Manifest) in.getManifest().clone();
    Attributes attr= mf.getMainAttributes();

    for(Iterator it=attr.keySet().iterator();it.hasNext();)
    {
      String s= it.next().toString();
      if(s.endsWith("-Implementation-URL"))
      {
        String urlTempl= attr.getValue(s);
        // {0} becomes host plus port unless the port is 80, so host srv on port 8080 gives
        // srv:8080.
        String url= CSString.replace(urlTempl,"{0}",
          req.getServerName() +
          (req.getServerPort()==80 ? "" : ":"+req.getServerPort()));
        attr.putValue(s,url);
      }
    }

    FileOutputStream fos= new FileOutputStream(dest);
    try{
    JarOutputStream jos= new JarOutputStream(fos, mf);

    for(Enumeration en=in.entries();en.hasMoreElements();)
    {
      JarEntry je= (JarEntry)en.nextElement();
      // JarOutputStream already wrote mf as the manifest, so the source copy is skipped to avoid a
      // duplicate entry.
      if(je.getName().equalsIgnoreCase("META-INF/MANIFEST.MF"))
        continue;
      InputStream is= in.getInputStream(je);
      jos.putNextEntry(new JarEntry(je.getName()));
      copy(is,jos);
    }

    jos.close();
    }finally{ fos.close(); }
    }finally{ in.close(); }
  }

  public static void copy(InputStream src, OutputStream dest)
  {
    try{
      byte[] buf= new byte[1024];
      int len;

      // Copies in 1024-byte chunks until read returns -1. It closes neither stream, and any
      // failure is logged and rethrown unchecked.
      while((len=src.read(buf)) > -1)
        dest.write(buf,0,len);
    }catch(Exception e){Log.error(e); throw new RuntimeException(e);}
  }
}
