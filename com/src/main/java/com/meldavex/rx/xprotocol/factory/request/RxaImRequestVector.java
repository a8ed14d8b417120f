/*
 * Maps request number 0 to the IME registration envelope factory and 1 to the input-method
 * enabling factory; every other byte returns null and the opcode argument is ignored.
 */
package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xprotocol.envelope.request.rxaim.XimEnableInputMethodRequestHandlingEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.rxaim.XimRegisterImeRequestEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RxaImRequestVector implements IRequestVector {

    public static final RxaImRequestVector instance = new RxaImRequestVector();

    public IRequestFactory getFactory(OpCode opcode, byte request) {
        // The & 0xff mask keeps high byte values positive, so they reach the default and return
        // null.
        switch (request & 0xff) {
            case 0:
                return XimRegisterImeRequestEnvelope.factory;
            case 1:
                return XimEnableInputMethodRequestHandlingEnvelope.factory;
            default:
                return null;
        }
    }
}
