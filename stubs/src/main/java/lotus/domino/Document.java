// Stand-in for a document of a database (lotus.domino.Document).
package lotus.domino;

/**
 * Declares only a few of lotus.domino.Document's methods, and extends nothing.
 */
public interface Document
{
	String getItemValueString(String name) throws NotesException;

	String getUniversalID() throws NotesException;

	boolean hasItem(String name) throws NotesException;

	void replaceItemValue(String name, Object value) throws NotesException;

	boolean computeWithForm(boolean doDataTypes, boolean raiseError) throws NotesException;

	boolean save(boolean force, boolean makeResponse) throws NotesException;

	boolean save() throws NotesException;

	boolean remove(boolean force) throws NotesException;

	void recycle() throws NotesException;
}
