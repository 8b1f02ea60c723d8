/*
 * Renders an HTML input element whose look and behaviour depend on whether the current user may
 * perform the action named by the actionID attribute. Each setter stores a tag attribute in the
 * inherited attributes map, and doStartTag reads that map, rewrites it when access is denied, and
 * prints it as one tag. doEndTag then empties the map. The BeanInfo methods expose the setters as
 * write-only properties, appended after those of HtmlTag.
 */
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

public class InputTag extends HtmlTag implements BeanInfo {

	public void setActionID(String target)				{attributes.put("actionID",target);}
	
	public void setId(String id)                    	{attributes.put("id",id);}
	public void setName(String name)					{attributes.put("name",name);}
	public void setType(String type)					{attributes.put("type",type);}
	public void setValue(String value)					{attributes.put("value",value);}

	public void setDisabled(String disabled)			{attributes.put("disabled",disabled);}
	public void setReadonly(String readonly)			{attributes.put("readonly",readonly);}
	
	public void setSize(String size)					{attributes.put("size",size);}
	public void setMaxlength(String maxlength)			{attributes.put("maxlength",maxlength);}
	
	public void setAlt(String alt)						{attributes.put("alt",alt);}		
	public void setTabindex(String tabindex)			{attributes.put("tabindex",tabindex);}		
	public void setAccesskey(String accesskey)			{attributes.put("accesskey",accesskey);}
	public void setOnfocus(String onfocus)          	{attributes.put("onfocus",onfocus);}
	public void setOnblur(String onblur)            	{attributes.put("onblur",onblur);}
	public void setOnselect(String onselect)        	{attributes.put("onselect",onselect);}
	public void setOnchange(String onchange)        	{attributes.put("onchange",onchange);}

	public void setAccept(String accept)				{attributes.put("accept",accept);}
	public void setAlign(String align)					{attributes.put("align",align);}
	public void setAccept_charset(String accept_charset){attributes.put("accept-charset",accept_charset);}
	
	public void setSrc(String src)						{attributes.put("src",src);}
	public void setUsemap(String usemap)				{attributes.put("usemap",usemap);}
	public void setIsmap(String ismap)					{attributes.put("ismap",ismap);}
	public void setWidth(String width)					{attributes.put("width",width);}
	public void setHeight(String height)				{attributes.put("height",height);}
	
	public void setChecked(String checked)				{attributes.put("checked",checked);}

	public int doStartTag() throws JspException {
    	JspWriter out = pageContext.getOut();
    
		// The session attribute "workSession" supplies both the access check and the localized
		// denial text used below.
		CSSession ws = (CSSession)pageContext.getSession().getAttribute("workSession");
		// The trimmed actionID is passed to the session's access check; when granted is false, the
		// branches below rewrite the attributes before printing.
		boolean granted = ws.lib.access.action(CSString.trim(attributes.get("actionID")));
		String type = CSString.trim(attributes.get("type"));
		
		try {
			if (granted==false) {
				if (type.equalsIgnoreCase("image")) {
					// Any caller-supplied onclick is removed so the printed img carries only the
					// denial alert as its handler.
					attributes.remove("onclick");
					attributes.remove("actionID");
					// A denied image input is printed as a plain img whose click only shows the
					// alert, and the method returns here, skipping the input output below.
					out.print("<img onclick=\"alert('" + ws.getLocalString("lib.notGranted") + "');\"" + getAttributeList() + ">"); // per gli input di immagini
					return EVAL_BODY_INCLUDE;
				}
				else
				if (type.equalsIgnoreCase("submit"))
					attributes.put("type","button"); 					// per i pulsanti di submit
				else
				if (type.equalsIgnoreCase("radio"))
					attributes.put("disabled","true"); 				// per i radio vanno disabilitati
				
				// Every denied non-image input gets this onclick, replacing any given one. A
				// denied submit has already become a button, so the click shows the alert and does
				// not submit the form.
				attributes.put("onclick","alert('" + ws.getLocalString("lib.notGranted") + "');"); // i submit normali, e i pulsanti da submit
			}
			// actionID drives the access check only, so it is removed on every path before the
			// attributes are printed as HTML.
			attributes.remove("actionID");
			out.print("<input" + getAttributeList() + ">");
			return EVAL_BODY_INCLUDE;
		}
		catch (IOException io) {
			// Write failures are rethrown as JspException, keeping the IOException as the cause.
			throw new JspException("Error: IOException while writing to client", io); // lancia eccezione
		}
	}

