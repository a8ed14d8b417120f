/*
 * Maps the one-byte request number of a reflection window-manager request to the static factory of
 * the matching request envelope class. The class holds no fields, so the single shared instance
 * serves every lookup. getFactory decides on the request byte alone and ignores its opcode
 * argument; numbers 0 through 8 each have a factory and every other value yields null.
 */
package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xprotocol.envelope.request.rwm.RWMActivateRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.rwm.RWMCloseRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.rwm.RWMConfigureTopWindowRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.rwm.RWMConfigureWindowRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.rwm.RWMDeactivateRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.rwm.RWMDeiconifyRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.rwm.RWMDismissTransientsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.rwm.RWMIconifyRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.rwm.RWMSyncStackingRequestEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class ReflectionWindowManagerRequestVector implements IRequestVector {

    /**
     * One shared instance is enough because the class has no state, so lookups through it from any
     * caller cannot interfere.
     */
    public static final ReflectionWindowManagerRequestVector instance = new ReflectionWindowManagerRequestVector();

    public IRequestFactory getFactory(OpCode opcode, byte request) {
        // Masking with 0xff reads the signed byte as 0..255, so a byte of -1 becomes 255 and falls
        // to the default instead of being treated as a negative number.
        switch (request & 0xff) {
            case 0:
                return RWMConfigureWindowRequestEnvelope.factory;
            case 1:
                return RWMActivateRequestEnvelope.factory;
            case 2:
                return RWMDeactivateRequestEnvelope.factory;
            case 3:
                return RWMIconifyRequestEnvelope.factory;
            case 4:
                return RWMDeiconifyRequestEnvelope.factory;
            case 5:
                return RWMCloseRequestEnvelope.factory;
            case 6:
                return RWMDismissTransientsRequestEnvelope.factory;
            case 7:
                return RWMSyncStackingRequestEnvelope.factory;
            case 8:
                return RWMConfigureTopWindowRequestEnvelope.factory;
            default:
                // An unknown number returns null rather than throwing, so the result must be
                // checked before use.
                return null;
        }
    }
}
