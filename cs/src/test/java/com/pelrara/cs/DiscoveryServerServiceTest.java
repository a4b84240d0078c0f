package com.pelrara.cs;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelrara.KDSAPI.KDSWorkQueueAction;
import com.pelrara.stubs.kds.DiscoveryServer;

/**
 * DiscoveryServerService made by CSFactory.getService(cred, type, server, settings) on the
 * Discovery Server stand-in (data: stubs/src/main/resources/kds/kds-data.xml).
 */
public class DiscoveryServerServiceTest
{
	/**
	 * Starts version 2.0 over http on ds.example.com:8090, version 1.1 on ds11.example.com:8090,
	 * and version 2.0 over https on ds.example.com with no port, which httpsWithoutAPort relies
	 * on.
	 */
	@BeforeClass
	public static void startServers()
	{
		DiscoveryServer.start("http", "ds.example.com:8090", "2.0");
		DiscoveryServer.start("http", "ds11.example.com:8090", "1.1");
		DiscoveryServer.start("https", "ds.example.com", "2.0");
	}

	/** Settings of server 1 at host:8090 with the given changes (key suffix, value pairs). */
	static CSEnvDiscoveryServerSettings settings(String host, String... changes)
	{
		Properties p = new Properties();
		p.setProperty("CS_SERVER_DISCOVERY_SERVER_1.hostname", host);
		p.setProperty("CS_SERVER_DISCOVERY_SERVER_1.port", "8090");
		// Changes come in key suffix and value pairs, so an odd count makes changes[i + 1] run
		// past the end of the array.
		for (int i = 0; i < changes.length; i += 2)
			p.setProperty("CS_SERVER_DISCOVERY_SERVER_1." + changes[i], changes[i + 1]);
		CSEnvDiscoveryServerSettings s = new CSEnvDiscoveryServerSettings();
		s.readProperties(p, 1);
		return s;
	}

	static DiscoveryServerService service(CSCredentials cred, CSEnvDiscoveryServerSettings settings)
	{
		// A null result from the factory passes through the cast unchanged.
		return (DiscoveryServerService)CSFactory.getService(cred, CSFactory.DISCOVERY_SERVER_SERVICE, null, settings);
	}

	static DiscoveryServerService jdoe()
	{
		return service(CSEnvironment.getCredentials("jdoe", "secret"), settings("ds.example.com"));
	}

	static String titles(HashMap[] rows, String key)
	{
		StringBuilder sb = new StringBuilder();
		// A null row and a missing key both print as "null", so rows {A, null} give "A|null|"; a
		// null array throws here, so searches with no hits are checked with assertNull instead.
		for (HashMap row : rows)
			sb.append(row == null ? null : row.get(key)).append('|');
		return sb.toString();
	}

	/** Without a session the service no longer reports itself connected. */
	@Test
	public void logInByTokenOrPasswordAndLogOut()
	{
		HttpServletRequest request = FakeRequest.create("web.example.com", new HashMap<String, String>(), new Cookie("LtpaToken", "LTPA-alee-0001"));
		CSCredentials token = new CSCredentials(request);
		// The LtpaToken cookie gives this credential a token but no user name or password.
		token.setLtpaToken(request);
		DiscoveryServerService ds = service(token, settings("ds.example.com"));
		assertTrue(ds.isConnected());
		assertEquals("Ann Lee", ds.findPeople("marketing", 0, 5)[0].get("name"));

		ds = jdoe();
		assertNotNull(ds.findPeople("marketing", 0, 5));
		ds.cleanup();
		// the search object of the closed session finds nothing any more
		assertNull(ds.findPeople("marketing", 0, 5));
		// A second cleanup on the same service is expected to run without throwing.
		ds.cleanup();

		assertFalse(service(CSEnvironment.getCredentials("jdoe", "wrong"), settings("ds.example.com")).isConnected());
		assertFalse(service(CSEnvironment.getCredentials("jdoe", "secret"), settings("down.example.com")).isConnected());
		assertFalse(service(new CSCredentials(request), settings("ds.example.com")).isConnected());
	}

