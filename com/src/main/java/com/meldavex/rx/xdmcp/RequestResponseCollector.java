package com.meldavex.rx.xdmcp;

import com.meldavex.rx.xdmcp.messages.XDMCPAuthenticationException;
import com.meldavex.rx.xdmcp.messages.XDMCPAuthenticationInfo;
import com.meldavex.rx.xdmcp.messages.XDMCPInvalidMessageException;
import com.meldavex.rx.xdmcp.messages.XDMCPMessage;
import com.meldavex.rx.xdmcp.messages.XDMCPOpCode;

import java.net.InetSocketAddress;
import java.nio.channels.Selector;
import java.security.MessageDigest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A <code>RequestResponseCollector</code> class for collecting responses from login servers.
 */
class RequestResponseCollector extends SingleXDMCPResponseCollector {
	private static final Logger logger = LogManager.getLogger();

	/** The authentication name expected in the response */
	private final String authenticationName;

	/** The authentication data expected in the response */
	private final byte[] authenticationData;

	/**
	 * Constructor.
	 *
	 * @param session
	 *      A reference to the owning XDMCPSession
	 * @param selector
	 *      A reference to the selector for the socket
	 * @param authenticationName
	 * 		The authentication name to be used
	 * @param authenticationData
	 * 		The authentication data to be used
	 */
	RequestResponseCollector(XDMCPSession session, Selector selector, String authenticationName,
							 byte[] authenticationData) {
		super(session, selector);
		this.authenticationName = authenticationName;
		this.authenticationData = authenticationData;
	}

	@Override
	public void messageReceived(InetSocketAddress address, XDMCPMessage message) throws XDMCPInvalidMessageException {
		XDMCPOpCode opcode = message.getOpCode();

		if (opcode == XDMCPOpCode.ACCEPT || opcode == XDMCPOpCode.DECLINE) {
			// The duplicate check runs first, then the name and data must match those sent.
			super.messageReceived(address, message);
			XDMCPAuthenticationInfo authInfo = (XDMCPAuthenticationInfo) message;
			if (!authenticationName.equals(authInfo.getAuthenticationName())) {
				throw new XDMCPAuthenticationException("Authentication names do not match (expected = " +
						authenticationName + "; received = " + authInfo.getAuthenticationName() + ")");
			}
			// MessageDigest.isEqual compares the bytes without stopping early at the first
			// difference.
			if (!MessageDigest.isEqual(authenticationData, authInfo.getAuthenticationData())) {
				throw new XDMCPAuthenticationException("Authentication data does not match");
			}
			// Stored only after both checks pass. A mismatch throws XDMCPAuthenticationException
			// and leaves no response, so isComplete stays false.
			setResponse(address, message);
		} else {
			logger.debug("Ignoring unexpected response (opcode = {})", opcode);
		}
	}
}
