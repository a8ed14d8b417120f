/*
 * Holds an XIM_SET_IC_VALUES_REPLY message that can be both decoded and encoded. read consumes
 * only the 4-byte body of two CARD16 IDs, while write emits the whole message with its header. So
 * read starts right after the header that write produces.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimSetIcValuesReply implements IXimReply {

	public final int inputMethodID;

	public final int inputContextID;

	public RawXimSetIcValuesReply(int inputMethodID, int inputContextID) {
		this.inputMethodID = inputMethodID;
		this.inputContextID = inputContextID;
	}

	@Override
	public XimOpCode getOpCode() {
		return XimOpCode.XIM_SET_IC_VALUES_REPLY;
	}

	@Override
	public void debug(ProtocolDebugBuilder builder) {
		builder.decimal("input-method-ID", this.inputMethodID);
		builder.decimal("input-context-ID", this.inputContextID);
	}

	public static RawXimSetIcValuesReply read(XByteBuffer buffer) {
		int inputMethodID = buffer.getCARD16();
		int inputContextID = buffer.getCARD16();
		return new RawXimSetIcValuesReply(inputMethodID, inputContextID);
	}

	@Override
	public void write(XByteBuffer buffer) {
		// The opcode byte is the XimOpCode ordinal, so the order of that enum's constants decides
		// which byte is sent.
		buffer.putCARD8((short) XimOpCode.XIM_SET_IC_VALUES_REPLY.ordinal());
		buffer.putCARD8((short) 0);//pad
		// The length counts the body in 4-byte units: two CARD16 IDs make 4 bytes, which gives 1.
		buffer.putCARD16(1);//length
		buffer.putCARD16(inputMethodID);
		buffer.putCARD16(inputContextID);
	}
}
