/*
 * Builds the day panels of a calendar grid from the rows of a view. The constructor picks a row
 * source from the server version: the XML navigator, or a Notes navigator when the version is 1.
 * getCalendarDayInfo sets the start date and style, loads columns once and rows on every call, and
 * then runs format(). format() calls setupPanels to lay out the period and its panels, parses each
 * row's date text (guessing a backup pattern when parsing fails), finds the matching panel and
 * adds an entry to it. setupPanels must run before findDayPanel, checkFormat or isWithinRange,
 * because they read m_PeriodStart and m_PeriodEnd.
 */
package com.pelrara.cs;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import lotus.domino.NotesException;

class CalendarBean {

	private GregorianCalendar				m_StartDate;			// Date of first screen
	/**
	 * One day before the first panel; the range checks use before/after against this bound and
	 * m_PeriodEnd.
	 */
	private Calendar									m_PeriodStart;
	private Calendar									m_PeriodEnd;
	/**
	 * Rebuilt on every format(); each panel holds a midnight date that findDayPanel compares for
	 * equality.
	 */
	private CalendarDayInfo[]					m_DayPanels;
	private int												m_NumDays;
	/**
	 * Holds a Calendar day constant (SUNDAY through SATURDAY) that marks the first day of a week
	 * row.
	 */
	private int   										m_WeekStartOffset		= Calendar.MONDAY;
	private boolean										m_ShowTimeSlots;		// Show timed Entries
	private XMLNavigator							m_xmlNavigator;			// XML Navigator
	/**
	 * Stays null unless the server version is 1, and is released again at the end of each
	 * format().
	 */
	private NotesNavigator						m_notesNavigator		= null; // C++ Notes Navigator
	private boolean										isXMLNavigator			= true;
	private int												m_dominoVersion;
	private String										m_Server						= "";
	private CSCredentials							m_cred;							// for a new Notes navigator
	private String										m_Database					= "";
	private String										m_View							= "";
	/**
	 * Rows from the most recent fetch; values[0] holds the date text.
	 */
	private RowInfo[]									m_rows							= null;
	private ColumnInfo[]							m_columns						= null;
	/**
	 * Shared with every panel, which uses it for its ISO date strings.
	 */
	private SimpleDateFormat					m_LinkFormatter;				// To construct ISO date string
	private SimpleDateFormat					m_MeetingFormatter;			// To format meeting info
	private SimpleDateFormat					m_AlternateFormatter;			// For timed Entries: "MM/dd/yyyy hh:mm:s a"	
	/**
	 * Created lazily by isWithinRange and kept afterwards.
	 */
	private SimpleDateFormat					m_FilterFormatter;			// For all view types
  private SimpleDateFormat          m_BackupMeetingFormatter; // Try this if pattern "hh:mm a" fails to parse.
  /**
   * The style value also serves as the day count in setupPanels, except for ONE_MONTH, whose count
   * is computed.
   */
  private int                       m_Style                       = ViewInfo.ONE_WEEK; // week grid by default
  private Locale                    m_Locale;

	CalendarBean (CSCredentials cred, String serverName, String dbName, 
		        String viewName, XMLNavigator xmlNavigator) 
	{
		// Rebuilding from year, month and day drops the time of day, so the start date is midnight
		// and panel dates can equal parsed date-only values.
		m_StartDate = new GregorianCalendar();
		m_StartDate = new GregorianCalendar( m_StartDate.get( Calendar.YEAR), 
													   m_StartDate.get( Calendar.MONTH), 
													   m_StartDate.get( Calendar.DATE));
		m_LinkFormatter = new SimpleDateFormat ("yyyy-MM-dd");
		m_Server = serverName;
		m_cred = cred;
		m_Database = dbName;
		m_View = viewName;
		m_xmlNavigator = xmlNavigator;
		try {
			// Failures here are logged rather than thrown, so the bean is still built and keeps
			// the XML navigator.
			m_dominoVersion = xmlNavigator.determineDominoVersion();
			// Version 1 is served by the C++ Notes navigator
			if ( m_dominoVersion == 1 ) {
				m_notesNavigator = new NotesNavigator(cred, serverName, 
					dbName, viewName);
				isXMLNavigator = false;
			}
		} catch ( NotesException ne ) {
			// These four ids get the IIOP log prefix; any other id gets the generic message.
			if ( ne.id == 4456 || ne.id == 4457 || ne.id == 4463 || 
				ne.id == 4062 ) { 
				cslog.error("IIOP NotesException in CalendarBean! "+ne.id+" "+ne.text);	
			} else {				                          
				cslog.error("NotesException in CalendarBean! "+ne.id+" "+ne.text);	
			}                                                                          
		}  catch (Exception e) {
			String msg = e.getMessage();
			if ( msg == null ) {
				msg = e.getClass().getName();
			}
			cslog.error("Exception in CalendarBean! "+msg);
		}
	}
	
