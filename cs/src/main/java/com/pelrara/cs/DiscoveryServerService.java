/*
 * Keeps one authenticated KDS session to a discovery server and hands out KDS helper objects
 * created from it, along with search methods and URL builders. init must run first. It builds the
 * server address from the host and an optional port, then signs in with an LTPA token or else a
 * password, and records whether a session was obtained. Most getters create their helper once from
 * m_dsSession and cache it for later calls. findPeople, findPlaces and findDocuments share the
 * cached full-text search, choose the 1.1 or DS call from the configured version, and copy each
 * hit into a HashMap keyed by field name; getProfileURL and getDocsCreatedByUser build on them,
 * and cleanup destroys the session.
 */
package com.pelrara.cs;

import com.pelrara.KDSAPI.KDSCursor;
import com.pelrara.KDSAPI.KDSDocumentInfoSet;
import com.pelrara.KDSAPI.KDSFTSearch;
import com.pelrara.KDSAPI.KDSMetrics;
import com.pelrara.KDSAPI.KDSPeopleInfoSet;
import com.pelrara.KDSAPI.KDSPlacesInfoSet;
import com.pelrara.KDSAPI.KDSRepository;
import com.pelrara.KDSAPI.KDSRepositoryInfo;
import com.pelrara.KDSAPI.KDSSession;
import com.pelrara.KDSAPI.KDSTaxEdit;
import com.pelrara.KDSAPI.KDSTaxonomyData;
import com.pelrara.KDSAPI.KDSWorkQueueAction;
import com.pelrara.KDSAPI.KDSWorkQueueReader;
import com.pelrara.KDSAPI.KDSWorkQueueWriter;

import java.util.HashMap;

/**
 * Holds the session to the discovery server and offers convenience methods
 * for searches and for obtaining the kmap and profile URLs.
 */
public class DiscoveryServerService implements CSBaseService {
	private CSCredentials 			m_cred 					= null;
	private String 					m_dsServer				= null;
	/**
	 * Set only by init; every create call below goes through it, so any getter that has no cached
	 * helper yet throws NullPointerException if called before a successful init.
	 */
	private KDSSession 				m_dsSession 			= null;
	private KDSRepository 			m_dsRepository 			= null;
	/**
	 * Each helper is made on first request and reused afterwards; if creation fails the field
	 * stays null and the next request tries again.
	 */
	private KDSCursor 				m_dsCursor		 		= null;
	private KDSFTSearch				m_dsFTSearch 			= null;
	private KDSMetrics				m_dsMetrics 			= null;
	private KDSTaxEdit				m_dsTaxEdit 			= null;
	private KDSTaxonomyData			m_dsTaxonomyData 		= null;
	private KDSWorkQueueReader		m_dsWorkQueueReader 	= null;
	private KDSWorkQueueWriter		m_dsWorkQueueWriter 	= null;	
	
	/**
	 * Written only by init through setIsConnected; cleanup does not reset it.
	 */
	private boolean m_isConnected = false;
	private CSEnvDiscoveryServerSettings		m_dsServerProps = null;
	
	// Pages of the kmap on the discovery server
	private static final String DS_11_KMAP_HOME = "kmap.htm";
	/**
	 * Used by getKMapURL(String), while DS_11_KMAP_HOME serves the no-argument getKMapURL.
	 */
	private static final String DS_KMAP_HOME = "kmapbrowse.htm";
	
