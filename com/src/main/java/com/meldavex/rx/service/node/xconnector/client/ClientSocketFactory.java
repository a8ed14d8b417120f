/*
 * Each overload maps directly onto the matching java.net.Socket constructor and sets no options.
 * The overloads that take an address connect at once and throw IOException when the connection
 * fails.
 */
package com.meldavex.rx.service.node.xconnector.client;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * Makes the plain sockets of the rexec, rsh, rlogin and telnet clients. Unconnected sockets are supported, so
 * the clients can connect with a timeout, and a local address and port can be given, as rsh and rlogin need
 * for their reserved ports.
 */
public class ClientSocketFactory extends SocketFactory
{
	@Override
	public Socket createSocket()
	{
		// Overridden because SocketFactory's own no-argument createSocket throws SocketException;
		// the unconnected socket returned here is connected later by the caller, for example with
		// a timeout.
		return new Socket();
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException
	{
		return new Socket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException
	{
		// The local address and port are bound before connecting, so a reserved local port must be
		// free or the call throws.
		return new Socket(host, port, localAddress, localPort);
	}

	@Override
	public Socket createSocket(InetAddress address, int port) throws IOException
	{
		return new Socket(address, port);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
	{
		return new Socket(address, port, localAddress, localPort);
	}
}