  /**
	 * Sets the start date and grid style, reads the rows of the view and
	 * returns the day panels of the grid.
	 *
	 * @param ISOdate start date in the format yyyy-MM-dd
	 * @param grid    grid style (number of days)
	 * @return the day panels
	 */		
	CalendarDayInfo[] getCalendarDayInfo( String ISOdate, int grid ) throws Exception {
		setDate( ISOdate );
		setStyle( grid );
		// Column info is loaded only on the first call and reused afterwards.
		if ( null == m_columns ) {
			m_columns = m_xmlNavigator.getPublicColumnInfo();
		}
		if ( isXMLNavigator ) {
			m_rows = m_xmlNavigator.getRowInfo( grid, ISOdate );
		} else {
			// format() destroys the Notes navigator after each run, so a new one has to be created
			// on every call.
			if ( m_notesNavigator == null ) // released by the previous format()
				m_notesNavigator = new NotesNavigator(m_cred, m_Server, m_Database, m_View);
			m_rows = m_notesNavigator.getRowInfo();
		}
		format();
		return m_DayPanels;
	}
  
  void setStyle (int style) {
    // Any value that is not a known grid size falls back to the one-week grid.
    switch(style) {
      case ViewInfo.ONE_DAY:
      case ViewInfo.TWO_DAYS:
      case ViewInfo.ONE_WEEK:
      case ViewInfo.TWO_WEEKS:
      case ViewInfo.ONE_MONTH:
        m_Style = style;
        break;
      default: // Standard weekly grid
        m_Style = ViewInfo.ONE_WEEK;
        break;
    }
    
  }
	final void setLocale(Locale locale) {
		m_Locale = locale;
	}
  
	final Locale getLocale() {
		return m_Locale;
	}
	
	final void setShowTimeSlots (boolean showTimeSlots) {
		m_ShowTimeSlots = showTimeSlots;
	}
	
	final boolean getShowTimeSlots() {
		return m_ShowTimeSlots;
	}

	/**
	 * Null or anything other than "true" (ignoring case) turns time slots off.
	 */
	void setShowTimeSlotsAsString (String slots) {
		setShowTimeSlots((null != slots) &&
		slots.equalsIgnoreCase("true"));
	}


	/**
	 * Values outside SUNDAY..SATURDAY (1..7) are ignored, so the previous offset is kept.
	 */
	void setWeekStartOffset (int offset)  {
		if ((offset >= Calendar.SUNDAY) &&
		    (offset <= Calendar.SATURDAY))
		{
			m_WeekStartOffset = offset;
		}
	}
	
	final int getWeekStartOffset() {
		return m_WeekStartOffset;
	}
	
	void setDate (String date) {
		// A null date leaves the current start date unchanged; unparseable text is only logged.
		if (null == date) { return; }
		try {
			m_StartDate.setTime(m_LinkFormatter.parse(date));
			
		} catch (ParseException pe) {
			cslog.info("setDate unable to parse date " + date + pe);
		}
	}
	
	/**
	 * Maps a display index to a panel index for a two-column layout. In the week grid, indexes 0,
	 * 2, 4 give panels 0, 1, 2, indexes 1, 3, 5 give 3, 4, 5, and index 6 gives 6. In the two-week
	 * grid, even indexes run through the first week and odd ones through the second, so index 3
	 * gives 7+1=8.
	 */
	final CalendarDayInfo getDayPanel (int index) {
		int ret;
		
		switch (m_Style) {
			case ViewInfo.ONE_WEEK:
			if ((index == 0) || (index == 2) || (index == 4)) {
				ret = index/2;
			} else if ((index == 1) || (index == 3) || (index == 5)) {
				ret = 3+((index-1)/2);
			} else {
				ret = index;
			}
			break;
			case ViewInfo.TWO_WEEKS:
			if (index%2 == 0) {
				ret = index/2;
			} else {
				ret = 7+((index-1)/2);
			}
			break;
			default: 
			ret = index;
			break;
		}
		// Returns null when the index falls past the grid or when no panels have been built yet.
		if ((ret >= m_NumDays) ||
				((m_DayPanels == null))) 
		{
			return null;
		}
		return m_DayPanels[ ret ];
	}
	
