/*
 * Resolves a Damage request's minor field to the static factory held by the matching envelope
 * class in the damage package. The byte is masked to an unsigned value and then switched on. Codes
 * 0x00 through 0x04 each pick one factory, and every other value returns null, so callers must
 * check the result.
 */
package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xprotocol.envelope.request.damage.DamageAddRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.damage.DamageCreateRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.damage.DamageDestroyRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.damage.DamageQueryVersionRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.damage.DamageSubtractRequestEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class DamageRequestVector implements IRequestVector {
	public static final DamageRequestVector instance = new DamageRequestVector();

	@Override
	public IRequestFactory getFactory(OpCode numericOpcode, byte genericField) {
		// Masking keeps the switch value in 0-255. For example, byte 0xFF (-1) becomes 255 and
		// reaches default.
		int field = genericField & 0xFF;
		switch (field) {
			case 0x00: // QueryVersion
				return DamageQueryVersionRequestEnvelope.factory;
			case 0x01: // Create
				return DamageCreateRequestEnvelope.factory;
			case 0x02: // Destroy
				return DamageDestroyRequestEnvelope.factory;
			case 0x03: // Subtract
				return DamageSubtractRequestEnvelope.factory;
			case 0x04: // Add
				return DamageAddRequestEnvelope.factory;
			default:
				return null;
		}
	}
}
