package com.meldavex.rx.xdmcp;

import com.meldavex.rx.xdmcp.messages.XDMCPInvalidMessageException;
import com.meldavex.rx.xdmcp.messages.XDMCPMessage;
import com.meldavex.rx.xdmcp.messages.XDMCPOpCode;

import java.net.InetSocketAddress;
import java.nio.channels.Selector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Manages responses that are part of a Query sub protocol.
 */
class QueryResponseCollector extends SingleXDMCPResponseCollector {
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Constructor.
	 *
	 * @param session
	 * 		A reference to the owning XDMCPSession
	 * @param selector
	 *  	A reference to the selector for the socket
	 */
	QueryResponseCollector(XDMCPSession session, Selector selector) {
		super(session, selector);
	}

	@Override
	public void messageReceived(InetSocketAddress address, XDMCPMessage message) throws XDMCPInvalidMessageException {
		XDMCPOpCode opcode = message.getOpCode();
		// For Willing or Unwilling, the superclass throws if a response is already stored, so a
		// second reply fails instead of replacing the first.
		if (opcode == XDMCPOpCode.WILLING || opcode == XDMCPOpCode.UNWILLING) {
			super.messageReceived(address, message);
			setResponse(address, message);
		} else {
			// Other opcodes are logged at debug level and never stored.
			logger.debug("Ignoring unexpected response (opcode =  {})", opcode.toInt());
		}
	}
}