	void setupPanels (boolean createPanels) {
		m_NumDays      = m_Style;
		// In the one- and two-day grids the panels start on the chosen date itself.
		GregorianCalendar startDate     = (GregorianCalendar) m_StartDate.clone();
		switch (m_Style) {
			case ViewInfo.ONE_WEEK:
			case ViewInfo.TWO_WEEKS:
			startDate = getStartOfWeek(m_StartDate);
			break;
			case ViewInfo.ONE_MONTH:
			// Also replaces m_NumDays with the month's rounded day count, which has to happen
			// before the period end is computed.
			startDate = calculateMonthLayout(m_StartDate);
			break;
			default:
			break;
		}
		m_PeriodStart  = (Calendar)startDate.clone();
		// Example: a week grid starting Monday the 3rd gives a period from Sunday the 2nd to
		// Monday the 10th, one day of slack on each side.
		m_PeriodStart.add(Calendar.DATE, -1);
		m_PeriodEnd    = (Calendar)startDate.clone();
		m_PeriodEnd.add(Calendar.DATE, m_NumDays);
		// With false, only the period bounds are recomputed and the existing panels are kept.
		if (createPanels) {
			m_DayPanels = new CalendarDayInfo[m_NumDays];
			for (int i = 0; i < m_NumDays; i++) {
				// Every panel is given the same moving calendar; the panel clones it, so the add
				// on the next line does not alter earlier panels.
				m_DayPanels[i] = new CalendarDayInfo(startDate, m_LinkFormatter);
				startDate.add(Calendar.DATE, 1);
			}
		}
	}


