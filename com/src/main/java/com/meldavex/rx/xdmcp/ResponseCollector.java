package com.meldavex.rx.xdmcp;

import com.meldavex.rx.xdmcp.messages.Unwilling;
import com.meldavex.rx.xdmcp.messages.Willing;
import com.meldavex.rx.xdmcp.messages.XDMCPMessage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;

/**
 * The abstract class for a concrete ResponseCollector.
 */
abstract class ResponseCollector {
	/** The owning XDMCP session instance */
	protected final XDMCPSession session;

	protected ResponseCollector(XDMCPSession session) {
		this.session = session;
	}

	/**
	 * Start the collection of responses.
	 *
	 * @param timeoutMS
	 * 		Time in milliseconds after which collecting responses stops.
	 */
	abstract public void collect(long timeoutMS) throws IOException, InterruptedException;

	/**
	 * @return true if the manager is complete.
	 */
	public abstract boolean isComplete();

	/**
	 * @return The host name for this XDMCP message.
	 */
	protected String getHostName(DatagramChannel channel, InetSocketAddress address, XDMCPMessage message) {
		// Tries the connected socket's remote host first; getInetAddress is null when the socket
		// is unconnected. Next comes the host name inside Willing or Unwilling, and last the
		// numeric source address.
		if (channel.socket().getInetAddress() != null) {
			return channel.socket().getInetAddress().getHostName();
		} else if (message instanceof Willing) {
			return ((Willing) message).getHostname();
		}  else if (message instanceof Unwilling) {
			return ((Unwilling) message).getHostname();
		}
		return address.getAddress().getHostAddress();
	}
}
