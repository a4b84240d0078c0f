/*
 * Declares lookups of user and browser details from a servlet request.
 */
package com.pelrara.cs;

import javax.servlet.http.HttpServletRequest;

public interface ClientDataHelper
{
	Object[] getUserInfo(HttpServletRequest req);

	String[] getBrowserInfo(HttpServletRequest req);
}
