// Stand-in for a user entry of the portal's user registry (what com.ibm.wps.puma.User describes),
// read from users.txt by UserManager.
package com.ibm.wps.puma;

import com.ibm.websphere.wmm.datatype.Member;
import com.ibm.ws.wmm.datatype.impl.AttributeFactory;

class RegistryUser implements User
{
	private final String uid;
	private final String dn;
	private final String cn;
	private final String mail;

	RegistryUser(String uid, String dn, String cn, String mail)
	{
		this.uid = uid;
		this.dn = dn;
		this.cn = cn;
		this.mail = mail;
	}

	public Object get(String attribute)
	{
		if ("uid".equalsIgnoreCase(attribute))
			return uid;
		if ("cn".equalsIgnoreCase(attribute))
			return cn;
		if ("mail".equalsIgnoreCase(attribute))
			return mail;
		if ("dn".equalsIgnoreCase(attribute))
			return dn;
		return null;
	}

	public String getId()
	{
		return dn;
	}

	public String getUid()
	{
		return uid;
	}

	public String getCommonName()
	{
		return cn;
	}

	public String getMail()
	{
		return mail;
	}

	/**
	 * A member manager entry read anew for each call, holding the user's uid, cn and e-mail.
	 */
	public Object getMember()
	{
		Member member = new Member();
		member.addAttribute(AttributeFactory.getInstance("uid", uid));
		member.addAttribute(AttributeFactory.getInstance("cn", cn));
		if (mail != null)
			member.addAttribute(AttributeFactory.getInstance("ibm-primaryEmail", mail));
		return member;
	}

	public String toString()
	{
		return dn;
	}
}
