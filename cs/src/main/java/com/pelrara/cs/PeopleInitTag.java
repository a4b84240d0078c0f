/*
 * Writes a run of script blocks into the page body when the request has a credential: the context
 * root and data-island URI, menu enable flags, localized menu strings, and the awareness script
 * includes. After that it may also write the STLinks stylesheet, script and server variables.
 * doStartTag drives this in a fixed order and checks five conditions before calling
 * writeOutSTLinksFunctions. Instance fields carry state between doStartTag and the helpers:
 * m_contextRoot is set first and read by every writer, and the user, key and token fields are
 * filled from attributes or the service, published as page attributes, then reset.
 */
package com.pelrara.cs;

import com.pelrara.cs.stserverapp.STUtil;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <p>This tag will initialize PACS in the JSP pages.
 * It will define and initialize the following script elements:<br>
 * <ul>
 * <li><b>peopleInitTagContext</b> = [the current context root]</li>
 * <li><b>personMenuItem_chat</b> = [resourced string for the chat menuitem]</li>
 * <li><b>personMenuItem_email</b> = [resourced string for the email menuitem]</li>
 * <li><b>personMenuItem_showprofile</b> = [resourced string for the showprofile menuitem]</li>
 * <li><b>pacSTServerName</b> = [name of the Sametime server]</li>
 * </ul>
 * </p>
 * <p>
 * It must be called near the beginning of
 * the HTML body (inside the &lt;body&gt; tag) of
 * every page that wants to be PACS-aware.
 * </p>
 * <p>
 * If the credential has a SametimeService object and Sametime is enabled,
 * then the tag will also set up and output the STLinks system using STLinks javascript functions.
 * </p>
 * <p>
 * This tag takes optional String parameters for three configuration properties:
 * <ul>
 * <li><b>userName</b> (optional) = the STLinks user to perform the chat action</li>
 * <li><b>key</b> (optional) = the password/token for the given STLinks user</li>
 * <li><b>isToken</b> (optional) = whether the given key is to be treated as a password or token</li>
 * </ul>
 * If all three are supplied they are used instead of the user info from the Sametime service.
 * </p>
 * <p>
 * This tag can be used on the jsp page like this:<br>
 * &lt;pac:peopleInit [userName="<i>username</i>"][key="<i>password or token</i>"][isToken="<i>true or false</i>"]/&gt;
 * </p>
 */
public class PeopleInitTag extends TagSupport
{
	/**
	 * Comes from the userName attribute or from the service user info; doStartTag then replaces it
	 * with the result of CSEnvironment.getSTLoginName.
	 */
	private String m_username = null;
	/**
	 * Password or token, published as the STKey page attribute; the trace output in
	 * writeOutSTLinksFunctions shows only whether it is present.
	 */
	private String m_key = null;
	/**
	 * Kept as raw text and never parsed here, so any non-empty value such as "yes" passes through
	 * unchanged into STisToken.
	 */
	private String m_isToken = null;
	/**
	 * This field and the next four are filled only inside writeOutSTLinksFunctions from the
	 * SametimeService; the reset at the end of doStartTag does not touch them.
	 */
	private String m_serverName = null;
	private String m_version = null;
	private String m_protocol = null;
	private String m_port = null;
	/**
	 * Base for the STLinks stylesheet and script paths; if it is null or empty, no STLinks markup
	 * is written.
	 */
	private String m_fullURL = null;
	/**
	 * Set at the top of doStartTag before any writer runs; every writer concatenates it into
	 * paths, e.g. "/cs" becomes "/cs/dynamicpersontag".
	 */
	private String m_contextRoot = null;

	/**
	 * Category string passed to every trace and error call in this tag.
	 */
	private static final String TRACE_CATEGORY = "CS.Tag";
	
	/**
	 * Null or empty attribute values are ignored; the fields are cleared after each use.
	 */
	public void setUserName(String username)
	{
		if((username != null) && (username.length() > 0)) 
			m_username = username;
	}
	
