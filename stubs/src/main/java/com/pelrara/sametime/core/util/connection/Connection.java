// Stand-in for a way of reaching the instant-messaging server (com.pelrara.sametime.core.util.connection.Connection).
package com.pelrara.sametime.core.util.connection;

public interface Connection
{
}
