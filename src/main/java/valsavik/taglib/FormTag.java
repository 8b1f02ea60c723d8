package valsavik.taglib;

import valsavik.log.Log;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Tag Html <b>form</b>.<br>
 * Estende HtmlTag per aggiungere i parametri specifici del tag.
 */
public class FormTag extends HtmlTag {
	
    // Costanti per Tipologie di Form
    public static final String FILTER = "filter";
    public static final String ADD = "add";
    public static final String EDIT = "edit";

    // Vettore di SimpleFieldTag presenti nel form
    // È usato in doEndTag per generare lo script di controllo
    public Vector fields = new Vector();

    // Script di controllo dei campi del form, generato in doEndTag
    public String jsChecks;

    // Tipologia del form (FILTER, ADD, EDIT)
    String type;

    public FormTag() {
    }

    public void setAction (String s) {attributes.put("action",s);}
    public void setMethod (String s) {attributes.put("method",s);}
    public void setEnctype (String s) {attributes.put("enctype",s);}
    public void setAccept (String s) {attributes.put("accept",s);}
    public void setName (String s) {attributes.put("name",s);}
    public void setOnsubmit (String s) {attributes.put("onsubmit",s);}
    public void setOnreset (String s) {attributes.put("onreset",s);}
    public void setTarget (String s) {attributes.put("target",s);}
    public void setAccept_charset (String s) {attributes.put("accept-charset",s);}

    /**
     * type is kept in its own field, not in attributes, so it is never rendered on the form tag.
     */
    public void setType (String s) {type=s;}

    public int doStartTag() throws JspException {
        fields.removeAllElements();
        // Pushando this nella PageContext vengo inizializzato
        // per dare la possibilità ai SimpleFieldTag contenuti nel form di riempirmi il campo "fields"
        Vector v = (Vector)pageContext.getAttribute("forms",PageContext.PAGE_SCOPE);
        if(v == null) {
            v = new Vector();
            pageContext.setAttribute("forms",v,PageContext.PAGE_SCOPE);
        }
        // The list lives in page scope, so it covers only this page, and each form is appended in
        // the order it opens.
        v.addElement(this);
        JspWriter out = pageContext.getOut();
        try {
            Hashtable defaults = new Hashtable();
            // The default onsubmit calls the check function built in doEndTag, and an onsubmit set
            // on the tag overrides it. Example: form name "ordine" gives "return check_ordine();".
            defaults.put("onsubmit","return check_" + get("name") + "();");
            out.print("<form" + getAttributeList(defaults) + ">");
        } catch (IOException ex) {
            throw new JspException("Error: IOException while writing to client", ex);
        }
    	return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException {
        // ########## Genera il blocco di script di controllo per i campi del form #############
        // È delegato a FormTag perchè contiene la lista dei SimpleFieldTag in esso contenuti

        // Chiudo il tag <FORM>
        try {
            pageContext.getOut().print("</form>");
        } catch (IOException ex) {
            throw new JspException("Error: IOException while writing to client", ex);
        }

        // Inizio a comporre lo script: verificando quali campi siano presenti nel form
        String formName = (String)attributes.get("name");
        // Example: form "f" with one field "qta" of dataType N gives "function check_f()\n{\n
        // chkSingleField(document.f.qta, \"N\");\n}\n". jsChecks is only stored here, not printed.
        jsChecks =  "function check_"+formName+"()\n";
        jsChecks += "{\n";
        for(int i = 0; i < fields.size(); i++) {
            SimpleFieldTag sft = (SimpleFieldTag)fields.elementAt(i);
            jsChecks += "  chkSingleField(document." + formName + "." + sft.get("name") + ", \"" + sft.dataType + "\");\n";
        }
        jsChecks += "}\n";

        // clear attributi altrimenti rimangono anche in tag successivi senza essere #neuttralizzati#
        attributes.clear();
        // Non faccio pop del this (cioè "form") dal vettore "forms"

        return EVAL_PAGE;
    }

    /**
     * The container reads the attributes from this BeanInfo: the ones of HtmlTag, then these.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor[] pdSuper = super.getPropertyDescriptors();
            PropertyDescriptor[] pd = {
                new PropertyDescriptor("action", FormTag.class, null, "setAction"),
                new PropertyDescriptor("method", FormTag.class, null, "setMethod"),
                new PropertyDescriptor("enctype", FormTag.class, null, "setEnctype"),
                new PropertyDescriptor("accept", FormTag.class, null, "setAccept"),
                new PropertyDescriptor("name", FormTag.class, null, "setName"),
                new PropertyDescriptor("onsubmit", FormTag.class, null, "setOnsubmit"),
                new PropertyDescriptor("onreset", FormTag.class, null, "setOnreset"),
                new PropertyDescriptor("target", FormTag.class, null, "setTarget"),
                new PropertyDescriptor("accept-charset", FormTag.class, null, "setAccept_charset"),
                new PropertyDescriptor("type", FormTag.class, null, "setType")
            };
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

For reference, here is the relative subset of the HTML 4.0 "FORM" tag 
(only the properties supported by IE 4.0, Netscape 4.0,
and/or HTML 4.0 are listed here):

<!ATTLIST FORM
  %attrs;                              -- %coreattrs, %i18n, %events --
  action      %URI;          #REQUIRED -- server-side form handler --
  method      (GET|POST)     GET       -- HTTP method used to submit the form--
  enctype     %ContentType;  "application/x-www-form-urlencoded"
  onsubmit    %Script;       #IMPLIED  -- the form was submitted --
  onreset     %Script;       #IMPLIED  -- the form was reset --
  target      %FrameTarget;  #IMPLIED  -- render in this frame --
  accept-charset CDATA       #IMPLIED  -- list of supported charsets --
  >

****************************************************************************/
