// Stand-in for the member manager's attribute factory (com.ibm.ws.wmm.datatype.impl.AttributeFactory):
// builds an Attribute holding a name and a value.
package com.ibm.ws.wmm.datatype.impl;

import com.ibm.websphere.wmm.datatype.Attribute;

public class AttributeFactory
{
	public static Attribute getInstance(String name, String value)
	{
		return new NamedValue(name, value);
	}

	private static class NamedValue implements Attribute
	{
		private final String name;
		private final String value;

		NamedValue(String name, String value)
		{
			this.name = name;
			this.value = value;
		}

		public String toString()
		{
			return name + "=" + value;
		}
	}
}
