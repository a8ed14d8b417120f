/*
 * Returns the factory for the BigRequests enable envelope when the detail byte is 0, and null for
 * every other value; the opcode is ignored.
 */
package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xprotocol.envelope.request.bigrequest.BigRequestEnableRequestEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * BigRequest Extension Request Request Vector
 */
public final class BigRequestsRequestVector implements IRequestVector {
	public static final BigRequestsRequestVector instance = new BigRequestsRequestVector();

	@Override
	public IRequestFactory getFactory(OpCode opcode, byte detail) {
		switch (detail & 0xFF) {
			case 0x00: {
				return BigRequestEnableRequestEnvelope.factory;
			}
			// Any nonzero detail, including bytes above 0x7F after masking, yields null.
			default: {
				return null;
			}
		}
	}	
}
