// Stand-in for the portal's client detection (what com.ibm.wps.engine.RunData and the CC/PP
// profile report about the browser): the rules of the data file com/ibm/wps/engine/clients.txt
// applied to the request's User-Agent header.
package com.ibm.wps.engine;

import com.ibm.portal.admin.Client;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class ClientRegistry
{
	private static final List patterns = new ArrayList();
	private static final List manufacturers = new ArrayList();

	static
	{
		try (BufferedReader in = new BufferedReader(new InputStreamReader(ClientRegistry.class.getResourceAsStream("clients.txt"), StandardCharsets.UTF_8)))
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				int tab = line.indexOf('\t');
				if (line.startsWith("#") || tab < 0)
					continue;
				patterns.add(Pattern.compile(line.substring(0, tab)));
				manufacturers.add(line.substring(tab + 1).trim());
			}
		}
		catch (Exception e)
		{
			throw new IllegalStateException("client rules clients.txt not readable", e);
		}
	}

	/**
	 * The client of the request, or null when no rule knows its User-Agent.
	 */
	public static Client getClient(HttpServletRequest request)
	{
		String agent = request.getHeader("User-Agent");
		if (agent == null)
			return null;
		for (int i = 0; i < patterns.size(); i++)
		{
			Matcher m = ((Pattern)patterns.get(i)).matcher(agent);
			if (m.find())
				return new Detected((String)manufacturers.get(i), m.group(1));
		}
		return null;
	}

	private static class Detected implements Client
	{
		private final String manufacturer;
		private final String version;

		Detected(String manufacturer, String version)
		{
			this.manufacturer = manufacturer;
			this.version = version;
		}

		public String getManufacturer()
		{
			return manufacturer;
		}

		public String getVersion()
		{
			return version;
		}
	}
}
