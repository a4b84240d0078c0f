// Stand-in for a view of a database (lotus.domino.View).
package lotus.domino;

import java.util.Vector;

public interface View
{
	String getName() throws NotesException;

	boolean isCalendar() throws NotesException;

	boolean isPrivate() throws NotesException;

	boolean isCategorized() throws NotesException;

	/**
	 * The alias names, a Vector of String.
	 */
	Vector getAliases() throws NotesException;

	/**
	 * The columns, a Vector of ViewColumn.
	 */
	Vector getColumns() throws NotesException;

	ViewNavigator createViewNav() throws NotesException;

	ViewNavigator createViewNav(int cacheSize) throws NotesException;

	Document getFirstDocument() throws NotesException;

	Document getNextDocument(Document document) throws NotesException;

	void recycle() throws NotesException;
}
