/*
 * Holds the input method and input context IDs of a trigger-notify reply. read decodes both IDs
 * from a buffer, and debug prints them as decimals. getOpCode ties the message to
 * XIM_TRIGGER_NOTIFY_REPLY.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

/**
 * This protocol notification is sent by the IME server to the IME client.
 */
public class RawXimTriggerNotifyReply implements IRawXimProtocol {

	private final int inputMethodID;
	private final int inputContextID;
	
	public RawXimTriggerNotifyReply(int inputMethodID, int inputContextID) {
		this.inputMethodID = inputMethodID;
		this.inputContextID = inputContextID;
	}

	/** {@inheritDoc}. */
	@Override
	public XimOpCode getOpCode() {
		return XimOpCode.XIM_TRIGGER_NOTIFY_REPLY;
	}

	/** {@inheritDoc}. */
	@Override
	public void debug(ProtocolDebugBuilder builder) {
		builder.decimal("input-method-ID", inputMethodID);
		builder.decimal("input-context-ID", inputContextID);
	}
	
	/**
	 * Reads the input method ID first and then the input context ID, each a two-byte CARD16; this
	 * order must match the wire layout, or the two IDs come out swapped.
	 */
	public static RawXimTriggerNotifyReply read(XByteBuffer buffer) {
		int inputMethodID = buffer.getCARD16();
		int inputContextID = buffer.getCARD16();
		
		return new RawXimTriggerNotifyReply(inputMethodID, inputContextID);
	}
}
