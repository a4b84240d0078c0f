/*
 * Turns one calendar view entry into an array of display strings plus the entry's universal ID.
 * The constructor stores per-column settings (ColumnInfo objects indexed like the entry's column
 * values), then reads the entry once and recycles it. Each value is converted by its runtime type,
 * with formatting driven by its column's ColumnInfo. Failures are logged, leaving partial results
 * and an empty ID.
 */
package com.pelrara.cs;

import java.util.Vector;

import lotus.domino.DateTime;
import lotus.domino.NotesException;
import lotus.domino.ViewEntry;

class CalendarRow
{
	/**
	 * Per-column ColumnInfo settings, indexed by the same position as the entry's raw column
	 * values; every lookup below casts elements to ColumnInfo.
	 */
	private Vector	columnData = null;

	private String 	unid = "";
	private String[] 	columnValues;				// a list of the column values

	CalendarRow(ViewEntry ve, Vector colData)
	{
		columnData = colData;
		init(ve);
	}

	String[] getColumnValues()
	{
		return(columnValues);
	}
	
	String getDocID(){
		return unid;
	}

	private void init(ViewEntry ve) {
		try		{
			initColumnValues(ve);
			unid = ve.getUniversalID();
			if (unid == null) unid = "";
			
			// Recycling frees the entry's backend handle; it runs only when reading succeeded.
			ve.recycle();
		}
		catch (NotesException ne)		{
			cslog.info("NotesException! " + ne.id + " " + ne.text);
		}
		catch(Exception e) {
			cslog.info("Exception! (CalendarRow.init): " + e.getMessage());
		}
				
	}
	
	private void initColumnValues(ViewEntry ve) {
		Vector		vt = null;
		int 		len = 0;
		String	value = null;
		Object	itemObject = null;
		Object	temp = null;
		DateTime 	dateTime = null;
		try {
			vt = ve.getColumnValues();
			if (vt == null) return;
			len = vt.size();
			// Sized to all columns, so when columns are hidden the trailing slots past the last
			// visible value stay null.
			columnValues = new String[len];

			int columnValuesIndex = 0;
			for (int i = 0; i < len; i++)
			{
				// Hidden columns are skipped without advancing columnValuesIndex, so visible
				// values stay contiguous.
				if(isColumnHidden(i))
					continue;
				itemObject = vt.elementAt(i);
				if (itemObject == null) value = "";
				else if (itemObject instanceof String) {
					value = (String)itemObject;
					if (value.length() == 0 && isColumnIcon(i)) value = "trn";
				}
				else if (itemObject instanceof Double){
					value = (((Double) itemObject).toString());
					if (isColumnIcon(i)) {
						// Icon numbers become a zero-padded three-digit code: 5.0 gives "5" then
						// "005"; 0.0 gives "000", which maps to "trn" like an empty icon string.
						value = value.substring(0,value.indexOf('.'));
						if (value.length() == 1)
							value = "00" + value;
						else if (value.length() == 2)
							value = "0" + value;
						if (value.equals("000"))
							value = "trn";
					} else {
						value = formatNotesNumber(i,(Double) (itemObject));
					}
				}
				else if (itemObject instanceof DateTime)
				{
					// The first column shows only the date; other date columns follow their
					// dateformat.
					if (i==0)
						value = ((DateTime)itemObject).getDateOnly();
					else
						value = formatNotesDate(i,(DateTime)itemObject);
				}
				else if (itemObject instanceof Vector)
				{
					// Only the first value of a multi-value column is shown; an empty one
					// shows as "".
					temp = ((Vector)itemObject).isEmpty() ? "" : ((Vector)itemObject).elementAt(0);
					if (temp instanceof DateTime)
					{
						dateTime = (DateTime) temp;
						if (i == 0)
							value = dateTime.getDateOnly();
						else
							value = dateTime.getDateOnly() + " " + dateTime.getTimeOnly();
					}
					else if (temp instanceof String)
						value = (String) temp;
					else {
						// Other vectors print whole with brackets blanked, e.g. [1.0, 2.0] becomes
						// " 1.0, 2.0 ".
						value = ((Vector) itemObject).toString();
						value = value.replace('[',' ');
						value = value.replace(']',' ');
					}
				}
				else
					value = itemObject.getClass().getName();
				columnValues[columnValuesIndex++] = value;
			}
		}
		catch (NotesException ne)
		{
			cslog.info("NotesException! " + ne.id + " " + ne.text);
		}
		catch(Exception e) {
			cslog.info("Exception! (NotesRow.getColumnValues): " + e.getMessage());
		}

	}

	private String formatNotesDate(int dateColumnIndex, DateTime date) {
		ColumnInfo ci = (ColumnInfo) columnData.elementAt(dateColumnIndex);
		String value = "";
		int format;
		try{
			format = ci.dateformat;

			if (format == 0) {
				value = date.getDateOnly();
			} else 	if (format == 2)	{
				value = date.getDateOnly() + " " + date.getTimeOnly();
			} else if (format == 1) {
				value = date.getTimeOnly();
				// Time-only drops the seconds: "10:30:45 AM" is cut from the last colon through
				// two digits, giving "10:30 AM".
				int colon = value.lastIndexOf(':');
				if (colon != -1) {
					value = value.substring(0,colon) +
					value.substring(colon + 3);
				}
			} else if (format == 3) {
				value = date.getDateOnly() + " " + date.getTimeOnly();
			} else {
				value = date.toString();
			}
		} catch (NotesException ne) {
			cslog.info("NotesException! " + ne.id + " " + ne.text);
		} catch(Exception e) {
			cslog.info("Exception! (CalendarRow.formatNotesDate): " + e.getMessage());
		}
		return value;
	}
	

	private String formatNotesNumber(int numberColumnIndex, Double number)
	// given a double value from the data row, the value is formatted according
	// to the col flags and returned as a fixed string
	{
		ColumnInfo	ci = (ColumnInfo) columnData.elementAt(numberColumnIndex);
		String 		value;
		int			digits = ci.numberdigits;
		value = number.toString();
		// Zero digits truncates at the decimal point: 12.75 gives "12"; otherwise the
		// Double.toString text is returned unrounded.
		if (digits == 0) {
			value = value.substring(0,value.indexOf('.'));
		}
		return(value);
	}
	
	private boolean isColumnIcon(int columnIndex) {
		ColumnInfo ci = (ColumnInfo) columnData.elementAt(columnIndex);
		return(ci.icon);
	}
	
	private boolean isColumnHidden(int columnIndex) {
		ColumnInfo ci = (ColumnInfo) columnData.elementAt(columnIndex);
		return(ci.hidden);
	}
}
