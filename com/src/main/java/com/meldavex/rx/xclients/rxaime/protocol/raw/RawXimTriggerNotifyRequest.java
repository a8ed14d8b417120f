/*
 * Carries a trigger notification: two IDs, a flag, a key-list index and an event mask. read
 * decodes these fields from a buffer in wire order. debug prints the mask in hex and every other
 * field in decimal.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

/**
 * This protocol notification is sent by the IME client to the IME server to inform the latter
 * that it has detected a keystroke that starts an IME sequence.
 */
public class RawXimTriggerNotifyRequest implements IRawXimProtocol {

	private final int inputMethodID;
	private final int inputContextID;
	private final int flag;
	private final int indexOfKeysList;
	private final int eventMask;
	
	public RawXimTriggerNotifyRequest(int inputMethodID, int inputContextID, int flag, 
			int indexOfKeysList, int clientSelectEventMask) {
		this.inputMethodID = inputMethodID;
		this.inputContextID = inputContextID;
		this.flag = flag;
		this.indexOfKeysList = indexOfKeysList;
		this.eventMask = clientSelectEventMask;
	}

	/** {@inheritDoc}. */
	@Override
	public XimOpCode getOpCode() {
		return XimOpCode.XIM_TRIGGER_NOTIFY;
	}

	/** {@inheritDoc}. */
	@Override
	public void debug(ProtocolDebugBuilder builder) {
		builder.decimal("input-method-ID", inputMethodID);
		builder.decimal("input-context-ID", inputContextID);
		builder.decimal("flag", flag);
		builder.decimal("index of keys list", indexOfKeysList);
		builder.hexInt("client-select-event-mask", eventMask);
	}

	public static RawXimTriggerNotifyRequest read(XByteBuffer buffer) {
		int inputMethodID = buffer.getCARD16();
		int inputContextID = buffer.getCARD16();
		// The last three fields are four-byte CARD32 values read after the two CARD16 IDs, so the
		// body read here spans 2+2+4+4+4 = 16 bytes.
		int flag = buffer.getCARD32asInt();
		int indexOfKeysList = buffer.getCARD32asInt();
		int eventMask = buffer.getCARD32asInt();
		
		return new RawXimTriggerNotifyRequest(inputMethodID, inputContextID, flag, indexOfKeysList, eventMask);
	}
}
