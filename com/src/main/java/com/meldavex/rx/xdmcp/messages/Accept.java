/*
 * Models the XDMCP message that accepts a display's request, carrying the session id and the
 * authentication and authorization names and data the display should use. write and read handle
 * the same five fields in the same order, so changing one requires changing the other.
 */
package com.meldavex.rx.xdmcp.messages;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;

public class Accept extends XDMCPMessage implements XDMCPAuthenticationInfo {
	/**
	 * Sent as a CARD32, held in a long so values up to 2^32-1 stay non-negative.
	 */
	private final long sessionId;
	private final String authenticationName;
	private final byte[] authenticationData;
	private final String authorizationName;
	private final byte[] authorizationData;

	public Accept(long sessionId, String authenticationName, byte[] authenticationData, String authorizationName, byte[] authorizationData) {
		this.sessionId = sessionId;
		this.authenticationName = authenticationName;
		this.authenticationData = authenticationData;
		this.authorizationName = authorizationName;
		this.authorizationData = authorizationData;
	}

	@Override
	public String toString() {
		return "Accept (sessionID=" + sessionId + ")";
	}

	@Override
	public XDMCPOpCode getOpCode() {
		return XDMCPOpCode.ACCEPT;
	}

	public long getSessionId() {
		return sessionId;
	}

	@Override
	public String getAuthenticationName() {
		return authenticationName;
	}

	@Override
	public byte[] getAuthenticationData() {
		return authenticationData;
	}

	public String getAuthorizationName() {
		return authorizationName;
	}

	public byte[] getAuthorizationData() {
		return authorizationData;
	}

	@Override
	protected void write(XDMCPMessageWriter writer) throws BufferOverflowException {
		writer.putCARD32(sessionId);
		writer.putString(authenticationName);
		writer.putARRAY8(authenticationData);
		writer.putString(authorizationName);
		writer.putARRAY8(authorizationData);
	}

	/**
	 * Fields must be read in exactly the order write emits them; a buffer too short for any field
	 * throws BufferUnderflowException before an Accept is built.
	 */
	protected static Accept read(XDMCPMessageReader reader) throws BufferUnderflowException {
		long sessionId = reader.getCARD32();
		String authenticationName = reader.getString();
		byte[] authenticationData = reader.getARRAY8();
		String authorizationName = reader.getString();
		byte[] authorizationData = reader.getARRAY8();
		return new Accept(sessionId, authenticationName, authenticationData, authorizationName, authorizationData);
	}
}
