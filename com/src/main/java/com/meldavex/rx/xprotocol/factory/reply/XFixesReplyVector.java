/*
 * Maps XFixes minor opcodes to the reply factories that build reply envelopes. One shared,
 * stateless instance does the lookup; it ignores the major opcode and switches on the minor
 * opcode's ordinal.
 */
package com.meldavex.rx.xprotocol.factory.reply;

import com.meldavex.rx.xprotocol.envelope.reply.xfixes.XFixesFetchRegionReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xfixes.XFixesGetCursorImageAndNameReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xfixes.XFixesGetCursorImageReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xfixes.XFixesGetCursorNameReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xfixes.XFixesQueryVersionReplyEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XFixesReplyVector implements IReplyVector {

	public static final XFixesReplyVector instance = new XFixesReplyVector();

	@Override
	public IReplyFactory getFactory(final OpCode majorOpCode, final Enum minorOpCode) {
		final IReplyFactory result;
		// minor opcodes are matched by ordinal; a missing minor opcode has no factory
		switch (minorOpCode != null ? minorOpCode.ordinal() : -1) {
			case 0:
				result = XFixesQueryVersionReplyEnvelope.factory;
				break;
			case 4:
				result = XFixesGetCursorImageReplyEnvelope.factory;
				break;
			case 19:
				result = XFixesFetchRegionReplyEnvelope.factory;
				break;
			case 24:
				result = XFixesGetCursorNameReplyEnvelope.factory;
				break;
			case 25:
				result = XFixesGetCursorImageAndNameReplyEnvelope.factory;
				break;
			// Ordinals without a case, such as 1 to 3 or anything above 25, yield null, which
			// callers read as no factory. Because matching is by ordinal, reordering the minor
			// enum's constants would silently change which factory each case returns.
			default:
				result = null;
				break;
		}

		return result;
	}
}
