package com.meldavex.rx.xdmcp;

import com.meldavex.rx.xdmcp.messages.XDMCPMessage;

/**
 * A listener for XDMCP messages sent and received.
 */
public interface XDMCPListener {
	/**
	 * Called when an XDMCP message is sent.
	 *
	 * @param hostName
	 * 	The host name of the server
	 * @param message
	 * 	The message that was sent
	 */
	void messageSent(String hostName, XDMCPMessage message);

	/**
	 * Called when an XDMCP message has been received.
	 *
	 * @param hostName
	 * 	The host name of the server
	 * @param message
	 * 	The message that was received
	 */
	void messageReceived(String hostName, XDMCPMessage message);
}
