/*
 * Resolves reply factories for the input extension from the minor opcode's ordinal. One shared
 * instance serves every lookup; it holds no state, ignores the major opcode, and returns the
 * static factory field of the matching envelope class. Ordinals below 40 lead to the XInput
 * envelope classes and those from 40 up lead to the XInput2 classes, all in one switch, so a
 * single ordinal range covers both sets.
 */
package com.meldavex.rx.xprotocol.factory.reply;

import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInput2GetClientPointerReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInput2GetFocusReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInput2GetPropertyReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInput2GetSelectedEventsReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInput2GrabDeviceReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInput2ListPropertiesReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInput2PassiveGrabDeviceReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInput2QueryDeviceReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInput2QueryPointerReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInput2QueryVersionReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInputChangeDeviceControlReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInputChangeKeyboardDeviceReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInputChangePointerDeviceReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInputGetDeviceButtonMappingReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInputGetDeviceControlReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInputGetDeviceDontPropagateListReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInputGetDeviceFocusReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInputGetDeviceKeyMappingReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInputGetDeviceModifierMappingReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInputGetDeviceMotionEventsReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInputGetDevicePropertyReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInputGetExtensionVersionReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInputGetFeedbackControlReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInputGetSelectedExtensionEventsReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInputGrabDeviceReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInputListDevicePropertiesReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInputListInputDevicesReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInputOpenDeviceReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInputQueryDeviceStateReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInputSetDeviceButtonMappingReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInputSetDeviceModeReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInputSetDeviceModifierMappingReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xinput.XInputSetDeviceValuatorsReplyEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Has no fields, so the shared instance and any other instance behave identically.
 */
public final class XInputReplyVector implements IReplyVector {

	public static final XInputReplyVector instance = new XInputReplyVector();

	/**
	 * Returns null rather than throwing when the ordinal has no case; XReplyVector.createEnvelope
	 * turns that null into an IllegalStateException when it tries to build an envelope.
	 */
	@Override
	public IReplyFactory getFactory(final OpCode majorOpCode, final Enum minorOpCode) {
		final IReplyFactory result;
		// minor opcodes are matched by ordinal; a missing minor opcode has no factory
		switch (minorOpCode != null ? minorOpCode.ordinal() : -1) {
			// Ordinals 1 through 3 each have a factory while 0 and 4 do not, so a lookup at
			// ordinal 0 or 4 resolves to null.
			case 1:
				result = XInputGetExtensionVersionReplyEnvelope.factory;
				break;
			case 2:
				result = XInputListInputDevicesReplyEnvelope.factory;
				break;
			case 3:
				result = XInputOpenDeviceReplyEnvelope.factory;
				break;
			// The gaps at 6 and 8 fall through to the default branch like any other unlisted
			// value.
			case 5:
				result = XInputSetDeviceModeReplyEnvelope.factory;
				break;
			case 7:
				result = XInputGetSelectedExtensionEventsReplyEnvelope.factory;
				break;
			case 9:
				result = XInputGetDeviceDontPropagateListReplyEnvelope.factory;
				break;
			case 10:
				result = XInputGetDeviceMotionEventsReplyEnvelope.factory;
				break;
			case 11:
				result = XInputChangeKeyboardDeviceReplyEnvelope.factory;
				break;
			case 12:
				result = XInputChangePointerDeviceReplyEnvelope.factory;
				break;
			case 13:
				result = XInputGrabDeviceReplyEnvelope.factory;
				break;
			// No case exists for 14 to 19, or for 21, 23 and 25; those ordinals return null.
			case 20:
				result = XInputGetDeviceFocusReplyEnvelope.factory;
				break;
			case 22:
				result = XInputGetFeedbackControlReplyEnvelope.factory;
				break;
			case 24:
				result = XInputGetDeviceKeyMappingReplyEnvelope.factory;
				break;
			case 26:
				result = XInputGetDeviceModifierMappingReplyEnvelope.factory;
				break;
			case 27:
				result = XInputSetDeviceModifierMappingReplyEnvelope.factory;
				break;
			case 28:
				result = XInputGetDeviceButtonMappingReplyEnvelope.factory;
				break;
			case 29:
				result = XInputSetDeviceButtonMappingReplyEnvelope.factory;
				break;
			// Ordinals 31 and 32 are absent, so after 30 the next match is 33.
			case 30:
				result = XInputQueryDeviceStateReplyEnvelope.factory;
				break;
			case 33:
				result = XInputSetDeviceValuatorsReplyEnvelope.factory;
				break;
			case 34:
				result = XInputGetDeviceControlReplyEnvelope.factory;
				break;
			case 35:
				result = XInputChangeDeviceControlReplyEnvelope.factory;
				break;
			case 36:
				result = XInputListDevicePropertiesReplyEnvelope.factory;
				break;
			// Nothing is listed for 37 or 38; the next match after 36 is 39.
			case 39:
				result = XInputGetDevicePropertyReplyEnvelope.factory;
				break;
			// From here on the cases return XInput2 envelope factories; the gaps at 41 to 44, 46,
			// 49, 52, 53, 55, 57 and 58 give null.
			case 40:
				result = XInput2QueryPointerReplyEnvelope.factory;
				break;
			case 45:
				result = XInput2GetClientPointerReplyEnvelope.factory;
				break;
			case 47:
				result = XInput2QueryVersionReplyEnvelope.factory;
				break;
			case 48:
				result = XInput2QueryDeviceReplyEnvelope.factory;
				break;
			case 50:
				result = XInput2GetFocusReplyEnvelope.factory;
				break;
			case 51:
				result = XInput2GrabDeviceReplyEnvelope.factory;
				break;
			case 54:
				result = XInput2PassiveGrabDeviceReplyEnvelope.factory;
				break;
			case 56:
				result = XInput2ListPropertiesReplyEnvelope.factory;
				break;
			case 59:
				result = XInput2GetPropertyReplyEnvelope.factory;
				break;
			// Ordinal 60 is the highest one matched, so any larger ordinal returns null. A minor
			// constant appended to the enum needs a case here before its replies can be built.
			case 60:
				result = XInput2GetSelectedEventsReplyEnvelope.factory;
				break;
			// No case checks the constant's identity, so reordering the minor enum's constants
			// would shift every mapping above.
			default:
				result = null;
				break;
		}

		return result;
	}
}
