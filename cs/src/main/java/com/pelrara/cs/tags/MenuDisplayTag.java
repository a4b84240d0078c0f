package com.pelrara.cs.tags;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * This tag implements a popup menu for images or text links.  It's used in the HTML anchor,
 * for example, the anchor might be 'removeuser.jsp', and the menu to be displayed could be
 * 'Actions'.  But if two users had access to this menu, one could define 'User Info' as the
 * first menu item for one user and the second for another.  Unfortunately,
 * for the user menu item callback function's 'textClicked' variable to indicate which user
 * was selected, we would have to create two separate menu tags with hard coded names. And
 * that would require two separate copies of the JSP, which makes managing the content more
 * difficult.  So, if given the paremters to set up this problem: a parameter name, a parameter
 * variable, and a menu to show, the class will assign the variable and display the menu.  After
 * displaying, the menu will be able to pick up that parameter for processing.
 */
public class MenuDisplayTag extends TagSupport
{
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-B88, (C) Copyright " +
					"Example Vendor 2001, 2002 - All Rights reserved.";

	private String m_contextName = null;
	private String m_menuName = null;
	private String m_paramName = null;
	/**
	 * Defaults to "" so escapeScriptString never sees null; the setter never replaces it with null
	 * or empty.
	 */
	private String m_paramValue = "";

	/**
	 * This setter method corresponds to the accesibility menu object name
	 * defined in the JSP tag.
	 */
	public void setContextName(String contextName)
	{
		if ((contextName != null) && (contextName.length() > 0))
		{
			m_contextName = contextName;
		}
	}

	/**
	 * This setter method corresponds to the accessible menu object name
	 * defined in the JSP tag.  It could be Actions, InitContextMenu, etc.
	 */
	public void setMenuName(String menuName)
	{
		if ((menuName != null) && (menuName.length() > 0))
		{
			m_menuName = menuName;
		}
	}

	/**
	 * This optional setter method corresponds to the parameter name.
	 */
	public void setParamName(String paramName)
	{
		if ((paramName != null) && (paramName.length() > 0))
		{
			m_paramName = paramName;
		}

	}

	/**
	 * This optional setter method corresponds to the parameter's value.
	 */
	public void setParamValue(String paramValue)
	{
		// Set on every use: Tomcat reuses the handler, and an empty value must not keep the last one.
		m_paramValue = paramValue;
	}

	/**
	* This method returns the contents of the tag: <pre>
	*   "context.showMenu('menu', event);menuService_scrollback();"</pre>
	* for each instance of the menu tag.
	*/
	public int doStartTag() throws JspException
	{
		// get the stream to write the HTML to
		try
		{
			// The output is a complete double-quoted attribute value. Example: context ctx, param
			// user, value Bob, menu Actions gives "ctx.user = 'Bob';ctx.showMenu('Actions',
			// event);menuService_scrollback();"
			StringBuffer sb = new StringBuffer("\"");

			// if no parameters defined, write out:
			// menucontext.showMenu('menuName', event); ...
			sb.append(m_contextName);

			// Without a param name, the param value is not written at all.
			if (m_paramName == null)
			{
				sb.append(".showMenu('").append(m_menuName);
			}
			else
			{
				// define the parameters to pass back in the event
				// ... = 'param + showMenu('
				sb.append(".").append(m_paramName).append(" = '");
				// Only the value is escaped; context, param and menu names are written as given.
				sb.append(escapeScriptString(m_paramValue));
				sb.append("';").append(m_contextName);
				sb.append(".showMenu('").append(m_menuName);
			}

			// scroll back the content
			sb.append("', event);menuService_scrollback();\"");

			JspWriter out = pageContext.getOut();
			out.print(sb.toString());
		}
		catch (IOException ioe)
		{
			// don't do anything
		}

		return Tag.SKIP_BODY;
	}

	/**
	 * Writes the value as the contents of a quoted javascript string that sits
	 * inside an HTML attribute, using unicode escapes for quotes, backslashes,
	 * markup characters and control characters.
	 */
	private static String escapeScriptString(String value)
	{
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
					|| c == '&' || c == 0x2028 || c == 0x2029)
			{
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++)
				{
					sb.append('0');
				}
				sb.append(hex);
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

}
