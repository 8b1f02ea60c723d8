<%@ page contentType="text/plain; charset=UTF-8"
         import="valsavik.utility.CSSession, valsavik.web.SignBean, java.io.File" %>
<%
  // riscrive gli URL *-Implementation-URL del jar con questo server e lo firma con il keystore di
  // cs_option keystore (con dname genera prima la chiave)
  CSSession ws = (CSSession) session.getAttribute("workSession");
  SignBean sb = new SignBean(ws.getConnection());
  File jar = new File(request.getParameter("jar"));
  File firmato = new File(jar.getParentFile(), "firmato-" + jar.getName());
  if (request.getParameter("dname") != null)
    out.println("genKey=" + sb.genKey(request.getParameter("dname"), application));
  sb.changeManifest(jar, firmato, request);
%>
signJar=<%= sb.signJar(firmato, application) %>
firmato=<%= firmato %>