	public void setKey(String key)
	{
			if((key != null) && (key.length() > 0)) 
				m_key = key;
	}
	
	/**
	 * Any non-empty string is accepted, so a value like "maybe" is stored and later published
	 * exactly as given.
	 */
	public void setIsToken(String isToken)
	{
		if((isToken != null) && (isToken.length() > 0)) 
			m_isToken = isToken;
	}
	
	/**
	 * Writes out the people awareness scripts and, if possible, the STLinks setup.
	 * @exception JspException
	 */
	public int doStartTag() throws JspException
	{
		try 
		{	
			// A non-HTTP request makes this cast throw, which the catch below logs, leaving the
			// page without any of this tag's output.
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
			// Must run before the writers, which all read m_contextRoot.
			m_contextRoot = request.getContextPath();
			
			// Get the environment object
    		CSEnvironment csEnv = CSEnvironment.getEnvironment(request);
    		
    		// Try to get the credentials
    		CSCredentials cred = csEnv.getCredentials(request);
    		// Without a credential nothing is written and no page attributes are set; control
    		// falls through to the field reset and SKIP_BODY.
    		if(cred != null)
    		{
				// Get the jsp writer
				JspWriter out = pageContext.getOut();
				
				// The service is looked up by its fully qualified class name given as a string.
				SametimeService stService = (SametimeService)CSFactory.getService(cred, "com.pelrara.cs.SametimeService");
				STAwarenessInit awareInit = null;
				if(stService != null)
				{
				    String className = stService.getInitClass();
				    if((className != null) && (className.length() > 0))
				    {
				        // The configured init class is loaded and built through its no-argument
				        // constructor. A bad name or a type that is not an STAwarenessInit throws
				        // here, before any writer has run, so the page gets none of this tag's
				        // scripts.
				        awareInit = (STAwarenessInit)Class.forName(className).newInstance();
				    }
				}
				
				// Write out the data/scripts used in the javascript core
				this.writeOutScriptVars(out, csEnv);
				// The variable blocks come before the script includes written by
				// writeOutFileNames, so browsers executing in document order have these variables
				// defined when the included files run.
				this.writeOutMenuDisplayFlags(out, csEnv);
				this.writeOutResourcedStrings(out, csEnv, request);
				this.writeOutFileNames(out, csEnv);
				
				if(cslog.tl.isLogging)
					cslog.trace("Sametime enabled (CSEnvironment.properties) = " + csEnv.isSTEnabled(), TRACE_CATEGORY, getClass(), "doStartTag");
				
				// Each failed check clears this flag and logs its own reason; the checks are
				// independent, so every failing reason is traced, not just the first.
				boolean bDoSTLinks = true;
				if(cred == null)
				{
					if(cslog.tl.isLogging)
						cslog.trace("Unable to proceed. CS credential is null", TRACE_CATEGORY, getClass(), "doStartTag");
					bDoSTLinks = false;
				}
				if(stService == null)
				{
					if(cslog.tl.isLogging)
						cslog.trace("Unable to proceed. CS sametimeService is null", TRACE_CATEGORY, getClass(), "doStartTag");
					bDoSTLinks = false;
				}
				if(!csEnv.isSTEnabled())
				{
					if(cslog.tl.isLogging)
						cslog.trace("Unable to proceed. Sametime is not enabled in CS.", TRACE_CATEGORY, getClass(), "doStartTag");
					bDoSTLinks = false;
				}
				if(awareInit == null)
				{
					if(cslog.tl.isLogging)
						cslog.trace("Unable to proceed. initclass is null or empty. Check CSEnvironment.properties file.", TRACE_CATEGORY, getClass(), "doStartTag");
					bDoSTLinks = false;
				}
				// The policy is consulted only when an initializer exists, so isSTEnabledForUser
				// is never called on a null reference.
				if((awareInit != null) && (!awareInit.isSTEnabledForUser(pageContext)))
				{
					if(cslog.tl.isLogging)
						cslog.trace("Unable to proceed. The policy indicates that Sametime is not enabled for this user.", TRACE_CATEGORY, getClass(), "doStartTag");
					bDoSTLinks = false;
				}
				
				if(bDoSTLinks)
				{
					// May fill m_username, m_key and m_isToken from the service and always sets
					// the server fields once past its null guard.
					this.writeOutSTLinksFunctions(awareInit, stService, out, cred, csEnv, request);
				}
				
				// Runs whether or not STLinks was written, passing the attribute value, the
				// service value or null, and the returned name replaces it.
				m_username = CSEnvironment.getSTLoginName(m_username, request);
				if(m_username != null)
				{
					// Page-scope attributes are visible to later tags and expressions on the same
					// page only.
					pageContext.setAttribute("STUserName", m_username);
					// The login name is saved only when it is non-null.
					SametimeService.saveLoggedInUser(cred,request,m_username); 
				}
				if(m_key != null)
				{
					pageContext.setAttribute("STKey", m_key);
				}
				if(m_isToken != null)
				{
					pageContext.setAttribute("STisToken", m_isToken);
				}
				if(m_serverName != null)
				{
					pageContext.setAttribute("STServerName", m_serverName);
				}	
    		}
		} 
		catch (Exception ex) 
		{
			// The exception is logged and not rethrown, so the page keeps rendering with whatever
			// this tag wrote before the failure.
			cslog.error("Exception in doStartTag", TRACE_CATEGORY, getClass(), "doStartTag", ex);
		}
		// Tomcat reuses the handler: the next request must not publish this user and key.
		m_username = m_key = m_isToken = null;
		
		// The tag body is never evaluated.
		return SKIP_BODY;
	
	}
	
