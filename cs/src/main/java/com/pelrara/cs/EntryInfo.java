/*
 * Holds one view entry: its start time, its raw column values, and the icon id, summary text and
 * alternate text that init derives from them. setTimed and setAbbreviated must be called before
 * init, because init reads both flags to choose how the text is assembled.
 */
package com.pelrara.cs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class EntryInfo
{
	// CONSTRUCTOR

	EntryInfo(Date startTime, SimpleDateFormat linkFormatter)
	{
		m_LinkFormatter = linkFormatter;
		// The Date is copied into a new GregorianCalendar, so the entry does not share the
		// caller's object.
		m_StartTime = new GregorianCalendar();
		m_StartTime.setTime(startTime);
	}
	/**
	 * This constructor sets no formatter, so getStartTime throws NullPointerException on objects
	 * built with it; the clone keeps later changes to the caller's calendar out of this entry.
	 */
	EntryInfo(Calendar startTime, boolean ok) {
		m_StartTime = (Calendar)startTime.clone();
	}
	

	void setDocID(String docid)
	{
		m_DocID = docid;
	}
	
	public String getUNID()
	{
		return m_DocID;
	}

	String getStartTime()
	{
		return m_LinkFormatter.format(m_StartTime.getTime());
	}

	void setTimed(boolean timed)
	{
		m_Timed = timed;
	}

	boolean isTimed()
	{
		return m_Timed;
	}

	void setAbbreviated(boolean abbreviate)
	{
		m_Abbreviated = abbreviate;
	}

	boolean getAbbreviated()
	{
		return m_Abbreviated;
	}

	/**
	 * Returns the stored calendar itself, so changes made by the caller alter this entry's start
	 * time.
	 */
	Calendar getCalendar()
	{
		return m_StartTime;
	}
	
	//
	// Initializes the object's data members based on the contents of 'values'.
	//
	// The data members set are:
	//   m_RawValues - the raw column values
	//   m_IconID    - numeric icon identifier String( "000" to "999" ) or "trn"
	//   m_RowText   - summary text of the entry
	//   m_AltText   - alternate text of the entry
	//

	void init(int dominoVersion, ColumnInfo[] columnInfo, String[] values)
	{
		// Any exception, for example from a columnInfo array shorter than values, ends init
		// silently and keeps whatever fields were already set.
		try
		{
			m_RawValues = values;
			if (null == values)
				return;
			
			StringBuffer rowbuf = new StringBuffer();
			StringBuffer alt = new StringBuffer();
			String str = null;

			// values[0] is never read here, and column col maps to values[col + 1]. Until an icon
			// column is found, non-icon values are skipped, and the icon value never enters the
			// text. For a timed entry with values [x, "42", "9:00", "c", "d", "Lunch"] and the
			// icon in values[1], the icon becomes "042", the row text "9:00 Lunch" and the alt
			// text "9:00 c d Lunch ". When abbreviated, the row text is just "9:00 ".
			int max = values.length;
			int maxcol = max - 1;
			for (int col = 0; col < maxcol; col++)
			{
				str = values[col + 1];
				if (null == str)
					continue;

				if (null == m_IconID)
				{
					boolean check = false;
					if (dominoVersion == 1)
						check = (col == 0);
					else
						check = columnInfo[col + 1].isIcon();

					if (check)
					{
						m_IconID = makeIconString(str);
					}
				}
				else if (m_Timed) // Timed entries processed differently.
				{
					if (col == 1)
					{
						rowbuf.append(str);
						rowbuf.append(" ");
					}
					else if(col == 4  && !m_Abbreviated)
					{
						rowbuf.append(str);
					}
					if(col > 0)
					{
						alt.append(str);
						alt.append(" ");
					}
				}
			}

			// For ViewInfo.DOMINO_46 the text comes from fixed positions instead: values[1] as alt
			// text when it is non-empty, and values[3] as the summary.
			if (dominoVersion == ViewInfo.DOMINO_46)
			{
				String meetingTime = values[1];
				if (!meetingTime.equals(""))
					m_AltText = meetingTime;
				m_RowText = values[3];

			}
			else if (m_Timed)
			{
				m_RowText = rowbuf.toString();
				m_AltText = alt.toString();
			}
			else
			{
				// Untimed entries with more than five values take values[5] as the summary.
				// Otherwise the icon id picks a fixed label, such as "Meeting" for "158" or "To
				// Do" for any unlisted id, and the summary stays null when no icon was found.
				if (max > 5)
					m_RowText = values[5];
				else
				if (null != m_IconID)
					if (m_RowText == null)
						if (m_IconID.equals("158"))
							m_RowText = "Meeting";
						else
						if (m_IconID.equals("009") || m_IconID.equals("010") || m_IconID.equals("160"))
							m_RowText = "Event";
						else
						if (m_IconID.equals("063"))
							m_RowText = "Anniversary";
						else
							m_RowText = "To Do";
			}
		}
		catch(Exception e)
		{}
	}

	public String getIconName()
	{
		// A missing icon id yields "vwicnnull.gif", because StringBuffer appends null as text;
		// "042" yields "vwicn042.gif".
		StringBuffer sb = new StringBuffer("vwicn");
		sb.append(m_IconID);
		sb.append(".gif");

		return sb.toString();
	}
	
	public String[] getValues()
	{
		return m_RawValues;
	}
	
	public String getSummary()
	{
		return m_RowText;
	}

	public String getAlt()
	{
		return m_AltText;
	}
	
	// Make sure that the icon string is 3 digits and return the result.
	//
	private String makeIconString(String data)
	{
		String s;

		// Pads one- and two-digit ids with zeros, so "7" becomes "007"; "000", "999", an empty
		// string and anything longer than three characters map to "trn".
		if (data.length() == 3)
		{
			if (data.equals("000") || data.equals("999"))
				s = "trn"; // transparent icon
			else
				s = data;
		}
		else
		if(data.length() == 2)
			s = (new StringBuffer("0")).append(data).toString();
		else
		if(data.length() == 1)
			s = (new StringBuffer("00")).append(data).toString();
		else
			s = "trn";

		return s;
	}
	
	private Calendar m_StartTime;
	private boolean m_Timed;
	private boolean m_Abbreviated;
	private String[] m_RawValues;
	private String m_RowText;
	private String m_AltText;
	private String m_IconID;
	private String m_MenuID;
	private String m_DocID;
	private SimpleDateFormat m_LinkFormatter;
}
