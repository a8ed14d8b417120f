/*
 * Resolves the reply factory for the resource extension. Only ordinal 0 of the minor opcode has
 * one, and the major opcode is ignored.
 */
package com.meldavex.rx.xprotocol.factory.reply;

import com.meldavex.rx.xprotocol.envelope.reply.xresource.XResourceQueryVersionReplyEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XResourceReplyVector implements IReplyVector {

	public static final XResourceReplyVector instance = new XResourceReplyVector();

	@Override
	public IReplyFactory getFactory(final OpCode majorOpCode, final Enum minorOpCode) {
		final IReplyFactory result;
		// minor opcodes are matched by ordinal; a missing minor opcode has no factory
		switch (minorOpCode != null ? minorOpCode.ordinal() : -1) {
			case 0:
				result = XResourceQueryVersionReplyEnvelope.factory;
				break;
			// Any other ordinal, or a null minor opcode, yields null.
			default:
				result = null;
				break;
		}

		return result;
	}
}