	/**
	 * For context root "/cs" this emits peopleInitTagContext = "/cs" and personTagDataIslandURI =
	 * "/cs/dynamicpersontag" in one script block.
	 */
	private void writeOutScriptVars (JspWriter out, CSEnvironment csEnv) throws IOException 
	{
		// Context root
		
		out.println("<script type=\"text/javascript\" language=\"Javascript\">");
		out.print("var peopleInitTagContext = \"");
        out.print(m_contextRoot);
        out.println("\";");
		out.print("var personTagDataIslandURI = \"");
        out.print(m_contextRoot);
        out.println("/dynamicpersontag\";");
		out.println("</script>");
		// The guard keeps the trace strings from being built when tracing is off.
		if(cslog.tl.isLogging)
		{
			cslog.trace("writeOutScriptVars values", TRACE_CATEGORY, getClass(), "writeOutScriptVars");
			cslog.trace("    peopleInitTagContext = " + m_contextRoot, TRACE_CATEGORY, null, null);
			cslog.trace("    personTagDataIslandURI = " + m_contextRoot + "/persontagdata", TRACE_CATEGORY, null, null);
		}
		
	}
	
	/**
	 * All four flags default to false, so a null environment writes four false values; the WPS
	 * flag comes from the static CSEnvironment.isExtendEnabled rather than the instance.
	 */
	private void writeOutMenuDisplayFlags (JspWriter out, CSEnvironment csEnv) throws IOException 
	{
		// Menu items display flags
		
		boolean isSametimeEnabled = false;
	    boolean isDiscoverEnabled = false;
	    boolean isDominoDirEnabled = false;
	    boolean isWPSEnabled = false;

	    if(csEnv != null)
	    {
	        isSametimeEnabled = csEnv.isSTEnabled();
	        isDiscoverEnabled = csEnv.isDSEnabled();
	        isDominoDirEnabled = csEnv.isDominoDirectoryEnabled();
	        isWPSEnabled = CSEnvironment.isExtendEnabled();
	    }
	    
	    out.println("<script type=\"text/javascript\" language=\"Javascript\">");
	    // An empty object is declared here; nothing in this tag adds entries to it.
	    out.println("var personMenuItems = new Object();");
	    out.print("var isSametimeEnabled = ");
	    out.print(isSametimeEnabled);
	    out.println(";");
	    out.print("var isDiscoverEnabled = ");
	    out.print(isDiscoverEnabled);
	    out.println(";");
	    out.print("var isDominoDirEnabled = ");
	    out.print(isDominoDirEnabled);
	    out.println(";");
	    out.print("var isWPSEnabled = ");
	    out.print(isWPSEnabled);
	    out.println(";");
	    out.println("</script>");
	    
	    if(cslog.tl.isLogging)
	    {
	    	cslog.trace("writeOutMenuDisplayFlags values", TRACE_CATEGORY, getClass(), "writeOutMenuDisplayFlags");
	    	cslog.trace("    isSametimeEnabled = " + isSametimeEnabled, TRACE_CATEGORY, null, null);
	    	cslog.trace("    isDiscoverEnabled = " + isDiscoverEnabled, TRACE_CATEGORY, null, null);
	    	cslog.trace("    isDominoDirEnabled = " + isDominoDirEnabled, TRACE_CATEGORY, null, null);
	    	cslog.trace("    isWPSEnabled = " + isWPSEnabled, TRACE_CATEGORY, null, null);
	    }
		                		
	}
	
