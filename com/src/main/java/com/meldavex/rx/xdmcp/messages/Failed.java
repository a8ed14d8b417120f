/*
 * Carries a session id and a status string reporting that a session could not be started; write
 * and read handle the two fields in the same order.
 */
package com.meldavex.rx.xdmcp.messages;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;

public class Failed extends XDMCPMessage {
	/**
	 * Sent as a CARD32, so the long keeps the full unsigned 32-bit range.
	 */
	private final long sessionId;
	private final String status;

	public Failed(long sessionId, String status) {
		this.sessionId = sessionId;
		this.status = status;
	}

	@Override
	public String toString() {
		return "Failed (sessionID=" + sessionId + " status='" + status + "')";
	}

	@Override
	public XDMCPOpCode getOpCode() {
		return XDMCPOpCode.FAILED;
	}

	public long getSessionId() {
		return sessionId;
	}

	public String getStatus() {
		return status;
	}

	@Override
	protected void write(XDMCPMessageWriter writer) throws BufferOverflowException {
		writer.putCARD32(sessionId);
		writer.putString(status);
	}

	/**
	 * Session id first, then status, mirroring write.
	 */
	protected static Failed read(XDMCPMessageReader reader) throws BufferUnderflowException {
		long sessionId = reader.getCARD32();
		String status = reader.getString();
		return new Failed(sessionId, status);
	}
}