	void format() {
    String meetf = "hh:mm a";
    String altf = "MM/dd/yyyy hh:mm:s a";
		m_MeetingFormatter = new SimpleDateFormat (meetf);		
		m_AlternateFormatter = new SimpleDateFormat (altf, Locale.ENGLISH);	
    m_BackupMeetingFormatter = new SimpleDateFormat ("HH:mm", Locale.ENGLISH);
    
    
		setupPanels(true);
		Date 	lastDate 					= null;
		Date 	tempDate					= null;
    GregorianCalendar tempCal = new GregorianCalendar();
    Calendar meetingCal = null;
		boolean parseError 			= false;
		String meetingTime			= "";
		// Strict parsing makes text such as "13/25/24" fail here and go to the guessed backup
		// pattern instead of rolling over into another date.
		SimpleDateFormat formatter = new SimpleDateFormat ("MM/dd/yy");
		formatter.setLenient(false);
		SimpleDateFormat backup = null; // a different format to use
		m_MeetingFormatter.setLenient(true);
		m_AlternateFormatter.setLenient(true);
		m_BackupMeetingFormatter.setLenient(true);
	
		int numRows = 0;

		if(null != m_rows){
			numRows = m_rows.length;
			}
      RowInfo    ri   = null;
		  String[]   values = null;
      String text = null;
		  for (int i=0; i < numRows; i++) {
			  ri   = m_rows[i];
			  values = ri.getValues();
        if (values == null) { continue; }
			  text   = values[0];
        // Null value in Date column is not an Entry or at least not 
        // a displayable one
        if (null == text) { continue; }
			  try { 
			  	try {
			  		// QP calendar views try the yyyyMMdd form first; other views, or text that
			  		// form rejects, use the current primary formatter.
			  		if (!m_xmlNavigator.isQPCalendarView() || 
			  				(lastDate = ISO8601Parse(text)) == null )
			  		{
			  			lastDate = formatter.parse(text);
			  		}
			  	} catch (ParseException pe1) {
			  		// The backup pattern is guessed from the first row that fails, then swapped in
			  		// as the primary so later rows in the same format parse on the first attempt.
			  		if (backup == null) {
			  			backup = createBackupFormatter(text);
			  		}
							lastDate = backup.parse(text);
			  		// Swap formatter & backup
			  		SimpleDateFormat swap = formatter;
			  		formatter = backup;
			  		backup = swap;		   
			  	}	
          
			  	CalendarDayInfo p = findDayPanel( lastDate );
			  	if (p == null ) {
			  		// For the XML navigator, a date that parses but lands in no panel is retried
			  		// with the backup pattern. If that also fails, a fresh pattern is guessed from
			  		// this row's text.
			  		if (isXMLNavigator ) {
			  			if (backup == null) {  
			  				backup = createBackupFormatter( text );
			  			}
							try {
								lastDate = backup.parse(text);	  
								p = findDayPanel(lastDate);
								// Swap formatter & backup
								SimpleDateFormat swap = formatter;
								formatter = backup;
								backup = swap;
							} catch ( ParseException pe2 ) {
                backup = createBackupFormatter( text );
        				lastDate = backup.parse(text); 	   
        				p = findDayPanel(lastDate);
        				// Swap formatter & backup
        				SimpleDateFormat swap = formatter;
        				formatter = backup;
        				backup = swap;
       				}
						}
					}
					if (p != null) {
			    	int numcols = values.length;
						// Rows with only a date column produce no entry.
						if (numcols != 1) {

							EntryInfo ce = new EntryInfo(lastDate, m_LinkFormatter);
							ce.setDocID( ri.getUNID() );
              ce.setAbbreviated(m_Style == ViewInfo.ONE_MONTH);	
							// If time slot information column exists
							if (numcols > 3) {
								boolean timed;
								// Entries are never timed for version 4 XML views
								if ( isXMLNavigator && ( m_dominoVersion == ViewInfo.DOMINO_46 ) ) {
									timed = false;
								} else {
									meetingTime	= values[2];
									timed = !meetingTime.equals("");
								}
			  	    	ce.setTimed(timed);
			  	    	// And entry is timed
			  	    	if (timed) {
									// A null result leaves the entry at its date with no time of
									// day.
									tempDate = setupTimedEntries( meetingTime, values );
			  	    		if (tempDate != null) {
			  	    			tempCal.setTime(tempDate);
			  	    			meetingCal = ce.getCalendar();
			  	    			// Only hour and minute are copied from the parsed time onto the
			  	    			// calendar the entry returns.
			  	    			meetingCal.set(Calendar.HOUR_OF_DAY,
                               tempCal.get(Calendar.HOUR_OF_DAY));
			  	    			meetingCal.set(Calendar.MINUTE,
                               tempCal.get(Calendar.MINUTE));
			  	    		}
			  	    	}
			  	    }
			  	    ce.init( m_dominoVersion, m_columns, values );
			  	    p.addAppointment(ce);
		    	}
			  } // End of p != null
			  } catch (ParseException pe) { 
		  		cslog.info("format:CalendarBean caught "+pe+" db: "+m_Database);
		  		// Give up after the second unparseable row
		  		if (parseError) { 
		  			break;
		  		} 
		  		parseError = true;
		  	}
	  } // End of loop through all notes data.
	  // Runs even after the loop breaks, so the Notes navigator is released after every format().
	  if ( !isXMLNavigator ) {
        m_notesNavigator.destroy();
        m_notesNavigator=null;
        }
	}
		
	private Date setupTimedEntries( String meetingTime, String[] values ) {
		Date tempDate = null;
		try {
			// Tries "hh:mm a" first, then "HH:mm", then the full "MM/dd/yyyy hh:mm:s a" pattern;
			// null is returned when all three fail.
			tempDate = m_MeetingFormatter.parse(meetingTime);
		} catch (ParseException pe3) {
      try {
        // Fall back to the 24 hour pattern
        tempDate = m_BackupMeetingFormatter.parse(meetingTime);
      } catch (ParseException pe1) {
			try { // Fall back to the full date and time pattern
				tempDate = 
					m_AlternateFormatter.parse(meetingTime);
					// Only on the full-pattern path are the start and end values rewritten in the
					// row to the short form. For example, "03/05/2024 02:30:0 PM" becomes "02:30
					// PM" before the entry reads the values.
					values[2] = m_MeetingFormatter.format(tempDate);
					String endTime = values.length > 4 ? values[4] : null; // no end column in a short row
					if ((endTime != null) && (endTime.length() > 0))
					{
						Date endDate = m_AlternateFormatter.parse(endTime);
						values[4] = m_MeetingFormatter.format(endDate);
					}
			} catch (ParseException pe2) {
				cslog.info("couldn't parse timed entry: "+meetingTime);
				tempDate = null;
			}
		  }
		}
		return tempDate;
	}
		
