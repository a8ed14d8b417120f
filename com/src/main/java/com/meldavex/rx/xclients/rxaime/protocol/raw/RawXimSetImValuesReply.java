/*
 * Holds an XIM_SET_IM_VALUES_REPLY message that carries only an input-method ID. read decodes the
 * 4-byte body, and write emits the header and the body.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimSetImValuesReply implements IXimReply {

	private final int inputMethodID;

	public RawXimSetImValuesReply(int inputMethodID) {
		this.inputMethodID = inputMethodID;
	}

	@Override
	public XimOpCode getOpCode() {
		return XimOpCode.XIM_SET_IM_VALUES_REPLY;
	}

	@Override
	public void debug(ProtocolDebugBuilder builder) {
		builder.decimal("input-method-ID", this.inputMethodID);
	}

	public static RawXimSetImValuesReply read(XByteBuffer buffer) {
		int inputMethodID = buffer.getCARD16();
		// The ID is followed by 2 pad bytes. Skipping them leaves the buffer at the end of the
		// 4-byte body, which mirrors the putPAD8(2) in write.
		buffer.skipPAD8(2);
		return new RawXimSetImValuesReply(inputMethodID);
	}

	@Override
	public void write(XByteBuffer buffer) {
		buffer.putCARD8((short) XimOpCode.XIM_SET_IM_VALUES_REPLY.ordinal());
		buffer.putCARD8((short) 0);//pad
		// One 4-byte unit: the CARD16 ID plus 2 pad bytes.
		buffer.putCARD16(1);//length
		buffer.putCARD16(inputMethodID);
		buffer.putPAD8(2);
	}
}
