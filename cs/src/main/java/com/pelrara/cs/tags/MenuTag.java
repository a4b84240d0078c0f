package com.pelrara.cs.tags;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * This class represents the &lt;acc:menu menuname="<i>menu name</i>"&gt; tag
 * in the service.tld file.  This tag is responsible for creating the menu object
 * that the item tags will reference.
 */
public class MenuTag extends TagSupport
{
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-B88, (C) Copyright " +
					"Example Vendor 2001, 2002 - All Rights reserved.";

	private String m_menuName = null;
	private String m_menuID = null;

	/**
	 * This setter method corresponds to the accesibility menu name
	 * defined in the JSP tag.
	 */
	public void setMenuName(String menuName)
	{
		if ((menuName != null) && (menuName.length() > 0))
		{
			m_menuName = menuName;
		}
	}

	/**
	 * This setter method corresponds to the accesibility menu object name
	 * that will be created, so several javascript menus can be associated
	 * with one context menu.
	 */
	public void setMenuID(String menuID)
	{
		// Read by child MenuItemTags. If it is never set it stays null, and those items write
		// nothing.
		if ((menuID != null) && (menuID.length() > 0))
		{
			m_menuID = menuID;
		}

	}

	/**
	 * This getter method returns the menu object name.
	 */
	public String getMenuID()
	{
		return m_menuID;
	}

	/**
	 * This method returns the contents of the tag, in this case, <p>var <i>menuID</i>
	 *= new WPSMenu(<i>menuName</i>);
	 */
	public int doStartTag() throws JspException
	{
		// get the stream to write the HTML to
		try
		{
			JspWriter out = pageContext.getOut();
			// create the javascript variable that will hold javascript menu object
			out.println("var " + m_menuID + " = new WPSMenu(\'" + m_menuName + "\');");

			// tell the parent context menu to use this menu
			String menuContextName = ((MenuContextTag)this.getParent()).getContextName();
			// Registers the menu with its context. This runs before the body, so the item tags
			// below add to a declared variable.
			out.println("window." + menuContextName + ".addMenu(" + m_menuID + ");");
		}
		catch (IOException ioe)
		{
			// don't do anything
		}

		// continue evaluating the body
		return Tag.EVAL_BODY_INCLUDE;
	}
}
