package com.pelrara.cs;

/**
 * The Connection Service Factory Class used to create the individual direct services.
 */
public class CSFactory
{
	/**
	 * The constant for com.pelrara.cs.DiscoveryServerService
	 */
	public static final String DISCOVERY_SERVER_SERVICE = "com.pelrara.cs.DiscoveryServerService";
	
	/**
	 * The constant for com.pelrara.cs.QPService
	 */
	public static final String QUICKPLACE_SERVICE = "com.pelrara.cs.QPService";
	
	/**
	 * The constant for com.pelrara.cs.DominoService
	 */
	public static final String DOMINO_SERVICE = "com.pelrara.cs.DominoService";
	
	/**
	 * The constant for com.pelrara.cs.PeopleService
	 */
	public static final String PERSON_SERVICE = "com.pelrara.cs.PeopleService";

	/**
	 * The constant for com.pelrara.cs.SametimeService
	 */
	public static final String SAMETIME_SERVICE = "com.pelrara.cs.SametimeService";
	
	/**
	 * One instance shared by every Domino service created without configured settings.
	 */
	private static CSEnvDominoSettings DEF_DOMINO = new CSEnvDominoSettings();

	private static final String TRACE_CATEGORY = "CS.Services";	
	
	/**
	 * Create the service specified using the first enabled server of that type.
	 * 
	 * @param cred The CSCredential information to be used on the service
	 * @param serviceType The service type {@link #DISCOVERY_SERVER_SERVICE DISCOVERY_SERVER_SERVICE}, {@link #QUICKPLACE_SERVICE QUICKPLACE_SERVICE}, {@link #DOMINO_SERVICE DOMINO_SERVICE}, {@link #PERSON_SERVICE PERSON_SERVICE}
	 * @return A service of the requested type or null an error occurs
	 */
	public static com.pelrara.cs.CSBaseService getService(com.pelrara.cs.CSCredentials cred, String serviceType)
	{
		CSBaseService service = null;

		String server = null;

		CSEnvironmentSettings[] cses;
		try
		{   
			if (DISCOVERY_SERVER_SERVICE.equalsIgnoreCase(serviceType))
			{
				cses = CSEnvironment.getDSAvailableServers();
			}
			else if (QUICKPLACE_SERVICE.equalsIgnoreCase(serviceType))
			{
				cses = CSEnvironment.getQPAvailableServers();
			}
			else if (DOMINO_SERVICE.equalsIgnoreCase(serviceType))
			{
				cses = CSEnvironment.getDominoDirectoryAvailableServers();
			}
			else if (SAMETIME_SERVICE.equalsIgnoreCase(serviceType))
			{
				cses = CSEnvironment.getSTAvailableServers();
			}
			else
			{
				cses = null;
			}

			if (cses != null)
			{
				// Only the first available server is used. An empty array or a settings entry of
				// another type throws, and the outer catch turns that into a null service.
				CSEnvironmentServerSettings chosenserver = (CSEnvironmentServerSettings)cses[0];
				
				server = chosenserver.getHostName();
				// If all is well then create and init the service
				if (server != null && server.length() > 0)
				{
					if (cslog.tl.isLogging)
					{
						cslog.trace("getService(cred, serviceType) - cred = " + cred, TRACE_CATEGORY, CSFactory.class, "getService");
					}
					
					service = getService(cred, serviceType, chosenserver);
				}
				else
				{
					// A missing or empty host name yields a null service rather than an exception.
					cslog.trace("Server not specifed and/or configured correctly.",TRACE_CATEGORY, CSFactory.class, "getService");
					cslog.trace("Service Type = " + serviceType,TRACE_CATEGORY, CSFactory.class, "getService");
				}
			}
			else
			{
				// Special case for PEOPLE service, as there is no people element in the enviromnent file....
				CSEnvironmentSettings settings = null;

				// People has no server list of its own, so it is looked up as a single tag and
				// only when the other types found nothing.
				if (PERSON_SERVICE.equalsIgnoreCase(serviceType))
				{
					settings = CSEnvironment.getPeopleTag();
				}

				if (settings != null)
				{
					if (cslog.tl.isLogging)
					{
						cslog.trace("getService(cred, serviceType) - cred = " + cred, TRACE_CATEGORY, CSFactory.class, "getService");
					}
					service = getService(cred, serviceType, settings);
				}
				else
				{
					cslog.trace("The requested serviceType '" + serviceType + "' is not enabled.",TRACE_CATEGORY, CSFactory.class, "getService");
				}
			}
		}
		catch(Exception e)
		{
			// Return the null service.
		}

		return service;
	}