	/**
	 * Package-private, so instances are made inside this package and then set up with init.
	 */
	DiscoveryServerService() {
	}	
	/**
	 * Creates the session to the discovery server. 
	 */
	public void init (CSCredentials cred, String server, CSEnvironmentSettings cses) {
		// cses must be a CSEnvDiscoveryServerSettings, otherwise ClassCastException is thrown
		// before anything is logged.
		m_dsServerProps = (CSEnvDiscoveryServerSettings)cses;
		
		// Bad parameters are only logged and execution goes on; a null cred then throws
		// NullPointerException inside the try below, which the generic handler catches, leaving
		// the service disconnected.
		if (cred == null || server == null) {
			cslog.error("DiscoveryServer Service: Bad params");
		}
		m_cred = cred;
		m_dsServer = server;
		
		// if the port has customized settings, append it to the server name
		if (m_dsServerProps.getPort() > 0)
			m_dsServer = m_dsServer + ":"+Integer.toString(m_dsServerProps.getPort());
		
		boolean bAuthentic = false;
		try {
			String LtpaToken = cred.getLtpaToken();
			// A non-empty LTPA token takes precedence, and the password is used only when no token
			// is present.
			if (LtpaToken != null && LtpaToken.length()>0) {
				m_dsSession = com.pelrara.KDSAPI.KDSSystem.authenticateWithSSO(m_dsServerProps.getProtocol(), m_dsServer, LtpaToken);
			} else {
				String password = cred.getPassword();
				// With no password no sign-in is attempted, so m_dsSession keeps its earlier
				// value, which is null on a first call.
				if (password == null || password.length() <=0) {
				} else {
					m_dsSession = com.pelrara.KDSAPI.KDSSystem.authenticate(m_dsServerProps.getProtocol(), m_dsServer, cred.getUserLoginName(), password);
				}
			}
			// Connected means only that a session object was returned.
			bAuthentic = (m_dsSession != null);
			setIsConnected(bAuthentic);
		} catch (com.pelrara.KDSAPI.KDSAPIException apie) {
			setIsConnected(false);
			cslog.error("KDSAPIException connecting to Discovery Server: "+apie.getMessage());
		} catch (Exception e) {
			setIsConnected(false);
			cslog.error("Exception connecting to Discovery Server: "+e.getMessage());
		}
	}
	
	public KDSCursor getCursor() {
		 try {
		    if (m_dsCursor==null)
		    	 m_dsCursor = m_dsSession.createCursor();
		    } catch (com.pelrara.KDSAPI.KDSAPIException kdsapie) {
		    	cslog.error("KDSAPIException in getCursor: "+kdsapie.getMessage());
		    }
		    return m_dsCursor;
	}	
	public KDSFTSearch getFTSearch() {
		 try {
		    if (m_dsFTSearch==null)
		    	 m_dsFTSearch = m_dsSession.createFTSearch();
		    } catch (com.pelrara.KDSAPI.KDSAPIException kdsapie) {
		    	cslog.error("KDSAPIException in getFTSearch: "+kdsapie.getMessage());
		    }
		    return m_dsFTSearch;
	}
	
	public KDSMetrics getMetrics() {
		 try {
		    if (m_dsMetrics==null)
		    	 m_dsMetrics = m_dsSession.createMetrics();
		    } catch (com.pelrara.KDSAPI.KDSAPIException kdsapie) {
		    	cslog.error("KDSAPIException in getMetrics: "+kdsapie.getMessage());
		    }
		    return m_dsMetrics;
	}	
	
	public KDSRepository getRepository() {
		 try {
		    if (m_dsRepository == null)
		    	 m_dsRepository = m_dsSession.createRepository();
		    } catch (com.pelrara.KDSAPI.KDSAPIException kdsapie) {
		    	cslog.error("KDSAPIException in getRepository: "+kdsapie.getMessage());
		    }
		    return m_dsRepository;
	}
	
	/**
	 * Unlike the other getters, this one is not cached; each call creates a new object, or returns
	 * null after a logged failure.
	 */
	public KDSRepositoryInfo getRepositoryInfo() {
        KDSRepositoryInfo dsRepositoryInfo = null;
		    try {
		        dsRepositoryInfo = m_dsSession.createRepositoryInfo();
		    } catch (com.pelrara.KDSAPI.KDSAPIException kdsapie) {
		    	cslog.error("KDSAPIException in getKDSRespositoryInfo: "+kdsapie.getMessage());
		    }
		    return dsRepositoryInfo;
	}
	public KDSTaxEdit	getTaxEdit() {
		 try {
		    if (m_dsTaxEdit == null)
		    	 m_dsTaxEdit = m_dsSession.createTaxEdit();
		    } catch (com.pelrara.KDSAPI.KDSAPIException kdsapie) {
		    	cslog.error("KDSAPIException in getKDSTaxEdit: "+kdsapie.getMessage());
		    }
		    return m_dsTaxEdit;
	}
	
