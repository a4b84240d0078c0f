// Stand-in for the instant-messaging toolkit's login service for server applications
// (com.pelrara.sametime.community.ServerAppService). Implemented by STBase.
package com.pelrara.sametime.community;

import com.pelrara.sametime.core.util.connection.Connection;

public interface ServerAppService
{
	void addLoginListener(LoginListener listener);

	/**
	 * The ways to reach the server; null for the default.
	 */
	void setConnectivity(Connection[] connections);

	/**
	 * Logs in to the server; the outcome reaches the login listeners.
	 */
	void loginAsServerApp(String host, short loginType, String description, int[] serviceTypes);

	void logout();
}
