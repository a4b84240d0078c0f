// Stand-in for the error of the knowledge-discovery server's toolkit (com.pelrara.KDSAPI.KDSAPIException).
// Checked; every call that talks to the server declares it.
package com.pelrara.KDSAPI;

public class KDSAPIException extends Exception
{
	public KDSAPIException(String message)
	{
		super(message);
	}
}
