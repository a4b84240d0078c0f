/*
 * Keeps a Sametime server-application login: builds an STSession with the requested components,
 * logs in as a server app, and tracks the outcome in a three-state Boolean. The Boolean is null
 * while pending, true when logged in, and false after a failure or logout, and notifyAll wakes
 * threads waiting on this object. The constructor runs initSametime and then login, after which
 * the login callbacks drive the state. When a reconnect delay is set, each logout schedules a
 * one-shot ReloginTask on a daemon Timer that calls login again. destroy turns reconnection off,
 * logs out and unloads the session.
 */
package com.pelrara.cs.stserverapp;

import com.pelrara.cs.SametimeService;
import com.pelrara.cs.cslog;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.community.LoginListener;
import com.pelrara.sametime.community.ServerAppService;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.util.connection.Connection;
import com.pelrara.sametime.core.util.connection.SocketConnection;

import java.util.Timer;
import java.util.TimerTask;

/**
 * ST Server Application
 * 
 */
public class STServerApp implements LoginListener {

    /*
     * Constructor
     */
    public STServerApp(SametimeService stService) {

        // Uses the default component list, a fixed session name and the shared trace category.
        this(stService, DEFAULT_COMP, "WebSpherePortal", TRACE_CATEGORY);
    }

    /*
     * Constructor with component names, session name and trace category
     */
    public STServerApp(SametimeService stService, String[] compNames, String sessionName,
            String tc) {
        
        traceCat = tc;

        try {

            m_stService = stService;

            // The reconnect value is treated as seconds, so 30 becomes 30000 ms. A value of zero
            // or less means loggedOut never schedules a relogin.
            m_timeToRelogin = stService.getReconnectValue() * 1000; // convert to milliseconds
            
            if (cslog.tl.isLogging) {
                cslog.trace( "reconnect = " + (m_timeToRelogin / 1000) + " seconds",
                                traceCat, getClass(), "STServerApp" );
            }

            m_server = stService.getServer();

            // The port stays a string and is parsed again on every login attempt.
            m_port = stService.getServerappPort();

            m_compNames = compNames;  // specifies which ST packages to load

            initSametime(sessionName);

            // Set before the first login so that login and loggedIn trace this attempt as the
            // first one.
            m_firstLogin = true;

            login();

        }
        catch (Exception ex) {
            cslog.error( "Exception in STServerApp constructor", traceCat, getClass(), 
                            "STServerApp", ex );
            
            // Any failure during setup ends the pending state as false and wakes waiters.
            synchronized (this) {
                isLoggedIn = new Boolean(false);
                notifyAll();
            }
            
        }
        
    }

    /*
     * Private method to init the Sametime API
     */
    private boolean initSametime(String sessionName) {

        try {

            // session name made unique per instance
            m_session = new STSession(sessionName+this);

            // The semantic components are loaded before the caller's component list.
            m_session.loadSemanticComponents();

            if (cslog.tl.isLogging) {

                StringBuffer sb = new StringBuffer("loading components = {");
                // Builds "{a,b,c}" from the names, or "{}" when the array is empty.
                if( m_compNames.length > 0 ) {
                    sb.append(m_compNames[0]);
                }
                for( int i = 1; i < m_compNames.length; i++ ) {
                    sb.append(',').append(m_compNames[i]);
                }
                sb.append('}');
                
                cslog.trace( sb.toString(), traceCat, getClass(), "STServerApp" );
            }

            //
            // Load desired components
            //
            m_session.loadComponents(m_compNames);

            // The session is started before the STBase API is fetched and the login listener is
            // added.
            m_session.start();

            m_saService = (ServerAppService) m_session.getCompApi("com.pelrara.sametime.community.STBase");

            // The listener must be in place before login(), since loggedIn is the only place that
            // sets the state to true.
            m_saService.addLoginListener(this);

        }
        catch (DuplicateObjectException ex) {
            // This exception is only traced and not rethrown. If it happens before m_saService is
            // assigned, the next login() throws on it, and that path records false.
            cslog.trace( "Attempting to start up Sametime server = " + m_server + "got Duplicate Object Exception",
                    traceCat, getClass(), "login");
        }

        // The result is always true. Exceptions other than DuplicateObjectException propagate to
        // the constructor's catch.
        return true;

    }

    /*
     * Private method to login to Sametime
     */
    private void login() {

        try {

            if (m_firstLogin) {
                if (cslog.tl.isLogging) {
                    cslog.trace( "Attempting to log into Sametime server = " + m_server, 
                            traceCat, getClass(), "login");
                }
            } else {
                if (cslog.tl.isLogging) {
                    cslog.trace( "Attempting to relog into Sametime server = " + m_server, 
                            traceCat, getClass(), "login");
                }
            }
            
            short loginType = 8192;
            
            Connection[] connections = null;
            
            int port = -1;
            
            // With no port, or an empty one, connections stays null and null is passed to
            // setConnectivity. A non-numeric port throws NumberFormatException, which the catch
            // below turns into a false state.
            if (m_port != null && m_port.length() > 0) {
                port = Integer.parseInt(m_port);
                
                connections = new Connection[] { 
                                new SocketConnection(port, m_stService.getTimeoutValue()) };

                if (cslog.tl.isLogging) {
                    cslog.trace( "Using a SocketConnection on port = " + Integer.toString(port),
                                traceCat, getClass(), "login");
                }
            }
            
            int[] serviceTypes = new int[0];
            
            m_saService.setConnectivity( connections );
            
            m_saService.loginAsServerApp( m_server, loginType, "ST Server App", serviceTypes );

        }
        catch (Exception ex) {
            // When this runs from ReloginTask, a failure here records false but schedules no
            // further relogin.
            cslog.error( "Exception in login", traceCat, getClass(), "login", ex );
            
            synchronized (this) {
                isLoggedIn = new Boolean(false);
                notifyAll();
            }
        }
        
    }

