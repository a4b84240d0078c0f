/*
 * Contract for classes that build a Sametime user array for a page and decide whether awareness is
 * on for that user.
 */
package com.pelrara.cs;

import javax.servlet.jsp.PageContext;

public interface STAwarenessInit {
	
	/**
	 * Indices into the array returned by getSTUserInfo.
	 */
	public static final int USER_ARRAY_LENGTH=3;
	public static final int USER_NAME=0;
	public static final int USER_KEY=1;
	public static final int USER_ISTOKEN=2;

	public String[] getSTUserInfo(PageContext ctx,SametimeService stService, String dn, String userLoginName, String cn, String ltpatoken);
	
	public boolean isSTEnabledForUser(PageContext ctx);
}
