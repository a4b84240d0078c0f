package com.pelrara.cs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * <p>A class CalendarDayInfo that represents one day of calendar data - or one "day panel" of the grid</p>
 */
public class CalendarDayInfo { 

	private Vector      m_Entries       = null;
	private EntryInfo[] m_EntriesArray = null;
	private Calendar    m_startDate; 
	private String    	m_startDateString;
	private SimpleDateFormat m_LinkFormatter;
	private GregorianCalendar m_Today = null;

	/**
	 * Constructor CalendarDayInfo object
	 * @param startDate the date of this day
	 * @param linkFormatter formatter for the ISO date string
	 */
	CalendarDayInfo (Calendar startDate, 
			SimpleDateFormat linkFormatter) {
		m_Entries = new Vector<>();
		setDate(startDate);
		m_LinkFormatter = linkFormatter;
		// The ISO string is fixed here; a later setDate does not update it.
		m_startDateString = m_LinkFormatter.format(startDate.getTime());
	}

	public final EntryInfo[] getEntryInfo() {
		// Built once on the first call and cached, so entries added afterwards are not returned.
		if (m_EntriesArray == null) {
			int size = m_Entries.size();
			m_EntriesArray = new EntryInfo[size];
			m_EntriesArray = (EntryInfo[]) m_Entries.toArray(m_EntriesArray);
		}
		return m_EntriesArray;    
	}

	/**
	 * Returns this day's ISO date.
	 * @return this day's ISO date string represented in the format 
	 *   yyyy-MM-dd
	 */
	public final String getISODate () {
		return m_startDateString;
	}

	void setDate(Calendar tdate) { 
		// Cloned so the caller can keep advancing its calendar, as the panel loop does, without
		// moving this day.
		m_startDate = (Calendar) tdate.clone();
	}

	/**
	 * Returns this day's Calendar.
	 */
	public final Calendar getDate() {
		return m_startDate;
	}

	void addAppointment(EntryInfo appt) {
		if (appt == null) { return; }
		m_Entries.addElement(appt);
	}

	/**
	 * Returns the date string for the date before this date, or for grids
	 * of 2 and 14 days the date that many days before this date
	 * 
	 * @return the date string, formatted in the format yyyy-MM-dd
	 */
	public String getPreviousISODate (int grid) {
		Calendar thisDay = (Calendar)getDate().clone();	
		if ((grid == ViewInfo.TWO_DAYS) || (grid == ViewInfo.TWO_WEEKS)) {
			// Grids of 2 and 14 step back a whole grid; every other grid steps back one day.
			thisDay.add(Calendar.DATE, (0 - grid));
		} else {
			thisDay.add(Calendar.DATE, -1);
		}
		return m_LinkFormatter.format(thisDay.getTime());
	}

	/**
	 * Returns the date string for the date after this date 
	 * 
	 * @return the date string, formatted in the format yyyy-MM-dd
	 */
	public String getNextISODate (int grid) {
		Calendar thisDay = (Calendar)getDate().clone();
		thisDay.add(Calendar.DATE, 1);
		return m_LinkFormatter.format(thisDay.getTime());
	}

	public boolean isToday () { 
		// Calendar.equals compares the exact time and calendar settings, so this holds only while
		// the panel date is at midnight like today's.
		return getDate().equals(getToday());
	}

	public boolean isInTodaysMonth() {
		// Compares the month only, so the same month of another year also counts.
		return getToday().get(Calendar.MONTH) == (getDate().get(Calendar.MONTH));
	}
	
	private Calendar getToday() {
		if (m_Today == null) {
			// Reduced to midnight and computed once per panel, so a panel kept past midnight still
			// sees the old day.
			m_Today = new GregorianCalendar();
			m_Today = new GregorianCalendar( m_Today.get( Calendar.YEAR), 
						   m_Today.get( Calendar.MONTH), 
						   m_Today.get( Calendar.DATE));
		}
		return m_Today;
	}
}
