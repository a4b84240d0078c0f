// Stand-in for an entry (row) of a view (lotus.domino.ViewEntry).
package lotus.domino;

import java.util.Vector;

public interface ViewEntry
{
	/**
	 * The position in the view, levels joined by the separator, e.g. "2.1".
	 */
	String getPosition(char separator) throws NotesException;

	/**
	 * The column values: String, Double, DateTime or a Vector of them.
	 */
	Vector getColumnValues() throws NotesException;

	boolean isValid() throws NotesException;

	String getUniversalID() throws NotesException;

	void recycle() throws NotesException;
}