	/**
	 * Each variable starts as its resource key, so with no bundle the keys themselves are written,
	 * e.g. the chat label becomes "CS_RES_PA.Chat".
	 */
	private void writeOutResourcedStrings(JspWriter out, CSEnvironment csEnv, HttpServletRequest request) throws IOException 
	{
	    // Resource keys, replaced by the resourced strings when a bundle is available
		String chat = "CS_RES_PA.Chat";
	    String sendemail = "CS_RES_PA.Email";
	    String showprofile = "CS_RES_PA.Showprofile";
	    String finddocs = "CS_RES_PA.Finddocs";
	    String addtoplace = "CS_RES_PA.Addtoplace";
	    String addtocontacts = "CS_RES_PA.Addtocontacts";
	    String addtostlist = "CS_RES_PA.addtostlistmenuitem";
	    String addtostlistErr = "CS_RES_PA.invalidnameerror";
	    // Not localized; built from the context root, e.g.
	    // "/cs/peopleawareness/pa_addtostlist.jsp".
	    String addtostlisturl = m_contextRoot + "/peopleawareness/pa_addtostlist.jsp";
		String pa_addtostlist_ok = "CS_RES_PA.ok";
		String pa_addtostlist_cancel = "CS_RES_PA.cancel";
		String pa_addtostlist_title = "CS_RES_PA.addtostlisttitle";
		String pa_addtostlist_persontobeaddedlabel = "CS_RES_PA.persontobeaddedlabel";
		String pa_addtostlist_selectorentertext = "CS_RES_PA.selectorentertext";
		String pa_addtostlist_selectgrouplabel = "CS_RES_PA.selectgrouplabel";
		String pa_addtostlist_entergrouplabel = "CS_RES_PA.entergrouplabel";
	    String pa_addtostlist_defaultGroup = "CS_RES_PA.defaultgroup";
		
		// Resource menu strings
		try 
		{
			// The opening tag is written inside the try and the closing tag in the finally, so the
			// script element is closed even when a lookup fails.
			out.println("<script type=\"text/javascript\" language=\"Javascript\">");
				
			// Get the resource bundle
			ResourceBundle bundle = csEnv.getResources(request);
			if(bundle != null)
			{
				// ResourceBundle.getString throws MissingResourceException for an absent key.
				// Since every lookup happens before any variable is written, one missing key means
				// none of the variables below appear.
				chat = bundle.getString(chat);
				sendemail = bundle.getString(sendemail);
				showprofile = bundle.getString(showprofile);
				finddocs = bundle.getString(finddocs);
				addtostlist = bundle.getString(addtostlist);
				addtostlistErr = bundle.getString(addtostlistErr);
				addtoplace = bundle.getString(addtoplace);
				addtocontacts = bundle.getString(addtocontacts);
				pa_addtostlist_ok = bundle.getString(pa_addtostlist_ok);
				pa_addtostlist_cancel = bundle.getString(pa_addtostlist_cancel);
				pa_addtostlist_title = bundle.getString(pa_addtostlist_title);
				pa_addtostlist_persontobeaddedlabel = bundle.getString(pa_addtostlist_persontobeaddedlabel);
			    pa_addtostlist_selectorentertext = bundle.getString(pa_addtostlist_selectorentertext);
			    pa_addtostlist_selectgrouplabel = bundle.getString(pa_addtostlist_selectgrouplabel);
				pa_addtostlist_entergrouplabel = bundle.getString(pa_addtostlist_entergrouplabel);
			    pa_addtostlist_defaultGroup = bundle.getString(pa_addtostlist_defaultGroup);
			}
			 
		    // Write out the strings for the menu items
		    out.print("var personMenuItem_chat = \"");
		    // Values go inside double quotes exactly as returned by the bundle.
		    out.print(chat);
		    out.println("\";");
		    out.print("var personMenuItem_email = \"");
		    out.print(sendemail);
		    out.println("\";");
		    out.print("var personMenuItem_showprofile  = \"");
		    out.print(showprofile);
		    out.println("\";");
		    out.print("var personMenuItem_finddocs  = \"");
		    out.print(finddocs);
		    out.println("\";");
		    out.print("var personMenuItem_addtostlist = \"");
		    out.print(addtostlist);
		    out.println("\";");
		    out.print("var personMenuItem_addtostlistErr = \"");
		    out.print(addtostlistErr);
		    out.println("\";");
		    out.print("var personMenuItem_addtoplace  = \"");
		    out.print(addtoplace);
		    out.println("\";");
		    out.print("var personMenuItem_addtocontacts = \"");
		    out.print(addtocontacts);
		    out.println("\";");
			out.print("var personMenuItem_addtostlisturl = \"");
		    out.print(addtostlisturl);
		    out.println("\";");
			out.print("var pa_addtostlist_ok = \"");
			out.print(pa_addtostlist_ok);
			out.println("\";");
			out.print("var pa_addtostlist_cancel = \"");
			out.print(pa_addtostlist_cancel);
			out.println("\";");
			out.print("var pa_addtostlist_title = \"");
			out.print(pa_addtostlist_title);
			out.println("\";");
			out.print("var pa_addtostlist_persontobeaddedlabel = \"");
			out.print(pa_addtostlist_persontobeaddedlabel);
			out.println("\";");
			out.print("var pa_addtostlist_selectorentertext = \"");
			out.print(pa_addtostlist_selectorentertext);
			out.println("\";");
			out.print("var pa_addtostlist_selectgrouplabel = \"");
			out.print(pa_addtostlist_selectgrouplabel);
			out.println("\";");
			out.print("var pa_addtostlist_entergrouplabel = \"");
			out.print(pa_addtostlist_entergrouplabel);
			out.println("\";");
			out.print("var pa_addtostlist_defaultGroup = \"");
			out.print(pa_addtostlist_defaultGroup);
			out.println("\";");
		} 
		catch(Exception ie) 
		{
			// The failure is logged and swallowed; the caller continues with writeOutFileNames.
			cslog.error("Exception in writeOutResourcedStrings", TRACE_CATEGORY, getClass(), "writeOutResourcedStrings", ie);
		}
		finally
	    {
			// Runs after success or failure, so after a failed lookup the trace shows which values
			// were translated and which are still keys.
			if(cslog.tl.isLogging)
			{
				cslog.trace("writeOutResourcedStrings", TRACE_CATEGORY, getClass(), "writeOutResourcedStrings");
			    cslog.trace("    chat = " + chat, TRACE_CATEGORY, null, null);
			    cslog.trace("    sendemail = " + sendemail, TRACE_CATEGORY, null, null);
			    cslog.trace("    showprofile = " + showprofile, TRACE_CATEGORY, null, null);
			    cslog.trace("    finddocs = " + finddocs, TRACE_CATEGORY, null, null);
			    cslog.trace("    addtostlist = " + addtostlist, TRACE_CATEGORY, null, null);
			    cslog.trace("    addtostlistErr = " + addtostlistErr, TRACE_CATEGORY, null, null);
			    cslog.trace("    addtoplace = " + addtoplace, TRACE_CATEGORY, null, null);
			    cslog.trace("    addtocontacts = " + addtocontacts, TRACE_CATEGORY, null, null);
			    cslog.trace("    pa_addtostlist_ok = " + pa_addtostlist_ok, TRACE_CATEGORY, null, null);
			    cslog.trace("    pa_addtostlist_cancel = " + pa_addtostlist_cancel, TRACE_CATEGORY, null, null);
			    cslog.trace("    pa_addtostlist_title = " + pa_addtostlist_title, TRACE_CATEGORY, null, null);
			    cslog.trace("    pa_addtostlist_persontobeaddedlabel = " + pa_addtostlist_persontobeaddedlabel, TRACE_CATEGORY, null, null);
			    cslog.trace("    pa_addtostlist_selectorentertext = " + pa_addtostlist_selectorentertext, TRACE_CATEGORY, null, null);
			    cslog.trace("    pa_addtostlist_selectgrouplabel = " + pa_addtostlist_selectgrouplabel, TRACE_CATEGORY, null, null);
			    cslog.trace("    pa_addtostlist_entergrouplabel = " + pa_addtostlist_entergrouplabel, TRACE_CATEGORY, null, null);
			    cslog.trace("    pa_addtostlist_defaultGroup = " + pa_addtostlist_defaultGroup, TRACE_CATEGORY, null, null);
			}
			
			// Closes the script element opened above; an IOException from this write propagates to
			// doStartTag.
			out.println("</script>");   
	    }
	    
	}
	
