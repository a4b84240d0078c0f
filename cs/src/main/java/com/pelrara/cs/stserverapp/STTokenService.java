package com.pelrara.cs.stserverapp;

import com.pelrara.cs.cslog;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.token.SATokenService;
import com.pelrara.sametime.token.Token;
import com.pelrara.sametime.token.TokenEvent;
import com.pelrara.sametime.token.TokenServiceListener;

/**
 * Token generator for Lotus Sametime
 * 
 */
public class STTokenService implements TokenServiceListener {
    
    /**
     * Constructor
     */
    public STTokenService(STSession session) {
        
        try {
            m_tokenService = (SATokenService)session.getCompApi("com.pelrara.sametime.token.SATokenComp");
            m_tokenService.addTokenServiceListener(this);
        }
        catch (Exception ex) {
            cslog.error("Exception in STTokenService constructor", TRACE_CATEGORY, 
                                        getClass(), "STTokenService", ex);
            
            // Setup failure sets the empty-string failure value and wakes waiters, so none is left
            // waiting while m_token is null.
            synchronized (this) {
                m_token = "";
                
                // the token service may not have been obtained
                if (m_tokenService != null) {
                    m_tokenService.removeTokenServiceListener(this);
                }
                notifyAll();
            }
        }
        
    }
    
    /**
     * Not used.
     */
    public void serviceAvailable( TokenEvent event ) {
    }
    
    /**
     * Attempts to generate a Sametime token.
     */
    public void generateSTToken( STUser stuser ) {
        
        // Stored before the request, so tokenGenerated can compare the event's login name with
        // this user.
        m_stuser = stuser;
        
        if (cslog.tl.isLogging) {
            cslog.trace( "Attempting to generate a Sametime token for user = " + stuser, 
                    TRACE_CATEGORY, getClass(), "generateSTToken" );
        }
        
        m_tokenService.generateToken(stuser);
        
    }
    
    /**
     * Event notifying you that a token is successfully generated. The token is only
     * accepted if it was generated for the requested user.
     */
    public void tokenGenerated( TokenEvent event ) {
        
        synchronized (this) {
            
            Token token = event.getToken();
            String loginName = token.getLoginName();
            
            if (cslog.tl.isLogging) {
                cslog.trace( "Token generated for user = " + loginName, 
                        TRACE_CATEGORY, getClass(), "tokenGenerated" );
            }

            // The compare ignores case. Tokens for other users are ignored and the listener stays
            // registered, so this instance keeps waiting for its own user's token.
            // An event that comes before generateSTToken stored the user is another request's.
            if( m_stuser != null && loginName.equalsIgnoreCase( m_stuser.getId().getId() ) ) {
                m_token = token.getTokenString();
                m_userName = loginName;
                m_tokenService.removeTokenServiceListener(this);
                notifyAll();
            }
            else {
                if (cslog.tl.isLogging) {
                    cslog.trace( "tokenGenerated event discarded. Looking for token for user " + (m_stuser != null ? m_stuser.getId().getId() : null),
                            TRACE_CATEGORY, getClass(), "tokenGenerated" );
                }            
            }
               
        }
        
    }
    
    /**
     * Event notifying you that the token was not generated
     */
    public void generateTokenFailed( TokenEvent event ) {
        
        if (cslog.tl.isLogging) {
            cslog.trace( "Token generation failed, reason = " + event.getReason(), 
                    TRACE_CATEGORY, getClass(), "generateTokenFailed" );
        }
        
        synchronized (this) {    
            // The empty string marks failure: isTokenGenerating and isTokenGenerated then both
            // return false.
            m_token = "";
            m_tokenService.removeTokenServiceListener(this);
            notifyAll();
        }
        
    }
    
    /**
     * Returns whether or not we are token generating
     */
    public boolean isTokenGenerating() {
        
        // m_token is null while generating, "" after a failure, and non-empty after success.
        // Nothing here sets it back to null.
        return m_token == null;
        
    }
    
    /**
     * Returns whether or not we generated a token or not
     */
    public boolean isTokenGenerated() {
        
        return m_token != null && m_token.length() > 0;
        
    }
    
    /**
     * Returns the generated ST token
     */
    public String getSTToken() {
        
        return m_token;
        
    }
    
    /**
     * Returns the Sametime user name associated with the token.
     */
    public String getUserName() {
    	
    	// Set only together with a successful token; null otherwise.
    	return m_userName;
    	
    }
    
    /**
     *  Private Members
     */
    private String m_token = null;
    private String m_userName = null;
    private STUser m_stuser = null;
    private SATokenService m_tokenService = null;

    public static final String COPYRIGHT =
    "Licensed Materials - Property of Example Vendor, 5724-B88, (C) Copyright Example Vendor Inc. 2001, 2002 - All Rights reserved.";
    
    private static final String TRACE_CATEGORY = "CS.Sametime";

}
