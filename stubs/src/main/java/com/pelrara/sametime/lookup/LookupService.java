// Stand-in for the instant-messaging toolkit's name lookup service
// (com.pelrara.sametime.lookup.LookupService). Implemented by LookupComp.
package com.pelrara.sametime.lookup;

public interface LookupService
{
	Resolver createResolver(boolean onlyUnique, boolean exhaustive, boolean resolveUsers, boolean resolveGroups);
}
