/*
 * Resolves a user name to a Sametime user through the lookup component's Resolver, and reports the
 * outcome through a three-state Boolean that other threads can poll or wait on. The constructor
 * registers this object as the resolver's listener. resolveName then picks and reshapes a name and
 * starts the lookup. Exactly one of resolved, resolveConflict or resolveFailed is expected to
 * record the outcome, deregister the listener and call notifyAll under the instance lock. Failures
 * in the constructor or resolveName set the outcome to false in the same way, so waiters are still
 * woken.
 */
package com.pelrara.cs.stserverapp;

import com.pelrara.cs.SametimeService;
import com.pelrara.cs.cslog;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.lookup.LookupService;
import com.pelrara.sametime.lookup.ResolveEvent;
import com.pelrara.sametime.lookup.ResolveListener;
import com.pelrara.sametime.lookup.Resolver;

import java.util.StringTokenizer;

/**
 * Name resolver for Lotus Sametime
 * 
 */
public class STResolverService implements ResolveListener {

    /*
     * Constructor
     */
    public STResolverService(SametimeService stService, STSession session) {
        try {
            
            m_stService = stService;
            
            LookupService lookupService = (LookupService)session.getCompApi("com.pelrara.sametime.lookup.LookupComp");
            
            m_resolver = lookupService.createResolver(false, true, true, false);
            // Registration has to come before any resolve call, because results reach this object
            // only through the listener callbacks.
            m_resolver.addResolveListener(this);
            
        }
        catch (Exception ex) {
            cslog.error("Exception in STResolverService constructor", TRACE_CATEGORY, 
                                    getClass(), "STResolverService", ex);
            
            // If this fails, the outcome is set to false and waiters are notified. A thread
            // waiting on this object then sees isResolving() return false and does not wait for an
            // event that will never arrive.
            synchronized (this) {
                // the resolver may not have been created yet
                if (m_resolver != null) {
                    m_resolver.removeResolveListener(this);
                }
                m_isResolved = new Boolean(false);
                notifyAll();
            }
        }
        
    }
    
    /*
     * Attempt to resolve a user name
     */
    public void resolveName(String dn, String userLoginName, String cn ) {
        String name = null;
        
        if (cslog.tl.isLogging) {
          
          cslog.trace( "Attempting to resolve user", TRACE_CATEGORY, 
                              getClass(), "resolveName" );
          cslog.trace( "    cn = " + cn, TRACE_CATEGORY, null, null );
          cslog.trace( "    dn = " + dn, TRACE_CATEGORY, null, null );
          cslog.trace( "    userLoginName = " + userLoginName, TRACE_CATEGORY, null, null );
          
        }
        
        try {

            String format = m_stService.getNameFormat();
            String sep = m_stService.getNameSeparator();

            if (dn != null) {
                //
                // always save the dn, becuz it's used during
                // resolveConflict()
                //
                m_dn = dn.replace('/', ',');

            }
            // The format matches "cn", "dn" or "loginName" ignoring case. An unknown format, or a
            // chosen argument that is null (for example format "dn" with dn null), falls through
            // to the default order below. An empty string that was chosen explicitly is kept and
            // skips that fallback.
            if (format != null) {

                if (format.equalsIgnoreCase("cn")) {
                    name = cn;
                } else if (format.equalsIgnoreCase("dn")) {
                    name = dn;
                } else if (format.equalsIgnoreCase("loginName")) {
                    name = userLoginName;
                }

                if (cslog.tl.isLogging) {
                    cslog.trace("Using specified nameFormatForResolve = " + format, 
                                        TRACE_CATEGORY, getClass(), "resolveName");
                    cslog.trace( "name = " + name, TRACE_CATEGORY, getClass(), "resolveName");
                }

            }
            if ( name == null ) {

                if (cslog.tl.isLogging) {
                    cslog.trace("Determining which name format to use", TRACE_CATEGORY, 
                                getClass(), "resolveName");
                    cslog.trace("Will use first non-null value of cn,dn,loginName, in that order",
                            TRACE_CATEGORY, getClass(), "resolveName");
                }

                // The fallback takes the first of cn, dn and userLoginName that is neither null
                // nor empty. For example, cn "" with dn "cn=Ann/o=Acme" picks the dn.
                if (cn != null && cn.length() > 0) {
                    name = cn;
                } else if (dn != null && dn.length() > 0) {
                    name = dn;
                } else if (userLoginName != null && userLoginName.length() > 0) {
                    name = userLoginName;
                }

            }
            // Mapping happens only for a one-character separator. If the name holds any comma,
            // only the commas are replaced; otherwise slashes are. With sep "/", "cn=Ann,o=Acme"
            // becomes "cn=Ann/o=Acme".
            if (name != null && sep != null && sep.length() == 1) {
                //
                // If a DN separator is specified, it means the
                // caller is most likely passing us a DN, so map it!
                //
                char cSep = sep.charAt(0);

                if (name.indexOf(',') >= 0) {
                    name = name.replace(',', cSep);
                } else {
                    name = name.replace('/', cSep);
                }

                if (cslog.tl.isLogging) {
                    cslog.trace("Using specified dnNameSeparator = " + sep, TRACE_CATEGORY,
                            getClass(), "resolveName");
                }

            }

            if (cslog.tl.isLogging) {
                cslog.trace( "Resolving user name = " + name, TRACE_CATEGORY,
                                    getClass(), "resolveName");
            }

            // name is null here only when no argument was both non-null and non-empty. A resolve
            // is still started, using "anonymous".
            if (name != null) {
                m_resolver.resolve(name);
            } else {
                cslog.error("name is null using 'anonymous'", TRACE_CATEGORY, getClass(), 
                                    "resolveName", null);
                m_resolver.resolve("anonymous");
            }
            
        }
        catch (Exception ex) {
            cslog.error("Exception in resolveName", TRACE_CATEGORY, getClass(), 
                                    "resolveName", ex);
            
            // If the constructor failed, m_resolver is null and the resolve call above throws.
            // That exception lands here and marks the outcome false.
            synchronized (this) {
                // the constructor may have failed to create the resolver
                if (m_resolver != null) {
                    m_resolver.removeResolveListener(this);
                }
                m_isResolved = new Boolean(false);
                notifyAll();
            }
        }
        
    }
    
