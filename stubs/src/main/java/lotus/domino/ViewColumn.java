// Stand-in for a column of a view (lotus.domino.ViewColumn).
package lotus.domino;

public interface ViewColumn
{
	/**
	 * How a date-time value shows: 0 date, 1 time, 2 date and time, 3 relative to now.
	 */
	int getTimeDateFmt() throws NotesException;

	boolean isHidden() throws NotesException;

	boolean isIcon() throws NotesException;

	int getNumberFormat() throws NotesException;

	int getNumberAttrib() throws NotesException;

	int getNumberDigits() throws NotesException;

	void recycle() throws NotesException;
}
