/*
 * Holds a decoded XIM_STATUS_DONE message with just the input-method and input-context IDs. read
 * takes two CARD16 values from the body, and debug prints them in decimal.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimStatusDone implements IRawXimProtocol {
	private final int inputMethodID;

	private final int inputContextID;

	public RawXimStatusDone(int inputMethodID, int inputContextID) {
		this.inputMethodID = inputMethodID;
		this.inputContextID = inputContextID;
	}

	@Override
	public XimOpCode getOpCode() {
		return XimOpCode.XIM_STATUS_DONE;
	}

	@Override
	public void debug(ProtocolDebugBuilder builder) {
		builder.decimal("input-method-ID", this.inputMethodID);
		builder.decimal("input-context-ID", this.inputContextID);
	}

	/**
	 * Expects the buffer to sit just after the message header, and reads the method ID and then
	 * the context ID.
	 */
	public static RawXimStatusDone read(XByteBuffer buffer) {
		int inputMethodID = buffer.getCARD16();
		int inputContextID = buffer.getCARD16();
		return new RawXimStatusDone(inputMethodID, inputContextID);
	}
}
