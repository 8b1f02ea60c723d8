<%@ page contentType="text/plain; charset=UTF-8"
         import="valsavik.utility.CSSession, valsavik.utility.ModelloDB, java.util.List" %>
<%
  // confronta gli script di WEB-INF/ScriptSQL (o di cs_option pathScriptSQL) con il database
  CSSession ws = (CSSession) session.getAttribute("workSession");
  new ModelloDB().carica(request, application, ws);
%>
database=<%= request.getAttribute("database") %> tabelle=<%= request.getAttribute("tabelle") %>
<% List dip = (List) request.getAttribute("dipendenze");
   if (dip != null) for (Object s : dip) out.print(s); %>
