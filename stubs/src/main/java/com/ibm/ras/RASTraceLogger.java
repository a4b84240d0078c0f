// Stand-in for the RAS trace logger (com.ibm.ras.RASTraceLogger) of the application server. Trace
// goes to java.util.logging; it is on when the system property cs.trace is true.
package com.ibm.ras;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RASTraceLogger
{
	/** Read by the callers before they build a trace text. */
	public boolean isLogging = Boolean.getBoolean("cs.trace");

	private final Logger logger;

	public RASTraceLogger(String name)
	{
		logger = Logger.getLogger(name);
	}

	public boolean isLoggable(long type)
	{
		return isLogging;
	}

	public void trace(long type, String className, String method, String text)
	{
		if (isLogging)
			logger.logp(Level.INFO, className, method, text);
	}
}
