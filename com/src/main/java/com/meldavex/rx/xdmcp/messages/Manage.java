/*
 * Tells the manager that a display is ready to be managed for a session, naming the display number
 * and display class; read decodes the fields in the order write emits them.
 */
package com.meldavex.rx.xdmcp.messages;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;

public class Manage extends XDMCPMessage {
	private final long sessionId;
	/**
	 * Sent as a CARD16, so values are expected to lie from 0 to 65535.
	 */
	private final int display;
	private final String displayClass;

	public Manage(long sessionId, int display, String displayClass) {
		this.sessionId = sessionId;
		this.display = display;
		this.displayClass = displayClass;
	}

	@Override
	public String toString() {
		// The display class is left out of the log text.
		return "Manage (sessionID=" + sessionId + " display=" + display + ")";
	}

	@Override
	public XDMCPOpCode getOpCode() {
		return XDMCPOpCode.MANAGE;
	}

	public long getSessionId() {
		return sessionId;
	}

	public int getDisplay() {
		return display;
	}

	public String getDisplayClass() {
		return displayClass;
	}

	@Override
	protected void write(XDMCPMessageWriter writer) throws BufferOverflowException {
		writer.putCARD32(sessionId);
		writer.putCARD16(display);
		writer.putString(displayClass);
	}

	/**
	 * Order is session id, display, then class, matching write.
	 */
	protected static Manage read(XDMCPMessageReader reader) throws BufferUnderflowException {
		long sessionId = reader.getCARD32();
		int display = reader.getCARD16();
		String displayClass = reader.getString();

		return new Manage(sessionId, display, displayClass);
	}
}
