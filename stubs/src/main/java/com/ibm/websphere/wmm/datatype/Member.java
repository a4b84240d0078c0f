// Stand-in for an entry of the member manager's registry (com.ibm.websphere.wmm.datatype.Member):
// it keeps the attributes added to it.
package com.ibm.websphere.wmm.datatype;

import java.util.ArrayList;
import java.util.List;

public class Member
{
	private final List attributes = new ArrayList();

	public void addAttribute(Attribute attribute)
	{
		synchronized (attributes)
		{
			attributes.add(attribute);
		}
	}

	/**
	 * The attributes in the order added, as name=value.
	 */
	public String toString()
	{
		synchronized (attributes)
		{
			return "Member" + attributes;
		}
	}
}
