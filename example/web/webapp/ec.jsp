<%@ page contentType="text/plain; charset=UTF-8" import="valsavik.ec.ECBase, java.sql.Connection" %>
<%
  // la connessione ODBC di ECBase, sul data source "valsavik" che il server definisce
  ECBase ec = new ECBase();
  Connection con = ec.getConnection("jdbc:odbc:valsavik", "", "");
%>
odbc=<%= con != null && con.isValid(5) %>
<% ec.closeConnection(con); %>
