/*
 * Resolves the only reply factory for the generic event extension: ordinal 0 of the minor opcode
 * maps to the query-version factory, and the major opcode is ignored.
 */
package com.meldavex.rx.xprotocol.factory.reply;

import com.meldavex.rx.xprotocol.envelope.reply.xge.GEQueryVersionReplyEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XGenericEventReplyVector implements IReplyVector {

	public static final XGenericEventReplyVector instance = new XGenericEventReplyVector();

	@Override
	public IReplyFactory getFactory(final OpCode majorOpCode, final Enum minorOpCode) {
		final IReplyFactory result;
		// minor opcodes are matched by ordinal; a missing minor opcode has no factory
		switch (minorOpCode != null ? minorOpCode.ordinal() : -1) {
			case 0:
				result = GEQueryVersionReplyEnvelope.factory;
				break;
			// Every other ordinal, and a null minor opcode, gives null.
			default:
				result = null;
				break;
		}

		return result;
	}
}
