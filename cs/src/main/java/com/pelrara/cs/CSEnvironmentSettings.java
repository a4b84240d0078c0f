/*
 * Base of all settings objects. Static helpers read and trim values from Properties and convert
 * them to booleans or ints, falling back to a default. Each instance owns a map, created in the
 * constructor, that subclasses fill through putInHashMap as they read. Subclasses supply set,
 * which copies fields from another instance, and toStringBuffer(StringBuffer), which the
 * no-argument form calls with a new buffer.
 */
package com.pelrara.cs;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Properties;

/**
 * Super class for collecting environment information from
 * collaboration properties files.
 */
public abstract class CSEnvironmentSettings implements Serializable {

	private HashMap values;
	
	private static final String CS_PROP_ENABLED = "enabled";
	
	public static boolean isTypeEnabled(Properties props, String type) {
		StringBuffer name = new StringBuffer(type);
		name.append('.').append(CSEnvironmentSettings.CS_PROP_ENABLED);
		String en = props.getProperty(name.toString());
		if (en != null) {
			en = en.trim();
		}
		return string2Boolean(en, false);
	}
	
	public static boolean readBoolProperty(Properties props, String name) {
		return string2Boolean(readProperty(props, name), false);
	}

	public static boolean readBoolProperty(Properties props, String name,
			boolean defaultVal) {
		return string2Boolean(readProperty(props, name), defaultVal);
	}
	
	public static int readIntProperty(Properties props, String name) {
		return string2Int(readProperty(props, name), Integer.MIN_VALUE);
	}
	
	public static int readIntProperty(Properties props, String name, int defaultVal) {
		return string2Int(readProperty(props, name), defaultVal);
	}
	
	public static String readProperty(Properties props, String name) {
		String prop = props.getProperty(name);
		if (prop != null)
			prop = prop.trim();
		return prop;
	}

	public static String readProperty(Properties props, String name,
			String defaultval) {
		// The default is returned only when the key is missing. A value that is present but empty
		// trims to an empty string, not the default.
		String prop = props.getProperty(name, defaultval);
		if (prop != null)
			prop = prop.trim();
		return prop;
	}
	
	public static boolean string2Boolean(String readprop, boolean defval) {
		boolean prop;
		
		// Only null or empty input gives the default. Any other text that is not true, on or yes
		// in any case, or exactly 1, gives false, so with a default of true the input false still
		// yields false. Input is not trimmed here, so " 1" gives false.
		if (readprop != null && readprop.length() > 0) {
			try {
				prop = "true".equalsIgnoreCase(readprop) ||
				       readprop.equals("1") ||
				       readprop.equalsIgnoreCase("on") ||
				       readprop.equalsIgnoreCase("yes");
			}
			catch (Throwable t) {
				prop = defval;
			}
		}
		else {
			prop = defval;
		}
		return prop;
	}

	public static int string2Int(String readprop, int defaultVal) {
		int prop;
		// A non-numeric or out-of-range value such as 3000000000 makes parseInt throw, and the
		// default is returned. Surrounding spaces also make it fail, which is why the readers trim
		// first.
		if (readprop != null && readprop.length() > 0) {
			try {
				prop = Integer.parseInt(readprop);
			} catch (Throwable t) {
				prop = defaultVal;
			}
		} else {
			prop = defaultVal;
		}
		return prop;
	}

	public abstract void set(CSEnvironmentSettings c);
	
	public abstract StringBuffer toStringBuffer(StringBuffer s);

	public StringBuffer toStringBuffer() {
		StringBuffer s = new StringBuffer();
		return toStringBuffer(s);
	}
	
	/**
	 * Returns the live map rather than a copy, so changes made by callers are seen by this object.
	 */
	public HashMap getHashMap(){
		return this.values;
	}
	
	protected void putInHashMap(String key, String value){
		values.put(key, value);
	}
	
	public CSEnvironmentSettings(){
		values = new HashMap();
	}
}
