/*
 * Collects the person-tag settings, which have a single unnumbered instance, unlike the server
 * settings. Each value is read from a key made of CS_SERVER_PERSONTAG, a dot and the attribute
 * name, for example CS_SERVER_PERSONTAG.menuclasses. readProperties fills the five fields and
 * records each value it finds in the inherited map under the bare attribute name. set copies the
 * fields from another instance, and toStringBuffer prints them back in the same key=value form.
 * isEnabled checks CS_SERVER_PERSONTAG.enabled through the base class.
 */
package com.pelrara.cs;

import java.util.Properties;

public class CSEnvPeopleTagSettings extends CSEnvironmentSettings {

	private String portalpersonnamesclass;
	private String lwppersonnamesclass;
	private String menuclasses;
	private String businessCardItems;
	private String awarenessversion;
	
	// type strings
	public static final String CS_SERVER_PERSONTAG = "CS_SERVER_PERSONTAG";

	// property attributes strings
	public static final String PERSONTAG_ATTRIB_MENUS = "menuclasses";
	public static final String PERSONTAG_ATTRIB_NAMES_LWP = "lwppersonnamesclass";
	public static final String PERSONTAG_ATTRIB_NAMES_PORTAL = "portalpersonnamesclass";
	public static final String PERSONTAG_BUSINESS_CARD = "businessCardItems";
	public static final String PERSONTAG_AWARENESS_VERSION = "awarenessversion";
	
	public static String getTypeString() {
		return CS_SERVER_PERSONTAG;
	}

	public static boolean isEnabled(Properties props) {
		return isTypeEnabled(props, getTypeString());
	}

	public CSEnvPeopleTagSettings() {
		super();
	}
	
	/**
	 * Reads at once, so the fields are filled on return. The no-argument constructor leaves all
	 * five null until readProperties is called.
	 */
	public CSEnvPeopleTagSettings(Properties props) {
		super();
		readProperties(props);
	}
	
	/**
	 * Produces one line per value: a tab, then for example CS_SERVER_PERSONTAG.awarenessversion=6,
	 * then a newline. A null value is appended as the text null.
	 */
	public StringBuffer addPropToStringBuffer(StringBuffer s, String name,
			String val) {
		return (s.append('\t').append(CS_SERVER_PERSONTAG).append('.')
				.append(name).append('=').append(val).append('\n'));
	}
	
	/**
	 * readProperty trims each value. A missing key leaves the field null and adds nothing to the
	 * map, while a key that is present but empty gives an empty string, which is stored. A fresh
	 * StringBuffer is built for each key because append changes the buffer in place, so reusing it
	 * would chain one suffix after another.
	 */
	public void readProperties(Properties props) {
		StringBuffer name = new StringBuffer(CS_SERVER_PERSONTAG);
		name.append('.').append(PERSONTAG_ATTRIB_NAMES_PORTAL);
		portalpersonnamesclass = readProperty(props, name.toString());
		if (portalpersonnamesclass != null)
			putInHashMap(PERSONTAG_ATTRIB_NAMES_PORTAL, portalpersonnamesclass);
		
		name = new StringBuffer(CS_SERVER_PERSONTAG);
		name.append('.').append(PERSONTAG_ATTRIB_NAMES_LWP);
		lwppersonnamesclass = readProperty(props, name.toString());
		if (lwppersonnamesclass != null)
			putInHashMap(PERSONTAG_ATTRIB_NAMES_LWP, lwppersonnamesclass);
		
		name = new StringBuffer(CS_SERVER_PERSONTAG);
		name.append('.').append(PERSONTAG_ATTRIB_MENUS);
		menuclasses = readProperty(props, name.toString());
		if (menuclasses != null)
			putInHashMap(PERSONTAG_ATTRIB_MENUS, menuclasses);
		
		name = new StringBuffer(CS_SERVER_PERSONTAG);
		name.append('.').append(PERSONTAG_BUSINESS_CARD);
		businessCardItems = readProperty(props, name.toString());
		if (businessCardItems != null)
			putInHashMap(PERSONTAG_BUSINESS_CARD, businessCardItems);
		
		name = new StringBuffer(CS_SERVER_PERSONTAG);
		name.append('.').append(PERSONTAG_AWARENESS_VERSION);
		awarenessversion = readProperty(props, name.toString());
		if (awarenessversion != null)
			putInHashMap(PERSONTAG_AWARENESS_VERSION, awarenessversion);
	}
	
	public void set(CSEnvironmentSettings c) {
		// Throws ClassCastException if c is another settings type. Only the five fields are
		// copied, not the map that readProperties filled.
		CSEnvPeopleTagSettings cs = (CSEnvPeopleTagSettings) c;
		portalpersonnamesclass = cs.portalpersonnamesclass;
		lwppersonnamesclass = cs.lwppersonnamesclass;
		menuclasses  = cs.menuclasses;
		businessCardItems = cs.businessCardItems;
		awarenessversion = cs.awarenessversion;
	}
	
	public StringBuffer toStringBuffer(StringBuffer s) {
		if (s == null)
			s = new StringBuffer();
		s.append("Person tag properties for ").append(CS_SERVER_PERSONTAG).append('\n');
		
		addPropToStringBuffer(s, PERSONTAG_ATTRIB_NAMES_PORTAL, portalpersonnamesclass);
		addPropToStringBuffer(s, PERSONTAG_ATTRIB_NAMES_LWP, lwppersonnamesclass);
		addPropToStringBuffer(s, PERSONTAG_ATTRIB_MENUS, menuclasses);
		addPropToStringBuffer(s, PERSONTAG_BUSINESS_CARD, businessCardItems);
		addPropToStringBuffer(s, PERSONTAG_AWARENESS_VERSION, awarenessversion);
		
		return s;
	}

	public String getAwarenessversion() {
		return awarenessversion;
	}

	public String getBusinessCardItems() {
		return businessCardItems;
	}

	public String getLwppersonnamesclass() {
		return lwppersonnamesclass;
	}

	public String getMenuclasses() {
		return menuclasses;
	}

	public String getPortalpersonnamesclass() {
		return portalpersonnamesclass;
	}
}
