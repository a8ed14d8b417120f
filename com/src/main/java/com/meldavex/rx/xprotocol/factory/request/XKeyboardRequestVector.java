/*
 * Maps XKB request minor opcodes to envelope factories for a sparse subset of the range.
 * getFactory widens the minor byte to 0 through 255 and has cases for 16 values between 0 and 24,
 * returning null for the gaps and for everything above 24. A single stateless instance is shared
 * by callers.
 */
package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xprotocol.envelope.request.xkeyboard.XkbBellRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xkeyboard.XkbGetCompatMapRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xkeyboard.XkbGetControlsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xkeyboard.XkbGetDeviceInfoRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xkeyboard.XkbGetGeometryRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xkeyboard.XkbGetIndicatorMapRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xkeyboard.XkbGetIndicatorStateRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xkeyboard.XkbGetKbdByNameRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xkeyboard.XkbGetMapRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xkeyboard.XkbGetNamesRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xkeyboard.XkbGetStateRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xkeyboard.XkbLatchLockStateRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xkeyboard.XkbPerClientFlagsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xkeyboard.XkbSelectEventsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xkeyboard.XkbSetControlsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xkeyboard.XkbUseExtensionRequestEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XKeyboardRequestVector implements IRequestVector {

    /**
     * Unlike the unbroken XFixes table, this switch skips minors: 2, 9, 11, 14 to 16, 18, 20 and
     * 22 have no case, so a request with one of those minors gets null exactly as an out-of-range
     * value would.
     */
    @Override
    public IRequestFactory getFactory(OpCode opcode, byte minor) {
        // Masking gives the unsigned minor, 0 to 255; with no case above 24, values 25 through 255
        // all end at the null return.
        switch (minor & 0xff) {
            case 0:
                return XkbUseExtensionRequestEnvelope.factory;
            case 1:
                return XkbSelectEventsRequestEnvelope.factory;
            case 3:
                return XkbBellRequestEnvelope.factory;
            case 4:
                return XkbGetStateRequestEnvelope.factory;
            case 5:
                return XkbLatchLockStateRequestEnvelope.factory;
            case 6:
                return XkbGetControlsRequestEnvelope.factory;
            case 7:
                return XkbSetControlsRequestEnvelope.factory;
            case 8:
                return XkbGetMapRequestEnvelope.factory;
            // Gap example: minor 9 lies between case 8 and case 10, matches nothing and returns
            // null.
            case 10:
                return XkbGetCompatMapRequestEnvelope.factory;
            case 12:
                return XkbGetIndicatorStateRequestEnvelope.factory;
            case 13:
                return XkbGetIndicatorMapRequestEnvelope.factory;
            case 17:
                return XkbGetNamesRequestEnvelope.factory;
            case 19:
                return XkbGetGeometryRequestEnvelope.factory;
            case 21:
                return XkbPerClientFlagsRequestEnvelope.factory;
            case 23:
                return XkbGetKbdByNameRequestEnvelope.factory;
            case 24:
                return XkbGetDeviceInfoRequestEnvelope.factory;
        }
        // Null is the answer for every gap and out-of-range minor, so callers must check for it
        // before building an envelope.
        return null;
    }

    /**
     * Shared singleton created at class initialization; it holds no state, so one instance serves
     * all lookups.
     */
    public static final XKeyboardRequestVector instance = new XKeyboardRequestVector();
}