	public KDSTaxonomyData	getTaxonomyData() {
		 try {
		    if (m_dsTaxonomyData == null)
		    	 m_dsTaxonomyData = m_dsSession.createTaxonomyData();
		    } catch (com.pelrara.KDSAPI.KDSAPIException kdsapie) {
		    	cslog.error("KDSAPIException in getKDSTaxonomyData: "+kdsapie.getMessage());
		    }
		    return m_dsTaxonomyData;
	}
	public KDSWorkQueueReader	getWorkQueueReader(String queueName) {
		 try {
		    // Cached without regard to queueName, so a later call with a different name still
		    // returns the reader made by the first successful call.
		    if (m_dsWorkQueueReader == null)
		    	 m_dsWorkQueueReader = m_dsSession.createWorkQueueReader(queueName);
		    } catch (IllegalArgumentException iae) {
		    	cslog.error("IllegalArgumentException in getKDSWorkQueueReader: "+iae.getMessage());
		    	cslog.error("queueName in getKDSWorkQueueReader: "+queueName);
		    } catch (com.pelrara.KDSAPI.KDSAPIException kdsapie) {
		    	cslog.error("KDSAPIException in getKDSWorkQueueReader: "+kdsapie.getMessage());
		    }
		    return m_dsWorkQueueReader;
	}
	public KDSWorkQueueWriter	getWorkQueueWriter(String queueName, KDSWorkQueueAction action, int blocksize) {
		 try {
		    // queueName, action and blocksize matter only on the first successful call, because
		    // the cached writer is returned afterwards.
		    if (m_dsWorkQueueWriter == null)
		    	 m_dsWorkQueueWriter = m_dsSession.createWorkQueueWriter(queueName, action, blocksize);
		    } catch (IllegalArgumentException iae) {
		    	cslog.error("IllegalArgumentException in getKDSWorkQueueWriter: "+iae.getMessage());
		    	cslog.error("queueName in getKDSWorkQueueWriter: "+queueName);
		    	cslog.error("action in getKDSWorkQueueWriter: "+action);
		    	cslog.error("blocksize in getKDSWorkQueueWriter: "+blocksize);
			
		    } catch (com.pelrara.KDSAPI.KDSAPIException kdsapie) {
		    	cslog.error("KDSAPIException in getKDSWorkQueueWriter: "+kdsapie.getMessage());
		    }
		    return m_dsWorkQueueWriter;
	}
	/**
	 * Failures from destroy are ignored and the session reference is cleared regardless; cached
	 * helpers and the connected flag are left as they were.
	 */
	public void cleanup() {
		// logout of the discovery server
		if (m_dsSession != null) {
			try {
				m_dsSession.destroy();
			}		
			catch (com.pelrara.KDSAPI.KDSAPIException kdsapie) {
			}
			catch (Exception e) {
			}
			m_dsSession = null;
		}
	}
	private void setIsConnected(boolean newVal) {
		m_isConnected = newVal;
	}
	boolean isConnected() {
		return m_isConnected;
	}
	
	public String getProfileURL(String fullName) {
		String result = null;
		// Asks for one hit from index 0; the paging in findPeople then returns an array of exactly
		// one entry whenever there is at least one hit.
		HashMap peeps[] = findPeople(fullName, 0, 1);
		if (peeps != null && peeps[0] != null) {
			HashMap user = peeps[0];			
			// Null when there are no hits or the search failed.
			result = (String)user.get("profile");
		}		
		return result;
	}
	public String getKMapURL() { // for dir home page			
		return m_dsServerProps.getProtocol()+"://"+m_dsServer +"/"+ DS_11_KMAP_HOME;
	}	