    /*
     * Cleanup the STServerApp. Logs off and unloads the Sametime session (frees the
     * memory).
     */
    public void destroy() {

        // No relogin after this: the logout must not schedule one, and a pending one is cancelled.
        m_timeToRelogin = 0;
        if (m_reloginTimer != null) {
            m_reloginTimer.cancel();
        }
        // Logging out comes before stopping and unloading the session. The resulting loggedOut
        // call sees m_timeToRelogin as 0 and schedules nothing.
        m_saService.logout();
        m_session.stop();
        m_session.unloadSession();
        
    }

    /*
     * Whether or not we are currently trying to login to Sametime.
     */
    public boolean isLoggingIn() {

        // Only the initial state is null. loggedOut and failures set false, and login() never
        // resets it, so this stays false during a relogin.
        return isLoggedIn == null;

    }

    /*
     * Whether or not we are currently logged into the Sametime server, null, false
     * results in false.
     */
    public boolean isLoggedIn() {

        // Read without the lock; isLoggedIn is volatile, so the latest assignment is visible.
        return (isLoggedIn != null && isLoggedIn.booleanValue());

    }

    /*
     * LoginListener methods
     */
    public void loggedIn(LoginEvent event) {

        if (m_firstLogin) {
            if (cslog.tl.isLogging) {
                cslog.trace( "First time logged into Sametime server", traceCat, getClass(), "loggedIn");
            }
            m_firstLogin = false;
        } else {
            if (cslog.tl.isLogging) {
                cslog.trace( "Logged into Sametime server", traceCat, getClass(), "loggedIn");
            }
        }

        synchronized (this) {
            isLoggedIn = new Boolean(true);
            notifyAll();
        }
    }

    public void loggedOut(LoginEvent event) {

        // m_firstLogin only changes trace text. A logout while pending or logged in makes the next
        // login trace as a first login; otherwise it traces as a relogin.
        if (isLoggingIn() || isLoggedIn()) {
            if (cslog.tl.isLogging) {
                cslog.trace( "Logged out of Sametime server, reason = " + event.getReason(), 
                        traceCat, getClass(), "loggedOut");
            }
            m_firstLogin = true;

        } else {
            m_firstLogin = false;
        }

        // Set before scheduling, so any check during the relogin delay already sees false. It is
        // set again under the lock below so that waiters are notified.
        isLoggedIn = new Boolean(false);

        try {

            // schedule a relogin after the reconnect delay
            if (m_timeToRelogin > 0) {
                // Each logout schedules a new task on the one daemon Timer of this app. The task
                // calls login() once, after m_timeToRelogin ms, on the timer's thread. A failed
                // relogin is retried only through a later loggedOut event.
                if (m_reloginTimer == null) {
                    // One daemon Timer is created lazily and reused, and its thread does not keep
                    // the JVM alive.
                    m_reloginTimer = new Timer(true);
                }
                m_reloginTask = new ReloginTask(this);
                // On a Timer that destroy has cancelled, schedule throws IllegalStateException.
                // The catch below takes it, and the notifyAll underneath is skipped.
                m_reloginTimer.schedule(m_reloginTask, m_timeToRelogin);
            }

            synchronized (this) {
                isLoggedIn = new Boolean(false);
                notifyAll();
            }
        }
        catch (Throwable t) {
            // Catch weird error from Sametime API if shutting down
            if (cslog.tl.isLogging) {
                cslog.trace( "Threw exception during log out.  May be shutting down.", 
                        traceCat, getClass(), "loggedOut");
            }
        }
    }

    public STSession getSTSession() {

        return m_session;

    }

    private static class ReloginTask extends TimerTask {

        public void run() {
            // login runs on the Timer's thread, so any exception it throws is caught inside login
            // and recorded as false.
            outer.login();
        }

        private ReloginTask(STServerApp outer) {

            this.outer = outer;

        }
        
        private final STServerApp outer;
        
    }

    /*
     * Private Members
     */
    private STSession m_session = null;
    private ServerAppService m_saService = null;
    /**
     * Three-state login outcome: null pending, true logged in, false failed or logged out.
     */
    private volatile Boolean isLoggedIn = null;
    private String m_server;
    private String m_port;
    /**
     * volatile, so the 0 written by destroy is seen by a loggedOut running on another thread.
     */
    private volatile int m_timeToRelogin;
    /**
     * Holds only the most recently scheduled task. Earlier tasks remain on the Timer until they
     * run.
     */
    private ReloginTask m_reloginTask;
    private Timer m_reloginTimer;
    private boolean m_firstLogin;
    private SametimeService m_stService;
    private String[] m_compNames;
    private String traceCat;

    private static final String[] DEFAULT_COMP = { "com.pelrara.sametime.community.STBase", 
                                                   "com.pelrara.sametime.lookup.LookupComp",
                                                   "com.pelrara.sametime.token.SATokenComp" };
    
    public static final String COPYRIGHT =
    "Licensed Materials - Property of Example Vendor, 5724-B88, (C) Copyright Example Vendor Inc. 2001, 2002 - All Rights reserved.";
    
    private static final String TRACE_CATEGORY = "CS.Sametime";
    
}
