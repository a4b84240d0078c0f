// Stand-in for a session of the instant-messaging toolkit (com.pelrara.sametime.core.comparch.STSession):
// a named, process-wide unique container of the components loaded by name.
package com.pelrara.sametime.core.comparch;

import com.pelrara.sametime.community.STBase;
import com.pelrara.sametime.lookup.LookupComp;
import com.pelrara.sametime.token.SATokenComp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class STSession
{
	/** Names of the sessions created and not yet unloaded. */
	private static final Set names = new HashSet();

	private final String name;
	private final Map components = new HashMap();

	/**
	 * A session under a name that no other loaded session has.
	 */
	public STSession(String name) throws DuplicateObjectException
	{
		synchronized (names)
		{
			if (!names.add(name))
				throw new DuplicateObjectException("A session named " + name + " exists already");
		}
		this.name = name;
	}

	/**
	 * Loads the components every session has; there are none here.
	 */
	public void loadSemanticComponents()
	{
	}

	/**
	 * Loads the named components. Known names: com.pelrara.sametime.community.STBase,
	 * com.pelrara.sametime.lookup.LookupComp and com.pelrara.sametime.token.SATokenComp; other
	 * names are skipped.
	 */
	public void loadComponents(String[] componentNames)
	{
		for (int i = 0; i < componentNames.length; i++)
		{
			String componentName = componentNames[i];
			Object component = null;
			if (STBase.class.getName().equals(componentName))
				component = new STBase(this);
			else if (LookupComp.class.getName().equals(componentName))
				component = new LookupComp(this);
			else if (SATokenComp.class.getName().equals(componentName))
				component = new SATokenComp(this);
			if (component != null)
			{
				synchronized (components)
				{
					if (!components.containsKey(componentName))
						components.put(componentName, component);
				}
			}
		}
	}

	public void start()
	{
	}

	/**
	 * The service object of a loaded component, or null.
	 */
	public Object getCompApi(String componentName)
	{
		synchronized (components)
		{
			return components.get(componentName);
		}
	}

	public void stop()
	{
	}

	/**
	 * Drops the components and frees the session's name.
	 */
	public void unloadSession()
	{
		synchronized (components)
		{
			components.clear();
		}
		synchronized (names)
		{
			names.remove(name);
		}
	}

	public String toString()
	{
		return "STSession " + name;
	}
}
