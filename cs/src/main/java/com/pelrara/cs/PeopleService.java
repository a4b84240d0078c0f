package com.pelrara.cs;

import java.util.HashMap;

/**
 * PeopleService returns information about people from Domino and the Discovery Server. This service
 * enables the ability to look up a fully qualified name and return the following properties:
 * <p>
 * <li> dn - Distinguished Name
 * <li> email - E-mail address
 * <li> dominoname - Domino common name
 * <li> dominomailserver - Domino e-mail server
 * <li> dominomailfile - Domino mail file
 * <li> department - Corporate department
 * <li> jobtitle - Job title
 * <li> location - Location
 * <li> profileurl - URL of the corporate profile
 * <li> summary - Summary about the person
 */
public class PeopleService  implements CSBaseService { 

    private CSCredentials m_cred = null;
    private DominoService m_dominoService = null;
    private DiscoveryServerService m_discoveryServerService = null;

    /**
    * Returns the fully qualified name of the person.
    * "Dn" stands for distinguished name. The key must be all lowercase.
    */
    public static final String CS_PERSON_FULLNAME        = "dn";
    /**
    * Returns the e-mail address of the person.
    */
    public static final String CS_PERSON_EMAIL   = "email";
    /**
    * Returns the Domino common name of the person.
    */
    public static final String CS_PERSON_DOMINONAME  = "dominoname";    
    /**
    * Returns the Domino mail server where the person has his or her mail file, such as
    * cn=mailserver,ou=Servers,o=Notes
    */
    public static final String CS_PERSON_DOMINOMAILSERVER    = "dominomailserver";
    /**
    * Returns the person's mail file.
    */
    public static final String CS_PERSON_DOMINOMAILFILE  = "dominomailfile";
    /**
    * Returns the department of the person.
    */
    public static final String CS_PERSON_DEPARTMENT  = "department";
    /**
    * Returns the job title of the person, such as Manager.
    */
    public static final String CS_PERSON_JOBTITLE    = "jobtitle";
    /**
    * Returns the location of the person.
    */
    public static final String CS_PERSON_LOCATION    = "location";
    /**
    * Returns the URL of the person's corporate profile, if it exists.
    */
    public static final String CS_PERSON_PROFILEURL  = "profileurl";
    /**
    * Returns the summary of the person as defined in the corporate directory.
    */
    public static final String CS_PERSON_SUMMARY = "summary";

    
        
    /**
     * Constructor
     */
    PeopleService() {
    }
    
    /**
     * Initializes the service, making it ready to use. It is very important to call this
     * method before using the service. It will take an environment parameter that provides
     * the service with information about the user, such as credentials.
     */
    public void init(CSCredentials cred, String server, CSEnvironmentSettings cses) {
        // The server and settings arguments are not read here. Either sub-service may come back
        // null, and every later use checks for that.
        m_cred = cred;
        m_dominoService = (DominoService) CSFactory.getService(cred, "com.pelrara.cs.DominoService");
        m_discoveryServerService = (DiscoveryServerService) CSFactory.getService(cred, "com.pelrara.cs.DiscoveryServerService");
    }

    /**
     * Cleans up the service. This method should be called when the service has done its work.
     */
    public void cleanup() {
        // Each sub-service may be null if init was not called or the factory returned none, so
        // each is cleaned up only when present.
        if (m_dominoService != null)
            m_dominoService.cleanup();
        
        if (m_discoveryServerService != null)
            m_discoveryServerService.cleanup();
    }
    
