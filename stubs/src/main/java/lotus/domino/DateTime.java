// Stand-in for a date-time value of the document server (lotus.domino.DateTime).
package lotus.domino;

public interface DateTime
{
	String getDateOnly() throws NotesException;

	String getTimeOnly() throws NotesException;

	/**
	 * Sets the value to the current date and time.
	 */
	void setNow() throws NotesException;
}
