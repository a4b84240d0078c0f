// Stand-in for the portal's CC/PP profile factory (a javax.ccpp.ProfileFactory): the profile of a
// request holds the attributes Vendor and BrowserVersion of the client that the stand-in portal's
// detection (com.ibm.wps.engine.ClientRegistry) finds; none when it finds none. PortalFilter
// installs it.
package com.ibm.wps.engine.ccpp;

import com.ibm.portal.admin.Client;
import com.ibm.wps.engine.ClientRegistry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.ccpp.Attribute;
import javax.ccpp.AttributeDescription;
import javax.ccpp.Component;
import javax.ccpp.Profile;
import javax.ccpp.ProfileDescription;
import javax.ccpp.ProfileFactory;
import javax.ccpp.ProfileFragment;
import javax.servlet.http.HttpServletRequest;

public class PortalProfileFactory extends ProfileFactory
{
	public Profile newProfile(HttpServletRequest request, int validationMode)
	{
		Map attributes = new HashMap();
		Client client = ClientRegistry.getClient(request);
		if (client != null)
		{
			attributes.put("Vendor", new Value("Vendor", client.getManufacturer()));
			attributes.put("BrowserVersion", new Value("BrowserVersion", client.getVersion()));
		}
		return new RequestProfile(attributes);
	}

	/**
	 * Profiles from fragments: not kept by this portal.
	 */
	public Profile newProfile(ProfileFragment[] fragments, int validationMode)
	{
		throw new UnsupportedOperationException("profile fragments");
	}

	private static class RequestProfile implements Profile
	{
		private final Map attributes;

		RequestProfile(Map attributes)
		{
			this.attributes = attributes;
		}

		public Attribute getAttribute(String name)
		{
			return (Attribute)attributes.get(name);
		}

		public Set getAttributes()
		{
			return new HashSet(attributes.values());
		}

		public Component getComponent(String name)
		{
			// Any name gives null and getComponents an empty set, so the attributes here belong to
			// no component, unlike a CC/PP profile, where each attribute sits in a component.
			return null;
		}

		public Set getComponents()
		{
			return new HashSet();
		}

		public ProfileDescription getDescription()
		{
			return null;
		}
	}

	private static class Value implements Attribute
	{
		private final String name;
		private final String value;

		Value(String name, String value)
		{
			this.name = name;
			this.value = value;
		}

		public Component getComponent()
		{
			return null;
		}

		public AttributeDescription getDescription()
		{
			return null;
		}

		public String getName()
		{
			return name;
		}

		public Object getValue()
		{
			return value;
		}

		public boolean isDefault()
		{
			return false;
		}

		public String toString()
		{
			return name + "=" + value;
		}
	}
}