    /**
     * Returns a HashMap of the predetermined person info keys with values corresponding
     * to the specific instance of a person.
     *
     * @param person - Can be one of the following:<p>
     *  							   - common name<p>
     *								   - fully qualified canonical name<p>
     *								   - short canonical name<p>
     *
     * @return a HashMap of key-value pairs:<br>
     *		The HashMap can contain all or some of the following keys:<p>
     *
     *		- "dn"					- fully qualified canonical name<br>
     *		- "email"                - e-mail address<br>
     *		- "dominoname"              - fully qualified Lotus Notes name<br>
     *		- "dominomailserver"        - server name of of the user's mail file<br>
     *		- "dominomailfile"          - user mail file<br>
     *		- "department"			- department<br>
     *		- "jobtitle"				- job title<br>
     *		- "location"				- location<br>
     *		- "profileurl"			- URL of corporate profile, if one exists<br>
     *		- "summary"				- summary<br>
     *
     *		Returns an empty HashMap is returned if no properties are found. Throws NullPointerException if person is null
         **/
        public HashMap getPersonInfo(String person) {

	    // Keys are added only for values actually found, so this map is returned empty when
	    // nothing resolves.
	    HashMap personInfo = new HashMap();
		
		boolean haveDomino = false;
		boolean haveDS = false;
        String personDN = null;
        String personCN = null;
		
        if (m_dominoService != null)
			haveDomino = true;

        // Without a session (no token, no password) the Discovery Server cannot be searched.
        if (m_discoveryServerService != null && m_discoveryServerService.isConnected())
			haveDS = true;
		
		// Lowercased first so "CN=" and "OU=" are matched too. A DN passed in is therefore stored
		// lowercased under "dn".
		person = person.toLowerCase();
		// The input counts as a DN only when it contains both "cn=" and "ou=". Anything else, such
		// as "cn=x,o=y", is resolved through Domino instead.
		if (person.indexOf("cn=") != -1 && person.indexOf("ou=") != -1) // DN string passed in
			personDN = person;
        else if (haveDomino)
			personDN = m_dominoService.getDistinguishedName(person);
		
		// If no DN was found, there is no "dn" key and both lookups below are skipped.
		if (personDN != null)
			personInfo.put(CS_PERSON_FULLNAME, personDN);

		if (haveDomino && personDN != null)
		{
			String propValue = m_dominoService.getEmailAddress(personDN);
			if (propValue != null)
				personInfo.put(CS_PERSON_EMAIL, propValue);
			
			propValue = m_dominoService.getDominoName(personDN);
			if (propValue != null)
				personInfo.put(CS_PERSON_DOMINONAME, propValue);
			
			// The result is read as index 0 = mail server and index 1 = mail file.
			String[] propArray = m_dominoService.getMailServerFile(personDN);
			if (propArray != null)
			{
				personInfo.put(CS_PERSON_DOMINOMAILSERVER, propArray[0]);
				personInfo.put(CS_PERSON_DOMINOMAILFILE, propArray[1]);
			}
		}
		
		// The Discovery Server is searched by common name, not DN, so it depends on the DN
		// resolved above.
		if (personDN != null)
			personCN = CSEnvLDAPSettings.getCN(personDN);
		
		if (haveDS && personCN != null)
		{
	        // Only the first returned entry is read. Job title and profile come under the keys
	        // findPeople writes them with.
	        HashMap[] propHashMap = m_discoveryServerService.findPeople(personCN, 0, 1);
			if (propHashMap != null && propHashMap[0] != null)
			{
				String propValue = (String)propHashMap[0].get(CS_PERSON_DEPARTMENT);
				if (propValue != null)
					personInfo.put(CS_PERSON_DEPARTMENT, propValue);

				propValue = (String)propHashMap[0].get("jobTitle");
				if (propValue != null)
					personInfo.put(CS_PERSON_JOBTITLE, propValue);

				propValue = (String)propHashMap[0].get(CS_PERSON_LOCATION);
				if (propValue != null)
					personInfo.put(CS_PERSON_LOCATION, propValue);
				
				propValue = (String)propHashMap[0].get("profile");
				if (propValue != null)
					personInfo.put(CS_PERSON_PROFILEURL, propValue);

				propValue = (String)propHashMap[0].get(CS_PERSON_SUMMARY);
				if (propValue != null)
					personInfo.put(CS_PERSON_SUMMARY, propValue);
			}
		        
		}
        return personInfo;
	}


}
