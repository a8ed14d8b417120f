/*
 * Resolves the minor field of the input-method requests in the rxaim envelope package: 0x00 gives
 * the RegisterIme factory, 0x01 the EnableInputMethodRequestHandling factory, and any other value
 * gives null.
 */
package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xprotocol.envelope.request.rxaim.XimEnableInputMethodRequestHandlingEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.rxaim.XimRegisterImeRequestEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class ReflectionInputMethodRequestVector implements IRequestVector {
	public static final ReflectionInputMethodRequestVector instance = new ReflectionInputMethodRequestVector();
	@Override
	public IRequestFactory getFactory(OpCode numericOpcode, byte genericField) {
		// The field is masked to 0-255, so negative bytes land in default rather than in any case.
		int field = genericField & 0xFF;
		switch (field) {
			case 0x00: // RegisterIME
				return XimRegisterImeRequestEnvelope.factory;
			case 0x01: // EnableInputMethodRequestHandling
				return XimEnableInputMethodRequestHandlingEnvelope.factory;
			default:
				return null;
		}
	}
}
