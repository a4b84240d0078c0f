// Stand-in for a plain socket connection to the instant-messaging server
// (com.pelrara.sametime.core.util.connection.SocketConnection): a port and a timeout in seconds.
package com.pelrara.sametime.core.util.connection;

public class SocketConnection implements Connection
{
	private final int port;
	private final int timeoutSeconds;

	public SocketConnection(int port, int timeoutSeconds)
	{
		this.port = port;
		this.timeoutSeconds = timeoutSeconds;
	}

	public int getPort()
	{
		return port;
	}

	public int getTimeoutSeconds()
	{
		return timeoutSeconds;
	}

	public String toString()
	{
		return "SocketConnection port " + port + ", timeout " + timeoutSeconds + " s";
	}
}
