package com.meldavex.rx.service.node.xconnector.client.exec.rsh;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.SocketException;

import org.apache.commons.net.bsd.RCommandClient;

/**
 * Extension of the Apache RCommandClient with its own local port selection.
 *
 */
public class RXRshClient extends RCommandClient
{
	/*
	 * Binds to the first free local port, searching from 1023 down to 512.
	 */
	@Override
	public void connect(final InetAddress host, final int port, final InetAddress localAddr)
			throws SocketException, BindException, IOException
	{
		// Searches downward through the reserved range 1023..512. If every bind fails, the loop
		// exits with localPort at 511.
		int localPort = 1023;
		// Find a port to bind to
		while (localPort >= 512)
		{
			try
			{
				// Only a BindException moves on to the next port. Any other IOException, such as a
				// refused connection, propagates at once.
				_socket_ = _socketFactory_.createSocket(host, port, localAddr, localPort);
				break;
			} catch (BindException be) {
				// Assume port was in use.  Try next port.
				localPort--;
			}
		}

		if ((localPort < 512))
		{
			throw new BindException("All ports in use or insufficient permission.");
		}

		// Must run after _socket_ is assigned, since it sets up the streams from that socket.
		_connectAction_();
	}
}
