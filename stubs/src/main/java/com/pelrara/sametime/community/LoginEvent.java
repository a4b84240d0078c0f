// Stand-in for the instant-messaging toolkit's login event (com.pelrara.sametime.community.LoginEvent):
// the login outcome with a reason code.
package com.pelrara.sametime.community;

import java.util.EventObject;

public class LoginEvent extends EventObject
{
	private final int reason;

	public LoginEvent(Object source, int reason)
	{
		super(source);
		this.reason = reason;
	}

	public int getReason()
	{
		return reason;
	}
}
