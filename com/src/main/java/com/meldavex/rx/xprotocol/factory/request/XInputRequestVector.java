/*
 * Resolves input-extension request minor opcodes to the factories that build their envelopes.
 * getFactory widens the minor byte to 0 through 255 and switches over 1 through 61. Minors 1 to 39
 * map to XInput envelopes and 40 to 61 map to XInput2 envelopes, so both request sets share one
 * numbering space in this table. Minor 0 and anything above 61 yield null, which the caller has to
 * treat as an unknown request. A single stateless instance is shared by all callers.
 */
package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xprotocol.envelope.request.xinput.XInput2AllowEventsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInput2BarrierReleasePointerRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInput2ChangeCursorRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInput2ChangeHierarchyRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInput2ChangePropertyRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInput2DeletePropertyRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInput2GetClientPointerRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInput2GetFocusRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInput2GetPropertyRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInput2GetSelectedEventsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInput2GrabDeviceRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInput2ListPropertiesRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInput2PassiveGrabDeviceRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInput2PassiveUngrabDeviceRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInput2QueryDeviceRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInput2QueryPointerRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInput2QueryVersionRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInput2SelectEventsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInput2SetClientPointerRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInput2SetFocusRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInput2UngrabDeviceRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInput2WarpPointerRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputAllowDeviceEventsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputChangeDeviceControlRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputChangeDeviceDontPropagateListRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputChangeDeviceKeyMappingRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputChangeDevicePropertyRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputChangeFeedbackControlRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputChangeKeyboardDeviceRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputChangePointerDeviceRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputCloseDeviceRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputDeleteDevicePropertyRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputDeviceBellRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputGetDeviceButtonMappingRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputGetDeviceControlRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputGetDeviceDontPropagateListRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputGetDeviceFocusRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputGetDeviceKeyMappingRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputGetDeviceModifierMappingRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputGetDeviceMotionEventsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputGetDevicePropertyRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputGetExtensionVersionRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputGetFeedbackControlRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputGetSelectedExtensionEventsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputGrabDeviceButtonRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputGrabDeviceKeyRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputGrabDeviceRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputListDevicePropertiesRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputListInputDevicesRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputOpenDeviceRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputQueryDeviceStateRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputSelectExtensionEventRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputSendExtensionEventRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputSetDeviceButtonMappingRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputSetDeviceFocusRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputSetDeviceModeRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputSetDeviceModifierMappingRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputSetDeviceValuatorsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputUngrabDeviceButtonRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputUngrabDeviceKeyRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputUngrabDeviceRequestEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Has no fields apart from the static instance; every answer comes from the switch in getFactory,
 * so the table is fixed at compile time and the same minor yields the same factory on every call.
 */
public final class XInputRequestVector implements IRequestVector {

