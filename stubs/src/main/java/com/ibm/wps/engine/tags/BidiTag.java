// Stand-in for the portal's bidirectional-text JSP tag (com.ibm.wps.engine.tags.BidiTag). With
// dir "rtl" its body is included only when the request's locale is a right-to-left language.
package com.ibm.wps.engine.tags;

import java.util.Locale;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.tagext.TagSupport;

public class BidiTag extends TagSupport
{
	private static final String[] RTL_LANGUAGES = { "ar", "he", "iw", "fa", "ur" };

	private String dir = null;

	/**
	 * The direction the body is for: "rtl" or "ltr".
	 */
	public void setDir(String dir)
	{
		this.dir = dir;
	}

	/**
	 * EVAL_BODY_INCLUDE (greater than 0) when dir is "rtl" and the page's request locale is a
	 * right-to-left language, otherwise SKIP_BODY (0).
	 */
	public int doStartTag()
	{
		if ("rtl".equalsIgnoreCase(dir) && isRightToLeft(requestLocale()))
			return EVAL_BODY_INCLUDE;
		return SKIP_BODY;
	}

	public int doEndTag()
	{
		return EVAL_PAGE;
	}

	public void release()
	{
		super.release();
		dir = null;
	}

	private Locale requestLocale()
	{
		if (pageContext == null)
			return null;
		ServletRequest request = pageContext.getRequest();
		if (request == null)
			return null;
		return request.getLocale();
	}

	private static boolean isRightToLeft(Locale locale)
	{
		if (locale == null)
			return false;
		String language = locale.getLanguage();
		for (int i = 0; i < RTL_LANGUAGES.length; i++)
		{
			if (RTL_LANGUAGES[i].equals(language))
				return true;
		}
		return false;
	}
}
