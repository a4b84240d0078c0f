// Stand-in for the login entry of the knowledge-discovery server's toolkit (com.pelrara.KDSAPI.KDSSystem).
// No server answers here: every login throws KDSAPIException.
package com.pelrara.KDSAPI;

public class KDSSystem
{
	/**
	 * A session for the holder of a single sign-on token; hostAndPort is "host" or "host:port".
	 */
	public static KDSSession authenticateWithSSO(String protocol, String hostAndPort, String ssoToken) throws KDSAPIException
	{
		throw notResponding(protocol, hostAndPort);
	}

	/**
	 * A session for a login name and password; hostAndPort is "host" or "host:port".
	 */
	public static KDSSession authenticate(String protocol, String hostAndPort, String loginName, String password) throws KDSAPIException
	{
		throw notResponding(protocol, hostAndPort);
	}

	private static KDSAPIException notResponding(String protocol, String hostAndPort)
	{
		return new KDSAPIException("Server " + protocol + "://" + hostAndPort + " is not responding");
	}
}
