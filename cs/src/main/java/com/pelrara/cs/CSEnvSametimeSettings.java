/*
 * Holds the settings of one numbered Sametime server: the inherited host, protocol, version and
 * ports, plus timeouts, name formats, separators, an LTPA flag and an init class. The properties
 * constructor passes the type string and number to the base. The base sets the prefix
 * (CS_SERVER_SAMETIME_1. for server 1) and then calls the readProperties(Properties) override
 * here, so the base fields are read first and the Sametime fields after. set and the no-argument
 * toStringBuffer likewise run the base part before handling the fields declared here.
 */
package com.pelrara.cs;

import com.pelrara.cs.stserverapp.STUtil;

import java.util.Properties;

public class CSEnvSametimeSettings extends CSEnvironmentServerSettings {

	private String dnAuthorSeparator;
	private String dnNameSeparator;
	private Class initClass;
	private String nameFormatForResolve;
	private int reconnect;
	private int serverappPort;
	private int timeout;
	private boolean useLTPAToken;
	private String watchnameformat;
	
	private static final String CS_SERVER_SAMETIME = "CS_SERVER_SAMETIME";
	public static final int DEFAULT_RECONNECT = 30;
	public static final int DEFAULT_TIMEOUT = 15;
	private static final String DEFAULT_VER = "2.5";

	/**
	 * Integer.MIN_VALUE marks an unset port, and the base int printer shows it as no value.
	 */
	private static final int ST_DEFAULT_SERVERAPPPORT = Integer.MIN_VALUE;
	private static final String ST_PROP_AUTHOR_SEP = "dnAuthorSeparator";
	private static final String ST_PROP_INIT_CLASS = "initclass";
	private static final String ST_PROP_NAME_FORMAT = "nameFormatForResolve";
	private static final String ST_PROP_NAME_SEP = "dnNameSeparator";
	private static final String ST_PROP_RECONNECT = "reconnect";
	private static final String ST_PROP_SERVERAPPPORT = "serverappPort";
	private static final String ST_PROP_TIMEOUT = "timeout";
	private static final String ST_PROP_USE_LTPA = "useLTPAToken";
	private static final String ST_PROP_WATCH_NAME_FORMAT = "watchnameformat";

	public static String getTypeString() {
		return CS_SERVER_SAMETIME;
	}

	public static boolean isEnabled(Properties props) {
		return isTypeEnabled(props, getTypeString());
	}
	
	public CSEnvSametimeSettings() {
		super();
	}
	
	public CSEnvSametimeSettings(Properties props, int servernumber) {
		super(props, getTypeString(), servernumber);
	}
	
	/**
	 * @return Returns the dnAuthorSeparator.
	 */
	public String getDnAuthorSeparator() {
		return dnAuthorSeparator;
	}
	
	/**
	 * @return Returns the dnNameSeparator.
	 */
	public String getDnNameSeparator() {
		return dnNameSeparator;
	}

	/**
	 * @return Returns the initClass.
	 */
	public Class getInitClass() {
		return initClass;
	}

	/**
	 * @return Returns the nameFormatForResolve.
	 */
	public String getNameFormatForResolve() {
		return nameFormatForResolve;
	}

	/**
	 * @return Returns the reconnect.
	 */
	public int getReconnect() {
		return reconnect;
	}
	
	/**
	 * @return Returns the serverappPort.
	 */
	public int getServerappPort() {
		return serverappPort;
	}
		
	/**
	 * @return Returns the timeout.
	 */
	public int getTimeout() {
		return timeout;
	}
	
	public String getWatchNameFormat() {
		return watchnameformat;
	}
	
	public boolean isUseLTPAToken() {
		return useLTPAToken;
	}
	
