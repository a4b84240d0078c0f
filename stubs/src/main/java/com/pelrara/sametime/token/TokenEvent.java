// Stand-in for the instant-messaging toolkit's token service event
// (com.pelrara.sametime.token.TokenEvent): the token made, or the reason of a failure.
package com.pelrara.sametime.token;

import java.util.EventObject;

public class TokenEvent extends EventObject
{
	private final int reason;
	private final Token token;

	public TokenEvent(Object source, int reason, Token token)
	{
		super(source);
		this.reason = reason;
		this.token = token;
	}

	public Token getToken()
	{
		return token;
	}

	public int getReason()
	{
		return reason;
	}
}
