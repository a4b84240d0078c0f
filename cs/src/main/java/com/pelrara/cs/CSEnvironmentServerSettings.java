/*
 * Base for the settings of one numbered server of a given type, read from properties whose keys
 * share a prefix such as CS_SERVER_QUICKPLACE_2. readProperties(Properties, String, int) stores
 * the type, builds that prefix and then calls readProperties(Properties), which subclasses extend.
 * Every instance read goes through readProp, which prefixes the key, trims the value and records
 * it in the inherited map. Integer.MIN_VALUE marks an unset port. The addPropToStringBuffer
 * overloads turn booleans, ints, strings and arrays into tab-indented prefix+name=value lines for
 * toStringBuffer.
 */
package com.pelrara.cs;

import java.util.Properties;

public abstract class CSEnvironmentServerSettings extends CSEnvironmentSettings {
	private String hostName;
	/**
	 * Integer.MIN_VALUE means no port was configured: hasValidPort rejects it and the int printer
	 * shows no value.
	 */
	private int iiopport = Integer.MIN_VALUE;
	private int port = Integer.MIN_VALUE;
	private String propPref;
	private String protocol;
	private String serverType = GENERIC;
	private String version;
	
	private static final String CS_DIIOP_PORT = "iiopport";
	private static final String CS_PROP_HOSTNAME1 = "hostname";
	private static final String CS_PROP_HOSTNAME2 = "host";
	public static final String CS_PROP_NUMSERVERS = "numberOfServers";
	private static final String CS_PROP_PORT = "port";
	private static final String CS_PROP_PROTOCOL = "protocol";
	private static final String CS_PROP_VERSION = "version";
	private static final String DEFAULT_PROTOCOL = "http";
	private static final String DEFAULT_PROTOCOL_HTTPS = "https";
	private static final String GENERIC = "Generic";
	private static final String TRACE_CATEGORY = "CS.Config";
	
	/**
	 * Get the type string associated with this class.
	 * This is the prefix of the properties that hold information
	 * about this class.
	 * 
	 * @return the type string.
	 */
	public static String getTypeString() {
		return GENERIC;
	}
	
	/**
	 * Reads type.numberOfServers without a server number; for example
	 * CS_SERVER_SAMETIME.numberOfServers=3 gives 3. A missing, empty or non-numeric value counts
	 * as 1.
	 */
	public static int numServerType(Properties props, String serverType) {
		StringBuffer name = new StringBuffer(serverType);
		name.append('.').append(CSEnvironmentServerSettings.CS_PROP_NUMSERVERS);
		String readprop = props.getProperty(name.toString());
		if (readprop != null) {
			readprop = readprop.trim();
		}
		return CSEnvironmentSettings.string2Int(readprop, 1);
	}

	public CSEnvironmentServerSettings() {
		super();
	}
	
	/**
	 * readProperties runs after this class's field initializers, so port and iiopport start at
	 * Integer.MIN_VALUE. It dispatches to subclass overrides before any subclass constructor body
	 * or field initializer has run.
	 */
	public CSEnvironmentServerSettings(Properties props, String type, int servernumber) {
		super();
		// Traces only when logging is on.
		if (cslog.tl.isLogging) {
			cslog.trace("Init settings for " + type + " number " + servernumber, 
				TRACE_CATEGORY,
				CSEnvironmentServerSettings.class,
				"CSEnvironmentServerSettings");
		}
		readProperties(props, type, servernumber);
	}

	public StringBuffer addPropToStringBuffer(StringBuffer s, String name, boolean val) {
		return addPropToStringBuffer(s, name, val?Boolean.TRUE.toString():Boolean.FALSE.toString());
	}
	
	public StringBuffer addPropToStringBuffer(StringBuffer s, String name, int val) {
		return addPropToStringBuffer(s, name, (val == Integer.MIN_VALUE)?"no value":(""+val));
	}
	
	public StringBuffer addPropToStringBuffer(StringBuffer s, String name, String val) {
		return (s.append('\t').append(propPref).append(name).append('=').append(val).append('\n'));
	}
	
	/**
	 * Prints the elements comma-separated in braces: {a,b} for two elements, {} for an empty array
	 * and null for a null array.
	 */
	public StringBuffer addPropToStringBuffer(StringBuffer s, String name, String[] val) {
		s.append('\t').append(propPref).append(name).append("=");
		
		if (val == null) {
			s.append("null\n");
		} else {
			int len = val.length;
			s.append('{');
			if (len > 0) {
				s.append(val[0]);
			}
			for (int i = 1; i < len; ++i) {
				s.append(',').append(val[i]);
			}
			s.append("}\n");
		}
			
		return s;
	}
	
	/**
	 * @return Returns the hostName.
	 */
	public String getHostName() {
		return hostName;
	}
	
	/**
	 * @return Returns the IIOP port.
	 */
	public int getIIOPPort() {
		return iiopport;
	}
	
	/**
	 * @return Returns the port.
	 */
	public int getPort() {
		return port;
	}

	public String getPropPrefix() {
		return propPref;
	}

