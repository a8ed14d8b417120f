/*
 * Maps request number 1 to the query-version envelope factory and returns null for every other
 * byte, including 0; the opcode argument is not used.
 */
package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xprotocol.envelope.request.xDirectAccess.XDirectAccessQueryVersionRequestEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Request vector for XDirectAccess opcode
 * <p/>
 */
public final class XDirectAccessRequestVector implements IRequestVector {

    public static final XDirectAccessRequestVector instance = new XDirectAccessRequestVector();

    public IRequestFactory getFactory(OpCode opcode, byte request) {
        switch (request & 0xff) {
            // There is no case 0, so the only request number this vector accepts is 1.
            case 1:
                return XDirectAccessQueryVersionRequestEnvelope.factory;
            default:
                return null;
        }
    }
}