    /**
     * Returns the static factory of the envelope class matching the minor, or null for minors with
     * no case. Reading that field initializes the envelope class on first use, so each envelope
     * class is set up when its minor is first looked up rather than when this vector loads.
     */
    @Override
    public IRequestFactory getFactory(OpCode opcode, byte minor) {
        // The parameter is a signed byte, so without & 0xff a minor of 130 would be seen as -126;
        // masking restores 130, which lies past the last case and returns null.
        switch (minor & 0xff) {
            // Numbering starts at 1; minor 0 has no case here and falls through to the null
            // return.
            case 1:
                return XInputGetExtensionVersionRequestEnvelope.factory;
            case 2:
                return XInputListInputDevicesRequestEnvelope.factory;
            case 3:
                return XInputOpenDeviceRequestEnvelope.factory;
            case 4:
                return XInputCloseDeviceRequestEnvelope.factory;
            case 5:
                return XInputSetDeviceModeRequestEnvelope.factory;
            case 6:
                return XInputSelectExtensionEventRequestEnvelope.factory;
            case 7:
                return XInputGetSelectedExtensionEventsRequestEnvelope.factory;
            case 8:
                return XInputChangeDeviceDontPropagateListRequestEnvelope.factory;
            case 9:
                return XInputGetDeviceDontPropagateListRequestEnvelope.factory;
            case 10:
                return XInputGetDeviceMotionEventsRequestEnvelope.factory;
            case 11:
                return XInputChangeKeyboardDeviceRequestEnvelope.factory;
            case 12:
                return XInputChangePointerDeviceRequestEnvelope.factory;
            // Grab and ungrab requests alternate here: each odd minor from 13 to 17 is a grab
            // (device, key, button) and the even minor right after it is the matching ungrab.
            case 13:
                return XInputGrabDeviceRequestEnvelope.factory;
            case 14:
                return XInputUngrabDeviceRequestEnvelope.factory;
            case 15:
                return XInputGrabDeviceKeyRequestEnvelope.factory;
            case 16:
                return XInputUngrabDeviceKeyRequestEnvelope.factory;
            case 17:
                return XInputGrabDeviceButtonRequestEnvelope.factory;
            case 18:
                return XInputUngrabDeviceButtonRequestEnvelope.factory;
            case 19:
                return XInputAllowDeviceEventsRequestEnvelope.factory;
            // 20 and 21 read and set device focus, and 22 and 23 read and change feedback
            // controls, again as adjacent read/write pairs.
            case 20:
                return XInputGetDeviceFocusRequestEnvelope.factory;
            case 21:
                return XInputSetDeviceFocusRequestEnvelope.factory;
            case 22:
                return XInputGetFeedbackControlRequestEnvelope.factory;
            case 23:
                return XInputChangeFeedbackControlRequestEnvelope.factory;
            // Minors 24 to 29 come in read/write pairs for key, modifier and button mappings: each
            // even minor fetches a mapping and the following odd minor changes it.
            case 24:
                return XInputGetDeviceKeyMappingRequestEnvelope.factory;
            case 25:
                return XInputChangeDeviceKeyMappingRequestEnvelope.factory;
            case 26:
                return XInputGetDeviceModifierMappingRequestEnvelope.factory;
            case 27:
                return XInputSetDeviceModifierMappingRequestEnvelope.factory;
            case 28:
                return XInputGetDeviceButtonMappingRequestEnvelope.factory;
            case 29:
                return XInputSetDeviceButtonMappingRequestEnvelope.factory;
            case 30:
                return XInputQueryDeviceStateRequestEnvelope.factory;
            case 31:
                return XInputSendExtensionEventRequestEnvelope.factory;
            case 32:
                return XInputDeviceBellRequestEnvelope.factory;
            case 33:
                return XInputSetDeviceValuatorsRequestEnvelope.factory;
            case 34:
                return XInputGetDeviceControlRequestEnvelope.factory;
            case 35:
                return XInputChangeDeviceControlRequestEnvelope.factory;
            // Device property requests occupy 36 to 39 in list, change, delete, get order; the
            // XInput2 property requests at 56 to 59 keep that same order, exactly 20 higher.
            case 36:
                return XInputListDevicePropertiesRequestEnvelope.factory;
            case 37:
                return XInputChangeDevicePropertyRequestEnvelope.factory;
            case 38:
                return XInputDeleteDevicePropertyRequestEnvelope.factory;
            case 39:
                return XInputGetDevicePropertyRequestEnvelope.factory;
            // From 40 onward the table returns XInput2 envelopes, continuing the same minor
            // sequence rather than starting a separate one; 40 is the first of these and 61 the
            // last.
            case 40:
                return XInput2QueryPointerRequestEnvelope.factory;
            case 41:
                return XInput2WarpPointerRequestEnvelope.factory;
            case 42:
                return XInput2ChangeCursorRequestEnvelope.factory;
            case 43:
                return XInput2ChangeHierarchyRequestEnvelope.factory;
            // Client pointer requests put the setter first: set is 44 and get is 45, the reverse
            // of the read-then-write order used at 20 and 21.
            case 44:
                return XInput2SetClientPointerRequestEnvelope.factory;
            case 45:
                return XInput2GetClientPointerRequestEnvelope.factory;
            case 46:
                return XInput2SelectEventsRequestEnvelope.factory;
            case 47:
                return XInput2QueryVersionRequestEnvelope.factory;
            case 48:
                return XInput2QueryDeviceRequestEnvelope.factory;
            // Focus follows the same set-then-get order in XInput2: set focus is 49 and get focus
            // is 50, whereas the older pair at 20 and 21 reads first.
            case 49:
                return XInput2SetFocusRequestEnvelope.factory;
            case 50:
                return XInput2GetFocusRequestEnvelope.factory;
            case 51:
                return XInput2GrabDeviceRequestEnvelope.factory;
            case 52:
                return XInput2UngrabDeviceRequestEnvelope.factory;
            case 53:
                return XInput2AllowEventsRequestEnvelope.factory;
            case 54:
                return XInput2PassiveGrabDeviceRequestEnvelope.factory;
            case 55:
                return XInput2PassiveUngrabDeviceRequestEnvelope.factory;
            // Start of the XInput2 property block that mirrors 36 to 39; a new property request
            // added to one block would need a matching look at the other to keep the offset of 20
            // meaningful.
            case 56:
                return XInput2ListPropertiesRequestEnvelope.factory;
            case 57:
                return XInput2ChangePropertyRequestEnvelope.factory;
            case 58:
                return XInput2DeletePropertyRequestEnvelope.factory;
            case 59:
                return XInput2GetPropertyRequestEnvelope.factory;
            case 60:
                return XInput2GetSelectedEventsRequestEnvelope.factory;
            // 61 is the highest minor with a case; any larger value drops to the null return.
            case 61:
                return XInput2BarrierReleasePointerRequestEnvelope.factory;
        }
        // Null covers minor 0 and 62 through 255; callers must handle it rather than assume every
        // minor in the byte range is mapped.
        return null;
    }

    /**
     * Shared singleton, created at class initialization; because the vector has no per-call state,
     * one instance serves every lookup.
     */
    public static final XInputRequestVector instance = new XInputRequestVector();
}
