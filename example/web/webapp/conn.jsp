<%@ page contentType="text/plain; charset=UTF-8"
         import="valsavik.utility.CSSession, javax.naming.InitialContext, org.apache.commons.dbcp2.BasicDataSource" %>
<%
  // la connessione che il filtro ha dato alla sessione e le connessioni del pool in uso
  CSSession ws = (CSSession) session.getAttribute("workSession");
  BasicDataSource ds = (BasicDataSource) new InitialContext().lookup("java:comp/env/jdbc/valsavik");
%>
connessione=<%= ws.getConnection() != null %> attive=<%= ds.getNumActive() %>
