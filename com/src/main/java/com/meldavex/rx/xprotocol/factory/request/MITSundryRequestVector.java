/*
 * Resolves the minor field for the MITSundry requests: 0x00 selects the SetBugMode factory, 0x01
 * the GetBugMode factory, and every other value yields null.
 */
package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xprotocol.envelope.request.mitsundry.MITSundryGetBugModeRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.mitsundry.MITSundrySetBugModeRequestEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class MITSundryRequestVector implements IRequestVector {
	public static final MITSundryRequestVector instance = new MITSundryRequestVector();
	@Override
	public IRequestFactory getFactory(OpCode numericOpcode, byte genericField) {
		// Unsigned masking means byte 0xFF is compared as 255, not -1, before it falls to default.
		int field = genericField & 0xFF;
		switch (field) {
		case 0x00: // SetBugMode
			return MITSundrySetBugModeRequestEnvelope.factory;
		case 0x01: // GetBugMode
			return MITSundryGetBugModeRequestEnvelope.factory;
		default:
			return null;
		}
	}
}
