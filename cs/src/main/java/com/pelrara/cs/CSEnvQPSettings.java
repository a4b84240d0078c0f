package com.pelrara.cs;

import java.util.Properties;

/**
 * QuickPlace server settings, read from keys of the form "CS_SERVER_QUICKPLACE_<n>.<name>".
 */
public class CSEnvQPSettings extends CSEnvironmentServerSettings {
	private static final String CS_SERVER_QUICKPLACE = "CS_SERVER_QUICKPLACE";
	private static final String DEFAULT_VER = "3.0";

	public CSEnvQPSettings(Properties props, int servernumber) {
		// The super constructor reads the properties, and through virtual dispatch this runs the
		// override below, so the version default is applied during construction.
		super(props, getTypeString(), servernumber);
	}

	public CSEnvQPSettings() {
		super();
	}

	public void readProperties(Properties props, int servernumber) {
		readProperties(props, getTypeString(), servernumber);
	}
	
	public void readProperties(Properties props) {
		super.readProperties(props);
		// Version falls back to "3.0" when no version key is present.
		if (getVersion() == null) {
			setVersion(DEFAULT_VER);
		}
	}
	/**
	 * Get the type string associated with this class.
	 * This is the prefix of the properties that hold information
	 * about this class.
	 * 
	 * @return the type string.
	 */
	public static String getTypeString() {
		return CS_SERVER_QUICKPLACE;
	}
	
	/**
	 * Check to see if this type has been enabled in the given properties.
	 * 
	 * @return true if the class's type has been enabled.
	 */
	public static boolean isEnabled(Properties props) {
		return isTypeEnabled(props, getTypeString());
	}

}
