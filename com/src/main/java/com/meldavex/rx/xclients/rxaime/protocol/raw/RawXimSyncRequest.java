/*
 * Holds a decoded XIM_SYNC message naming an input method and an input context. read takes the two
 * CARD16 IDs from the body, and debug prints them in decimal.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimSyncRequest implements IRawXimProtocol {

	public final int inputMethodID;

	public final int inputContextID;

	public RawXimSyncRequest(int inputMethodID, int inputContextID) {
		this.inputMethodID = inputMethodID;
		this.inputContextID = inputContextID;
	}

	@Override
	public XimOpCode getOpCode() {
		return XimOpCode.XIM_SYNC;
	}

	@Override
	public void debug(ProtocolDebugBuilder builder) {
		builder.decimal("input-method-ID", this.inputMethodID);
		builder.decimal("input-context-ID", this.inputContextID);
	}

	/**
	 * The buffer must already be past the header; this reads the method ID and then the context
	 * ID, 4 bytes in total.
	 */
	public static RawXimSyncRequest read(XByteBuffer buffer) {
		int inputMethodID = buffer.getCARD16();
		int inputContextID = buffer.getCARD16();
		return new RawXimSyncRequest(inputMethodID, inputContextID);
	}
}
