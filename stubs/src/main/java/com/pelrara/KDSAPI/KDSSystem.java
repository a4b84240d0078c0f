// Stand-in for the login entry of the knowledge-discovery server's toolkit (com.pelrara.KDSAPI.KDSSystem).
// Logs in to the in-process Discovery Servers of com.pelrara.stubs.kds.DiscoveryServer: a server that
// was not started there is not responding (KDSAPIException); refused credentials are a KDSAPIException
// too.
package com.pelrara.KDSAPI;

import com.pelrara.stubs.kds.DiscoveryServer;
import com.pelrara.stubs.kds.KDSObjects;

public class KDSSystem
{
	/**
	 * A session for the holder of a single sign-on token; hostAndPort is "host" or "host:port".
	 */
	public static KDSSession authenticateWithSSO(String protocol, String hostAndPort, String ssoToken) throws KDSAPIException
	{
		String version = running(protocol, hostAndPort);
		DiscoveryServer.Entry person = DiscoveryServer.get().byToken(ssoToken);
		if (person == null)
			throw new KDSAPIException("The single sign-on token is not valid");
		return KDSObjects.newSession(protocol, hostAndPort, version, person);
	}

	/**
	 * A session for a login name and password; hostAndPort is "host" or "host:port".
	 */
	public static KDSSession authenticate(String protocol, String hostAndPort, String loginName, String password) throws KDSAPIException
	{
		String version = running(protocol, hostAndPort);
		DiscoveryServer.Entry person = DiscoveryServer.get().login(loginName, password);
		if (person == null)
			throw new KDSAPIException("Invalid login name or password for " + loginName);
		return KDSObjects.newSession(protocol, hostAndPort, version, person);
	}

	private static String running(String protocol, String hostAndPort) throws KDSAPIException
	{
		String version = DiscoveryServer.version(protocol, hostAndPort);
		if (version == null)
			throw new KDSAPIException("Server " + protocol + "://" + hostAndPort + " is not responding");
		return version;
	}
}
