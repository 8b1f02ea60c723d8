package valsavik.taglib;

import valsavik.lang.CSString;
import valsavik.log.Log;
import valsavik.utility.CSSession;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * Tag Html <b>A</b>.<br>
 * Estende HtmlTag per aggiungere i parametri specifici del tag.
 */
public class ATag extends HtmlTag implements BeanInfo  {
	
    public ATag() {}

    public void setActionID (String s) {attributes.put("actionID",s);}
    /**
     * This overrides TagSupport.setId, so the id goes into the rendered attributes instead of the
     * inherited id field.
     */
    public void setId (String s) {attributes.put("id",s);}
    public void setAlt (String s) {attributes.put("alt",s);}
    public void setOnselect (String s) {attributes.put("onselect",s);}
    public void setOnchange (String s) {attributes.put("onchange",s);}
    public void setAccept (String s) {attributes.put("accept",s);}
    public void setAlign (String s) {attributes.put("align",s);}
    /**
     * The HTML attribute accept-charset contains a hyphen, which no Java method name can hold, so
     * its setter is setAccept_charset.
     */
    public void setAccept_charset (String s) {attributes.put("accept-charset",s);}
    public void setCharset (String s) {attributes.put("charset",s);}
    public void setType (String s) {attributes.put("type",s);}
    public void setName (String s) {attributes.put("name",s);}
    public void setHref (String s) {attributes.put("href",s);}
    public void setHreflang (String s) {attributes.put("hreflang",s);}
    public void setTarget (String s) {attributes.put("target",s);}
    public void setRel (String s) {attributes.put("rel",s);}
    public void setRev (String s) {attributes.put("rev",s);}
    public void setAccesskey (String s) {attributes.put("accesskey",s);}
    public void setShape (String s) {attributes.put("shape",s);}
    public void setCoords (String s) {attributes.put("coords",s);}
    public void setTabindex (String s) {attributes.put("tabindex",s);}
    public void setOnfocus (String s) {attributes.put("onfocus",s);}
    public void setOnblur (String s) {attributes.put("onblur",s);}

