/*
 * Holds a decoded XIM_STATUS_START message with the input-method and input-context IDs. read takes
 * two CARD16 values from the body in that order, and debug prints them in decimal.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimStatusStart implements IRawXimProtocol {
	private final int inputMethodID;

	private final int inputContextID;

	public RawXimStatusStart(int inputMethodID, int inputContextID) {
		this.inputMethodID = inputMethodID;
		this.inputContextID = inputContextID;
	}

	@Override
	public XimOpCode getOpCode() {
		return XimOpCode.XIM_STATUS_START;
	}

	@Override
	public void debug(ProtocolDebugBuilder builder) {
		builder.decimal("input-method-ID", this.inputMethodID);
		builder.decimal("input-context-ID", this.inputContextID);
	}

	/**
	 * The buffer must already be past the message header; this consumes exactly 4 bytes.
	 */
	public static RawXimStatusStart read(XByteBuffer buffer) {
		int inputMethodID = buffer.getCARD16();
		int inputContextID = buffer.getCARD16();
		return new RawXimStatusStart(inputMethodID, inputContextID);
	}
}
