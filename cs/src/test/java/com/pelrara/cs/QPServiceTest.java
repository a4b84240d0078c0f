package com.pelrara.cs;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * QuickPlace jobs (jobs.md §9) through CSFactory.getService(cred, QUICKPLACE_SERVICE, ...) on the
 * QuickPlace part of the Domino HTTP stand-in; each test starts from the data set.
 */
public class QPServiceTest
{
	/** Each test starts from the data set. */
	@Rule
	public ExternalResource domino = DominoStandIn.rule();

	/**
	 * John's service, built with a null address like the other helpers here, unlike the explicit
	 * address that serverNotAnswering passes.
	 */
	static QPService john()
	{
		return DominoStandIn.qp(DominoStandIn.cred("CN=John Smith/O=Acme", "jsmith", "secret"), null);
	}

	/**
	 * Ann's service; sales is her only place, so her search in placesOfAMemberAndSearch finds no
	 * hits.
	 */
	static QPService ann()
	{
		return DominoStandIn.qp(DominoStandIn.cred("CN=Ann Lee/O=Acme", "alee", "secret"), null);
	}

	/** "type title source url" of each entry of each room, rooms sorted. */
	static List<String> toc(Map<?, ?> rooms)
	{
		// Rooms go through a TreeSet so the map's own order cannot change the result; their keys
		// must be mutually comparable, as the String room paths are. Each room gives a "room:"
		// header, then one line per entry in Vector order, e.g. "2 Folder Documents h_Folder1
		// /QuickPlace/teamroom/h_Toc/h_Folder1?OpenDocument". Any element that is not a TocEntry
		// fails the cast.
		List<String> ret = new ArrayList<String>();
		for (Object room : new TreeSet<Object>(rooms.keySet()))
		{
			ret.add(room + ":");
			for (Object o : (Vector<?>)rooms.get(room))
			{
				TocEntry e = (TocEntry)o;
				ret.add(e.getPos() + " " + e.getType() + " " + e.getTitle() + " " + e.getSource() + " " + e.getUrl());
			}
		}
		return ret;
	}

	/**
	 * getPlacesForMember(null) returns the caller's own places, keyed by place name; each value is
	 * a map that holds the title, an access letter ("M" or "A" here), and the host, port and
	 * protocol the place is reached on. With a user name, John's list holds only teamroom.
	 */
	@Test
	public void placesOfAMemberAndSearch()
	{
		Map<?, ?> places = DominoStandIn.qpJane().getPlacesForMember(null);
		assertEquals(new TreeSet<Object>(Arrays.asList("teamroom", "sales")), places.keySet());
		Map<?, ?> team = (Map<?, ?>)places.get("teamroom");
		assertEquals("Team Room", team.get("title"));
		assertEquals("M", team.get("access"));
		assertEquals("A", ((Map<?, ?>)places.get("sales")).get("access"));
		assertEquals("127.0.0.1", team.get("hostname"));
		assertEquals(Integer.toString(DominoStandIn.server.getPort()), team.get("port"));
		assertEquals("http", team.get("protocol"));
		assertEquals(Arrays.asList("teamroom"), new ArrayList<Object>(john().getPlacesForMember("jsmith").keySet()));

		// Upper-case "MEETING" still matches "Meeting notes", so matching ignores case. The score
		// comes back as the String "2", and the room keeps its stored case, "Main.nsf".
		Vector<?> hits = DominoStandIn.qpJane().search("MEETING", 0, 10, null);
		assertEquals(1, hits.size());
		Map<?, ?> hit = (Map<?, ?>)hits.get(0);
		assertEquals("Meeting notes", hit.get("title"));
		assertEquals("2", hit.get("score"));
		assertEquals("teamroom", hit.get("placename"));
		assertEquals("Main.nsf", hit.get("room"));
		assertEquals("CN=John Smith/O=Acme", hit.get("authorname"));
		assertEquals("/QuickPlace/teamroom/Main.nsf/h_Toc/0A000000000000000000000000004005?OpenDocument", hit.get("url"));
		// Ann reads only sales.
		assertEquals(Arrays.asList(), ann().search("meeting", 0, 10, "score"));
	}

