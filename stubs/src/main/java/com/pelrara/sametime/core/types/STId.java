// Stand-in for the id of an object known to the instant-messaging server
// (com.pelrara.sametime.core.types.STId): the user's name on that server.
package com.pelrara.sametime.core.types;

public class STId
{
	private final String id;

	public STId(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	public String toString()
	{
		return id;
	}
}
