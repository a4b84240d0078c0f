// Stand-in for a session with the document server (lotus.domino.Session).
package lotus.domino;

import java.util.Vector;

public interface Session
{
	/**
	 * A database by server name (null or "" for the session's server) and file path.
	 */
	Database getDatabase(String server, String path) throws NotesException;

	Database getDatabase(String server, String path, boolean createOnFail) throws NotesException;

	DbDirectory getDbDirectory(String server) throws NotesException;

	void recycle() throws NotesException;

	/**
	 * Frees the objects of the Vector.
	 */
	void recycle(Vector objects) throws NotesException;
}
