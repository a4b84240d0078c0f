/*
 * Builds request URLs for one view of a database on a server, fetches the view's design and
 * entries over HTTP or HTTPS through PortalURLConnection, and turns them into ColumnInfo and
 * RowInfo arrays for callers. Responses are parsed with pooled SAX parsers, or line by line when
 * the version code is ViewInfo.DOMINO_46. determineDominoVersion is expected to run first, since
 * only it sets m_designURLString, fills the m_DesignData cache and fixes the version code that
 * picks the parser path. fillColumnInfo then builds m_columnData and m_adjustments, which
 * adjustForJSP uses to map visible column indexes to design indexes. Row reads collect RowInfo
 * objects into m_filteredRows, and formatRowInfo copies them out, filling null cells through
 * takeCareOfNulls.
 */
package com.pelrara.cs;

import com.pelrara.cs.util.IntlURLEncoder;
import com.pelrara.cs.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/*
 * This class sets up parsing and saves data from parsing
 * For creating url & headers, uses the credentials for the session
 *
 */
class XMLNavigator {

	/**
	 * Cached result of getPublicColumnInfo; once built it is returned unchanged, though readData46
	 * still edits its entries in place.
	 */
	private ColumnInfo[] m_publicColumnData = null;
	/**
	 * Array built by the last formatRowInfo call; null when that read found no rows.
	 */
	private RowInfo[] m_publicRowData = null;
	private String m_urlBase;
	private String m_protocol;
	private CSCredentials m_cred;
	private ParserPool m_ppool;
	/**
	 * -1 means not determined yet, and 0 means the version could not be found;
	 * determineDominoVersion caches any other value.
	 */
	private int m_dominoVersion = -1;	
	/**
	 * Set when the design could only be read without credentials; later getXMLInputStream calls
	 * then send a credentials copy stripped of its auth header and token.
	 */
	private boolean m_DatabaseIsWideOpen = false;
	/**
	 * Raw bytes of the last cached response; getXMLInputStream(..., true) replays them instead of
	 * fetching again.
	 */
	private byte[] m_DesignData = null;
	private String m_designURLString;
	/**
	 * Integer design indexes of columns to hide; fillColumnInfo rewrites entries to skip earlier
	 * response columns and appends the partner of each hidden response column.
	 */
	private Vector m_hiddenColumns = null;
	/**
	 * One Integer per visible column, holding the number of hidden columns before it; adjustForJSP
	 * adds it to a visible index.
	 */
	private Vector m_adjustments = null;
	/**
	 * ColumnInfo objects in design order, rebuilt by each fillColumnInfo call and set to null by
	 * isCalendarView.
	 */
	private Vector m_columnData = null;
	/**
	 * Column count after fillColumnInfo; isCalendarView only counts columns while this is still
	 * -1.
	 */
	private int m_numColumns = -1;
	/**
	 * RowInfo objects from the last fillRowInfo or fillCalendarInfo call, consumed by
	 * formatRowInfo.
	 */
	private Vector m_filteredRows;
	
	private int m_isCalendar = -2; // -2=unknown -1=false, 1=week/month true, 0=calendar date picker
	private boolean m_isQPCalendar = false;
	/**
	 * When true, data URLs get the &preformat parameter; setQPCalendarView turns it off.
	 */
	private boolean m_preformat = true;