    /*
     * Resolved event, we assume that we found the correct user
     */
    public void resolved(ResolveEvent event) {
        
        synchronized (this) {
            
            // The outcome is set to true before the cast. If the cast to STUser throws, it is
            // reset to false and m_stuser keeps its previous value.
            m_isResolved = new Boolean(true);

            try {
                m_stuser = (STUser)event.getResolved();
                
                if (cslog.tl.isLogging) {
                    cslog.trace( "User resolved. STUser = " + m_stuser, 
                            TRACE_CATEGORY, getClass(), "resolved" );
                }
            }
            catch (Exception ex) {
                cslog.error( "Exception in resolved", TRACE_CATEGORY, getClass(), 
                                        "resolved", ex );
                
                m_isResolved = new Boolean(false);
            }
            
            // Deregistering after one outcome means later events from the resolver no longer
            // change this result.
            m_resolver.removeResolveListener(this);
            
            notifyAll();
        }
        
    }
    
    /*
     * Resolve conflict, we will attempt to find the correct user
     */
    public void resolveConflict(ResolveEvent event) {
        
        synchronized (this) {
            
            try {

                if (cslog.tl.isLogging) {
                    cslog.trace("User resolve conflict. Attempting to find a match", 
                                TRACE_CATEGORY, getClass(), "resolveConflict");
                }

                STUser stuser = null;
                String origUserid = null;
                String userid = null;
                
                STObject resolved;
                // If getResolvedList returns null, the loop throws and the outer catch logs it.
                // finally still runs, and the outcome ends as false.
                STObject[] list = event.getResolvedList();

                for (int x = 0; x < list.length; x++) {

                    resolved = list[x];

                    // A candidate that is not an STUser, or that has no id, is logged and skipped,
                    // so the remaining candidates are still compared.
                    try {

                        //
                        // Get the user id of the possible matches
                        // 
                        stuser = (STUser) resolved;
                        origUserid = stuser.getId().getId();
                        // Example: candidate id "cn=Ann Lee / o=Acme" is massaged to "cn=Ann
                        // Lee,o=Acme" and then compared with m_dn.
                        userid = massageName( origUserid );
                        
                        if (cslog.tl.isLogging) {
                            cslog.trace( "Sametime name = " + origUserid, TRACE_CATEGORY,
                                         getClass(), "resolveConflict");
                            cslog.trace( "Comparing massaged Sametime name, " + userid + ", with dn, " + m_dn,
                                         TRACE_CATEGORY, getClass(), "resolveConflict");
                        }

                        //
                        // If we found it, cool. But don't do anymore work
                        // unless necessary
                        //
                        if (userid.equalsIgnoreCase(m_dn)) {
                            
                            // The comparison ignores case, and the first matching candidate wins.
                            // If m_dn was never set, equalsIgnoreCase(null) is false, so no
                            // candidate matches.
                            m_isResolved = new Boolean(true);
                            m_stuser = stuser;

                            if (cslog.tl.isLogging) {
                                cslog.trace("User matched. STUser = " + m_stuser, 
                                        TRACE_CATEGORY, getClass(), "resolveConflict");
                            }

                            // Returning still runs finally, which deregisters and notifies. It
                            // also skips the false assignment after the try, so the true outcome
                            // stands.
                            return;
                        }

                    } catch (Exception ex) { 
                        //
                        // Ignore exceptions that occur with a resolveConflict
                        // individual.
                        //
                        cslog.error( "Exception 1 in resolveConflict", TRACE_CATEGORY,
                                          getClass(), "resolveConflict", ex );
                    }

                }
                
            }
            catch (Exception ex) {
                cslog.error( "Exception 2 in resolveConflict", TRACE_CATEGORY,
                                          getClass(), "resolveConflict", ex );
            }
            finally {
                
                m_resolver.removeResolveListener(this);
                
                notifyAll();
            }
            
            // This runs only when no candidate matched. notifyAll has already been called, but the
            // lock is still held, so woken waiters see false and not null.
            m_isResolved = new Boolean(false);
            
        }
        
    }

