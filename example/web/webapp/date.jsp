<%@ page contentType="text/plain; charset=UTF-8" import="valsavik.utility.CSSession" %>
<%
  // date e stringhe con i formati e le stringhe locali della sessione (StringBundle_it)
  CSSession ws = (CSSession) session.getAttribute("workSession");
  String d = request.getParameter("d");
%>
titolo=<%= ws.lib.i18n.html("ex.benvenuto") %>
formattata=<%= ws.lib.date.getFormattedDate(d) %>
sql=<%= ws.lib.date.getDateSql(d) %>
data=<%= ws.lib.date.formatDate(ws.lib.date.parseDate(d)) %>