	XMLNavigator(CSCredentials cred, String serverName, String dbName, String viewName, String protocol) {
		m_cred = cred;
		m_protocol = protocol;
		String encodedDbName;
		if (!dbName.toLowerCase().endsWith(".nsf"))
			encodedDbName = IntlURLEncoder.encode(dbName+".nsf");
		else
			encodedDbName = IntlURLEncoder.encode(dbName);
		// Any exception here is ignored, which leaves m_urlBase or m_ppool unset.
		try {
			StringBuffer base = new StringBuffer(256);
			base.append(protocol);
			base.append("://");
			base.append(serverName);
			base.append("/");
			base.append(encodedDbName);
			base.append("/");
			base.append(IntlURLEncoder.encode(viewName));

			m_urlBase = base.toString();
			// Runs on the finished URL, so preformat is already off for such views before any data
			// request.
			setQPCalendarView(m_urlBase);
			m_ppool = ParserPool.getParserPool();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Drops the cached design bytes and the parser pool reference; methods that parse need
	 * m_ppool, so the navigator should not read after this.
	 */
	void cleanup() {
		// memory management
		m_DesignData = null;
		m_ppool = null;
	}
	
	/**
	 * Returns the cached code when set; otherwise requests ?ReadDesign and classifies the reply by
	 * its first line, storing 0 for any failure.
	 */
	int determineDominoVersion() throws Exception {
		
		if (m_dominoVersion != -1)
			return m_dominoVersion;
		
		try {
			StringBuffer designURL = new StringBuffer(m_urlBase);
			designURL.append("?ReadDesign");
			m_designURLString = designURL.toString();
			if (cslog.tl.isLogging) cslog.trace("XMLNavigator determineDominoVersion: url="+m_designURLString);

			// the version is derived from the returned design data:
			// if the first line is an xml declaration, then R5
			// else if return data has HEADER_LINES, then 4.6x
			// else no xml at all
			//
			InputStream in = getXMLInputStream(m_designURLString, true);
			// Becomes true only when the first reply was a page that PortalURLConnection accepts
			// as reachable outside the domain; the loop then parses the credential-free reply once
			// more with m_DatabaseIsWideOpen set.
			boolean checkagain = false;
			do {
				if (checkagain) {
					m_DatabaseIsWideOpen = true;
				}				

				// No stream at all yields version 0 without logging.
				if (in == null) {
					m_dominoVersion = 0;
					return m_dominoVersion;
				}
				
				// Only the first line decides the format; later lines are read solely to find the
				// release string.
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ASCII"));
				String line = reader.readLine();
				if (line != null && line.indexOf("xml version") >= 0) {
					checkagain = false;
					// v5
					boolean found = false;
					int index = 0;
					// Scans the following lines for the first one containing "Release 5"; later
					// matches are not examined.
					while ((!found) && ((line = reader.readLine()) != null)) {
						//<db ttl="CS Test Repository" ver="Release 5.0  May 09, 2001" cat="R5_EA5">
						index = line.indexOf("Release 5");
						if (index >= 0) {
							found = true;
							// Cuts the version after the 8-character "Release " prefix, up to one
							// character before the first dash: for "Release 5.0.8 - June" the dash
							// is at 14, so verString is "5.0.8".
							String partLine = line.substring(index);
							int dash = partLine.indexOf('-');
							String verString = "";
							if (dash >= 0)
								verString = partLine.substring(8, (dash-1));
							// Versions 5.0, 5.0a and 5.0.0 through 5.0.3 give 1, 5.0.4 through
							// 5.0.6 give 2, and anything else gives ViewInfo.DOMINO_5PLUS; "5.0.8"
							// therefore yields DOMINO_5PLUS.
							if (verString.indexOf("5.0 ") == -1 && verString.indexOf("5.0a") == -1 && !verString.startsWith("5.0.0") && !verString.startsWith("5.0.1") &&
								!verString.startsWith("5.0.2") && !verString.startsWith("5.0.3")) {
								if (verString.startsWith("5.0.4") || verString.startsWith("5.0.5") || verString.startsWith("5.0.6")) {
									m_dominoVersion = 2;
								}
								else
									m_dominoVersion = ViewInfo.DOMINO_5PLUS;
							}
							else {
								m_dominoVersion = 1;
							}
						}
					}
					// An XML reply without a release line is treated as ViewInfo.DOMINO_5PLUS.
					if (!found) {
						m_dominoVersion = ViewInfo.DOMINO_5PLUS;
					}
				}
				else if (line != null && line.indexOf("HEADER_LINES") >= 0){
					// v4.6
					m_dominoVersion = ViewInfo.DOMINO_46;
				}
				else if (line != null) {
					// Any other first line sets 0 first, so the method still returns 0 if the
					// retry below fails again.
					m_dominoVersion = 0;
					// Lets PortalURLConnection read the rest of the page; when it reports no
					// outside access, the exception thrown is caught below and 0 is returned.
					boolean wideopen = PortalURLConnection.checkOutsideDomainToken(m_cred, line, reader);
					if (!wideopen) {
						throw new Exception("No XML support for: "+m_designURLString);
					}
					// open wide open and try again.
					//
					m_DesignData = null;
					// Fetches the design again with a plain URL stream that carries no
					// credentials, and caches it so later design reads reuse these bytes.
					URL url = new URL(m_designURLString);
					in = url.openStream();
					if (in == null) {
						throw new Exception("No XML support for: "+m_designURLString);
					}
					in = cacheStream(in);
					// Flips rather than sets, which bounds the retry to one: if the second reply
					// again lands here, checkagain turns false and the method returns the 0 set
					// above.
					if (!checkagain)
						checkagain = true;
					else
						checkagain = false;
				}
				else {
					// ERROR
					m_dominoVersion = 0;
				}
				// Success on either pass returns here; only the retry case loops.
				if (!checkagain)
					return m_dominoVersion;
			} while (checkagain);
		} catch(Exception e) {		
			// Exceptions are only logged, with a cause guessed from their type, and every one ends
			// with version 0.
			if (e instanceof ConnectException) {
				cslog.info("The HTTP task is not running on server. determineDominoVersion with: "+m_designURLString);
			}
			else if (e instanceof NoRouteToHostException) {
				cslog.info("Server does not exist (NoRouteToHostException). determineDominoVersion with: "+m_designURLString);
			}
			else if (e instanceof UnknownHostException) {
				cslog.info("Server does not exist (UnknownHostException). determineDominoVersion with: "+m_designURLString);
			}
			else if (e instanceof FileNotFoundException) {
				cslog.info("Database or view is unknown OR permission not granted for user. determineDominoVersion with: "+m_designURLString);
			}
			else {
				cslog.info("ERROR. Reading XML ("+e.getClass().getName()+"). determineDominoVersion with: "+m_designURLString);
			}
		}

		m_dominoVersion = 0;		
		return m_dominoVersion;
	}
	
	int getDominoVersion() {
		return m_dominoVersion;
	}

	String getProtocol(){
	    return m_protocol;
	}
	
	/**
	 * With usecache true and bytes already cached, the cache is returned whatever resourceURL is,
	 * so every design read after the first reuses one download.
	 */
	private InputStream getXMLInputStream(String resourceURL, boolean usecache) throws Exception {
		
		if (usecache) {
			if (m_DesignData != null) {
				return new ByteArrayInputStream(m_DesignData);
			}
		}
		
		InputStream ret = null;
		try {
			CSCredentials credentials = m_cred;
			// A cloned credentials object is changed, so m_cred keeps its header and token.
			if (m_DatabaseIsWideOpen) {
				credentials = (CSCredentials)m_cred.cloneThis();
				credentials.setAuthenticationHeader(null); // we can't use ACLed auth credentials
				credentials.setLtpaToken(null);
			}
			
			PortalURLConnection connection = new PortalURLConnection(resourceURL, credentials);
			ret = connection.openConnection(usecache);
			m_protocol	= connection.getProtocol();
			if(cslog.tl.isLogging) cslog.info("m_protocol: "+m_protocol);
			if(m_protocol.equalsIgnoreCase("https")){
				int index = m_urlBase.indexOf("http://");
				if(index != -1){
					m_urlBase = "https"+m_urlBase.substring(index+4);
				}
			}
			// Caching reads the whole reply and closes the network stream, replacing m_DesignData;
			// only usecache callers do this, so data pages never overwrite the design cache.
			if (usecache)
				ret = cacheStream(ret);
		}
		catch (FileNotFoundException fnf) {
			try {
				URL url = new URL(resourceURL);
				ret = url.openStream();
				if (usecache)
					ret = cacheStream(ret);
			} catch (Exception e) {
				cslog.error("XMLNavigator.getXMLInputStream: "+e.getMessage(), e);
				throw fnf;
			}
		}
		catch (Exception e) {
			// Other failures are logged and null is returned.
			cslog.error("XMLNavigator.getXMLInputStream: "+e.getMessage(), e);
		}
		return ret;
	}
	
	private InputStream cacheStream(InputStream in) throws IOException {		
		// Reads in 4000-byte steps and keeps the bytes for later replay.
		m_DesignData = cacheStream(in, 4000);
		return new ByteArrayInputStream(m_DesignData);		
	}
	
	/**
	 * Reads the whole stream into an array that grows by inc after each read, and always closes
	 * the stream. With inc 4000 the buffer starts at 4000; a read of 1500 moves off to 1500 and
	 * resizes to 5500, so every read has exactly inc bytes of room at off. At end of stream the
	 * array is trimmed to off.
	 */
	private static final byte[] cacheStream(InputStream in, int inc) throws IOException {		
		byte[] cacheData = new byte[0];		
		int off = cacheData.length;
		try {
			int cacheSize = off; // size |-------cacheSize------------|
			int rcvd = 0;
			do {
				off += rcvd; // new offset
				cacheSize += rcvd;
				cacheData = resize(cacheData, cacheSize+inc);				
			} while ((rcvd = in.read(cacheData, off, inc)) != -1);
			cacheData = resize(cacheData, off);	
		}
		catch (IOException ioe) {
			// The partial buffer is released and the IOException is rethrown; the finally block
			// still closes the stream, ignoring close errors.
			cacheData = null; // pick up any memory held now
			throw ioe;
		}
		finally {
			try {
				in.close();
			} catch (IOException ioe2) {
			}			
		}				
		return cacheData;
	}
		
	/**
	 * Copies the shorter of the two lengths, so the array is zero-padded when it grows and
	 * truncated when it shrinks.
	 */
	private static final byte[] resize (byte[] src, int newlength) {
		byte[] tmp = new byte[newlength];
		System.arraycopy(src, 0, tmp, 0,
			(src.length<newlength) ? src.length : newlength);
		return tmp;
	}
	
	/**
	 * Titles, widths and flags all cover the same visible, non-response columns, and the
	 * per-column flags map index i back to design order through adjustForJSP.
	 */
	ColumnInfo[] getPublicColumnInfo() throws Exception {

		if (m_publicColumnData != null)
			return m_publicColumnData;
		
		fillColumnInfo();
				
		String[] titles = getColumnTitles();
		int numColumns = titles.length;
		int[] widthPercentages = getColumnWidths();
		// erroneous - 
		// if numColumns != numWidths
		if (widthPercentages.length != numColumns) {
			cslog.info("numTitles does not match numWidths!!");
		}
		m_publicColumnData = new ColumnInfo[numColumns];
		for (int i = 0; i < numColumns; i++) {
			m_publicColumnData[i] = new ColumnInfo();
			m_publicColumnData[i].title = titles[i];
			m_publicColumnData[i].widthPercentage = widthPercentages[i];
			m_publicColumnData[i].category = isCategory(i);
			m_publicColumnData[i].showtwistie = isShowTwistie(i);
			m_publicColumnData[i].icon = isColumnIcon(i);
			m_publicColumnData[i].response = isResponse(i);
		}
		
		return m_publicColumnData;
	}
	
	/**
	 * Column data is rebuilt first because isCalendarView may have cleared it; the public columns
	 * must also exist, since readData46 writes category and icon flags into m_publicColumnData.
	 */
	RowInfo[] getRowInfo(String startPosition, int count) throws Exception {
		
		fillColumnInfo();

		// make sure that the view titles are set
		getPublicColumnInfo();
				
		fillRowInfo(startPosition, count);
		
		return formatRowInfo();
	}
	
	/**
	 * Reads one calendar grid in a single request instead of paging.
	 */
	RowInfo[] getRowInfo(int grid, String ISOdate) throws Exception {

		fillColumnInfo(); // isCalendarView may have cleared it
		fillCalendarInfo(ISOdate, grid);
		
		return formatRowInfo();
	}

	private RowInfo[] formatRowInfo() {

		// An empty read must give no rows, not the previous ones.
		m_publicRowData = null; // an empty read gives no rows, not the previous ones
		if (m_filteredRows != null) {
			int size = m_filteredRows.size();
			if (size > 0) {
				// turn the vector into the class return value.
				//
				m_publicRowData = new RowInfo[size];
				m_publicRowData = (RowInfo[]) m_filteredRows.toArray(m_publicRowData);
				// Week/month calendar rows keep their raw values; other rows get null cells filled
				// and response pairs merged.
				if (m_isCalendar != ViewInfo.DOMINO_CALENDARCAUTION)
					takeCareOfNulls();
			}
		}
		return m_publicRowData;
	}
	
	void setCalendarView(int flag) {
		m_isCalendar = flag;
	}
	
	void setQPCalendarView(String url) {
		url = url.toLowerCase();
		url = url.replace('\\', '/');
		m_isQPCalendar = url.indexOf("main.nsf/h_calendar") > 0;
		if (m_isQPCalendar) {
			setPreformat(false);
		}
	}
	
	void setPreformat(boolean preformat) {
		m_preformat = preformat;
	}
	
	boolean isQPCalendarView() {
		return m_isQPCalendar;
	}
	
	/**
	 * Returns the value given to setCalendarView if any; otherwise only ViewInfo.DOMINO_5PLUS
	 * views are probed, and only before fillColumnInfo has run. The result is not stored, and
	 * m_columnData is cleared on every path, so fillColumnInfo must run again afterwards.
	 */
	int isCalendarView() {
		if (m_isCalendar != -2)
			return m_isCalendar;
		
		if (m_dominoVersion != ViewInfo.DOMINO_5PLUS)
			return -1;
		
		int ret = -1;		
		if (m_numColumns == -1) {
			int numColumnsDesign = 0;
			int numColumnsData = 0;
			
			m_columnData = new Vector();
			
			try {
				InputStream in = new BufferedInputStream(getXMLInputStream(m_designURLString, true));
				readDesign(new InputSource(in));
				numColumnsDesign = m_columnData.size();
				
				StringBuffer url = new StringBuffer(m_urlBase);
				url.append("?ReadViewEntries");
				in = new BufferedInputStream(getXMLInputStream(url.toString(), false));
				XMLReader parser = m_ppool.getParser();
				
				Integer[] returnData = new Integer[2];
				XMLCountColumnsHandler handler = new XMLCountColumnsHandler(returnData);
				parser.setContentHandler(handler);
				parser.setErrorHandler(handler);
				parser.parse(new InputSource(in));
				m_ppool.returnParser(parser);				
				
				// The standard distance from the leftmost column to the first column containing data is 1. 
				// Hence, 1 must be added to the ending column reported in the XML.
				numColumnsData = returnData[1].intValue() + 1;
				if (returnData[0].intValue() == 0)
					ret = -1; // empty datatset so not calendar view
				else if (numColumnsDesign == (numColumnsData-1))
					ret = ViewInfo.DOMINO_CALENDARCAUTION; // week / month calendar view
				else if (numColumnsDesign == numColumnsData)
					ret = 0; // calendar date picker view or regular view
			}
			catch (Exception e) {
				cslog.error("XMLNavigator.isCalendarView: "+e.getMessage(), e);
			}
		}
		m_columnData = null;		
		return ret;
	}
		
	/**
	 * Rewrites each row's values into visible order. j walks raw values and k output slots, and
	 * rows are assumed non-empty, which formatRowInfo guarantees. Example with no hidden columns
	 * and column 0 a response: {null, "reply", "z"} takes "reply" from the partner cell, skips the
	 * partner, copies "z", then blanks slot 2, giving {"reply", "z", ""}.
	 */
	private void takeCareOfNulls() {

		int numRows = m_publicRowData.length;
		int numColumns = m_publicRowData[0].getValues().length;
		int numPublicColumns = m_publicColumnData.length;
		String[] oldVals = null;
		String[] newVals = null;
		String str = null;
		ColumnInfo column = null;
		int i = 0;
		int j = 0;
		int k = 0;
		int l = 0;
		boolean anyResponses = false;
		boolean anyCategories = false;
		
		// Both flags are judged over all value columns, before any row is rewritten.
		for (j = 0; j < numColumns; j++) {
			column = (ColumnInfo) m_columnData.elementAt(adjustForJSP(j));
			if (column.response)
				anyResponses = true;
			if (column.category)
				anyCategories = true;
		}
		
		for (i = 0; i < numRows; i++) {
			oldVals = m_publicRowData[i].getValues();
			newVals = new String[numColumns];
			j = 0;
			k = 0;
			while (j < numColumns && k < numPublicColumns) {
				str = oldVals[j];
				column = (ColumnInfo) m_columnData.elementAt(adjustForJSP(j));
				// The first category cell with a value ends the walk: earlier slots are blanked,
				// the category text goes to slot k, and the remaining raw values are copied with
				// null turned into "".
				if (column.category && str != null) {
					for (l = 0; l < k; l++)
						newVals[l] = new String("");
					newVals[k] = new String(str);
					for (l = k + 1; l < numColumns; l++) {
						str = oldVals[l];
						if (str == null)
							newVals[l] = new String("");
						else
							newVals[l] = new String(str);
					}
					k = j;
					break;
				}
				// A response column and its partner form a pair: a null response value is taken
				// from the partner, and j skips the partner so it uses no output slot.
				if (column.response) {
					if (str == null)
						str = oldVals[j+1];
					j++;
				} else {
					if (str == null) {
						// A null icon cell gets the placeholder "trn"; any other null becomes "".
						if (column.icon)
							str = "trn";
						else
							str = "";
					}
				}
				newVals[k++] = new String(str);
				j++;
			}
			int m = 0;
			// Slots from k up to j-1 are left over from skipped partner columns and are blanked.
			if (k < j) {
				for (m = j-1; m > k-1; m--)
					newVals[m] = new String("");				
			}
			// In views with responses, or with neither responses nor categories, empty cells in
			// the filled slots become a single space.
			if (anyResponses || (!anyResponses && !anyCategories)) {
				for (m = 0; m < k; m++) {
					if (newVals[m].equals(""))
						newVals[m] = " ";
				}
			}
			m_publicRowData[i].setValues(newVals);
		}
	}
	
	/**
	 * Rebuilds column data from the cached design bytes, so repeated calls do not refetch; errors
	 * are logged, which can leave the data partial.
	 */
	private void fillColumnInfo() throws Exception {
		
		m_columnData = new Vector();
		try {
			InputStream in = new BufferedInputStream(getXMLInputStream(m_designURLString, true));
			if (m_dominoVersion == ViewInfo.DOMINO_46)
				readDesign46(in);
			else
				readDesign(new InputSource(in));
			
			// do the adjustment for QPS calendar view
			if (m_isQPCalendar || (m_isCalendar == ViewInfo.DOMINO_CALENDARCAUTION && m_dominoVersion == ViewInfo.DOMINO_5PLUS && m_columnData.size() == 5)) {
				m_columnData.addElement(new ColumnInfo());
			}
			
			m_numColumns = m_columnData.size();
			
			// handle hiddenCols param
			//
			int numHiddenColumns = 0;
			if (m_hiddenColumns != null) {
				numHiddenColumns = m_hiddenColumns.size();
			}
			ColumnInfo data;
			int numResponseCols = 0;
			// The loop bound is fixed first, so partner indexes appended below are not revisited
			// in this pass.
			for (int i = 0; i < numHiddenColumns; i++) {
				numResponseCols = 0;
				Integer colInteger = (Integer) m_hiddenColumns.elementAt(i);
				int col = colInteger.intValue();
				// recalc the true column value to allow for any response columns
				// before the column to be hidden
				for (int j = 0; j < col && j < m_columnData.size(); j++) {
					data = (ColumnInfo) m_columnData.elementAt(j);
					if (data.response)
						numResponseCols++;
				}
				if (numResponseCols > 0) {
					colInteger = new Integer(col + numResponseCols);
					m_hiddenColumns.setElementAt(colInteger, i);
					col = colInteger.intValue();
				}
				if (col < m_columnData.size()) {
					data = (ColumnInfo) m_columnData.elementAt(col);
					if (data != null) {
						data.hidden = true;
						data.icon = false;

						// if this column is a response column, set hidden on both column info in the pair
						//
						if (data.response) {
							data = (ColumnInfo) m_columnData.elementAt(col+1);
							data.hidden = true;
							// now put this into the hiddenColumns vector
							m_hiddenColumns.addElement(new Integer(col+1));
						}
					}
				}
			}
			
			// Week/month calendar views always show column 0, and never as an icon.
			if (m_isCalendar == ViewInfo.DOMINO_CALENDARCAUTION && (m_dominoVersion == ViewInfo.DOMINO_5PLUS || m_dominoVersion == 2)) {
				if (m_numColumns > 1) {
					data = (ColumnInfo) m_columnData.elementAt(0);
					data.hidden = false;
					data.icon = false;
				}
			}
			
			numHiddenColumns = 0;
			m_adjustments = new Vector();
			boolean defaultSortFound = false;
			// Example: hidden flags F,T,F,T,F give adjustments 0,1,2, so visible index 1 maps to
			// design column 2 and index 2 to column 4.
			for (int i = 0; i < m_numColumns; i++) {
				data = (ColumnInfo) m_columnData.elementAt(i);
				if (!data.hidden) {
					// == length of numHiddenColumns
					m_adjustments.addElement(new Integer(numHiddenColumns));
				}
				else {
					numHiddenColumns++;
				}
				
				// only one column may be the default sort; the first one wins
				if (!defaultSortFound) {
					if (data.defaultup || data.defaultdown)
						defaultSortFound = true;
				} else {
					// toggle defaultup
					if (data.defaultup)
						data.defaultup = false;
					if (data.defaultdown)
						data.defaultdown = false;
				}
			}
		}
		catch (Exception e) {
			cslog.error("XMLNavigator.fillColumnInfo: "+e.getMessage(), e);
		}
	}
	
	/**
	 * Pages through ?ReadViewEntries until at least count rows are held or a page adds nothing, so
	 * the result can exceed count.
	 */
	private void fillRowInfo(String startPosition, int count) {
		
		try {
				
			// incrementally acquire the data
			//
			InputStream in = null;
			boolean moreData = true;
			String start = startPosition;
			boolean useCount = true;
			String countString = "&Count="+count;
			int numRows = 0;
			int previousNumRows = 0;
			
			Vector xmlVectorData = new Vector(1000, 1);		
			isFlatView();
			byte[] cacheData = null;
			int SSLRetryCount = 5;
						
			while (moreData) {
				
				StringBuffer urlbuf = new StringBuffer(m_urlBase);
				urlbuf.append("?ReadViewEntries");
				urlbuf.append(countString);
				urlbuf.append("&Start=");
				urlbuf.append(start);
				if (m_preformat)
					urlbuf.append("&preformat");
				urlbuf.append("&ExpandView");

				String dataurl = urlbuf.toString();
				
				// HTTPS replies are read fully into memory before parsing, and an IOException is
				// retried, giving at most SSLRetryCount+1 (six) attempts before the last one is
				// rethrown.
				if (dataurl.indexOf("https:") != -1 || dataurl.indexOf("HTTPS:") != -1) {
					
					InputStream datain = null;
					cacheData = null;
					// Keeps at least one retry if the count is ever set to zero.
					if (SSLRetryCount == 0)
						SSLRetryCount = 1;
					
					for (int loop = 0; loop < SSLRetryCount+1; loop++) {
						try {
							datain = getXMLInputStream(dataurl, false);
							cacheData = Util.cacheStreamSynched(datain, 32768);
							break;
						}
						catch (IOException se) {
							if (loop == SSLRetryCount) {
								throw se;
							}
						}
					}
					
					in = new BufferedInputStream(new ByteArrayInputStream(cacheData));
				}
				else {
					in = new BufferedInputStream(getXMLInputStream(dataurl, false));
				}
				if (m_dominoVersion != ViewInfo.DOMINO_46)
					readData(new InputSource(in), xmlVectorData);
				else
					readData46(in, xmlVectorData);
				in.close(); // one connection per page
				
				cacheData = null;

				// Each later page starts at the last row already held, so that row appears again
				// at index previousNumRows. Example: count 100 with 40-row pages gives 40, then 80
				// minus the repeat, 79, and the loop continues from row 79's position.
				if (previousNumRows > 0) {
					// remove the duplicate first row - except for first time through
					xmlVectorData.removeElementAt(previousNumRows);
				}
				numRows = xmlVectorData.size();
				if (numRows > previousNumRows) {
					if (useCount) {
						RowInfo lastrow = (RowInfo) xmlVectorData.lastElement();
						// continue from the last row read until count rows are read
						if (numRows < count) {
							start = lastrow.getPositionString();
						} else {
							moreData = false;
						}
					}
					previousNumRows = numRows;
				} else
					moreData = false;
			}
			numRows = xmlVectorData.size();
			// Without rows this leaves a new empty vector; otherwise the collected vector itself
			// is kept.
			m_filteredRows = new Vector(numRows, 1);
			if (numRows > 0) {
				m_filteredRows = xmlVectorData;
			}
		}
		catch (Exception e) {
			cslog.error("(in XMLNavigator.fillRowInfo): "+e.getMessage(), e);
		}
	}
	
	/**
	 * Requests one grid of entries for the given date; unlike fillRowInfo there is no paging or
	 * duplicate removal, and the same HTTPS retry rule applies.
	 */
	private void fillCalendarInfo(String ISOdate, int grid) {
		
		try {
				
			InputStream in = null;
			
			Vector xmlVectorData = new Vector(1000, 1);		
			byte[] cacheData = null;
			int SSLRetryCount = 5;			
			StringBuffer urlbuf = new StringBuffer(m_urlBase);
			urlbuf.append("?ReadViewEntries");
			urlbuf.append(this.calendarParams(ISOdate, grid));
			if (m_preformat)
				urlbuf.append("&preformat");
			urlbuf.append("&ExpandView");
			String dataurl = urlbuf.toString();
			if (dataurl.indexOf("https:") != -1 || dataurl.indexOf("HTTPS:") != -1) {
				InputStream datain = null;
				cacheData = null;
				if (SSLRetryCount == 0)
					SSLRetryCount = 1;			
				for (int loop = 0; loop < SSLRetryCount+1; loop++) {
					try {
						datain = getXMLInputStream(dataurl, false);
						cacheData = Util.cacheStreamSynched(datain, 32768);
						break;
					}
					catch (IOException se) {
						if (loop == SSLRetryCount) {
							throw se;
						}
					}
				}
				in = new BufferedInputStream(new ByteArrayInputStream(cacheData));
			}
			else {
				in = new BufferedInputStream(getXMLInputStream(dataurl, false));
			}
			if (m_dominoVersion != ViewInfo.DOMINO_46)
				readData(new InputSource(in), xmlVectorData);
			else
				readData46(in, xmlVectorData);
			cacheData = null;
			m_filteredRows = xmlVectorData;
		}
		catch (Exception e) {
			cslog.error("XMLNavigator.fillCalendarInfo: "+e.getMessage(), e);
		}
	}
	
	/**
	 * For week/month calendar views, visible column 1 also counts as an icon column.
	 */
	public boolean isColumnIcon(int index) {
		
		boolean ret = false;
		
		ColumnInfo data = (ColumnInfo) m_columnData.elementAt(adjustForJSP(index));
		
		if (m_isCalendar == ViewInfo.DOMINO_CALENDARCAUTION && (m_dominoVersion == ViewInfo.DOMINO_5PLUS || m_dominoVersion == 2)) {
			ret = data.icon || (index == 1);
		}
		else
			ret = data.icon;
		
		return ret;
	}
	
	/**
	 * With response true every visible column counts; with false, response columns are left out.
	 */
	private int getNumberofColumns(boolean response) {
		
		int ret = 0;
		int i = 0;
		ColumnInfo data = null;
		
		for (i = 0; i < m_numColumns; i++) {
			data = (ColumnInfo) m_columnData.elementAt(i);			
			if (response) {
				if (!data.hidden)
					ret++;
			}
			else
			if (!data.hidden && !data.response) {
				ret++;
			}
		}
		
		return ret;
	}
	
	/**
	 * Percentages use the total width of all columns, hidden ones included, and are truncated.
	 * Widths 10,10,10 give 33 each, and the remaining 1 goes to the last column, making 34. With
	 * widths 10,10,20 and the third hidden, the result is 25 and 75, because the last visible
	 * column absorbs everything missing from 100.
	 */
	public int[] getColumnWidths() {
		
		int [] widths = null;
		int i = 0;
		ColumnInfo data = null;
		
		int totalWidth = 0;
		for (i = 0; i < m_numColumns; i++) {
			data = (ColumnInfo) m_columnData.elementAt(i);
			totalWidth += data.width;
		}
		
		int numWidths = 0;
		
		for (i = 0; i < m_numColumns; i++) {
			data = (ColumnInfo) m_columnData.elementAt(i);
			if (!data.hidden && !data.response)
				numWidths++;
		}
		widths = new int[numWidths];
		float percent = 0.0f;
		int j = 0;
		int runningtotal = 0;
		int columnPercent;
		for (i = 0; i < m_numColumns; i++) {
			data = (ColumnInfo) m_columnData.elementAt(i);
			columnPercent = data.width;
			percent = (100.0f * columnPercent)/totalWidth;
			columnPercent = (int) percent;
			if (!data.hidden && !data.response) {
				widths[j++] = columnPercent;
				runningtotal += columnPercent;
			}
		}
		
		// we need this if the percents don't add to exactly 100
		// if round down ends up being short, need to add it back
		// into the last column
		int remainder = 100 - runningtotal;
		if (remainder > 0) {
			int last = j-1;
			if (last >= 0 && last < widths.length) {
				columnPercent = widths[last];
				columnPercent += remainder;
				widths[last] = columnPercent;
			}
		}
		
		return widths;
	}
	
	/**
	 * Counts first so the array matches the visible, non-response columns; this count equals the
	 * length getColumnWidths returns.
	 */
	public String[] getColumnTitles() {
		String[] titles = null;
		
		int numTitles = 0;
		int i = 0;
		int j = 0;
		ColumnInfo data = null;
		
		for (i = 0; i < m_numColumns; i++) {
			data = (ColumnInfo) m_columnData.elementAt(i);
			if (!data.hidden && !data.response)
				numTitles++;
		}
		titles = new String[numTitles];
		for (i = 0; i < m_numColumns; i++) {
			data = (ColumnInfo) m_columnData.elementAt(i);
			if (!data.hidden && !data.response)
				titles[j++] = new String(data.title);
		}
		
		return titles;
	}
	
	/**
	 * index is a visible column index, mapped to design order by adjustForJSP.
	 */
	public boolean isCategory(int index) {
		ColumnInfo data = (ColumnInfo)m_columnData.elementAt(adjustForJSP(index));
		return data.category;
	}

	public boolean isShowTwistie(int index) {

		ColumnInfo data = (ColumnInfo)m_columnData.elementAt(adjustForJSP(index));
		// A category column always reports a twistie.
		return (data.showtwistie || data.category);
	}
	
	public boolean isResponse(int index) {
		
		ColumnInfo data = (ColumnInfo)m_columnData.elementAt(adjustForJSP(index));
		return data.response;
	}

	/**
	 * Checks the first visible columns, response columns included, and reports false as soon as
	 * one is categorized, twistied or a response.
	 */
	public boolean isFlatView() {
		
		boolean ret = true;

		int count = 0;
		int maxColumns = getNumberofColumns(true);
		while (count < maxColumns) {
			if (isCategory(count) || isShowTwistie(count) || isResponse(count)) {
				ret = false;
				break;
			}
			count++;
		}
		
		return ret;
	}
	
	/**
	 * XMLDesignHandlers appends one ColumnInfo per design column to m_columnData; parse errors are
	 * logged, not thrown.
	 */
	private void readDesign(InputSource source) throws Exception {

		XMLReader parser = null;
		
		try {
			parser = m_ppool.getParser();
			
			XMLDesignHandlers handler = new XMLDesignHandlers(m_columnData, m_urlBase);
	
			parser.setContentHandler(handler);
			parser.setErrorHandler(handler);
					
			parser.parse(source);
			m_ppool.returnParser(parser);
		}
		catch (Exception e) {
			cslog.error("(in XMLNavigator.readDesign): "+e.getMessage(), e);
		}
	}

	private void readData(InputSource source, Vector xmlVectorData) throws Exception {

		XMLReader parser = null;
		try {
			parser = m_ppool.getParser();
			// XMLDataHandlers appends RowInfo objects to xmlVectorData, using the column count,
			// column data and hidden columns to place values.
			XMLDataHandlers handler = new XMLDataHandlers(xmlVectorData, m_numColumns, m_columnData, m_hiddenColumns);
			parser.setContentHandler(handler);
			parser.setErrorHandler(handler);
			parser.parse(source);
			m_ppool.returnParser(parser);
		}
		catch (Exception e) {
			cslog.error("(in XMLNavigator.readData): "+e.getMessage(), e);
		}
	}
	
	private String calendarParams(String ISOdate, int grid) {
		// ONE_DAY and TWO_DAYS map to 1, ONE_WEEK to 2, TWO_WEEKS to 3 and ONE_MONTH to 4, and any
		// other grid falls back to 2.
		StringBuffer ret = new StringBuffer("&Grid=");
		if (grid == ViewInfo.ONE_DAY || grid == ViewInfo.TWO_DAYS)
			ret.append("1");
		else if (grid == ViewInfo.ONE_WEEK)
			ret.append("2");
		else if (grid == ViewInfo.TWO_WEEKS)
			ret.append("3");
		else if (grid == ViewInfo.ONE_MONTH)
			ret.append("4");
		else
			ret.append("2");
		
		String startdateString = ISOdate;
		// A null date means today in the local time zone, formatted yyyy-MM-dd.
		if (startdateString == null) {
			GregorianCalendar startDate = new GregorianCalendar();
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
			startdateString = dateFormatter.format(startDate.getTime());
		}
		ret.append("&Date=");
		ret.append(startdateString);
		return ret.toString();
	}
	
	private int adjustForJSP(int index) {
		// Negative or out-of-range indexes, and a missing or empty adjustment list, leave the
		// index unchanged.
		if ((index < 0) || (m_adjustments == null) || (m_adjustments.size() <= 0) || (index > (m_adjustments.size() - 1)))
			return index;
		
		Integer adjustment = (Integer) m_adjustments.elementAt(index);
		return index + adjustment.intValue();
	}	
	
	// 4.6 stuff
	private void readDesign46(InputStream in) throws Exception {
		// Reads NAME=VALUE lines: COLUMNS allocates that many ColumnInfo objects, COLUMN-NUMBER
		// picks the current column, and later attributes apply to it, so a column's number must
		// come before its other lines.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));			
			
			String line;
			int lastColumn = -1;
			while ((line = reader.readLine()) != null) {
				String name = getAttributeName(line);
				if (name == null)
					continue;
				if (name.equals("COLUMNS")) {
					String value = getAttributeValue(line);
					int numCols = Integer.parseInt(value);
					for (int j = 0; j < numCols; j++)
						m_columnData.addElement(new ColumnInfo());
				} else if (name.equals("COLUMN-NUMBER")) {
					String value = getAttributeValue(line);
					lastColumn = Integer.parseInt(value);
				} else if (name.equals("TITLE")) {
					String value = getAttributeValue(line);
					ColumnInfo data = (ColumnInfo)m_columnData.elementAt(lastColumn);
					data.title = value;
				} else if (name.equals("WIDTH")) {
					String value = getAttributeValue(line);
					ColumnInfo data = (ColumnInfo)m_columnData.elementAt(lastColumn);
					data.width = Integer.parseInt(value);
				} else if (name.equals("RESPONSE")) {
					String value = getAttributeValue(line);
					ColumnInfo data = (ColumnInfo)m_columnData.elementAt(lastColumn);
					// A response column also gives its next column a twistie, since the two form a
					// pair.
					data.response = parseBoolean(value);
					if (data.response) {
						data.showtwistie = true;
						// set showtwistie for the response column as well
						//
						data = (ColumnInfo)m_columnData.elementAt(lastColumn+1);
						data.showtwistie = true;
					}
				} else if (name.equals("SORT")) {
					String value = getAttributeValue(line);
					ColumnInfo data = (ColumnInfo)m_columnData.elementAt(lastColumn);
					// SORT only ever sets ascending default sort.
					data.defaultup = parseBoolean(value);
				} else if (name.equals("HEADER_LINES") || name.equals("ROW_LINES") || name.equals("SPACING") || name.equals("RESIZE") || name.equals("ALIGN") || name.equals("HEADER-ALIGN") || name.equals("FORMAT-TYPE")) {
					// ignorable at this time
				} else
					cslog.info("Unhandled XML 4.6 design attribute: "+name);
			}
		} catch (Exception e) {
			cslog.error("(in XMLNavigator.readDesign46): "+e.getMessage(), e);
		}
	}
	
	private boolean parseBoolean(String str) {
		// Only a case-insensitive "true" is true; null and anything else are false.
		return (str != null && str.equalsIgnoreCase("true"));
	}
	
	private String getAttributeName(String line) {
		// The name is everything before the first '='; lines without one give null and are skipped
		// by the readers.
		int pos = line.indexOf('=');
		if (pos != -1) {
			return line.substring(0, pos);
		}
		return null;
	}
	
	private String getAttributeValue(String line) {
		// The value keeps any further '=' characters: "TITLE=a=b" gives "a=b".
		int pos = line.indexOf('=');
		if (pos != -1) {
			return line.substring(pos+1);
		}
		return "";
	}	
	
	private void readData46(InputStream in, Vector xmlVectorData) throws Exception {

		// ROW-NUMBER starts a new row, and every later attribute applies to it, so a row's
		// attributes must follow its ROW-NUMBER line.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));			
			
			String line;
			int lastColumn = -1;
			String value;
			RowInfo xmlRow = null;
			while ((line = reader.readLine()) != null) {
				String name = getAttributeName(line);
				if (name == null)
					continue;
				if (name.equals("ROW-NUMBER")) {
					xmlRow = new RowInfo(m_numColumns, m_hiddenColumns);
					
					for (int i = 0; i < m_numColumns; i++) {
						ColumnInfo data = (ColumnInfo)m_columnData.elementAt(i);
						// Both cells of each response pair start as null, so takeCareOfNulls can
						// merge them.
						if (data.response) {
							xmlRow.setColData(i, null);
							xmlRow.setColData(i+1, null);
						}
					}
					xmlVectorData.addElement(xmlRow);
				} else if (name.equals("POSITION")) {
					value = getAttributeValue(line);
					xmlRow.setPositionString(value);
				} else if (name.equals("UNID")) {
					value = getAttributeValue(line);
					// check to see if this is a category
					if (value.equals("00000000000000000000000000000000")) {
						// this is a category
						ColumnInfo data = (ColumnInfo)m_columnData.elementAt(0);
						data.showtwistie = true;
						data.category = true;
						
						data = m_publicColumnData[0];
						data.showtwistie = true;
						data.category = true;
	
						for (int i = 1; i < m_numColumns; i++) {
							xmlRow.setColData(i, null);
						}
					} else {
						xmlRow.setDocID(value);
					}
				} else if (name.equals("CHILDREN")) {
					value = getAttributeValue(line);
					// Any positive child count marks the row as having a twistie.
					if (Integer.parseInt(value) > 0) {
						xmlRow.setTwistie(true);
					}
				} else if (name.equals("COLUMN-NUMBER")) {
					value = getAttributeValue(line);
					lastColumn = Integer.parseInt(value);
				} else if (name.equals("DATA")) {
					value = getAttributeValue(line);
					xmlRow.setColData(lastColumn, value);
				} else if (name.equals("ICON")) {
					value = getAttributeValue(line);
					xmlRow.setColData(lastColumn, makeIconString46(value));
					
					// set icon to true if not hidden
					//
					ColumnInfo data = (ColumnInfo)m_columnData.elementAt(lastColumn);
					if (!data.hidden) {
						data.icon = true;
					}
					data = m_publicColumnData[lastColumn];
					if (!data.hidden) {
						data.icon = true;
					}
				} else if (name.equals("INDENT-LEVEL")) {
				} else
					cslog.info("Unhandled XML 4.6 data attribute: "+name);
			}
		} catch (Exception e) {
			cslog.error("(in XMLNavigator.readData46): "+e.getMessage(), e);
		}
	}
	/**
	 * Pads one- or two-digit values to three digits, e.g. "7" gives "007" and "42" gives "042";
	 * "000", "999" and any other length give "trn".
	 */
	private String makeIconString46(String data) {
		
		String s = null;
		if (data.length() == 3) {
			if (data.equals("000") || data.equals("999"))
				s = "trn";
			else
				s = data;
		} else if (data.length() == 2) {
			s = "0"+data;
		} else if (data.length() == 1) {
			s = "00"+data;
		} else {
			s = "trn";
		}

		return s;
	}
} // XMLNavigator