	public int doEndTag() throws JspException {
		// Clearing the map here means a handler reused for a later tag does not carry over
		// attributes such as a forced disabled or onclick.
		attributes.clear();
		return EVAL_PAGE;
	}
	
	//metodi della beaninfo

	public BeanInfo[] getAdditionalBeanInfo()	{return null;}
	public BeanDescriptor getBeanDescriptor()	{return null;}
	/**
	 * Returning -1 reports that no default event exists.
	 */
	public int getDefaultEventIndex()			{return -1;}
	/**
	 * Returning -1 reports that no default property exists.
	 */
	public int getDefaultPropertyIndex()		{return -1;}
	public EventSetDescriptor[] getEventSetDescriptors()	{return null;}
	public Image getIcon(int iconKind)			{return null;}
	public MethodDescriptor[] getMethodDescriptors()		{return null;}

	public java.beans.PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			// The HtmlTag descriptors come first, and this class's descriptors are appended after
			// them.
			PropertyDescriptor pdSuper[] = super.getPropertyDescriptors();
			PropertyDescriptor pd[] = new PropertyDescriptor[]
			{
				new PropertyDescriptor("actionID",	InputTag.class, null, "setActionID"),
				new PropertyDescriptor("id",	InputTag.class, null, "setId"),
				new PropertyDescriptor("name",	InputTag.class, null, "setName"),
				new PropertyDescriptor("type",	InputTag.class, null, "setType"),
				new PropertyDescriptor("value",	InputTag.class, null, "setValue"),
				new PropertyDescriptor("disabled",	InputTag.class, null, "setDisabled"),
				new PropertyDescriptor("readonly",	InputTag.class, null, "setReadonly"),
				new PropertyDescriptor("size",	InputTag.class, null, "setSize"),
				new PropertyDescriptor("maxlength",	InputTag.class, null, "setMaxlength"),
				new PropertyDescriptor("alt",	InputTag.class, null, "setAlt"),
				new PropertyDescriptor("tabindex",	InputTag.class, null, "setTabindex"),
				new PropertyDescriptor("accesskey",	InputTag.class, null, "setAccesskey"),
				new PropertyDescriptor("onfocus",	InputTag.class, null, "setOnfocus"),
				new PropertyDescriptor("onblur",	InputTag.class, null, "setOnblur"),
				new PropertyDescriptor("onselect",	InputTag.class, null, "setOnselect"),
				new PropertyDescriptor("onchange",	InputTag.class, null, "setOnchange"),
				new PropertyDescriptor("accept",	InputTag.class, null, "setAccept"),
				new PropertyDescriptor("align",	InputTag.class, null, "setAlign"),
				new PropertyDescriptor("accept-charset",	InputTag.class, null, "setAccept_charset"),
				new PropertyDescriptor("src",	InputTag.class, null, "setSrc"),
				new PropertyDescriptor("usemap",	InputTag.class, null, "setUsemap"),
				new PropertyDescriptor("ismap",	InputTag.class, null, "setIsmap"),
				new PropertyDescriptor("width",	InputTag.class, null, "setWidth"),
				new PropertyDescriptor("height",	InputTag.class, null, "setHeight"),
				new PropertyDescriptor("checked",	InputTag.class, null, "setChecked"),
		    };
		    PropertyDescriptor[] rv=new PropertyDescriptor[pdSuper.length+pd.length];
		    System.arraycopy(pdSuper,0,rv,0,pdSuper.length);
		    // For example, if super returns 3 descriptors, rv holds 28: super's at indexes 0 to 2
		    // and these 25 at indexes 3 to 27.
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
