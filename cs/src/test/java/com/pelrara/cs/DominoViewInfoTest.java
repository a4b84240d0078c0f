/*
 * Checks ViewInfo as returned by getViewInfo: column design and rows read over HTTP, categories
 * read through the Notes API, and which calls a calendar view or a regular view refuses.
 * positions() turns a page of rows into their outline positions so whole pages can be compared at
 * once. The class rule starts DominoStandIn once for every test here.
 */
package com.pelrara.cs;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * A view read over HTTP with getViewInfo: columns, rows page by page, categories (Notes
 * API) and the calendar check.
 */
public class DominoViewInfoTest
{
	@ClassRule
	public static ExternalResource domino = DominoStandIn.rule();

	/**
	 * Positions are dotted outline numbers, such as "2.1" for the first row under the second
	 * category.
	 */
	private static List<String> positions(RowInfo[] rows)
	{
		List<String> ret = new ArrayList<String>();
		for (RowInfo r : rows)
			ret.add(r.getPositionString());
		return ret;
	}

	@Test
	public void columnsOfTheDesign()
	{
		// A view read over HTTP reports version DOMINO_5PLUS and protocol "http".
		ViewInfo vi = DominoStandIn.jane().getViewInfo("discuss.nsf", "By Category");
		assertNotNull(vi);
		assertEquals(ViewInfo.DOMINO_5PLUS, vi.getVersion());
		assertEquals("http", vi.getProtocol());
		ColumnInfo[] c = vi.getColumnInfo();
		assertEquals(4, c.length);
		assertEquals("Category", c[0].getTitle());
		assertEquals("Date", c[3].getTitle());
		assertEquals(20, c[0].getWidthPercentage());
		assertEquals(50, c[1].getWidthPercentage());
		assertTrue(c[0].isCategory());
		assertTrue(c[0].isShowTwistie());
		assertFalse(c[1].isCategory());
	}

	@Test
	public void rowsPageByPage()
	{
		ViewInfo vi = DominoStandIn.jane().getViewInfo("discuss.nsf", "By Category");
		// getRowInfo(start, count) gives at most count rows from the start position on; a category
		// row has an empty UNID and a twistie, a document row has one value per column and an
		// indent level.
		RowInfo[] page1 = vi.getRowInfo("1", 3);
		assertEquals(Arrays.asList("1", "1.1", "2"), positions(page1));
		assertEquals("Facilities", page1[0].getValues()[0]);
		assertTrue(page1[0].useTwistie());
		assertEquals("", page1[0].getUNID());
		assertEquals("D15C0000000000000000000000001005", page1[1].getUNID());
		assertEquals("Office move", page1[1].getValues()[1]);
		assertEquals("CN=John Smith/O=Acme", page1[1].getValues()[2]);
		assertEquals("11/20/2023", page1[1].getValues()[3]);
		assertEquals(1, page1[1].getIndentLevel());

		// The next page starts at the last row shown (Start is inclusive).
		RowInfo[] page2 = vi.getRowInfo("2", 3);
		assertEquals(Arrays.asList("2", "2.1", "2.2"), positions(page2));
		assertEquals("Welcome to the team", page2[1].getValues()[1]);
		// A page may cross a category boundary: starting at "2.2", three rows reach into the third
		// category.
		RowInfo[] page3 = vi.getRowInfo("2.2", 3);
		assertEquals(Arrays.asList("2.2", "3", "3.1"), positions(page3));
		// A count above what remains gives only the remaining rows, two here.
		RowInfo[] rest = vi.getRowInfo("3.1", 30);
		assertEquals(Arrays.asList("3.1", "3.2"), positions(rest));

		// a read past the end returned the previous rows.
		assertNull(vi.getRowInfo("9", 3));
	}

	@Test
	public void flatViewRows()
	{
		ViewInfo vi = DominoStandIn.john().getViewInfo("discuss.nsf", "All Documents");
		RowInfo[] rows = vi.getRowInfo("1", 10);
		assertEquals(Arrays.asList("1", "2", "3", "4", "5"), positions(rows));
		assertEquals(Arrays.asList("11/20/2023", "Office move", "CN=John Smith/O=Acme"), Arrays.asList(rows[0].getValues()));
		assertEquals(Arrays.asList("03/07/2024", "Release plan", "CN=Jane Doe/O=Acme"), Arrays.asList(rows[4].getValues()));
	}

	@Test
	public void categoriesThroughTheNotesApi()
	{
		ViewInfo vi = DominoStandIn.jane().getViewInfo("discuss.nsf", "By Category");
		// Categories come back in view order; a view with no category column gives null.
		assertArrayEquals(new String[] {"Facilities", "General", "Projects"}, vi.getViewCategories());
		assertNull("not categorized", DominoStandIn.jane().getViewInfo("discuss.nsf", "All Documents").getViewCategories());
	}

	@Test
	public void numericCategories()
	{
		// a number category threw ClassCastException to the caller.
		ViewInfo vi = DominoStandIn.jane().getViewInfo("discuss.nsf", "Archive\\By Year");
		// Number categories come back as their text, as "2023".
		assertArrayEquals(new String[] {"2023", "2024"}, vi.getViewCategories());
		// a date in the today/time format is the stored one, not the current time
		vi = DominoStandIn.jane().getViewInfo("calendar50.nsf", "By Start");
		// A category with no value comes back as an empty string; a date keeps its stored date and
		// time.
		assertArrayEquals(new String[] {"", "03/12/2024 10:15:00 AM"}, vi.getViewCategories());
	}

	@Test
	public void calendarCheck()
	{
		DominoOnlyService s = DominoStandIn.jane();
		// isCalendarView returns an int, 1 for a calendar view and 0 otherwise.
		assertEquals(0, s.getViewInfo("discuss.nsf", "By Category").isCalendarView());
		assertEquals(0, s.getViewInfo("calendar.nsf", "All Entries").isCalendarView());
		assertEquals(1, s.getViewInfo("calendar.nsf", "Calendar").isCalendarView());
		// Each reading style is refused on the other kind of view: rows of a calendar view and
		// calendar days of a regular view both give null.
		assertNull("rows of a calendar view are refused", s.getViewInfo("calendar.nsf", "Calendar").getRowInfo("1", 10));
		assertNull("calendar days of a regular view are refused",
			s.getViewInfo("calendar.nsf", "All Entries").getCalendarDayInfo("2024-03-11", ViewInfo.ONE_WEEK));
	}
}
