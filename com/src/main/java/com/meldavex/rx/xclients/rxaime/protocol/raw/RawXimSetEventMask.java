/*
 * Holds a decoded XIM_SET_EVENT_MASK message, which is the input-method and input-context IDs plus
 * two 32-bit event masks. read fills it once and debug prints it. read expects the buffer to sit
 * at the start of the message body, and it consumes 12 bytes in a fixed order.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimSetEventMask implements IRawXimProtocol {

	private final int inputMethodID;

	private final int inputContextID;
	
	/**
	 * Kept as a raw int so that debug can print both masks in hex, where each bit stays visible.
	 */
	private final int forwardEventMask;
	
	private final int synchronousEventMask;
	
	public RawXimSetEventMask(int inputMethodID, int inputContextID, int forwardEventMask, int synchronousEventMask) {
		this.inputMethodID = inputMethodID;
		this.inputContextID = inputContextID;
		this.forwardEventMask = forwardEventMask;
		this.synchronousEventMask = synchronousEventMask;
	}

	@Override
	public XimOpCode getOpCode() {
		return XimOpCode.XIM_SET_EVENT_MASK;
	}

	@Override
	public void debug(ProtocolDebugBuilder builder) {
		builder.decimal("input-method-ID", this.inputMethodID);
		builder.decimal("input-context-ID", this.inputContextID);
		builder.hexInt("forward-event-mask", this.forwardEventMask);
		builder.hexInt("synchronous-event-mask", this.synchronousEventMask);
	}
	
	public static RawXimSetEventMask read(XByteBuffer buf) {
		int inputMethodID = buf.getCARD16();
		int inputContextID = buf.getCARD16();
		// Each mask is a CARD32 held in a Java int, so a mask with the top bit set is a negative
		// int, and the hex output still shows the real bit pattern.
		int forwardEventMask = buf.getCARD32asInt();
		int synchronousEventMask = buf.getCARD32asInt();
		return new RawXimSetEventMask(inputMethodID, inputContextID, forwardEventMask, synchronousEventMask);
	}
}
