/*
 * Works out the Sametime login name and key for the portal user and caches them in the HTTP
 * session under "stutil_info". getSTUserInfo returns a cached array when one exists. Otherwise it
 * starts from the DN and calls getSTToken, which logs in a shared server application, resolves the
 * user and generates a token, waiting up to the service's timeout at each step. When LTPA is
 * enabled and a token is supplied, that LTPA token stays the key. For server versions starting
 * with "IM", the user's e-mail address replaces the login name.
 */
package com.pelrara.cs.stserverapp;

import com.pelrara.cs.CSCredentials;
import com.pelrara.cs.CSEnvironment;
import com.pelrara.cs.PersonNamesPortal;
import com.pelrara.cs.STAwarenessInit;
import com.pelrara.cs.SametimeService;
import com.pelrara.cs.cslog;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STUser;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

public final class STUtil implements STAwarenessInit{

  public static final String COPYRIGHT =
     "Licensed Materials - Property of Example Vendor, 5724-B88, (C) Copyright Example Vendor 2001, 2002 - All Rights reserved.";

  /**
   * Shared by every STUtil instance and created lazily in getSTToken under a lock on the class.
   */
  private static STServerApp sm_serverApp = null;
  private String m_server = null;
  private String m_version= null;
  private final static String TRACE_CATEGORY = "CS.Sametime";

  public STUtil() {
  }

  public boolean isSTEnabledForUser(PageContext pageContext) {
    return true;
  }

  /**
   * Returns an array indexed by USER_NAME, USER_KEY and USER_ISTOKEN, or null when the service
   * reports no server or version. No session is created here; without one nothing is cached and
   * each call repeats the lookup.
   */
  public String[] getSTUserInfo(PageContext pageContext, SametimeService stService, String dn, String userLoginName, String cn, String ltpatoken) {

    String[] stutil_info = null;

    HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
    HttpSession session = request.getSession(false);
    if (session != null) {
      stutil_info = (String[])session.getAttribute("stutil_info");
    }
    // A cached array counts only if its name slot is set; otherwise the lookup runs again and its
    // result replaces the cached one.
    if (stutil_info != null && stutil_info[USER_NAME] != null) {
      if (cslog.tl.isLogging)
        cslog.trace("Getting the user info from the session", TRACE_CATEGORY, this.getClass(), "getSTUserInfo");
      return stutil_info;
    }

    if (cslog.tl.isLogging) {
      cslog.trace("The following values are from the CSCredentials", TRACE_CATEGORY, this.getClass(), "getSTUserInfo");
      cslog.trace("    cn = " + cn, TRACE_CATEGORY, null, null);
      cslog.trace("    dn = " + dn, TRACE_CATEGORY, null, null);
      cslog.trace("    userLoginName = " + userLoginName, TRACE_CATEGORY, null, null);
      // Only whether a token is present is logged, never the token itself.
      cslog.trace("    ltpatoken = " + (ltpatoken == null ? "null" : "****"), TRACE_CATEGORY, null, null);
    }

    String[] stUserInfo = new String[USER_ARRAY_LENGTH];
    stUserInfo[USER_NAME] = dn; // default value for the sametime login
    // USER_ISTOKEN is "true" on every returned array; if no Sametime or LTPA token is obtained,
    // the key slot stays null and the name stays the DN.
    stUserInfo[USER_ISTOKEN] = "true";

    if (cslog.tl.isLogging) {
      cslog.trace("Default value of username = " + stUserInfo[USER_NAME], TRACE_CATEGORY, this.getClass(), "getSTUserInfo");
    }

    //
    // find sametime server info
    //

    m_server = stService.getServer();
    // Returning here leaves the session untouched, so the next call tries again.
    if (m_server == null) {
      cslog.error("Sametime server is null", TRACE_CATEGORY, this.getClass(), "getSTUserInfo", null);
      return null;
    }

    //
    // find out sametime server version
    //

    m_version = stService.getVersion();
    if (m_version == null) {
      cslog.error("Sametime server version is null", TRACE_CATEGORY, this.getClass(), "getSTUserInfo", null);
      return null;
    }

    // There are three cases: LTPA in use with a token, LTPA in use without one, and LTPA not in
    // use. Only the first keeps the LTPA token as the key; the other two rely wholly on
    // getSTToken.
    if (stService.getUseLTPAToken()) {
      if (ltpatoken != null && ltpatoken.length() > 0) {
        if (cslog.tl.isLogging)
          cslog.trace("Using ltpatoken", TRACE_CATEGORY, this.getClass(), "getSTUserInfo");

        if (dn != null && dn.length() > 0) {
          stUserInfo[USER_NAME] = dn;
        }

        stUserInfo[USER_KEY] = ltpatoken;
        stUserInfo[USER_ISTOKEN] = "true";

        // resolve the Sametime name; the LTPA token is kept as the token.
        String format = stService.getNameFormat();
        // With a name format set, getSTToken runs only to get the canonical Sametime name. It also
        // overwrites the key with a Sametime token, so the next line restores the LTPA token.
        if (format != null && format.length() > 0) {
          getSTToken(stService, stUserInfo, dn, userLoginName, cn); // note, name & token will get overwritten in stUserInfo
          stUserInfo[USER_KEY] = ltpatoken;// LTPA token will be used for Sametime server login
        }
      }
      else { // no ltpa token available
        getSTToken(stService, stUserInfo, dn, userLoginName, cn);
      }
    }
    else { // not the ltpa token environment
      getSTToken(stService, stUserInfo, dn, userLoginName, cn);
    }

    boolean isSTnameSet = false;
    //
    // for "IM" server versions, use the user's e-mail address as the login name
    //
    if (m_version.startsWith("IM")) {
      CSEnvironment csEnv = CSEnvironment.getEnvironment(request);
      CSCredentials cred = csEnv.getCredentials(request);
      if (cred != null) {
        PersonNamesPortal pnp = new PersonNamesPortal();
        // peopleInit runs before any person tag has made the page's cache
        HashMap cache = (HashMap)pageContext.getAttribute("PersonTagCache");
        // When the page has no cache, a fresh map is passed and is not stored on the page.
        String email = pnp.getEmailAddress(pageContext, cache != null ? cache : new HashMap(), csEnv, cred, dn);
        if(email != null && email.length() > 0) {
          stUserInfo[USER_NAME] = email; // the key in [1] stays: the Sametime token, or the LTPA token when that is used
        }
      }
    }

    // Once stored, this array is returned by later calls in the same session without contacting
    // the server, even when no token was obtained, as long as its name slot is set.
    if (session != null)
      session.setAttribute("stutil_info", stUserInfo);

    return stUserInfo;
  }