	public String getKMapURL(String categoryId) { 
		return m_dsServerProps.getProtocol()+"://"+m_dsServer+"/" + DS_KMAP_HOME + "?path="+categoryId;
	}	
	
	public static String getProfileURL_DS11(String server, String commonName) {
	        // Always uses http and the server passed in, ignoring the configured protocol and
	        // port; getProfileURL_DS20 builds the same string.
	        StringBuffer sb = new StringBuffer("http://");
	        sb.append(server);
	        sb.append("/people.nsf/(lookupview)/");
	        sb.append(commonName);
	        return sb.toString();
	}
	
	
	public static String getProfileURL_DS20(String server, String commonName) {
        StringBuffer sb = new StringBuffer("http://");
        sb.append(server);
        sb.append("/people.nsf/(lookupview)/");
        sb.append(commonName);
        return sb.toString();
	}
	
	/**
	 * Same kmap page as getKMapURL(), but with http fixed and the server taken from the argument.
	 */
	public static String getKMapURL_DS11(String server) {
	        StringBuffer sb = new StringBuffer("http://");
	        sb.append(server);
	        sb.append("/kmap.htm");
	        return sb.toString();
	}
	
	public String getDSControlCenterURL() {
		return m_dsServerProps.getProtocol()+"://"+m_dsServer+"/discoveryadmin.nsf";
	}	
	
	public HashMap[] findPeople(String currentQuery, int start, int limit)  {
		
		// A null query is sent as an empty string rather than skipping the search.
		if (currentQuery == null)
			currentQuery = "";
		HashMap searchOutput[] = null;
		// Retriever Search 
		KDSFTSearch peepsSearch = getFTSearch();
		if (peepsSearch != null) {
			int numHits = 0;
			boolean nextAvailable = false;
			boolean prevAvailable = false;
			KDSPeopleInfoSet peeps = null;
			try {									
				// A version such as "1.1.2" selects searchPeople; a null version or any other
				// value, such as "2.0", selects searchDSPeople.
				if (m_dsServerProps.getVersion() != null && m_dsServerProps.getVersion().startsWith("1.1"))
		        	peeps = peepsSearch.searchPeople(0, currentQuery, start, limit);
		        else
		        	peeps = peepsSearch.searchDSPeople(0, currentQuery, start, limit);				
				// If the search throws, numHits stays 0, so the method falls through to the no-hit
				// branch and returns null.
				numHits=peepsSearch.getNumHits();
			}
	        catch (com.pelrara.KDSAPI.KDSAPIException kdsapie) {
	        	cslog.error("KDSAPIException in findPeople: "+kdsapie.getMessage());
	        }
			if (numHits > 0) {
				// Example: numHits 5, start 0, limit 10 gives 5 entries; numHits 30, start 0,
				// limit 10 gives all 10.
				int maxIndex = limit;				
                if (((start-1)%limit) == 0)
                    if (start-1 != 0)
                        prevAvailable = true;
				if (numHits<limit) {
					maxIndex=numHits;
					nextAvailable = false;
				}
				else {
					if (numHits-start >= limit)
						nextAvailable = true;
					else {
                        // E.g. numHits 25, start 21, limit 10: 25-21 is 4, below 10, so 4 entries
                        // (hits 21 to 24, counted from 0) are returned.
                        maxIndex = numHits-start;
						nextAvailable = false;
					}
				}
				searchOutput = new HashMap[maxIndex];
				for(int ii = 0; ii < maxIndex; ii++) { 
										// Entries are read from index 0 of the returned set,
										// whatever start was.
										peeps.setCurrentIndex(ii);
					searchOutput[ii] = new HashMap();
					searchOutput[ii].put("department", peeps.getDepartment());
					searchOutput[ii].put("jobTitle", peeps.getJobTitle());
					searchOutput[ii].put("location", peeps.getLocation());
					searchOutput[ii].put("fullName", peeps.getPersonName());
					searchOutput[ii].put("name", peeps.getPersonNiceName());
					searchOutput[ii].put("profile", peeps.getProfileURL());
					searchOutput[ii].put("summary", peeps.getSummary());
					// Affinity is stored under the same "rank" key that findPlaces and
					// findDocuments use, boxed as a Double.
					searchOutput[ii].put("rank", new Double(peeps.getAffinity()));
				}
			}
			else {
                // No hits gives null rather than an empty array, so callers must check for null.
                searchOutput = null;
				nextAvailable = false;
			}			
			// Runs after the copy, since the map values are read from the set's current index.
			if (peeps != null) peeps.destroy(); // released with or without hits
		}
		return searchOutput;
	}
	
