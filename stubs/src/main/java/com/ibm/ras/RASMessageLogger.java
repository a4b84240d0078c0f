// Stand-in for the RAS message logger (com.ibm.ras.RASMessageLogger) of the application server.
// Messages and exceptions go to java.util.logging.
package com.ibm.ras;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RASMessageLogger
{
	private final Logger logger;

	public RASMessageLogger(String name)
	{
		logger = Logger.getLogger(name);
	}

	public void textMessage(long type, String className, String method, String text)
	{
		logger.logp(Level.SEVERE, className, method, text);
	}

	public void exception(long type, String className, String method, Exception e)
	{
		logger.logp(Level.SEVERE, className, method, String.valueOf(e), e);
	}
}
