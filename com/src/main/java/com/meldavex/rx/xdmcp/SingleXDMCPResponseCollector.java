package com.meldavex.rx.xdmcp;

import com.meldavex.rx.xdmcp.messages.XDMCPInvalidMessageException;
import com.meldavex.rx.xdmcp.messages.XDMCPMessage;

import java.net.InetSocketAddress;
import java.nio.channels.Selector;

/**
 * <p>
 * An <code>SingleXDMCPResponseCollector</code> class for collecting a single response from a login server.
 * Used for XDMCP collectors that do not expect or handle more than one response.
 * </p>
 *
 */
abstract class SingleXDMCPResponseCollector extends XDMCPResponseCollector {

	/** The response received */
	private Response response;

	/**
	 * Constructor.
	 *
	 * @param session
	 * 		A reference to the owning XDMCPSession
	 * @param selector
	 *  	A reference to the selector for the socket
	 */
	SingleXDMCPResponseCollector(XDMCPSession session, Selector selector) {
		super(session, selector);
	}

	@Override
	public boolean isComplete() {
		// Complete as soon as any single response has been stored.
		return response != null;
	}

	public Response getResponse() {
		return response;
	}

	protected void setResponse(InetSocketAddress address, XDMCPMessage message) {
		response = new Response<XDMCPMessage>(address, message);
	}

	@Override
	protected void messageReceived(InetSocketAddress address, XDMCPMessage message) throws
			XDMCPInvalidMessageException {
		// Only rejects a second response. Subclasses call this before setResponse, so the first
		// response is never overwritten.
		if (getResponse() != null) {
			throw new XDMCPInvalidMessageException("Unexpected response (opcode =  " +
					message.getOpCode().toInt() + ")");
		}
	}
}
