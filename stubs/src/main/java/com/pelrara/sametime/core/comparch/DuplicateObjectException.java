// Stand-in for the instant-messaging toolkit's error for a second object under a name already in use
// (com.pelrara.sametime.core.comparch.DuplicateObjectException). Checked.
package com.pelrara.sametime.core.comparch;

public class DuplicateObjectException extends Exception
{
	public DuplicateObjectException(String message)
	{
		super(message);
	}
}
