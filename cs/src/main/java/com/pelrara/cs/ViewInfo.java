package com.pelrara.cs;

/**
 *  ViewInfo.java:  ViewInfo is a class within the Collaborative Services layer that represents a Domino view.
 *  It provides methods to retrieve information related to the view, including column and row related information
 *  from Domino views, and calendar specific information.
 *
 */

public class ViewInfo {

    /* Possible values returned from isCalendarView() */
    static final int DOMINO_CALENDARCAUTION = 1;
    static final int DOMINO_CALENDARMISSINGDESCRIPTION = 2;

    /* Possible values returned from getVersion() */
    public static final int DOMINO_46 = 4;
    public static final int DOMINO_5PLUS = 5;

    /* Possible values to pass to getCalendarDayInfo() as the grid argument; This will determine number of periods to return */
    public static final int ONE_DAY = 1;
    public static final int TWO_DAYS = 2;
    public static final int ONE_WEEK = 7;
    public static final int TWO_WEEKS = 14;
    public static final int ONE_MONTH = 31;

    private DominoOnlyService m_dominoService = null;
    private CSCredentials m_cred = null;
    private String m_serverName = null;
    private String m_dbName = null;
    private String m_viewName = null;

    private XMLNavigator m_xmlNavigator = null;

    private int m_dominoVersion = -1;
    /**
     * -2 means not yet determined, and any other value is a cached result of isCalendarView.
     */
    private int m_isCalendar = -2;

    private CalendarBean m_calendarBean = null;
    private CalendarDayInfo[] m_DayPanels = null;


    ViewInfo(DominoOnlyService dominoService, CSCredentials cred, String serverName, String dbName, String viewName, String protocol) throws Exception {

        m_dominoService = dominoService;
        m_cred = cred;

        m_serverName = serverName;
        m_dbName = dbName;
        // The lowercase name is used for lookups here, while XMLNavigator receives the name in its
        // original case.
        m_viewName = viewName.toLowerCase();

        // xmlNavigator handles the XML request and XML parsing
        m_xmlNavigator = new XMLNavigator(cred, serverName, dbName, viewName, protocol);

        // initialize
        init();
    }

    private void init() throws Exception {

        // A failure here propagates out of the constructor.
        m_dominoVersion = m_xmlNavigator.determineDominoVersion();

        if (cslog.tl.isLogging) {
            cslog.trace(new StringBuffer().append("Domino version for view ").append(m_viewName).append(" is: ").append(m_dominoVersion).toString());
        }
    }

    /**
     * Sets whether the XML navigator requests preformatted data from the domino server.
     * @param usePreformat if true, request preformatted data
     */
    public void setPreformat(boolean usePreformat) {

        if (m_xmlNavigator != null) {
            m_xmlNavigator.setPreformat(usePreformat);
        }
    }

    /**
     * Returns the version of domino being used (5 or 4)
     *
     */
    public int getVersion() {
        return m_dominoVersion;
    }

    /**
     * Returns the protocol being used for the request
     *
     */
    public String getProtocol() {
        return m_xmlNavigator.getProtocol();
    }

    /**
     * Returns categories of view
     *
     */
    public String[] getViewCategories() {

        SessionHelper corbaHelper = m_dominoService.getSessionHelper();
        return corbaHelper.getCategories(m_dbName, m_viewName);

    }