	/**
	 * Create a service of the requested type.
	 * 
	 * @param cred The CSCredentials to be used on the service
	 * @param serviceType The service type 
	 *  {@link #DISCOVERY_SERVER_SERVICE DISCOVERY_SERVER_SERVICE},
	 *  {@link #QUICKPLACE_SERVICE QUICKPLACE_SERVICE}, 
	 *  {@link #DOMINO_SERVICE DOMINO_SERVICE}, 
	 *  {@link #PERSON_SERVICE PERSON_SERVICE}
	 * @param ces The CSEnvironmentSettings to use to configure the service.
	 * @return A service of the requested type or null an error happens
	 */
	public static com.pelrara.cs.CSBaseService getService(com.pelrara.cs.CSCredentials cred, String serviceType, CSEnvironmentSettings ces)
	{
		// A null server makes the host name come from the settings.
		return getService(cred, serviceType, null, ces);
	}

	/**
	 * Create a service of the requested type.
	 * 
	 * @param cred The CSCredentials to be used on the service
	 * @param serviceType The service type 
	 *  {@link #DISCOVERY_SERVER_SERVICE DISCOVERY_SERVER_SERVICE},
	 *  {@link #QUICKPLACE_SERVICE QUICKPLACE_SERVICE}, 
	 *  {@link #DOMINO_SERVICE DOMINO_SERVICE}, 
	 *  {@link #PERSON_SERVICE PERSON_SERVICE}
	 * @param server The server host name, or null to use the one in the settings
	 * @param ces The CSEnvironmentSettings to use to configure the service.
	 * @return A service  of the requested type or null an error occurs
	 */
	public static com.pelrara.cs.CSBaseService getService(com.pelrara.cs.CSCredentials cred, String serviceType, String server, CSEnvironmentSettings ces)
	{
		CSBaseService service = null;
		try
		{
			if (cslog.tl.isLogging)
			{
				cslog.trace("getService - cred =" + cred, TRACE_CATEGORY, CSFactory.class, "getService");
			}
			
			String fullServer = server;
			String fullProtocol = null;

			// Only server settings are resolved and checked here. Other settings, such as the
			// people tag, pass the given server through unchanged, which may be null.
			if (ces instanceof CSEnvironmentServerSettings)
			{
				CSEnvironmentServerSettings cess = (CSEnvironmentServerSettings)ces;
				if (fullServer == null)
				{
					fullServer = cess.getHostName();
				}

				// Qualification runs even on a caller-supplied server, so a short name is
				// completed from the credentials too.
				fullServer = getHttpName(cred, fullServer);
							
				fullProtocol = cess.getProtocol();

				if (fullServer == null || fullServer.length() <= 0 ||
					fullProtocol == null || fullProtocol.length() <= 0)
				{
					cslog.trace("Invalid Parameters passed to CSFactory.getService()", TRACE_CATEGORY, CSFactory.class, "getService");
					cslog.trace("serviceType = " + serviceType, TRACE_CATEGORY, CSFactory.class, "getService");
					// Logs the configured values, not the qualified name that failed the check.
					cslog.trace("server = " + cess.getHostName(), TRACE_CATEGORY, CSFactory.class, "getService");
					cslog.trace("protocol = " + cess.getProtocol(), TRACE_CATEGORY, CSFactory.class, "getService");
					cslog.trace("cred = " + cred, TRACE_CATEGORY, CSFactory.class, "getService");

					return null;
				}
			}
			
			// Class.forName is case sensitive, so although the type checks above ignore case,
			// serviceType must give the exact class name to load.
			service = (CSBaseService)Class.forName(serviceType).newInstance();

			if (service != null)
			{
				service.init(cred, fullServer, ces);
			}
		}
		catch(ClassNotFoundException cnfe)
		{
			// Return the null service.
		}
		catch (InstantiationException ie)
		{
			// Return the null service.			
		}
		catch (IllegalAccessException iae)
		{
			// Return the null service.			
		}
		catch(Exception e)
		{
			// Return the null service.			
			service = null;
		}

		return service;
	}

