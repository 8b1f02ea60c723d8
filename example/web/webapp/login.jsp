<%@ page contentType="text/html; charset=UTF-8"
         import="valsavik.web.ContextUtility, valsavik.utility.CSSession" %>
<%
  // la sessione di lavoro dell'utente, sotto il nome che i filtri di pooling e i tag leggono
  CSSession ws = ContextUtility.getCSPrjContext().createSession(Integer.parseInt(request.getParameter("userId")));
  session.setAttribute("workSession", ws);
%>
<p>progetto=<%= ContextUtility.getCSPrjContext().getName() %></p>
<p>sessione=<%= ws.getClass().getSimpleName() %> utente=<%= ws.getUserId() %> profilo=<%= ws.getProfId() %></p>
