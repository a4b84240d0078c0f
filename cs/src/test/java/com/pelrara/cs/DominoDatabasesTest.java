/*
 * Checks the database listings of DominoOnlyService, read through the Notes API session: lists by
 * template name, folder browsing, QuickPlace databases and their component trees, and a session
 * opened from an LTPA token. The class rule starts DominoStandIn once for every test here. Each
 * test gets its service from a DominoStandIn helper and ends with cleanup().
 */
package com.pelrara.cs;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * Database lists through the Notes API stand-in (DominoOnlyService over SessionHelper).
 */
public class DominoDatabasesTest
{
	@ClassRule
	public static ExternalResource domino = DominoStandIn.rule();

	@Test
	public void completeDatabasesByTemplateMatchTheNextReleaseToo()
	{
		DominoOnlyService s = DominoStandIn.jane();
		// Each entry is "path|title", where the expected paths join folder and file with "&"
		// instead of a slash, as in "mail&jdoe.nsf".
		String[] dbs = s.getCompleteDatabases("StdR50Mail");
		assertArrayEquals(new String[] {"mail&jdoe.nsf|Jane Doe", "mail&jsmith.nsf|John Smith"}, dbs);
		assertArrayEquals(new String[] {"discuss.nsf|Team Discussion"}, s.getCompleteDatabases("StdR50Disc"));
		// An empty template name lists all ten databases, while an unknown template gives null
		// rather than an empty array.
		assertEquals(10, s.getCompleteDatabases("").length);
		assertNull(s.getCompleteDatabases("NoSuchTemplate"));
		s.cleanup();
	}

	@Test
	public void databasesBrowseFoldersAndTitles()
	{
		DominoOnlyService s = DominoStandIn.jane();
		Map<String, String> top = new HashMap<String, String>();
		top.put("Team Discussion", "discuss.nsf");
		top.put("Team Calendar", "calendar.nsf");
		top.put("Old Calendar", "calendar50.nsf");
		top.put("Discussion Template", "discuss6.ntf");
		top.put("mail", "mail");
		top.put("QuickPlace", "QuickPlace");
		// The result maps each title to its file name; a folder maps its own name to itself, as
		// "mail" and "QuickPlace" do here.
		assertEquals(top, s.getDatabases(null, ""));

		Map<String, String> qp = new HashMap<String, String>();
		qp.put("teamroom", "teamroom");
		qp.put("sales", "sales");
		qp.put("AreaTypes", "AreaTypes");
		// The lower-case folder name still finds the QuickPlace folder; both template arguments,
		// null and "", give unfiltered listings.
		assertEquals(qp, s.getDatabases("", "quickplace"));

		Map<String, String> mail = new HashMap<String, String>();
		mail.put("Jane Doe", "jdoe.nsf");
		// A template and a folder together narrow the listing to the one mail file built from
		// StdR6Mail.
		assertEquals(mail, s.getDatabases("StdR6Mail", "mail"));
		// "calendar" is no folder, only the start of two file names
		assertEquals(new HashMap<String, String>(), s.getDatabases(null, "calendar"));
		s.cleanup();
	}

	@Test
	public void quickPlacesLeaveOutAreaTypes()
	{
		DominoOnlyService s = DominoStandIn.john();
		// AreaTypes is listed as a folder entry by getDatabases but is left out here, leaving only
		// the two places.
		assertArrayEquals(new String[] {"teamroom", "sales"}, s.getQuickPlaceDatabases());
		s.cleanup();
	}

	@Test
	public void quickPlaceComponentsWithFolderPagesAndSubRoom()
	{
		DominoOnlyService s = DominoStandIn.jane();
		// Each line is "title|UNID" and the array ends with an "END" marker; the sub-room's pages
		// come after the folder pages.
		String[] c = s.getQuickPlaceComponents("QuickPlace/teamroom");
		assertEquals(Arrays.asList(
			"Welcome|0A000000000000000000000000004001",
			"Documents|0A000000000000000000000000004002",
			"Meeting notes|0A000000000000000000000000004005",
			"Specification|0A000000000000000000000000004006",
			"Project plan|0B000000000000000000000000005001",
			"Risks|0B000000000000000000000000005002",
			"END"), Arrays.asList(c));
		s.cleanup();
	}

	@Test
	public void completeQuickPlaceComponentsAsOneTree()
	{
		DominoOnlyService s = DominoStandIn.john();
		String folder = "folder?0A000000000000000000000000004002|Documents";
		String room = "database?PageLibrary0001.nsf|Project Room";
		// Every entry ends with "%;", and a child entry is written as its parent entry, "%&", then
		// the child, so the folder and the room each appear once alone and once before each of
		// their pages.
		assertEquals("page?0A000000000000000000000000004001|Welcome%;"
			+ folder + "%;"
			+ folder + "%&page?0A000000000000000000000000004005|Meeting notes%;"
			+ folder + "%&page?0A000000000000000000000000004006|Specification%;"
			+ room + "%;"
			+ room + "%&page?0B000000000000000000000000005001|Project plan%;"
			+ room + "%&page?0B000000000000000000000000005002|Risks%;",
			s.getCompleteQuickPlaceComponents("QuickPlace/teamroom"));
		// ann() gets only the one page of the sales place.
		assertEquals("page?0C000000000000000000000000006001|Price list%;", DominoStandIn.ann().getCompleteQuickPlaceComponents("QuickPlace/sales"));
		s.cleanup();
	}

	@Test
	public void ltpaTokenOpensTheSameSession()
	{
		// The credentials carry only the token, yet a session opens and gives the same place list
		// as john().
		DominoOnlyService s = DominoStandIn.service(DominoStandIn.tokenCred("LTPA-jsmith-0001"));
		assertNotNull(s.getSessionObject());
		assertArrayEquals(new String[] {"teamroom", "sales"}, s.getQuickPlaceDatabases());
		s.cleanup();
	}
}
