package com.pelrara.cs.tags;

import com.pelrara.cs.CSCredentials;
import com.pelrara.cs.CSEnvironment;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * This class represents the &lt;acc:menuitem itemname="<i>menuitem name</i>" [itemkey="<i>menuitem key</i>"]
 * [calbackfn="<i>javascript function to call</i>"][enable="<i>js expression to enable this item</i>"]&gt;
 * tag in the service.tld file.  This tag is responsible for adding menu items to a menu
 * object.  Like other tags, (menucontext, menucontext name) and (menu, menu name) pairs
 * need to match between tags.  Currently, the parent tag for a menu item tag is a
 * &lt;acc:menu&gt;&lt;acc:menu&gt; tag.
 */
public class MenuItemTag extends TagSupport
{
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-B88, (C) Copyright " +
					"Example Vendor 2001, 2002 - All Rights reserved.";

	private String m_itemName = null;
	private String m_callbackFn = null;
	private String m_enable = null;
	private String m_itemKey = null;
	/**
	 * Items are shown unless show is set to false.
	 */
	private boolean m_show = true;

	/**
	 * This setter method corresponds to the text of the menu item
	 * defined in the JSP tag.
	 */
	public void setItemName(String itemName)
	{
		if ((itemName != null) && (itemName.length() > 0))
		{
			m_itemName = itemName;
		}
	}

	/**
	 * This setter method corresponds to resource bundle key of the menu item
	 * defined in the JSP tag.
	 */
	public void setItemKey(String itemKey)
	{
		if ((itemKey != null) && (itemKey.length() > 0))
		{
			m_itemKey = itemKey;
		}
	}

	/**
	 * This setter method corresponds to the javascript function that will
	 * be called when this menu item is clicked.
	 */
	public void setCallbackFn(String callbackFn)
	{
		if ((callbackFn != null) && (callbackFn.length() > 0))
		{
			m_callbackFn = callbackFn;
		}
	}

	/**
	 * This optional setter method corresponds to a javascript expression that determines
	 * if this menu item is enabled or not for the menu.
	 */
	public void setEnable(String enable)
	{
		if ((enable != null) && (enable.length() > 0))
		{
			m_enable = enable;
		}
	}

	/**
	 * This optional setter method determines
	 * whether this menu item is shown or not for the menu.
	 */
	public void setShow(boolean show)
	{
		m_show = show;
	}

	/**
	* This method returns the contents of the tag: <pre>
	*   <i>menuID</i>.addMenuItem("<i>label</i>","<i>callback</i>"[,"<i>enable</i>"]);</pre>
	* for each instance of the menu item tag.
	*/
	public int doStartTag() throws JspException
	{
		// get the stream to write the HTML to
		try
		{
			JspWriter out = pageContext.getOut();

			HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();

			CSEnvironment csEnv = CSEnvironment.getEnvironment( request );
			ResourceBundle bundle = csEnv.getResources( request );

			String label = null;

			// The parent must be a MenuTag, or the cast throws ClassCastException. This happens
			// before the empty check below.
			String parentMenuID = ((MenuTag)this.getParent()).getMenuID();

			// With neither a name nor a key, nothing is written.
			if ((  (m_itemName == null) || (m_itemName.length() == 0)  )
					&&
					(  (m_itemKey == null) || (m_itemKey.length() == 0)  ))
				return Tag.SKIP_BODY;

			// A literal name wins over the key. A missing key makes ResourceBundle.getString throw
			// MissingResourceException, which is not caught here.
			if ((m_itemName == null) || (m_itemName.length() <= 0)) {
				label = bundle.getString(m_itemKey);
			} else  {
				label = m_itemName;
			}

			// Nothing is written when the parent menu has no ID or show is false.
			if ((parentMenuID != null) && (m_show))
			{
				// Label and callback are placed inside double quotes, the label escaped. Example:
				// menu m1, label Open, callback openFn gives m1.addMenuItem("Open","openFn");
				String mi = "\"" + CSCredentials.escapeForJS(label) + "\"";
				String cb = "\"" + m_callbackFn + "\"";
				if (m_enable == null)
				{
					// write <menuobject>.addMenuItem("itemName","callback")
					out.println(parentMenuID + ".addMenuItem(" + mi + "," + cb + ");");
				}
				else
				{
					// The enable expression is passed as a third quoted string only when set.
					String e = "\"" + m_enable + "\"";
					// write <menuobject>.addMenuItem("itemName","callback","expression")
					out.println(parentMenuID + ".addMenuItem(" + mi + "," + cb + "," + e + ");");
				}
			}
		}
		catch (IOException ioe)
		{
			// don't do anything
		}

		return Tag.SKIP_BODY;
	}
}