    public int doStartTag() throws JspException {
        JspWriter out = pageContext.getOut();
        // Quando necessario controllo se l'utente ha l'accesso alla funzionalità
        CSSession ws = (CSSession)pageContext.getSession().getAttribute("workSession");
        // The HTTP session must hold a workSession attribute. Otherwise ws is null and this line
        // throws NullPointerException.
        boolean granted = ws.lib.access.action(CSString.trim(attributes.get("actionID")));
        try {
            if(!granted) {
                // onclick is removed so a denied link cannot still run its script handler. Only
                // the alert placed in href remains.
                attributes.remove("onclick");
                // Se non ha l'accesso il tag modifica il link facendogli visualizzare un messaggio di errore
                attributes.put("href","javascript:alert('"+ws.getLocalString("lib.notGranted")+"');");
            }
            // actionID exists only for the access check, so it is removed before printing and
            // never appears as an HTML attribute.
            attributes.remove("actionID");
            out.print("<a" + getAttributeList() + ">");
        } catch (IOException ex) {
            throw new JspException("Error: IOException while writing to client", ex);
        }
        // The body is written as is between the opening and closing anchor tags.
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException {
        try {
            pageContext.getOut().print("</a>");
        } catch (IOException ex) {
            throw new JspException("Error: IOException while writing to client", ex);
        }
        // clear attributi altrimenti rimangono anche in tag successivi senza essere #neuttralizzati#
        attributes.clear();
        return EVAL_PAGE;
    }

    /**
     * Null and -1 mean there is no explicit bean information and no default, so java.beans
     * introspection works these out by reflection.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        return null;
    }

    public BeanDescriptor getBeanDescriptor() {
        return null;
    }

    public int getDefaultEventIndex() {
        return -1;
    }

    public int getDefaultPropertyIndex() {
        return -1;
    }

    public EventSetDescriptor[] getEventSetDescriptors() {
        return null;
    }

    public Image getIcon( int iconType) {
        return null;
    }

    public MethodDescriptor[] getMethodDescriptors() {
        return null;
    }

    /**
     * Every descriptor has a null read method, so the properties are write-only. If a named setter
     * does not exist, the constructor throws IntrospectionException, and the method then logs the
     * error and returns null.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor[] pdSuper = super.getPropertyDescriptors();
            PropertyDescriptor[] pd = {
                new PropertyDescriptor("actionID", ATag.class, null, "setActionID"),
                        new PropertyDescriptor("id", ATag.class, null, "setId"),
                        new PropertyDescriptor("alt", ATag.class, null, "setAlt"),
                        new PropertyDescriptor("onselect", ATag.class, null, "setOnselect"),
                        new PropertyDescriptor("onchange", ATag.class, null, "setOnchange"),
                        new PropertyDescriptor("accept", ATag.class, null, "setAccept"),
                        new PropertyDescriptor("align", ATag.class, null, "setAlign"),
                        new PropertyDescriptor("accept-charset", ATag.class, null, "setAccept_charset"),
                        new PropertyDescriptor("charset", ATag.class, null, "setCharset"),
                        new PropertyDescriptor("type", ATag.class, null, "setType"),
                        new PropertyDescriptor("name", ATag.class, null, "setName"),
                        new PropertyDescriptor("href", ATag.class, null, "setHref"),
                        new PropertyDescriptor("hreflang", ATag.class, null, "setHreflang"),
                        new PropertyDescriptor("target", ATag.class, null, "setTarget"),
                        new PropertyDescriptor("rel", ATag.class, null, "setRel"),
                        new PropertyDescriptor("rev", ATag.class, null, "setRev"),
                        new PropertyDescriptor("accesskey", ATag.class, null, "setAccesskey"),
                        new PropertyDescriptor("shape", ATag.class, null, "setShape"),
                        new PropertyDescriptor("coords", ATag.class, null, "setCoords"),
                        new PropertyDescriptor("tabindex", ATag.class, null, "setTabindex"),
                        new PropertyDescriptor("onfocus", ATag.class, null, "setOnfocus"),
                        new PropertyDescriptor("onblur", ATag.class, null, "setOnblur")

            };
            // HtmlTag descriptors come first, then these. Example: 15 inherited plus 22 here give
            // an array of 37.
            PropertyDescriptor[] rv = new PropertyDescriptor[pdSuper.length + pd.length];
            System.arraycopy(pdSuper,0,rv,0,pdSuper.length);
            System.arraycopy(pd,0,rv,pdSuper.length,pd.length);
            return rv;
        }catch(IntrospectionException ex) {
            Log.error(ex);
            return null;
        }
    }

}

/****************************************************************************

For reference, here is a subset of the HTML 4.0 "A" tag
(only the properties supported by IE 4.0, Netscape 4.0,
and/or HTML 4.0 are listed here):

<!ELEMENT (%inline;)* -(A)       -- interactive forms -->

<!ATTLIST A
  %attrs;                              -- %coreattrs, %i18n, %events --
  %focus;
  charset     %Charset;      #IMPLIED  -- char encoding of linked resource --
  type        %ContentType;  #IMPLIED  -- advisory content type --
  name        CDATA          #IMPLIED  -- named link end --
  href        %URI;          #IMPLIED  -- URI for linked resource --
  hreflang    %LanguageCode; #IMPLIED  -- language code --
  target      %FrameTarget;  #IMPLIED  -- render in this frame --
  rel         %LinkTypes;    #IMPLIED  -- forward link types --
  rev         %LinkTypes;    #IMPLIED  -- reverse link types --
  accesskey   %Character;    #IMPLIED  -- accessibility key character --
  shape       %Shape;        rect      -- for use with client-side image maps --
  coords      %Coords;       #IMPLIED  -- for use with client-side image maps --
  tabindex    NUMBER         #IMPLIED  -- position in tabbing order --
  onfocus     %Script;       #IMPLIED  -- the element got the focus --
  onblur      %Script;       #IMPLIED  -- the element lost the focus --
  >

****************************************************************************/
