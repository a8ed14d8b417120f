package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

/**
 * This protocol request is sent by the IME client to an IME server.
 * The IME client loses input focus on one of the input contexts.
 */
public class RawXimUnsetIcFocusRequest implements IRawXimProtocol {

	/** Holds a handle to the input method. */
	public final int inputMethodID;
	
	/** Holds a handle to the input context. */
	public final int inputContextID;
	
	/**
	 * @param inputMethodID id of the input method
	 * @param inputContextID id of the input context
	 */
	public RawXimUnsetIcFocusRequest(int inputMethodID , int inputContextID) {
		this.inputMethodID = inputMethodID;
		this.inputContextID = inputContextID;
	}

	/** {@inheritDoc}. */
	@Override
	public XimOpCode getOpCode() {
		return XimOpCode.XIM_UNSET_IC_FOCUS;
	}

	/** {@inheritDoc}. */
	@Override
	public void debug(ProtocolDebugBuilder builder) {
		builder.decimal("input-method-ID", inputMethodID);
		builder.decimal("input-context-ID", inputContextID);
	}

	/**
	 * Reads two CARD16 values, input method ID first and then input context ID. Each value is in
	 * 0..65535.
	 */
	public static RawXimUnsetIcFocusRequest read(XByteBuffer buf) {
		int inputMethodID = buf.getCARD16();
		int inputContextID = buf.getCARD16();
		return new RawXimUnsetIcFocusRequest(inputMethodID, inputContextID);
	}
}
