// Stand-in for a user known to the instant-messaging server (com.pelrara.sametime.core.types.STUser).
package com.pelrara.sametime.core.types;

public interface STUser extends STObject
{
	STId getId();
}
