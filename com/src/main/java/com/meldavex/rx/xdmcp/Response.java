package com.meldavex.rx.xdmcp;

import com.meldavex.rx.xdmcp.messages.XDMCPMessage;

import java.net.InetSocketAddress;

/**
 * This class encapsulates the XDMCP director response and the socket address it came from.
 *
 * @param <Type>
 *   The type of XDMCP message being encapsulated
 */
public class Response<Type extends XDMCPMessage> {
	private final InetSocketAddress address;
	private final Type message;

	/**
	 * Pairs a message with its sender. equals and hashCode are not overridden, so two instances
	 * are never equal.
	 */
	public Response(InetSocketAddress address, Type message) {
		this.address = address;
		this.message = message;
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	public Type getMessage() {
		return message;
	}
}
