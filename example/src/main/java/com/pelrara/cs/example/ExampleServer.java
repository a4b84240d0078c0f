package com.pelrara.cs.example;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.Properties;


import org.apache.catalina.Context;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.DirResourceSet;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.apache.tomcat.util.scan.StandardJarScanner;

import com.pelrara.cs.CSEnvDiscoveryServerSettings;
import com.pelrara.cs.CSEnvironmentSettings;
import com.pelrara.sametime.server.CommunityServer;
import com.pelrara.stubs.directory.DirectoryServer;
import com.pelrara.stubs.directory.LdapLoader;
import com.pelrara.stubs.domino.DominoServer;
import com.pelrara.stubs.kds.DiscoveryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/**
 * Starts the example web application in embedded Tomcat 9, with the collaborative services
 * library deployed in the application as a portal deploys it, and the stand-in servers that its
 * settings enable.
 * <p>
 * Usage: ExampleServer [port] (system property extend=false: outside the portal); the page is at http://127.0.0.1:&lt;port&gt;/example/.
 */
public class ExampleServer
{
	/** The users of the example; the stand-in servers know the same people. */
	static final String[][] USERS = {{"jdoe", "secret"}, {"jsmith", "secret"}, {"alee", "secret"}};

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Properties settings = librarySettings();
		// -Dextend=false runs the page outside the portal: Basic authentication and the directory
		settings.setProperty("CS_SERVER_WEBSPHERE_PORTAL_EXTEND", System.getProperty("extend", "true"));
		startStandIns(settings);
		Tomcat tomcat = newTomcat(port);
		deploy(tomcat, "/example", new File(ExampleServer.class.getResource("/webapp").toURI()), settings);
		tomcat.start();
		System.out.println("Example page: http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/example/ (user jdoe, password secret)");
		tomcat.getServer().await();
	}

	/**
	 * Starts the stand-in servers that the settings enable, on the ports that they name.
	 */
	static void startStandIns(Properties settings) throws Exception
	{
		if (CSEnvironmentSettings.isTypeEnabled(settings, "CS_SERVER_SAMETIME"))
			CommunityServer.start(Integer.parseInt(settings.getProperty("CS_SERVER_SAMETIME_1.serverappPort").trim()));
		if (CSEnvironmentSettings.isTypeEnabled(settings, "CS_SERVER_DOMINO_DIRECTORY"))
		{
			InMemoryDirectoryServer directory = DirectoryServer.start(Integer.parseInt(settings.getProperty("CS_SERVER_DOMINO_DIRECTORY_1.port")));
			System.out.println("Directory: ldap://127.0.0.1:" + directory.getListenPort() + ", loader: http://127.0.0.1:" + LdapLoader.start(0, directory).getAddress().getPort() + "/servlet/ldaploader");
		}
		if (CSEnvironmentSettings.isTypeEnabled(settings, "CS_SERVER_DOMINO"))
			DominoServer.start(port(settings.getProperty("CS_SERVER_DOMINO_1.hostname")));
		if (CSEnvironmentSettings.isTypeEnabled(settings, "CS_SERVER_DISCOVERY_SERVER"))
		{
			CSEnvDiscoveryServerSettings ds = new CSEnvDiscoveryServerSettings(settings, 1);
			DiscoveryServer.start(ds.getProtocol(), ds.getHostName() + (ds.getPort() > 0 ? ":" + ds.getPort() : ""), ds.getVersion());
		}
	}

	/**
	 * The port of a "host:port" setting.
	 */
	static int port(String hostAndPort)
	{
		return Integer.parseInt(hostAndPort.substring(hostAndPort.lastIndexOf(':') + 1).trim());
	}

	/**
	 * The settings file that the library ships.
	 */
	public static Properties librarySettings() throws Exception
	{
		Properties settings = new Properties();
		try (InputStream in = ExampleServer.class.getResourceAsStream("/config/CSEnvironment.properties"))
		{
			settings.load(in);
		}
		return settings;
	}

	/**
	 * Tomcat on 127.0.0.1 and the port (0 takes a free one), with the example's users; deploy
	 * the applications, then start it.
	 */
	public static Tomcat newTomcat(int port) throws Exception
	{
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("cs-tomcat").toString());
		tomcat.setPort(port);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		for (String[] user : USERS)
		{
			tomcat.addUser(user[0], user[1]);
			tomcat.addRole(user[0], "user");
		}
		return tomcat;
	}

	/**
	 * Deploys the pages of docBase at contextPath, with the library in WEB-INF and the settings
	 * as WEB-INF/classes/config/CSEnvironment.properties. Each application has its own class
	 * loader, so its own settings. With the portal extension on, the stand-in portal
	 * (com.ibm.wps.engine.PortalFilter) handles every request before the pages.
	 */
	public static Context deploy(Tomcat tomcat, String contextPath, File docBase, Properties settings) throws Exception
	{
		Context ctx = tomcat.addWebapp(contextPath, docBase.getAbsolutePath());
		WebResourceRoot resources = new StandardRoot(ctx);
		File classes = Files.createTempDirectory("cs-settings").toFile();
		File config = new File(classes, "config");
		config.mkdir();
		try (OutputStream out = new FileOutputStream(new File(config, "CSEnvironment.properties")))
		{
			settings.store(out, null);
		}
		resources.addPreResources(new DirResourceSet(resources, "/WEB-INF/classes", classes.getAbsolutePath(), "/"));
		File library = libraryLocation();
		if (library.isDirectory())
		{
			resources.addPostResources(new DirResourceSet(resources, "/WEB-INF/classes", library.getAbsolutePath(), "/"));
			// finds META-INF/service.tld below WEB-INF/classes
			((StandardJarScanner)ctx.getJarScanner()).setScanAllDirectories(true);
		}
		else
		{
			File lib = Files.createTempDirectory("cs-lib").toFile();
			Files.copy(library.toPath(), new File(lib, "cs.jar").toPath());
			resources.addPostResources(new DirResourceSet(resources, "/WEB-INF/lib", lib.getAbsolutePath(), "/"));
		}
		ctx.setResources(resources);
		if (!"false".equalsIgnoreCase(settings.getProperty("CS_SERVER_WEBSPHERE_PORTAL_EXTEND", "true").trim()))
		{
			FilterDef portal = new FilterDef();
			portal.setFilterName("portal");
			portal.setFilterClass("com.ibm.wps.engine.PortalFilter");
			ctx.addFilterDef(portal);
			FilterMap all = new FilterMap();
			all.setFilterName("portal");
			all.addURLPattern("/*");
			ctx.addFilterMap(all);
		}
		return ctx;
	}

	/**
	 * The jar or classes folder of the library.
	 */
	static File libraryLocation() throws ClassNotFoundException, URISyntaxException
	{
		return new File(Class.forName("com.pelrara.cs.csversion").getProtectionDomain().getCodeSource().getLocation().toURI());
	}
}
