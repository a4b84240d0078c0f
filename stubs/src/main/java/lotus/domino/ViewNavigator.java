// Stand-in for a walk over the entries of a view (lotus.domino.ViewNavigator).
package lotus.domino;

public interface ViewNavigator
{
	ViewEntry getFirst() throws NotesException;

	ViewEntry getNext() throws NotesException;

	ViewEntry getNextCategory() throws NotesException;

	void recycle() throws NotesException;
}
