package valsavik.web;

import valsavik.lang.CSString;
import valsavik.utility.CSSession;

import java.net.URLEncoder;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

public class I18nUtils
{
  private CSSession session;

  I18nUtils(CSSession session)
  { this.session= session; }
  /**<p>Ritorna una stringa (deve essere in localStrings) formattata per uso
  * in HTML with \xxx escaped (e.g. \n,\t) includendo l'asterisco
  * che richiama la pagina di localizzazione */
  public String html(String id)
  { return html(id, 0); }
  /**<p>Ritorna una stringa (deve essere in localStrings) formattata per uso
  * in HTML with \xxx escaped (e.g. \n,\t).
  * noConfig: 0 stringa e asterisco, 1 solo stringa, 2 solo asterisco */
  public String html(String id, int noConfig)
  {
    if(noConfig == 2)
      return asterisk(id);
    else if(noConfig == 1)
      return CSString.htmlTrim(getLocalString(id));
    else
      return CSString.htmlTrim(getLocalString(id)) + asterisk(id);
  }
  public String js(String id)
  { return CSString.jsEscape(getLocalString(id) + jsAsterisk(id)); }
  public String url(String id)
  { return URLEncoder.encode(getLocalString(id)); }
  protected String getLocalString(String id)
  {
    int status= session.getStatus();
    // con stato 1 si restituisce la chiave stessa
    if (status == CSSession.SHOW_KEYS)
      return id;
    PropertyResourceBundle localStrings =
        session.getLocalStrings();
    try{
      return localStrings == null ? "" : CSString.trim(localStrings.getString(id));
    }
    catch(MissingResourceException ex)
    { return "???"; }
  }

  private String asterisk(String id)
  {
    String contextPath =
        CSString.trim(session.getContext().getProperty("i18n_config.contextpath"));

    // il link di localizzazione compare solo con stato 0
    if(session.getStatus() == CSSession.CONFIG)
    {
      return "<a target=loc href="+contextPath+"/localize.jsp?key=" + URLEncoder.encode(id) + ">*</a>";
    }
    else
      return "";
  }
  private String jsAsterisk(String id)
  {
    if(session.getStatus() == CSSession.CONFIG)
      return " *(" + id + ")";
    else
      return "";
  }
}
