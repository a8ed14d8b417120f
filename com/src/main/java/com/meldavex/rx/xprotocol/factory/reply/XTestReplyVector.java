/*
 * Maps the test extension's minor opcode ordinals 0 and 1 to their reply factories through a
 * stateless shared instance that ignores the major opcode.
 */
package com.meldavex.rx.xprotocol.factory.reply;

import com.meldavex.rx.xprotocol.envelope.reply.xtest.XtestCompareCursorReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xtest.XtestGetVersionReplyEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XTestReplyVector implements IReplyVector {

	public static final XTestReplyVector instance = new XTestReplyVector();

	@Override
	public IReplyFactory getFactory(final OpCode majorOpCode, final Enum minorOpCode) {
		final IReplyFactory result;
		// minor opcodes are matched by ordinal; a missing minor opcode has no factory
		switch (minorOpCode != null ? minorOpCode.ordinal() : -1) {
			case 0:
				result = XtestGetVersionReplyEnvelope.factory;
				break;
			case 1:
				result = XtestCompareCursorReplyEnvelope.factory;
				break;
			// Ordinals from 2 upward, and a null minor opcode, return null. Reordering the minor
			// enum would swap which factory each of the two cases returns.
			default:
				result = null;
				break;
		}

		return result;
	}
}
