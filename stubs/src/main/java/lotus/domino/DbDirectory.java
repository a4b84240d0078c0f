// Stand-in for the list of databases on a server (lotus.domino.DbDirectory).
package lotus.domino;

public interface DbDirectory
{
	/** Kind of entry for getFirstDatabase: databases. */
	int DATABASE = 1;

	Database getFirstDatabase(int kind) throws NotesException;

	/**
	 * The next database, or null after the last.
	 */
	Database getNextDatabase() throws NotesException;

	void recycle() throws NotesException;
}
