/*
 * Holds only a session id, encoded as a single CARD32, for the message that refuses a session.
 */
package com.meldavex.rx.xdmcp.messages;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;

public class Refuse extends XDMCPMessage {
	private final long sessionId;
	
	public Refuse(long sessionId) {
		this.sessionId = sessionId;
	}
	
	@Override
	public String toString() {
		return "Refuse (sessionID=" + sessionId + ")";
	}

	@Override
	public XDMCPOpCode getOpCode() {
		return XDMCPOpCode.REFUSE;
	}
	
	public long getSessionId() {
		return sessionId;
	}
	
	@Override
	protected void write(XDMCPMessageWriter writer) throws BufferOverflowException {
		writer.putCARD32(sessionId);
	}

	/**
	 * Reads the one CARD32 field; with fewer than four bytes left it throws
	 * BufferUnderflowException.
	 */
	protected static Refuse read(XDMCPMessageReader reader) throws BufferUnderflowException {
		long sessionId = reader.getCARD32();
		return new Refuse(sessionId);
	}
}
