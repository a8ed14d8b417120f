/*
 * Carries a hostname and a status text for a reply declining to serve a query; the two strings are
 * written and read in that order.
 */
package com.meldavex.rx.xdmcp.messages;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;

public class Unwilling extends XDMCPMessage {
	private final String hostname;
	private final String status;
	
	public Unwilling(String hostname, String status) {
		this.hostname = hostname;
		this.status = status;
	}
	
	@Override
	public String toString() {
		return "Unwilling (hostname=" + hostname + "; status='" + status + "')";
	}

	@Override
	public XDMCPOpCode getOpCode() {
		return XDMCPOpCode.UNWILLING;
	}
	
	public String getHostname() {
		return hostname;
	}
	
	public String getStatus() {
		return status;
	}

	@Override
	protected void write(XDMCPMessageWriter writer) throws BufferOverflowException {
		writer.putString(hostname);
		writer.putString(status);
	}

	/**
	 * Hostname first, then status; since both are strings, swapping these reads would silently
	 * exchange the two values.
	 */
	protected static Unwilling read(XDMCPMessageReader reader) throws BufferUnderflowException {
		String hostname = reader.getString();
		String status = reader.getString();

		return new Unwilling(hostname, status);
	}
}
