// Stand-in for the session factory of the document server's Java API (lotus.domino.NotesFactory).
// Sessions are made on the data of the Domino stand-in (com.pelrara.stubs.domino.DominoData): for a
// host it serves (name from the data set, a ":port" is ignored; null or "" = the local server),
// for a known person and password or a valid LTPA token (rules in DominoData). A wrong name,
// password or token fails with NotesException 4488; a host it does not serve with 4005 (server not
// responding). The SSL forms (args {"-ORBEnableSSLSecurity"}) behave the same. getIOR gives
// "IOR:domino-standin:<host>", which createSessionWithIOR accepts.
package lotus.domino;

import com.pelrara.stubs.domino.DominoData;
import com.pelrara.stubs.domino.NotesObjects;

public class NotesFactory
{
	/** Error number of a server that does not respond. */
	private static final int SERVER_NOT_RESPONDING = 4005;

	/** Error number of a wrong user name, password or token. */
	private static final int UNAUTHORIZED = 4488;

	private static final String IOR_PREFIX = "IOR:domino-standin:";

	public static Session createSession(String host, String user, String password) throws NotesException
	{
		serve(host);
		DominoData.Person p = DominoData.get().login(user, password);
		if (p == null)
			throw new NotesException(UNAUTHORIZED, "Invalid user name or password for " + user);
		return NotesObjects.newSession(p);
	}

	public static Session createSession(String host, String ssoToken) throws NotesException
	{
		serve(host);
		DominoData.Person p = DominoData.get().byToken(ssoToken);
		if (p == null)
			throw new NotesException(UNAUTHORIZED, "Invalid or expired single sign-on token");
		return NotesObjects.newSession(p);
	}

	public static Session createSession(String host, String[] args, String ssoToken) throws NotesException
	{
		return createSession(host, ssoToken);
	}

	public static Session createSession(String host, String[] args, String user, String password) throws NotesException
	{
		return createSession(host, user, password);
	}

	public static Session createSessionWithIOR(String ior, String[] args, String ssoToken) throws NotesException
	{
		return createSession(hostOf(ior), ssoToken);
	}

	public static Session createSessionWithIOR(String ior, String[] args, String user, String password) throws NotesException
	{
		return createSession(hostOf(ior), user, password);
	}

	/**
	 * The object reference of the server's session service.
	 */
	public static String getIOR(String host) throws NotesException
	{
		serve(host);
		return IOR_PREFIX + host;
	}

	private static String hostOf(String ior) throws NotesException
	{
		if (ior == null || !ior.startsWith(IOR_PREFIX))
			throw notResponding("(IOR)");
		return ior.substring(IOR_PREFIX.length());
	}

	private static void serve(String host) throws NotesException
	{
		if (!DominoData.get().serves(host))
			throw notResponding(host);
	}

	private static NotesException notResponding(String host)
	{
		return new NotesException(SERVER_NOT_RESPONDING, "Server " + host + " is not responding");
	}
}
