/*
 * Renders a text input whose onchange runs client-side formatting built from the field's source
 * definition and data type. In doStartTag it registers itself with an enclosing FormTag, looks up
 * the source field to choose upper-casing, and picks a filter or normal formatting call from the
 * form's type. It also fills the value from a request parameter of the same name. The attribute
 * setters and getPropertyDescriptors follow the same write-only BeanInfo pattern as HtmlTag.
 */
package valsavik.taglib;

import valsavik.generatore.utility.Infoddele;
import valsavik.log.Log;
import valsavik.utility.CSUtility;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class SimpleFieldTag extends HtmlTag 
{
	/**
	 * source names the field definition looked up in doStartTag, and dataType is embedded
	 * literally in the generated formatting call.
	 */
	String source,dataType,html;

	public void setType(String target)			{attributes.put("type", target);}
	
	public void setName(String name)			{attributes.put("name", name);}
	public void setValue(String value)			{attributes.put("value", value);}
	
	public void setDisabled(String disabled)	{attributes.put("disabled", disabled);}
	public void setReadonly(String readonly)	{attributes.put("readonly", readonly);}
	
	public void setSize(String size)			{attributes.put("size", size);}
	public void setMaxlength(String maxlength)	{attributes.put("maxlength", maxlength);}
	
	public void setAlt(String alt)				{attributes.put("alt", alt);}		
	public void setTabindex(String tabindex)	{attributes.put("tabindex", tabindex);}		
	public void setAccesskey(String accesskey)	{attributes.put("accesskey", accesskey);}
	public void setOnfocus(String onfocus)		{attributes.put("onfocus", onfocus);}
	public void setOnblur(String onblur)		{attributes.put("onblur", onblur);}
	public void setOnselect(String onselect)	{attributes.put("onselect", onselect);}
	public void setOnchange(String onchange)	{attributes.put("onchange", onchange);}
	public void setAccept(String accept)		{attributes.put("accept", accept);}
	public void setAlign(String align)			{attributes.put("align", align);}
	
	public void setSource(String source)
	{
		this.source = source;
	}
	
	public void setDatatype(String dataType)
	{
		this.dataType = dataType;
	}

	public int doStartTag() throws JspException
	{
		Tag p = getParent();
		// An instanceof test on a null parent is false, so a tag outside any FormTag is not
		// registered anywhere.
		if (p instanceof FormTag == true)
			((FormTag)p).fields.addElement(this);
	
		try
		{
			String onchange = "";
			// formatta a maiuscolo il contenuto del campo se la sua definizione non è @case_flg
			if (source!=null && source.length()!=0)
			{
				// The field definition is looked up by the application-scope "project" attribute
				// together with source. Every definition other than "@case_flg" gets upper-casing
				// on change.
				Infoddele info = CSUtility.getFieldInfo((String)pageContext.getAttribute("project", PageContext.APPLICATION_SCOPE), source);
				if (info.ele_defn.equals("@case_flg") == false)
					onchange+= "toUpperCase(this); ";
			}

			// For example, with upper-casing on, a FILTER form and dataType "N", onchange becomes
			// "toUpperCase(this); formatFilterField(this, 'N');". An unset dataType is
			// concatenated as the text null.
			if (p instanceof FormTag && FormTag.FILTER.equals(((FormTag)p).type))
				onchange+= "formatFilterField(this, '" + dataType + "');"; // formatta in base al tipo di dati
			else
				onchange+= "formatField(this, '" + dataType + "');"; // formatta in base al tipo di dati

			// A request parameter named like the field overrides the value attribute, escaped
			// first so quotes cannot close the attribute.
			String param = pageContext.getRequest().getParameter(get("name"));
			if (param != null) 
				set("value", htmlAttribute(param)); // se c'è un parametro uguale al nome imposta il valore all'interno del campo

			JspWriter out = pageContext.getOut();
			Hashtable defaults = new Hashtable();
			// The built onchange is passed in a defaults table to getAttributeList, not stored in
			// the attributes map.
			defaults.put("onchange", onchange);
			// The type="text" attribute is written literally ahead of the attribute list.
			out.print("<input type=\"text\"" + getAttributeList(defaults) + ">");
		}
		catch (IOException io)
		{ throw new JspException("Error: IOException while writing to client", io); } // lancia eccezione 
		// SKIP_BODY means any body content of this tag is never evaluated.
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		return EVAL_PAGE;
	}

	// codifica i caratteri speciali per l'uso come valore di un attributo HTML
	private static String htmlAttribute(String value)
	{
		// For example, the input a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;; the buffer is sized
		// to the input length as a starting capacity.
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	// il container legge gli attributi da questa BeanInfo: quelli di HtmlTag, poi questi
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			PropertyDescriptor pdSuper[] = super.getPropertyDescriptors();
			// Eighteen descriptors, one per setter above, each with a null read method, so every
			// property is write-only.
			PropertyDescriptor pd[] = new PropertyDescriptor[]
			{
				new PropertyDescriptor("type",	SimpleFieldTag.class, null, "setType"),
				new PropertyDescriptor("name",	SimpleFieldTag.class, null, "setName"),
				new PropertyDescriptor("value",	SimpleFieldTag.class, null, "setValue"),
				new PropertyDescriptor("disabled",	SimpleFieldTag.class, null, "setDisabled"),
				new PropertyDescriptor("readonly",	SimpleFieldTag.class, null, "setReadonly"),
				new PropertyDescriptor("size",	SimpleFieldTag.class, null, "setSize"),
				new PropertyDescriptor("maxlength",	SimpleFieldTag.class, null, "setMaxlength"),
				new PropertyDescriptor("alt",	SimpleFieldTag.class, null, "setAlt"),
				new PropertyDescriptor("tabindex",	SimpleFieldTag.class, null, "setTabindex"),
				new PropertyDescriptor("accesskey",	SimpleFieldTag.class, null, "setAccesskey"),
				new PropertyDescriptor("onfocus",	SimpleFieldTag.class, null, "setOnfocus"),
				new PropertyDescriptor("onblur",	SimpleFieldTag.class, null, "setOnblur"),
				new PropertyDescriptor("onselect",	SimpleFieldTag.class, null, "setOnselect"),
				new PropertyDescriptor("onchange",	SimpleFieldTag.class, null, "setOnchange"),
				new PropertyDescriptor("accept",	SimpleFieldTag.class, null, "setAccept"),
				new PropertyDescriptor("align",	SimpleFieldTag.class, null, "setAlign"),
				new PropertyDescriptor("source",	SimpleFieldTag.class, null, "setSource"),
				new PropertyDescriptor("datatype",	SimpleFieldTag.class, null, "setDatatype"),
			};
			PropertyDescriptor[] rv=new PropertyDescriptor[pdSuper.length+pd.length];
			System.arraycopy(pdSuper,0,rv,0,pdSuper.length);
			System.arraycopy(pd,0,rv,pdSuper.length,pd.length);
			return rv;
		}
		catch (IntrospectionException ie)
		{
			Log.error(ie);
			// Any IntrospectionException is logged, and null is returned in place of a partial
			// list.
			return null;
		}
	}
}
