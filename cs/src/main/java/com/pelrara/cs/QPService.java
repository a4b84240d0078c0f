package com.pelrara.cs;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
* QPService interface - gateway to QuickPlace CS
**/
public class QPService extends DominoOnlyService {

	/**
	 * The <place element is left unclosed so callers can append attributes before the closing '>'.
	 * epiloge closes every element opened here.
	 */
	private static String prologe = "<service><servers><server local=\"true\"><places><place";
	private static String epiloge = "</place></places></server></servers></service>";
	
	private String m_QPServerURL = null;
	private String m_QPServer = null;
	private String m_URLprotocol = null;
	private CSCredentials m_cred = null;
	boolean m_BuildGroups = false;
	private ParserPool m_ppool = null;
	private CSEnvQPSettings qps;
	private String m_portnumber = "80";
	
	QPService() {}
	
	/**
	 * Port precedence: the default is "80"; a settings port above 0 replaces it; a port embedded
	 * in the server name ("host:8080") overrides both. "host:" leaves an empty port, so no ":" is
	 * added to the URL.
	 */
	public void init(CSCredentials cred, String server, CSEnvironmentSettings cses){  	
		qps = (CSEnvQPSettings)cses;
		int port = qps.getPort();
		if( port > 0) { 
			m_portnumber = Integer.toString( port);
		}
	  	super.init(cred, (server.indexOf(":") == -1 && port > 0) ? server + ":" + m_portnumber : server, cses);
		m_cred = cred;
		//fix for server names with embedded ports (e.g. hostname:80)
		if (server.indexOf(":") != -1){
			String tempport = server.substring(server.indexOf(":")+1, server.length());
			String tempserver = server.substring(0, server.indexOf(":"));
			m_portnumber = tempport.trim();
			server = tempserver;
		}
		m_QPServer = server;
		m_URLprotocol = qps.getProtocol()+"://";
		m_QPServerURL = m_URLprotocol+m_QPServer;
		if ((m_portnumber!=null) && (m_portnumber.length()>0)){
			m_QPServerURL += ":"+m_portnumber;
		}
		m_ppool = ParserPool.getParserPool();
        
        if( cslog.tl.isLogging) cslog.info("Server passed in is-->" +m_QPServer);
	}
	
	public void cleanup(){
		super.cleanup();
	}
	  
	public HashMap getRoomStructure(String placeName, String roomFileName){
		return getRoomStructure(placeName,roomFileName,null,true);
	}  
	
	public HashMap getPlacesForMember(String Dn){
		HashMap xh = new HashMap();
	    if (Dn == null) { Dn = m_cred.getUserName(); }
	    // The Java literal is two backslashes. The first one is dropped when it is not at the very
	    // start, so "a\\\\b" in source becomes "a\\b".
	    int index = Dn.indexOf("\\\\"); // fix up node name
	    if (index > 0) {
	      Dn = Dn.substring(0,index) + Dn.substring(index+1);
	    }
	    String sXML = 
	      "<service action=\"query\"><query type=\"get_member_places\">"+
	      "<members><person><dn>Anonymous</dn></person><person><dn>" +
	      xmlEscape(Dn)  +"</dn></person></members></query></service>";
	    if (0 != sendXMLDN(sXML,m_cred,Dn,null,xh,true)) {
      		return null;
	    }
	    return xh;
	}
	
	/**
	 * Returns null for a negative start or an empty search. order defaults to "score". The result
	 * is the Vector the SAX handler stores under "searchResults", or null on failure.
	 */
	public Vector search(String Search, int start, int count, String order){
		HashMap xh = new HashMap();
		if ((start < 0) ||(Search == null) || (Search.length() == 0)) {
			return null;
		}
	    if ((order == null) || (order.length() == 0)) { order="score";}
	    StringBuffer sXML = new StringBuffer("<service action=\"search\">"+
          "<query start=\"");
        sXML.append(Integer.toString(start));
        sXML.append("\" count=\"");
        sXML.append(Integer.toString(count));
	    sXML.append("\" order=\"");
	    sXML.append(xmlEscape(order));
	    sXML.append("\"><![CDATA[");
	    sXML.append(cdataText(Search));
	    sXML.append("]]></query></service>");
	    
	    if (0 == sendXML(sXML.toString(),m_cred,null,xh,true)) {
      		return (Vector)xh.get("searchResults");
    	}
    	return null;

	}
	/**
	 * The placetype is declared with id "pt" and then referenced by idref, so both blocks are
	 * appended only together. The returned URL uses PlaceName unescaped.
	 */
	public String createPlace(String PlaceName, String PlaceType, String PlaceTitle, HashMap mData){
		StringBuffer sXML = new StringBuffer("<service><servers><server local=\"true\">");
		HashMap xReturnValue = new HashMap();
		boolean usePlaceType = false;
		String Dn = m_cred.getUserName();
		if((PlaceName == null) || (PlaceName.length() <= 0)) { return null; }
	    if ((PlaceType != null) && (PlaceType.length() > 0)) {
	      sXML.append("<placetypes><placetype id=\"pt\"><name>");
	      sXML.append(xmlEscape(PlaceType));
	      sXML.append("</name></placetype></placetypes>");
	      usePlaceType = true;
	    }
	    sXML.append("<places><place action=\"create\"><name>");
	    sXML.append(xmlEscape(PlaceName));
	    sXML.append("</name>");
		if ((PlaceTitle != null) && (PlaceTitle.length() > 0)) {
			sXML.append("<title>");
			sXML.append(xmlEscape(PlaceTitle));
			sXML.append("</title>");
	    }
	    if (usePlaceType) {
	      sXML.append("<placetype>");
	      sXML.append("<link idref=\"pt\"/>");
	      sXML.append("</placetype>");
	    }
	    sXML.append("<members><person><dn>");
	    if (Dn == null) { sXML.append(xmlEscape(m_cred.getCommonName()));}
	    else { sXML.append(xmlEscape(Dn)); }
	    sXML.append("</dn></person></members>");
	    sXML.append(epiloge);
	    if(0 == sendXML(sXML.toString(),m_cred,null,xReturnValue,false)){
	    	if (mData != null) {
    			updateMetaData(PlaceName, null, mData);
    		}
	    	return (m_QPServerURL+"/QuickPlace/"+PlaceName+"/main.nsf");
	    }else{ 
	    	return null;
	    }
	}
	
