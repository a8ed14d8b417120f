/*
 * Maps three Xinerama minor opcode ordinals, 0, 4 and 5, to reply factories through a stateless
 * shared instance; the major opcode is not read.
 */
package com.meldavex.rx.xprotocol.factory.reply;

import com.meldavex.rx.xprotocol.envelope.reply.xinerama.XineramaIsActiveReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinerama.XineramaQueryScreensReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinerama.XineramaQueryVersionReplyEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XineramaReplyVector implements IReplyVector {

	public static final XineramaReplyVector instance = new XineramaReplyVector();

	@Override
	public IReplyFactory getFactory(final OpCode majorOpCode, final Enum minorOpCode) {
		final IReplyFactory result;
		// minor opcodes are matched by ordinal; a missing minor opcode has no factory
		switch (minorOpCode != null ? minorOpCode.ordinal() : -1) {
			case 0:
				result = XineramaQueryVersionReplyEnvelope.factory;
				break;
			// Ordinals 1 to 3 have no case and return null, as does any ordinal above 5 or a null
			// minor opcode.
			case 4:
				result = XineramaIsActiveReplyEnvelope.factory;
				break;
			case 5:
				result = XineramaQueryScreensReplyEnvelope.factory;
				break;
			default:
				result = null;
				break;
		}

		return result;
	}
}