	private CalendarDayInfo findDayPanel(Date date) {
		if (m_DayPanels == null || date == null) {
			return null;
		}
		// Cheap range test against the padded period before scanning the panels.
		if (date.before(m_PeriodStart.getTime()) ||
			  date.after(m_PeriodEnd.getTime()))
		{
				return null;
		}
		CalendarDayInfo panel = null;
		int numDays = m_DayPanels.length;
    for (int i=0; i < numDays; i++) {
			panel = m_DayPanels[i];
			// Exact match against the panel's midnight timestamp, so a date that carries a time of
			// day matches no panel.
			if (date.equals(panel.getDate().getTime())) {
				return panel;
			}
		}
		return null;
	}
  
  boolean isWithinRange(RowInfo row) {
    if (row == null) { return false; }
    String[] values = row.getValues();
    if (values == null) { return false; }
    // The formatter is built once, so a locale set after the first call has no effect on it.
    if (m_FilterFormatter == null) {
      if (m_Locale == null) {
        m_FilterFormatter = new SimpleDateFormat("MM/dd/yyyy");
      } else {
        m_FilterFormatter = new SimpleDateFormat("MM/dd/yyyy", m_Locale);
      }
      m_FilterFormatter.setLenient(true);
    }
    try { 
      String s = values[0];
      if (null == s) { // Null value in Date column is not an Entry or at
        // least not a displayable one
        return false;
      }
      Date date = m_FilterFormatter.parse(s);
      // Needs setupPanels to have run. The padded period means dates one day before or after the
      // grid still count as in range.
      if (date.before(m_PeriodStart.getTime()) ||
          date.after(m_PeriodEnd.getTime()   ))
      {
        return false;
      }
      return true;
    } catch (ParseException pe) { 
      cslog.info("isWithinRange:CalendarBean caught "+pe+" db: "+m_Database);
    }
    return false;
  }
		
	int calculateWeekOffset(Calendar calendar) {
		// Days from the week start back to this date. Example: Wednesday (4) with a Monday (2)
		// start gives (4+7-2)%7=2; Sunday (1) gives 6.
		return (calendar.get(Calendar.DAY_OF_WEEK)+7 - m_WeekStartOffset)%7;
	}

	GregorianCalendar getStartOfWeek(GregorianCalendar calendar) {
		GregorianCalendar weekStart = (GregorianCalendar) calendar.clone();
		weekStart.add(Calendar.DATE, 0 - calculateWeekOffset(calendar));
		return weekStart;
	}
	

	private GregorianCalendar calculateMonthLayout(GregorianCalendar startDate) {
		// Counts the leading days from the previous month plus this month's days, rounded up to
		// whole weeks. Example: February 2024 starts on a Thursday, so with a Monday start that is
		// 3+29=32, rounded to 35 days starting Monday January 29.
		int daysInThisMonth = getDaysInMonth(startDate);
		GregorianCalendar firstOfMonth = (GregorianCalendar) startDate.clone();
		int dayOfMonth = firstOfMonth.get(Calendar.DATE);
		if (dayOfMonth != 1) {
			firstOfMonth.add(Calendar.DATE, (1 - dayOfMonth));
		}
		int daysInPrevMonth = calculateWeekOffset(firstOfMonth);
		m_NumDays = daysInThisMonth + daysInPrevMonth;
		if ((m_NumDays % 7) != 0) {
			m_NumDays = (m_NumDays/7 +1)*7;
		}
		return getStartOfWeek(firstOfMonth);
	}

	static int getDaysInMonth(GregorianCalendar calendar) {
		int month = calendar.get(Calendar.MONTH);
		if ((month == Calendar.SEPTEMBER)||
		    (month == Calendar.APRIL) ||
			  (month == Calendar.JUNE)||(month == Calendar.NOVEMBER)) 
		{
			return 30;
		} else if (month == Calendar.FEBRUARY) {
			// Uses the Gregorian leap-year rule for the calendar's own year.
			if (calendar.isLeapYear(calendar.get(Calendar.YEAR))) {
				return 29;
			} else {	
				return 28;
			}
		} else {
			return 31;
		}
	}
	
