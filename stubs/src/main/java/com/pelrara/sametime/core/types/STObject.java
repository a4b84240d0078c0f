// Stand-in for an object known to the instant-messaging server, such as a user
// (com.pelrara.sametime.core.types.STObject).
package com.pelrara.sametime.core.types;

public interface STObject
{
}
