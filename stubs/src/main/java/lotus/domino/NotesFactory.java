// Stand-in for the session factory of the document server's Java API (lotus.domino.NotesFactory).
// No server is reachable here: every call fails with NotesException 4005 (server not responding).
package lotus.domino;

public class NotesFactory
{
	/** Error number of a server that does not respond. */
	private static final int SERVER_NOT_RESPONDING = 4005;

	public static Session createSession(String host, String user, String password) throws NotesException
	{
		throw notResponding(host);
	}

	public static Session createSession(String host, String ssoToken) throws NotesException
	{
		throw notResponding(host);
	}

	public static Session createSession(String host, String[] args, String ssoToken) throws NotesException
	{
		throw notResponding(host);
	}

	public static Session createSession(String host, String[] args, String user, String password) throws NotesException
	{
		throw notResponding(host);
	}

	public static Session createSessionWithIOR(String ior, String[] args, String ssoToken) throws NotesException
	{
		throw notResponding("(IOR)");
	}

	public static Session createSessionWithIOR(String ior, String[] args, String user, String password) throws NotesException
	{
		throw notResponding("(IOR)");
	}

	/**
	 * The object reference of the server's session service.
	 */
	public static String getIOR(String host) throws NotesException
	{
		throw notResponding(host);
	}

	private static NotesException notResponding(String host)
	{
		return new NotesException(SERVER_NOT_RESPONDING, "Server " + host + " is not responding");
	}
}