	GregorianCalendar getFirstOfMonth(int month) {
		// The month argument is zero-based like Calendar.MONTH, and the year comes from the
		// current start date.
		return new GregorianCalendar(m_StartDate.get(Calendar.YEAR), month, 1);
	}
	
	String getBeginMonthLinkURL() { 
		if ((m_DayPanels != null) && (m_DayPanels.length != 0))
		{
			return "";
		}
		return "";
	}	
	
	String getEndMonthLinkURL() {
		if ((m_DayPanels != null) && (m_DayPanels.length != 0)) 
		{
			return "";
		}
		return "";
	}
	
	private SimpleDateFormat createBackupFormatter(String text) {
		// When no pattern can be guessed, the fallback is a lenient "MM/dd/yy".
		String format = checkFormat(text);
		SimpleDateFormat ret = null;
		if (format == null) {
			ret = new SimpleDateFormat("MM/dd/yy");
		} else {
			ret = new SimpleDateFormat(format);
		}
		ret.setLenient(true);
		return ret;
	}
	/***********************************************************************
	 *  checkFormat() - guesses the date pattern of the incoming date string
	 *  from its separator and the values of its three fields.
	 *
	 *  For example "12.12.12" conforms to the MM.dd.yy pattern, but not
	 *  necessarily to the m_PeriodStart and m_PeriodEnd date range. If the
	 *  guessed pattern gives a date outside that range, or fails to parse,
	 *  the order of days and months is swapped.
	 *
	 *  This is needed since SimpleDateFormat.parse needs to accept dates which
	 *  are out of range, as well as within it.
	 *
	 *  Returns null when the string can't be split into three numbers.
	 ***********************************************************************/                           
                                           
