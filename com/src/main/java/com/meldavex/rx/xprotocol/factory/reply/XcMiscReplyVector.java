/*
 * Maps minor opcode ordinals 0, 1 and 2 of this extension to their reply factories, using a
 * stateless shared instance that ignores the major opcode.
 */
package com.meldavex.rx.xprotocol.factory.reply;

import com.meldavex.rx.xprotocol.envelope.reply.xcmisc.XcMiscGetVersionReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xcmisc.XcMiscGetXidListReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xcmisc.XcMiscGetXidRangeReplyEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XcMiscReplyVector implements IReplyVector {

	public static final XcMiscReplyVector instance = new XcMiscReplyVector();

	@Override
	public IReplyFactory getFactory(final OpCode majorOpCode, final Enum minorOpCode) {
		final IReplyFactory result;
		// minor opcodes are matched by ordinal; a missing minor opcode has no factory
		switch (minorOpCode != null ? minorOpCode.ordinal() : -1) {
			case 0:
				result = XcMiscGetVersionReplyEnvelope.factory;
				break;
			case 1:
				result = XcMiscGetXidRangeReplyEnvelope.factory;
				break;
			case 2:
				result = XcMiscGetXidListReplyEnvelope.factory;
				break;
			// Ordinals above 2 and a null minor opcode return null. Since matching is by ordinal,
			// the order of the minor enum's constants decides which factory each case returns.
			default:
				result = null;
				break;
		}

		return result;
	}
}
