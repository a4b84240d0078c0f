// Stand-in for the document server's directory over LDAP (the server that DominoService asks through DirectoryService): an in-memory LDAP server holding the people and servers of directory/directory.ldif.
package com.pelrara.stubs.directory;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldif.LDIFReader;

/**
 * The directory on 127.0.0.1: bases o=Acme and dc=acme,dc=example, no schema checking. Binds are
 * accepted for the entries' DNs with their userPassword, for "cn=&lt;uid&gt;" (the short name the
 * library binds with) and for the master account cn=ldapreader; anonymous access is allowed.
 * Every request is written to the logger named after this class, which prints nothing itself.
 */
public class DirectoryServer
{
	/** The master bind account of the settings (userid LDAPReader, encryptedpwd {xor}LTo+Ozot). */
	public static final String MASTER_DN = "cn=ldapreader";
	public static final String MASTER_PASSWORD = "reader";

	/** The requests the directory receives, one record each. */
	public static final Logger ACCESS_LOG = Logger.getLogger(DirectoryServer.class.getName());

	static
	{
		ACCESS_LOG.setUseParentHandlers(false);
	}

	/**
	 * Starts the directory on the port (0 takes a free one; getListenPort() tells which).
	 */
	public static InMemoryDirectoryServer start(int port) throws Exception
	{
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=Acme", "dc=acme,dc=example");
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("directory", InetAddress.getByName("127.0.0.1"), port, null));
		config.addAdditionalBindCredentials(MASTER_DN, MASTER_PASSWORD);
		config.setAccessLogHandler(new Handler()
		{
			public void publish(LogRecord record)
			{
				ACCESS_LOG.log(record);
			}

			public void flush()
			{
			}

			public void close()
			{
			}
		});
		List<Entry> entries = new ArrayList<Entry>();
		try (LDIFReader ldif = new LDIFReader(DirectoryServer.class.getResourceAsStream("/directory/directory.ldif")))
		{
			Entry e;
			while ((e = ldif.readEntry()) != null)
				entries.add(e);
		}
		// the short name binds: cn=<uid> with the person's password
		for (Entry e : entries)
		{
			if (e.hasAttribute("uid") && e.hasAttribute("userPassword"))
				config.addAdditionalBindCredentials("cn=" + e.getAttributeValue("uid"), e.getAttributeValue("userPassword"));
		}
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.addEntries(entries);
		server.startListening();
		return server;
	}
}
