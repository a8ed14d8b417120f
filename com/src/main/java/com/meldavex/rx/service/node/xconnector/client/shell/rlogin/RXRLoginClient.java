package com.meldavex.rx.service.node.xconnector.client.shell.rlogin;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.SocketException;

import org.apache.commons.net.bsd.RLoginClient;

// Adapted from the apache commons net RLoginClient to bind to a local port in the
// privileged range 512 to 1023 inclusive, trying the ports from the top down.

public class RXRLoginClient extends RLoginClient {

	/**
	 * Tries local ports 1023 down to 512, skipping a port that cannot be bound or whose connect is
	 * refused. rlogin servers expect a privileged source port.
	 */
	public void connect (InetAddress host, int port, InetAddress localAddr)
			throws SocketException, BindException, IOException {
		int localPort;
		for (localPort = 1023; localPort >=512; localPort-- ) {
			try{
				_socket_ = _socketFactory_.createSocket(host, port, localAddr, localPort);
				break;
			} catch (BindException e) {
             /* ignore and continue loop */
			} catch (ConnectException e) {
             /* ignore and continue loop */
			}
		}
		// The port is 511 only when every port failed; a successful break leaves it at 512 or
		// more.
		if (localPort < 512) {
			throw (
					new BindException("All ports in use or insufficient permission."));
		}

		// Runs only once a socket was created.
		_connectAction_();
	}

}