	public String[] getPlaces(){
		HashMap xh = getPlacesHash();
		if (xh == null) return null;
		String[] xs = new String[xh.size()];
		Iterator keys = xh.keySet().iterator();
		for(int i=0; keys.hasNext(); i++){
			xs[i] = (String)keys.next();
		}
		return xs;
	}
		
	/**
	 * The raw response is swapped for a map of place names to null values. Returns null when the
	 * send fails or nothing comes back.
	 */
	private HashMap getPlacesHash(){
		HashMap xh = new HashMap();
	    String sXML = "<service><servers>"+
                    "<server local=\"true\" action=\"getPlaces\"></server>"+
                    "</servers></service>";
        if(0 != sendXML(sXML,m_cred,null, xh,false)) return null;
        else if (xh.size() <= 0) return null;
	    else{
	      sXML = (String)xh.get("A");
	      xh.clear();
	      getPlaces(sXML,xh);
	    }
	    
	    return xh;
	}
	
	public boolean doesPlaceExist(String place){
		HashMap xh = getPlacesHash();
		if (xh == null) return false;
    	else { 
    		// With no place name, this reports only whether the place list could be fetched.
    		if ((place == null)||(place.length()<=0)) return true;
    		else return xh.containsKey(place);
    	}
	}
	
	public boolean doesPlaceExist(){
		return doesPlaceExist(null);
	}
	
	public HashMap getPlaceTypes(){
		HashMap xh = new HashMap();
		String sXML = "<service><servers><server local=\"true\" "+
                    "action=\"getPlaceTypes\"></server></servers></service>";
		/**
		If send is not successful then null is returned.
		**/
		if(0 == sendXML(sXML,m_cred,null,xh,false)){
			sXML = (String)xh.get("A");
			xh.clear();
			getPlacetypes(sXML,xh);
		}else {
			return null;
		}
		return xh;
	}
	
	private boolean addPerson(String PlaceName, String dnMemberName){
		return doPerson(false, "\"add\"", PlaceName, dnMemberName);
	}
	
	/**
	 * Both the place and the room go into the query string URL-encoded. Because Params is set, the
	 * XML argument is not posted.
	 */
	public HashMap[] getMemberAccess(String PlaceName, String RoomDatabaseName){
		if (PlaceName == null) return null;
		HashMap xh = new HashMap();
    	StringBuffer sXML = new StringBuffer("?actionType=169&q=");
    	sXML.append(URLEncoder.encode(PlaceName));
    	if ((RoomDatabaseName == null)||(RoomDatabaseName.length()<=0)) RoomDatabaseName="main.nsf";
    	sXML.append("&d=");
    	sXML.append(URLEncoder.encode(RoomDatabaseName));
    	if(0 == sendXML(sXML.toString(),m_cred,sXML.toString(),xh,false)){
    		return getAccess((String)xh.get("A"));
    	}else return null;
	}
		
	private boolean removePerson(String PlaceName, String dnMemberName){
		/**
		** dnMemberName is DN name. May be common name or user name.
		**/
		return doPerson(false, "\"remove\"", PlaceName, dnMemberName);
	}
	
	public boolean addMember(String PlaceName, String RoomName, String dnMemberName, int Role){
		/**
		** dnMemberName is DN name. May be common name or user name.
		**/
		if((Role < CSQP_Managers) || (Role > CSQP_Readers)) return false;
		/**
		re-add person - as it is possible to remove the person from the place
		but not the room.
		If adding user to a place it is important that the method succeeds.
		**/
		doPerson(false, "\"add\"", PlaceName, dnMemberName);
		return doMember(false, true, PlaceName, RoomName, dnMemberName, Role);
	}
	
	public boolean addGroup(String PlaceName, String RoomName, String dnMemberName, int Role){
		/**
		** dnMemberName is DN name. May be common name or user name.
		**/
		if((Role < CSQP_Managers) || (Role > CSQP_Readers)) return false;
		/**
		re-add group - as it is possible to remove the group from the place
		but not the room.
		**/
		doPerson(true, "\"add\"", PlaceName, dnMemberName);
		return doMember(true, true, PlaceName, RoomName, dnMemberName, Role);
	}
	
	public boolean removeMember(String PlaceName, String RoomName, String dnMemberName, boolean force){
		// A forced removal takes the person out of the whole place, and RoomName is not used.
		if(force){
			return removePerson( PlaceName, dnMemberName);
		}
		return doMember(false, false, PlaceName, RoomName, dnMemberName,0);
	}
	
	public boolean removeGroup(String PlaceName, String RoomName, String dnMemberName, boolean force){
		if(force){
			return doPerson(true, "\"remove\"", PlaceName, dnMemberName);
		}
		return doMember(true, false, PlaceName, RoomName, dnMemberName,0);
	}

	private boolean doMember(boolean isGroup, boolean isadd, String PlaceName, String RoomName, String dnMemberName, int Role){
		/**
		** dnMemberName is DN name. May be common name or user name.
		**/
		StringBuffer sXML = new StringBuffer(prologe);
    	if ((RoomName == null)||(RoomName.length()<=0)) RoomName="main.nsf";
		if ((PlaceName == null) || (PlaceName.length() <= 0)) return false;
		if ((RoomName == null)) return false;
		if((dnMemberName == null) || (dnMemberName.length() <= 0)) return false;
		String BeginTag;
		String EndTag;
		if (isGroup) {
			BeginTag = "</name><members><group id=\"p1\"><dn>";
			EndTag = "</dn></group></members><rooms><room><name>";
		} else {
			BeginTag = "</name><members><person id=\"p1\"><dn>";
			EndTag = "</dn></person></members><rooms><room><name>";
		}
		sXML.append("><name>");
		sXML.append(xmlEscape(PlaceName));
		sXML.append(BeginTag);
		sXML.append(xmlEscape(dnMemberName));
		sXML.append(EndTag);
		sXML.append(xmlEscape(RoomName));
		sXML.append("</name>");
		// For an add, the member element is wrapped in <access> and the role tag. For example,
		// Role 1 gives <access><authors><member action="add">...</member></authors></access>.
		if (isadd) {
		  sXML.append("<access>");
		  sXML.append(s_access[Role]);
		}
		sXML.append("<member action=");
		if (isadd) { sXML.append("\"add\"");}
		else {sXML.append("\"remove\"");}
		sXML.append("><link idref=\"p1\"/></member>");
		if (isadd) {
		  sXML.append(s_access[Role+3]);
		  sXML.append("</access>");
		}
	    sXML.append("</room></rooms>");
	    sXML.append(epiloge);
	    if(0 == sendXML(sXML.toString(),m_cred,null,null,false)){
	    	return true;
	    }else return false;
	}
	
