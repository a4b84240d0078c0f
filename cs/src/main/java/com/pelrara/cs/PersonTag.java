/*
 * Implements a JSP body tag that turns a person's name into a JavaScript block describing that
 * person for a page-side menu. doStartTag writes the menu applet script at most once per page,
 * marked by the page attribute Menu_WroteApplet, and returns EVAL_BODY_TAG so the body is
 * buffered. doAfterBody then takes the buffered body, or the name given by setValue, and
 * normalizes it. It prints personMenuItems entries with the e-mail address, optional profile and
 * document URLs, and a link-writing call unless setDataOnly was true. E-mail lookups go through
 * getEmailAddress, which shares a page-scoped map of lower-cased names to addresses with every tag
 * on the same page and records cache hits in m_foundInCache.
 */
package com.pelrara.cs;

import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class PersonTag extends BodyTagSupport {

   /**
    * Page attribute name under which the name-to-address map is kept; every tag instance handling
    * the same page reads and writes the same map.
    */
   static final String PERSON_TAG_CACHE = "PersonTagCache";
   /**
    * Name set through setValue; when non-null it replaces the body as the lookup name, while the
    * body still serves as the display text.
    */
   private String m_TAGvalue = null;
   /**
    * When true, doAfterBody writes the personMenuItems data but not the call that writes the link.
    */
   private boolean m_bDataOnly = false;
   
   /**
    * Escapes double quotes in the given name with a backslash.
    */
   String escapeQuotes(String name) {
      // Built up token by token; it stays empty when name is empty, so an empty input comes back
      // unchanged.
      String tmp = "";
      try{
         String tok = null;
         // Passing true returns each quote as its own token, so a"b splits into a, the quote and
         // b, and is rebuilt as a\"b with one backslash before the quote.
         StringTokenizer strtok = new StringTokenizer(name, "\"", true);
         while (strtok.hasMoreTokens()) {
            tok = strtok.nextToken();
            if (tok.equals("\"")) {
               tmp += "\\";
            }
            tmp += tok;
         }
         // only set the output name if no problems
         if (tmp.length() > 0) {
            name = tmp;
         }
      }catch(Exception ex){
         // Any exception is logged and the name is returned as it was given rather than
         // propagated.
         cslog.error("Exception in escapeQuotes, name = " + name, "Sametime", this.getClass(), "escapeQuotes", ex);
      }
      return name;
   }
   
   /**
    * Allow client to set the dn for this user
    * If this is set it takes precedence over the body
    * @param dname
    */
   public void setValue(String dname)
   {
      // Null or empty input means the body; a reused handler must not keep an earlier value.
      m_TAGvalue = (dname != null && dname.length() > 0) ? dname : null;
   }
   
   /**
    * Allow client to set the DataOnly for this user
    * @param dataOnly
    */
   public void setDataOnly(String dataOnly)
   {
      // Only "true", in any case, gives true; any other text, empty or null gives false.
      m_bDataOnly = Boolean.valueOf(dataOnly).booleanValue();
   }
   
   /**
    * Writes the applet-starting script once per page, then returns EVAL_BODY_TAG so the container
    * buffers the tag body into BodyContent for doAfterBody. An IOException from the writer is
    * caught, so the tag still goes on to its body.
    */
   public int doStartTag() throws JspException 
   {
	   // write out the startup applet for the sametime drop down menu
	   try {
		   HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		   request.getContextPath();
		   JspWriter out = pageContext.getOut();

		   // If we already wrote out the menu service applet in this page request its saved in the pageContext.
		   // Check if the pageContext contains it to avoid writing the menu service applet twice.
		   String isMenuAvailable = (String)pageContext.getAttribute("Menu_WroteApplet");

		   // may have written this out already for the drop down menu
		   if ((isMenuAvailable == null) || (isMenuAvailable.equalsIgnoreCase("false")))
		   {  
			   // A missing flag and a flag of "false" in any case both lead to writing the script.
			   out.println("<script type=\"text/javascript\" language=\"Javascript\">menuService_writeApplet(menuService_AppletCodebase);</script>");
			   // Stored in page scope, so a later tag on the same page sees "true" and skips the
			   // script.
			   pageContext.setAttribute("Menu_WroteApplet", "true");
		   }
	   }
	   catch(IOException ioe) {}
	   return EVAL_BODY_TAG;
   }   
   
   
   /**
    * Runs after the body is buffered: the body text becomes the display text and, unless setValue
    * gave a name, the lookup name too. Nothing is written when the environment returns no
    * credentials. The body itself is not copied to the output; only the generated script reaches
    * the enclosing writer. Returns SKIP_BODY, so the body is not evaluated again.
    */
   public int doAfterBody() throws JspException 
   {
      DiscoveryServerService dsService = null;
      String TAGdisplayText = null;
      String TAGdistinguishedName = null;

      HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
      CSEnvironment csEnv = CSEnvironment.getEnvironment(request);

      CSCredentials cred = csEnv.getCredentials(request);
      if (cred != null)
      {
         try
         {
            // get the name out of the body
            BodyContent bc = getBodyContent();
            String body = bc.getString();
            TAGdisplayText = body;
            TAGdistinguishedName = body;
            // Output goes to the enclosing writer because this tag's own BodyContent is only a
            // buffer that the code here never writes out.
            JspWriter out = bc.getEnclosingWriter(); 
            
            SametimeService stService = (SametimeService)CSFactory.getService(cred, "com.pelrara.cs.SametimeService");
            String sep = null;
            if (stService != null)
            {
               sep = stService.getNameSeparator();
            }
            if (cslog.tl.isLogging)
            {
               cslog.trace("PersonTag body = " + body, "Sametime", this.getClass(), "doAfterBody");
            }
            if (m_TAGvalue != null)
            {
               // use the set value for the distinguishedname instead of the body
               TAGdistinguishedName = m_TAGvalue;
               if (cslog.tl.isLogging)
               {
                  cslog.trace("PersonTag explicitly set Value is being used for dn, " + TAGdistinguishedName, "Sametime", this.getClass(), "doAfterBody");
               }
            }
            else
            {
               if (cslog.tl.isLogging)
               {
                  cslog.trace("Body is being used for dn, " + TAGdistinguishedName, "Sametime", this.getClass(), "doAfterBody");
               }
            }
            // Trying to figure out if we have a Domino IDNote style distinguishedName, or an LDAP one
            // IDNote:   LastName FirstName/OrgUnit/.../OrgName
            // LDAP:     [CN=|UID=]LastName FirstName, [OU=OrgUnit/OU=.../O=OrgName|OrgUnit/.../OrgName]
            if (TAGdistinguishedName != null && TAGdistinguishedName.length() > 0) {
               // Example: "A B/Unit/Org" has a slash and no equals sign, so it is converted; "CN=A
               // B,O=Org" has an equals sign and is left as it is.
               if (TAGdistinguishedName.indexOf('/') >= 0 &&
                   TAGdistinguishedName.indexOf('=') < 0) {
                  //slash without equals sign indicates a Domino hierarchical name
                  TAGdistinguishedName = DominoLDAPConnector.DNAbbrevToCanonical(TAGdistinguishedName, '/');
                  if (cslog.tl.isLogging) {
                     cslog.trace("Converted Domino Abbrev format to Canonical. New dn = " + 
                                 TAGdistinguishedName, "Sametime", this.getClass(), "doAfterBody");
                  }
               }

               // get the login name (user name only)
               TAGdistinguishedName = CSEnvironment.getSTLoginName(TAGdistinguishedName, request);
               if (cslog.tl.isLogging)
               {
                  cslog.trace("    New dn = " + TAGdistinguishedName, "Sametime", null, null);
               }
               // escape backslashes and quotes for JavaScript; the lookups take the name itself
               String lookupDN = TAGdistinguishedName;
               TAGdistinguishedName = CSCredentials.escapeForJS(TAGdistinguishedName);
               if (cslog.tl.isLogging)
               {
                  cslog.trace("Escaping quotes if needed", "Sametime", this.getClass(), "doAfterBody");
                  cslog.trace("    New dn = " + TAGdistinguishedName, "Sametime", null, null);
               }   
               // Once this opening tag is written, the finally block below closes it even when a
               // lookup throws, so the script markup stays balanced.
               out.println("<script type=\"text/javascript\" language=\"Javascript\" >");
               try{
                  out.print("personMenuItems[\"");
                  // The escaped name is the key of the personMenuItems object, and every later
                  // line of this block indexes the same key.
                  out.print(TAGdistinguishedName);
                  out.println("\"] = new Object();");
                  // check for email address
                  HashMap cache = (HashMap)pageContext.getAttribute(PERSON_TAG_CACHE);
				  // The map is created on first use in a page and then read back, so this tag and
				  // any later tag share one instance.
				  if(cache==null){
					  pageContext.setAttribute(PERSON_TAG_CACHE, new HashMap());
				  }
                  HashMap personTagCache = (HashMap)pageContext.getAttribute(PERSON_TAG_CACHE);
                  // The name before escaping is looked up, and is the cache key. The result is never
                  // null: it is "" when no address is found.
                  String emailAddress = getEmailAddress(personTagCache, csEnv, cred, lookupDN);
                  if (cslog.tl.isLogging)
                  {
                     // m_foundInCache reflects the last cache probe made inside getEmailAddress,
                     // so it tells whether the returned address came from the map.
                     if(m_foundInCache){
                        cslog.trace("E-mail from cache = " + emailAddress, "Sametime", this.getClass(), "doAfterBody");
                     }else{
                        cslog.trace("E-mail = " + emailAddress, "Sametime", this.getClass(), "doAfterBody");
                     }
                  }
                  // email address (may be empty)
                  out.print("personMenuItems[\"");
                  out.print(TAGdistinguishedName);
                  out.print("\"].emailaddress = \"");
                  // An empty string is printed when no address was found, so the emailaddress
                  // property is still defined.
                  out.print(emailAddress);
                  out.println("\";");
                  
                  if (cslog.tl.isLogging) {
                     cslog.trace("Discovery Server enabled = " + csEnv.isDSEnabled(), "Sametime", this.getClass(), "doAfterBody");
                  }
                  // discovery server properties
                  if (csEnv.isDSEnabled())
                  {
                     String profile = "";
                     String kmapURL = "";

                     String dsServer = "";
                     String dsServerProtocol = "";
                     String dsServerVersion = "";
                     // Only the first configured server is used; with no array or a null first
                     // entry, the host, version and protocol stay empty and dsProps stays null.
                     CSEnvDiscoveryServerSettings[] adss = csEnv.getDSServers();
                     CSEnvDiscoveryServerSettings dsProps = null;
                     if (adss != null && adss[0] != null) {
                        dsProps = adss[0];
                        dsServerVersion = dsProps.getVersion();
                        dsServer = dsProps.getHostName();
                        dsServerProtocol = dsProps.getProtocol();
                     }

                     // Built from the escaped name, as the common-name part returned by
                     // CSCredentials.getCommonName.
                     String dsName = PersonTag.getLookupName(TAGdistinguishedName);               
                     // Example: a version of "1.1.2" or null takes the URL-building branch; "2.0",
                     // or the empty version left by a missing server entry, takes the service
                     // branch, which passes dsProps even when it is null.
                     if (dsServerVersion ==null || dsServerVersion.startsWith("1.1"))
                     {
                        //handle 1.1 version logic
                        profile = DiscoveryServerService.getProfileURL_DS11(dsServer, dsName);
                        kmapURL = DiscoveryServerService.getKMapURL_DS11(dsServer);
                     }
                     else {
                        //handle 2.0 version logic

                        dsService = (DiscoveryServerService)CSFactory.getService(cred, "com.pelrara.cs.DiscoveryServerService", dsProps);
                        // If the service is not obtained, profile and kmapURL keep their empty
                        // defaults, so both properties are still written as empty strings.
                        if (dsService != null) {
                           profile = DiscoveryServerService.getProfileURL_DS20(dsService.getServer(), dsName);
                           if (profile == null)
                           {
                              profile = "";
                           }
                           kmapURL = dsService.getKMapURL();
                           if (kmapURL == null)
                           {
                              kmapURL = "";
                           }
                        }
                     }
                     out.print("personMenuItems[\"");
                     out.print(TAGdistinguishedName);
                     out.print("\"].profile = \"");
                     out.print(profile);
                     out.println("\";");
                     out.print("personMenuItems[\"");
                     out.print(TAGdistinguishedName);
                     out.print("\"].documents = \"");
                     out.print(kmapURL);
                     out.println("\";");
                     if (cslog.tl.isLogging)
                     {
                        cslog.trace("Discovery Server settings", "Sametime", this.getClass(), "doAfterBody");
                        cslog.trace("    Servername = " + dsServer, "Sametime", null, null);
                        cslog.trace("    Version = " + dsServerVersion, "Sametime", null, null);
                        cslog.trace("    Protocol = " + dsServerProtocol, "Sametime", null, null);
                        cslog.trace("    Username = " + dsName, "Sametime", null, null);
                        cslog.trace("    Profile URL = " + profile, "Sametime", null, null);
                        cslog.trace("    KMap URL = " + kmapURL, "Sametime", null, null);
                     }
                  }

                  if (cslog.tl.isLogging)
                  {
                     cslog.trace("writeSametimeLink", "Sametime", this.getClass(), "doAfterBody");
                     cslog.trace("    userid (dn) = " + TAGdistinguishedName, "Sametime", null, null);
                     cslog.trace("    display name = " + TAGdisplayText, "Sametime", null, null);
                  }
                  // write the Sametime link unless only the data was requested
                  if( !m_bDataOnly )
                  {
	                  // The display text is escaped only here, so the trace and error output above
	                  // show it unescaped.
	                  String displayTextJS = CSCredentials.escapeForJS(TAGdisplayText);
	                  // The generated script calls writeSametimeLink when the page defines it, and
	                  // otherwise calls paServiceWriteSametimeLink with the same arguments.
	                  out.print("if (typeof writeSametimeLink == \"function\") writeSametimeLink(\"");
	                  out.print(TAGdistinguishedName);
	                  out.print("\",\"");
	                  out.print(displayTextJS);
	                  out.println("\",true,\"OfflineLink:yes\");");
	                  out.print("else paServiceWriteSametimeLink(\"");
	                  out.print(TAGdistinguishedName);
	                  out.print("\",\"");
	                  out.print(displayTextJS);
	                  out.println("\",true,\"OfflineLink:yes\");");
                  }
               }catch(Exception ex){
                  // Errors after the opening script tag are logged with both names and do not stop
                  // the tag; the finally block then closes the script.
                  cslog.error("Exception 1 in doAfterBody",  "Sametime", this.getClass(), "doAfterBody", ex);
                  cslog.error("    TAGdisplayText = " + TAGdisplayText, "Sametime", null, null, null);
                  cslog.error("    TAGdistinguishedName = " + TAGdistinguishedName, "Sametime", null, null, null);
               }finally{
                  out.println("</script>");
               }
            }
         }
         catch (Exception ex)
         {
            // Catches failures outside the inner block, such as in reading the body or converting
            // the name, so the page still renders without this entry.
            cslog.error("Exception 2 in doAfterBody", "Sametime", this.getClass(), "doAfterBody", ex);
            cslog.error("    TAGdisplayText = " + TAGdisplayText, "Sametime", null, null, null);
            cslog.error("    TAGdistinguishedName = " + TAGdistinguishedName, "Sametime", null, null, null);
         }
         
      }
      else
      {
         cslog.trace("Skipping Person tag, CS cred = null", "Sametime", this.getClass(), "doAfterBody");
      }
      return (SKIP_BODY);
   }
   /**
    * Shared by getAddressFromCache, getEmailAddress and doAfterBody. Each cache probe with a
    * non-null map sets it, and it is otherwise left unchanged, so it only means something right
    * after a lookup on this instance.
    */
   private boolean m_foundInCache = false;
  
   /**
    * Returns the address for name, or "" when none is found, never null. It looks in the page map
    * under the lower-cased name first. On a miss it asks WebSpherePortalHelper when
    * isExtendEnabled and isWmmPerformance are both true. Otherwise it asks DominoService by common
    * name, then by the distinguished name that service resolves. New non-null results are stored
    * in the map, and the map is set on the page again.
    */
   private String getEmailAddress(HashMap personTagCache, CSEnvironment csEnv, CSCredentials cred, String name)
   {	   
      // Lower-cased so that lookups ignore case; for example, "Ann B" and "ann b" share one entry.
      String key = name.toLowerCase();
      // check the cache first
      String emailAddress = getAddressFromCache(personTagCache, key); 
      
      if (cslog.tl.isLogging)
      {
         cslog.trace("Portal enabled = " + CSEnvironment.isExtendEnabled(), "Sametime", this.getClass(), "getEmailAddress");
         cslog.trace("USEWMM enabled = " + CSEnvironment.isWmmPerformance(), "Sametime", this.getClass(), "getEmailAddress");
      }
      if(emailAddress==null){
    	  //not available in cache
	      if ( CSEnvironment.isExtendEnabled() && CSEnvironment.isWmmPerformance() )
	      {
	         if (cslog.tl.isLogging)
	         {
	            cslog.trace("Getting E-mail from WMM", "Sametime", this.getClass(), "getEmailAddress");
	            cslog.trace("    Username = " + name, "Sametime", null, null);
	         }
	         emailAddress = WebSpherePortalHelper.getWPSUserEmail(name);
	      }
	      else
	      {
	         // get the e-mail address if the name is domino based
	         if (cslog.tl.isLogging)
	         {
	            cslog.trace("Getting E-mail from DominoService", "Sametime", this.getClass(), "getEmailAddress");
	         }
	         DominoService dominoService = (DominoService)CSFactory.getService(cred, "com.pelrara.cs.DominoService");
	         String lookupName = getLookupName(name);
	         if (cslog.tl.isLogging)
	         {
	            cslog.trace("    Username = " + lookupName, "Sametime", null, null);
	         }
	         if (dominoService != null && lookupName != null)
	         {
	            // lookup domino Service;
	            emailAddress = getAddressFromCache(personTagCache, lookupName);
	            if(emailAddress==null){
	               emailAddress = dominoService.getEmailAddress(lookupName);
	            }
	            if (emailAddress == null)
	            {
	               // didn't get an e-mail looking for a shortname
	               if (cslog.tl.isLogging)
	               {
	                  cslog.trace("    Didn't get E-mail", "Sametime", null, null);
	               }
	               // When the common name yields no address, the distinguished name the service
	               // returns for it gets a second try: first in the map under its common name,
	               // then through the service.
	               String dn = dominoService.getDistinguishedName(lookupName);
	               if (dn != null)
	               {
	                  lookupName = getLookupName(dn);
	                  if (cslog.tl.isLogging)
	                  {
	                     cslog.trace("    Trying Username = " + lookupName, "Sametime", null, null);
	                  }
	                  emailAddress = getAddressFromCache(personTagCache, lookupName);
	                  if(emailAddress==null){
	                     emailAddress = dominoService.getEmailAddress(dn);
	                  }
	               }
	            }
	            // The entry is then stored under the common name tried last rather than the name
	            // passed in, so a later tag finds it through the common-name cache probe above.
	            key = lookupName.toLowerCase();
	         }	         
	      }
	      // A missing address becomes "" and is not cached, so each later tag for that name
	      // repeats the lookup.
	      if (emailAddress == null)
	      {
	         emailAddress = "";
	      }else{
	         // Storing is skipped when the last probe hit, since the value already came from the
	         // map.
	         if(!m_foundInCache){
	            personTagCache.put(key, emailAddress);
	            // Removing and then setting the attribute puts the same map back in page scope.
	            updatePersonTagCache(personTagCache);
	            if (cslog.tl.isLogging)
	            {
	               cslog.trace("Putting E-mail in cache", "Sametime", this.getClass(), "getEmailAddress");
	               cslog.trace("    Username = " + key, "Sametime", null, null);
	               cslog.trace("    E-mail = " + emailAddress, "Sametime", null, null);
	            }
	         }
	      }
      }
      return emailAddress;
   }
   
   /**
    * Returns the common name of the given user name, used for directory lookups.
    * @param userName
    * @return the common name
    */
   static String getLookupName(String userName) {
      return CSCredentials.getCommonName(userName);
   }
   

   private void updatePersonTagCache(HashMap currentCache){
      pageContext.removeAttribute(PERSON_TAG_CACHE);
      pageContext.setAttribute(PERSON_TAG_CACHE, currentCache);
   } 

   /**
    * Probes the map with the lower-cased name and sets m_foundInCache to whether a value was
    * found; with a null map it returns null and leaves the flag as it was.
    */
   private String getAddressFromCache(HashMap personTagCache, String name){
      String value = null;
      if(personTagCache!=null){
        value = (String)personTagCache.get(name.toLowerCase());
        if(value != null){
           m_foundInCache = true;  
        }else{
           m_foundInCache = false;
        }
      }
      return value;
   }
}
