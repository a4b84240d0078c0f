package com.pelrara.cs.example;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.Properties;

import com.pelrara.sametime.server.CommunityServer;

import org.apache.catalina.Context;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.DirResourceSet;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.tomcat.util.scan.StandardJarScanner;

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
		if (settings.getProperty("CS_SERVER_SAMETIME.enabled", "").trim().matches("(?i)true|1|on|yes"))
			CommunityServer.start(Integer.parseInt(settings.getProperty("CS_SERVER_SAMETIME_1.serverappPort").trim()));
		Tomcat tomcat = newTomcat(port);
		deploy(tomcat, "/example", new File(ExampleServer.class.getResource("/webapp").toURI()), settings);
		tomcat.start();
		System.out.println("Example page: http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/example/ (user jdoe, password secret)");
		tomcat.getServer().await();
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
	 * loader, so its own settings.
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