	private String checkFormat (String text) {
		try {
			// Anything after the first space, such as a time, is dropped before the fields are
			// split.
			int space = text.indexOf(' ');
			if (space != -1) {
				text = text.substring(0, space);
				text = text.trim();
			}
			
			boolean slashes    = (text.indexOf('/') != -1);
			boolean dots       = (text.indexOf('.') != -1);
			// '/' wins over '.', and '-' is assumed when neither is present. Both separators must
			// be distinct positions, and a non-numeric field throws and yields null.
			String seperator   = (slashes ? "/" : (dots ? "." : "-"));
			int pos1index  = text.indexOf(seperator);
			int pos2index  = text.lastIndexOf(seperator);
			if ((pos1index == -1) ||
				  (pos2index == -1) ||
					(pos1index >= pos2index))
			{
				return null;
			}
			String pos1str = text.substring(0, pos1index);
			String pos2str = text.substring(pos1index+1, pos2index);
			String pos3str = text.substring(pos2index+1);
			int	pos1       = Integer.parseInt(pos1str);
			int pos2       = Integer.parseInt(pos2str);
			int pos3       = Integer.parseInt(pos3str);
			boolean yearsatend      = true;
			boolean daysbeforemonths = true;
			// Find out if years at end.
			int currentmonth = m_StartDate.get(Calendar.MONTH)+1;
			int currentday = m_StartDate.get(Calendar.DATE);
			int currentyear = m_StartDate.get(Calendar.YEAR);
			String curryear = Integer.toString(currentyear);
			int clen = curryear.length();
			if (clen > 2) {
				curryear = curryear.substring(clen-2);
			}
			// A third field above 31 or longer than two digits places the year at the end;
			// otherwise a long or large first field, or a first field equal to the current
			// two-digit year, places it first. If none of these hold, the year stays at the end.
			if ((pos3 > 31) || (pos3str.length() > 2)) {
				yearsatend = true;
			} else if ((pos1 > 31) || (pos1str.length() > 2)) {
				yearsatend = false;
			} else if (pos1str.equals(curryear)) { // only positions 1 or 3
				yearsatend = false;
			}
			// A field above 12 can only be the day. Remaining ties are settled by comparing the
			// fields with the start date's month and day, the exact-date checks applying only in
			// the one-day grid. Example: "15/03/2024" has a 15 first, so it gets dd/MM/yy before
			// the range test.
			if (yearsatend) {
				if (pos1 > 12) {
					daysbeforemonths = true;
				} else if (pos2 > 12) {
					daysbeforemonths = false;
				} else if ((m_Style == ViewInfo.ONE_DAY) && 
									 (pos1 == currentday) && 
									 (pos2 == currentmonth)) 
				{
					daysbeforemonths = true;
				} else if ((m_Style == ViewInfo.ONE_DAY) &&
								 (pos1 == currentmonth) &&
									(pos2 == currentday)) 
				{
					daysbeforemonths = false;
				} else if ((pos1 == currentmonth) &&
								 (pos2 != currentmonth)) 
				{
					daysbeforemonths = true;
				} else if ((pos2 == currentmonth) &&
								 (pos1 != currentmonth)) 
				{
					daysbeforemonths = false;
				} else if ((pos1 == currentmonth) &&
					         ((pos2 > (pos1+1))||(pos2 < (pos1-1))) )
				{
					// The day is not very near-by the month.
					daysbeforemonths = false;
				} else if ((pos2 == currentmonth) &&
           	 	     ((pos1 > (pos2+1))||(pos1 < (pos2-1))) )
				{
					daysbeforemonths = true;
				}
			} else { // Years at beginning
				if (pos2 > 12) {
					daysbeforemonths = true;
				} else if (pos3 > 12) {
					daysbeforemonths = false;
				} else if ((m_Style == ViewInfo.ONE_DAY) && 
									 (pos2 == currentday) &&
									 (pos3 == currentmonth)) 
				{
					daysbeforemonths = true;
				} else if ((m_Style == ViewInfo.ONE_DAY) &&
								 (pos2 == currentmonth) &&
									(pos3 == currentday)) 
				{
					daysbeforemonths = false;
				} else if ((pos2 == currentmonth) &&
				         (pos3 != currentmonth)) 
				{
					daysbeforemonths = true;
				} else if ((pos3 == currentmonth) &&
							     (pos2 != currentmonth)) 
				{
					daysbeforemonths = false;
				} else if ((pos2 == currentmonth) &&
							 ((pos3 > (pos2+1))||(pos3 < (pos2-1))) )
				{
					// The day is not very near-by the month.
					daysbeforemonths = false;
				} else if ((pos3 == currentmonth) &&
                   ((pos2 > (pos3+1))||(pos2 < (pos3-1))) )
				{
					daysbeforemonths = true;
				}
			}
			String pattern = createFormatString(seperator, yearsatend,
					daysbeforemonths);
			// Final test, parse date in range, if these Entries are in the
			// current view.
			try {
				// A strict parse that fails, or that lands outside the padded period, flips the
				// day/month order once; the flipped pattern is returned without being tested.
				DateFormat parser = new SimpleDateFormat(pattern);
				parser.setLenient(false);
				Date date = parser.parse(text);
				if ((date.before(m_PeriodStart.getTime()) ||
							date.after(m_PeriodEnd.getTime())))
				{
					pattern = createFormatString(seperator, yearsatend,
							!daysbeforemonths);
				}
			} catch (Exception e) {
				pattern = createFormatString(seperator, yearsatend,
						!daysbeforemonths);
			}
			return pattern;
		} catch (Exception e2) {
			return null;
		}   
	}

	Date ISO8601Parse(String text) {
		String xf = "yyyyMMdd";
		try {
			DateFormat parser = new SimpleDateFormat(xf);
			// Returns null instead of throwing, which lets format() fall back to its date
			// formatter.
			parser.setLenient(true);
			return parser.parse(text);
		} catch (Exception eq) {
			return null;
		}
	}
	
	
	static String createFormatString (String seperator, boolean yearsatend, boolean daysbeforemonths) {
		// Example: "/" with year at end and months first gives "MM/dd/yy"; "-" with year first and
		// days first gives "yy-dd-MM".
		StringBuffer desired = new StringBuffer(9);
		if (!yearsatend) {
			desired.append("yy");
			desired.append(seperator);
		}
		if (daysbeforemonths) {
			desired.append("dd");
		} else {
			desired.append("MM");
		}
		desired.append(seperator);
		if (daysbeforemonths) {
			desired.append("MM");
		} else {
			desired.append("dd");
		}
		if (yearsatend) {
			desired.append(seperator);
			desired.append("yy");
		}
		return desired.toString();
	}
}
