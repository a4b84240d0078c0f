package com.pelrara.cs;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

import com.pelrara.stubs.domino.NotesObjects;

/**
 * Calendar day panels, over HTTP (version 5) and through the Notes API (a database whose
 * ?ReadDesign announces Release 5.0.2, version 1).
 */
public class DominoCalendarTest
{
	@ClassRule
	public static ExternalResource domino = DominoStandIn.rule();

	/** "yyyy-MM-dd: summary (icon)" of each entry. */
	private static List<String> entries(CalendarDayInfo[] days)
	{
		List<String> ret = new ArrayList<String>();
		for (CalendarDayInfo d : days)
			for (EntryInfo e : d.getEntryInfo())
				ret.add(d.getISODate() + ": " + e.getSummary() + " (" + e.getIconName() + ")");
		return ret;
	}

	@Test
	public void oneDay()
	{
		ViewInfo vi = DominoStandIn.jane().getViewInfo("calendar.nsf", "Calendar");
		CalendarDayInfo[] days = vi.getCalendarDayInfo("2024-03-11", ViewInfo.ONE_DAY);
		assertEquals(1, days.length);
		assertEquals("2024-03-11", days[0].getISODate());
		assertEquals(List.of("2024-03-11: 09:00 AM Staff meeting (vwicn158.gif)"), entries(days));
		assertEquals("CA1E0000000000000000000000002001", days[0].getEntryInfo()[0].getUNID());
	}

	@Test
	public void oneWeekFromMonday()
	{
		ViewInfo vi = DominoStandIn.jane().getViewInfo("calendar.nsf", "Calendar");
		CalendarDayInfo[] days = vi.getCalendarDayInfo("2024-03-13", ViewInfo.ONE_WEEK);
		assertEquals(7, days.length);
		assertEquals("2024-03-11", days[0].getISODate());
		assertEquals("2024-03-17", days[6].getISODate());
		assertEquals(List.of(
			"2024-03-11: 09:00 AM Staff meeting (vwicn158.gif)",
			"2024-03-13: Company anniversary (vwicn063.gif)",
			"2024-03-13: 02:00 PM Design review (vwicn158.gif)",
			"2024-03-15: Release day (vwicn009.gif)"), entries(days));
	}

	@Test
	public void oneMonthInWholeWeeks()
	{
		ViewInfo vi = DominoStandIn.jane().getViewInfo("calendar.nsf", "Calendar");
		CalendarDayInfo[] days = vi.getCalendarDayInfo("2024-03-01", ViewInfo.ONE_MONTH);
		assertEquals(35, days.length);
		assertEquals("2024-02-26", days[0].getISODate());
		assertEquals("2024-03-31", days[34].getISODate());
		// Month panels are abbreviated: timed entries show the time only.
		assertEquals(List.of(
			"2024-03-11: 09:00 AM  (vwicn158.gif)",
			"2024-03-13: Company anniversary (vwicn063.gif)",
			"2024-03-13: 02:00 PM  (vwicn158.gif)",
			"2024-03-15: Release day (vwicn009.gif)",
			"2024-03-28: Quarter close (vwicn010.gif)"), entries(days));
		// The same ViewInfo answers the next month too.
		assertEquals(List.of("2024-04-02: 11:00 AM  (vwicn158.gif)"), entries(vi.getCalendarDayInfo("2024-04-01", ViewInfo.ONE_MONTH)));
	}

	@Test
	public void calendarAfterColumnInfo()
	{
		// after getColumnInfo() the calendar read had no column data (no entries).
		ViewInfo vi = DominoStandIn.jane().getViewInfo("calendar.nsf", "Calendar");
		assertEquals(5, vi.getColumnInfo().length); // the type is not known yet
		assertEquals(4, entries(vi.getCalendarDayInfo("2024-03-13", ViewInfo.ONE_WEEK)).size());
	}

	@Test
	public void quickPlaceCalendar()
	{
		// a QuickPlace calendar is read without preformat: its entries keep their icon and time.
		ViewInfo vi = DominoStandIn.jane().getViewInfo("QuickPlace/teamroom/Main.nsf", "h_Calendar");
		assertEquals(List.of("2024-03-18: 01:00 PM Kick-off (vwicn158.gif)"), entries(vi.getCalendarDayInfo("2024-03-18", ViewInfo.ONE_DAY)));
	}

	@Test
	public void releaseFiveZeroCalendarsComeThroughTheNotesApi()
	{
		DominoOnlyService s = DominoStandIn.jane();
		ViewInfo vi = s.getViewInfo("calendar50.nsf", "Calendar");
		assertEquals(1, vi.getVersion());
		assertEquals(1, vi.isCalendarView());
		int sessions = NotesObjects.openSessions();
		List<String> week = List.of(
			"2024-03-12: 10:15 AM Budget talk (vwicn158.gif)",
			"2024-03-14: Founders day (vwicn063.gif)");
		assertEquals(week, entries(vi.getCalendarDayInfo("2024-03-11", ViewInfo.ONE_WEEK)));
		// the navigator's own session was never recycled.
		assertEquals(sessions, NotesObjects.openSessions());
		// the second call used the released navigator (null).
		CalendarDayInfo[] again = vi.getCalendarDayInfo("2024-03-11", ViewInfo.ONE_WEEK);
		assertNotNull(again);
		assertEquals(week, entries(again));
		assertEquals(List.of("2024-03-12: 10:15 AM Budget talk (vwicn158.gif)"), entries(vi.getCalendarDayInfo("2024-03-12", ViewInfo.ONE_DAY)));
		s.cleanup();
	}

	@Test
	public void startInTodayTimeFormatWithoutAnEndColumn()
	{
		// the start column showed the current time, and a row without an end column ended the layout.
		ViewInfo vi = DominoStandIn.jane().getViewInfo("calendar50.nsf", "Meetings");
		assertEquals(List.of(
			"2024-03-12: 10:15 AM  (vwicn158.gif)",
			"2024-03-14: Anniversary (vwicn063.gif)"), entries(vi.getCalendarDayInfo("2024-03-11", ViewInfo.ONE_WEEK)));
	}

	@Test
	public void emptyReleaseFiveZeroCalendar()
	{
		// an empty view ended in a NullPointerException (null) instead of empty days.
		ViewInfo vi = DominoStandIn.jane().getViewInfo("calendar50.nsf", "Holidays");
		CalendarDayInfo[] days = vi.getCalendarDayInfo("2024-03-11", ViewInfo.ONE_WEEK);
		assertNotNull(days);
		assertEquals(7, days.length);
		assertEquals(List.of(), entries(days));
	}
}