	/**
	 * For type CS_SERVER_SAMETIME and number 2 this gives CS_SERVER_SAMETIME_2., which readProp
	 * then joins directly to the property name.
	 */
	public String getPropPrefix(String type, int servernumber) {
		StringBuffer prefix = new StringBuffer(type);
		prefix.append('_').append(Integer.toString(servernumber)).append('.');
		return prefix.toString();
	}
	
	/**
	 * @return Returns the protocol.
	 */
	public String getProtocol() {
		return protocol;
	}

	/**
	 * @return Returns the serverType.
	 */
	public String getServerType() {
		return serverType;
	}
	
	/**
	 * @return Returns the version.
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Checks the port information.
	 * @return True if the port is a valid port.
	 */
	public boolean hasValidPort() {
		return (port >= 0);
	}
	
	protected boolean readBoolProp(Properties props, String name) {
		return string2Boolean(readProp(props, name), false);
	}

	protected boolean readBoolProp(Properties props, String name,
			boolean defaultVal) {
		return string2Boolean(readProp(props, name), defaultVal);
	}
	
	protected int readIntProp(Properties props, String name) {
		return string2Int(readProp(props, name), Integer.MIN_VALUE);
	}

	protected int readIntProp(Properties props, String name, int defaultVal) {
		return string2Int(readProp(props, name), defaultVal);
	}

	/**
	 * propPref must already be set, because the key is built from it. The value is stored under 1.
	 * plus the bare name whatever the server number, so reading another server into the same
	 * object overwrites map entries of the same name.
	 */
	protected String readProp(Properties props, String name) {
		StringBuffer s = new StringBuffer(propPref);
		String propval = readProperty(props, s.append(name).toString());
		if (propval != null)
			putInHashMap("1." + name, propval);
		return propval;
	}

	protected String readProp(Properties props, String name, String defaultval) {
		StringBuffer s = new StringBuffer(propPref);
		String propval = readProperty(props, s.append(name).toString(), defaultval);
		if (propval != null)
			putInHashMap("1." + name, propval);
		return propval;
	}

	public void readProperties(Properties props) {
		// hostname is tried first, and host only when hostname is absent.
		hostName = readProp(props, CS_PROP_HOSTNAME1);
		if (hostName == null)
			hostName = readProp(props, CS_PROP_HOSTNAME2);
		// A missing key keeps the current value ("http" on a fresh object); an empty value gives "".
		protocol = readProp(props, CS_PROP_PROTOCOL, protocol == null ? DEFAULT_PROTOCOL : protocol);
		if (protocol.startsWith(DEFAULT_PROTOCOL_HTTPS)) {
			// see if they put something like https1
			// Keep it simple and call everything that begins https https
			protocol = DEFAULT_PROTOCOL_HTTPS;
		}
		// Passing the current version as the default means a re-read with no version key keeps the
		// old value. On a fresh object it stays null, which lets subclasses fill in their own
		// default.
		version = readProp(props, CS_PROP_VERSION, version);
		// A missing or non-numeric port keeps the current value (Integer.MIN_VALUE on a fresh object).
		port = readIntProp(props, CS_PROP_PORT, port);
		iiopport = readIntProp(props, CS_DIIOP_PORT, iiopport);
	}
	
	public abstract void readProperties(Properties props, int servernumber);
	
	/**
	 * serverType and propPref must be set before readProperties(props), since every readProp
	 * builds its key from propPref.
	 */
	public void readProperties(Properties props, String type, int servernumber) {
		serverType = type;
		propPref = getPropPrefix(type, servernumber);
		readProperties(props);
	}
	
	/**
	 * Throws ClassCastException for a non-server settings object. serverType, propPref and the map
	 * are not copied, so the target keeps its own prefix and header.
	 */
	public void set(CSEnvironmentSettings c) {
		CSEnvironmentServerSettings cs = (CSEnvironmentServerSettings) c;
		hostName = cs.hostName;
		protocol = cs.protocol;
		version = cs.version;
		port = cs.port;
		iiopport = cs.iiopport;
	}
	
	protected void setHostName(String val) {
		hostName = val;
	}
	
	protected void setVersion(String val) {
		version = val;
	}
	
	protected void setPort(int val) {
		port = val;
	}
	
	protected void setPropPref(String val) {
		propPref = val;
	}

	public StringBuffer toStringBuffer() {
		return toStringBuffer(null);		
	}

	/**
	 * The header uses serverType, which is Generic until a typed read sets it. Int fields equal to
	 * Integer.MIN_VALUE print as no value.
	 */
	public StringBuffer toStringBuffer(StringBuffer s) {
		if (s == null)
			s = new StringBuffer();
		s.append("Server properties for ").append(serverType).append('\n');
		
		addPropToStringBuffer(s, CS_PROP_HOSTNAME1, hostName);
		addPropToStringBuffer(s, CS_PROP_PROTOCOL, protocol);
		addPropToStringBuffer(s, CS_PROP_VERSION, version);
		addPropToStringBuffer(s, CS_PROP_PORT, port);
		addPropToStringBuffer(s, CS_DIIOP_PORT, iiopport);
		
		return s;
	}
	
}
