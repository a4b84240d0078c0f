package com.pelrara.cs.tags;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * This class represents the &lt;acc:menucontext menucontext="<i>menucontext name</i>"&gt;
 * tag in the service.tld file.  This tag is responsible for creating the context menu object
 * that the images and links will reference, and for instantiating the menu applet if none
 * was written yet on the page.
 */
public class MenuContextTag extends TagSupport
{
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-B88, (C) Copyright " +
					"Example Vendor 2001, 2002 - All Rights reserved.";

	/**
	 * Page-scope attribute shared by every context tag on the page, so the applet is written at
	 * most once per page.
	 */
	public static final String MENU_WROTE_APPLET = "Menu_WroteApplet";

	private String m_contextName = null;

	/**
	 * This setter method corresponds to the accesibility menu object name
	 * defined in the JSP tag.
	 */
	public void setContextName(String contextName)
	{
		// Null or empty values are ignored and the previous name is kept.
		if ((contextName != null) && (contextName.length() > 0))
		{
			m_contextName = contextName;
		}
	}

	/**
	 * This getter method returns the menu context name specified in the JSP tag.
	 */
	public String getContextName()
	{
		return m_contextName;
	}

	/**
	* This method returns the contents of the tag, in this case, <p>window.<i><contextName></i>
	* = new WPSMenuContext();</p> so menu items can be added to it without having to worry
	* about the image or popup menu ID.  It also makes sure the applet was instantiated.
	*/
	public int doStartTag() throws JspException
	{
		// get the HTTP request from the page context
		try
		{
			HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();

			String contextRoot = request.getContextPath();
			JspWriter out = pageContext.getOut();
			// This script block stays open through the body and is closed in doEndTag. Nested menu
			// tags therefore emit plain JavaScript inside it.
			out.println("<script type=\"text/javascript\" language=\"Javascript\">");

			// check to make sure the menu applet was written.  if not, write it.
			String isMenuAvailable = (String)pageContext.getAttribute(MENU_WROTE_APPLET);
			// An explicit "false" value lets a page ask for the applet to be written again.
			if ((isMenuAvailable == null) || (isMenuAvailable.equalsIgnoreCase("false")))
			{
				// menu applet not yet written on this page.  Write applet.
				out.println("menuService_writeApplet(menuService_AppletCodebase);");

				// mark page context to prevent writing applet more than once per page.
				pageContext.setAttribute(MENU_WROTE_APPLET, "true");
			}

			// create the menu context object
			out.println("window." + m_contextName + " = new WPSMenuContext();");
		}
		catch (IOException ioe)
		{
			// don't do anything
		}

		// continue evaluating the body
		return Tag.EVAL_BODY_INCLUDE;
	}

	/**
	 * This method returns the contents of the tag, in this case, <pre>
	 * </script></pre>
	 * for each instance of this tag.
	 */
	public int doEndTag() throws JspException
	{
		// get the stream to write the HTML to
		try
		{
			JspWriter out = pageContext.getOut();
			// Closes the script block opened in doStartTag, even if writing there failed.
			out.print("</script>");
		}
		catch (IOException ioe)
		{
		}
		return Tag.EVAL_PAGE;
	}
}