	/**
	 * Writes two fixed includes, one browser-specific include and a configuration call, all under
	 * the context root.
	 */
	private void writeOutFileNames(JspWriter out, CSEnvironment csEnv) throws IOException 
	{
	    // Write out the definitions for the javascript files
	    out.print("<script type=\"text/javascript\" language=\"Javascript\" src=\"");
	    out.print(m_contextRoot);
	    out.println("/peopleawareness/peopleawareness_service.js\"></script>");
	    
	    out.print("<script type=\"text/javascript\" language=\"Javascript\" src=\"");
	    out.print(m_contextRoot);
	    out.println("/peopleawareness/person.js\"></script>");
	    
	    // Get the request
	    HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();

	    // Servlet header lookup ignores case, so any spelling of the User-Agent header matches.
	    String browser = request.getHeader("USER-AGENT");
	    // A missing header or one without the substring "MSIE" selects the ns6 context file.
	    if ((null != browser) && (-1 != browser.indexOf("MSIE"))) 
	    {
	        out.print("<script type=\"text/javascript\" language=\"Javascript\" src=\"");
	        out.print(m_contextRoot);
	        out.println("/peopleawareness/context_ie.js\"></script>");
	    } 
	    else 
	    {
	        out.print("<script type=\"text/javascript\" language=\"Javascript\" src=\"");
	        out.print(m_contextRoot);
	        out.println("/peopleawareness/context_ns6.js\"></script>");
	    }
	    
	    // The typeof guard skips the configuration calls when no awarenessController was defined
	    // by the included files.
	    out.print("<script language='Javascript'>");
	    // set the PA URLs
	    out.print("if (typeof awarenessController != \"undefined\" && awarenessController) {");
        // For context root "/cs" the icon directory becomes "/cs/images/icons/".
        out.print("awarenessController.setIconDirectory('"+m_contextRoot+"/images/icons/');");
        out.print("awarenessController.setDynamicPTagServletName('DynamicPersonTag');");
        out.print("}");
	    out.print("</script>");
	    
	    // RTL support
	    if(csEnv != null && CSEnvironment.isExtendEnabled())
	    {	    	    
	    	// For RTL language, set LTR to improve the behavior for White Page businesscard dialog
		    boolean isRTL = csEnv.isRTL(pageContext, this);
	    	// The setLTR call is written only when the extend check and isRTL both hold; otherwise
	    	// nothing more is written.
	    	if ( isRTL )
	    	{
	    		out.print("<script language='Javascript'>");
	    		out.print("awarenessController.setLTR(false);");
	    	    out.print("</script>");
	    	}
	    }

	}
	