	public boolean updateMetaData(String PlaceName, String title, HashMap mData){
		return doPlaceAction(PlaceName, "update", addUpdateMetaDataXML(PlaceName, 
        	title,mData,false));
	}
	
	public boolean removePlace(String PlaceName, boolean force){
		String action;
		if (force) {action = "forceRemove";}
		else {action = "remove";}
		return doPlaceAction(PlaceName,  action, null);
	}
	
	public boolean lockPlace(String PlaceName, String Message){
		
		if (Message !=null) Message = "<lock_message>"+xmlEscape(Message)+"</lock_message>";
		return doPlaceAction(PlaceName, "lock", Message);

	}
	
	public boolean unlockPlace(String PlaceName){
		return doPlaceAction( PlaceName,  "unlock", null);
	}
	
	/**
	 * InsertAfterName is raw XML placed right after <name>, so callers must escape any text inside
	 * it, as lockPlace does.
	 */
	private boolean doPlaceAction(String PlaceName, String sAction, String InsertAfterName){
		StringBuffer sXML = new StringBuffer(prologe);
		if((PlaceName == null) || (PlaceName.length() == 0)) return false;
		if(sAction == null) return false;
		sXML.append(" action=\"");
		sXML.append(sAction);
		sXML.append("\"><name>");
		sXML.append(xmlEscape(PlaceName));
		sXML.append("</name>");
		if ((InsertAfterName != null)&&(InsertAfterName.length()>0)) sXML.append(InsertAfterName);
	    sXML.append(epiloge);                     
	    if(0 == sendXML(sXML.toString(),m_cred,null,null,false)){
	    	return true;
	    }else return false;
	}

	/**
	 * action must arrive already quoted, for example "\"add\"", because it is appended directly
	 * after "action=".
	 */
	private boolean doPerson(boolean isGroup, String action, String PlaceName, String dnMemberName){
		StringBuffer sXML = new StringBuffer(prologe);
		if ((PlaceName == null)||(dnMemberName == null)) return false;
		String BeginTag;
		String EndTag;
		if (isGroup) {
			BeginTag = "</name><members><group action=";
			EndTag = "</dn></group></members>";
		} else {
			BeginTag = "</name><members><person action=";
			EndTag = "</dn></person></members>";
		}
		if ((PlaceName != null)&&(dnMemberName != null)){
			sXML.append("><name>");
			sXML.append(xmlEscape(PlaceName));
			sXML.append(BeginTag);
			sXML.append(action);
		    sXML.append("><dn>");
		    sXML.append(xmlEscape(dnMemberName));
		    sXML.append(EndTag);
		    sXML.append(epiloge);
		    if(0 == sendXML(sXML.toString(),m_cred,null,null,false)){
		    	return true;
		    }else return false;
		}else return false;

	}
	
	/**
	 * With insert false, only the <title> and <meta_data> fragments are returned for doPlaceAction
	 * to insert. Each metadata key becomes an element name. An empty PlaceName gives "".
	 */
	private String addUpdateMetaDataXML(String PlaceName, String title, HashMap xm, boolean insert){
		StringBuffer sXML = new StringBuffer();
		if((PlaceName == null) || (PlaceName.length() == 0)) return sXML.toString();
		if(insert&&(sXML != null)) {
			sXML.append("<places><place action=\"update\"><name>");
			sXML.append(xmlEscape(PlaceName));
			sXML.append("</name>");
		}
		if ((title != null)&&(title.length()>0)&&(sXML != null)){
			sXML.append("<title>");
			sXML.append(xmlEscape(title));
			sXML.append("</title>");
		}
		if ((xm != null)&&(xm.size() > 0)&&(sXML != null)) {
			sXML.append("<meta_data>");
			
			Iterator it = xm.keySet().iterator();
			while(it.hasNext()) {
				String key = (String)it.next();
				String value = (String)xm.get(key);
				sXML.append("<");
				sXML.append(xmlEscape(key));
				sXML.append(">");
				sXML.append(xmlEscape(value));
				sXML.append("</");
				sXML.append(xmlEscape(key));
				sXML.append(">");
			}
			sXML.append("</meta_data>");
		}
		if (insert&&(sXML != null)) {
			sXML.append("</place></places>");
		}
		return sXML.toString();
	}
	
	private int sendXML(String sXML,CSCredentials cred,String Params, HashMap xMap,boolean useSax){
		return sendXMLDN(sXML, cred, null, Params,xMap, useSax);
	}

