// Stand-in for the application server's RAS manager (com.ibm.websphere.ras.Manager): hands out the
// trace and message loggers that cslog writes on, backed by java.util.logging.
package com.ibm.websphere.ras;

import com.ibm.ras.RASMessageLogger;
import com.ibm.ras.RASTraceLogger;

public class Manager
{
	private static final Manager manager = new Manager();

	public static Manager getManager()
	{
		return manager;
	}

	public RASMessageLogger createRASMessageLogger(String organization, String product, String pkg, String cls)
	{
		return new RASMessageLogger(cls);
	}

	public RASTraceLogger createRASTraceLogger(String organization, String product, String pkg, String cls)
	{
		return new RASTraceLogger(cls);
	}
}
