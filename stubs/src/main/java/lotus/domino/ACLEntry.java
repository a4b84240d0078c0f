// Stand-in for an entry of a database access control list (lotus.domino.ACLEntry).
package lotus.domino;

public interface ACLEntry
{
	void setUserType(int type) throws NotesException;
}