	/**
	 * Builds the host name used to reach a server. A name containing a dot is taken as fully
	 * qualified and kept as is. Otherwise only the text before the first slash is kept, and the
	 * requesting host's domain, from its first dot on, is appended. Example: "mail1/Acme"
	 * requested from "web.example.com" gives "mail1.example.com". Returns null when cred or server
	 * is null, so the caller then rejects the request.
	 */
	private static String getHttpName(CSCredentials cred, String server)
	{
		String rv = null;
		if (cred != null && server != null)
		{
			
			if(server.indexOf('.') != -1)
			{
				// Fully qualify name, use as is.
				rv = server;
			}
			else
			{
				String start = server;
				String end = "";
				// Keep only the part before the first slash.
				int indexSlash = start.indexOf('/');
				if (indexSlash != -1)
				{
					start = start.substring(0, indexSlash);
				}
				
				String requestingHost = cred.getRequestingHost();
				// now only handle things from the first dot.

				if (requestingHost != null)
				{
					int indexDot = requestingHost.indexOf('.');
					// A requesting host without a dot adds nothing, leaving the bare short name.
					if (indexDot != -1)
					{
						end = requestingHost.substring(indexDot);
					}
				}
				
				rv = start + end;				
			}
		}

		return rv;
	}

	/**
	 * Create a service of the requested type using the environment
	 * settings configured for the given server.
	 * 
	 * @param cred The CSCredential information to be used on the service
	 * @param serviceType The service type {@link #DISCOVERY_SERVER_SERVICE DISCOVERY_SERVER_SERVICE}, {@link #QUICKPLACE_SERVICE QUICKPLACE_SERVICE}, {@link #DOMINO_SERVICE DOMINO_SERVICE}, {@link #PERSON_SERVICE PERSON_SERVICE}
	 * @param server
	 * @param protocol
	 * @return A service of the requested type or null an error occurs
	 */
	public static com.pelrara.cs.CSBaseService getService(CSCredentials cred, String serviceType, String server, String protocol)
	{
		CSBaseService service = null;

		CSEnvironmentSettings cses;

		// Unknown types find no settings and return null without creating anything.
		if (DISCOVERY_SERVER_SERVICE.equalsIgnoreCase(serviceType))
		{
			cses = CSEnvironment.getDSServerInfo(server);
		}
		else if (QUICKPLACE_SERVICE.equalsIgnoreCase(serviceType))
		{
			cses = CSEnvironment.getQPServerInfo(server);
		}
		else if (DOMINO_SERVICE.equalsIgnoreCase(serviceType))
		{
			cses = CSEnvironment.getDominoDirectoryServerInfo(server);
			if (cses == null)
			{
				// An unconfigured Domino server still gets a service, built on the shared default
				// settings, so the server name given here is the one used.
				cses = DEF_DOMINO;
			}
		}
		else if (SAMETIME_SERVICE.equalsIgnoreCase(serviceType))
		{
			cses = CSEnvironment.getSTServerInfo(server);
		}
		else
		{
			cses = null;
		}

		if (cses != null)
		{
			service = getService(cred, serviceType, server, cses);
		}

		return service;
	}
}
