/*
 * Models a refusal of a display's request, with a status text plus the authentication name and
 * data, exposed through XDMCPAuthenticationInfo like Accept.
 */
package com.meldavex.rx.xdmcp.messages;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;

public class Decline extends XDMCPMessage implements XDMCPAuthenticationInfo {
	private final String status;
	private final String authenticationName;
	private final byte[] authenticationData;

	public Decline(String status, String authenticationName, byte[] authenticationData) {
		this.status = status;
		this.authenticationName = authenticationName;
		this.authenticationData = authenticationData;
	}

	@Override
	public String toString() {
		// Only the status is shown; the authentication fields stay out of log text.
		return "Decline (status='" + status + "')";
	}

	@Override
	public XDMCPOpCode getOpCode() {
		return XDMCPOpCode.DECLINE;
	}

	public String getStatus() {
		return status;
	}

	@Override
	public String getAuthenticationName() {
		return authenticationName;
	}

	@Override
	public byte[] getAuthenticationData() {
		return authenticationData;
	}
	
	@Override
	protected void write(XDMCPMessageWriter writer) throws BufferOverflowException {
		// Wire order is status, authentication name, then authentication data; read below must
		// follow the same sequence.
		writer.putString(status);
		writer.putString(authenticationName);
		writer.putARRAY8(authenticationData);
	}

	/**
	 * Decodes the three fields in write's order; a truncated buffer throws
	 * BufferUnderflowException rather than giving a partial message.
	 */
	protected static Decline read(XDMCPMessageReader reader) throws BufferUnderflowException {
		String status = reader.getString();
		String authenticationName = reader.getString();
		byte[] authenticationData = reader.getARRAY8();
		return new Decline(status, authenticationName, authenticationData);
	}
}
