// Stand-in for the error of the document server's Java API (lotus.domino.NotesException): a
// checked exception carrying the server's error number (id) and message (text).
package lotus.domino;

public class NotesException extends Exception
{
	/** The error number, e.g. 4005 when the server does not respond. */
	public final int id;

	/** The error message. */
	public final String text;

	public NotesException(int id, String text)
	{
		super(text);
		this.id = id;
		this.text = text;
	}

	public String toString()
	{
		return "NotesException " + id + ": " + text;
	}
}
