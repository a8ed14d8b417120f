package com.meldavex.rx.xdmcp;

import java.net.InetAddress;

/**
 * The listener interface for receiving xdmcp responses.
 * <p/>
 * Implementations of this interface should be as light weight as possible.
 */
public interface XDMCPBroadcastListener {

	/**
	 * Notification that a response has been received.
	 *
	 * @param hostName
	 * 		The host name of the server.
	 * @param address
	 * 		The address of the server.
	 * @param status
	 * 		The status of the server.
	 */
	public void response(String hostName, InetAddress address, String status);
}
