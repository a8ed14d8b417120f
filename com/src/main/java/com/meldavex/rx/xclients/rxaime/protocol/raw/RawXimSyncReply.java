/*
 * Holds an XIM_SYNC_REPLY message that can be decoded from and encoded to a buffer. read takes the
 * two CARD16 IDs of the body, while write emits a 4-byte header followed by the same two IDs.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimSyncReply implements IXimReply {

	public final int inputMethodID;

	public final int inputContextID;

	public RawXimSyncReply(int inputMethodID, int inputContextID) {
		this.inputMethodID = inputMethodID;
		this.inputContextID = inputContextID;
	}

	@Override
	public XimOpCode getOpCode() {
		return XimOpCode.XIM_SYNC_REPLY;
	}

	@Override
	public void debug(ProtocolDebugBuilder builder) {
		builder.decimal("input-method-ID", this.inputMethodID);
		builder.decimal("input-context-ID", this.inputContextID);
	}

	public static RawXimSyncReply read(XByteBuffer buffer) {
		int inputMethodID = buffer.getCARD16();
		int inputContextID = buffer.getCARD16();
		return new RawXimSyncReply(inputMethodID, inputContextID);
	}

	@Override
	public void write(XByteBuffer buffer) {
		// The opcode byte is the XimOpCode ordinal, so reordering that enum changes the byte that
		// is sent.
		buffer.putCARD8((short) XimOpCode.XIM_SYNC_REPLY.ordinal());
		buffer.putCARD8((short) 0);//pad
		// The body length is in 4-byte units, and the two CARD16 IDs fill exactly one unit.
		buffer.putCARD16(1);//length
		buffer.putCARD16(inputMethodID);
		buffer.putCARD16(inputContextID);
	}
}
