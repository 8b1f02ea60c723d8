<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://valsavik/taglib" prefix="cs" %>
<cs:a href="ordini.jsp" actionID="ordini.vedi" class="menu">Ordini</cs:a>
<cs:a href="cancella.jsp" actionID="ordini.cancella" onclick="return confirm('?');">Cancella</cs:a>
<cs:form name="ordine" action="salva.jsp" method="post" type="edit">
  <cs:simpleField name="qta" datatype="N" size="5"/>
  <cs:simpleField name="stato" source="stato" datatype="C"/>
  <cs:input type="submit" name="salva" value="Salva" actionID="ordini.salva"/>
  <cs:input type="reset" name="annulla" value="Annulla" actionID="ordini.vedi"/>
</cs:form>
