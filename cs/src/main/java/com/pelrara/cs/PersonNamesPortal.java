/*
 * Resolves the names a person tag needs (display name, lookup name, DN, e-mail and Sametime login)
 * from the tag body and its optional attributes. getPersonNames picks a DN and rewrites it into
 * Sametime's separator form. It then gets the e-mail through getEmailAddress and the lookup name
 * through getLookupName, which can fall back to parseCN. E-mail addresses are memoized in a
 * HashMap stored as a page attribute under PERSON_TAG_CACHE, keyed by lowercased name. The
 * m_foundInCache field carries the hit or miss of the latest cache read to the code that decides
 * whether to store or log.
 */
package com.pelrara.cs;

import com.ibm.websphere.wmm.datatype.Attribute;
import com.ibm.websphere.wmm.datatype.Member;
import com.ibm.ws.wmm.datatype.impl.AttributeFactory;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public class PersonNamesPortal  implements PersonNamesInt {
    
    /** key to get PersonTagCache from pageContext **/
    public static final String PERSON_TAG_CACHE = "PersonTagCache";
    /**
     * Get all the names relating to an identifier and return a HashMap containing all the keys.
     * Returns null if the body is empty or no credentials are available.
     *
     * @return a HashMap containing the required keys and their associated values.
     */ 
    public HashMap getPersonNames(PageContext pageContext, String displayName, String wmmid, String email, String ldapDN, String memberDN, String value, String body) {

        // The body is the fallback for both the DN and the display name, so an empty body ends the
        // lookup before any request or credential work.
        if (body == null || body.length()<1)
            return null;
        
        HttpServletRequest    request       = (HttpServletRequest) pageContext.getRequest();
        CSEnvironment         csEnv         = CSEnvironment.getEnvironment(request);
        CSCredentials cred = csEnv.getCredentials(request);        
        
        // bail out if no creds
        if (cred == null)
            return null;

        // The Sametime service only supplies the name separator and version; if it is null, sep
        // and stVersion stay null, the DN keeps its separators and the login name becomes the DN.
        SametimeService stService = (SametimeService) CSFactory.getService(cred, "com.pelrara.cs.SametimeService");
          
        String             t_displayName     = null;
        String             t_cn              = null;
        String             t_dn              = null;
        String             t_email           = null;
        String             t_stname          = null;
        // Both start as the body, so with no value, ldapDN or displayName attribute the body
        // serves as both DN and display text.
        String             TAGdisplayText    = body;
        String             TAGdistinguishedName   = body;
        String sep       = null;
        String stVersion = null;
        
        if (stService !=null) {
            sep = stService.getNameSeparator();
            stVersion = stService.getVersion();
        }
        
        if (cslog.tl.isLogging) cslog.trace("PersonTag body = " + body, "Sametime", this.getClass(), "getWMMIdentity");  //$NON-NLS-1$  //$NON-NLS-2$


        // We assume body is non-blank. If value is given, use it for the DN. If value is
        // blank but ldapDN is given, use ldapDN for the DN value. If both value and ldapDN are blank, use body as the DN.
        // If displayname is not blank, use it as the displayname. If displayname is blank, use the body for displayname.
        if (value != null && value.length()>0)
        {
            // An explicit value outranks ldapDN, which outranks the body.
            TAGdistinguishedName = value;
            if (cslog.tl.isLogging) cslog.trace("PersonTag explicitly set Value is being used for dn, " + TAGdistinguishedName, "Sametime", this.getClass(), "getWMMIdentity");
        }
        else if (ldapDN != null && ldapDN.length()>0)
        {
            TAGdistinguishedName = ldapDN;
            if (cslog.tl.isLogging) cslog.trace("PersonTag explicitly set ldapDN is being used for dn, " + TAGdistinguishedName, "Sametime", this.getClass(), "getWMMIdentity");
        }
        else
        {
            if (cslog.tl.isLogging) cslog.trace("Body is being used for dn, " + TAGdistinguishedName, "Sametime", this.getClass(), "getWMMIdentity");
        }
        
        // Convert Domino name format to LDAP name format if needed
        if (TAGdistinguishedName != null && TAGdistinguishedName.length()>0) {
            // A name with slashes but no '=' is treated as a Domino abbreviated name and converted
            // to canonical form before any separator rewrite.
            if (TAGdistinguishedName.indexOf('/') >= 0 && TAGdistinguishedName.indexOf('=') < 0) {
                TAGdistinguishedName = DominoLDAPConnector.DNAbbrevToCanonical(TAGdistinguishedName, '/');
                if (cslog.tl.isLogging) cslog.trace("Converted Domino Abbrev format to Canonical. New dn = " + TAGdistinguishedName, "Sametime", this.getClass(), "getWMMIdentity");
            }

            // A multi-character separator is ignored. Commas take priority: with sep "/", "cn=John
            // Doe,ou=Sales" becomes "cn=John Doe/ou=Sales", and slashes are only replaced when the
            // DN has no comma.
            if (sep !=null&&sep.length()==1) {
                char cSep = sep.charAt(0);
                if (TAGdistinguishedName.indexOf(',') >= 0)
                    TAGdistinguishedName = TAGdistinguishedName.replace(',',cSep);
                else
                    TAGdistinguishedName = TAGdistinguishedName.replace('/',cSep);
                if (cslog.tl.isLogging) cslog.trace("Using dn name separator = \"" + sep + "\"","Sametime", this.getClass(), "getWMMIdentity");
                if (cslog.tl.isLogging) cslog.trace("    New dn = " + TAGdistinguishedName,"Sametime",null,null);
            }
        
            
            t_dn = TAGdistinguishedName;
            
            // create cache if this is first WMM entry added
            HashMap cache =(HashMap)pageContext.getAttribute(PERSON_TAG_CACHE);
            // The page-scoped map is created here so getEmailAddress always receives a non-null
            // cache; that is why it is fetched again from the page context rather than reused from
            // the local variable.
            if (cache == null)
                pageContext.setAttribute(PERSON_TAG_CACHE, new HashMap());
                        
            //  don't bother if we got email from the WMM
            if (email != null && email.length()> 0)
                t_email = email;
            else
                t_email = getEmailAddress(pageContext, (HashMap)pageContext.getAttribute(PERSON_TAG_CACHE) , csEnv, cred,TAGdistinguishedName);
            
            if (cslog.tl.isLogging)  {
                // When the e-mail came from the email argument, the flag still holds whatever an
                // earlier cache read on this instance left behind.
                if (m_foundInCache)
                    cslog.trace("E-mail from cache = " + t_email, "Sametime", this.getClass(), "getWMMIdentity");
                else
                    cslog.trace("E-mail = " + t_email, "Sametime", this.getClass(), "getWMMIdentity");
            }

            // The lookup name is taken from the rewritten DN, so it reflects the Sametime
            // separator chosen above.
            t_cn = getLookupName(TAGdistinguishedName);
                     
            if (displayName != null && displayName.length() > 0)
                t_displayName = displayName;
            else
                t_displayName = TAGdisplayText;
            
            if (cslog.tl.isLogging) {
                cslog.trace("writeSametimeLink","Sametime", this.getClass(), "getWMMIdentity");
                cslog.trace("    userid (dn) = " + TAGdistinguishedName,"Sametime", null, null);
                cslog.trace("    display name = " + TAGdisplayText,"Sametime", null, null);
            }
        }

	    //  Determine login name (dn or emailaddress)
        if (stVersion != null && stVersion.startsWith("IM") && t_email != null && t_email.length()>0) 
            t_stname = t_email;
        else
            t_stname = t_dn;
        
        HashMap hash = new HashMap();

        HashMap cache = (HashMap) pageContext.getAttribute(PERSON_TAG_CACHE);
        Object memberObject = null;
        
        // A Member stored in the page cache under the lowercased DN plus PERSONTAG_KEY_MEMBER
        // switches the result to the member form; otherwise the five separate keys are returned.
        if (cache != null && (memberObject = cache.get((TAGdistinguishedName + PERSONTAG_KEY_MEMBER).toLowerCase())) != null)
        {
           Member member = (Member) memberObject;
           Attribute attr = null;
           // Each attribute is added only when its value is non-empty, so an e-mail of "" from a
           // failed lookup never reaches the member.
           if (t_displayName!= null&&t_displayName.length()>0) {
               attr = AttributeFactory.getInstance("displayName", t_displayName);
               member.addAttribute(attr);
           }
           if (t_cn!= null&&t_cn.length()>0) {
               attr = AttributeFactory.getInstance("cn", t_cn);
               member.addAttribute(attr);
           }
           if (t_dn != null&&t_dn.length()>0) {
               attr = AttributeFactory.getInstance(PERSONTAG_MEMBER_ATTRIBUTE_DN, t_dn);
               member.addAttribute(attr);
           }
           // ibm-primaryEmail
           if (t_email!= null&&t_email.length()>0) {
               attr = AttributeFactory.getInstance("ibm-primaryEmail", t_email);
               member.addAttribute(attr);
           }
           // persontagstname
           if (t_stname!= null&&t_stname.length()>0) {
               attr = AttributeFactory.getInstance(PERSONTAG_MEMBER_ATTRIBUTE_STNAME, t_stname);
               member.addAttribute(attr);
           }
           
           // In this branch the caller gets only the member object and must read the names from
           // its attributes.
           hash.put(PERSONTAG_KEY_MEMBER, memberObject); 
        }
        else
        {
            // These values may be null, for instance the lookup name when the DN starts with '/',
            // ',' or '='.
            hash.put(PERSONTAG_KEY_DISPLAYNAME,t_displayName);
            hash.put(PERSONTAG_KEY_CN,t_cn);
            hash.put(PERSONTAG_KEY_DN,t_dn);
            hash.put(PERSONTAG_KEY_EMAIL,t_email);
            hash.put(PERSONTAG_KEY_STNAME,t_stname);
        }

        return hash;
        
   }
    
    /**
     * Set by every getAddressFromCache call that has a non-null cache and read afterwards by
     * getEmailAddress and getPersonNames, so it reflects only the latest cache read on this
     * instance.
     */
    private boolean m_foundInCache = false;
    
    /**
     * Look up the email address of a person, using the cache first.
     *
     * @param name - the name (dn) of the person we're looking to get the email address of
     * @return the email address of name or empty string.
     */ 

    public String getEmailAddress(PageContext ctx, HashMap personTagCache, CSEnvironment csEnv, CSCredentials cred, String name)
    {
        // The key starts as the full name; in the Domino path it is replaced by the lookup name
        // actually used, so the stored entry matches what that path reads next time.
        String key = name;
        
        String emailAddress = getAddressFromCache(personTagCache, key);
        
        if (cslog.tl.isLogging) {
            cslog.trace("Portal enabled = " + CSEnvironment.isExtendEnabled(), "Sametime", this.getClass(), "getEmailAddress");
            cslog.trace("USEWMM enabled = " + CSEnvironment.isWmmPerformance(), "Sametime", this.getClass(), "getEmailAddress");
        }
        
        // A cache hit returns immediately, without any directory lookup and without writing to the
        // cache.
        if (emailAddress == null) {
            if (CSEnvironment.isExtendEnabled() && CSEnvironment.isWmmPerformance())
            {
                if (cslog.tl.isLogging) {
                    cslog.trace("Getting E-mail from WMM","Sametime", this.getClass(),"getEmailAddress");
                    cslog.trace("    Username = " + name,"Sametime",null,null);
                }
                // The portal path looks up the full name and receives the cache map itself.
                emailAddress = WebSpherePortalHelper.getWPSUserEmail(name, personTagCache);
                
            }
            else {
                if (cslog.tl.isLogging)
                    cslog.trace("Getting E-mail from DominoService","Sametime", this.getClass(),"getEmailAddress");
                DominoService dominoService = (DominoService) CSFactory.getService(cred, "com.pelrara.cs.DominoService");

                String lookupName = getLookupName(name);

                if (cslog.tl.isLogging) cslog.trace("    Username = " + lookupName,"Sametime",null,null);
                
                // Up to four tries run in order: cache by lookup name, Domino by lookup name, then
                // the Domino DN's lookup name in the cache, and finally Domino by the DN itself.
                if (dominoService != null && lookupName != null) {
                    emailAddress = getAddressFromCache(personTagCache, lookupName);
                    
                    
                    if (emailAddress==null)
                        emailAddress = dominoService.getEmailAddress(lookupName);
                    
                    // didn't find the e-mail address, try using domino name format
                    if (emailAddress == null) {
                        if (cslog.tl.isLogging) cslog.trace("    Didn't get E-mail","Sametime", null, null);
                        String dn = dominoService.getDistinguishedName(lookupName);
                        if (dn != null) {
                            lookupName = getLookupName(dn);
                            if (cslog.tl.isLogging) cslog.trace("    Trying Username = " + lookupName,"Sametime",null,null);
                            // try the cache with the new lookup name
                            emailAddress = getAddressFromCache (personTagCache, lookupName);
                            if (emailAddress==null)
                                emailAddress = dominoService.getEmailAddress(dn);
                        }
                    }
                    key = lookupName;
                }
            }
            // A miss yields "" rather than null and is not cached, so the next call for the same
            // name looks it up again.
            if (emailAddress == null) {
                emailAddress = "";
            } else if (! m_foundInCache){
                
                
                // Stored only when the value did not come from a cache read. The key is lowercased
                // to match the lowercased read in getAddressFromCache.
                personTagCache.put(key.toLowerCase(), emailAddress);
                updatePersonTagCache(ctx, personTagCache);
                                      
                if (cslog.tl.isLogging) {
                    cslog.trace("Putting E-mail in cache","Sametime", this.getClass(), "getEmailAddress");
                    cslog.trace("    Username = " + key,"Sametime", null, null);
                    cslog.trace("    E-mail = " + emailAddress,"Sametime", null, null);
                }
            }
        }
        
        return emailAddress;
    }
    
    /**
     * Extract the lookup name from a distinguished name.
     */
    static String getLookupName(String userName) {
        // Examples: "cn=John Doe,ou=Sales" gives "John Doe"; "John Doe/Sales/Acme" gives "John
        // Doe"; "cn=jdoe", which has no separator, is returned whole; "/x" gives null.
        String commonName = "";
        
        try
        {
            // An empty string makes charAt throw, and the catch below then returns it unchanged; a
            // null name likewise ends in the catch and comes back as null.
            if(userName.charAt(0) == '/' || userName.charAt(0) == ',' || userName.charAt(0) == '=')
            {
                return null;
            }
            int equalsindex = userName.indexOf("=");
            int slashindex = userName.indexOf("/");
            int commaindex = userName.indexOf(",");
            int querylength = userName.length();
            // The '=' path is taken only when the first '=' comes before the first comma or slash;
            // the value runs from it up to the comma, else the slash, else the end.
            if(equalsindex > -1 && (equalsindex < commaindex || equalsindex < slashindex))
            {
                if(querylength > equalsindex)
                {
                    if(commaindex > -1 && equalsindex < commaindex)
                        commonName = userName.substring(equalsindex + 1, commaindex);
                    else if(slashindex > -1 && equalsindex < slashindex)
                        commonName = userName.substring(equalsindex + 1, slashindex);
                    else
                        commonName = userName.substring(equalsindex + 1);
                }
            } else if(slashindex > -1)
            {
                // With no usable '=', the text before the first slash is the name, as in Domino
                // abbreviated form.
                commonName = userName.substring(0, slashindex);
            } else if(commaindex > -1 || slashindex > -1)
            {
                // Reached only when the name has a comma but no slash, and any '=' lies after the
                // first comma.
                commonName = parseCN(userName);
            } else
            {
                return userName;
            }
        }
        catch(Exception e)
        {
            commonName = userName;
        }
        
        return commonName;
    }

    /**
     * Extract the common name from a distinguished name.
     */
    private static String parseCN(String userName)
    {
        // When both separators are present the slash result overwrites the comma result; from
        // getLookupName only the comma branch can run, and it returns the text before the first
        // comma, for example "Sales" from "Sales,cn=x".
        String cn = "";
        String name = "";
        int eq = -1;
        int fnComma = userName.indexOf(",");
        int fnSlash = userName.indexOf("/");

        if(fnComma > -1)
        {
            name = userName.substring(0, fnComma);
            eq = name.indexOf("=");
            if(eq > -1)
                cn = name.substring(eq + 1);
            else
                cn = name;
        }
        if(fnSlash > -1)
        {
            name = userName.substring(0, fnSlash);
            eq = name.indexOf("=");
            if(eq > -1)
                cn = name.substring(eq + 1);
            else
                cn = name;
        }
        
        return cn;
    }
    
    /**
     * Update the cache with new items.
     */
    private void updatePersonTagCache(PageContext ctx, HashMap currentCache) {
        // The mutated map is bound again under the same page attribute.
        ctx.removeAttribute(PERSON_TAG_CACHE);
        ctx.setAttribute(PERSON_TAG_CACHE, currentCache);
    }
    
    /**
     * Return a value of an item in the cache. 
     */
    private String getAddressFromCache(HashMap personTagCache, String name)
    {
        String value = null;
        // With a null cache the flag keeps its previous value and null is returned.
        if (personTagCache != null) {
            value = (String) personTagCache.get(name.toLowerCase());
            if (value != null) 
                m_foundInCache = true;
            else
                m_foundInCache = false;
        }
        return value;
    }
}
