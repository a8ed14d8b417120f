/*
 * Resolves reply factories for the keyboard extension from the minor opcode's ordinal, using one
 * stateless shared instance that ignores the major opcode. Twelve ordinals between 0 and 24 have
 * factories, and every other ordinal gives null.
 */
package com.meldavex.rx.xprotocol.factory.reply;

import com.meldavex.rx.xprotocol.envelope.reply.xkeyboard.XkbGetCompatMapReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xkeyboard.XkbGetControlsReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xkeyboard.XkbGetDeviceInfoReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xkeyboard.XkbGetGeometryReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xkeyboard.XkbGetIndicatorMapReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xkeyboard.XkbGetIndicatorStateReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xkeyboard.XkbGetKbdByNameReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xkeyboard.XkbGetMapReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xkeyboard.XkbGetNamesReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xkeyboard.XkbGetStateReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xkeyboard.XkbPerClientFlagsReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xkeyboard.XkbUseExtensionReplyEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XKeyboardReplyVector implements IReplyVector {

	public static final XKeyboardReplyVector instance = new XKeyboardReplyVector();

	/**
	 * The result is the static factory field of the envelope class picked by the switch, so
	 * repeated calls with the same ordinal return the same object.
	 */
	@Override
	public IReplyFactory getFactory(final OpCode majorOpCode, final Enum minorOpCode) {
		final IReplyFactory result;
		// minor opcodes are matched by ordinal; a missing minor opcode has no factory
		switch (minorOpCode != null ? minorOpCode.ordinal() : -1) {
			// Ordinals 1 to 3 have no case, so a lookup for them returns null, just as a null
			// minor opcode does.
			case 0:
				result = XkbUseExtensionReplyEnvelope.factory;
				break;
			case 4:
				result = XkbGetStateReplyEnvelope.factory;
				break;
			case 6:
				result = XkbGetControlsReplyEnvelope.factory;
				break;
			case 8:
				result = XkbGetMapReplyEnvelope.factory;
				break;
			case 10:
				result = XkbGetCompatMapReplyEnvelope.factory;
				break;
			// Ordinals 5, 7, 9, 11, 14 to 16, 18, 20 and 22 have no case between these entries and
			// also return null.
			case 12:
				result = XkbGetIndicatorStateReplyEnvelope.factory;
				break;
			case 13:
				result = XkbGetIndicatorMapReplyEnvelope.factory;
				break;
			case 17:
				result = XkbGetNamesReplyEnvelope.factory;
				break;
			case 19:
				result = XkbGetGeometryReplyEnvelope.factory;
				break;
			case 21:
				result = XkbPerClientFlagsReplyEnvelope.factory;
				break;
			case 23:
				result = XkbGetKbdByNameReplyEnvelope.factory;
				break;
			case 24:
				result = XkbGetDeviceInfoReplyEnvelope.factory;
				break;
			// Any ordinal above 24 lands here, so a minor enum that grows needs a new case before
			// those replies can be built.
			default:
				result = null;
				break;
		}

		return result;
	}
}