    /*
     * Resolve failed event
     */
    public void resolveFailed(ResolveEvent event) {
        
        synchronized (this) {
            
            if (cslog.tl.isLogging) {
                cslog.trace( "User resolve failed, reason = " + event.getReason(), 
                        TRACE_CATEGORY, getClass(), "resolveFailed" );
            }
            
            // A failed lookup records false, stops listening and wakes waiters, the same as the
            // other outcomes.
            m_isResolved = new Boolean(false);
            m_resolver.removeResolveListener(this);
            notifyAll();
        }
        
    }
    
    /*
     * Returns whether or not we are resolving
     */
    public boolean isResolving() {

        // null means no outcome yet: before resolveName, or while the callback is pending. Nothing
        // resets it to null, so after the first outcome this stays false.
        return m_isResolved == null;

    }
    
    /*
     * Returns whether or not we were able to resolve the user
     */
    public boolean isResolved() {

        return (m_isResolved != null && m_isResolved.booleanValue());

    }
    
    /*
     * Returns the ST user or null if we haven't resolved yet
     */
    public STUser getSTUser() {

        // Set only by resolved with a successful cast, or by a matched conflict candidate.
        // Otherwise it stays null.
        return m_stuser;

    }
    
    /*
     * Replaces '/' separators with ',' and removes the spaces around each part
     */
    private String massageName( String userid ) {
        //
        // If we are given a regular name, just verify
        // that there are no spaces around a comma sepa-
        // rator, and return the string
        //
        userid = userid.replace('/', ',');
        String newName = "";
        // returnDelims is true, so the commas come back as tokens and are kept. Each part is
        // trimmed but inner spaces survive: "a b , c" becomes "a b,c".
        StringTokenizer stok = new StringTokenizer( userid, ",", true);
        while( stok.hasMoreTokens() ) {
            newName += stok.nextToken().trim();
        }
        // An empty result comes from input that is empty or only whitespace. Then the
        // slash-converted input is returned as it is, so "   " stays "   ".
        if( newName.length() < 1 ) {
            return userid;
        }
        return newName;

    }
    
    /*
     * Private Members
     */
    private Boolean m_isResolved = null;
    private STUser m_stuser = null;
    /**
     * Holds the comma form of the last non-null dn given to resolveName. resolveConflict compares
     * candidates against it.
     */
    private String m_dn = null;
    private Resolver m_resolver = null;
    private SametimeService m_stService = null;

    public static final String COPYRIGHT =
    "Licensed Materials - Property of Example Vendor, 5724-B88, (C) Copyright Example Vendor Inc. 2001, 2002 - All Rights reserved.";
    
    private static final String TRACE_CATEGORY = "CS.Sametime";

}