	public HashMap[] findPlaces(String currentQuery, int start, int limit)  {	
		if (currentQuery == null)
			currentQuery = "";
		HashMap searchOutput[] = null;
		KDSFTSearch placesSearch = getFTSearch();
		if (placesSearch != null) {
			int numHits=0;	
			boolean nextAvailable = false;
			boolean prevAvailable = false;																		
			KDSPlacesInfoSet places = null;
			// The search and the copy share one try, so a KDS failure is logged and returns null.
			try {
                // Same version rule as findPeople: a value starting with "1.1" uses searchPlaces,
                // anything else searchDSPlaces.
                if (m_dsServerProps.getVersion() != null && m_dsServerProps.getVersion().startsWith("1.1"))
			    	places = placesSearch.searchPlaces(0, currentQuery, start, limit);				
			    else				
			    	places = placesSearch.searchDSPlaces(0, currentQuery, start, limit);	
				numHits=placesSearch.getNumHits();				
				if (numHits > 0) {
					// Same page sizing as findPeople: numHits below limit returns numHits entries,
					// otherwise limit, or numHits-start near the end.
					int maxIndex = limit;					
					if (((start-1)%limit) == 0)
						if (start-1 != 0)
							prevAvailable = true;
					if (numHits<limit) {
						maxIndex=numHits;
						nextAvailable = false;
					}
					else {
						if (numHits-start >= limit)
							nextAvailable = true;
						else {
							maxIndex = numHits-start;
							nextAvailable = false;
						}
					}
					searchOutput = new HashMap[maxIndex];
					for(int ii = 0; ii < maxIndex; ii++) { 
											places.setCurrentIndex(ii);
						searchOutput[ii] = new HashMap();
						searchOutput[ii].put("description", places.getDescription());
						searchOutput[ii].put("name", places.getName());
						searchOutput[ii].put("owner", places.getOwner());
						// Places use upper-case "ID" and "URL" keys, matching findDocuments but
						// not findPeople.
						searchOutput[ii].put("ID", places.getPlaceID());
						searchOutput[ii].put("URL", places.getURL());
						searchOutput[ii].put("rank", new Double(places.getRank()));
					}
				}
				else {
					searchOutput = null;
					nextAvailable = false;
				}
				if (places != null) places.destroy(); // released with or without hits
			}
	        catch (com.pelrara.KDSAPI.KDSAPIException kdsapie) {
	        	cslog.error("KDSAPIException in findPlaces: "+kdsapie.getMessage());
	        }
		}	
		return searchOutput;
	}
	
