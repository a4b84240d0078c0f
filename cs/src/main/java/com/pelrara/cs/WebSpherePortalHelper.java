package com.pelrara.cs;

import com.ibm.wps.engine.tags.BidiTag;
import com.ibm.wps.puma.UserManager;
import com.ibm.ws.security.util.PasswordUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jetspeed.portlet.Client;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.User;

///////////////////////////////////////////////////////////////////////////////////////////
// Helper methods that use the WebSphere Portal (WPS) APIs: bidi direction, user info,
// client info, user e-mail lookup and password decoding
///////////////////////////////////////////////////////////////////////
class WebSpherePortalHelper
{

    // helper used for requests that are not portlet requests; chosen lazily
    static ClientDataHelper cdh = null;

    /**
     * Asks the portal's BidiTag whether the page runs right to left. Any start-tag result above
     * zero, meaning anything but SKIP_BODY, counts as RTL.
     */
    static boolean isRTL(PageContext pageContext, Tag parent)
    {
        boolean bIsRTL = false;

        // create an instance of the Bidi Tag
        BidiTag bidiTag = new BidiTag();
        // The JSP tag lifecycle needs the page context and parent set before doStartTag is called.
        bidiTag.setPageContext(pageContext);
        bidiTag.setParent(parent);
        bidiTag.setDir("rtl");  // tells it if it is rtl

        // get the WPS status of the RTL
        if (bidiTag.doStartTag() > Tag.SKIP_BODY)
        {
            bIsRTL = true;
        }


        // release the WPS Tag
        bidiTag.doEndTag();
        // The tag is ended and then released on every call, so no instance keeps the page context
        // after this method returns.
        bidiTag.release();

        return bIsRTL;
    }


    // Returns {user id, id, full name, null}; the full name is used as user id when none is given
    static Object[] getWPSUserInfo(HttpServletRequest request)
    {
        Object[] ret = null;

        if ( request instanceof PortletRequest )
        {
            User userObj = ((PortletRequest)request).getUser();
            if (userObj != null)
            {
                ret = new Object[4];
                ret[0] = userObj.getUserID();
                ret[1] = userObj.getID();
                ret[2] = userObj.getFullName();
                ret[3] = null;
            }
        }
        else
        {
            // the client helper is only chosen when first needed
            if (cdh == null)
                chooseClientHelper();
            if (cdh != null)
                ret = cdh.getUserInfo(request);
        }

        // If neither path yields user info, four nulls are returned so callers can index 0..3
        // without a null check.
        if (ret == null)
            ret = new Object[] {null,null,null,null};

        // The full name fills in for a missing user id only. For example {null, id, full name,
        // null} becomes {full name, id, full name, null}.
        if (ret[0] == null && ret[2] != null)
            ret[0] = ret[2];

        return ret;
    }


    static Locale getWPSLocale(HttpServletRequest request)
    {
        Locale wpslocale = request.getLocale();
        // A servlet request returns the server default locale when the client sends none, so
        // toString is not called on null.
        if (cslog.tl.isLogging) cslog.trace("WebSpherePortalHelper.getWPSLocale = " + wpslocale.toString());
        return wpslocale;
    }

    // checks whether the browser can handle the person tag
    static boolean isCapableForPersonTag(HttpServletRequest request)
    {
        boolean ret = false;

        // return is an array of two strings
        String[] clientInfo = getClientInfo(request);

        String manufacturer = clientInfo[0];
        String version = clientInfo[1];

        if (manufacturer != null &&
            manufacturer.length() > 0 &&
            version != null &&
            version.length() > 0)
        {
            // Microsoft qualifies unless its version starts with "4.". Netscape 6.x qualifies only
            // when CSCredentials.isNetscape6 is false, and other Netscape versions always qualify.
            // Any other manufacturer, and a null or empty manufacturer or version, gives false.
            if ((manufacturer.equalsIgnoreCase("microsoft") &&
                 !version.startsWith("4.")))
                ret = true;
            else if ((manufacturer.equalsIgnoreCase("netscape") &&
                      (!version.startsWith("6.") || !CSCredentials.isNetscape6(request))))
                ret = true;
        }
        if (cslog.tl.isLogging) cslog.trace("isCapableForPersonTag returning: " + ret);
        return ret;
    }


    // we do the same thing here as in isCapableForPersonTag - only checking for Netscape 4.x.x
    static boolean isNetscape4(HttpServletRequest request)
    {
        boolean ret = false;

        String[] clientInfo = getClientInfo(request);

        String manufacturer = clientInfo[0];
        String version = clientInfo[1];

        if (manufacturer != null &&
            manufacturer.length() > 0 &&
            version != null &&
            version.length() > 0 &&
            manufacturer.equalsIgnoreCase("netscape") &&
            version.startsWith("4."))
        {
            ret = true;
        }
        if (cslog.tl.isLogging) cslog.trace("isNetscape4 returning: " + ret);
        return ret;
    }

    /**
     * Always returns a two-element array, possibly holding nulls, so callers read [0] and [1]
     * directly.
     */
    static String[] getClientInfo(HttpServletRequest request)
    {
        String[] ret = null;

        // if the request is not a portletRequest then it refers to cdh
        if ( request instanceof PortletRequest )
        {
            Client client = ((PortletRequest)request).getClient();
            ret = new String[] { client.getManufacturer(), client.getVersion() };
        }
        else
        {
            if (cdh == null)
                chooseClientHelper();
            if (cdh != null)
                ret = cdh.getBrowserInfo(request);
        }

        if (ret == null)
            ret = new String[] {null,null};
        return ret;
    }


