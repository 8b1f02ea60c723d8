package valsavik.taglib;

import valsavik.log.Log;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Implementa il supporto alle proprietà comuni a tutti i tag del tipo HTML.<br>
 */
public class HtmlTag extends BodyTagSupport implements BeanInfo {
	
    // Mapping tra nomi attributi e relativi valori
    protected Hashtable attributes = new Hashtable();

    public HtmlTag() { }

    /**
     * Hashtable rejects null, so passing null to any attribute setter throws NullPointerException.
     */
    public void setClass (String s) {attributes.put("class",s);}
    public void setStyle (String s) {attributes.put("style",s);}
    public void setTitle (String s) {attributes.put("title",s);}
    public void setLang (String s) {attributes.put("lang",s);}
    public void setDir (String s) {attributes.put("dir",s);}
    
    public void setOnclick (String s) {attributes.put("onclick",s);}
    public void setOndblclick (String s) {attributes.put("ondblclick",s);}
    public void setOnmousedown (String s) {attributes.put("onmousedown",s);}
    public void setOnmouseup (String s) {attributes.put("onmouseup",s);}
    public void setOnmouseover (String s) {attributes.put("onmouseover",s);}
    public void setOnmousemove (String s) {attributes.put("onmousemove",s);}
    public void setOnmouseout (String s) {attributes.put("onmouseout",s);}
    public void setOnkeypress (String s) {attributes.put("onkeypress",s);}
    public void setOnkeydown (String s) {attributes.put("onkeydown",s);}
    public void setOnkeyup (String s) {attributes.put("onkeyup",s);}

    /**
     * Returns null when the attribute was never set.
     */
    public String get(String name) {
        return (String)attributes.get(name);
    }

    public void set(String name, String value) {
        attributes.put(name, value);
    }

    /**
     * Gives the list of the attributes present in the HTML-like tag. The
     * attributes are rendered in the format HTML expects.
     * @param defaults The defaults to use for this tag.
     * @return A string containing all the attributes of this tag, rendered
     * so that they can be inserted inside an HTML tag directly.
     */
    public String getAttributeList(Hashtable defaults) {
        // Defaults are copied first and then overwritten by the tag's own attributes, so an
        // explicitly set attribute always wins. The defaults table passed in is left unchanged.
        Hashtable scratch = (Hashtable)defaults.clone();
        scratch.putAll(attributes);
        return _getAttributeList(scratch);
    }

    public String getAttributeList() {
        return _getAttributeList(attributes);
    }

    // Gli attributi booleani (checked, readonly, disabled) vengono scritti senza valore, o omessi se "false"
    private String _getAttributeList(Hashtable ht) {
        // The order follows Hashtable enumeration, not the order in which setters were called.
        // Values go between double quotes exactly as given.
        String rv = "";
        Enumeration enumera = ht.keys();
        while (enumera.hasMoreElements()) {
            String key = (String)enumera.nextElement();
            String value = (String)ht.get(key);
            if(key.equalsIgnoreCase("checked") || key.equalsIgnoreCase("readonly") || key.equalsIgnoreCase("disabled")) {
                if(value.equalsIgnoreCase("false")){
                    continue;
                }
                // Example: href="x.jsp" with disabled="TRUE" renders as ' href="x.jsp" disabled',
                // while disabled="False" is left out entirely.
                rv += " "+key;
                continue;
            }
            rv += " "+key+"="+"\""+value+"\"";
        }
        return rv;
    }

    /**
     * Null and -1 mean there is no explicit bean information and no default, so java.beans
     * introspection falls back to reflection for these.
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

    public Image getIcon(int iconType) {
        return null;
    }

    public MethodDescriptor[] getMethodDescriptors() {
        return null;
    }

    /**
     * Every descriptor has a null read method, so the properties are write-only. If a named setter
     * does not exist, the constructor throws IntrospectionException, which is logged, and null is
     * returned.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            return new PropertyDescriptor[] {
                new PropertyDescriptor("class", HtmlTag.class,null,"setClass"),
                        new PropertyDescriptor("style", HtmlTag.class,null,"setStyle"),
                        new PropertyDescriptor("title", HtmlTag.class,null,"setTitle"),
                        new PropertyDescriptor("lang", HtmlTag.class,null,"setLang"),
                        new PropertyDescriptor("dir", HtmlTag.class,null,"setDir"),
                        new PropertyDescriptor("onclick", HtmlTag.class,null,"setOnclick"),
                        new PropertyDescriptor("ondblclick", HtmlTag.class,null,"setOndblclick"),
                        new PropertyDescriptor("onmousedown", HtmlTag.class,null,"setOnmousedown"),
                        new PropertyDescriptor("onmouseup", HtmlTag.class,null,"setOnmouseup"),
                        new PropertyDescriptor("onmouseover", HtmlTag.class,null,"setOnmouseover"),
                        new PropertyDescriptor("onmousemove", HtmlTag.class,null,"setOnmousemove"),
                        new PropertyDescriptor("onmouseout", HtmlTag.class,null,"setOnmouseout"),
                        new PropertyDescriptor("onkeypress", HtmlTag.class,null,"setOnkeypress"),
                        new PropertyDescriptor("onkeydown", HtmlTag.class,null,"setOnkeydown"),
                        new PropertyDescriptor("onkeyup", HtmlTag.class,null,"setOnkeyup")
                        };
        }catch(IntrospectionException ex) {
            Log.error(ex);
            return null;
        }
    }
}

// #######################################################################
// #######################   Attributi Comuni  ###########################
/*
  // PROPRIETA' COMUNI PER TUTTI I TAGS
  
  class         CDATA          #IMPLIED  -- space separated list of classes --
  style         %StyleSheet;   #IMPLIED  -- associated style info --
  title         %Text;         #IMPLIED  -- advisory title/amplification --

  // INTERNATIONALIZATION

  lang          %LanguageCode; #IMPLIED  -- language code --
  dir           (ltr|rtl)      #IMPLIED  -- direction for weak/neutral text --

// EVENTI PER TUTTI I TAGS (BODY NETSCAPE 4.0 - BODY IE 4.0 - LINK NETSCAPE 4.0 / IE 4.0)
  onclick       %Script;       #IMPLIED  -- a pointer button was clicked --
  ondblclick    %Script;       #IMPLIED  -- a pointer button was double clicked--
  onmousedown   %Script;       #IMPLIED  -- a pointer button was pressed down --
  onmouseup     %Script;       #IMPLIED  -- a pointer button was released --
  onmouseover   %Script;       #IMPLIED  -- a pointer was moved onto --
  onmousemove   %Script;       #IMPLIED  -- a pointer was moved within --
  onmouseout    %Script;       #IMPLIED  -- a pointer was moved away --
  onkeypress    %Script;       #IMPLIED  -- a key was pressed and released --
  onkeydown     %Script;       #IMPLIED  -- a key was pressed down --
  onkeyup       %Script;       #IMPLIED  -- a key was released --

*/
