/*
 * Holds a decoded XIM_SET_IC_FOCUS message that carries only the input-method and input-context
 * IDs. read builds it from the 4-byte body, and debug prints both IDs in decimal.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimSetIcFocusRequest implements IRawXimProtocol {

	public final int inputMethodID;

	public final int inputContextID;

	public RawXimSetIcFocusRequest(int inputMethodID, int inputContextID) {
		this.inputMethodID = inputMethodID;
		this.inputContextID = inputContextID;
	}

	@Override
	public XimOpCode getOpCode() {
		return XimOpCode.XIM_SET_IC_FOCUS;
	}

	@Override
	public void debug(ProtocolDebugBuilder builder) {
		builder.decimal("input-method-ID", this.inputMethodID);
		builder.decimal("input-context-ID", this.inputContextID);
	}

	/**
	 * The buffer must already be past the message header; this reads two CARD16 IDs, method ID
	 * first.
	 */
	public static RawXimSetIcFocusRequest read(XByteBuffer buf) {
		int inputMethodID = buf.getCARD16();
		int inputContextID = buf.getCARD16();
		return new RawXimSetIcFocusRequest(inputMethodID, inputContextID);
	}
}