	public HashMap[] findDocuments(String currentQuery, int start, int limit)  {	
		
		if (currentQuery == null)
			currentQuery = "";
		HashMap searchOutput[] = null;
		// Retriever Search 
		KDSFTSearch docsSearch = getFTSearch();
		if (docsSearch != null) {
			int numHits=0;
			boolean nextAvailable = false;
			boolean prevAvailable = false;			
			KDSDocumentInfoSet docs = null;
			// A KDS failure is logged; numHits stays 0 and null is returned.
			try {
                // Same version rule as the other searches; the two trailing arguments are always
                // empty strings here.
                if (m_dsServerProps.getVersion() != null && m_dsServerProps.getVersion().startsWith("1.1"))
				    docs = docsSearch.searchDocuments(0, currentQuery, start, limit, "", "");
                else
				    docs = docsSearch.searchDSDocuments(0, currentQuery, start, limit, "", "");				
				numHits=docsSearch.getNumHits();			
			}
	        catch (com.pelrara.KDSAPI.KDSAPIException kdsapie) {
	        	cslog.error("KDSAPIException in findDocuments: "+kdsapie.getMessage());
	        }
			if (numHits > 0) {
				int maxIndex = limit;
				// Page size follows the same arithmetic as findPeople, e.g. numHits 25, start 20,
				// limit 10 gives 5 entries.
				if (((start-1)%limit) == 0)
                    if (start-1 != 0)
                        prevAvailable = true;
				if (numHits<limit) {
					maxIndex=numHits;
					nextAvailable = false;
				}
				else {
					if (numHits-start >= limit)
						nextAvailable = true;
					else {
                        maxIndex = numHits-start;
						nextAvailable = false;
					}
				}
				searchOutput = new HashMap[maxIndex];
				for(int ii = 0; ii < maxIndex; ii++) { 
										docs.setCurrentIndex(ii);
					searchOutput[ii] = new HashMap();
					// Dates are stored as returned by the KDS set, without conversion.
					searchOutput[ii].put("modifiedDate", docs.getModifyDateTime());
					searchOutput[ii].put("createDate", docs.getCreateDateTime());
					searchOutput[ii].put("author", docs.getDocAuthor());
					searchOutput[ii].put("title", docs.getDocTitle());
					searchOutput[ii].put("docType", docs.getDocType());
					searchOutput[ii].put("URL", docs.getURL());
					searchOutput[ii].put("ID", docs.getDocumentID());
					searchOutput[ii].put("summary", docs.getSummary());
					// Rank is boxed as a Double so every search shares one value type under
					// "rank".
					searchOutput[ii].put("rank", new Double(docs.getRank()));					
				}
			}
			else {
				searchOutput = null;
				nextAvailable = false;
			}
			if (docs != null) docs.destroy(); // released with or without hits
		}	
		return searchOutput;
	}	

	public HashMap[] getDocsCreatedByUser(String userName, String currentQuery, int start, int limit) {
		// Filters only the one page returned by findDocuments; matches outside that page are never
		// seen.
		HashMap searchRet[] = findDocuments(currentQuery, start, limit);
		HashMap searchOutput[] = null;
		if (searchRet != null) {			
			// Sized to the whole page and never shrunk, so with 10 hits and 3 matches slots 0 to 2
			// are filled and 3 to 9 stay null.
			searchOutput = new HashMap[searchRet.length];
			int i=0;
			for(int ii = 0; ii < searchRet.length; ii++) { 
				String auth = (String)searchRet[ii].get("author");					
					// Matches an exact case-insensitive name or a case-sensitive substring; a
					// document without an author is skipped.
					if (auth != null && (auth.equalsIgnoreCase(userName) || auth.indexOf(userName) > -1)) { 
						searchOutput[i] = searchRet[ii];
						i++;
					}
			}
		}
		// Null when findDocuments returned null; otherwise matches come first in their original
		// order.
		return searchOutput;
	}	
	
	
	// Not implemented; always returns false.
	boolean registerWPSPlaceWithDS()  {
		return false;
	} 

	
	// Not implemented; always returns false.
	boolean updateWPSPlaceWithDS()  {
		return false;
	}
	
	// Not implemented; always returns false.
	boolean removeWPSPlaceFromDS()  {
		return false;
	}
	public String getServer() {
		// Includes the ":port" suffix when init added one.
		return m_dsServer;
	}
	public String getVersion() {
		// Decides which of the 1.1 and DS search calls the find methods use.
		return m_dsServerProps.getVersion();
	}
    public String getProtocol() {
            // Used as the scheme in the instance URL builders, unlike the static ones, which
            // always use http.
            return m_dsServerProps.getProtocol();

    }
}
