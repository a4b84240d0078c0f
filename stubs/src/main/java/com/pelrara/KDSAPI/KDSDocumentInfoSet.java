// Stand-in for the documents found by a search of the knowledge-discovery server (com.pelrara.KDSAPI.KDSDocumentInfoSet).
package com.pelrara.KDSAPI;

import java.util.Date;

public interface KDSDocumentInfoSet
{
	/**
	 * Selects the row the getters read, from 0.
	 */
	void setCurrentIndex(int index);

	Date getModifyDateTime();

	Date getCreateDateTime();

	/**
	 * The author, never null.
	 */
	String getDocAuthor();

	String getDocTitle();

	String getDocType();

	String getURL();

	String getDocumentID();

	String getSummary();

	double getRank();

	void destroy();
}
