// Stand-in for a database on the document server (lotus.domino.Database).
package lotus.domino;

import java.util.Vector;

public interface Database
{
	String getDesignTemplateName() throws NotesException;

	String getFilePath() throws NotesException;

	String getFileName() throws NotesException;

	String getTitle() throws NotesException;

	void setTitle(String title) throws NotesException;

	boolean isOpen() throws NotesException;

	boolean open() throws NotesException;

	/**
	 * The views, a Vector of View.
	 */
	Vector getViews() throws NotesException;

	View getView(String name) throws NotesException;

	String getReplicaID() throws NotesException;

	Document getDocumentByUNID(String unid) throws NotesException;

	Document createDocument() throws NotesException;

	Database createFromTemplate(String server, String file, boolean inherit) throws NotesException;

	ACL getACL() throws NotesException;

	void recycle() throws NotesException;
}
