// Stand-in for the instant-messaging toolkit's name resolution event
// (com.pelrara.sametime.lookup.ResolveEvent): the match, the matches or the reason of a failure.
package com.pelrara.sametime.lookup;

import com.pelrara.sametime.core.types.STObject;

import java.util.EventObject;

public class ResolveEvent extends EventObject
{
	private final int reason;
	private final STObject resolved;
	private final STObject[] resolvedList;

	public ResolveEvent(Object source, int reason, STObject resolved, STObject[] resolvedList)
	{
		super(source);
		this.reason = reason;
		this.resolved = resolved;
		this.resolvedList = resolvedList;
	}

	public STObject getResolved()
	{
		return resolved;
	}

	public STObject[] getResolvedList()
	{
		return resolvedList;
	}

	public int getReason()
	{
		return reason;
	}
}