	/**
	 * Null in gives null out. All five XML special characters are escaped, so the result is usable
	 * in both text and attribute values.
	 */
	private static String xmlEscape(String s) {
		if (s == null) return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Splits every "]]>" across two CDATA sections so the text cannot end the outer section early.
	 * For example, "a]]>b" becomes "a]]]]><![CDATA[>b", which reads back as "a]]>b". s must not be
	 * null.
	 */
	private static String cdataText(String s) {
		StringBuffer sb = new StringBuffer();
		int from = 0;
		int idx;
		while ((idx = s.indexOf("]]>", from)) != -1) {
			sb.append(s.substring(from, idx));
			sb.append("]]]]><![CDATA[>");
			from = idx + 3;
		}
		sb.append(s.substring(from));
		return sb.toString();
	}

	
	
		/**
		 * Returns 0 on success and -1 when no stream is returned or any exception occurs. The DN
		 * falls back in this order: the argument, then the user name, then the login name, then
		 * "x". With Params, everything goes in the query string and sXML is not posted. Without
		 * Params, actionType=74 is used and sXML becomes the posted body.
		 */
		private int sendXMLDN(String sXML,CSCredentials cred,String Dn,String Params, HashMap xMap,boolean useSax){
		
		int success = -1;
		StringBuffer baseURL = new StringBuffer( m_QPServerURL);
		
		if (Dn == null) Dn = cred.getUserName();
		if (Dn == null) Dn = cred.getUserLoginName();
		if (Dn == null) Dn ="x";
		String actionType = null;

		
		if( cslog.tl.isLogging) cslog.trace("sendXML:"+sXML,"QuickPlace" ,this.getClass(),"sendXMLDN");
		if( cslog.tl.isLogging) cslog.trace("DN:"+Dn,"QuickPlace" ,this.getClass(),"sendXMLDN");
		if( cslog.tl.isLogging) cslog.trace("Cred.UserName:"+cred.getUserName(),"QuickPlace" ,this.getClass(),"sendXMLDN");
		if( cslog.tl.isLogging) cslog.trace("Cred.LoginName:"+cred.getUserLoginName(),"QuickPlace" ,this.getClass(),"sendXMLDN");
		String useridAttrib = null;
		CSEnvCustomCredSettings ccs = CSEnvironment.getCustomCredSettings();
		if (ccs != null) {
			useridAttrib = ccs.getUseridAttrib();
		}
		else
			useridAttrib = null;

		if( cslog.tl.isLogging) cslog.trace("useridAttrib : "+useridAttrib,"QuickPlace", this.getClass(),"sendXMLDN");

		if (Params != null) {
			baseURL.append("/servlet/QPServlet");
			baseURL.append(Params);
			if (useridAttrib != null && useridAttrib.length() >0 ) {
				baseURL.append("&userAttrib=");
				baseURL.append(useridAttrib);
			}
			baseURL.append("&dn=");
			// URLEncoder.encode(String) uses the platform default charset.
			baseURL.append(URLEncoder.encode(Dn));
		}
		else {
			actionType="74";
			baseURL.append("/servlet/QPServlet?actionType=74");
			
		}

		if( cslog.tl.isLogging) cslog.trace(baseURL.toString(),"QuickPlace", this.getClass(),"sendXMLDN");

		InputStream in = null;
		try {
			
			PortalURLConnection connection = new PortalURLConnection(baseURL.toString(), cred);

			if( cslog.tl.isLogging) cslog.trace("Connection URL to QuickPlace Server = "+baseURL.toString(),"QuickPlace", this.getClass(),"sendXMLDN");
			if( cslog.tl.isLogging) cslog.trace("Connection cred to QuickPlace Server = "+cred,"QuickPlace", this.getClass(),"sendXMLDN");
			if( cslog.tl.isLogging) cslog.trace("Connection to QuickPlace Server = "+connection,"QuickPlace", this.getClass(),"sendXMLDN");


			if (sXML != null) {
				if ((actionType != null) && (actionType.indexOf("74") != -1)) {
					// The DN and optional userid attribute are appended after the request
					// document, not inside it.
					sXML = sXML + "<qpuserdn>"+ xmlEscape(Dn) + "</qpuserdn>";
					if (useridAttrib != null && useridAttrib.length() >0) {
						sXML = sXML + "<userAttrib>"+ xmlEscape(useridAttrib) + "</userAttrib>";
					}
					connection.setOutputValue("text/xml",sXML);
				}
			}
			in = connection.openConnection();
			if( cslog.tl.isLogging) cslog.trace("Open Connection Status to QuickPlace Server = "+in,"QuickPlace", this.getClass(),"sendXMLDN");
			if (in == null)
			{
				return success;
			}

			if (useSax) {
				/** use sax to connect and return xml **/
				XMLQuickPlaceHandler handler = new XMLQuickPlaceHandler(xMap);
				XMLReader parser = m_ppool.getParser();
	
	
				parser.setContentHandler(handler);
				parser.setErrorHandler(handler);
				InputSource source = new InputSource(in);
				source.setEncoding("UTF-8");
				try {
					parser.parse(source);
				} finally {
					m_ppool.returnParser(parser); // a failed parse too
				}
				success = 0;
			}
			else {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
				String line;
            	StringBuffer lineb = new StringBuffer();
            	while((line = reader.readLine()) != null){
                	lineb.append(line);
            	}
 
            	reader.close();
            	
            	if( cslog.tl.isLogging) cslog.info("RETURN="+lineb.toString());
            	
				success = parseReturnXML(lineb.toString(), xMap);
			}
				
			in.close();
			in = null;
		}  catch(Exception e) {
			cslog.error("SendXML EXCEPTION ="+e,"QuickPlace" ,this.getClass(),"sendXMLDN");
			cslog.error("EXIT:QuickPlace SendXML EXCEPTION ="+e.getMessage(),"QuickPlace" ,this.getClass(),"sendXMLDN");
			}
		finally {
			if (in != null) try { in.close(); } catch (Exception e) {} // after a failure too
		}

		return (success);
		}

	

	/**
	 * Returns the number inside the first <code> element, or 0 when there is none. A <code> at
	 * offset 0 is ignored because the check is xp > 0. For "<r><code>3</code>", xp is 3 and the
	 * text parsed is "3". A non-numeric code throws, and sendXMLDN turns that into -1.
	 */
	private int parseReturnXML(String returnXML, HashMap xMap) 
    {
      int retCode = 0;
      if (returnXML == null) return -1;
      int xp = returnXML.indexOf("<code>");
      if (xp > 0) { // should be at the beginning
        int end = returnXML.indexOf("</code>", xp);
        if (end < xp) return -1;
        retCode = Integer.parseInt(returnXML.substring(xp+6,end),10);
        // probably an error
        if (retCode != 0)
          cslog.error("Error from QP XML:", "QuickPlace", this.getClass(),"parseReturnXML");
      }
      if (retCode == 0) 
	if (xMap != null)
	  xMap.put("A",returnXML);
    return retCode;
  }

	
	/**
	 * Index Role gives the opening tag and Role+3 gives the matching closing tag. Role must be
	 * 0..2, matching the CSQP_ constants; addMember and addGroup check this range.
	 */
	static final String[] s_access = {
      "<managers>",
      "<authors>",
      "<readers>",
      "</managers>",
      "</authors>",
      "</readers>"
    };
	
	public static final int CSQP_Managers = 0;
	public static final int CSQP_Authors = 1;
	public static final int CSQP_Readers = 2;
	
	/**
	 * Each <name> value is a one-letter kind ('G' means group, anything else means person), then a
	 * one-letter flag, then the member name. For "GxTeam", groups gets "Team" -> "x". Returns
	 * {groups, people}, or null when there is no <name>. A first <name> at offset 0 gives two
	 * empty maps, because the loop requires xp > 0.
	 */
	private HashMap[] getAccess(String returnXML)
    {
      if( cslog.tl.isLogging) cslog.trace("getAccess","QuickPlace",this.getClass(),"getAccess");
      if (returnXML == null) return null;
      HashMap[] xh = new HashMap[2];
      xh[0] = new HashMap(); // groups
      xh[1] = new HashMap(); // people
      int xGroupPerson;
      int xp = returnXML.indexOf("<name>");
      if (xp < 0) return null;
      
      while ( xp > 0) {
        xp+=6; // to the beginning of name
        //G -> Group P -> Person
	String entry = returnXML.substring(xp,returnXML.indexOf("</name>",xp));
	if(entry.startsWith("G")) xGroupPerson = 0;
	else xGroupPerson = 1;
	// put into memberhash
	xh[xGroupPerson].put(entry.substring(2),entry.substring(1,2));
	// Skips the name text plus the 7 characters of "</name>".
	xp+=entry.length()+7;
	xp = returnXML.indexOf("<name>",xp);
      }
      return xh;
    }
	
	
	
	/**
	 * Every <placetype entry must contain both <name> and <description>, otherwise substring
	 * throws out of getPlaceTypes.
	 */
	private void getPlacetypes(String returnXML, HashMap xMap) 
  {
    int xp = returnXML.indexOf("<placetypes>");
    if (xp < 0) return;
    xp+=12; // to the beginning of name
    
    xp = returnXML.indexOf("<placetype",xp);
    while ( xp > 0) {
      // have place type - get the name and the description
      
      String name = returnXML.substring(returnXML.indexOf("<name>",xp)+6,returnXML.indexOf("</name>",xp));
      String description = returnXML.substring(returnXML.indexOf("<description>",xp)+13,returnXML.indexOf("</description>",xp));
      xMap.put(name,description);
      xp = returnXML.indexOf("<placetype",xp+10);
    }
  }
	
	/**
	 * Only entries written exactly as "<place>" are matched; a <place> carrying attributes is
	 * skipped.
	 */
	private void getPlaces(String returnXML, HashMap xMap) 
  {
    int xp = returnXML.indexOf("<places>");
    if (xp < 0) return;
    xp+=8; // to the beginning of name
    
    xp = returnXML.indexOf("<place>",xp);
    while ( xp > 0) {
      // have place - get the name
      
      String name = returnXML.substring(returnXML.indexOf("<name>",xp)+6,returnXML.indexOf("</name>",xp));
      xMap.put(name,null);
      xp = returnXML.indexOf("<place>",xp+7);
    }
  }
	
	 /*
	  * Parameters read from the hashtable passed to create():
	  * 
	  * QPName - Quickplace name (required)
	  * QPDir - Quickplace directory name (derived from QPName if not set)
	  * QPTemplate - Quickplace template (empty string if not set)
	  * LtpaToken - if set, no password is passed on creation
	  * 
	  * GroupManagerName = QP Manager Group Name
	  * GroupAuthorName = QP Designer Group Name
	  * GroupMemberName = QP User/Member Group Name
	  * 
	  * UName and UPswd are filled in from the credentials.
	  */

    
	public String create(Hashtable ht)
    {
		// buildQPParams writes UName, UPswd, QPDir, QPTemplate and group names into the caller's
		// Hashtable. QPDir is therefore always present in the returned URL.
		if( !buildQPParams(ht) ){
			return null;
		}
      
		String createPlaceURL = createQuickPlaceURL(ht);
		if( cslog.tl.isLogging) {
			// The password is the last field of the URL, so everything after the marker is masked.
			int pwIndex = createPlaceURL.indexOf(",h_SetPassword;");
			cslog.trace(pwIndex < 0 ? createPlaceURL
				: createPlaceURL.substring(0, pwIndex + ",h_SetPassword;".length()) + "****",
				"QuickPlace",this.getClass(),"create");
		}
      
		int rc = connect(createPlaceURL, m_cred);
      //if returned correctly and groups are desired then set them up
		if (rc == 1) {
			if(ht.get("GroupManagerName")!=null || ht.get("GroupAuthorName")!=null ||
					ht.get("GroupMemberName")!=null){
				tweakQPlaceFilesOnRemoteServer(ht, m_cred);
			}
		}
		return (rc == 1) ? (m_QPServerURL+"/QuickPlace/"+ht.get("QPDir")+"/main.nsf") : null;
		}
    
    
	/**
	 * User name precedence is login name, then common name, then user name. m_QPServerURL is
	 * rebuilt here from protocol, host and port.
	 */
	private boolean buildQPParams(Hashtable p){
		boolean rt = true;
     
		//add user credential parameters
		if (m_cred == null){
			cslog.error("Missing credentials information for Quickplace creation", "QuickPlace", this.getClass(),"buildQPParams");
			return false;
		}
		else if (m_cred.getUserLoginName() != null){
			p.put("UName",m_cred.getUserLoginName());
		}else if (m_cred.getCommonName() != null){
			p.put("UName",m_cred.getCommonName());
		}else if (m_cred.getUserName() != null){
			p.put("UName",m_cred.getUserName());
		}
		else{
			return false;
		}
		//add password parameter
		if (m_cred.getPassword() != null){
			p.put("UPswd",m_cred.getPassword());  
		}
     
		//Build QPServer parameter for creating the QP
		//If there is no QP Server then error
		m_QPServerURL = "http://"; //begin setting QP Server URL
		
		if (m_URLprotocol != null)
			m_QPServerURL = m_URLprotocol;

       
		if (m_QPServer == null || m_QPServer.length()==0){
			cslog.error("Invalid Parameter: Quickplace server", "QuickPlace", this.getClass(),"buildQPParams");
			return false;
		}
       
		m_QPServerURL = m_QPServerURL + m_QPServer + (((m_portnumber!=null) && (m_portnumber.length()>0)) ? ":"+m_portnumber : "");
       
       
		//No QPName then error out. A QPName is needed to create a QP.
		String qpName = (String)p.get("QPName");
		if (qpName == null){
			if( cslog.tl.isLogging) cslog.trace("No QPName passed into create()", "QuickPlace", 
				this.getClass(),"buildQPParams");
			//Dump out parameters that were passed to create()
			Enumeration e = p.keys();
			while (e.hasMoreElements()){
				Object eleObj = e.nextElement();
				if( cslog.tl.isLogging) cslog.trace((String)eleObj + "="+ ("UPswd".equals(eleObj) ? "****" : p.get(eleObj)), "QuickPlace",
					this.getClass(),"buildQPParams");
			}//end while
			return false;  
		}
		//If a QP Directory name is not set, one will be created from the QPName.
		//Directory names  Replace this "space,*,-,.,/,:" by "_"
        
		String qpDir = (String)p.get("QPDir");
		if (qpDir == null || qpDir.length()==0){
			qpDir = makeValidDirectoryName(qpName);
			p.put("QPDir",qpDir);
		}
		//If a template name is not set, use empty string.
		String qpTemplate = (String)p.get("QPTemplate");
		if (qpTemplate == null) p.put("QPTemplate","");
       
		// Set for each call: a call without group names fills none in.
		m_BuildGroups = (p.get("GroupManagerName") != null) ||
			(p.get("GroupAuthorName") != null) ||
			(p.get("GroupMemberName") != null);
       
		// Missing names become "" because tweakQPlaceFilesOnRemoteServer encodes all three, and
		// URLEncoder.encode throws on null.
		if (m_BuildGroups){
			if (null == p.get("GroupManagerName")){
				p.put("GroupManagerName","");
			}
			if (null == p.get("GroupMemberName")){
				p.put("GroupMemberName","");
			}
			if (null == p.get("GroupAuthorName")){
				p.put("GroupAuthorName","");
			}
		}
		return true;
	}
    
	/**
	 * Separators become '_', and the URL-encoded '%' becomes 'x'. For example, "a&b" becomes
	 * "a%26b" and then "ax26b". Returns null for null.
	 */
	private String makeValidDirectoryName(String placeName)
    {
		if( placeName == null) return placeName;
		String placeNameEncoded = placeName.replace(' ', '_');
		placeNameEncoded = placeNameEncoded.replace('*', '_');
		placeNameEncoded = placeNameEncoded.replace('-', '_');
		placeNameEncoded = placeNameEncoded.replace('.', '_');
		placeNameEncoded = placeNameEncoded.replace('/', '_');
		placeNameEncoded = placeNameEncoded.replace(':', '_');
		placeNameEncoded = URLEncoder.encode(placeNameEncoded);

		placeNameEncoded = placeNameEncoded.replace('%', 'x');
		return placeNameEncoded;
    }
    
    
    /**
    *	This creates the QuickPlace creation URL from these parameters:
    *	
    *  QPTemplate - Quickplace template.  PlaceType in the db. 
    *	QPDir - QP Directory
    *	QPName - QP name
    *	UName - user name
    *	UPswd - user password
    *	LtpaToken - if set, no password is added
    *	
    *	@return String QuickPlace URL.
    */
    private String createQuickPlaceURL(Hashtable p){
		String url = m_QPServerURL;
		StringBuffer baseURL = new StringBuffer(url);
		int passwordStart = -1;
	
		baseURL.append("/QuickPlace/QuickPlace/CreateHaiku.nsf/$defaultview/$new/?EditDocument");
		baseURL.append("&PresetFields=h_SetEditCurrentScene;");
    
		baseURL.append("h_CreateManager,h_OwnerAuth;h_External,h_EditAction;h_Next,h_SetCommand;h_CreateOffice");
    
		baseURL.append(",h_PlaceTypeName;");
		baseURL.append(URLEncoder.encode((String)p.get("QPTemplate")));

		baseURL.append(",h_PlaceDir;");	
		// QPDir is encoded too: a derived name is already URL-safe, one supplied by the caller
		// may not be.
		baseURL.append(URLEncoder.encode((String)p.get("QPDir")));
		
		baseURL.append(",h_SetReturnUrl;");
		baseURL.append(url+"/servlet/QPServlet?actionType=27");
		baseURL.append(",h_Name;");
		baseURL.append(URLEncoder.encode((String)p.get("QPName")));
    
		baseURL.append(",h_UserName;");
		String LtpaToken = (String)p.get("LtpaToken");
		if (LtpaToken == null || LtpaToken.length()==0){
			//No LtpaToken in parms, use the UserName and password values
			baseURL.append(URLEncoder.encode(
				(String)p.get("UName")));
			// The password must stay the last field appended, because passwordStart and the
			// masking in create rely on it.
			String pw = (String)p.get("UPswd");
			if (pw != null){
				baseURL.append(",h_SetPassword;");
				passwordStart = baseURL.length();
				baseURL.append(URLEncoder.encode(
	    			(String)p.get("UPswd")));
			}
      
		}else{
			//LtpaToken was specified. Use the name as username and no password.
			String CanonicalName = (String)p.get("UName");
			baseURL.append(URLEncoder.encode(CanonicalName));
		}
		if( cslog.tl.isLogging) {
			String logURL = passwordStart < 0 ? baseURL.toString() : baseURL.substring(0, passwordStart) + "****";
			cslog.trace("QPURL="+logURL,"QuickPlace",
				this.getClass(),"createQuickPlaceURL");
		}
		return baseURL.toString();
	}
    
	private int connect(String urlString,CSCredentials cred){
		try {
			PortalURLConnection connection = new PortalURLConnection(urlString, cred);
			InputStream in = connection.openConnection();
			if (in == null) return 1;

			BufferedReader reader = new BufferedReader(new InputStreamReader(in,"ASCII"));

			// only the first two lines of the response are read; the content is not checked
			reader.readLine();
			reader.readLine();
			in.close();
			in = null;
		}catch(Exception e) {cslog.error("error in connection to remote server:"+e.getMessage(), "QuickPlace",this.getClass(), "connect"); return 0;}

		return 1;
	}
    
	private void tweakQPlaceFilesOnRemoteServer(Hashtable p,CSCredentials cred){
		String url = m_QPServerURL;
		StringBuffer baseURL = new StringBuffer(url);
    
		baseURL.append("/servlet/QPServlet?actionType=75");
		baseURL.append("&QPDir=");
		baseURL.append(URLEncoder.encode((String)p.get("QPDir")));
    
		baseURL.append("&placeMember=");
		baseURL.append(URLEncoder.encode((String)p.get("GroupMemberName")));
		baseURL.append("&placeDesigner=");
		baseURL.append(URLEncoder.encode((String)p.get("GroupAuthorName")));
		baseURL.append("&placeManager=");
		baseURL.append(URLEncoder.encode((String)p.get("GroupManagerName")));
		if( cslog.tl.isLogging) cslog.trace(baseURL.toString(), "QuickPlace", this.getClass(),"tweakQPlaceFilesOnRemoteServer");
    
		try {       
			PortalURLConnection connection = new PortalURLConnection(baseURL.toString(), cred);
			InputStream in = connection.openConnection();
			if (in == null) return;
       
			BufferedReader reader = new BufferedReader(new InputStreamReader(in,"ASCII"));
			reader.readLine(); //read once, bc the result does not matter
       
			in.close();
			in = null;
		}catch(Exception e) {cslog.error("error in connection to remote server:"+e.getMessage());}
	}

	
/**
*	Given a placeName and roomFileName this method returns a HashMap of the
*	structure of the QuickPlace, including all sub rooms.
*
*	@param placeName Name of the QuickPlace
*	@param roomFileName Name of db file in the QuickPlace to start from.
*	If null, main.nsf is used.
*	@param roomList Map of rooms already initialized. If null a new one is created.
*	
*	@return HashMap with these entries (null on error):
* 		Key: placeName/roomFileName (e.g. myqpName/main.nsf)
* 		Value: Vector of TocEntry
*/
    
HashMap getRoomStructure(String placeName, String roomFileName, HashMap roomList, boolean includeSubrooms){
	// Returns null on any error, including a null placeName. roomList doubles as a cache keyed by
	// "place/room" in lower case.
	String Scope = "getRoomStructure()";
	if (roomList == null)
	  	roomList = new HashMap();
	  	
	if(cslog.tl.isLogging) cslog.trace(Scope+placeName+" room="+roomFileName,"QuickPlace", this.getClass(),"getRoomStructure");
    try{
    	//Lower case all file names  as this is the convention Lotus QuickPlace has.
    	placeName = placeName.toLowerCase();
    	if (roomFileName != null){
    		roomFileName = roomFileName.toLowerCase();
    	}else {
    		roomFileName = "main.nsf";
    	}
    	initRoomStructure(roomList, placeName, roomFileName);
    }catch (Exception e){
    	cslog.error("QPHelper.getRoomStructure","QuickPlace", this.getClass(),"getRoomStructure");
    	return null;
    }
    if(cslog.tl.isLogging) cslog.trace("getRoomStructure() EXIT","QuickPlace", this.getClass(),"getRoomStructure");
    
    return roomList;
	}

	private void initRoomStructure(HashMap roomList, String placeName, String roomFileName) throws QPException{
    	Vector v = null;
    	String key = null;
    
    	try{
    		if (cslog.tl.isLogging) cslog.trace("initRoomStructure("+placeName+","+roomFileName,"QuickPlace",this.getClass(),"initRoomStructure");
    		key = placeName+"/"+roomFileName;
    		key = key.toLowerCase();
    		// A room found in roomList is not fetched again, but its sub-rooms are still walked.
    		v = (Vector)roomList.get(key); //check to see if already initialized
    		if( v == null) {
    			TreeSet tsToc = initToc(placeName,roomFileName);
    		
    			v = new Vector(tsToc);  //Put the toc in a vector so it is
    		}								//indexable for the sub rooms
    		Enumeration e = v.elements();
    		
    		while (e.hasMoreElements()){
    			TocEntry tocEntry = (TocEntry)e.nextElement();
    			
    			//if the entry is a room then recurse and initialize that room too
    			if (tocEntry.getType().equalsIgnoreCase("Room")){
    				// Recursion: each sub-room is stored under its own key before this room is
    				// stored.
    				initRoomStructure(roomList,placeName,tocEntry.getSource());
    			}
    		}
    		roomList.put(key,v);
    	}catch (QPException qpE){
    		cslog.error("initRoomStructure:","QuickPlace", this.getClass(),"initRoomStructure",qpE);
    		throw new QPException(this, qpE);
    	}
    
    }
	/**
 *	Given an QuickPlace name and a DB filename, this method will create a TreeSet, add
 * 	each TocEntry to the TreeSet and return the TocSet to the calling method
 *
 * 	@return TreeSet - Contains TocEntry entries
 * 
 */
	private TreeSet initToc(String placeName, String roomFileName) throws QPException{
		String Scope = "initToc()";
		if(cslog.tl.isLogging) cslog.trace(Scope+placeName+" room="+roomFileName,"QuickPlace", this.getClass(),"initToc");
		TreeSet tsToc = null;
		try{			
			String key = placeName+"/"+roomFileName;
			key = key.toLowerCase();
			String pathFileName = "QuickPlace/"+key;
    
			String viewName = "h_Toc";
    
			int chunkSize = 10000;
			// A TreeSet keeps entries sorted by TocEntry ordering, and entries that compare equal
			// are kept only once.
			tsToc = new TreeSet();
			ViewInfo viewInfo = getViewInfo(pathFileName, viewName);
			
			if (viewInfo == null){ 
				throw new QPException(this, "5", "ViewInfo of view '"+viewName+"' of '"+pathFileName+"' could not be initialized", Scope);
			}else{
				//rows are retrieved in chunks of chunkSize
				int maxRound = 1;
				ColumnInfo[] columnInfo;
				RowInfo[] rowInfo;
				int intPositionStart = 1;
				for (int k=1; k <= maxRound; k++)
				{
					rowInfo = viewInfo.getRowInfo(String.valueOf(intPositionStart), k*chunkSize);
	   
					if( rowInfo == null){
						cslog.error("EXCEPTION rowinfo is null" +"::"+"RowInfo of view '"+viewName+"' of '"+pathFileName+"' could not be initialized", "QuickPlace", this.getClass(),"initToc");
						throw new QPException(this, "6","RowInfo of view '"+viewName+"' of '"+pathFileName+"' could not be initialized",
	    				Scope);
					}
					else{
	    			//determine the column indexes of the relevant columns
	    			columnInfo = viewInfo.getColumnInfo();
	    			// A column whose title is not found keeps index 0, so that field is read from
	    			// the first column.
	    			int colTitle = 0;
	    			int colPosition = 0;
	    			int colManagerFolders = 0;
	    			int colURLpointer = 0;
	    			int colLocDbName = 0;
				
	    			for (int i = 0; i < columnInfo.length; i++)
	    			{
	    				String columnTitle = columnInfo[i].getTitle();
	    				if ( columnTitle.equalsIgnoreCase("h_Position") )
	    				{   // Position - relative level and sorting
	    		                colPosition = i;
	    				}
	    				else if( columnTitle.equalsIgnoreCase("Title")) {
	    					colTitle = i;
	    				}
	    				else if( columnTitle.equalsIgnoreCase("h_ManagerFolders")) {
	    		// ManagerFolders - set if a folder
	    					colManagerFolders = i;
	    				}
	    				else if( columnTitle.equalsIgnoreCase("h_URLpointer")){
	    					colURLpointer = i;
	    		// URL Pointer - set if a link
	    				}else if( columnTitle.equalsIgnoreCase("h_LocDbName")){
	    					colLocDbName = i;
	    				}
	    			}
				
    				/**
    				Build a TocEntry for every row and store it in the TreeSet.
    				**/
    				for (int counter=0; rowInfo.length > counter; counter++)
    				{
    					RowInfo row = rowInfo[counter];
    					String[] rowValues = row.getValues();
    					String unid = row.getUNID();
    					String title = rowValues[colTitle].trim();
    					String position = rowValues[colPosition].trim();
    					String managersFolders = rowValues[colManagerFolders].trim();
    					String link = rowValues[colURLpointer].trim();
    					String subRoomFileName = rowValues[colLocDbName].trim();
    					String type = "";
    					String url = "";
    					String source = "";
				
    					// Type precedence is folder, then link, then room, then page. A row with
    					// several columns set is classified by the first one that is non-empty.
    					if (!managersFolders.equals("")) {
    						type = "Folder";
    						// The folder source is the segment between the last two '|'
    						// characters. For example, "a|b|c" gives posEnd 3, then source "a|b",
    						// then posStart 1, then "b". Without any '|', substring(0, -1) throws
    						// and the whole TOC fails.
    						int posEnd = managersFolders.lastIndexOf("|");
    						source = managersFolders.substring(0, posEnd);
    						int posStart = source.lastIndexOf("|");
    						source = managersFolders.substring(posStart+1, source.length());
    						url = "/QuickPlace/"+placeName+"/h_Toc/"+source+"?OpenDocument";
    					}
    					else if (!link.equals("")) {
   							type = "Link";
   							source = link;
   							url = link;
   						}
   						else if (!subRoomFileName.equals("")) {
   							type = "Room";
   							source = subRoomFileName;
   							url = "/QuickPlace/"+placeName+"/"+subRoomFileName+"?OpenDatabase";
   						}
   						else {
   							type = "Page";
   							source = unid;
   							url = "/QuickPlace/"+placeName+"/h_Toc/"+source+"?OpenDocument";
   						}
    					TocEntry tocEntry = new TocEntry(unid, title, position, type, url, source);
    					tsToc.add(tocEntry);
    					// Paging rule: when the last row read sits exactly at chunkSize *
    					// maxRound, one more round is allowed and reading resumes at the next
    					// position. For example, if row 10000 is reached, round 2 asks from
    					// position 10001 with a count of 20000. getPositionString must parse as a
    					// plain integer, or the exception ends up wrapped in a QPException.
    					intPositionStart = Integer.parseInt(row.getPositionString());
    					if (intPositionStart == chunkSize * maxRound)
				        {
    						maxRound = maxRound + 1;
    						intPositionStart = intPositionStart + 1;
				        }
    				} // ends For loop to go through all rows in the view          
				}
	    		}
			}
			if( cslog.tl.isLogging) cslog.trace("initToc() EXIT:"+tsToc.toString(),"QuickPlace",this.getClass(),"initToc");
		}catch (Exception e){
			cslog.error("initToc:","QuickPlace", this.getClass(),"initToc",e);
			throw new QPException(this, e, Scope);
		}
		return(tsToc);
	}
	
	/**
 * Exception used by the room structure helpers of QPService.
 */
	static class QPException extends Exception {
		/**
		 * Only the message is kept; the code and location arguments of the constructors are not
		 * stored.
		 */
		private final QPService owner;
		QPException(QPService owner, String message) {
			super(message);
			this.owner = owner;
		}
		QPException(QPService owner, String message, String location) {
			super(message);
			this.owner = owner;
		}
		QPException(QPService owner, String code, String message, String location){
			super(message);
			this.owner = owner;
		}
		QPException(QPService owner, QPException ex){
			super(ex.getMessage());
			this.owner = owner;
		}
		QPException(QPService owner, Exception e, String location) {
			super(e.getMessage());
			this.owner = owner;
		}
		

	}
	
}
