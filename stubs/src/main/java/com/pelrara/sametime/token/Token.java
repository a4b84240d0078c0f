// Stand-in for a login token of the instant-messaging server (com.pelrara.sametime.token.Token).
package com.pelrara.sametime.token;

public interface Token
{
	/**
	 * The name of the user the token is for.
	 */
	String getLoginName();

	String getTokenString();
}
