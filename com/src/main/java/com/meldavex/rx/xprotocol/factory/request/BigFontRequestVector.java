/*
 * Picks a BigFont envelope factory from the detail byte alone: 0 gives the version query, 1 the
 * font query, and anything else null.
 */
package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xprotocol.envelope.request.bigfont.BigFontQueryFontRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.bigfont.BigFontQueryVersionRequestEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * BigFont Extension Request Request Vector
 */
public final class BigFontRequestVector implements IRequestVector {
	public static final BigFontRequestVector instance = new BigFontRequestVector();

	@Override
	public IRequestFactory getFactory(OpCode opcode, byte detail) {
		// The mask reads detail as unsigned 0..255, so a byte of -1 becomes 255 and returns null.
		switch (detail & 0xFF) {
			case 0x00: {
				return BigFontQueryVersionRequestEnvelope.factory;
			}
			case 0x01: {
				return BigFontQueryFontRequestEnvelope.factory;
			}
			default: {
				return null;
			}
		}
	}	
}
