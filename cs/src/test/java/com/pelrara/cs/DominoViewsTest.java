/*
 * Checks the two ways DominoOnlyService lists the views of a database: through the Notes API,
 * mapping names to aliases with flags that add hidden and calendar views, and from the HTTP
 * outline, mapping names to UNIDs and taking in folders. The class rule starts DominoStandIn once
 * for every test here.
 */
package com.pelrara.cs;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The views of a database, through the Notes API (with aliases) and from the HTTP outline.
 */
public class DominoViewsTest
{
	@ClassRule
	public static ExternalResource domino = DominoStandIn.rule();

	@Test
	public void viewsWithAliasesLeaveOutHiddenPrivateAndCalendarViews()
	{
		DominoOnlyService s = DominoStandIn.jane();
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("By Category", "ByCategory");
		// A view with several aliases has them joined by "|" with a trailing "|"; a single alias
		// stands alone.
		expected.put("All Documents", "AllDocs|($All)|");
		expected.put("Archive\\By Year", "ByYear");
		assertEquals(expected, s.getDatabaseViewsWithAliases("discuss.nsf", false, false));
		expected.put("(Lookup)", "");
		// The second argument adds hidden views, such as "(Lookup)", whose alias is empty.
		assertEquals(expected, s.getDatabaseViewsWithAliases("discuss.nsf", true, false));

		Map<String, String> cal = new HashMap<String, String>();
		cal.put("All Entries", "All");
		assertEquals(cal, s.getDatabaseViewsWithAliases("calendar.nsf", false, false));
		cal.put("Calendar", "($Calendar)|Cal|");
		// The third argument adds calendar views; without it only "All Entries" is listed.
		assertEquals(cal, s.getDatabaseViewsWithAliases("calendar.nsf", false, true));
		s.cleanup();
	}

	@Test
	public void databaseViewsFromTheOutlineWithFolders()
	{
		DominoOnlyService s = DominoStandIn.jane();
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("By Category", "D15C0000000000000000000000000101");
		expected.put("All Documents", "D15C0000000000000000000000000102");
		expected.put("Archive\\By Year", "D15C0000000000000000000000000103");
		// These names map to UNIDs, and the folder view keeps its backslash name.
		assertEquals(expected, s.getDatabaseViews("discuss.nsf"));

		Map<String, String> qp = new HashMap<String, String>();
		qp.put("h_Toc", "0A000000000000000000000000000101");
		qp.put("h_Folder1", "0A000000000000000000000000000102");
		qp.put("h_Members", "0A000000000000000000000000000103");
		qp.put("h_Calendar", "0A000000000000000000000000000104");
		assertEquals(qp, s.getDatabaseViews("QuickPlace/teamroom/Main.nsf"));
		// The assertion after cleanup() gets the same map, so the outline is read anew rather than
		// lost.
		s.cleanup();
		// a cleaned-up service reads the outline again
		assertEquals(qp, s.getDatabaseViews("QuickPlace/teamroom/Main.nsf"));
	}
}
