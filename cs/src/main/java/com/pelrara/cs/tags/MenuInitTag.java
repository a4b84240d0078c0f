package com.pelrara.cs.tags;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * This class represents the &lt;acc:menuinit&gt;...&lt;/acc:menuinit&gt; tag in the service.tld file.
 * This tag is responsible for writing out the necessary Portal Menu JavaScript that will allow
 * the rest of the tags to function.
 */
public class MenuInitTag extends TagSupport
{
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-B88, (C) Copyright " +
					"Example Vendor 2001, 2002 - All Rights reserved.";

	/**
	* This method returns the contents of the tag, in this case, <pre>
	* &lt;script type="text/javascript" language="Javascript" src="<i>contextRoot</i>/menu/menu_service.js"&gt;&lt;/script&gt;
	* &lt;script type="text/javascript" language="Javascript"&gt;var menuService_AppletCodebase ="<i>contextRoot</i>/menu";&lt;/script&gt;</pre>
	* for each instance of this tag.
	*/
	public int doStartTag() throws JspException
	{
		// get the servlet path for creating the applet codebase
		try
		{
			HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();

			// The context path is empty for the root context, which gives "/menu/menu_service.js".
			String contextRoot = request.getContextPath();

			JspWriter out = pageContext.getOut();
			out.println("<script type=\"text/javascript\" language=\"Javascript\" src=\"" + contextRoot + "/menu/menu_service.js\"></script>");
			// Defines menuService_AppletCodebase, which MenuContextTag's emitted script passes to
			// menuService_writeApplet. This tag must therefore appear earlier on the page.
			out.println("<script type=\"text/javascript\" language=\"Javascript\">var menuService_AppletCodebase =\""+contextRoot+"/menu\";</script>");
		}
		catch (IOException ioe)
		{
			// don't do anything
		}

		return Tag.SKIP_BODY;
	}
}
