package com.meldavex.rx.xdmcp;

import com.meldavex.rx.util.LogUtil;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.xdmcp.messages.Willing;
import com.meldavex.rx.xdmcp.messages.XDMCPInvalidMessageException;
import com.meldavex.rx.xdmcp.messages.XDMCPMessage;
import com.meldavex.rx.xdmcp.messages.XDMCPOpCode;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.channels.Selector;
import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A <code>BroadcastResponseCollector</code> class for collecting responses from login servers.
 */
class BroadcastResponseCollector extends XDMCPResponseCollector {
	private static final Logger logger = LogManager.getLogger();

	/** The listener notified of the responses */
	private final XDMCPBroadcastListener listener;

	/** Set of willing responses */
	private final Set<Response<Willing>> willingResponses = new HashSet<>();

	/**
	 * Constructor.
	 *
	 * @param session
	 * 		A reference to the owning XDMCPSession
	 * @param selector
	 *  	A reference to the selector for the socket
	 * @param listener
	 *  	Optional Broadcast response listener
	 */
	BroadcastResponseCollector(final XDMCPSession session, final Selector selector,
							   final XDMCPBroadcastListener listener) {
		super(session, selector);
		this.listener = listener;
	}

	@Override
	protected  void messageReceived(InetSocketAddress address, XDMCPMessage message) throws
			XDMCPInvalidMessageException {

		final XDMCPOpCode opcode = message.getOpCode();

		// Only Willing replies are collected; every other opcode is logged at debug level and
		// dropped.
		if (opcode == XDMCPOpCode.WILLING) {
			final Willing willing = (Willing) message;

			// When set, the datagram's source is replaced by the packet's host name resolved on
			// the XDMCP port 177. A name that cannot resolve drops the response.
			if (SystemProperties.IgnoreUDPSource.isTrue()) {
				// We do not trust the src address of the datagram, use the host name in the packet
				try {
					final String givenAddress = address.getAddress().toString();
					address = new InetSocketAddress(InetAddress.getByName(willing.getHostname()),
							XDMCPSession.XDM_UDP_PORT);
					logger.info("Replacing the Willing response's address (" + givenAddress + ") " +
									"with the address of host '" + willing.getHostname() + "': " +
									address.getAddress());
				} catch (final UnknownHostException e) {
					LogUtil.warn(logger, "Ignoring; cannot resolve the Willing host name: " + willing.getHostname(),
							Level.DEBUG, e);
					return;
				}
			}

			// The listener is notified only when the set accepts the response and a listener was
			// supplied.
			boolean added = willingResponses.add(new Response<>(address, willing));

			if (added && listener != null) {
				listener.response(willing.getHostname(), address.getAddress(), willing.getStatus());
			}
		} else {
			logger.debug("Ignoring unexpected response (opcode =  {})", opcode.toInt());
		}
	}

	/**
	 * Never complete, so broadcast collection always runs until its timeout.
	 */
	@Override
	public boolean isComplete() {
		return false;
	}

	/**
	 * Returns the live set, not a copy.
	 */
	public Set<Response<Willing>> getWillingResponses() {
		return willingResponses;
	}
}
