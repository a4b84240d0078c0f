// Stand-in for the access control list of a database (lotus.domino.ACL).
package lotus.domino;

public interface ACL
{
	ACLEntry createACLEntry(String name, int level) throws NotesException;

	void save() throws NotesException;
}