    /**
     * Determines if the view is calendar-style
     *
     */
    public int isCalendarView() {

        // Order: the cached value, the ($calendar) name, the XML check on R5, the R4.6 default,
        // then CORBA. Each step only runs if the earlier ones gave no answer.
        int ret =  -1;

        // determine whether caching has been set
        if (m_isCalendar != -2) {
            return m_isCalendar;
        }

        // quick check for the special ($calendar) view
        if (m_viewName.equalsIgnoreCase("($calendar)")) {
            ret =  DOMINO_CALENDARCAUTION;
            m_isCalendar  = ret;
            // The navigator is kept in step with every cached value except the R4.6 default.
            m_xmlNavigator.setCalendarView(m_isCalendar);
            return ret;
        }

        // if Domino version is R5, ask XMLNavigator to determine if the view is Calendar-style
        if (m_dominoVersion == DOMINO_5PLUS) {
            ret =  m_xmlNavigator.isCalendarView();
        }

        // if XMLNavigator determined the view type, cache it
        if (ret != -1) {
            m_isCalendar = ret;
            m_xmlNavigator.setCalendarView(m_isCalendar);
            return ret;
        }

        // if Domino version is R4.6, assume it's not a Calendar-style view
        if (m_dominoVersion == DOMINO_46) {
            // On R4.6 the -1 result is cached, so CORBA is never asked.
            ret = -1;
            m_isCalendar = ret;
            return ret;
        }

        // the view cannot be determined via XML, ask the CORBA interface to determine
        try {
            SessionHelper corbaHelper = m_dominoService.getSessionHelper();
            ret = corbaHelper.isCalendarView(m_dbName, m_viewName);

            if (ret == -1) {
                cslog.trace(new StringBuffer().append("Can not determine whether view is calendar view: ").append(m_serverName).append(",").append(m_dbName).append(",").append(m_viewName).toString());
            }

            m_isCalendar = ret;
            m_xmlNavigator.setCalendarView(m_isCalendar);
            return ret;
        }
        catch (Exception e) {
            // An exception is not cached, so the next call tries again.
            ret = -1;
            return ret;
        }
    }

    /**
     * Returns an array of column info
     *
     */
    public ColumnInfo[] getColumnInfo() {

        ColumnInfo[] ci = null;

        try {
            // Failures are traced and yield null.
            ci = m_xmlNavigator.getPublicColumnInfo();
        }
        catch (Exception e) {
            cslog.trace(new StringBuffer().append("Exception in getColumnInfo (type,msg): (").append(e.getClass().getName()).append(",").append(e.getMessage()).append(")").toString());
        }

        return ci;
    }

    /**
     * Returns an array of row info
     *
     */
    public RowInfo[] getRowInfo(String startPosition, int count) {

        // determine whether caching has been set
        if (m_isCalendar == -2) {
            isCalendarView();
        }

        // Only value 1 blocks row reading; -1 and 2 still proceed.
        if (m_isCalendar != DOMINO_CALENDARCAUTION) {

            RowInfo[] ri = null;

            try {
                ri = m_xmlNavigator.getRowInfo(startPosition, count);
            }
            catch (Exception e) {
                cslog.trace(new StringBuffer().append("Exception in getRowInfo (type,msg): (").append(e.getClass().getName()).append(",").append(e.getMessage()).append(")").toString());
            }

            return ri;
        }
        else {
            cslog.trace("Can not execute getRowInfo on a Calendar-style view.");
            return null;
        }
    }

    /**
     * Returns an array of calendar day info
     *
     */
    public CalendarDayInfo[] getCalendarDayInfo(String ISOdate, int grid) {

        // determine whether caching has been set
        if (m_isCalendar == -2) {
            isCalendarView();
        }

        // Only 0 blocks; an undetermined -1 still goes to the calendar bean.
        if ((m_isCalendar != 0)) {

            // This is cleared first so a failure returns null rather than the previous result.
            m_DayPanels = null;

            try {
                if (m_calendarBean == null) {
                    // The bean is created on first use and reused afterwards.
                    m_calendarBean = new CalendarBean(m_cred, m_serverName, m_dbName, m_viewName, m_xmlNavigator);
                }
                m_DayPanels = m_calendarBean.getCalendarDayInfo(ISOdate, grid);
            }
            catch (Exception e) {
                cslog.trace(new StringBuffer().append("Exception in getCalendarDayInfo (type,msg): (").append(e.getClass().getName()).append(",").append(e.getMessage()).append(")").toString());
            }

            return m_DayPanels;
        }
        else {
            cslog.trace("Can not execute getCalendarDayInfo on a view which is not Calendar-style.");
            return null;
        }
    }

    // cleans up the XMLNavigator
    void cleanup() {
        m_xmlNavigator.cleanup();
    }
}
