// Stand-in for the portal's user registry lookup (com.ibm.wps.puma.UserManager). The registry is
// the data file com/ibm/wps/puma/users.txt (uid, distinguished name, common name, e-mail).
package com.ibm.wps.puma;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class UserManager
{
	private static final UserManager manager = new UserManager();

	private final List users = new ArrayList();

	private UserManager()
	{
		try (BufferedReader in = new BufferedReader(new InputStreamReader(UserManager.class.getResourceAsStream("users.txt"), StandardCharsets.UTF_8)))
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				String[] fields = line.split(";");
				users.add(new RegistryUser(fields[0], fields[1], fields[2], fields.length > 3 ? fields[3] : null));
			}
		}
		catch (Exception e)
		{
			throw new IllegalStateException("user registry users.txt not readable", e);
		}
	}

	public static UserManager instance()
	{
		return manager;
	}

	/**
	 * The users whose attribute ("uid", "cn", "mail" or "dn") has the value, compared without
	 * regard to case, as a Vector of User; empty when nobody matches.
	 */
	public Object findByAttribute(String attribute, String value)
	{
		Vector found = new Vector();
		for (int i = 0; i < users.size(); i++)
		{
			RegistryUser user = (RegistryUser)users.get(i);
			Object own = user.get(attribute);
			if (own != null && value != null && ((String)own).equalsIgnoreCase(value))
				found.add(user);
		}
		return found;
	}
}