	/**
	 * Needs a non-null cred, which doStartTag guarantees; both the user-info lookup and the trace
	 * output in the finally dereference it.
	 */
	private void writeOutSTLinksFunctions(STAwarenessInit awareInit, SametimeService stService, JspWriter out, 
	                                      CSCredentials cred, CSEnvironment csEnv, HttpServletRequest request) throws IOException 
	{
	    // Set only after the setSTLinksURL call is written; it affects nothing except which trace
	    // message is logged.
	    boolean bWroteScript = false;

	    new STUtil();
	    
	    try 
	    {
	    	// Make sure the initializer exists
	        if((awareInit == null) || (stService == null))
	            return;
	        
	        // If the calling program hasn't supplied the user/key/istoken, then get them from the Sametime service
	        if((m_username == null) || (m_key == null) || (m_isToken == null))
	        {
	        	// Get the Sametime user info from the Sametime service
                String [] stUserInfo = awareInit.getSTUserInfo(pageContext, stService, cred.getUserName(), cred.getUserLoginName(), cred.getCommonName(), cred.getLtpaToken());
                // When any of the three values is missing, all three are fetched and, if the array
                // is non-null, all three are overwritten, including attribute values. A null array
                // leaves them as they were.
                if(stUserInfo != null)
                {
                    // The array is read at the positions given by the STAwarenessInit constants.
                    m_username = stUserInfo[STAwarenessInit.USER_NAME];
                    m_key = stUserInfo[STAwarenessInit.USER_KEY];
                    m_isToken = stUserInfo[STAwarenessInit.USER_ISTOKEN];
                }
	        }
	        else
	        {
	        	// Reached only when userName, key and isToken were all supplied as non-empty
	        	// attributes.
	        	if(cslog.tl.isLogging)
	        		cslog.trace("Using the name/key/istoken supplied directly to the tag", TRACE_CATEGORY, getClass(), "writeOutSTLinksFunctions");
	        }
	        
            // Get the server info from the Sametime service
            m_serverName = stService.getServer();
            // Server values are fetched on every call, whichever way the user info was obtained.
            m_version = stService.getVersion();
            m_protocol = stService.getProtocol();
            m_port = stService.getPort();
            m_fullURL = stService.getFullURL();

	        // If all the settings are not null, the browser is supported, then write the STLinks login functions
	        if((cred.getCapableForChat() && (m_username != null) && (m_username.length() > 0) && (m_key != null) && (m_key.length() > 0) && (m_isToken != null) && (m_isToken.length() > 0)) &&
               (m_fullURL != null) && (m_fullURL.length() > 0))
	        {
				// STLinks CSS
	            out.print("<link rel=\"stylesheet\" href=\"");
	            // Reached only when the browser is chat-capable and username, key, isToken and
	            // full URL are all non-empty; an empty key, for example, skips all STLinks markup
	            // and leaves just the trace output. A full URL X yields
	            // X/sametime/stlinks/stlinks.css.
	            out.print(m_fullURL);
	            out.println("/sametime/stlinks/stlinks.css\" type=\"text/css\" />");
				
				// STLinks JS
	            out.print("<script type=\"text/javascript\" language=\"Javascript\" src=\"");
	            out.print(m_fullURL);
	            out.println("/sametime/stlinks/stlinks.js\"></script>");
				
	            // This inline script element is closed in the finally below even when writing its
	            // body fails.
	            out.println("<script type=\"text/javascript\" language=\"Javascript\">");
	            try 
	            {
	                // Write out the variables 
	                out.print("var pacSTServerName = '");
	                // Values go inside single quotes; JspWriter prints a null string as the text
	                // "null".
	                out.print(m_serverName);
	                out.println("';");
	                out.print("var pacSTServerVersion = '");
	                out.print(m_version);
	                out.println("';");
	                out.print("var pacSTServerHTMLPort = '");
	                out.print(m_port);
	                out.println("';");
	                out.print("var pacSTServerProtocol = '");
	                out.print(m_protocol);
	                out.println("';");
	                out.print("var pacSTServerFullURL = '");
	                out.print(m_fullURL);
	                out.println("';");
	                
	                // One leading slash or backslash is stripped: "/cs" gives codebase
	                // "cs/sametime/stlinks", and an empty root gives "/sametime/stlinks".
	                String contextRoot2 = m_contextRoot;
	                if (contextRoot2.startsWith("/")|| contextRoot2.startsWith("\\"))
	                {
	                	contextRoot2 = contextRoot2.substring(1);
	                }
	                out.print("if (typeof setSTLinksNSCodeBase == \"function\") setSTLinksNSCodeBase(\"");
	                out.print(contextRoot2);
	                out.print("/sametime/stlinks\");");
	                // Write out the call to set the STLinks URL and locale
	                out.print("if (typeof setSTLinksURL == \"function\") setSTLinksURL(\"");
	                out.print(m_fullURL);
	                out.print("/sametime/stlinks\", \"");
	                // The preferred locale is passed as the second argument to setSTLinksURL.
	                out.print(csEnv.getPreferredLocale(request));
	                out.println("\");");
	                
	                // Set before the Netscape 4 branch, so a failure while writing the stubs still
	                // counts as written.
	                bWroteScript = true;
	                
	                // Define empty tip functions for Netscape 4 browsers
	                if (cred.getIsNetscape4())
	                {
	                	// Empty stubs so that calls to these names do nothing on those browsers.
	                	out.println("function llShowTip(el,evt,tagId){}");
	                	out.println("function llHideTip(){}");
	                }
	            } 
	            catch(Exception ex) 
	            {
	    	    	// Catches failures inside the script body; the outer catch handles failures
	    	    	// from the user-info lookup, the service getters and the stylesheet and
	    	    	// include lines.
	    	    	cslog.error("Exception in writeOutSTLinksFunctions while writing out <script> body", TRACE_CATEGORY, getClass(), "writeOutSTLinksFunctions", ex);
	            }
	            finally 
	            {
	                out.println("</script>");           			    	
	            }
	        }
	        
	    } 
	    catch (Exception ex2) 
	    {
	    	cslog.error("Exception in writeOutSTLinksFunctions", TRACE_CATEGORY, getClass(), "writeOutSTLinksFunctions", ex2);
	    }
	    finally 
	    {
	    	// Also runs after the early return when awareInit or stService is null, so that case
	    	// logs the "Unable to proceed" message.
	    	if(cslog.tl.isLogging)
	    	{
		    	if(bWroteScript)
		    		cslog.trace("The following values will be used to login to Sametime from the browser", TRACE_CATEGORY, getClass(), "writeOutSTLinksFunctions");
		    	else
		    		cslog.trace("Unable to proceed. Sametime will be disabled for this user", TRACE_CATEGORY, getClass(), "writeOutSTLinksFunctions");
		    	// getCapableForChat is called again here, so the trace shows its value at logging
		    	// time.
		    	cslog.trace("    Browser supported = " + cred.getCapableForChat(), TRACE_CATEGORY, null, null);
		    	cslog.trace("    Username = " + m_username, TRACE_CATEGORY, null, null);
		    	// The key is a password or token, so only its presence is logged
		    	cslog.trace("    Key = " + (m_key != null ? "****" : null), TRACE_CATEGORY, null, null);
		    	cslog.trace("    isToken = " + m_isToken, TRACE_CATEGORY, null, null);
		    	cslog.trace("    Full URL = " + m_fullURL, TRACE_CATEGORY, null, null);
	    	}
	    }
	}
}