    // use CCPPProfileHelper if CC/PP is available, otherwise RunDataHelper
    private static void chooseClientHelper()
    {
        // Throwable is caught so that a missing CC/PP class, whether ClassNotFoundException or a
        // linkage error, leaves cdh null and RunDataHelper is used.
        try
        {
            Class cl = Class.forName("javax.ccpp.ProfileFactory");
            if (cl != null)
            {
                cdh = new CCPPProfileHelper();
            }
        }
        catch(Throwable t){}

        // if cdh is still null - ccpp is not supported
        if (cdh == null)
            cdh = new RunDataHelper();
    }


    // returns the user's email, "" if none, null on error
    static String getWPSUserEmail(String name)
    {
        // An unknown or blank name also gives "", because getUser then returns null and the
        // instanceof test fails. Only an exception while reading the user gives null.
        com.ibm.wps.puma.User userObj = null;
        String mail = "";

        Object obj = getUser(name);
        try
        {
            if (obj instanceof com.ibm.wps.puma.User )
            {
                userObj = (com.ibm.wps.puma.User) obj;
                mail = userObj.getMail();

                if (mail == null)
                    mail = "";
            }
        }
        catch(Exception e)
        {
            return null;
        }
        return mail;
    }

    // this method return user's email and caches the user's member object
    static String getWPSUserEmail(String name, HashMap memberCache)
    {
        // Same result rules as the overload above. The member is also cached under the lower-cased
        // name plus "persontagmember", so "Name" becomes "namepersontagmember". It is cached only
        // when non-null, and memberCache must be non-null once a user is found.
        com.ibm.wps.puma.User userObj = null;
        String mail = "";

        Object obj = getUser(name);
        try
        {
            if (obj instanceof com.ibm.wps.puma.User )
            {
                userObj = (com.ibm.wps.puma.User) obj;

                mail = userObj.getMail();

                if (mail == null)
                    mail = "";

                Object memberObj = userObj.getMember();
                if ( memberObj != null )
                    memberCache.put((name + PersonNamesInt.PERSONTAG_KEY_MEMBER).toLowerCase(), memberObj);
            }
        }

        catch(Exception e)
        {
            return null;
        }
        return mail;
    }


    /**
     * Returns null for a null or empty name, and when CSCredentials.getCommonName gives null.
     */
    private static Object getUser(String name)
    {
      Object ret = null;
      String commonName = "";
      Hashtable foundnames = new Hashtable();
      Hashtable returnednames = new Hashtable();

      if (name != null && name.length() > 0)
      {
          commonName = CSCredentials.getCommonName(name);
          if (commonName != null)
          {
              ret = findUser(commonName,foundnames,returnednames);
          }
      }
      return ret;
    }


    // looks the user up by cn, then by uid
    private static Object findUser(String commonName,
                                   Hashtable foundnames,
                                   Hashtable returnednames)
    {
        // The first match wins. uid is tried only when the cn search gives null or an empty
        // result. Any exception, including a ClassCastException from a non-Vector result, is
        // traced and yields null.
        Object ret = null;
        Vector users = null;

        try
        {
            users = (Vector)UserManager.instance().findByAttribute("cn", commonName);
            if (users != null && !users.isEmpty() )
            {
                ret = users.elementAt(0);
            }
            else
            {
                users = (Vector)UserManager.instance().findByAttribute("uid", commonName);
                if (users != null && !users.isEmpty() )
                {
                    ret = users.elementAt(0);
                }
            }
        }
        catch(Exception e)
        {
            cslog.trace("Collaborative Services - failed to find User" + e.toString());
        }
        return ret;
    } // findUser


    /**
     * Each server type is added under its own name only when its properties are non-null. The map
     * returned is never null, but it may be empty.
     */
    static HashMap setupProperties(HttpServletRequest request)
    {
        HashMap envProps = new HashMap();

        HashMap serverProps = setupServerProperties("CS_SERVER_WEBSPHERE_PORTAL_EXTEND");
        if (serverProps != null)
            envProps.put("CS_SERVER_WEBSPHERE_PORTAL_EXTEND",serverProps);

        serverProps = setupServerProperties("CS_SERVER_QUICKPLACE");
        if (serverProps != null)
            envProps.put("CS_SERVER_QUICKPLACE",serverProps);

        serverProps = setupServerProperties("CS_SERVER_DISCOVERY_SERVER");
        if (serverProps != null)
            envProps.put("CS_SERVER_DISCOVERY_SERVER",serverProps);

        serverProps = setupServerProperties("CS_SERVER_DOMINO_DIRECTORY");
        if (serverProps != null)
            envProps.put("CS_SERVER_DOMINO_DIRECTORY",serverProps);

        serverProps = setupServerProperties("CS_SERVER_SAMETIME");
        if (serverProps != null)
            envProps.put("CS_SERVER_SAMETIME",serverProps);

        return envProps;
    }

    // decodes the password with the WAS PasswordUtil; null on failure
    static String decodePassword(String encryptedpassword)
    {
        // Any exception from PasswordUtil.decode gives null. The trace message leaves out the
        // password value.
        String decryptedpassword = null;

        try {
            decryptedpassword = PasswordUtil.decode(encryptedpassword);
        }

        catch (Exception ex) {
            cslog.trace("Caught exception when decoding password");
            decryptedpassword = null;
        }
        return decryptedpassword;
    }


    static HashMap setupServerProperties(String serverType)
    {
        return null;
    }
}