	/**
	 * Must run after propPref is set, because every read here builds its key from it, for example
	 * CS_SERVER_SAMETIME_1.timeout. A missing, empty or non-numeric timeout gives 15, and
	 * reconnect gives 30 in the same cases. useLTPAToken is true only for true, on or yes in any
	 * case, or exactly 1.
	 */
	public void readProperties(Properties props) {
		super.readProperties(props);
		// The version default is applied after the base read, so an explicit version property wins
		// and only its absence gives 2.5.
		if (getVersion() == null) {
			setVersion(DEFAULT_VER);
		}
		serverappPort = readIntProp(props, ST_PROP_SERVERAPPPORT, ST_DEFAULT_SERVERAPPPORT);
		reconnect = readIntProp(props, ST_PROP_RECONNECT, DEFAULT_RECONNECT);
		timeout = readIntProp(props, ST_PROP_TIMEOUT, DEFAULT_TIMEOUT);
		useLTPAToken = readBoolProp(props, ST_PROP_USE_LTPA);
		nameFormatForResolve = readProp(props, ST_PROP_NAME_FORMAT);
		dnNameSeparator = readProp(props, ST_PROP_NAME_SEP);
		dnAuthorSeparator = readProp(props, ST_PROP_AUTHOR_SEP);
		watchnameformat = readProp(props, ST_PROP_WATCH_NAME_FORMAT);
		String sinitClass = readProp(props, ST_PROP_INIT_CLASS);
		
		// look for a class of that name, use the default otherwise
		try {
			// Any failure to load the named class, including an Error, falls back to the default
			// below. With no initclass property the field keeps its current value, which is null
			// on a fresh object and so also becomes the default.
			if (sinitClass != null)
				initClass = Class.forName(sinitClass);
		} catch (Throwable t) {
			initClass = null;
		}
		
		if (initClass == null) {
			initClass = ST_SERVER_INIT_CLASS_DEFAULT;
		}
	}

	public void readProperties(Properties props, int servernumber) {
		readProperties(props, getTypeString(), servernumber);
	}

	public void set(CSEnvironmentSettings c) {
		super.set(c);
		CSEnvSametimeSettings cs = (CSEnvSametimeSettings) c;
		serverappPort = cs.serverappPort;
		reconnect = cs.reconnect;
		timeout = cs.timeout;
		nameFormatForResolve = cs.nameFormatForResolve;
		dnNameSeparator = cs.dnNameSeparator;
		dnAuthorSeparator = cs.dnAuthorSeparator;
		useLTPAToken = cs.useLTPAToken;
		initClass = cs.initClass;
		watchnameformat = cs.watchnameformat;
	}
	
	/**
	 * Only this no-argument form adds the Sametime fields. toStringBuffer(StringBuffer) is not
	 * overridden here, so it prints just the base server lines.
	 */
	public StringBuffer toStringBuffer() {
		StringBuffer s = super.toStringBuffer();
		
		addPropToStringBuffer(s, ST_PROP_SERVERAPPPORT, serverappPort);
		addPropToStringBuffer(s, ST_PROP_RECONNECT, reconnect);
		addPropToStringBuffer(s, ST_PROP_TIMEOUT, timeout);
		addPropToStringBuffer(s, ST_PROP_NAME_FORMAT, nameFormatForResolve);
		addPropToStringBuffer(s, ST_PROP_NAME_SEP, dnNameSeparator);
		addPropToStringBuffer(s, ST_PROP_AUTHOR_SEP, dnAuthorSeparator);
		addPropToStringBuffer(s, ST_PROP_USE_LTPA, useLTPAToken);
		// initClass is null only on an instance that was never read, since a read always ends with
		// a class set.
		addPropToStringBuffer(s, ST_PROP_INIT_CLASS, (initClass == null) ? "null" : initClass.getName());
		addPropToStringBuffer(s, ST_PROP_WATCH_NAME_FORMAT, watchnameformat);
		
		return s;
	}
	
	/**
	 * Resolved once, during class initialization. If STUtil cannot be found, a NoClassDefFoundError
	 * is thrown and this class cannot be initialized.
	 */
	private static final Class ST_SERVER_INIT_CLASS_DEFAULT = STUtil.class;
}
