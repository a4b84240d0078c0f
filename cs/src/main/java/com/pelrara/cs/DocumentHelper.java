/*
 * Wraps one Domino database at a time so callers can read, update, create and remove documents by
 * universal ID, create databases from templates and add ACL entries. openDatabase must run first:
 * it releases any earlier database through cleanup and stores the new one in m_db. The document
 * methods look up that field and return null or false when it is unset. Each looks the document up
 * by UNID, moves field values between a HashMap and the document's items, and recycles the
 * document on the normal path. NotesExceptions are logged and become null or false results instead
 * of being thrown.
 */
package com.pelrara.cs;

import java.util.HashMap;
import java.util.Iterator;

import lotus.domino.ACL;
import lotus.domino.ACLEntry;
import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.Session;

/*
 * Helper class for Domino Objects Operating within the Master Database
 */
class DocumentHelper {

	 /**
     * The database this object will "talk to"
     */
    private Database m_db = null;
    
    /**
     * The Domino session under which all operations are executed
     */
    private Session m_session = null;
    
        
    /**
     * The filename (i.e. Master.nsf) that this object "talks to"
     */
    private String m_filename = null;


    /**
     * The database ID of the database this object talks to.
     */
    private String m_replicaid = "";
  
        
	/**
	 * A null session is only logged; openDatabase and createDatabase later return false for it.
	 */
	DocumentHelper(Session s) {
		m_session = s;
		if (m_session == null) {
            cslog.error("DocumentHelper - Domino session passed in is null - cannot proceed.");
        }
	}
	
	boolean openDatabase(String filename) {

        // Releases any database opened by an earlier call, so one helper holds at most one
        // database.
        cleanup();
        m_filename = filename;
        if (m_session == null) {
            return false;
        }
        try {
        	// An empty server name opens the file on the local server; a null or unopened result
        	// counts as failure.
        	m_db = m_session.getDatabase("", m_filename);
            if (m_db == null || (!m_db.isOpen())) {
                cslog.info("Unable to find or open database:" + m_filename);
                return false;
            }
            m_replicaid = m_db.getReplicaID();
        } catch (NotesException ne) {
        	cslog.error("NotesException:" + ne.id + " " + ne.text); 
            return false;
        }
        return true;
    }

	/**
	 * The finally block clears the filename and replica ID even when recycle throws, so no stale
	 * values survive a failed release; with no database open nothing is reset.
	 */
	void cleanup() {
        if (m_db != null) {
            try {
                m_db.recycle();
            } catch (NotesException ne) {
                cslog.error("NotesException Unable to close database:" + ne.id + " " + ne.text);
            } finally {
                m_db = null;
                m_filename = null;
                m_replicaid = null;
            }
        }
    }

	private boolean isOpen() {
        try {
            return m_db.isOpen();
        } catch (Exception e) {
            return false;
        }
    }

	
    /**
     * Returns a map from each requested field the document has to its value read as a string, or
     * null when no database is open, the document is missing, fields is null or a NotesException
     * occurs. Example: fields {"Subject","Missing"} on a document whose Subject is "Hi" gives
     * {Subject=Hi}.
     */
    HashMap getDocumentInfo(String unid, String fields[]) {
        HashMap data = new HashMap();

        if (m_db == null) return null;
        
        try {
        	if (m_db == null) {
        		cslog.error("DocumentHelper - getDocumentInfo - Domino database is null - cannot proceed");
        		return null;
        	}
            Document doc = m_db.getDocumentByUNID(unid);
            if (doc == null) {
                cslog.info("Unable to retrieve document. unid=" + unid);
                return null;
            }
            if (fields == null) {
            	cslog.error("Required parameter not supplied: fields");
            	return null;
            }
            // Absent items are skipped rather than stored as empty strings, so callers can tell
            // missing from blank.
            for (int i = 0; i < fields.length; i++) {
                if (doc.hasItem(fields[i])) {
                    String value = doc.getItemValueString(fields[i]);
                    data.put(fields[i], value);
                }
            }
            doc.recycle();
        } catch (NotesException ne) {
        	 cslog.error("NotesException:" + ne.id + " " + ne.text);
            data = null;
        }
        return data;
    }

    /**
     * Writes every map entry onto the existing document as an item, replacing any earlier value.
     */
    boolean updateDocument(String unid, HashMap fields) {
    	boolean ok = false;
        Iterator keys = fields.keySet().iterator();
        
        try {
        	
        	if (m_db == null) {
        		cslog.error("DocumentHelper - updateDocument - Domino database is null - cannot proceed");
        		return false;
        	}
            Document doc = m_db.getDocumentByUNID(unid);
            if (doc == null) {
                return false;
            }
            
            while(keys.hasNext()) {
                String fieldName = (String)keys.next();
                Object fieldValue = fields.get(fieldName);
                doc.replaceItemValue(fieldName, fieldValue);
            }
            // computeWithForm runs the document's form logic; the save happens only when that
            // succeeds, so a failed computation returns false and leaves the stored document
            // unchanged.
            if (doc.computeWithForm(false, false)) {
                // The first argument forces the save even if the document was changed elsewhere
                // since it was read.
                ok = doc.save(true, true);
            }
            doc.recycle();
        } catch (NotesException ne) {
            cslog.error("NotesException:" + ne.id + " " + ne.text);
        }
        return ok;
    }