	/**
	 * createPlace returns the URL of the new place's main.nsf. Its metadata entries, including an
	 * ampersand that must survive the request, come back as extra keys of the place's map beside
	 * "title".
	 */
	@Test
	public void createPlaceWithTypeAndMetadata()
	{
		QPService s = DominoStandIn.qpJane();
		HashMap<String, String> meta = new HashMap<String, String>();
		meta.put("customer", "Acme & Co");
		assertEquals("http://" + DominoStandIn.host + "/QuickPlace/project1/main.nsf", s.createPlace("project1", "Team Room", "Project One", meta));
		assertEquals(new TreeSet<String>(Arrays.asList("teamroom", "sales", "project1")), new TreeSet<String>(Arrays.asList(s.getPlaces())));
		assertTrue(s.doesPlaceExist("project1"));
		assertFalse(s.doesPlaceExist("project2"));
		assertTrue(s.doesPlaceExist());
		Map<?, ?> p = (Map<?, ?>)s.getPlacesForMember(null).get("project1");
		assertEquals("Project One", p.get("title"));
		// the metadata went out only when the creation had failed.
		assertEquals("Acme & Co", p.get("customer"));
		// The new place is a copy of the type's place, readable over Domino HTTP.
		assertEquals(new TreeSet<Object>(Arrays.asList("project1/main.nsf", "project1/pagelibrary0001.nsf")),
			s.getRoomStructure("project1", null).keySet());

		Map<String, String> types = new HashMap<String, String>();
		types.put("Team Room", "Pages, a documents folder, members and a project room");
		types.put("Basic", "One page to start from");
		assertEquals(types, s.getPlaceTypes());
		// Without a type: the default type (Basic, a copy of sales: one page).
		assertNotNull(s.createPlace("plain", null, null, null));
		assertEquals(Arrays.asList("plain/main.nsf:", "1 Page Price list 0C000000000000000000000000006001 /QuickPlace/plain/h_Toc/0C000000000000000000000000006001?OpenDocument"),
			toc(s.getRoomStructure("plain", null)));
	}

	/**
	 * getMemberAccess returns two maps from name to role letter: index 0 holds groups, index 1
	 * people. A name given in abbreviated form ("Jane Doe/Acme") is stored in canonical form
	 * ("CN=Jane Doe/O=Acme"), and the room name matches regardless of case ("main.nsf", then
	 * "Main.nsf").
	 */
	@Test
	public void memberAccessAndChangesWithEachRole()
	{
		Map<String, String> people = new HashMap<String, String>();
		people.put("CN=Jane Doe/O=Acme", "M");
		people.put("CN=John Smith/O=Acme", "A");
		HashMap<?, ?>[] access = DominoStandIn.qpJane().getMemberAccess("teamroom", null);
		assertEquals(new HashMap<String, String>(), access[0]);
		assertEquals(people, access[1]);

		QPService ann = ann();
		assertNull("John may not read sales yet", john().getRoomStructure("sales", null));
		assertTrue(ann.addMember("sales", null, "jsmith", QPService.CSQP_Readers));
		assertTrue(ann.addMember("sales", "main.nsf", "Jane Doe/Acme", QPService.CSQP_Managers));
		assertTrue(ann.addGroup("sales", null, "Sales Team", QPService.CSQP_Authors));
		access = ann.getMemberAccess("sales", "Main.nsf");
		assertEquals(Map.of("Sales Team", "A"), access[0]);
		assertEquals(Map.of("CN=Jane Doe/O=Acme", "M", "CN=Ann Lee/O=Acme", "M", "CN=John Smith/O=Acme", "R"), access[1]);
		assertNotNull("John reads sales now", john().getRoomStructure("sales", null));

		// each change was posted twice, and the second remove failed.
		assertTrue(ann.removeMember("sales", null, "CN=John Smith/O=Acme", false));
		assertTrue(ann.removeGroup("sales", null, "Sales Team", false));
		access = ann.getMemberAccess("sales", null);
		assertEquals(Map.of(), access[0]);
		assertEquals(Map.of("CN=Jane Doe/O=Acme", "M", "CN=Ann Lee/O=Acme", "M"), access[1]);

		// Forced: out of the whole place, every room.
		QPService jane = DominoStandIn.qpJane();
		// The group is added to the sub-room only. The forced removals below take it and John out
		// of every room of the place, which is why the room argument "ignored" has no effect.
		assertTrue(jane.addGroup("teamroom", "PageLibrary0001.nsf", "Team", QPService.CSQP_Readers));
		assertEquals(Map.of("Team", "R"), jane.getMemberAccess("teamroom", "PageLibrary0001.nsf")[0]);
		assertTrue(jane.removeMember("teamroom", null, "CN=John Smith/O=Acme", true));
		assertTrue(jane.removeGroup("teamroom", "ignored", "Team", true));
		assertEquals(Map.of("CN=Jane Doe/O=Acme", "M"), jane.getMemberAccess("teamroom", "PageLibrary0001.nsf")[1]);
		assertEquals(Map.of(), jane.getMemberAccess("teamroom", "PageLibrary0001.nsf")[0]);
		// John is no longer in any room, so a second forced removal returns false.
		assertFalse("not a member any more", jane.removeMember("teamroom", null, "CN=John Smith/O=Acme", true));
	}