	/** The last page holds the hits that are left. */
	@Test
	public void searchesPageThroughTheHits()
	{
		DiscoveryServerService ds = jdoe();
		// Offsets 0, 3 and 6 with a page size of 3 walk through seven hits, so the last page holds
		// one.
		assertEquals("Sales plan 2024|Search test plan|Quarterly sales report|", titles(ds.findDocuments("plan", 0, 3), "title"));
		assertEquals("Portal design|Newsletter March|Customer visit Boston|", titles(ds.findDocuments("plan", 3, 3), "title"));
		assertEquals("Territory map|", titles(ds.findDocuments("plan", 6, 3), "title"));
		HashMap doc = ds.findDocuments("territory", 0, 3)[0];
		assertEquals("Jane Doe", doc.get("author"));
		assertEquals("http://127.0.0.1/sales.nsf/0/DOC07", doc.get("URL"));
		// The rank comes back as a Double, so it is compared with 1.0 rather than the integer 1.
		assertEquals(1.0, doc.get("rank"));

		assertEquals("Sales Team|Portal Project|", titles(ds.findPlaces("plans", 0, 2), "name"));
		assertEquals("Customer Visits|", titles(ds.findPlaces("plans", 2, 2), "name"));
		assertEquals("PL03|", titles(ds.findPlaces("newsletter", 0, 2), "ID"));

		assertEquals("Jane Doe|John Smith|", titles(ds.findPeople("", 0, 2), "name"));
		assertEquals("Ann Lee|", titles(ds.findPeople("", 2, 2), "name"));
		HashMap jane = ds.findPeople("boston", 0, 5)[0];
		assertEquals("cn=Jane Doe,o=Acme", jane.get("fullName"));
		assertEquals("Sales Manager", jane.get("jobTitle"));
		assertEquals("http://ds.example.com:8090/people.nsf/(lookupview)/Jane Doe", jane.get("profile"));

		// Five rows are asked for and two titles are found; the other three entries print as null.
		assertEquals("Sales plan 2024|Quarterly sales report|null|null|null|", titles(ds.getDocsCreatedByUser("Jane Doe", "plan", 0, 5), "title"));
		// a document without an author is skipped
		assertEquals("Sales plan 2024|null|", titles(ds.getDocsCreatedByUser("Jane Doe", "budget", 0, 5), "title"));

		// A search with no hits gives null rather than an empty array.
		assertNull(ds.findPeople("nobody", 0, 5));
		assertNull(ds.findPlaces("nowhere", 0, 5));
		assertNull(ds.findDocuments("nothing", 0, 5));
		assertNull(ds.getDocsCreatedByUser("Jane Doe", "nothing", 0, 5));
	}

	/** A 1.1 server offers the older search forms, which version 1.1 settings choose. */
	@Test
	public void versionChoosesTheSearch()
	{
		CSCredentials cred = CSEnvironment.getCredentials("jsmith", "secret");
		// The server and the query are the same in both calls: settings with version 1.1 find the
		// document, and settings with no version give null.
		assertEquals("Brand guide|", titles(service(cred, settings("ds11.example.com", "version", "1.1")).findDocuments("logo", 0, 5), "title"));
		assertNull(service(cred, settings("ds11.example.com")).findDocuments("logo", 0, 5));
	}

	@Test
	public void urlBuilders()
	{
		DiscoveryServerService ds = jdoe();
		assertEquals("http://ds.example.com:8090/kmap.htm", ds.getKMapURL());
		assertEquals("http://ds.example.com:8090/kmapbrowse.htm?path=C12", ds.getKMapURL("C12"));
		assertEquals("http://ds.example.com:8090/discoveryadmin.nsf", ds.getDSControlCenterURL());
		assertEquals("http://ds.example.com:8090/people.nsf/(lookupview)/John Smith", ds.getProfileURL("John Smith"));
		// A name with no profile gives null rather than a URL.
		assertNull(ds.getProfileURL("Nobody"));
		// The static builders take only a host and build a plain http URL without a port.
		assertEquals("http://ds.example.com/people.nsf/(lookupview)/Ann Lee", DiscoveryServerService.getProfileURL_DS11("ds.example.com", "Ann Lee"));
		assertEquals("http://ds.example.com/people.nsf/(lookupview)/Ann Lee", DiscoveryServerService.getProfileURL_DS20("ds.example.com", "Ann Lee"));
		assertEquals("http://ds.example.com/kmap.htm", DiscoveryServerService.getKMapURL_DS11("ds.example.com"));
	}

	/** Https without a port goes to the https port, not to port 80. */
	@Test
	public void httpsWithoutAPort()
	{
		Properties p = new Properties();
		p.setProperty("CS_SERVER_DISCOVERY_SERVER_1.hostname", "ds.example.com");
		p.setProperty("CS_SERVER_DISCOVERY_SERVER_1.protocol", "https");
		CSEnvDiscoveryServerSettings s = new CSEnvDiscoveryServerSettings();
		s.readProperties(p, 1);
		DiscoveryServerService ds = service(CSEnvironment.getCredentials("jdoe", "secret"), s);
		assertTrue(ds.isConnected());
		assertEquals("https://ds.example.com/kmap.htm", ds.getKMapURL());
	}

	@Test
	public void toolkitObjectsOfTheSession()
	{
		DiscoveryServerService ds = jdoe();
		assertNotNull(ds.getCursor());
		assertNotNull(ds.getFTSearch());
		assertNotNull(ds.getMetrics());
		assertNotNull(ds.getRepository());
		assertNotNull(ds.getRepositoryInfo());
		assertNotNull(ds.getTaxEdit());
		assertNotNull(ds.getTaxonomyData());
		// A reader for an unknown queue name is expected to be null.
		assertNull(ds.getWorkQueueReader("no such queue"));
		assertNotNull(ds.getWorkQueueReader("documents"));
		KDSWorkQueueAction add = new KDSWorkQueueAction() {};
		// With 0 as the last argument the writer is expected to be null, and with 10 it is
		// expected to be an object.
		assertNull(ds.getWorkQueueWriter("people", add, 0));
		assertNotNull(ds.getWorkQueueWriter("people", add, 10));
	}
}