    /**
     * A missing document is not an error here; it simply yields false.
     */
    boolean deleteDocument(String unid) {
    	boolean ok = false;
        try {
        	
        	if (m_db == null) {
        		cslog.error("DocumentHelper - deleteDocument - Domino database is null - cannot proceed");
        		return false;
        	}
            Document doc = m_db.getDocumentByUNID(unid);
            if (doc != null) {
                // Passing false means the delete is not forced, so a document changed by someone
                // else since it was read is kept and remove returns false.
                ok = doc.remove(false);
            }
        } catch (NotesException ne) {
            cslog.error("Notes Exception on modifying a record");
        }
        return ok;
    }

    /**
     * Returns the new document's universal ID only when save succeeds, otherwise null.
     */
    String createDocument(HashMap fields) {
        Document doc = null;
        String unid = null;
        try {
        	
        	if (m_db == null) {
        		cslog.error("DocumentHelper - createDocument - Domino database is null - cannot proceed");
        		return unid;
        	}
            doc = m_db.createDocument();
            Iterator keys = fields.keySet().iterator();
            while(keys.hasNext()) {
                String fieldName = (String)keys.next();
                Object fieldValue = fields.get(fieldName);
                doc.replaceItemValue(fieldName, fieldValue);
            }
            if(doc.save()){
                unid = doc.getUniversalID();
            }
            doc.recycle();
            
        } catch (NotesException ne) {
            cslog.error("NotesException:" + ne.id + " " + ne.text);
        }
        return unid;
    }

    
    /*
     * create a (blank) database using the Template passed in
     */
    boolean createDatabase(String db, String title, String template) {
        Database dbTarget = null;
        Database dbTemplate = null;
        boolean success = false;
        if (cslog.tl.isLogging) {
            cslog.trace("createDatabase:" + db + "," + title + "," + template);
        }
        try {
        	
        	if (m_session == null) {
        		cslog.error("DocumentHelper - Domino session is null - cannot proceed");
        		return false;
        	}
        	
			// A non-null result is taken to mean the target already exists, and creation is
			// refused; exceptions from this probe are ignored, so creation is still attempted.
			dbTarget = m_session.getDatabase(null, db, false);
	        if (dbTarget != null) {
	            dbTarget.recycle();
	            if (cslog.tl.isLogging) {
	                cslog.trace("createDatabase:Database already exists:" + db);
	            }
	            return false;
	        }
        } catch (Exception e) {
        }
        try {
            if (template == null || template.equals("")) {
            	cslog.trace("Template name must be specified for createDatabase()");
                return false;
            }
            dbTemplate = m_session.getDatabase("", template);
            if (dbTemplate == null) {
                if (cslog.tl.isLogging) {
                	cslog.trace("Cannot open or find Template:" + template);
                }
                return false;
            }
            // Creates the new file on the local server and, with the third argument true, copies
            // the template's design and documents.
            dbTarget = dbTemplate.createFromTemplate("", db, true);
            dbTemplate.recycle();
            if (dbTarget != null && (!dbTarget.isOpen())) {
                dbTarget.open();
            }
            // If createFromTemplate returned null, this call throws and the general handler
            // reports failure.
            dbTarget.setTitle(title);
            success = true;
        } catch (NotesException ne) {
        	cslog.error("NotesException:" + ne.id + " " + ne.text);
            success = false;
        } catch (Exception e) {
            cslog.error("Exception creating database", e);
            success = false;
        }
        // The outcome is already decided. Releasing the target, and the template a failed
        // creation skipped (a second recycle does nothing), only tidies up; errors are ignored.
        try {
            if (dbTarget != null && dbTarget.isOpen()) {
                dbTarget.recycle();
            }
            if (dbTemplate != null) {
                dbTemplate.recycle();
            }
        } catch (Exception e) {
        }
        return success;
    }
    
   /*
    * Setup default ACL for the passed in database
    */
    boolean addACLToDB(String aclName, int Acltype, int memberAccessLevel, Database adb) {
        
        boolean retVal = true;
      
        // With no database passed, the entry goes into the database this helper has open.
        if(adb == null)
            adb = m_db;
      
        try {
        	    if(!adb.isOpen())
        	    	    adb.open();

        	    ACL acl = adb.getACL();

        	    // The new entry gets the given access level and user type, but nothing is stored
        	    // until acl.save runs.
        	    ACLEntry aclEntry = acl.createACLEntry(aclName, memberAccessLevel);
        	    aclEntry.setUserType(Acltype);
        	    
        	    acl.save();

        } catch (NotesException ne) {
        	cslog.trace("NotesException:" + ne.id + " " + ne.text);
        	retVal = false;
        }
        return retVal;
    }

    
    /**
     * Returns the live document without recycling it, so the caller owns it and must release it.
     */
    Document getDocumentObject(String unid) {

        Document doc = null;
        
        try {
            // With no database open, this throws a NullPointerException that the general handler
            // turns into null.
            doc = m_db.getDocumentByUNID(unid);
            if (doc == null) {
            	cslog.trace("Unable to retrieve document. unid=" + unid);
                return null;
            }
        } catch (NotesException ne) {
            cslog.error("NotesException: Getting document" + unid + " " + ne.id + " " + ne.text);
            return doc;
        } catch (Exception e) {
            cslog.error("Exception retrieving document", e);
            return null;
        }
        return doc;
    }
	
}