  /**
   * Changes the array only when a non-empty token is generated; on timeout, failure or any
   * exception it is left as it was. Each of the three steps may wait the full timeout, so a
   * timeout of 10 gives waits of 10000 ms each and up to 30 s in all.
   */
  private void getSTToken(SametimeService stService, String[] stUserInfo, String dn, String userLoginName, String cn) {

    String canonicalName = null;
    String token = null;
    int timeout = stService.getTimeoutValue();

    if (cslog.tl.isLogging) {
      cslog.trace("timeout = " + timeout + " seconds", TRACE_CATEGORY, this.getClass(), "getSTToken");
    }
    // A timeout of 0 becomes wait(0), which waits with no limit.
    timeout = timeout*1000; // milliseconds

    try {
      // login to sametime server 
      synchronized(this.getClass()) {
        // The null check runs under the class lock, so concurrent first calls create only one
        // server application.
        if(sm_serverApp == null) {
          sm_serverApp = new STServerApp(stService); 
        }
      }
    
      synchronized(sm_serverApp) {
        // The flag is checked and the wait made while holding the app's monitor, so a notify on
        // the app wakes this thread. The flag is not checked again; the result is read from
        // isLoggedIn.
        if (sm_serverApp.isLoggingIn()) {
          sm_serverApp.wait(timeout);
        }
      } 
      if (sm_serverApp.isLoggedIn()) {
        STSession saSession = sm_serverApp.getSTSession();
    
        // resolve user name to sametime user  
        STResolverService resolverService = new STResolverService(stService, saSession);
        resolverService.resolveName(dn, userLoginName, cn); 
        
        synchronized(resolverService) {
          if (resolverService.isResolving()) {
            resolverService.wait(timeout);
          }
        }
        if (resolverService.isResolved()) {
          STUser stuser = resolverService.getSTUser();
          // A resolved lookup may still give no user, and then no token is requested.
          if (stuser != null) {
            STTokenService tokenService = new STTokenService(saSession);
            tokenService.generateSTToken(stuser);
            
            synchronized(tokenService) {
              if (tokenService.isTokenGenerating()) {
                tokenService.wait(timeout);
              }
            }            
            if (tokenService.isTokenGenerated()) {
              canonicalName = tokenService.getUserName();  
              token = tokenService.getSTToken();  
            }            
          }
        }
      }
    }
    catch(InterruptedException iexc) {
      cslog.error("Exception in getSTToken", TRACE_CATEGORY, this.getClass(), "getSTToken", iexc);
    }
    catch(IllegalMonitorStateException imsexc) {
      cslog.error("Exception in getSTToken", TRACE_CATEGORY, this.getClass(), "getSTToken", imsexc);
    }
    catch (Exception ex) {
      cslog.error("Exception in getSTToken", TRACE_CATEGORY, this.getClass(), "getSTToken", ex);
    }
    
    // The canonical name is preferred, then the DN; if both are empty, the existing name is kept.
    if (token != null && token.length() > 0) {
      if (canonicalName != null && canonicalName.length() > 0) {
        stUserInfo[USER_NAME] = canonicalName; // we should use sametime canonical name
      }
      else if (dn != null && dn.length() > 0) {
        stUserInfo[USER_NAME] = dn;
      }
      if (cslog.tl.isLogging) {
        cslog.trace("Using Sametime token", TRACE_CATEGORY, this.getClass(), "getSTToken");
      }
      stUserInfo[USER_KEY] = token; // we should get sametime token for this name 
      stUserInfo[USER_ISTOKEN] = "true";
    }
  }
}