	/**
	 * A lock stores its message verbatim (angle brackets included) as "lock_message". While
	 * locked, updateMetaData and a non-forced removePlace both return false, and unlocking lets
	 * both succeed.
	 */
	@Test
	public void metadataLockAndRemove()
	{
		QPService s = DominoStandIn.qpJane();
		assertTrue(s.updateMetaData("teamroom", "Team Room 2", new HashMap<String, String>(Map.of("status", "open"))));
		Map<?, ?> p = (Map<?, ?>)s.getPlacesForMember(null).get("teamroom");
		assertEquals("Team Room 2", p.get("title"));
		assertEquals("open", p.get("status"));

		assertTrue(s.lockPlace("teamroom", "Moving <soon>"));
		assertEquals("Moving <soon>", ((Map<?, ?>)s.getPlacesForMember(null).get("teamroom")).get("lock_message"));
		assertFalse("locked", s.updateMetaData("teamroom", "Other", null));
		assertFalse("locked", s.removePlace("teamroom", false));
		assertTrue(s.unlockPlace("teamroom"));
		assertTrue(s.updateMetaData("teamroom", "Other", null));
		assertTrue(s.removePlace("teamroom", false));
		assertFalse(s.doesPlaceExist("teamroom"));
		assertNull("its databases are gone", s.getRoomStructure("teamroom", null));

		QPService ann = ann();
		// A lock with a null message still blocks a non-forced removal, but a forced removal goes
		// through.
		assertTrue(ann.lockPlace("sales", null));
		assertFalse(ann.removePlace("sales", false));
		assertTrue(ann.removePlace("sales", true));
		// Both places are gone, so Jane's getPlaces returns an empty array rather than null.
		assertEquals(0, s.getPlaces().length);
	}

	/**
	 * create takes the web form's fields. A QPName with a space gets the directory
	 * "Design_Review", and create writes it back into the caller's table as QPDir.
	 * GroupManagerName gets "M", GroupMemberName gets "R", and the creator becomes the only person
	 * listed, as manager.
	 */
	@Test
	public void createThroughTheWebFormWithGroups()
	{
		QPService s = DominoStandIn.qpJane();
		Hashtable<String, String> ht = new Hashtable<String, String>();
		ht.put("QPName", "Design Review");
		ht.put("QPTemplate", "Team Room");
		ht.put("GroupManagerName", "Design Leads");
		ht.put("GroupMemberName", "Design Team");
		// the form and every later request went to port 80.
		assertEquals("http://" + DominoStandIn.host + "/QuickPlace/Design_Review/main.nsf", s.create(ht));
		assertEquals("Design_Review", ht.get("QPDir"));
		assertTrue(s.doesPlaceExist("Design_Review"));
		assertEquals("Design Review", ((Map<?, ?>)s.getPlacesForMember(null).get("Design_Review")).get("title"));
		HashMap<?, ?>[] access = s.getMemberAccess("Design_Review", null);
		assertEquals(Map.of("Design Leads", "M", "Design Team", "R"), access[0]);
		assertEquals(Map.of("CN=Jane Doe/O=Acme", "M"), access[1]);

		// a directory of the caller's with a query separator in its name
		ht = new Hashtable<String, String>();
		// A QPDir given by the caller is used as it stands; the "&" appears unescaped in the
		// returned URL and in the place's key.
		ht.put("QPName", "Research");
		ht.put("QPDir", "R&D");
		ht.put("GroupMemberName", "Lab");
		assertEquals("http://" + DominoStandIn.host + "/QuickPlace/R&D/main.nsf", s.create(ht));
		assertNotNull(s.getPlacesForMember(null).get("R&D"));
		assertEquals(Map.of("Lab", "R"), s.getMemberAccess("R&D", null)[0]);
	}

	/**
	 * Asking for "TeamRoom" returns keys in lower case. A Room entry's source is its database and
	 * its URL ends in ?OpenDatabase, and a Link entry repeats its target as both source and URL.
	 * Positions start at 1 within each room.
	 */
	@Test
	public void roomStructureOfAPlaceAndItsSubRoom()
	{
		assertEquals(Arrays.asList(
			"teamroom/main.nsf:",
			"1 Page Welcome 0A000000000000000000000000004001 /QuickPlace/teamroom/h_Toc/0A000000000000000000000000004001?OpenDocument",
			"2 Folder Documents h_Folder1 /QuickPlace/teamroom/h_Toc/h_Folder1?OpenDocument",
			"3 Folder Members h_Members /QuickPlace/teamroom/h_Toc/h_Members?OpenDocument",
			"4 Room Project Room PageLibrary0001.nsf /QuickPlace/teamroom/PageLibrary0001.nsf?OpenDatabase",
			"5 Link Company site http://www.acme.example/ http://www.acme.example/",
			"teamroom/pagelibrary0001.nsf:",
			"1 Page Project plan 0B000000000000000000000000005001 /QuickPlace/teamroom/h_Toc/0B000000000000000000000000005001?OpenDocument",
			"2 Page Risks 0B000000000000000000000000005002 /QuickPlace/teamroom/h_Toc/0B000000000000000000000000005002?OpenDocument"),
			toc(john().getRoomStructure("TeamRoom", null)));
	}
}
