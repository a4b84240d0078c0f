/*
 * JSP tag that writes a browser script passing the current user's chat login values to
 * writeSTLinksApplet, then calls SametimeService.removeLoggedInUser for the request. doStartTag
 * gets the credentials from CSEnvironment and reads four login values from page attributes into
 * fields. writeOutSTLinksFunctions then reads those fields. The script is written only when
 * credentials exist and the environment enables the feature. Every exception is logged rather than
 * passed to the page.
 */
package com.pelrara.cs;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class PeopleEndTag extends TagSupport
{   
    /**
     * Filled from page attributes on each doStartTag call; all four must be non-empty before any
     * script is written.
     */
    private String m_username = null;
    private String m_key = null;
    private String m_isToken = null;
    private String m_stServerName = null;    
    private String m_contextRoot = null;
    
    private static final String TRACE_CATEGORY = "CS.Tag";
    
    // default constructor
    public PeopleEndTag()
    {
    }
    
    
    
    
    public int doStartTag()
        throws JspException
    {
       
        try
        {     
            HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();            
           
            m_contextRoot = request.getContextPath();
            
            CSEnvironment csEnv = CSEnvironment.getEnvironment(request);
            
            CSCredentials cred = csEnv.getCredentials(request);
            
            // get pagecontext after it as been set 
            JspWriter out = pageContext.getOut();

            m_username    = (String)pageContext.getAttribute("STUserName");
            m_key         = (String)pageContext.getAttribute("STKey");
            m_isToken     = (String)pageContext.getAttribute("STisToken");
            m_stServerName = (String)pageContext.getAttribute("STServerName");
           
            if (cslog.tl.isLogging)
            {
                cslog.trace("Sametime enabled (CSEnvironment.properties) = " + csEnv.isSTEnabled(), TRACE_CATEGORY, this.getClass(), "doStartTag");
            }  
            // A null credential writes nothing, but removeLoggedInUser below is still called with
            // that null.
            if (cred == null)
            {
                cslog.trace("Unable to proceed. CS credential is null", TRACE_CATEGORY, this.getClass(), "doStartTag");                               	
            }
            else if ( csEnv.isSTEnabled() )
            {                 
                writeOutSTLinksFunctions(out, cred);
            }                
            // clean up: always remove the logged in user for the Sametime applet
            SametimeService.removeLoggedInUser(cred, request);
		} 
        catch (Exception ex)
        {
			cslog.error("Exception in doStartTag", TRACE_CATEGORY, this.getClass(), "doStartTag", ex);
        }  
        
       // The body is never evaluated, even after an error.
       return (SKIP_BODY);
    }
    
   
    
    private void writeOutSTLinksFunctions(JspWriter out, CSCredentials cred) throws IOException
    {
           
        boolean bWroteScript = false;
                               
        StringBuffer sb = new StringBuffer();
        
        try
        {   
           // Chat capability plus non-empty values for all four fields are required. If any is
           // missing, no script is written and only the trace below reports it.
           if (cred.getCapableForChat()        &&
                m_username != null         &&
                m_username.length() > 0    &&
                m_key != null              &&
                m_key.length() > 0         &&
                m_isToken != null          &&
                m_isToken.length() > 0     &&
                m_stServerName != null     &&
                m_stServerName.length() > 0      )
            {
                sb.append("<script type=\"text/javascript\" language=\"Javascript\">");
                try
                {
                    // The escaped name replaces the field, so the trace later logs the escaped
                    // form.
                    m_username = CSCredentials.escapeForJS(m_username);
                    
                    // The typeof guard turns the call into a no-op on pages that do not define
                    // writeSTLinksApplet.
                    sb.append("if (typeof writeSTLinksApplet == \"function\") " +
                                    "writeSTLinksApplet(\"");
                   
                    sb.append( m_username);
                    sb.append("\", \"");
                    sb.append(CSCredentials.escapeForJS(m_key));
                    sb.append("\", ");
                    // isToken is inserted as written, without quotes, so the browser reads it as a
                    // script expression. For example, name, key and true give
                    // writeSTLinksApplet("name", "key", true);.
                    sb.append(m_isToken);                
                    sb.append(");");
                  
                    bWroteScript = true;
                    
                }
                catch (Exception ex1)
                {
                    cslog.error("Exception in writeOutSTLinksFunctions while writing out <script> body", 
                                TRACE_CATEGORY, this.getClass(), "writeOutSTLinksFunctions", ex1);  
                                
                }            
                finally
                {                    
                    // The finally block closes the script tag and prints the buffer even when
                    // escaping fails, so a partly built script still gets its closing tag.
                    sb.append("</script>");
                    out.println(sb.toString());
                }
            }
        }
        catch (Exception ex)
        {
            cslog.error("Exception in writeOutSTLinksFunctions", 
                            TRACE_CATEGORY, this.getClass(), "writeOutSTLinksFunctions", ex);            
        }
        finally
        {
            // The trace runs whether or not a script was written, and bWroteScript picks its
            // opening message. The key is only reported as present or null.
            if (cslog.tl.isLogging)
            {
                if (bWroteScript)
                    cslog.trace("The following values will be used to login to Sametime from the browser", TRACE_CATEGORY, this.getClass(), "writeOutSTLinksFunctions");
                else
                    cslog.trace("Unable to proceed. Sametime will be disabled for this user", TRACE_CATEGORY, this.getClass(), "writeOutSTLinksFunctions");
               
                cslog.trace("    Browser supported = " + cred.getCapableForChat(), TRACE_CATEGORY, null, null);
                cslog.trace("    Username = " + m_username, TRACE_CATEGORY, null, null);
                // the key is a login secret: only show whether it is present
                cslog.trace("    Key = " + (m_key == null ? "null" : "********"), TRACE_CATEGORY, null, null);
                cslog.trace("    isToken = " + m_isToken, TRACE_CATEGORY, null, null);
                cslog.trace("    Sametime server = "+ m_stServerName, TRACE_CATEGORY, null, null);
            }
        }
    }
    
}
